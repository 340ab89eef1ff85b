/*
 * Manages three filter slots, each pairing an AdditiveFilterCore with a SubtractiveFilterCore. The
 * additive core yields one array per slot through calculateAdditiveFilters, and the subtractive
 * core processes audio one sample at a time through applySubtractiveFilters. Most setters take a
 * slot index and forward the value to both cores of that slot, while the order and symmetry
 * settings reach only the additive core. init sets defaults and then copies each additive core's
 * settings into its subtractive partner, and start hands each new hit to all six cores.
 */
package belvaTra.filters;

import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeAdsr;

public class Filters {
    /**
     * Values for _filtersCombination, read only by applySubtractiveFilters; any other value makes
     * it return 0.
     */
    public static final int FILTERS_COMBINATION_PARALLEL = 0;
    public static final int FILTERS_COMBINATION_SERIAL = 1;
    public static final int FILTERS_COMBINATION_PARALLEL_AND_SERIAL = 2;
    public static final int FILTERS_COMBINATION_SERIAL_AND_PARALLEL = 3;

    /**
     * Index i of both arrays is slot i, so every per-slot setter needs a filter argument from 0 to
     * 2, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private final AdditiveFilterCore[] _additiveFilterCores;
    private final SubtractiveFilterCore[] _subtractiveFilterCores;
    public int _filtersCombination;
    /**
     * Per-slot gains used only where outputs are summed: the fully serial path ignores all three,
     * and FILTERS_COMBINATION_SERIAL_AND_PARALLEL reads only entries 1 and 2.
     */
    public final float[] _filterLevel;

    /**
     * Both core types share the one envelope array. The constructor does not call init, so the
     * subtractive cores keep Java's default type 0, which outputs silence, and every level stays 0
     * until init runs.
     */
    public Filters(float sampleRate, EnvelopeAdsr[] _filterEnvelopes) {
        _additiveFilterCores = new AdditiveFilterCore[]{
            new AdditiveFilterCore(0, 150, _filterEnvelopes),
            new AdditiveFilterCore(1, 150, _filterEnvelopes),
            new AdditiveFilterCore(2, 150, _filterEnvelopes)
        };
        _subtractiveFilterCores = new SubtractiveFilterCore[]{
            new SubtractiveFilterCore(0, sampleRate, _filterEnvelopes),
            new SubtractiveFilterCore(1, sampleRate, _filterEnvelopes),
            new SubtractiveFilterCore(2, sampleRate, _filterEnvelopes)
        };
        _filterLevel = new float[3];
    }

    /**
     * Takes one value per slot; a subtractive core marks a recalculation only if its stored value
     * actually changes.
     */
    public void setExternalCutoffs(float externalCutoff1, float externalCutoff2, float externalCutoff3) {
        _additiveFilterCores[0].setExternalCutoff(externalCutoff1);
        _additiveFilterCores[1].setExternalCutoff(externalCutoff2);
        _additiveFilterCores[2].setExternalCutoff(externalCutoff3);
        _subtractiveFilterCores[0].setExternalCutoff(externalCutoff1);
        _subtractiveFilterCores[1].setExternalCutoff(externalCutoff2);
        _subtractiveFilterCores[2].setExternalCutoff(externalCutoff3);
    }

    /**
     * All six cores get the same frequency; subtractive cutoffs are measured relative to it, so a
     * new pitch moves every cutoff with it.
     */
    public void setToneFrequency(float frequency) {
        _additiveFilterCores[0].setToneFrequency(frequency);
        _additiveFilterCores[1].setToneFrequency(frequency);
        _additiveFilterCores[2].setToneFrequency(frequency);
        _subtractiveFilterCores[0].setToneFrequency(frequency);
        _subtractiveFilterCores[1].setToneFrequency(frequency);
        _subtractiveFilterCores[2].setToneFrequency(frequency);
    }

    /**
     * Pushes pending parameter changes into the subtractive cores' digital filters without
     * processing a sample; apply does the same itself for types 1 to 3.
     */
    public void recalculateSubtractiveFilters() {
        _subtractiveFilterCores[0].recalculateIfRequired();
        _subtractiveFilterCores[1].recalculateIfRequired();
        _subtractiveFilterCores[2].recalculateIfRequired();
    }

    /**
     * The non-short-circuit | calls isCalculationRequired on all three cores even after one
     * returns true, and the result is true if any of them does.
     */
    public boolean isRequiredCalculationOfAdditiveFilters(int harmonicCount) {
        return _additiveFilterCores[0].isCalculationRequired(harmonicCount)
                | _additiveFilterCores[1].isCalculationRequired(harmonicCount)
                | _additiveFilterCores[2].isCalculationRequired(harmonicCount);
    }

