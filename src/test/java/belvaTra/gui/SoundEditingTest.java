/*
 * Checks that the sound tabs' private controls, reached by field name and worked on the EDT, set
 * the matching field on all four voices and change the samples of a freshly struck note 60. Before
 * each test a MainPanel wiring is built, its echo level zeroed and its polyphony set to four, and
 * after each test it is finished. The edit helper first requires that the value is absent and that
 * a note repeats exactly, runs the edit, and then requires the value on every voice and a relative
 * RMS change above 0.05. sound() strikes the note once per voice and demands identical samples.
 * Two tests drive an Oscillator or a WaveformSpectrum directly, without a panel.
 */
package belvaTra.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belvaTra.Rack;
import belvaTra.TestWiring;
import belvaTra.TestWiring.MainPanel;
import belvaTra.Voice;
import belvaTra.oscillator.additive.WaveformSpectrum;
import galderio.oscillator.Oscillator;
import galderio.polyphonyManager.Hit;
import rentato.knob.Knob;

/**
 * Sound editing on a rack wired as Core wires it: a control turned on a sound tab reaches every
 * voice of the polyphony (on the edited layer) and changes the samples of a freshly struck note.
 */
class SoundEditingTest {

    /**
     * The wiring owns the rack and the main panel; the next two fields are copies taken from it
     * for shorter access.
     */
    private MainPanel _wiring;
    private Rack _rack;
    private PnlMain _pnlMain;

    @BeforeEach
    void createMainPanel() throws Exception {
        _wiring = new MainPanel();
        _rack = _wiring._rack;
        _pnlMain = _wiring._pnlMain;
        // Both settings are made before any test, because edit() insists on exactly four voices
        // and sound() on notes that do not carry into each other.
        SwingUtilities.invokeAndWait(() -> {
            // an echo tail would carry one note into the next
            this.<Knob>control(_pnlMain, "_knobEchoLevel").setFloatValue(0f);
            this.<JComboBox<?>>control(_pnlMain, "_cmbPolyphony").setSelectedIndex(3); // four voices
        });
    }

    @AfterEach
    void finish() {
        // JUnit runs this after every test, including a failing one, so each test gets a wiring of
        // its own.
        _wiring.finish();
    }

    @Test
    void oscillatorPitchAndVdaTabs() throws Exception {
        PnlOscillator osc = _pnlMain.getPnlOscillator();
        // Index 2 of the shape combo must yield SQUARE, and no voice may hold SQUARE beforehand.
        edit(v -> v._layers[0]._waveformOscillator.getWaveform(), Oscillator.Types.SQUARE,
                () -> this.<JComboBox<?>>control(osc, "_cmbWaveformShape").setSelectedIndex(2));
        edit(v -> v._layers[0]._frequencyGenerator._pitchEnvelope.getEnd(), 1f,
                () -> turn(_pnlMain.getPnlPitch(), "_knobPitchEnd", 1f));
        // The expected attack time comes from the knob's own mapping of 0.5, so the check holds
        // whatever scale the knob uses.
        edit(v -> v._layers[0]._vdaEnvelope.getAttackTime(), value(_pnlMain.getPnlVda(), "_knobAttack", 0.5f),
                () -> turn(_pnlMain.getPnlVda(), "_knobAttack", 0.5f));
    }

    /** A waveform picked while the pitch is 1000 Hz sounds at once, as at any other pitch. */
    @Test
    void everyWaveformSoundsAtTheFrequencyItIsPickedAt() {
        // 441 samples are 10 ms at 44100 Hz, which is ten periods at 1000 Hz, so any waveform that
        // sounds must pass a peak of 100 somewhere in the window.
        for (Oscillator.Types type : Oscillator.Types.values()) {
            Oscillator oscillator = new Oscillator(44100f);
            oscillator.setFrequency(1000f);
            oscillator.setOscillatorType(type);
            float peak = 0;
            for (int i = 0; i < 441; i++) {
                peak = Math.max(peak, Math.abs(oscillator.getSample()));
            }
            assertTrue(peak > 100f, type + " peak " + peak);
        }
    }

    @Test
    void harmonicsAndCustomSpectrumTabsOnTheAdditiveOscillator() throws Exception {
        PnlOscillator osc = _pnlMain.getPnlOscillator();
        // The additive check box is clicked first so that the harmonic shift knob acts on the
        // additive oscillator; control() also asserts that the box is enabled.
        onEdt(() -> this.<AbstractButton>control(osc, "_chkAdditiveOsc").doClick());
        edit(v -> v._layers[0]._additiveOscillator._harmonics._manualHarmonicShift, 0.5f,
                () -> turn(_pnlMain.getPnlHarmonics(), "_knobHarmonicShift", 0.5f));

        onEdt(() -> this.<JComboBox<?>>control(osc, "_cmbAdditiveShape").setSelectedIndex(9)); // Custom spectrum
        Object pnlCustomSpectrum = control(_pnlMain, "_pnlCustomSpectrum");
        // Here the field is a boolean, so the check that runs before the edit requires every
        // voice's third magnitude to be at most 0.3.
        edit(v -> v._layers[0]._additiveOscillator._customSpectrum._magnitude[2] > 0.3f, true, () -> {
            this.<JComboBox<?>>control(pnlCustomSpectrum, "_cmbTasks").setSelectedItem("Add square waveform spectrum");
            this.<AbstractButton>control(pnlCustomSpectrum, "_btnExecute").doClick();
        });
    }

