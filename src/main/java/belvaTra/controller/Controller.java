package belvaTra.controller;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.gui.PnlControllers;
import belvaTra.midi.SynthesizerMidiInstrument;

/**
 * The 'Controller' class represents a controller for sound parameter modification
 * with GUI or MIDI commands.
 *
 */
public class Controller {
	/* GUI mapping sources */
	/** No source is mapped for a control */
	public static final int SOURCE_NONE = 0;
	/** Controller triggered from top knob A on GUI */
	public static final int SOURCE_KNOB_A = 1;
	/** Controller triggered from top knob B on GUI */
	public static final int SOURCE_KNOB_B = 2;
	/** Controller triggered from top knob C on GUI */
	public static final int SOURCE_KNOB_C = 3;
	/** Controller triggered from top knob D on GUI */
	public static final int SOURCE_KNOB_D = 4;
	/** Controller triggered from top knob E on GUI */
	public static final int SOURCE_KNOB_E = 5;

	/* MIDI mapping sources */
	/** Controller triggered from bender MIDI event (0xE0) */
	public static final int SOURCE_BENDER = 6;
	/** Controller triggered from volume MIDI event (0xB0,7) */
	public static final int SOURCE_VOLUME = 7;
	/** Controller triggered from aftertouch MIDI event (0xD0) */
	public static final int SOURCE_AFTERTOUCH = 8;
	/** Controller triggered from modulation MIDI event (0xB0,1) */
	public static final int SOURCE_MODULATION = 9;
	/** Controller triggered from breath MIDI event (0xB0,2) */
	public static final int SOURCE_BREATH = 10;
	/** Controller triggered from foot MIDI event (0xB0,4) */
	public static final int SOURCE_FOOT_CONTROLLER = 11;
	/** Controller triggered from expression MIDI event (0xB0,11) */
	public static final int SOURCE_EXPRESSION_CONTROLLER = 12;
	/** Controller triggered from general1 MIDI event (0xB0,16) */
	public static final int SOURCE_GENERAL_CONTROLLER1 = 13;
	/** Controller triggered from general2 MIDI event (0xB0,17) */
	public static final int SOURCE_GENERAL_CONTROLLER2 = 14;
	/** Controller triggered from general3 MIDI event (0xB0,18) */
	public static final int SOURCE_GENERAL_CONTROLLER3 = 15;
	/** Controller triggered from general4 MIDI event (0xB0,19) */
	public static final int SOURCE_GENERAL_CONTROLLER4 = 16;
	/** Controller triggered from sustain pedal MIDI event */
	public static final int SOURCE_SUSTAIN_PEDAL = 17;

	/* affection */
	/** Controller affects only the first layer (logical layer 0) */
	public static final int AFFECTION_LAYER1 = 0;
	/** Controller affects only the second layer (logical layer 1) */
	public static final int AFFECTION_LAYER2 = 1;
	/** Controller affects both layers or other global parameters (e.g. effect unit) */
	public static final int AFFECTION_BOTH_LAYERS = 2;
	
	/** Group of all existing default settings.
	 * <p>This list is important to persist default settings in bank config
	 * files, to know how to map controller ID's to default settings. */
	public enum DefaultSetting {
		/**
		 * EMPTY uses SOURCE_NONE, so it is never registered with any source, although it still
		 * carries a function and a full range.
		 */
		EMPTY(0, 1, 0, SOURCE_NONE, ControllerFunction.FUNCTION_FILTER1_CUTOFF, AFFECTION_BOTH_LAYERS),
		PITCH_BEND(0, 1, 0, SOURCE_BENDER, ControllerFunction.FUNCTION_PITCH_BENDER, AFFECTION_BOTH_LAYERS),
		MODULATION(0, 0.2f, 0, SOURCE_MODULATION, ControllerFunction.FUNCTION_FM_END_LEVEL, AFFECTION_BOTH_LAYERS),
		VOLUME(0, 1, 0, SOURCE_VOLUME, ControllerFunction.FUNCTION_VOLUME, AFFECTION_BOTH_LAYERS);

