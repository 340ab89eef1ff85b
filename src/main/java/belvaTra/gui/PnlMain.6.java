package belvaTra.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Timer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;
import galderio.realTimeAudio.RealTimeAudio;

import belvaTra.DefaultPresets;
import belvaTra.PresetFilter;
import belvaTra.Tasks;
import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToEffects;
import belvaTra.main.Core;

public class PnlMain extends JPanel implements IChangeListener, IKeyboardDisplayListener {
    private LedButton _btnEditLayer1;
    private LedButton _btnEditLayer2;

    private JCheckBox _chkAsio;
    private LedButton _chkEditBothLayers2;
    private JCheckBox _chkLeftHanded;
    private JRadioButton _chkMultiplyLayers;
    private JCheckBox _chkStereoChorusFlanger;
    private JComboBox _cmbAudio;
    private JComboBox _cmbTaskParam1;
    private JComboBox _cmbTaskParam2;
    private JComboBox _cmbTasks;

    private Knob _knobBass;
    private Knob _knobTreble;


    /**
     * Rebuilds both parameter lists for the chosen task. A default index is applied only when the
     * task has that parameter, so a task without one is left with the new model's own selection
     * and a disabled combo.
     */
    private void _cmbTasksActionPerformed(ActionEvent evt) {
        // While _locked is true, handlers in this panel ignore the event, so control changes made
        // then are not passed on.
        if (!_locked) {
            Tasks.TasksEnum task = (Tasks.TasksEnum) _cmbTasks.getSelectedItem();
            _cmbTaskParam1.setModel(new DefaultComboBoxModel(task.getParams1()));
            _cmbTaskParam2.setModel(new DefaultComboBoxModel(task.getParams2()));
            _cmbTaskParam1.setEnabled(task.hasParams1());
            _cmbTaskParam2.setEnabled(task.hasParams2());
            if (task.hasParams1()) {
                _cmbTaskParam1.setSelectedIndex(task.getDefaultParam1());
            }
            if (task.hasParams2()) {
                _cmbTaskParam2.setSelectedIndex(task.getDefaultParam2());
            }
        }
    }

