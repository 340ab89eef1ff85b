package galderio.netSound.structures;

/**
 * Instances of this class are used for properties which are sent as 'name:value' telegrams 
 * in NetSound's binary protocol.
 * <br><br>
 * Instances of this class are immutable and are thread-safe.
 */
public class EntryOfProperties
{
    /**
     * Constructor for un-registered property.
     * @param name the name
     * @param value the value
     * @throws NullPointerException if name or value is null
     * @throws IllegalArgumentException if prefix of name is "$"
     */
    public EntryOfProperties(String name, String value)
    {
        // The null check has to come before startsWith(), which would otherwise throw on a null
        // name without this message.
        if (name == null)
        {
            throw new NullPointerException("Property name cannot be null");
        }
        // Names starting with "$" are reserved for registered properties. Those are built only
        // through the package-private constructor, so passing "$Error" here throws.
        if (name.startsWith(REGISTERED_NAME_PREFIX))
        {
            throw new IllegalArgumentException("Cannot add property with prefix '" + REGISTERED_NAME_PREFIX + "' - this is reserved for registered properties");
        }
        // The value is checked after the prefix, so a "$" name with a null value throws
        // IllegalArgumentException, not NullPointerException.
        if (value == null)
        {
            throw new NullPointerException("Property value cannot be null");
        }

        _name = name;
        _value = value;
    }

    /**
     * Constructor for registered properties; the name prefix is not checked.
     * @param name the name
     * @param value the value
     * @param dummy unused, only distinguishes this constructor
     */
    EntryOfProperties(String name, String value, int dummy)
    {
        // This constructor skips the "$" prefix check. The factory methods, the constants and
        // PropertiesAsData.create() use it, so decoded names with any prefix are accepted. Null
        // name or value still throws.
        if (name == null)
        {
            throw new NullPointerException("Property name cannot be null");
        }
        if (value == null)
        {
            throw new NullPointerException("Property value cannot be null");
        }

        _name = name;
        _value = value;
    }

    
    /**
     * Creates 'Application name' registered property.
     * @param applicationName application name
     */
    public static EntryOfProperties createApplicationNameProperty(String applicationName)
    {
        // A null applicationName throws NullPointerException from the constructor.
        return new EntryOfProperties(APPLICATION_NAME_PROPERTY_NAME, applicationName, DUMMY);
    }
    
    /**
     * Creates 'Key enability' registered property.
     * @param keyNumber key number (MIDI note)
     * @param state key state
     */
    public static EntryOfProperties createKeyEnabilityProperty(int keyNumber, int state)
    {
        // The key number becomes part of the name, so each key is its own property. For example,
        // key 60 with state 1 gives "$KeyEnabled60" with value "1".
        return new EntryOfProperties(KEY_ENABILITY_PROPERTY_NAME + keyNumber, "" + state, DUMMY);
    }
    
    /**
     * Creates 'Voice count' registered property.
     * @param voiceCount number of voices
     */
    public static EntryOfProperties createVoiceCountProperty(int voiceCount)
    {
        // Counts are sent as decimal text; for example, 16 voices gives the value "16".
        return new EntryOfProperties(VOICE_COUNT_PROPERTY_NAME, "" + voiceCount, DUMMY);
    }
    
    /**
     * Creates 'Playing voice count' registered property.
     * @param playingVoiceCount number of playing voices
     */
    public static EntryOfProperties createPlayingVoiceCountProperty(int playingVoiceCount)
    {
        return new EntryOfProperties(PLAYING_VOICE_COUNT_PROPERTY_NAME, "" + playingVoiceCount, DUMMY);
    }
    
    /**
     * Creates 'Releasing voice count' registered property.
     * @param releasingVoiceCount number of releasing voices
     */
    public static EntryOfProperties createReleasingVoiceCountProperty(int releasingVoiceCount)
    {
        return new EntryOfProperties(RELEASING_VOICE_COUNT_PROPERTY_NAME, "" + releasingVoiceCount, DUMMY);
    }

    /**
     * Creates 'Max total voice count' registered property.
     * @param maxTotalVoiceCount maximal number of voices
     */
    public static EntryOfProperties createMaxTotalVoiceCountProperty(int maxTotalVoiceCount)
    {
        return new EntryOfProperties(MAX_TOTAL_VOICE_COUNT_PROPERTY_NAME, "" + maxTotalVoiceCount, DUMMY);
    }

