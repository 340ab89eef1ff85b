package belvaTra.gui;
import java.util.List;
import java.util.Timer;
import javax.swing.ImageIcon;

import galderio.polyphonyManager.Hit;
import galderio.realTimeAudio.RealTimeAudio;
import belvaTra.PresetFilter;
import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToEffects;

/**
 * Main panel.
 *
 */
public class PnlMain extends javax.swing.JPanel implements IChangeListener, IKeyboardDisplayListener
{

  // <editor-fold defaultstate="collapsed" desc="Callbacks">

  /**
   * Resynchronize all controls with the model.
   */
  private void refreshControls()
  {
    // Stays raised while controls are written from the model, and is lowered before
    // refreshEnability, which raises and clears it itself.
    _locked = true;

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

    _chkAsio.setSelected(_realTimeAudio.isAsioSelected());

    List<String> driverNames;
    String s;
    if(_realTimeAudio.isAsioSelected())
    {
      driverNames = _realTimeAudio.getAsioDriverNames();
      s = _realTimeAudio.getAsioDeviceName();
    }
    else
    {
      driverNames = _realTimeAudio.getNonAsioDriverNames();
      // The non-ASIO device is chosen by index into the driver list, so an empty list gives an
      // empty name instead of an index lookup.
      s = driverNames.isEmpty() ? "" : driverNames.get(_realTimeAudio.getNonAsioDeviceIndex());
    }

    String[] val = new String[driverNames.size()];
    for(int i = 0; i < val.length; i++)
      val[i] = driverNames.get(i);

    // With no drivers, the combo box is disabled and nothing is selected.
    if(driverNames.isEmpty())
    {
      _cmbAudio.setEnabled(false);
      s = "";
    }
    else
    {
      _cmbAudio.setEnabled(true);
    }

    _cmbAudio.setModel(new javax.swing.DefaultComboBoxModel<String>(val));
    _cmbAudio.setSelectedItem(s);
    // Both combo boxes list counts starting at 1, so index = count - 1.
    _cmbLayerCount.setSelectedIndex(_bridge.getActiveLayerCount() - 1);
    _cmbPolyphony.setSelectedIndex(_bridge.getPolyphony() - 1);

    _chkLeftHanded.setSelected(_bridge.getKeyboard().isLeftHanded());

    _knobLayer12Balance.setFloatValue(_bridge.getLayer12Balance());
    if(_bridge.isMultiplyLayers())
      _chkMultiplyLayers.setSelected(true);
    else
      _chkAddLayers.setSelected(true);

    // Maps the model volume onto a logarithmic knob scale of 250 steps per decade: a volume of 0.1
    // gives 0, 1.0 gives 250 and 10.0 gives 500.
    _knobVolume.setIntValue((int)round2((Math.log10(_bridge.getVolume() * 10.0) * 250.0)));
    
    _knobBass.setFloatValue(_bridgeToEffects.getEqualizer().getBass());
    _knobTreble.setFloatValue(_bridgeToEffects.getEqualizer().getTreble());

    _cmbEffectsOrder.setSelectedIndex(_bridgeToEffects.getEffectsOrder());

    _knobDistortionRate.setFloatValue(_bridgeToEffects.getDistortionRate());

    _knobEchoLevel.setFloatValue(_bridgeToEffects.getEcho().getEffRatio());
    _knobEchoFeedback.setFloatValue(_bridgeToEffects.getEcho().getFeedback());
    _knobEchoDelayL.setFloatValue(_bridgeToEffects.getEcho().getDelayL());
    _knobEchoDelayR.setFloatValue(_bridgeToEffects.getEcho().getDelayR());
    _knobEchoHighDamp.setFloatValue(_bridgeToEffects.getEcho().getHighDamp());

    // Chorus and flanger share the level, depth and speed knobs. Each mode restores its own
    // validity flags for the level and speed knobs.
    if(_bridgeToEffects.isFlanger())
    {
      _knobChorusLevel.setFloatValue(_bridgeToEffects.getFlanger().getEffRatio());
      _knobChorusLevel.setValid(_knobFlangerLevelValidity);
      
      _knobChorusDepth.setFloatValue(_bridgeToEffects.getFlanger().getModulationDepth());
      _knobChorusSpeed.setFloatValue(_bridgeToEffects.getFlanger().getModulationSpeed());
      _knobChorusSpeed.setValid(_knobFlangerSpeedValidity);
      
      _knobFlangerFeedback.setFloatValue(_bridgeToEffects.getFlanger().getFeedback());
      _chkStereoChorusFlanger.setSelected(_bridgeToEffects.getFlanger().isStereoFlanger());
      _chkIsFlanger.setSelected(true);
    }
    else
    {
      _knobChorusLevel.setFloatValue(_bridgeToEffects.getChorus().getEffRatio());
      _knobChorusLevel.setValid(_knobChorusLevelValidity);
      
      _knobChorusDepth.setFloatValue(_bridgeToEffects.getChorus().getModulationDepth());
      _knobChorusSpeed.setFloatValue(_bridgeToEffects.getChorus().getModulationSpeed());
      _knobChorusSpeed.setValid(_knobChorusSpeedValidity);

      _chkStereoChorusFlanger.setSelected(_bridgeToEffects.getChorus().isStereoChorus());
      _chkIsChorus.setSelected(true);
    }

    _locked = false;

    // Must run after the knobs are set, because enablement is read from the knob values rather
    // than from the model.
    refreshEnability();
  }