    public void start(Hit hit) {
        for (final AdditiveFilterCore filterCore : _additiveFilterCores) {
            filterCore.start(hit);
        }
        for (final SubtractiveFilterCore filterCore : _subtractiveFilterCores) {
            filterCore.start(hit);
        }
    }

    public void setType(int filter, int type) {
        _additiveFilterCores[filter].setType(type);
        _subtractiveFilterCores[filter].setType(type);
    }

    public void setManualCutoff(int filter, float manualCutoff) {
        _additiveFilterCores[filter].setManualCutoff(manualCutoff);
        _subtractiveFilterCores[filter].setManualCutoff(manualCutoff);
    }

    /**
     * SubtractiveFilterCore has no order or symmetry setters, so here and in the other order and
     * symmetry methods only the additive core changes.
     */
    public void setManualOrder(int filter, float order) {
        _additiveFilterCores[filter].setManualOrder(order);
    }

    public void setResonance(int filter, float resonance) {
        _additiveFilterCores[filter].setResonance(resonance);
        _subtractiveFilterCores[filter].setResonance(resonance);
    }

    public void setDoubleOrder(int filter, boolean doubleOrder) {
        _additiveFilterCores[filter].setDoubleOrder(doubleOrder);
        _subtractiveFilterCores[filter].setDoubleOrder(doubleOrder);
    }

    public void setSymmetry(int filter, float symmetry) {
        _additiveFilterCores[filter].setSymmetry(symmetry);
    }

    public void setVelSensCutoff(int filter, float velSensCutoff) {
        _additiveFilterCores[filter].setVelSensCutoff(velSensCutoff);
        _subtractiveFilterCores[filter].setVelSensCutoff(velSensCutoff);
    }

    public void setVelSensOrder(int filter, float velSensOrder) {
        _additiveFilterCores[filter].setVelSensOrder(velSensOrder);
    }

    public void setVelSensResonance(int filter, float velSensResonance) {
        _additiveFilterCores[filter].setVelSensResonance(velSensResonance);
        _subtractiveFilterCores[filter].setVelSensResonance(velSensResonance);
    }

    public void setVelSensSymmetry(int filter, float velSensSymmetry) {
        _additiveFilterCores[filter].setVelSensSymmetry(velSensSymmetry);
    }

    public void setEnvelopeToCutoff(int filter, float envelopeToCutoff) {
        _additiveFilterCores[filter].setEnvelopeToCutoff(envelopeToCutoff);
        _subtractiveFilterCores[filter].setEnvelopeToCutoff(envelopeToCutoff);
    }

    public void setEnvelopeToOrder(int filter, float envelopeToOrder) {
        _additiveFilterCores[filter].setEnvelopeToOrder(envelopeToOrder);
    }

    public void setEnvelopeToResonance(int filter, float envelopeToResonance) {
        _additiveFilterCores[filter].setEnvelopeToResonance(envelopeToResonance);
        _subtractiveFilterCores[filter].setEnvelopeToResonance(envelopeToResonance);
    }

    public void setWhichCutoffEnvelope(int filter, int whichCutoffEnvelope) {
        _additiveFilterCores[filter].setWhichCutoffEnvelope(whichCutoffEnvelope);
        _subtractiveFilterCores[filter].setWhichCutoffEnvelope(whichCutoffEnvelope);
    }

    public void setWhichOrderEnvelope(int filter, int whichOrderEnvelope) {
        _additiveFilterCores[filter].setWhichOrderEnvelope(whichOrderEnvelope);
    }

    public void setWhichResonanceEnvelope(int filter, int whichResonanceEnvelope) {
        _additiveFilterCores[filter].setWhichResonanceEnvelope(whichResonanceEnvelope);
        _subtractiveFilterCores[filter].setWhichResonanceEnvelope(whichResonanceEnvelope);
    }

    public void setCutoffDependency(int filter, float cutoffDependency) {
        _additiveFilterCores[filter].setCutoffDependency(cutoffDependency);
        _subtractiveFilterCores[filter].setCutoffDependency(cutoffDependency);
    }

    public void setOrderDependency(int filter, float orderDependency) {
        _additiveFilterCores[filter].setOrderDependency(orderDependency);
    }

    public void setDependencyCenterTone(int filter, int dependencyCenterTone) {
        _additiveFilterCores[filter].setDependencyCenterTone(dependencyCenterTone);
        _subtractiveFilterCores[filter].setDependencyCenterTone(dependencyCenterTone);
    }

    /**
     * Returns the live core, so a change made through it reaches only the additive side of the
     * slot until synchronizeSubtractiveFilterToAdditiveFilter runs.
     */
    public AdditiveFilterCore getAdditiveFilterCore(int filter) {
        return _additiveFilterCores[filter];
    }

    public SubtractiveFilterCore getSubtractiveFilterCore(int filter) {
        return _subtractiveFilterCores[filter];
    }

