/*
 * Generates a pulse wave by stepping a phase at 15 times the output rate, writing a ±6000 level
 * into a ring buffer at each sub-step, and low-pass filtering the whole buffer into one output
 * sample per call. Frequency sets the phase step, and pulse width sets where in each period the
 * level flips.
 */
package galderio.oscillator;

public class PulseOscillatorCore implements IOscillatorCore {
	private static final int OVERSAMPLING = 15;
	private static final int FILTER_SIZE = 101;
	
	public PulseOscillatorCore(float sampleFrequency) {
		_sampleFrequency = sampleFrequency;
		// Phase step per oversampled sub-step for 1 Hz, measured in periods.
		_angleSpeedConst = 1 / sampleFrequency / OVERSAMPLING;
	}
	
	@Override
	public void init() {
	}

	@Override
	public float getInterpolatedValue() {
		if(_enabled) {
			float sample = 0;
			
			_isZeroPhase = false;
			
			for(int i = 0; i < OVERSAMPLING; i++) {
				
				// The level flips high once the phase passes the stored threshold, and drops back
				// when the phase wraps.
				if(!_isToggled && _angle >= _pulseWidth)
					_isToggled = true;
				
				if(_isToggled)
					_filterBuffer[_filterBufferWritePointer] = 6000;
				else
					_filterBuffer[_filterBufferWritePointer] = -6000;
				
				_filterBufferWritePointer++;
				if(_filterBufferWritePointer == FILTER_SIZE)
					_filterBufferWritePointer = 0;
				
				_angle += _deltaAngle;
				// Wrapping past one period resets the level to low and flags zero phase for
				// callers.
				while(_angle >= 1) {
					_angle -= 1;
					_isZeroPhase = true;
					_isToggled = false;
				}
			}
			
			// Starting at the write pointer reads the ring from the oldest sample to the newest.
			int bufferPointer = _filterBufferWritePointer;
			for(int i = 0; i < FILTER_SIZE; i++) {
				sample += _filterBuffer[bufferPointer] * FILTER_COEFS[i];
				bufferPointer++;
				if(bufferPointer == FILTER_SIZE)
					bufferPointer = 0;
			}
			
			return sample;
		} else {
			_isZeroPhase = false;
			return 0;
		}
	}

	@Override
	public void setFrequency(float frequency) {
		if(_frequency != frequency) {
			_frequency = frequency;
			// Frequencies at or below zero, or at 45% of the sample rate and above, mute the
			// output.
			_enabled = (frequency > 0) && (frequency < _sampleFrequency * 0.45f);
			
			calculateDeltaAngle();
		}
	}

	@Override
	public void resetPhase() {
		_angle = 0;
		_isZeroPhase = true;
		_isToggled = false;
		
		for(int i = 0; i < FILTER_SIZE; i++)
			_filterBuffer[i] = 0;
	}

	@Override
	public float getPhaseInSamples() {
		if(_deltaAngle == 0)
			return 0;
		else
			return _angle / _deltaAngle;
	}

	@Override
	public void setPhaseInSamples(float phaseInSamples, float phaseInPeriods) {
		_angle = phaseInSamples * _deltaAngle + phaseInPeriods;
		while(_angle < 0)
			_angle += 1;
		while(_angle >= 1)
			_angle -= 1;
		_isToggled = false;
	}

	@Override
	public boolean isZeroPhase() {
		return _isZeroPhase;
	}

	public void setPulseWidth(float pulseWidth) {
		// Stored as 1 - width so it is the phase where the level flips. A width of 0.25 flips at
		// 0.75, so the high part is the last quarter of each period.
		_pulseWidth = 1 - pulseWidth;
	}
	
	public float getPulseWidth() {
		return 1 - _pulseWidth;
	}
	
	private void calculateDeltaAngle() {
		_deltaAngle = _frequency * _angleSpeedConst;
	}
	
	private static float si(float x) {
		if(x == 0)
			return 1;
		else
			return (float)Math.sin(x) / x;
	}

	private final static float[] FILTER_COEFS = new float[FILTER_SIZE];
	static {
		// Low-pass coefficients: sinc centered in the filter, shaped by a Hann window.
		final int center = 50;
		final float cutoff = 2f / 30f;
		for(int i = 0; i < FILTER_SIZE; i++) {
			final float window = 0.5f - 0.5f * (float)Math.cos((2f * Math.PI * (i + 1)) / (FILTER_SIZE + 1));
			final float si = si((i - center) * (float)Math.PI * cutoff);
			FILTER_COEFS[i] = window * si * cutoff;
		}
	}
	
	private final float _sampleFrequency;
	private float _frequency = 0;
	private boolean _enabled = false;
	private float _angle = 0;
	private float _deltaAngle = 0;
	private final float _angleSpeedConst;
	private boolean _isZeroPhase = true;
	private float _pulseWidth;
	private boolean _isToggled = false;
	private final float[] _filterBuffer = new float[FILTER_SIZE];
	private int _filterBufferWritePointer = 0;
}
