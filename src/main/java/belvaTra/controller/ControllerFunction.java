package belvaTra.controller;

import java.util.HashSet;
import java.util.Set;

import rentato.knob.Knob;

import belvaTra.PresetFilter;

/** Enumerates functions assigned to controllers.
 * <p>They meaning will be sent to the function as parameter by the controller
 * to apply some actions for a parameter/parameters.
 *
 */
public enum ControllerFunction {
	/**
	 * _id is what Controller.save() writes as a byte and what getFunctionById() resolves, so IDs
	 * must stay unique and unchanged. IDs are not in declaration order, so find the highest used
	 * one before adding a constant. rangeBottom/rangeTop are what a normalized controller value of
	 * 0 and 1 map to.
	 */
	FUNCTION_VOLUME("Main volume", false, 35, 0, 1000),
	FUNCTION_EQUALIZER_BASS("Main bass", false, 66, -20, 20),
	FUNCTION_EQUALIZER_TREBLE("Main treble", false, 67, -20, 20),
	/**
	 * Entries with affecting=false change a global parameter rather than one per layer.
	 */
	FUNCTION_LAYER12_BALANCE("Layer 1/2 balance", false, 53, -1, 1),

	/* FILTER FUNCTIONS */
	/** cutoff frequency (effective_cutoff = cutoff + cutoff_modifier) */
	FUNCTION_FILTER1_CUTOFF("f1 Cutoff", true, 0, -20, 100), /** cutoff frequency for 2nd filter */
	FUNCTION_FILTER2_CUTOFF("f2 Cutoff", true, 1, -20, 100), /** cutoff frequency for 3rd filter */
	FUNCTION_FILTER3_CUTOFF("f3 Cutoff", true, 2, -20, 100),

	/** filter order (1st filter) */
	FUNCTION_FILTER1_ORDER("f1 Order", true, 3, 0, 250), /** filter order (2nd filter) */
	FUNCTION_FILTER2_ORDER("f2 Order", true, 4, 0, 250), /** filter order (3rd filter) */
	FUNCTION_FILTER3_ORDER("f3 Order", true, 5, 0, 250),

	/** filter resonance (1st filter) */
	FUNCTION_FILTER1_RESONANCE("f1 Resonance", true, 6, 0, 5), /** filter resonance (2nd filter) */
	FUNCTION_FILTER2_RESONANCE("f2 Resonance", true, 7, 0, 5), /** filter resonance (3rd filter) */
	FUNCTION_FILTER3_RESONANCE("f3 Resonance", true, 8, 0, 5),

	/** cutoff modifier from envelope (1st filter) */
	FUNCTION_FILTER1_CUTOFF_ENVELOPE_INTENSITY("f1 Cutoff Env. intensity", true, 9, -100, 100), /** cutoff modifier from envelope (2nd filter) */
	FUNCTION_FILTER2_CUTOFF_ENVELOPE_INTENSITY("f2 Cutoff Env. intensity", true, 10, -100, 100), /** cutoff modifier from envelope (3rd filter) */
	FUNCTION_FILTER3_CUTOFF_ENVELOPE_INTENSITY("f3 Cutoff Env. intensity", true, 11, -100, 100),

	/** filter order modifier from envelope (1st filter) */
	FUNCTION_FILTER1_ORDER_ENVELOPE_INTENSITY("f1 Order Env. intensity", true, 12, -250, 250), /** filter order modifier from envelope (2nd filter) */
	FUNCTION_FILTER2_ORDER_ENVELOPE_INTENSITY("f2 Order Env. intensity", true, 13, -250, 250), /** filter order modifier from envelope (3rd filter) */
	FUNCTION_FILTER3_ORDER_ENVELOPE_INTENSITY("f3 Order Env. intensity", true, 14, -250, 250),

