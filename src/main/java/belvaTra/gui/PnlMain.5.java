package belvaTra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import rentato.knob.Knob;

import utils.ConfigWriter;
import utils.StreamReader;
import utils.StringCoder;

import belvaTra.DefaultPresets;
import belvaTra.PresetFilter;
import belvaTra.Tasks;
import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToEffects;
import belvaTra.controller.ControllerFunction;
import belvaTra.main.Core;

/**
 * Main synthesizer panel. Its event handlers push changes into the bridge and
 * the effects and refresh the related views.
 */
public class PnlMain extends javax.swing.JPanel implements IChangeListener, IKeyboardDisplayListener
{
    private JCheckBox _chkImportOnlyLayer1;
    private JRadioButton _chkIsFlanger;
    private JCheckBox _chkLoadDefaultOnlyLayer1;
    private JCheckBox _chkOpenOnlyLayer1;
    private JComboBox _cmbEffectsOrder;
    private JComboBox _cmbLayerCount;
    private JComboBox _cmbPolyphony;
    private JComboBox _cmbTaskParam1;
    private JComboBox _cmbTaskParam2;
    private JComboBox _cmbTasks;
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
    private Knob _knobVolume;
    private JLabel _lblImportExportStatus;
    private JList _lstDefaultPresets;
    private JPanel _pnlSynthesizerControl;
    private JTextArea _txtExportImport;
    
    private final Core _core;
    private boolean _locked = false; //true when setting components, to avoid reacting to that setting
    private int _draggedNote = -999999;
    
    private final DefaultPresets _defaultPresets;
    
    private final Bridge _bridge;
    private final BridgeToEffects _bridgeToEffects;

    /**
     * Any echo knob resends the whole echo setting through the level handler.
     */
    private void _knobEchoHighDampStateChanged(ChangeEvent evt)
    {
        _knobEchoLevelStateChanged(null);
    }

