/*
 * Turns a set of filter settings into one gain per harmonic for an additive voice: each entry of a
 * float array is the level for harmonic index h. start captures per-note velocity scaling, then
 * calculate combines manual values, velocity, an external cutoff offset and selectable envelopes
 * into cutoff, order, resonance and symmetry. It optionally pulls cutoff and order toward a
 * pitch-relative value and shapes the levels with piecewise-linear curves or a PulseEmulator
 * spectrum. A cache of the last inputs lets calculate and isCalculationRequired skip work when
 * nothing changed. save and load persist the settings, and load calls calculate again.
 */
package belvaTra.filters;

import java.io.IOException;

import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeAdsr;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.PulseEmulator;
import belvaTra.Synthesizer;

/**
 * Holds one filter's settings plus the cached output array; callers get the same array instance
 * back from every calculate call, so its contents change in place on the next recalculation.
 */
public class AdditiveFilterCore {
    private final int _index;
    private final int _maxHarmonicCount;
    /**
     * Output levels, sized once to maxHarmonicCount; any harmonicCount passed to calculate must
     * not exceed this length.
     */
    private final float[] _bandLevels;
    /**
     * Shared envelope array supplied by the caller; the _which*Envelope fields index into it, so
     * they must stay within its bounds whenever a shaping type is calculated.
     */
    private final EnvelopeAdsr[] _filterEnvelopes;
    /**
     * Offset added to the manual cutoff in getCutoffWithoutDependency, set from outside through
     * setExternalCutoff.
     */
    private float _externalCutoff;
    /**
     * Pitch of the current note in the same unit as frequencyOfTone returns; only the cutoff and
     * order dependency steps read it.
     */
    private float _toneFrequency;
    private final PulseEmulator _pulseEmulator;
    /**
     * Velocity-scaled offsets recomputed by start for each hit; they stay 0 until start has run
     * once.
     */
    private float _velSensCutoffValue;
    private float _velSensOrderValue;
    private float _velSensResonanceValue;
    private float _velSensSymmetryValue;

    /**
     * Values stored in _type and persisted by save; any type other than the first five listed
     * falls through to the pulse-emulator branch in calculate.
     */
    public static final int TYPE_OFF = 0;
    public static final int TYPE_LPF = 1;
    public static final int TYPE_HPF = 2;
    public static final int TYPE_BPF = 3;
    public static final int TYPE_PULSE_EMULATOR = 4;
    public static final int TYPE_ALLPASS = 5;

    /**
     * The envelope array is kept by reference, not copied, and init runs last so the band levels
     * are already filled with the all-pass value when construction returns.
     */
    public AdditiveFilterCore(int index, int maxHarmonicCount, EnvelopeAdsr[] filterEnvelopes) {
        _index = index;
        _maxHarmonicCount = maxHarmonicCount;

        _filterEnvelopes = filterEnvelopes;

        _bandLevels = new float[maxHarmonicCount];

        // Built once and reused on every pulse-emulator calculation, which reads back its spectrum
        // after each call.
        _pulseEmulator = new PulseEmulator(Synthesizer.SINE_TABLE, 150);

        init();
    }

    /**
     * Must run at note start before calculate so velocity-dependent offsets apply; e.g.
     * velSensCutoff 4 and velocity 0.5 add 2 to the cutoff.
     */
    public void start(Hit hit) {
        float velocity = hit.getVelocity();
        _velSensCutoffValue = _velSensCutoff * velocity;
        _velSensOrderValue = _velSensOrder * velocity;
        _velSensResonanceValue = _velSensResonance * velocity;
        _velSensSymmetryValue = _velSensSymmetry * velocity;
    }

    /**
     * Sentinel starting values (-1, Float.MAX_VALUE) differ from any realistic input, so the first
     * calculate on a shaping type always recomputes.
     */
    private int _lastType = -1;
    private float _lastCutoff = Float.MAX_VALUE;
    private float _lastOrder = Float.MAX_VALUE;
    private float _lastResonance = Float.MAX_VALUE;
    private float _lastSymmetry = Float.MAX_VALUE;
    private int _lastHarmonicCount = -1;
    private float _lastCutoffDependency = Float.MAX_VALUE;
    private float _lastOrderDependency = Float.MAX_VALUE;
    private int _lastDependencyCenterTone = -1;
    private float _lastToneFrequency = Float.MAX_VALUE;

