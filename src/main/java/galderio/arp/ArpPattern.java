package galderio.arp;

import java.io.IOException;
import java.util.Random;

import utils.ConfigWriter;
import utils.StreamReader;

/**
 * One of four arp patterns, up to 16 steps long, with a play direction, a per-bar shift and an
 * optional accumulating offset.
 */
public class ArpPattern {
	/**
	 * radnom for randomized repeating pattern
	 */
	private static final Random RANDOM= new Random();

	public static final int     PATTERN_MAX_LENGTH= 16;

	//repeating pattern types
	private static final byte   REPEATING_UP= 0;
	private static final byte   REPEATING_UP_DOWN= 1;
	private static final byte   REPEATING_DOWN= 2;
	private static final byte   REPEATING_RANDOM= 3;

	//mode types
	public static final byte    MODE_NORMAL= 0;
	private static final byte   MODE_INTEGRAL= 1;
	private static final byte   MODE_INTEGRAL_MINUS= 2;

	/**
	 * There is one row per pattern index, so there must be at least as many rows as patterns. Each
	 * row may hold at most PATTERN_MAX_LENGTH values; these rows have 8, 8, 16 and 16.
	 */
	private static final int[][] DEFAULT_PATTERNS = { { 0, 12, 24, 0, 12, 24, 0, 24 },
			{ 0, 0, 12, 7, 10, 7, 5, 3 },
			{ 0, 7, 12, 15, 19, 24, 29, 31, 34, 39, 43, 46, 51, 55, 58, 60 }, { 0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
					20, 22, 24, 26, 28, 30 } };

	/**
	 * Local index of the pattern
	 */
	private final int           _index;

	/**
	 * Arp step sequence
	 */
	private final ArpStep[]     _steps;

	/**
	 * toggles between the up and the down pass
	 */
	private int                 _toggler;

	/**
	 * is the step currently going down or up?
	 */
	private boolean             _isGoingDown;

	/**
	 * the overall shifting value of the pattern
	 */
	private int                 _shifting;

	/**
	 * skips the first shift after start
	 */
	private boolean             _shiftingBegins;

	/**
	 * summing up a value over the time
	 */
	private int                 _integrating;

	/**
	 * length of the pattern
	 */
	private int                 _length;

	/**
	 * how is the pattern repeating ?
	 */
	private byte                _repeating;

	/**
	 * the shifting value per bar
	 */
	private int                 _shiftingStep;

	/**
	 * what is the operation mode?
	 */
	private byte                _mode;

	/**
	 * Construct a Arp pattern
	 *
	 * @param index is local index
	 */
	public ArpPattern(int index) {
		_index= index;
		_steps= new ArpStep[PATTERN_MAX_LENGTH];
		for (int i= 0; i < PATTERN_MAX_LENGTH; i++)
			_steps[i]= new ArpStep();
	}

	/**
	 * Get the step at the index respecting the edited steps and not doing any up down
	 *
	 * @param index is the step index
	 */
	public ArpStep getArpStep(int index) {
		return _steps[index];
	}

