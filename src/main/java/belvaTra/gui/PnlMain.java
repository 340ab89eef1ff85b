/*
 * Builds the synthesizer's main Swing panel, with a tab for presets, one for global settings,
 * mixer and effects, and one tab for each sound-editing sub-panel, plus a bottom strip with layer
 * buttons, a small clickable keyboard and an output level bar. User actions pass through listener
 * methods that check _locked and then write to Bridge, BridgeToEffects, RealTimeAudio or Core.
 * Changes in the model come back through the change-listener callbacks, which rewrite the controls
 * while _locked is set so that the writes are not echoed back. Call the constructor, then
 * setRequiredReferences, and call finish on closing to stop the level-polling timer.
 */
package belvaTra.gui;

import static belvaTra.controller.KnobInvalider.WhenValidate.ARP;
import static belvaTra.controller.KnobInvalider.WhenValidate.DRUMS;
import static belvaTra.controller.KnobInvalider.WhenValidate.EFFECTS;
import static belvaTra.controller.KnobInvalider.WhenValidate.SYNTHESIZER;
import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;
import galderio.realTimeAudio.RealTimeAudio;
import belvaTra.DefaultPresets;
import belvaTra.Keyboard;
import belvaTra.PresetFilter;
import belvaTra.Tasks;
import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToEffects;
import belvaTra.main.Core;
import belvaTra.controller.ControllerFunction;
import belvaTra.controller.IControllerInvalider;
import belvaTra.controller.KnobInvalider;
import java.util.List;
import javax.swing.ImageIcon;
import galderio.polyphonyManager.Hit;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import utils.ConfigWriter;
import utils.StreamReader;
import utils.StringCoder;

/**
 * Top-level panel that connects the controls to the model. It receives refreshAll,
 * refreshOtherLabels and resetCompareButton as change callbacks, and the keyboard's colour,
 * request and velocity display calls.
 */
public class PnlMain extends javax.swing.JPanel implements IChangeListener, IKeyboardDisplayListener {

    /**
     * Core may be null: the key, New and ASIO handlers test for that, while the Open, Save, Save
     * as, Save as default and Save as text handlers call it directly.
     */
    private final Core _core;
    /**
     * Audio device layer. It lists ASIO and non-ASIO drivers, switches between them and reports
     * whether output is stereo, which refreshEnability uses.
     */
    private final RealTimeAudio _realTimeAudio;
    /**
     * Source of the built-in preset names and their encoded text, shown in the default preset list
     * and decoded when one is loaded.
     */
    private final DefaultPresets _defaultPresets;
    /**
     * Taken once from the bridge so that every effect handler and the chorus/flanger invaliders
     * read and write the same effects object.
     */
    private final BridgeToEffects _bridgeToEffects;