    private void _chkUseLoadPresetFilterActionPerformed(ActionEvent evt) {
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

    /**
     * Reuses the echo level handler with a null event, so that handler must not read its argument.
     */
    private void _knobEchoDelayRStateChanged(ChangeEvent evt) {
        _knobEchoLevelStateChanged(null);
    }

    /**
     * One checkbox serves both effects and only writes the stereo flag of whichever one
     * isFlanger() reports as active. The other effect's flag is left as it was.
     */
    private void _chkStereoChorusFlangerActionPerformed(ActionEvent evt) {
        if (!_locked) {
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
            // getSelectedIndex() returns -1 when nothing is selected, and then the device is not
            // touched.
            if (index >= 0) {
                try {
                    // An ASIO device is chosen by its name, a non-ASIO device by its list index.
                    // The current mode is passed to changeAsio again so the new device takes
                    // effect.
                    if (_realTimeAudio.isAsioSelected()) {
                        _realTimeAudio.setAsioDeviceName((String) _cmbAudio.getSelectedItem());
                        _realTimeAudio.changeAsio(true);
                    } else {
                        _realTimeAudio.setNonAsioDeviceIndex(index);
                        _realTimeAudio.changeAsio(false);
                    }
                    refreshEnability();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void _lstDefaultPresetsMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            // A double-click loads the preset, reusing the button handler with a null event.
            _btnLoadDefaultPresetActionPerformed(null);
        }
    }

    private void _btnSaveAsDefaultActionPerformed(ActionEvent evt) {
        _core.saveAsDefault(getSavePresetFilter());
    }

    private void _chkLeftHandedActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _bridge.getKeyboard().setLeftHanded(_chkLeftHanded.isSelected());
        }
    }

    private void _knobBassStateChanged(ChangeEvent evt) {
        if (!_locked) {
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
            // Both layer radio buttons land here, and the value always comes from
            // _chkMultiplyLayers, whichever button was clicked.
            _bridge.setMultiplyLayers(_chkMultiplyLayers.isSelected());
        }
    }

    private void _chkMultiplyLayersActionPerformed(ActionEvent evt) {
        _chkAddLayersActionPerformed(evt);
    }

    private void _btnExportAsTextActionPerformed(ActionEvent evt) {
        _core.saveAsTextFile(getSavePresetFilter());
    }

    private void _btnEditLayer1StateChanged(ActionEvent evt) {
        if (!_locked) {
            // If this click leaves layer 1 unselected, it is turned back on and layer 2 turned
            // off. Clicking the active layer therefore never leaves it deselected.
            if (!_btnEditLayer1.isSelected()) {
                _btnEditLayer2.setSelected(false);
                _btnEditLayer1.setSelected(true);
            }
            refreshAll();
        }
    }

    private void _btnEditLayer2StateChanged(ActionEvent evt) {
        if (!_locked) {
            if (!_btnEditLayer2.isSelected()) {
                _btnEditLayer1.setSelected(false);
                _btnEditLayer2.setSelected(true);
            }
            refreshAll();
        }
    }

    private void _chkEditBothLayers2StateChanged(ActionEvent evt) {
        if (!_locked) {
            // The button's state is flipped here before it is read, so the bridge gets the new
            // value.
            _chkEditBothLayers2.toggle();
            _bridge.setEditBothLayers(_chkEditBothLayers2.isSelected());
        }
    }

    private void _chkAsioActionPerformed(ActionEvent evt) {
        if (!_locked) {
            // _core may be null. The configuration is then not updated, but the audio switch is
            // still attempted.
            if (_core != null) {
                _core.getConfiguration()._selectAsio = _chkAsio.isSelected();
            }
            try {
                _realTimeAudio.changeAsio(_chkAsio.isSelected());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // Runs even when changeAsio failed, so the controls show whatever state the audio
            // ended up in.
            refreshControls();
        }
    }

    private void _btnResetAsioActionPerformed(ActionEvent evt) {
        _realTimeAudio.resetAsio();
    }

    /**
     * Icons are loaded when the class is initialised. A missing resource makes getResource return
     * null, and the ImageIcon constructor then fails.
     */
    private static final ImageIcon _colorKeyboard = new ImageIcon(PnlMain.class
            .getResource("/belvaTra/gui/keyboardsmall.png"));
    private static final ImageIcon _bwKeyboard = new ImageIcon(PnlMain.class
            .getResource("/belvaTra/gui/keyboardsmallbw.png"));
    private static final ImageIcon _requestKeyboard = new ImageIcon(PnlMain.class
            .getResource("/belvaTra/gui/requestsmall.png"));
    public static final Color COLOR_BACKGROUND = new Color(235, 230, 215);
    public static final Color COLOR_VELOCITY_SENSITIVE_BACKGROUND = new Color(250, 250, 170);
    public static final Color COLOR_KEY_SENSITIVE_BACKGROUND = new Color(180, 250, 250);
    public static final int ROUNDED_CORNERS = 3;
    public static final Color BORDER_COLOR = new Color(170, 170, 190);
    public static final int BORDER_THICKNESS = 2;
    public static final Color BORDER_TITLE_COLOR = new Color(110, 110, 160);
    public static final int CUSTOM_SPECTRUM_TAB = 5;
    public static final int HARMONICS_TAB = 4;
    private final Core _core;
    private final RealTimeAudio _realTimeAudio;
    private boolean _locked = false;
    private int _draggedNote = -999999;
    /**
     * A java.util.Timer runs its tasks on its own thread, not the Swing event thread, so its tasks
     * must not touch Swing components directly.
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
    private final DefaultPresets _defaultPresets;
    public boolean _autoRedrawGraph = true;
    private boolean _isColor = true;
    private boolean _isRequest = false;
    private final Bridge _bridge;
    private final BridgeToEffects _bridgeToEffects;
    /**
     * Load and save use separate filter instances, so their settings are independent.
     */
    private final PresetFilter _loadPresetFilter = new PresetFilter();
    private final PresetFilter _savePresetFilter = new PresetFilter();
    private final PnlPresetFilter _pnlLoadPresetFilter;
    private final PnlPresetFilter _pnlSavePresetFilter;
    private boolean _knobChorusSpeedValidity = true;
    private boolean _knobFlangerSpeedValidity = true;
    private boolean _knobChorusLevelValidity = true;
    private boolean _knobFlangerLevelValidity = true;

}
