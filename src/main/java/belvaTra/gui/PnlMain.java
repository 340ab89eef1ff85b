package belvaTra.gui;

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

/**
 * Top-level synthesizer panel. Each tab gets its own PnlKeyboard, and all of them share one
 * Keyboard. The panel listens to that keyboard's display events, and a timer refreshes the level
 * meter twice a second.
 */
public class PnlMain extends javax.swing.JPanel implements IChangeListener, IKeyboardDisplayListener {

    private final Core _core;
    private final RealTimeAudio _realTimeAudio;
    private final DefaultPresets _defaultPresets;
    private final BridgeToEffects _bridgeToEffects;

    /** Creates new form PnlMain */
    public PnlMain(Bridge bridge, Core core, RealTimeAudio realTimeAudio, boolean isApplet) {
        _bridge = bridge;
        _core = core;
        _realTimeAudio = realTimeAudio;
        _defaultPresets = new DefaultPresets();
        _bridgeToEffects = bridge.getBridgeToEffects();
        initComponents();
        // _locked is held true only while combo box contents are set from code, and it is cleared
        // again straight after.
        _locked = true;
        // The ASIO checkbox can only be used when the audio layer reports ASIO support.
        _chkAsio.setEnabled(_realTimeAudio.isAsioSupported());

        _cmbTasks.setModel(new javax.swing.DefaultComboBoxModel<>(new Tasks().getTasks()));
        _locked = false;

        // A Swing component can have only one parent, so every tab needs its own PnlKeyboard
        // instance. All of them wrap the same Keyboard, so they show the same key state.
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
        kbd.addDisplayListener(this);

        _pnlKeyboardMainOwner.add(_pnlKeyboardMain);
        _pnlKeyboardPresetOwner.add(_pnlKeyboardPreset);

        _locked = true;
        _cmbPolyphony.removeAllItems();
        // Items are "1" to "16", so item index n-1 holds polyphony n.
        for (int n = 1; n <= 16; n++) {
            _cmbPolyphony.addItem("" + n);
        }
        _locked = false;

        _pnlOscillator = new PnlOscillator(_bridge.getBridgeToOsc(), _pnlKeyboardOscillator, this);
        _pnlOscillatorOwner.add(_pnlOscillator);

        _pnlPitch = new PnlPitch(_bridge.getBridgeToPitch(), _pnlKeyboardPitch);
        _pnlPitchOwner.add(_pnlPitch);

        // Both harmonics panels share one bridge and get the same count of 64. The two counts must
        // be changed together.
        _pnlHarmonics = new PnlHarmonics(_bridge.getBridgeToHarmonics(), 64);
        _pnlHarmonicsOwner.add(_pnlHarmonics);

        _pnlFilters = new PnlFilters(_bridge, this);
        _pnlSpectrumOwner.add(_pnlFilters);

        _pnlFilterEnvelopes = new PnlFilterEnvelopes(_bridge.getBridgeToFilters(), _pnlKeyboardFilterEnvelopes);
        _pnlFilterEnvelopesOwner.add(_pnlFilterEnvelopes);

        _pnlCutoffModifiers = new PnlCutoffModifiers(_bridge.getBridgeToModifiers(), _pnlKeyboardCutoffModifiers);
        _pnlCutoffModificatorsOwner.add(_pnlCutoffModifiers);

        _pnlVda = new PnlVda(_bridge.getBridgeToVda(), _pnlKeyboardVda);
        _pnlVdaOwner.add(_pnlVda);

        // Uses the same harmonics bridge as _pnlHarmonics above, so both panels act on one
        // harmonics state.
        _pnlCustomSpectrum = new PnlCustomSpectrum(_bridge.getBridgeToHarmonics(), _core, 64);
        _pnlCustomSpectrumOwner.add(_pnlCustomSpectrum);

        _pnlControllers = new PnlControllers(_bridge, core, isApplet);
        _pnlControllersOwner.add(_pnlControllers);

        _pnlArp = new PnlArp(_bridge, _pnlKeyboardArp);
        _pnlArpOwner.add(_pnlArp);

        _pnlDrums = new PnlDrums(_bridge.getBridgeToDrums(), _pnlKeyboardDrums);
        _pnlDrumsOwner.add(_pnlDrums);

        _pnlLoadPresetFilter = new PnlPresetFilter(_loadPresetFilter, false);
        _pnlLoadPresetFilterOwner.add(_pnlLoadPresetFilter, java.awt.BorderLayout.CENTER);
        _pnlSavePresetFilter = new PnlPresetFilter(_savePresetFilter, true);
        _pnlSavePresetFilterOwner.add(_pnlSavePresetFilter, java.awt.BorderLayout.CENTER);

        // Opens on the second tab, index 1, not the first.
        _tabMain.setSelectedIndex(1);

        // file operations are not available when running as an applet
        _btnOpen.setEnabled(!isApplet);
        // The remaining file-based controls, including WAV recording, are turned off for the
        // applet too.
        _chkOpenOnlyLayer1.setEnabled(!isApplet);
        _chkUseLoadPresetFilter.setEnabled(!isApplet);
        _btnSave.setEnabled(!isApplet);
        _btnSaveAs.setEnabled(!isApplet);
        _btnSaveAsDefault.setEnabled(!isApplet);
        _btnExportAsText.setEnabled(!isApplet);
        _chkUseSavePresetFilter.setEnabled(!isApplet);
        _btnStartWav.setEnabled(!isApplet);

        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                // The cast truncates the level to an int. JProgressBar clamps values above its
                // maximum, so any overload reads as exactly full.
                _prgLevelIndicator.setValue((int) _bridge.getMaxSampleLevel());
                // Red only when the bar is pinned at its maximum. Every lower level shows green.
                if (_prgLevelIndicator.getValue() == _prgLevelIndicator.getMaximum()) {
                    _prgLevelIndicator.setForeground(Color.RED);
                } else {
                    _prgLevelIndicator.setForeground(Color.GREEN);
                }
                // The filter graph is redrawn on every tick while this public flag is true.
                // Clearing it from outside stops those redraws but leaves the level meter running.
                if (_autoRedrawGraph) {
                    getPnlFilters().refreshGraph();
                }
            }
        };
        // Field initializers run before the constructor body, so _timer already exists here even
        // though it is declared further down. The first run comes after 2 s, then every 500 ms at
        // a fixed rate.
        _timer.scheduleAtFixedRate(tt, 2000L, 500L);

        _lstDefaultPresets.setListData(_defaultPresets.getAllPresetNames());

        // Runs last, once both preset filter panels and their checkboxes exist.
        refreshPresetFilterEnability();
    }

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
    public boolean _autoRedrawGraph = true;
    private final Bridge _bridge;
    /**
     * Loading and saving each have their own PresetFilter, so a filter set for loading never
     * changes what gets saved.
     */
    private final PresetFilter _loadPresetFilter = new PresetFilter();
    private final PresetFilter _savePresetFilter = new PresetFilter();
    private final PnlPresetFilter _pnlLoadPresetFilter;
    private final PnlPresetFilter _pnlSavePresetFilter;
    private boolean _locked = false;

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
    public JTabbedPane _tabMain;
    private JTextArea _txtExportImport;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
}
