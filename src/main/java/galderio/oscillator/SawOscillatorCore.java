/*
 * Defines a band-limited sawtooth by summing harmonic sines at each table point, with the
 * fundamental scaled by a chosen level. It also gives the base class its own static table storage
 * and resource file names.
 */
package galderio.oscillator;

public class SawOscillatorCore extends AbstractOscillatorCore {
	
	public SawOscillatorCore(final float sampleFrequency) {
		this(sampleFrequency, 1.0f);
	}
	
	public SawOscillatorCore(final float sampleRate, final float fundamentalLevel) {
		super(sampleRate, fundamentalLevel);
	}
	
	@Override
	protected BandlimitedPeriod createBandlimitedPeriod(int tableSize, int harmCount, float fundamentalLevel) {
		final BandlimitedPeriod res = new BandlimitedPeriod(tableSize, harmCount) {
			@Override
			public float getValue(int i) {
				double sum = 0;
				final double k = 2 * Math.PI / _size * i;
				
				// A fundamentalLevel of 1 gives the plain sawtooth sum.
				sum += Math.sin(k * 1) / 1 * fundamentalLevel;

				for(int j = 2; j <= _harmCount; j++)
					sum += Math.sin(k * j) / j;
				
				return 7900f * (-0.63661975f * (float)sum);
			}
		};
		res.init(getFileName(harmCount));
		return res;
	}

	@Override
	protected String getFileName(int harmCount) {
		return "bandlimitedSaw" + harmCount;
	}
	
	@Override
	protected BandlimitedPeriod[] getTables() {
		return TABLES;
	}
	
	@Override
	protected int[] getWhichTable() {
		return WHICH_TABLE;
	}
	
	/**
	 * Static, so every instance shares the 28 tables and the 801-entry lookup from harmonic count
	 * to table.
	 */
	private static final BandlimitedPeriod[] TABLES = new BandlimitedPeriod[28];
	private static final int[] WHICH_TABLE = new int[801];
}
