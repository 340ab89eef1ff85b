/*
 * Serves one network sender on the shared instrument. The constructor registers a named instrument
 * user with the manager, takes its MIDI instrument, generator and MIDI queue, and adds a voice
 * counter and keyboard-enability tracking. processReceivedPacket handles each sender packet in a
 * fixed order. First, property commands from the first other-data entry act at once or set request
 * flags. Next, the packet's MIDI messages are queued at times relative to an insert point. Last,
 * when a reply is required, audio is rendered from the generator and packed with the requested
 * properties into the reply, and close undoes the constructor's registrations.
 */
package galderio.netSound.receiver;

import galderio.midi.IMidiInstrument;
import galderio.netSound.NetSoundException;
import galderio.netSound.structures.AudioData;
import galderio.netSound.structures.AudioDataRequest;
import galderio.netSound.structures.EntryOfProperties;
import galderio.netSound.structures.MidiMessageList;
import galderio.netSound.structures.NetSoundPacket;
import galderio.netSound.structures.OtherDataList;
import galderio.netSound.structures.PropertiesAsData;
import galderio.polyphonyManager.IVoiceCounterManager;
import galderio.polyphonyManager.VoiceCounter;
import galderio.realTimeAudio.IGeneratorSimple;
import galderio.sharedInstrument.InstrumentUserNotFoundException;
import galderio.sharedInstrument.MidiQueue;
import galderio.sharedInstrument.SharedInstrumentManager;

/**
 * One instance is built per connection and keeps the state that must last between packets: the
 * reused reply packet and the MIDI insert point time.
 */
class NetSoundInstrumentUser {

    /**
     * Marker meaning no insert point has been fixed yet; the first packet carrying MIDI data
     * replaces it in either branch of processReceivedPacket.
     */
    private static final long UNKNOWN_INSERT_POINT_TIME = -1;

    /**
     * A null voice counter manager or keyboard enability just skips that registration. When the
     * registered user has no MIDI queue, a NullPointerException is thrown after the voice counter
     * and instrument user have already been registered.
     */
    public NetSoundInstrumentUser(
            SharedInstrumentManager manager,
            String usersName,
            KeyboardEnability keyboardEnability) {
        _manager = manager;
        _voiceCounterManager = manager.getVoiceCounterManager();
        _voiceCounter = new VoiceCounter();
        if (_voiceCounterManager != null) {
            _voiceCounterManager.addVoiceCounter(_voiceCounter);
        }
        _instrumentUser = manager.registerInstrumentsUser(usersName, true);
        _midiInstrument = _instrumentUser._midiInstrument;
        _generator = _instrumentUser._generator;
        _midiQueue = _instrumentUser._midiQueue;
        if (_midiQueue == null) {
            throw new NullPointerException("MIDI queue is required");
        }
        _keyboardEnabilityChanges = new KeyboardEnabilityChanges(keyboardEnability);
        _keyboardEnability = keyboardEnability;
        if (keyboardEnability != null) {
            // Registering lets the keyboard enability reach this object, presumably through
            // keyboardEnabilityWasChanged; close unregisters it again.
            keyboardEnability.registerConnectionWithSender(this);
        }
    }