  /**
   * Turn on and off some controls.
   */
  private void refreshEnability()
  {
    _locked = true;
    boolean en = _bridge.getActiveLayerCount() > 1;
    _knobLayer12Balance.setEnabled(en);
    _chkAddLayers.setEnabled(en);
    _chkMultiplyLayers.setEnabled(en);

    // An echo level of zero disables every other echo control.
    en = _knobEchoLevel.getIntValue() != 0;
    _knobEchoFeedback.setEnabled(en);
    _knobEchoDelayL.setEnabled(en);
    _knobEchoDelayR.setEnabled(en);
    _knobEchoHighDamp.setEnabled(en);

    en = _knobChorusLevel.getIntValue() != 0;
    _knobChorusDepth.setEnabled(en);
    _knobChorusSpeed.setEnabled(en);

    // Flanger feedback needs both a nonzero chorus level and flanger mode.
    en &= _bridgeToEffects.isFlanger();
    _knobFlangerFeedback.setEnabled(en);

    // Must come after the echo block: in mono, this overrides the right delay and the stereo
    // checkbox to disabled even when their effect level is nonzero.
    en = _realTimeAudio.isStereo();
    _chkStereoChorusFlanger.setEnabled(en & _knobChorusLevel.getIntValue() != 0);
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
    _isColor = isColor;
    redrawKeyboard();
  }

  @Override
  public void setKeyboardRequest(boolean isRequest)
  {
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
    // The request image takes priority over the colour or black-and-white choice.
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
    // With a single active layer, editing is forced onto layer 1 and layer 2 cannot be chosen.
    if(_bridge.getActiveLayerCount() == 1)
    {
      _btnEditLayer2.setSelected(false);
      _btnEditLayer1.setSelected(true);
      _btnEditLayer2.setEnabled(false);
    }
    else
      _btnEditLayer2.setEnabled(true);

    // The selected button is turned into a zero-based layer index: layer 1 is 0 and layer 2 is 1.
    _bridge.setCurrentLayer(_btnEditLayer2.isSelected() ? 1 : 0);

    refreshControls();
  }

