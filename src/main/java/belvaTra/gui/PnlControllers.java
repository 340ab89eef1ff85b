/*
 * Builds the panel that edits MIDI input and NetSound settings and hosts the controller editors.
 * The constructor lays out the widgets, fills the MIDI device list from the bridge when one
 * exists, and adds one PnlController per controller slot into a horizontally scrolling strip.
 * refreshControls copies the MIDI listener, NetSound and controller state into the widgets while
 * _locked is set. Each widget handler checks _locked before writing the new value back through the
 * bridge, the MIDI listener or the core. Five knobs each drive a list of Controller objects that
 * other code registers through the addKnob methods and removes with removeController.
 */
package belvaTra.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import galderio.midi.MidiInDevices;

import belvaTra.bridge.Bridge;
import belvaTra.controller.Controller;
import belvaTra.controller.Controllers;
import belvaTra.main.Core;
import belvaTra.midi.SynthesizerMidiInstrument;

public class PnlControllers extends javax.swing.JPanel {

	/**
	 * isApplet only decides whether the NetSound checkbox can be used; core is kept as given and
	 * may be null, which refreshControls allows for.
	 */
	public PnlControllers(final Bridge bridge, final Core core,
			final boolean isApplet) {
		_bridge = bridge;
		_core = core;

		// Must run before anything below, because it creates every widget the rest of the
		// constructor touches.
		initComponents();

		final MidiInDevices midiInDevices = _bridge.getMidiInDevices();

		// With no MIDI input devices, the device, channel, key range, velocity and sustain
		// controls are greyed out and the combo box keeps its single "Unavailable" entry.
		if (midiInDevices == null) {
			_cmbMidiDevices.setEnabled(false);
			_lblMidiInDevices.setEnabled(false);
			_lblMidiInChannel.setEnabled(false);
			_cmbMidiChannels.setEnabled(false);
			_knobMidiKeyBottom.setEnabled(false);
			_knobMidiKeyTop.setEnabled(false);
			_chkVelocity.setEnabled(false);
			_chkSustainPedal.setEnabled(false);
		} else {
			// Lock so that replacing the model and selecting the current device does not run
			// _cmbMidiDevicesActionPerformed, which would call selectDeviceIn again for the device
			// that is already current.
			_locked = true;
			_cmbMidiDevices.setModel(new javax.swing.DefaultComboBoxModel(
					midiInDevices.getDeviceInNames()));
			_cmbMidiDevices.setSelectedIndex(midiInDevices
					.getCurrentDeviceInIndex());
			_locked = false;
		}

		// Net sound enabling
		_chkNetSound.setEnabled(!isApplet);

		// Controllers
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// One constraints object is reused for every slot; GridBagLayout copies the constraints
		// when a component is added, so changing gridx in the loop does not move panels added
		// earlier.
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// weighty 1 with vertical fill makes each controller panel stretch to the full height of
		// the strip, while widths stay at their preferred size.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);

		// One editor panel per controller slot, indexed the same way as Controllers.getController,
		// so refreshControls can refresh them by slot number.
		_controllerPnl = new PnlController[Controllers.CONTROLLER_COUNT];

		for (int i = 0; i < Controllers.CONTROLLER_COUNT; i++) {
			_controllerPnl[i] = new PnlController(
					_bridge.getControllers().getController(i));

			// Each controller takes the next column of row 0, so slot 0 is leftmost and the strip
			// grows sideways inside the scroll pane.
			gridBagConstraints.gridx = i;

			jPanel2.add(_controllerPnl[i], gridBagConstraints);
		}
	}

