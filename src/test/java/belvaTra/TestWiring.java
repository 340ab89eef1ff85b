/*
 * Helpers for the tests. field reads a declared field by reflection and turns any reflection
 * failure into an AssertionError, so a renamed field fails the test and is not skipped. render
 * pulls the rack's output one sample at a time. MainPanel builds the rack, the audio and the main
 * panel, creating the Swing part on the event thread. Program starts the whole Core and picks its
 * parts out by field name. Both must be finished so the audio and the devices stop.
 */
package belvaTra;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import belvaTra.bridge.Bridge;
import belvaTra.gui.PnlMain;
import belvaTra.main.Core;
import galderio.midi.MidiInDevices;
import galderio.realTimeAudio.DirectSoundSetting;
import galderio.realTimeAudio.RealTimeAudio;
import galderio.sharedInstrument.SharedInstrumentManager;

/**
 * What the tests share: the program's parts wired as Core wires them, the samples the audio
 * output pulls from the rack, and the private controls of a panel, which a test drives as a user
 * does.
 */
public final class TestWiring {

    private TestWiring() {
    }

    /**
     * A private field of the owner's own class, e.g. a control of a panel or a part of Core.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Searches only the runtime class of the owner, not its superclasses, so a field
            // declared in a superclass raises NoSuchFieldException, which ends as an
            // AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the value.
            return (T) field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * The rack's next mono samples, pulled as the audio output pulls them.
     */
    public static float[] render(Rack rack, int count) {
        float[] out = new float[count];
        float[] sample = new float[1];
        for (int i = 0; i < count; i++) {
            // Zeroed before each call, so each output value holds only this pull's sample.
            sample[0] = 0f;
            rack.addGeneratorToSample(sample);
            out[i] = sample[0];
        }
        return out;
    }

    /**
     * The user of the rack's shared instrument that Core hands to the real-time audio and the MIDI
     * IN devices.
     */
    public static SharedInstrumentManager.InstrumentUser audioUser(Rack rack) {
        SharedInstrumentManager manager = new SharedInstrumentManager("test", rack.getSynthesizerMidiInstrument(), rack,
                rack.getSynthesizer().getPolyphonyManager().getVoiceCounterManager(), false);
        return manager.registerInstrumentsUser("Real-time audio output", false);
    }

    /**
     * The rack, its real-time audio and the main panel with its tabs, wired as Core wires them,
     * without Core and its window.
     */
    public static final class MainPanel {

        public final Rack _rack;
        public final RealTimeAudio _realTimeAudio;
        public final PnlMain _pnlMain;

        public MainPanel() throws Exception {
            _rack = new Rack(44100f, false, null, new Configuration("BelvaTra.cfg"));
            DirectSoundSetting directSoundSetting = new DirectSoundSetting("44.1kHz 16-bit stereo", 44100, true, "BelvaTra.sound");
            _realTimeAudio = new RealTimeAudio(_rack, directSoundSetting, 0, "", false, false, true);
            _rack.setRealTimeAudio(_realTimeAudio);
            // A one-element array lets the lambda hand out the panel, since a lambda can only
            // capture effectively final locals.
            PnlMain[] pnlMain = new PnlMain[1];
            // The panel is built and wired on the event thread, and invokeAndWait returns only
            // after that is done, so _pnlMain is set before init.
            SwingUtilities.invokeAndWait(() -> {
                pnlMain[0] = new PnlMain(new Bridge(_rack, null), null, _realTimeAudio, false);
                _rack.getControllers().setRequiredReferences(_rack.getSynthesizerMidiInstrument(), pnlMain[0].getPnlControllers());
                pnlMain[0].setRequiredReferences();
            });
            _pnlMain = pnlMain[0];
            // init runs only after the controllers and the panel hold their references to each
            // other.
            _rack.init();
        }

        public void finish() {
            _pnlMain.finish();
            _realTimeAudio.finish();
            _rack.finish();
        }
    }

    /**
     * The program as Core starts it, without a preset on the command line.
     */
    public static final class Program {

        public final Core _core;
        public final Rack _rack;
        public final PnlMain _pnlMain;

        public Program() {
            // An empty argument array starts the program without a preset.
            _core = new Core(new String[0]);
            _rack = field(_core, "_rack");
            _pnlMain = field(_core, "_pnlMain");
        }

        /**
         * What Core.finish() does before it ends the process.
         */
        public void finish() {
            _pnlMain.finish();
            TestWiring.<RealTimeAudio>field(_core, "_realTimeAudio").finish();
            TestWiring.<MidiInDevices>field(_core, "_midiInDevices").finish();
            _rack.finish();
            TestWiring.<Window>field(_core, "_frame").dispose();
        }
    }
}
