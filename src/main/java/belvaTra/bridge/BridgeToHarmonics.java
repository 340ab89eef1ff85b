/*
 * Pushes harmonic-shift, harmonics-mode and custom-harmonics edits into the running synthesizer
 * and reads the current values back. Every setter asks the Bridge for the edit layer indices. It
 * writes the value into each voice's layer, or into the synthesizer's per-layer custom spectrum or
 * custom harmonics table. Where the value shapes the harmonics, it then has the additive
 * oscillator recompute, and it finishes with one Bridge.setChanged call. Getters look only at the
 * first voice of the displayed layer; because the setters write every voice, the values agree. The
 * two shared-random flags ignore layers and go to each voice's common random generator.
 */
package belvaTra.bridge;

import galderio.synthesizer.EnvelopeBei;

import belvaTra.MultiEnvelopeBei;
import belvaTra.StepRandomGenerator;
import belvaTra.Synthesizer;
import belvaTra.Voice;
import belvaTra.oscillator.additive.CustomHarmonics;
import belvaTra.oscillator.additive.WaveformSpectrum;

/**
 * Applies harmonics settings to all voices in the edited layers
 * and reads them back from the first voice of the displayed layer.
 */
public class BridgeToHarmonics {

    /**
     * Supplies the displayed layer, the edit layers and the change notification; these are fetched
     * on every call, so a new selection in the Bridge applies from the next setter or getter.
     */
    private final Bridge _bridge;
    /**
     * Holds the voices and the per-layer custom spectrum and custom harmonics tables that several
     * setters write into.
     */
    private final Synthesizer _synthesizer;

    /**
     * Neither argument is checked here; a null one only fails with a NullPointerException when a
     * setter or getter first uses it.
     */
    public BridgeToHarmonics(Bridge bridge, Synthesizer synthesizer) {
        this._bridge = bridge;
        this._synthesizer = synthesizer;
    }