    /**
     * Returns the cached array unchanged unless an input differs from the stored _last* values;
     * the effective parameters are rebuilt from scratch each call, so dependency adjustments below
     * never accumulate across calls.
     */
    public float[] calculate(int harmonicCount) {
        // Only a type change or a different harmonic count refills the zeros; only the first
        // harmonicCount entries are written.
        if (_type == TYPE_OFF) {
            if (_type != _lastType
                || _lastHarmonicCount != harmonicCount) {
                for (int h = 0;h < harmonicCount;h++) {
                    _bandLevels[h] = 0.0f;
                }
                _lastType = _type;
            }
            return _bandLevels;
        } else if (_type == TYPE_ALLPASS) {
            if (_type != _lastType
                || _lastHarmonicCount != harmonicCount) {
                for (int h = 0;h < harmonicCount;h++) {
                    _bandLevels[h] = 1.0f;
                }
                _lastType = _type;
            }
            return _bandLevels;            
        }

        float cutoff = getCutoffWithoutDependency();
        float order = getOrderWithoutDependency();
        float resonance = getResonanceWithoutDependency();
        float symmetry = getSymmetryWithoutDependency();
        // Compares the raw parameters before dependency adjustment, together with the dependency
        // inputs and tone frequency, since the adjusted values are derived from exactly these.
        if (cutoff != _lastCutoff
            || order != _lastOrder
            || resonance != _lastResonance
            || symmetry != _lastSymmetry
            || _lastHarmonicCount != harmonicCount
            || _lastType != _type
            || _cutoffDependency != _lastCutoffDependency
            || _orderDependency != _lastOrderDependency
            || _dependencyCenterTone != _lastDependencyCenterTone
            || _toneFrequency != _lastToneFrequency) {
            _lastCutoff = cutoff;
            _lastOrder = order;
            _lastResonance = resonance;
            _lastSymmetry = symmetry;
            _lastHarmonicCount = harmonicCount;
            _lastType = _type;
            _lastCutoffDependency = _cutoffDependency;
            _lastOrderDependency = _orderDependency;
            _lastDependencyCenterTone = _dependencyCenterTone;
            _lastToneFrequency = _toneFrequency;

            // Resonance adds a narrower band-pass bump at the cutoff; its width scale grows with
            // order and resonance, e.g. order 1 and resonance 2 give 6 + 1 * 2 = 8.
            boolean isResonance = resonance != 0.0f;
            float resonanceOrder = 0;
            if (isResonance) {
                resonanceOrder = 6.0f + order * (1.0f + resonance * 0.5f);
            }

            // Blends the cutoff toward a value measured against the dependency center frequency; a
            // dependency of 1 replaces it fully, 0.5 moves halfway.
            if (_cutoffDependency != 0.0f) {
                if (_index == 0) {
                }
                if (_cutoffDependency > 0.0f) {
                    float cutoffFrequency;
                    // Cutoff is a signed ratio offset: 1 means twice the tone frequency, -1 means
                    // half of it, so the result is always positive as long as the tone frequency
                    // is.
                    if (cutoff < 0.0f) {
                        cutoffFrequency = _toneFrequency / (1.0f - cutoff);
                    } else {
                        cutoffFrequency = _toneFrequency * (cutoff + 1.0f);
                    }
                    float cd;
                    // Inverse of the same mapping relative to the center; e.g. tone 220, cutoff 1
                    // gives 440, and with a center of about 261.6 this yields 440 / 261.6 - 1,
                    // about 0.68.
                    if (cutoffFrequency < _dependencyCenterFrequency) {
                        cd = 1.0f - _dependencyCenterFrequency / (cutoffFrequency);
                    } else {
                        cd = cutoffFrequency /_dependencyCenterFrequency - 1.0f;
                    }
                    // With dependency 1 the cutoff becomes about 0.68 in that example; with 0.5 it
                    // becomes 1 + (0.68 - 1) * 0.5, about 0.84.
                    float deltaCutoff = cd - cutoff;
                    cutoff += deltaCutoff * _cutoffDependency;
                } else {
                    float cutoffFrequency;
                    if (cutoff < 0.0f) {
                        cutoffFrequency = _dependencyCenterFrequency / (1.0f - cutoff);
                    } else {
                        cutoffFrequency = _dependencyCenterFrequency * (cutoff + 1.0f);
                    }
                    float cd;
                    if (cutoffFrequency < _toneFrequency) {
                        cd = 1.0f - _toneFrequency / (cutoffFrequency);
                    } else {
                        cd = cutoffFrequency /_toneFrequency - 1.0f;
                    }
                    float deltaCutoff = cd - cutoff;
                    cutoff -= deltaCutoff * _cutoffDependency;
                }
            }
            // Same blending as the cutoff dependency, but order is already non-negative here, so
            // only the order + 1 multiplication form is needed.
            if (_orderDependency != 0.0f) {
                if (_orderDependency > 0.0f) {
                    float orderFrequency = _toneFrequency * (order + 1.0f);
                    float od;
                    if (orderFrequency < _dependencyCenterFrequency) {
                        od = 1.0f - _dependencyCenterFrequency / (orderFrequency);
                    } else {
                        od = orderFrequency /_dependencyCenterFrequency - 1.0f;
                    }
                    float deltaOrder = od - order;
                    order += deltaOrder * _orderDependency;
                } else {
                    float orderFrequency = _dependencyCenterFrequency * (order + 1.0f);
                    float od;
                    if (orderFrequency < _toneFrequency) {
                        od = 1.0f - _toneFrequency / (orderFrequency);
                    } else {
                        od = orderFrequency /_toneFrequency - 1.0f;
                    }
                    float deltaOrder = od - order;
                    order -= deltaOrder * _orderDependency;
                }
                // Blending can overshoot below zero when the target is a negative offset, and a
                // negative order would flip the slope of the curves.
                if (order < 0.0f) {
                    order = 0.0f;
                }
            }
            
            // Low-pass: harmonics below the cutoff give negative arguments, which filterCurve maps
            // toward 1. With order 10 and cutoff 5, h 0 gives x -50 and level about 0.94, h 5
            // gives 0.70 and h 10 gives about 0.35.
            if (_type == TYPE_LPF) {
                for (int h = 0;h < harmonicCount;h++) {
                    _bandLevels[h] = filterCurve(order * ((float)h - cutoff));
                    // The bump peaks at h equal to cutoff, where filterCurveBPF returns 1, so the
                    // level there rises by the full resonance amount and can exceed 1.
                    if (isResonance) {
                        _bandLevels[h] += resonance * filterCurveBPF(resonanceOrder * ((float)h - cutoff));
                    }
                }
            } else if (_type == TYPE_HPF) {
                for (int h = 0;h < harmonicCount;h++) {
                    // High-pass mirrors the low-pass argument so harmonics above the cutoff get
                    // the high side, while the resonance bump stays centered on the cutoff.
                    _bandLevels[h] = filterCurve(order * (cutoff - h));
                    if (isResonance) {
                        _bandLevels[h] += resonance * filterCurveBPF(resonanceOrder * ((float)h - cutoff));
                    }
                }
            } else if (_type == TYPE_BPF) {
                // Symmetry in [-1, 1] scales the slope on each side: 0.5 makes the lower side 1.5
                // times steeper and the upper side half as steep, and 1 makes every harmonic above
                // the cutoff level 1.
                for (int h = 0;h < harmonicCount;h++) {
                    float hh = (float)h - cutoff;
                    if (hh < 0.0f) {
                        _bandLevels[h] = filterCurveBPF(order * hh * (1.0f + symmetry));
                    } else {
                        _bandLevels[h] = filterCurveBPF(order * hh * (1.0f - symmetry));
                    }
                }
            } else { // TYPE_PULSE_EMULATOR
                // Clamps the cutoff to [0.1, 100] so the value handed to the emulator lies in
                // [0.0005, 0.5].
                if (cutoff > 100) {
                    cutoff = 100;
                }
                if (cutoff < 0.1f) {
                    cutoff = 0.1f;
                }
                _pulseEmulator.calculate(cutoff / 200.0f , harmonicCount);
                float[] spectrum = _pulseEmulator.getSpectrum();
                for (int h = 0;h < harmonicCount;h++) {
                    // Scales the emulator's spectrum by 2; the spectrum array must hold at least
                    // harmonicCount entries.
                    _bandLevels[h] = (float)(2.0f * spectrum[h]);
                }
            }
        }

        // Same array instance as in every other call; callers that need a stable copy must copy it
        // themselves.
        return _bandLevels;
    }