	/** filter resonance modifier from envelope (1st filter) */
	FUNCTION_FILTER1_RESONANCE_ENVELOPE_INTENSITY("f1 Reson. Env. intensity", true, 61, -5, 5), /** filter resonance modifier from envelope (2nd filter) */
	FUNCTION_FILTER2_RESONANCE_ENVELOPE_INTENSITY("f2 Reson. Env. intensity", true, 62, -5, 5), /** filter resonance modifier from envelope (3rd filter) */
	FUNCTION_FILTER3_RESONANCE_ENVELOPE_INTENSITY("f3 Reson. Env. intensity", true, 63, -5, 5),

	/** attack time for envelope A */
	FUNCTION_FILTER_ENVELOPE_A_ATTACK_TIME("f.env.A Attack-time", true, 20, 0, 20), /** decay time for envelope A */
	FUNCTION_FILTER_ENVELOPE_A_DECAY_TIME("f.env.A Decay-time", true, 21, 0, 20), /** release time for envelope A */
	FUNCTION_FILTER_ENVELOPE_A_RELEASE_TIME("f.env.A Release-time", true, 22, 0, 20),

	/** time to reach boost value before starting to decay for cutoff freq. modifier envelope B */
	FUNCTION_FILTER_ENVELOPE_B_ATTACK_TIME("f.env.B Attack-time", true, 23, 0, 20), /** time for sustain change for cutoff freq. modifier envelope B */
	FUNCTION_FILTER_ENVELOPE_B_DECAY_TIME("f.env.B Decay-time", true, 24, 0, 20), /** time for decrease to 0 for cutoff freq. modifier envelope B */
	FUNCTION_FILTER_ENVELOPE_B_RELEASE_TIME("f.env.B Release-time", true, 25, 0, 20),

	/** time to reach boost value before starting to decay for cutoff freq. modifier envelope C */
	FUNCTION_FILTER_ENVELOPE_C_ATTACK_TIME("f.env.C Attack-time", true, 58, 0, 20), /** time for sustain change for cutoff freq. modifier envelope C */
	FUNCTION_FILTER_ENVELOPE_C_DECAY_TIME("f.env.C Decay-time", true, 59, 0, 20), /** time for decrease to 0 for cutoff freq. modifier envelope C */
	FUNCTION_FILTER_ENVELOPE_C_RELEASE_TIME("f.env.C Release-time", true, 60, 0, 20),

	/* VDA FUNCTIONS */
	/** attack time for VDA */
	FUNCTION_VDA_ATTACK_TIME("VDA Attack-time", true, 16, 0, 20), /** decay time for VDA */
	FUNCTION_VDA_DECAY_TIME("VDA Decay-time", true, 17, 0, 20), /** release time for VDA */
	FUNCTION_VDA_RELEASE_TIME("VDA Release-time", true, 18, 0, 20),
	/** intensity coefficient for Velocity Sensitivity by VDA */
	FUNCTION_VDA_INTENSITY("VDA Intensity", true, 19, 0, 1),

	/* GENERAL DOUBLE-USE FUNCTIONS */
	/** portamento speed */
	FUNCTION_PORTAMENTO_SPEED("Portamento speed", true, 32, 0, 5),
	/** pitch bender range */
	FUNCTION_PITCH_BENDER("Pitch bender", true, 26, -1, 1),
	/** tone influence (0 => all tones play the same, big number => tones more differ from each other) */
	FUNCTION_TONE_INFLUENCE("Tone influence", true, 68, -1, 2),
	/** semitone range for begin of pitch envelope */
	FUNCTION_PITCH_ENVELOPE_BEGIN("Pitch envelope begin", true, 36, -5, 5), /** semitone range for end of pitch envelope */
	FUNCTION_PITCH_ENVELOPE_END("Pitch envelope end", true, 37, -5, 5), /** delay time (seconds) between descending semitones in the envelope */
	FUNCTION_PITCH_ENVELOPE_INTERVAL("Pitch envelope interval", true, 38, 0, 20),
	/** shift measured in semitones, for custom harmonics generation */
	FUNCTION_HARMONIC_SHIFT("Harmonic shift", true, 27, -5, 5),
	/** constant speed delay for custom harmonic histograms */
	FUNCTION_CUSTOM_HARMONICS_TIME_INTERVAL("Custom harmonics interval", true, 39, 0, 10),
	
