/*
 * Exercises the program end to end in two ways. One test starts this class's main in a child JVM
 * whose working directory holds a BelvaTra.cfg, waits for it to exit, and checks what it printed
 * and the file it rewrote. The other tests share one Core built in start. They feed it key codes
 * and synthetic mouse events, then read back the first voice's first layer or render the rack's
 * audio directly. Since _core, _rack and _pnlMain are static, every test that transposes, flips
 * left-handed mode or moves the velocity knob restores it in a finally block.
 */
package belvaTra.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Layer;
import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.gui.KeyboardRequestListener;
import belvaTra.gui.PnlKeyboard;
import belvaTra.gui.PnlMain;
import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.PolyphonyManager;
import rentato.knob.Knob;

/**
 * The program as Core starts it: a child JVM lives from BelvaTra.cfg to the closed window, and one
 * Core in this JVM is played through its keys and its on-screen keyboards.
 */
class CoreTest {

    private static Core _core;
    private static Rack _rack;
    private static PnlMain _pnlMain;

    @TempDir
    Path _dir;

    @BeforeAll
    static void start() throws Exception {
        // The Core gets no arguments; pnlMain() then looks for its FrameMain among
        // Frame.getFrames(), so that window must exist once the constructor returns or setup fails
        // with an AssertionError.
        _core = new Core(new String[0]);
        _rack = TestWiring.field(_core, "_rack");
        _pnlMain = pnlMain();
    }

    @Test
    void startsWithBelvaTraCfgAndWritesItBackOnExit() throws Exception {
        // The file sits in the temporary directory that becomes the child's working directory, so
        // the child reads and rewrites this copy.
        Path cfg = _dir.resolve("BelvaTra.cfg");
        Files.writeString(cfg, "ColorKeyboard=0\n");
        // Runs the same java executable and class path as this JVM with CoreTest as main class, so
        // the child executes main below; stdout and stderr go to files that are read after it
        // ends.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), CoreTest.class.getName()).directory(_dir.toFile())
                .redirectOutput(_dir.resolve("out.txt").toFile()).redirectError(_dir.resolve("err.txt").toFile()).start();
        try {
            // If the window never closes, waitFor gives false after 60 s and finally kills the
            // child, so a hang fails the test instead of blocking it.
            assertTrue(child.waitFor(60, TimeUnit.SECONDS), "the program ends when its window is closed");
        } finally {
            child.destroyForcibly();
        }
        String out = Files.readString(_dir.resolve("out.txt"));
        // The child's output is the failure message, so a bad exit code shows what it printed.
        assertEquals(0, child.exitValue(), out);
        // Expects 13 tabs, none of the nine Color boxes selected because the cfg said
        // ColorKeyboard=0, a level above zero, then nine of nine after a single click, so one box
        // switches all of them.
        assertTrue(out.contains("13 tabs, 0 of 9 keyboards in colour, sound\n9 of 9 keyboards in colour\n"), out);
        // The rewritten file has exactly these three lines in this order; SelectAsio and
        // EnableNetSound appear at 0 and ColorKeyboard is now 1 from the click.
        assertEquals(List.of("SelectAsio=0", "EnableNetSound=0", "ColorKeyboard=1"), Files.readAllLines(cfg));
    }