	/**
	 * Pulls current settings into the widgets; _locked stays set throughout so the change and
	 * action events fired by these setters are ignored by the handlers instead of being written
	 * straight back to the listener.
	 */
	public void refreshControls() {
		_locked = true;

		// MIDI
		final SynthesizerMidiInstrument listener = _bridge
				.getMidiCommandsListener();

		int channel = listener.getAcceptedChannel();

		// The listener uses -1 for "accept any channel", while the combo box lists channels 1 to
		// 16 at indices 0 to 15 and "All channels" at index 16; for example -1 selects index 16
		// and 0 selects "1".
		if (channel == -1) {
			channel = 16;
		}

		_cmbMidiChannels.setSelectedIndex(channel);

		_knobMidiKeyBottom.setIntValue(listener.getKeyRangeBottom());
		_knobMidiKeyTop.setIntValue(listener.getKeyRangeTop());
		_chkVelocity.setSelected(listener.isEnableVelocity());
		_chkSustainPedal.setSelected(listener.isAcceptSustainPedal());

		_knobMidiOctaveShift.setIntValue(listener.getOctaveShift());

		// NetSound
		if (_core != null) {
			_chkNetSound.setSelected(_core.isNetSoundReceiver());
		}

		// Controllers
		for (int i = 0; i < Controllers.CONTROLLER_COUNT; i++) {
			_controllerPnl[i].refreshControls();
		}

		// Unlock before refreshEnability, because that method manages _locked itself.
		_locked = false;

		refreshEnability();
	}

	private void refreshEnability() {
		_locked = true;

		_locked = false;
	}

	/**
	 * List.remove drops only the first equal element, which is enough because the add methods
	 * never store a controller twice in the same list; a controller that is in none of the lists
	 * is left untouched.
	 */
	public void removeController(final Controller controller) {
		// Must not be called from inside a Controller.control call made by a knob handler, since
		// changing a LinkedList while the handler iterates over it throws
		// ConcurrentModificationException; the same holds for the add methods.
		_knobAControllers.remove(controller);
		_knobBControllers.remove(controller);
		_knobCControllers.remove(controller);
		_knobDControllers.remove(controller);
		_knobEControllers.remove(controller);
	}

	/**
	 * The contains check keeps each controller at most once per knob, so one knob movement calls
	 * control on it only once; equality follows Controller.equals.
	 */
	public void addKnobAController(final Controller controller) {
		if (!_knobAControllers.contains(controller)) {
			_knobAControllers.add(controller);
		}
	}

	public void addKnobBController(final Controller controller) {
		if (!_knobBControllers.contains(controller)) {
			_knobBControllers.add(controller);
		}
	}

	public void addKnobCController(final Controller controller) {
		if (!_knobCControllers.contains(controller)) {
			_knobCControllers.add(controller);
		}
	}

	public void addKnobDController(final Controller controller) {
		if (!_knobDControllers.contains(controller)) {
			_knobDControllers.add(controller);
		}
	}

	public void addKnobEController(final Controller controller) {
		if (!_knobEControllers.contains(controller)) {
			_knobEControllers.add(controller);
		}
	}

	/**
	 * Passes the change notice straight to the bridge; nothing in this panel reads the flag.
	 */
	public void setChanged() {
		_bridge.setChanged();
	}

