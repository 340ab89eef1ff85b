/*
 * Per-frame peak limiter that cuts the gain when a frame exceeds the 16-bit range, then lets it
 * recover exponentially toward 1.
 */
package galderio.realTimeAudio;

public class Limiter {
	public Limiter(float sampleRate) {
		// The recovery factor scales with the rate: at 44100 Hz k is 0.99997, so a gain of 0.5
		// becomes 0.500015 after one frame.
		_k = 1 - 0.00003 * (44100.0 / sampleRate);
	}

	public void applyLimiter(float[] sample) {
		float max = 0x7FFF;
		boolean overload = false;

		sample[0] *= _gain;
		if (sample[0] > max) {
			overload = true;
			max = sample[0];
		}
		if (-sample[0] > max) {
			overload = true;
			max = -sample[0];
		}

		if (sample.length > 1) {
			sample[1] *= _gain;
			if (sample[1] > max) {
				overload = true;
				max = sample[1];
			}
			if (-sample[1] > max) {
				overload = true;
				max = -sample[1];
			}
		}

		// A peak of 65534 at gain 1 halves the gain, and the reduced gain takes effect from the
		// next frame.
		if (overload)
			_gain *= 32767.0f / max;

		// přechod k 1
		if (_gain < 1) {
			_gain = 1 - _k * (1 - _gain);
			if (_gain > 0.9999)
				_gain = 1;
		}
	}

	public float getCurrentGain() {
		return (float) _gain;
	}

	private double _gain = 1;
	private final double _k;
}
