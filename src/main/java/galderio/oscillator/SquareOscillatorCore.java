/*
 * Square-wave core that gives the base class additive tables built from the fundamental plus odd
 * harmonics. The TABLES and WHICH_TABLE arrays are static, so every square instance receives the
 * same arrays through getTables and getWhichTable.
 */
package galderio.oscillator;

/**
 * Bandlimited oscillator for square waves.
 */
public class SquareOscillatorCore extends AbstractOscillatorCore
{
    public SquareOscillatorCore(float sampleRate)
    {
        this(sampleRate, 1.0f);
    }

    public SquareOscillatorCore(float sampleRate, float fundamentalLevel)
    {
        super(sampleRate, fundamentalLevel);
    }

    @Override
    protected BandlimitedPeriod createBandlimitedPeriod(int tableSize, final int harmCount, final float fundamentalLevel)
    {
        BandlimitedPeriod res = new BandlimitedPeriod(tableSize, harmCount) {
            @Override
            public float getValue(int i) {
                double k = 2.0 * Math.PI / _size * i;
                // The fundamental is weighted by fundamentalLevel and each higher odd harmonic j
                // gets amplitude 1/j; harmCount 5 gives level·sin(k) + sin(3k)/3 + sin(5k)/5.
                double sum = Math.sin(k * 1) / 1 * fundamentalLevel;

                for (int j = 2; j <= _harmCount; ++j) {
                    if ((j & 1) != 0)   // only odd harmonics
                        sum += Math.sin(k * j) / j;
                }
                return 6000.0f * (1.2732395f * (float) sum);
            }
        };
        // The name passed to init depends only on the harmonic count, for example
        // bandlimitedSquare5.
        res.init(getFileName(harmCount));
        return res;
    }

    @Override
    protected String getFileName(int harmCount) {
        return "bandlimitedSquare" + harmCount;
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
