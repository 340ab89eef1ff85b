package belvaTra;

import java.util.Random;

import belvaTra.oscillator.additive.WaveformSpectrum;

/**
 * Builds per-harmonic spectra and single-cycle time-domain tables. Phases use a 0..8192 scale for
 * one full cycle, so 4096 is half a cycle.
 */
public class TablesMaker {

	private static final double PI = Math.PI;

	private static final double PI2 = Math.PI * 2;

	/**
	 * Creates table containing spectrum of pulse wave with given parameters.
	 * 
	 * @param harmonicCount
	 *            count of harmonics
	 * @param pulseWidth
	 *            pulse width between 0-1
	 * @param amplitude
	 *            relative amplitude of wave
	 * @return spectrum containing pulse wave
	 */
	public WaveformSpectrum createPulseSpectrumTable(int harmonicCount, float pulseWidth, float amplitude) {
		// The pulse is sampled at two points per harmonic. For example, 32 harmonics give 64
		// samples, and a width of 0.25 makes round(16.0) = 16 samples high.
		int n = harmonicCount * 2;
		float[] custom = new float[n];
		int pw = TablesMaker.round(n * pulseWidth);
		for (int i = 0; i < n; i++) {
			if (i < pw) {
				custom[i] = 1.0f;
			} else {
				custom[i] = 0.0f;
			}
		}

		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 1; h <= harmonicCount; h++) {
			float s = 0.0f;
			float c = 0.0f;
			double angle = 0.0;
			// This is the phase step for harmonic h. Wrapping the angle keeps it within one cycle
			// while it accumulates over n steps.
			double da = (Math.PI * 2) / n * h;
			for (int i = 0; i < n; i++) {
				s += custom[i] * (float) Math.sin(angle);
				c += custom[i] * (float) Math.cos(angle);
				angle += da;
				while (angle > Math.PI * 2) {
					angle -= Math.PI * 2;
				}
			}
			// This is the DFT magnitude scaled by 2/n. For a 0.5 width, harmonic 1 comes out near
			// 2/pi = 0.64 times the amplitude.
			magnitude[h - 1] = amplitude * 2.0f * (float) Math.hypot(s, c) / n;
			// atan2(c, s) measures the phase against a sine. Negative results are wrapped into
			// 0..2pi before scaling to 0..8192.
			double phaseD = (float) Math.atan2(c, s);
			if (phaseD < 0.0) {
				phaseD += Math.PI * 2;
			}
			phase[h - 1] = (float) (phaseD / (Math.PI * 2) * 8192);
		}

		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @return random spectrum
	 */
	public WaveformSpectrum createRandomSpectrum(int harmonicCount) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 0; h < harmonicCount; h++) {
			phase[h] = 0.0f;
		}
		WaveformSpectrum waveform = new WaveformSpectrum(magnitude, phase);
		fillRandomSpectrum(waveform);
		return waveform;
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @return empty spectrum
	 */
	public WaveformSpectrum createEmptyWaveformSpectrum(int harmonicCount) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 0; h < harmonicCount; h++) {
			magnitude[h] = 0.0f;
			phase[h] = 0.0f;
		}
		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @param amplitude
	 *            relative amplitude of wave
	 * @return spectrum containing triangle wave
	 */
	public WaveformSpectrum createTriangleWaveformSpectrum(int harmonicCount, float amplitude) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		// Half of the 8192 phase scale, which inverts a harmonic.
		float phaseOfNegative = 4096.0f;
		for (int h = 0; h < harmonicCount; h++) {
			// Index h holds harmonic h+1, so only odd harmonics are set, falling with the square.
			// Harmonic 3 (h = 2) gets amplitude/9. Bit 2 alternates the sign: harmonics 1, 5, 9
			// use phase 0 and harmonics 3, 7, 11 use 4096.
			if ((h & 1) == 0) {
				magnitude[h] = amplitude / ((1 + h) * (1 + h));
				if ((h & 2) == 0) {
					phase[h] = 0.0f;
				} else {
					phase[h] = phaseOfNegative;
				}
			} else {
				magnitude[h] = 0.0f;
				phase[h] = 0.0f;
			}
		}
		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @param amplitude
	 *            relative amplitude of wave
	 * @return spectrum containing square wave
	 */
	public WaveformSpectrum createSquareWaveformSpectrum(int harmonicCount, float amplitude) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 0; h < harmonicCount; h++) {
			// Only odd harmonics are set, each at amplitude/n. For example, harmonic 3 (h = 2)
			// gets amplitude/3.
			if ((h & 1) == 0) {
				magnitude[h] = amplitude / (1.0f + h);
			} else {
				magnitude[h] = 0.0f;
			}
			phase[h] = 0.0f;
		}
		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @return flat spectrum
	 */
	public WaveformSpectrum createFlatSpectrum(int harmonicCount) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 0; h < harmonicCount; h++) {
			magnitude[h] = 500.0f;
			phase[h] = 0.0f;
		}
		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param waveformSpectrum
	 *            filled with random spectrum
	 */
	public static void fillRandomSpectrum(WaveformSpectrum waveformSpectrum) {
		// Only magnitudes change, each to a value in [0, 1000). Phases keep whatever the spectrum
		// already holds.
		int length = waveformSpectrum._magnitude.length;
		for (int h = 0; h < length; h++) {
			waveformSpectrum._magnitude[h] = RANDOM.nextFloat() * 1000.0f;
		}
	}

	/**
	 * @param harmonicCount
	 *            count of harmonics
	 * @param amplitude
	 *            relative amplitude of wave
	 * @return spectrum containing saw wave
	 */
	public WaveformSpectrum createSawWaveformSpectrum(int harmonicCount, float amplitude) {
		float[] magnitude = new float[harmonicCount];
		float[] phase = new float[harmonicCount];
		for (int h = 0; h < harmonicCount; h++) {
			magnitude[h] = amplitude / (1.0f + h);
			phase[h] = 0.0f;
		}
		return new WaveformSpectrum(magnitude, phase);
	}

	/**
	 * @param size
	 *            count of samples
	 * @return triangle wave in time-domain
	 */
	public float[] makeTriangleTable(int size) {
		float[] shape = new float[size];
		int i;
		// Rises 0 to 1 over the first quarter, falls to -1 by three quarters, then rises toward 0.
		// Size 8 gives 0, 0.5, 1, 0.5, 0, -0.5, -1, -0.5.
		for (i = 0; i < size / 4; i++)
			shape[i] = ((float) i / (float) size) * 4.0f;
		{
			int j = 0;
			for (; i < size * 0.75; i++, j++)
				shape[i] = (-((float) j / (float) size) * 4.0f) + 1.0f;
			j = 0;
			for (; i < size; i++, j++)
				shape[i] = ((float) j / (float) size) * 4.0f - 1.0f;
		}
		return shape;
	}

	/**
	 * @param size
	 *            count of samples
	 * @return falling saw wave in time-domain
	 */
	public float[] makeSawFallingTable(int size) {
		float[] shape = new float[size];
		int i;
		// Falls from 0 toward -1, jumps to +1 at the midpoint, then falls again. Size 4 gives 0,
		// -0.5, 1, 0.5.
		for (i = 0; i < size / 2; i++)
			shape[i] = (-(float) i / (float) size) * 2.0f;
		{
			int j = 0;
			for (; i < size; i++, j++)
				shape[i] = (-((float) j / (float) size) * 2.0f) + 1.0f;
		}
		return shape;
	}

	/**
	 * @param size
	 *            count of samples
	 * @return rising saw wave in time-domain
	 */
	public float[] makeSawRisingTable(int size) {
		float[] shape = new float[size];
		int i;
		// Size 4 gives 0, 0.5, -1, -0.5.
		for (i = 0; i < size / 2; i++)
			shape[i] = ((float) i / (float) size) * 2.0f;
		{
			int j = 0;
			for (; i < size; i++, j++)
				shape[i] = ((float) j / (float) size) * 2.0f - 1.0f;
		}
		return shape;
	}

	/**
	 * @param size
	 *            count of samples
	 * @return square wave in time-domain
	 */
	public float[] makeSquareTable(int size) {
		float[] shape = new float[size];
		int i;
		// With an odd size, the extra sample goes to the -1 half.
		for (i = 0; i < size / 2; i++)
			shape[i] = 1.0f;
		for (; i < size; i++)
			shape[i] = -1.0f;
		return shape;
	}

	/**
	 * @param size
	 *            count of samples
	 * @return sine wave in time-domain
	 */
	public float[] makeSineTable(int size) {
		float[] shape = new float[size];
		// The last sample lands one step short of 2pi, so looping the table does not repeat a
		// point.
		double da = PI2 / size;
		double angle = 0;
		for (int i = 0; i < size; i++) {
			shape[i] = (float) Math.sin(angle);
			angle += da;
		}
		return shape;
	}

	/**
	 * Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
	 */
	private static int round(float x) {
		if (x >= 0) {
			return (int) (x + 0.5f);
		} else {
			return (int) (x - 0.5f);
		}
	}

	private static final Random RANDOM = new Random();
}
