/*
 * Edits the pitch modulation settings held in a BridgeToPitch: the quantize flags, the pitch
 * bender, stepping random pitch, a pitch envelope, and a vibrato (FM) generator with its own
 * intensity envelope. Data moves both ways through the bridge. refreshControls copies bridge state
 * into the knobs, checkboxes and selectors, and each control's listener writes its new value back
 * through a bridge setter. The shared _locked flag keeps these two directions apart, so controls
 * set from code do not echo their values back into the bridge. After any change that decides
 * whether dependent controls apply, refreshEnability recomputes which controls are enabled. A
 * keyboard panel from the caller is embedded in its own holder panel.
 */
package belvaTra.gui;

import rentato.knob.Knob;

import galderio.synthesizer.EnvelopeBei;

import belvaTra.ShapeGenerator;
import belvaTra.StepRandomGenerator;
import belvaTra.bridge.BridgeToPitch;

/**
 * Panel pro definici modulace výšky tónu.
 */
public class PnlPitch extends javax.swing.JPanel {

	/**
	 * Every handler writes to this bridge and refreshControls reads from it. It is assigned in the
	 * constructor before initComponents registers any listener, so it is set by the time a handler
	 * can run.
	 */
	private final BridgeToPitch _bridgeToPitch;
	/**
	 * While true, every control handler ignores its event. It is a plain flag, not a counter:
	 * refreshControls and refreshEnability both set it and clear it, so a nested pair would unlock
	 * at the first clear.
	 */
	private boolean _locked = false;

	/**
	 * Konstruktor.
	 *
	 * @param bridgeToPitch most do modulu, který modifikuje výšku tónu
	 * @param pnlKeyboard panel klávesnice
	 */
	public PnlPitch(BridgeToPitch bridgeToPitch, PnlKeyboard pnlKeyboard) {
		_bridgeToPitch = bridgeToPitch;
		// initComponents creates every control, including _pnlKeyboardOwner, so the keyboard can
		// only be added after this call. Until refreshControls runs, the controls show the
		// defaults from initComponents rather than the bridge's values.
		initComponents();
		// The holder uses BorderLayout, and add without a constraint puts the keyboard in the
		// center region.
		_pnlKeyboardOwner.add(pnlKeyboard);
	}

	/**
	 * Obnoví všechny prvky svých ovládacích prvků.
	 */
	public void refreshControls() {
		// Set before any control is touched, so change or action events fired by the setters below
		// reach handlers that return at once and do not push half-refreshed values into the
		// bridge.
		_locked = true;
		_chkQuantizePitch.setSelected(_bridgeToPitch.isQuantizePitch());
		_chkQuantizePitchBender.setSelected(_bridgeToPitch.isQuantizePitchBender());
		_knobPitchBenderRange.setFloatValue(_bridgeToPitch.getPitchBenderRangeInTones());
		StepRandomGenerator randomPitch = _bridgeToPitch.getRandomPitch();
		_knobRandomPitchLevel.setFloatValue(randomPitch.getLevel());
		// The speed knob is the time interval inverted: knob = 100 - round(interval / 88). An
		// interval of 2200 gives 25, so the knob shows 75; 0 gives 100; 8800 gives 0. Other
		// intervals are rounded: 2000 gives 22.73, then 23, then knob 77, and moving the knob
		// afterwards writes back 2024.
		_knobRandomPitchSpeed.setIntValue(100 - round(randomPitch.getTimeInterval() / 88f)); // highest value means lowest time difference
		_chkRandomPitchRandomSpeed.setSelected(randomPitch.isRandomSpeed());
		_chkRandomPitchSync.setSelected(_bridgeToPitch.isRandomPitchSync());
		// Begin, end, both random levels, interval and profile index all come from this one
		// envelope object.
		EnvelopeBei pitchEnvelope = _bridgeToPitch.getPitchEnvelope();
		_knobPitchBegin.setFloatValue(pitchEnvelope.getBegin());
		_knobPitchEnd.setFloatValue(pitchEnvelope.getEnd());
		_knobPitchBeginRandom.setFloatValue(pitchEnvelope.getBeginRandomLevel());
		_knobPitchEndRandom.setFloatValue(pitchEnvelope.getEndRandomLevel());
		_knobPitchInterval.setFloatValue(pitchEnvelope.getInterval());
		_cmbPitchProfile.setSelectedIndex(pitchEnvelope.getProfile());
		_chkSameRandomForPitchEnvelope.setSelected(_bridgeToPitch.isSameRandomForPitchEnvelope());

		// The vibrato envelope values are read through the generator's envelope, but the enabled
		// flag comes from the bridge itself, and refreshEnability relies on the same bridge flag.
		ShapeGenerator vibratoGenerator = _bridgeToPitch.getVibratoGenerator();
		_knobVibratoEnvelopeBegin.setFloatValue(vibratoGenerator.getEnvelope().getBegin());
		_knobVibratoEnvelopeEnd.setFloatValue(vibratoGenerator.getEnvelope().getEnd());
		_knobVibratoEnvelopeInterval.setFloatValue(vibratoGenerator.getEnvelope().getInterval());
		_cmbVibratoEnvelopeProfile.setSelectedIndex(vibratoGenerator.getEnvelope().getProfile());
		_chkVibratoEnabled.setSelected(_bridgeToPitch.isVibratoEnabled());
		// The frequency knob can only show entries of VIBRATO_FREQUENCIES, so a stored frequency
		// is shown as the nearest entry. For example, 6.4 Hz selects 6.5 (distance 0.1 against 0.2
		// for 6.2), and 6.3 Hz selects 6.2.
		selectKnobNearest(_knobVibratoFrequency, vibratoGenerator.getManualFrequency());
		_chkVibratoShapeSync.setSelected(vibratoGenerator.isShapeToEnvelopeSync());
		_cmbVibratoShape.setSelectedIndex(vibratoGenerator.getShape());
		_knobVibratoInitialPhase.setFloatValue(vibratoGenerator.getInitialPhase());

		// Cleared before refreshEnability, which sets and clears the lock itself. Enablement is
		// then computed from the knob positions and bridge flags just loaded.
		_locked = false;
		refreshEnability();
	}

