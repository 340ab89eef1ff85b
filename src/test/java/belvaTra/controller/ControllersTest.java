/*
 * Tests the Control tab of a fully started program. Each test picks a source, a function and
 * layers in a controller panel's combo boxes, moves a knob or sends a MIDI message, then reads the
 * result from the synthesizer. Swing changes go through invokeAndWait, so they run on the event
 * thread and are done before the asserts; MIDI messages go straight to the synthesizer's MIDI
 * instrument. A new program is started before each test and finished after it.
 */
package belvaTra.controller;

import static belvaTra.TestWiring.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javax.sound.midi.ShortMessage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rentato.knob.Knob;

import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.TestWiring.Program;
import belvaTra.Voice;
import belvaTra.gui.PnlController;
import belvaTra.gui.PnlControllers;
import belvaTra.gui.PnlMain;

/**
 * The Control tab of the program as Core builds it: a source chosen on a controller panel moves
 * the parameter of the chosen function while the real-time audio runs.
 */
class ControllersTest {

    private Program _program;
    private Rack _rack;
    private PnlMain _pnl;
    private PnlControllers _pnlControllers;
    private PnlController[] _panels;

    @BeforeEach
    void start() throws Exception {
        _program = new Program();
        _rack = _program._rack;
        _pnl = _program._pnlMain;
        _pnlControllers = _pnl.getPnlControllers();
        // The array of controller panels is read from the private field; the tests use panels 2, 3
        // and 4.
        _panels = field(_pnlControllers, "_controllerPnl");
        SwingUtilities.invokeAndWait(() -> _pnl._tabMain.setSelectedIndex(_pnl._tabMain.indexOfTab("Control")));
    }

    @AfterEach
    void finish() {
        _program.finish();
    }

    @Test
    void knobMovesItsFunctionWithinTheRangeAlsoAfterExportAndImport() throws Exception {
        // the third controller has no source after init
        assign(_panels[2], Controller.SOURCE_KNOB_A, ControllerFunction.FUNCTION_LAYER12_BALANCE, Controller.AFFECTION_BOTH_LAYERS);
        // The asserts fit a knob value mapped into 0.25..0.75 and then to a balance of 2v - 1:
        // knob 1 gives 0.75, so 0.5; knob 0 gives 0.25, so -0.5.
        turn(_panels[2], "_knobMinimum", 0.25f);
        turn(_panels[2], "_knobMaximum", 0.75f);
        turn(_pnlControllers, "_knobKnobA", 1f);
        assertEquals(0.5f, balance(), 1e-6f);
        turn(_pnlControllers, "_knobKnobA", 0f);
        assertEquals(-0.5f, balance(), 1e-6f);

        // the preset string holds the assignment
        click("_btnExport");
        assign(_panels[2], Controller.SOURCE_NONE, ControllerFunction.FUNCTION_ECHO_FEEDBACK, Controller.AFFECTION_BOTH_LAYERS);
        turn(_pnlControllers, "_knobKnobA", 1f);
        assertEquals(-0.5f, balance(), 1e-6f, "knob A moves nothing without the assignment");
        click("_btnImport");
        assertEquals(Controller.SOURCE_KNOB_A, TestWiring.<JComboBox<?>>field(_panels[2], "_cmbSource").getSelectedIndex());
        assertEquals(ControllerFunction.FUNCTION_LAYER12_BALANCE, TestWiring.<JComboBox<?>>field(_panels[2], "_cmbFunction").getSelectedItem());
        // Knob 0.5 lands on the midpoint 0.5 and a balance of 0, which shows that the range came
        // back with the import.
        turn(_pnlControllers, "_knobKnobA", 0.5f);
        assertEquals(0f, balance(), 1e-6f);
        turn(_pnlControllers, "_knobKnobA", 0f);
        assertEquals(-0.5f, balance(), 1e-6f);
    }

