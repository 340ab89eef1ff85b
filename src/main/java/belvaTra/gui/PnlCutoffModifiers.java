/*
 * Builds a Swing panel that edits three modifiers of filter cutoff and pulse width, all held
 * behind one BridgeToModifiers: a shaped modulator with its own intensity envelope, a stepping
 * random source and a constant random source. Each user change reaches a handler that writes one
 * value to the bridge, and refreshControls copies every value from the bridge back into the
 * controls. The shared _locked flag keeps those two directions apart: while it is raised,
 * programmatic control updates are ignored by the handlers. refreshEnability disables controls
 * whose modifier has no target or whose deciding value is zero, and handlers that change those
 * inputs call it again after writing.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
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

import rentato.borderedPanel.BorderedPanel;
import rentato.envelopeProfile.EnvelopeProfile;
import rentato.knob.Knob;
import rentato.shapeSelector.ShapeSelector;

import belvaTra.ShapeGenerator;
import belvaTra.bridge.BridgeToModifiers;

/**
 * Holds no modifier state of its own beyond the controls; the bridge is the single place values
 * are read from and written to. Because _locked is a plain boolean, the guard only works when
 * refreshes and listener callbacks run on the same thread, as Swing events do on the event
 * dispatch thread.
 */
public class PnlCutoffModifiers extends JPanel {
	
	/**
	 * The keyboard panel passed in is shown inside this panel's layout, below the modifier groups;
	 * the controls start with their default values until refreshControls is called.
	 */
	public PnlCutoffModifiers(BridgeToModifiers bridgeToModifiers, PnlKeyboard pnlKeyboard) {
		// Assigned before the components exist; the listeners wired in initComponents only reach
		// the bridge later, when events fire, and every handler reads this field.
		_bridgeToModifiers = bridgeToModifiers;

		// Creates and lays out every control and registers all listeners; _pnlKeyboardOwner is
		// null until this has run.
		initComponents();
		// The holder uses BorderLayout, so adding without a constraint puts the keyboard panel in
		// the center, where it takes the whole holder.
		_pnlKeyboardOwner.add(pnlKeyboard);
	}
	
	/**
	 * Copies every modifier value from the bridge into its control, then recomputes which controls
	 * are enabled; call it whenever the bridge's values change by any path other than this panel's
	 * own handlers.
	 */
	public void refreshControls() {
		// Raised before any setter so that change and action events fired by these programmatic
		// updates are ignored by the handlers instead of being written back to the bridge.
		_locked = true;
		
		// Fetched once and reused for the envelope, frequency, shape, sync and phase values below.
		ShapeGenerator cutoffModulator = _bridgeToModifiers.getCutoffModulator();
		
		// Envelope begin, end and interval are handed to the knobs as float values; each knob then
		// maps them onto its own integer positions.
		_knobCutoffModulatorEnvelopeBegin.setFloatValue(cutoffModulator.getEnvelope().getBegin());
		_knobCutoffModulatorEnvelopeEnd.setFloatValue(cutoffModulator.getEnvelope().getEnd());
		_knobCutoffModulatorEnvelopeInterval.setFloatValue(cutoffModulator.getEnvelope().getInterval());
		// The envelope profile is an index into the profile selector's choices, so the bridge's
		// profile number and the selector's order must agree.
		_cmbCutoffModulatorEnvelopeProfile.setSelectedIndex(cutoffModulator.getEnvelope().getProfile());
		// Target indices 0, 1 and 2 correspond to the check boxes labelled Filter 1, 2 and 3; the
		// same mapping is used by every Apply handler below.
		_chkCutoffModulatorApply1.setSelected(_bridgeToModifiers.isCutoffModulatorToFilter(0));
		_chkCutoffModulatorApply2.setSelected(_bridgeToModifiers.isCutoffModulatorToFilter(1));
		_chkCutoffModulatorApply3.setSelected(_bridgeToModifiers.isCutoffModulatorToFilter(2));
		_chkPWModulatorApply.setSelected(_bridgeToModifiers.isCutoffModulatorToPW());
		// The frequency knob only offers entries of PnlPitch.VIBRATO_FREQUENCIES, so the manual
		// frequency is not set directly but handed with the knob to PnlPitch.selectKnobNearest.
		PnlPitch.selectKnobNearest(_knobCutoffModulatorFrequency, cutoffModulator.getManualFrequency());
		_chkCutoffModulatorShapeSync.setSelected(cutoffModulator.isShapeToEnvelopeSync());
		_cmbCutoffModulatorShape.setSelectedIndex(cutoffModulator.getShape());
		// The initial phase is restored even when its knob will be disabled, so it shows the right
		// value once shape sync is switched back on.
		_knobCutoffModulatorInitialPhase.setFloatValue(cutoffModulator.getInitialPhase());
		_chkStepRandomCutoffApply1.setSelected(_bridgeToModifiers.isStepRandomCutoffToFilter(0));
		_chkStepRandomCutoffApply2.setSelected(_bridgeToModifiers.isStepRandomCutoffToFilter(1));
		_chkStepRandomCutoffApply3.setSelected(_bridgeToModifiers.isStepRandomCutoffToFilter(2));
		_chkStepRandomPWApply.setSelected(_bridgeToModifiers.isStepRandomCutoffToPW());
		_knobStepRandomCutoffLevel.setFloatValue(_bridgeToModifiers.getStepRandomCutoff().getLevel());
		// Inverse of the speed handler: the bridge keeps a time interval and the knob shows 100
		// minus that interval in steps of 88. An interval of 4400 gives 4400 / 88 = 50, so the
		// knob is set to 50; an interval of 4444 gives 50.5, which round turns into 51, so the
		// knob shows 49.
		_knobStepRandomCutoffSpeed.setIntValue(100 - round(_bridgeToModifiers.getStepRandomCutoff().getTimeInterval() / 88.0f));
		_chkStepRandomCutoffRandomSpeed.setSelected(_bridgeToModifiers.getStepRandomCutoff().isRandomSpeed());
		_chkStepRandomCutoffSync.setSelected(_bridgeToModifiers.isStepRandomCutoffSync());
		_chkConstRandomCutoffApply1.setSelected(_bridgeToModifiers.isConstRandomCutoffToFilter(0));
		_chkConstRandomCutoffApply2.setSelected(_bridgeToModifiers.isConstRandomCutoffToFilter(1));
		_chkConstRandomCutoffApply3.setSelected(_bridgeToModifiers.isConstRandomCutoffToFilter(2));
		_chkConstRandomPWApply.setSelected(_bridgeToModifiers.isConstRandomCutoffToPW());
		// Unlike the stepping source, the constant source's level comes straight from the bridge
		// rather than from a sub-object.
		_knobConstRandomCutoffLevel.setFloatValue(_bridgeToModifiers.getConstRandomCutoffLevel());
		_chkSameRandomForConstantCutoff.setSelected(_bridgeToModifiers.isSameRandomForConstantCutoff());
		
		// Lowered before refreshEnability because that method raises and lowers the flag itself;
		// it must run after every knob above is set, since it reads the interval and level from
		// the knobs.
		_locked = false;
		refreshEnability();
	}
	