    /**
     * Creates 'Max used voice count' registered property.
     * @param maxUsedVoiceCount maximal number of used voices
     */
    public static EntryOfProperties createMaxUsedVoiceCountProperty(int maxUsedVoiceCount)
    {
        return new EntryOfProperties(MAX_USED_VOICE_COUNT_PROPERTY_NAME, "" + maxUsedVoiceCount, DUMMY);
    }
    
    /**
     * Creates 'Low polyphony' registered property.
     * @param lowPolyphony true if low polyphony enabled, else false
     */
    public static EntryOfProperties createLowPolyphonyProperty(boolean lowPolyphony)
    {
        // The boolean is encoded as "1" or "0", not "true" or "false".
        return new EntryOfProperties(LOW_POLYPHONY_PROPERTY_NAME, lowPolyphony ? "1" : "0", DUMMY);
    }
    
    /**
     * Creates 'MIDI queue event count' registered property.
     * @param eventCount number of events in the MIDI queue
     */
    public static EntryOfProperties createMidiQueueEventCountProperty(int eventCount)
    {
        return new EntryOfProperties(MIDI_QUEUE_EVENT_COUNT_PROPERTY_NAME, "" + eventCount, DUMMY);
    }
    
    /**
     * Creates 'Load preset (local)' registered property.
     * @param timbreId timbre ID
     * @param localPresetName local preset name
     */
    public static EntryOfProperties createLoadLocalPresetRequestProperty(int timbreId, final String localPresetName)
    {
        // The value packs two fields as "timbreId:name"; for example, 2 and "Piano" give
        // "2:Piano". String concatenation turns a null name into the text "null" instead of
        // throwing.
        return new EntryOfProperties(LOAD_LOCAL_PRESET_REQUEST_PROPERTY_NAME, "" + timbreId + ":" + localPresetName, DUMMY);
    }
    
    /**
     * Creates 'Load preset (remote)' registered property.
     * @param timbreId timbre ID
     * @param otherDataIndex index of telegram 'other data', must be &gt; 0
     */
    public static EntryOfProperties createLoadRemotePresetRequestProperty(int timbreId, final int otherDataIndex)
    {
        // The index must be 1 or more. The value is "timbreId:index"; for example, 1 and 3 give
        // "1:3".
        if (otherDataIndex < 1)
        {
            throw new IllegalArgumentException();
        }
        return new EntryOfProperties(LOAD_REMOTE_PRESET_REQUEST_PROPERTY_NAME, "" + timbreId + ":" + otherDataIndex, DUMMY);
    }
    
    /**
     * Creates 'Error' registered property.
     * @param message error message
     */
    public static EntryOfProperties createErrorMessageProperty(final String message)
    {
        if (message == null)
        {
            throw new NullPointerException();
        }
        return new EntryOfProperties(ERROR_MESSAGE_PROPERTY_NAME, message, DUMMY);
    }
    