	/**
	 * Vybere ve specifickém knobu tu uživatelskou hodnotu, která je nejblíž zadané.
	 * @param knob knob prohledávaný
	 * @param value hledaná hodnota
	 */
	static void selectKnobNearest(Knob knob, float value) {
		// A linear scan over every user value, so the order of the list does not affect the
		// result. Starting minE at 1E38 lets the first finite distance replace it.
		float minE = 1E38f;
		Object found = null;
		for (Object o : knob.getUserValues()) {
			// Each user value is cast to Float, so only knobs whose user values are Float objects
			// can be searched. The VIBRATO_FREQUENCIES entries are float literals boxed as Float.
			float e = Math.abs(((Float)o)-value);
			// A strict comparison keeps the earlier entry when two entries are exactly equally
			// distant.
			if (e < minE) {
				minE = e;
				found = o;
			}
		}
		// found stays null when the knob has no user values, or when value is NaN because every
		// comparison with NaN is false. In both cases the current selection is left as it was.
		if (found != null)
			knob.setSelectedUserValue(found);
	}

	/**
	 * Projde všechny svoje ovládací prvky a zakáže či povolí jejich
	 * editovací schopnost podle stavu odpovídajícího parametru.
	 */
	private void refreshEnability() {
		// Takes the same lock as refreshControls. Because it always clears _locked on exit, it
		// must only be called when no outer locked section is still in progress. refreshControls
		// calls it only after unlocking.
		_locked = true;
		// The decision uses the knob's int position, not its float value. A random level at
		// position 0 disables the speed knob, the random-speed checkbox and the sync checkbox.
		boolean enabled = _knobRandomPitchLevel.getIntValue() != 0;
		_knobRandomPitchSpeed.setEnabled(enabled);
		_chkRandomPitchRandomSpeed.setEnabled(enabled);
		_chkRandomPitchSync.setEnabled(enabled);
		// With the pitch envelope interval at position 0, the begin level, begin random and
		// profile are disabled. The end level and end random knobs stay enabled.
		enabled = _knobPitchInterval.getIntValue() != 0;
		_knobPitchBegin.setEnabled(enabled);
		_knobPitchBeginRandom.setEnabled(enabled);
		_cmbPitchProfile.setEnabled(enabled);
		// The vibrato flag is read from the bridge, not from _chkVibratoEnabled, so the checkbox
		// handler must store the new state in the bridge before calling this method.
		enabled = _bridgeToPitch.isVibratoEnabled();
		_knobVibratoEnvelopeEnd.setEnabled(enabled);
		_knobVibratoEnvelopeInterval.setEnabled(enabled);
		_knobVibratoFrequency.setEnabled(enabled);
		_chkVibratoShapeSync.setEnabled(enabled);
		_cmbVibratoShape.setEnabled(enabled);
		// Initial phase needs both vibrato enabled and shape sync on, with the sync flag read from
		// the bridge's generator. The non-short-circuit & on two booleans gives the same result as
		// &&.
		_knobVibratoInitialPhase.setEnabled(enabled & _bridgeToPitch.getVibratoGenerator().isShapeToEnvelopeSync());
		// Begin level and envelope profile also need a nonzero vibrato envelope interval, while
		// end level and interval depend only on the vibrato flag. For example, with vibrato on and
		// interval 0, end and interval are enabled but begin and profile are disabled.
		enabled &= (_knobVibratoEnvelopeInterval.getIntValue() != 0);
		_knobVibratoEnvelopeBegin.setEnabled(enabled);
		_cmbVibratoEnvelopeProfile.setEnabled(enabled);
		_locked = false;
	}

	/**
	 * @return knob ladicí kolečko
	 */
	public Knob getKnobPitchBender() {
		// Returned so code outside the panel can read or move the knob. Any change event it fires
		// runs through _knobPitchBenderStateChanged and reaches the bridge unless the panel is
		// locked. refreshControls never sets this knob.
		return _knobPitchBender;
	}

	/**
	 * @return knob počátek obálky výšky tónu
	 */
	public Knob getKnobPitchBegin() {
		// Any change event on this knob goes through _knobPitchBeginStateChanged, so moving it
		// from outside also updates the bridge's envelope begin level unless the panel is locked.
		return _knobPitchBegin;
	}

	/**
	 * @return knob konec obálky výšky tónu
	 */
	public Knob getKnobPitchEnd() {
		// Changes made through this reference reach the bridge via _knobPitchEndStateChanged,
		// under the same _locked rule as user edits.
		return _knobPitchEnd;
	}

	/**
	 * @return knob interval obálky výšky tónu
	 */
	public Knob getKnobPitchInterval() {
		// Changes to this knob pass through _knobPitchIntervalStateChanged, which also reruns
		// refreshEnability, so begin-level controls follow its position.
		return _knobPitchInterval;
	}

	/**
	 * @return knob konec obálky vibráta
	 */
	public Knob getKnobVibratoEnvelopeEnd() {
		// Changes to this knob go to the bridge through _knobVibratoEnvelopeEndStateChanged unless
		// the panel is locked.
		return _knobVibratoEnvelopeEnd;
	}

	/**
	 * @return knob frekvence vibráta
	 */
	public Knob getKnobVibratoFrequency() {
		// This knob's int position indexes VIBRATO_FREQUENCIES. Its handler forwards the selected
		// Float entry, not the int position.
		return _knobVibratoFrequency;
	}

	/**
	 * Zaokrouhlí float na nejbližší integer
	 */
	private static int round(float a) {
		// Rounds half away from zero, because the int cast truncates toward zero: 2.5 gives 3, 2.4
		// gives 2, -2.5 gives -3, -2.4 gives -2. In this class it is used only for the random
		// speed mapping in refreshControls.
		if (a >= 0)
			return (int) (a + 0.5f);
		else
			return (int) (a - 0.5f);
	}

