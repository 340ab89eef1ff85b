/*
 * Filters one audio sample at a time for one slot through a DigitalFilter whose type, cutoff
 * frequency and Q are derived from stored parameters. Each setter stores its value and raises
 * _recalculationRequired only on change, and recalculateIfRequired turns the raised flag into one
 * setParameters call. For types 1 to 3, apply first refreshes the envelope contributions to cutoff
 * and resonance, raising the flag when they move, then recalculates and processes. start, called
 * per hit, fixes the velocity-scaled offsets and resets the digital filter.
 */
package belvaTra.filters;

import galderio.digitalFilter.DigitalFilter;
import galderio.digitalFilter.FilterParameters;
import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeAdsr;

import belvaTra.Synthesizer;

public class SubtractiveFilterCore {

    private final int _index;
    private final EnvelopeAdsr[] _filterEnvelopes;
    /**
     * Computed only in start from the hit's velocity, so a sensitivity change made afterwards
     * takes effect at the next hit.
     */
    private float _velSensCutoffValue;
    private float _velSensResonanceValue;

    /**
     * The digital filter starts with placeholder settings; the raised flag makes the first
     * recalculation for types 1 to 3 replace them.
     */
    public SubtractiveFilterCore(int index, float sampleRate, EnvelopeAdsr[] filterEnvelopes) {
        _index = index;
        _filterEnvelopes = filterEnvelopes;
        _digitalFilter = new DigitalFilter(sampleRate, true);
        _digitalFilter.setCutoff(1000.0f);
        _digitalFilter.setQ(1.0f);
        _digitalFilter.setType(FilterParameters.Type.LPF);
        _digitalFilter.setDoubleOrder(false);
        _recalculationRequired = true;
    }

    /**
     * Types 0 and 4 output silence and type 5 returns the sample unchanged, without touching the
     * digital filter; any other value also gives 0.
     */
    public float apply(float sample) {
        switch (_type) {
            case 0:
                return 0.0f;
            // types 1-3 run through the digital filter
            case 1:
            case 2:
            case 3:
                // The envelope terms are read before recalculateIfRequired so that the recomputed
                // filter uses this sample's envelope values. Comparing with the last value skips
                // recomputation while an envelope holds steady or its depth is 0.
                _cutoffFromEnvelope = _filterEnvelopes[_whichCutoffEnvelope].getValue() * _envelopeToCutoff;
                if (_lastCutoffFromEnvelope != _cutoffFromEnvelope) {
                    _lastCutoffFromEnvelope = _cutoffFromEnvelope;
                    _recalculationRequired = true;
                }
                _resonanceFromEnvelope = _filterEnvelopes[_whichResonanceEnvelope].getValue() * _envelopeToResonance;
                if (_lastResonanceFromEnvelope != _resonanceFromEnvelope) {
                    _lastResonanceFromEnvelope = _resonanceFromEnvelope;
                    _recalculationRequired = true;
                }
                recalculateIfRequired();
                return _digitalFilter.process(sample);

            case 4:
                return 0.0f;
            // bypass
            case 5:
                return sample;
        }
        return 0.0f;
    }

    /**
     * Example: velocity sensitivity 2 at velocity 0.5 adds 1 to the relative cutoff, so a manual
     * cutoff of 0 at tone 440 becomes 880.
     */
    public void start(Hit hit) {
        final float velocity = hit.getVelocity();
        _velSensCutoffValue = _velSensCutoff * velocity;
        _velSensResonanceValue = _velSensResonance * velocity;
        _recalculationRequired = true;
        _digitalFilter.reset();
    }

    public void setType(int type) {
        if (_type != type) {
            _type = type;
            _recalculationRequired = true;
        }
    }

    public void setManualCutoff(float manualCutoff) {
        if (_manualCutoff != manualCutoff) {
            _manualCutoff = manualCutoff;
            _recalculationRequired = true;
        }
    }

    public void setExternalCutoff(float externalCutoff) {
        if (_externalCutoff != externalCutoff) {
            _externalCutoff = externalCutoff;
            _recalculationRequired = true;
        }
    }

    public void setResonance(float resonance) {
        if (_resonance != resonance) {
            _resonance = resonance;
            _recalculationRequired = true;
        }
    }

