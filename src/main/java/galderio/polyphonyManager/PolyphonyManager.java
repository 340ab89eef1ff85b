package galderio.polyphonyManager;

/**
 * Class that assists voice pool (polyphonic) management
 */
public class PolyphonyManager
{
    /**
     * Constructor of manager.
     */
    public PolyphonyManager(IPolyphonyVoice[] voices) {
        this(voices, false);
    }

    /**
     * Constructor of manager.
     */
    public PolyphonyManager(IPolyphonyVoice[] voices, boolean stopNotesByVelocity)
    {
        _stopNotesByVelocity = stopNotesByVelocity;
        // MAX_VALUE lets min() in setVoices take the array length on the first call; later calls
        // can only lower the count.
        _voiceCount = Integer.MAX_VALUE;
        _voiceCounterManager = new VoiceCounterManager(this);
        _voiceCounterManager.setMaxTotalVoiceCount(_voiceCount);

        setVoices(voices);
    }

    /**
     * Method used to start a new hit.
     * If the skipGroup of the new hit is equal to the skipGroup of another hit that
     * belongs to the same Timbre is playing the method returns null and doesn't
     * play this note.
     *
     * @param timbreId      timbre identifier (voice provider should be able to find used loaded resources
     *                      from this data). Most easily this parameter can be used as timbre id (program id in midi).
     * @param priority      core specific priority value. Voice with lower priority can be stopped before voice with
     *                      higher priority is stopped.
     * @param hit           hit played to start the voice with.
     * @param voiceHoldMode parameter that defines if the lifecycle of this voice is bound of being pressed or not.
     * @param stopGroup     voice start stops other playing voices of the same timbre with the same stopGroup.
     * @param skipGroup     this provides possibility to mute the voice based on the fact that voice with
     *                      the same skip group parameter is playing.
     *
     * @return voice whose start method has been called, or null.
     */
    public synchronized IPolyphonyVoice startNote(int timbreId, int priority, Hit hit, HoldModes voiceHoldMode, int stopGroup, int skipGroup)
    {
        // With no voices, no note is started.
        if (_voiceCount == 0)
            return null;

        // States are read once, so every search below sees the same snapshot.
        int[] states = new int[_voiceCount];

        for (int i = 0; i < _voiceCount; i++) {
            states[i] = _voices[i].getState();
        }

        // A negative skipGroup disables skipping. Only a playing voice blocks; a releasing one
        // does not.
        if (skipGroup >= 0) {
            for (int i = 0; i < _voiceCount; i++) {
                if (_voiceTimbreId[i] == timbreId && _voiceInSkipGroup[i] == skipGroup) {
                    if (states[i] == PolyphonyManager.STATE_PLAYING) return null;
                }
            }
        }

        // Counted only in the finished-voice pass, but reported from every branch.
        int playingVoiceCount = 0;
        int found;
        long minTime;

        // find the oldest finished voice first
        {
            found = -1;
            minTime = Long.MAX_VALUE;

            // Smallest start time means oldest. If canPlay refuses, null is returned without
            // trying other voices.
            for (int i = 0; i < _voiceCount; i++) {
                if (states[i] == PolyphonyManager.STATE_FINISHED && _voiceStartTime[i] < minTime) {
                    found = i;
                    minTime = _voiceStartTime[i];
                }

                if (states[i] != PolyphonyManager.STATE_FINISHED) {
                    playingVoiceCount++;
                }
            }

            if (found != -1) {
                boolean b = startNoteRut(found, timbreId, priority, hit, voiceHoldMode, stopGroup, skipGroup, false);
                // Includes the voice just started.
                if (b) playingVoiceCount++;
                _voiceCounterManager.setMaxUsedVoiceCount(playingVoiceCount);
                return b ? _voices[found] : null;
            }
        }

        // find releasing voice and try steal from them
        {
            // A releasing voice is reused without stopUnimportant; stealing it is reported as low
            // polyphony.
            found = -1;
            minTime = Long.MAX_VALUE;
            for (int i = 0; i < _voiceCount; i++) {
                if (states[i] == PolyphonyManager.STATE_RELEASING && _voiceStartTime[i] < minTime) {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
            if (found != -1) {
                boolean b = startNoteRut(found, timbreId, priority, hit, voiceHoldMode, stopGroup, skipGroup, false);
                _voiceCounterManager.setMaxUsedVoiceCount(playingVoiceCount);
                if (b) _voiceCounterManager.wasLowPolyphony();
                return b ? _voices[found] : null;
            }
        }


        // find sustained held voice and try steal from them
        {
            found = -1;
            minTime = Long.MAX_VALUE;
            for (int i = 0; i < _voiceCount; i++) {
                // Unpressed voices kept alive by HOLD_FREE or by the pedal; HOLD_STRICT voices are
                // not taken here.
                if ((!_extendedVoiceState[i]._isPressed) && (_extendedVoiceState[i]._shouldBeHeldFree || _extendedVoiceState[i]._isSustained) && _voiceStartTime[i] < minTime) {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
            if (found != -1) {
                boolean b = startNoteRut(found, timbreId, priority, hit, voiceHoldMode, stopGroup, skipGroup, true);
                _voiceCounterManager.setMaxUsedVoiceCount(playingVoiceCount);
                if (b) _voiceCounterManager.wasLowPolyphony();
                return b ? _voices[found] : null;
            }
        }


        // find voices with priority less than parameter and try steal from them
        {
            found = -1;
            minTime = Long.MAX_VALUE;
            // This pass and the two after it ignore voice state. Their order prefers lower
            // priority, then equal priority, then any voice.
            for (int i = 0; i < _voiceCount; i++) {
                if (_voicePriority[i] < priority && _voiceStartTime[i] < minTime) {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
        }

        // find voices with priority equal to parameter and steal
        if (found == -1) {
            found = -1;
            minTime = Long.MAX_VALUE;
            for (int i = 0; i < _voiceCount; i++) {
                if (_voicePriority[i] == priority && _voiceStartTime[i] < minTime) {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
        }

        // try steal of any voice
        if (found == -1) {
            found = -1;
            minTime = Long.MAX_VALUE;
            for (int i = 0; i < _voiceCount; i++) {
                // Every start time is below Long.MAX_VALUE, so found is always set here when
                // _voiceCount > 0.
                if (_voiceStartTime[i] < minTime) {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
        }

        // Returns null if the chosen voice refuses the hit.
        boolean b = startNoteRut(found, timbreId, priority, hit, voiceHoldMode, stopGroup, skipGroup, true);
        _voiceCounterManager.setMaxUsedVoiceCount(playingVoiceCount);
        if (b) _voiceCounterManager.wasLowPolyphony();
        return b ? _voices[found] : null;
    }

    /**
     * Starts fading the oldest pressed voice with the same key value
     * (and the same velocity first, if stopping by velocity is enabled).
     *
     * @param timbreId timbre identifier
     * @param hit      @see Hit class
     */
    public synchronized void stopNote(int timbreId, Hit hit) {
        // find voice with the same velocity, key id and parameters
        if (_stopNotesByVelocity) {
            // Velocities are compared with exact float equality; if nothing matches, the key-only
            // search below runs.
            int found = -1;
            long minTime = Long.MAX_VALUE;
            // getKey throws for out-of-range hits.
            int tone = hit.getKey();
            float velocity = hit.getVelocity();
            for (int i = 0; i < _voiceCount; i++) {
                if ((_voiceTimbreId[i] == timbreId) && _extendedVoiceState[i]._isPressed && (_voiceTone[i] == tone) && (_voiceVelocity[i] == velocity) && _voiceStartTime[i] < minTime)
                {
                    minTime = _voiceStartTime[i];
                    found = i;
                }
            }
            if (found != -1) {
                releaseNoteRut(found, timbreId, hit);
                return;
            }
        }

        // find voice with the same key id and parameters
        int found = -1;
        long minTime = Long.MAX_VALUE;
        int tone = hit.getKey();

        // Only the oldest pressed matching voice is released.
        for (int i = 0; i < _voiceCount; i++) {
            if ((_voiceTimbreId[i] == timbreId) && _extendedVoiceState[i]._isPressed && (_voiceTone[i] == tone) && (_voiceStartTime[i] < minTime))
            {
                minTime = _voiceStartTime[i];
                found = i;
            }
        }
        if (found != -1) {
            releaseNoteRut(found, timbreId, hit);
        }
    }

    /**
     * Releases the hit where hit.getKey() == key and "is pressed"
     * This method is used to release a sound from a key that is or was pressed
     *
     * @param timbreId timbre identifier
     * @param hit      hit. Only key parameter is used.
     */
    public synchronized void releaseAllNotes(int timbreId, Hit hit)
    {
        int tone = hit.getKey();
        for (int i = 0; i < _voiceCount; i++) {
            // Unlike stopNote, this releases every match and checks live state.
            if (_voiceTimbreId[i] == timbreId && _extendedVoiceState[i]._isPressed && _voices[i].getState() == PolyphonyManager.STATE_PLAYING && _voiceTone[i] == tone) {
                releaseNoteRut(i, timbreId, hit);
            }
        }
    }

    /**
     * Releases all the notes of a timbre, reseting the state of the
     * sustain, and ignoring hits from all the keys (changing the state)
     *
     * @param timbreId timbre identifier
     * @param velocity release velocity
     */
    public synchronized void releaseAllNotes(int timbreId, float velocity)
    {
        // The pedal is cleared first, so releaseNoteRut stops voices instead of sustaining them.
        setSustainPedalState(timbreId, false);
        for (int i = 0; i < _voiceCount; i++) {
            if (_voiceTimbreId[i] == timbreId && _extendedVoiceState[i]._isPressed && _voices[i].getState() == PolyphonyManager.STATE_PLAYING) {
                releaseNoteRut(i, timbreId, new Hit(_voiceTone[i], velocity));
            }
        }
    }

    /**
     * Sustain is set for voices with certain timbreId.
     * If sustain is turned off all notes that are held by sustain are released.
     */
    public synchronized void setSustain(int timbreId, boolean isSustain, float velocity)
    {
        // Repeated values do nothing. Only switching off stops voices, and held voices stay.
        if (getSustainPedalState(timbreId) != isSustain) {
            setSustainPedalState(timbreId, isSustain);
            if (!isSustain) {
                // turn sustained but not held voices off
                for (int i = 0; i < _voiceCount; i++) {
                    if ((!_extendedVoiceState[i]._isPressed) && (!_extendedVoiceState[i]._shouldBeHeldFree) && (!_extendedVoiceState[i]._shouldBeHStrict) && (_extendedVoiceState[i]._isSustained) && _voiceTimbreId[i] == timbreId) {
                        _voices[i].stop(new Hit(_voiceTone[i], velocity));
                    }
                }
            }
        }
    }

    /**
     * Bookkeeping such as tone, timbre and start time is kept; only the pedal and press flags are
     * cleared.
     */
    public synchronized void hardStop() {
        int count = _sustainPedalStates.length;
        for (int i = 0; i < count; i++) {
            _sustainPedalStates[i] = false;
        }

        for (int i = 0; i < _voiceCount; i++) {
            _voices[i].stopUnimportant();
            _extendedVoiceState[i].reset();
            _voices[i].hardStop();
        }
    }

    public synchronized void changeVoiceCount(int voiceCount)
    {
        // Silences the voices under the old count; the second call covers the new count.
        hardStop();

        // Must not exceed the length of the voices array, because loops index _voices up to it.
        _voiceCount = voiceCount;
        _voiceCounterManager.setMaxTotalVoiceCount(_voiceCount);

        hardStop();
    }

    public final synchronized void setVoices(IPolyphonyVoice[] voices) {
        // Resets all per-voice bookkeeping, but keeps the _time counter and pedal states.
        _voices = voices;
        _voiceCount = Math.min(voices.length, _voiceCount);
        _voiceCounterManager.setMaxTotalVoiceCount(_voiceCount);

        // _voiceCount may change later, so the state arrays are sized by all voices
        _extendedVoiceState = new ExtendedVoiceStates[voices.length];
        _voiceTone = new int[voices.length];
        _voiceVelocity = new float[voices.length];
        _voiceStartTime = new long[voices.length];
        _voiceTimbreId = new int[voices.length];
        _voicePriority = new int[voices.length];
        _voiceInStopGroup = new int[voices.length];
        _voiceInSkipGroup = new int[voices.length];

        for (int i = 0; i < voices.length; i++) {
            _extendedVoiceState[i] = new ExtendedVoiceStates();
            _voiceTone[i] = INVALID_TONE;
            _voiceStartTime[i] = 0;
            // -1 matches no timbre or group passed in with a value of 0 or more.
            _voiceTimbreId[i] = -1;
            _voicePriority[i] = 0;
            _voiceInStopGroup[i] = -1;
            _voiceInSkipGroup[i] = -1;
        }
    }

    public IVoiceCounterManager getVoiceCounterManager() {
        return _voiceCounterManager;
    }

    public int getVoiceCount() {
        return _voiceCount;
    }

    synchronized int[] getVoiceStates() {
        int[] states = new int[_voiceCount];
        for (int i = 0; i < _voiceCount; i++)
            states[i] = _voices[i].getState();
        return states;
    }

    synchronized int getPlayingVoiceCount() {
        int[] states = new int[_voiceCount];
        int playing = 0;
        for (int i = 0; i < _voiceCount; i++) {
            states[i] = _voices[i].getState();
            if (states[i] != PolyphonyManager.STATE_FINISHED) {
                playing++;
            }
        }
        return playing;
    }

    private boolean startNoteRut(int index, int timbreId, int priority, Hit hit, HoldModes voiceHoldMode, int stopGroup, int skipGroup, boolean stopUnimportant)
    {
        // When refused, nothing is changed and false is returned.
        if (_voices[index].canPlay(timbreId, hit)) {

            if (stopUnimportant) {
                // Used when a voice is stolen, to clear it before reuse.
                _voices[index].stopUnimportant();
            }

            if (stopGroup >= 0) {
                for (int i = 0; i < _voiceCount; i++) {
                    // The reset ensures that hold mode and pedal cannot keep these voices; they
                    // are stopped with velocity 0.5.
                    if ((i != index) && (_voiceTimbreId[i] == timbreId) && (_voiceInStopGroup[i] == stopGroup) && _voices[i].getState() == PolyphonyManager.STATE_PLAYING) {
                        _extendedVoiceState[i].reset();
                        _voices[i].stop(new Hit(_voiceTone[i], 0.5f));
                    }
                }
            }

            _extendedVoiceState[index]._isPressed = true;
            _extendedVoiceState[index]._shouldBeHeldFree = (voiceHoldMode == HoldModes.HOLD_FREE);
            _extendedVoiceState[index]._shouldBeHStrict = (voiceHoldMode == HoldModes.HOLD_STRICT);
            _extendedVoiceState[index]._isSustained = false;
            _voiceTone[index] = hit.getKey();
            _voiceVelocity[index] = hit.getVelocity();
            // Strictly increasing, so a lower stamp means an older start.
            _voiceStartTime[index] = ++_time;
            _voiceTimbreId[index] = timbreId;
            _voicePriority[index] = priority;
            _voiceInStopGroup[index] = stopGroup;
            _voiceInSkipGroup[index] = skipGroup;

            // Bookkeeping is already updated, so a voice that throws still counts as started.
            try {
                _voices[index].start(timbreId, hit);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    private void releaseNoteRut(int index, int timbreId, Hit hit)
    {
        // Cleared before the hold check, so a HOLD_FREE voice becomes stealable.
        _extendedVoiceState[index]._isPressed = false;

        // Held voices ignore the release; the pedal-off loop in setSustain never stops them
        // either.
        if (_extendedVoiceState[index].shouldBeHeld()) {
            return;
        }

        // With the pedal down, the voice is marked sustained and setSustain(false) stops it later.
        if (getSustainPedalState(timbreId)) {
            _extendedVoiceState[index]._isSustained = true;
            _voices[index].stopWhileSustain(hit);
        } else {
            _extendedVoiceState[index]._isPressed = false;
            _voices[index].stop(hit);
        }
    }
    
    /**
     * Even this getter grows the array to timbreId + 1; a negative timbreId throws.
     */
    private boolean getSustainPedalState(int timbreId)
    {    	
    	if (timbreId >= _sustainPedalStates.length) {
    		boolean[] temp = new boolean[timbreId + 1];
    		System.arraycopy(_sustainPedalStates, 0, temp, 0, _sustainPedalStates.length);
    		_sustainPedalStates = temp;
    		_sustainPedalStates[timbreId] = false;
    	}
    	
    	return _sustainPedalStates[timbreId];
    }
    
    private void setSustainPedalState(int timbreId, boolean state)
    {    	
    	if (timbreId >= _sustainPedalStates.length) {
    		boolean[] temp = new boolean[timbreId + 1];
    		System.arraycopy(_sustainPedalStates, 0, temp, 0, _sustainPedalStates.length);
    		_sustainPedalStates = temp;
    	}
    	
    	_sustainPedalStates[timbreId] = state;
    }
    
    /**
     * HOLD_OFF follows the key; HOLD_FREE ignores release but can be stolen; HOLD_STRICT also
     * ignores the sustain pedal.
     */
    public enum HoldModes
    {
        HOLD_OFF,
        HOLD_FREE,
        HOLD_STRICT,
    }

    /**
     * Values expected from IPolyphonyVoice.getState.
     */
    public static final int STATE_PLAYING = 0;
    public static final int STATE_RELEASING = 1;
    public static final int STATE_FINISHED = 2;
    /**
     * Outside 0..127, so an unused slot never matches a key.
     */
    public static final int INVALID_TONE = -99999;

    private class ExtendedVoiceStates
    {
        private boolean _isPressed = false;
        private boolean _isSustained = false;
        private boolean _shouldBeHeldFree = false;
        private boolean _shouldBeHStrict = false;

        private ExtendedVoiceStates() {
        }

        private void reset() {
            _isPressed = false;
            _isSustained = false;
            _shouldBeHeldFree = false;
            _shouldBeHStrict = false;
        }

        private boolean shouldBeHeld() {
            return _shouldBeHeldFree || _shouldBeHStrict;
        }
    }

    private long _time = 0;

    private int _voiceCount;
    private IPolyphonyVoice[] _voices;

    private ExtendedVoiceStates[] _extendedVoiceState;
    private int[] _voiceTone;
    private float[] _voiceVelocity;
    private long[] _voiceStartTime;
    private int[] _voiceTimbreId;
    private int[] _voicePriority;
    private int[] _voiceInStopGroup;
    private int[] _voiceInSkipGroup;
    private boolean[] _sustainPedalStates = new boolean[0];

    private final VoiceCounterManager _voiceCounterManager;
    private final boolean _stopNotesByVelocity;
}
