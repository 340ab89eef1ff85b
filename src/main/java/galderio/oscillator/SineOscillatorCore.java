/*
 * Produces a sine wave one sample per call by walking a normalized phase from 0 to 1 through a
 * static 4096-entry table and interpolating linearly between neighbouring entries. setFrequency
 * turns the frequency into a per-sample phase step and enables output only between zero and 0.45
 * of the sample rate. resetPhase and setPhaseInSamples move the phase directly.
 * getInterpolatedValue advances the phase after computing its table position, so the value
 * returned belongs to the phase before the step.
 */
package galderio.oscillator;

/**
 * Implementation of infinitely thin sine wave.
 */
public class SineOscillatorCore implements IOscillatorCore
{
    public SineOscillatorCore(float sampleFrequency)
    {
        _sampleFrequency = sampleFrequency;
        // Phase step per hertz, so the step is frequency divided by sample rate; at 44100 Hz a 441
        // Hz tone advances 0.01 of a period per sample.
        _angleSpeedConst = 1.0f / sampleFrequency;
    }

    @Override
    public void init()
    {
        //nothing
    }

    @Override
    public float getInterpolatedValue()
    {
        final float floatPointer = TABLE_SIZE * _angle;
        //noinspection NumericCastThatLosesPrecision
        int pointer1 = (int) floatPointer;
        // The fractional part of the table position is the interpolation weight; phase 0.5001
        // gives position 2048.41, pointer1 2048 and weight about 0.41.
        final float angleDiff = floatPointer - pointer1;
        int pointer2 = pointer1 + 1;
        // The neighbour of the last entry wraps to entry 0 because the table holds exactly one
        // period.
        if (pointer2 >= TABLE_SIZE)
            pointer2 = 0;

        if (_enabled)
        {
            _angle += _deltaAngle;
            _isZeroPhase = false;
            while (_angle >= 1.0f)
            {
                _angle -= 1.0f;
                // Marks a period wrap, so isZeroPhase is true only for the call in which the phase
                // crossed 1.
                _isZeroPhase = true;
            }
            return (1.0f - angleDiff) * TABLE[pointer1] + angleDiff * TABLE[pointer2];
        }
        else
        {
            _isZeroPhase = false;
            return 0.0f;
        }
    }

    @Override
    public void setFrequency(float frequency)
    {
        if (_frequency != frequency)
        {
            _frequency = frequency;
            // Zero, negative or too-high frequencies silence the output, but the phase step is
            // still recalculated.
            _enabled = (frequency > 0.0f) && (frequency < _sampleFrequency * 0.45f);
            calculateDeltaAngle();
        }
    }

    @Override
    public void resetPhase()
    {
        _angle = 0.0f;
        _isZeroPhase = true;
    }

    @Override
    public float getPhaseInSamples()
    {
        if (_deltaAngle == 0.0f)
            return 0.0f;
        return _angle / _deltaAngle;
    }

    @Override
    public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods)
    {
        _angle = phaseInSamples * _deltaAngle + phaseInPeriods;
        while (_angle < 0.0f)
            _angle += 1.0f;
        while (_angle >= 1.0f)
            _angle -= 1.0f;
    }

    @Override
    public boolean isZeroPhase()
    {
        return _isZeroPhase;
    }

    private void calculateDeltaAngle()
    {
        _deltaAngle = _frequency * _angleSpeedConst;
    }

    private static final int TABLE_SIZE = 4096;
    private static final float[] TABLE = new float[TABLE_SIZE];
    private final float _sampleFrequency;
    private float _frequency = 0.0f;
    private boolean _enabled = false;
    private float _angle = 0.0f;
    private float _deltaAngle = 0.0f;
    private final float _angleSpeedConst;
    private boolean _isZeroPhase = true;

    // generate sine wave
    static {
        for (int i = 0; i < TABLE_SIZE; i++)
            TABLE[i] = 10000.0f * (float) Math.sin(2.0 * Math.PI * i / TABLE_SIZE);
    }
}