    public float[][] calculateAdditiveFilters(int harmonicCount) {
        return new float[][]{
            _additiveFilterCores[0].calculate(harmonicCount),
            _additiveFilterCores[1].calculate(harmonicCount),
            _additiveFilterCores[2].calculate(harmonicCount)
        };
    }

    /**
     * Each of the four combinations calls every core's apply exactly once per sample. Example with
     * levels 1, 0.5 and 0.25 and core outputs a, b and c: parallel gives a + 0.5b + 0.25c, serial
     * chains cores 0, 1 and 2 with no levels, parallel-and-serial feeds a + 0.5b into core 2, and
     * serial-and-parallel gives 0.5 times core 1 applied to a, plus 0.25c.
     */
    public float applySubtractiveFilters(float sample) {
        switch (_filtersCombination) {
            case FILTERS_COMBINATION_PARALLEL:
                return _filterLevel[0] * _subtractiveFilterCores[0].apply(sample)
                        + _filterLevel[1] * _subtractiveFilterCores[1].apply(sample)
                        + _filterLevel[2] * _subtractiveFilterCores[2].apply(sample);

            case FILTERS_COMBINATION_SERIAL:
                return _subtractiveFilterCores[2].apply(_subtractiveFilterCores[1].apply(_subtractiveFilterCores[0].apply(sample)));

            case FILTERS_COMBINATION_PARALLEL_AND_SERIAL:
                return _subtractiveFilterCores[2].apply(
                        +_filterLevel[0] * _subtractiveFilterCores[0].apply(sample)
                        + _filterLevel[1] * _subtractiveFilterCores[1].apply(sample));

            case FILTERS_COMBINATION_SERIAL_AND_PARALLEL:
                return _filterLevel[1] * _subtractiveFilterCores[1].apply(_subtractiveFilterCores[0].apply(sample))
                        + _filterLevel[2] * _subtractiveFilterCores[2].apply(sample);
            default:
                return 0.0f;
        }
    }

    /**
     * Copies every setting that SubtractiveFilterCore has a setter for; tone frequency is not
     * copied. Apart from setDoubleOrder, each setter marks a recalculation only when its value
     * differs, so repeating the call has no effect.
     */
    public void synchronizeSubtractiveFilterToAdditiveFilter(int filter) {
        _subtractiveFilterCores[filter].setType(_additiveFilterCores[filter].getType());
        _subtractiveFilterCores[filter].setDoubleOrder(_additiveFilterCores[filter].isDoubleOrder());
        _subtractiveFilterCores[filter].setManualCutoff(_additiveFilterCores[filter].getManualCutoff());
        _subtractiveFilterCores[filter].setExternalCutoff(_additiveFilterCores[filter].getExternalCutoff());
        _subtractiveFilterCores[filter].setResonance(_additiveFilterCores[filter].getResonance());
        _subtractiveFilterCores[filter].setEnvelopeToCutoff(_additiveFilterCores[filter].getEnvelopeToCutoff());
        _subtractiveFilterCores[filter].setEnvelopeToResonance(_additiveFilterCores[filter].getEnvelopeToResonance());
        _subtractiveFilterCores[filter].setWhichCutoffEnvelope(_additiveFilterCores[filter].getWhichCutoffEnvelope());
        _subtractiveFilterCores[filter].setWhichResonanceEnvelope(_additiveFilterCores[filter].getWhichResonanceEnvelope());
        _subtractiveFilterCores[filter].setVelSensCutoff(_additiveFilterCores[filter].getVelSensCutoff());
        _subtractiveFilterCores[filter].setVelSensResonance(_additiveFilterCores[filter].getVelSensResonance());
        _subtractiveFilterCores[filter].setCutoffDependency(_additiveFilterCores[filter].getCutoffDependency());
        _subtractiveFilterCores[filter].setDependencyCenterTone(_additiveFilterCores[filter].getDependencyCenterTone());
    }

    public void init() {
        _filtersCombination = FILTERS_COMBINATION_PARALLEL;
        _filterLevel[0] = 1.0f;
        _filterLevel[1] = 1.0f;
        _filterLevel[2] = 1.0f;
        for (int i = 0; i < _additiveFilterCores.length; ++i) {
            _additiveFilterCores[i].init();
            _subtractiveFilterCores[i].init();
        }
        // only the first filter stays active by default
        _additiveFilterCores[1].setType(0);
        _additiveFilterCores[2].setType(0);
        // This must follow the setType calls above. Synchronising replaces the type 5 bypass left
        // by SubtractiveFilterCore.init with type 0 in slots 1 and 2, so in the default parallel
        // mode those slots add 0 and the output is slot 0 at level 1.
        for (int i = 0; i < _additiveFilterCores.length; ++i) {
            synchronizeSubtractiveFilterToAdditiveFilter(i);
        }
    }
}