	/**
	 * Turns a MIDI key number into a note name plus octave for the key range knobs, with note 60
	 * in octave 4: 60 gives 60 % 12 = 0, "C", and 60 / 12 - 1 = 4, so "C4"; 0 gives "C-1" and 127
	 * gives 127 % 12 = 7, "G", with 127 / 12 - 1 = 9, so "G9".
	 */
	private String toneSymbol(final int tone) {
		final StringBuilder sb = new StringBuilder();

		// Negative tones would give a negative remainder that matches no case, leaving only the
		// octave; the key knobs used here stay between 0 and 127.
		switch (tone % 12) {
		case 0:
			sb.append("C");
			break;

		case 1:
			sb.append("C#");
			break;

		case 2:
			sb.append("D");
			break;

		case 3:
			sb.append("D#");
			break;

		case 4:
			sb.append("E");
			break;

		case 5:
			sb.append("F");
			break;

		case 6:
			sb.append("F#");
			break;

		case 7:
			sb.append("G");
			break;

		case 8:
			sb.append("G#");
			break;

		case 9:
			sb.append("A");
			break;

		case 10:
			sb.append("A#");
			break;

		case 11:
			// The eleventh semitone is written "H" rather than "B".
			sb.append("H");
			break;
		}

		// Integer division rounds toward zero, so keys 0 to 11 all fall in octave -1.
		final int octave = (tone / 12) - 1;

		sb.append(octave);

		return sb.toString();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		_pnlMidi = new javax.swing.JPanel();
		jPanel7 = new rentato.borderedPanel.BorderedPanel();
		jPanel6 = new javax.swing.JPanel();
		_lblMidiInDevices = new javax.swing.JLabel();
		_cmbMidiDevices = new javax.swing.JComboBox<>();
		_chkNetSound = new javax.swing.JCheckBox();
		jPanel1 = new rentato.borderedPanel.BorderedPanel();
		// Shows the key number with its note name, for example 61 is labelled "61 (C#4)".
		_knobMidiKeyBottom = new rentato.knob.Knob() {
			@Override
			public String customValueLabel(int intValue) {
				return "" + intValue + " ("
						+ PnlControllers.this.toneSymbol(intValue) + ")";
			}
		}
		;
		_knobMidiKeyTop = new rentato.knob.Knob() {
			@Override
			public String customValueLabel(int intValue) {
				return "" + intValue + " ("
						+ PnlControllers.this.toneSymbol(intValue) + ")";
			}
		}
		;
		_knobMidiOctaveShift = new rentato.knob.Knob();
		jPanel3 = new javax.swing.JPanel();
		_lblMidiInChannel = new javax.swing.JLabel();
		_cmbMidiChannels = new javax.swing.JComboBox<>();
		_chkVelocity = new javax.swing.JCheckBox();
		_chkSustainPedal = new javax.swing.JCheckBox();
		_pnlControllers = new rentato.borderedPanel.BorderedPanel();
		_pnlKnobs = new javax.swing.JPanel();
		_knobKnobA = new rentato.knob.Knob();
		_knobKnobB = new rentato.knob.Knob();
		_knobKnobC = new rentato.knob.Knob();
		_knobKnobD = new rentato.knob.Knob();
		_knobKnobE = new rentato.knob.Knob();
		jScrollPane1 = new javax.swing.JScrollPane();
		jPanel2 = new javax.swing.JPanel();

		// The root panel uses two rows: the MIDI / NetSound section on top and the controllers
		// section below it, which takes all spare space.
		setOpaque(false);
		setLayout(new java.awt.GridBagLayout());

		_pnlMidi.setOpaque(false);
		_pnlMidi.setLayout(new java.awt.GridBagLayout());

		jPanel7.setLineColor(PnlMain.BORDER_COLOR);
		jPanel7.setLineThickness(2);
		jPanel7.setRoundedCorners(3);
		// Left part of the top row; its weightx of 1 gives it any extra width, so the device combo
		// box widens with the window.
		jPanel7.setTitle("MIDI / NetSound");
		jPanel7.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		jPanel7.setLayout(new java.awt.GridBagLayout());

		jPanel6.setOpaque(false);
		jPanel6.setLayout(new java.awt.GridBagLayout());

		_lblMidiInDevices.setFont(new java.awt.Font("Dialog", 0, 10));
		_lblMidiInDevices.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		_lblMidiInDevices.setText("Assigned MIDI IN device:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 3, 0, 3);
		jPanel6.add(_lblMidiInDevices, gridBagConstraints);

		_cmbMidiDevices.setFont(new java.awt.Font("Dialog", 0, 10));
		// Placeholder entry that remains when no MIDI input devices exist; otherwise the
		// constructor replaces this model with the device names.
		_cmbMidiDevices.setModel(new javax.swing.DefaultComboBoxModel<>(
				new String[] { "Unavailable" }));
		_cmbMidiDevices.setFocusable(false);
		_cmbMidiDevices.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_cmbMidiDevicesActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		jPanel6.add(_cmbMidiDevices, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		jPanel7.add(jPanel6, gridBagConstraints);

		_chkNetSound.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkNetSound.setText("Enable NetSound");
		_chkNetSound.setFocusable(false);
		_chkNetSound.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkNetSound.setOpaque(false);
		_chkNetSound.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_chkNetSoundActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 3, 0, 3);
		jPanel7.add(_chkNetSound, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		_pnlMidi.add(jPanel7, gridBagConstraints);

		jPanel1.setLineColor(PnlMain.BORDER_COLOR);
		jPanel1.setLineThickness(2);
		jPanel1.setRoundedCorners(3);
		jPanel1.setTitle("MIDI / NetSound filter");
		jPanel1.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		jPanel1.setLayout(new java.awt.GridBagLayout());

		// MIDI note numbers run from 0 to 127, so both key range knobs share that maximum.
		_knobMidiKeyBottom.setIntMaximum(127);
		_knobMidiKeyBottom.setTitle("Bottom key");
		_knobMidiKeyBottom
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobMidiKeyBottomStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 3, 3);
		jPanel1.add(_knobMidiKeyBottom, gridBagConstraints);

		_knobMidiKeyTop.setIntMaximum(127);
		// Top key starts at 127 so a freshly built panel shows the whole keyboard range before
		// refreshControls runs.
		_knobMidiKeyTop.setIntValue(127);
		_knobMidiKeyTop.setTitle("   Top key   ");
		_knobMidiKeyTop
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobMidiKeyTopStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 3, 3, 3);
		jPanel1.add(_knobMidiKeyTop, gridBagConstraints);

		// Octave shift runs from -4 to +4, with positive values shown with a plus sign.
		_knobMidiOctaveShift.setDisplayPlus(true);
		_knobMidiOctaveShift.setIntMaximum(4);
		_knobMidiOctaveShift.setIntMinimum(-4);
		_knobMidiOctaveShift.setTitle("Octave shift");
		_knobMidiOctaveShift.setUnit(" oct.");
		_knobMidiOctaveShift
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobMidiOctaveShiftStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 3, 3, 3);
		jPanel1.add(_knobMidiOctaveShift, gridBagConstraints);

