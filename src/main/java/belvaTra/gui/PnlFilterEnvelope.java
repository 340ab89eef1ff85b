/*
 * Builds a Swing panel of knobs and check boxes for one filter envelope, chosen by an index, and
 * keeps it in step with the synthesizer through a BridgeToFilters. Data flows in through
 * refreshControls, which copies an EnvelopeAdsr taken from the bridge into the controls. It flows
 * out through the change and action handlers, which send each edited value back to the bridge
 * under the same index. A shared _locked flag mutes those handlers while the panel sets values
 * itself, and refreshEnability recomputes which start controls are usable after the attack or
 * start settings change.
 */
package belvaTra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.knob.Knob;

import galderio.synthesizer.EnvelopeAdsr;

import belvaTra.bridge.BridgeToFilters;

/**
 * Filter envelope panel.
 */
public class PnlFilterEnvelope extends JPanel
{

  /**
   * Check boxes for the envelope's boolean options; they sit together in jPanel1 at the top of the
   * panel.
   */
  private JCheckBox _chkExponentialFalling;
  private JCheckBox _chkExponentialRising;
  private JCheckBox _chkStartFromLastValue;
  /**
   * Knobs for the seven ADSR stages, read from and written to the envelope one field each.
   */
  private Knob _knobAttackLevel;
  private Knob _knobAttackTime;
  private Knob _knobDecayTime;
  private Knob _knobReleaseLevel;
  private Knob _knobReleaseTime;
  private Knob _knobStartLevel;
  private Knob _knobSustainLevel;
  /**
   * Velocity-sensitive knobs, drawn in a red foreground over the tinted jPanel3 strip.
   */
  private Knob _knobVelocitySensAttackTime;
  private Knob _knobVelocitySensDecayTime;
  private Knob _knobVelocitySensIntensity;
  private Knob _knobVelocitySensReleaseTime;
  /**
   * jPanel1 is a transparent sub-panel holding the three check boxes, and jPanel3 is an empty
   * background strip placed under the velocity-sensitive knobs.
   */
  private JPanel jPanel1;
  private JPanel jPanel3;
  /**
   * Every read and write goes through this bridge with _index, so one panel instance only ever
   * addresses one filter envelope.
   */
  private final BridgeToFilters _bridgeToFilters;
  private final int _index;

  /**
   * Constructor.
   *
   * @param bridgeToFilters interconnection between the filters and the GUI
   * @param index filter envelope index
   */
  public PnlFilterEnvelope(BridgeToFilters bridgeToFilters, int index)
  {
    // Both finals are assigned before initComponents, so the listeners registered there already
    // see a bridge and an index when they first run.
    _index = index;
    _bridgeToFilters = bridgeToFilters;
    initComponents();

    // This has to come after initComponents, because jPanel3 is created there; it replaces the
    // colour that initComponents assigned.
    jPanel3.setBackground(PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND);
  }

  /**
   * Refreshes the controls according to the current state of the synthesizer.
   */
  public void refreshControls()
  {
    // While locked, every handler skips its bridge call, so change events raised by loading values
    // into the knobs are not written back to the synthesizer.
    _locked = true;

    // All values below come from this one envelope object, fetched once for this index.
    EnvelopeAdsr envelope = _bridgeToFilters.getFilterEnvelope(_index);

    _knobStartLevel.setFloatValue(envelope.getStartLevel());
    _knobAttackTime.setFloatValue(envelope.getAttackTime());
    _knobAttackLevel.setFloatValue(envelope.getAttackLevel());
    _knobDecayTime.setFloatValue(envelope.getDecayTime());
    _knobSustainLevel.setFloatValue(envelope.getSustainLevel());
    _knobReleaseTime.setFloatValue(envelope.getReleaseTime());
    _knobReleaseLevel.setFloatValue(envelope.getReleaseLevel());

    _knobVelocitySensAttackTime.setFloatValue(envelope.getVelSensAttackTime());
    _knobVelocitySensDecayTime.setFloatValue(envelope.getVelSensDecayTime());
    _knobVelocitySensReleaseTime.setFloatValue(envelope.getVelSensReleaseTime());
    _knobVelocitySensIntensity.setFloatValue(envelope.getVelSensIntensity());

    // The check boxes are loaded after the knobs, and enability is decided only once every control
    // holds the new state.
    _chkStartFromLastValue.setSelected(envelope.isStartFromLastValue());
    _chkExponentialRising.setSelected(envelope.isExponentialRising());
    _chkExponentialFalling.setSelected(envelope.isExponentialFalling());

    // The lock is cleared before refreshEnability, because that method sets and clears the same
    // flag itself.
    _locked = false;

    // Enability depends on the attack-time knobs and the start check box just loaded, so it is
    // recomputed here instead of keeping the old enabled states.
    refreshEnability();
  }