    @Test
    void midiSourcesMoveTheirFunctionsOnTheChosenLayer() throws Exception {
        assign(_panels[2], Controller.SOURCE_AFTERTOUCH, ControllerFunction.FUNCTION_DISTORTION_LEVEL, Controller.AFFECTION_BOTH_LAYERS);
        assign(_panels[3], Controller.SOURCE_GENERAL_CONTROLLER1, ControllerFunction.FUNCTION_ECHO_FEEDBACK, Controller.AFFECTION_BOTH_LAYERS);
        assign(_panels[4], Controller.SOURCE_BENDER, ControllerFunction.FUNCTION_MANUAL_PULSE_WIDTH, Controller.AFFECTION_LAYER2);

        // Aftertouch 127, the top value, drives the distortion rate to 1.
        midi(ShortMessage.CHANNEL_PRESSURE, 127, 0);
        assertEquals(1f, _rack.getSynthesizer()._distortion.getRate());
        // Only controller 1 is assigned, so controller 2 at 0 must leave the feedback at 0.6;
        // controller 1 at 0 must then bring it to 0.
        midi(ShortMessage.CONTROL_CHANGE, 17, 0); // general purpose controller 2
        assertEquals(0.6f, _rack.getSynthesizer()._echo.getFeedback(), 1e-6f);
        midi(ShortMessage.CONTROL_CHANGE, 16, 0); // general purpose controller 1
        assertEquals(0f, _rack.getSynthesizer()._echo.getFeedback());
        // Both data bytes at 0x7F give 16383 on the 14-bit scale. With the layer 2 affection, only
        // layer index 1 reaches 1, and layer 0 keeps 0.5.
        midi(ShortMessage.PITCH_BEND, 0x7F, 0x7F); // top of the 14-bit range
        for (Voice voice : _rack.getSynthesizer().getVoices()) {
            assertEquals(0.5f, voice._layers[0]._waveformOscillator.getManualPulseWidth());
            assertEquals(1f, voice._layers[1]._waveformOscillator.getManualPulseWidth());
        }

        // After the source is cleared, aftertouch 0 must leave the rate at the 1 it reached
        // before.
        SwingUtilities.invokeAndWait(() -> TestWiring.<JComboBox<?>>field(_panels[2], "_cmbSource").setSelectedIndex(Controller.SOURCE_NONE));
        midi(ShortMessage.CHANNEL_PRESSURE, 0, 0);
        assertEquals(1f, _rack.getSynthesizer()._distortion.getRate(), "aftertouch is no longer assigned");
    }

    @Test
    void slownessGlidesToTheNewValueWithTheAudio() throws Exception {
        assign(_panels[2], Controller.SOURCE_KNOB_B, ControllerFunction.FUNCTION_DISTORTION_LEVEL, Controller.AFFECTION_BOTH_LAYERS);
        turn(_panels[2], "_knobSlowness", 0.2f); // about a second for the whole range
        turn(_pnlControllers, "_knobKnobB", 1f);
        float rate = _rack.getSynthesizer()._distortion.getRate();
        // Right after the knob turn the rate must still be below 0.5. The loop then polls every 10
        // ms, for at most 300 times (about 3 s), checks that the rate never falls, and stops once
        // it reaches 1.
        assertTrue(rate < 0.5f, "not at once: " + rate);
        for (int i = 0; i < 300 && rate < 1f; i++) {
            Thread.sleep(10);
            assertTrue(_rack.getSynthesizer()._distortion.getRate() >= rate, "on the way up");
            rate = _rack.getSynthesizer()._distortion.getRate();
        }
        assertEquals(1f, rate);
    }

    private float balance() {
        // Voice 0 stands for all voices; the balance is read directly from the voice field.
        return _rack.getSynthesizer().getVoices()[0]._layer12Balance;
    }

    /**
     * Chooses source, function and layers in the panel's combo boxes, as a user does.
     */
    private void assign(PnlController panel, int source, ControllerFunction function, int affection) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TestWiring.<JComboBox<?>>field(panel, "_cmbSource").setSelectedIndex(source);
            // The function combo holds ControllerFunction objects and is set by item, while source
            // and layers are set by index, matching the Controller constants.
            TestWiring.<JComboBox<?>>field(panel, "_cmbFunction").setSelectedItem(function);
            TestWiring.<JComboBox<?>>field(panel, "_cmbAffection").setSelectedIndex(affection);
        });
    }

    private void turn(Object panel, String knob, float value) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestWiring.<Knob>field(panel, knob).setFloatValue(value));
    }

    private void click(String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestWiring.<AbstractButton>field(_pnl, button).doClick());
    }

    /**
     * A message on channel 1 as the MIDI IN device hands it to the synthesizer.
     */
    private void midi(int command, int data1, int data2) throws Exception {
        // Channel 0 in ShortMessage is MIDI channel 1; the time stamp -1 is the javax.sound.midi
        // value for no time stamp.
        _rack.getSynthesizerMidiInstrument().send(new ShortMessage(command, 0, data1, data2), -1);
    }
}