    /** RIFF pads a chunk of odd length with one byte, and the chunks after it are still found. */
    @Test
    void aSpectrumImportsFromAWavWithAnOddSizedChunkBeforeItsData() throws Exception {
        // The capacity adds up the parts: 12 bytes of RIFF header, 12 for LIST (an 8-byte header,
        // 3 data bytes and 1 pad byte), 24 for fmt (8 + 16), 8 for the data header and 128 for 64
        // 16-bit samples.
        ByteBuffer wav = ByteBuffer.allocate(12 + 12 + 24 + 8 + 128).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts every byte after the first 8, which is the capacity minus 8.
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVE".getBytes());
        // The chunk declares 3 bytes, so the reader has to skip the zero pad byte to land on "fmt
        // ".
        wav.put("LIST".getBytes()).putInt(3).put("abc".getBytes()).put((byte) 0);
        // The fields are format 1 (PCM), one channel, 44100 Hz, 88200 bytes per second, block
        // align 2 and 16 bits per sample.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(128);
        for (int i = 0; i < 64; i++) {
            // This writes one full sine period at amplitude 16384, half of the 16-bit full scale
            // of 32768, which matches the 0.5 expected for magnitude[0].
            wav.putShort((short) Math.round(16384 * Math.sin(2 * Math.PI * i / 64)));
        }
        Path file = Files.write(Files.createTempFile("spectrum", ".wav"), wav.array());
        WaveformSpectrum spectrum = new WaveformSpectrum(new float[4], new float[4]);
        spectrum.importFromWav(file.toString());
        Files.delete(file);
        assertEquals(0.5f, spectrum._magnitude[0], 0.001f);
    }

    @Test
    void filterFilterEnvelopeAndCutoffModifierTabs() throws Exception {
        PnlFilter filter1 = _pnlMain.getPnlFilters().getPnlFilter1();
        onEdt(() -> this.<JComboBox<?>>control(filter1, "_cmbFilterType").setSelectedIndex(1)); // Low-pass
        edit(v -> v._layers[0]._filters.getAdditiveFilterCore(0).getManualCutoff(), 1f,
                () -> turn(filter1, "_knobFilterManualCutoff", 1f));

        // The envelope-to-cutoff amount is raised outside edit(), so the baseline already carries
        // it and the envelope A attack change can be heard in the samples.
        onEdt(() -> turn(filter1, "_knobFilterEnvelopeToCutoff", 20f));
        PnlFilterEnvelope envelopeA = _pnlMain.getPnlFilterEnvelopes().getPnlFilterEnvelopeA();
        edit(v -> v._layers[0]._filterEnvelopes[0].getAttackTime(), value(envelopeA, "_knobAttackTime", 0.5f),
                () -> turn(envelopeA, "_knobAttackTime", 0.5f));

        PnlCutoffModifiers modifiers = _pnlMain.getPnlCutoffModifiers();
        onEdt(() -> {
            // Both boxes are switched on before edit() takes its baseline, so only the envelope
            // end differs between the compared notes.
            this.<AbstractButton>control(modifiers, "_chkCutoffModulatorApply1").doClick();
            this.<AbstractButton>control(modifiers, "_chkCutoffModulatorShapeSync").doClick(); // the same phase at each start
        });
        edit(v -> v._layers[0]._modifiers._cutoffModulator.getEnvelope().getEnd(), value(modifiers, "_knobCutoffModulatorEnvelopeEnd", 10f),
                () -> turn(modifiers, "_knobCutoffModulatorEnvelopeEnd", 10f));
    }

    @Test
    void effectsOnTheMainTab() throws Exception {
        // The field function ignores its voice and reads the rack's one distortion, so the
        // per-voice checks test that shared value four times over.
        edit(v -> _rack.getSynthesizer()._distortion.getRate(), 1f, () -> turn(_pnlMain, "_knobDistortionRate", 1f));
    }

