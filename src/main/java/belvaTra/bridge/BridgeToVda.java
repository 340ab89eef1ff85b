/*
 * Pushes the amplitude settings of layers into every voice the synthesizer holds, for each layer
 * the bridge marks for editing. Three parts are covered: a step random generator, a shape
 * modulator with its own envelope and flags, and an ADSR envelope with velocity sensitivity. Each
 * setter runs a double loop over edit layers and voices and then calls setChanged on the bridge.
 * Each getter reads the first voice's displayed layer, so it is accurate only while all voices are
 * kept alike by these setters.
 */
package belvaTra.bridge;

import galderio.synthesizer.EnvelopeAdsr;

import belvaTra.ShapeGenerator;
import belvaTra.StepRandomGenerator;
import belvaTra.Synthesizer;
import belvaTra.Voice;

public class BridgeToVda {
	/**
	 * The bridge decides which layers are written and which one is read; the synthesizer owns the
	 * voices.
	 */
	private final Bridge _bridge;
	private final Synthesizer _synthesizer;

	public BridgeToVda(Bridge bridge, Synthesizer synthesizer) {
		this._bridge = bridge;
		this._synthesizer = synthesizer;
	}
	/**
	 * With edit layers {1} and 6 voices, setLevel is called 6 times, once per voice on layer 1.
	 */
	public synchronized void setStepRandomVdaLevel(float stepRandomVdaLevel) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._stepRandomVda.setLevel(stepRandomVdaLevel);
			}
		}
		setChanged();
	}
	/**
	 * The int speed becomes the generator's time interval.
	 */
	public synchronized void setStepRandomVdaSpeed(int stepRandomVdaSpeed) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._stepRandomVda.setTimeInterval(stepRandomVdaSpeed);
			}
		}
		setChanged();
	}
	public synchronized void setStepRandomVdaRandomSpeed(boolean isRandomSpeed) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._stepRandomVda.setRandomSpeed(isRandomSpeed);
			}
		}
		setChanged();
	}
	/**
	 * Unlike the level and speed, sync is a plain boolean field on the layer, not a property of
	 * the step random generator.
	 */
	public synchronized void setStepRandomVdaSync(boolean stepRandomVdaSync) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._stepRandomVdaSync = stepRandomVdaSync;
			}
		}
		setChanged();
	}

	/**
	 * Returns the first voice's generator itself; changes made through it reach only that voice
	 * and skip setChanged.
	 */
	public StepRandomGenerator getStepRandomVda() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._stepRandomVda;
	}
	public boolean isStepRandomVdaSync() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._stepRandomVdaSync;
	}

	/**
	 * Stored as a field on each layer; the modulator's own settings are left untouched when it is
	 * disabled.
	 */
	public synchronized void setVdaModulatorEnabled(boolean vdaModulatorEnabled) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulatorEnabled = vdaModulatorEnabled;
			}
		}
		setChanged();
	}

	/**
	 * Another layer field, read back by isVdaModulatorMultiplyingMethod.
	 */
	public synchronized void setVdaModulatorMultiplyingMethod(boolean vdaModulatorMultiplyingMethod) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulatorMultiplyingMethod = vdaModulatorMultiplyingMethod;
			}
		}
		setChanged();
	}
	/**
	 * Sets the modulator's manual frequency in every voice of each edit layer.
	 */
	public synchronized void setVdaModulatorFrequency(float vdaModulatorFrequency) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setManualFrequency(vdaModulatorFrequency);
			}
		}
		setChanged();
	}
	/**
	 * The mode is an int code passed on unchanged.
	 */
	public synchronized void setVdaModulatorMode(int vdaModulatorMode) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setMode(vdaModulatorMode);
			}
		}
		setChanged();
	}
	/**
	 * Passed as the modulator's tone frequency divider. This setter is not declared synchronized,
	 * unlike the others here.
	 */
	public void setVdaModulatorDivider(int toneFrequencyDivider) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setToneFrequencyDivider(toneFrequencyDivider);
			}
		}
		setChanged();
	}
	/**
	 * The begin is set plainly, while the end below is set through setEndAndValidate.
	 */
	public synchronized void setVdaModulatorBegin(float vdaModulatorBegin) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.getEnvelope().setBegin(vdaModulatorBegin);
			}
		}
		setChanged();
	}
	public synchronized void setVdaModulatorEnd(float vdaModulatorEnd) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.getEnvelope().setEndAndValidate(vdaModulatorEnd);
			}
		}
		setChanged();
	}
	/**
	 * Writes the interval of the modulator's envelope, which is fetched again for each voice.
	 */
	public synchronized void setVdaModulatorInterval(float vdaModulatorInterval) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.getEnvelope().setInterval(vdaModulatorInterval);
			}
		}
		setChanged();
	}
	/**
	 * Sets whether the modulator's shape follows its envelope, per voice and edit layer.
	 */
	public synchronized void setVdaModulatorShapeSync(boolean vdaModulatorShapeSync) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setShapeToEnvelopeSync(vdaModulatorShapeSync);
			}
		}
		setChanged();
	}
	public synchronized void setVdaModulatorShape(int vdaModulatorShape) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setShape(vdaModulatorShape);
			}
		}
		setChanged();
	}
	/**
	 * The profile int is passed to the modulator envelope's setProfile.
	 */
	public synchronized void setVdaModulatorProfile(int vdaModulatorProfile) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.getEnvelope().setProfile(vdaModulatorProfile);
			}
		}
		setChanged();
	}
	/**
	 * Sets the phase the modulator shape starts from.
	 */
	public synchronized void setVdaModulatorInitialPhase(float initialPhase) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaModulator.setInitialPhase(initialPhase);
			}
		}
		setChanged();
	}
	/**
	 * Returns the displayed layer's live modulator, from which its envelope, shape and frequency
	 * can be read.
	 */
	public ShapeGenerator getVdaModulator() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._vdaModulator;
	}
	/**
	 * Reads the layer field set by setVdaModulatorEnabled, from the first voice alone.
	 */
	public boolean isVdaModulatorEnabled() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._vdaModulatorEnabled;
	}
	public boolean isVdaModulatorMultiplyingMethod() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._vdaModulatorMultiplyingMethod;
	}
	/**
	 * Writes the ADSR envelope of each edited layer; the decay, sustain and release setters below
	 * follow the same path.
	 */
	public synchronized void setVdaEnvelopeAttackTime(float attackTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setAttackTime(attackTime);
			}
		}
		setChanged();
	}
	public synchronized void setVdaEnvelopeDecayTime(float decayTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setDecayTime(decayTime);
			}
		}
		setChanged();
	}
	public synchronized void setVdaEnvelopeSustainLevel(float sustainLevel) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setSustainLevel(sustainLevel);
			}
		}
		setChanged();
	}
	public synchronized void setVdaEnvelopeReleaseTime(float releaseTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setReleaseTime(releaseTime);
			}
		}
		setChanged();
	}
	/**
	 * The flag is handed to every voice's envelope in each edit layer; what it changes is up to
	 * the envelope.
	 */
	public synchronized void setVdaEnvelopeStartFromLastValue(boolean startFromLastValue) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setStartFromLastValue(startFromLastValue);
			}
		}
		setChanged();
	}

	/**
	 * The velocity sensitivity of the attack time, set alike in every voice; the decay and release
	 * forms follow.
	 */
	public synchronized void setVdaEnvelopeVelSensAttackTime(float velSensAttackTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setVelSensAttackTime(velSensAttackTime);
			}
		}
		setChanged();
	}

	public synchronized void setVdaEnvelopeVelSensDecayTime(float velSensDecayTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setVelSensDecayTime(velSensDecayTime);
			}
		}
		setChanged();
	}

	public synchronized void setVdaEnvelopeVelSensReleaseTime(float velSensReleaseTime) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setVelSensReleaseTime(velSensReleaseTime);
			}
		}
		setChanged();
	}

	/**
	 * Sets the envelope's velocity sensitivity intensity, separate from the plain intensity
	 * written by setVdaEnvelopeIntensity.
	 */
	public synchronized void setVdaEnvelopeVelSensIntensity(float velSensIntensity) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setVelSensIntensity(velSensIntensity);
			}
		}
		setChanged();
	}

	/**
	 * Passes the intensity straight to each envelope without range checks here.
	 */
	public synchronized void setVdaEnvelopeIntensity(float intensity) {
		int[] editLayers = getEditLayers();
		Voice[] voices = _synthesizer.getVoices();
		for (int layer : editLayers) {
			for (Voice voice : voices) {
				voice._layers[layer]._vdaEnvelope.setIntensity(intensity);
			}
		}
		setChanged();
	}

	/**
	 * Returns the first voice's envelope itself, which is where all the ADSR settings are read
	 * from.
	 */
	public EnvelopeAdsr getVdaEnvelope() {
		return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._vdaEnvelope;
	}
	/**
	 * Used only by the getters; the layer must exist in the first voice.
	 */
	private int getDisplayedLayer() {
		return _bridge.getDisplayedLayer();
	}
	/**
	 * Indexes used on every voice's layer array by each setter; an index out of range throws
	 * before setChanged runs.
	 */
	private int[] getEditLayers() {
		return _bridge.getEditLayers();
	}
	/**
	 * Reached after every voice is written, so a throwing voice leaves earlier voices changed with
	 * no notice sent.
	 */
	private void setChanged() {
		_bridge.setChanged();
	}
}