    /**
     * The child JVM of the test above: starts the program, reports its main panel and the level
     * meter's first reading (2 s after the start), switches one keyboard to colour and closes the
     * window.
     */
    public static void main(String[] args) throws Exception {
        Core.main(args);
        // 2.2 s gives the program's start-up sound time to reach the level meter, which the parent
        // expects to read as "sound".
        Thread.sleep(2200);
        EventQueue.invokeAndWait(() -> {
            PnlMain pnlMain = pnlMain();
            List<JCheckBox> colour = checkBoxes(pnlMain, "Color");
            // The first progress bar found is taken as the level meter.
            boolean sound = find(pnlMain, JProgressBar.class).get(0).getValue() > 0;
            System.out.println(pnlMain._tabMain.getTabCount() + " tabs, " + inColour(colour) + (sound ? ", sound" : ", silence"));
            colour.get(0).doClick();
            System.out.println(inColour(colour));
            Window frame = (Window) pnlMain.getTopLevelAncestor();
            // WINDOW_CLOSING runs the frame's own close handling, which is what ends the child and
            // writes the cfg back.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
    }

    @Test
    void keysAndTheOnScreenKeyboardPlayNotesUntilSpaceReleasesThem() throws Exception {
        // Space releases anything earlier tests left sounding; rendering 44100 frames (one second)
        // lets it fade, so the next 2000 frames measure the quiet floor.
        _core.keyPressed(KeyEvent.VK_SPACE);
        peak(44100); // the release and the echo die away
        float silence = peak(2000);
        _core.keyPressed(KeyEvent.VK_Q);
        assertSounding(48);
        float held = peak(2000);
        // The held note must be loud on its own and ten times the floor, e.g. a floor of 50 still
        // requires more than 1000.
        assertTrue(held > 1000 && held > 10 * silence, held + " held after " + silence);
        _core.keyPressed(KeyEvent.VK_CLOSE_BRACKET);
        assertSounding(67);
        click(35, 50); // the fourth white key, F one octave above MIDI's lowest C
        assertSounding(17);
        _core.keyPressed(KeyEvent.VK_SPACE);
        // After Space the first voice must have left the playing state.
        assertNotEquals(PolyphonyManager.STATE_PLAYING, _rack.getSynthesizer().getFirstVoice().getState());
    }

    @Test
    void arrowsTransposeByOctavesAndNotesBeyondMidiAreDropped() {
        // Six octaves up move Q from 48 to 48 + 6 × 12 = 120.
        for (int i = 0; i < 6; i++) {
            _core.keyPressed(KeyEvent.VK_RIGHT);
        }
        try {
            _core.keyPressed(KeyEvent.VK_Q);
            assertSounding(120);
            _core.keyPressed(KeyEvent.VK_CLOSE_BRACKET); // 139
            // ] would give 67 + 72 = 139, above MIDI's top note 127, so it is dropped and the
            // layer still holds 120.
            assertSounding(120);
        } finally {
            // The octaves are undone even after a failed assertion, so later tests find Q at 48
            // again.
            for (int i = 0; i < 6; i++) {
                _core.keyPressed(KeyEvent.VK_LEFT);
            }
        }
        // W giving 50 confirms the transposition is fully undone.
        _core.keyPressed(KeyEvent.VK_W);
        assertSounding(50);
    }

    @Test
    void leftHandedCheckBoxMirrorsKeysAndMouseAroundNote62() throws Exception {
        JCheckBox leftHanded = checkBoxes(_pnlMain, "Left-handed keyboard").get(0);
        // The box is clicked on the event thread, and finally clicks it again because the setting
        // is shared.
        EventQueue.invokeAndWait(leftHanded::doClick);
        try {
            _core.keyPressed(KeyEvent.VK_Q);
            // Mirrored around 62, Q's 48 becomes 62 + (62 − 48) = 76.
            assertSounding(76);
            click(17, 20); // the second black key, D# 15
            // The mouse key 15 becomes 62 + (62 − 15) = 109.
            assertSounding(109);
        } finally {
            EventQueue.invokeAndWait(leftHanded::doClick);
        }
    }

    @Test
    void velocityKnobGivesTheNextKeyItsVelocityAndShowsOnEveryKeyboard() throws Exception {
        // One knob per on-screen keyboard, the first found inside each.
        List<Knob> knobs = new ArrayList<>();
        for (PnlKeyboard pnlKeyboard : find(_pnlMain, PnlKeyboard.class)) {
            knobs.add(find(pnlKeyboard, Knob.class).get(0));
        }
        // Only the first keyboard's knob is set; the last one must follow it.
        EventQueue.invokeAndWait(() -> knobs.get(0).setIntValue(50));
        try {
            // A one-element array lets the anonymous listener hand its hit back to the test.
            Hit[] taken = new Hit[1];
            // a pending request (as the arpeggiator's steps make) takes the next key instead of playing it
            _rack.getKeyboard().addRequest(new KeyboardRequestListener("CoreTest") {
                @Override
                public void processKeyboardRequest(Hit hit) {
                    taken[0] = hit;
                }
            });
            _core.keyPressed(KeyEvent.VK_W);
            // W is note 50, and knob value 50 shows as velocity 0.5 in the hit's text.
            assertEquals("50 @0.5", String.valueOf(taken[0]));
            assertEquals(50, knobs.get(knobs.size() - 1).getIntValue());
        } finally {
            EventQueue.invokeAndWait(() -> knobs.get(0).setIntValue(100));
        }
    }

    @Test
    void levelMeterShowsAPlayedNoteFromTheEventThread() throws Exception {
        JProgressBar meter = find(_pnlMain, JProgressBar.class).get(0);
        BlockingQueue<Boolean> onEventThread = new LinkedBlockingQueue<>();
        // Records on which thread each meter change arrives; the queue carries the answer to the
        // test thread.
        ChangeListener listener = event -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        EventQueue.invokeAndWait(() -> meter.addChangeListener(listener));
        try {
            _core.keyPressed(KeyEvent.VK_Q);
            peak(2000);
            // Waits up to 5 s for the first change event and requires it on the event dispatch
            // thread.
            assertEquals(true, onEventThread.poll(5, TimeUnit.SECONDS));
        } finally {
            EventQueue.invokeAndWait(() -> meter.removeChangeListener(listener));
            // Space releases the note so later tests start silent.
            _core.keyPressed(KeyEvent.VK_SPACE);
        }
    }

    private static void assertSounding(int tone) {
        // The first preset has one voice, so every note goes to it.
        Layer layer = _rack.getSynthesizer().getFirstVoice()._layers[0];
        // The layer's last tone must be the expected one and it must still be playing.
        assertEquals(tone, layer._lastTone);
        assertEquals(PolyphonyManager.STATE_PLAYING, layer.getState());
    }

    /**
     * Presses and releases the mouse on the picture of the first on-screen keyboard.
     */
    private static void click(int x, int y) throws Exception {
        JLabel picture = null;
        for (JLabel label : find(find(_pnlMain, PnlKeyboard.class).get(0), JLabel.class)) {
            // The keyboard picture is recognised by an icon 711 pixels wide.
            if (label.getIcon() != null && label.getIcon().getIconWidth() == 711) {
                picture = label;
            }
        }
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
            // Coordinates are relative to the picture label; one click with button 1 and no
            // modifiers.
            MouseEvent event = new MouseEvent(picture, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
            EventQueue.invokeAndWait(() -> event.getComponent().dispatchEvent(event));
        }
    }

    /**
     * The loudest of the rack's next mono samples, as the audio output takes them.
     */
    private static float peak(int frames) {
        float peak = 0f;
        for (float sample : TestWiring.render(_rack, frames)) {
            // Absolute values, because samples swing below zero as well.
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }

    private static PnlMain pnlMain() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof FrameMain) {
                return find(frame, PnlMain.class).get(0);
            }
        }
        throw new AssertionError("no main window");
    }

    private static List<JCheckBox> checkBoxes(Container container, String text) {
        List<JCheckBox> checkBoxes = new ArrayList<>();
        for (JCheckBox checkBox : find(container, JCheckBox.class)) {
            // Only exact text matches count.
            if (text.equals(checkBox.getText())) {
                checkBoxes.add(checkBox);
            }
        }
        return checkBoxes;
    }

    private static String inColour(List<JCheckBox> colour) {
        return colour.stream().filter(JCheckBox::isSelected).count() + " of " + colour.size() + " keyboards in colour";
    }

    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            // Recursion also enters matching components, and the order is depth-first, which fixes
            // what get(0) returns in the tests.
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
