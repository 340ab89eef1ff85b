/*
 * Carries sound settings from the bridge into the synthesizer's voices and reads them back for
 * display. Each setter writes its value into every voice, for each layer index returned by the
 * bridge's edit layers, and then calls setChanged so the bridge learns of the change. Getters read
 * only the first voice at the bridge's displayed layer, which works because every setter writes
 * the same value to all voices. Some setters also recompute derived state (harmonics, spectrum
 * magnitudes, filters, phases) after writing, and these recompute calls take no argument, so they
 * run after the new value is stored.
 */
package belvaTra.bridge;

import galderio.noise.NoiseGenerator;
import galderio.oscillator.Oscillator;

import belvaTra.Synthesizer;
import belvaTra.Voice;

public class BridgeToOsc {
    /**
     * Supplies which layers are edited, which layer is shown, and receives the change notification
     * after each setter.
     */
    private final Bridge _bridge;
    /**
     * Holds the voices that every setter changes and the first voice that every getter reads.
     */
    private final Synthesizer _synthesizer;

    public BridgeToOsc(Bridge bridge, Synthesizer synthesizer)
    {
        _bridge = bridge;
        _synthesizer = synthesizer;
    }

    /**
     * For each edited layer of every voice, the count is stored before recalculateHarmonics,
     * because that call and the spectrum step after it take no argument. Filters are recalculated
     * after the spectrum, and phases are reset last. With two edit layers and eight voices, this
     * loop body runs sixteen times before setChanged is called once.
     */
    public synchronized void setHarmonicCount(final int harmonicCount) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._additiveOscillator._harmonicCount = harmonicCount;
                voice._layers[layer]._additiveOscillator.recalculateHarmonics();
                voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                voice._layers[layer].calculateFilters();
                voice._layers[layer]._additiveOscillator.resetPhases();
            }
        }
        setChanged();
    }

    public int getHarmonicCount() {
        // Reads only the first voice, so it returns what a setter wrote to all voices.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._harmonicCount;
    }

    public boolean isAdditiveOscillator() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._isAdditiveOscillator;
    }

    /**
     * Not synchronized, unlike most setters in this class.
     */
    public void setAdditiveOscillator(final boolean additiveOscillator) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._isAdditiveOscillator = additiveOscillator;
                // Spectrum magnitudes are recomputed only when switching the additive oscillator
                // on. Filters are recalculated in either case, so switching it off still refreshes
                // them.
                if (additiveOscillator) {
                    voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                }

                voice._layers[layer].calculateFilters();
            }
        }
        setChanged();
    }

    /**
     * Recomputes spectrum magnitudes after the waveform changes but, unlike setHarmonicCount, does
     * not recalculate filters or reset phases.
     */
    public synchronized void setWaveformOfAdditiveOscillator(final int waveform) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._additiveOscillator.setWaveform(waveform);
                voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
            }
        }
        setChanged();
    }

    public int getWaveformOfAdditiveOscillator() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator.getWaveform();
    }

    public synchronized void setExactWaveformShape(final boolean exactWaveformShape) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._additiveOscillator._exactWaveformShape = exactWaveformShape;
                // Resets phases on the whole layer, not just on its additive oscillator as
                // setHarmonicCount does.
                voice._layers[layer].resetPhases();
            }
        }
        setChanged();
    }

    public boolean isExactWaveformShape() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._additiveOscillator._exactWaveformShape;
    }

    /**
     * This setter and the ones after it up to setWhichPWEnvelope only forward the value to the
     * waveform oscillator of each edited layer. They do no recalculation, so any derived state is
     * left to the oscillator itself.
     */
    public synchronized void setWaveformOfWaveformOscillator(final Oscillator.Types type) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setWaveform(type);
            }
        }
        setChanged();
    }

    public Oscillator.Types getWaveformOfWaveformOscillator() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getWaveform();
    }

    public synchronized void setWaveformOscillatorDetune(final float detune) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setDetune(detune);
            }
        }
        setChanged();
    }

    public float getWaveformOscillatorDetune() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getDetune();
    }

    public synchronized void setWaveformOscillatorManualPulseWidth(final float manualPulseWidth) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setManualPulseWidth(manualPulseWidth);
            }
        }
        setChanged();
    }

    public float getWaveformOscillatorManualPulseWidth() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getManualPulseWidth();
    }

    public synchronized void setWaveformOscillatorVelSensPulseWidth(final float velSensPulseWidth) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setVelSensPulseWidth(velSensPulseWidth);
            }
        }
        setChanged();
    }

    public float getWaveformOscillatorVelSensPulseWidth() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getVelSensPulseWidth();
    }

    public synchronized void setEnvelopeToPulseWidth(final float v) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setEnvelopeToPW(v);
            }
        }
        setChanged();
    }

    public float getEnvelopeToPulseWidth() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getEnvelopeToPW();
    }

    /**
     * The envelope is chosen by an int index that is passed on as given, with no range check here.
     */
    public synchronized void setWhichPWEnvelope(final int v) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._waveformOscillator.setWhichPWEnvelope(v);
            }
        }
        setChanged();
    }

    public int getWhichPWEnvelope() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._waveformOscillator.getWhichPWEnvelope();
    }

    /**
     * Volume goes through the layer rather than the oscillator object, so the layer's setter
     * handles the value.
     */
    public synchronized void setWaveformVolume(final float waveformVolume) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer].setOscillatorVolume(waveformVolume);
            }
        }
        setChanged();
    }

    public float getWaveformVolume() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()].getOscillatorVolume();
    }

    public synchronized void setNoiseVolume(final float noiseVolume) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer].setNoiseVolume(noiseVolume);
            }
        }
        setChanged();
    }

    public float getNoiseVolume() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()].getNoiseVolume();
    }

    /**
     * Changes only the noise type. The noise level is set separately through setNoiseVolume.
     */
    public synchronized void setNoiseType(final NoiseGenerator.NoiseTypes noiseType) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._noiseGenerator.setNoiseType(noiseType);
            }
        }
        setChanged();
    }

    public NoiseGenerator.NoiseTypes getNoiseType() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._noiseGenerator.getNoiseType();
    }

    /**
     * Pitch change: after the frequency generator is updated, the spectrum is recomputed only for
     * layers currently in additive mode, and filters are recalculated for every layer. setOctave
     * and setDetune below follow the same pattern.
     */
    public synchronized void setTranspose(final int transpose) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setTranspose(transpose);

                if (voice._layers[layer]._isAdditiveOscillator) {
                    voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                }
                voice._layers[layer].calculateFilters();
            }
        }
        setChanged();
    }

    /**
     * Same recalculation steps as setTranspose, applied after the octave changes.
     */
    public synchronized void setOctave(final int octave) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setOctave(octave);

                if (voice._layers[layer]._isAdditiveOscillator) {
                    voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                }
                voice._layers[layer].calculateFilters();
            }
        }
        setChanged();
    }

    /**
     * Same recalculation steps as setTranspose. This detune belongs to the frequency generator,
     * separate from setWaveformOscillatorDetune.
     */
    public synchronized void setDetune(final float detune) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setDetune(detune);

                if (voice._layers[layer]._isAdditiveOscillator) {
                    voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                }
                voice._layers[layer].calculateFilters();
            }
        }
        setChanged();
    }

    public int getOctave() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getOctave();
    }

    public int getTranspose() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getTranspose();
    }

    public float getDetune() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getDetune();
    }

    public synchronized void setToneInfluence(final float toneInfluence) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                // Reaches the value through the frequency generator's tone influencer. No spectrum
                // or filter recalculation follows.
                voice._layers[layer]._frequencyGenerator.getToneInfluencer().setToneInfluence(toneInfluence);
            }
        }
        setChanged();
    }

    public float getToneInfluence() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getToneInfluencer().getToneInfluence();
    }

    //ist Layer1 mit Layer2 verlinkt
    public synchronized void setSyncLayer1ToLayer2(final boolean syncLayer1ToLayer2) {
        // Applies per voice and ignores the edit layers, because the link between the two layers
        // is stored on the voice itself.
        for (final Voice voice : _synthesizer.getVoices()) {
            voice.setSyncLayer1ToLayer2(syncLayer1ToLayer2);
        }
        setChanged();
    }

    public boolean isSyncLayer1ToLayer2() {
        // Like the other getters, reads the first voice, which holds the same flag as every other
        // voice after the setter.
        return _synthesizer.getFirstVoice().isSyncLayer1ToLayer2();
    }

    /**
     * The three portamento setters only store their value in each edited layer's frequency
     * generator. No recalculation follows them.
     */
    public synchronized void setPortamentoEnabled(final boolean isPortamento) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setPortamentoEnabled(isPortamento);
            }
        }
        setChanged();
    }

    public synchronized void setPortamentoConstantSpeed(final boolean isPortamentoConstantSpeed) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setPortamentoConstantSpeed(isPortamentoConstantSpeed);
            }
        }
        setChanged();
    }

    public synchronized void setPortamentoSpeed(final float portamentoSpeed) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                voice._layers[layer]._frequencyGenerator.setPortamentoSpeed(portamentoSpeed);
            }
        }
        setChanged();
    }

    public boolean isPortamento() {
        // The flag comes from the displayed layer, which may differ from the layers currently
        // being edited.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isPortamentoEnabled();
    }

    public boolean isPortamentoConstantSpeed() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.isPortamentoConstantSpeed();
    }

    public float getPortamentoSpeed() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._frequencyGenerator.getPortamentoSpeed();
    }

    public synchronized void setLegato(final boolean isLegato) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                // Written directly to the layer field, with no further recalculation.
                voice._layers[layer]._isLegato = isLegato;
            }
        }
        setChanged();
    }

    public boolean isLegato() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._isLegato;
    }

    public synchronized void setResetWaveformBeginning(final boolean resetWaveformBeginning) {
        for (final int layer : getEditLayers()) {
            for (final Voice voice : _synthesizer.getVoices()) {
                // Stored per layer, with no immediate phase reset here.
                voice._layers[layer]._resetWaveformBeginning = resetWaveformBeginning;
            }
        }
        setChanged();
    }

    public boolean isResetWaveformBeginning() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._resetWaveformBeginning;
    }

    public int getActiveLayerCount() {
        // A voice-level value read from the first voice, so it does not depend on the displayed
        // layer.
        return _synthesizer.getFirstVoice()._activeLayerCount;
    }

    //---------------TOOLS----------------

    public int getDisplayedLayer() {
        // Every getter indexes the layer array with this value, so it must be a valid layer index
        // for the voices.
        return _bridge.getDisplayedLayer();
    }

    private int[] getEditLayers() {
        // Each setter's for-each evaluates this once before looping. If the array is empty, only
        // setChanged takes effect.
        return _bridge.getEditLayers();
    }

    //Meldet der Bridge eine Änderung
    private void setChanged() {
        // Called once per setter after all voices are updated, even when no layer was edited.
        _bridge.setChanged();
    }

}
