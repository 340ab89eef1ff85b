/*
 * Generates a pulse wave by stepping a phase at 8 times the output rate. At each sub-step it feeds
 * a ±6000 level through three identical biquad low-pass stages, and it returns the final stage's
 * last value.
 */
package galderio.oscillator;

public class PulseOscillatorCore2 implements IOscillatorCore {
	private static final int OVERSAMPLING = 8;
	
	public PulseOscillatorCore2(float sampleFrequency) {
		_sampleFrequency = sampleFrequency;
		_angleSpeedConst = 1 / sampleFrequency / OVERSAMPLING;
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public float getInterpolatedValue() {
		if(_enabled) {
			_isZeroPhase = false;
			float sample = 0;
			
			// Every sub-step runs the filters so their state stays continuous; only the last
			// result is kept, which brings the output back to the normal rate.
			for(int i = 0; i < OVERSAMPLING; i++) {
				
				if(!_isToggled && _angle >= _pulseWidth)
					_isToggled = true;
	
				float x;
				if(_isToggled)
					x = 6000;
				else
					x = -6000;

				// The level is taken before the phase advances, so a wrap below only affects the
				// next sub-step.
				_angle += _deltaAngle;
				while(_angle >= 1) {
					_angle -= 1;
					_isZeroPhase = true;
					_isToggled = false;
				}
				
				// Three cascaded biquad low-pass stages.
				float y = _b0 * x + _b1 * _xLast + _b2 * _xLastLast - _a1 * _yLast - _a2 * _yLastLast;
				float y2 = _b0 * y + _b1 * _yLast + _b2 * _yLastLast - _a1 * _y2Last - _a2 * _y2LastLast;
				sample = _b0 * y2 + _b1 * _y2Last + _b2 * _y2LastLast - _a1 * _y3Last - _a2 * _y3LastLast;
				
				// The history shifts only after all three stages have used the old values; each
				// stage's output becomes the next stage's input history.
				_xLastLast = _xLast;
				_xLast = x;
				_yLastLast = _yLast;
				_yLast = y;
				_y2LastLast = _y2Last;
				_y2Last = y2;
				_y3LastLast = _y3Last;
				_y3Last = sample;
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
			// Only frequencies above zero and below 45% of the sample rate produce output.
			_enabled = (frequency > 0) && (frequency < _sampleFrequency * 0.45f);
			
			calculateDeltaAngle();
		}
	}

	@Override
	public void resetPhase() {
		// Clearing the history stops old filter energy from ringing into the restarted wave.
		_angle = 0;
		_isZeroPhase = true;
		_isToggled = false;
		
		_xLast = 0;
		_xLastLast = 0;	
		_yLast = 0;
		_yLastLast = 0;
		_y2Last = 0;
		_y2LastLast = 0;
		_y3Last = 0;
		_y3LastLast = 0;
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
		_pulseWidth = 1 - pulseWidth;
	}
	
	public float getPulseWidth() {
		return 1 - _pulseWidth;
	}
	
	private void calculateDeltaAngle() {
		_deltaAngle = _frequency * _angleSpeedConst;
	}
	
	/**
	 * Fixed coefficients shared by all three stages; they do not change with the sample rate.
	 */
	private final float _b0 = 0.016852543f;
	private final float _b1 = 0.033705086f;
	private final float _b2 = 0.016852543f;
	private final float _a1 = -1.6010923f;
	private final float _a2 = 0.668369f;
	private final float _sampleFrequency;
	private float _frequency = 0;
	private boolean _enabled = false;
	private float _angle = 0;
	private float _deltaAngle = 0;
	private final float _angleSpeedConst;
	private boolean _isZeroPhase = true;
	private float _pulseWidth;
	private boolean _isToggled = false;
	private float _xLast, _xLastLast, _yLast, _yLastLast, _y2Last, _y2LastLast, _y3Last, _y3LastLast;
}