		/** unitless minimum value of the range */
		private final float _minimum;
		/** unitless maximum value of the range */
		private final float _maximum;
		/** slowness of the transition, 0=no slowness, higher value=slower */
		private final float _slowness;
		/** source ID for controller triggering */
		private final int _source;
		/** function which defines which parameter(s) how are changed by the controller */
		private final ControllerFunction _function;
		/** defines the layer affection of the controller (critical to default settings) */
		private final int _affection;

		/** Constructor
		 * @param minimum unitless minimum value of the range
		 * @param maximum unitless maximum value of the range
		 * @param slowness slowness of the transition, 0=no slowness, higher value=slower
		 * @param source source ID for controller triggering
		 * @param function function which defines which parameter(s) how are changed by the controller
		 * @param affection defines the layer affection of the controller (critical to default settings)
		 */
		private DefaultSetting(float minimum, float maximum,
				float slowness, int source, ControllerFunction function, int affection) {
			_minimum = minimum;
			_maximum = maximum;
			_slowness = slowness;
			_source = source;
			_function = function;
			_affection = affection;
		}
	};
	/** read-only array of controller IDs which addresses layer1 parameters (vol/pan) */
	private static final int[] LAYER1_INDEX = new int[] { 0 };
	/** read-only array of controller IDs which addresses layer2 parameters (vol/pan) */
	private static final int[] LAYER2_INDEX = new int[] { 1 };
	/** read-only array of controller IDs which are for parameters affecting both layers */
	private static final int[] BOTH_LAYERS_INDEXES = new int[] { 0, 1 };
	/** reference to {@link SynthesizerMidiInstrument} which is the instance of a MIDI device used for sound generation */
	private SynthesizerMidiInstrument _midiCommandsListener = null;
	/** reference to {@link PnlControllers} which is the instance of the main GUI component containing all controllers widgets */
	private PnlControllers _pnlControllers = null;
	/** control value which was set last [0...1] => facilitates support of the slow transition on every tick */
	private float _lastNormalValue;
	/** last ranged value where controller stops */
	private float _destinationRangedValue = 0;
	/** last ranged value which was set at the moment */
	private float _lastAppliedRangedValue = 0;
	/** counter to handle only every 10th timer tick */
	private int _tickDivider = 0;
	/** default setting for current controller */
	private final DefaultSetting _defaultSetting;

	/** the unitless minimum value of the range */
	private float _minimum;
	/** the unitless maximum value of the range */
	private float _maximum;
	/** the slowness of the transition, 0=no slowness, higher value=slower */
	private float _slowness;
	/** the source ID for controller triggering */
	private int _source;
	/** the function which defines which parameter(s) how are changed by the controller */
	private ControllerFunction _function = null;
	/** the layer affection of the controller (critical to default settings) */
	private int _affection;

	/** Constructor
	 * @param defaultSetting default setting to init controller with
	 */
	public Controller(DefaultSetting defaultSetting) {
		// Only the default is kept here. All other state stays zero or null until init() or load()
		// runs.
		_defaultSetting = defaultSetting;
	}

	/** Sets references to objects which should be notified about controlling.
	 * @param midiCommandsListener instance of MIDI driver to use for sound generation
	 * @param pnlControllers instance of the main GUI component containing all widgets
	 */
	public void setRequiredReferences(SynthesizerMidiInstrument midiCommandsListener, PnlControllers pnlControllers) {
		_midiCommandsListener = midiCommandsListener;
		_pnlControllers = pnlControllers;
	}