	/**
	 * Enables or disables controls from the bridge's target flags and from the current knob
	 * values. It raises _locked while working and clears it at the end, so it is only called when
	 * the panel is not already locked.
	 */
	private void refreshEnability() {
		// Guards against handlers firing if a control emits an event while its enabled state
		// changes.
		_locked = true;
		
		// The non-short-circuit | evaluates all four bridge queries; the result is the same as
		// with ||, true when the modulator reaches at least one filter or the pulse width.
		boolean enabled = _bridgeToModifiers.isCutoffModulatorToFilter(0) |
				_bridgeToModifiers.isCutoffModulatorToFilter(1) |
				_bridgeToModifiers.isCutoffModulatorToFilter(2) |
				_bridgeToModifiers.isCutoffModulatorToPW();
		// With no target, every modulator control is disabled, whatever its value.
		_knobCutoffModulatorEnvelopeEnd.setEnabled(enabled);
		_knobCutoffModulatorEnvelopeInterval.setEnabled(enabled);
		_knobCutoffModulatorFrequency.setEnabled(enabled);
		_chkCutoffModulatorShapeSync.setEnabled(enabled);
		_cmbCutoffModulatorShape.setEnabled(enabled);
		// Initial phase is only editable when the modulator has a target and its shape is
		// synchronised to the envelope start, so the sync check box handler must call this method
		// again.
		_knobCutoffModulatorInitialPhase.setEnabled(enabled & _bridgeToModifiers.getCutoffModulator().isShapeToEnvelopeSync());
		// Narrows the flag further: begin level and profile are disabled when the interval knob
		// sits at integer position 0. The check reads the knob, not the bridge, so the knob must
		// already hold the current value.
		enabled &= _knobCutoffModulatorEnvelopeInterval.getIntValue() != 0;
		_knobCutoffModulatorEnvelopeBegin.setEnabled(enabled);
		_cmbCutoffModulatorEnvelopeProfile.setEnabled(enabled);
		// The stepping random source gets the same any-target test, replacing the modulator result
		// rather than combining with it.
		enabled = _bridgeToModifiers.isStepRandomCutoffToFilter(0) |
				_bridgeToModifiers.isStepRandomCutoffToFilter(1) |
				_bridgeToModifiers.isStepRandomCutoffToFilter(2) |
				_bridgeToModifiers.isStepRandomCutoffToPW();
		_knobStepRandomCutoffLevel.setEnabled(enabled);
		// Speed, random speed and envelope sync only make sense with a non-zero level, so they are
		// disabled at integer position 0 of the level knob; the level handler therefore calls this
		// method after each change.
		enabled &= _knobStepRandomCutoffLevel.getIntValue() != 0;
		_knobStepRandomCutoffSpeed.setEnabled(enabled);
		_chkStepRandomCutoffRandomSpeed.setEnabled(enabled);
		_chkStepRandomCutoffSync.setEnabled(enabled);
		// The constant random source has a single setting, its level, which depends only on
		// whether any target is selected.
		enabled = _bridgeToModifiers.isConstRandomCutoffToFilter(0) |
				_bridgeToModifiers.isConstRandomCutoffToFilter(1) |
				_bridgeToModifiers.isConstRandomCutoffToFilter(2) |
				_bridgeToModifiers.isConstRandomCutoffToPW();
		_knobConstRandomCutoffLevel.setEnabled(enabled);
		
		// Cleared unconditionally, which is why callers lower their own lock before calling, as
		// refreshControls does.
		_locked = false;
	}
	
	/**
	 * Returns the live knob instance; if another component changes it and the knob fires its
	 * change listener, the value is written to the bridge unless the panel is locked.
	 */
	public Knob getKnobCutoffModulatorEnd() {
		return _knobCutoffModulatorEnvelopeEnd;
	}
	
	/**
	 * Returns the live frequency knob, whose positions index PnlPitch.VIBRATO_FREQUENCIES rather
	 * than holding hertz values.
	 */
	public Knob getKnobCutoffModulatorFrequency() {
		return _knobCutoffModulatorFrequency;
	}
	
	/**
	 * Returns the live constant-random level knob; changes to it reach the bridge through its
	 * change listener.
	 */
	public Knob getKnobConstRandomCutoffLevel() {
		return _knobConstRandomCutoffLevel;
	}
	
	/**
	 * Rounds half away from zero, since casting to int truncates toward zero: 50.5 becomes (int)
	 * 51.0 = 51, and -2.5 becomes (int) -3.0 = -3. Very large values saturate at the int limits
	 * through the cast.
	 */
	private static int round(float a) {
	 	if (a >= 0)
	 		return (int)(a + 0.5f);
	 	else
	 		return (int)(a - 0.5f);
	}