    /**
     * Unclamped sum, so the cutoff may be negative, which the dependency mapping treats as a
     * frequency below the tone.
     */
    private float getCutoffWithoutDependency() {
        float cutoff = _manualCutoff + _externalCutoff + _velSensCutoffValue;
        cutoff += _filterEnvelopes[_whichCutoffEnvelope].getValue() * _envelopeToCutoff;
        return cutoff;
    }

    /**
     * Clamped at 0 so envelope or velocity offsets can reduce the slope to flat but never invert
     * it.
     */
    private float getOrderWithoutDependency() {
        float order = _manualOrder + _velSensOrderValue;
        order += _filterEnvelopes[_whichOrderEnvelope].getValue() * _envelopeToOrder;
        if (order < 0.0f) {
            return 0.0f;
        } else {
            return order;
        }
    }

    /**
     * Clamped at 0; a result of exactly 0 disables the resonance branch in calculate.
     */
    private float getResonanceWithoutDependency() {
        float resonance = _resonance + _velSensResonanceValue;
        resonance += _filterEnvelopes[_whichResonanceEnvelope].getValue() * _envelopeToResonance;
        if (resonance < 0.0f) {
            return 0.0f;
        } else {
            return resonance;
        }
    }

    /**
     * Unlike the other parameters, symmetry has no envelope input, and it is clamped to [-1, 1] so
     * the BPF slope factors 1 ± symmetry stay non-negative.
     */
    private float getSymmetryWithoutDependency() {
        float symmetry = _symmetry + _velSensSymmetryValue;
        if (symmetry < -1.0f) {
            return -1.0f;
        } else if (symmetry > 1.0f) {
            return 1.0f;
        } else {
            return symmetry;
        }
    }