	/** Timer tick for support of the slow transition for the controller. */
	public void tick() {
		// Only every 10th call does any work, which divides the glide rate by ten.
		if (++_tickDivider == 10) {
			_tickDivider = 0;

			// A negative last value marks a controller that has not been driven since its source,
			// function or affection was reset, so the glide stays frozen until control() is called
			// again. Slowness 0 is skipped because control() already applied the value directly.
			if ((_slowness != 0) && (_lastNormalValue >= 0)) {
				if (_lastAppliedRangedValue < _destinationRangedValue) {
					// Each effective tick moves the applied value by 5e-05 / slowness in ranged
					// units, not normalized ones, so functions with wide ranges glide
					// proportionally slower. Example: slowness 0.5 gives a step of 1e-4, so
					// FUNCTION_VOLUME crossing its full 0..1000 range takes 1e7 effective ticks,
					// i.e. 1e8 calls to tick().
					float v = _lastAppliedRangedValue
							+ (5e-05f / _slowness);
					// Clamp so the last step lands exactly on the destination instead of
					// overshooting it.
					if (v > _destinationRangedValue)
						v = _destinationRangedValue;

					applyValue(v);
				} else if (_lastAppliedRangedValue > _destinationRangedValue) {
					float v = _lastAppliedRangedValue
							- (5e-05f / _slowness);
					if (v < _destinationRangedValue)
						v = _destinationRangedValue;

					applyValue(v);
				}
			}
		}
	}

	/** Sets the value of the controlling.
	 * The value is mapped to the range of the controller and the function.
	 * @param normalValue value between 0.0 and 1.0 to set for controlling
	 */
	public void control(float normalValue) {
		float rangedValue = getRangedValue(normalValue);

		// With a slowness set, nothing is applied here. tick() walks the applied value toward the
		// destination stored below.
		if (_slowness == 0)
			applyValue(rangedValue);

		_destinationRangedValue = rangedValue;
		// Kept so recontrol() can remap the same position after the range or slowness changes.
		_lastNormalValue = normalValue;
	}

	/** Broadcasts the value of the controlling to all listening objects.
	 * This method does no transformation to ranges assuming that the controlling value
	 * is already set to a proper range.
	 * @param rangedValue ranged value to set for controlling
	 */
	private void applyValue(float rangedValue) {
		int[] layers;
		// Any affection other than the two single-layer values, including unknown numbers from a
		// loaded bank, addresses both layers.
		switch (_affection) {
		case AFFECTION_LAYER1:
			layers = LAYER1_INDEX;
			break;
		case AFFECTION_LAYER2:
			layers = LAYER2_INDEX;
			break;
		default:
			layers = BOTH_LAYERS_INDEXES;
		}

		// Requires _function to be set, so init() or load() must run first. perform() changes the
		// parameter, and invalidate() then lets the assigned invalider reflect the new value.
		_function.perform(layers, rangedValue);
		_function.invalidate();

		// update PnlControllers state (potentially inconsistent layer data)
		if (_pnlControllers != null)
			_pnlControllers.setChanged();

		// The glide in tick() steps from this value, so it is updated after every application.
		_lastAppliedRangedValue = rangedValue;
	}

	/** Requests setting of the current controlling value.
	 * Must be used if minimum/maximum values are changing. */
	public void recontrol() {
		// Skipped while the value is marked unset (-1), so changing min, max or slowness never
		// re-applies a stale value after a reset.
		if (_lastNormalValue >= 0)
			control(_lastNormalValue);
	}

	/** Maps a controlling value from [0..1] range to the range defined by minimum/maximum values
	 * @param normalValue unranged value to control with
	 * @return ranged parameter value
	 */
	private float getRangedValue(float normalValue) {
		// Two-stage mapping: the controller's min/max first pick a sub-range of [0..1], which is
		// then scaled into the function's own range. Example: the MODULATION default (min 0, max
		// 0.2) with input 0.5 gives temp 0.1, and FM_END_LEVEL's range 0..1 turns that into 0.1.
		// Nothing is clamped, so a min/max outside [0..1] reaches beyond the function range.
		float temp = _minimum + (normalValue * (_maximum - _minimum));
		return _function._rangeBottom + (temp * (_function._rangeTop - _function._rangeBottom));
	}

	/** Getter for the unitless minimum value of the range */
	public float getMinimum() {
		return _minimum;
	}

	/** Setter for the unitless minimum value of the range
	 * @param minimum value to set for the minimum
	 */
	public void setMinimum(float minimum) {
		_minimum = minimum;
		recontrol();

		if (_pnlControllers != null)
			_pnlControllers.setChanged();
	}