	/** Detune value for Supersaw wave */
	FUNCTION_SUPERSAW_DETUNE("Supersaw detune", true, 56, 0, 0.04f),
	/** Maximal pulse-width for 'manual' pulse wave */
	FUNCTION_MANUAL_PULSE_WIDTH("Pulse-width", true, 57, 0, 1),
	/** Velocity sensitivity for pulse-width for 'manual' pulse wave */
	FUNCTION_VEL_SENS_PULSE_WIDTH("Vel.sens.pulse-width", true, 64, -1, 1),
	/** pulse-width modifier from envelope */
	FUNCTION_PULSE_WIDTH_ENVELOPE_INTENSITY("Pulse-width Env. intensity", true, 65, -1, 1),
	
	/* FREQUENCY MODULATOR FUNCTIONS */
	/** MAX_AMPLITUDE for frequency modulator */
	FUNCTION_FM_END_LEVEL("FM intensity end-level", true, 15, 0, 1),
	/** frequency for frequency modulator */
	FUNCTION_FM_FREQUENCY("FM frequency", true, 40, 0, 200),
	
	/* FILTER CUTOFF MODULATION FUNCTIONS */
	/** MAX_AMPLITUDE for cutoff frequency modulation */
	FUNCTION_CUTOFF_MODULATOR_END_LEVEL("Cutoff mod. end-level", true, 41, 0, 100),
	/** frequency for cutoff frequency modulation */
	FUNCTION_CUTOFF_MODULATOR_FREQUENCY("Cutoff mod. frequency", true, 42, 0, 200),
	/** amplitude of MAX noise to apply to the cutoff frequency */
	FUNCTION_CONSTANT_RANDOM_CUTOFF("Constant random cutoff", true, 43, 0, 40),
	
	/* VDA MODULATION FUNCTIONS */
	/** MAX_AMPLITUDE for vda modulation */
	FUNCTION_VDA_MODULATOR_END_LEVEL("VDA modulator end-level", true, 44, 0, 1),
	/** net frequency for vda amplitude modulation */
	FUNCTION_VDA_MODULATOR_FREQUENCY("VDA modulator frequency", true, 45, 0, 200),

	/* EFFECT UNIT FUNCTIONS */
	/** volume ration of distortion effect */
	FUNCTION_DISTORTION_LEVEL("Distortion", false, 28, 0, 1),
	/** volume ration of choruseffect */
	FUNCTION_CHORUS_LEVEL("Chorus eff.ratio", false, 49, 0, 1),
	/** delay between oscillator pulses for chorus effect */
	FUNCTION_CHORUS_SPEED("Chorus speed", false, 29, 0, 30),
	/** volume ration of flanger effect */
	FUNCTION_FLANGER_LEVEL("Flanger eff.ratio", false, 50, 0, 1),
	/** delay between oscillator pulses for flanger effect */
	FUNCTION_FLANGER_SPEED("Flanger speed", false, 30, 0, 1),
	/** feedback of the flanger effect */
	FUNCTION_FLANGER_FEEDBACK("Flanger feedback", false, 31, -0.99f, 0.99f),
	/** volume ration of echo effect */
	FUNCTION_ECHO_LEVEL("Echo eff.ratio", false, 51, 0, 1),
	/** feedback of the echo effect */
	FUNCTION_ECHO_FEEDBACK("Echo feedback", false, 52, 0, 1),

	/* ARPEGGIATOR FUNCTIONS */
	/** ARP main switch */
	FUNCTION_ARP_ENABLE("ARP enable", false, 69, 0, 1),
	/** ARP pattern stop/fill-in switch */
	FUNCTION_ARP_STOP("ARP stop", false, 70, 0, 1),
	/** ARP tempo (bpm) */
	FUNCTION_ARP_TEMPO("ARP tempo", false, 33, 20, 300),
	/** note length of arp pattern */
	FUNCTION_ARP_NOTE_LENGTH("ARP note length", false, 46, 0, 2),
	/** note velocity of arp pattern */
	FUNCTION_ARP_VELOCITY("ARP velocity", false, 47, 0, 1),
	/** pattern type */
	FUNCTION_ARP_PATTERN("ARP pattern", false, 54, 0, 3.99f),
	
