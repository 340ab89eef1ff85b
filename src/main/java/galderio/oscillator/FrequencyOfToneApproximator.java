/*
 * Maps a tone in semitones, fractions allowed, to a frequency. A semitone table gives the integer
 * part, and a fine curve interpolates the fraction. Both tables are built when the class loads.
 */
package galderio.oscillator;

public class FrequencyOfToneApproximator {
	private static final int MIN_TONE_INT = -120;
	private static final int MAX_TONE_INT = 150;
	public static final float MIN_TONE = MIN_TONE_INT;
	public static final float MAX_TONE = MAX_TONE_INT;
	private static final int HALFTONE_ACCURACY = 5000; 
	
	public float frequencyOfTone(float tone) {
		if(tone < MIN_TONE_INT || tone > MAX_TONE_INT)
			throw new IllegalArgumentException("Tone " + tone + " out of range " + MIN_TONE_INT + ".." + MAX_TONE_INT);
		
		int intTone;
		// Casts truncate toward zero, so -2.3 becomes -3 with a fraction of 0.7. Exactly -120
		// skips this step, which keeps the table index at zero.
		if(tone < 0 && tone > MIN_TONE_INT)
			intTone = (int)tone - 1;
		else
			intTone = (int)tone;
		final float halftone = (tone - intTone) * HALFTONE_ACCURACY;
		final int intHalfTone = (int)halftone;
		final float halftoneRemainder = halftone - intHalfTone;

		final float curvePoint = (1 - halftoneRemainder) * HALFTONE_CURVE[intHalfTone + 0] + 
								halftoneRemainder * HALFTONE_CURVE[intHalfTone + 1];
		
		return curvePoint * TONE_FREQUENCY[intTone - MIN_TONE_INT];
	}
	
	public boolean isValidTone(float tone) {
		return tone >= MIN_TONE_INT && tone <= MAX_TONE_INT;
	}
	
	private static final float[] TONE_FREQUENCY;
	
	private static final float[] HALFTONE_CURVE;
	
	static {
		TONE_FREQUENCY = new float[MAX_TONE_INT - MIN_TONE_INT + 1];
		
		// Each step doubles the frequency every 12 tones, anchored so that tone 45 gives 110 Hz.
		for(int i = MIN_TONE_INT; i <= MAX_TONE_INT; i++)
			TONE_FREQUENCY[i - MIN_TONE_INT] = (float)(110 * Math.pow(2, ((i - 45) / 12.0)));
		
		// Two extra entries keep index intHalfTone + 1 in bounds when the fraction reaches 1.
		HALFTONE_CURVE = new float[HALFTONE_ACCURACY + 2];
		for(int i = 0; i < HALFTONE_CURVE.length; i++)
			HALFTONE_CURVE[i] = (float)Math.pow(2, i / (double)HALFTONE_ACCURACY / 12);
	}
}
