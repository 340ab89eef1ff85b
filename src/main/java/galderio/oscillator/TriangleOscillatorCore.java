/*
 * Triangle-wave core that gives the base class tables built from odd harmonics, whose amplitudes
 * fall with the square of the harmonic number and alternate in sign. Its table arrays are static
 * and shared by every instance, and it accepts only a fundamental level of 1.
 */
package galderio.oscillator;

/**
 * Bandlimited oscillator core for triangle waves.
 */
public class TriangleOscillatorCore extends AbstractOscillatorCore
{
    public TriangleOscillatorCore(float sampleFrequency)
    {
        super(sampleFrequency, 1.0f);
    }

    @Override
    protected BandlimitedPeriod createBandlimitedPeriod(int tableSize, final int harmCount, final float fundamentalLevel)
    {
        // Unlike the square core, the fundamental cannot be weighted here, so any other level is
        // rejected.
        if (fundamentalLevel != 1.0f)
            throw new IllegalArgumentException("Not supported");

        BandlimitedPeriod res = new BandlimitedPeriod(tableSize, harmCount) {
            @Override
            public float getValue(int i) {
                double sum = 0;
                double k = 2.0 * Math.PI / _size * i;
                for (int j = 1; j <= _harmCount; ++j) {
                    if ((j & 1) != 0) { // only odd harmonics
                        double v = Math.sin(k * j) / (j * j);
                        // Harmonics 1 and 5 have bit 1 clear and are negated, while 3 and 7 are
                        // kept; the sum is -sin(k) + sin(3k)/9 - sin(5k)/25 + ...
                        if ((j & 2) == 0)   // j == 4n + 1
                            v = -v;
                        sum += v;
                    }
                }
                // The negative factor then inverts the sign of the whole sum.
                return 15000.0f * (-0.8105694f * (float) sum);
            }
        };
        res.init(getFileName(harmCount));
        return res;
    }

    @Override
    protected String getFileName(int harmCount) {
        return "bandlimitedTriangle" + harmCount;
    }

    @Override
    protected BandlimitedPeriod[] getTables() {
        return TABLES;
    }

    @Override
    protected int[] getWhichTable() {
        return WHICH_TABLE;
    }

    private static final BandlimitedPeriod[] TABLES = new BandlimitedPeriod[28];
    private static final int[] WHICH_TABLE = new int[801];
}
