/*
 * Pushes pitch settings from a caller into the frequency generator of every voice the synthesizer
 * holds, for each layer the bridge reports as being edited. The settings cover quantizing, pitch
 * bender, pitch envelope, random pitch and vibrato. Each setter runs the same double loop and
 * then, apart from the live pitch bender value, reports the edit to the bridge through setChanged.
 * Each getter reads one place only: the first voice's displayed layer. Voices therefore act as
 * copies of one another, kept in step only because every setter writes to all of them.
 */
package belvaTra.bridge;

import galderio.synthesizer.EnvelopeBei;

import belvaTra.ShapeGenerator;
import belvaTra.StepRandomGenerator;
import belvaTra.Synthesizer;
import belvaTra.Voice;

public class BridgeToPitch {
	/**
	 * Supplies the edit layer set, the displayed layer and the change notice; the synthesizer
	 * supplies the voices whose layers are written.
	 */
	private final Bridge _bridge;
	private final Synthesizer _synthesizer;

	public BridgeToPitch(Bridge bridge, Synthesizer synthesizer) {
		this._bridge = bridge;
		this._synthesizer = synthesizer;
	}

	/**
	 * Outer loop over edit layers, inner loop over voices: with edit layers {0, 2} and 8 voices
	 * the generator setter runs 16 times. If the edit set is empty nothing is written, yet
	 * setChanged still fires.
	 */
	public synchronized void setQuantizePitch(boolean quantizePitch) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setQuantizePitch(quantizePitch);
			}
		}
		setChanged();
	}
	/**
	 * Reads from the first voice alone, relying on every setter having written all voices alike.
	 * If the displayed layer is outside the edit set, the value shown is not the one just written.
	 */
	public boolean isQuantizePitch() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isQuantizePitch();
	}

	public synchronized void setQuantizePitchBender(boolean quantizePitchBender) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setQuantizePitchBender(quantizePitchBender);
			}
		}
		setChanged();
	}
	public boolean isQuantizePitchBender() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isQuantizePitchBender();
	}

	/**
	 * The generator's range is returned as is, so the value set in tones is the value read back.
	 */
	public float getPitchBenderRangeInTones() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getPitchBenderRange();
	}
	/**
	 * The float reaches setPitchBenderRange without conversion.
	 */
	public synchronized void setPitchBenderRangeInTones(float pitchBenderRangeInTones) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setPitchBenderRange(pitchBenderRangeInTones);
			}
		}
		setChanged();
	}

	/**
	 * Writes the current bender position with setPitchBenderValue, while
	 * setPitchBenderRangeInTones writes the range.
	 */
	public synchronized void setPitchBender(float pitchBender) {
		// This is not a setting. Therefore, setChanged is not called.
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setPitchBenderValue(pitchBender);
			}
		}
	}

	public synchronized void setPitchEnvelopeBegin(float pitchEnvelopeBegin) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setBegin(pitchEnvelopeBegin);
			}
		}
		setChanged();
	}

	/**
	 * The end is written through setEndAndValidate, whereas the begin above uses plain setBegin.
	 */
	public synchronized void setPitchEnvelopeEnd(float pitchEnvelopeEnd) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setEndAndValidate(pitchEnvelopeEnd);
			}
		}
		setChanged();
	}

	/**
	 * Sets the random level for the begin point of each edited layer's pitch envelope;
	 * setPitchEnvelopeEndRandomLevel below does the same for the end.
	 */
	public synchronized void setPitchEnvelopeBeginRandomLevel(float pitchEnvelopeBeginRandomLevel) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setBeginRandomLevel(pitchEnvelopeBeginRandomLevel);
			}
		}
		setChanged();
	}

	public synchronized void setPitchEnvelopeEndRandomLevel(float pitchEnvelopeEndRandomLevel) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setEndRandomLevel(pitchEnvelopeEndRandomLevel);
			}
		}
		setChanged();
	}

	/**
	 * Writes the envelope interval unchanged into every voice of each edit layer.
	 */
	public synchronized void setPitchEnvelopeInterval(float pitchEnvelopeInterval) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setInterval(pitchEnvelopeInterval);
			}
		}
		setChanged();
	}
	/**
	 * The profile is an int code handed straight to the envelope's setProfile.
	 */
	public synchronized void setPitchEnvelopeProfile(int pitchEnvelopeProfile) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._pitchEnvelope.setProfile(pitchEnvelopeProfile);
			}
		}
		setChanged();
	}
	/**
	 * Returns the displayed layer's envelope object itself. Changes made through it reach only the
	 * first voice and skip setChanged.
	 */
	public EnvelopeBei getPitchEnvelope() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator._pitchEnvelope;
	}
	/**
	 * Unlike the other setters this ignores the edit layers: the flag sits on each voice's common
	 * random generator, so it applies to all layers of that voice at once.
	 */
	public synchronized void setSameRandomForPitchEnvelope(boolean v) {
		Voice[] voices = _synthesizer.getVoices();
		for (Voice voice : voices) {
			voice._commonRandomGenerator.setSameRandomForPitchEnvelope(v);
		}
		setChanged();
	}
	public boolean isSameRandomForPitchEnvelope() {
		return _synthesizer.getFirstVoice()._commonRandomGenerator.isSameRandomForPitchEnvelope();
	}

	/**
	 * Writes to the random pitch generator that sits inside each edited layer's frequency
	 * generator.
	 */
	public synchronized void setRandomPitchLevel(float randomPitchLevel) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._randomPitchGenerator.setLevel(randomPitchLevel);
			}
		}
		setChanged();
	}
	/**
	 * The int speed is passed on as the generator's time interval.
	 */
	public synchronized void setRandomPitchSpeed(int randomPitchSpeed) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._randomPitchGenerator.setTimeInterval(randomPitchSpeed);
			}
		}
		setChanged();
	}
	public synchronized void setRandomPitchRandomSpeed(boolean isRandomSpeed) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._randomPitchGenerator.setRandomSpeed(isRandomSpeed);
			}
		}
		setChanged();
	}
	/**
	 * The sync flag is set on the frequency generator, not on its random pitch generator.
	 */
	public synchronized void setRandomPitchSync(boolean randomPitchSync) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setRandomPitchSync(randomPitchSync);
			}
		}
		setChanged();
	}
	/**
	 * Returns the live generator of the first voice's displayed layer; writing through it skips
	 * the other voices and setChanged.
	 */
	public StepRandomGenerator getRandomPitch() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator._randomPitchGenerator;
	}
	public boolean isRandomPitchSync() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isRandomPitchSync();
	}

	/**
	 * The frequency is set with setManualFrequency on the vibrato shape generator.
	 */
	public synchronized void setVibratoFrequency(float vibratoFrequency) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.setManualFrequency(vibratoFrequency);
			}
		}
		setChanged();
	}
	public synchronized void setVibratoShapeSync(boolean vibratoShapeSync) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.setShapeToEnvelopeSync(vibratoShapeSync);
			}
		}
		setChanged();
	}
	public synchronized void setVibratoShape(int vibratoShape) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.setShape(vibratoShape);
			}
		}
		setChanged();
	}
	/**
	 * The vibrato envelope is fetched through getEnvelope() once per voice and layer, and then
	 * changed in place.
	 */
	public synchronized void setVibratoEnvelopeBegin(float begin) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.getEnvelope().setBegin(begin);
			}
		}
		setChanged();
	}
	/**
	 * As with the pitch envelope, the end goes through setEndAndValidate.
	 */
	public synchronized void setVibratoEnvelopeEnd(float end) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.getEnvelope().setEndAndValidate(end);
			}
		}
		setChanged();
	}
	public synchronized void setVibratoEnvelopeInterval(float interval) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.getEnvelope().setInterval(interval);
			}
		}
		setChanged();
	}
	public synchronized void setVibratoEnvelopeProfile(int profile) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.getEnvelope().setProfile(profile);
			}
		}
		setChanged();
	}
	/**
	 * Sets the phase the vibrato shape starts from in each edited layer.
	 */
	public synchronized void setVibratoInitialPhase(float initialPhase) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator._vibratoGenerator.setInitialPhase(initialPhase);
			}
		}
		setChanged();
	}
	/**
	 * Hands out the displayed layer's vibrato generator itself, from which its envelope and shape
	 * settings can be read.
	 */
	public ShapeGenerator getVibratoGenerator() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator._vibratoGenerator;
	}


	/**
	 * Turns vibrato on or off in the frequency generator itself; the vibrato settings above are
	 * kept either way.
	 */
	public synchronized void setVibratoEnabled(boolean vibratoEnabled) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._frequencyGenerator.setVibratoEnabled(vibratoEnabled);
			}
		}
		setChanged();
	}
	public boolean isVibratoEnabled() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isVibratoEnabled();
	}
	/**
	 * Index used by every getter; it must be a valid index into the voice's layer array.
	 */
	private int getDisplayedLayer() {
		return _bridge.getDisplayedLayer();
	}
	/**
	 * Every index in this array is used on each voice's layer array, so an index outside it throws
	 * ArrayIndexOutOfBoundsException partway through, leaving the voices already visited changed
	 * and setChanged not called.
	 */
	private int[] getEditLayers() {
		return _bridge.getEditLayers();
	}
	/**
	 * Called last in each setter, after all voices have been written.
	 */
	private void setChanged() {
		_bridge.setChanged();
	}

}
