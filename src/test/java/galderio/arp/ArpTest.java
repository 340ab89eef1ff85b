/*
 * Checks the arpeggiator on a Rack and Bridge built as Core builds them, with the arp panel
 * created on the Swing thread and the arp turned on at 150 bpm. Setup replaces the polyphony
 * manager's voices with one dynamic proxy around the first voice. The proxy logs every start and
 * stop call in _notes, stamped with the current _sample, and then forwards the call. Tests send
 * MIDI, call render to advance the rack one sample at a time, and compare the log with expected
 * timings counted in half steps.
 */
package galderio.arp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belvaTra.Configuration;
import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.Voice;
import belvaTra.bridge.Bridge;
import belvaTra.gui.PnlArp;
import belvaTra.gui.PnlKeyboard;
import galderio.midi.MidiInDevices;
import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.IPolyphonyVoice;
import rentato.knob.Knob;

/**
 * The arpeggiator as its tab drives it, on a rack built as Core builds it. The notes it starts and
 * stops are read on the synthesizer's polyphony manager, at the sample the rack was pulled to.
 */
class ArpTest {

    /** 150 bpm makes 10 steps a second, one every 4410 samples. */
    private static final int STEP = 4410;
    private Rack _rack;
    private PnlArp _pnlArp;
    /**
     * Samples pulled so far, across all render calls; the proxy reads it to time each note.
     */
    private int _sample;
    /** "+tone" or "-tone" at the half step it happened in, e.g. "2:+67". */
    private final List<String> _notes = new ArrayList<>();

    @BeforeEach
    void enableArpAt150Bpm() throws Exception {
        // The 44100 sample rate is what makes STEP 4410 at 150 bpm.
        _rack = new Rack(44100f, false, null, new Configuration("BelvaTra.cfg"));
        Bridge bridge = new Bridge(_rack, null);
        _rack.init();
        SwingUtilities.invokeAndWait(() -> {
            _pnlArp = new PnlArp(bridge, new PnlKeyboard(_rack.getKeyboard()));
            // Refreshes the controls from the rack before they are changed below.
            _pnlArp.refreshControls();
            ((JCheckBox) TestWiring.field(_pnlArp, "_chkArpEnabled")).doClick();
            _pnlArp.getKnobTempo().setFloatValue(150f);
        });
        Voice voice = _rack.getSynthesizer().getFirstVoice();
        IPolyphonyVoice watched = (IPolyphonyVoice) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPolyphonyVoice.class}, (proxy, method, args) -> {
                    // Picks a sign by method name; every other method passes through without being
                    // logged.
                    String sign = Map.of("start", "+", "stop", "-").get(method.getName());
                    if (sign != null) {
                        // Divides by 2205 and rounds to give the half step, e.g. sample 4410 gives
                        // 2; the key is taken from the Hit passed as the last argument.
                        _notes.add(Math.round(_sample / (STEP / 2f)) + ":" + sign + ((Hit) args[args.length - 1]).getKey());
                    }
                    // Forwarding to the real voice keeps the sound as it would be without the
                    // proxy.
                    return method.invoke(voice, args);
                });
        // With a single voice, the polyphony manager must reuse it for every note.
        _rack.getSynthesizer().getPolyphonyManager().setVoices(new IPolyphonyVoice[] {watched});
    }

    @AfterEach
    void finish() {
        _rack.finish();
    }

    @Test
    void heldChordPlaysThePatternStepsAtTheTempo() throws Exception {
        // pattern 1 is 0 12 24 0 12 24 0 24 above the last key of the chord
        for (int key : new int[] {60, 64, 67}) {
            _rack.getSynthesizerMidiInstrument().send(new ShortMessage(ShortMessage.NOTE_ON, 0, key, 100), -1);
        }
        // An eighth of a step past 8 steps, so the step starting exactly at sample 8 * 4410 (half
        // step 16) is caught.
        render(8 * STEP + STEP / 8);
        // Each note lasts a full step, and the offsets 0, 12 and 24 on key 67 give 67, 79 and 91.
        assertEquals(List.of("0:+67", "2:-67", "2:+79", "4:-79", "4:+91", "6:-91", "6:+67", "8:-67", "8:+79", "10:-79",
                "10:+91", "12:-91", "12:+67", "14:-67", "14:+91", "16:-91", "16:+67"), _notes);

        SwingUtilities.invokeAndWait(() -> ((JCheckBox) TestWiring.field(_pnlArp, "_chkArpEnabled")).doClick());
        render(2 * STEP);
        // Turning the arp off stops the sounding 67 at once, and no further note starts during the
        // next two steps.
        assertEquals(List.of("16:+67", "16:-67"), _notes.subList(16, _notes.size()));
    }

    @Test
    void stepsEditedOnTheirPanelsRestTieAndShorten() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component[] steps = (Component[]) TestWiring.field(_pnlArp, "_steps");
            ((Knob) TestWiring.field(steps[0], "_knobLength")).setFloatValue(0.5f);
            ((JComboBox<?>) TestWiring.field(steps[2], "_cmbType")).setSelectedIndex(2); // Tie
            ((JComboBox<?>) TestWiring.field(steps[3], "_cmbType")).setSelectedIndex(0); // -
        });
        _rack.getSynthesizerMidiInstrument().send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
        render(4 * STEP + STEP / 4);
        // Step 1 plays 72, step 2 ties it on, and the rest at step 3 ends it at half step 6; step
        // 4 plays offset 12 again.
        assertEquals(List.of("0:+60", "1:-60", "2:+72", "6:-72", "8:+72"), _notes);
    }

    @Test
    void midiClockStepsOncePerSixClocksAtItsRateUntilStop() throws Exception {
        // the receiver MIDI IN devices are wired to, as Core wires it
        Receiver midiIn = TestWiring.field(new MidiInDevices(TestWiring.audioUser(_rack)._midiInstrument), "_midiInReceiver");
        // Clocks the arp from incoming MIDI instead of from its tempo.
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) TestWiring.field(_pnlArp, "_chkArpFromMidi")).doClick());
        midiIn.send(new ShortMessage(ShortMessage.START), -1);
        midiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
        for (int clock = 0; clock < 24; clock++) {
            // Six clocks per step; STEP / 6 between clocks gives a step every 4410 samples, and
            // STEP / 3 gives one every 8820.
            render(clock < 12 ? STEP / 6 : STEP / 3); // 12 clocks at a step a STEP, then 12 at half that rate
            midiIn.send(new ShortMessage(ShortMessage.TIMING_CLOCK), -1);
        }
        midiIn.send(new ShortMessage(ShortMessage.STOP), -1);
        // After STOP, no step starts during four steps, although the note started at half step 12
        // still ends at 14.
        render(4 * STEP);
        // pattern 1 above 60; each note lasts a step at the tempo knob's 150 bpm
        assertEquals(List.of("0:+60", "2:-60", "2:+72", "4:-72", "4:+84", "6:-84", "8:+60", "10:-60", "12:+72", "14:-72"), _notes);
    }

    /** Pulls samples from the rack as the audio output does. */
    private void render(int count) {
        // Holds one mono sample, cleared before each call.
        float[] sample = new float[1];
        for (int end = _sample + count; _sample < end; _sample++) {
            sample[0] = 0f;
            _rack.addGeneratorToSample(sample);
        }
    }
}