    /**
     * Packets not from a sender are ignored and give a Result with both fields null. For sender
     * packets, commands are applied before the MIDI data is queued, so a reset or queue-emptying
     * command acts before that packet's own notes. Audio format errors are caught and returned as
     * an error message property rather than thrown.
     */
    public Result processReceivedPacket(NetSoundPacket inPacket) throws NetSoundException {
        NetSoundPacket answerPacket = null;
        java.util.List<EntryOfProperties> listOfProperties = null;
        if (inPacket.isFromSender()) {
            boolean applicationNameRequested = false;
            boolean keyboardEnabilityRequested = false;
            boolean keyboardEnabilityChangesRequested = false;
            boolean voiceActualStatisticsRequested = false;
            boolean voiceMaxStatisticsRequested = false;
            boolean instrumentWasSuccessfullyReserved = false;
            boolean continuousMidiData = false;
            boolean midiQueueEventCountRequest = false;
            OtherDataList otherDataList = inPacket.getOtherDataList();
            if ((otherDataList != null)) {
                int count = otherDataList.getOtherDataCount();
                for (int i = 0; i < count; ++i) {
                    // Only the entry at index 0 is parsed as properties; the loop visits later
                    // entries but does nothing with them.
                    if (i == 0) {
                        PropertiesAsData properties = PropertiesAsData.create(otherDataList.getOtherData(i));
                        // When create returns null, listOfProperties stays null and the caller
                        // sees no properties.
                        if (properties != null) {
                            listOfProperties = properties.getPropertyList();
                            // Immediate commands act here in list order; request commands only set
                            // flags that the reply section reads later.
                            for (EntryOfProperties e : listOfProperties) {
                                if (e.equals(EntryOfProperties.RESET_INSTRUMENT_COMMAND)) {
                                    _midiInstrument.resetInstrument();
                                } else if (e.equals(EntryOfProperties.ALL_NOTES_OFF_COMMAND)) {
                                    _midiInstrument.releaseAllNotes();
                                } else if (e.equals(EntryOfProperties.CONTINUOUS_MIDI_DATA_COMMAND)) {
                                    continuousMidiData = true;
                                } else if (e.equals(EntryOfProperties.EMPTY_MIDI_QUEUE_COMMAND)) {
                                    // The queue is locked around emptying, as around every other
                                    // queue access in this class.
                                    _midiQueue.lock();
                                    _midiQueue.empty();
                                    _midiQueue.unlock();
                                } else if (e.equals(EntryOfProperties.MIDI_QUEUE_EVENT_COUNT_REQUEST_COMMAND)) {
                                    midiQueueEventCountRequest = true;
                                } else if (e.equals(EntryOfProperties.RESERVE_INSTRUMENT_COMMAND)) {
                                    // A missing instrument user is only logged and leaves the
                                    // reservation flag false, so no acknowledgement is sent; any
                                    // other failure is rethrown unchecked.
                                    try {
                                        instrumentWasSuccessfullyReserved = _midiInstrument.reserveInstrument();
                                    } catch (InstrumentUserNotFoundException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception ex) {
                                        throw new RuntimeException(ex);
                                    }
                                } else if (e.equals(EntryOfProperties.RELEASE_INSTRUMENT_COMMAND)) {
                                    try {
                                        _midiInstrument.releaseInstrument();
                                    } catch (InstrumentUserNotFoundException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception ex) {
                                        throw new RuntimeException(ex);
                                    }
                                } else if (e.equals(EntryOfProperties.APPLICATION_NAME_REQUEST_COMMAND)) {
                                    applicationNameRequested = true;
                                } else if (e.equals(EntryOfProperties.KEYBOARD_ENABILITY_REQUEST_COMMAND)) {
                                    keyboardEnabilityRequested = true;
                                } else if (e.equals(EntryOfProperties.KEYBOARD_ENABILITY_CHANGES_REQUEST_COMMAND)) {
                                    keyboardEnabilityChangesRequested = true;
                                } else if (e.equals(EntryOfProperties.VOICE_ACTUAL_STATISTICS_REQUEST_COMMAND)) {
                                    voiceActualStatisticsRequested = true;
                                } else if (e.equals(EntryOfProperties.VOICE_MAX_STATISTICS_REQUEST_COMMAND)) {
                                    voiceMaxStatisticsRequested = true;
                                } else if (e._name.equals("$ApplicationName")) {
                                    _instrumentUser.setApplicationName(e._value);
                                }
                            }
                        }
                    }
                }
            }

            if (keyboardEnabilityRequested) {
                // complete keyboard enability goes to sender, so he do not need separate change information
                keyboardEnabilityChangesRequested = false;
            }

            MidiMessageList midiMessages = inPacket.getMidiDataList();
            if (midiMessages != null) {
                int count = midiMessages.getMidiMessageCount();

                // The lock is held while the insert point is set and every message is added, so
                // the whole packet enters the queue against one time base.
                _midiQueue.lock();

                // Example: the first continuous packet fixes the insert point at the queue's time,
                // say 5000 ms, so a message with offset 20 is queued at 5020. Later continuous
                // packets keep 5000, so an offset of 40 lands at 5040 and timing runs on across
                // packets.
                if (continuousMidiData) {
                    // when continuous data coming, we want to ensure, that TimedMidiMessage will have correct time,
                    // and the IMidiQueue will not do anything strange with carried data
                    if (_midiQueueInsertPointTime == UNKNOWN_INSERT_POINT_TIME) {
                        _midiQueueInsertPointTime = _midiQueue.getTimeInMillis();
                    }
                } else {
                    // when not continuous data coming, we want to ensure, that playing will be from actual 'now'
                    // and the IMidiQueue will not do anything strange with carried data
                    _midiQueueInsertPointTime = _midiQueue.getTimeInMillis();
                    _midiQueue.resetMillisDivider();
                }
                // Each message time is the insert point plus its offset; both branches above have
                // set the insert point by now, so the -1 marker is never added.
                for (int i = 0; i < count; ++i) {
                    MidiMessageList.TimedMidiMessage message = midiMessages.getMidiMessage(i);
                    _midiQueue.addTimedMidiMessage(message._message, _midiQueueInsertPointTime + message._timeOffset);
                }

                _midiQueue.unlock();
            }

            // Audio is rendered only when a reply is wanted; a sample count of zero or less skips
            // rendering and leaves audioData null.
            if (inPacket.isAnswerRequired()) {
                AudioDataRequest audioDataRequest = inPacket.getAudioDataRequest();
                int count = audioDataRequest._sampleCount;
                AudioData audioData = null;
                Throwable exceptionInAudioDataCreation = null;
                if (count > 0) {
                    try {
                        // The generator rate is rounded to the nearest integer before comparing,
                        // so 44099.6 Hz matches a request for 44100 Hz but 44099.4 Hz does not.
                        if (round(_generator.getGeneratorSampleRate()) != audioDataRequest._sampleRate) {
                            throw new NetSoundException("Different sample rate: required " + audioDataRequest._sampleRate + "Hz, generator has " + _generator.getGeneratorSampleRate() + "Hz");
                        }
                        audioData = new AudioData(audioDataRequest._sampleRate, audioDataRequest._bitCount, audioDataRequest._channelCount);
                        // One float per channel. For each frame the buffer is zeroed and the
                        // generator adds its output into it, so values from the previous frame
                        // never carry over.
                        final float[] sample = new float[audioDataRequest._channelCount];
                        switch (audioDataRequest._channelCount) {
                            case 1:
                                switch (audioDataRequest._bitCount) {
                                    // Bit count 0 writes the raw float samples. The other widths
                                    // write integer samples through trimAndWriteIntSample, scaled
                                    // by the matching K constant, except 16 bits, which is passed
                                    // unscaled.
                                    case 0:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.addFloatSample(sample[0]);
                                        }
                                        break;
                                    case 8:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_8_BIT);
                                        }
                                        break;
                                    case 16:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0]);
                                        }
                                        break;
                                    case 24:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_24_BIT);
                                        }
                                        break;
                                    case 32:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_32_BIT);
                                        }
                                        break;
                                    default:
                                        throw new NetSoundException("Unsupported bit count (" + audioDataRequest._bitCount + ")");
                                }
                                break;
                            // The stereo cases mirror the mono ones, writing left and right from
                            // sample[0] and sample[1].
                            case 2:
                                switch (audioDataRequest._bitCount) {
                                    case 0:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            sample[1] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.addFloatSample(sample[0], sample[1]);
                                        }
                                        break;
                                    case 8:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            sample[1] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_8_BIT, sample[1] * K_8_BIT);
                                        }
                                        break;
                                    case 16:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            sample[1] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0], sample[1]);
                                        }
                                        break;
                                    case 24:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            sample[1] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_24_BIT, sample[1] * K_24_BIT);
                                        }
                                        break;
                                    case 32:
                                        for (int i = 0; i < count; ++i) {
                                            sample[0] = 0.0f;
                                            sample[1] = 0.0f;
                                            _generator.addGeneratorToSample(sample);
                                            audioData.trimAndWriteIntSample(sample[0] * K_32_BIT, sample[1] * K_32_BIT);
                                        }
                                        break;
                                    default:
                                        throw new NetSoundException("Unsupported bit count (" + audioDataRequest._bitCount + ")");
                                }
                                break;
                            default:
                                throw new NetSoundException("Unsupported channel count (" + audioDataRequest._channelCount + ")");
                        }
                    } catch (NetSoundException ex) {
                        ex.printStackTrace();
                        audioData = null;
                        exceptionInAudioDataCreation = ex;
                    }
                }
                OtherDataList otherData;
                // Other data is attached only when at least one item must be reported; otherwise
                // the reply carries null.
                if (applicationNameRequested || keyboardEnabilityRequested || keyboardEnabilityChangesRequested
                        || instrumentWasSuccessfullyReserved
                        || voiceActualStatisticsRequested
                        || voiceMaxStatisticsRequested
                        || midiQueueEventCountRequest
                        || exceptionInAudioDataCreation != null) {
                    otherData = new OtherDataList();
                    PropertiesAsData properties = new PropertiesAsData();
                    if (applicationNameRequested) {
                        properties.addProperty(EntryOfProperties.createApplicationNameProperty(_manager.getApplicationName()));
                    }
                    if (keyboardEnabilityRequested) {
                        // Full enability sends one property for each of the 256 key indexes, 1 for
                        // enabled and 0 for disabled.
                        for (int i = 0; i < 256; ++i) {
                            properties.addProperty(
                                    EntryOfProperties.createKeyEnabilityProperty(i, _keyboardEnabilityChanges.isEnabled(i) ? 1 : 0));
                        }
                    }
                    if (keyboardEnabilityChangesRequested) {
                        // Indexes and states are parallel arrays, paired by position.
                        KeyboardEnabilityChanges.Result changes = _keyboardEnabilityChanges.getChanged();
                        // count is reused here; the audio loops above are already finished with
                        // it.
                        count = changes._indexes.length;
                        for (int i = 0; i < count; ++i) {
                            properties.addProperty(
                                    EntryOfProperties.createKeyEnabilityProperty(changes._indexes[i], changes._states[i] ? 1 : 0));
                        }
                    }
                    if (instrumentWasSuccessfullyReserved) {
                        properties.addProperty(EntryOfProperties.INSTRUMENT_RESERVATION_ACKNOWLEDGEMENT);
                    }
                    if (voiceActualStatisticsRequested) {
                        // Actual statistics are refreshed before they are read; the maximum
                        // statistics below are read without a refresh.
                        _voiceCounter.obtainActualVoiceStatistics();
                        properties.addProperty(EntryOfProperties.createVoiceCountProperty(_voiceCounter.getTotalVoiceCount()));
                        properties.addProperty(EntryOfProperties.createPlayingVoiceCountProperty(_voiceCounter.getPlayingVoiceCount()));
                        properties.addProperty(EntryOfProperties.createReleasingVoiceCountProperty(_voiceCounter.getReleasingVoiceCount()));
                    }
                    if (voiceMaxStatisticsRequested) {
                        properties.addProperty(EntryOfProperties.createMaxTotalVoiceCountProperty(_voiceCounter.getMaxTotalVoiceCount()));
                        properties.addProperty(EntryOfProperties.createMaxUsedVoiceCountProperty(_voiceCounter.getMaxUsedVoiceCount()));
                        properties.addProperty(EntryOfProperties.createLowPolyphonyProperty(_voiceCounter.wasLowPolyphony()));
                    }
                    if (midiQueueEventCountRequest) {
                        // The event count is read under the queue lock, like every other queue
                        // access here.
                        _midiQueue.lock();
                        int eventCount = _midiQueue.getEventCount();
                        _midiQueue.unlock();
                        properties.addProperty(EntryOfProperties.createMidiQueueEventCountProperty(eventCount));
                    }
                    if (exceptionInAudioDataCreation != null) {
                        properties.addProperty(EntryOfProperties.createErrorMessageProperty(exceptionInAudioDataCreation.getMessage()));
                    }
                    otherData.addOtherData(properties);
                } else {
                    otherData = null;
                }
                // One packet object is created lazily and reused, so every answered call returns
                // the same instance refilled by create. A caller must finish with one reply before
                // the next call.
                if (_answerPacket == null) {
                    _answerPacket = new NetSoundPacket();
                }
                // The reply echoes the incoming packet id, is marked as not from a sender and asks
                // for nothing back.
                _answerPacket.create(
                        false, // _isFromSender
                        inPacket.getPacketId(), // _id
                        false, // _isAnswerRequired
                        audioData, // _audioData
                        null, // _midiData
                        otherData, // _otherData
                        AudioDataRequest.NO_AUDIO_DATA_REQUEST, // _audioDataRequest
                        0,
                        0);
                answerPacket = _answerPacket;
            }
        }

        // answerPacket stays null unless a reply was built; listOfProperties stays null unless the
        // first other-data entry held properties.
        return new Result(answerPacket, listOfProperties);
    }

    /**
     * Pairs the optional reply with the parsed property list, so the caller also sees the commands
     * received. Being an inner class, each instance also holds a reference to its
     * NetSoundInstrumentUser.
     */
    public class Result {
        public final NetSoundPacket _answerPacket;
        public final java.util.List<EntryOfProperties> _properties;

        private Result(NetSoundPacket answerPacket, java.util.List<EntryOfProperties> properties) {
            _answerPacket = answerPacket;
            _properties = properties;
        }
    }

    /**
     * Records the change with the tracker that later answers both full enability and changes
     * requests.
     */
    public void keyboardEnabilityWasChanged(int index, boolean enabled) {
        _keyboardEnabilityChanges.setChanged(index, enabled);
    }

    /**
     * Undoes the constructor's registrations in order: unregisters from keyboard enability, closes
     * the MIDI queue, releases the instrument, unregisters the user and removes the voice counter.
     * A missing instrument user is silently ignored; other failures become unchecked exceptions
     * and skip the voice counter removal.
     */
    public void close() {
        if (_keyboardEnability != null) {
            _keyboardEnability.unregisterConnectionWithSender(this);
        }
        _midiQueue.close();
        try {
            _midiInstrument.releaseInstrument();
            _manager.unregisterInstrumentsUser(_instrumentUser);
        } catch (InstrumentUserNotFoundException ex) {
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (_voiceCounterManager != null) {
            _voiceCounterManager.removeVoiceCounter(_voiceCounter);
        }
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2.
     */
    private static int round(float a) {
        if (a >= 0.0f) {
            return (int) (a + 0.5f);
        } else {
            return (int) (a - 0.5f);
        }
    }

    /**
     * Created on the first answered packet and reused afterwards.
     */
    private NetSoundPacket _answerPacket = null;
    private final SharedInstrumentManager _manager;
    private final SharedInstrumentManager.InstrumentUser _instrumentUser;
    private final IMidiInstrument _midiInstrument;
    private final IGeneratorSimple _generator;
    private final MidiQueue _midiQueue;
    private final KeyboardEnabilityChanges _keyboardEnabilityChanges;
    private final KeyboardEnability _keyboardEnability;
    private final IVoiceCounterManager _voiceCounterManager;
    private final VoiceCounter _voiceCounter;
    /**
     * Scale factors applied to float samples before 8, 24 and 32 bit integers are written; 16 bit
     * samples get no factor.
     */
    private final static float K_8_BIT = 0.0038758507f;
    private final static float K_24_BIT = 256.00778f;
    private final static float K_32_BIT = 65538.0f;

    /**
     * Time base for queued MIDI. It is set under the queue lock and kept between packets while
     * data stays continuous.
     */
    private long _midiQueueInsertPointTime = UNKNOWN_INSERT_POINT_TIME;
}