    /**
     * Writes the begin value into the harmonic-shift envelope of every voice for each edit layer;
     * with edit layers {0, 2} and eight voices that is sixteen writes, then one setChanged. No
     * harmonics recalculation is requested, unlike the static shift setters below.
     */
    public synchronized void setHarmonicShiftEnvelopeBegin(final float begin) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setBegin(begin);
            }
        }
        // Runs once after all loops, and also when the edit-layer array is empty and nothing was
        // written.
        setChanged();
    }

    /**
     * Goes through setEndAndValidate, the only harmonic-shift envelope setter here with a
     * validation step, so that step runs once per voice and layer.
     */
    public synchronized void setHarmonicShiftEnvelopeEnd(final float end) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setEndAndValidate(end);
            }
        }
        setChanged();
    }

    /**
     * The random level belongs to this envelope; whether voices share one random draw is set
     * separately by setSameRandomForHarmonicShiftEnvelope.
     */
    public synchronized void setHarmonicShiftEnvelopeBeginRandomLevel(final float beginRandomLevel) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setBeginRandomLevel(beginRandomLevel);
            }
        }
        setChanged();
    }

    public synchronized void setHarmonicShiftEnvelopeEndRandomLevel(final float endRandomLevel) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setEndRandomLevel(endRandomLevel);
            }
        }
        setChanged();
    }

    public synchronized void setHarmonicShiftEnvelopeInterval(final float interval) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setInterval(interval);
            }
        }
        setChanged();
    }

    /**
     * The profile number is passed on unchecked; its meaning is defined by the envelope's
     * setProfile.
     */
    public synchronized void setHarmonicShiftEnvelopeProfile(final int profile) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._harmonicShiftEnvelope.
                        setProfile(profile);
            }
        }
        setChanged();
    }

    /**
     * Returns the first voice's envelope object itself, not a copy, so changes made through it
     * reach only that voice; edits meant for all voices must go through the setters.
     */
    public EnvelopeBei getHarmonicShiftEnvelope() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._harmonicShiftEnvelope;
    }

    /**
     * Not layer-specific: the flag lives on each voice's common random generator, so every voice
     * gets it whatever the edit layers are, and the getter reads it from the first voice.
     */
    public synchronized void setSameRandomForHarmonicShiftEnvelope(boolean v) {
        Voice[] voices = _synthesizer.getVoices();
        for (Voice voice : voices) {
            voice._commonRandomGenerator.setSameRandomForHarmonicShiftEnvelope(v);
        }
        setChanged();
    }

    public boolean isSameRandomForHarmonicShiftEnvelope() {
        return _synthesizer.getFirstVoice()._commonRandomGenerator.
                isSameRandomForHarmonicShiftEnvelope();
    }

    public boolean isExponentialHarmonicShift() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._exponentialHarmonicShift;
    }

    /**
     * Returns the first voice's live generator; its level and timing are set per voice by the
     * HarmonicShiftRandom setters further down.
     */
    public StepRandomGenerator getRandomHarmonicShift() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._randomHarmonicShift;
    }

    public boolean isRandomHarmonicShiftSync() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._randomHarmonicShiftSync;
    }

    /**
     * The field is written before recalculateHarmonics is called on the same oscillator, so the
     * recalculation reads the new shift; reversing the two would leave the old shift in effect
     * until the next recalculation.
     */
    public synchronized void setManualHarmonicShift(float manualHarmonicShift) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._manualHarmonicShift =
                        manualHarmonicShift;
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    public float getManualHarmonicShift() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._manualHarmonicShift;
    }

    /**
     * Velocity sensitivity follows the same write-then-recalculate order per voice and layer as
     * the manual shift.
     */
    public synchronized void setVelSensHarmonicShift(float velSensHarmonicShiftLevel) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._velSensHarmonicShiftLevel =
                        velSensHarmonicShiftLevel;
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * Key sensitivity follows the same write-then-recalculate order per voice and layer as the
     * manual shift.
     */
    public synchronized void setKeySensHarmonicShift(float keySensHarmonicShiftLevel) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._keySensHarmonicShiftLevel =
                        keySensHarmonicShiftLevel;
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }


    public float getVelSensHarmonicShift() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._velSensHarmonicShiftLevel;
    }

    public float getKeySensHarmonicShift() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._keySensHarmonicShiftLevel;
    }

    /**
     * Switching between exponential and non-exponential shift recalculates each voice's harmonics
     * right after the flag is stored.
     */
    public synchronized void setHarmonicShiftExponential(boolean exponentialHarmonicShift) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._exponentialHarmonicShift =
                        exponentialHarmonicShift;
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * A level change recalculates the harmonics, whereas the speed setters below only change the
     * generator's timing and request no recalculation.
     */
    public synchronized void setHarmonicShiftRandomLevel(float harmonicShiftRandomLevel) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._randomHarmonicShift.
                        setLevel(harmonicShiftRandomLevel);

                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * The integer speed is handed to setTimeInterval unchanged.
     */
    public synchronized void setHarmonicShiftRandomSpeed(int harmonicShiftRandomSpeed) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._randomHarmonicShift.
                        setTimeInterval(harmonicShiftRandomSpeed);
            }
        }
        setChanged();
    }

    public synchronized void setHarmonicShiftRandomRandomSpeed(boolean isRandomSpeed) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._randomHarmonicShift.
                        setRandomSpeed(isRandomSpeed);
            }
        }
        setChanged();
    }

    /**
     * The sync flag is kept as a field on the harmonics, beside the generator rather than on it,
     * and takes effect through the recalculation that follows.
     */
    public synchronized void setHarmonicShiftRandomSync(boolean randomHarmonicShiftSync) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._randomHarmonicShiftSync =
                        randomHarmonicShiftSync;

                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * The spectrum table is one per layer on the synthesizer, not per voice. It is written once
     * per edit layer, then every voice of that layer recomputes its magnitudes from it. An index
     * outside the magnitude array throws before that layer's voices are touched, but layers
     * earlier in the array keep their change and setChanged is skipped.
     */
    public synchronized void setCustomSpectrumBand(final int index, final float level) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            _synthesizer._customSpectrum[l]._magnitude[index] = level;
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
            }
        }
        setChanged();
    }

    /**
     * Returns the shared per-layer table itself, so it reflects every voice of the displayed
     * layer.
     */
    public WaveformSpectrum getCustomSpectrum() {
        return _synthesizer._customSpectrum[getDisplayedLayer()];
    }

    /**
     * The initial frequency goes into the shared per-layer table first, then each voice of that
     * layer recalculates from it.
     */
    public synchronized void setInitialCustomHarmonic(int index, float relativeFrequency) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            _synthesizer._customHarmonics[l]._initialRelativeFrequencies[index] = relativeFrequency;
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * Unlike the initial value, a final-frequency change also calls validateEnds on each voice's
     * custom-harmonics envelope before recalculating the harmonics.
     */
    public synchronized void setFinalCustomHarmonic(int index, float relativeFrequency) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            _synthesizer._customHarmonics[l]._finalRelativeFrequencies[index] = relativeFrequency;
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._customHarmonicsEnvelope.
                        validateEnds();
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    /**
     * Reinitialises the shared table once per edit layer with init(), then validates envelope ends
     * and recalculates per voice, the same sequence as setFinalCustomHarmonic.
     */
    public synchronized void resetCustomHarmonics() {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            _synthesizer._customHarmonics[l].init();
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._customHarmonicsEnvelope.
                        validateEnds();
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    public CustomHarmonics getCustomHarmonics() {
        return _synthesizer._customHarmonics[getDisplayedLayer()];
    }

    /**
     *
     * @param mode value stored in the harmonics' _mode field
     */
    public void setHarmonicsMode(int mode) {
        // Stores the mode, then recalculates harmonics per voice, the same write-then-recalculate
        // order as the shift setters.
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._mode = mode;
                voice._layers[l]._additiveOscillator.recalculateHarmonics();
            }
        }
        setChanged();
    }

    public int getHarmonicsMode() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._mode;
    }

    /**
     * Returns the first voice's envelope object itself; the interval and profile setters below are
     * the way to change it on every voice.
     */
    public MultiEnvelopeBei getCustomHarmonicsEnvelope() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonics._customHarmonicsEnvelope;
    }

    /**
     * Envelope timing and profile are set per voice without any harmonics recalculation, like the
     * harmonic-shift envelope setters.
     */
    public void setCustomHarmonicsEnvelopeInterval(float interval) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._customHarmonicsEnvelope.
                        setInterval(interval);
            }
        }
        setChanged();
    }

    public void setCustomHarmonicsEnvelopeProfile(int profile) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._additiveOscillator._harmonics._customHarmonicsEnvelope.
                        setProfile(profile);
            }
        }
        setChanged();
    }

    /*
----------------------------------------------------------------------------------------------------
    Routines that delegate to Bridge
----------------------------------------------------------------------------------------------------
     */

    private int getDisplayedLayer() {
        // Called on every getter call, so the values returned always follow the Bridge's current
        // displayed layer.
        return _bridge.getDisplayedLayer();
    }

    private int[] getEditLayers() {
        // Each setter calls this once and iterates the result; an empty array means nothing is
        // written, though setChanged still runs.
        return _bridge.getEditLayers();
    }

    private void setChanged() {
        // Each setter reports its edit to the Bridge through this one call.
        _bridge.setChanged();
    }
}
