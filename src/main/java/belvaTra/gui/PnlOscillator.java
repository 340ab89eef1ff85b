/*
 * Builds the oscillator settings panel of a synthesizer window and keeps it in step with a
 * BridgeToOsc object that holds the actual oscillator values. Values move in two directions: user
 * events reach the private handlers, which push the changed widget value into the bridge, while
 * refreshControls pulls every value from the bridge back into the widgets. The shared _locked flag
 * is raised during those pulls, so events fired by programmatic updates are ignored instead of
 * being written back to the bridge. After any change that alters which controls apply,
 * refreshEnability recomputes enabled states here, enables or disables two tabs of the main
 * panel's tab pane, and refreshes the filter panel. initComponents must run before anything
 * touches the widget fields, and the constructor does that first.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;

import galderio.noise.NoiseGenerator;
import galderio.oscillator.Oscillator;

import belvaTra.bridge.BridgeToOsc;

/**
 * Panel whose widgets mirror one BridgeToOsc; every handler checks _locked before writing, so code
 * that sets widgets from the bridge must hold the lock for the whole update.
 */
@SuppressWarnings("deprecation")
public class PnlOscillator extends JPanel {

    /**
     * The only route to oscillator state: handlers write into it, and refreshControls and
     * refreshEnability read from it.
     */
    private final BridgeToOsc _bridgeToOsc;

    /**
     * Owner panel, used for its tab pane (tabs 4 and 5 are enabled or disabled here) and for its
     * filter panel, which is refreshed after each enable pass.
     */
    private final PnlMain _pnlMain;

    /**
     * The keyboard panel is passed in rather than created, so this panel only hosts it and does
     * not own its state.
     */
    public PnlOscillator(BridgeToOsc bridgeToOsc, PnlKeyboard pnlKeyboard, PnlMain pnlMain) {
        // Fields are assigned before initComponents, though the generated layout code itself reads
        // neither of them.
        _pnlMain = pnlMain;
        _bridgeToOsc = bridgeToOsc;
        initComponents();

        // Runs after initComponents so this colour replaces the fixed one that initComponents
        // gives jPanel5.
        jPanel5.setBackground(PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND);
        // _pnlKeyboardOwner uses BorderLayout, and add without a constraint places the keyboard in
        // the CENTER region, so it fills the owner panel.
        _pnlKeyboardOwner.add(pnlKeyboard);
    }

    /**
     * Copies every oscillator value from the bridge into the widgets, then recomputes enabled
     * states. Call it whenever the bridge changes behind this panel's back, for example after
     * loading settings.
     */
    public void refreshControls() {
        // Lock first: setSelectedIndex on a JComboBox fires its action listeners, and knob changes
        // fire change listeners, so without the lock each assignment below would call a handler
        // that writes straight back into the bridge, and some handlers would also run
        // refreshEnability before every widget has its new value.
        _locked = true;

        // The two mode radios share _grpOscMode, so selecting one deselects the other; no
        // setSelected(false) is needed.
        if (_bridgeToOsc.isAdditiveOscillator())
            _chkAdditiveOsc.setSelected(true);
        else
            _chkWaveformOsc.setSelected(true);
        // The knob counts from 0 while the bridge octave is centred on 0, so 3 is added here and
        // subtracted again in _knobOctaveStateChanged. For example, bridge octave -1 shows as knob
        // 2, and turning the knob back to 2 stores -1 again.
        _knobOctave.setIntValue(_bridgeToOsc.getOctave() + 3);
        _knobTranspose.setIntValue(_bridgeToOsc.getTranspose());
        _knobDetune.setFloatValue(_bridgeToOsc.getDetune());
        _knobToneInfluence.setFloatValue(_bridgeToOsc.getToneInfluence());
        _knobWaveformVolume.setFloatValue(_bridgeToOsc.getWaveformVolume());
        _knobNoiseVolume.setFloatValue(_bridgeToOsc.getNoiseVolume());
        // PINK and BROWNIAN have their own radios; the default branch selects white for WHITE and
        // for any other noise type the bridge reports.
        switch (_bridgeToOsc.getNoiseType()) {
            case PINK:
                _chkNoisePink.setSelected(true);
                break;
            case BROWNIAN:
                _chkNoiseBrownian.setSelected(true);
                break;
            default:
                _chkNoiseWhite.setSelected(true);
                break;
        }

        _chkResetWaveformBeginning.setSelected(_bridgeToOsc.isResetWaveformBeginning());
        _chkLegato.setSelected(_bridgeToOsc.isLegato());
        _chkPortamento.setSelected(_bridgeToOsc.isPortamento());
        _chkPortamentoConstSpeed.setSelected(_bridgeToOsc.isPortamentoConstantSpeed());
        _knobPortamentoSpeed.setFloatValue(_bridgeToOsc.getPortamentoSpeed());
        _chkSyncLayer1ToLayer2.setSelected(_bridgeToOsc.isSyncLayer1ToLayer2());

        // Converts the waveform type into a combo index. The case order must match the entries of
        // the model set in initComponents ("Sine" at 0 up to "Double supersaw (14)" at 7) and the
        // reverse switch in _cmbWaveformShapeActionPerformed; i stays 0 (Sine) for a type that has
        // no case here.
        int i = 0;
        switch (_bridgeToOsc.getWaveformOfWaveformOscillator()) {
            case SINE:

                i = 0;
                break;

            case TRIANGLE:

                i = 1;
                break;

            case SQUARE:

                i = 2;
                break;

            case PULSE:

                i = 3;
                break;

            case SAW:

                i = 4;
                break;

            case DOUBLE_SAW:

                i = 5;
                break;

            case SUPERSAW:

                i = 6;
                break;

            case DOUBLE_SUPERSAW:

                i = 7;
                break;
        }
        // This fires the combo's action listener, but _locked is still true, so
        // _cmbWaveformShapeActionPerformed returns without touching the bridge.
        _cmbWaveformShape.setSelectedIndex(i);
        _knobSupersawDetune.setFloatValue(_bridgeToOsc.getWaveformOscillatorDetune());
        _knobManualPulseWidth.setFloatValue(_bridgeToOsc.getWaveformOscillatorManualPulseWidth());
        _knobVelSensPulseWidth.setFloatValue(_bridgeToOsc.getWaveformOscillatorVelSensPulseWidth());
        // Must be set before refreshEnability runs, because that method reads this knob's integer
        // value, not the bridge, to decide whether the envelope radios are enabled.
        _knobPWEnvelopeIntensity.setFloatValue(_bridgeToOsc.getEnvelopeToPulseWidth());
        // Index 0, 1 and 2 select envelope A, B and C, the same mapping that
        // _chkPWEnvelopeAActionPerformed uses when writing; any other value leaves whichever radio
        // was already selected.
        switch (_bridgeToOsc.getWhichPWEnvelope()) {
            case 0:
                _chkPWEnvelopeA.setSelected(true);
                break;
            case 1:
                _chkPWEnvelopeB.setSelected(true);
                break;
            case 2:
                _chkPWEnvelopeC.setSelected(true);
                break;
        }

        // The additive combo index is passed through unchanged, so its entries must stay in the
        // order the bridge uses for getWaveformOfAdditiveOscillator.
        _knobHarmonicCount.setIntValue(_bridgeToOsc.getHarmonicCount());
        _cmbAdditiveShape.setSelectedIndex(_bridgeToOsc.getWaveformOfAdditiveOscillator());
        _chkExactWaveformShape.setSelected(_bridgeToOsc.isExactWaveformShape());

        // Released before refreshEnability, which raises and lowers the lock itself; the enable
        // pass reads the values just set on the knobs.
        _locked = false;
        refreshEnability();
    }

