/*
 * Combines a fixed pair of Layer objects into one polyphony voice, all built with the voice index
 * and sharing one CommonRandomGenerator. getSample mixes or multiplies the active layers according
 * to the balance, and runs the OscillatorSynchronization between the layers only when two layers
 * play. start and stop reach only the first _activeLayerCount layers, while hardStop and init
 * touch every layer. getSetting copies another voice by serializing each of its layers and loading
 * the bytes back into this voice.
 */
package belvaTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.IPolyphonyVoice;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.oscillator.additive.CustomHarmonics;
import belvaTra.oscillator.additive.WaveformSpectrum;

/**
 * Aggregates layers.
 */
public class Voice implements IPolyphonyVoice {
	public static final int MAX_LAYER_COUNT = 2;

	private final int _voiceIndex;

	/**
	 * Number of leading layers that play. init sets it to 1, and getSample, start, stop and
	 * getState consult only the layers below this count.
	 */
	public int _activeLayerCount;

	public final Layer[] _layers;

	private final OscillatorSynchronization _oscillatorSynchronization;

	/**
	 * Balance between layers: -1 means only layer 1, 1 means only layer 2 and
	 * zero means that both layers are mixed equally.
	 */
	public float _layer12Balance;

	/**
	 * Determines if layers are multiplied instead of mixed.
	 */
	public boolean _multiplyLayers;

	public final CommonRandomGenerator _commonRandomGenerator;

	/**
	 * @param index
	 *            index of voice
	 */
	public Voice(int index, float sampleRate, WaveformSpectrum[] customSpectrum, CustomHarmonics[] customHarmonics,
			OscillatorCreator.OscillatorCreatorForVoice oscillatorCreator) {
		_voiceIndex = index;
		_commonRandomGenerator = new CommonRandomGenerator();
		_layers = new Layer[MAX_LAYER_COUNT];
		for (int i = 0; i < MAX_LAYER_COUNT; i++) {
			_layers[i] = new Layer(i, index, sampleRate, customSpectrum[i], customHarmonics[i], _commonRandomGenerator,
					oscillatorCreator.getOscillatorCreatorForLayer(i));
		}
		// The synchronization pair is built with layer index 1 first and index 0 second. Its
		// process step runs once per sample in getSample, and only while two layers are active.
		_oscillatorSynchronization = new OscillatorSynchronization(_layers[1], _layers[0]);
		init();
	}