    /**
     * Repeats calculate's change test without touching the cache, so callers can skip calculate;
     * for the off and all-pass types only a type change counts.
     */
    public boolean isCalculationRequired(int harmonicCount) {
        if (_type == TYPE_OFF) {
            return _type != _lastType;
        } else if (_type == TYPE_ALLPASS) {
            return _type != _lastType;
        }
        float cutoff = getCutoffWithoutDependency();
        float order = getOrderWithoutDependency();
        float resonance = getResonanceWithoutDependency();
        float symmetry = getSymmetryWithoutDependency();
        return cutoff != _lastCutoff
            || order != _lastOrder
            || resonance != _lastResonance
            || symmetry != _lastSymmetry
            || _lastHarmonicCount != harmonicCount
            || _type != _lastType
            || _cutoffDependency != _lastCutoffDependency
            || _orderDependency != _lastOrderDependency
            || _dependencyCenterTone != _lastDependencyCenterTone
            || _toneFrequency != _lastToneFrequency;
    }

    public void setExternalCutoff(float externalCutoff) {
        _externalCutoff = externalCutoff;
    }

    public float getExternalCutoff() {
        return _externalCutoff;
    }

    //- - - - - - - - - - - -
    // GUI interfaces
    //- - - - - - - - - - - -
    public int getType() {
        return _type;
    }
    /**
     * No range check; an unknown value is calculated as the pulse emulator type.
     */
    public void setType(int type) {
        _type = type;
    }

    public float getManualOrder() {
        return _manualOrder;
    }
    public void setManualOrder(float manualOrder) {
        _manualOrder = manualOrder;
    }

    public float getManualCutoff() {
        return _manualCutoff;
    }
    public void setManualCutoff(float manualCutoff) {
        _manualCutoff = manualCutoff;
    }

    public float getEnvelopeToCutoff() {
        return _envelopeToCutoff;
    }
    public void setEnvelopeToCutoff(float envelopeToCutoff) {
        _envelopeToCutoff = envelopeToCutoff;
    }

