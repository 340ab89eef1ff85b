package belvaTra;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

/**
 * Generates clock to modulate timbres.
 * 
 * After start generates timer. Stepper because just tells if step occured.
 * Length goes until its one step away from next step.
 * 
 * Either generates clock itself or takes it from MIDI. In case of MIDI clock
 * tempo is not used. From MIDI listen to start, stop (maybe continue) and
 * timing clock. A step is made every 6 MIDI timing clocks.
 */
public class TempoGenerator {
	/**
	 * init() is not run by the constructor. Tempo and the step increment stay zero until init() or
	 * setTempo() is called.
	 */
	private final float _sampleRate;

	private boolean _isRunning;

	/** if clock is taken from MIDI instead of being generated */
	private boolean _fromMidi;

	/**
	 * Step position is a 48-bit fixed-point fraction of one step. Crossing this value marks a step
	 * boundary.
	 */
	private static final long STEP_TIME_BASE = 0x0000FFFFFFFFFFFFL;

	private static final long STEP_TIME_BASE_PLUS_1 = STEP_TIME_BASE + 1;

	private long _stepTime;

	/** avoid division every sample */
	private long _stepTimeIncrement;

	private boolean _isBeginning;

	private long _lengthTime;

	private long _lengthTimeIncrement;

	private final boolean _useLength;

	private float _tempo;

	private int _midiDivider;

	private int _midiClocks;

	private boolean _midiStart;

	public TempoGenerator(float sampleRate, boolean useLength) {
		_sampleRate = sampleRate;
		_useLength = useLength;
	}

	/**
	 * @return noteStart, noteEnd, stepStart
	 */
	public boolean[] tick() {
		boolean[] res = new boolean[] { false, false, false };
		if (_isRunning) {
			// start immediately
			if (_isBeginning) {
				_isBeginning = false;
				res[0] = true;
			}

			// start step
			if (_fromMidi) {
				// notes start in midi
				if (_midiClocks != 0) {
					_midiClocks--;
					res[0] = true;

					// rise step on next clock
					if (_midiStart) {
						_midiStart = false;
						res[2] = true;
					}
				}
			} else {
				_stepTime += _stepTimeIncrement;
				// Masking keeps the fractional overshoot, so step timing does not drift.
				if (_stepTime > STEP_TIME_BASE) {
					_stepTime &= STEP_TIME_BASE;
					res[0] = true;
				}
			}

			// end notes
			if (_useLength) {
				_lengthTime += _lengthTimeIncrement;
				// Not masked: once past the base, noteEnd stays true on every tick until start()
				// or resetLength() clears the length time.
				if (_lengthTime > STEP_TIME_BASE) {
					res[1] = true;
				}
			}
		}
		return res;
	}

	public boolean isRunning() {
		return _isRunning;
	}

	public void stop() {
		_isRunning = false;
	}

	public void start() {
		_stepTime = 0;
		_lengthTime = 0;
		_isRunning = true;
		_isBeginning = true;
	}

	public void resetLength(float relativeLength) {
		_lengthTime = 0;
		// length is given relative to the step
		_lengthTimeIncrement = round2((double) _stepTimeIncrement / relativeLength);
	}

	public float getTempo() {
		return _tempo;
	}

	/**
	 * BPM tempo
	 * 
	 * @param tempo
	 */
	public void setTempo(float tempo) {
		_tempo = tempo;
		calculateTimeIncrement();
	}

	public void midiStart() {
		if (_fromMidi) {
			_midiDivider = 0;
			// A MIDI start counts a step at once and restarts the six-clock division.
			_midiClocks++;
			_midiStart = true;
		}
	}

	public void midiStop() {
		if (_fromMidi) {
		}
	}

	public void midiContinue() {
		if (_fromMidi) {
		}
	}

	public void midiClock() {
		if (_fromMidi) {
			_midiDivider++;
			// At 24 MIDI clocks per quarter note, this gives 4 steps per beat, matching tempo/15.
			if (_midiDivider == 6) {
				_midiDivider = 0;
				_midiClocks++;
			}
		}
	}

	public boolean isFromMidi() {
		return _fromMidi;
	}

	public void setFromMidi(boolean fromMidi) {
		_fromMidi = fromMidi;
	}

	private void calculateTimeIncrement() {
		// tempo/15 is steps per second, 4 per beat. At 120 BPM and 48000 Hz that is 8 steps per
		// second, so a step every 6000 samples.
		_stepTimeIncrement = round2(_tempo / 15.0 / _sampleRate * STEP_TIME_BASE_PLUS_1);
	}

	public void init() {
		_isRunning = false;
		_isBeginning = false;
		_stepTime = 0;
		_lengthTime = 0;
		_fromMidi = false;
		setTempo(120);

		_midiDivider = 0;
		_midiClocks = 0;
		_midiStart = false;
	}

	/**
	 * @param prefix
	 *            prefix that must have '.' on end or be empty
	 */
	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		if (!"".equals(prefix) && !prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix must end with '.'");
		}

		// tempo generator
		out.writeFloat(prefix + "tempo", _tempo);

		// play from MIDI
		out.writeBoolean(prefix + "fromMidi", _fromMidi);
	}

	public void load(StreamReader in, int format, boolean set) throws IOException {
		float f;
		// Before format 39 there is no stored tempo, so 120 is used. From 39 to 73 it is stored as
		// an int, and from 74 on as a float.
		if (format >= 39) {
			if (format >= 74) {
				f = in.readFloat();
			} else {
				f = in.readInt();
			}
		} else {
			// default
			f = 120;
		}
		// Values are read even when not applied, so the stream position stays correct.
		if (set) {
			setTempo(f);
		}

		boolean b;
		if (format >= 61) {
			b = in.readBoolean();
		} else {
			// assume disabled
			b = false;
		}
		if (set) {
			_fromMidi = b;
		}

		// always initialize so that impossible state does not occur
		if (set) {
			_midiDivider = 0;
			_midiClocks = 0;
			_midiStart = false;
		}
	}

	private static long round2(double x) {
		if (x >= 0) {
			return (long) (x + 0.5);
		} else {
			return (long) (x - 0.5);
		}
	}
}
