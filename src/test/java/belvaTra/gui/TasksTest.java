/*
 * Drives the main panel's task combo, its two parameter combos and the Execute button through
 * reflection on the EDT, then checks the first voice's layers and the arpeggiator and drum
 * patterns. Each test gets a fresh MainPanel wiring, which is finished afterwards. Within a test
 * the tasks build on each other, so every task sees the state the tasks before it left.
 */
package belvaTra.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belvaTra.Layer;
import belvaTra.Rack;
import belvaTra.Tasks.TasksEnum;
import belvaTra.TestWiring;
import belvaTra.TestWiring.MainPanel;
import galderio.arp.ArpPatternPlayer;
import galderio.drums.DrumMachine;

/**
 * The Tasks box of the main panel (task, two parameters, Execute) on a rack wired as Core wires it.
 */
class TasksTest {

    private MainPanel _wiring;
    private Rack _rack;
    private PnlMain _pnlMain;

    @BeforeEach
    void createMainPanel() throws Exception {
        _wiring = new MainPanel();
        _rack = _wiring._rack;
        _pnlMain = _wiring._pnlMain;
    }

    @AfterEach
    void finish() {
        _wiring.finish();
    }

    @Test
    void layerFilterAndEnvelopeTasksActOnTheChosenOnes() throws Exception {
        // The array is fetched only once, so the later assertions require the tasks to change
        // these same Layer objects in place.
        Layer[] layers = _rack.getSynthesizer().getFirstVoice()._layers;
        layers[1]._frequencyGenerator.setOctave(2);
        // Combo indices are zero-based, so 1, 0 copies layer 2 onto layer 1 and octave 2 arrives
        // at index 0.
        execute(TasksEnum.COPY_LAYER, 1, 0);
        assertEquals(2, layers[0]._frequencyGenerator.getOctave());
        layers[1]._frequencyGenerator.setOctave(-1);
        _rack.getSynthesizer().getFirstVoice()._layer12Balance = -0.5f;
        // SWAP_LAYERS uses no parameters, so both are passed as -1; the balance going from -0.5 to
        // 0.5 shows that the swap also mirrors the layer balance.
        execute(TasksEnum.SWAP_LAYERS, -1, -1);
        assertEquals(-1, layers[0]._frequencyGenerator.getOctave());
        assertEquals(2, layers[1]._frequencyGenerator.getOctave());
        assertEquals(0.5f, _rack.getSynthesizer().getFirstVoice()._layer12Balance);

        // the edited layer is layer 1 while only one layer is active
        layers[0]._filters._filterLevel[2] = 0.7f;
        layers[0]._filters.getAdditiveFilterCore(2).setManualCutoff(33f);
        // After the swap, filter 1 holds filter 3's level of 0.7 and cutoff of 33, and filter 3
        // takes filter 1's former level of 1.
        execute(TasksEnum.SWAP_FILTERS, 0, 2);
        assertEquals(0.7f, layers[0]._filters._filterLevel[0]);
        assertEquals(33f, layers[0]._filters.getAdditiveFilterCore(0).getManualCutoff());
        assertEquals(1f, layers[0]._filters._filterLevel[2]);
        // The cutoff of 33 now on filter 1 is copied to filter 2.
        execute(TasksEnum.COPY_FILTER, 0, 1);
        assertEquals(33f, layers[0]._filters.getAdditiveFilterCore(1).getManualCutoff());

        // Envelope B's attack is recorded so the test can show that swapping A and C leaves B
        // untouched.
        float envelopeB = layers[0]._filterEnvelopes[1].getAttackTime();
        layers[0]._filterEnvelopes[0].setAttackTime(0.1f);
        layers[0]._filterEnvelopes[2].setAttackTime(0.9f);
        execute(TasksEnum.SWAP_FILTER_ENVELOPES, 0, 2);
        assertEquals(0.9f, layers[0]._filterEnvelopes[0].getAttackTime(), 1e-6f);
        assertEquals(envelopeB, layers[0]._filterEnvelopes[1].getAttackTime(), 1e-6f);
        assertEquals(0.1f, layers[0]._filterEnvelopes[2].getAttackTime(), 1e-6f);
        // C now holds A's former 0.1, and the copy carries it to B.
        execute(TasksEnum.COPY_FILTER_ENVELOPE, 2, 1);
        assertEquals(0.1f, layers[0]._filterEnvelopes[1].getAttackTime(), 1e-6f);
    }

    @Test
    void patternTasksActOnTheChosenPatterns() throws Exception {
        // default ARP patterns: 1 has 8 steps 0 12 24 0 12 24 0 24, 2 has 8 steps 0 0 12 7 10 7 5 3,
        // 3 has 16 steps
        ArpPatternPlayer arp = _rack.getArp().getPatternPlayer();
        // Swapping indices 0 and 2 puts the 16-step pattern first and moves pattern 1, whose third
        // step is 24, to index 2.
        execute(TasksEnum.SWAP_ARP_PATTERNS, 0, 2);
        assertEquals(16, arp.getPattern(0).getLength());
        assertEquals(24, arp.getPattern(2).getArpStep(2).getRelativeTone());
        // The copy takes pattern 2's 8 steps, 0 0 12 ..., into index 3, so its third step reads
        // 12.
        execute(TasksEnum.COPY_ARP_PATTERN, 1, 3);
        assertEquals(8, arp.getPattern(3).getLength());
        assertEquals(12, arp.getPattern(3).getArpStep(2).getRelativeTone());
        execute(TasksEnum.SHIFT_ARP_PATTERN_RIGHT, 1, 0); // active steps only
        // Index 1 still holds pattern 2, 0 0 12 7 10 7 5 3. The shift moves the last active step,
        // 3, to the front, and the ninth step, which lies beyond the length of 8, stays 0.
        assertArrayEquals(new int[] {3, 0, 0, 12, 7, 10, 7, 5, 0},
                IntStream.range(0, 9).map(i -> arp.getPattern(1).getArpStep(i).getRelativeTone()).toArray());

        DrumMachine drumMachine = _rack.getDrumMachine();
        drumMachine.getPattern(0).getDrumStep(5).setPlays(1, true);
        // Step 5 of pattern 0 plays drum 1, so after the swap the step must be set in pattern 7
        // and clear in pattern 0.
        execute(TasksEnum.SWAP_DRUM_PATTERNS, 0, 7);
        assertFalse(drumMachine.getPattern(0).getDrumStep(5).isPlays(1));
        assertTrue(drumMachine.getPattern(7).getDrumStep(5).isPlays(1));
        execute(TasksEnum.COPY_DRUM_PATTERN, 7, 2);
        assertTrue(drumMachine.getPattern(2).getDrumStep(5).isPlays(1));
    }

    /** Chooses task and parameters (unless negative) and presses Execute, as a user does. */
    private void execute(TasksEnum task, int param1, int param2) throws Exception {
        // invokeAndWait returns only after Execute has been clicked, so the caller can read the
        // rack right away.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) control("_cmbTasks")).setSelectedItem(task);
            // A negative first parameter skips both parameter combos, which keep whatever was last
            // chosen in them.
            if (param1 >= 0) {
                ((JComboBox<?>) control("_cmbTaskParam1")).setSelectedIndex(param1);
                ((JComboBox<?>) control("_cmbTaskParam2")).setSelectedIndex(param2);
            }
            ((AbstractButton) control("_btnTaskExecute")).doClick();
        });
    }

    private Object control(String name) {
        return TestWiring.field(_pnlMain, name);
    }
}