  /**
   * Unselects the compare button while the controls are locked.
   */
  @Override
  public void resetCompareButton()
  {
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
    final float space = 4.0f;
    // The small keyboard is drawn with white keys 4 pixels wide, so x from 0 to 284 covers 71
    // white keys, about ten octaves.
    if(x < 0 || x > 284)  // <- TODO - hard coded
      return;
    
    int note; 
    // Points more than 10 pixels down can only be on a white key. Above that, a black key is tried
    // first.
    if(y > 10)  // <- TODO - hard coded
    {
      // big note
      int bigNote = (int)Math.floor(x / space);
      int oct = bigNote / 7;
      note = 0;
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

      // Adds one octave, so the leftmost white key is note 12. For example, x = 9 gives white key
      // 2, octave 0, which is 4 + 12 = 16, and x = 30 gives white key 7, which is 0 + 24 = 24.
      note += oct * 12 + 12;
      
      // A key is pressed only when the drag moves onto a different key, so holding the mouse on
      // one key does not retrigger it. The stored value is the note before it is mirrored.
      if(_draggedNote != note)
      {
        _draggedNote = note;
        if(_bridge.getKeyboard().isLeftHanded())
          note = 124 - note;
        Hit hit = new Hit(note, _bridge.getKeyboard().getManualVelocity());
        // Notes the polyphony manager reports as out of range are dropped without a sound.
        if(!hit.isKeyOutOfRange())
          _bridge.getKeyboard().pressKey(hit);
      }
    }
    else
    {
      // small note
      int bigNote = (int)Math.floor((x - 0.75f * space) / space);
      int oct = bigNote / 7;
      note = -1;
      // Positions 2 and 6 (E-F and B-C) have no black key, and x below 3 gives -1 % 7 = -1. In
      // these cases note stays -1 and nothing is pressed.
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
    // Export shares the save filter with saving. Only the checkbox that applies it is separate.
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
    // Loading the default preset, loading and importing all share one load filter.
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
    // The load filter panel stays enabled as long as any of its three uses is checked.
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
    // Halves move away from zero: 2.5 becomes 3 and -2.5 becomes -3.
    if(a >= 0.0)
      return (long)(a + 0.5);
    return (long)(a - 0.5);
  }


  // <editor-fold defaultstate="collapsed" desc="Components declarations">

  // <editor-fold desc="Components">
  private rentato.ledButton.LedButton _btnEditLayer1;
  private rentato.ledButton.LedButton _btnEditLayer2;
  private javax.swing.JCheckBox _chkStereoChorusFlanger;
  private javax.swing.JCheckBox _chkUseExportPresetFilter;
  private javax.swing.JCheckBox _chkUseImportPresetFilter;
  private javax.swing.JCheckBox _chkUseLoadDefaultPresetFilter;
  private javax.swing.JCheckBox _chkUseLoadPresetFilter;
  private javax.swing.JCheckBox _chkUseSavePresetFilter;
  private javax.swing.JComboBox _cmbAudio;
  private javax.swing.JComboBox _cmbEffectsOrder;
  private javax.swing.JComboBox _cmbLayerCount;
  private javax.swing.JComboBox _cmbPolyphony;
  private rentato.knob.Knob _knobBass;
  private rentato.knob.Knob _knobChorusDepth;
  private rentato.knob.Knob _knobChorusLevel;
  private rentato.knob.Knob _knobChorusSpeed;
  private rentato.knob.Knob _knobDistortionRate;
  private rentato.knob.Knob _knobEchoDelayL;
  private rentato.knob.Knob _knobEchoDelayR;
  private rentato.knob.Knob _knobEchoFeedback;
  private rentato.knob.Knob _knobEchoHighDamp;
  private rentato.knob.Knob _knobEchoLevel;
  private rentato.knob.Knob _knobFlangerFeedback;
  private rentato.knob.Knob _knobLayer12Balance;
  private rentato.knob.Knob _knobTreble;
  private rentato.knob.Knob _knobVolume;
  private javax.swing.JLabel _lblCurrentFile;
  private javax.swing.JLabel _lblKeyboardSmall;
  private javax.swing.JToggleButton _btnCompare;
  private javax.swing.JCheckBox _chkAsio;
  private javax.swing.JCheckBox _chkLeftHanded;
  private javax.swing.JRadioButton _chkAddLayers;
  private javax.swing.JRadioButton _chkIsChorus;
  private javax.swing.JRadioButton _chkIsFlanger;
  private javax.swing.JRadioButton _chkMultiplyLayers;
  // </editor-fold>

  private static final ImageIcon _colorKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/keyboardsmall.png"));
  private static final ImageIcon _bwKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/keyboardsmallbw.png"));
  private static final ImageIcon _requestKeyboard = new javax.swing.ImageIcon(PnlMain.class.getResource("/belvaTra/gui/requestsmall.png"));

  private final RealTimeAudio _realTimeAudio;
  private boolean _locked = false;
  /**
   * A sentinel that matches no note, so the first key under the mouse always sounds.
   */
  private int _draggedNote = -999999;  // no note dragged yet
  /**
   * Cancelled in finish.
   */
  private final Timer _timer = new Timer();

  
  // <editor-fold defaultstate="collapsed" desc=" Subpanels ">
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
  // </editor-fold>
  
  private boolean _isColor = true; // indicates color keyboard image
  private boolean _isRequest = false;  // indicates request keyboard image
  private final Bridge _bridge;
  private final BridgeToEffects _bridgeToEffects;
  
  private final PresetFilter _loadPresetFilter = new PresetFilter();  // preset filter used when loading or importing presets
  private final PresetFilter _savePresetFilter = new PresetFilter();  // preset filter used when saving or exporting presets

  private final PnlPresetFilter _pnlLoadPresetFilter;
  private final PnlPresetFilter _pnlSavePresetFilter;

  private boolean _knobChorusSpeedValidity = true;
  private boolean _knobFlangerSpeedValidity = true;
  private boolean _knobChorusLevelValidity = true;
  private boolean _knobFlangerLevelValidity = true;
  
  // </editor-fold>
}
