/*
 * Thickens a saw wave by playing two saw oscillator cores detuned by -0.25 and +0.25 times the
 * detune amount and summing them at 0.7 gain. init must run before use; it initialises both and
 * sets their start phases. Phase queries read the first oscillator.
 */
package galderio.oscillator;

public class DoubleSawOscillatorCore implements IOscillatorCore {
    private static final int SUPERSAW_SIZE = 2;
    private static final float[] SUPERSAW_DETUNES = new float[] {-0.25f, 0.25f };
    private static final float[] SUPERSAW_PHASES = new float[] {0, 0 };

    public DoubleSawOscillatorCore(float sampleRate) {
        this(sampleRate, 1.0f);
    }

    public DoubleSawOscillatorCore(float sampleRate, float fundamentalLevel) {
        _sawOscillators = new SawOscillatorCore[SUPERSAW_SIZE];

        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            _sawOscillators[i] = new SawOscillatorCore(sampleRate, fundamentalLevel);
        }
    }

    @Override
    public void init() {
        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            _sawOscillators[i].init();
        }

        resetPhase();
    }

    @Override
    public float getInterpolatedValue() {
        float sum = 0;

        for(int i = 0; i < SUPERSAW_SIZE ; ++i) {
            sum += _sawOscillators[i].getInterpolatedValue();
        }

        return sum * 0.7f;
    }

    @Override
    public void setFrequency(float frequency) {
        _frequency = frequency;

        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            // E.g. the default detune 0.01 at 1000 Hz gives 997.5 Hz and 1002.5 Hz.
            _sawOscillators[i].setFrequency(frequency * (1 + _detune * SUPERSAW_DETUNES[i]));
        }
    }

    @Override
    public final void resetPhase() {
        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            // Both start phases are 0, so this puts the pair back in step.
            _sawOscillators[i].setPhase(SUPERSAW_PHASES[i]);
        }
    }

    @Override
    public float getPhaseInSamples() {
        return _sawOscillators[0].getPhaseInSamples();
    }

    @Override
    public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            // Each oscillator keeps its own start-phase offset on top of the shared phase.
            _sawOscillators[i].setPhaseInSamples(phaseInSamples, SUPERSAW_PHASES[i] + phaseInPeriods);
        }
    }

    @Override
    public boolean isZeroPhase() {
        return _sawOscillators[0].isZeroPhase();
    }

    public void setDetune(float detune) {
        _detune = detune;
        // Reapplies the stored frequency so the new spread is heard at once; _frequency is 1000 Hz
        // if setFrequency was never called.
        setFrequency(_frequency);
    }

    public float getDetune() {
        return _detune;
    }

    private final SawOscillatorCore[] _sawOscillators;

    private float _detune = 0.01f;
    private float _frequency = 1000;
}
