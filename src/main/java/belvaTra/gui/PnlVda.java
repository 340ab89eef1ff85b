/*
 * Swing panel that shows and edits the VDA settings held behind a BridgeToVda. These are an ADSR
 * envelope with velocity-sensitive offsets and intensity, a modulator with its own intensity
 * envelope, frequency source, shape and method, and a stepping random level. refreshControls
 * copies every value from the bridge into the controls while _locked is set, so the listeners
 * wired in initComponents do not write those values back. Each listener, when unlocked, passes its
 * control's value to one bridge setter. refreshEnability enables or disables controls from the
 * enable flag, mode, shape sync, interval and level, and runs after refreshControls and after
 * every handler that changes one of these.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.envelopeProfile.EnvelopeProfile;
import rentato.knob.Knob;
import rentato.shapeSelector.ShapeSelector;

import galderio.synthesizer.EnvelopeAdsr;

import belvaTra.ShapeGenerator;
import belvaTra.bridge.BridgeToVda;

/**
 * The panel keeps no model values of its own apart from the lock flag; everything it shows is read
 * from the bridge, and every edit goes straight back to it through one setter per control.
 */
public class PnlVda extends JPanel {


    /**
     * Creates new form PnlVda
     */
    public PnlVda(final BridgeToVda bridgeToVda, final PnlKeyboard pnlKeyboard) {
        // The bridge is assigned before initComponents attaches any listener, because every
        // handler dereferences it.
        _bridgeToVda = bridgeToVda;
        // Builds, lays out and wires all controls; they show only the generated defaults until
        // refreshControls is called.
        initComponents();

        
        // Replaces the fixed yellow set in initComponents on the two background panels behind the
        // velocity-sensitive knobs, so their colour follows the shared constant in PnlMain.
        this.jPanel5.setBackground(PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND);
        this.jPanel3.setBackground(PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND);
        
        // _pnlKeyboardOwner uses BorderLayout, so this single-argument add puts the keyboard in
        // the center region; the host sits in jPanel1's bottom row spanning both columns. Because
        // an AWT component has only one parent, adding it here removes it from any container that
        // held it before.
        _pnlKeyboardOwner.add(pnlKeyboard);
    }    
    
    
    
    
    
