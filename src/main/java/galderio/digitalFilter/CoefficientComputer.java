/*
 * Fills a FilterCoefficients object with the feed-forward values b0 to b2 and the feedback values
 * a1 and a2 for the filter type held in FilterParameters. Every type derives the angle omega from
 * _first and the sample rate fixed at construction, and every branch writes all five fields of
 * out. _second sets the bandwidth or slope, and _third is a gain in decibels. A type without a
 * case throws.
 */
package galderio.digitalFilter;

public class CoefficientComputer {

	private final static double PI2 = Math.PI * 2.0d;
	
	private final float _sampleRate;
	
	public CoefficientComputer(float sampleRate) {
		_sampleRate = sampleRate;
	}
	
	public void compute(FilterParameters parameters, FilterCoefficients out) {
		switch (parameters._type) {
		case LPF_6: {
			// One-pole coefficient 1 - e^(-omega). For 1000 Hz at 44100 Hz, exp(-0.1425) is about
			// 0.867, so a1 is about 0.133. A negative frequency is clamped to 0.
			double a1 = 1.0d - Math.exp(-PI2 * parameters._first / _sampleRate);
			if (a1 < 0.0d) {
				a1 = 0.0d;
			} else if (a1 > 1.0d) {
				a1 = 1.0d;
			}
			out._b0 = (float) a1;
			out._b1 = 0;
			out._b2 = 0;
			out._a1 = (float)(a1 - 1.0d);
			out._a2 = 0;
			break;
		}
		case HPF_6: {
			double a1 = 1.0d - Math.exp(-PI2 * parameters._first / _sampleRate);
			if (a1 < 0.0d) {
				a1 = 0.0d;
			} else if (a1 > 1.0d) {
				a1 = 1.0d;
			}
			// The numerator 1, -1 removes DC, while the pole is shared with LPF_6.
			out._b0 = 1;
			out._b1 = -1;
			out._b2 = 0;
			out._a1 = (float)(a1 - 1.0d);
			out._a2 = 0;
			break;
		}

		case LPF: {
			// alfa = sin(omega) / (2 * _second), and every coefficient is divided by a0 so that
			// the leading denominator term is 1. At a quarter of the sample rate with a _second of
			// 0.707, cos is 0, alfa is about 0.707 and a0 is about 1.707. That gives b0 of about
			// 0.293, b1 of about 0.586, a1 of 0 and a2 of about 0.172.
			double omega = PI2 * parameters._first / _sampleRate;
			double cosOmega = Math.cos(omega);
			double alfa = Math.sin(omega) / (2.0d * parameters._second);
			
			double a0 = 1.0d + alfa;
			out._b0 = (float) ((1.0d - cosOmega) / 2 / a0);
			out._b1 = (float) ((1.0d - cosOmega) / a0); 
			out._b2 = out._b0;
			out._a1 = (float) (-2.0d * cosOmega / a0); 
			out._a2 = (float) ((1.0d - alfa) / a0); 
			break;
		}
		case HPF: {
			double omega = PI2 * parameters._first / _sampleRate;
			double cosOmega = Math.cos(omega);
			double alfa = Math.sin(omega) / (2.0d * parameters._second);
			
			double a0 = 1.0d + alfa;
			// Mirrors LPF, using 1 + cos for the numerator with b1 negated.
			out._b0 = (float) ((1.0d + cosOmega) / 2 / a0);
			out._b1 = (float) ((-1.0d - cosOmega) / a0); 
			out._b2 = out._b0;
			out._a1 = (float) (-2.0d * cosOmega / a0); 
			out._a2 = (float) ((1.0d - alfa) / a0); 
			break;
		}

		case RESONATOR: {
			// Band-pass with zeros at DC and at Nyquist, because b1 is 0 and b2 is -b0. The width
			// comes from t = tan(omega / (2 * _second)), so t = 0.1 gives a2 of about 0.818 and b0
			// of about 0.091.
			double omega = PI2 * parameters._first / _sampleRate;
			double a1 = -Math.cos(omega);

			double t = Math.tan(omega / (2.0d * parameters._second));

			double a2 = (1.0d - t) / (1.0d + t);
			double b0 = (1.0d - a2) / 2;
			
			out._b0 = (float) b0;
			out._b1 = 0;
			out._b2 = (float)-b0;
			out._a1 = (float)(a1 * (1.0d + a2));
			out._a2 = (float)(a2);
			break;
		}

		case RESONATOR_GAINED: {
			double omega = PI2 * parameters._first / _sampleRate;
			double a1 = -Math.cos(omega);

			double t = Math.tan(omega / (2.0d * parameters._second));

			double a2 = (1.0d - t) / (1.0d + t);
			double b0 = (1.0d - a2) / 2;
			// Scales by an amplitude gain, so 6 dB multiplies b0 by about 2.
			b0 *= Math.pow(10.0d, parameters._third / 20.0d);
			
			out._b0 = (float) b0;
			out._b1 = 0;
			out._b2 = (float)-b0;
			out._a1 = (float)(a1 * (1.0d + a2));
			out._a2 = (float)(a2);
			break;
		}

		case RESONATOR_GAINED2: {
			double omega = PI2 * parameters._first / _sampleRate;
			double a1 = -Math.cos(omega);

			double t = Math.tan(omega / (2.0d * parameters._second));

			double a2 = (1.0d - t) / (1.0d + t);
			double b0 = (1.0d - a2) / 2;
			// Dividing by 40 instead of 20 applies the square root of that factor, so 6 dB gives
			// about 1.41.
			b0 *= Math.pow(10.0d, parameters._third / 40.0d);
			
			out._b0 = (float) b0;
			out._b1 = 0;
			out._b2 = (float)-b0;
			out._a1 = (float)(a1 * (1.0d + a2));
			out._a2 = (float)(a2);
			break;
		}

		case EQ_LOW_SHELF: {
			double omega = PI2 * parameters._first / _sampleRate;
			double q = parameters._second;
			// a is the square root of the linear gain. At 0 dB a is 1, and the numerator equals
			// the denominator term for term, which leaves the signal unchanged.
			double a = Math.pow(10.0d, parameters._third / 40.0d);

			double beta = Math.sqrt(( 1.0d + a * a) / q - (a - 1.0d) * (a - 1.0d));

			double betaSinOmega = beta * Math.sin(omega);
			double cosOmega = Math.cos(omega);
			
			double a0 = a + 1.0d + (a - 1.0d) * cosOmega + betaSinOmega;
			
			out._b0 = (float) (a * ( a + 1.0d - (a - 1.0d) * cosOmega + betaSinOmega) / a0);
			out._b1 = (float) (2.0d * a * ( a - 1.0d - (a + 1.0d) * cosOmega) / a0);
			out._b2 = (float) (a * ( a + 1.0d - (a - 1.0d) * cosOmega - betaSinOmega) / a0);
			out._a1 = (float) (-2.0d * (a - 1.0d + (a + 1.0d) * cosOmega) / a0);
			out._a2 = (float) ((a + 1.0d + (a - 1.0d) * cosOmega - betaSinOmega) / a0);
			break;
		}

		case EQ_HIGH_SHELF: {
			double omega = PI2 * parameters._first / _sampleRate;
			double q = parameters._second;
			// Same a and beta as the low shelf, with the signs of the cos terms flipped so that
			// the boost or cut moves to high frequencies.
			double a = Math.pow(10.0d, parameters._third / 40.0d);

			double beta = Math.sqrt(( 1.0d + a * a) / q - (a - 1.0d) * (a - 1.0d));
	
			double betaSinOmega = beta * Math.sin(omega);
			double cosOmega = Math.cos(omega);

			double a0 = a + 1.0d - (a - 1.0d) * cosOmega + betaSinOmega;

			out._b0 = (float) (a * ( a + 1.0d + (a - 1.0d) * cosOmega + betaSinOmega) / a0);
			out._b1 = (float) (-2.0d * a * ( a - 1.0d + (a + 1.0d) * cosOmega) / a0);
			out._b2 = (float) (a * ( a + 1.0d + (a - 1.0d) * cosOmega - betaSinOmega) / a0);
			out._a1 = (float) (2.0d * ( a - 1.0d - (a + 1.0d) * cosOmega) / a0);
			out._a2 = (float) ((a + 1.0d - (a - 1.0d) * cosOmega - betaSinOmega) / a0);
			break;
		}

		case EQ_PEAK: {
			double omega = PI2 * parameters._first / _sampleRate;
			// alfa is multiplied by a in the numerator and divided by a in the denominator, while
			// a1 reuses b1. At 0 dB both sides match and the filter is flat.
			double a = Math.pow(10.0d, parameters._third / 40.0d);
			double alfa = Math.sin(omega) / (2.0d * parameters._second);
	
			double a0 = 1.0d + alfa / a;
			
			out._b0 = (float) ((1.0d + alfa * a) / a0);
			out._b1 = (float) (-2.0d * Math.cos(omega) / a0);
			out._b2 = (float) ((1.0d - alfa * a) / a0);
			out._a1 = out._b1;
			out._a2 = (float) ((1.0d - alfa / a) / a0);
			break;
		}
		
		default:
			throw new IllegalArgumentException("Not implemented");
		}
	}

}
