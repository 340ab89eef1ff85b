/*
 * Lists the editing tasks as enum constants, each carrying a display description returned by
 * toString, two optional arrays of choice labels and a default index into each array. Tasks hands
 * out the constants in declaration order through values(). Callers use hasParams1/hasParams2 to
 * tell whether a choice list exists, while getParams1/getParams2 always give an array that can be
 * iterated.
 */
package belvaTra;

/**
 * Supported tasks
 */
public class Tasks {
	/**
	 * Tasks are grouped by category.
	 */
	public enum TasksEnum {
		/**
		 * Copy and swap tasks default to source index 0 and target index 1, so the two defaults
		 * pick different slots; for example, COPY_LAYER starts as Layer 1 to Layer 2.
		 */
		COPY_LAYER("Copy layer setting", new String[] { "Layer 1", "Layer 2" }, new String[] { "to Layer 1",
				"to Layer 2" }, 0, 1),
		/**
		 * Both choice lists are null here, so hasParams1/hasParams2 report false and the getters
		 * fall back to the shared empty array; the defaults of 0 then index nothing.
		 */
		SWAP_LAYERS("Swap layers", null, null, 0, 0),

		COPY_FILTER("Copy filter setting", new String[] { "Filter 1", "Filter 2", "Filter 3" }, new String[] {
				"to Filter 1", "to Filter 2", "to Filter 3" }, 0, 1),
		SWAP_FILTERS("Swap filters", new String[] { "Filter 1", "Filter 2", "Filter 3" }, new String[] {
				"with Filter 1", "with Filter 2", "with Filter 3" }, 0, 1),

		COPY_FILTER_ENVELOPE("Copy filter envelope", new String[] { "Envelope A", "Envelope B", "Envelope C" },
				new String[] { "to Envelope A", "to Envelope B", "to Envelope C" }, 0, 1),
		SWAP_FILTER_ENVELOPES("Swap filter envelopes", new String[] { "Envelope A", "Envelope B", "Envelope C" },
				new String[] { "with Envelope A", "with Envelope B", "with Envelope C" }, 0, 1),

		COPY_ARP_PATTERN("Copy ARP pattern", new String[] { "Pattern 1", "Pattern 2", "Pattern 3", "Pattern 4" },
				new String[] { "to Pattern 1", "to Pattern 2", "to Pattern 3", "to Pattern 4" }, 0, 1),
		SWAP_ARP_PATTERNS("Swap ARP patterns", new String[] { "Pattern 1", "Pattern 2", "Pattern 3", "Pattern 4" },
				new String[] { "with Pattern 1", "with Pattern 2", "with Pattern 3", "with Pattern 4" }, 0, 1),
		/**
		 * For shift tasks the second list is a mode rather than a target, and its default 0
		 * selects Active steps.
		 */
		SHIFT_ARP_PATTERN_RIGHT("Shift ARP pattern right", new String[] { "Pattern 1", "Pattern 2", "Pattern 3",
				"Pattern 4" }, new String[] { "Active steps", "All steps" }, 0, 0),
		SHIFT_ARP_PATTERN_LEFT("Shift ARP pattern left", new String[] { "Pattern 1", "Pattern 2", "Pattern 3",
				"Pattern 4" }, new String[] { "Active steps", "All steps" }, 0, 0),

		COPY_DRUM_PATTERN("Copy drum pattern", new String[] { "Pattern 1", "Pattern 2", "Pattern 3", "Pattern 4",
				"Pattern 5", "Pattern 6", "Pattern 7", "Pattern 8" }, new String[] { "to Pattern 1", "to Pattern 2",
				"to Pattern 3", "to Pattern 4", "to Pattern 5", "to Pattern 6", "to Pattern 7", "to Pattern 8" }, 0, 1),
		SWAP_DRUM_PATTERNS("Swap drum patterns", new String[] { "Pattern 1", "Pattern 2", "Pattern 3", "Pattern 4",
				"Pattern 5", "Pattern 6", "Pattern 7", "Pattern 8" }, new String[] { "with Pattern 1",
				"with Pattern 2", "with Pattern 3", "with Pattern 4", "with Pattern 5", "with Pattern 6",
				"with Pattern 7", "with Pattern 8" }, 0, 1),
		SHIFT_DRUM_PATTERN_RIGHT("Shift drum pattern right", new String[] { "Pattern 1", "Pattern 2", "Pattern 3",
				"Pattern 4", "Pattern 5", "Pattern 6", "Pattern 7", "Pattern 8" }, new String[] { "Active steps",
				"All steps" }, 0, 0),
		SHIFT_DRUM_PATTERN_LEFT("Shift drum pattern left", new String[] { "Pattern 1", "Pattern 2", "Pattern 3",
				"Pattern 4", "Pattern 5", "Pattern 6", "Pattern 7", "Pattern 8" }, new String[] { "Active steps",
				"All steps" }, 0, 0);

		/**
		 * Shared zero-length array returned in place of a null list, letting callers loop over
		 * parameters without a null check.
		 */
		private static final String[] NO_TASKS = {};

		private TasksEnum(String name, String[] params1, String[] params2, int defaultParam1, int defaultParam2) {
			_description = name;
			_params1 = params1;
			_params2 = params2;
			_defaultParam1 = defaultParam1;
			_defaultParam2 = defaultParam2;
		}

		/**
		 * Never returns null: a missing list yields NO_TASKS, which differs from a genuinely empty
		 * list only through hasParams1.
		 */
		public String[] getParams1() {
			if (_params1 == null) {
				return NO_TASKS;
			}
			return _params1;
		}

		public String[] getParams2() {
			if (_params2 == null) {
				return NO_TASKS;
			}
			return _params2;
		}

		public boolean hasParams1() {
			return _params1 != null;
		}

		public boolean hasParams2() {
			return _params2 != null;
		}

		public int getDefaultParam1() {
			return _defaultParam1;
		}

		public int getDefaultParam2() {
			return _defaultParam2;
		}

		@Override
		public String toString() {
			return _description;
		}

		private final String _description;

		private final String[] _params1;

		private final String[] _params2;

		private final int _defaultParam1;

		private final int _defaultParam2;
	}

	/**
	 * Filled once per instance from values(), so getTasks returns the same array, in declaration
	 * order, on every call.
	 */
	private final TasksEnum[] _tasks = TasksEnum.values();

	public TasksEnum[] getTasks() {
		return _tasks;
	}
}
