/*
 * Sums seven saw cores and scales the sum by 0.45. Each saw's frequency is spread around the
 * requested frequency by its own detune factor, and each saw starts at its own fixed phase offset.
 * setFrequency and setDetune recompute every saw's frequency from the stored base frequency. Phase
 * queries and zero-phase detection read only the first saw, whose detune factor and phase offset
 * are both zero.
 */
package galderio.oscillator;

/**
 * Oscillator core summing several detuned saw oscillators.
 */
public class SupersawOscillatorCore implements IOscillatorCore
{
    public SupersawOscillatorCore(float sampleRate)
    {
        this(sampleRate, 1.0f);
    }

    public SupersawOscillatorCore(float sampleRate, float fundamentalLevel)
    {
        _sawOscillators = new SawOscillatorCore[SUPERSAW_SIZE];
        for (int i = 0; i < SUPERSAW_SIZE; i++) {
            _sawOscillators[i] = new SawOscillatorCore(sampleRate, fundamentalLevel);
        }
    }

    @Override
    public void init()
    {
        for (int i = 0; i < SUPERSAW_SIZE; i++) {
            _sawOscillators[i].init();
        }
        // Restores the staggered starting phases, so the saws do not begin in unison.
        resetPhase();
    }

    @Override
    public float getInterpolatedValue()
    {
        float sum = 0.0f;
        for (int i = 0; i < SUPERSAW_SIZE; ++i)
            sum += _sawOscillators[i].getInterpolatedValue();
        return sum * 0.45f;
    }

    @Override
    public void setFrequency(float frequency)
    {
        _frequency = frequency;
        for (int i = 0; i < SUPERSAW_SIZE; ++i)
            _sawOscillators[i].setFrequency(frequency * (1.0f + _detune * SUPERSAW_DETUNES[i]));
    }

    @Override
    public final void resetPhase()
    {
        for (int i = 0; i < SUPERSAW_SIZE; ++i) {
            _sawOscillators[i].setPhase(SUPERSAW_PHASES[i]);
        }
    }

    @Override
    public float getPhaseInSamples()
    {
        return _sawOscillators[0].getPhaseInSamples();
    }

    @Override
    public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods)
    {
        for (int i = 0; i < SUPERSAW_SIZE; ++i) {
            // Each saw keeps its own offset added to the shared shift, so moving the phase
            // preserves the spread between saws.
            _sawOscillators[i].setPhaseInSamples(phaseInSamples, SUPERSAW_PHASES[i] + phaseInPeriods);
        }
    }

    @Override
    public boolean isZeroPhase()
    {
        return _sawOscillators[0].isZeroPhase();
    }

    public void setDetune(float detune)
    {
        _detune = detune;
        // Reapplies the last base frequency so the new spread takes effect at once.
        setFrequency(_frequency);
    }

    public float getDetune()
    {
        return _detune;
    }

    private static final float[] SUPERSAW_DETUNES = new float[] { 0.0f, -1.01843f, 0.912475f, 0.6225817f, -0.5321598f, -0.3151588f, 0.4412358f };
    private static final float[] SUPERSAW_PHASES = new float[] { 0.0f, 0.156745f, 0.21f, 0.427f, 0.6261f, 0.87157f, 0.94367f};
    /**
     * Must equal the length of both the detune and phase tables, which are indexed by saw number.
     */
    private static final int SUPERSAW_SIZE = 7;
    private final SawOscillatorCore[] _sawOscillators;
    private float _detune = 0.01f;
    private float _frequency = 1000.0f;
}