	/**
	 * Builds the nesting this, then jPanel2, then the pitch section, keyboard holder and vibrato
	 * section, each with bordered subpanels. The listeners registered here are live from
	 * construction on, and each one checks _locked before forwarding.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		java.awt.GridBagConstraints gridBagConstraints;

		jPanel2 = new javax.swing.JPanel();
		_pnlPitch = new rentato.borderedPanel.BorderedPanel();
		_chkQuantizePitch = new javax.swing.JCheckBox();
		_pnlRandomPitch = new rentato.borderedPanel.BorderedPanel();
		_chkRandomPitchSync = new javax.swing.JCheckBox();
		_chkRandomPitchRandomSpeed = new javax.swing.JCheckBox();
		_knobRandomPitchLevel = new rentato.knob.Knob();
		_knobRandomPitchSpeed = new rentato.knob.Knob();
		_pnlPitchEnvelope = new rentato.borderedPanel.BorderedPanel();
		_knobPitchBegin = new rentato.knob.Knob();
		_knobPitchEnd = new rentato.knob.Knob();
		_knobPitchInterval = new rentato.knob.Knob();
		_knobPitchBeginRandom = new rentato.knob.Knob();
		_knobPitchEndRandom = new rentato.knob.Knob();
		_cmbPitchProfile = new rentato.envelopeProfile.EnvelopeProfile();
		_chkSameRandomForPitchEnvelope = new javax.swing.JCheckBox();
		_pnlPitchBender = new rentato.borderedPanel.BorderedPanel();
		_knobPitchBender = new rentato.knob.Knob();
		_knobPitchBenderRange = new rentato.knob.Knob();
		_chkQuantizePitchBender = new javax.swing.JCheckBox();
		_pnlKeyboardOwner = new javax.swing.JPanel();
		_pnlVibrato = new rentato.borderedPanel.BorderedPanel();
		_chkVibratoEnabled = new javax.swing.JCheckBox();
		_pnlVibratoEnvelope = new rentato.borderedPanel.BorderedPanel();
		_knobVibratoEnvelopeBegin = new rentato.knob.Knob();
		_knobVibratoEnvelopeEnd = new rentato.knob.Knob();
		_knobVibratoEnvelopeInterval = new rentato.knob.Knob();
		_cmbVibratoEnvelopeProfile = new rentato.envelopeProfile.EnvelopeProfile();
		_pnlVibratoFreq = new rentato.borderedPanel.BorderedPanel();
		_knobVibratoFrequency = new rentato.knob.Knob();
		_chkVibratoShapeSync = new javax.swing.JCheckBox();
		_cmbVibratoShape = new rentato.shapeSelector.ShapeSelector();
		_knobVibratoInitialPhase = new rentato.knob.Knob();

		// Nonopaque panels at each level let the parent's background show through.
		setOpaque(false);
		setLayout(new java.awt.GridBagLayout());

		jPanel2.setOpaque(false);
		jPanel2.setLayout(new java.awt.GridBagLayout());

		// Every bordered section uses the same style: PnlMain's border and title colors, line
		// thickness 2 and corner radius 3.
		_pnlPitch.setLineColor(PnlMain.BORDER_COLOR);
		_pnlPitch.setLineThickness(2);
		_pnlPitch.setRoundedCorners(3);
		_pnlPitch.setTitle("Pitch");
		_pnlPitch.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlPitch.setLayout(new java.awt.GridBagLayout());

		// Font style 0 is Font.PLAIN. All checkboxes in this panel use 10-point Dialog.
		_chkQuantizePitch.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkQuantizePitch.setText("Quantize pitch (tone, stepping random pitch, portamento)");
		_chkQuantizePitch.setFocusable(false);
		_chkQuantizePitch.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// The size is fixed at 21x19, but the HORIZONTAL fill in the constraints below can still
		// widen the checkbox across its cell.
		_chkQuantizePitch.setMaximumSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitch.setMinimumSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitch.setOpaque(false);
		_chkQuantizePitch.setPreferredSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkQuantizePitchActionPerformed(evt);
			}
		});

		// Rows of _pnlPitch follow gridy, not the order of the add calls: 0 quantize pitch, 1
		// quantize bender, 2 pitch bender section, 3 random pitch section, 4 pitch envelope
		// section.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlPitch.add(_chkQuantizePitch, gridBagConstraints);

		_pnlRandomPitch.setLineColor(PnlMain.BORDER_COLOR);
		_pnlRandomPitch.setLineThickness(2);
		_pnlRandomPitch.setRoundedCorners(3);
		_pnlRandomPitch.setTitle("Stepping random pitch");
		_pnlRandomPitch.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlRandomPitch.setLayout(new java.awt.GridBagLayout());

		_chkRandomPitchSync.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkRandomPitchSync.setText("Synchronize envelopes to this");
		_chkRandomPitchSync.setFocusable(false);
		_chkRandomPitchSync.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkRandomPitchSync.setOpaque(false);
		_chkRandomPitchSync.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkRandomPitchSyncActionPerformed(evt);
			}
		});

		// Within the random pitch section, both knobs span rows 0 and 1 in columns 0 and 1. The
		// two checkboxes stack in column 2, with random speed in row 0 and sync in row 1.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlRandomPitch.add(_chkRandomPitchSync, gridBagConstraints);

		_chkRandomPitchRandomSpeed.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkRandomPitchRandomSpeed.setText("Random speed");
		_chkRandomPitchRandomSpeed.setFocusable(false);
		_chkRandomPitchRandomSpeed.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkRandomPitchRandomSpeed.setMaximumSize(new java.awt.Dimension(100, 19));
		_chkRandomPitchRandomSpeed.setMinimumSize(new java.awt.Dimension(100, 19));
		_chkRandomPitchRandomSpeed.setOpaque(false);
		_chkRandomPitchRandomSpeed.setPreferredSize(new java.awt.Dimension(100, 19));
		_chkRandomPitchRandomSpeed.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkRandomPitchRandomSpeedActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlRandomPitch.add(_chkRandomPitchRandomSpeed, gridBagConstraints);

		// The level knob runs up to 200 on a logarithmic scale with divider 50. Its int position
		// also gates three controls in refreshEnability, which is why its handler reruns that
		// method.
		_knobRandomPitchLevel.setDivider(50.0F);
		_knobRandomPitchLevel.setIntMaximum(200);
		_knobRandomPitchLevel.setLogarithmic(true);
		_knobRandomPitchLevel.setTitle("Level");
		_knobRandomPitchLevel.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobRandomPitchLevelStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlRandomPitch.add(_knobRandomPitchLevel, gridBagConstraints);

		// The handler reads this knob's int value through the (100 - v) * 88 mapping, so the
		// divider set here does not enter that computation.
		_knobRandomPitchSpeed.setDivider(0.01F);
		_knobRandomPitchSpeed.setTitle("Speed");
		_knobRandomPitchSpeed.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobRandomPitchSpeedStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlRandomPitch.add(_knobRandomPitchSpeed, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
		_pnlPitch.add(_pnlRandomPitch, gridBagConstraints);

		_pnlPitchEnvelope.setLineColor(PnlMain.BORDER_COLOR);
		_pnlPitchEnvelope.setLineThickness(2);
		_pnlPitchEnvelope.setRoundedCorners(3);
		_pnlPitchEnvelope.setTitle("Pitch envelope");
		_pnlPitchEnvelope.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlPitchEnvelope.setLayout(new java.awt.GridBagLayout());

		// The begin and end level knobs share one setup: int range -5000..5000, divider 1000,
		// divider2 10, one decimal, plus sign shown. Their handlers forward getFloatValue.
		_knobPitchBegin.setDecimalNumbersCount(1);
		_knobPitchBegin.setDisplayIntValue(false);
		_knobPitchBegin.setDisplayPlus(true);
		_knobPitchBegin.setDisplayDivider2Value(true);
		_knobPitchBegin.setDivider(1000.0F);
		_knobPitchBegin.setDivider2(10.0F);
		_knobPitchBegin.setIntMaximum(5000);
		_knobPitchBegin.setIntMinimum(-5000);
		_knobPitchBegin.setTitle("Begin level");
		_knobPitchBegin.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchBeginStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlPitchEnvelope.add(_knobPitchBegin, gridBagConstraints);

		_knobPitchEnd.setDecimalNumbersCount(1);
		_knobPitchEnd.setDisplayIntValue(false);
		_knobPitchEnd.setDisplayPlus(true);
		_knobPitchEnd.setDisplayDivider2Value(true);
		_knobPitchEnd.setDivider(1000.0F);
		_knobPitchEnd.setDivider2(10.0F);
		_knobPitchEnd.setIntMaximum(5000);
		_knobPitchEnd.setIntMinimum(-5000);
		_knobPitchEnd.setTitle("End level");
		_knobPitchEnd.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchEndStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 35);
		_pnlPitchEnvelope.add(_knobPitchEnd, gridBagConstraints);

		// The envelope interval is logarithmic over 0..400 with divider 20 and shown in seconds.
		// Its int position 0 is what disables the begin-level controls.
		_knobPitchInterval.setDecimalNumbersCount(3);
		_knobPitchInterval.setDisplayIntValue(false);
		_knobPitchInterval.setDivider(20.0F);
		_knobPitchInterval.setIntMaximum(400);
		_knobPitchInterval.setLogarithmic(true);
		_knobPitchInterval.setTitle("Time interval");
		_knobPitchInterval.setUnit(" s");
		_knobPitchInterval.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchIntervalStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
		_pnlPitchEnvelope.add(_knobPitchInterval, gridBagConstraints);

		// Both random-level knobs use int range 0..200 with divider 100, on a linear scale.
		_knobPitchBeginRandom.setDivider(100.0F);
		_knobPitchBeginRandom.setIntMaximum(200);
		_knobPitchBeginRandom.setTitle("Random begin");
		_knobPitchBeginRandom.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchBeginRandomStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlPitchEnvelope.add(_knobPitchBeginRandom, gridBagConstraints);

		_knobPitchEndRandom.setDivider(100.0F);
		_knobPitchEndRandom.setIntMaximum(200);
		_knobPitchEndRandom.setTitle("Random end");
		_knobPitchEndRandom.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchEndRandomStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlPitchEnvelope.add(_knobPitchEndRandom, gridBagConstraints);

		// Envelope profile and shape selectors take a single listener through setChangeListener,
		// unlike the knobs' addChangeListener.
		_cmbPitchProfile.setChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_cmbPitchProfileStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
		_pnlPitchEnvelope.add(_cmbPitchProfile, gridBagConstraints);

		_chkSameRandomForPitchEnvelope.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkSameRandomForPitchEnvelope.setText("Same random for both layers");
		_chkSameRandomForPitchEnvelope.setFocusable(false);
		_chkSameRandomForPitchEnvelope.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		_chkSameRandomForPitchEnvelope.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkSameRandomForPitchEnvelope.setOpaque(false);
		_chkSameRandomForPitchEnvelope.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkSameRandomForPitchEnvelopeActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 3, 0, 0);
		_pnlPitchEnvelope.add(_chkSameRandomForPitchEnvelope, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 1, 1, 1);
		_pnlPitch.add(_pnlPitchEnvelope, gridBagConstraints);

		_pnlPitchBender.setLineColor(PnlMain.BORDER_COLOR);
		_pnlPitchBender.setLineThickness(2);
		_pnlPitchBender.setRoundedCorners(3);
		_pnlPitchBender.setTitle("Pitch bender");
		_pnlPitchBender.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlPitchBender.setLayout(new java.awt.GridBagLayout());

		// The bender knob hides its buttons, spans -1000..1000 with divider 1000 and unit percent,
		// and has returnToDefault switched on.
		_knobPitchBender.setButtonsVisible(false);
		_knobPitchBender.setDisplayIntValue(false);
		_knobPitchBender.setDisplayPlus(true);
		_knobPitchBender.setDisplayDivider2Value(true);
		_knobPitchBender.setDivider(1000.0F);
		_knobPitchBender.setDivider2(10.0F);
		_knobPitchBender.setIntMaximum(1000);
		_knobPitchBender.setIntMinimum(-1000);
		_knobPitchBender.setReturnToDefault(true);
		_knobPitchBender.setTitle("Pitch bender");
		_knobPitchBender.setUnit(" %");
		_knobPitchBender.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchBenderStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 20);
		_pnlPitchBender.add(_knobPitchBender, gridBagConstraints);

		// Default and current value 2 are set before the listener is added at the next step, so
		// building the panel does not send a bender range to the bridge. The int range is 0..12.
		_knobPitchBenderRange.setDefaultIntValue(2);
		_knobPitchBenderRange.setIntMaximum(12);
		_knobPitchBenderRange.setIntValue(2);
		_knobPitchBenderRange.setTitle("Tone range");
		_knobPitchBenderRange.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPitchBenderRangeStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlPitchBender.add(_knobPitchBenderRange, gridBagConstraints);

		// The bender section goes into row 2 of _pnlPitch, below both quantize checkboxes.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
		_pnlPitch.add(_pnlPitchBender, gridBagConstraints);

		_chkQuantizePitchBender.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkQuantizePitchBender.setText("Quantize pitch bender");
		_chkQuantizePitchBender.setFocusable(false);
		_chkQuantizePitchBender.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkQuantizePitchBender.setMaximumSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitchBender.setMinimumSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitchBender.setOpaque(false);
		_chkQuantizePitchBender.setPreferredSize(new java.awt.Dimension(21, 19));
		_chkQuantizePitchBender.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkQuantizePitchBenderActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlPitch.add(_chkQuantizePitchBender, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 1);
		jPanel2.add(_pnlPitch, gridBagConstraints);

		// BorderLayout, so the keyboard added by the constructor fills the holder.
		_pnlKeyboardOwner.setOpaque(false);
		_pnlKeyboardOwner.setLayout(new java.awt.BorderLayout());

		// The keyboard holder sits in row 1 of jPanel2, spans two columns, and has 15 px of space
		// above and below.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 0, 15, 0);
		jPanel2.add(_pnlKeyboardOwner, gridBagConstraints);

		_pnlVibrato.setLineColor(PnlMain.BORDER_COLOR);
		_pnlVibrato.setLineThickness(2);
		_pnlVibrato.setRoundedCorners(3);
		_pnlVibrato.setTitle("FM modulator (vibrato)");
		_pnlVibrato.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlVibrato.setLayout(new java.awt.GridBagLayout());

		_chkVibratoEnabled.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkVibratoEnabled.setText("Apply FM modulator");
		_chkVibratoEnabled.setFocusable(false);
		_chkVibratoEnabled.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkVibratoEnabled.setMaximumSize(new java.awt.Dimension(21, 19));
		_chkVibratoEnabled.setMinimumSize(new java.awt.Dimension(21, 19));
		_chkVibratoEnabled.setOpaque(false);
		_chkVibratoEnabled.setPreferredSize(new java.awt.Dimension(21, 19));
		_chkVibratoEnabled.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkVibratoEnabledActionPerformed(evt);
			}
		});

		// Vibrato section rows: 0 enable checkbox, 1 intensity envelope section, 2 frequency and
		// waveform section.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlVibrato.add(_chkVibratoEnabled, gridBagConstraints);

		_pnlVibratoEnvelope.setLineColor(PnlMain.BORDER_COLOR);
		_pnlVibratoEnvelope.setLineThickness(2);
		_pnlVibratoEnvelope.setRoundedCorners(3);
		_pnlVibratoEnvelope.setTitle("FM intensity envelope");
		_pnlVibratoEnvelope.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlVibratoEnvelope.setLayout(new java.awt.GridBagLayout());

		// Begin and end intensity knobs share an int range of 0..200, a logarithmic scale and
		// divider 200.
		_knobVibratoEnvelopeBegin.setDivider(200.0F);
		_knobVibratoEnvelopeBegin.setIntMaximum(200);
		_knobVibratoEnvelopeBegin.setLogarithmic(true);
		_knobVibratoEnvelopeBegin.setTitle("Begin level");
		_knobVibratoEnvelopeBegin.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVibratoEnvelopeBeginStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlVibratoEnvelope.add(_knobVibratoEnvelopeBegin, gridBagConstraints);

		_knobVibratoEnvelopeEnd.setDivider(200.0F);
		_knobVibratoEnvelopeEnd.setIntMaximum(200);
		_knobVibratoEnvelopeEnd.setLogarithmic(true);
		_knobVibratoEnvelopeEnd.setTitle("End level");
		_knobVibratoEnvelopeEnd.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVibratoEnvelopeEndStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlVibratoEnvelope.add(_knobVibratoEnvelopeEnd, gridBagConstraints);

		// No int maximum is set on the vibrato interval, so its range is the Knob default. Its int
		// position 0 disables the begin level and profile in refreshEnability.
		_knobVibratoEnvelopeInterval.setDecimalNumbersCount(2);
		_knobVibratoEnvelopeInterval.setDisplayIntValue(false);
		_knobVibratoEnvelopeInterval.setDivider(10.0F);
		_knobVibratoEnvelopeInterval.setLogarithmic(true);
		_knobVibratoEnvelopeInterval.setTitle("Time interval");
		_knobVibratoEnvelopeInterval.setUnit(" s");
		_knobVibratoEnvelopeInterval.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVibratoEnvelopeIntervalStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		_pnlVibratoEnvelope.add(_knobVibratoEnvelopeInterval, gridBagConstraints);

		_cmbVibratoEnvelopeProfile.setChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_cmbVibratoEnvelopeProfileStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
		_pnlVibratoEnvelope.add(_cmbVibratoEnvelopeProfile, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
		_pnlVibrato.add(_pnlVibratoEnvelope, gridBagConstraints);

		_pnlVibratoFreq.setLineColor(PnlMain.BORDER_COLOR);
		_pnlVibratoFreq.setLineThickness(2);
		_pnlVibratoFreq.setRoundedCorners(3);
		_pnlVibratoFreq.setTitle("FM frequency and waveform");
		_pnlVibratoFreq.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlVibratoFreq.setLayout(new java.awt.GridBagLayout());

		// The int range 0..length-1 makes each position an index into VIBRATO_FREQUENCIES, with
		// the entries displayed instead of the int. The table rises from 0 to 6 Hz in 0.1 steps,
		// then in coarser steps up to 200 Hz.
		_knobVibratoFrequency.setDecimalNumbersCount(0);
		_knobVibratoFrequency.setDisplayIntValue(false);
		_knobVibratoFrequency.setDisplayUserValues(true);
		_knobVibratoFrequency.setIntMaximum(VIBRATO_FREQUENCIES.length - 1);
		_knobVibratoFrequency.setTitle("Frequency");
		_knobVibratoFrequency.setUnit(" Hz");
		_knobVibratoFrequency.setUserValues(VIBRATO_FREQUENCIES);
		_knobVibratoFrequency.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVibratoFrequencyStateChanged(evt);
			}
		});

		// Column 0 holds the frequency knob and column 2 the initial phase knob, both spanning two
		// rows. Column 1 stacks the shape selector in row 0 over the sync checkbox in row 1.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
		_pnlVibratoFreq.add(_knobVibratoFrequency, gridBagConstraints);

		_chkVibratoShapeSync.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkVibratoShapeSync.setText("Synchronize to envelope start");
		_chkVibratoShapeSync.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkVibratoShapeSync.setFocusable(false);
		_chkVibratoShapeSync.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkVibratoShapeSync.setMaximumSize(new java.awt.Dimension(21, 19));
		_chkVibratoShapeSync.setMinimumSize(new java.awt.Dimension(170, 19));
		_chkVibratoShapeSync.setOpaque(false);
		_chkVibratoShapeSync.setPreferredSize(new java.awt.Dimension(170, 19));
		_chkVibratoShapeSync.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkVibratoShapeSyncActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 0, 0);
		_pnlVibratoFreq.add(_chkVibratoShapeSync, gridBagConstraints);

		_cmbVibratoShape.setSize(new java.awt.Dimension(60, 36));
		_cmbVibratoShape.setTitle("Shape:");
		_cmbVibratoShape.setChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_cmbVibratoShapeStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
		_pnlVibratoFreq.add(_cmbVibratoShape, gridBagConstraints);

		// Initial phase uses int range 0..199 with divider 200 and divider2 2, shown with one
		// decimal in percent.
		_knobVibratoInitialPhase.setDecimalNumbersCount(1);
		_knobVibratoInitialPhase.setDisplayIntValue(false);
		_knobVibratoInitialPhase.setDisplayDivider2Value(true);
		_knobVibratoInitialPhase.setDivider(200.0F);
		_knobVibratoInitialPhase.setDivider2(2.0F);
		_knobVibratoInitialPhase.setIntMaximum(199);
		_knobVibratoInitialPhase.setTitle("Initial phase");
		_knobVibratoInitialPhase.setUnit(" %");
		_knobVibratoInitialPhase.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVibratoInitialPhaseStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
		_pnlVibratoFreq.add(_knobVibratoInitialPhase, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 1, 1, 1);
		_pnlVibrato.add(_pnlVibratoFreq, gridBagConstraints);

		// gridx and gridy are left at their GridBagConstraints defaults here, unlike the explicit
		// cells used for the pitch section and keyboard holder.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 1);
		jPanel2.add(_pnlVibrato, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// jPanel2 fills the width of this panel, anchored to the southwest.
		add(jPanel2, gridBagConstraints);

	}//GEN-END:initComponents

	private void _cmbPitchProfileStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__cmbPitchProfileStateChanged
		// Only the profile index is forwarded. A profile change does not alter enablement, so
		// refreshEnability is not called.
		if (!_locked)
			_bridgeToPitch.setPitchEnvelopeProfile(_cmbPitchProfile.getSelectedIndex());
	}//GEN-LAST:event__cmbPitchProfileStateChanged

	private void _knobPitchIntervalStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchIntervalStateChanged
		// Store first, then refresh: enablement of the begin-level controls depends on this knob's
		// new int position.
		if (!_locked) {
			_bridgeToPitch.setPitchEnvelopeInterval(_knobPitchInterval.getFloatValue());
			refreshEnability();
		}
	}//GEN-LAST:event__knobPitchIntervalStateChanged

	private void _knobPitchEndRandomStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchEndRandomStateChanged
		if (!_locked) {
			// Forwarded as is. The end random level has no dependent controls.
			_bridgeToPitch.setPitchEnvelopeEndRandomLevel(_knobPitchEndRandom.getFloatValue());
		}
	}//GEN-LAST:event__knobPitchEndRandomStateChanged

	private void _knobPitchBeginRandomStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchBeginRandomStateChanged
		if (!_locked) {
			// The begin random knob is among the controls disabled while the pitch interval is 0,
			// but its handler itself still forwards whenever it runs unlocked.
			_bridgeToPitch.setPitchEnvelopeBeginRandomLevel(_knobPitchBeginRandom.getFloatValue());
		}
	}//GEN-LAST:event__knobPitchBeginRandomStateChanged

	private void _knobPitchEndStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchEndStateChanged
		if (!_locked) {
			// The end level stays editable even with a zero interval, and is forwarded directly.
			_bridgeToPitch.setPitchEnvelopeEnd(_knobPitchEnd.getFloatValue());
		}
	}//GEN-LAST:event__knobPitchEndStateChanged

	private void _knobPitchBeginStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchBeginStateChanged
		if (!_locked) {
			// The begin level's float value is forwarded; enablement of this knob is decided
			// elsewhere.
			_bridgeToPitch.setPitchEnvelopeBegin(_knobPitchBegin.getFloatValue());
		}
	}//GEN-LAST:event__knobPitchBeginStateChanged

	private void _knobRandomPitchSpeedStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobRandomPitchSpeedStateChanged
		if (!_locked) {
			// The inverse of the mapping in refreshControls: knob 75 gives (100 - 75) * 88 = 2200,
			// knob 100 gives 0, knob 0 gives 8800. The value passed is always a multiple of 88.
			_bridgeToPitch.setRandomPitchSpeed((100 - _knobRandomPitchSpeed.getIntValue()) * 88);
		}
	}//GEN-LAST:event__knobRandomPitchSpeedStateChanged

	private void _knobRandomPitchLevelStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobRandomPitchLevelStateChanged
		if (!_locked) {
			// The level is stored before refreshEnability reruns, because moving to or from
			// position 0 toggles the speed and sync controls.
			_bridgeToPitch.setRandomPitchLevel(_knobRandomPitchLevel.getFloatValue());
			refreshEnability();
		}
	}//GEN-LAST:event__knobRandomPitchLevelStateChanged

	private void _chkRandomPitchRandomSpeedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkRandomPitchRandomSpeedActionPerformed
		if (!_locked) {
			// Forwards the checkbox state. refreshControls reads this value back from the
			// StepRandomGenerator, not from the bridge.
			_bridgeToPitch.setRandomPitchRandomSpeed(_chkRandomPitchRandomSpeed.isSelected());
		}
	}//GEN-LAST:event__chkRandomPitchRandomSpeedActionPerformed

	private void _chkRandomPitchSyncActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkRandomPitchSyncActionPerformed
		if (!_locked) {
			// The sync flag is saved in the bridge and read back by refreshControls through
			// isRandomPitchSync.
			_bridgeToPitch.setRandomPitchSync(_chkRandomPitchSync.isSelected());
		}
	}//GEN-LAST:event__chkRandomPitchSyncActionPerformed

	private void _knobPitchBenderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchBenderStateChanged
		// Every unlocked bender movement goes straight to the bridge. Nothing in this class reads
		// it back.
		if (!_locked)
			_bridgeToPitch.setPitchBender(_knobPitchBender.getFloatValue());
	}//GEN-LAST:event__knobPitchBenderStateChanged

	private void _knobPitchBenderRangeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobPitchBenderRangeStateChanged
		// Float value of the 0..12 range knob, read back by refreshControls through
		// getPitchBenderRangeInTones.
		if (!_locked)
			_bridgeToPitch.setPitchBenderRangeInTones(_knobPitchBenderRange.getFloatValue());
	}//GEN-LAST:event__knobPitchBenderRangeStateChanged

	private void _knobVibratoEnvelopeBeginStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobVibratoEnvelopeBeginStateChanged
		// Forwards the intensity begin level without touching enablement.
		if (!_locked)
			_bridgeToPitch.setVibratoEnvelopeBegin(_knobVibratoEnvelopeBegin.getFloatValue());
	}//GEN-LAST:event__knobVibratoEnvelopeBeginStateChanged

	private void _knobVibratoEnvelopeEndStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobVibratoEnvelopeEndStateChanged
		// Forwards the intensity end level. This knob is enabled whenever vibrato is enabled,
		// regardless of the interval.
		if (!_locked)
			_bridgeToPitch.setVibratoEnvelopeEnd(_knobVibratoEnvelopeEnd.getFloatValue());
	}//GEN-LAST:event__knobVibratoEnvelopeEndStateChanged

	private void _knobVibratoEnvelopeIntervalStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobVibratoEnvelopeIntervalStateChanged
		if (!_locked) {
			// Stored before refreshEnability, since moving the interval to or from position 0
			// toggles the begin level and profile.
			_bridgeToPitch.setVibratoEnvelopeInterval(_knobVibratoEnvelopeInterval.getFloatValue());
			refreshEnability();
		}
	}//GEN-LAST:event__knobVibratoEnvelopeIntervalStateChanged

	private void _cmbVibratoEnvelopeProfileStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__cmbVibratoEnvelopeProfileStateChanged
		// Forwards the selected index, which refreshControls later restores with setSelectedIndex.
		if (!_locked)
			_bridgeToPitch.setVibratoEnvelopeProfile(_cmbVibratoEnvelopeProfile.getSelectedIndex());
	}//GEN-LAST:event__cmbVibratoEnvelopeProfileStateChanged

	private void _chkVibratoEnabledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkVibratoEnabledActionPerformed
		if (!_locked) {
			// The bridge must hold the new flag before refreshEnability runs, because that method
			// reads isVibratoEnabled from the bridge rather than from this checkbox.
			_bridgeToPitch.setVibratoEnabled(_chkVibratoEnabled.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkVibratoEnabledActionPerformed

	private void _knobVibratoFrequencyStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobVibratoFrequencyStateChanged
		// The selected user value is an entry of VIBRATO_FREQUENCIES and is cast to Float.
		// refreshControls restores it by nearest match, so values outside the table are not
		// reproduced exactly.
		if (!_locked)
			_bridgeToPitch.setVibratoFrequency((Float) _knobVibratoFrequency.getSelectedUserValue());
	}//GEN-LAST:event__knobVibratoFrequencyStateChanged

	private void _chkVibratoShapeSyncActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkVibratoShapeSyncActionPerformed
		if (!_locked) {
			// Stored before refreshEnability, which reads the sync flag from the bridge's vibrato
			// generator to enable or disable the initial phase knob.
			_bridgeToPitch.setVibratoShapeSync(_chkVibratoShapeSync.isSelected());
			refreshEnability();
		}
	}//GEN-LAST:event__chkVibratoShapeSyncActionPerformed

	private void _cmbVibratoShapeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__cmbVibratoShapeStateChanged
		// Forwards the selected waveform index, restored by refreshControls through getShape.
		if (!_locked)
			_bridgeToPitch.setVibratoShape(_cmbVibratoShape.getSelectedIndex());
	}//GEN-LAST:event__cmbVibratoShapeStateChanged

	private void _chkQuantizePitchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkQuantizePitchActionPerformed
		// Forwards the checkbox state; no other control depends on it.
		if (!_locked)
			_bridgeToPitch.setQuantizePitch(_chkQuantizePitch.isSelected());
	}//GEN-LAST:event__chkQuantizePitchActionPerformed

	private void _chkQuantizePitchBenderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkQuantizePitchBenderActionPerformed
		// The bender quantize flag is independent of the bender knob's own range and position.
		if (!_locked)
			_bridgeToPitch.setQuantizePitchBender(_chkQuantizePitchBender.isSelected());
	}//GEN-LAST:event__chkQuantizePitchBenderActionPerformed

	private void _chkSameRandomForPitchEnvelopeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__chkSameRandomForPitchEnvelopeActionPerformed
		// Forwards the shared-random flag, read back by refreshControls through
		// isSameRandomForPitchEnvelope.
		if (!_locked)
			_bridgeToPitch.setSameRandomForPitchEnvelope(_chkSameRandomForPitchEnvelope.isSelected());
	}//GEN-LAST:event__chkSameRandomForPitchEnvelopeActionPerformed

	private void _knobVibratoInitialPhaseStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event__knobVibratoInitialPhaseStateChanged
		// Forwards the phase whenever unlocked, even though refreshEnability disables this knob
		// unless shape sync is on.
		if (!_locked)
			_bridgeToPitch.setVibratoInitialPhase(_knobVibratoInitialPhase.getFloatValue());
	}//GEN-LAST:event__knobVibratoInitialPhaseStateChanged
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox _chkQuantizePitch;
	private javax.swing.JCheckBox _chkQuantizePitchBender;
	private javax.swing.JCheckBox _chkRandomPitchRandomSpeed;
	private javax.swing.JCheckBox _chkRandomPitchSync;
	private javax.swing.JCheckBox _chkSameRandomForPitchEnvelope;
	private javax.swing.JCheckBox _chkVibratoEnabled;
	private javax.swing.JCheckBox _chkVibratoShapeSync;
	private rentato.envelopeProfile.EnvelopeProfile _cmbPitchProfile;
	private rentato.envelopeProfile.EnvelopeProfile _cmbVibratoEnvelopeProfile;
	private rentato.shapeSelector.ShapeSelector _cmbVibratoShape;
	private rentato.knob.Knob _knobPitchBegin;
	private rentato.knob.Knob _knobPitchBeginRandom;
	private rentato.knob.Knob _knobPitchBender;
	private rentato.knob.Knob _knobPitchBenderRange;
	private rentato.knob.Knob _knobPitchEnd;
	private rentato.knob.Knob _knobPitchEndRandom;
	private rentato.knob.Knob _knobPitchInterval;
	private rentato.knob.Knob _knobRandomPitchLevel;
	private rentato.knob.Knob _knobRandomPitchSpeed;
	private rentato.knob.Knob _knobVibratoEnvelopeBegin;
	private rentato.knob.Knob _knobVibratoEnvelopeEnd;
	private rentato.knob.Knob _knobVibratoEnvelopeInterval;
	private rentato.knob.Knob _knobVibratoFrequency;
	private rentato.knob.Knob _knobVibratoInitialPhase;
	/**
	 * An empty holder after initComponents. The constructor fills it with the caller's keyboard
	 * panel.
	 */
	private javax.swing.JPanel _pnlKeyboardOwner;
	private rentato.borderedPanel.BorderedPanel _pnlPitch;
	private rentato.borderedPanel.BorderedPanel _pnlPitchBender;
	private rentato.borderedPanel.BorderedPanel _pnlPitchEnvelope;
	private rentato.borderedPanel.BorderedPanel _pnlRandomPitch;
	private rentato.borderedPanel.BorderedPanel _pnlVibrato;
	private rentato.borderedPanel.BorderedPanel _pnlVibratoEnvelope;
	private rentato.borderedPanel.BorderedPanel _pnlVibratoFreq;
	/**
	 * An inner wrapper that carries the pitch section, keyboard holder and vibrato section inside
	 * this panel.
	 */
	private javax.swing.JPanel jPanel2;
	// End of variables declaration//GEN-END:variables

