/*
 * Generates one attack, decay, sustain and release envelope value per sample for a note, with
 * segment lengths, levels and overall gain optionally scaled by the note's velocity. The caller
 * invokes start with a Hit, then tick once per sample and getValue to read the output; stop begins
 * the release and hardStop ends it at once. Each timed segment shares the same working fields: an
 * offset, a delta to the target level, and a normalised time from 0 to 1 advanced by a per-sample
 * increment. save and load persist the shape and behaviour settings in a fixed field order, with
 * defaults for older formats.
 */
package galderio.synthesizer;

import java.io.IOException;

import galderio.polyphonyManager.Hit;

import utils.ConfigWriter;
import utils.StreamReader;

/*
 * Attack Decay Sustain Release Envelope.
 */
public class EnvelopeAdsr
	{
	/**
	 * The sample rate is fixed for the instance because every segment's per-sample time increment
	 * divides by it; the envelope begins in the finished state, so tick has no effect until start
	 * is called.
	 */
	public EnvelopeAdsr(final float sampleRate)
		{
		_sampleRate = sampleRate;
		init();
		return;
		}

	// Start event: attack.
	public void start(final Hit hit)
		{
		_velocity = hit.getVelocity();
		if (_velSensIntensity > 0.0f)
			{
			// With positive sensitivity, soft notes are attenuated toward 1 minus the sensitivity:
			// sensitivity 0.5 and velocity 0.2 give 1 - 0.5 * 0.8 = 0.6, while full velocity gives
			// 1.0.
			_intensityFromVelocity = 1.0f - (_velSensIntensity * (1.0f - _velocity));
			}
		else
			{
			// With zero or negative sensitivity, louder notes are attenuated instead: sensitivity
			// -0.5 and velocity 1.0 give 0.5, and zero sensitivity always gives 1.0.
			_intensityFromVelocity = 1.0f + (_velSensIntensity * _velocity);
			}
		// Velocity lengthens or shortens the attack linearly, for example 0.1 s plus 1.0 * 0.05 s
		// gives 0.15 s.
		final float totalAttackTime = _attackTime + _velocity * _velSensAttackTime;
		// A zero or negative attack skips straight to decay, which then starts from the attack
		// level.
		if (totalAttackTime <= 0.0f)
			{
			goToDecayState();
			return;
			}
		_state = STATE_ATTACK;
		// Starting from the last value lets a retriggered note glide on from wherever the previous
		// envelope stopped rather than jumping to the start level.
		if (_startFromLastValue)
			{
			_valueOffset = _value;  // Start from last value.
			}
		else
			{
			_valueOffset = _startLevel;  // Start from envelope property value.
			_value = _startLevel;
			}
		_deltaValue = _attackLevel - _value;
		// The normalised time runs from 0 to 1 over the segment: 0.01 s at 44100 Hz gives an
		// increment of 1/441, so about 441 ticks.
		_timeIncrement = 1.0f / (totalAttackTime * _sampleRate);
		_time = 0.0f;
		return;
		}

	// Stop event: release.
	public void stop()
		{
		// The release begins from the current value in whatever stage the envelope is in, so
		// releasing during the attack falls from a partial level.
		goToReleaseState();
		return;
		}

	public void hardStop()
		{
		// Jumps to the release level without a ramp; isFinished becomes true after the next tick.
		goToEndState();
		return;
		}

	public void tick()
		{
		// Sustain has no case, so the value stays at the sustain level until stop is called; the
		// end state lasts exactly one tick before it becomes finished.
		switch (_state)
			{
			case STATE_ATTACK:
				// The value is computed before time advances, so the first sample of each segment
				// equals its start level, and the segment ends once time reaches 1.
				calculateValue();
				_time += _timeIncrement;
				if (_time >= 1.0f)
					{
					goToDecayState();
					}
				break;
			case STATE_DECAY:
				calculateValue();
				_time += _timeIncrement;
				if (_time >= 1.0f)
					{
					goToSustainState();
					}
				break;
			case STATE_RELEASE:
				calculateValue();
				_time += _timeIncrement;
				if (_time >= 1.0f)
					{
					goToEndState();
					}
				break;
			case STATE_END:
				_state = STATE_FINISHED;
				break;
			}
		return;
		}

	public float getValue()
		{
		// Before the first start, the velocity factor is still Java's default 0, so this returns
		// 0.
		return (_intensityFromVelocity * _intensity * _value);
		}

	public boolean isFinished()
		{
		return (_state == STATE_FINISHED);
		}

	public boolean isReleased()
		{
		// End counts as released, so a hard stop also reports released until the next tick.
		return ((_state == STATE_RELEASE) || (_state == STATE_END));
		}

	public void setStartLevel(final float startLevel)
		{
		_startLevel = startLevel;
		return;
		}

	public float getStartLevel()
		{
		return (_startLevel);
		}

	public void setAttackTime(final float attackTime)
		{
		_attackTime = attackTime;
		return;
		}

	public float getAttackTime()
		{
		return (_attackTime);
		}

	public void setAttackLevel(final float attackLevel)
		{
		_attackLevel = attackLevel;
		return;
		}

	public float getAttackLevel()
		{
		return (_attackLevel);
		}

	public void setDecayTime(final float decayTime)
		{
		_decayTime = decayTime;
		return;
		}

	public float getDecayTime()
		{
		return (_decayTime);
		}

	public void setSustainLevel(final float sustainLevel)
		{
		_sustainLevel = sustainLevel;
		return;
		}

	public float getSustainLevel()
		{
		return (_sustainLevel);
		}

	public void setReleaseTime(final float releaseTime)
		{
		_releaseTime = releaseTime;
		return;
		}

	public float getReleaseTime()
		{
		return (_releaseTime);
		}

	public void setReleaseLevel(final float releaseLevel)
		{
		_releaseLevel = releaseLevel;
		return;
		}

	public float getReleaseLevel()
		{
		return (_releaseLevel);
		}

	public void setStartFromLastValue(final boolean startFromLastValue)
		{
		_startFromLastValue = startFromLastValue;
		return;
		}

	public boolean isStartFromLastValue()
		{
		return (_startFromLastValue);
		}

	public void setExponentialRising(final boolean isExponentialRising)
		{
		_isExponentialRising = isExponentialRising;
		return;
		}

	public boolean isExponentialRising()
		{
		return (_isExponentialRising);
		}

	public void setExponentialFalling(final boolean isExponentialFalling)
		{
		_isExponentialFalling = isExponentialFalling;
		return;
		}

	public boolean isExponentialFalling()
		{
		return (_isExponentialFalling);
		}

	public float getVelSensAttackTime()
		{
		return (_velSensAttackTime);
		}

	public void setVelSensAttackTime(final float velSensAttackTime)
		{
		_velSensAttackTime = velSensAttackTime;
		return;
		}

	public float getVelSensDecayTime()
		{
		return (_velSensDecayTime);
		}

	public void setVelSensDecayTime(final float velSensDecayTime)
		{
		_velSensDecayTime = velSensDecayTime;
		return;
		}

	public float getVelSensReleaseTime()
		{
		return (_velSensReleaseTime);
		}

	public void setVelSensReleaseTime(final float velSensReleaseTime)
		{
		_velSensReleaseTime = velSensReleaseTime;
		return;
		}

	public float getVelSensIntensity()
		{
		return (_velSensIntensity);
		}

	public void setVelSensIntensity(final float velSensIntensity)
		{
		_velSensIntensity = velSensIntensity;
		return;
		}

	public float getIntensity()
		{
		return (_intensity);
		}

	public void setIntensity(final float intensity)
		{
		_intensity = intensity;
		return;
		}

    // Enter decay, or skip straight to sustain when the decay time is not positive.
	private void goToDecayState()
		{
		// Decay time is scaled by velocity the same way as attack time; a non-positive total goes
		// straight to sustain.
		final float totalDecayTime = _decayTime + _velocity * _velSensDecayTime;
		if (totalDecayTime <= 0.0f)
			{
			goToSustainState();
			return;
			}
		_state = STATE_DECAY;
		// Decay always restarts from the attack level, even if the attack ended slightly short of
		// it because of float rounding.
		_valueOffset = _attackLevel;
		_value = _attackLevel;
		_deltaValue = _sustainLevel - _value;
		_timeIncrement = 1.0f / (totalDecayTime * _sampleRate);
		_time = 0.0f;
		return;
		}

	private void goToSustainState()
		{
		// Sustain uses no time or increment, so those fields keep their stale values until the
		// next segment resets them.
		_value = _sustainLevel;
		_state = STATE_SUSTAIN;
		return;
		}

	private void goToReleaseState()
		{
		// A non-positive release time ends the envelope immediately at the release level.
		final float totalReleaseTime = _releaseTime + _velocity * _velSensReleaseTime;
		if (totalReleaseTime <= 0.0f)
			{
			goToEndState();
			return;
			}
		_state = STATE_RELEASE;
		// The release ramp is anchored to the current value, so it is continuous with whatever
		// stage came before.
		_valueOffset = _value;
		_deltaValue = _releaseLevel - _value;
		_timeIncrement = 1.0f / (totalReleaseTime * _sampleRate);
		_time = 0.0f;
		return;
		}

	private void goToEndState()
		{
		_value = _releaseLevel;
		_state = STATE_END;
		return;
		}

    // Compute the value for the current time position of the running segment.
	private void calculateValue()
		{
		// The curve is chosen by the sign of the delta, not by the stage: a decay toward a higher
		// sustain level uses the rising curve, and a zero delta counts as rising.
		if (_deltaValue >= 0.0f)
			{
			if (_isExponentialRising)
				{
				// The falling curve is mirrored, so the value rises quickly and then levels off:
				// at time 0, curve(1) = 1 gives the offset, and at time 1, curve(0) = 0 gives
				// offset plus delta.
				_value = _valueOffset + _deltaValue * (1.0f - amplitudeCurve(1.0f - _time));
				}
			else
				{
				_value = _valueOffset + _deltaValue * _time;
				}
			}
		else
			{
			if (_isExponentialFalling)
				{
				// The curve is 0 at time 0 and 1 at time 1, and it rises steeply early on, so the
				// value drops fast at first and then slows: at time 0.5 it is 0.835, so 83.5% of
				// the fall is done.
				_value = _valueOffset + _deltaValue * amplitudeCurve(_time);
				}
			else
				{
				_value = _valueOffset + _deltaValue * _time;
				}
			}
		return;
		}
	
	// Piecewise linear approximation of an exponential curve.
	private float amplitudeCurve(final float x)
		{
		// The pieces run from curve(0) = 0 to curve(1) = 0.1249999 + 0.8750001 = 1, joined with
		// falling slopes from 4 down to about 0.125; for example, x = 0.5 gives 0.6499999 * 0.5 +
		// 0.51 = 0.835.
		if (x < 0.4f)
			{
			if (x < 0.125f)
				{
				if (x < 0.05f)
					{
					return (x * 4.0f);
					}
				return (x * 2.666667f + 0.06666666f);
				}
			if (x < 0.24f)
				{
				return (x * 1.739131f + 0.1826087f);
				}
			return (x * 1.0625f + 0.3450001f);
			}
		if (x < 0.6f)
			{
			return (x * 0.6499999f + 0.5100000f);
			}
		if (x < 0.8f)
			{
			return (x * 0.3750003f + 0.6749998f);
			}
		return (x * 0.1249999f + 0.8750001f);
		}

	public void init()
		{
		// Only the shape and behaviour settings are reset; the running state, value and velocity
		// fields are left as they are.
		_startLevel = 0.0f;
		_attackTime = 0.0f;
		_attackLevel = 1.0f;
		_decayTime = 1.0f;
		_sustainLevel = 1.0f;
		_releaseTime = 0.5f;
		_releaseLevel = 0.0f;
		_startFromLastValue = false;
		_isExponentialRising = true;
		_isExponentialFalling = true;
		_velSensAttackTime = 0.0f;
		_velSensDecayTime = 0.0f;
		_velSensReleaseTime = 0.0f;
		_velSensIntensity = 0.0f;
		_intensity = 1.0f;
		return;
		}

    public void save(final String prefix, final ConfigWriter out, final boolean extended) throws IOException
    	{
		// An empty prefix is allowed; any other prefix must end with a dot so that the key names
		// form dotted paths.
		if (!"".equals(prefix) && !prefix.endsWith("."))
			{
			throw new IllegalArgumentException("Prefix must end with '.'");
			}
		// The extended form adds the start, attack and release levels but leaves out intensity;
		// the plain form does the reverse.
		if (extended)
			{
			out.writeFloat(prefix + "startLevel", _startLevel);
			}
		out.writeFloat(prefix + "attackTime", _attackTime);
		if (extended)
			{
			out.writeFloat(prefix + "attackLevel", _attackLevel);
			}
		out.writeFloat(prefix + "decayTime", _decayTime);
		out.writeFloat(prefix + "sustainLevel", _sustainLevel);
		out.writeFloat(prefix + "releaseTime", _releaseTime);
		if (extended)
			{
			out.writeFloat(prefix + "releaseLevel", _releaseLevel);
			}
		out.writeBoolean(prefix + "startFromLastValue", _startFromLastValue);
		out.writeBoolean(prefix + "exponentialRising", _isExponentialRising);
		out.writeBoolean(prefix + "exponentialFalling", _isExponentialFalling);
		out.writeFloat(prefix + "velSensAttackTime", _velSensAttackTime);
		out.writeFloat(prefix + "velSensDecayTime", _velSensDecayTime);
		out.writeFloat(prefix + "velSensReleaseTime", _velSensReleaseTime);
		out.writeFloat(prefix + "velSensIntensity", _velSensIntensity);
		if (!extended)
			{
			out.writeFloat(prefix + "intensity", _intensity);
			}
		return;
    	}

    public void load(final StreamReader in, final int format, final boolean extended, final boolean set) throws IOException
    	{
		// Fields are read in the same order save writes them; with set false every value is still
		// read and then discarded.
		float value;
		boolean flag;
		// Formats before 11 always stored the start, attack and release levels; later plain
		// formats fall back to 0, 1 and 0.
		value = (extended || format < 11) ? in.readFloat() : 0.0f;
		if (set) _startLevel = value;
		value = in.readFloat();
		if (set) _attackTime = value;
		value = (extended || format < 11) ? in.readFloat() : 1.0f;
		if (set) _attackLevel = value;
		value = in.readFloat();
		if (set) _decayTime = value;
		value = in.readFloat();
		if (set) _sustainLevel = value;
		value = in.readFloat();
		if (set) _releaseTime = value;
		value = (extended || format < 11) ? in.readFloat() : 0.0f;
		if (set) _releaseLevel = value;
		flag = (format >= 3) ? in.readBoolean() : false;
		if (set) _startFromLastValue = flag;
		// Flags missing from older formats load as false; for exponential rising this differs from
		// the true default set by init.
		flag = (format >= 38) ? in.readBoolean() : false;
		if (set) _isExponentialRising = flag;
		flag = (format >= 4) ? in.readBoolean() : false;
		if (set) _isExponentialFalling = flag;
		value = (format >= 45) ? in.readFloat() : 0.0f;
		if (set) _velSensAttackTime = value;
		value = (format >= 45) ? in.readFloat() : 0.0f;
		if (set) _velSensDecayTime = value;
		value = (format >= 45) ? in.readFloat() : 0.0f;
		if (set) _velSensReleaseTime = value;
		value = (format >= 48) ? in.readFloat() : 0.0f;
		if (set) _velSensIntensity = value;
		// Intensity is stored only in plain data from format 58 on; otherwise it is 1, which
		// leaves the output unscaled.
		value = (!extended && format >= 58) ? in.readFloat() : 1.0f;
		if (set) _intensity = value;
		return;
    	}

	private static final int STATE_ATTACK = 0;
	private static final int STATE_DECAY = 1;
	private static final int STATE_SUSTAIN = 2;
	private static final int STATE_RELEASE = 3;
	private static final int STATE_END = 4;
	private static final int STATE_FINISHED = 5;

	// "final" variables:
	private final float _sampleRate;

	// Working variables:
	private int _state = STATE_FINISHED;
	private float _value = 0.0f;  // Resulting envelope value.
	/**
	 * A negative delta marks a falling segment, which selects the falling curve in calculateValue.
	 */
	private float _deltaValue = 0.0f;  // End level minus start level.
	private float _valueOffset = 0.0f;  // Start from 0 or any level.
	private float _time = 0.0f;  // Normal admits [0...1].
	private float _timeIncrement = 0.0f;
	private float _velocity;
	/**
	 * Computed once per start, so later changes to the sensitivity do not affect a note that is
	 * already playing.
	 */
	private float _intensityFromVelocity;

	// Envelope shape properties:
	private float _startLevel;
	private float _attackTime;
	private float _attackLevel;
	private float _decayTime;
	private float _sustainLevel;
	private float _releaseTime;
	private float _releaseLevel;

	// Behaviors:
	private boolean _startFromLastValue;
	private boolean _isExponentialRising;
	private boolean _isExponentialFalling;
	private float _velSensAttackTime;
	private float _velSensDecayTime;
	private float _velSensReleaseTime;
	private float _velSensIntensity;
	private float _intensity;
	}