    /**
     * Recomputes which controls are enabled from the bridge state and two knob values, and keeps
     * the main tab pane's selection on an enabled tab where the checks below catch it. Called
     * after every change that affects availability and at the end of refreshControls.
     */
    private void refreshEnability() {
        // Held for the whole pass so any events raised while tabs and controls change state cannot
        // reach the bridge.
        _locked = true;

        boolean b;

        // Additive indices 2 to 6 are the "Triangle" and four "Pulse" entries of the additive
        // combo, the shapes for which this first result enables the exact-shape checkbox.
        int waveform = _bridgeToOsc.getWaveformOfAdditiveOscillator();
        b = (waveform == 2) || (waveform == 3) || (waveform == 4) || (waveform == 5) || (waveform == 6);
        _chkExactWaveformShape.setEnabled(b);

        // From here b means "additive mode": the additive controls follow it, and the
        // waveform-oscillator controls follow its negation.
        b = _bridgeToOsc.isAdditiveOscillator();
        _knobHarmonicCount.setEnabled(b);
        jLabel42.setEnabled(b);
        _cmbAdditiveShape.setEnabled(b);
        _chkExactWaveformShape.setEnabled(b);
        _pnlAdditive.setEnabled(b);
        // Tab 4 of the main tab pane is available only in additive mode.
        _pnlMain._tabMain.setEnabledAt(4, b);

        // If the now-disabled tab 4 is showing, the selection moves to tab 3 so the user is not
        // left on a disabled tab.
        if ((!b) && (_pnlMain._tabMain.getSelectedIndex() == 4))
            _pnlMain._tabMain.setSelectedIndex(3);

        jLabel43.setEnabled(!b);
        _cmbWaveformShape.setEnabled(!b);

        // Supersaw detune applies only in waveform mode with SUPERSAW, DOUBLE_SUPERSAW or
        // DOUBLE_SAW; the & on booleans evaluates both sides but gives the same result as &&.
        boolean b2 =
            !b
                & (_bridgeToOsc.getWaveformOfWaveformOscillator() == Oscillator.Types.SUPERSAW
                    || _bridgeToOsc.getWaveformOfWaveformOscillator() == Oscillator.Types.DOUBLE_SUPERSAW || _bridgeToOsc
                    .getWaveformOfWaveformOscillator() == Oscillator.Types.DOUBLE_SAW);
        _knobSupersawDetune.setEnabled(b2);

        // The three pulse-width knobs apply only in waveform mode with the PULSE shape.
        b2 = !b & (_bridgeToOsc.getWaveformOfWaveformOscillator() == Oscillator.Types.PULSE);
        _knobManualPulseWidth.setEnabled(b2);
        _knobVelSensPulseWidth.setEnabled(b2);
        _knobPWEnvelopeIntensity.setEnabled(b2);

        // The envelope radios also need a non-zero intensity. With PULSE selected and the
        // intensity knob at 0 they are disabled; moving the knob to any other value enables them
        // through _knobPWEnvelopeIntensityStateChanged, which calls this method.
        b2 = b2 & (_knobPWEnvelopeIntensity.getIntValue() != 0);
        _chkPWEnvelopeA.setEnabled(b2);
        _chkPWEnvelopeB.setEnabled(b2);
        _chkPWEnvelopeC.setEnabled(b2);

        // b is narrowed to additive mode with additive index 9, the "Custom spectrum" entry, which
        // is the only case that enables tab 5.
        b = b & (_bridgeToOsc.getWaveformOfAdditiveOscillator() == 9);
        _pnlMain._tabMain.setEnabledAt(5, b);

        // When tab 5 is disabled and showing, the selection moves to tab 4.
        if ((!b) && (_pnlMain._tabMain.getSelectedIndex() == 5))
            _pnlMain._tabMain.setSelectedIndex(4);

        // The speed and constant-speed controls apply only with portamento on, and phase reset is
        // offered only with portamento off.
        b = _bridgeToOsc.isPortamento();
        _knobPortamentoSpeed.setEnabled(b);
        _chkPortamentoConstSpeed.setEnabled(b);
        _chkResetWaveformBeginning.setEnabled(!b);

        // Layer sync is offered only when the bridge reports more than one active layer.
        b = _bridgeToOsc.getActiveLayerCount() > 1;
        _chkSyncLayer1ToLayer2.setEnabled(b);

        // Reads the knob rather than the bridge; at integer value 0 the noise-colour radios are
        // disabled because they would have no effect.
        b = _knobNoiseVolume.getIntValue() != 0;
        _chkNoiseWhite.setEnabled(b);
        _chkNoisePink.setEnabled(b);
        _chkNoiseBrownian.setEnabled(b);

        // Every enable pass also refreshes the filter panel, so an oscillator change reaches that
        // panel too.
        _pnlMain.getPnlFilters().refreshControls();

        _locked = false;
    }

    /**
     * Returns the live knob instead of a value, so callers act on the same component this panel
     * listens to.
     */
    public Knob getKnobPortamentoSpeed() {
        return _knobPortamentoSpeed;
    }

    public Knob getKnobSupersawDetune() {
        return _knobSupersawDetune;
    }

    public Knob getKnobManualPulseWidth() {
        return _knobManualPulseWidth;
    }

    public Knob getKnobVelSensPulseWidth() {
        return _knobVelSensPulseWidth;
    }

    public Knob getKnobPWEnvelopeIntensity() {
        return _knobPWEnvelopeIntensity;
    }

    public Knob getKnobToneInfluence() {
        return _knobToneInfluence;
    }