    /**
     * Goes straight to the digital filter and leaves the recalculation flag untouched.
     */
    public void setDoubleOrder(boolean doubleOrder) {
        _digitalFilter.setDoubleOrder(doubleOrder);
    }

    public void setEnvelopeToCutoff(float envelopeToCutoff) {
        if (_envelopeToCutoff != envelopeToCutoff) {
            _envelopeToCutoff = envelopeToCutoff;
            _recalculationRequired = true;
        }
    }

    public void setWhichCutoffEnvelope(int whichCutoffEnvelope) {
        if (_whichCutoffEnvelope != whichCutoffEnvelope) {
            _whichCutoffEnvelope = whichCutoffEnvelope;
            _recalculationRequired = true;
        }
    }

    public void setEnvelopeToResonance(float envelopeToResonance) {
        if (_envelopeToResonance != envelopeToResonance) {
            _envelopeToResonance = envelopeToResonance;
            _recalculationRequired = true;
        }
    }

    public void setWhichResonanceEnvelope(int whichResonanceEnvelope) {
        if (_whichResonanceEnvelope != whichResonanceEnvelope) {
            _whichResonanceEnvelope = whichResonanceEnvelope;
            _recalculationRequired = true;
        }
    }

    public void setVelSensCutoff(float velSensCutoff) {
        if (_velSensCutoff != velSensCutoff) {
            _velSensCutoff = velSensCutoff;
            _recalculationRequired = true;
        }
    }

    public void setVelSensResonance(float velSensResonance) {
        if (_velSensResonance != velSensResonance) {
            _velSensResonance = velSensResonance;
            _recalculationRequired = true;
        }
    }

    public void setToneFrequency(float toneFrequency) {
        if (_toneFrequency != toneFrequency) {
            _toneFrequency = toneFrequency;
            _recalculationRequired = true;
        }
    }

    public void setCutoffDependency(float cutoffDependency) {
        if (_cutoffDependency != cutoffDependency) {
            _cutoffDependency = cutoffDependency;
            _recalculationRequired = true;
        }
    }

    /**
     * The tone is compared after conversion by Synthesizer.frequencyOfFloatTone, so only a change
     * in the resulting frequency raises the flag.
     */
    public void setDependencyCenterTone(int dependencyCenterTone) {
        final float dependencyCenterFrequency = Synthesizer.frequencyOfFloatTone(dependencyCenterTone);
        if (_dependencyCenterFrequency != dependencyCenterFrequency) {
            _dependencyCenterFrequency = dependencyCenterFrequency;
            _recalculationRequired = true;
        }
    }

    /**
     * The cutoff is relative to the tone frequency, not in hertz: c >= 0 means the tone times (c +
     * 1), and c < 0 means the tone divided by (1 - c).
     */
    private float getCutoffWithoutDependency() {
        return _manualCutoff + _externalCutoff + _velSensCutoffValue + _cutoffFromEnvelope;
    }

    private float getResonanceWithoutDependency() {
        final float resonance = _resonance + _velSensResonanceValue + _resonanceFromEnvelope;
        if (resonance < 0.0f) {
            return 0.0f;
        }
        return resonance;
    }

    /**
     * Q = 1 + 2 * res * res, so resonance 0 gives Q 1, 0.5 gives 1.5 and 1 gives 3. The flag is
     * cleared first, so for other types it is consumed without changing the filter; a later
     * setType raises it again.
     */
    public void recalculateIfRequired() {
        if (_recalculationRequired) {
            _recalculationRequired = false;
            float res, q;
            switch (_type) {
                case 1:
                    res = getResonanceWithoutDependency();
                    q = 1.0f + res * res * 2.0f;
                    _digitalFilter.setParameters(FilterParameters.Type.LPF, calculateCutoffFrequency(), q, 0.0f);
                    break;
                case 2:
                    res = getResonanceWithoutDependency();
                    q = 1.0f + res * res * 2.0f;
                    _digitalFilter.setParameters(FilterParameters.Type.HPF, calculateCutoffFrequency(), q, 0.0f);
                    break;
                case 3:
                    res = getResonanceWithoutDependency();
                    q = 1.0f + res * res * 2.0f;
                    _digitalFilter.setParameters(FilterParameters.Type.RESONATOR, calculateCutoffFrequency(), q, 0.0f);
                    break;
            }
        }
    }