	/**
	 * Get the step for playing. This method returns some more information like length of pattern to allow the
	 * arbitrator to manage the pattern flow
	 *
	 * @param index is the step index
	 * @return a step meta data
	 */
	public ArpStepMetaData getArpStepForPlaying(int index) {
		switch (_repeating) {
			case REPEATING_UP:
				_isGoingDown= false;

				//shift at the beginning of the pattern
				if (index == 0)
					performShift();

				// The offset is captured before this step is integrated, so a step's own tone
				// affects only the steps after it.
				ArpStepMetaData res= new ArpStepMetaData(_steps[index], (index == 0), _length, _shifting + _integrating,
						(_mode != 0));
				performIntegrating(_steps[index]);
				return res;

			case REPEATING_UP_DOWN:
				if (_toggler == 0) {
					_isGoingDown= false;

					if (index == _length - 1)
						_toggler= 1;

					//shift at the beginning of the pattern
					if (index == 0)
						performShift();

					// A full up-down cycle is twice the length. Both end steps repeat at the
					// turns; for length 4 the order is 0 1 2 3 3 2 1 0.
					res= new ArpStepMetaData(_steps[index], (index == 0), _length * 2,
							_shifting + _integrating, (_mode != 0));
					performIntegrating(_steps[index]);
					return res;
				}
				_isGoingDown= true;

				if (index == _length - 1)
					_toggler= 0;

				//no shift on the down pass
				res= new ArpStepMetaData(_steps[_length - 1 - index], false, _length * 2,
						_shifting + _integrating, (_mode != 0));
				performIntegrating(_steps[_length - 1 - index]);
				return res;

			case REPEATING_DOWN:
				_isGoingDown= true;

				//shift at the beginning of the pattern
				if (index == 0)
					performShift();

				// Steps play in reverse; for length 4, index 0 plays step 3.
				res= new ArpStepMetaData(_steps[_length - 1 - index], index == 0, _length, _shifting
						+ _integrating, (_mode != 0));
				performIntegrating(_steps[_length - 1 - index]);
				return res;

			case REPEATING_RANDOM:
				_isGoingDown= false;

				//shift at the beginning of the pattern
				if (index == 0)
					performShift();

				// nextFloat() is in [0, 1), so the index stays within 0 to _length - 1.
				ArpStep step= _steps[(int)(RANDOM.nextFloat() * _length)];
				res= new ArpStepMetaData(step, index == 0, _length, _shifting + _integrating,
						(_mode != 0));
				performIntegrating(step);
				return res;
		}
		// An unknown repeating value yields null.
		return null;
	}

	/**
	 * Move shiftings per bar
	 */
	public void performShift() {
		// The first shift after a start or reset is skipped, so the first bar plays unshifted.
		if (_shiftingBegins) {
			_shiftingBegins= false;
			return;
		}

		_shifting+= _shiftingStep;
		// The accumulated shift is clamped to the range -200 to 200.
		if (_shifting > 200)
			_shifting= 200;
		if (_shifting < -200)
			_shifting= -200;
	}

	/**
	 * Adapt shifting by integrating new / old value
	 *
	 * @param step is the most recent arb step that has been processed
	 */
	private void performIntegrating(ArpStep step) {
		switch (_mode) {
			case MODE_NORMAL:
				// Normal mode keeps the accumulated offset at zero.
				_integrating= 0;
				break;
			case MODE_INTEGRAL:
				//always try to add step value, hence, drift up
				_integrating+= step.getRelativeTone();
				break;
			case MODE_INTEGRAL_MINUS:
				//always subtract step value, hence, drift down
				_integrating-= step.getRelativeTone();
				break;
		}
	}

	/**
	 * Is the step currently going down or up?
	 *
	 * @return true if down
	 */
	public boolean isGoingDown() {
		return _isGoingDown;
	}

	public int getLength() {
		return _length;
	}

	public void setLength(int length) {
		_length= length;
		// The length is clamped to 1 to 16; for example, 0 becomes 1 and 20 becomes 16.
		if (_length < 1)
			_length= 1;
		if (_length > PATTERN_MAX_LENGTH)
			_length= PATTERN_MAX_LENGTH;
	}

	public byte getRepeating() {
		return _repeating;
	}

	public void setRepeating(byte repeating) {
		_repeating= repeating;
		// Restarts an up-down pattern on its up pass.
		_toggler= 0;
	}

	public int getShiftingStep() {
		return _shiftingStep;
	}

	public void setShiftingStep(int shiftingStep) {
		_shiftingStep= shiftingStep;
	}

	/**
	 * Reset variables on start
	 */
	public void start() {
		_toggler= 0;

		resetShifting();
	}

	public void resetShifting() {
		_shifting= 0;
		_integrating= 0;
		_shiftingBegins= true;
	}