		jPanel3.setOpaque(false);
		jPanel3.setLayout(new java.awt.GridBagLayout());

		_lblMidiInChannel.setFont(new java.awt.Font("Dialog", 0, 10));
		_lblMidiInChannel.setText("Channel(s):");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		jPanel3.add(_lblMidiInChannel, gridBagConstraints);

		_cmbMidiChannels.setFont(new java.awt.Font("Dialog", 0, 10));
		// Sixteen channel entries plus "All channels" at index 16, matching the -1 to 16
		// conversion in refreshControls and _cmbMidiChannelsActionPerformed.
		_cmbMidiChannels.setModel(new javax.swing.DefaultComboBoxModel<>(
				new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",
						"10", "11", "12", "13", "14", "15", "16",
						"All channels" }));
		_cmbMidiChannels.setFocusable(false);
		_cmbMidiChannels.setMaximumSize(new java.awt.Dimension(90, 20));
		_cmbMidiChannels.setMinimumSize(new java.awt.Dimension(90, 20));
		_cmbMidiChannels.setPreferredSize(new java.awt.Dimension(90, 20));
		_cmbMidiChannels
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						_cmbMidiChannelsActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel3.add(_cmbMidiChannels, gridBagConstraints);

		_chkVelocity.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkVelocity.setText("Key velocity");
		_chkVelocity.setFocusable(false);
		_chkVelocity.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkVelocity.setOpaque(false);
		_chkVelocity
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						_chkVelocityActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		jPanel3.add(_chkVelocity, gridBagConstraints);

		_chkSustainPedal.setFont(new java.awt.Font("Dialog", 0, 10));
		_chkSustainPedal.setText("Sustain pedal");
		_chkSustainPedal.setFocusable(false);
		_chkSustainPedal.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_chkSustainPedal.setOpaque(false);
		_chkSustainPedal
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						_chkSustainPedalActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		jPanel3.add(_chkSustainPedal, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		jPanel1.add(jPanel3, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		_pnlMidi.add(jPanel1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(_pnlMidi, gridBagConstraints);

		_pnlControllers.setLineColor(PnlMain.BORDER_COLOR);
		_pnlControllers.setLineThickness(2);
		_pnlControllers.setRoundedCorners(3);
		_pnlControllers.setTitle("Controllers");
		_pnlControllers.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlControllers.setLayout(new java.awt.GridBagLayout());

		_pnlKnobs.setOpaque(false);
		_pnlKnobs.setLayout(new java.awt.GridBagLayout());

		// All five knobs share the same settings: no buttons, an integer range up to 1000 with a
		// divider of 1000, a second divider of 10 for display and a percent unit; only their
		// titles, handlers and rows differ.
		_knobKnobA.setButtonsVisible(false);
		_knobKnobA.setDecimalNumbersCount(1);
		_knobKnobA.setDisplayIntValue(false);
		_knobKnobA.setDisplayDivider2Value(true);
		_knobKnobA.setDivider(1000);
		_knobKnobA.setDivider2(10);
		_knobKnobA.setIntMaximum(1000);
		_knobKnobA.setTitle("   Knob A   ");
		_knobKnobA.setUnit(" %");
		_knobKnobA
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobKnobAStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 5, 20);
		_pnlKnobs.add(_knobKnobA, gridBagConstraints);

		_knobKnobB.setButtonsVisible(false);
		_knobKnobB.setDecimalNumbersCount(1);
		_knobKnobB.setDisplayIntValue(false);
		_knobKnobB.setDisplayDivider2Value(true);
		_knobKnobB.setDivider(1000);
		_knobKnobB.setDivider2(10);
		_knobKnobB.setIntMaximum(1000);
		_knobKnobB.setTitle("   Knob B   ");
		_knobKnobB.setUnit(" %");
		_knobKnobB
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobKnobBStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		// Knob A uses wider side insets than B to E, which widens the knob column.
		_pnlKnobs.add(_knobKnobB, gridBagConstraints);

		_knobKnobC.setButtonsVisible(false);
		_knobKnobC.setDecimalNumbersCount(1);
		_knobKnobC.setDisplayIntValue(false);
		_knobKnobC.setDisplayDivider2Value(true);
		_knobKnobC.setDivider(1000);
		_knobKnobC.setDivider2(10);
		_knobKnobC.setIntMaximum(1000);
		_knobKnobC.setTitle("   Knob C   ");
		_knobKnobC.setUnit(" %");
		_knobKnobC
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobKnobCStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		_pnlKnobs.add(_knobKnobC, gridBagConstraints);

		_knobKnobD.setButtonsVisible(false);
		_knobKnobD.setDecimalNumbersCount(1);
		_knobKnobD.setDisplayIntValue(false);
		_knobKnobD.setDisplayDivider2Value(true);
		_knobKnobD.setDivider(1000);
		_knobKnobD.setDivider2(10);
		_knobKnobD.setIntMaximum(1000);
		_knobKnobD.setTitle("   Knob D   ");
		_knobKnobD.setUnit(" %");
		_knobKnobD
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobKnobDStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		_pnlKnobs.add(_knobKnobD, gridBagConstraints);

		_knobKnobE.setButtonsVisible(false);
		_knobKnobE.setDecimalNumbersCount(1);
		_knobKnobE.setDisplayIntValue(false);
		_knobKnobE.setDisplayDivider2Value(true);
		_knobKnobE.setDivider(1000);
		_knobKnobE.setDivider2(10);
		_knobKnobE.setIntMaximum(1000);
		_knobKnobE.setTitle("   Knob E   ");
		_knobKnobE.setUnit(" %");
		_knobKnobE
				.addChangeListener(new javax.swing.event.ChangeListener() {
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						_knobKnobEStateChanged(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		_pnlKnobs.add(_knobKnobE, gridBagConstraints);

		_pnlControllers.add(_pnlKnobs, new GridBagConstraints());

		// The controller strip only scrolls sideways; its height follows the panel, which is why
		// each PnlController fills vertically.
		jScrollPane1
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane1
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		jScrollPane1.setOpaque(false);

		jPanel2.setBackground(PnlMain.COLOR_BACKGROUND);
		jPanel2.setLayout(new java.awt.GridBagLayout());
		// jPanel2 is the container the constructor fills with the PnlController instances.
		jScrollPane1.setViewportView(jPanel2);

		gridBagConstraints = new GridBagConstraints();
		// The scroll pane sits right of the knob column and takes all remaining width and height
		// of the controllers section.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		_pnlControllers.add(jScrollPane1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		add(_pnlControllers, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * The combo box index is passed on directly as the device index, which relies on the model
	 * holding getDeviceInNames in the same order MidiInDevices uses.
	 */
	private void _cmbMidiDevicesActionPerformed(
			final java.awt.event.ActionEvent evt) {// GEN-FIRST:event__cmbMidiDevicesActionPerformed
		if (!_locked) {
			final MidiInDevices midiInDevices = _bridge.getMidiInDevices();

			if (midiInDevices != null) {
				midiInDevices.selectDeviceIn(_cmbMidiDevices
						.getSelectedIndex());
			}
		}
	}// GEN-LAST:event__cmbMidiDevicesActionPerformed

	private void _cmbMidiChannelsActionPerformed(
			final java.awt.event.ActionEvent evt) {// GEN-FIRST:event__cmbMidiChannelsActionPerformed
		if (!_locked) {
			int channel = _cmbMidiChannels.getSelectedIndex();

			// Index 16 is "All channels", sent to the listener as -1; indices 0 to 15 go through
			// unchanged as zero-based channel numbers.
			if (channel == 16) {
				channel = -1;
			}

			_bridge.getMidiCommandsListener().setAcceptedChannel(channel);
		}
	}// GEN-LAST:event__cmbMidiChannelsActionPerformed

	/**
	 * The bottom and top key values are sent separately as each knob moves; nothing here checks
	 * that bottom stays at or below top.
	 */
	private void _knobMidiKeyBottomStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobMidiKeyBottomStateChanged
		if (!_locked) {
			_bridge.getMidiCommandsListener().setKeyRangeBottom(
					_knobMidiKeyBottom.getIntValue());
		}
	}// GEN-LAST:event__knobMidiKeyBottomStateChanged

	private void _knobMidiKeyTopStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobMidiKeyTopStateChanged
		if (!_locked) {
			_bridge.getMidiCommandsListener().setKeyRangeTop(
					_knobMidiKeyTop.getIntValue());
		}
	}// GEN-LAST:event__knobMidiKeyTopStateChanged

	private void _chkVelocityActionPerformed(
			final java.awt.event.ActionEvent evt) {// GEN-FIRST:event__enableVelocityActionPerformed
		if (!_locked) {
			_bridge.getMidiCommandsListener().setEnableVelocity(
					_chkVelocity.isSelected());
		}
	}// GEN-LAST:event__enableVelocityActionPerformed

	/**
	 * Sends the knob's float value to every controller registered for knob A, in the order they
	 * were added; with no controllers registered, turning the knob has no effect.
	 */
	private void _knobKnobAStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobKnobAStateChanged
		if (!_locked) {
			for (final Controller controller : _knobAControllers) {
				controller.control(_knobKnobA.getFloatValue());
			}
		}
	}// GEN-LAST:event__knobKnobAStateChanged

	private void _knobKnobBStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobKnobBStateChanged
		if (!_locked) {
			for (final Controller controller : _knobBControllers) {
				controller.control(_knobKnobB.getFloatValue());
			}
		}
	}// GEN-LAST:event__knobKnobBStateChanged

	private void _knobKnobCStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobKnobCStateChanged
		if (!_locked) {
			for (final Controller controller : _knobCControllers) {
				controller.control(_knobKnobC.getFloatValue());
			}
		}
	}// GEN-LAST:event__knobKnobCStateChanged

	private void _knobKnobDStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobKnobDStateChanged
		if (!_locked) {
			for (final Controller controller : _knobDControllers) {
				controller.control(_knobKnobD.getFloatValue());
			}
		}
	}// GEN-LAST:event__knobKnobDStateChanged

	private void _knobKnobEStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobKnobEStateChanged
		if (!_locked) {
			for (final Controller controller : _knobEControllers) {
				controller.control(_knobKnobE.getFloatValue());
			}
		}
	}// GEN-LAST:event__knobKnobEStateChanged

	private void _knobMidiOctaveShiftStateChanged(
			final javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event__knobMidiOctaveShiftStateChanged
		if (!_locked) {
			_bridge.getMidiCommandsListener().setOctaveShift(
					_knobMidiOctaveShift.getIntValue());
		}
	}// GEN-LAST:event__knobMidiOctaveShiftStateChanged

	private void _chkSustainPedalActionPerformed(
			final java.awt.event.ActionEvent evt) {// GEN-FIRST:event__chkSustainPedalActionPerformed
		if (!_locked) {
			_bridge.getMidiCommandsListener().setAcceptSustainPedal(
					_chkSustainPedal.isSelected());
		}
	}// GEN-LAST:event__chkSustainPedalActionPerformed

	/**
	 * Starting and stopping the receiver run on their own threads so that the Swing event thread
	 * is not held up; any error is only printed, and the checkbox keeps the state the user chose.
	 */
	private void _chkNetSoundActionPerformed(
			final java.awt.event.ActionEvent evt) {// GEN-FIRST:event__chkNetSoundActionPerformed
		if (!_locked) {
			if (_chkNetSound.isSelected()) {
				// Start NetSound in a separate thread
				new Thread("Starting_NetSound") {

					@Override
					public void run() {
						try {
							// Each click starts a new thread, so two quick clicks can leave a
							// start and a stop running at the same time with no ordering between
							// them.
							_core.startNetSoundReceiver();
						} catch (final Throwable ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			} else {
				// Stop NetSound
				new Thread("Closing_NetSound") {

					@Override
					public void run() {
						try {
							_core.stopNetSoundReceiver();
						} catch (final Throwable ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			}
		}
	}// GEN-LAST:event__chkNetSoundActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox _chkNetSound;
	private javax.swing.JCheckBox _chkSustainPedal;
	private javax.swing.JCheckBox _chkVelocity;
	private javax.swing.JComboBox _cmbMidiChannels;
	private javax.swing.JComboBox _cmbMidiDevices;
	private rentato.knob.Knob _knobKnobA;
	private rentato.knob.Knob _knobKnobB;
	private rentato.knob.Knob _knobKnobC;
	private rentato.knob.Knob _knobKnobD;
	private rentato.knob.Knob _knobKnobE;
	private rentato.knob.Knob _knobMidiKeyBottom;
	private rentato.knob.Knob _knobMidiKeyTop;
	private rentato.knob.Knob _knobMidiOctaveShift;
	private javax.swing.JLabel _lblMidiInChannel;
	private javax.swing.JLabel _lblMidiInDevices;
	private rentato.borderedPanel.BorderedPanel _pnlControllers;
	private javax.swing.JPanel _pnlKnobs;
	private javax.swing.JPanel _pnlMidi;
	private rentato.borderedPanel.BorderedPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel6;
	private rentato.borderedPanel.BorderedPanel jPanel7;
	private javax.swing.JScrollPane jScrollPane1;
	// End of variables declaration//GEN-END:variables

	private final Bridge _bridge;
	private final Core _core;
	/**
	 * Set while the panel itself is updating widgets; every event handler does nothing while it is
	 * true, which keeps programmatic updates from being sent back as user edits.
	 */
	private boolean _locked = false;
	private final PnlController[] _controllerPnl;
	/**
	 * One list per knob of the controllers it drives, filled through the matching addKnob method;
	 * each list holds a controller at most once and is read on the Swing event thread by the knob
	 * handlers.
	 */
	private final List<Controller> _knobAControllers = new LinkedList<Controller>();
	private final List<Controller> _knobBControllers = new LinkedList<Controller>();
	private final List<Controller> _knobCControllers = new LinkedList<Controller>();
	private final List<Controller> _knobDControllers = new LinkedList<Controller>();
	private final List<Controller> _knobEControllers = new LinkedList<Controller>();
}
