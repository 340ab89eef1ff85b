/*
 * Approximates an impulse train by summing sine oscillator cores tuned to every multiple of the
 * frequency up to 0.495 of the sample rate. setFrequency sets how many partials play and grows the
 * oscillator array as needed; getInterpolatedValue sums them, and the phase queries read the first
 * oscillator.
 */
package galderio.oscillator;

public class DiracCombOscillatorCore implements IOscillatorCore {
    private static final int TABLE_SIZE = 4096;

    public DiracCombOscillatorCore(float sampleFrequency) {
        _sampleFrequency = sampleFrequency;

        // One oscillator exists before setFrequency, so init and the phase queries have an element
        // to use.
        _oscillatorCount = 1;

        _sineOscillators = new SineOscillatorCore[_oscillatorCount];
        _sineOscillators[0] = new SineOscillatorCore(sampleFrequency);
    }

    @Override
    public void init() {
        for(SineOscillatorCore o: _sineOscillators) {
            o.init();
        }
    }

    @Override
    public float getInterpolatedValue() {
        float sum = 0;

        for(int i = 0; i < _oscillatorCount; ++i) {
            sum += _sineOscillators[i].getInterpolatedValue();
        }

        // The sum is scaled by frequency / 17000, e.g. about 0.0059 at 100 Hz.
        return sum * _frequency / 17000.0f;
    }

    @Override
    public void setFrequency(float frequency) {
        _frequency = frequency;

        // E.g. 44100 / 1000 * 0.495 = 21.8, so 21 partials, the highest at 21000 Hz.
        _oscillatorCount = (int)((_sampleFrequency / frequency) * 0.495f);

        if(_sineOscillators.length < _oscillatorCount) {
            // Ten spare slots let small later increases reuse the array; new oscillators start at
            // phase zero.
            SineOscillatorCore[] temp = new SineOscillatorCore[_oscillatorCount + 10];

            System.arraycopy(_sineOscillators, 0, temp, 0, _sineOscillators.length);

            for(int i = _sineOscillators.length; i < temp.length; ++i) {
                temp[i] = new SineOscillatorCore(_sampleFrequency);
                temp[i].resetPhase();
            }

            _sineOscillators = temp;
        }

        // Oscillators past the count keep their old frequency and are neither summed nor reset.
        for(int i = 0; i < _oscillatorCount; ++i) {
            _sineOscillators[i].setFrequency((i + 1) * frequency);
        }
    }

    @Override
    public void resetPhase() {
        for(int i = 0; i < _oscillatorCount; ++i) {
            _sineOscillators[i].resetPhase();
        }
    }

    @Override
    public float getPhaseInSamples() {
        return _sineOscillators[0].getPhaseInSamples();
    }

    @Override
    public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
        for(int i = 0; i < _oscillatorCount; ++i) {
            _sineOscillators[i].setPhaseInSamples(phaseInSamples, phaseInPeriods);
        }
    }

    @Override
    public boolean isZeroPhase() {
        return _sineOscillators[0].isZeroPhase();
    }

    private static final float[] TABLE = new float[TABLE_SIZE];

    static {
        for(int i = 0; i < TABLE_SIZE; ++i) {
            TABLE[i] = 10000.0f * (float)Math.sin(2.0 * Math.PI * i / (double)TABLE_SIZE);
        }
    }

    private SineOscillatorCore[] _sineOscillators;
    private int _oscillatorCount;
    private final float _sampleFrequency;
    private float _frequency;
}