	/**
	 * Calculate the tie count for each step
	 */
	public void calculateTieCounts() {
		// For each tone step, this counts the consecutive tie steps after it and before it,
		// wrapping around the pattern, with at most _length - 1 each way. For tone, tie, tie,
		// tone, step 0 gets 2 forward and 0 backward, and step 3 gets 0 forward and 2 backward.
		for (int i= 0; i < _length; i++) {
			if (_steps[i].isTypeTone()) {
				//ties following the step (going up)
				int count= 0;
				int k= i;
				for (int j= 0; j < _length - 1; j++) {
					k++;
					if (k >= _length)
						k= 0;
					if (_steps[k].isTypeTie()) {
						count++;
					} else {
						break;
					}
				}
				_steps[i].setTieCount(false, count);

				//ties preceding the step (going down)
				count= 0;
				k= i;
				for (int j= 0; j < _length - 1; j++) {
					k--;

					if (k < 0)
						k= _length - 1;

					if (_steps[k].isTypeTie()) {
						count++;
					} else {
						break;
					}
				}
				_steps[i].setTieCount(true, count);

			}
		}
	}

	/**
	 * Get mode
	 *
	 * @return the operation mode
	 */
	public byte getMode() {
		return _mode;
	}

	/**
	 * Set mode
	 *
	 * @param mode is the operation mode
	 */
	public void setMode(byte mode) {
		_mode= mode;
	}


	/**
	 * Initialize the pattern with default values
	 */
	public void init() {
		// This is overwritten below by the default pattern's length.
		_length= 16;
		_repeating= REPEATING_UP;
		_mode= MODE_NORMAL;

		_toggler= 0;

		_shifting= 0;
		_integrating= 0;
		_shiftingStep= 0;
		_shiftingBegins= true;
		// All 16 steps are cleared, so steps beyond the default length are blank.
		for (int i= 0; i < PATTERN_MAX_LENGTH; i++)
			_steps[i].init();

		//read default patterns
		_length= DEFAULT_PATTERNS[_index].length;
		for (int i= 0; i < _length; i++) {
			_steps[i].setTypeTone();
			_steps[i].setRelativeTone(DEFAULT_PATTERNS[_index][i]);
			_steps[i].setRelativeLength(1.0f);
		}

		// Tie counts must be recomputed whenever the steps or the length change.
		calculateTieCounts();
	}

	/**
	 * Save Arp Pattern
	 *
	 * @param out is the output file
	 */
	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		if (!"".equals(prefix) && !prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix must end with '.'");

		//pattern global values
		out.writeByte(prefix + "length", (byte)_length);
		out.writeByte(prefix + "repeating", _repeating);
		// This is stored as a byte, so shift steps outside -128 to 127 wrap; for example, 200 is
		// saved as -56.
		out.writeByte(prefix + "shiftingStep", (byte)_shiftingStep);
		out.writeByte(prefix + "mode", _mode);

		//steps
		out.writeByte(prefix + "maxPatternLength", (byte)PATTERN_MAX_LENGTH);
		for (int i= 0; i < PATTERN_MAX_LENGTH; i++)
			_steps[i].save(prefix + "step" + (i + 1) + ".", out);
	}

	public void load(StreamReader in, int format, boolean set) throws IOException {
		//pattern global values
		byte bt= in.readByte();
		if (set)
			_length= bt;
		// Older formats default to 0, which means up repetition, no shift and normal mode.
		bt= (format >= 42) ? in.readByte() : 0;
		if (set)
			_repeating= bt;

		bt= (format >= 64) ? in.readByte() : 0;
		if (set)
			_shiftingStep= bt;

		bt= (format >= 67) ? in.readByte() : 0;
		if (set)
			_mode= bt;

		//steps
		int count= in.readByte();
		for (int i= 0; i < count; i++)
			_steps[i].load(in, format, set);

		// Recomputed because the steps and the length were just replaced.
		if (set)
			calculateTieCounts();
	}
}