    /**
     * Creates and lays out every widget and registers each control's listener. The raw JComboBox
     * and DefaultComboBoxModel uses cause unchecked warnings, which the annotation suppresses.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed">//GEN-BEGIN:initComponents
    private void initComponents() {
		// Three exclusive radio sets: _grpOscMode for oscillator mode, buttonGroup1 for the
		// pulse-width envelope, buttonGroup2 for noise colour.
		_grpOscMode = new ButtonGroup();
		buttonGroup1 = new ButtonGroup();
		buttonGroup2 = new ButtonGroup();
		jPanel2 = new JPanel();
		_pnlWaveformOsc = new BorderedPanel();
		_pnlWaveform1 = new JPanel();
		jLabel43 = new JLabel();
		_cmbWaveformShape = new JComboBox();
		_knobSupersawDetune = new Knob();
		_pnlPulseWidth = new BorderedPanel();
		_knobManualPulseWidth = new Knob();
		_knobVelSensPulseWidth = new Knob();
		jPanel5 = new JPanel();
		jPanel3 = new BorderedPanel();
		_chkPWEnvelopeA = new JRadioButton();
		_chkPWEnvelopeB = new JRadioButton();
		_knobPWEnvelopeIntensity = new Knob();
		_chkPWEnvelopeC = new JRadioButton();
		_pnlKeyboardOwner = new JPanel();
		_pnlAdditive = new BorderedPanel();
		_knobHarmonicCount = new Knob();
		_pnlWaveform = new JPanel();
		jLabel42 = new JLabel();
		_cmbAdditiveShape = new JComboBox();
		_chkExactWaveformShape = new JCheckBox();
		_pnlBasic = new BorderedPanel();
		_knobWaveformVolume = new Knob();
		_knobNoiseVolume = new Knob();
		jPanel1 = new JPanel();
		_chkNoiseWhite = new JRadioButton();
		_chkNoisePink = new JRadioButton();
		_chkNoiseBrownian = new JRadioButton();
		_pnlMode = new BorderedPanel();
		_chkWaveformOsc = new JRadioButton();
		_chkAdditiveOsc = new JRadioButton();
		_pnlTransposeDetune = new JPanel();
		_knobToneInfluence = new Knob();
		_knobOctave = new Knob();
		_knobTranspose = new Knob();
		_knobDetune = new Knob();
		_pnlMode1 = new JPanel();
		_chkResetWaveformBeginning = new JCheckBox();
		_chkLegato = new JCheckBox();
		_pnlPortamento = new JPanel();
		_chkPortamento = new JCheckBox();
		_chkPortamentoConstSpeed = new JCheckBox();
		_knobPortamentoSpeed = new Knob();
		_chkSyncLayer1ToLayer2 = new JCheckBox();

		setOpaque(false);
		// The root holds only jPanel2, which arranges the sections: basic settings in row 0 across
		// two columns, the waveform and additive oscillators side by side in row 1, and the
		// keyboard in row 2.
		setLayout(new GridBagLayout());

		jPanel2.setOpaque(false);
		jPanel2.setLayout(new GridBagLayout());

		_pnlWaveformOsc.setLineColor(PnlMain.BORDER_COLOR);
		_pnlWaveformOsc.setLineThickness(2);
		_pnlWaveformOsc.setRoundedCorners(3);
		_pnlWaveformOsc.setTitle("Waveform oscillator");
		_pnlWaveformOsc.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlWaveformOsc.setLayout(new GridBagLayout());

		_pnlWaveform1.setOpaque(false);
		_pnlWaveform1.setLayout(new GridBagLayout());

		// Style 0 is Font.PLAIN; this 10-point Dialog font is repeated for all the small labels,
		// radios and checkboxes.
		jLabel43.setFont(new Font("Dialog", 0, 10));
		jLabel43.setText("Waveform shape:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.insets = new Insets(0, 3, 1, 3);
		_pnlWaveform1.add(jLabel43, gridBagConstraints1);

		_cmbWaveformShape.setFont(new Font("Dialog", 0, 10));
		_cmbWaveformShape.setMaximumRowCount(12);
		// Entry order defines the index mapping used by both switches on Oscillator.Types;
		// inserting or reordering an entry requires changing both.
		_cmbWaveformShape.setModel(new DefaultComboBoxModel(new String[]{"Sine", "Triangle", "Square", "Pulse", "Saw", "Double Saw", "Supersaw (7)", "Double supersaw (14)"}));
		_cmbWaveformShape.setFocusable(false);
		// Listener registered after setModel, so filling the model does not reach the handler
		// during construction.
		_cmbWaveformShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_cmbWaveformShapeActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(0, 3, 1, 3);
		_pnlWaveform1.add(_cmbWaveformShape, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.weightx = 1.0;
		_pnlWaveformOsc.add(_pnlWaveform1, gridBagConstraints1);

		// Detune knob settings; its float value goes to setWaveformOscillatorDetune, and the knob
		// starts at integer value 40 with the same value as its default.
		_knobSupersawDetune.setDecimalNumbersCount(1);
		_knobSupersawDetune.setDefaultIntValue(40);
		_knobSupersawDetune.setDisplayIntValue(false);
		_knobSupersawDetune.setDisplayDivider2Value(true);
		_knobSupersawDetune.setDivider(5000.0F);
		_knobSupersawDetune.setDivider2(2.0F);
		_knobSupersawDetune.setIntMaximum(200);
		_knobSupersawDetune.setIntValue(40);
		_knobSupersawDetune.setTitle("Supersaw detune");
		_knobSupersawDetune.setUnit(" %");
		_knobSupersawDetune.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobSupersawDetuneStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlWaveformOsc.add(_knobSupersawDetune, gridBagConstraints1);

		_pnlPulseWidth.setLineColor(PnlMain.BORDER_COLOR);
		_pnlPulseWidth.setLineThickness(2);
		_pnlPulseWidth.setRoundedCorners(3);
		_pnlPulseWidth.setTitle("Pulse width");
		_pnlPulseWidth.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlPulseWidth.setLayout(new GridBagLayout());

		// Starts and defaults to 500 of a 1000 maximum, the middle of its range.
		_knobManualPulseWidth.setDecimalNumbersCount(1);
		_knobManualPulseWidth.setDefaultIntValue(500);
		_knobManualPulseWidth.setDisplayIntValue(false);
		_knobManualPulseWidth.setDisplayDivider2Value(true);
		_knobManualPulseWidth.setDivider(1000.0F);
		_knobManualPulseWidth.setDivider2(10.0F);
		_knobManualPulseWidth.setIntMaximum(1000);
		_knobManualPulseWidth.setIntValue(500);
		_knobManualPulseWidth.setTitle("Manual");
		_knobManualPulseWidth.setUnit(" %");
		_knobManualPulseWidth.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobManualPulseWidthStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 3, 5);
		_pnlPulseWidth.add(_knobManualPulseWidth, gridBagConstraints1);

		// Minimum -100 makes velocity sensitivity bipolar; the maximum is left at the knob's own
		// default.
		_knobVelSensPulseWidth.setDivider(100.0F);
		_knobVelSensPulseWidth.setIntMinimum(-100);
		_knobVelSensPulseWidth.setTitle("Vel. sens.");
		_knobVelSensPulseWidth.setUnit(" %");
		_knobVelSensPulseWidth.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobVelSensPulseWidthStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 3, 5);
		_pnlPulseWidth.add(_knobVelSensPulseWidth, gridBagConstraints1);

		// Placeholder colour only; the constructor replaces it with
		// PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND.
		jPanel5.setBackground(new Color(255, 255, 204));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		// jPanel5 shares cell (1,0) with the velocity knob and fills it, giving that knob a
		// coloured backdrop.
		_pnlPulseWidth.add(jPanel5, gridBagConstraints1);

		jPanel3.setLineColor(PnlMain.BORDER_COLOR);
		jPanel3.setLineThickness(2);
		jPanel3.setRoundedCorners(3);
		jPanel3.setTitle("Envelope");
		jPanel3.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		jPanel3.setLayout(new GridBagLayout());

		// Adding A, B and C to buttonGroup1 makes them exclusive, so the shared handler can tell
		// the chosen envelope from which radio is selected.
		buttonGroup1.add(_chkPWEnvelopeA);
		_chkPWEnvelopeA.setFont(new Font("Dialog", 0, 10));
		// A is the initial choice, matching index 0; refreshControls moves the selection to
		// whatever the bridge holds.
		_chkPWEnvelopeA.setSelected(true);
		_chkPWEnvelopeA.setText("A");
		_chkPWEnvelopeA.setToolTipText("Assign filter envelope A");
		_chkPWEnvelopeA.setFocusable(false);
		_chkPWEnvelopeA.setOpaque(false);
		_chkPWEnvelopeA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPWEnvelopeAActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		jPanel3.add(_chkPWEnvelopeA, gridBagConstraints1);

		buttonGroup1.add(_chkPWEnvelopeB);
		_chkPWEnvelopeB.setFont(new Font("Dialog", 0, 10));
		_chkPWEnvelopeB.setText("B");
		_chkPWEnvelopeB.setToolTipText("Assign filter envelope B");
		_chkPWEnvelopeB.setFocusable(false);
		_chkPWEnvelopeB.setOpaque(false);
		_chkPWEnvelopeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPWEnvelopeBActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		jPanel3.add(_chkPWEnvelopeB, gridBagConstraints1);

		// Symmetric range -200 to 200 with a plus sign shown, so the envelope can push the pulse
		// width either way; 0 disables the A/B/C radios.
		_knobPWEnvelopeIntensity.setDisplayPlus(true);
		_knobPWEnvelopeIntensity.setDivider(200.0F);
		_knobPWEnvelopeIntensity.setIntMaximum(200);
		_knobPWEnvelopeIntensity.setIntMinimum(-200);
		_knobPWEnvelopeIntensity.setTitle("Intensity");
		_knobPWEnvelopeIntensity.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPWEnvelopeIntensityStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		// gridheight 3 lets the knob span the three radio rows to its left.
		gridBagConstraints1.gridheight = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
		jPanel3.add(_knobPWEnvelopeIntensity, gridBagConstraints1);

		buttonGroup1.add(_chkPWEnvelopeC);
		_chkPWEnvelopeC.setFont(new Font("Dialog", 0, 10));
		_chkPWEnvelopeC.setText("C");
		_chkPWEnvelopeC.setToolTipText("Assign filter envelope C");
		_chkPWEnvelopeC.setFocusable(false);
		_chkPWEnvelopeC.setOpaque(false);
		_chkPWEnvelopeC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPWEnvelopeCActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		jPanel3.add(_chkPWEnvelopeC, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.insets = new Insets(0, 5, 1, 1);
		_pnlPulseWidth.add(jPanel3, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(5, 1, 1, 1);
		_pnlWaveformOsc.add(_pnlPulseWidth, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(5, 1, 0, 1);
		jPanel2.add(_pnlWaveformOsc, gridBagConstraints1);

		// BorderLayout lets the keyboard panel added in the constructor fill this owner.
		_pnlKeyboardOwner.setOpaque(false);
		_pnlKeyboardOwner.setLayout(new BorderLayout());

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(15, 0, 15, 0);
		jPanel2.add(_pnlKeyboardOwner, gridBagConstraints1);

		_pnlAdditive.setLineColor(PnlMain.BORDER_COLOR);
		_pnlAdditive.setLineThickness(2);
		_pnlAdditive.setRoundedCorners(3);
		_pnlAdditive.setTitle("Additive oscillator");
		_pnlAdditive.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlAdditive.setLayout(new GridBagLayout());

		// Integer harmonic counts from 1 to 150; the integer value, not the float, is sent to the
		// bridge.
		_knobHarmonicCount.setDivider(10.0F);
		_knobHarmonicCount.setIntMaximum(150);
		_knobHarmonicCount.setIntMinimum(1);
		_knobHarmonicCount.setTitle("Harmonic count");
		_knobHarmonicCount.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobHarmonicCountStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlAdditive.add(_knobHarmonicCount, gridBagConstraints1);

		_pnlWaveform.setOpaque(false);
		_pnlWaveform.setLayout(new GridBagLayout());

		jLabel42.setFont(new Font("Dialog", 0, 10));
		jLabel42.setText("Waveform shape:");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.insets = new Insets(0, 3, 1, 3);
		_pnlWaveform.add(jLabel42, gridBagConstraints1);

		_cmbAdditiveShape.setFont(new Font("Dialog", 0, 10));
		_cmbAdditiveShape.setMaximumRowCount(12);
		// Index order is what the bridge receives: 2 to 6 enable the exact-shape checkbox and 9
		// ("Custom spectrum") enables tab 5 in refreshEnability.
		_cmbAdditiveShape.setModel(new DefaultComboBoxModel(new String[]{"Saw", "Square", "Triangle", "Pulse 10%", "Pulse 15%", "Pulse 20%", "Pulse 30%", "Flat spectrum", "Random spectrum (generates when note starts)", "Custom spectrum"}));
		_cmbAdditiveShape.setFocusable(false);
		_cmbAdditiveShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_cmbAdditiveShapeActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(0, 3, 1, 3);
		_pnlWaveform.add(_cmbAdditiveShape, gridBagConstraints1);

		_chkExactWaveformShape.setFont(new Font("Dialog", 0, 10));
		_chkExactWaveformShape.setText("Exact waveform shape");
		_chkExactWaveformShape.setFocusable(false);
		_chkExactWaveformShape.setMargin(new Insets(0, 0, 0, 0));
		// Minimum, preferred and maximum sizes are all 140x19, so GridBagLayout keeps this
		// checkbox at that size.
		_chkExactWaveformShape.setMaximumSize(new Dimension(140, 19));
		_chkExactWaveformShape.setMinimumSize(new Dimension(140, 19));
		_chkExactWaveformShape.setOpaque(false);
		_chkExactWaveformShape.setPreferredSize(new Dimension(140, 19));
		_chkExactWaveformShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkExactWaveformShapeActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(3, 3, 0, 3);
		_pnlWaveform.add(_chkExactWaveformShape, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.weightx = 1.0;
		_pnlAdditive.add(_pnlWaveform, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(5, 1, 0, 1);
		jPanel2.add(_pnlAdditive, gridBagConstraints1);

		_pnlBasic.setLineColor(PnlMain.BORDER_COLOR);
		_pnlBasic.setLineThickness(2);
		_pnlBasic.setRoundedCorners(3);
		_pnlBasic.setTitle("Basic oscillator settings");
		_pnlBasic.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlBasic.setLayout(new GridBagLayout());

		// Starts at 1000 of a 2000 maximum, so the level can be raised above its default as well
		// as lowered.
		_knobWaveformVolume.setDefaultIntValue(1000);
		_knobWaveformVolume.setDisplayIntValue(false);
		_knobWaveformVolume.setDisplayDivider2Value(true);
		_knobWaveformVolume.setDivider(1000.0F);
		_knobWaveformVolume.setDivider2(10.0F);
		_knobWaveformVolume.setIntMaximum(2000);
		_knobWaveformVolume.setIntValue(1000);
		_knobWaveformVolume.setTitle("Oscillator level");
		_knobWaveformVolume.setUnit(" %");
		_knobWaveformVolume.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobWaveformVolumeStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlBasic.add(_knobWaveformVolume, gridBagConstraints1);

		// No initial or default value is set, so the noise level starts at the knob's own default.
		_knobNoiseVolume.setDisplayIntValue(false);
		_knobNoiseVolume.setDisplayDivider2Value(true);
		_knobNoiseVolume.setDivider(1000.0F);
		_knobNoiseVolume.setDivider2(10.0F);
		_knobNoiseVolume.setIntMaximum(2000);
		_knobNoiseVolume.setTitle("Noise level");
		_knobNoiseVolume.setUnit(" %");
		_knobNoiseVolume.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		_knobNoiseVolume.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobNoiseVolumeStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlBasic.add(_knobNoiseVolume, gridBagConstraints1);

		jPanel1.setOpaque(false);
		jPanel1.setLayout(new GridBagLayout());

		// Adding the noise radios to buttonGroup2 keeps one colour selected at a time; white
		// starts selected.
		buttonGroup2.add(_chkNoiseWhite);
		_chkNoiseWhite.setFont(new Font("Dialog", 0, 10));
		_chkNoiseWhite.setSelected(true);
		_chkNoiseWhite.setText("White noise");
		_chkNoiseWhite.setFocusable(false);
		_chkNoiseWhite.setMargin(new Insets(0, 2, 0, 2));
		_chkNoiseWhite.setOpaque(false);
		_chkNoiseWhite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkNoiseWhiteActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		jPanel1.add(_chkNoiseWhite, gridBagConstraints1);

		buttonGroup2.add(_chkNoisePink);
		_chkNoisePink.setFont(new Font("Dialog", 0, 10));
		_chkNoisePink.setText("Pink noise");
		_chkNoisePink.setFocusable(false);
		_chkNoisePink.setMargin(new Insets(0, 2, 0, 2));
		_chkNoisePink.setOpaque(false);
		_chkNoisePink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkNoisePinkActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		jPanel1.add(_chkNoisePink, gridBagConstraints1);

		buttonGroup2.add(_chkNoiseBrownian);
		_chkNoiseBrownian.setFont(new Font("Dialog", 0, 10));
		// Labelled "Red noise" but wired to the BROWNIAN noise type in both directions.
		_chkNoiseBrownian.setText("Red noise");
		_chkNoiseBrownian.setFocusable(false);
		_chkNoiseBrownian.setMargin(new Insets(0, 2, 0, 2));
		_chkNoiseBrownian.setOpaque(false);
		_chkNoiseBrownian.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkNoiseBrownianActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		jPanel1.add(_chkNoiseBrownian, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		_pnlBasic.add(jPanel1, gridBagConstraints1);

		// Drawn in dark red instead of PnlMain.BORDER_COLOR to set the mode choice apart from the
		// other sections.
		_pnlMode.setLineColor(new Color(153, 0, 0));
		_pnlMode.setLineThickness(2);
		_pnlMode.setRoundedCorners(3);
		_pnlMode.setTitle("OSCILLATOR MODE");

		_pnlMode.setTitleColor(new Color(153, 0, 0));
		_pnlMode.setLayout(new GridBagLayout());

		// Both mode radios are in _grpOscMode, which is why either handler can read the mode from
		// _chkAdditiveOsc alone.
		_grpOscMode.add(_chkWaveformOsc);
		_chkWaveformOsc.setFont(new Font("Dialog", 0, 10));
		_chkWaveformOsc.setForeground(new Color(153, 0, 0));
		_chkWaveformOsc.setSelected(true);
		_chkWaveformOsc.setText("Waveform oscillator");
		_chkWaveformOsc.setFocusable(false);
		_chkWaveformOsc.setMargin(new Insets(0, 0, 0, 0));
		_chkWaveformOsc.setMaximumSize(new Dimension(125, 15));
		_chkWaveformOsc.setMinimumSize(new Dimension(125, 15));
		_chkWaveformOsc.setOpaque(false);
		_chkWaveformOsc.setPreferredSize(new Dimension(125, 15));
		_chkWaveformOsc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkWaveformOscActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		_pnlMode.add(_chkWaveformOsc, gridBagConstraints1);

		_grpOscMode.add(_chkAdditiveOsc);
		_chkAdditiveOsc.setFont(new Font("Dialog", 0, 10));
		_chkAdditiveOsc.setForeground(new Color(153, 0, 0));
		_chkAdditiveOsc.setText("Additive oscillator");
		_chkAdditiveOsc.setFocusable(false);
		_chkAdditiveOsc.setMargin(new Insets(0, 0, 0, 0));
		_chkAdditiveOsc.setMaximumSize(new Dimension(125, 15));
		_chkAdditiveOsc.setMinimumSize(new Dimension(125, 15));
		_chkAdditiveOsc.setOpaque(false);
		_chkAdditiveOsc.setPreferredSize(new Dimension(125, 15));
		_chkAdditiveOsc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkAdditiveOscActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
		_pnlMode.add(_chkAdditiveOsc, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(0, 1, 0, 1);
		_pnlBasic.add(_pnlMode, gridBagConstraints1);

		_pnlTransposeDetune.setOpaque(false);
		_pnlTransposeDetune.setLayout(new GridBagLayout());

		// Range -100 to 200 with default 100; negative values are allowed and shown with a sign.
		_knobToneInfluence.setDecimalNumbersCount(0);
		_knobToneInfluence.setDefaultIntValue(100);
		_knobToneInfluence.setDisplayPlus(true);
		_knobToneInfluence.setDisplayDivider2Value(true);
		_knobToneInfluence.setDivider(100.0F);
		_knobToneInfluence.setIntMaximum(200);
		_knobToneInfluence.setIntMinimum(-100);
		_knobToneInfluence.setIntValue(100);
		_knobToneInfluence.setTitle("Tone influence");
		_knobToneInfluence.setUnit(" %");
		_knobToneInfluence.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobToneInfluenceStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		// The wide right inset of 35 separates tone influence from the octave, transpose and
		// detune knobs.
		gridBagConstraints1.insets = new Insets(0, 5, 0, 35);
		_pnlTransposeDetune.add(_knobToneInfluence, gridBagConstraints1);

		// Default 3 is the centre position and maps to bridge octave 0 through the -3 offset in
		// the handler.
		_knobOctave.setDefaultIntValue(3);
		_knobOctave.setDisplayUserValues(true);
		_knobOctave.setIntMaximum(6);
		_knobOctave.setIntValue(3);
		// Seven labels replace the numbers, one per knob position up to the maximum of 6.
		_knobOctave.setUserValues(new String[]{"64'", "32'", "16'", "8'", "4'", "2'", "1'"});
		_knobOctave.setTitle("Octave");
		_knobOctave.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobOctaveStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlTransposeDetune.add(_knobOctave, gridBagConstraints1);

		// Integer semitone offset from -12 to 12, sent as an int.
		_knobTranspose.setDisplayPlus(true);
		_knobTranspose.setIntMaximum(12);
		_knobTranspose.setIntMinimum(-12);
		_knobTranspose.setTitle("Transpose");
		_knobTranspose.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobTransposeStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlTransposeDetune.add(_knobTranspose, gridBagConstraints1);

		// Range -50 to 50 with unit " c", sent to the bridge as a float.
		_knobDetune.setDisplayPlus(true);
		_knobDetune.setIntMaximum(50);
		_knobDetune.setIntMinimum(-50);
		_knobDetune.setTitle("Detune");
		_knobDetune.setUnit(" c");
		_knobDetune.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobDetuneStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		_pnlTransposeDetune.add(_knobDetune, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
		_pnlBasic.add(_pnlTransposeDetune, gridBagConstraints1);

		_pnlMode1.setOpaque(false);
		_pnlMode1.setLayout(new GridBagLayout());

		_chkResetWaveformBeginning.setFont(new Font("Dialog", 0, 10));
		_chkResetWaveformBeginning.setText("Reset waveform phase when note starts");
		// The empty border and zero margin remove the checkbox's default padding so the rows of
		// _pnlMode1 line up tightly.
		_chkResetWaveformBeginning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkResetWaveformBeginning.setFocusable(false);
		_chkResetWaveformBeginning.setMargin(new Insets(0, 0, 0, 0));
		_chkResetWaveformBeginning.setMaximumSize(new Dimension(21, 19));
		_chkResetWaveformBeginning.setMinimumSize(new Dimension(21, 19));
		_chkResetWaveformBeginning.setOpaque(false);
		_chkResetWaveformBeginning.setPreferredSize(new Dimension(21, 19));
		_chkResetWaveformBeginning.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkResetWaveformBeginningActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 3, 0, 3);
		_pnlMode1.add(_chkResetWaveformBeginning, gridBagConstraints1);

		_chkLegato.setFont(new Font("Dialog", 0, 10));
		_chkLegato.setText("Legato");
		_chkLegato.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkLegato.setFocusable(false);
		_chkLegato.setMargin(new Insets(0, 0, 0, 0));
		_chkLegato.setMaximumSize(new Dimension(21, 19));
		_chkLegato.setMinimumSize(new Dimension(21, 19));
		_chkLegato.setOpaque(false);
		_chkLegato.setPreferredSize(new Dimension(21, 19));
		_chkLegato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkLegatoActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
		_pnlMode1.add(_chkLegato, gridBagConstraints1);

		// The black background has no visible effect while the panel is not opaque.
		_pnlPortamento.setBackground(new Color(0, 0, 0));
		_pnlPortamento.setOpaque(false);
		_pnlPortamento.setLayout(new GridBagLayout());

		_chkPortamento.setFont(new Font("Dialog", 0, 10));
		_chkPortamento.setText("Portamento");
		_chkPortamento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkPortamento.setFocusable(false);
		_chkPortamento.setMargin(new Insets(0, 0, 0, 0));
		_chkPortamento.setMaximumSize(new Dimension(100, 15));
		_chkPortamento.setMinimumSize(new Dimension(100, 15));
		_chkPortamento.setOpaque(false);
		_chkPortamento.setPreferredSize(new Dimension(100, 15));
		_chkPortamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPortamentoActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
		_pnlPortamento.add(_chkPortamento, gridBagConstraints1);

		_chkPortamentoConstSpeed.setFont(new Font("Dialog", 0, 10));
		_chkPortamentoConstSpeed.setText("Constant speed");
		_chkPortamentoConstSpeed.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkPortamentoConstSpeed.setFocusable(false);
		_chkPortamentoConstSpeed.setMargin(new Insets(0, 0, 0, 0));
		_chkPortamentoConstSpeed.setMaximumSize(new Dimension(100, 19));
		_chkPortamentoConstSpeed.setMinimumSize(new Dimension(100, 19));
		_chkPortamentoConstSpeed.setOpaque(false);
		_chkPortamentoConstSpeed.setPreferredSize(new Dimension(100, 19));
		_chkPortamentoConstSpeed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPortamentoConstSpeedActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
		_pnlPortamento.add(_chkPortamentoConstSpeed, gridBagConstraints1);

		// Logarithmic scale with three decimals and unit " s"; only the float value reaches the
		// bridge.
		_knobPortamentoSpeed.setDecimalNumbersCount(3);
		_knobPortamentoSpeed.setDisplayIntValue(false);
		_knobPortamentoSpeed.setDivider(40.0F);
		_knobPortamentoSpeed.setIntMaximum(200);
		_knobPortamentoSpeed.setLogarithmic(true);
		_knobPortamentoSpeed.setTitle("Portamento speed");
		_knobPortamentoSpeed.setUnit(" s");
		_knobPortamentoSpeed.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				_knobPortamentoSpeedStateChanged(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		_pnlPortamento.add(_knobPortamentoSpeed, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		_pnlMode1.add(_pnlPortamento, gridBagConstraints1);

		_chkSyncLayer1ToLayer2.setFont(new Font("Dialog", 0, 10));
		// Enabled only when more than one layer is active, as decided in refreshEnability.
		_chkSyncLayer1ToLayer2.setText("Sync oscillator of layer 1 to oscillator of layer 2");
		_chkSyncLayer1ToLayer2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_chkSyncLayer1ToLayer2.setFocusable(false);
		_chkSyncLayer1ToLayer2.setMargin(new Insets(0, 0, 0, 0));
		_chkSyncLayer1ToLayer2.setMaximumSize(new Dimension(21, 19));
		_chkSyncLayer1ToLayer2.setMinimumSize(new Dimension(21, 19));
		_chkSyncLayer1ToLayer2.setOpaque(false);
		_chkSyncLayer1ToLayer2.setPreferredSize(new Dimension(21, 19));
		_chkSyncLayer1ToLayer2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkSyncLayer1ToLayer2ActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 3, 0, 3);
		_pnlMode1.add(_chkSyncLayer1ToLayer2, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 0;
		// gridheight 2 lets the mode-options column span both rows of _pnlBasic beside the mode
		// box and the pitch knobs.
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		_pnlBasic.add(_pnlMode1, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(0, 1, 0, 1);
		jPanel2.add(_pnlBasic, gridBagConstraints1);

		// jPanel2 is the only child of this panel; weighty 1.0 gives it the spare vertical space,
		// but fill HORIZONTAL keeps its preferred height.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		add(jPanel2, gridBagConstraints1);
	}// </editor-fold>//GEN-END:initComponents

    /**
     * Like every handler here, it writes only while _locked is false, which skips events fired by
     * refreshControls and refreshEnability.
     */
    private void _knobHarmonicCountStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobHarmonicCountStateChanged
        if (!_locked)
            _bridgeToOsc.setHarmonicCount(_knobHarmonicCount.getIntValue());
    }// GEN-LAST:event__knobHarmonicCountStateChanged

    /**
     * Sends the raw combo index, then refreshes enabled states because the index decides the
     * exact-shape checkbox and tab 5.
     */
    private void _cmbAdditiveShapeActionPerformed(ActionEvent evt) {// GEN-FIRST:event__cmbAdditiveShapeActionPerformed
        if (!_locked) {
            _bridgeToOsc.setWaveformOfAdditiveOscillator(_cmbAdditiveShape.getSelectedIndex());
            refreshEnability();
        }
    }// GEN-LAST:event__cmbAdditiveShapeActionPerformed

    /**
     * A plain write; enable states do not depend on this value.
     */
    private void _chkExactWaveformShapeActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkExactWaveformShapeActionPerformed
        if (!_locked)
            _bridgeToOsc.setExactWaveformShape(_chkExactWaveformShape.isSelected());
    }// GEN-LAST:event__chkExactWaveformShapeActionPerformed

    private void _knobWaveformVolumeStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobWaveformVolumeStateChanged
        if (!_locked)
            _bridgeToOsc.setWaveformVolume(_knobWaveformVolume.getFloatValue());
    }// GEN-LAST:event__knobWaveformVolumeStateChanged

    /**
     * Besides storing the level, it refreshes enabled states so the noise-colour radios follow
     * whether the knob now sits at 0.
     */
    private void _knobNoiseVolumeStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobNoiseVolumeStateChanged
        if (!_locked) {
            _bridgeToOsc.setNoiseVolume(_knobNoiseVolume.getFloatValue());
            refreshEnability();
        }
    }// GEN-LAST:event__knobNoiseVolumeStateChanged

    /**
     * Shared by both mode radios: since they are exclusive, the additive radio's state alone gives
     * the new mode, whichever radio was clicked.
     */
    private void _chkWaveformOscActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkWaveformOscActionPerformed
        if (!_locked) {
            // Switching mode reshapes most of the panel and tabs 4 and 5, so the enable pass must
            // follow.
            _bridgeToOsc.setAdditiveOscillator(_chkAdditiveOsc.isSelected());
            refreshEnability();
        }
    }// GEN-LAST:event__chkWaveformOscActionPerformed

    /**
     * Passes null because the shared handler never reads its event argument.
     */
    private void _chkAdditiveOscActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkAdditiveOscActionPerformed
        _chkWaveformOscActionPerformed(null);
    }// GEN-LAST:event__chkAdditiveOscActionPerformed

    /**
     * Reverse of the switch in refreshControls: converts the combo index into an Oscillator.Types
     * value.
     */
    private void _cmbWaveformShapeActionPerformed(ActionEvent evt) {// GEN-FIRST:event__cmbWaveformShapeActionPerformed
        if (!_locked) {
            // SINE is the fallback for an index with no case, including -1, which getSelectedIndex
            // returns when nothing is selected.
            Oscillator.Types type = Oscillator.Types.SINE;
            switch (_cmbWaveformShape.getSelectedIndex()) {
                case 0:

                    type = Oscillator.Types.SINE;
                    break;

                case 1:

                    type = Oscillator.Types.TRIANGLE;
                    break;

                case 2:

                    type = Oscillator.Types.SQUARE;
                    break;

                case 3:

                    type = Oscillator.Types.PULSE;
                    break;

                case 4:

                    type = Oscillator.Types.SAW;
                    break;

                case 5:

                    type = Oscillator.Types.DOUBLE_SAW;
                    break;

                case 6:

                    type = Oscillator.Types.SUPERSAW;
                    break;

                case 7:

                    type = Oscillator.Types.DOUBLE_SUPERSAW;
                    break;
            }
            // The enable pass must follow because supersaw detune and the pulse-width controls
            // depend on the chosen type.
            _bridgeToOsc.setWaveformOfWaveformOscillator(type);
            refreshEnability();
        }
    }// GEN-LAST:event__cmbWaveformShapeActionPerformed

    private void _knobSupersawDetuneStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobSupersawDetuneStateChanged
        if (!_locked)
            _bridgeToOsc.setWaveformOscillatorDetune(_knobSupersawDetune.getFloatValue());
    }// GEN-LAST:event__knobSupersawDetuneStateChanged

    private void _knobDetuneStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobDetuneStateChanged
        if (!_locked)
            _bridgeToOsc.setDetune(_knobDetune.getFloatValue());
    }// GEN-LAST:event__knobDetuneStateChanged

    private void _knobTransposeStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobTransposeStateChanged
        if (!_locked)
            _bridgeToOsc.setTranspose(_knobTranspose.getIntValue());
    }// GEN-LAST:event__knobTransposeStateChanged

    /**
     * Removes the +3 added in refreshControls, so the centre knob position 3 stores octave 0 and
     * positions 0 and 6 store -3 and +3.
     */
    private void _knobOctaveStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobOctaveStateChanged
        if (!_locked)
            _bridgeToOsc.setOctave(_knobOctave.getIntValue() - 3);
    }// GEN-LAST:event__knobOctaveStateChanged

    private void _chkResetWaveformBeginningActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkResetWaveformBeginningActionPerformed
        if (!_locked)
            _bridgeToOsc.setResetWaveformBeginning(_chkResetWaveformBeginning.isSelected());
    }// GEN-LAST:event__chkResetWaveformBeginningActionPerformed

    private void _chkLegatoActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkLegatoActionPerformed
        if (!_locked)
            _bridgeToOsc.setLegato(_chkLegato.isSelected());
    }// GEN-LAST:event__chkLegatoActionPerformed

    /**
     * Refreshes enabled states because portamento turns the speed controls on and the phase-reset
     * checkbox off.
     */
    private void _chkPortamentoActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPortamentoActionPerformed
        if (!_locked) {
            _bridgeToOsc.setPortamentoEnabled(_chkPortamento.isSelected());
            refreshEnability();
        }
    }// GEN-LAST:event__chkPortamentoActionPerformed

    private void _chkPortamentoConstSpeedActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPortamentoConstSpeedActionPerformed
        if (!_locked)
            _bridgeToOsc.setPortamentoConstantSpeed(_chkPortamentoConstSpeed.isSelected());
    }// GEN-LAST:event__chkPortamentoConstSpeedActionPerformed

    private void _knobPortamentoSpeedStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobPortamentoSpeedStateChanged
        if (!_locked)
            _bridgeToOsc.setPortamentoSpeed(_knobPortamentoSpeed.getFloatValue());
    }// GEN-LAST:event__knobPortamentoSpeedStateChanged

    private void _knobManualPulseWidthStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobManualPulseWidthStateChanged
        if (!_locked)
            _bridgeToOsc.setWaveformOscillatorManualPulseWidth(_knobManualPulseWidth.getFloatValue());
    }// GEN-LAST:event__knobManualPulseWidthStateChanged

    private void _chkSyncLayer1ToLayer2ActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkSyncLayer1ToLayer2ActionPerformed
        if (!_locked)
            _bridgeToOsc.setSyncLayer1ToLayer2(_chkSyncLayer1ToLayer2.isSelected());
    }// GEN-LAST:event__chkSyncLayer1ToLayer2ActionPerformed

    private void _knobVelSensPulseWidthStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobVelSensPulseWidthStateChanged
        if (!_locked)
            _bridgeToOsc.setWaveformOscillatorVelSensPulseWidth(_knobVelSensPulseWidth.getFloatValue());
    }// GEN-LAST:event__knobVelSensPulseWidthStateChanged

    /**
     * Shared by all three envelope radios: A gives 0, otherwise B gives 1, otherwise 2 for C.
     * Because the radios are exclusive, the result is the one just clicked.
     */
    private void _chkPWEnvelopeAActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPWEnvelopeAActionPerformed
        if (!_locked)
            _bridgeToOsc.setWhichPWEnvelope(_chkPWEnvelopeA.isSelected() ? 0 : _chkPWEnvelopeB.isSelected() ? 1 : 2);
    }// GEN-LAST:event__chkPWEnvelopeAActionPerformed

    /**
     * Delegates with its own event; the shared handler looks only at which radio is selected.
     */
    private void _chkPWEnvelopeBActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPWEnvelopeBActionPerformed
        _chkPWEnvelopeAActionPerformed(evt);
    }// GEN-LAST:event__chkPWEnvelopeBActionPerformed

    /**
     * Refreshes enabled states so the A/B/C radios follow whether the intensity knob is now at 0.
     */
    private void _knobPWEnvelopeIntensityStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobPWEnvelopeIntensityStateChanged
        if (!_locked) {
            _bridgeToOsc.setEnvelopeToPulseWidth(_knobPWEnvelopeIntensity.getFloatValue());
            refreshEnability();
        }
    }// GEN-LAST:event__knobPWEnvelopeIntensityStateChanged

    private void _chkPWEnvelopeCActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPWEnvelopeCActionPerformed
        _chkPWEnvelopeAActionPerformed(evt);
    }// GEN-LAST:event__chkPWEnvelopeCActionPerformed

    /**
     * Shared by all three noise radios: pink and brownian are checked explicitly and white is the
     * remaining case, mirroring the switch in refreshControls.
     */
    private void _chkNoiseWhiteActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkNoiseWhiteActionPerformed
        if (!_locked)
            _bridgeToOsc
                .setNoiseType(
                    _chkNoisePink.isSelected() ? NoiseGenerator.NoiseTypes.PINK
                        : _chkNoiseBrownian.isSelected() ? NoiseGenerator.NoiseTypes.BROWNIAN
                            : NoiseGenerator.NoiseTypes.WHITE);
    }// GEN-LAST:event__chkNoiseWhiteActionPerformed

    private void _chkNoisePinkActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkNoisePinkActionPerformed
        _chkNoiseWhiteActionPerformed(evt);
    }// GEN-LAST:event__chkNoisePinkActionPerformed

    private void _chkNoiseBrownianActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkNoiseBrownianActionPerformed
        _chkNoiseWhiteActionPerformed(evt);
    }// GEN-LAST:event__chkNoiseBrownianActionPerformed

    /**
     * A plain write with no enable pass; the knob is also exposed through getKnobToneInfluence.
     */
    private void _knobToneInfluenceStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobToneInfluenceStateChanged
        if (!_locked)
            _bridgeToOsc.setToneInfluence(_knobToneInfluence.getFloatValue());
    }// GEN-LAST:event__knobToneInfluenceStateChanged

    // <editor-fold defaultstate="collapsed">//GEN-BEGIN:variables
    private ButtonGroup _grpOscMode;
    /**
     * Its selected index is the additive shape number exchanged with the bridge.
     */
    private JComboBox _cmbAdditiveShape;
    /**
     * Its selected index maps to Oscillator.Types through the two switches in this panel.
     */
    private JComboBox _cmbWaveformShape;
    private JRadioButton _chkAdditiveOsc;
    private JCheckBox _chkExactWaveformShape;
    private JCheckBox _chkLegato;
    private JRadioButton _chkNoiseBrownian;
    private JRadioButton _chkNoisePink;
    private JRadioButton _chkNoiseWhite;
    private JRadioButton _chkPWEnvelopeA;
    private JRadioButton _chkPWEnvelopeB;
    private JRadioButton _chkPWEnvelopeC;
    private JCheckBox _chkPortamento;
    private JCheckBox _chkPortamentoConstSpeed;
    private JCheckBox _chkResetWaveformBeginning;
    private JCheckBox _chkSyncLayer1ToLayer2;
    private JRadioButton _chkWaveformOsc;
    private Knob _knobDetune;
    private Knob _knobHarmonicCount;
    private Knob _knobManualPulseWidth;
    private Knob _knobNoiseVolume;
    private Knob _knobOctave;
    private Knob _knobPWEnvelopeIntensity;
    private Knob _knobPortamentoSpeed;
    private Knob _knobSupersawDetune;
    private Knob _knobToneInfluence;
    private Knob _knobTranspose;
    private Knob _knobVelSensPulseWidth;
    private Knob _knobWaveformVolume;
    private BorderedPanel _pnlAdditive;
    private BorderedPanel _pnlBasic;
    /**
     * Empty after initComponents; the constructor adds the keyboard panel to it.
     */
    private JPanel _pnlKeyboardOwner;
    private BorderedPanel _pnlMode;
    private JPanel _pnlMode1;
    private JPanel _pnlPortamento;
    private BorderedPanel _pnlPulseWidth;
    private JPanel _pnlTransposeDetune;
    private JPanel _pnlWaveform;
    private JPanel _pnlWaveform1;
    private BorderedPanel _pnlWaveformOsc;
    /**
     * Groups the pulse-width envelope radios A, B and C.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Groups the white, pink and red noise radios.
     */
    private ButtonGroup buttonGroup2;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private BorderedPanel jPanel3;
    /**
     * Backdrop behind the velocity-sensitivity knob; the constructor sets its final colour.
     */
    private JPanel jPanel5;
    // End of variables declaration//GEN-END:variables

    private boolean _locked = false;
}
