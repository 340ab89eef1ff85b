/*
 * Checks the drum machine on a Rack, Bridge and drums panel built as Core builds them. Pattern
 * buttons and knobs are edited on the Swing thread, with mouse events dispatched directly on the
 * LedButtons. render then pulls samples through TestWiring.render and logs every sample louder
 * than 4000 as a hit, as "step:level". Because the bridge volume is 0, only drum clicks pass that
 * threshold.
 */
package galderio.drums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belvaTra.Configuration;
import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.bridge.Bridge;
import belvaTra.gui.PnlDrums;
import belvaTra.gui.PnlKeyboard;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;

/**
 * The drum machine as its tab drives it, on a rack built as Core builds it. Every drum sound here
 * is a single click of 16000 at its first sample, so each hit shows in the rack's samples as the
 * number of sounds started at that step times 16000 times the drum volume (0.5).
 */
class DrumMachineTest {

    /** 150 bpm makes 10 steps a second, one every 4410 samples. */
    private static final int STEP = 4410;
    private Rack _rack;
    private PnlDrums _pnlDrums;
    private int _sample;
    /** "step:level in thousands" of every click, e.g. "1:16" for two sounds at step 1. */
    private final List<String> _hits = new ArrayList<>();

    @BeforeEach
    void createDrumsTab() throws Exception {
        _rack = new Rack(44100f, false, null, new Configuration("BelvaTra.cfg"));
        Bridge bridge = new Bridge(_rack, null);
        _rack.init();
        bridge.setVolume(0f); // mutes the note that init starts
        SwingUtilities.invokeAndWait(() -> {
            _pnlDrums = new PnlDrums(bridge.getBridgeToDrums(), new PnlKeyboard(_rack.getKeyboard()));
            // Refreshes the controls from the rack before they are edited.
            _pnlDrums.refreshControls();
        });
    }

    @AfterEach
    void finish() {
        _rack.finish();
    }

    @Test
    void runPlaysThePatternStepsAtTheTempoUntilPressedAgain() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            _pnlDrums.getKnobTempo().setFloatValue(150f);
            ((Knob) TestWiring.field(_pnlDrums, "_knobLength")).setIntValue(3);
            click(sound(0, 0)); // kick
            click(sound(1, 0));
            click(sound(1, 1)); // snare
            click((LedButton) TestWiring.field(_pnlDrums, "_btnRun"));
        });
        render(6 * STEP);
        // One sound gives 16000 times 0.5, which is 8 thousand; step 1 holds both kick and snare,
        // so 16.
        assertEquals(List.of("0:8", "1:16", "3:8", "4:16"), _hits);

        // A second click on Run stops the pattern, so three more steps add no hit.
        SwingUtilities.invokeAndWait(() -> click((LedButton) TestWiring.field(_pnlDrums, "_btnRun")));
        render(3 * STEP);
        assertEquals(4, _hits.size());
    }

    @Test
    void aShorterPatternPickedWhileRunningStartsAtItsFirstStep() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            _pnlDrums.getKnobTempo().setFloatValue(150f);
            // Pattern 2 is edited (length 3, kick on step 0), and then the empty pattern 1 is
            // chosen and run.
            click((LedButton) TestWiring.field(_pnlDrums, "_btnPattern2"));
            ((Knob) TestWiring.field(_pnlDrums, "_knobLength")).setIntValue(3);
            click(sound(0, 0));
            click((LedButton) TestWiring.field(_pnlDrums, "_btnPattern1"));
            click((LedButton) TestWiring.field(_pnlDrums, "_btnRun"));
        });
        render(6 * STEP); // the empty 16-step pattern 1 is at step 6
        // Switching to pattern 2 at step 6 restarts at its step 0, so the kick sounds at 6 and
        // again at 9, three steps later.
        SwingUtilities.invokeAndWait(() -> click((LedButton) TestWiring.field(_pnlDrums, "_btnPattern2")));
        render(4 * STEP);
        assertEquals(List.of("6:8", "9:8"), _hits);
    }

    @Test
    void openHiHatRingsOnFromItsLoopPointWithoutRepeatingItsClick() throws Exception {
        // At 20 bpm a step lasts 33075 samples, past three rounds of the 8820 samples of "hho".
        SwingUtilities.invokeAndWait(() -> {
            _pnlDrums.getKnobTempo().setFloatValue(20f);
            click(sound(0, 4)); // hi-hat open, looping from sample 7007
            click((LedButton) TestWiring.field(_pnlDrums, "_btnRun"));
        });
        render(3 * 8820);
        // Looping from the loop point must not replay the click at sample 0, so only the single
        // hit at step 0 shows.
        assertEquals(List.of("0:8"), _hits);
    }

    /** The button of sound 0..7 on pattern step 0..31, as the tab shows it. */
    private LedButton sound(int step, int sound) {
        // Casts _steps to Object[] to pick the step, then reads that step's button field whose
        // name ends in the sound index.
        return (LedButton) TestWiring.field(((Object[]) TestWiring.field(_pnlDrums, "_steps"))[step], "_btnDrumSound" + sound);
    }

    private static void click(LedButton button) {
        // dispatchEvent delivers both events synchronously on the calling thread, which is the
        // Swing thread in every caller.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            button.dispatchEvent(new MouseEvent(button, id, 0L, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** Pulls samples from the rack as the audio output does and notes each click. */
    private void render(int count) {
        for (float sample : TestWiring.render(_rack, count)) {
            // 4000 separates clicks from quieter output; Math.round(sample / 1000f) turns 8000
            // into 8.
            if (Math.abs(sample) > 4000f) {
                // Rounding maps a click a few samples off a step boundary to that step, e.g.
                // sample 4410 to step 1.
                _hits.add(Math.round((float) _sample / STEP) + ":" + Math.round(sample / 1000f));
            }
            // Counts every sample, not only hits, so step numbers stay aligned across render
            // calls.
            _sample++;
        }
    }
}