    /**
     * A positive dependency turns the cutoff into a frequency, re-expresses it against
     * _dependencyCenterFrequency as cd, and moves that fraction of the way to cd. Example with
     * tone 440, centre 220, cutoff 1 and dependency 0.5: 880 Hz, cd = 880 / 220 - 1 = 3, cutoff =
     * 1 + 0.5 * 2 = 2, result 440 * 3 = 1320.
     */
    private float calculateCutoffFrequency() {
        float cutoff = getCutoffWithoutDependency();
        if (_cutoffDependency > 0.0f) {
            float cutoffFrequency;
            if (cutoff < 0.0f) {
                cutoffFrequency = _toneFrequency / (1.0f - cutoff);
            } else {
                cutoffFrequency = _toneFrequency * (cutoff + 1.0f);
            }
            float cd;
            if (cutoffFrequency < _dependencyCenterFrequency) {
                cd = 1.0f - _dependencyCenterFrequency / cutoffFrequency;
            } else {
                cd = cutoffFrequency / _dependencyCenterFrequency - 1.0f;
            }
            final float deltaCutoff = cd - cutoff;

            cutoff += deltaCutoff * _cutoffDependency;
        } else if (_cutoffDependency < 0.0f) {
            float cutoffFrequency;
            if (cutoff < 0.0f) {
                cutoffFrequency = _dependencyCenterFrequency / (1.0f - cutoff);
            } else {
                cutoffFrequency = _dependencyCenterFrequency * (cutoff + 1.0f);
            }
            float cd;
            if (cutoffFrequency < _toneFrequency) {
                cd = 1.0f - _toneFrequency / cutoffFrequency;
            } else if (_toneFrequency != 0.0f) {
                cd = cutoffFrequency / _toneFrequency - 1.0f;
            } else {
                cd = 0.0f;
            }
            final float deltaCutoff = cd - cutoff;

            cutoff -= deltaCutoff * _cutoffDependency;
        }
        float cutoffFrequency;
        if (cutoff < 0.0f) {
            cutoffFrequency = _toneFrequency / (1.0f - cutoff);
        } else {
            cutoffFrequency = _toneFrequency * (cutoff + 1.0f);
        }
        // A non-finite frequency from any of the divisions is replaced by 0 before it reaches
        // setParameters.
        if (Float.isNaN(cutoffFrequency) || Float.isInfinite(cutoffFrequency)) {
            cutoffFrequency = 0.0f;
        }

        return cutoffFrequency;
    }

    /**
     * A manual cutoff of 5 means six times the tone, for example 2640 at 440. _toneFrequency and
     * the velocity offsets are kept, and the flag is raised even when the centre tone did not
     * change.
     */
    public void init() {
        _type = 5;
        _manualCutoff = 5.0f;
        _externalCutoff = 0.0f;
        _resonance = 0.0f;
        _whichCutoffEnvelope = 0;
        _whichResonanceEnvelope = 0;
        _envelopeToCutoff = 0.0f;
        _envelopeToResonance = 0.0f;
        _velSensCutoff = 0.0f;
        _velSensResonance = 0.0f;
        _cutoffDependency = 0.0f;
        setDependencyCenterTone(60);
        _recalculationRequired = true;
    }
    private float _cutoffFromEnvelope = 0.0f;
    private float _resonanceFromEnvelope = 0.0f;
    /**
     * Start at Float.MAX_VALUE so that the first apply for types 1 to 3 normally sees a change and
     * raises the flag.
     */
    private float _lastCutoffFromEnvelope = Float.MAX_VALUE;
    private float _lastResonanceFromEnvelope = Float.MAX_VALUE;

    private final DigitalFilter _digitalFilter;
    private boolean _recalculationRequired = false;

    // Filter parameters
    private int _type;
    private float _manualCutoff;
    private float _externalCutoff;
    private float _resonance;
    private int _whichCutoffEnvelope;
    private int _whichResonanceEnvelope;
    private float _envelopeToCutoff;
    private float _envelopeToResonance;
    private float _velSensCutoff;
    private float _velSensResonance;
    /**
     * init does not reset it, so it keeps the last value passed to setToneFrequency.
     */
    private float _toneFrequency = 440.0f;
    private float _cutoffDependency;
    private float _dependencyCenterFrequency;
}