    public float getEnvelopeToOrder() {
        return _envelopeToOrder;
    }
    public void setEnvelopeToOrder(float envelopeToOrder) {
        _envelopeToOrder = envelopeToOrder;
    }

    public float getEnvelopeToResonance() {
        return _envelopeToResonance;
    }
    public void setEnvelopeToResonance(float envelopeToResonance) {
        _envelopeToResonance = envelopeToResonance;
    }

    public int getWhichCutoffEnvelope() {
        return _whichCutoffEnvelope;
    }
    public void setWhichCutoffEnvelope(int whichCutoffEnvelope) {
        _whichCutoffEnvelope = whichCutoffEnvelope;
    }

    public int getWhichOrderEnvelope() {
        return _whichOrderEnvelope;
    }
    public void setWhichOrderEnvelope(int whichOrderEnvelope) {
        _whichOrderEnvelope = whichOrderEnvelope;
    }

    public int getWhichResonanceEnvelope() {
        return _whichResonanceEnvelope;
    }
    public void setWhichResonanceEnvelope(int whichResonanceEnvelope) {
        _whichResonanceEnvelope = whichResonanceEnvelope;
    }

    public float getResonance() {
        return _resonance;
    }
    public void setResonance(float resonance) {
        _resonance = resonance;
    }

    public void setDoubleOrder(boolean doubleOrder) {
        _doubleOrder = doubleOrder;
    }
    public boolean isDoubleOrder() {
        return _doubleOrder;
    }

    public float getSymmetry() {
        return _symmetry;
    }
    public void setSymmetry(float symmetry) {
        _symmetry = symmetry;
    }

    public float getCutoffDependency() {
        return _cutoffDependency;
    }
    public void setCutoffDependency(float cutoffDependency) {
        _cutoffDependency = cutoffDependency;
    }

    public float getOrderDependency() {
        return _orderDependency;
    }
    public void setOrderDependency(float orderDependency) {
        _orderDependency = orderDependency;
    }

    public int getDependencyCenterTone() {
        return _dependencyCenterTone;
    }
    /**
     * Keeps the center frequency in step with the tone, since calculate only reads the frequency
     * while the cache compares the tone number.
     */
    public void setDependencyCenterTone(int dependencyCenterTone) {
        _dependencyCenterTone = dependencyCenterTone;
        _dependencyCenterFrequency = frequencyOfTone(_dependencyCenterTone);
    }

    /**
     * When neither dependency is active the tone frequency cannot change the output, so the cached
     * value is updated too and a pitch change alone does not force recalculation.
     */
    public void setToneFrequency(float toneFrequency) {
        _toneFrequency = toneFrequency;
        if (_cutoffDependency == 0.0f && _orderDependency == 0.0f) {
            _lastToneFrequency = _toneFrequency;
        }
    }

    /**
     * Mirrors the branches in calculate: order is read by the three curve types, resonance only by
     * low- and high-pass, symmetry only by band-pass.
     */
    public boolean isFilterParamsActive() {
        return    _type == TYPE_HPF
            || _type == TYPE_LPF
            || _type == TYPE_BPF
            || _type == TYPE_PULSE_EMULATOR;
    }

    public boolean isOrderActive() {
        return    _type == TYPE_HPF
            || _type == TYPE_LPF
            || _type == TYPE_BPF;
    }

    public boolean isResonanceActive() {
        return    _type == TYPE_HPF
            || _type == TYPE_LPF;
    }

    public boolean isSymmetryActive() {
        return _type == TYPE_BPF;
    }

    public float getVelSensCutoff() {
        return _velSensCutoff;
    }
    public void setVelSensCutoff(float velSensCutoff) {
        _velSensCutoff = velSensCutoff;
    }

    public float getVelSensOrder() {
        return _velSensOrder;
    }
    public void setVelSensOrder(float velSensOrder) {
        _velSensOrder = velSensOrder;
    }

    public float getVelSensResonance() {
        return _velSensResonance;
    }
    public void setVelSensResonance(float velSensResonance) {
        _velSensResonance = velSensResonance;
    }