    /**
     * Refresh the controls.
     */
    public void refreshControls() {
        // The lock is set before any control is changed so that any listener the setters below
        // trigger returns at once, instead of writing a half-refreshed mix of control values back
        // to the bridge.
        _locked = true;

        //VDA Envelope
        final EnvelopeAdsr envelope = _bridgeToVda.getVdaEnvelope();
        // Envelope times and levels are passed to the knobs as floats; how each float becomes a
        // knob position depends on the divider and logarithmic settings given in initComponents,
        // and is handled by Knob.
        _knobAttack.setFloatValue(envelope.getAttackTime());
        _knobDecay.setFloatValue(envelope.getDecayTime());
        _knobSustain.setFloatValue(envelope.getSustainLevel());
        _knobRelease.setFloatValue(envelope.getReleaseTime());
        // The start-from-last-value flag lives on the envelope object itself, read through the
        // same envelope reference as the times above.
        _chkStartFromLastValue.setSelected(envelope.isStartFromLastValue());
        
        // Velocity-sensitive offsets may be negative: the three time knobs run from -200 to 200 as
        // int positions and the intensity knob has a minimum of -100.
        _knobVelocitySensAttack.setFloatValue(envelope.getVelSensAttackTime());
        _knobVelocitySensDecay.setFloatValue(envelope.getVelSensDecayTime());
        _knobVelocitySensRelease.setFloatValue(envelope.getVelSensReleaseTime());
        _knobVelocitySensIntensity.setFloatValue(envelope.getVelSensIntensity());
        
        _knobIntensity.setFloatValue(envelope.getIntensity());

        //VDA modulator
        final ShapeGenerator vdaModulator = _bridgeToVda.getVdaModulator();
        // The modulator's own intensity envelope: begin, end and interval as floats, and a profile
        // index that selects an entry in the EnvelopeProfile control.
        _knobVdaModulatorEnvelopeBegin.setFloatValue(vdaModulator.getEnvelope().getBegin());
        _knobVdaModulatorEnvelopeEnd.setFloatValue(vdaModulator.getEnvelope().getEnd());
        _knobVdaModulatorEnvelopeInterval.setFloatValue(vdaModulator.getEnvelope().getInterval());
        _cmbVdaModulatorEnvelopeProfile.setSelectedIndex(vdaModulator.getEnvelope().getProfile());
        // The enable flag comes from the bridge rather than from the modulator object;
        // refreshEnability reads the same bridge getter, so both agree.
        _chkVdaModulatorEnabled.setSelected(_bridgeToVda.isVdaModulatorEnabled());
        
        // Only one radio is set; the method ButtonGroup deselects the other, so the pair always
        // mirrors the bridge's boolean.
        if (_bridgeToVda.isVdaModulatorMultiplyingMethod()) _chkModulationMethodMultiply.setSelected(true); else _chkModulationMethodStandard.setSelected(true);
        
        //Modes: 0 = manual frequency, 1 = tone divider, 2 = tone divider plus vibrato
        switch (vdaModulator.getMode()) {
            // Mode 0 selects Manual, 1 Tone divider and 2 T.div.+Vibrato; any other value matches
            // no case and leaves whichever radio was selected before.
            case 0: _chkVdaModulatorModeManual.setSelected(true); break;
            case 1: _chkVdaModulatorModeDivider.setSelected(true); break;
            case 2: _chkVdaModulatorModeDividerPlusVibrato.setSelected(true); break;
        }
        
        // The manual frequency is a float, but the knob steps by index through
        // PnlPitch.VIBRATO_FREQUENCIES, so choosing the matching position is left to
        // PnlPitch.selectKnobNearest.
        PnlPitch.selectKnobNearest(_knobVdaModulatorFrequency, vdaModulator.getManualFrequency());
        // Turns the divider into a knob position, the inverse of the table in
        // _knobVdaModulatorDividerStateChanged. Position i stands for 2 to the power i, so a
        // divider of 8 gives position 3 and the knob shows "/ 8". A divider that is not a power of
        // two from 1 to 64 matches no case and keeps position 0, shown as "/ 1".
        int cmbIndex = 0;
        switch (vdaModulator.getToneFrequencyDivider()) {
            case 1:  cmbIndex = 0; break;
            case 2:  cmbIndex = 1; break;
            case 4:  cmbIndex = 2; break;
            case 8:  cmbIndex = 3; break;
            case 16: cmbIndex = 4; break;
            case 32: cmbIndex = 5; break;
            case 64: cmbIndex = 6; break;
        }
        _knobVdaModulatorDivider.setIntValue(cmbIndex);

        // Shape sync also decides in refreshEnability whether the initial-phase knob is enabled.
        _chkVdaModulatorShapeSync.setSelected(vdaModulator.isShapeToEnvelopeSync());
        _cmbVdaModulatorShape.setSelectedIndex(vdaModulator.getShape());
        // The initial phase is sent back unchanged as the knob's float value by
        // _knobVdaModulatorInitialPhaseStateChanged.
        _knobVdaModulatorInitialPhase.setFloatValue(vdaModulator.getInitialPhase());
        
        
        //Step random VDA
        _knobStepRandomVdaLevel.setFloatValue(_bridgeToVda.getStepRandomVda().getLevel());
        // Turns the stepping interval into the speed knob's int position, the inverse of
        // _knobStepRandomVdaSpeedStateChanged: position = 100 - round(interval / 88). An interval
        // of 4400 gives 4400 / 88 = 50 and position 50; an interval of 0 gives position 100.
        // Rounding keeps an interval that is not a multiple of 88 at the nearest position instead
        // of truncating it.
        _knobStepRandomVdaSpeed.setIntValue(100 - round(_bridgeToVda.getStepRandomVda().getTimeInterval() / 88f));
        // Random speed is read from the step random object, while the sync flag on the next step
        // comes from the bridge itself.
        _chkStepRandomVdaRandomSpeed.setSelected(_bridgeToVda.getStepRandomVda().isRandomSpeed());
        _chkStepRandomVdaSync.setSelected(_bridgeToVda.isStepRandomVdaSync());
        
        // The lock is cleared before refreshEnability, which sets and clears it on its own.
        // refreshEnability must come last because it reads the interval and level knobs that were
        // just updated above.
        _locked = false;
        refreshEnability();
    }
    
    
    
    
    /**
     * Changes only enabled states, never values. It reads the enable flag, mode and shape sync
     * from the bridge but the interval and level from the knobs, so both must be current before
     * the call. It clears _locked on exit, so it must not be called from a section that still
     * needs the lock held.
     */
    private void refreshEnability() {
        _locked = true;
        
        boolean enabled;
        
        
        //Vda modulator
        enabled = _bridgeToVda.isVdaModulatorEnabled();
            _chkModulationMethodStandard.setEnabled(enabled);
            _chkModulationMethodMultiply.setEnabled(enabled);
            
            _knobVdaModulatorEnvelopeEnd.setEnabled(enabled);
            _knobVdaModulatorEnvelopeInterval.setEnabled(enabled);
            
            _chkVdaModulatorModeManual.setEnabled(enabled);
            _chkVdaModulatorModeDivider.setEnabled(enabled);
            _chkVdaModulatorModeDividerPlusVibrato.setEnabled(enabled);
            // The mode is read back from the bridge's modulator rather than from the radios, so
            // the mode handler updates the bridge before calling this method.
            final int mode = _bridgeToVda.getVdaModulator().getMode();
            // The frequency knob applies only to mode 0 and the divider knob only to modes 1 and
            // 2. With the modulator on and mode 2, the divider knob is enabled and the frequency
            // knob disabled; with the modulator off, both are disabled whatever the mode.
            _knobVdaModulatorFrequency.setEnabled(enabled && (mode == 0));
            _knobVdaModulatorDivider.setEnabled(enabled && ((mode == 1) || (mode == 2)));
            
            
            _chkVdaModulatorShapeSync.setEnabled(enabled);
            _cmbVdaModulatorShape.setEnabled(enabled);
            // Initial phase is enabled only when the modulator is on and shape sync is set; the
            // single & on two booleans gives the same result as && but always calls the getter.
            _knobVdaModulatorInitialPhase.setEnabled(enabled & _bridgeToVda.getVdaModulator().isShapeToEnvelopeSync());
            
            // Narrows the flag further, so begin level and profile are enabled only when the
            // modulator is on and the interval knob's int position is not 0. At position 0 both
            // are disabled while the end level stays enabled.
            enabled &= _knobVdaModulatorEnvelopeInterval.getIntValue() != 0;
            
            _knobVdaModulatorEnvelopeBegin.setEnabled(enabled);
            _cmbVdaModulatorEnvelopeProfile.setEnabled(enabled);

            
        // The stepping controls depend only on the level knob position, not on the modulator;
        // position 0 disables speed, random speed and sync, and any other position enables all
        // three.
        enabled = _knobStepRandomVdaLevel.getIntValue() != 0;
        _knobStepRandomVdaSpeed.setEnabled(enabled);
        _chkStepRandomVdaRandomSpeed.setEnabled(enabled);
        _chkStepRandomVdaSync.setEnabled(enabled);
        
        _locked = false;
    }

    
    
    
    

    /**
     * @return the _knobAttack
     */
    public Knob getKnobAttack() {
        // Each getter returns the live component the panel shows, so a caller works on the same
        // knob whose listener writes to the bridge.
        return _knobAttack;
    }

    /**
     * @return the _knobDecay
     */
    public Knob getKnobDecay() {
        return _knobDecay;
    }

    /**
     * @return the _knobRelease
     */
    public Knob getKnobRelease() {
        return _knobRelease;
    }

    /**
     * @return the _knobIntensity
     */
    public Knob getKnobIntensity() {
        return _knobIntensity;
    }

    /**
     * @return the _knobVdaModulatorEnvelopeEnd
     */
    public Knob getKnobVdaModulatorEnd() {
        // Returns the end level knob of the modulator's intensity envelope.
        return _knobVdaModulatorEnvelopeEnd;
    }

    /**
     * @return the _knobVdaModulatorFrequency
     */
    public Knob getKnobVdaModulatorFrequency() {
        // The frequency knob's positions are indexes into PnlPitch.VIBRATO_FREQUENCIES, not
        // frequencies themselves.
        return _knobVdaModulatorFrequency;
    }

    
    
    
    