    /**
     * Creates every control, configures its look and range, registers its listener and places it
     * with GridBagLayout. The tree is: this panel holds jPanel1, which holds the modulator group
     * at the top left, jPanel4 with both random groups at the top right, and the keyboard holder
     * spanning the row below.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // One constraints variable is reassigned a fresh object before each add, so fields such as
        // gridheight or weightx set for one component never carry over to the next.
        java.awt.GridBagConstraints gridBagConstraints;

        // All components are created first because later steps add children into panels that must
        // already exist.
        jPanel1 = new JPanel();
        _pnlCutoffModulator = new BorderedPanel();
        _pnlCutoffModulatorEnvelope = new BorderedPanel();
        _knobCutoffModulatorEnvelopeBegin = new Knob();
        _knobCutoffModulatorEnvelopeEnd = new Knob();
        _knobCutoffModulatorEnvelopeInterval = new Knob();
        _cmbCutoffModulatorEnvelopeProfile = new EnvelopeProfile();
        _pnlCutoffModulatorFreq = new BorderedPanel();
        _knobCutoffModulatorFrequency = new Knob();
        _chkCutoffModulatorShapeSync = new JCheckBox();
        _cmbCutoffModulatorShape = new ShapeSelector();
        _knobCutoffModulatorInitialPhase = new Knob();
        _pnlCutoffModulatorApply = new JPanel();
        _chkCutoffModulatorApply1 = new JCheckBox();
        _chkCutoffModulatorApply2 = new JCheckBox();
        _chkCutoffModulatorApply3 = new JCheckBox();
        _chkPWModulatorApply = new JCheckBox();
        jPanel4 = new JPanel();
        _pnlStepRandomCutoff = new BorderedPanel();
        _pnlStepRandomCutoffApply = new JPanel();
        _chkStepRandomCutoffApply1 = new JCheckBox();
        _chkStepRandomCutoffApply2 = new JCheckBox();
        _chkStepRandomCutoffApply3 = new JCheckBox();
        _chkStepRandomPWApply = new JCheckBox();
        _knobStepRandomCutoffLevel = new Knob();
        _knobStepRandomCutoffSpeed = new Knob();
        _chkStepRandomCutoffRandomSpeed = new JCheckBox();
        _chkStepRandomCutoffSync = new JCheckBox();
        _pnlConstRandomCutoff = new BorderedPanel();
        _pnlConstRandomCutoffApply1 = new JPanel();
        _chkConstRandomCutoffApply1 = new JCheckBox();
        _chkConstRandomCutoffApply2 = new JCheckBox();
        _chkConstRandomCutoffApply3 = new JCheckBox();
        _chkConstRandomPWApply = new JCheckBox();
        _knobConstRandomCutoffLevel = new Knob();
        _chkSameRandomForConstantCutoff = new JCheckBox();
        _pnlKeyboardOwner = new JPanel();

        // Transparent so the parent's background shows through; the nested plain panels below are
        // made transparent for the same reason.
        setOpaque(false);
        setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        // Every bordered group takes its line and title colours from PnlMain, so changing those
        // constants restyles all five groups at once.
        _pnlCutoffModulator.setLineColor(PnlMain.BORDER_COLOR);
        _pnlCutoffModulator.setLineThickness(2);
        _pnlCutoffModulator.setRoundedCorners(3);
        _pnlCutoffModulator.setTitle("Cutoff / Pulse-width modulator");
        _pnlCutoffModulator.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlCutoffModulator.setLayout(new GridBagLayout());

        _pnlCutoffModulatorEnvelope.setLineColor(PnlMain.BORDER_COLOR);
        _pnlCutoffModulatorEnvelope.setLineThickness(2);
        _pnlCutoffModulatorEnvelope.setRoundedCorners(3);
        _pnlCutoffModulatorEnvelope.setTitle("Modulator intensity envelope");
        _pnlCutoffModulatorEnvelope.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlCutoffModulatorEnvelope.setLayout(new GridBagLayout());

        // Two decimals with a divider of 10 and a logarithmic scale over integer positions up to
        // 1000; the end knob uses identical settings so both levels share one scale.
        _knobCutoffModulatorEnvelopeBegin.setDecimalNumbersCount(2);
        _knobCutoffModulatorEnvelopeBegin.setDisplayIntValue(false);
        _knobCutoffModulatorEnvelopeBegin.setDivider(10.0F);
        _knobCutoffModulatorEnvelopeBegin.setIntMaximum(1000);
        _knobCutoffModulatorEnvelopeBegin.setLogarithmic(true);
        _knobCutoffModulatorEnvelopeBegin.setTitle("Begin level");
        // Each listener only forwards to a private handler, where the _locked check is made.
        _knobCutoffModulatorEnvelopeBegin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobCutoffModulatorEnvelopeBeginStateChanged(evt);
            }
        });

        // Begin, end and interval sit in row 0 at columns 0, 1 and 2, with the profile selector at
        // column 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlCutoffModulatorEnvelope.add(_knobCutoffModulatorEnvelopeBegin, gridBagConstraints);

        // Configured exactly like the begin knob so that refreshControls and the handlers treat
        // begin and end values the same way.
        _knobCutoffModulatorEnvelopeEnd.setDecimalNumbersCount(2);
        _knobCutoffModulatorEnvelopeEnd.setDisplayIntValue(false);
        _knobCutoffModulatorEnvelopeEnd.setDivider(10.0F);
        _knobCutoffModulatorEnvelopeEnd.setIntMaximum(1000);
        _knobCutoffModulatorEnvelopeEnd.setLogarithmic(true);
        _knobCutoffModulatorEnvelopeEnd.setTitle("End level");
        _knobCutoffModulatorEnvelopeEnd.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobCutoffModulatorEnvelopeEndStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlCutoffModulatorEnvelope.add(_knobCutoffModulatorEnvelopeEnd, gridBagConstraints);

        // No integer maximum is set here, so this knob keeps whatever maximum Knob uses by
        // default; its integer position 0 is what refreshEnability treats as a zero interval.
        _knobCutoffModulatorEnvelopeInterval.setDecimalNumbersCount(2);
        _knobCutoffModulatorEnvelopeInterval.setDisplayIntValue(false);
        _knobCutoffModulatorEnvelopeInterval.setDivider(10.0F);
        _knobCutoffModulatorEnvelopeInterval.setLogarithmic(true);
        _knobCutoffModulatorEnvelopeInterval.setTitle("Time interval");
        _knobCutoffModulatorEnvelopeInterval.setUnit(" s");
        _knobCutoffModulatorEnvelopeInterval.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobCutoffModulatorEnvelopeIntervalStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlCutoffModulatorEnvelope.add(_knobCutoffModulatorEnvelopeInterval, gridBagConstraints);

        // The profile selector and shape selector register through setChangeListener rather than
        // addChangeListener, unlike the knobs.
        _cmbCutoffModulatorEnvelopeProfile.setChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _cmbCutoffModulatorEnvelopeProfileStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        // Anchored to the bottom of its cell so the selector lines up with the lower edge of the
        // neighbouring knobs.
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 3);
        _pnlCutoffModulatorEnvelope.add(_cmbCutoffModulatorEnvelopeProfile, gridBagConstraints);

        // Inside the modulator group the Apply check boxes take row 0, the envelope row 1 and the
        // frequency group row 2; fill BOTH with weightx 1 stretches each sub-group to the group's
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlCutoffModulator.add(_pnlCutoffModulatorEnvelope, gridBagConstraints);

        _pnlCutoffModulatorFreq.setLineColor(PnlMain.BORDER_COLOR);
        _pnlCutoffModulatorFreq.setLineThickness(2);
        _pnlCutoffModulatorFreq.setRoundedCorners(3);
        _pnlCutoffModulatorFreq.setTitle("Modulator frequency and shape");
        _pnlCutoffModulatorFreq.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlCutoffModulatorFreq.setLayout(new GridBagLayout());

        // Displays user values instead of computed numbers: each integer position shows the
        // matching entry of PnlPitch.VIBRATO_FREQUENCIES with the " Hz" unit.
        _knobCutoffModulatorFrequency.setDecimalNumbersCount(0);
        _knobCutoffModulatorFrequency.setDisplayIntValue(false);
        _knobCutoffModulatorFrequency.setDisplayUserValues(true);
        // The maximum position is the table's last index, so every position from 0 up maps to one
        // table entry; growing or shrinking the table adjusts the range automatically.
        _knobCutoffModulatorFrequency.setIntMaximum(PnlPitch.VIBRATO_FREQUENCIES.length - 1);
        _knobCutoffModulatorFrequency.setTitle("Frequency");
        _knobCutoffModulatorFrequency.setUnit(" Hz");
        _knobCutoffModulatorFrequency.setUserValues(PnlPitch.VIBRATO_FREQUENCIES);
        _knobCutoffModulatorFrequency.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobCutoffModulatorFrequencyStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans two rows so the knob sits beside both the shape selector in row 0 and the sync
        // check box in row 1.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 10);
        _pnlCutoffModulatorFreq.add(_knobCutoffModulatorFrequency, gridBagConstraints);

        // Style 0 is Font.PLAIN; all check boxes in this panel use the same 10-point Dialog font.
        _chkCutoffModulatorShapeSync.setFont(new Font("Dialog", 0, 10));
        _chkCutoffModulatorShapeSync.setText("Synchronize to envelope start");
        _chkCutoffModulatorShapeSync.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkCutoffModulatorShapeSync.setFocusable(false);
        _chkCutoffModulatorShapeSync.setMargin(new Insets(0, 0, 0, 0));
        _chkCutoffModulatorShapeSync.setMaximumSize(new Dimension(21, 19));
        _chkCutoffModulatorShapeSync.setMinimumSize(new Dimension(170, 19));
        _chkCutoffModulatorShapeSync.setOpaque(false);
        _chkCutoffModulatorShapeSync.setPreferredSize(new Dimension(170, 19));
        // Check boxes report through ActionListener, which fires on user clicks, while the knobs
        // and selectors report through ChangeListener.
        _chkCutoffModulatorShapeSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkCutoffModulatorShapeSyncActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 0);
        _pnlCutoffModulatorFreq.add(_chkCutoffModulatorShapeSync, gridBagConstraints);

        // The size given here is an initial size; GridBagLayout sets the final bounds when the
        // panel is laid out.
        _cmbCutoffModulatorShape.setSize(new Dimension(60, 36));
        _cmbCutoffModulatorShape.setTitle("Shape:");
        _cmbCutoffModulatorShape.setChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _cmbCutoffModulatorShapeStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        // weighty 1 gives row 0 the spare height, pushing the sync check box in row 1 to the
        // bottom of the group.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCutoffModulatorFreq.add(_cmbCutoffModulatorShape, gridBagConstraints);

        // Shows a value computed with a second divider and one decimal, with a percent unit,
        // instead of the integer position.
        _knobCutoffModulatorInitialPhase.setDecimalNumbersCount(1);
        _knobCutoffModulatorInitialPhase.setDisplayIntValue(false);
        _knobCutoffModulatorInitialPhase.setDisplayDivider2Value(true);
        _knobCutoffModulatorInitialPhase.setDivider(200.0F);
        _knobCutoffModulatorInitialPhase.setDivider2(2.0F);
        // With divider 200, positions run up to 199, so the top of the range stays one position
        // below the divider.
        _knobCutoffModulatorInitialPhase.setIntMaximum(199);
        _knobCutoffModulatorInitialPhase.setTitle("Initial phase");
        _knobCutoffModulatorInitialPhase.setUnit(" %");
        _knobCutoffModulatorInitialPhase.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobCutoffModulatorInitialPhaseStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        _pnlCutoffModulatorFreq.add(_knobCutoffModulatorInitialPhase, gridBagConstraints);

        // Placed in row 2, beneath the envelope group.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlCutoffModulator.add(_pnlCutoffModulatorFreq, gridBagConstraints);

        // Plain transparent panel grouping the four Apply check boxes: three filters in row 0,
        // pulse width in row 1.
        _pnlCutoffModulatorApply.setOpaque(false);
        _pnlCutoffModulatorApply.setLayout(new GridBagLayout());

        _chkCutoffModulatorApply1.setFont(new Font("Dialog", 0, 10));
        _chkCutoffModulatorApply1.setText("Apply to Filter 1");
        _chkCutoffModulatorApply1.setFocusable(false);
        _chkCutoffModulatorApply1.setMargin(new Insets(0, 0, 0, 0));
        _chkCutoffModulatorApply1.setOpaque(false);
        _chkCutoffModulatorApply1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkCutoffModulatorApply1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCutoffModulatorApply.add(_chkCutoffModulatorApply1, gridBagConstraints);

        _chkCutoffModulatorApply2.setFont(new Font("Dialog", 0, 10));
        _chkCutoffModulatorApply2.setText("Apply to Filter 2");
        _chkCutoffModulatorApply2.setFocusable(false);
        _chkCutoffModulatorApply2.setMargin(new Insets(0, 0, 0, 0));
        _chkCutoffModulatorApply2.setOpaque(false);
        _chkCutoffModulatorApply2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkCutoffModulatorApply2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // A 10-pixel left inset separates the second and third filter check boxes from the one
        // before.
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlCutoffModulatorApply.add(_chkCutoffModulatorApply2, gridBagConstraints);

        _chkCutoffModulatorApply3.setFont(new Font("Dialog", 0, 10));
        _chkCutoffModulatorApply3.setText("Apply to Filter 3");
        _chkCutoffModulatorApply3.setFocusable(false);
        _chkCutoffModulatorApply3.setMargin(new Insets(0, 0, 0, 0));
        _chkCutoffModulatorApply3.setOpaque(false);
        _chkCutoffModulatorApply3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkCutoffModulatorApply3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Only the last column takes spare width, so the three check boxes stay packed to the
        // left.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlCutoffModulatorApply.add(_chkCutoffModulatorApply3, gridBagConstraints);

        _chkPWModulatorApply.setFont(new Font("Dialog", 0, 10));
        _chkPWModulatorApply.setText("Apply to Pulse-width");
        _chkPWModulatorApply.setFocusable(false);
        _chkPWModulatorApply.setMargin(new Insets(0, 0, 0, 0));
        _chkPWModulatorApply.setOpaque(false);
        _chkPWModulatorApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkPWModulatorApplyActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans all three columns so the longer pulse-width label is not squeezed into the Filter
        // 1 column.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCutoffModulatorApply.add(_chkPWModulatorApply, gridBagConstraints);

        // The Apply row sits at the top of the modulator group, above the envelope and frequency
        // groups.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCutoffModulator.add(_pnlCutoffModulatorApply, gridBagConstraints);

        // Left at RELATIVE position, which puts the modulator group in the first cell of jPanel1,
        // to the left of jPanel4.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 1, 0, 1);
        jPanel1.add(_pnlCutoffModulator, gridBagConstraints);

        // Column holding the stepping random group above the constant random group.
        jPanel4.setOpaque(false);
        jPanel4.setLayout(new GridBagLayout());

        _pnlStepRandomCutoff.setLineColor(PnlMain.BORDER_COLOR);
        _pnlStepRandomCutoff.setLineThickness(2);
        _pnlStepRandomCutoff.setRoundedCorners(3);
        _pnlStepRandomCutoff.setTitle("Stepping random cutoff");
        _pnlStepRandomCutoff.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlStepRandomCutoff.setLayout(new GridBagLayout());

        // Same two-row check box arrangement as the modulator's Apply panel.
        _pnlStepRandomCutoffApply.setOpaque(false);
        _pnlStepRandomCutoffApply.setLayout(new GridBagLayout());

        _chkStepRandomCutoffApply1.setFont(new Font("Dialog", 0, 10));
        _chkStepRandomCutoffApply1.setText("Apply to Filter 1");
        _chkStepRandomCutoffApply1.setFocusable(false);
        _chkStepRandomCutoffApply1.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomCutoffApply1.setOpaque(false);
        _chkStepRandomCutoffApply1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomCutoffApply1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomCutoffApply.add(_chkStepRandomCutoffApply1, gridBagConstraints);

        _chkStepRandomCutoffApply2.setFont(new Font("Dialog", 0, 10));
        _chkStepRandomCutoffApply2.setText("Apply to Filter 2");
        _chkStepRandomCutoffApply2.setFocusable(false);
        _chkStepRandomCutoffApply2.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomCutoffApply2.setOpaque(false);
        _chkStepRandomCutoffApply2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomCutoffApply2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlStepRandomCutoffApply.add(_chkStepRandomCutoffApply2, gridBagConstraints);

        _chkStepRandomCutoffApply3.setFont(new Font("Dialog", 0, 10));
        _chkStepRandomCutoffApply3.setText("Apply to Filter 3");
        _chkStepRandomCutoffApply3.setFocusable(false);
        _chkStepRandomCutoffApply3.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomCutoffApply3.setOpaque(false);
        _chkStepRandomCutoffApply3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomCutoffApply3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlStepRandomCutoffApply.add(_chkStepRandomCutoffApply3, gridBagConstraints);

        _chkStepRandomPWApply.setFont(new Font("Dialog", 0, 10));
        _chkStepRandomPWApply.setText("Apply to Pulse-width");
        _chkStepRandomPWApply.setFocusable(false);
        _chkStepRandomPWApply.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomPWApply.setOpaque(false);
        _chkStepRandomPWApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomPWApplyActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomCutoffApply.add(_chkStepRandomPWApply, gridBagConstraints);

        // Spans all three columns of the stepping group so the level and speed knobs and the check
        // boxes share rows 1 and 2 below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 5, 3);
        _pnlStepRandomCutoff.add(_pnlStepRandomCutoffApply, gridBagConstraints);

        // Divider 5 over integer positions up to 200 on a logarithmic scale; the constant random
        // level knob uses the same settings. Its integer position 0 is the zero level that
        // refreshEnability tests.
        _knobStepRandomCutoffLevel.setDecimalNumbersCount(2);
        _knobStepRandomCutoffLevel.setDisplayIntValue(false);
        _knobStepRandomCutoffLevel.setDivider(5.0F);
        _knobStepRandomCutoffLevel.setIntMaximum(200);
        _knobStepRandomCutoffLevel.setLogarithmic(true);
        _knobStepRandomCutoffLevel.setTitle("Level");
        _knobStepRandomCutoffLevel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobStepRandomCutoffLevelStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans rows 1 and 2 so both check boxes in column 2 sit beside the knob.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlStepRandomCutoff.add(_knobStepRandomCutoffLevel, gridBagConstraints);

        // Only a divider and title are set; the range is Knob's default. The handlers work on the
        // integer position, not on the divided float value.
        _knobStepRandomCutoffSpeed.setDivider(0.01F);
        _knobStepRandomCutoffSpeed.setTitle("Speed");
        _knobStepRandomCutoffSpeed.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobStepRandomCutoffSpeedStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlStepRandomCutoff.add(_knobStepRandomCutoffSpeed, gridBagConstraints);

        // Fixed width keeps the label in one line next to the knobs.
        _chkStepRandomCutoffRandomSpeed.setFont(new Font("Dialog", 0, 10));
        _chkStepRandomCutoffRandomSpeed.setText("Random speed");
        _chkStepRandomCutoffRandomSpeed.setFocusable(false);
        _chkStepRandomCutoffRandomSpeed.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomCutoffRandomSpeed.setMaximumSize(new Dimension(100, 19));
        _chkStepRandomCutoffRandomSpeed.setMinimumSize(new Dimension(100, 19));
        _chkStepRandomCutoffRandomSpeed.setOpaque(false);
        _chkStepRandomCutoffRandomSpeed.setPreferredSize(new Dimension(100, 19));
        _chkStepRandomCutoffRandomSpeed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomCutoffRandomSpeedActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        // weighty 1 gives row 1 the spare height, so the random speed check box sinks toward the
        // sync check box in row 2.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomCutoff.add(_chkStepRandomCutoffRandomSpeed, gridBagConstraints);

        _chkStepRandomCutoffSync.setFont(new Font("Dialog", 0, 10));
        // When ticked, the bridge's step-random sync flag is set through
        // _chkStepRandomCutoffSyncActionPerformed.
        _chkStepRandomCutoffSync.setText("Synchronize envelopes to this");
        _chkStepRandomCutoffSync.setFocusable(false);
        _chkStepRandomCutoffSync.setMargin(new Insets(0, 0, 0, 0));
        _chkStepRandomCutoffSync.setMaximumSize(new Dimension(21, 19));
        _chkStepRandomCutoffSync.setOpaque(false);
        _chkStepRandomCutoffSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkStepRandomCutoffSyncActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlStepRandomCutoff.add(_chkStepRandomCutoffSync, gridBagConstraints);

        // The stepping group takes row 0 of jPanel4, stretched to its width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlStepRandomCutoff, gridBagConstraints);

        // Constant random group; only its level knob depends on the target check boxes.
        _pnlConstRandomCutoff.setLineColor(PnlMain.BORDER_COLOR);
        _pnlConstRandomCutoff.setLineThickness(2);
        _pnlConstRandomCutoff.setRoundedCorners(3);
        _pnlConstRandomCutoff.setTitle("Constant random cutoff");
        _pnlConstRandomCutoff.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlConstRandomCutoff.setLayout(new GridBagLayout());

        _pnlConstRandomCutoffApply1.setOpaque(false);
        _pnlConstRandomCutoffApply1.setLayout(new GridBagLayout());

        _chkConstRandomCutoffApply1.setFont(new Font("Dialog", 0, 10));
        _chkConstRandomCutoffApply1.setText("Apply to Filter 1");
        _chkConstRandomCutoffApply1.setFocusable(false);
        _chkConstRandomCutoffApply1.setMargin(new Insets(0, 0, 0, 0));
        _chkConstRandomCutoffApply1.setOpaque(false);
        _chkConstRandomCutoffApply1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkConstRandomCutoffApply1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlConstRandomCutoffApply1.add(_chkConstRandomCutoffApply1, gridBagConstraints);

        _chkConstRandomCutoffApply2.setFont(new Font("Dialog", 0, 10));
        _chkConstRandomCutoffApply2.setText("Apply to Filter 2");
        _chkConstRandomCutoffApply2.setFocusable(false);
        _chkConstRandomCutoffApply2.setMargin(new Insets(0, 0, 0, 0));
        _chkConstRandomCutoffApply2.setOpaque(false);
        _chkConstRandomCutoffApply2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkConstRandomCutoffApply2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlConstRandomCutoffApply1.add(_chkConstRandomCutoffApply2, gridBagConstraints);

        _chkConstRandomCutoffApply3.setFont(new Font("Dialog", 0, 10));
        _chkConstRandomCutoffApply3.setText("Apply to Filter 3");
        _chkConstRandomCutoffApply3.setFocusable(false);
        _chkConstRandomCutoffApply3.setMargin(new Insets(0, 0, 0, 0));
        _chkConstRandomCutoffApply3.setOpaque(false);
        _chkConstRandomCutoffApply3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkConstRandomCutoffApply3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        _pnlConstRandomCutoffApply1.add(_chkConstRandomCutoffApply3, gridBagConstraints);

        _chkConstRandomPWApply.setFont(new Font("Dialog", 0, 10));
        _chkConstRandomPWApply.setText("Apply to Pulse-width");
        _chkConstRandomPWApply.setFocusable(false);
        _chkConstRandomPWApply.setMargin(new Insets(0, 0, 0, 0));
        _chkConstRandomPWApply.setOpaque(false);
        _chkConstRandomPWApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkConstRandomPWApplyActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlConstRandomCutoffApply1.add(_chkConstRandomPWApply, gridBagConstraints);

        // Apply check boxes in row 0, spanning the level knob column and the same-random check box
        // column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _pnlConstRandomCutoff.add(_pnlConstRandomCutoffApply1, gridBagConstraints);

        // Configured exactly like the stepping level knob.
        _knobConstRandomCutoffLevel.setDecimalNumbersCount(2);
        _knobConstRandomCutoffLevel.setDisplayIntValue(false);
        _knobConstRandomCutoffLevel.setDivider(5.0F);
        _knobConstRandomCutoffLevel.setIntMaximum(200);
        _knobConstRandomCutoffLevel.setLogarithmic(true);
        _knobConstRandomCutoffLevel.setTitle("Level");
        _knobConstRandomCutoffLevel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobConstRandomCutoffLevelStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlConstRandomCutoff.add(_knobConstRandomCutoffLevel, gridBagConstraints);

        // Its value goes straight to the bridge and does not affect which controls are enabled.
        _chkSameRandomForConstantCutoff.setFont(new Font("Dialog", 0, 10));
        _chkSameRandomForConstantCutoff.setText("Same random for both layers");
        _chkSameRandomForConstantCutoff.setFocusable(false);
        _chkSameRandomForConstantCutoff.setMargin(new Insets(0, 0, 0, 0));
        _chkSameRandomForConstantCutoff.setOpaque(false);
        _chkSameRandomForConstantCutoff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkSameRandomForConstantCutoffActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        // Bottom inset and SOUTHWEST anchor align the check box with the lower edge of the level
        // knob.
        gridBagConstraints.insets = new Insets(0, 10, 3, 0);
        _pnlConstRandomCutoff.add(_chkSameRandomForConstantCutoff, gridBagConstraints);

        // The constant group takes row 1 of jPanel4, below the stepping group.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlConstRandomCutoff, gridBagConstraints);

        // jPanel4 sits in column 1, row 0, to the right of the modulator group; both share the
        // width through weightx 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 3);
        jPanel1.add(jPanel4, gridBagConstraints);

        // BorderLayout lets the keyboard panel added by the constructor fill the holder.
        _pnlKeyboardOwner.setOpaque(false);
        _pnlKeyboardOwner.setLayout(new BorderLayout());

        // Row 1 spans both columns, with 15-pixel gaps above and below the keyboard.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        jPanel1.add(_pnlKeyboardOwner, gridBagConstraints);

        // weighty 1 with a SOUTHWEST anchor and only horizontal fill keeps the whole content at
        // the bottom of this panel when it is taller than needed.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Sends the selected shape index to the bridge; the shape does not affect enablement, so no
     * refresh follows.
     */
    private void _cmbCutoffModulatorShapeStateChanged(ChangeEvent evt) {//GEN-FIRST:event__cmbCutoffModulatorShapeStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorShape(_cmbCutoffModulatorShape.getSelectedIndex());
		}
	}//GEN-LAST:event__cmbCutoffModulatorShapeStateChanged

	/**
	 * Writes the selected profile index; it is read back by index in refreshControls, so the
	 * selector order is part of the stored value's meaning.
	 */
	private void _cmbCutoffModulatorEnvelopeProfileStateChanged(ChangeEvent evt) {//GEN-FIRST:event__cmbCutoffModulatorEnvelopeProfileStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorEnvelopeProfile(_cmbCutoffModulatorEnvelopeProfile.getSelectedIndex());
		}
	}//GEN-LAST:event__cmbCutoffModulatorEnvelopeProfileStateChanged

	/**
	 * Target check box handlers write one flag and then recompute enablement, because the
	 * any-target test in refreshEnability depends on it; index 2 is Filter 3.
	 */
	private void _chkConstRandomCutoffApply3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkConstRandomCutoffApply3ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setConstRandomCutoffToFilter(2, _chkConstRandomCutoffApply3.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkConstRandomCutoffApply3ActionPerformed

	/**
	 * Same pattern for the stepping source's Filter 3 target.
	 */
	private void _chkStepRandomCutoffApply3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomCutoffApply3ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffToFilter(2, _chkStepRandomCutoffApply3.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkStepRandomCutoffApply3ActionPerformed

	/**
	 * Same pattern for the modulator's Filter 3 target.
	 */
	private void _chkCutoffModulatorApply3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkCutoffModulatorApply3ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorToFilter(2, _chkCutoffModulatorApply3.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkCutoffModulatorApply3ActionPerformed

	/**
	 * The level has no dependent controls, so no refresh is needed here.
	 */
	private void _knobConstRandomCutoffLevelStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobConstRandomCutoffLevelStateChanged
		if (!_locked) {
			_bridgeToModifiers.setConstRandomCutoffLevel(_knobConstRandomCutoffLevel.getFloatValue());
		}
	}//GEN-LAST:event__knobConstRandomCutoffLevelStateChanged

	/**
	 * Writes the flag only; it is itself one of the controls disabled when the stepping level is
	 * zero.
	 */
	private void _chkStepRandomCutoffSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomCutoffSyncActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffSync(_chkStepRandomCutoffSync.isSelected());
		}
	}//GEN-LAST:event__chkStepRandomCutoffSyncActionPerformed

	/**
	 * Writes the random-speed flag; the speed knob stays enabled either way.
	 */
	private void _chkStepRandomCutoffRandomSpeedActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomCutoffRandomSpeedActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffRandomSpeed(_chkStepRandomCutoffRandomSpeed.isSelected());
		}
	}//GEN-LAST:event__chkStepRandomCutoffRandomSpeedActionPerformed

	/**
	 * Turns the knob position into a time interval: a higher speed gives a shorter interval.
	 */
	private void _knobStepRandomCutoffSpeedStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobStepRandomCutoffSpeedStateChanged
		if (!_locked) {
			// Position 50 gives (100 - 50) * 88 = 4400, position 0 gives 8800 and position 100
			// gives 0; refreshControls applies the inverse with rounding.
			_bridgeToModifiers.setStepRandomCutoffSpeed((100 - _knobStepRandomCutoffSpeed.getIntValue()) * 88);
		}
	}//GEN-LAST:event__knobStepRandomCutoffSpeedStateChanged

	/**
	 * Refreshes after writing because speed, random speed and sync are enabled only at a non-zero
	 * level position.
	 */
	private void _knobStepRandomCutoffLevelStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobStepRandomCutoffLevelStateChanged
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffLevel(_knobStepRandomCutoffLevel.getFloatValue());
			refreshEnability();
		}
	}//GEN-LAST:event__knobStepRandomCutoffLevelStateChanged

	/**
	 * Refreshes because the initial phase knob is enabled only while shape sync is on.
	 */
	private void _chkCutoffModulatorShapeSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkCutoffModulatorShapeSyncActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorShapeSync(_chkCutoffModulatorShapeSync.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkCutoffModulatorShapeSyncActionPerformed

	/**
	 * The knob's selected user value is an entry of PnlPitch.VIBRATO_FREQUENCIES; the cast to
	 * Float throws ClassCastException if that entry is not a Float.
	 */
	private void _knobCutoffModulatorFrequencyStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobCutoffModulatorFrequencyStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorFrequency((Float)_knobCutoffModulatorFrequency.getSelectedUserValue());
		}
	}//GEN-LAST:event__knobCutoffModulatorFrequencyStateChanged

	/**
	 * Refreshes after writing because begin level and profile are disabled at integer position 0
	 * of this knob.
	 */
	private void _knobCutoffModulatorEnvelopeIntervalStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobCutoffModulatorEnvelopeIntervalStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorEnvelopeInterval(_knobCutoffModulatorEnvelopeInterval.getFloatValue());
			refreshEnability();
		}
	}//GEN-LAST:event__knobCutoffModulatorEnvelopeIntervalStateChanged

	/**
	 * End level has no dependent controls.
	 */
	private void _knobCutoffModulatorEnvelopeEndStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobCutoffModulatorEnvelopeEndStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorEnvelopeEnd(_knobCutoffModulatorEnvelopeEnd.getFloatValue());
		}
	}//GEN-LAST:event__knobCutoffModulatorEnvelopeEndStateChanged

	/**
	 * Begin level has no dependent controls; it is itself disabled when the interval is zero.
	 */
	private void _knobCutoffModulatorEnvelopeBeginStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobCutoffModulatorEnvelopeBeginStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorEnvelopeBegin(_knobCutoffModulatorEnvelopeBegin.getFloatValue());
		}
	}//GEN-LAST:event__knobCutoffModulatorEnvelopeBeginStateChanged

	/**
	 * Index 1 is Filter 2 for the constant source.
	 */
	private void _chkConstRandomCutoffApply2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkConstRandomCutoffApply2ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setConstRandomCutoffToFilter(1, _chkConstRandomCutoffApply2.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkConstRandomCutoffApply2ActionPerformed

	/**
	 * Index 0 is Filter 1 for the constant source.
	 */
	private void _chkConstRandomCutoffApply1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkConstRandomCutoffApply1ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setConstRandomCutoffToFilter(0, _chkConstRandomCutoffApply1.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkConstRandomCutoffApply1ActionPerformed

	/**
	 * Index 1 is Filter 2 for the stepping source.
	 */
	private void _chkStepRandomCutoffApply2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomCutoffApply2ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffToFilter(1, _chkStepRandomCutoffApply2.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkStepRandomCutoffApply2ActionPerformed

	/**
	 * Index 0 is Filter 1 for the stepping source.
	 */
	private void _chkStepRandomCutoffApply1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomCutoffApply1ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffToFilter(0, _chkStepRandomCutoffApply1.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkStepRandomCutoffApply1ActionPerformed

	/**
	 * Index 1 is Filter 2 for the modulator.
	 */
	private void _chkCutoffModulatorApply2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkCutoffModulatorApply2ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorToFilter(1, _chkCutoffModulatorApply2.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkCutoffModulatorApply2ActionPerformed

	/**
	 * Index 0 is Filter 1 for the modulator.
	 */
	private void _chkCutoffModulatorApply1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkCutoffModulatorApply1ActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorToFilter(0, _chkCutoffModulatorApply1.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkCutoffModulatorApply1ActionPerformed

	/**
	 * The pulse-width target counts in the modulator's any-target test exactly like the three
	 * filters.
	 */
	private void _chkPWModulatorApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkPWModulatorApplyActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorToPW(_chkPWModulatorApply.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkPWModulatorApplyActionPerformed

	/**
	 * The pulse-width target counts in the stepping source's any-target test.
	 */
	private void _chkStepRandomPWApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkStepRandomPWApplyActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setStepRandomCutoffToPW(_chkStepRandomPWApply.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkStepRandomPWApplyActionPerformed

	/**
	 * The pulse-width target counts in the constant source's any-target test.
	 */
	private void _chkConstRandomPWApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkConstRandomPWApplyActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setConstRandomCutoffToPW(_chkConstRandomPWApply.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkConstRandomPWApplyActionPerformed

	/**
	 * Writes the flag only; no other control depends on it.
	 */
	private void _chkSameRandomForConstantCutoffActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkSameRandomForConstantCutoffActionPerformed
		if (!_locked) {
			_bridgeToModifiers.setSameRandomForConstantCutoff(_chkSameRandomForConstantCutoff.isSelected());
		}
	}//GEN-LAST:event__chkSameRandomForConstantCutoffActionPerformed

	/**
	 * Writes the phase; the knob is disabled unless shape sync is on, so users can only change it
	 * then.
	 */
	private void _knobCutoffModulatorInitialPhaseStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobCutoffModulatorInitialPhaseStateChanged
		if (!_locked) {
			_bridgeToModifiers.setCutoffModulatorInitialPhase(_knobCutoffModulatorInitialPhase.getFloatValue());
		}
	}//GEN-LAST:event__knobCutoffModulatorInitialPhaseStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox _chkConstRandomCutoffApply1;
    /**
     * Check boxes of the three Apply rows, one group per modifier, each with filter indices 0 to 2
     * plus pulse width.
     */
    private JCheckBox _chkConstRandomCutoffApply2;
    private JCheckBox _chkConstRandomCutoffApply3;
    private JCheckBox _chkConstRandomPWApply;
    private JCheckBox _chkCutoffModulatorApply1;
    private JCheckBox _chkCutoffModulatorApply2;
    private JCheckBox _chkCutoffModulatorApply3;
    private JCheckBox _chkCutoffModulatorShapeSync;
    private JCheckBox _chkPWModulatorApply;
    private JCheckBox _chkSameRandomForConstantCutoff;
    private JCheckBox _chkStepRandomCutoffApply1;
    private JCheckBox _chkStepRandomCutoffApply2;
    private JCheckBox _chkStepRandomCutoffApply3;
    private JCheckBox _chkStepRandomCutoffRandomSpeed;
    private JCheckBox _chkStepRandomCutoffSync;
    private JCheckBox _chkStepRandomPWApply;
    /**
     * Custom selectors that report their choice as an index through getSelectedIndex.
     */
    private EnvelopeProfile _cmbCutoffModulatorEnvelopeProfile;
    private ShapeSelector _cmbCutoffModulatorShape;
    private Knob _knobConstRandomCutoffLevel;
    private Knob _knobCutoffModulatorEnvelopeBegin;
    private Knob _knobCutoffModulatorEnvelopeEnd;
    private Knob _knobCutoffModulatorEnvelopeInterval;
    private Knob _knobCutoffModulatorFrequency;
    private Knob _knobCutoffModulatorInitialPhase;
    private Knob _knobStepRandomCutoffLevel;
    private Knob _knobStepRandomCutoffSpeed;
    private BorderedPanel _pnlConstRandomCutoff;
    private JPanel _pnlConstRandomCutoffApply1;
    private BorderedPanel _pnlCutoffModulator;
    private JPanel _pnlCutoffModulatorApply;
    private BorderedPanel _pnlCutoffModulatorEnvelope;
    private BorderedPanel _pnlCutoffModulatorFreq;
    private JPanel _pnlKeyboardOwner;
    private BorderedPanel _pnlStepRandomCutoff;
    private JPanel _pnlStepRandomCutoffApply;
    /**
     * jPanel1 is the top-level layout container and jPanel4 the right-hand column of random
     * groups.
     */
    private JPanel jPanel1;
    private JPanel jPanel4;
    // End of variables declaration//GEN-END:variables
    
	private final BridgeToModifiers _bridgeToModifiers;
	/**
	 * Raised by refreshControls and refreshEnability while they set controls; every handler
	 * returns without touching the bridge while it is true.
	 */
	private boolean _locked = false;
}