	/**
	 * Copies setting of other voice, layers are copied through serialization.
	 * 
	 * @param other
	 *            voice whose setting is copied
	 */
	public synchronized void getSetting(Voice other) {
		try {
			for (int layer = 0; layer < _layers.length; layer++) {
				ByteArrayOutputStream outArray = new ByteArrayOutputStream();
				ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
				other._layers[layer].save("", out);
				out.close();
				// Each layer is written in binary form and read straight back with the current
				// Rack format and set=true, so the copy goes through the same load path as saved
				// data. An IOException ends the copy part-way and is only printed.
				StreamReader in = new StreamReader(new ByteArrayInputStream(outArray.toByteArray()));
				_layers[layer].load(in, Rack.getFormat(), true);
			}

			_activeLayerCount = other._activeLayerCount;
			_layer12Balance = other._layer12Balance;
			_multiplyLayers = other._multiplyLayers;
			_commonRandomGenerator.setSameRandomForConstantCutoff(other._commonRandomGenerator
					.isSameRandomForConstantCutoff());
			_commonRandomGenerator.setSameRandomForPitchEnvelope(other._commonRandomGenerator
					.isSameRandomForPitchEnvelope());
			_commonRandomGenerator.setSameRandomForHarmonicShiftEnvelope(other._commonRandomGenerator
					.isSameRandomForHarmonicShiftEnvelope());
			setSyncLayer1ToLayer2(other.isSyncLayer1ToLayer2());
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return sum of both layers by default. If one layer is turned off it only
	 *         passes through the other one. If layers are multiplied then
	 *         product of both layers is returned with normalization.
	 */
	public synchronized float getSample() {
		if (_activeLayerCount == 1) {
			return _layers[0].getSample();
		} else if (_activeLayerCount == 2) {
			_oscillatorSynchronization.process();
			if (_multiplyLayers) {
				if (_layer12Balance > 0.0f) {
					// The balance scales the product. At balance 1 the result is exactly layer 1's
					// sample, and at balance 0.5 it is (0.5 + 1e-4 * layer0) * layer1. At balance
					// 0, handled by the else branch, only 2e-4 * layer0 * layer1 remains.
					return (_layer12Balance + 2.0e-4f * (1.0f - _layer12Balance) * _layers[0].getSample())
							* _layers[1].getSample();
				} else {
					return (-_layer12Balance + 2.0e-4f * (1.0f + _layer12Balance) * _layers[1].getSample())
							* _layers[0].getSample();
				}
			} else {
				// Weights run from 0 to 2: balance -1 gives 2 * layer0, balance 0 gives layer0 +
				// layer1, and balance 1 gives 2 * layer1.
				return (1.0f - _layer12Balance) * _layers[0].getSample() + (1.0f + _layer12Balance)
						* _layers[1].getSample();
			}
		} else {
			// Reached for counts other than 1 or 2; with zero active layers neither loop runs and
			// 0 is returned.
			float sum = 0.0f;
			if (_multiplyLayers) {
				// multiply layers
				for (int i = 0; i < _activeLayerCount; i++) {
					sum *= 1e-2 * _layers[i].getSample();
				}
			} else {
				// mix layers
				for (int i = 0; i < _activeLayerCount; i++) {
					sum += _layers[i].getSample();
				}
			}
			return sum;
		}
	}

	public boolean isSyncLayer1ToLayer2() {
		return _oscillatorSynchronization.isEnableSynchronizing();
	}

	public void setSyncLayer1ToLayer2(boolean syncLayer1ToLayer2) {
		_oscillatorSynchronization.setEnableSynchronizing(syncLayer1ToLayer2);
	}

	@Override
	public synchronized void start(int timbreId, Hit hit) {
		for (int i = 0; i < _activeLayerCount; i++) {
			_layers[i].start(hit, true);
		}
	}

	@Override
	public boolean canPlay(int timbreId, Hit hit) {
		return true;
	}

	@Override
	public synchronized void stop(Hit hit) {
		for (int i = 0; i < _activeLayerCount; i++) {
			_layers[i].stop();
		}
	}

	@Override
	public void stopWhileSustain(Hit hit) {
	}

	@Override
	public void stopUnimportant() {
	}

	@Override
	public synchronized void hardStop() {
		// Unlike stop, covers all layers, including any beyond the active count.
		for (Layer layer : _layers) {
			layer.hardStop();
		}
	}

	/**
	 * @return the lowest state among active layers
	 */
	@Override
	public int getState() {
		// State codes are ranked 0 before 1 before 2: states {2, 0} give 0, {2, 1} give 1, and
		// zero active layers give 2.
		int[] states = new int[_activeLayerCount];
		for (int i = 0; i < _activeLayerCount; i++) {
			states[i] = _layers[i].getState();
		}
		// playing is minimal
		for (int i = 0; i < _activeLayerCount; i++) {
			if (states[i] == 0) {
				return 0;
			}
		}
		// sustain is minimal
		for (int i = 0; i < _activeLayerCount; i++) {
			if (states[i] == 1) {
				return 1;
			}
		}
		return 2;
	}

	/**
	 * Final because the constructor calls it, so no subclass override can run before construction
	 * finishes.
	 */
	public final synchronized void init() {
		_activeLayerCount = 1;
		for (Layer layer : _layers) {
			layer.init();
		}
		_layer12Balance = 0.0f;
		_multiplyLayers = false;
		_commonRandomGenerator.setSameRandomForConstantCutoff(false);
		_commonRandomGenerator.setSameRandomForPitchEnvelope(false);
		_commonRandomGenerator.setSameRandomForHarmonicShiftEnvelope(false);
		setSyncLayer1ToLayer2(false);
	}
}