	final static Object[] VIBRATO_FREQUENCIES = new Object[]{
		// range 0 .. 6 Hz (0 .. 60)
		0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f,
		1f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f,
		2f, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.7f, 2.8f, 2.9f,
		3f, 3.1f, 3.2f, 3.3f, 3.4f, 3.5f, 3.6f, 3.7f, 3.8f, 3.9f,
		4f, 4.1f, 4.2f, 4.3f, 4.4f, 4.5f, 4.6f, 4.7f, 4.8f, 4.9f,
		5f, 5.1f, 5.2f, 5.3f, 5.4f, 5.5f, 5.6f, 5.7f, 5.8f, 5.9f,
		6f,
		// range 6.2 .. 14 Hz
		6.2f, 6.5f, 6.7f, 7f, 7.2f, 7.5f, 7.7f,
		8f, 8.2f, 8.4f, 8.7f, 8.9f,
		9.2f, 9.4f, 9.7f, 9.9f,
		10.1f, 10.4f, 10.6f, 10.9f,
		11.1f, 11.4f, 11.6f, 11.9f,
		12.1f, 12.3f, 12.6f, 12.8f,
		13.1f, 13.3f, 13.6f, 13.8f,
		14.0f,
		// range 14.6 .. 36.2 Hz
		 14.6f, 15.2f, 15.7f,
		 16.3f, 16.8f, 17.4f, 17.9f,
		 18.5f, 19.0f, 19.6f,
		 20.1f, 20.7f, 21.2f, 21.8f, 22.3f,
		 22.9f, 23.4f, 24.0f, 24.5f, 25.1f,
		 25.7f, 26.2f, 26.8f, 27.3f, 27.9f,
		 28.4f, 29.0f, 29.5f, 30.1f, 30.6f,
		 31.2f, 31.7f, 32.3f, 32.8f, 33.4f,
		 33.9f, 34.5f, 35.0f, 35.6f, 36.2f,
		// range 37.4 .. 86.3 Hz
		 37.4f, 38.7f,
		 40.0f, 41.2f, 42.4f, 43.7f,
		 44.9f, 46.2f, 47.4f, 48.7f,
		 50.0f, 51.2f, 52.4f, 53.7f,
		 55.0f, 56.2f, 57.5f, 58.7f,
		 60.0f, 61.2f, 62.5f, 63.7f,
		 65.0f, 66.2f, 67.5f, 68.7f,
		 70.0f, 71.2f, 72.5f, 73.8f,
		 75.0f, 76.3f, 77.5f, 78.8f,
		 80.0f, 81.3f, 82.5f, 83.8f,
		 85.0f, 86.3f,
		// range 89 .. 200 Hz
		 89.1f, 92.0f,
		 94.8f, 97.7f, 100.0f, 103.3f,
		 106.2f, 109.0f, 111.9f, 114.7f,
		 117.6f, 120.4f, 123.2f, 126.1f,
		 128.9f, 131.8f, 134.6f, 137.5f,
		 140.3f, 143.1f, 146.0f, 148.8f,
		 151.7f, 154.5f, 157.4f, 160.2f,
		 163.0f, 165.9f, 168.7f, 171.6f,
		 174.4f, 177.3f, 180.1f, 182.9f,
		 185.8f, 188.6f, 191.5f, 194.3f,
		 197.2f, 200f
	};
}