	/* DRUMS FUNCTIONS */
	/** drums tempo (bpm) */
	FUNCTION_DRUMS_TEMPO("Drums tempo", false, 34, 20, 300),
	/** drums volume */
	FUNCTION_DRUMS_VOLUME("Drums volume", false, 48, 0, 1),
	/** drums pattern */
	FUNCTION_DRUMS_PATTERN("Drums pattern", false, 55, 0, 7.99f);

	/** Represents function name */
	private final String _name;
	/** Represents layer affection for source knob (critical to default values) */
	private final boolean _affectsLayer;
	/** Represents function unique ID (critical to default values)*/
	public final int _id;
	/** Represents minimal value for controlling */
	public final float _rangeBottom;
	/** Represents maximal value for controlling */
	public final float _rangeTop;

	/** Constructor
	 * @param name function name to put to GUI
	 * @param affecting layer affection of the changed parameter
	 * @param id function unique ID (also critical to default value)
	 * @param rangeBottom minimal value for controlling
	 * @param rangeTop maximal value for controlling
	 */
	ControllerFunction(String name, boolean affecting, int id, float rangeBottom, float rangeTop) {
		_name = name;
		_affectsLayer = affecting;
		_id = id;
		_rangeBottom = rangeBottom;
		_rangeTop = rangeTop;
	}

	/** Getter for layer affection of the changed parameter(s)
	 * @return <code>true</code> - the parameter changed by the controller affects
	 * only the layer where it is used, <code>false</code> - the parameter affects
	 * all layers similarly (usually frees controller to be used on all layers)
	 */
	public boolean isAffectsLayer() {
		// Controller.applyValue() does not consult this flag. It picks the layers from its own
		// affection.
		return _affectsLayer;
	}

	/** The invalider for the controller function */
	private IControllerInvalider _assignedInvalider = null;
	/** The function which is performed by the controller with a value */
	private IControllerPerformer _assignedPerformer = null;

	/** Setter for an invalider object assigned to the controller function
	 * @param invalider invalider object to assigned
	 */
	public void setInvalider(IControllerInvalider invalider) {
		// Each function accepts exactly one invalider until finish(). The duplicate check runs
		// before the null check, so a second call throws IllegalArgumentException even when passed
		// null.
		if (_assignedInvalider != null)
			throw new IllegalArgumentException("Duplicate invalider assignment for controller function '" + name() + "'");
		if (invalider == null)
			throw new NullPointerException();

		_assignedInvalider = invalider;

		// The cross-check runs only for knob invaliders and skips FUNCTION_VOLUME. A knob whose
		// travel differs from this enum's range only gets a warning on stderr, not an exception.
		if (((_assignedInvalider instanceof KnobInvalider)) && (this != FUNCTION_VOLUME)) {
			@SuppressWarnings("resource")
			Knob knob = ((KnobInvalider) _assignedInvalider).getKnob();

			Object[] user = knob.getUserValues();
			float knobMin;
			float knobMax;
			// With user values, the first and last entries are taken as the knob limits and must
			// be Float, or the cast throws ClassCastException. Otherwise the integer limits are
			// scaled by the divider.
			if (user != null) {
				knobMin = (Float) user[0];
				knobMax = (Float) user[user.length - 1];
			} else {
				knobMin = knob.getIntMinimum() / knob.getDivider();
				knobMax = knob.getIntMaximum() / knob.getDivider();
			}

			if (knobMin != _rangeBottom)
				System.err
						.println("Different min.value for controller '" + name() + "': knob has " + knobMin + ", controller has " + _rangeBottom);
			if (knobMax != _rangeTop)
				System.err
						.println("Different max.value for controller '" + name() + "': knob has " + knobMax + ", controller has " + _rangeTop);
		}
	}