    //<editor-fold defaultstate="collapsed" desc="Utility methods">
    private static int round(final float value) {
        // Rounds halves away from zero, because a plain int cast truncates toward zero: 2.5
        // becomes (int)3.0 = 3, -2.5 becomes (int)-3.0 = -3, and 2.4 becomes (int)2.9 = 2. A float
        // beyond the int range is clamped by the cast to Integer.MAX_VALUE or MIN_VALUE.
        if (value >= 0f) {
            return (int)(value + 0.5f);
        } else {
            return (int)(value - 0.5f);
        }
    }
    //</editor-fold>

    
    
    
    

    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Two button groups keep the method radios and the mode radios each mutually exclusive;
        // the radios are added to them further down.
        _grpModulationMethod = new ButtonGroup();
        _grpVdaModulatorMode = new ButtonGroup();
        jPanel1 = new JPanel();
        _pnlVdaModulator = new rentato.borderedPanel.BorderedPanel();
        _chkVdaModulatorEnabled = new JCheckBox();
        _pnlVdaModulatorEnvelope = new rentato.borderedPanel.BorderedPanel();
        _knobVdaModulatorEnvelopeBegin = new rentato.knob.Knob();
        _knobVdaModulatorEnvelopeEnd = new rentato.knob.Knob();
        _knobVdaModulatorEnvelopeInterval = new rentato.knob.Knob();
        _cmbVdaModulatorEnvelopeProfile = new rentato.envelopeProfile.EnvelopeProfile();
        _pnlVdaModulatorFreq = new rentato.borderedPanel.BorderedPanel();
        _chkVdaModulatorShapeSync = new JCheckBox();
        _knobVdaModulatorFrequency = new rentato.knob.Knob();
        _cmbVdaModulatorShape = new rentato.shapeSelector.ShapeSelector();
        _pnlVdaModulatorMode = new JPanel();
        _chkVdaModulatorModeManual = new JRadioButton();
        _chkVdaModulatorModeDivider = new JRadioButton();
        _chkVdaModulatorModeDividerPlusVibrato = new JRadioButton();
        _knobVdaModulatorDivider = new rentato.knob.Knob();
        _knobVdaModulatorInitialPhase = new rentato.knob.Knob();
        _pnlVdaModulatorMethod = new rentato.borderedPanel.BorderedPanel();
        _chkModulationMethodStandard = new JRadioButton();
        _chkModulationMethodMultiply = new JRadioButton();
        _pnlStepRandomVda = new rentato.borderedPanel.BorderedPanel();
        _knobStepRandomVdaLevel = new rentato.knob.Knob();
        _knobStepRandomVdaSpeed = new rentato.knob.Knob();
        _chkStepRandomVdaRandomSpeed = new JCheckBox();
        _chkStepRandomVdaSync = new JCheckBox();
        _pnlKeyboardOwner = new JPanel();
        jPanel2 = new JPanel();
        _pnlVdaEnvelope = new rentato.borderedPanel.BorderedPanel();
        _chkStartFromLastValue = new JCheckBox();
        _knobAttack = new rentato.knob.Knob();
        _knobDecay = new rentato.knob.Knob();
        _knobSustain = new rentato.knob.Knob();
        _knobRelease = new rentato.knob.Knob();
        _knobVelocitySensAttack = new rentato.knob.Knob();
        _knobVelocitySensDecay = new rentato.knob.Knob();
        _knobVelocitySensRelease = new rentato.knob.Knob();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        _knobIntensity = new rentato.knob.Knob();
        _knobVelocitySensIntensity = new rentato.knob.Knob();
        jPanel5 = new JPanel();

        // The outer panel is transparent and holds only jPanel1. Inside it, the envelope column
        // sits at gridx 0, the modulator and stepping-random panels stack at gridx 1, and the
        // keyboard host spans both columns in the row below.
        setOpaque(false);
        setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        _pnlVdaModulator.setLineColor(PnlMain.BORDER_COLOR);
        _pnlVdaModulator.setLineThickness(2);
        _pnlVdaModulator.setRoundedCorners(3);
        _pnlVdaModulator.setTitle("VDA modulator");
        _pnlVdaModulator.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlVdaModulator.setLayout(new GridBagLayout());

        // Font style 0 is Font.PLAIN; the checkboxes and radios here use the same small plain
        // Dialog font.
        _chkVdaModulatorEnabled.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkVdaModulatorEnabled.setText("Apply Vda modulator");
        _chkVdaModulatorEnabled.setFocusable(false);
        _chkVdaModulatorEnabled.setMargin(new Insets(0, 0, 0, 0));
        _chkVdaModulatorEnabled.setOpaque(false);
        // Each listener only forwards to a named handler further down; the lock check and the
        // bridge call happen in that handler.
        _chkVdaModulatorEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkVdaModulatorEnabledActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        // Modulator panel rows: the enable checkbox in row 0, the method panel in row 1, the
        // intensity-envelope panel in row 2 and the frequency-and-shape panel in row 3.
        _pnlVdaModulator.add(_chkVdaModulatorEnabled, gridBagConstraints);

        _pnlVdaModulatorEnvelope.setLineColor(PnlMain.BORDER_COLOR);
        _pnlVdaModulatorEnvelope.setLineThickness(2);
        _pnlVdaModulatorEnvelope.setRoundedCorners(3);
        _pnlVdaModulatorEnvelope.setTitle("Modulator intensity envelope");
        _pnlVdaModulatorEnvelope.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlVdaModulatorEnvelope.setLayout(new GridBagLayout());

        // Begin and end levels use divider 100 and a percent unit; the handlers pass the knob's
        // float value straight to the bridge.
        _knobVdaModulatorEnvelopeBegin.setDivider(100.0F);
        _knobVdaModulatorEnvelopeBegin.setTitle("Begin level");
        _knobVdaModulatorEnvelopeBegin.setUnit(" %");
        _knobVdaModulatorEnvelopeBegin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorEnvelopeBeginStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlVdaModulatorEnvelope.add(_knobVdaModulatorEnvelopeBegin, gridBagConstraints);

        _knobVdaModulatorEnvelopeEnd.setDivider(100.0F);
        _knobVdaModulatorEnvelopeEnd.setTitle("End level");
        _knobVdaModulatorEnvelopeEnd.setUnit(" %");
        _knobVdaModulatorEnvelopeEnd.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorEnvelopeEndStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlVdaModulatorEnvelope.add(_knobVdaModulatorEnvelopeEnd, gridBagConstraints);

        // The interval knob is logarithmic with divider 10 and two decimals; besides its float
        // value going to the bridge, its int position is tested against 0 in refreshEnability.
        _knobVdaModulatorEnvelopeInterval.setDecimalNumbersCount(2);
        _knobVdaModulatorEnvelopeInterval.setDisplayIntValue(false);
        _knobVdaModulatorEnvelopeInterval.setDivider(10.0F);
        _knobVdaModulatorEnvelopeInterval.setLogarithmic(true);
        _knobVdaModulatorEnvelopeInterval.setTitle("Time interval");
        _knobVdaModulatorEnvelopeInterval.setUnit(" s");
        _knobVdaModulatorEnvelopeInterval.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorEnvelopeIntervalStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlVdaModulatorEnvelope.add(_knobVdaModulatorEnvelopeInterval, gridBagConstraints);