    @Test
    void layersMixAndTheLayer2ButtonEditsLayer2Only() throws Exception {
        edit(v -> v._activeLayerCount, 2, () -> this.<JComboBox<?>>control(_pnlMain, "_cmbLayerCount").setSelectedIndex(1));
        onEdt(() -> {
            // A mouse release at (5, 5) with one click of button 1 is dispatched straight to the
            // control on the EDT.
            Component layer2 = control(_pnlMain, "_btnEditLayer2");
            layer2.dispatchEvent(new MouseEvent(layer2, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
        // With layer 2 being edited, setting the octave knob to 4 must move layer 2 to octave 1
        // while layer 1 stays at 0.
        edit(v -> List.of(v._layers[0]._frequencyGenerator.getOctave(), v._layers[1]._frequencyGenerator.getOctave()), List.of(0, 1),
                () -> this.<Knob>control(_pnlMain.getPnlOscillator(), "_knobOctave").setIntValue(4)); // 4'
        edit(v -> v._layer12Balance, 0.5f, () -> turn(_pnlMain, "_knobLayer12Balance", 0.5f));
        edit(v -> v._multiplyLayers, true, () -> this.<AbstractButton>control(_pnlMain, "_chkMultiplyLayers").doClick());
    }

    @Test
    void voicesAddedByThePolyphonyComboCarryTheEdits() throws Exception {
        onEdt(() -> {
            this.<JComboBox<?>>control(_pnlMain, "_cmbLayerCount").setSelectedIndex(1);
            turn(_pnlMain.getPnlOscillator(), "_knobTranspose", 7f);
        });
        // The reference is taken with four voices, two active layers and a transpose of 7.
        float[] fourVoices = sound();
        // Voices added by this change must appear both in the synthesizer's array and in the
        // polyphony manager's count.
        onEdt(() -> this.<JComboBox<?>>control(_pnlMain, "_cmbPolyphony").setSelectedIndex(6)); // seven voices
        assertEquals(7, _rack.getSynthesizer().getVoices().length);
        assertEquals(7, _rack.getSynthesizer().getPolyphonyManager().getVoiceCount());
        for (Voice voice : _rack.getSynthesizer().getVoices()) {
            assertEquals(2, voice._activeLayerCount);
            assertEquals(7, voice._layers[0]._frequencyGenerator.getTranspose());
        }
        // sound() strikes once per voice, so this checks all seven new voices against the
        // four-voice reference.
        assertArrayEquals(fourVoices, sound(), "each of the seven voices sounds as the four did");
    }

    /**
     * Makes the edit on the EDT after checking that no voice holds the expected value yet and that
     * a note sounds the same when struck again; then every voice must hold it and the note sound
     * different.
     */
    private <T> void edit(Function<Voice, T> field, T expected, Runnable edit) throws Exception {
        for (Voice voice : _rack.getSynthesizer().getVoices()) {
            assertNotEquals(expected, field.apply(voice));
        }
        float[] before = sound();
        // A baseline that repeats exactly shows that any later difference comes from the edit and
        // not from state left behind between notes.
        assertArrayEquals(before, sound(), "a repeat without an edit");
        onEdt(edit);
        Voice[] voices = _rack.getSynthesizer().getVoices();
        // The count of four set in createMainPanel must survive every edit.
        assertEquals(4, voices.length);
        for (int i = 0; i < voices.length; i++) {
            assertEquals(expected, field.apply(voices[i]), "voice " + i);
        }
        double difference = difference(before, sound());
        // For example, a baseline RMS of 1 and a difference RMS of 0.06 give 0.06, which passes.
        assertTrue(difference > 0.05, "the edit changes the note: " + difference);
    }

    /**
     * A fresh note 60 struck once on each voice (a new note takes the voice started longest ago);
     * all voices must sound alike.
     */
    private float[] sound() {
        float[] first = null;
        for (int i = 0; i < _rack.getSynthesizer().getVoices().length; i++) {
            // Each pass hard-stops the voices and throws away 441 rendered frames, so the next key
            // starts from silence.
            _rack.getSynthesizer().getPolyphonyManager().hardStop();
            TestWiring.render(_rack, 441);
            _rack.getKeyboard().pressKey(new Hit(60, 1f));
            float[] note = TestWiring.render(_rack, 4410);
            if (first == null) {
                first = note;
            } else {
                // The comparison is exact, sample for sample, so any per-voice randomness or phase
                // left over would fail it.
                assertArrayEquals(first, note, "voice " + i + " sounds as voice 0");
            }
        }
        return first;
    }

    /** RMS of a - b relative to the RMS of a. */
    private static double difference(float[] a, float[] b) {
        double diff = 0;
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            diff += (a[i] - b[i]) * (a[i] - b[i]);
            sum += a[i] * a[i];
        }
        return Math.sqrt(diff / sum);
    }

    /**
     * Asks the knob for the float it maps the given value to, so expectations follow the knob's
     * own scale; control() also requires the knob to be enabled.
     */
    private float value(Object panel, String knob, float value) {
        return this.<Knob>control(panel, knob).getFloatValueOfFloatValue(value);
    }

    private void turn(Object panel, String knob, float value) {
        this.<Knob>control(panel, knob).setFloatValue(value);
    }

    private static void onEdt(Runnable runnable) throws Exception {
        // This blocks until the runnable has finished on the EDT, so assertions that follow see
        // its effects; an exception the runnable throws comes back wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(runnable);
    }

    /** A private control of a panel; a user reaches only enabled ones. */
    @SuppressWarnings("unchecked")
    private <T> T control(Object owner, String name) {
        // The field is read by reflection, so private controls are reachable; objects that are not
        // Components skip the enabled check.
        Object control = TestWiring.field(owner, name);
        assertTrue(!(control instanceof Component) || ((Component) control).isEnabled(), name + " is enabled");
        // The unchecked cast is only tested where the caller assigns or uses the result.
        return (T) control;
    }
}