	/** Setter for the function which is performed by the controller with a value
	 * @param performer function object to assigned
	 */
	public void setPerformer(IControllerPerformer performer) {
		// Same single-assignment rule as for invaliders, with the duplicate check again coming
		// first.
		if (_assignedPerformer != null)
			throw new IllegalArgumentException("Duplicate performer assignment for controller function '" + name() + "'");
		if (performer == null)
			throw new NullPointerException();

		_assignedPerformer = performer;
	}

	/** Calls invalidate() for corresponding invalider of the knob */
	public void invalidate() {
		// Throws NullPointerException if no invalider is assigned or after finish().
		// checkAssignedInvaliders() is the guard to run beforehand.
		_assignedInvalider.invalidate();
	}

	/** Calls perform(int layer...) for corresponding performer function
	 * @param layers layers where parameter are controlled
	 * @param rangedValue current value for controlling
	 */
	public void perform(int[] layers, float rangedValue) {
		// Throws NullPointerException if no performer is assigned or after finish().
		// checkAssignedPerformers() is the guard to run beforehand.
		_assignedPerformer.perform(layers, rangedValue);
	}

	/** Validates all ControllerFunctions to have a proper component
	 * @param presetFilter instance of current {@link PresetFilter} to find out component to invalidate
	 */
	public static void validateAllComponents(PresetFilter presetFilter) {
		// Every function must have an invalider by now, otherwise validateComponent() fails on the
		// first unassigned one.
		for (ControllerFunction f : ControllerFunction.values())
			f.validateComponent(presetFilter);
	}

	/** Initiates value set by invalider to see real GUI implementation of the precise value */
	private void validateComponent(PresetFilter presetFilter) {
		_assignedInvalider.validate(presetFilter);
	}

	/** Returns the ControllerFunction object by its ID
	 * @param id the ID of the function to return
	 * @return ControllerFunction object with requested ID
	 */
	public static ControllerFunction getFunctionById(int id) {
		// Linear scan returning the first match. Unknown IDs, such as a damaged bank byte, raise
		// IllegalArgumentException rather than returning null.
		for (ControllerFunction f : ControllerFunction.values()) {
			if (f._id == id)
				return f;
		}

		throw new IllegalArgumentException("No such controller function (#" + id + ")");
	}

	/** Checks whether invalider is set for each controller function */
	public static void checkAssignedInvaliders() {
		/* check if all function have an invalider set  */
		for (ControllerFunction f : ControllerFunction.values()) {
			// Checked before the IDs, so a missing invalider is reported first.
			if (f._assignedInvalider == null)
				throw new IllegalArgumentException("No invalider assigned to controller function '" + f.name() + "'");
		}

		/* check for duplicate IDs */
		Set<Integer> ids = new HashSet<Integer>();
		for (ControllerFunction f : ControllerFunction.values()) {
			// A duplicate ID would make the later constant unreachable through getFunctionById(),
			// which returns the first match, and break reloading of saved banks. It is therefore
			// rejected at startup.
			if (ids.contains(f._id))
				throw new IllegalArgumentException("Duplicate controller function ID: '" + f.name() + "', id=" + f._id);
			ids.add(f._id);
		}
	}

	/** Checks whether performer is set for each controller function */
	public static void checkAssignedPerformers() {
		/* check if all functions have a performer set */
		for (ControllerFunction f : ControllerFunction.values()) {
			if (f._assignedPerformer == null)
				throw new IllegalArgumentException("No performer assigned to controller function '" + f.name() + "'");
		}
	}

	/** Allows garbage collection of assigned objects in the end */
	public static void finish() {
		// Afterwards perform(), invalidate() and validateAllComponents() throw
		// NullPointerException, while setInvalider() and setPerformer() accept a fresh assignment.
		for (ControllerFunction f : ControllerFunction.values()) {
			f._assignedPerformer = null;
			f._assignedInvalider = null;
		}
	}

	/** Returns string representation of the function (i.e. its name) */
	@Override
	public String toString() {
		// Returns the GUI label, not name(). Error messages use name(), so they show the constant.
		return _name;
	}
}