        // EnvelopeProfile and ShapeSelector take their listener through setChangeListener rather
        // than addChangeListener, and their handlers read getSelectedIndex.
        _cmbVdaModulatorEnvelopeProfile.setChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _cmbVdaModulatorEnvelopeProfileStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 3);
        _pnlVdaModulatorEnvelope.add(_cmbVdaModulatorEnvelopeProfile, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlVdaModulator.add(_pnlVdaModulatorEnvelope, gridBagConstraints);

        _pnlVdaModulatorFreq.setLineColor(PnlMain.BORDER_COLOR);
        _pnlVdaModulatorFreq.setLineThickness(2);
        _pnlVdaModulatorFreq.setRoundedCorners(3);
        _pnlVdaModulatorFreq.setTitle("Modulator frequency and shape");
        _pnlVdaModulatorFreq.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlVdaModulatorFreq.setLayout(new GridBagLayout());

        _chkVdaModulatorShapeSync.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkVdaModulatorShapeSync.setText("Synchronize to envelope start");
        _chkVdaModulatorShapeSync.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkVdaModulatorShapeSync.setFocusable(false);
        _chkVdaModulatorShapeSync.setMargin(new Insets(0, 0, 0, 0));
        _chkVdaModulatorShapeSync.setMaximumSize(new Dimension(21, 19));
        _chkVdaModulatorShapeSync.setMinimumSize(new Dimension(170, 19));
        _chkVdaModulatorShapeSync.setOpaque(false);
        _chkVdaModulatorShapeSync.setPreferredSize(new Dimension(170, 19));
        _chkVdaModulatorShapeSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkVdaModulatorShapeSyncActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 0);
        _pnlVdaModulatorFreq.add(_chkVdaModulatorShapeSync, gridBagConstraints);

        // The frequency knob displays entries of PnlPitch.VIBRATO_FREQUENCIES instead of numbers,
        // and its maximum is the array's last index, so every position has an entry. Its handler
        // casts the selected entry to Float, so the array's elements must be Float.
        _knobVdaModulatorFrequency.setDecimalNumbersCount(0);
        _knobVdaModulatorFrequency.setDisplayIntValue(false);
        _knobVdaModulatorFrequency.setDisplayUserValues(true);
        _knobVdaModulatorFrequency.setIntMaximum(PnlPitch.VIBRATO_FREQUENCIES.length - 1);
        _knobVdaModulatorFrequency.setTitle("Frequency");
        _knobVdaModulatorFrequency.setUnit(" Hz");
        _knobVdaModulatorFrequency.setUserValues(PnlPitch.VIBRATO_FREQUENCIES);
        _knobVdaModulatorFrequency.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorFrequencyStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlVdaModulatorFreq.add(_knobVdaModulatorFrequency, gridBagConstraints);

        _cmbVdaModulatorShape.setSize(new Dimension(60, 36));
        _cmbVdaModulatorShape.setTitle("Shape:");
        _cmbVdaModulatorShape.setChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _cmbVdaModulatorShapeStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlVdaModulatorFreq.add(_cmbVdaModulatorShape, gridBagConstraints);

        _pnlVdaModulatorMode.setOpaque(false);
        _pnlVdaModulatorMode.setLayout(new GridBagLayout());

        // Manual starts selected, matching mode 0, until refreshControls selects the bridge's
        // mode.
        _grpVdaModulatorMode.add(_chkVdaModulatorModeManual);
        _chkVdaModulatorModeManual.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkVdaModulatorModeManual.setSelected(true);
        _chkVdaModulatorModeManual.setText("Manual");
        _chkVdaModulatorModeManual.setFocusable(false);
        _chkVdaModulatorModeManual.setMargin(new Insets(0, 2, 0, 2));
        _chkVdaModulatorModeManual.setOpaque(false);
        _chkVdaModulatorModeManual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkVdaModulatorModeManualActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        _pnlVdaModulatorMode.add(_chkVdaModulatorModeManual, gridBagConstraints);

        _grpVdaModulatorMode.add(_chkVdaModulatorModeDivider);
        _chkVdaModulatorModeDivider.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkVdaModulatorModeDivider.setText("Tone divider");
        _chkVdaModulatorModeDivider.setToolTipText("Divided tone frequency without vibrato");
        _chkVdaModulatorModeDivider.setFocusable(false);
        _chkVdaModulatorModeDivider.setMargin(new Insets(0, 2, 0, 2));
        _chkVdaModulatorModeDivider.setOpaque(false);
        _chkVdaModulatorModeDivider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkVdaModulatorModeDividerActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        _pnlVdaModulatorMode.add(_chkVdaModulatorModeDivider, gridBagConstraints);

        _grpVdaModulatorMode.add(_chkVdaModulatorModeDividerPlusVibrato);
        _chkVdaModulatorModeDividerPlusVibrato.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkVdaModulatorModeDividerPlusVibrato.setText("T.div.+Vibrato ");
        _chkVdaModulatorModeDividerPlusVibrato.setToolTipText("Divided tone frequency with vibrato");
        _chkVdaModulatorModeDividerPlusVibrato.setFocusable(false);
        _chkVdaModulatorModeDividerPlusVibrato.setMargin(new Insets(0, 2, 0, 2));
        _chkVdaModulatorModeDividerPlusVibrato.setOpaque(false);
        _chkVdaModulatorModeDividerPlusVibrato.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkVdaModulatorModeDividerPlusVibratoActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        _pnlVdaModulatorMode.add(_chkVdaModulatorModeDividerPlusVibrato, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        _pnlVdaModulatorFreq.add(_pnlVdaModulatorMode, gridBagConstraints);

        // Seven labelled positions, 0 to 6. Their order must match both switch tables that convert
        // between a position and a divider from 1 to 64.
        _knobVdaModulatorDivider.setDisplayUserValues(true);
        _knobVdaModulatorDivider.setIntMaximum(6);
        _knobVdaModulatorDivider.setUserValues(new String[] { "/ 1", "/ 2", "/ 4", "/ 8", "/ 16", "/ 32", "/ 64" });
        _knobVdaModulatorDivider.setTitle("Divider");
        _knobVdaModulatorDivider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorDividerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 10);
        _pnlVdaModulatorFreq.add(_knobVdaModulatorDivider, gridBagConstraints);

        _knobVdaModulatorInitialPhase.setDecimalNumbersCount(1);
        _knobVdaModulatorInitialPhase.setDisplayIntValue(false);
        _knobVdaModulatorInitialPhase.setDisplayDivider2Value(true);
        _knobVdaModulatorInitialPhase.setDivider(200.0F);
        _knobVdaModulatorInitialPhase.setDivider2(2.0F);
        _knobVdaModulatorInitialPhase.setIntMaximum(199);
        _knobVdaModulatorInitialPhase.setTitle("Initial phase");
        _knobVdaModulatorInitialPhase.setUnit(" %");
        _knobVdaModulatorInitialPhase.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVdaModulatorInitialPhaseStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        _pnlVdaModulatorFreq.add(_knobVdaModulatorInitialPhase, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        // The frequency-and-shape panel places the mode radios in column 0, the frequency, divider
        // and initial-phase knobs in columns 1, 2 and 4, and stacks the shape selector over the
        // sync checkbox in column 3.
        _pnlVdaModulator.add(_pnlVdaModulatorFreq, gridBagConstraints);

        _pnlVdaModulatorMethod.setLineColor(PnlMain.BORDER_COLOR);
        _pnlVdaModulatorMethod.setLineThickness(2);
        _pnlVdaModulatorMethod.setRoundedCorners(3);
        _pnlVdaModulatorMethod.setTitle("Modulation method");
        _pnlVdaModulatorMethod.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlVdaModulatorMethod.setLayout(new GridBagLayout());

        // Standard starts selected, so until refreshControls runs the radios show the
        // non-multiplying method.
        _grpModulationMethod.add(_chkModulationMethodStandard);
        _chkModulationMethodStandard.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkModulationMethodStandard.setSelected(true);
        _chkModulationMethodStandard.setText("Standard");
        _chkModulationMethodStandard.setFocusable(false);
        _chkModulationMethodStandard.setOpaque(false);
        _chkModulationMethodStandard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkModulationMethodStandardActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        _pnlVdaModulatorMethod.add(_chkModulationMethodStandard, gridBagConstraints);

        _grpModulationMethod.add(_chkModulationMethodMultiply);
        _chkModulationMethodMultiply.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkModulationMethodMultiply.setText("Multiplying");
        _chkModulationMethodMultiply.setFocusable(false);
        _chkModulationMethodMultiply.setOpaque(false);
        _chkModulationMethodMultiply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkModulationMethodMultiplyActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        _pnlVdaModulatorMethod.add(_chkModulationMethodMultiply, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        // The method row gives its extra width to the Multiplying radio, which has weightx 1.
        _pnlVdaModulator.add(_pnlVdaModulatorMethod, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 1, 0, 1);
        jPanel1.add(_pnlVdaModulator, gridBagConstraints);

        _pnlStepRandomVda.setLineColor(PnlMain.BORDER_COLOR);
        _pnlStepRandomVda.setLineThickness(2);
        _pnlStepRandomVda.setRoundedCorners(3);
        _pnlStepRandomVda.setTitle("Stepping random VDA");
        _pnlStepRandomVda.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlStepRandomVda.setLayout(new GridBagLayout());

        // The level knob is capped at int position 50 with divider 100; position 0 is what
        // refreshEnability uses to disable the other stepping controls.
        _knobStepRandomVdaLevel.setDivider(100.0F);
        _knobStepRandomVdaLevel.setIntMaximum(50);
        _knobStepRandomVdaLevel.setTitle("Level");
        _knobStepRandomVdaLevel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobStepRandomVdaLevelStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlStepRandomVda.add(_knobStepRandomVdaLevel, gridBagConstraints);

        // The speed handler sends the int position, not the float value, so this divider affects
        // only the knob's float value and display, which nothing here reads.
        _knobStepRandomVdaSpeed.setDivider(0.01F);
        _knobStepRandomVdaSpeed.setTitle("Speed");
        _knobStepRandomVdaSpeed.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobStepRandomVdaSpeedStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlStepRandomVda.add(_knobStepRandomVdaSpeed, gridBagConstraints);

        _chkStepRandomVdaRandomSpeed.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkStepRandomVdaRandomSpeed.setText("Random speed");
        _chkStepRandomVdaRandomSpeed.setFocusable(false);
        _chkStepRandomVdaRandomSpeed.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomVdaRandomSpeed.setMaximumSize(new Dimension(100, 19));
        _chkStepRandomVdaRandomSpeed.setMinimumSize(new Dimension(100, 19));
        _chkStepRandomVdaRandomSpeed.setOpaque(false);
        _chkStepRandomVdaRandomSpeed.setPreferredSize(new Dimension(100, 19));
        _chkStepRandomVdaRandomSpeed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomVdaRandomSpeedActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomVda.add(_chkStepRandomVdaRandomSpeed, gridBagConstraints);

        _chkStepRandomVdaSync.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkStepRandomVdaSync.setText("Synchronize envelopes to this");
        _chkStepRandomVdaSync.setFocusable(false);
        _chkStepRandomVdaSync.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomVdaSync.setOpaque(false);
        _chkStepRandomVdaSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomVdaSyncActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomVda.add(_chkStepRandomVdaSync, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 1, 0, 1);
        // The stepping-random panel sits below the modulator in column 1, with a 15 pixel gap
        // above it.
        jPanel1.add(_pnlStepRandomVda, gridBagConstraints);

        // Transparent BorderLayout host left empty here; the constructor adds the caller's
        // keyboard panel to it.
        _pnlKeyboardOwner.setOpaque(false);
        _pnlKeyboardOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        jPanel1.add(_pnlKeyboardOwner, gridBagConstraints);

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        _pnlVdaEnvelope.setLineColor(PnlMain.BORDER_COLOR);
        _pnlVdaEnvelope.setLineThickness(2);
        _pnlVdaEnvelope.setRoundedCorners(3);
        _pnlVdaEnvelope.setTitle("VDA envelope");
        _pnlVdaEnvelope.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlVdaEnvelope.setLayout(new GridBagLayout());

        _chkStartFromLastValue.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkStartFromLastValue.setText("Start from last value");
        _chkStartFromLastValue.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkStartFromLastValue.setFocusable(false);
        _chkStartFromLastValue.setMargin(new Insets(0, 0, 0, 0));
        _chkStartFromLastValue.setMaximumSize(new Dimension(21, 19));
        _chkStartFromLastValue.setMinimumSize(new Dimension(21, 19));
        _chkStartFromLastValue.setOpaque(false);
        _chkStartFromLastValue.setPreferredSize(new Dimension(21, 19));
        _chkStartFromLastValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStartFromLastValueActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 10, 3);
        _pnlVdaEnvelope.add(_chkStartFromLastValue, gridBagConstraints);

        // Attack runs to int position 400 with divider 20 and three decimals, while decay and
        // release use 200 and 10 with two decimals; all three are logarithmic.
        _knobAttack.setDecimalNumbersCount(3);
        _knobAttack.setDisplayIntValue(false);
        _knobAttack.setDivider(20.0F);
        _knobAttack.setIntMaximum(400);
        _knobAttack.setLogarithmic(true);
        _knobAttack.setTitle("Attack time");
        _knobAttack.setUnit(" s");
        _knobAttack.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobAttackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobAttack, gridBagConstraints);

        _knobDecay.setDecimalNumbersCount(2);
        _knobDecay.setDisplayIntValue(false);
        _knobDecay.setDivider(10.0F);
        _knobDecay.setIntMaximum(200);
        _knobDecay.setLogarithmic(true);
        _knobDecay.setTitle("Decay time");
        _knobDecay.setUnit(" s");
        _knobDecay.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobDecayStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobDecay, gridBagConstraints);

        _knobSustain.setDivider(100.0F);
        _knobSustain.setTitle("Sustain level");
        _knobSustain.setUnit(" %");
        _knobSustain.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobSustainStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobSustain, gridBagConstraints);

        _knobRelease.setDecimalNumbersCount(2);
        _knobRelease.setDisplayIntValue(false);
        _knobRelease.setDivider(10.0F);
        _knobRelease.setIntMaximum(200);
        _knobRelease.setLogarithmic(true);
        _knobRelease.setTitle("Release time");
        _knobRelease.setUnit(" s");
        _knobRelease.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobReleaseStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobRelease, gridBagConstraints);

        // The three velocity-sensitive time knobs accept -200 to 200 and show a plus sign on
        // positive values; decay and release are logarithmic, while attack is not.
        _knobVelocitySensAttack.setDecimalNumbersCount(2);
        _knobVelocitySensAttack.setDisplayIntValue(false);
        _knobVelocitySensAttack.setDisplayPlus(true);
        _knobVelocitySensAttack.setDivider(10.0F);
        _knobVelocitySensAttack.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensAttack.setIntMaximum(200);
        _knobVelocitySensAttack.setIntMinimum(-200);
        _knobVelocitySensAttack.setTitle("Vel.sens.AT");
        _knobVelocitySensAttack.setToolTipText("Velocity sensitive attack time");
        _knobVelocitySensAttack.setUnit(" s");
        _knobVelocitySensAttack.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensAttackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobVelocitySensAttack, gridBagConstraints);

        _knobVelocitySensDecay.setDecimalNumbersCount(2);
        _knobVelocitySensDecay.setDisplayIntValue(false);
        _knobVelocitySensDecay.setDisplayPlus(true);
        _knobVelocitySensDecay.setDivider(10.0F);
        _knobVelocitySensDecay.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensDecay.setIntMaximum(200);
        _knobVelocitySensDecay.setIntMinimum(-200);
        _knobVelocitySensDecay.setLogarithmic(true);
        _knobVelocitySensDecay.setTitle("Vel.sens.DT");
        _knobVelocitySensDecay.setToolTipText("Velocity sensitive decay time");
        _knobVelocitySensDecay.setUnit(" s");
        _knobVelocitySensDecay.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensDecayStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobVelocitySensDecay, gridBagConstraints);

        _knobVelocitySensRelease.setDecimalNumbersCount(2);
        _knobVelocitySensRelease.setDisplayIntValue(false);
        _knobVelocitySensRelease.setDisplayPlus(true);
        _knobVelocitySensRelease.setDivider(10.0F);
        _knobVelocitySensRelease.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensRelease.setIntMaximum(200);
        _knobVelocitySensRelease.setIntMinimum(-200);
        _knobVelocitySensRelease.setLogarithmic(true);
        _knobVelocitySensRelease.setTitle("Vel.sens.RT");
        _knobVelocitySensRelease.setToolTipText("Velocity sensitive release time");
        _knobVelocitySensRelease.setUnit(" s");
        _knobVelocitySensRelease.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensReleaseStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _pnlVdaEnvelope.add(_knobVelocitySensRelease, gridBagConstraints);

        // jPanel3 shares row 2 with the velocity-sensitive knobs and fills all four columns. It is
        // added after them, and Swing paints later-added children beneath earlier ones, so it
        // shows as a coloured band behind the knobs.
        jPanel3.setBackground(new Color(255, 255, 204));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        _pnlVdaEnvelope.add(jPanel3, gridBagConstraints);

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new GridBagLayout());

        // Intensity starts at position 100, which is also its default position, shown as 100 %
        // through divider 100.
        _knobIntensity.setDefaultIntValue(100);
        _knobIntensity.setDivider(100.0F);
        _knobIntensity.setIntValue(100);
        _knobIntensity.setTitle("Intensity");
        _knobIntensity.setUnit(" %");
        _knobIntensity.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobIntensityStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel4.add(_knobIntensity, gridBagConstraints);

        // Velocity-sensitive intensity runs from -100 upward and shows a plus sign on positive
        // values; the handler sends its float value.
        _knobVelocitySensIntensity.setDisplayPlus(true);
        _knobVelocitySensIntensity.setDivider(100.0F);
        _knobVelocitySensIntensity.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensIntensity.setIntMinimum(-100);
        _knobVelocitySensIntensity.setTitle("Vel.sens.intensity");
        _knobVelocitySensIntensity.setToolTipText("Velocity sensitive intensity of VDA envelope");
        _knobVelocitySensIntensity.setUnit(" %");
        _knobVelocitySensIntensity.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensIntensityStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel4.add(_knobVelocitySensIntensity, gridBagConstraints);

        // jPanel5 occupies the same cell as the velocity-sensitive intensity knob and is added
        // after it, so it is painted behind that knob as its background.
        jPanel5.setBackground(new Color(255, 255, 204));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel4.add(jPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        _pnlVdaEnvelope.add(jPanel4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 1, 0, 1);
        jPanel2.add(_pnlVdaEnvelope, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // The envelope column spans two rows of jPanel1, the same height as the modulator and
        // stepping-random panels beside it.
        jPanel1.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Every handler follows one pattern: when unlocked, read one control and call one bridge
     * setter. While refreshControls or refreshEnability holds the lock, events caused by their own
     * updates are dropped.
     */
    private void _knobVelocitySensReleaseStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensReleaseStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeVelSensReleaseTime(_knobVelocitySensRelease.getFloatValue());
    }//GEN-LAST:event__knobVelocitySensReleaseStateChanged

    private void _knobVelocitySensDecayStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensDecayStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeVelSensDecayTime(_knobVelocitySensDecay.getFloatValue());
    }//GEN-LAST:event__knobVelocitySensDecayStateChanged

    private void _knobVelocitySensAttackStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensAttackStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeVelSensAttackTime(_knobVelocitySensAttack.getFloatValue());
    }//GEN-LAST:event__knobVelocitySensAttackStateChanged

    private void _knobVelocitySensIntensityStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensIntensityStateChanged
        // The velocity-sensitive intensity goes to the bridge as the knob's float value, which may
        // be negative.
        if (!_locked) _bridgeToVda.setVdaEnvelopeVelSensIntensity(_knobVelocitySensIntensity.getFloatValue());
    }//GEN-LAST:event__knobVelocitySensIntensityStateChanged

    private void _cmbVdaModulatorShapeStateChanged(ChangeEvent evt) {//GEN-FIRST:event__cmbVdaModulatorShapeStateChanged
        // The selected shape index goes straight to the bridge; refreshControls restores it
        // through setSelectedIndex.
        if (!_locked) _bridgeToVda.setVdaModulatorShape(_cmbVdaModulatorShape.getSelectedIndex());
    }//GEN-LAST:event__cmbVdaModulatorShapeStateChanged

    private void _cmbVdaModulatorEnvelopeProfileStateChanged(ChangeEvent evt) {//GEN-FIRST:event__cmbVdaModulatorEnvelopeProfileStateChanged
        // Profile index for the modulator's intensity envelope; the control is disabled while the
        // interval position is 0.
        if (!_locked) _bridgeToVda.setVdaModulatorProfile(_cmbVdaModulatorEnvelopeProfile.getSelectedIndex());
    }//GEN-LAST:event__cmbVdaModulatorEnvelopeProfileStateChanged

    private void _chkStepRandomVdaSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomVdaSyncActionPerformed
        // The sync flag is stored on the bridge, not on the step random object, matching where
        // refreshControls reads it.
        if (!_locked) _bridgeToVda.setStepRandomVdaSync(_chkStepRandomVdaSync.isSelected());
    }//GEN-LAST:event__chkStepRandomVdaSyncActionPerformed

    private void _chkStepRandomVdaRandomSpeedActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomVdaRandomSpeedActionPerformed
        if (!_locked) _bridgeToVda.setStepRandomVdaRandomSpeed(_chkStepRandomVdaRandomSpeed.isSelected());
    }//GEN-LAST:event__chkStepRandomVdaRandomSpeedActionPerformed

    private void _knobStepRandomVdaSpeedStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobStepRandomVdaSpeedStateChanged
        // Inverse of the mapping in refreshControls: interval = (100 - position) * 88. Position
        // 100 gives 0, position 50 gives 4400 and position 0 gives 8800, so a higher speed
        // position means a shorter interval.
        if (!_locked) _bridgeToVda.setStepRandomVdaSpeed((100 - _knobStepRandomVdaSpeed.getIntValue()) * 88);
    }//GEN-LAST:event__knobStepRandomVdaSpeedStateChanged

    private void _knobStepRandomVdaLevelStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobStepRandomVdaLevelStateChanged
        if (!_locked) {
            // The level position decides whether the other stepping controls are enabled, so the
            // enabled states are refreshed right after the bridge update.
            _bridgeToVda.setStepRandomVdaLevel(_knobStepRandomVdaLevel.getFloatValue());
            refreshEnability();
        }
    }//GEN-LAST:event__knobStepRandomVdaLevelStateChanged

    private void _knobVdaModulatorFrequencyStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorFrequencyStateChanged
        // The selected user value is an entry of PnlPitch.VIBRATO_FREQUENCIES; it is cast to Float
        // and sent as the manual frequency, which is used only while mode 0 is selected.
        if (!_locked) _bridgeToVda.setVdaModulatorFrequency((Float)_knobVdaModulatorFrequency.getSelectedUserValue());
    }//GEN-LAST:event__knobVdaModulatorFrequencyStateChanged

    private void _knobVdaModulatorEnvelopeIntervalStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorEnvelopeIntervalStateChanged
        if (!_locked) {
            // Interval position 0 disables begin level and profile, so the enabled states are
            // refreshed after every change of interval.
            _bridgeToVda.setVdaModulatorInterval(_knobVdaModulatorEnvelopeInterval.getFloatValue());
            refreshEnability();
        }
    }//GEN-LAST:event__knobVdaModulatorEnvelopeIntervalStateChanged

    private void _knobVdaModulatorEnvelopeEndStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorEnvelopeEndStateChanged
        if (!_locked) _bridgeToVda.setVdaModulatorEnd(_knobVdaModulatorEnvelopeEnd.getFloatValue());
    }//GEN-LAST:event__knobVdaModulatorEnvelopeEndStateChanged

    private void _knobVdaModulatorEnvelopeBeginStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorEnvelopeBeginStateChanged
        if (!_locked) _bridgeToVda.setVdaModulatorBegin(_knobVdaModulatorEnvelopeBegin.getFloatValue());
    }//GEN-LAST:event__knobVdaModulatorEnvelopeBeginStateChanged

    private void _knobReleaseStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobReleaseStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeReleaseTime(_knobRelease.getFloatValue());
    }//GEN-LAST:event__knobReleaseStateChanged

    private void _knobSustainStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobSustainStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeSustainLevel(_knobSustain.getFloatValue());
    }//GEN-LAST:event__knobSustainStateChanged

    private void _knobDecayStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobDecayStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeDecayTime(_knobDecay.getFloatValue());
    }//GEN-LAST:event__knobDecayStateChanged

    private void _knobAttackStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobAttackStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeAttackTime(_knobAttack.getFloatValue());
    }//GEN-LAST:event__knobAttackStateChanged

    private void _chkModulationMethodMultiplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkModulationMethodMultiplyActionPerformed
        // Serves both method radios: the value sent is whether Multiplying is selected, so a click
        // on Standard sends false.
        if (!_locked) _bridgeToVda.setVdaModulatorMultiplyingMethod(_chkModulationMethodMultiply.isSelected());
    }//GEN-LAST:event__chkModulationMethodMultiplyActionPerformed

    private void _chkModulationMethodStandardActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkModulationMethodStandardActionPerformed
        // Delegates with a null event, which the shared handler never reads; by the time this
        // runs, the group has already deselected Multiplying.
        _chkModulationMethodMultiplyActionPerformed(null);
    }//GEN-LAST:event__chkModulationMethodStandardActionPerformed

    private void _chkVdaModulatorEnabledActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkVdaModulatorEnabledActionPerformed
        if (!_locked) {
            // The bridge is updated first because refreshEnability reads the enable flag back from
            // the bridge, not from this checkbox.
            _bridgeToVda.setVdaModulatorEnabled(_chkVdaModulatorEnabled.isSelected());
            refreshEnability();
        }
    }//GEN-LAST:event__chkVdaModulatorEnabledActionPerformed

    private void _chkVdaModulatorShapeSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkVdaModulatorShapeSyncActionPerformed
        if (!_locked) {
            // Updated before the refresh because refreshEnability reads shape sync from the
            // modulator to decide the initial-phase knob.
            _bridgeToVda.setVdaModulatorShapeSync(_chkVdaModulatorShapeSync.isSelected());
            refreshEnability();
        }
    }//GEN-LAST:event__chkVdaModulatorShapeSyncActionPerformed

    private void _chkStartFromLastValueActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStartFromLastValueActionPerformed
        if (!_locked) _bridgeToVda.setVdaEnvelopeStartFromLastValue(_chkStartFromLastValue.isSelected());
    }//GEN-LAST:event__chkStartFromLastValueActionPerformed

    private void _knobIntensityStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobIntensityStateChanged
        if (!_locked) _bridgeToVda.setVdaEnvelopeIntensity(_knobIntensity.getFloatValue());
    }//GEN-LAST:event__knobIntensityStateChanged

    private void _chkVdaModulatorModeManualActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkVdaModulatorModeManualActionPerformed
        if (!_locked) {
            // Serves all three mode radios: the mode is taken from whichever radio the group now
            // has selected, 1 for Tone divider, 2 for T.div.+Vibrato and otherwise 0 for Manual.
            // The bridge is updated before refreshEnability, which reads the mode back from the
            // modulator.
            int mode = 0;
            if (_chkVdaModulatorModeDivider.isSelected()) {
                mode = 1;
            } else
            if (_chkVdaModulatorModeDividerPlusVibrato.isSelected()) {
                mode = 2;
            }
            _bridgeToVda.setVdaModulatorMode(mode);
            refreshEnability();
        }
    }//GEN-LAST:event__chkVdaModulatorModeManualActionPerformed

    private void _chkVdaModulatorModeDividerActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkVdaModulatorModeDividerActionPerformed
        // Delegates with a null event; the shared mode handler ignores the event and reads the
        // radios instead.
        _chkVdaModulatorModeManualActionPerformed(null);
    }//GEN-LAST:event__chkVdaModulatorModeDividerActionPerformed

    private void _knobVdaModulatorDividerStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorDividerStateChanged
        if (!_locked) {
            // Turns knob position i into 2 to the power i, so position 4 gives 16. A position
            // outside 0 to 6 keeps the starting value 1. This table must stay in step with the one
            // in refreshControls and with the knob's labels.
            int divider = 1;
            switch (_knobVdaModulatorDivider.getIntValue()) {
                case 0: divider = 1;  break;
                case 1: divider = 2;  break;
                case 2: divider = 4;  break;
                case 3: divider = 8; break;
                case 4: divider = 16; break;
                case 5: divider = 32; break;
                case 6: divider = 64; break;
            }
            _bridgeToVda.setVdaModulatorDivider(divider);
        }
    }//GEN-LAST:event__knobVdaModulatorDividerStateChanged

    private void _chkVdaModulatorModeDividerPlusVibratoActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkVdaModulatorModeDividerPlusVibratoActionPerformed
        // Delegates to the shared mode handler in the same way as the Tone divider radio.
        _chkVdaModulatorModeManualActionPerformed(null);
    }//GEN-LAST:event__chkVdaModulatorModeDividerPlusVibratoActionPerformed

    private void _knobVdaModulatorInitialPhaseStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVdaModulatorInitialPhaseStateChanged
        // The knob is enabled only while the modulator is on and shape sync is set, as decided in
        // refreshEnability.
        if (!_locked) _bridgeToVda.setVdaModulatorInitialPhase(_knobVdaModulatorInitialPhase.getFloatValue());
    }//GEN-LAST:event__knobVdaModulatorInitialPhaseStateChanged

    
    
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton _chkModulationMethodMultiply;
    /**
     * References to the generated components; initComponents creates each one, and the handlers
     * and refresh methods reach the controls only through these fields.
     */
    private JRadioButton _chkModulationMethodStandard;
    private JCheckBox _chkStartFromLastValue;
    private JCheckBox _chkStepRandomVdaRandomSpeed;
    private JCheckBox _chkStepRandomVdaSync;
    private JCheckBox _chkVdaModulatorEnabled;
    private JRadioButton _chkVdaModulatorModeDivider;
    private JRadioButton _chkVdaModulatorModeDividerPlusVibrato;
    private JRadioButton _chkVdaModulatorModeManual;
    private JCheckBox _chkVdaModulatorShapeSync;
    private EnvelopeProfile _cmbVdaModulatorEnvelopeProfile;
    private ShapeSelector _cmbVdaModulatorShape;
    private ButtonGroup _grpModulationMethod;
    private ButtonGroup _grpVdaModulatorMode;
    private Knob _knobAttack;
    private Knob _knobDecay;
    private Knob _knobIntensity;
    private Knob _knobRelease;
    private Knob _knobStepRandomVdaLevel;
    private Knob _knobStepRandomVdaSpeed;
    private Knob _knobSustain;
    private Knob _knobVdaModulatorDivider;
    private Knob _knobVdaModulatorEnvelopeBegin;
    private Knob _knobVdaModulatorEnvelopeEnd;
    private Knob _knobVdaModulatorEnvelopeInterval;
    private Knob _knobVdaModulatorFrequency;
    private Knob _knobVdaModulatorInitialPhase;
    private Knob _knobVelocitySensAttack;
    private Knob _knobVelocitySensDecay;
    private Knob _knobVelocitySensIntensity;
    private Knob _knobVelocitySensRelease;
    private JPanel _pnlKeyboardOwner;
    private BorderedPanel _pnlStepRandomVda;
    private BorderedPanel _pnlVdaEnvelope;
    private BorderedPanel _pnlVdaModulator;
    private BorderedPanel _pnlVdaModulatorEnvelope;
    private BorderedPanel _pnlVdaModulatorFreq;
    private BorderedPanel _pnlVdaModulatorMethod;
    private JPanel _pnlVdaModulatorMode;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * jPanel3 and jPanel5 are the background panels behind the velocity-sensitive knobs,
     * recoloured by the constructor.
     */
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    // End of variables declaration//GEN-END:variables

    
    
    
    
    private final BridgeToVda _bridgeToVda;
    /**
     * True while refreshControls or refreshEnability is changing controls; every handler returns
     * without touching the bridge while it is set. The field is neither volatile nor synchronized,
     * so it guards only calls made on the same thread.
     */
    private boolean _locked = false;
}
