/*
 * Plays a sawtooth by reading band-limited wave tables with linear interpolation. The first
 * instance fills 28 shared tables, loading each from a resource or generating it, plus a lookup
 * from harmonic count to table. setFrequency then picks a table and phase step, and
 * getInterpolatedValue reads the table and advances the phase.
 */
package galderio.oscillator;

import java.io.IOException;
import java.io.InputStream;

public class SimplifiedSawOscillator {
	protected static final int MAX_HARMONIC_COUNT = 800;
	protected static final int TABLE_COUNT = 28;
	
	public SimplifiedSawOscillator(float sampleFrequency) {
		_sampleFrequency = sampleFrequency;
		_angleSpeedConst = 1 / sampleFrequency;
		
		_tables = getTables();
		_whichTable = getWhichTable();
		
		// The tables are static, so only the first instance fills them.
		if(_tables[0] == null) {
			for(int i = 0; i <= MAX_HARMONIC_COUNT; i++)
				_whichTable[i] = 0;
			
			float tableSizeF = 16*1024;
			float harmCountF = MAX_HARMONIC_COUNT;
			// Each table has 0.8 times the previous size and harmonic count: 16384 and 800 first,
			// then 13107 and 640, and so on.
			for(int t = 0; t < TABLE_COUNT; t++) {
				final int tableSize = (int)tableSizeF;
				int harmCount = (int)harmCountF;
				
				try {
					InputStream in = SimplifiedSawOscillator.class.getResourceAsStream("/galderio/oscillator/" + getFileName(harmCount));
					if(in == null)
						throw new IOException();
					_tables[t] = new BandlimitedPeriod(in) {
						
					};
					in.close();
					in = null;

					// A loaded table whose harmonic count differs is treated as unreadable and
					// regenerated.
					if(_tables[t]._harmCount != harmCount) {
						throw new IOException();
					}
				} catch(IOException ex) {
					System.err.println("Cannot read resource file '" + getFileName(harmCount) + "'. Creating now...");
					_tables[t] = createBandlimitedPeriod(tableSize, harmCount);
				}
				
				// Smaller tables overwrite the low entries, so a count of 700 maps to table 0 and
				// a count of 600 maps to table 1.
				for(int i = harmCount; i >= 0; i--)
					_whichTable[i] = t;
				
				int lastHarmCount = (int)harmCountF;
				harmCountF *= 0.8f;
				
				if((int)harmCountF == lastHarmCount)
					harmCountF -= 1;
				
				tableSizeF *= 0.8f;
			}
		}
		
	}
	
	protected BandlimitedPeriod createBandlimitedPeriod(int tableSize, int harmCount) {
		final BandlimitedPeriod res = new BandlimitedPeriod(tableSize, harmCount) {
			@Override
			public float getValue(int i) {
				double sum = 0;
				final double k = 2 * Math.PI / _size * i;
				
				for(int j = 1; j <= _harmCount; j++)
					sum += Math.sin(k * j) / j;
				
				return 7900f * (-0.63661975f * (float)sum);
			}
		};
		res.init(getFileName(harmCount));
		return res;
	}
	
	protected String getFileName(int harmCount) {
		return "bandlimitedSaw" + harmCount;
	}
	
	protected BandlimitedPeriod[] getTables() {
		return TABLES;
	}
	
	protected int[] getWhichTable() {
		return WHICH_TABLE;
	}
	
	void setPhase(float angle) {
		_angle = angle;
		applyTableAndDeltaAngle();
	}
	
	private void applyTableAndDeltaAngle() {
		_currentTable = _tables[_requestedTableIndex];
		_deltaAngle = _requestedDeltaAngle;
	}
	public float getInterpolatedValue() {
		final int size = _currentTable._size;
		// The phase in [0, 1) is scaled to the table length; the fractional part weights the two
		// neighbouring entries, wrapping to the first entry after the last.
		final float floatPointer = size * _angle;
		
		final int pointer1 = (int)floatPointer;
		final float angleDiff = floatPointer - pointer1;
		int pointer2 = pointer1;
		pointer2++;
		if(pointer2 == size)
			pointer2 = 0;
		
		// The phase advances after the read positions are taken, so this call returns the value at
		// the old phase.
		_angle += _deltaAngle;
		while(_angle >= 1)
			_angle -= 1;
		
		return (1 - angleDiff) * _currentTable._table[pointer1] + angleDiff * _currentTable._table[pointer2]; 
	}

	public void setFrequency(float frequency) {
		if(_frequency != frequency) {
			_frequency = frequency;
			if(frequency <= 0)
				throw new IllegalArgumentException();
			
			// Counts the harmonics that fit below 0.48 of the sample rate: at 48000 and 440 Hz
			// that is 52.
			int harmCount = (int)(_sampleFrequency / frequency * 0.48f);
			if(harmCount > MAX_HARMONIC_COUNT)
				harmCount = MAX_HARMONIC_COUNT;
			_requestedTableIndex = _whichTable[harmCount];
			
			_requestedDeltaAngle = _frequency * _angleSpeedConst;
			applyTableAndDeltaAngle();
		}
	}

	public void resetPhase() {
		_angle = 0;
	}

	public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
		float angle = phaseInSamples * _deltaAngle + phaseInPeriods;
		while(angle < 0)
			angle += 1;
		while(angle >= 1)
			angle -= 1;
		setPhase(angle);
	}

	private final static BandlimitedPeriod[] TABLES = new BandlimitedPeriod[TABLE_COUNT];
	private final static int[] WHICH_TABLE = new int[MAX_HARMONIC_COUNT + 1];
	
	private final float _sampleFrequency;
	private BandlimitedPeriod _currentTable = null;
	/**
	 * NaN never equals a frequency, so the first setFrequency always chooses a table. Until that
	 * call _currentTable is null, so getInterpolatedValue cannot run.
	 */
	private float _frequency = Float.NaN;
	public float _angle = 0;
	private float _deltaAngle = 0;
	private float _requestedDeltaAngle = 0;
	private final float _angleSpeedConst;
	private final BandlimitedPeriod[] _tables;
	private final int[] _whichTable;
	private int _requestedTableIndex = 0;
}
