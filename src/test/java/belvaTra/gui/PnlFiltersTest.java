/*
 * Builds a rack and its bridge the way Core does, with four voices and both layers edited, and
 * then creates the Filters panel on the EDT. Before the panel's filter combination and filter 3
 * level are changed, the held default note's RMS and the filter magnitude graph are recorded. The
 * test then checks that every layer of every voice holds the new values, that filter 1's level
 * knob is disabled, that the graph has moved and that the note has almost fallen silent.
 */
package belvaTra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import belvaTra.Configuration;
import belvaTra.Layer;
import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.Voice;
import belvaTra.bridge.Bridge;
import belvaTra.filters.Filters;

/**
 * Drives the Filters tab's own controls on a rack built as Core builds it.
 */
class PnlFiltersTest {

    @Test
    void combinationAndLevelReachEveryVoiceAndChangeTheHeldNote() throws Exception {
        Rack rack = new Rack(44100f, false, null, new Configuration("BelvaTra.cfg"));
        try {
            Bridge bridge = new Bridge(rack, null);
            rack.init();
            // Four voices with both layers edited give eight layers, and the loop further down
            // must find every one of them changed.
            bridge.changePolyphony(4);
            bridge.setEditBothLayers(true);
            // A one-element array lets the lambda run on the EDT hand the panel back to this
            // thread, because a captured local must be effectively final.
            PnlFilters[] pnl = new PnlFilters[1];
            SwingUtilities.invokeAndWait(() -> {
                pnl[0] = new PnlFilters(bridge, null);
                pnl[0].refreshControls();
            });
            // changePolyphony made new voices, so the default note is struck again and held.
            rack.startDefaultNote();
            // This RMS and graph are taken under the default combination and serve as the baseline
            // for both later comparisons.
            double parallelRms = rms(TestWiring.render(rack, 2000));
            float[] parallelGraph = bridge.getBridgeToFilters().getFilterMagnitudes();

            SwingUtilities.invokeAndWait(() -> {
                // invokeAndWait returns only after both setters have run, so the voice fields read
                // below already reflect them.
                pnl[0]._cmbFiltersCombination.setSelectedIndex(Filters.FILTERS_COMBINATION_SERIAL_AND_PARALLEL);
                pnl[0]._knobFilter3Level.setFloatValue(0.5f);
            });

            for (Voice voice : rack.getSynthesizer().getVoices()) {
                for (Layer layer : voice._layers) {
                    assertEquals(Filters.FILTERS_COMBINATION_SERIAL_AND_PARALLEL, layer._filters._filtersCombination);
                    assertEquals(0.5f, layer._filters._filterLevel[2], 1e-6f);
                }
            }
            // (1 -> 2) + 3 reads the levels of filters 2 and 3 only.
            assertFalse(pnl[0]._knobFilter1Level.isEnabled());
            assertTrue(pnl[0]._knobFilter3Level.isEnabled());
            assertFalse(Arrays.equals(parallelGraph, bridge.getBridgeToFilters().getFilterMagnitudes()));
            // Filters 2 and 3 are off after init, so filter 1 no longer reaches the output.
            assertTrue(parallelRms > 1.0);
            // The same 2000 frames must fall below a hundredth of the earlier RMS; a baseline of
            // 200, for example, leaves the note under 2.
            assertTrue(rms(TestWiring.render(rack, 2000)) < parallelRms / 100);
        } finally {
            // Frees the controller functions for the next rack made in this JVM.
            rack.finish();
        }
    }

    /**
     * Returns the square root of the mean squared sample; for example {3, -4} gives sqrt(25 / 2),
     * about 3.54. An empty array divides zero by zero and yields NaN.
     */
    private static double rms(float[] samples) {
        double sum = 0;
        for (float sample : samples) {
            sum += sample * sample;
        }
        return Math.sqrt(sum / samples.length);
    }
}