    /**
     * Entries are equal only when both name and value match; null or other types give false. The
     * "$Command" constants differ only by value, so this is the only way to tell them apart.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EntryOfProperties))
        {
            return false;
        }
        EntryOfProperties other = (EntryOfProperties)obj;
        return _name.equals(other._name) && _value.equals(other._value);
    }

    /**
     * The hash combines name and value, which keeps it consistent with equals().
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 47 * hash + (this._name != null ? this._name.hashCode() : 0);
        hash = 47 * hash + (this._value != null ? this._value.hashCode() : 0);
        return hash;
    }

    /**
     * This value only selects the unchecked constructor and is ignored there.
     */
    private static final int DUMMY = 0;
    /**
     * All commands share the name "$Command". Looking one up by name finds any command, so use
     * equals() or containsProperty() to match a specific one.
     */
    public static final EntryOfProperties RESET_INSTRUMENT_COMMAND = new EntryOfProperties("$Command", "ResetInstrument", DUMMY);
    public static final EntryOfProperties ALL_NOTES_OFF_COMMAND = new EntryOfProperties("$Command", "AllNotesOff", DUMMY);
    public static final EntryOfProperties CONTINUOUS_MIDI_DATA_COMMAND = new EntryOfProperties("$Command", "ContinuousMidiData", DUMMY);
    public static final EntryOfProperties EMPTY_MIDI_QUEUE_COMMAND = new EntryOfProperties("$Command", "EmptyMidiQueue", DUMMY);
    public static final EntryOfProperties MIDI_QUEUE_EVENT_COUNT_REQUEST_COMMAND = new EntryOfProperties("$Command", "MidiQueueEventCountRequest", DUMMY);
    public static final EntryOfProperties RESERVE_INSTRUMENT_COMMAND = new EntryOfProperties("$Command", "ReserveInstrument", DUMMY);
    public static final EntryOfProperties RELEASE_INSTRUMENT_COMMAND = new EntryOfProperties("$Command", "ReleaseInstrument", DUMMY);
    public static final EntryOfProperties APPLICATION_NAME_REQUEST_COMMAND = new EntryOfProperties("$Command", "ApplicationNameRequest", DUMMY);
    public static final EntryOfProperties KEYBOARD_ENABILITY_REQUEST_COMMAND = new EntryOfProperties("$Command", "KeyboardEnabilityRequest", DUMMY);
    public static final EntryOfProperties KEYBOARD_ENABILITY_CHANGES_REQUEST_COMMAND = new EntryOfProperties("$Command", "KeyboardEnabilityChangesRequest", DUMMY);
    public static final EntryOfProperties VOICE_ACTUAL_STATISTICS_REQUEST_COMMAND = new EntryOfProperties("$Command", "ActualVoiceStatisticsRequest", DUMMY);
    public static final EntryOfProperties VOICE_MAX_STATISTICS_REQUEST_COMMAND = new EntryOfProperties("$Command", "MaxVoiceStatisticsRequest", DUMMY);
    /**
     * The acknowledgement uses its own name, "$Acknowledgement", so it never matches a "$Command"
     * lookup by name.
     */
    public static final EntryOfProperties INSTRUMENT_RESERVATION_ACKNOWLEDGEMENT = new EntryOfProperties("$Acknowledgement", "InstrumentReservation", DUMMY);
    public static final EntryOfProperties STATUS_REQUEST_COMMAND = new EntryOfProperties("$Command", "StatusRequest", DUMMY);
    /**
     * Status commands carry a colon inside the value itself, for example "Status:Ready".
     */
    public static final EntryOfProperties STATUS_READY_COMMAND = new EntryOfProperties("$Command", "Status:Ready", DUMMY);
    public static final EntryOfProperties STATUS_PAUSED_COMMAND = new EntryOfProperties("$Command", "Status:Paused", DUMMY);
    public static final EntryOfProperties STATUS_LOADING_COMMAND = new EntryOfProperties("$Command", "Status:Loading", DUMMY);
    public static final EntryOfProperties STATUS_ERROR_COMMAND = new EntryOfProperties("$Command", "Status:Error", DUMMY);
    public static final EntryOfProperties CLOSING_COMMAND = new EntryOfProperties("$Command", "Closing", DUMMY);

    public static final String KEY_ENABILITY_PROPERTY_NAME = "$KeyEnabled";
    public static final String APPLICATION_NAME_PROPERTY_NAME = "$ApplicationName";
    public static final String VOICE_COUNT_PROPERTY_NAME = "$VoiceCount";
    public static final String PLAYING_VOICE_COUNT_PROPERTY_NAME = "$PlayingVoiceCount";
    public static final String RELEASING_VOICE_COUNT_PROPERTY_NAME = "$ReleasingVoiceCount";
    public static final String MAX_TOTAL_VOICE_COUNT_PROPERTY_NAME = "$MaxTotalVoiceCount";
    public static final String MAX_USED_VOICE_COUNT_PROPERTY_NAME = "$MaxUsedVoiceCount";
    public static final String LOW_POLYPHONY_PROPERTY_NAME = "$LowPolyphony";
    public static final String MIDI_QUEUE_EVENT_COUNT_PROPERTY_NAME = "$MidiQueueEventCount";
    public static final String LOAD_LOCAL_PRESET_REQUEST_PROPERTY_NAME = "$LoadLocalPresetRequest";
    public static final String LOAD_REMOTE_PRESET_REQUEST_PROPERTY_NAME = "$LoadRemotePresetRequest";
    public static final String ERROR_MESSAGE_PROPERTY_NAME = "$Error";
    /**
     * Every registered name above begins with this prefix. The public constructor rejects it, so
     * callers cannot forge registered entries with it.
     */
    private static final String REGISTERED_NAME_PREFIX = "$";

    /**
     * Both fields are final Strings and never null after construction, which makes instances
     * immutable.
     */
    public final String _name;
    public final String _value;

}
