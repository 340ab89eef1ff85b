/*
 * Keeps one sender's copy of the key states and marks every key set since the last getChanged. Two
 * calls for one key before a read give a single entry with the last state. Every method
 * synchronizes on the instance.
 */
package galderio.netSound.receiver;

/** Key enability as one sender knows it, with the keys changed since the sender was last told.
 * setChanged is called from other threads.
 */
class KeyboardEnabilityChanges {

    /** @param keyboardEnability initial state, null means all keys enabled */
    public KeyboardEnabilityChanges(KeyboardEnability keyboardEnability) {
        for (int i = 0; i < KeyboardEnability.KEY_COUNT; ++i) {
            // A snapshot taken at construction; later changes arrive only through setChanged.
            _enabled[i] = (keyboardEnability == null) || keyboardEnability.isEnabled(i);
        }
    }

    public synchronized boolean isEnabled(int index) {
        return _enabled[index];
    }

    public synchronized void setChanged(int index, boolean enabled) {
        _enabled[index] = enabled;
        _changed[index] = true;
    }

    /** Returns the keys changed since the last call and forgets them. */
    public synchronized Result getChanged() {
        // Two passes under one lock: the first counts the marked keys to size the result, and the
        // second fills it and clears the marks. Example: with keys 9 and 5 marked, _indexes is {5,
        // 9}, in ascending order; with none marked, both arrays are empty.
        int count = 0;
        for (int i = 0; i < KeyboardEnability.KEY_COUNT; ++i) {
            if (_changed[i]) {
                ++count;
            }
        }
        Result result = new Result(count);
        count = 0;
        for (int i = 0; i < KeyboardEnability.KEY_COUNT; ++i) {
            if (_changed[i]) {
                _changed[i] = false;
                result._indexes[count] = i;
                result._states[count] = _enabled[i];
                ++count;
            }
        }
        return result;
    }

    public static class Result {
        public final int[] _indexes;
        public final boolean[] _states;

        private Result(int count) {
            _indexes = new int[count];
            _states = new boolean[count];
        }
    }

    private final boolean[] _enabled = new boolean[KeyboardEnability.KEY_COUNT];
    private final boolean[] _changed = new boolean[KeyboardEnability.KEY_COUNT];
}