	/** Getter for the unitless maximum value of the range */
	public float getMaximum() {
		return _maximum;
	}

	/** Setter for the unitless maximum value of the range
	 * @param maximum value to set for the maximum
	 */
	public void setMaximum(float maximum) {
		_maximum = maximum;
		recontrol();

		if (_pnlControllers != null)
			_pnlControllers.setChanged();
	}

	/** Getter for the slowness of the transition. */
	public float getSlowness() {
		return _slowness;
	}

	/** Setter for the slowness of the transition.
	 * @param slowness value to set (0=none, higher value=slower) */
	public void setSlowness(float slowness) {
		_slowness = slowness;
		recontrol();

		if (_pnlControllers != null)
			_pnlControllers.setChanged();
	}

	/** Setter for controller triggering source.
	 * @param source controllers ID to set
	 * @param fromGui <code>true</code> - GUI widget requests the change,
	 * so this change is new PnlControllers state (baseline for optional comparison)
	 * <code>false</code> - an action from outside requests a change (e.g. preset load)
	 * so state change must be explicitly stored later for later comparison (so no save at this point)
	 */
	public void setSource(int source, boolean fromGui) {
		// cleanup old source
		if (_midiCommandsListener != null)
			_midiCommandsListener.removeController(this);
		// Unregister from both sides first so a controller is bound to at most one source.
		// SOURCE_NONE and any unlisted value end up bound to nothing.
		if (_pnlControllers != null)
			_pnlControllers.removeController(this);

		// register new source
		_source = source;
		// Without references from setRequiredReferences(), this switch registers nothing, so that
		// call must come before init() or load().
		switch (_source) {
		case SOURCE_KNOB_A:
			if (_pnlControllers != null)
				_pnlControllers.addKnobAController(this);
			break;

		case SOURCE_KNOB_B:
			if (_pnlControllers != null)
				_pnlControllers.addKnobBController(this);
			break;

		case SOURCE_KNOB_C:
			if (_pnlControllers != null)
				_pnlControllers.addKnobCController(this);
			break;

		case SOURCE_KNOB_D:
			if (_pnlControllers != null)
				_pnlControllers.addKnobDController(this);
			break;

		case SOURCE_KNOB_E:
			if (_pnlControllers != null)
				_pnlControllers.addKnobEController(this);
			break;

		case SOURCE_BENDER:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addBenderController(this);
			break;

		case SOURCE_VOLUME:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addVolumeController(this);
			break;

		case SOURCE_AFTERTOUCH:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addAftertouchController(this);
			break;

		case SOURCE_MODULATION:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addModulationController(this);
			break;

		case SOURCE_BREATH:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addBreathController(this);
			break;

		case SOURCE_FOOT_CONTROLLER:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addFootController(this);
			break;

		case SOURCE_EXPRESSION_CONTROLLER:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addExpressionController(this);
			break;

		case SOURCE_GENERAL_CONTROLLER1:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addGeneral1Controller(this);
			break;

		case SOURCE_GENERAL_CONTROLLER2:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addGeneral2Controller(this);
			break;

		case SOURCE_GENERAL_CONTROLLER3:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addGeneral3Controller(this);
			break;

		case SOURCE_GENERAL_CONTROLLER4:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addGeneral4Controller(this);
			break;

		case SOURCE_SUSTAIN_PEDAL:
			if (_midiCommandsListener != null)
				_midiCommandsListener.addSustainPedalController(this);
			break;
		}

		// Only GUI-originated changes mark the panel. For preset loads the caller stores the new
		// baseline later.
		if (fromGui && (_pnlControllers != null))
			_pnlControllers.setChanged();

		// A value received from the previous source is not carried over. recontrol() and tick()
		// stay idle until the new source sends one.
		_lastNormalValue = -1;
	}

	/** Getter for controller triggering source.
	 * @return controller ID */
	public int getSource() {
		return _source;
	}