  /**
   * Refreshes enability of controls in the panel.
   */
  public void refreshEnability()
  {
    // The lock mutes the handlers while enabled states change; the method clears it at the end, so
    // it should not be called from inside another locked section.
    _locked = true;

    // The test uses the raw integer knob positions. With attack time at 0 and velocity-sensitive
    // attack time at 0, the start check box is disabled. With either one non-zero, for example
    // attack 5 or velocity-sensitive attack -20, it is enabled.
    boolean enabled
       = _knobAttackTime.getIntValue() != 0 || _knobVelocitySensAttackTime.getIntValue() != 0;
    _chkStartFromLastValue.setEnabled(enabled);

    // The start level knob needs both conditions. For example, with attack time 5 and the check
    // box ticked, the check box stays enabled but the start level knob is disabled. Unticking it
    // enables the knob again.
    enabled &= !_chkStartFromLastValue.isSelected();
    _knobStartLevel.setEnabled(enabled);

    // The check box keeps its selection while disabled; only its enabled state is touched here.
    _locked = false;
  }

  /**
   * Gets the knob of the attack time.
   *
   * @return the knob of the attack time
   */
  public Knob getKnobAttackTime()
  {
    // Returns the panel's own knob instance, the same one it lays out and listens to, so whatever
    // a caller does to it acts on the displayed control.
    return _knobAttackTime;
  }

  /**
   * Gets the knob of the decay time.
   *
   * @return the knob of the decay time
   */
  public Knob getKnobDecayTime()
  {
    return _knobDecayTime;
  }

