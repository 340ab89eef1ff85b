/*
 * Drives the Preset tab of a freshly built Program through its buttons and checks the resulting
 * Rack state: the layer-0 waveform, the file name, the changed flag and the chorus ratio. Private
 * components of PnlMain are reached with TestWiring.field, and every click runs on the Swing
 * thread. Buttons that open a file dialog go through clickAndChoose, which finds the showing
 * JFileChooser and approves a file from the test thread. Both setUp and tearDown delete
 * default.preset, so a default saved by one test never loads into another. The restart test calls
 * finish and then start, so that start loads the saved default.
 */
package belvaTra.main;

import static belvaTra.TestWiring.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.TestWiring.Program;
import belvaTra.Voice;
import belvaTra.gui.PnlMain;
import galderio.oscillator.Oscillator.Types;

/**
 * The Preset tab of the program as Core builds it, driven through its buttons and file dialogs.
 * Preset files go to a temporary folder other than the working directory (target/), where
 * default.preset is written and read.
 */
class PresetsTest {

    @TempDir
    Path _dir;
    /**
     * A relative path, so it resolves against the working directory, the same place the program
     * writes and reads its default preset.
     */
    private final File _default = new File("default.preset");
    private Program _program;
    private Rack _rack;
    private PnlMain _pnl;

    @BeforeEach
    void setUp() throws Exception {
        // Deleted before start, so the Program begins without a saved default.
        _default.delete();
        start();
    }

    @AfterEach
    void tearDown() throws Exception {
        _program.finish();
        _default.delete();
    }

    /**
     * Builds a new Program and reassigns _rack and _pnl, so the helpers always act on the current
     * instance; called from setUp and again inside a test to simulate a restart.
     */
    private void start() throws Exception {
        _program = new Program();
        _rack = _program._rack;
        _pnl = _program._pnlMain;
        // invokeAndWait blocks until the tab is selected, so the clicks that follow act on a
        // settled GUI.
        SwingUtilities.invokeAndWait(() -> _pnl._tabMain.setSelectedIndex(0)); // the Preset tab
    }

    @Test
    void presetSavedInAnotherFolderIsOpenedFromThere() throws Exception {
        // Square differs from the SAW that New gives (checked below), so each load or reset shows
        // in layer 0's waveform.
        loadDefaultPreset("Square");
        assertEquals(Types.SQUARE, waveform(0));
        assertNull(_rack.getFileName());

        // Given without an extension; the next line expects ".preset" to be appended.
        clickAndChoose("_btnSave", _dir.resolve("sq").toFile()); // no file name yet: Save asks for one
        File file = _dir.resolve("sq.preset").toFile();
        assertTrue(file.isFile());
        assertEquals(file.getPath(), _rack.getFileName());
        // The label text has two spaces after the colon.
        assertEquals("Current file:  " + file.getPath(), TestWiring.<JLabel>field(_pnl, "_lblCurrentFile").getText());

        click("_btnNew");
        assertEquals(Types.SAW, waveform(0));
        assertNull(_rack.getFileName());

        clickAndChoose("_btnOpen", file);
        assertEquals(Types.SQUARE, waveform(0));
        assertEquals(file.getPath(), _rack.getFileName());
        // Opening from a file leaves the rack unchanged.
        assertFalse(_rack.isChanged());
    }

    @Test
    void presetSavedAsDefaultIsLoadedAtTheNextStart() throws Exception {
        loadDefaultPreset("Square");
        // Save as default opens no dialog, so a plain synchronous click is enough.
        click("_btnSaveAsDefault");
        assertTrue(_default.isFile());

        _program.finish();
        start();
        // After a restart, the file name is the bare relative name, not a full path.
        assertEquals("default.preset", _rack.getFileName());
        assertEquals(Types.SQUARE, waveform(0));
    }

    @Test
    void exportedStringImportsAgainAndBadStringsAreReported() throws Exception {
        JTextArea text = field(_pnl, "_txtExportImport");
        JLabel status = field(_pnl, "_lblImportExportStatus");
        loadDefaultPreset("Supersaw chorus");
        click("_btnExport");
        assertEquals("Status: Exported", status.getText());
        click("_btnNew");
        // New sets the chorus ratio to 0, so the 0.5 read after import can only come from the
        // imported string.
        assertEquals(0f, _rack.getSynthesizer()._chorus.getEffRatio());

        click("_btnImport");
        assertEquals("Status: Imported", status.getText());
        assertEquals(Types.SUPERSAW, waveform(0));
        assertEquals(0.5f, _rack.getSynthesizer()._chorus.getEffRatio());

        // O, I, S and spaces are not in the code's alphabet
        SwingUtilities.invokeAndWait(() -> text.setText("NOT A PRESET"));
        click("_btnImport");
        assertEquals("Status: Error - invalid text string", status.getText());
        // a valid code of five zero bytes, which is no preset
        SwingUtilities.invokeAndWait(() -> text.setText("00000000"));
        click("_btnImport");
        assertEquals("Status: Error during preset loading", status.getText());
        // The failed load leaves the previously imported SUPERSAW preset in place.
        assertEquals(Types.SUPERSAW, waveform(0));
    }