    private void _chkIsFlangerActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            _bridgeToEffects.setFlanger(_chkIsFlanger.isSelected());
            // The speed, depth and level knobs are shared between chorus and flanger, so the
            // controls are refreshed to show the values of the mode just chosen.
            refreshControls();
        }
    }

    /**
     * The chorus button shares the flanger handler. The mode is taken only from whether the
     * flanger button is selected.
     */
    private void _chkIsChorusActionPerformed(ActionEvent evt)
    {
        _chkIsFlangerActionPerformed(null);
    }

    private void _knobFlangerFeedbackStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // Feedback applies only to the flanger, so in chorus mode moving this knob sends
            // nothing.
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
            _bridgeToEffects.setEffectsOrder(_cmbEffectsOrder.getSelectedIndex());
        }
    }

    private boolean _knobChorusSpeedValidity = true;
    private boolean _knobFlangerSpeedValidity = true;
    
    private void _knobChorusSpeedStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
            // This knob drives the flanger speed or the chorus speed, depending on the current
            // mode. Only the flag of the mode that was written is set.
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
            if(_bridgeToEffects.isFlanger())
                _bridgeToEffects.setFlangerDepth(_knobChorusDepth.getFloatValue());
            else
                _bridgeToEffects.setChorusDepth(_knobChorusDepth.getFloatValue());
        }
    }

    private boolean _knobChorusLevelValidity = true;
    private boolean _knobFlangerLevelValidity = true;
    
    private void _knobChorusLevelStateChanged(ChangeEvent evt)
    {
        if(!_locked)
        {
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
            
            // The enabled states depend on the effect levels, so they are refreshed after each
            // level change.
            refreshEnability();
        }
    }

    private void _btnCompareActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            _bridge.getRack().toggleComparingPreset();
            // After the compare state is toggled, every component is revalidated without a preset
            // filter, so that the preset now in use is shown.
            ControllerFunction.validateAllComponents(PresetFilter.NO_PRESET_FILTER);
        }
    }

    private void _knobEchoDelayLStateChanged(ChangeEvent evt)
    {
        _knobEchoLevelStateChanged(null);
    }

    private void _knobEchoFeedbackStateChanged(ChangeEvent evt)
    {
        _knobEchoLevelStateChanged(null);
    }

    private void _btnStartWavActionPerformed(ActionEvent evt)
    {
        // The output file name is fixed.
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
            // All five echo values are sent together. That is why every other echo knob handler
            // just calls this one: moving any echo knob resends the complete echo setting.
            _bridgeToEffects.setEchoSetting(_knobEchoLevel.getFloatValue(), _knobEchoFeedback.getFloatValue()
                    , _knobEchoDelayL.getFloatValue(), _knobEchoDelayR.getFloatValue(), _knobEchoHighDamp.getFloatValue());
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
            // The knob is read on a base-10 log scale, where each 250 steps changes the volume
            // tenfold. For example, 0 gives 10^0/10 = 0.1, 250 gives 10^1/10 = 1.0 and -250 gives
            // 10^-1/10 = 0.01.
            float volume = (float) Math.pow(10, _knobVolume.getIntValue()/250.0)/10;
            _bridge.setVolume(volume);
        }
    }

    private void _lblKeyboardSmallMouseReleased(MouseEvent evt)
    {
        // On release the dragged note is reset to -1. Press and drag both go through
        // startMouseNoteSmall.
        _draggedNote = -1;
    }

    private void _lblKeyboardSmallMousePressed(MouseEvent evt)
    {
        startMouseNoteSmall(evt.getX(), evt.getY());
    }

    private void _lblKeyboardSmallMouseDragged(MouseEvent evt)
    {
        startMouseNoteSmall(evt.getX(), evt.getY());
    }
    
    private void _btnTaskExecuteActionPerformed(ActionEvent evt)
    {
        int param1 = _cmbTaskParam1.getSelectedIndex();
        int param2 = _cmbTaskParam2.getSelectedIndex();

        switch((Tasks.TasksEnum) _cmbTasks.getSelectedItem())
        {
            case COPY_LAYER:
                try
                {
                    _bridge.copyLayers(param1, param2);
                    // The views are refreshed only when the task succeeds. An IOException is
                    // printed and leaves the panel as it was.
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
                    // Swapping layers takes no parameters, so both combos are ignored here.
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
                    // This always swaps envelopes 0 and 1, whatever the two parameter combos hold.
                    _bridge.swapFilterEnvelopes(0, 1);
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
                    // A second parameter index of 1 turns the flag on. The last argument is false
                    // for right shifts and true for left shifts.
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
            // The combo index is 0-based and the polyphony is 1-based, so index 0 means one voice.
            int count = _cmbPolyphony.getSelectedIndex() + 1;
            
            // getSelectedIndex returns -1 when nothing is selected, which would make count 0, so
            // the polyphony is never requested below 1.
            if(count < 1)
                count = 1;
            
            _bridge.changePolyphony(count);
            // The combo is set while locked so that the action event it fires does not re-enter
            // this handler and change the polyphony a second time.
            _locked = true;
            _cmbPolyphony.setSelectedIndex(count - 1);
            _locked = false;
        }
    }

    private void _cmbLayerCountActionPerformed(ActionEvent evt)
    {
        if(!_locked)
        {
            // The layer count is the 0-based index plus one. checkLayers then brings the panel in
            // line with the new count.
            int count = _cmbLayerCount.getSelectedIndex() + 1;
            
            _bridge.setActiveLayerCount(count);
            checkLayers();
        }
    }
    
    private void _pnlSynthesizerControlKeyPressed(KeyEvent evt)
    {
        // Key presses are forwarded to the core only when one exists.
        if(_core != null)
        {
            _core.keyPressed(evt.getKeyCode());
        }
    }

    private void _tabMainStateChanged(ChangeEvent evt)
    {
        // Focus returns to the control panel on every tab switch, so that key presses reach the
        // core through its key handler.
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
        // getSelectedIndex returns -1 when no preset is selected, and then nothing happens.
        if(index >= 0)
        {
            // Playback is paused while the preset is decoded and loaded. Resume sits outside the
            // try, so it also runs when decoding yields null or loading throws IOException.
            _bridge.getRack().pause();

            StringCoder coder = new StringCoder();
            byte[] preset = coder.decode(_defaultPresets.getPreset(index));

            // A null result means the stored string could not be decoded. In that case the rack is
            // only resumed.
            if(preset != null)
            {
            
                ByteArrayInputStream in = new ByteArrayInputStream(preset);

                try
                {
                    // The file name is cleared, since this preset comes from a built-in string and
                    // not from a file.
                    _bridge.getRack().setFileName(null);

                    PresetFilter presetFilter = getLoadDefaultPresetFilter();
                    // When only layer 1 is to be loaded, the overload taking a layer count of 1 is
                    // used.
                    if(_chkLoadDefaultOnlyLayer1.isSelected())
                    {
                        _bridge.getRack().load(new StreamReader(in), presetFilter, 1, true);
                    }
                    else
                    {
                        _bridge.getRack().load(new StreamReader(in), presetFilter, true);
                    }

                    // The components are revalidated with the same filter that was used for
                    // loading, and then the default note is played.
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
        if(_core != null)
        {
            _core.keyPressed(evt.getKeyCode());
        }
    }

    private void _btnImportActionPerformed(ActionEvent evt)
    {
        // The same pause, load and resume pattern as for default presets. Resume runs after
        // success, after a decode failure and after a caught IOException.
        _bridge.getRack().pause();

        StringCoder coder = new StringCoder();
        byte[] preset = coder.decode(_txtExportImport.getText());

        // A null result from decode is reported as an invalid text string, as distinct from a
        // failure during loading.
        if(preset != null)
        {
            ByteArrayInputStream in = new ByteArrayInputStream(preset);
            try
            {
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
        
        _bridge.getRack().resume();
    }

    private void _btnExportActionPerformed(ActionEvent evt)
    {
        _bridge.getRack().pause();

        try
        {
            ByteArrayOutputStream outArray = new ByteArrayOutputStream();
            ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
            _bridge.getRack().save("", out, getExportPresetFilter(), false);
            // The writer is closed before the bytes are taken, so the encoded string covers
            // everything that was written.
            out.close();

            StringCoder coder = new StringCoder();
            String preset = coder.code(outArray.toByteArray());
            _txtExportImport.setText(preset);

            // Focus and select-all let the user copy the exported string at once.
            _txtExportImport.requestFocusInWindow();
            _txtExportImport.selectAll();
            _lblImportExportStatus.setText("Status: Exported");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            _lblImportExportStatus.setText("Status: Error during preset exporting");
        }
        
        _bridge.getRack().resume();
    }

    private void _btnNewActionPerformed(ActionEvent evt)
    {
        // With a core present, a new preset is handled by the core. Without one, the rack is reset
        // directly, under pause, and all components are revalidated unfiltered.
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
        _core.open(getLoadPresetFilter(), _chkOpenOnlyLayer1.isSelected());
    }

    private void _btnSaveActionPerformed(ActionEvent evt)
    {
        _core.save(getSavePresetFilter());
    }

    private void _btnSaveAsActionPerformed(ActionEvent evt)
    {
        _core.saveAs(getSavePresetFilter());
    }
}