  /**
   * Gets the knob of the release time.
   *
   * @return the knob of the release time
   */
  public Knob getKnobReleaseTime()
  {
    return _knobReleaseTime;
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents()
  {
    // Every control is created before any of them is configured or placed, so the layout code
    // below can refer to any field.
    jPanel1 = new JPanel();
    _chkExponentialRising = new JCheckBox();
    _chkExponentialFalling = new JCheckBox();
    _chkStartFromLastValue = new JCheckBox();
    _knobStartLevel = new Knob();
    _knobAttackTime = new Knob();
    _knobAttackLevel = new Knob();
    _knobDecayTime = new Knob();
    _knobSustainLevel = new Knob();
    _knobReleaseTime = new Knob();
    _knobReleaseLevel = new Knob();
    _knobVelocitySensAttackTime = new Knob();
    _knobVelocitySensDecayTime = new Knob();
    _knobVelocitySensReleaseTime = new Knob();
    _knobVelocitySensIntensity = new Knob();
    jPanel3 = new JPanel();

    // The outer panel is transparent and uses a GridBagLayout. The grid has four columns. Row 0
    // holds the check boxes, rows 1 and 2 hold the times and levels, and rows 3 and 4 hold the
    // velocity-sensitive knobs.
    setOpaque(false);
    setLayout(new GridBagLayout());

    jPanel1.setOpaque(false);
    jPanel1.setLayout(new GridBagLayout());

    // Style 0 is Font.PLAIN. The three check boxes share this small font, the empty border and
    // zero margin.
    _chkExponentialRising.setFont(new Font("Dialog", 0, 10)); // NOI18N
    _chkExponentialRising.setText("Exponential rising");
    _chkExponentialRising.setBorder(
       BorderFactory.createEmptyBorder(0, 0, 0, 0));
    _chkExponentialRising.setFocusable(false);
    _chkExponentialRising.setMargin(new Insets(0, 0, 0, 0));
    // The fixed 21 by 19 sizes set the row height. The width still stretches, because the
    // constraints below use horizontal fill.
    _chkExponentialRising.setMaximumSize(new Dimension(21, 19));
    _chkExponentialRising.setMinimumSize(new Dimension(21, 19));
    _chkExponentialRising.setOpaque(false);
    _chkExponentialRising.setPreferredSize(new Dimension(21, 19));
    _chkExponentialRising.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _chkExponentialRisingActionPerformed(evt);
      }
    });

    // Inside jPanel1, the rising option goes at column 0, row 0, falling below it at row 1, and
    // start-from-last-value at column 1, row 0.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    jPanel1.add(_chkExponentialRising, gridBagConstraints);

    _chkExponentialFalling.setFont(new Font("Dialog", 0, 10)); // NOI18N
    _chkExponentialFalling.setText("Exponential falling");
    _chkExponentialFalling.setBorder(
       BorderFactory.createEmptyBorder(0, 0, 0, 0));
    _chkExponentialFalling.setFocusable(false);
    _chkExponentialFalling.setMargin(new Insets(0, 0, 0, 0));
    _chkExponentialFalling.setMaximumSize(new Dimension(21, 19));
    _chkExponentialFalling.setMinimumSize(new Dimension(21, 19));
    _chkExponentialFalling.setOpaque(false);
    _chkExponentialFalling.setPreferredSize(new Dimension(21, 19));
    _chkExponentialFalling.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _chkExponentialFallingActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    jPanel1.add(_chkExponentialFalling, gridBagConstraints);

    _chkStartFromLastValue.setFont(new Font("Dialog", 0, 10)); // NOI18N
    _chkStartFromLastValue.setText("Start from last value");
    _chkStartFromLastValue.setBorder(
       BorderFactory.createEmptyBorder(0, 0, 0, 0));
    _chkStartFromLastValue.setFocusable(false);
    _chkStartFromLastValue.setMargin(new Insets(0, 0, 0, 0));
    _chkStartFromLastValue.setMaximumSize(new Dimension(21, 19));
    _chkStartFromLastValue.setMinimumSize(new Dimension(21, 19));
    _chkStartFromLastValue.setOpaque(false);
    _chkStartFromLastValue.setPreferredSize(new Dimension(21, 19));
    _chkStartFromLastValue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        _chkStartFromLastValueActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    jPanel1.add(_chkStartFromLastValue, gridBagConstraints);

    // jPanel1 spans all four outer columns in row 0, with a 5-pixel gap below it before the knob
    // rows.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
    add(jPanel1, gridBagConstraints);

    // The four level knobs share one setup: a signed display, divider 100, integer minimum -100
    // and a percent unit. Only their titles, handlers and grid cells differ.
    _knobStartLevel.setDisplayPlus(true);
    _knobStartLevel.setDivider(100.0F);
    _knobStartLevel.setIntMinimum(-100);
    _knobStartLevel.setTitle("Start level");
    _knobStartLevel.setUnit(" %");
    _knobStartLevel.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobStartLevelStateChanged(evt);
      }
    });

    // Start level occupies column 0 of the level row. Column 0 of the time row above it stays
    // empty, so each time knob in columns 1 to 3 sits above the level it leads to.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(_knobStartLevel, gridBagConstraints);

    // The three stage-time knobs share one setup: integer range up to 200, divider 10, a
    // logarithmic scale, and seconds shown with two decimals instead of the integer position.
    _knobAttackTime.setDecimalNumbersCount(2);
    _knobAttackTime.setDisplayIntValue(false);
    _knobAttackTime.setDivider(10.0F);
    _knobAttackTime.setIntMaximum(200);
    _knobAttackTime.setLogarithmic(true);
    _knobAttackTime.setTitle("Attack time");
    _knobAttackTime.setUnit(" s");
    _knobAttackTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobAttackTimeStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    add(_knobAttackTime, gridBagConstraints);

    _knobAttackLevel.setDisplayPlus(true);
    _knobAttackLevel.setDivider(100.0F);
    _knobAttackLevel.setIntMinimum(-100);
    _knobAttackLevel.setTitle("Attack level");
    _knobAttackLevel.setUnit(" %");
    _knobAttackLevel.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobAttackLevelStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(_knobAttackLevel, gridBagConstraints);

    _knobDecayTime.setDecimalNumbersCount(2);
    _knobDecayTime.setDisplayIntValue(false);
    _knobDecayTime.setDivider(10.0F);
    _knobDecayTime.setIntMaximum(200);
    _knobDecayTime.setLogarithmic(true);
    _knobDecayTime.setTitle("Decay time");
    _knobDecayTime.setUnit(" s");
    _knobDecayTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobDecayTimeStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    add(_knobDecayTime, gridBagConstraints);

    _knobSustainLevel.setDisplayPlus(true);
    _knobSustainLevel.setDivider(100.0F);
    _knobSustainLevel.setIntMinimum(-100);
    _knobSustainLevel.setTitle("Sustain level");
    _knobSustainLevel.setUnit(" %");
    _knobSustainLevel.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobSustainLevelStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(_knobSustainLevel, gridBagConstraints);

    _knobReleaseTime.setDecimalNumbersCount(2);
    _knobReleaseTime.setDisplayIntValue(false);
    _knobReleaseTime.setDivider(10.0F);
    _knobReleaseTime.setIntMaximum(200);
    _knobReleaseTime.setLogarithmic(true);
    _knobReleaseTime.setTitle("Release time");
    _knobReleaseTime.setUnit(" s");
    _knobReleaseTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobReleaseTimeStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    add(_knobReleaseTime, gridBagConstraints);

    _knobReleaseLevel.setDisplayPlus(true);
    _knobReleaseLevel.setDivider(100.0F);
    _knobReleaseLevel.setIntMinimum(-100);
    _knobReleaseLevel.setTitle("Release level");
    _knobReleaseLevel.setUnit(" %");
    _knobReleaseLevel.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobReleaseLevelStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(_knobReleaseLevel, gridBagConstraints);

    // The velocity-sensitive time knobs allow integer values from -200 to 200, so their offset can
    // be negative. refreshEnability treats any non-zero position here, of either sign, as an
    // attack.
    _knobVelocitySensAttackTime.setDecimalNumbersCount(2);
    _knobVelocitySensAttackTime.setDisplayIntValue(false);
    _knobVelocitySensAttackTime.setDisplayPlus(true);
    _knobVelocitySensAttackTime.setDivider(10.0F);
    _knobVelocitySensAttackTime.setForegroundColor(new Color(153, 0, 0));
    _knobVelocitySensAttackTime.setIntMaximum(200);
    _knobVelocitySensAttackTime.setIntMinimum(-200);
    _knobVelocitySensAttackTime.setTitle("Vel.sens.AT");
    _knobVelocitySensAttackTime.setToolTipText("Velocity sensitive attack time");
    _knobVelocitySensAttackTime.setUnit(" s");
    _knobVelocitySensAttackTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobVelocitySensAttackTimeStateChanged(evt);
      }
    });

    // The velocity-sensitive times fill row 3, columns 1 to 3, under the stage times they modify.
    // Their bottom inset is 0, so they sit close to the intensity knob in row 4.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(_knobVelocitySensAttackTime, gridBagConstraints);

    _knobVelocitySensDecayTime.setDecimalNumbersCount(2);
    _knobVelocitySensDecayTime.setDisplayIntValue(false);
    _knobVelocitySensDecayTime.setDisplayPlus(true);
    _knobVelocitySensDecayTime.setDivider(10.0F);
    _knobVelocitySensDecayTime.setForegroundColor(new Color(153, 0, 0));
    _knobVelocitySensDecayTime.setIntMaximum(200);
    _knobVelocitySensDecayTime.setIntMinimum(-200);
    _knobVelocitySensDecayTime.setLogarithmic(true);
    _knobVelocitySensDecayTime.setTitle("Vel.sens.DT");
    _knobVelocitySensDecayTime.setToolTipText("Velocity sensitive decay time");
    _knobVelocitySensDecayTime.setUnit(" s");
    _knobVelocitySensDecayTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobVelocitySensDecayTimeStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(_knobVelocitySensDecayTime, gridBagConstraints);

    _knobVelocitySensReleaseTime.setDecimalNumbersCount(2);
    _knobVelocitySensReleaseTime.setDisplayIntValue(false);
    _knobVelocitySensReleaseTime.setDisplayPlus(true);
    _knobVelocitySensReleaseTime.setDivider(10.0F);
    _knobVelocitySensReleaseTime.setForegroundColor(new Color(153, 0, 0));
    _knobVelocitySensReleaseTime.setIntMaximum(200);
    _knobVelocitySensReleaseTime.setIntMinimum(-200);
    _knobVelocitySensReleaseTime.setLogarithmic(true);
    _knobVelocitySensReleaseTime.setTitle("Vel.sens.RT");
    _knobVelocitySensReleaseTime.setToolTipText("Velocity sensitive release time");
    _knobVelocitySensReleaseTime.setUnit(" s");
    _knobVelocitySensReleaseTime.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobVelocitySensReleaseTimeStateChanged(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(_knobVelocitySensReleaseTime, gridBagConstraints);

    // The intensity knob uses the level setup, signed with a percent unit, but in the red velocity
    // colour.
    _knobVelocitySensIntensity.setDisplayPlus(true);
    _knobVelocitySensIntensity.setDivider(100.0F);
    _knobVelocitySensIntensity.setForegroundColor(new Color(153, 0, 0));
    _knobVelocitySensIntensity.setIntMinimum(-100);
    _knobVelocitySensIntensity.setTitle("Vel.sens.intensity");
    _knobVelocitySensIntensity.setToolTipText("Velocity sensitive intensity of filter envelope");
    _knobVelocitySensIntensity.setUnit(" %");
    _knobVelocitySensIntensity.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        _knobVelocitySensIntensityStateChanged(evt);
      }
    });

    // The intensity knob spans all four columns of row 4 and centres itself across the panel.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.insets = new Insets(5, 0, 5, 0);
    add(_knobVelocitySensIntensity, gridBagConstraints);

    // This colour lasts only until the constructor replaces it with the shared velocity-sensitive
    // background.
    jPanel3.setBackground(new Color(255, 255, 204));
    // jPanel3 covers rows 3 and 4 across all four columns and fills them. Being added last gives
    // it the lowest Swing z-order, so it is painted first and shows as a tinted backdrop behind
    // the velocity knobs that share those cells.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    add(jPanel3, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Each handler follows the same pattern. When the panel is not locked, it reads the control's
   * current value and sends it to the bridge under this panel's index.
   */
  private void _knobVelocitySensIntensityStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobVelocitySensIntensityStateChanged
  {//GEN-HEADEREND:event__knobVelocitySensIntensityStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeVelSensIntensity(
         _index, _knobVelocitySensIntensity.getFloatValue());
    }
  }//GEN-LAST:event__knobVelocitySensIntensityStateChanged

  private void _knobVelocitySensReleaseTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobVelocitySensReleaseTimeStateChanged
  {//GEN-HEADEREND:event__knobVelocitySensReleaseTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeVelSensReleaseTime(
         _index, _knobVelocitySensReleaseTime.getFloatValue());
    }
  }//GEN-LAST:event__knobVelocitySensReleaseTimeStateChanged

  private void _knobVelocitySensDecayTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobVelocitySensDecayTimeStateChanged
  {//GEN-HEADEREND:event__knobVelocitySensDecayTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeVelSensDecayTime(
         _index, _knobVelocitySensDecayTime.getFloatValue());
    }
  }//GEN-LAST:event__knobVelocitySensDecayTimeStateChanged

  /**
   * Velocity-sensitive attack time is one of the two inputs to refreshEnability, so this handler
   * also recomputes enabled states after forwarding the value.
   */
  private void _knobVelocitySensAttackTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobVelocitySensAttackTimeStateChanged
  {//GEN-HEADEREND:event__knobVelocitySensAttackTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeVelSensAttackTime(
         _index, _knobVelocitySensAttackTime.getFloatValue());
      // Moving this knob to or away from zero can switch the start check box and the start level
      // knob on or off.
      refreshEnability();
    }
  }//GEN-LAST:event__knobVelocitySensAttackTimeStateChanged

  private void _knobReleaseLevelStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobReleaseLevelStateChanged
  {//GEN-HEADEREND:event__knobReleaseLevelStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeReleaseLevel(_index, _knobReleaseLevel.getFloatValue());
    }
  }//GEN-LAST:event__knobReleaseLevelStateChanged

  private void _knobReleaseTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobReleaseTimeStateChanged
  {//GEN-HEADEREND:event__knobReleaseTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeReleaseTime(_index, _knobReleaseTime.getFloatValue());
    }
  }//GEN-LAST:event__knobReleaseTimeStateChanged

  private void _knobSustainLevelStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobSustainLevelStateChanged
  {//GEN-HEADEREND:event__knobSustainLevelStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeSustainLevel(_index, _knobSustainLevel.getFloatValue());
    }
  }//GEN-LAST:event__knobSustainLevelStateChanged

  private void _knobDecayTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobDecayTimeStateChanged
  {//GEN-HEADEREND:event__knobDecayTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeDecayTime(_index, _knobDecayTime.getFloatValue());
    }
  }//GEN-LAST:event__knobDecayTimeStateChanged

  private void _knobAttackLevelStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobAttackLevelStateChanged
  {//GEN-HEADEREND:event__knobAttackLevelStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeAttackLevel(_index, _knobAttackLevel.getFloatValue());
    }
  }//GEN-LAST:event__knobAttackLevelStateChanged

  /**
   * Attack time is the other input to refreshEnability. For example, turning it from 5 to 0, with
   * the velocity-sensitive attack also at 0, disables both start controls.
   */
  private void _knobAttackTimeStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobAttackTimeStateChanged
  {//GEN-HEADEREND:event__knobAttackTimeStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeAttackTime(_index, _knobAttackTime.getFloatValue());
      refreshEnability();
    }
  }//GEN-LAST:event__knobAttackTimeStateChanged

  private void _knobStartLevelStateChanged(ChangeEvent evt)//GEN-FIRST:event__knobStartLevelStateChanged
  {//GEN-HEADEREND:event__knobStartLevelStateChanged
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeStartLevel(_index, _knobStartLevel.getFloatValue());
    }
  }//GEN-LAST:event__knobStartLevelStateChanged

  /**
   * Ticking start-from-last-value disables the start level knob through refreshEnability, and
   * unticking it enables the knob again while an attack is set.
   */
  private void _chkStartFromLastValueActionPerformed(ActionEvent evt)//GEN-FIRST:event__chkStartFromLastValueActionPerformed
  {//GEN-HEADEREND:event__chkStartFromLastValueActionPerformed
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeStartFromLastValue(
         _index, _chkStartFromLastValue.isSelected());
      refreshEnability();
    }
  }//GEN-LAST:event__chkStartFromLastValueActionPerformed

  /**
   * The exponential options affect no other control, so these handlers only forward the new
   * selection.
   */
  private void _chkExponentialFallingActionPerformed(ActionEvent evt)//GEN-FIRST:event__chkExponentialFallingActionPerformed
  {//GEN-HEADEREND:event__chkExponentialFallingActionPerformed
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeExponentialFalling(
         _index, _chkExponentialFalling.isSelected());
    }
  }//GEN-LAST:event__chkExponentialFallingActionPerformed

  private void _chkExponentialRisingActionPerformed(ActionEvent evt)//GEN-FIRST:event__chkExponentialRisingActionPerformed
  {//GEN-HEADEREND:event__chkExponentialRisingActionPerformed
    if (!_locked)
    {
      _bridgeToFilters.setFilterEnvelopeExponentialRising(
         _index, _chkExponentialRising.isSelected());
    }
  }//GEN-LAST:event__chkExponentialRisingActionPerformed

  /**
   * Flag indicating a running batch operation.
   */
  private boolean _locked = false;

}