    @Test
    void textFileLeavesOutWhatTheSaveFilterLeavesOut() throws Exception {
        click("_chkUseSavePresetFilter");
        // Looks up the filter panel inside PnlMain, then its arp checkbox inside that panel;
        // clicking it turns arp off in the save filter, which the previous line enabled.
        SwingUtilities.invokeAndWait(() -> TestWiring.<AbstractButton>field(field(_pnl, "_pnlSavePresetFilter"), "_chkInludeArp").doClick());
        loadDefaultPreset("Square");

        clickAndChoose("_btnExportAsText", _dir.resolve("square").toFile());
        List<String> lines = Files.readAllLines(_dir.resolve("square.txt"));
        // The waveform is written as the enum's ordinal.
        assertTrue(lines.contains("belvaTra.layer1.waveformOscillator.type=" + Types.SQUARE.ordinal()));
        assertTrue(lines.contains("includesArp=0"));
        assertTrue(lines.contains("includesDrums=1"));
        // With arp excluded, no property of the arp group is written at all.
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("arp.")));
        assertNull(_rack.getFileName(), "a text file is no preset file to save to");
    }

    @Test
    void loadFilterAndOnlyLayer1KeepWhatTheyLeaveOut() throws Exception {
        // Before loading, every voice gets a SINE second layer and two active layers, so the load
        // can be seen to leave both alone.
        for (Voice voice : _rack.getSynthesizer().getVoices()) {
            voice._layers[1]._waveformOscillator.setWaveform(Types.SINE);
            voice._activeLayerCount = 2;
        }
        click("_chkUseLoadDefaultPresetFilter");
        SwingUtilities.invokeAndWait(() -> TestWiring.<AbstractButton>field(field(_pnl, "_pnlLoadPresetFilter"), "_chkInludeEffects").doClick());
        click("_chkLoadDefaultOnlyLayer1");

        loadDefaultPreset("Supersaw chorus");
        assertEquals(Types.SUPERSAW, waveform(0));
        // The chorus stays at 0 because the load filter's effects box was turned off.
        assertEquals(0f, _rack.getSynthesizer()._chorus.getEffRatio(), "effects are left out");
        for (Voice voice : _rack.getSynthesizer().getVoices()) {
            assertEquals(Types.SINE, voice._layers[1]._waveformOscillator.getWaveform(), "layer 2 is kept");
            assertEquals(2, voice._activeLayerCount);
        }
    }

    @Test
    void compareSwapsBetweenTheLoadedAndTheEditedPreset() throws Exception {
        loadDefaultPreset("Square");
        // Turning the knob through the oscillator panel is what marks the rack as changed.
        SwingUtilities.invokeAndWait(() -> _pnl.getPnlOscillator().getKnobManualPulseWidth().setFloatValue(0.2f));
        assertTrue(_rack.isChanged());
        // The first Compare shows the loaded preset's pulse width (0.5); the second returns to the
        // edited 0.2.
        click("_btnCompare");
        assertEquals(0.5f, pulseWidth());
        click("_btnCompare");
        assertEquals(0.2f, pulseWidth());
    }

    /**
     * Reads only the first voice; layer index 0 is the one the text file calls layer1.
     */
    private Types waveform(int layer) {
        return _rack.getSynthesizer().getFirstVoice()._layers[layer]._waveformOscillator.getWaveform();
    }

    private float pulseWidth() {
        return _rack.getSynthesizer().getFirstVoice()._layers[0]._waveformOscillator.getManualPulseWidth();
    }

    /**
     * Selects the list entry (without scrolling to it) and clicks Load as two separate Swing
     * tasks, each finished before the next starts.
     */
    private void loadDefaultPreset(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestWiring.<JList<?>>field(_pnl, "_lstDefaultPresets").setSelectedValue(name, false));
        click("_btnLoadDefaultPreset");
    }

    private void click(String button) throws Exception {
        // doClick runs the action listeners synchronously, so when invokeAndWait returns the
        // action has finished, unless it opens a modal dialog.
        SwingUtilities.invokeAndWait(() -> TestWiring.<AbstractButton>field(_pnl, button).doClick());
    }

    /**
     * Clicks a button that opens a file dialog and, from this thread, chooses the file in it.
     */
    private void clickAndChoose(String button, File file) throws Exception {
        // invokeLater, because the click opens a modal dialog and invokeAndWait would block until
        // that dialog closed.
        SwingUtilities.invokeLater(() -> TestWiring.<AbstractButton>field(_pnl, button).doClick());
        JFileChooser chooser = null;
        // Polls every 10 ms, up to 500 times, about five seconds in all.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            for (Window window : Window.getWindows()) {
                // A file dialog is recognised by a JFileChooser as the first component of its
                // content pane.
                if (window.isShowing() && window instanceof JDialog
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
        }
        assertNotNull(chooser, "a file dialog opens");
        // An effectively final copy, so the lambda below can use it.
        JFileChooser found = chooser;
        SwingUtilities.invokeAndWait(() -> {
            // approveSelection closes the dialog with the chosen file, and the modal call inside
            // the button's action then returns.
            found.setSelectedFile(file);
            found.approveSelection();
        });
        // This empty task can run only once the Swing thread is back in its main loop, that is,
        // after the click event that opened the dialog has returned.
        SwingUtilities.invokeAndWait(() -> { }); // the button's action has ended
    }
}