    public float getVelSensSymmetry() {
        return _velSensSymmetry;
    }
    public void setVelSensSymmetry(float velSensSymmetry) {
        _velSensSymmetry = velSensSymmetry;
    }

    /**
     * Piecewise-linear falling curve: 1 at or below -156, 0 at or above 800, about 0.70 at 0 and
     * about 0.32 at the 54 breakpoint, where neighbouring segments meet.
     */
    private float filterCurve(float x) {
        if (x < 54) {
            if (x < -56) {
                if (x < -105) {
                    if (x < -156) {
                        return 1;
                    } else {
                        return x * -9.803912e-05f + 0.9847059f;
                    }
                } else {
                    if (x < -77) {
                        return x * -0.0005f + 0.9425f;
                    } else {
                        return x * -0.001285715f + 0.882f;
                    }
                }
            } else {
                if (x < -36) {
                    return x * -0.002599999f + 0.8084f;
                } else {
                    if (x < -7) {
                        return x * -0.005144828f + 0.7167862f;
                    } else {
                        return x * -0.007057377f + 0.7033983f;
                    }
                }
            }
        } else {
            if ( x < 247) {
                if (x < 100) {
                    return x * -0.003873913f + 0.5314913f;
                } else {
                    if (x < 157) {
                        return x * -0.001596491f + 0.3037491f;
                    } else {
                        return x * -0.0004677778f + 0.1265411f;
                    }
                }
            } else {
                if (x < 434) {
                    return x * -0.00005347593f + 0.02420855f;
                } else {
                    if (x < 800) {
                        return x * -0.000002732241f + 0.002185792f;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Symmetric bell built from the absolute value: 1 at 0, falling through piecewise-linear
     * segments to 0 at distances of 1000 or more.
     */
    private float filterCurveBPF(float xOrig) {
        float x = xOrig;
        if (x < 0) {
            x = -x;
        }
        if (x < 173) {
            if (x < 63) {
                if (x < 23) {
                    return x * -0.0002173911f + 1;
                } else {
                    if (x < 42) {
                        return x * -0.000736842f + 1.011947f;
                    } else {
                        return x * -0.001285715f + 1.035f;
                    }
                }
            } else {
                if (x < 83) {
                    return x * -0.002599999f + 1.1178f;
                } else {
                    if (x < 112) {
                        return x * -0.005144828f + 1.329021f;
                    } else {
                        return x * -0.007057377f + 1.543226f;
                    }
                }
            }
        } else {
            if (x < 366) {
                if (x < 219) {
                    return x * -0.003873913f + 0.9924869f;
                } else {
                    if (x < 276) {
                        return x * -0.001596491f + 0.4937315f;
                    } else {
                        return x * -0.0004677778f + 0.1822067f;
                    }
                }
            } else {
                if (x < 553) {
                    return x * -0.00005347593f + 0.03057219f;
                } else {
                    if (x < 1000) {
                        return x * -0.000002237137f + 0.002237137f;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Equal-tempered pitch with tone 45 at 110; tone 57 gives 220 and tone 60, the default center,
     * gives about 261.6.
     */
    private float frequencyOfTone(int tone) {
        return 110.0f * (float)Math.pow(2.0, (tone - 45) / 12.0);
    }

    //- - - - - - - - - - - - - - - - - - - - - - -
    // persistence
    //- - - - - - - - - - - - - - - - - - - - - - -
    private int _type;

    /**
     * Base values edited directly, before velocity, envelope and dependency offsets are added in
     * the getters.
     */
    private float _manualOrder;
    private float _manualCutoff;
    private float _resonance;
    private float _symmetry;

    /**
     * Scale factors applied to the selected envelope's current value.
     */
    private float _envelopeToCutoff;
    private float _envelopeToOrder;
    private float _envelopeToResonance;

    /**
     * Indices into _filterEnvelopes, saved as single bytes.
     */
    private int _whichCutoffEnvelope;
    private int _whichOrderEnvelope;
    private int _whichResonanceEnvelope;

    /**
     * Dependency amounts; 0 disables the blend, and the sign chooses which frequency the cutoff or
     * order is measured against.
     */
    private float _cutoffDependency;
    private float _orderDependency;
    private int _dependencyCenterTone;
    /**
     * Derived from _dependencyCenterTone, not persisted, and recomputed by setDependencyCenterTone
     * and load.
     */
    private float _dependencyCenterFrequency;

    /**
     * Per-unit-velocity amounts turned into the _velSens*Value fields by start.
     */
    private float _velSensCutoff;
    private float _velSensOrder;
    private float _velSensResonance;
    private float _velSensSymmetry;

    private boolean _doubleOrder;
    //- - - - - - - - - - - - - - - - - - - - - - -

    public final void init() {
        // Defaults to all-pass so a fresh filter leaves the spectrum unchanged.
        _type = TYPE_ALLPASS;
        _doubleOrder = false;
        _manualOrder = 1.0f;
        _manualCutoff = 5.0f;
        _resonance = 0.0f;
        _symmetry = 0.0f;

        _velSensCutoff = 0.0f;
        _velSensOrder = 0.0f;
        _velSensResonance = 0.0f;
        _velSensSymmetry = 0.0f;
        
        _envelopeToCutoff = 0.0f;
        _envelopeToOrder = 0.0f;
        _envelopeToResonance = 0.0f;

        _whichCutoffEnvelope = 0;
        _whichOrderEnvelope = 0;
        _whichResonanceEnvelope = 0;

        _externalCutoff = 0.0f;
        _cutoffDependency = 0.0f;
        _orderDependency = 0.0f;
        // Sets both the center tone and its frequency, so the frequency is valid before it is
        // copied below.
        setDependencyCenterTone(60);
        // Starts the tone at the center frequency, so an active dependency has no effect until
        // setToneFrequency supplies a note pitch.
        _toneFrequency = _dependencyCenterFrequency;
        
        // All-pass never reads the envelopes, so this fills every entry with 1 without touching
        // the caller's envelope array.
        calculate(_maxHarmonicCount);
    }

    /**
     * Writes each setting under a prefixed key, in the same order that load reads them back.
     */
    public void save(String cPrefix, ConfigWriter out) throws IOException {
        // Keys are formed by plain concatenation, so a non-empty prefix needs its own trailing dot
        // to separate it from the field name.
        if (!("".equals(cPrefix) || cPrefix.endsWith("."))) {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        out.writeInt(cPrefix + "type", _type);
        out.writeBoolean(cPrefix + "doubleOrder", _doubleOrder);
        out.writeFloat(cPrefix + "manualOrder", _manualOrder);
        out.writeFloat(cPrefix + "manualCutoff", _manualCutoff);
        out.writeFloat(cPrefix + "resonance", _resonance);
        out.writeFloat(cPrefix + "symmetry", _symmetry);
        out.writeFloat(cPrefix + "envelopeToCutoff", _envelopeToCutoff);
        out.writeFloat(cPrefix + "envelopeToOrder", _envelopeToOrder);
        out.writeFloat(cPrefix + "envelopeToResonance", _envelopeToResonance);
        // The byte cast keeps only indices from -128 to 127, matching the single byte load reads
        // for formats 80 and later.
        out.writeByte(cPrefix + "whichCutoffEnvelope", (byte)_whichCutoffEnvelope);
        out.writeByte(cPrefix + "whichOrderEnvelope", (byte)_whichOrderEnvelope);
        out.writeByte(cPrefix + "whichResonanceEnvelope", (byte)_whichResonanceEnvelope);
        out.writeFloat(cPrefix + "cutoffDependency", _cutoffDependency);
        out.writeFloat(cPrefix + "orderDependency", _orderDependency);
        out.writeInt(cPrefix + "dependencyCenterTone", _dependencyCenterTone);
        out.writeFloat(cPrefix + "velSensCutoff", _velSensCutoff);
        out.writeFloat(cPrefix + "velSensOrder", _velSensOrder);
        out.writeFloat(cPrefix + "velSensResonance", _velSensResonance);
        out.writeFloat(cPrefix + "velSensSymmetry", _velSensSymmetry);
    }

    /**
     * Reads fields positionally in save's order; formatVersion decides which fields exist, and
     * missing ones get defaults. When set is false every value is still read and discarded, so the
     * stream stays aligned for whatever follows.
     */
    public void load(StreamReader in, int formatVersion, boolean set) throws IOException {
        int i = in.readInt();
        // older formats stored the all-pass type at the pulse emulator's number
        if (formatVersion < 32 && i == TYPE_PULSE_EMULATOR) {
            i++;
        }
        // The adjusted type is kept only when set is true; otherwise the read just advances the
        // stream.
        if (set) {
            _type = i;
        }
        // Formats before 84 have no stored flag, so nothing is read and the flag defaults to
        // false.
        boolean b = formatVersion >= 84 ? in.readBoolean() : false;
        if (set) {
            _doubleOrder = b;
        }
        float f = in.readFloat();
        if (set) {
            _manualOrder = f;
        }
        f = in.readFloat();
        if (set) {
            _manualCutoff = f;
        }
        f = formatVersion >= 2 ? in.readFloat() : 0.0f;
        if (set) {
            _resonance = f;
        }
        f = formatVersion >= 12 ? in.readFloat() : 0.0f;
        if (set) {
            _symmetry = f;
        }
        f = in.readFloat();
        if (set) {
            _envelopeToCutoff = f;
        }
        f = (formatVersion >= 24) ? in.readFloat() : 0.0f;
        if (set) {
            _envelopeToOrder = f;
        }
        f = (formatVersion >= 81) ? in.readFloat() : 0.0f;
        if (set) {
            _envelopeToResonance = f;
        }
        // From format 80 the cutoff envelope is a byte index; earlier formats stored a boolean,
        // mapped to index 1 for true and 0 for false.
        if (formatVersion >= 80) {
            i = in.readByte();
        } else {
            b = in.readBoolean(); i = b ? 1 : 0;
        }
        if (set) {
            _whichCutoffEnvelope = i;
        }
        if (formatVersion >= 80) {
            i = in.readByte();
        } else {
            // The order envelope choice exists as a boolean only from format 26; older streams
            // default to index 0.
            b = (formatVersion >= 26) ? in.readBoolean() : false; i = b ? 1 : 0;
        }
        if (set) {
            _whichOrderEnvelope = i;
        }
        i = (formatVersion >= 81) ? in.readByte() : 0;
        if (set) {
            _whichResonanceEnvelope = i;
        }
        // Formats before 25 stored a separate inversion flag after the envelope fields; since
        // envelopeToCutoff was already read, inversion is applied by negating it.
        if (formatVersion < 25) {
            boolean isInvertedEnvelope = in.readBoolean();
            if (isInvertedEnvelope && set) {
                _envelopeToCutoff = -_envelopeToCutoff;
            }
        }
        f = formatVersion >= 8 ? in.readFloat() : 0.0f;
        if (set) {
            _cutoffDependency = f;
        }
        f = formatVersion >= 31 ? in.readFloat() : 0.0f;
        if (set) {
            _orderDependency = f;
        }
        // Formats 13 through 61 carry an extra float here that is read only to keep the stream
        // position correct.
        if (formatVersion >= 13 && formatVersion < 62) {
            in.readFloat(); // dependency center
        }
        i = formatVersion >= 8 ? in.readInt() : 60;
        if (set) {
            _dependencyCenterTone = i;
        }
        // The center frequency is not stored, so it is rebuilt from the loaded tone; without this,
        // calculate would use the previous frequency.
        if (set) {
            _dependencyCenterFrequency = frequencyOfTone(_dependencyCenterTone);
        }
        f = (formatVersion >= 49) ? in.readFloat() : 0.0f;
        if (set) {
            _velSensCutoff = f;
        }
        f = (formatVersion >= 49) ? in.readFloat() : 0.0f;
        if (set) {
            _velSensOrder = f;
        }
        f = (formatVersion >= 49) ? in.readFloat() : 0.0f;
        if (set) {
            _velSensResonance = f;
        }
        f = (formatVersion >= 49) ? in.readFloat() : 0.0f;
        if (set) {
            _velSensSymmetry = f;
        }
        // Refreshes the band levels for the loaded settings; a shaping type here reads the
        // envelopes at the loaded indices, so those must be in range.
        if (set) {
            calculate(_maxHarmonicCount);
        }
    }
}
