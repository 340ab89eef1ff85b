/*
 * Wires a Rack and MidiInDevices as Core does, with the configuration in a temporary folder, and
 * checks that MIDI input reaches the keyboard and the controllers. The first test writes a
 * one-track MIDI file, points StandInMidiInDevice.FILE_PROPERTY at it, selects device 0, and polls
 * a VoiceCounter until the note has started and ended. The second test sends straight into the
 * private receiver. finish closes the devices before the rack and clears the system property, so
 * the file path set by one test does not reach another.
 */
package galderio.midi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Configuration;
import belvaTra.PresetFilter;
import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.controller.ControllerFunction;
import belvaTra.controller.IControllerInvalider;
import galderio.polyphonyManager.VoiceCounter;
import stubs.StandInMidiInDevice;

/**
 * MIDI IN as Core wires it, from the stand-in MIDI IN device (stubs) playing a small MIDI file.
 */
class MidiInDevicesTest {

    @TempDir
    Path _dir;
    private Rack _rack;
    private MidiInDevices _midiInDevices;

    @AfterEach
    void finish() {
        // Null checks, since setup may fail before either field is assigned.
        if (_midiInDevices != null) {
            _midiInDevices.finish();
        }
        if (_rack != null) {
            _rack.finish();
        }
        System.clearProperty(StandInMidiInDevice.FILE_PROPERTY);
    }

    /** The rack and MIDI IN devices, as Core wires them. */
    @BeforeEach
    void wire() throws Exception {
        _rack = new Rack(44100f, false, null, new Configuration(_dir.resolve("BelvaTra.cfg").toString()));
        _midiInDevices = new MidiInDevices(TestWiring.audioUser(_rack)._midiInstrument);
        _rack.getControllers().setRequiredReferences(_rack.getSynthesizerMidiInstrument(), null);
    }

    @Test
    void notesAndModulationReachKeyboardAndController() throws Exception {
        // Tick 100 comes about 0.1 s in and the note off at 0.5 s, so the whole file plays within
        // waitFor's limit.
        Sequence sequence = new Sequence(Sequence.PPQ, 480); // 120 bpm: 480 ticks = 0.5 s
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 64, 100), 100));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 1, 127), 150)); // modulation
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 64, 0), 480));
        File file = _dir.resolve("notes.mid").toFile();
        MidiSystem.write(sequence, 0, file);
        // Set before the rack is initialised and the device selected.
        System.setProperty(StandInMidiInDevice.FILE_PROPERTY, file.getPath());

        // stands for the knob the modulation controller (controller 2 by default) turns in the GUI
        AtomicBoolean controlled = new AtomicBoolean();
        ControllerFunction.FUNCTION_FM_END_LEVEL.setInvalider(new IControllerInvalider() {
            @Override
            public void invalidate() {
                // Called when a value arrives for this function; the flag records that the
                // modulation message got through.
                controlled.set(true);
            }

            @Override
            public void validate(PresetFilter presetFilter) {
            }
        });
        _rack.init();
        _rack.getKeyboard().releaseAllNotes(); // the default note
        VoiceCounter voiceCounter = new VoiceCounter();
        _rack.getSynthesizer().getPolyphonyManager().getVoiceCounterManager().addVoiceCounter(voiceCounter);
        // Refreshes the statistics before each read, so the count is current.
        IntSupplier playing = () -> {
            voiceCounter.obtainActualVoiceStatistics();
            return voiceCounter.getPlayingVoiceCount();
        };
        // Zero here proves that the later count of 1 comes from the MIDI file.
        assertEquals(0, playing.getAsInt());

        _midiInDevices.selectDeviceIn(0); // as Core does
        assertEquals("Stand-in MIDI IN device", _midiInDevices.getCurrentDeviceInName());
        // waitFor allows about two seconds for each change.
        assertTrue(waitFor(() -> playing.getAsInt() == 1), "note on reaches the keyboard");
        assertEquals(64, _rack.getKeyboard().getLastPlayedTone());
        assertTrue(waitFor(() -> playing.getAsInt() == 0), "note off reaches the keyboard");
        assertTrue(controlled.get(), "modulation reaches its controller");
    }

    @Test
    void noteOffByVelocityZeroShiftedOutOfRangeIsDroppedAndInputGoesOn() throws Exception {
        _rack.init();
        _rack.getKeyboard().releaseAllNotes(); // the default note
        _rack.getSynthesizerMidiInstrument().setOctaveShift(4); // as the Control tab's octave +4
        Receiver receiver = TestWiring.field(_midiInDevices, "_midiInReceiver");
        // A velocity of 0 makes this a note off, and the octave shift puts it outside the MIDI
        // range of 0 to 127.
        receiver.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 100, 0), -1); // 148 after the shift
        receiver.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
        // 60 plus four octaves is 108, so the message after the dropped one was still handled.
        assertEquals(108, _rack.getKeyboard().getLastPlayedTone());
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 waits of 10 ms; the check after the loop lets a condition met on the last wait
        // still pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