    /** Creates new form PnlMain */
    public PnlMain(Bridge bridge, Core core, RealTimeAudio realTimeAudio, boolean isApplet) {
        // Only plain fields are assigned before initComponents; the static colours and keyboard
        // icons it needs are ready from class initialization.
        _bridge = bridge;
        _core = core;
        _realTimeAudio = realTimeAudio;
        _defaultPresets = new DefaultPresets();
        _bridgeToEffects = bridge.getBridgeToEffects();
        // Creates every component field. Everything below dereferences them, so no component
        // access may move above this call.
        initComponents();
        // Raised so that _cmbTasksActionPerformed, which returns early while _locked is set,
        // ignores any event fired by the model change. The parameter combos therefore keep their
        // initial models until the user picks a task.
        _locked = true;
        // The ASIO checkbox stays clickable only when the audio layer reports ASIO support.
        _chkAsio.setEnabled(_realTimeAudio.isAsioSupported());

        _cmbTasks.setModel(new javax.swing.DefaultComboBoxModel<>(new Tasks().getTasks()));
        _locked = false;

        // Nine PnlKeyboard views share one Keyboard, because a Swing component can sit in only one
        // container at a time and every tab shows its own keyboard.
        final Keyboard kbd = _bridge.getKeyboard();
        _pnlKeyboardMain = new PnlKeyboard(kbd);
        _pnlKeyboardPreset = new PnlKeyboard(kbd);
        _pnlKeyboardOscillator = new PnlKeyboard(kbd);
        _pnlKeyboardPitch = new PnlKeyboard(kbd);
        _pnlKeyboardFilterEnvelopes = new PnlKeyboard(kbd);
        _pnlKeyboardCutoffModifiers = new PnlKeyboard(kbd);
        _pnlKeyboardVda = new PnlKeyboard(kbd);
        _pnlKeyboardArp = new PnlKeyboard(kbd);
        _pnlKeyboardDrums = new PnlKeyboard(kbd);
        // Registering this panel routes the keyboard's display state to setKeyboardColor and
        // setKeyboardRequest, which choose the small keyboard icon.
        kbd.addDisplayListener(this);

        // Only the Main and Preset tabs place a keyboard directly. The other seven views are
        // handed to their sub-panels below, which place them.
        _pnlKeyboardMainOwner.add(_pnlKeyboardMain);
        _pnlKeyboardPresetOwner.add(_pnlKeyboardPreset);

        // Adding the first item to an empty combo box selects it and can fire an action event. The
        // lock stops _cmbPolyphonyActionPerformed from calling changePolyphony(1) during filling.
        _locked = true;
        _cmbPolyphony.removeAllItems();
        // Item n sits at index n - 1. refreshControls selects getPolyphony() - 1, and the handler
        // sends index + 1, so the two mappings must stay in step.
        for (int n = 1; n <= 16; n++) {
            _cmbPolyphony.addItem("" + n);
        }
        _locked = false;

        // The oscillator panel also receives this panel, so it can call back into the main panel.
        _pnlOscillator = new PnlOscillator(_bridge.getBridgeToOsc(), _pnlKeyboardOscillator, this);
        _pnlOscillatorOwner.add(_pnlOscillator);

        _pnlPitch = new PnlPitch(_bridge.getBridgeToPitch(), _pnlKeyboardPitch);
        _pnlPitchOwner.add(_pnlPitch);

        // The same value 64 goes to PnlCustomSpectrum below; both panels take it through their
        // constructors.
        _pnlHarmonics = new PnlHarmonics(_bridge.getBridgeToHarmonics(), 64);
        _pnlHarmonicsOwner.add(_pnlHarmonics);

        // The filter panel gets the whole bridge and this panel. The timer's graph refresh reaches
        // it through getPnlFilters.
        _pnlFilters = new PnlFilters(_bridge, this);
        _pnlSpectrumOwner.add(_pnlFilters);

        _pnlFilterEnvelopes = new PnlFilterEnvelopes(_bridge.getBridgeToFilters(), _pnlKeyboardFilterEnvelopes);
        _pnlFilterEnvelopesOwner.add(_pnlFilterEnvelopes);

        _pnlCutoffModifiers = new PnlCutoffModifiers(_bridge.getBridgeToModifiers(), _pnlKeyboardCutoffModifiers);
        _pnlCutoffModificatorsOwner.add(_pnlCutoffModifiers);

        _pnlVda = new PnlVda(_bridge.getBridgeToVda(), _pnlKeyboardVda);
        _pnlVdaOwner.add(_pnlVda);

        _pnlCustomSpectrum = new PnlCustomSpectrum(_bridge.getBridgeToHarmonics(), _core, 64);
        _pnlCustomSpectrumOwner.add(_pnlCustomSpectrum);

        // The controllers panel gets Core, which may be null, and the applet flag.
        _pnlControllers = new PnlControllers(_bridge, core, isApplet);
        _pnlControllersOwner.add(_pnlControllers);

        _pnlArp = new PnlArp(_bridge, _pnlKeyboardArp);
        _pnlArpOwner.add(_pnlArp);

        _pnlDrums = new PnlDrums(_bridge.getBridgeToDrums(), _pnlKeyboardDrums);
        _pnlDrumsOwner.add(_pnlDrums);

        // Each filter panel edits its own PresetFilter instance. The get...PresetFilter methods
        // decide which instance, if any, applies to each load, save, import or export.
        _pnlLoadPresetFilter = new PnlPresetFilter(_loadPresetFilter, false);
        _pnlLoadPresetFilterOwner.add(_pnlLoadPresetFilter, java.awt.BorderLayout.CENTER);
        _pnlSavePresetFilter = new PnlPresetFilter(_savePresetFilter, true);
        _pnlSavePresetFilterOwner.add(_pnlSavePresetFilter, java.awt.BorderLayout.CENTER);

        // Tabs are added in the order Preset, Main, Osc, Pitch, Harm, Custom sp., Filters and so
        // on, so index 1 opens on Main.
        _tabMain.setSelectedIndex(1);

        // file operations are not available when running as an applet
        _btnOpen.setEnabled(!isApplet);
        // Text import and export, the default presets, New, Compare and the tasks stay enabled in
        // both modes; only the file buttons, their checkboxes and WAV generation depend on
        // isApplet.
        _chkOpenOnlyLayer1.setEnabled(!isApplet);
        _chkUseLoadPresetFilter.setEnabled(!isApplet);
        _btnSave.setEnabled(!isApplet);
        _btnSaveAs.setEnabled(!isApplet);
        _btnSaveAsDefault.setEnabled(!isApplet);
        _btnExportAsText.setEnabled(!isApplet);
        _chkUseSavePresetFilter.setEnabled(!isApplet);
        _btnStartWav.setEnabled(!isApplet);

        // Runs on the Swing event thread through invokeLater, so it may touch components directly.
        final Runnable tt = new Runnable() {

            @Override
            public void run() {
                // The level is cast to int against a bar maximum of 32767 set in initComponents. A
                // level of 32767 or more leaves the value at the maximum, which turns the bar red.
                _prgLevelIndicator.setValue((int) _bridge.getMaxSampleLevel());
                // For example, a peak of 12000 gives a green bar; only a value pinned at 32767
                // shows red.
                if (_prgLevelIndicator.getValue() == _prgLevelIndicator.getMaximum()) {
                    _prgLevelIndicator.setForeground(Color.RED);
                } else {
                    _prgLevelIndicator.setForeground(Color.GREEN);
                }
                // Public flag that other code can clear to stop the graph redraw every 500 ms
                // without stopping the level display.
                if (_autoRedrawGraph) {
                    getPnlFilters().refreshGraph();
                }
            }
        };
        // Field initializers run before the constructor body, so _timer already exists here even
        // though it is declared further down. The first run comes after 2 s, then every 500 ms at
        // a fixed rate, each on the Swing event thread.
        _timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so it only queues the Runnable for
                // the event thread instead of touching Swing from there.
                SwingUtilities.invokeLater(tt);
            }
        }, 2000L, 500L);

        // Replaces the placeholder list model built in initComponents with the real default preset
        // names; list indexes match those given to getPreset.
        _lstDefaultPresets.setListData(_defaultPresets.getAllPresetNames());

        // None of the five "Use preset filter" checkboxes is selected in initComponents, so both
        // filter panels start disabled.
        refreshPresetFilterEnability();
    }

    /**
     * A java.util.Timer built with no arguments runs a non-daemon thread, which keeps going until
     * finish calls cancel.
     */
    private final Timer _timer = new Timer();
    private final PnlOscillator _pnlOscillator;
    private final PnlPitch _pnlPitch;
    private final PnlHarmonics _pnlHarmonics;
    private final PnlFilters _pnlFilters;
    private final PnlFilterEnvelopes _pnlFilterEnvelopes;
    private final PnlCutoffModifiers _pnlCutoffModifiers;
    private final PnlVda _pnlVda;
    private final PnlCustomSpectrum _pnlCustomSpectrum;
    private final PnlControllers _pnlControllers;
    private final PnlArp _pnlArp;
    private final PnlDrums _pnlDrums;
    private final PnlKeyboard _pnlKeyboardMain;
    private final PnlKeyboard _pnlKeyboardPreset;
    private final PnlKeyboard _pnlKeyboardOscillator;
    private final PnlKeyboard _pnlKeyboardPitch;
    private final PnlKeyboard _pnlKeyboardFilterEnvelopes;
    private final PnlKeyboard _pnlKeyboardCutoffModifiers;
    private final PnlKeyboard _pnlKeyboardVda;
    private final PnlKeyboard _pnlKeyboardArp;
    private final PnlKeyboard _pnlKeyboardDrums;
    /**
     * Public and read on each timer tick; setting it false skips refreshGraph and leaves the level
     * bar running.
     */
    public boolean _autoRedrawGraph = true;
    private final Bridge _bridge;
    private final PresetFilter _loadPresetFilter = new PresetFilter();  // preset filter used when loading or importing presets
    private final PresetFilter _savePresetFilter = new PresetFilter();  // preset filter used when saving or exporting presets
    private final PnlPresetFilter _pnlLoadPresetFilter;
    private final PnlPresetFilter _pnlSavePresetFilter;
    private boolean _locked = false;  //true when setting components, to avoid reacting to that setting

    private JToggleButton _btnCompare;
    private LedButton _btnEditLayer1;
    private LedButton _btnEditLayer2;
    private JButton _btnExport;
    private JButton _btnExportAsText;
    private JButton _btnImport;
    private JButton _btnLoadDefaultPreset;
    private JButton _btnNew;
    private JButton _btnOpen;
    private JButton _btnResetAsio;
    private JButton _btnSave;
    private JButton _btnSaveAs;
    private JButton _btnSaveAsDefault;
    private JButton _btnStartWav;
    private JButton _btnTaskExecute;
    private JRadioButton _chkAddLayers;
    private JCheckBox _chkAsio;
    private LedButton _chkEditBothLayers2;
    private JCheckBox _chkImportOnlyLayer1;
    private JRadioButton _chkIsChorus;
    private JRadioButton _chkIsFlanger;
    private JCheckBox _chkLeftHanded;
    private JCheckBox _chkLoadDefaultOnlyLayer1;
    private JRadioButton _chkMultiplyLayers;
    private JCheckBox _chkOpenOnlyLayer1;
    private JCheckBox _chkStereoChorusFlanger;
    private JCheckBox _chkUseExportPresetFilter;
    private JCheckBox _chkUseImportPresetFilter;
    private JCheckBox _chkUseLoadDefaultPresetFilter;
    private JCheckBox _chkUseLoadPresetFilter;
    private JCheckBox _chkUseSavePresetFilter;
    private JComboBox _cmbAudio;
    private JComboBox _cmbEffectsOrder;
    private JComboBox _cmbLayerCount;
    private JComboBox _cmbPolyphony;
    private JComboBox _cmbTaskParam1;
    private JComboBox _cmbTaskParam2;
    private JComboBox _cmbTasks;
    private ButtonGroup _grpChorusFlanger;
    private ButtonGroup _grpLayerMix;
    private Knob _knobBass;
    private Knob _knobChorusDepth;
    private Knob _knobChorusLevel;
    private Knob _knobChorusSpeed;
    private Knob _knobDistortionRate;
    private Knob _knobEchoDelayL;
    private Knob _knobEchoDelayR;
    private Knob _knobEchoFeedback;
    private Knob _knobEchoHighDamp;
    private Knob _knobEchoLevel;
    private Knob _knobFlangerFeedback;
    private Knob _knobLayer12Balance;
    private Knob _knobTreble;
    private Knob _knobVolume;
    private JLabel _lblCurrentFile;
    private JLabel _lblImportExportStatus;
    private JLabel _lblKeyboardSmall;
    private JLabel _lblVolume1;
    private JList _lstDefaultPresets;
    private JPanel _pnlArpOwner;
    private JPanel _pnlControl;
    private JPanel _pnlControllersOwner;
    private JPanel _pnlCustomSpectrumOwner;
    private JPanel _pnlCutoffModificatorsOwner;
    private JPanel _pnlDrumsOwner;
    private JPanel _pnlFilterEnvelopesOwner;
    private JPanel _pnlHarmonicsOwner;
    private JPanel _pnlKeyboardMainOwner;
    private JPanel _pnlKeyboardPresetOwner;
    private BorderedPanel _pnlLoadPresetFilterOwner;
    private JPanel _pnlOscillatorOwner;
    private JPanel _pnlPitchOwner;
    private BorderedPanel _pnlSavePresetFilterOwner;
    private JPanel _pnlSpectrumOwner;
    private JPanel _pnlSynthesizerControl;
    private BorderedPanel _pnlTasks;
    private JPanel _pnlVdaOwner;
    private JProgressBar _prgLevelIndicator;
    /**
     * Public so that outside code can select tabs; HARMONICS_TAB and CUSTOM_SPECTRUM_TAB hold
     * indexes into it.
     */
    public JTabbedPane _tabMain;
    private JTextArea _txtExportImport;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;

    // The chorus knobs also serve the flanger, so each effect keeps its own validity state
    private boolean _knobChorusSpeedValidity = true;
    private boolean _knobFlangerSpeedValidity = true;
    private boolean _knobChorusLevelValidity = true;
    private boolean _knobFlangerLevelValidity = true;

    /**
     * Gives each ControllerFunction an invalider that marks its control when a controller changes
     * the value, and restores it on validation. It reads knobs from the sub-panels, so it must run
     * after the constructor, and it registers this panel as the bridge's change listener last.
     */
    public void setRequiredReferences()
    {
        // KnobInvalider pairs one knob with a WhenValidate group. Mixer, filter, envelope, VDA,
        // pitch, harmonics and oscillator knobs use SYNTHESIZER; effects use EFFECTS; arpeggiator
        // and drums use their own groups.
        ControllerFunction.FUNCTION_VOLUME.setInvalider(new KnobInvalider(_knobVolume, SYNTHESIZER));
        ControllerFunction.FUNCTION_EQUALIZER_BASS.setInvalider(new KnobInvalider(_knobBass, SYNTHESIZER));
        ControllerFunction.FUNCTION_EQUALIZER_TREBLE.setInvalider(new KnobInvalider(_knobTreble, SYNTHESIZER));
        ControllerFunction.FUNCTION_LAYER12_BALANCE.setInvalider(
                new KnobInvalider(_knobLayer12Balance, SYNTHESIZER));

        // Filter knobs are reached through the sub-panel getters. Each of the three filters gets
        // cutoff, order, resonance and their three envelope intensities.
        ControllerFunction.FUNCTION_FILTER1_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobCutoff(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobCutoff(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobCutoff(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobOrder(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobOrder(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobOrder(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobResonance(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobResonance(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobResonance(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));

        // Envelopes A, B and C each map attack, decay and release; no sustain knob is mapped here.
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_VDA_ATTACK_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobAttack(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_DECAY_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobDecay(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_RELEASE_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobRelease(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_INTENSITY.setInvalider(
                new KnobInvalider(_pnlVda.getKnobIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_MODULATOR_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlVda.getKnobVdaModulatorEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_MODULATOR_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlVda.getKnobVdaModulatorFrequency(), SYNTHESIZER));

        ControllerFunction.FUNCTION_PORTAMENTO_SPEED.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobPortamentoSpeed(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_BENDER.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchBender(), SYNTHESIZER));
        ControllerFunction.FUNCTION_TONE_INFLUENCE.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobToneInfluence(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_BEGIN.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchBegin(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_END.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_INTERVAL.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchInterval(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FM_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobVibratoEnvelopeEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FM_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobVibratoFrequency(), SYNTHESIZER));

        ControllerFunction.FUNCTION_HARMONIC_SHIFT.setInvalider(
                new KnobInvalider(_pnlHarmonics.getKnobHarmonicShift(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUSTOM_HARMONICS_TIME_INTERVAL.setInvalider(
                new KnobInvalider(_pnlHarmonics.getKnobCustomHarmonicsInterval(), SYNTHESIZER));

        ControllerFunction.FUNCTION_SUPERSAW_DETUNE.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobSupersawDetune(), SYNTHESIZER));
        ControllerFunction.FUNCTION_MANUAL_PULSE_WIDTH.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobManualPulseWidth(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VEL_SENS_PULSE_WIDTH.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobVelSensPulseWidth(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PULSE_WIDTH_ENVELOPE_INTENSITY.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobPWEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUTOFF_MODULATOR_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobCutoffModulatorEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUTOFF_MODULATOR_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobCutoffModulatorFrequency(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CONSTANT_RANDOM_CUTOFF.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobConstRandomCutoffLevel(), SYNTHESIZER));

        // Distortion, echo and flanger feedback knobs belong only to the effects panel, hence the
        // EFFECTS group.
        ControllerFunction.FUNCTION_DISTORTION_LEVEL.setInvalider(
                new KnobInvalider(_knobDistortionRate, EFFECTS));
        ControllerFunction.FUNCTION_ECHO_LEVEL.setInvalider(
                new KnobInvalider(_knobEchoLevel, EFFECTS));
        ControllerFunction.FUNCTION_ECHO_FEEDBACK.setInvalider(
                new KnobInvalider(_knobEchoFeedback, EFFECTS));

        ControllerFunction.FUNCTION_FLANGER_FEEDBACK.setInvalider(
                new KnobInvalider(_knobFlangerFeedback, EFFECTS));

        // Chorus and flanger share _knobChorusLevel and _knobChorusSpeed, so these four invaliders
        // are written by hand instead of using KnobInvalider.
        ControllerFunction.FUNCTION_CHORUS_LEVEL.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                // The shared knob is marked only while it shows the chorus. Otherwise
                // refreshControls applies the stored flag when the user switches back.
                if (!_bridgeToEffects.isFlanger())
                {
                    _knobChorusLevel.setValid(false);
                }
                // Recorded in every case, so switching effects later shows the right state. For
                // example, a chorus change made while the flanger is shown leaves the knob valid
                // now and invalid after switching to chorus.
                _knobChorusLevelValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                // Ignores the preset filter argument and clears both the knob mark and the chorus
                // flag.
                _knobChorusLevel.setValid(true);
                _knobChorusLevelValidity = true;
            }
        });

        // Mirror image of the chorus invalider: it marks the shared knob only while the flanger is
        // shown.
        ControllerFunction.FUNCTION_FLANGER_LEVEL.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (_bridgeToEffects.isFlanger())
                {
                    _knobChorusLevel.setValid(false);
                }
                _knobFlangerLevelValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                // Clears the shared knob whatever effect is shown, plus the flanger flag.
                _knobChorusLevel.setValid(true);
                _knobFlangerLevelValidity = true;
            }
        });

        // Same shared-knob scheme as the level invaliders, applied to _knobChorusSpeed and the two
        // speed flags.
        ControllerFunction.FUNCTION_CHORUS_SPEED.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (!_bridgeToEffects.isFlanger())
                {
                    _knobChorusSpeed.setValid(false);
                }
                _knobChorusSpeedValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                _knobChorusSpeed.setValid(true);
                _knobChorusSpeedValidity = true;
            }
        });

        ControllerFunction.FUNCTION_FLANGER_SPEED.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (_bridgeToEffects.isFlanger())
                {
                    _knobChorusSpeed.setValid(false);
                }
                _knobFlangerSpeedValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                _knobChorusSpeed.setValid(true);
                _knobFlangerSpeedValidity = true;
            }
        });

        // The arpeggiator enable function has no knob to mark; invalidate lets the arp panel
        // update its enable state, and validate has nothing to restore.
        ControllerFunction.FUNCTION_ARP_ENABLE.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlArp.setArpEnabled();
            }
        });

        // Both methods are empty, yet the function still gets an invalider before
        // checkAssignedInvaliders runs.
        ControllerFunction.FUNCTION_ARP_STOP.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
            }
        });

        // Tempo, note length and velocity knobs of the arp panel are grouped under ARP.
        ControllerFunction.FUNCTION_ARP_TEMPO.setInvalider(new KnobInvalider(_pnlArp.getKnobTempo(), ARP));
        ControllerFunction.FUNCTION_ARP_NOTE_LENGTH.setInvalider(
                new KnobInvalider(_pnlArp.getKnobNoteLength(), ARP));
        ControllerFunction.FUNCTION_ARP_VELOCITY.setInvalider(
                new KnobInvalider(_pnlArp.getKnobVelocity(), ARP));
        // invalidate makes the arp panel change its pattern; there is no validation step.
        ControllerFunction.FUNCTION_ARP_PATTERN.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlArp.changePattern();
            }
        });

        // Drum tempo and volume use the DRUMS group; the pattern function, like the arp one, calls
        // changePattern on invalidation.
        ControllerFunction.FUNCTION_DRUMS_TEMPO.setInvalider(new KnobInvalider(_pnlDrums.getKnobTempo(), DRUMS));
        ControllerFunction.FUNCTION_DRUMS_VOLUME.setInvalider(new KnobInvalider(_pnlDrums.getKnobVolume(), DRUMS));
        ControllerFunction.FUNCTION_DRUMS_PATTERN.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlDrums.changePattern();
            }
        });

        // Runs after every setInvalider call above, so any new ControllerFunction needs its
        // mapping added before this line.
        ControllerFunction.checkAssignedInvaliders();

        // Registered last, so change callbacks into this panel can only arrive once all invaliders
        // exist.
        _bridge.setChangeListener(this);
    }

  // <editor-fold defaultstate="collapsed" desc="Callbacks">

  /**
   * Resynchronize all controls with the model.
   */
  private void refreshControls()
  {
    // Set for the whole method so that listeners on the combos, knobs and buttons, which return
    // early while it is true, do not write the values just read back into the model.
    _locked = true;

    // Sub-panels refresh themselves first; the rest of the method covers the controls this panel
    // owns.
    _pnlOscillator.refreshControls();
    _pnlPitch.refreshControls();
    _pnlHarmonics.refreshControls();
    _pnlFilters.refreshControls();
    _pnlFilterEnvelopes.refreshControls();
    _pnlVda.refreshControls();
    _pnlCutoffModifiers.refreshControls();
    _pnlControllers.refreshControls();
    _pnlArp.refreshControls();
    _pnlDrums.refreshControls();

    // The driver list and the selected name depend on the ASIO choice, so both come from the same
    // branch.
    _chkAsio.setSelected(_realTimeAudio.isAsioSelected());

    List<String> driverNames;
    String s;
    if(_realTimeAudio.isAsioSelected())
    {
      // With ASIO, the device is selected by name.
      driverNames = _realTimeAudio.getAsioDriverNames();
      s = _realTimeAudio.getAsioDeviceName();
    }
    else
    {
      driverNames = _realTimeAudio.getNonAsioDriverNames();
      // Without ASIO, the stored index is looked up in the list; the isEmpty guard avoids indexing
      // an empty list.
      s = driverNames.isEmpty() ? "" : driverNames.get(_realTimeAudio.getNonAsioDeviceIndex());
    }

    // Copied into an array for the DefaultComboBoxModel constructor.
    String[] val = new String[driverNames.size()];
    for(int i = 0; i < val.length; i++)
      val[i] = driverNames.get(i);

    // With no drivers the combo is disabled, and s is reset to "" so that no item is selected.
    if(driverNames.isEmpty())
    {
      _cmbAudio.setEnabled(false);
      s = "";
    }
    else
    {
      _cmbAudio.setEnabled(true);
    }

    // A fresh model is set on each refresh, so the list follows any driver change; then the name
    // is selected, which does nothing if it is not in the list.
    _cmbAudio.setModel(new javax.swing.DefaultComboBoxModel<String>(val));
    _cmbAudio.setSelectedItem(s);
    // Index 0 is "1 layer" and index 1 is "2 layers", so the layer count minus one is the index.
    _cmbLayerCount.setSelectedIndex(_bridge.getActiveLayerCount() - 1);
    _cmbPolyphony.setSelectedIndex(_bridge.getPolyphony() - 1);

    _chkLeftHanded.setSelected(_bridge.getKeyboard().isLeftHanded());

    // Set here and not in refreshEnability, which only enables or disables the knob.
    _knobLayer12Balance.setFloatValue(_bridge.getLayer12Balance());
    // The two radio buttons share _grpLayerMix, so selecting one clears the other; only the true
    // side needs setting.
    if(_bridge.isMultiplyLayers())
      _chkMultiplyLayers.setSelected(true);
    else
      _chkAddLayers.setSelected(true);

    // Inverse of _knobVolumeStateChanged: int = round(log10(volume * 10) * 250). For example,
    // volume 1.0 gives log10(10) * 250 = 250, volume 10 gives 500, and volume 0.1 gives 0.
    _knobVolume.setIntValue((int)round2((Math.log10(_bridge.getVolume() * 10.0) * 250.0)));
    
    _knobBass.setFloatValue(_bridgeToEffects.getEqualizer().getBass());
    _knobTreble.setFloatValue(_bridgeToEffects.getEqualizer().getTreble());

    // The index lines up with the three entries of _cmbEffectsOrder built in initComponents.
    _cmbEffectsOrder.setSelectedIndex(_bridgeToEffects.getEffectsOrder());

    _knobDistortionRate.setFloatValue(_bridgeToEffects.getDistortionRate());

    _knobEchoLevel.setFloatValue(_bridgeToEffects.getEcho().getEffRatio());
    _knobEchoFeedback.setFloatValue(_bridgeToEffects.getEcho().getFeedback());
    _knobEchoDelayL.setFloatValue(_bridgeToEffects.getEcho().getDelayL());
    _knobEchoDelayR.setFloatValue(_bridgeToEffects.getEcho().getDelayR());
    _knobEchoHighDamp.setFloatValue(_bridgeToEffects.getEcho().getHighDamp());

    // The chorus and flanger share the level, depth and speed knobs, so whichever effect is active
    // fills them. Each effect's own validity flag is applied to the level and speed knobs.
    if(_bridgeToEffects.isFlanger())
    {
      _knobChorusLevel.setFloatValue(_bridgeToEffects.getFlanger().getEffRatio());
      _knobChorusLevel.setValid(_knobFlangerLevelValidity);
      
      _knobChorusDepth.setFloatValue(_bridgeToEffects.getFlanger().getModulationDepth());
      _knobChorusSpeed.setFloatValue(_bridgeToEffects.getFlanger().getModulationSpeed());
      _knobChorusSpeed.setValid(_knobFlangerSpeedValidity);
      
      // Feedback exists only for the flanger. In chorus mode the knob keeps its last value, and
      // refreshEnability disables it.
      _knobFlangerFeedback.setFloatValue(_bridgeToEffects.getFlanger().getFeedback());
      _chkStereoChorusFlanger.setSelected(_bridgeToEffects.getFlanger().isStereoFlanger());
      _chkIsFlanger.setSelected(true);
    }
    else
    {
      // Chorus branch: same shared knobs, read from the chorus object, with the chorus validity
      // flags.
      _knobChorusLevel.setFloatValue(_bridgeToEffects.getChorus().getEffRatio());
      _knobChorusLevel.setValid(_knobChorusLevelValidity);
      
      _knobChorusDepth.setFloatValue(_bridgeToEffects.getChorus().getModulationDepth());
      _knobChorusSpeed.setFloatValue(_bridgeToEffects.getChorus().getModulationSpeed());
      _knobChorusSpeed.setValid(_knobChorusSpeedValidity);

      _chkStereoChorusFlanger.setSelected(_bridgeToEffects.getChorus().isStereoChorus());
      _chkIsChorus.setSelected(true);
    }

    // Released before refreshEnability, which sets and clears the lock itself.
    _locked = false;

    refreshEnability();
  }

  /**
   * Turn on and off some controls.
   */
  private void refreshEnability()
  {
    // Enables or disables controls from the current layer count, effect levels and stereo state;
    // it changes no values. Called after every refresh and after any echo or chorus level change.
    _locked = true;
    // The balance and add/multiply choice matter only when a second layer is active.
    boolean en = _bridge.getActiveLayerCount() > 1;
    _knobLayer12Balance.setEnabled(en);
    _chkAddLayers.setEnabled(en);
    _chkMultiplyLayers.setEnabled(en);

    // An echo level knob at int value 0 disables the echo's other four knobs.
    en = _knobEchoLevel.getIntValue() != 0;
    _knobEchoFeedback.setEnabled(en);
    _knobEchoDelayL.setEnabled(en);
    _knobEchoDelayR.setEnabled(en);
    _knobEchoHighDamp.setEnabled(en);

    // A chorus/flanger level at int value 0 disables depth and speed.
    en = _knobChorusLevel.getIntValue() != 0;
    _knobChorusDepth.setEnabled(en);
    _knobChorusSpeed.setEnabled(en);

    // Feedback needs a nonzero level and flanger mode; in chorus mode it is always disabled.
    en &= _bridgeToEffects.isFlanger();
    _knobFlangerFeedback.setEnabled(en);

    // In mono output the stereo checkbox and the right echo delay are disabled. `!=` binds tighter
    // than `&`, so each line reads as en & (level != 0).
    en = _realTimeAudio.isStereo();
    _chkStereoChorusFlanger.setEnabled(en & _knobChorusLevel.getIntValue() != 0);
    // This overrides the setting of _knobEchoDelayR made a few lines up. The right delay needs
    // both stereo output and a nonzero echo level.
    _knobEchoDelayR.setEnabled(en & _knobEchoLevel.getIntValue() != 0);

    _locked = false;
  }

  @Override
  public void refreshOtherLabels()
  {
    _lblCurrentFile.setText("Current file:  " + (_bridge.getRack().getFileName() == null ? "<none>" : _bridge.getRack().getFileName()));
  }

  @Override
  public void refreshAll()
  {
    // Full rebuild after a preset or layer change: checkLayers picks the edited layer and calls
    // refreshControls, then the custom spectrum, custom harmonics and file label are redrawn.
    checkLayers();
    _pnlCustomSpectrum.refreshBands();
    _pnlHarmonics.refreshCustomHarmonics();
    refreshOtherLabels();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="IKeyboardDisplayListener">

  @Override
  public void setKeyboardColor(boolean isColor)
  {
    // The flag is stored and the icon is chosen again; redrawKeyboard decides which flag wins.
    _isColor = isColor;
    redrawKeyboard();
  }

  @Override
  public void setKeyboardRequest(boolean isRequest)
  {
    // The request state takes priority over colour in redrawKeyboard, so clearing it falls back to
    // the colour or black-and-white icon.
    _isRequest = isRequest;
    redrawKeyboard();
  }

  @Override
  public void setVelocity(float velocity)
  {
    // not implemented
  }

  /**
   * Recreates the keyboard image.
   */
  private void redrawKeyboard()
  {
    // Swaps one of three preloaded static icons; no image is drawn here. Request wins over colour,
    // and colour wins over black-and-white.
    if(_isRequest)
      _lblKeyboardSmall.setIcon(_requestKeyboard);
    else if(_isColor)
      _lblKeyboardSmall.setIcon(_colorKeyboard);
    else
      _lblKeyboardSmall.setIcon(_bwKeyboard);
  }
  // </editor-fold>

  /**
   * On closing.
   */
  public void finish()
  {
    // cancel timer
    _timer.cancel();
  }

  /**
   * Should be called after some action with layer has happened. 
   */
  private void checkLayers()
  {
    // With one active layer, the editor is forced to Layer 1 and the Layer 2 button is locked out,
    // so no hidden layer stays selected.
    if(_bridge.getActiveLayerCount() == 1)
    {
      _btnEditLayer2.setSelected(false);
      _btnEditLayer1.setSelected(true);
      _btnEditLayer2.setEnabled(false);
    }
    else
      _btnEditLayer2.setEnabled(true);

    // The bridge's current layer is 1 when the Layer 2 button is selected and 0 otherwise.
    _bridge.setCurrentLayer(_btnEditLayer2.isSelected() ? 1 : 0);

    // Every control is then reloaded from the newly chosen layer.
    refreshControls();
  }

  /**
   * Unselects the compare button while the controls are locked.
   */
  @Override
  public void resetCompareButton()
  {
    // The lock keeps _btnCompareActionPerformed, which checks _locked, from toggling the
    // comparison while the button is reset.
    _locked = true;
    _btnCompare.setSelected(false);
    _locked = false;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlControllers getPnlControllers()
  {
    return _pnlControllers;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlArp getPnlArp()
  {
    return _pnlArp;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlDrums getPnlDrums()
  {
    return _pnlDrums;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlFilters getPnlFilters()
  {
    // The level timer calls this each tick to redraw the filter graph.
    return _pnlFilters;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlVda getPnlVda()
  {
    return _pnlVda;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlFilterEnvelopes getPnlFilterEnvelopes()
  {
    return _pnlFilterEnvelopes;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlOscillator getPnlOscillator()
  {
    return _pnlOscillator;
  }
  
  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlPitch getPnlPitch()
  {
    return _pnlPitch;
  }
  
  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlHarmonics getPnlHarmonics()
  {
    return _pnlHarmonics;
  }

  /**
   * Access to subpanels.
   * @return subpanel.
   */
  public PnlCutoffModifiers getPnlCutoffModifiers()
  {
    return _pnlCutoffModifiers;
  }

  // <editor-fold defaultstate="collapsed" desc="Events">

  // <editor-fold defaultstate="collapsed" desc="Mouse on small keyboard">
  private void startMouseNoteSmall(int x, int y)
  {
    // Each white key column is 4 pixels wide on the small keyboard image.
    final float space = 4.0f;
    // x from 0 to 284 covers 284 / 4 = 71 white key columns; clicks outside are ignored.
    if(x < 0 || x > 284)  // <- TODO - hard coded
      return;
    
    int note; 
    // Points below y = 10 fall on the white-key part of the image, and points above it on the
    // black-key row.
    if(y > 10)  // <- TODO - hard coded
    {
      // big note
      int bigNote = (int)Math.floor(x / space);
      // Seven white keys per octave. For example, x = 30 gives bigNote 7, octave 1, position 0.
      int oct = bigNote / 7;
      note = 0;
      // Maps the white key position in the octave to its semitone: C 0, D 2, E 4, F 5, G 7, A 9, B
      // 11.
      switch(bigNote % 7)
      {
        case 0:
          note = 0;
          break;
        case 1:
          note = 2;
          break;
        case 2:
          note = 4;
          break;
        case 3:
          note = 5;
          break;
        case 4:
          note = 7;
          break;
        case 5:
          note = 9;
          break;
        case 6:
          note = 11;
          break;
      }

      // The lowest key is offset by 12. For example, x = 30 gives 0 + 12 + 12 = 24, and x = 0
      // gives 12.
      note += oct * 12 + 12;
      
      // While dragging, a key fires only when the pointer enters a new one; moving within the same
      // key does nothing.
      if(_draggedNote != note)
      {
        _draggedNote = note;
        // The left-handed keyboard mirrors notes as 124 - note. For example, 24 becomes 100 and 12
        // becomes 112.
        if(_bridge.getKeyboard().isLeftHanded())
          note = 124 - note;
        // The note is sent at the keyboard's manual velocity, and only if Hit reports it in range.
        Hit hit = new Hit(note, _bridge.getKeyboard().getManualVelocity());
        if(!hit.isKeyOutOfRange())
          _bridge.getKeyboard().pressKey(hit);
      }
    }
    else
    {
      // small note
      int bigNote = (int)Math.floor((x - 0.75f * space) / space);
      // Black keys are offset by 0.75 of a column, which is 3 px. For example, x = 5 gives floor(2
      // / 4) = 0 and note 1 + 12 = 13. x = 1 gives bigNote -1, whose remainder is -1 in Java, so
      // no case matches.
      int oct = bigNote / 7;
      note = -1;
      // Positions 2 and 6 have no case because there is no black key between E and F or between B
      // and C; note stays -1 there.
      switch(bigNote % 7)
      {
        case 0:
          note = 1;
          break;
        case 1:
          note = 3;
          break;
        case 3:
          note = 6;
          break;
        case 4:
          note = 8;
          break;
        case 5:
          note = 10;
          break;
      }
      
      // A click in a black-key gap presses nothing and leaves _draggedNote unchanged.
      if(note != -1)
      {
        note += oct * 12 + 12;
        if(_draggedNote != note)
        {
          _draggedNote = note;
          if(_bridge.getKeyboard().isLeftHanded())
            note = 124 - note;
          Hit hit = new Hit(note, _bridge.getKeyboard().getManualVelocity());
          if(!hit.isKeyOutOfRange())
            _bridge.getKeyboard().pressKey(hit);
        }
      }
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Extend button">
  /**
   * Applied preset filters to load/save preset file extenders.
   * @return save filter
   */
  private PresetFilter getSavePresetFilter()
  {
    // Used by Save, Save as, Save as default and Save as text. Unchecked returns NO_PRESET_FILTER,
    // so the whole preset is written.
    if(_chkUseSavePresetFilter.isSelected())
      return _savePresetFilter;
    else
      return PresetFilter.NO_PRESET_FILTER;
  }

  /**
   * Applied preset filters to load/save preset file extenders.
   * @return save filter
   */
  private PresetFilter getExportPresetFilter()
  {
    // Text export shares _savePresetFilter with saving, but it has its own checkbox.
    if(_chkUseExportPresetFilter.isSelected())
      return _savePresetFilter;
    else
      return PresetFilter.NO_PRESET_FILTER;
  }

  /**
   * Applied preset filters to load/save preset file extenders.
   * @return load filter
   */
  private PresetFilter getLoadPresetFilter()
  {
    // File open uses _loadPresetFilter, the instance that default loading and text import share.
    if(_chkUseLoadPresetFilter.isSelected())
      return _loadPresetFilter;
    else
      return PresetFilter.NO_PRESET_FILTER;
  }

  /**
   * Applied preset filters to load/save preset file extenders.
   * @return load filter
   */
  private PresetFilter getLoadDefaultPresetFilter()
  {
    // Default preset loading uses its own checkbox and the shared load filter instance.
    if(_chkUseLoadDefaultPresetFilter.isSelected())
      return _loadPresetFilter;
    else
      return PresetFilter.NO_PRESET_FILTER;
  }

  /**
   * Applied preset filters to load/save preset file extenders.
   * @return load filter
   */
  private PresetFilter getImportPresetFilter()
  {
    // Text import uses its own checkbox and the shared load filter instance.
    if(_chkUseImportPresetFilter.isSelected())
      return _loadPresetFilter;
    else
      return PresetFilter.NO_PRESET_FILTER;
  }

  /**
   * Enables the preset filter panels according to the checked boxes.
   */
  private void refreshPresetFilterEnability()
  {
    // The load panel stays enabled while any of the three load-side boxes is checked, and the save
    // panel while either save-side box is checked. The two panels are independent.
    _pnlLoadPresetFilter.setEnabled(_chkUseImportPresetFilter.isSelected() | 
            _chkUseLoadDefaultPresetFilter.isSelected() | 
            _chkUseLoadPresetFilter.isSelected());
    _pnlSavePresetFilter.setEnabled(_chkUseExportPresetFilter.isSelected() | 
            _chkUseSavePresetFilter.isSelected());
  }
  // </editor-fold>

  // </editor-fold>

  /**
   * Rounds half away from zero.
   * @param a value to round
   * @return rounded value
   */
  private static long round2(double a)
  {
    // Adds 0.5 in the sign's direction, then truncates. For example, 2.5 gives 3, 2.4 gives 2 and
    // -2.5 gives -3, where Math.round would give -2.
    if(a >= 0.0)
      return (long)(a + 0.5);
    return (long)(a - 0.5);
  }
  /**
   * This field is static, so it is loaded when the class initializes, before any constructor
   * runs. That is why initComponents can use it although it is declared further down. If the
   * image is missing, ImageIcon(URL) throws on the null URL, and class initialization fails with
   * ExceptionInInitializerError.
   */
  // </editor-fold>

  private static final ImageIcon _colorKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/keyboardsmall.png"));
  /**
   * Shown when the keyboard display is not in colour and no request is active.
   */
  private static final ImageIcon _bwKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/keyboardsmallbw.png"));
  /**
   * Shown whenever the keyboard signals a request, regardless of the colour setting.
   */
  private static final ImageIcon _requestKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/requestsmall.png"));
  /**
   * Computed notes are always 12 or more, so neither this start value nor the -1 set on mouse
   * release matches a real note. The first press after either always fires.
   */
  private int _draggedNote = -999999;  // no note dragged yet
  // </editor-fold>
  
  private boolean _isColor = true; // indicates color keyboard image
  private boolean _isRequest = false;  // indicates request keyboard image
  
  // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc=" Code:Components Definition ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the whole component tree. Containers that need no later access stay local and are
        // reachable only through their parents; fields are kept only for controls read or changed
        // elsewhere.
        _grpChorusFlanger = new ButtonGroup();
        _grpLayerMix = new ButtonGroup();
        _pnlControl = new JPanel();
        _btnEditLayer1 = new LedButton();
        _btnEditLayer2 = new LedButton();
        _chkEditBothLayers2 = new rentato.ledButton.LedButton();
        _btnCompare = new JToggleButton();
        _lblKeyboardSmall = new JLabel();
        _lblVolume1 = new JLabel();
        _prgLevelIndicator = new JProgressBar();
        _pnlSynthesizerControl = new JPanel();
        _tabMain = new JTabbedPane();
        JPanel _pnlPresetOwner = new JPanel();
        JPanel jPanel4 = new JPanel();
        BorderedPanel _pnlPresetFile = new BorderedPanel();
        _btnOpen = new JButton();
        _btnSave = new JButton();
        _btnSaveAs = new JButton();
        _lblCurrentFile = new JLabel();
        _btnNew = new JButton();
        _chkOpenOnlyLayer1 = new JCheckBox();
        _chkUseSavePresetFilter = new JCheckBox();
        _chkUseLoadPresetFilter = new JCheckBox();
        _btnSaveAsDefault = new JButton();
        _btnExportAsText = new JButton();
        _pnlLoadPresetFilterOwner = new BorderedPanel();
        _pnlSavePresetFilterOwner = new BorderedPanel();
        BorderedPanel _pnlImportExport = new BorderedPanel();
        _btnExport = new JButton();
        _btnImport = new JButton();
        jScrollPane1 = new JScrollPane();
        _txtExportImport = new JTextArea();
        _lblImportExportStatus = new JLabel();
        _chkImportOnlyLayer1 = new JCheckBox();
        _chkUseExportPresetFilter = new JCheckBox();
        _chkUseImportPresetFilter = new JCheckBox();
        BorderedPanel _pnlDefaultPresets = new BorderedPanel();
        jScrollPane2 = new JScrollPane();
        _lstDefaultPresets = new JList<>();
        _btnLoadDefaultPreset = new JButton();
        _chkLoadDefaultOnlyLayer1 = new JCheckBox();
        _chkUseLoadDefaultPresetFilter = new JCheckBox();
        _pnlKeyboardPresetOwner = new JPanel();
        JPanel _pnlTabMain = new JPanel();
        JPanel _pnlTitle = new JPanel();
        BorderedPanel _pnlAudioDevices = new BorderedPanel();
        JLabel _lblAudio = new JLabel();
        _cmbAudio = new JComboBox<>();
        _chkAsio = new JCheckBox();
        _btnResetAsio = new JButton();
        JPanel jPanel5 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        JPanel _pnlBasicSettings = new JPanel();
        JPanel jPanel2 = new JPanel();
        BorderedPanel _pnlPolyphonyAndLayers = new BorderedPanel();
        _btnStartWav = new JButton();
        JPanel jPanel7 = new JPanel();
        JLabel _lblPolyphony = new JLabel();
        _cmbPolyphony = new JComboBox<>();
        _cmbLayerCount = new JComboBox<>();
        JLabel _lblLayerCount = new JLabel();
        _chkLeftHanded = new JCheckBox();
        BorderedPanel _pnlLayerMixing = new BorderedPanel();
        jPanel1 = new JPanel();
        _knobLayer12Balance = new Knob();
        _chkAddLayers = new JRadioButton();
        _chkMultiplyLayers = new JRadioButton();
        JPanel jPanel3 = new JPanel();
        _pnlTasks = new BorderedPanel();
        _btnTaskExecute = new JButton();
        _cmbTasks = new JComboBox<>();
        _cmbTaskParam1 = new JComboBox<>();
        _cmbTaskParam2 = new JComboBox<>();
        JPanel _pnlMixersAndEffects = new JPanel();
        BorderedPanel _pnlDistortion = new BorderedPanel();
        _knobDistortionRate = new Knob();
        BorderedPanel _pnlChorus = new BorderedPanel();
        _knobChorusLevel = new Knob();
        _knobChorusDepth = new Knob();
        _knobChorusSpeed = new Knob();
        _knobFlangerFeedback = new Knob();
        _chkIsChorus = new JRadioButton();
        _chkIsFlanger = new JRadioButton();
        _chkStereoChorusFlanger = new JCheckBox();
        BorderedPanel _pnlEcho = new BorderedPanel();
        _knobEchoLevel = new Knob();
        _knobEchoFeedback = new Knob();
        _knobEchoDelayL = new Knob();
        _knobEchoHighDamp = new Knob();
        _knobEchoDelayR = new Knob();
        JPanel jPanel8 = new JPanel();
        JPanel _pnlEffOrder = new JPanel();
        JLabel jLabel37 = new JLabel();
        _cmbEffectsOrder = new JComboBox<>();
        BorderedPanel _pnlMixer = new BorderedPanel();
        _knobVolume = new Knob();
        _knobBass = new Knob();
        _knobTreble = new Knob();
        _pnlKeyboardMainOwner = new JPanel();
        _pnlOscillatorOwner = new JPanel();
        _pnlPitchOwner = new JPanel();
        _pnlHarmonicsOwner = new JPanel();
        _pnlCustomSpectrumOwner = new JPanel();
        _pnlSpectrumOwner = new JPanel();
        _pnlFilterEnvelopesOwner = new JPanel();
        _pnlCutoffModificatorsOwner = new JPanel();
        _pnlVdaOwner = new JPanel();
        _pnlControllersOwner = new JPanel();
        _pnlArpOwner = new JPanel();
        _pnlDrumsOwner = new JPanel();

        // The frame background comes from static constants, which exist before any instance
        // because static fields are set at class initialization.
        setBackground(COLOR_BACKGROUND);
        setLayout(new BorderLayout());

        _pnlControl.setOpaque(false);
        _pnlControl.setLayout(new GridBagLayout());

        _btnEditLayer1.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnEditLayer1.setBackgroundColorUnselected(new Color(170, 170, 170));
        // Layer 1 starts selected, matching checkLayers' choice of layer 0 while the Layer 2
        // button is unselected.
        _btnEditLayer1.setSelected(true);
        _btnEditLayer1.setShowButtonPressing(true);
        _btnEditLayer1.setText("Layer 1");
        _btnEditLayer1.setFocusable(false);
        _btnEditLayer1.setMaximumSize(new Dimension(55, 20));
        _btnEditLayer1.setMinimumSize(new Dimension(55, 20));
        _btnEditLayer1.setPreferredSize(new Dimension(55, 20));
        // LedButton action events call the layer-edit handlers, which set the selection themselves
        // and then refresh.
        _btnEditLayer1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnEditLayer1StateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 3, 5, 0);
        _pnlControl.add(_btnEditLayer1, gridBagConstraints);

        _btnEditLayer2.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnEditLayer2.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnEditLayer2.setShowButtonPressing(true);
        _btnEditLayer2.setText("Layer 2");
        _btnEditLayer2.setFocusable(false);
        _btnEditLayer2.setMaximumSize(new Dimension(55, 20));
        _btnEditLayer2.setMinimumSize(new Dimension(55, 20));
        _btnEditLayer2.setPreferredSize(new Dimension(55, 20));
        _btnEditLayer2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnEditLayer2StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 1, 5, 0);
        _pnlControl.add(_btnEditLayer2, gridBagConstraints);

        _chkEditBothLayers2.setBackgroundColorSelected(new Color(230, 230, 100));
        _chkEditBothLayers2.setBackgroundColorUnselected(new Color(170, 170, 170));
        _chkEditBothLayers2.setShowButtonPressing(true);
        _chkEditBothLayers2.setText("Edit both layers");
        _chkEditBothLayers2.setFocusable(false);
        _chkEditBothLayers2.setMaximumSize(new Dimension(81, 20));
        _chkEditBothLayers2.setMinimumSize(new Dimension(81, 20));
        _chkEditBothLayers2.setPreferredSize(new Dimension(81, 20));
        // The handler toggles this button itself before passing its state to the bridge.
        _chkEditBothLayers2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkEditBothLayers2StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 5, 5, 0);
        _pnlControl.add(_chkEditBothLayers2, gridBagConstraints);

        _btnCompare.setFont(new Font("Dialog", 0, 10));
        _btnCompare.setText("Compare");
        _btnCompare.setFocusable(false);
        _btnCompare.setMargin(new Insets(0, 2, 0, 2));
        _btnCompare.setMaximumSize(new Dimension(55, 18));
        _btnCompare.setMinimumSize(new Dimension(55, 18));
        _btnCompare.setPreferredSize(new Dimension(55, 20));
        // The compare handler toggles the rack's comparison; resetCompareButton clears the button
        // without sending that toggle.
        _btnCompare.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnCompareActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 5, 5, 0);
        _pnlControl.add(_btnCompare, gridBagConstraints);

        _lblKeyboardSmall.setHorizontalAlignment(SwingConstants.CENTER);
        // The colour icon matches _isColor, which starts true, and _isRequest, which starts false.
        _lblKeyboardSmall.setIcon(_colorKeyboard);
        _lblKeyboardSmall.setIconTextGap(0);
        // A press plays the note under the pointer, and a release clears the dragged note so the
        // same key can be pressed again.
        _lblKeyboardSmall.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                _lblKeyboardSmallMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                _lblKeyboardSmallMouseReleased(evt);
            }
        });
        // A drag calls the same note routine, so sliding across the image plays each newly entered
        // key once.
        _lblKeyboardSmall.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                _lblKeyboardSmallMouseDragged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        _pnlControl.add(_lblKeyboardSmall, gridBagConstraints);

        _lblVolume1.setFont(new Font("Dialog", 0, 10));
        _lblVolume1.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblVolume1.setText("Out.level:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 3, 0, 3);
        _pnlControl.add(_lblVolume1, gridBagConstraints);

        _prgLevelIndicator.setBackground(new Color(0, 70, 0));
        _prgLevelIndicator.setForeground(new Color(0, 255, 51));
        // 32767 is the ceiling the timer compares against to turn the bar red.
        _prgLevelIndicator.setMaximum(32767);
        _prgLevelIndicator.setMinimumSize(new Dimension(100, 18));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(1, 0, 0, 3);
        _pnlControl.add(_prgLevelIndicator, gridBagConstraints);

        // The layer buttons, small keyboard and level bar sit in the south strip, under every tab.
        add(_pnlControl, BorderLayout.SOUTH);

        _pnlSynthesizerControl.setOpaque(false);
        // Key presses on the tab area go to Core, when present. _tabMainStateChanged gives this
        // panel focus after each tab switch.
        _pnlSynthesizerControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _pnlSynthesizerControlKeyPressed(evt);
            }
        });
        _pnlSynthesizerControl.setLayout(new BorderLayout());

        _tabMain.setBackground(COLOR_BACKGROUND);
        _tabMain.setFocusable(false);
        // Switching tabs fires this listener, which moves focus back to the key-forwarding panel.
        _tabMain.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _tabMainStateChanged(evt);
            }
        });

        _pnlPresetOwner.setBackground(COLOR_BACKGROUND);
        _pnlPresetOwner.setForeground(new Color(255, 255, 255));
        _pnlPresetOwner.setLayout(new GridBagLayout());

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new GridBagLayout());

        _pnlPresetFile.setLineColor(BORDER_COLOR);
        _pnlPresetFile.setLineThickness(2);
        _pnlPresetFile.setRoundedCorners(3);
        _pnlPresetFile.setTitle("Preset file");
        _pnlPresetFile.setTitleColor(BORDER_TITLE_COLOR);
        _pnlPresetFile.setLayout(new GridBagLayout());

        // Open, Save, Save as, Save as default and Save as text are disabled by the constructor
        // when running as an applet.
        _btnOpen.setFont(new Font("Dialog", 0, 10));
        _btnOpen.setText("Open");
        _btnOpen.setFocusable(false);
        _btnOpen.setMaximumSize(new Dimension(100, 23));
        _btnOpen.setMinimumSize(new Dimension(100, 23));
        _btnOpen.setPreferredSize(new Dimension(100, 23));
        _btnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnOpenActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 3, 5, 3);
        _pnlPresetFile.add(_btnOpen, gridBagConstraints);

        _btnSave.setFont(new Font("Dialog", 0, 10));
        _btnSave.setText("Save");
        _btnSave.setFocusable(false);
        _btnSave.setMaximumSize(new Dimension(100, 23));
        _btnSave.setMinimumSize(new Dimension(100, 23));
        _btnSave.setPreferredSize(new Dimension(100, 23));
        _btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 3);
        _pnlPresetFile.add(_btnSave, gridBagConstraints);

        _btnSaveAs.setFont(new Font("Dialog", 0, 10));
        _btnSaveAs.setText("Save as...");
        _btnSaveAs.setFocusable(false);
        _btnSaveAs.setMargin(new Insets(2, 0, 2, 0));
        _btnSaveAs.setMaximumSize(new Dimension(100, 23));
        _btnSaveAs.setMinimumSize(new Dimension(100, 23));
        _btnSaveAs.setPreferredSize(new Dimension(100, 23));
        _btnSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveAsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 5, 3);
        _pnlPresetFile.add(_btnSaveAs, gridBagConstraints);

        _lblCurrentFile.setFont(new Font("Dialog", 0, 10));
        // Shows the same text that refreshOtherLabels writes for a null file name, until the first
        // callback.
        _lblCurrentFile.setText("Current file: <none>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_lblCurrentFile, gridBagConstraints);

        _btnNew.setFont(new Font("Dialog", 0, 10));
        _btnNew.setText("New");
        _btnNew.setFocusable(false);
        _btnNew.setMaximumSize(new Dimension(100, 23));
        _btnNew.setMinimumSize(new Dimension(100, 23));
        _btnNew.setPreferredSize(new Dimension(100, 23));
        _btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnNewActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 3);
        _pnlPresetFile.add(_btnNew, gridBagConstraints);

        // Selecting this makes _btnOpenActionPerformed pass true to Core's open.
        _chkOpenOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkOpenOnlyLayer1.setText("Load only Layer 1");
        _chkOpenOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkOpenOnlyLayer1.setFocusable(false);
        _chkOpenOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        _chkOpenOnlyLayer1.setMaximumSize(new Dimension(110, 19));
        _chkOpenOnlyLayer1.setMinimumSize(new Dimension(110, 19));
        _chkOpenOnlyLayer1.setOpaque(false);
        _chkOpenOnlyLayer1.setPreferredSize(new Dimension(110, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkOpenOnlyLayer1, gridBagConstraints);

        _chkUseSavePresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseSavePresetFilter.setText("Use preset filter");
        _chkUseSavePresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseSavePresetFilter.setFocusable(false);
        _chkUseSavePresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseSavePresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.setOpaque(false);
        _chkUseSavePresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseSavePresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkUseSavePresetFilter, gridBagConstraints);

        _chkUseLoadPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseLoadPresetFilter.setText("Use preset filter");
        _chkUseLoadPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseLoadPresetFilter.setFocusable(false);
        _chkUseLoadPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseLoadPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.setOpaque(false);
        _chkUseLoadPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseLoadPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkUseLoadPresetFilter, gridBagConstraints);

        _btnSaveAsDefault.setFont(new Font("Dialog", 0, 10));
        _btnSaveAsDefault.setText("Save as default");
        _btnSaveAsDefault.setFocusable(false);
        _btnSaveAsDefault.setMargin(new Insets(0, 0, 0, 0));
        _btnSaveAsDefault.setMaximumSize(new Dimension(100, 19));
        _btnSaveAsDefault.setMinimumSize(new Dimension(100, 19));
        _btnSaveAsDefault.setPreferredSize(new Dimension(100, 19));
        _btnSaveAsDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveAsDefaultActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_btnSaveAsDefault, gridBagConstraints);

        _btnExportAsText.setFont(new Font("Dialog", 0, 10));
        _btnExportAsText.setText("Save as text...");
        _btnExportAsText.setToolTipText("Save preset as text file");
        _btnExportAsText.setFocusable(false);
        _btnExportAsText.setMargin(new Insets(0, 0, 0, 0));
        _btnExportAsText.setMaximumSize(new Dimension(90, 19));
        _btnExportAsText.setMinimumSize(new Dimension(90, 19));
        _btnExportAsText.setPreferredSize(new Dimension(90, 19));
        _btnExportAsText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnExportAsTextActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_btnExportAsText, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        // The preset file box, the load filter box and the save filter box share one row; both
        // filter boxes take the spare width.
        jPanel4.add(_pnlPresetFile, gridBagConstraints);

        _pnlLoadPresetFilterOwner.setLineColor(BORDER_COLOR);
        _pnlLoadPresetFilterOwner.setLineThickness(2);
        _pnlLoadPresetFilterOwner.setRoundedCorners(3);
        _pnlLoadPresetFilterOwner.setTitle("Preset filter - Load / Import");
        _pnlLoadPresetFilterOwner.setTitleColor(BORDER_TITLE_COLOR);
        // BorderLayout because the constructor adds the filter panel at CENTER.
        _pnlLoadPresetFilterOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlLoadPresetFilterOwner, gridBagConstraints);

        _pnlSavePresetFilterOwner.setLineColor(BORDER_COLOR);
        _pnlSavePresetFilterOwner.setLineThickness(2);
        _pnlSavePresetFilterOwner.setRoundedCorners(3);
        _pnlSavePresetFilterOwner.setTitle("Preset filter - Save / Export");
        _pnlSavePresetFilterOwner.setTitleColor(BORDER_TITLE_COLOR);
        _pnlSavePresetFilterOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlSavePresetFilterOwner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        _pnlPresetOwner.add(jPanel4, gridBagConstraints);

        _pnlImportExport.setLineColor(BORDER_COLOR);
        _pnlImportExport.setLineThickness(2);
        _pnlImportExport.setRoundedCorners(3);
        _pnlImportExport.setTitle("Export / import");
        _pnlImportExport.setTitleColor(BORDER_TITLE_COLOR);
        _pnlImportExport.setLayout(new GridBagLayout());

        _btnExport.setFont(new Font("Dialog", 0, 10));
        _btnExport.setText("Export as text");
        _btnExport.setFocusable(false);
        _btnExport.setMaximumSize(new Dimension(170, 23));
        _btnExport.setMinimumSize(new Dimension(170, 23));
        _btnExport.setPreferredSize(new Dimension(170, 23));
        _btnExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnExportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_btnExport, gridBagConstraints);

        _btnImport.setFont(new Font("Dialog", 0, 10));
        _btnImport.setText("Import from text");
        _btnImport.setFocusable(false);
        _btnImport.setMaximumSize(new Dimension(170, 23));
        _btnImport.setMinimumSize(new Dimension(170, 23));
        _btnImport.setPreferredSize(new Dimension(170, 23));
        _btnImport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnImportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlImportExport.add(_btnImport, gridBagConstraints);

        jScrollPane1.setMinimumSize(new Dimension(23, 40));
        jScrollPane1.setPreferredSize(new Dimension(182, 40));

        _txtExportImport.setColumns(20);
        _txtExportImport.setFont(new Font("Dialog", 0, 10));
        _txtExportImport.setRows(1);
        // Key presses typed in the text area are also passed to Core, next to normal text editing.
        _txtExportImport.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _txtExportImportKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(_txtExportImport);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 0, 3);
        _pnlImportExport.add(jScrollPane1, gridBagConstraints);

        _lblImportExportStatus.setFont(new Font("Dialog", 0, 10));
        _lblImportExportStatus.setText("Status:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 0, 0);
        _pnlImportExport.add(_lblImportExportStatus, gridBagConstraints);

        _chkImportOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkImportOnlyLayer1.setText("Import only Layer 1");
        _chkImportOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkImportOnlyLayer1.setFocusable(false);
        _chkImportOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        _chkImportOnlyLayer1.setMaximumSize(new Dimension(21, 19));
        _chkImportOnlyLayer1.setMinimumSize(new Dimension(115, 19));
        _chkImportOnlyLayer1.setOpaque(false);
        _chkImportOnlyLayer1.setPreferredSize(new Dimension(115, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 3);
        _pnlImportExport.add(_chkImportOnlyLayer1, gridBagConstraints);

        _chkUseExportPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseExportPresetFilter.setText("Use preset filter");
        _chkUseExportPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseExportPresetFilter.setFocusable(false);
        _chkUseExportPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseExportPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.setOpaque(false);
        _chkUseExportPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseExportPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_chkUseExportPresetFilter, gridBagConstraints);

        _chkUseImportPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseImportPresetFilter.setText("Use preset filter");
        _chkUseImportPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseImportPresetFilter.setFocusable(false);
        _chkUseImportPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseImportPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.setOpaque(false);
        _chkUseImportPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseImportPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_chkUseImportPresetFilter, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(3, 1, 0, 1);
        _pnlPresetOwner.add(_pnlImportExport, gridBagConstraints);

        _pnlDefaultPresets.setLineColor(BORDER_COLOR);
        _pnlDefaultPresets.setLineThickness(2);
        _pnlDefaultPresets.setRoundedCorners(3);
        _pnlDefaultPresets.setTitle("Default presets");
        _pnlDefaultPresets.setTitleColor(BORDER_TITLE_COLOR);
        _pnlDefaultPresets.setLayout(new GridBagLayout());

        _lstDefaultPresets.setFont(new Font("Dialog", 0, 10));
        // Placeholder model; the constructor replaces it with the real default preset names
        // through setListData.
        _lstDefaultPresets.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            @Override
            public int getSize() { return strings.length; }
            @Override
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Single selection, because loading reads one getSelectedIndex.
        _lstDefaultPresets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _lstDefaultPresets.setVisibleRowCount(6);
        // A double click loads the selected preset, the same as pressing Load.
        _lstDefaultPresets.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                _lstDefaultPresetsMouseClicked(evt);
            }
        });
        // Key presses on the list also go to Core, so the synth keys still play while the list has
        // focus.
        _lstDefaultPresets.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _lstDefaultPresetsKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(_lstDefaultPresets);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Adds 300 px to the list's width inside the default presets box.
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlDefaultPresets.add(jScrollPane2, gridBagConstraints);

        _btnLoadDefaultPreset.setFont(new Font("Dialog", 0, 10));
        _btnLoadDefaultPreset.setText("Load");
        _btnLoadDefaultPreset.setFocusable(false);
        _btnLoadDefaultPreset.setMaximumSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.setMinimumSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.setPreferredSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnLoadDefaultPresetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 0);
        _pnlDefaultPresets.add(_btnLoadDefaultPreset, gridBagConstraints);

        _chkLoadDefaultOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkLoadDefaultOnlyLayer1.setText("Load only Layer 1");
        _chkLoadDefaultOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkLoadDefaultOnlyLayer1.setFocusable(false);
        _chkLoadDefaultOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        _chkLoadDefaultOnlyLayer1.setMaximumSize(new Dimension(21, 19));
        _chkLoadDefaultOnlyLayer1.setMinimumSize(new Dimension(21, 19));
        _chkLoadDefaultOnlyLayer1.setOpaque(false);
        _chkLoadDefaultOnlyLayer1.setPreferredSize(new Dimension(21, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlDefaultPresets.add(_chkLoadDefaultOnlyLayer1, gridBagConstraints);

        _chkUseLoadDefaultPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseLoadDefaultPresetFilter.setText("Use preset filter");
        _chkUseLoadDefaultPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseLoadDefaultPresetFilter.setFocusable(false);
        _chkUseLoadDefaultPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseLoadDefaultPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.setOpaque(false);
        _chkUseLoadDefaultPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseLoadDefaultPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlDefaultPresets.add(_chkUseLoadDefaultPresetFilter, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(3, 1, 0, 1);
        _pnlPresetOwner.add(_pnlDefaultPresets, gridBagConstraints);

        _pnlKeyboardPresetOwner.setOpaque(false);
        _pnlKeyboardPresetOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        _pnlPresetOwner.add(_pnlKeyboardPresetOwner, gridBagConstraints);

        // First tab, index 0; the constructor selects index 1, Main.
        _tabMain.addTab("Preset", _pnlPresetOwner); // NOI18N

        _pnlTabMain.setBackground(COLOR_BACKGROUND);
        _pnlTabMain.setForeground(new Color(255, 255, 255));
        _pnlTabMain.setLayout(new GridBagLayout());

        _pnlTitle.setOpaque(false);
        _pnlTitle.setLayout(new GridBagLayout());

        _pnlAudioDevices.setLineColor(BORDER_COLOR);
        _pnlAudioDevices.setLineThickness(2);
        _pnlAudioDevices.setRoundedCorners(3);
        _pnlAudioDevices.setTitle("Audio devices");
        _pnlAudioDevices.setTitleColor(BORDER_TITLE_COLOR);
        _pnlAudioDevices.setLayout(new GridBagLayout());

        _lblAudio.setFont(new Font("Dialog", 0, 10));
        _lblAudio.setText("Audio device:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlAudioDevices.add(_lblAudio, gridBagConstraints);

        _cmbAudio.setFont(new Font("Dialog", 0, 10));
        _cmbAudio.setFocusable(false);
        _cmbAudio.setMinimumSize(new Dimension(150, 20));
        _cmbAudio.setPreferredSize(new Dimension(150, 20));
        // Device changes go through _cmbAudioActionPerformed, which ignores events while
        // refreshControls rebuilds this combo under the lock.
        _cmbAudio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbAudioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _pnlAudioDevices.add(_cmbAudio, gridBagConstraints);

        _chkAsio.setFont(new Font("Dialog", 0, 10));
        _chkAsio.setText("ASIO-type audio device");
        _chkAsio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkAsio.setFocusable(false);
        _chkAsio.setMargin(new Insets(0, 0, 0, 0));
        _chkAsio.setMaximumSize(new Dimension(140, 19));
        _chkAsio.setMinimumSize(new Dimension(140, 19));
        _chkAsio.setOpaque(false);
        _chkAsio.setPreferredSize(new Dimension(140, 19));
        // Toggling this stores the choice in Core's configuration, when Core exists, then reopens
        // audio and reloads the device list.
        _chkAsio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkAsioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlAudioDevices.add(_chkAsio, gridBagConstraints);

        _btnResetAsio.setFont(new Font("Dialog", 0, 10));
        _btnResetAsio.setText("Reset ASIO");
        _btnResetAsio.setFocusable(false);
        _btnResetAsio.setMargin(new Insets(0, 0, 0, 0));
        _btnResetAsio.setMaximumSize(new Dimension(70, 19));
        _btnResetAsio.setMinimumSize(new Dimension(70, 19));
        _btnResetAsio.setPreferredSize(new Dimension(70, 19));
        _btnResetAsio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnResetAsioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlAudioDevices.add(_btnResetAsio, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        _pnlTitle.add(_pnlAudioDevices, gridBagConstraints);

        jPanel5.setOpaque(false);
        jPanel5.setLayout(new GridBagLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        // Loaded per instance through getClass().getResource, unlike the static keyboard icons.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/belvaTra/gui/title.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 3);
        jPanel5.add(jLabel1, gridBagConstraints);

        jLabel2.setFont(new Font("Dialog", 0, 10));
        jLabel2.setForeground(new Color(0, 0, 128));
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText(Core.VERSION);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel5.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        _pnlTitle.add(jPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        _pnlTabMain.add(_pnlTitle, gridBagConstraints);

        _pnlBasicSettings.setOpaque(false);
        _pnlBasicSettings.setLayout(new GridBagLayout());

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        _pnlPolyphonyAndLayers.setLineColor(BORDER_COLOR);
        _pnlPolyphonyAndLayers.setLineThickness(2);
        _pnlPolyphonyAndLayers.setRoundedCorners(3);
        _pnlPolyphonyAndLayers.setTitle("Basic setting");
        _pnlPolyphonyAndLayers.setTitleColor(BORDER_TITLE_COLOR);
        _pnlPolyphonyAndLayers.setLayout(new GridBagLayout());

        _btnStartWav.setFont(new Font("Dialog", 0, 10));
        _btnStartWav.setText("Start WAV generating");
        _btnStartWav.setFocusable(false);
        _btnStartWav.setMaximumSize(new Dimension(150, 19));
        _btnStartWav.setMinimumSize(new Dimension(150, 19));
        _btnStartWav.setPreferredSize(new Dimension(150, 19));
        // Starts WAV generation in the rack; disabled in applet mode.
        _btnStartWav.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnStartWavActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlPolyphonyAndLayers.add(_btnStartWav, gridBagConstraints);

        jPanel7.setOpaque(false);
        jPanel7.setLayout(new GridBagLayout());

        _lblPolyphony.setFont(new Font("Dialog", 0, 10));
        _lblPolyphony.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblPolyphony.setText("Polyphony:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel7.add(_lblPolyphony, gridBagConstraints);

        _cmbPolyphony.setFont(new Font("Dialog", 0, 10));
        _cmbPolyphony.setMaximumRowCount(16);
        // Placeholder; the constructor replaces these three items with "1" to "16". The maximum
        // row count of 16 lets all of them show without scrolling.
        _cmbPolyphony.setModel(new DefaultComboBoxModel<>(new String[]{"1", "2", "3"}));
        _cmbPolyphony.setFocusable(false);
        _cmbPolyphony.setPreferredSize(new Dimension(32, 20));
        _cmbPolyphony.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbPolyphonyActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel7.add(_cmbPolyphony, gridBagConstraints);

        _cmbLayerCount.setFont(new Font("Dialog", 0, 10));
        // Two entries only, so getSelectedIndex() + 1 gives an active layer count of 1 or 2.
        _cmbLayerCount.setModel(new DefaultComboBoxModel<>(new String[]{"1 layer", "2 layers"}));
        _cmbLayerCount.setFocusable(false);
        _cmbLayerCount.setPreferredSize(new Dimension(62, 20));
        _cmbLayerCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbLayerCountActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        jPanel7.add(_cmbLayerCount, gridBagConstraints);

        _lblLayerCount.setFont(new Font("Dialog", 0, 10));
        _lblLayerCount.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblLayerCount.setText("Layer count:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        jPanel7.add(_lblLayerCount, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _pnlPolyphonyAndLayers.add(jPanel7, gridBagConstraints);

        _chkLeftHanded.setFont(new Font("Dialog", 0, 10));
        _chkLeftHanded.setText("Left-handed keyboard");
        _chkLeftHanded.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkLeftHanded.setFocusable(false);
        _chkLeftHanded.setMargin(new Insets(0, 0, 0, 0));
        _chkLeftHanded.setMaximumSize(new Dimension(130, 19));
        _chkLeftHanded.setMinimumSize(new Dimension(130, 19));
        _chkLeftHanded.setOpaque(false);
        _chkLeftHanded.setPreferredSize(new Dimension(130, 19));
        _chkLeftHanded.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkLeftHandedActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlPolyphonyAndLayers.add(_chkLeftHanded, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel2.add(_pnlPolyphonyAndLayers, gridBagConstraints);

        _pnlLayerMixing.setLineColor(BORDER_COLOR);
        _pnlLayerMixing.setLineThickness(2);
        _pnlLayerMixing.setRoundedCorners(3);
        _pnlLayerMixing.setTitle("Layers mix");
        _pnlLayerMixing.setTitleColor(BORDER_TITLE_COLOR);
        _pnlLayerMixing.setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        // The minimum is -100 so that the knob spans both sides of the layer balance; the plus
        // sign shows on positive values.
        _knobLayer12Balance.setDisplayPlus(true);
        _knobLayer12Balance.setDivider(100.0F);
        _knobLayer12Balance.setIntMinimum(-100);
        _knobLayer12Balance.setTitle("Layer 1/2 balance");
        _knobLayer12Balance.setUnit(" %");
        _knobLayer12Balance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobLayer12BalanceStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanel1.add(_knobLayer12Balance, gridBagConstraints);

        // Both layer-mix radio buttons are in one group, so _chkAddLayersActionPerformed can read
        // only _chkMultiplyLayers.
        _grpLayerMix.add(_chkAddLayers);
        _chkAddLayers.setFont(new Font("Dialog", 0, 10));
        _chkAddLayers.setSelected(true);
        _chkAddLayers.setText("Normal (add)");
        _chkAddLayers.setFocusable(false);
        _chkAddLayers.setMargin(new Insets(0, 0, 0, 0));
        _chkAddLayers.setOpaque(false);
        _chkAddLayers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkAddLayersActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(_chkAddLayers, gridBagConstraints);

        _grpLayerMix.add(_chkMultiplyLayers);
        _chkMultiplyLayers.setFont(new Font("Dialog", 0, 10));
        _chkMultiplyLayers.setText("Mod (multiply)");
        _chkMultiplyLayers.setFocusable(false);
        _chkMultiplyLayers.setMargin(new Insets(0, 0, 0, 0));
        _chkMultiplyLayers.setOpaque(false);
        _chkMultiplyLayers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkMultiplyLayersActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(_chkMultiplyLayers, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        _pnlLayerMixing.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel2.add(_pnlLayerMixing, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _pnlBasicSettings.add(jPanel2, gridBagConstraints);

        jPanel3.setOpaque(false);
        jPanel3.setLayout(new GridBagLayout());

        _pnlTasks.setLineColor(BORDER_COLOR);
        _pnlTasks.setLineThickness(2);
        _pnlTasks.setRoundedCorners(3);
        _pnlTasks.setTitle("Tasks");
        _pnlTasks.setTitleColor(BORDER_TITLE_COLOR);
        _pnlTasks.setLayout(new GridBagLayout());

        // Execute runs the task selected in _cmbTasks with the two parameter indexes.
        _btnTaskExecute.setFont(new Font("Dialog", 0, 10));
        _btnTaskExecute.setText("Execute");
        _btnTaskExecute.setFocusable(false);
        _btnTaskExecute.setMaximumSize(new Dimension(100, 23));
        _btnTaskExecute.setMinimumSize(new Dimension(100, 23));
        _btnTaskExecute.setPreferredSize(new Dimension(100, 23));
        _btnTaskExecute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnTaskExecuteActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTasks.add(_btnTaskExecute, gridBagConstraints);

        _cmbTasks.setFont(new Font("Dialog", 0, 10));
        _cmbTasks.setMaximumRowCount(14);
        _cmbTasks.setFocusable(false);
        _cmbTasks.setPreferredSize(new Dimension(29, 20));
        // Choosing a task replaces the parameter combo models with that task's own lists.
        _cmbTasks.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbTasksActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlTasks.add(_cmbTasks, gridBagConstraints);

        _cmbTaskParam1.setFont(new Font("Dialog", 0, 10));
        // Initial parameter lists; they stay until the first user choice in _cmbTasks, because the
        // constructor sets the task model under the lock.
        _cmbTaskParam1.setModel(new DefaultComboBoxModel<>(new String[]{"Layer 1", "Layer 2"}));
        _cmbTaskParam1.setFocusable(false);
        _cmbTaskParam1.setMinimumSize(new Dimension(100, 22));
        _cmbTaskParam1.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTasks.add(_cmbTaskParam1, gridBagConstraints);

        _cmbTaskParam2.setFont(new Font("Dialog", 0, 10));
        _cmbTaskParam2.setModel(new DefaultComboBoxModel<>(new String[]{"to Layer 1", "to Layer 2"}));
        // The second parameter starts on index 1, so the initial pair reads Layer 1 to Layer 2.
        _cmbTaskParam2.setSelectedIndex(1);
        _cmbTaskParam2.setFocusable(false);
        _cmbTaskParam2.setMinimumSize(new Dimension(120, 22));
        _cmbTaskParam2.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 3);
        _pnlTasks.add(_cmbTaskParam2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel3.add(_pnlTasks, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _pnlBasicSettings.add(jPanel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        _pnlTabMain.add(_pnlBasicSettings, gridBagConstraints);

        _pnlMixersAndEffects.setOpaque(false);
        _pnlMixersAndEffects.setLayout(new GridBagLayout());

        _pnlDistortion.setLineColor(BORDER_COLOR);
        _pnlDistortion.setLineThickness(2);
        _pnlDistortion.setRoundedCorners(3);
        _pnlDistortion.setTitle("Distortion");
        _pnlDistortion.setTitleColor(BORDER_TITLE_COLOR);
        _pnlDistortion.setLayout(new GridBagLayout());

        _knobDistortionRate.setDivider(100.0F);
        _knobDistortionRate.setTitle("Tube distortion");
        _knobDistortionRate.setUnit(" %");
        _knobDistortionRate.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobDistortionRateStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlDistortion.add(_knobDistortionRate, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlDistortion, gridBagConstraints);

        _pnlChorus.setLineColor(BORDER_COLOR);
        _pnlChorus.setLineThickness(2);
        _pnlChorus.setRoundedCorners(3);
        _pnlChorus.setTitle("Chorus / Flanger");
        _pnlChorus.setTitleColor(BORDER_TITLE_COLOR);
        _pnlChorus.setLayout(new GridBagLayout());

        _knobChorusLevel.setDivider(100.0F);
        _knobChorusLevel.setTitle("Eff.ratio");
        _knobChorusLevel.setUnit(" %");
        // One level knob serves both effects; its handler picks chorus or flanger from the bridge
        // state.
        _knobChorusLevel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusLevelStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusLevel, gridBagConstraints);

        _knobChorusDepth.setDivider(100.0F);
        _knobChorusDepth.setTitle("Depth");
        _knobChorusDepth.setUnit(" %");
        _knobChorusDepth.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusDepthStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusDepth, gridBagConstraints);

        // Speed runs on a logarithmic knob capped at int 300. The same knob carries the chorus or
        // flanger speed, whichever is active.
        _knobChorusSpeed.setDecimalNumbersCount(2);
        _knobChorusSpeed.setDisplayIntValue(false);
        _knobChorusSpeed.setDivider(10.0F);
        _knobChorusSpeed.setIntMaximum(300);
        _knobChorusSpeed.setLogarithmic(true);
        _knobChorusSpeed.setTitle("Speed [Hz]");
        _knobChorusSpeed.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusSpeedStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusSpeed, gridBagConstraints);

        _knobFlangerFeedback.setDisplayPlus(true);
        _knobFlangerFeedback.setDivider(100.0F);
        // Feedback is kept between -99 and 99 int steps, so it never reaches a full ±100.
        _knobFlangerFeedback.setIntMaximum(99);
        _knobFlangerFeedback.setIntMinimum(-99);
        _knobFlangerFeedback.setTitle("Feedback");
        _knobFlangerFeedback.setUnit(" %");
        _knobFlangerFeedback.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobFlangerFeedbackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobFlangerFeedback, gridBagConstraints);

        _grpChorusFlanger.add(_chkIsChorus);
        _chkIsChorus.setFont(new Font("Dialog", 0, 10));
        // Chorus starts selected; refreshControls selects the radio button that matches the
        // bridge.
        _chkIsChorus.setSelected(true);
        _chkIsChorus.setText("Chorus");
        _chkIsChorus.setFocusable(false);
        _chkIsChorus.setMargin(new Insets(0, 0, 0, 0));
        _chkIsChorus.setOpaque(false);
        _chkIsChorus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkIsChorusActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        _pnlChorus.add(_chkIsChorus, gridBagConstraints);

        _grpChorusFlanger.add(_chkIsFlanger);
        _chkIsFlanger.setFont(new Font("Dialog", 0, 10));
        _chkIsFlanger.setText("Flanger");
        _chkIsFlanger.setFocusable(false);
        _chkIsFlanger.setMargin(new Insets(0, 0, 0, 0));
        _chkIsFlanger.setOpaque(false);
        _chkIsFlanger.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkIsFlangerActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        _pnlChorus.add(_chkIsFlanger, gridBagConstraints);

        // The stereo box serves both effects, and its handler writes to the active one.
        _chkStereoChorusFlanger.setFont(new Font("Dialog", 0, 10));
        _chkStereoChorusFlanger.setText("Stereo");
        _chkStereoChorusFlanger.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkStereoChorusFlanger.setFocusable(false);
        _chkStereoChorusFlanger.setMargin(new Insets(0, 0, 0, 0));
        _chkStereoChorusFlanger.setOpaque(false);
        _chkStereoChorusFlanger.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkStereoChorusFlangerActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 10);
        _pnlChorus.add(_chkStereoChorusFlanger, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlChorus, gridBagConstraints);

        _pnlEcho.setLineColor(BORDER_COLOR);
        _pnlEcho.setLineThickness(2);
        _pnlEcho.setRoundedCorners(3);
        _pnlEcho.setTitle("Echo");
        _pnlEcho.setTitleColor(BORDER_TITLE_COLOR);
        _pnlEcho.setLayout(new GridBagLayout());

        _knobEchoLevel.setDivider(100.0F);
        _knobEchoLevel.setTitle("Eff.ratio");
        _knobEchoLevel.setUnit(" %");
        // Each of the five echo knobs ends in _knobEchoLevelStateChanged, which sends all five
        // values together.
        _knobEchoLevel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoLevelStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoLevel, gridBagConstraints);

        _knobEchoFeedback.setDivider(100.0F);
        _knobEchoFeedback.setTitle("Feedback");
        _knobEchoFeedback.setUnit(" %");
        _knobEchoFeedback.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoFeedbackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoFeedback, gridBagConstraints);

        // Both delay knobs use the same settings, so the left and right ranges match.
        _knobEchoDelayL.setDecimalNumbersCount(2);
        _knobEchoDelayL.setDisplayIntValue(false);
        _knobEchoDelayL.setDisplayDivider2Value(true);
        _knobEchoDelayL.setDivider(2000.0F);
        _knobEchoDelayL.setDivider2(2.0F);
        _knobEchoDelayL.setIntMaximum(1000);
        _knobEchoDelayL.setLogarithmic(true);
        _knobEchoDelayL.setTitle("DelayL [ms]");
        _knobEchoDelayL.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoDelayLStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoDelayL, gridBagConstraints);

        _knobEchoHighDamp.setDivider(100.0F);
        _knobEchoHighDamp.setTitle("High damp");
        _knobEchoHighDamp.setUnit(" %");
        _knobEchoHighDamp.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoHighDampStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoHighDamp, gridBagConstraints);

        _knobEchoDelayR.setDecimalNumbersCount(2);
        _knobEchoDelayR.setDisplayIntValue(false);
        _knobEchoDelayR.setDisplayDivider2Value(true);
        _knobEchoDelayR.setDivider(2000.0F);
        _knobEchoDelayR.setDivider2(2.0F);
        _knobEchoDelayR.setIntMaximum(1000);
        _knobEchoDelayR.setLogarithmic(true);
        _knobEchoDelayR.setTitle("DelayR [ms]");
        _knobEchoDelayR.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoDelayRStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoDelayR, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlEcho, gridBagConstraints);

        jPanel8.setOpaque(false);
        jPanel8.setLayout(new GridBagLayout());

        _pnlEffOrder.setOpaque(false);
        _pnlEffOrder.setLayout(new GridBagLayout());

        jLabel37.setFont(new Font("Dialog", 0, 10));
        jLabel37.setText("Effects order:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        _pnlEffOrder.add(jLabel37, gridBagConstraints);

        _cmbEffectsOrder.setFont(new Font("Dialog", 0, 10));
        // The order of these three strings is the index contract with the bridge's effects order;
        // reordering them changes what each stored index means.
        _cmbEffectsOrder.setModel(new DefaultComboBoxModel<>(new String[]{"Distortion - Chorus - Echo", "Chorus - Distortion - Echo", "Chorus - Echo - Distortion"}));
        _cmbEffectsOrder.setFocusable(false);
        _cmbEffectsOrder.setMaximumSize(new Dimension(160, 20));
        _cmbEffectsOrder.setMinimumSize(new Dimension(160, 20));
        _cmbEffectsOrder.setPreferredSize(new Dimension(160, 20));
        _cmbEffectsOrder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbEffectsOrderActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        _pnlEffOrder.add(_cmbEffectsOrder, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jPanel8.add(_pnlEffOrder, gridBagConstraints);

        _pnlMixer.setLineColor(BORDER_COLOR);
        _pnlMixer.setLineThickness(2);
        _pnlMixer.setRoundedCorners(3);
        _pnlMixer.setTitle("Mixer");
        _pnlMixer.setTitleColor(BORDER_TITLE_COLOR);
        _pnlMixer.setLayout(new GridBagLayout());

        // Int range up to 1000 on a logarithmic volume scale. The handler maps 0 to volume 0.1,
        // 250 to 1.0 and 1000 to 1000.
        _knobVolume.setDisplayIntValue(false);
        _knobVolume.setDivider(10.0F);
        _knobVolume.setIntMaximum(1000);
        _knobVolume.setTitle("Volume");
        _knobVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobVolumeStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlMixer.add(_knobVolume, gridBagConstraints);

        // Bass and treble run from -20 to +20 int steps and are passed on as float values.
        _knobBass.setDisplayPlus(true);
        _knobBass.setIntMaximum(20);
        _knobBass.setIntMinimum(-20);
        _knobBass.setTitle("Bass");
        _knobBass.setUnit(" dB");
        _knobBass.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobBassStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 40, 0, 5);
        _pnlMixer.add(_knobBass, gridBagConstraints);

        _knobTreble.setDisplayPlus(true);
        _knobTreble.setIntMaximum(20);
        _knobTreble.setIntMinimum(-20);
        _knobTreble.setTitle("Treble");
        _knobTreble.setUnit(" dB");
        _knobTreble.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobTrebleStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlMixer.add(_knobTreble, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel8.add(_pnlMixer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        _pnlMixersAndEffects.add(jPanel8, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        _pnlTabMain.add(_pnlMixersAndEffects, gridBagConstraints);

        _pnlKeyboardMainOwner.setOpaque(false);
        _pnlKeyboardMainOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        _pnlTabMain.add(_pnlKeyboardMainOwner, gridBagConstraints);

        // Index 1. Tabs 2 to 12 are owner panels filled by the constructor with the matching
        // sub-panels.
        _tabMain.addTab("Main", _pnlTabMain); // NOI18N

        _pnlOscillatorOwner.setBackground(COLOR_BACKGROUND);
        _pnlOscillatorOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Osc", _pnlOscillatorOwner); // NOI18N

        _pnlPitchOwner.setBackground(COLOR_BACKGROUND);
        _pnlPitchOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Pitch", _pnlPitchOwner); // NOI18N

        _pnlHarmonicsOwner.setBackground(COLOR_BACKGROUND);
        _pnlHarmonicsOwner.setLayout(new BorderLayout());
        // Index 4, the value of HARMONICS_TAB.
        _tabMain.addTab("Harm", _pnlHarmonicsOwner); // NOI18N

        _pnlCustomSpectrumOwner.setBackground(COLOR_BACKGROUND);
        _pnlCustomSpectrumOwner.setLayout(new BorderLayout());
        // Index 5, the value of CUSTOM_SPECTRUM_TAB.
        _tabMain.addTab("Custom sp.", _pnlCustomSpectrumOwner); // NOI18N

        _pnlSpectrumOwner.setBackground(COLOR_BACKGROUND);
        _pnlSpectrumOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Filters", _pnlSpectrumOwner); // NOI18N

        _pnlFilterEnvelopesOwner.setBackground(COLOR_BACKGROUND);
        _pnlFilterEnvelopesOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Filt.env.", _pnlFilterEnvelopesOwner); // NOI18N

        _pnlCutoffModificatorsOwner.setBackground(COLOR_BACKGROUND);
        _pnlCutoffModificatorsOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Cutoff mod.", _pnlCutoffModificatorsOwner); // NOI18N

        _pnlVdaOwner.setBackground(COLOR_BACKGROUND);
        _pnlVdaOwner.setLayout(new BorderLayout());
        _tabMain.addTab("VDA", _pnlVdaOwner); // NOI18N

        _pnlControllersOwner.setBackground(COLOR_BACKGROUND);
        _pnlControllersOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Control", _pnlControllersOwner); // NOI18N

        _pnlArpOwner.setBackground(COLOR_BACKGROUND);
        _pnlArpOwner.setLayout(new BorderLayout());
        _tabMain.addTab("ARP", _pnlArpOwner); // NOI18N

        _pnlDrumsOwner.setBackground(COLOR_BACKGROUND);
        _pnlDrumsOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Drums", _pnlDrumsOwner); // NOI18N

        // The tab pane sits inside _pnlSynthesizerControl, so switching tabs can hand focus to the
        // panel holding the key listener.
        _pnlSynthesizerControl.add(_tabMain, BorderLayout.CENTER);

        add(_pnlSynthesizerControl, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    /**
     * Color of the titles of the bordered panels.
     */
    public static final Color BORDER_TITLE_COLOR = new Color(110, 110, 160);
    
    /**
     * Line colour of every BorderedPanel border built in initComponents.
     */
    public static final Color BORDER_COLOR = new Color(170, 170, 190);
    
    /**
     * Background of this panel, the tab pane and every tab owner panel.
     */
    public static final Color COLOR_BACKGROUND = new Color(235, 230, 215);

    private void _knobEchoHighDampStateChanged(ChangeEvent evt)
    {
        // High damp has no setter of its own; the shared echo handler sends all five echo values.
        _knobEchoLevelStateChanged(null);
    }

    private void _chkIsFlangerActionPerformed(ActionEvent evt)
    {
        // Radio clicks during refreshControls are ignored, so a refresh never flips the bridge
        // between chorus and flanger.
        if(!_locked)
        {
            // After the switch, refreshControls reloads the shared knobs from the newly active
            // effect and applies its validity flags.
            _bridgeToEffects.setFlanger(_chkIsFlanger.isSelected());
            refreshControls();
        }
    }

    private void _chkIsChorusActionPerformed(ActionEvent evt)
    {
        // Both radio buttons are in one group, so after a chorus click the flanger button is
        // unselected and setFlanger(false) follows.
        _chkIsFlangerActionPerformed(null);
    }

    private void _knobFlangerFeedbackStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Ignored in chorus mode, where refreshEnability keeps this knob disabled anyway.
            if(_bridgeToEffects.isFlanger())
            {
                _bridgeToEffects.setFlangerFeedback(_knobFlangerFeedback.getFloatValue());
            }
        }
    }

    private void _cmbEffectsOrderActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            // The selected index goes to the bridge directly; see the string order in
            // initComponents.
            _bridgeToEffects.setEffectsOrder(_cmbEffectsOrder.getSelectedIndex());
        }
    }
    
    private void _knobChorusSpeedStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Turning the knob by hand sends the value to the active effect and clears only that
            // effect's invalid flag.
            if(_bridgeToEffects.isFlanger())
            {
                _bridgeToEffects.setFlangerSpeed(_knobChorusSpeed.getFloatValue());
                _knobFlangerSpeedValidity = true;
            }
            else
            {
                _bridgeToEffects.setChorusSpeed(_knobChorusSpeed.getFloatValue());
                _knobChorusSpeedValidity = true;
            }
        }
    }

    private void _knobChorusDepthStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Depth has no validity flags; it is only passed to the active effect.
            if(_bridgeToEffects.isFlanger())
                _bridgeToEffects.setFlangerDepth(_knobChorusDepth.getFloatValue());
            else
                _bridgeToEffects.setChorusDepth(_knobChorusDepth.getFloatValue());
        }
    }
    
    private void _knobChorusLevelStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Like speed, a manual change clears the active effect's flag; the other effect's flag
            // stays as it was.
            if(_bridgeToEffects.isFlanger())
            {
                _bridgeToEffects.setFlangerLevel(_knobChorusLevel.getFloatValue());
                _knobFlangerLevelValidity = true;
            }
            else
            {
                _bridgeToEffects.setChorusLevel(_knobChorusLevel.getFloatValue());
                _knobChorusLevelValidity = true;
            }
            
            // A level of zero or nonzero changes which chorus controls are enabled.
            refreshEnability();
        }
    }

    private void _btnCompareActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            // After the rack swaps in the compared preset, every control is validated without a
            // filter, clearing the marks left by controller changes.
            _bridge.getRack().toggleComparingPreset();
            ControllerFunction.validateAllComponents(PresetFilter.NO_PRESET_FILTER);
        }
    }

    private void _knobEchoDelayLStateChanged(ChangeEvent evt)
    {
        // Delay changes take the shared echo path.
        _knobEchoLevelStateChanged(null);
    }

    private void _knobEchoFeedbackStateChanged(ChangeEvent evt)
    {
        // Feedback changes take the shared echo path.
        _knobEchoLevelStateChanged(null);
    }

    private void _btnStartWavActionPerformed(ActionEvent evt)
    {
        // Passes a fixed file name; the rack decides where the file goes.
        _bridge.getRack().startWavFileGenerating("BelvaTra.wav");
    }

    private void _knobLayer12BalanceStateChanged(ChangeEvent evt)
    {
        if(!_locked)
            _bridge.setLayer12Balance(_knobLayer12Balance.getFloatValue());
    }

    private void _knobEchoLevelStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Sends level, feedback, both delays and high damp in one call. Each of the five knob
            // handlers ends here, so the bridge always gets a full consistent set.
            _bridgeToEffects.setEchoSetting(_knobEchoLevel.getFloatValue(), _knobEchoFeedback.getFloatValue()
                    , _knobEchoDelayL.getFloatValue(), _knobEchoDelayR.getFloatValue(), _knobEchoHighDamp.getFloatValue());
            // The level may have crossed zero, which changes whether the other echo knobs are
            // enabled.
            refreshEnability();
        }
    }

    private void _knobDistortionRateStateChanged(ChangeEvent evt)
    {
        if(!_locked)
            _bridgeToEffects.setDistortionRate(_knobDistortionRate.getFloatValue());
    }

    private void _knobVolumeStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Volume = 10^(int / 250) / 10. For example, int 250 gives 1.0, int 500 gives 10 and
            // int 0 gives 0.1; refreshControls applies the inverse.
            float volume = (float) Math.pow(10, _knobVolume.getIntValue()/250.0)/10;
            _bridge.setVolume(volume);
        }
    }

    private void _lblKeyboardSmallMouseReleased(MouseEvent evt)
    {
        // The next press fires even on the key just played, because -1 matches no note.
        _draggedNote = -1;
    }

    private void _lblKeyboardSmallMousePressed(MouseEvent evt)
    {
        // A press plays the key under the pointer at once.
        startMouseNoteSmall(evt.getX(), evt.getY());
    }

    private void _lblKeyboardSmallMouseDragged(MouseEvent evt)
    {
        // A drag plays a key only when it differs from _draggedNote.
        startMouseNoteSmall(evt.getX(), evt.getY());
    }
    
    private void _btnTaskExecuteActionPerformed(ActionEvent evt)
    {
        // Indexes into the parameter lists that _cmbTasksActionPerformed set up for the selected
        // task.
        int param1 = _cmbTaskParam1.getSelectedIndex();
        int param2 = _cmbTaskParam2.getSelectedIndex();

        // Each case calls one bridge operation and then refreshAll. On IOException the trace is
        // printed and no refresh happens.
        switch((Tasks.TasksEnum) _cmbTasks.getSelectedItem())
        {
            case COPY_LAYER:
                try
                {
                    // Copies from the first chosen layer index to the second.
                    _bridge.copyLayers(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
           
            case SWAP_LAYERS:
                try
                {
                    // Layer swap takes no parameters.
                    _bridge.swapLayers();
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
                
            case COPY_FILTER:
                try
                {
                    _bridge.copyFilter(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
                
            case SWAP_FILTERS:
                try
                {
                    _bridge.swapFilters(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            
            case COPY_FILTER_ENVELOPE:
                try
                {
                    _bridge.copyFilterEnvelope(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            
            case SWAP_FILTER_ENVELOPES:
                try
                {
                    _bridge.swapFilterEnvelopes(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
                
            case COPY_ARP_PATTERN:

                try
                {
                    _bridge.copyArpPattern(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
                
            case SWAP_ARP_PATTERNS:

                try
                {
                    _bridge.swapArpPatterns(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            
            case SHIFT_ARP_PATTERN_RIGHT:
                try
                {
                    // The second parameter's index 1 becomes true. The last argument is false here
                    // for right and true in the next case for left.
                    _bridge.shiftArpPattern(param1, param2==1, false);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            case SHIFT_ARP_PATTERN_LEFT:
                try
                {
                    _bridge.shiftArpPattern(param1, param2==1, true);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            
            case COPY_DRUM_PATTERN:
                try
                {
                    _bridge.copyDrumPattern(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
                
            case SWAP_DRUM_PATTERNS:

                try
                {
                    _bridge.swapDrumPatterns(param1, param2);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            
            case SHIFT_DRUM_PATTERN_RIGHT:
                try
                {
                    // Same encoding as the arp shift: index 1 gives true, and the last argument
                    // chooses left.
                    _bridge.shiftDrumPattern(param1, param2==1, false);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            case SHIFT_DRUM_PATTERN_LEFT:
                try
                {
                    _bridge.shiftDrumPattern(param1, param2==1, true);
                    refreshAll();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
        }
    }

    private void _cmbPolyphonyActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            // With no selection, the index is -1 and the count becomes 0, which the clamp raises
            // to 1.
            int count = _cmbPolyphony.getSelectedIndex() + 1;
            
            if(count < 1)
                count = 1;
            
            // The combo is then selected again under the lock, so this handler does not run again
            // for its own change.
            _bridge.changePolyphony(count);
            _locked = true;
            _cmbPolyphony.setSelectedIndex(count - 1);
            _locked = false;
        }
    }

    private void _cmbLayerCountActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            int count = _cmbLayerCount.getSelectedIndex() + 1;
            
            // checkLayers then forces Layer 1 when the count drops to 1, and reloads the controls.
            _bridge.setActiveLayerCount(count);
            checkLayers();
        }
    }
    
    private void _pnlSynthesizerControlKeyPressed(KeyEvent evt)
    {
        // Core may be null; keys are dropped then.
        if(_core != null)
        {
            _core.keyPressed(evt.getKeyCode());
        }
    }

    private void _tabMainStateChanged(ChangeEvent evt)
    {
        // Each tab change moves focus to the key-forwarding panel, so the synth keys keep working
        // after a switch.
        _pnlSynthesizerControl.requestFocus();
    }

    private void _lstDefaultPresetsKeyPressed(KeyEvent evt)
    {
        if(_core != null)
        {
            _core.keyPressed(evt.getKeyCode());
        }
    }

    private void _btnLoadDefaultPresetActionPerformed(ActionEvent evt)
    {
        int index = _lstDefaultPresets.getSelectedIndex();
        // With no selection, getSelectedIndex is -1 and nothing happens, including no pause.
        if(index >= 0)
        {
            // The rack is paused before any change, and resumed after the if block whether
            // decoding and loading succeed or fail.
            _bridge.getRack().pause();

            StringCoder coder = new StringCoder();
            // A null result means the stored text could not be decoded; loading is then skipped.
            byte[] preset = coder.decode(_defaultPresets.getPreset(index));

            if(preset != null)
            {
            
                ByteArrayInputStream in = new ByteArrayInputStream(preset);

                try
                {
                    _bridge.getRack().setFileName(null);

                    PresetFilter presetFilter = getLoadDefaultPresetFilter();
                    // The "only Layer 1" choice uses the load overload that also takes a layer
                    // count of 1.
                    if(_chkLoadDefaultOnlyLayer1.isSelected())
                    {
                        _bridge.getRack().load(new StreamReader(in), presetFilter, 1, true);
                    }
                    else
                    {
                        _bridge.getRack().load(new StreamReader(in), presetFilter, true);
                    }

                    // After loading, every control is validated with the same filter the load
                    // used, and the rack plays its default note.
                    ControllerFunction.validateAllComponents(presetFilter);
                    _bridge.getRack().startDefaultNote();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            
            _bridge.getRack().resume();
        }
    }

    private void _txtExportImportKeyPressed(KeyEvent evt)
    {
        // Key presses in the text area are forwarded to Core like the other key listeners.
        if(_core != null)
        {
            _core.keyPressed(evt.getKeyCode());
        }
    }

    private void _btnImportActionPerformed(ActionEvent evt)
    {
        _bridge.getRack().pause();

        StringCoder coder = new StringCoder();
        // The text area content is decoded; a null result leaves the preset unchanged and reports
        // an invalid string.
        byte[] preset = coder.decode(_txtExportImport.getText());

        if(preset != null)
        {
            ByteArrayInputStream in = new ByteArrayInputStream(preset);
            try
            {
                // Same steps as loading a default preset: clear the file name, choose the import
                // filter and layer count, load, validate, play the default note.
                _bridge.getRack().setFileName(null);

                PresetFilter presetFilter = getImportPresetFilter();
                if(_chkImportOnlyLayer1.isSelected())
                {
                    _bridge.getRack().load(new StreamReader(in), presetFilter, 1, true);
                }
                else
                {
                    _bridge.getRack().load(new StreamReader(in), presetFilter, true);
                }

                ControllerFunction.validateAllComponents(presetFilter);
                _bridge.getRack().startDefaultNote();
                _lblImportExportStatus.setText("Status: Imported");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                _lblImportExportStatus.setText("Status: Error during preset loading");
            }
        }
        else
        {
            _lblImportExportStatus.setText("Status: Error - invalid text string");
        }
        
        // Resumes on every path, including a decode error.
        _bridge.getRack().resume();
    }

    private void _btnExportActionPerformed(ActionEvent evt)
    {
        _bridge.getRack().pause();

        try
        {
            // The rack is saved in binary into memory with an empty name, and close comes before
            // toByteArray so all bytes are written.
            ByteArrayOutputStream outArray = new ByteArrayOutputStream();
            ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
            _bridge.getRack().save("", out, getExportPresetFilter(), false);
            out.close();

            StringCoder coder = new StringCoder();
            // The bytes are turned into text for the text area; Import decodes the same form.
            String preset = coder.code(outArray.toByteArray());
            _txtExportImport.setText(preset);

            // Focus and a full selection make the exported text ready to copy.
            _txtExportImport.requestFocusInWindow();
            _txtExportImport.selectAll();
            _lblImportExportStatus.setText("Status: Exported");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            _lblImportExportStatus.setText("Status: Error during preset exporting");
        }
        
        // Resumes after both success and IOException.
        _bridge.getRack().resume();
    }

    private void _btnNewActionPerformed(ActionEvent evt)
    {
        // With Core, a new preset is Core's job; without it, the rack is reset in place and the
        // controls are validated.
        if(_core != null)
        {
            _core.newPreset();
        }
        else
        {
            _bridge.getRack().pause();
            _bridge.getRack().init();
            _bridge.getRack().resume();
            ControllerFunction.validateAllComponents(PresetFilter.NO_PRESET_FILTER);
        }
    }

    private void _btnOpenActionPerformed(ActionEvent evt)
    {
        // Unlike _btnNewActionPerformed, there is no null check here; the button is disabled when
        // running as an applet.
        _core.open(getLoadPresetFilter(), _chkOpenOnlyLayer1.isSelected());
    }

    private void _btnSaveActionPerformed(ActionEvent evt)
    {
        // Save and Save as both use the save-side filter from getSavePresetFilter.
        _core.save(getSavePresetFilter());
    }

    private void _btnSaveAsActionPerformed(ActionEvent evt)
    {
        _core.saveAs(getSavePresetFilter());
    }


    private void _cmbTasksActionPerformed(ActionEvent evt) {
        // The lock skips this when the constructor sets the task model, leaving the initial
        // parameter lists in place.
        if (!_locked) {
            Tasks.TasksEnum task = (Tasks.TasksEnum) _cmbTasks.getSelectedItem();
            // Each task brings its own parameter lists; combos for parameters the task lacks are
            // disabled but still get the new model.
            _cmbTaskParam1.setModel(new DefaultComboBoxModel(task.getParams1()));
            _cmbTaskParam2.setModel(new DefaultComboBoxModel(task.getParams2()));
            _cmbTaskParam1.setEnabled(task.hasParams1());
            _cmbTaskParam2.setEnabled(task.hasParams2());
            // A default index is selected only for parameters the task uses.
            if (task.hasParams1()) {
                _cmbTaskParam1.setSelectedIndex(task.getDefaultParam1());
            }
            if (task.hasParams2()) {
                _cmbTaskParam2.setSelectedIndex(task.getDefaultParam2());
            }
        }
    }

    private void _chkUseLoadPresetFilterActionPerformed(ActionEvent evt) {
        // Each of the five filter checkboxes only updates which filter panels are enabled; the
        // filter is chosen when the action runs.
        refreshPresetFilterEnability();
    }

    private void _chkUseSavePresetFilterActionPerformed(ActionEvent evt) {
        refreshPresetFilterEnability();
    }

    private void _chkUseExportPresetFilterActionPerformed(ActionEvent evt) {
        refreshPresetFilterEnability();
    }

    private void _chkUseImportPresetFilterActionPerformed(ActionEvent evt) {
        refreshPresetFilterEnability();
    }

    private void _chkUseLoadDefaultPresetFilterActionPerformed(ActionEvent evt) {
        refreshPresetFilterEnability();

    }

    private void _knobEchoDelayRStateChanged(ChangeEvent evt) {
        // Right delay changes take the shared echo path.
        _knobEchoLevelStateChanged(null);
    }

    private void _chkStereoChorusFlangerActionPerformed(ActionEvent evt) {
        if (!_locked) {
            // The stereo flag goes to whichever effect is active at the time of the click.
            if (_bridgeToEffects.isFlanger()) {
                _bridgeToEffects.setFlangerStereo(_chkStereoChorusFlanger.isSelected());
            } else {
                _bridgeToEffects.setChorusStereo(_chkStereoChorusFlanger.isSelected());
            }
        }
    }

    private void _cmbAudioActionPerformed(ActionEvent evt) {
        if (!_locked) {
            int index = _cmbAudio.getSelectedIndex();
            if (index >= 0) {
                try {
                    // ASIO devices are chosen by the selected name and others by index, then audio
                    // is reopened with the current ASIO setting.
                    if (_realTimeAudio.isAsioSelected()) {
                        _realTimeAudio.setAsioDeviceName((String) _cmbAudio.getSelectedItem());
                        _realTimeAudio.changeAsio(true);
                    } else {
                        _realTimeAudio.setNonAsioDeviceIndex(index);
                        _realTimeAudio.changeAsio(false);
                    }
                    // Reopening audio may change stereo output, which controls the stereo checkbox
                    // and the right echo delay.
                    refreshEnability();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void _lstDefaultPresetsMouseClicked(MouseEvent evt) {
        // Only a double click loads; single clicks just select.
        if (evt.getClickCount() == 2) {
            _btnLoadDefaultPresetActionPerformed(null);
        }
    }

    private void _btnSaveAsDefaultActionPerformed(ActionEvent evt) {
        // Uses the save-side filter, the same one as Save.
        _core.saveAsDefault(getSavePresetFilter());
    }

    private void _chkLeftHandedActionPerformed(ActionEvent evt) {
        if (!_locked) {
            // Only the flag changes here; startMouseNoteSmall reads it on every click to mirror
            // notes.
            _bridge.getKeyboard().setLeftHanded(_chkLeftHanded.isSelected());
        }
    }

    private void _knobBassStateChanged(ChangeEvent evt) {
        if (!_locked) {
            // Bass and treble go straight to the equalizer as knob float values.
            _bridgeToEffects.setEqualizerBass(_knobBass.getFloatValue());
        }
    }

    private void _knobTrebleStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _bridgeToEffects.setEqualizerTreble(_knobTreble.getFloatValue());
        }
    }

    private void _chkAddLayersActionPerformed(ActionEvent evt) {
        if (!_locked) {
            // Both radio handlers send the multiply button's state, so Add gives false and
            // Multiply gives true.
            _bridge.setMultiplyLayers(_chkMultiplyLayers.isSelected());
        }
    }

    private void _chkMultiplyLayersActionPerformed(ActionEvent evt) {
        // Shares the add handler; the button group has already set the state.
        _chkAddLayersActionPerformed(evt);
    }

    private void _btnExportAsTextActionPerformed(ActionEvent evt) {
        // Uses the save filter, not the export filter, because it writes a file through Core like
        // the other save buttons.
        _core.saveAsTextFile(getSavePresetFilter());
    }

    private void _btnEditLayer1StateChanged(ActionEvent evt) {
        if (!_locked) {
            // The handler sets the selection itself: if Layer 1 is not selected it becomes
            // selected and Layer 2 unselected. refreshAll then reaches checkLayers, which chooses
            // the edited layer from Layer 2's state.
            if (!_btnEditLayer1.isSelected()) {
                _btnEditLayer2.setSelected(false);
                _btnEditLayer1.setSelected(true);
            }
            refreshAll();
        }
    }

    private void _btnEditLayer2StateChanged(ActionEvent evt) {
        if (!_locked) {
            // Mirror of the Layer 1 handler. checkLayers still forces Layer 1 back if only one
            // layer is active.
            if (!_btnEditLayer2.isSelected()) {
                _btnEditLayer1.setSelected(false);
                _btnEditLayer2.setSelected(true);
            }
            refreshAll();
        }
    }

    private void _chkEditBothLayers2StateChanged(ActionEvent evt) {
        if (!_locked) {
            // The button is toggled here, and its new state is passed to the bridge.
            _chkEditBothLayers2.toggle();
            _bridge.setEditBothLayers(_chkEditBothLayers2.isSelected());
        }
    }

    private void _chkAsioActionPerformed(ActionEvent evt) {
        if (!_locked) {
            if (_core != null) {
                // The ASIO choice is stored in Core's configuration, when Core exists.
                _core.getConfiguration()._selectAsio = _chkAsio.isSelected();
            }
            try {
                _realTimeAudio.changeAsio(_chkAsio.isSelected());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // The driver list differs between ASIO and non-ASIO, so the device combo is rebuilt
            // from the new mode.
            refreshControls();
        }
    }

    private void _btnResetAsioActionPerformed(ActionEvent evt) {
        // Handed to the audio layer; no controls are refreshed afterwards.
        _realTimeAudio.resetAsio();
    }
    public static final Color COLOR_VELOCITY_SENSITIVE_BACKGROUND = new Color(250, 250, 170);
    public static final Color COLOR_KEY_SENSITIVE_BACKGROUND = new Color(180, 250, 250);
    /**
     * Matches the setRoundedCorners(3) calls in initComponents.
     */
    public static final int ROUNDED_CORNERS = 3;
    /**
     * Matches the setLineThickness(2) calls in initComponents.
     */
    public static final int BORDER_THICKNESS = 2;
    /**
     * Index of the "Custom sp." tab in _tabMain; adding or reordering tabs in initComponents
     * shifts it.
     */
    public static final int CUSTOM_SPECTRUM_TAB = 5;
    /**
     * Index of the "Harm" tab, after Preset, Main, Osc and Pitch; it must follow any change to the
     * tab order.
     */
    public static final int HARMONICS_TAB = 4;

}
