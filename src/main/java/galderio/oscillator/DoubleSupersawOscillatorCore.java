/*
 * Builds a supersaw from fourteen saw oscillator cores, each detuned by its fixed factor times the
 * detune amount and started at its fixed phase, summing them at 0.4 gain. init must run before
 * use; it initialises all of them and applies the start phases. Oscillator 0 has no detune and
 * phase 0, so the phase queries, which read it, follow the nominal frequency.
 */
package galderio.oscillator;

public class DoubleSupersawOscillatorCore implements IOscillatorCore {
    private static final int SUPERSAW_SIZE = 14;
    /**
     * Factors span about -1.02 to +0.91 times the detune amount.
     */
    private static final float[] SUPERSAW_DETUNES = new float[] {0, -1.01843f, 0.912475f, 0.6225817f, -0.5321598f, -0.3151588f, 0.4412358f, 0.1972314f, 0.31715742f, 0.489112f, -0.2215849f, -0.0915865f, -0.41568756f, 0.0468753f };
    private static final float[] SUPERSAW_PHASES = new float[] {0, 0.156745f, 0.21f, 0.427f, 0.6261f, 0.87157f, 0.94367f, 0.1798456f, 0.565487f, 0.975215f, 0.465561f, 0.314798f, 0.7657951f, 0.8423247f };

    public DoubleSupersawOscillatorCore(float sampleRate) {
        this(sampleRate, 1.0f);
    }

    public DoubleSupersawOscillatorCore(float sampleRate, float fundamentalLevel) {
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

        return sum * 0.4f;
    }

    @Override
    public void setFrequency(float frequency) {
        _frequency = frequency;

        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
            // E.g. detune 0.01 at 1000 Hz puts oscillator 1 at about 989.8 Hz and oscillator 2 at
            // about 1009.1 Hz.
            _sawOscillators[i].setFrequency(frequency * (1 + _detune * SUPERSAW_DETUNES[i]));
        }
    }

    @Override
    public final void resetPhase() {
        for(int i = 0; i < SUPERSAW_SIZE; ++i) {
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
            _sawOscillators[i].setPhaseInSamples(phaseInSamples, SUPERSAW_PHASES[i] + phaseInPeriods);
        }
    }

    @Override
    public boolean isZeroPhase() {
        return _sawOscillators[0].isZeroPhase();
    }

    public void setDetune(float detune) {
        _detune = detune;
        // Reapplies the stored frequency, 1000 Hz by default, so the new spread takes effect at
        // once.
        setFrequency(_frequency);
    }

    public float getDetune() {
        return _detune;
    }

    private final SawOscillatorCore[] _sawOscillators;

    private float _detune = 0.01f;
    private float _frequency = 1000;
}