	/** Setter for function for controller triggering. */
	public void setFunction(ControllerFunction function) {
		_function = function;
		// The old normalized value belonged to the previous mapping and is not re-applied with the
		// new function.
		_lastNormalValue = -1;

		if (_pnlControllers != null)
			_pnlControllers.setChanged();
	}

	/** Getter for function for controller triggering. */
	public ControllerFunction getFunction() {
		return _function;
	}

	/** Setter for affection for controller triggering. */
	public void setAffection(int affection) {
		_affection = affection;
		_lastNormalValue = -1;

		if (_pnlControllers != null)
			_pnlControllers.setChanged();
	}

	/** Getter for affection for controller triggering. */
	public int getAffection() {
		return _affection;
	}

	/** Initializes controller with defined default setting. */
	public void init() {
		// Fields are copied directly instead of through the setters, so nothing is applied and no
		// panel change is reported.
		_minimum = _defaultSetting._minimum;
		_maximum = _defaultSetting._maximum;
		_slowness = _defaultSetting._slowness;
		setSource(_defaultSetting._source, false);
		_function = _defaultSetting._function;
		_affection = _defaultSetting._affection;
		// setSource() already marks the value unset. It is repeated here so the state after init()
		// does not depend on that.
		_lastNormalValue = -1;
	}

	/** Stores controllers properties to a bank config file.
	 * @param prefix prefix for a key name of the property, optionally ending with a '.' character
	 * e.g. 'fx1.val1.controller2.' shows that controller data for 2nd controller for 1st value for 1st layer follows
	 * @param out writer object to write properties through
	 * @throws IOException if cannot write data to stream
	 */
	public void save(String prefix, ConfigWriter out) throws IOException {
		// An empty prefix yields bare keys. Otherwise keys read like 'fx1.val1.controller2.min'.
		if (!("".equals(prefix) || prefix.endsWith(".")))
			throw new IllegalArgumentException("Prefix must end with '.'");

		out.writeFloat(prefix + "min", _minimum);
		out.writeFloat(prefix + "max", _maximum);
		out.writeFloat(prefix + "slowness", _slowness);
		// Source, function ID and affection are stored as single bytes, so they must stay within
		// -128..127 to round-trip.
		out.writeByte(prefix + "source", (byte) _source);
		out.writeByte(prefix + "function", (byte) _function._id);
		out.writeByte(prefix + "affection", (byte) _affection);
	}

	/** Loads controllers properties from a stream of data.
	 * @param in stream to read data from
	 * @param format the format of stored data
	 * @param set <code>true</code> sets current properties from loaded data,
	 * <code>false</code> allows to skip data without any action
	 * @throws IOException if cannot read data from stream
	 */
	public void load(StreamReader in, int format, boolean set) throws IOException {
		// Formats below 57 hold no controller data, so nothing is read and the defaults are
		// applied. Formats below 68 store no slowness, and it is then taken as 0.
		if (format >= 57) {
			float f = in.readFloat();
			if (set)
				_minimum = f;

			f = in.readFloat();
			if (set)
				_maximum = f;

			f = format >= 68 ? in.readFloat() : 0;
			if (set)
				_slowness = f;

			// Values are read even when set is false, so the stream position stays aligned for the
			// data that follows. Fields are consumed in the order min, max, slowness, source,
			// function, affection.
			byte bt = in.readByte();
			if (set)
				setSource(bt, false);

			bt = in.readByte();
			// Throws IllegalArgumentException for an ID that no function has. The check only runs
			// when set is true.
			if (set)
				_function = ControllerFunction.getFunctionById(bt);

			bt = in.readByte();
			if (set)
				_affection = bt;

		} else {
			if (set) {
				_minimum = _defaultSetting._minimum;
				_maximum = _defaultSetting._maximum;
				_slowness = _defaultSetting._slowness;
				setSource(_defaultSetting._source, false);
				_function = _defaultSetting._function;
				_affection = _defaultSetting._affection;
			}
		}

		if (set)
			_lastNormalValue = -1;
	}
}
