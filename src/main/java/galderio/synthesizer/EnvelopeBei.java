/*
 * Produces a one-shot ramp, sampled per tick, from a begin level to an end level over a fixed
 * interval, with optional random offsets on both ends. Random numbers are set or drawn first, then
 * start fixes the offsets and begins running; tick advances the normalised time and applies one of
 * several curve profiles until the end value is reached. After reaching the end, the envelope
 * reports finished one tick later. setEndAndValidate lets the target change while the ramp runs,
 * and save and load persist the settings in a fixed order.
 */
package galderio.synthesizer;

import java.io.IOException;
import java.util.Random;

import utils.ConfigWriter;
import utils.StreamReader;

/*
 * Begin End Interval envelope.
 */
public class EnvelopeBei
	{
	public EnvelopeBei(final float sampleRate)
		{
		_sampleRate = sampleRate;
		// Starts in the finished state with every level at 0 and the linear profile.
		init();
		return;
		}

	public EnvelopeBei(final float sampleRate,
	                   final float begin,
	                   final float end,
	                   final float beginRandomLevel,
	                   final float endRandomLevel,
	                   final float interval,
	                   final int shape)
		{
		this(sampleRate);
		_begin = begin;
		_end = end;
		_beginRandomLevel = beginRandomLevel;
		_endRandomLevel = endRandomLevel;
		_interval = interval;
		// The shape code is truncated to a byte, matching how the profile is stored and saved.
		_profile = (byte)shape;
		return;
		}

	public void setRandomNumbers(final float beginRandomNumber, final float endRandomNumber)
		{
		_beginRandomNumber = beginRandomNumber;
		_endRandomNumber = endRandomNumber;
		return;
		}

	public void createRandomNumbers()
		{
		// Each number is drawn uniformly from -0.5 up to 0.5 and later scaled by the matching
		// random level; the generator is shared by every instance.
		_beginRandomNumber = RANDOM.nextFloat() - 0.5f;
		_endRandomNumber = RANDOM.nextFloat() - 0.5f;
		return;
		}

	public void start()
		{
		// An envelope whose levels and random levels are all zero finishes at once with value 0
		// and does not run.
		if ((_begin == 0.0f) && (_end == 0.0f)
				&& (_beginRandomLevel == 0.0f) && (_endRandomLevel == 0.0f))
			{
			_value = 0.0f;
			_state = STATE_FINISHED;
			return;
			}
		// The offsets are fixed for the whole run: a random level of 2 with a random number of
		// 0.25 shifts that end by 0.5.
		_beginRandomValue = _beginRandomLevel * _beginRandomNumber;
		_endRandomValue = _endRandomLevel * _endRandomNumber;
		// A zero interval jumps directly to the end value; a negative interval is not caught here
		// and gives a negative increment.
		if (_interval == 0.0f)
			{
			goToEndState();
			return;
			}
		_state = STATE_RUN;
		_valueOffset = _begin + _beginRandomValue;
		_deltaValue = (_end + _endRandomValue) - (_begin + _beginRandomValue);
		_value = _valueOffset;
		// The normalised time advances by this amount each tick: a 0.5 s interval at 48000 Hz
		// takes 24000 ticks.
		_timeIncrement = 1.0f / (_interval * _sampleRate);
		_time = 0.0f;
		return;
		}

	public void stop()
		{
		goToEndState();
		return;
		}

	public void tick()
		{
		if (_state == STATE_RUN)
			{
			calculateValue();
			_time += _timeIncrement;
			if (_time >= 1.0f)
				{
				goToEndState();
				}
			}
		else
			{
			// The end state therefore lasts exactly one tick, and the value holds at the end
			// level.
			_state = STATE_FINISHED;  // Any state other than running ends as finished.
			}
		return;
		}

	private void calculateValue()
		{
		// An unknown profile code matches no case and leaves the value unchanged.
		switch (_profile)
			{
			case PROFILE_LIN:
				_value = _valueOffset + _deltaValue * _time;
				break;
			case PROFILE_EXP:
				_value = _valueOffset + _deltaValue * expCurve(_time);
				break;
			case PROFILE_LOG:
				_value = _valueOffset + _deltaValue * logCurve(_time);
				break;
			case PROFILE_SLIDE:
				_value = _valueOffset + _deltaValue * slideCurve(_time);
				break;
			case PROFILE_STEP:
				// The step profile holds the begin value for the whole interval and then jumps to
				// the end value.
				_value = _valueOffset;
			}
		return;
		}

	public float getValue()
		{
		return (_value);
		}

	public boolean isFinished()
		{
		return (_state == STATE_FINISHED);
		}

	public float getBegin()
		{
		return (_begin);
		}

	public void setBegin(final float begin)
		{
		_begin = begin;
		return;
		}

	public float getBeginRandomLevel()
		{
		return (_beginRandomLevel);
		}

	public void setBeginRandomLevel(final float beginRandomLevel)
		{
		_beginRandomLevel = beginRandomLevel;
		return;
		}

	public float getEnd()
		{
		return (_end);
		}

	public void setEnd(final float end)
		{
		_end = end;
		return;
		}

	public void setEndAndValidate(final float end)
		{
		_end = end;
		// The delta uses the offsets fixed at start, so the new target keeps its random offset;
		// the begin offset stays unchanged.
		_deltaValue = (_end + _endRandomValue) - (_begin + _beginRandomValue);
		if (_state == STATE_RUN)
			{
			// While running, the value is recomputed at once for the current time, so the change
			// takes effect on this read and not on the next tick.
			calculateValue();
			}
		else
			{
			// When the envelope is not running, even if it has finished, it is put back into the
			// end state at the new target and reports finished again after one tick.
			_value = _end + _endRandomValue;
			_state = STATE_END;
			}
		return;
		}

	public float getEndRandomLevel()
		{
		return (_endRandomLevel);
		}

	public void setEndRandomLevel(final float endRandomLevel)
		{
		_endRandomLevel = endRandomLevel;
		return;
		}

	public float getInterval()
		{
		return (_interval);
		}

	public void setInterval(final float interval)
		{
		_interval = interval;
		return;
		}

	public int getProfile()
		{
		return (_profile);
		}

	public void setProfile(final int profile)
		{
		_profile = (byte)profile;
		return;
		}

	// MISC.
	private void goToEndState()
		{
		_value = _end + _endRandomValue;
		_state = STATE_END;
		return;
		}

	// Shapes:
	private float expCurve(final float x)
		{
		// The curve starts slowly and speeds up, rising from 0 at x = 0 to 2.842728 - 1.842728 = 1
		// at x = 1, so most of the change happens near the end.
		if (x < 0.6f)
			{
			if (x < 0.4f)
				{
				if (x < 0.2f)
					{
					return (x * 0.1074519f);
					}
				return (x * 0.2436939f - 0.0272484f);
				}
			return (x * 0.5526816f - 0.1508435f);
			}
		if (x < 0.8f)
			{
			return (x * 1.253445f - 0.5713013f);
			}
		return (x * 2.842728f - 1.842728f);
		}

	private float logCurve(final float x)
		{
		// This mirrors the exponential curve, with the same slopes in reverse order: the change
		// happens early, and x = 1 gives 0.1074520 + 0.8925480 = 1.
		if (x < 0.6f)
			{
			if (x < 0.2f)
				{
				return (x * 2.842728f);
				}
			if (x < 0.4f)
				{
				return (x * 1.253445f + 0.3178567f);
				}
			return (x * 0.5526816f + 0.5981618f);
			}
		if (x < 0.8f)
			{
			return (x * 0.2436939f + 0.7835545f);
			}
		return (x * 0.1074520f + 0.8925480f);
		}
	
	private float slideCurve(final float x)
		{
		// An S-shaped curve that is slow at both ends and fastest around the middle; it passes 0.5
		// at x = 0.5, since 1.469464 * 0.5 - 0.2347317 is about 0.5, and it reaches 1 at x = 1.
		if (x < 0.7f)
			{
			if (x < 0.2f)
				{
				if (x < 0.1f)
					{
					return (x * 0.2447175f);
					}
				return (x * 0.7101977f - 0.04654802f);
				}
			if (x < 0.3f)
				{
				return (x * 1.106159f - 0.1257402f);
				}
			return(x * 1.469464f - 0.2347317f);
			}
		if (x < 0.8000001f)
			{
			return (x * 1.106158f + 0.01958212f);
			}
		if (x < 0.9000001f)
			{
			return (x * 0.7101969f + 0.3363511f);
			}
		return (x * 0.2447160f + 0.7552840f);
		}
	
    public void init()
		{
		// Unlike the ADSR envelope's init, this also resets the state and value and clears both
		// random numbers.
		_state = STATE_FINISHED;
		_profile = PROFILE_LIN;
		_value = 0.0f;
		_begin = 0.0f;
		_end = 0.0f;
		_interval = 0.0f;
		_beginRandomLevel = 0.0f;
		_endRandomLevel = 0.0f;
		_beginRandomNumber = 0.0f;
		_endRandomNumber = 0.0f;
		return;
		}

    public void save(final String prefix, final ConfigWriter out, final boolean alsoRandomLevels) throws IOException
    	{
		// An empty prefix is allowed; any other prefix must end with a dot.
		if (!"".equals(prefix) && !prefix.endsWith("."))
			{
			throw new IllegalArgumentException("Prefix must end with '.'");
			}
		out.writeFloat(prefix + "beginLevel", _begin);
		if (alsoRandomLevels)
			{
			out.writeFloat(prefix + "beginRandomLevel", _beginRandomLevel);
			}
		out.writeFloat(prefix + "endLevel", _end);
		if (alsoRandomLevels)
			{
			out.writeFloat(prefix + "endRandomLevel", _endRandomLevel);
			}
		out.writeFloat(prefix + "interval", _interval);
		out.writeByte(prefix + "profile", _profile);
		return;
    	}

    /**
     * Fields are read in the order save writes them; with set false they are consumed without
     * changing the envelope.
     */
    public void load(final StreamReader in, final int format, final boolean alsoRandomLevels, final boolean set) throws IOException
    	{
		float value;
		byte profile;
		value = in.readFloat();
		if (set) _begin = value;
		// Formats before 11 always stored the random levels; later data has them only when
		// requested and otherwise loads 0.
		value = (alsoRandomLevels || format < 11) ? in.readFloat() : 0.0f;
		if (set) _beginRandomLevel = value;
		value = in.readFloat();
		if (set) _end = value;
		value = (alsoRandomLevels || format < 11) ? in.readFloat() : 0.0f;
		if (set) _endRandomLevel = value;
		value = in.readFloat();
		if (set) _interval = value;
		// Data before format 30 has no profile and defaults to linear.
		profile = (format >= 30) ? in.readByte() : 0;
		if (set) _profile = profile;
		return;
    	}

	private static final int STATE_RUN = 0;
	private static final int STATE_END = 1;
	private static final int STATE_FINISHED = 2;

	private static final byte PROFILE_LIN = 0;
	private static final byte PROFILE_EXP = 1;
	private static final byte PROFILE_LOG = 2;
	private static final byte PROFILE_SLIDE = 3;
	private static final byte PROFILE_STEP = 4;

	// Static variables:
	private static final Random RANDOM = new Random();
	
	// "final" variables:
	private final float _sampleRate;

	// working variables:
	private int _state;
	private float _value;
	/**
	 * These offsets are computed in start and reused by goToEndState and setEndAndValidate.
	 */
	private float _endRandomValue = 0.0f;
	private float _beginRandomValue = 0.0f;
	private float _deltaValue = 0.0f;  // end level minus init level.
	private float _valueOffset = 0.0f;  // start from 0 or any level.
	private float _time = 0.0f;  // normal admits [0..1].
	private float _timeIncrement = 0.0f;
	private float _beginRandomNumber;
	private float _endRandomNumber;
	
    // envelope shape properties:
	private float _begin;
	private float _end;
	private float _interval;
	private float _beginRandomLevel;  // randomized amount over begin level.
	private float _endRandomLevel;  // randomized amount over _end level.
	private byte _profile;
	}
