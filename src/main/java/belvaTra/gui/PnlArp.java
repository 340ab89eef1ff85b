/*
 * Builds the arpeggiator editing panel. It holds common settings (enable, MIDI timing, sync and
 * reset flags, tempo, note length, velocity), settings for one of four patterns, a horizontally
 * scrolling row of 16 step panels, and a slot for a keyboard panel passed in by the caller. Data
 * flows both ways through the BridgeToArp: handlers write user edits to the bridge, while
 * refreshControls and the callbacks changePattern and setArpEnabled read the Arp back into the
 * widgets. The shared counter _locked separates the two directions. Every handler writes to the
 * bridge only while it is zero, and the refresh code raises it while setting widget values so
 * those changes are not sent back.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;

import galderio.arp.Arp;
import galderio.arp.ArpPattern;

import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToArp;

/**
 * Arpeggiator GUI
 */
public class PnlArp extends javax.swing.JPanel {
	// Class members          
	private LedButton _btnPattern1;
	/**
	 * The four pattern buttons act as one exclusive group, managed by hand. Each pattern handler
	 * selects its own button and clears the other three, and refreshControls lights the one that
	 * matches the current pattern index.
	 */
	private LedButton _btnPattern2;
	private LedButton _btnPattern3;
	private LedButton _btnPattern4;
	private JCheckBox _chkArpEnabled;
	private JCheckBox _chkArpFromMidi;
	private JCheckBox _chkKeyToPatternSync;
	private JCheckBox _chkPatternToPatternSync;
	private JCheckBox _chkResetTimingOnKey;
	private JComboBox _cmbPatternMode;
	private JComboBox _cmbRepeating;
	private Knob _knobLength;
	private Knob _knobNoteLength;
	private Knob _knobShifting;
	private Knob _knobTempo;
	private Knob _knobVelocity;
	private JPanel _pnlArp;
	private BorderedPanel _pnlCommon;
	private JPanel _pnlKeyboardOwner;
	private JPanel _pnlPattern;
	private JPanel _pnlPatternMode;
	private BorderedPanel _pnlPatternSettings;
	private JPanel _pnlRepeating;
	private JPanel _pnlSettings;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	/**
	 * Obtained once in the constructor. All reads of Arp state and all writes of user edits in
	 * this panel go through it, while the step panels receive the whole bridge instead.
	 */
	private final BridgeToArp _bridgeToArp;
	
	//---------------------------------------------------------------------------------------
	/**
	 * Creates a new panel
	 * @param bridge	Bridge with Arpeggiator
	 * @param pnlKeyboard	Panel with Keyboard to display within the panel for user input
	 */
	public PnlArp(Bridge bridge, PnlKeyboard pnlKeyboard) {
		// Assigned before initComponents because the field is final and every refresh and handler
		// dereferences it.
		_bridgeToArp = bridge.getBridgeToArp();	// Get a bridge to Arpeggiator from the bridge
		
		// Creates every widget and attaches its listeners. The keyboard slot and the step row
		// filled below exist only after this call.
		initComponents();
		
		// Initialize the panel with the keyboard
		_pnlKeyboardOwner.add(pnlKeyboard);
		
		// Initialize panel with steps (main panel is a grid bag layout)
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Every step uses row 0 and the loop changes only gridx, so the 16 panels form one
		// horizontal row. Reusing one constraints object works because GridBagLayout copies the
		// constraints when a component is added.
		gridBagConstraints.gridy = 0; 
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Vertical fill with weight 1 stretches each step panel over the available height,
		// anchored top-left.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		
		// Create 16 Arpeggiator step panels
		_steps = new PnlArpStep[16];
		
		// For all 16 ArpSteps
		for (int i = 0; i < 16; i++) {
			// Create a component for the respective Arpeggiator step
			_steps[i] = new PnlArpStep(bridge, i);
			
			// Add it into the panel
			gridBagConstraints.gridx = i;
			// Index i is both the grid column and the step number given to PnlArpStep, so step 0
			// is leftmost and step 15 rightmost.
			jPanel1.add(_steps[i], gridBagConstraints);
		}
	}	
	//---------------------------------------------------------------------------------------
	/**Updates components to current values*/
	public void refreshControls() {
		// Lock to prevent recursions
		_locked++;
		
		// Arpeggiator
		Arp arp = _bridgeToArp.getArp();
		
		// Values of checkboxes
		_chkArpEnabled.setSelected(arp.isArpEnabled());
		// Checkbox setSelected does not fire ActionListeners, but knobs and combo boxes do notify
		// their listeners. The lock raised above keeps those listeners from writing these values
		// back to the bridge.
		_chkArpFromMidi.setSelected(arp.getTempoGenerator().isFromMidi());
		_chkKeyToPatternSync.setSelected(arp.getPatternPlayer().isKeyToPatternSync());
		_chkPatternToPatternSync.setSelected(arp.getPatternPlayer().isPatternToPatternSync());
		_chkResetTimingOnKey.setSelected(arp.isResetTimingOnKey());
		
		// Speed
		_knobTempo.setFloatValue(arp.getTempoGenerator().getTempo());
		// Tempo, note length and velocity are set as floats, the same form the handlers read with
		// getFloatValue and send on.
		_knobNoteLength.setFloatValue(arp.getNoteLength());
		_knobVelocity.setFloatValue(arp.getVelocity());
		
		// Indicate the current pattern
		int p = arp.getPatternPlayer().getCurrentPatternIndex();
		// Only the button whose index equals the current pattern index is lit; an index outside 0
		// to 3 would leave all four unlit.
		_btnPattern1.setSelected(p == 0);
		_btnPattern2.setSelected(p == 1);
		_btnPattern3.setSelected(p == 2);
		_btnPattern4.setSelected(p == 3);
		
		// DATA pattern, settings and overall values
		ArpPattern pattern = arp.getPatternPlayer().getCurrentPattern();
		// All pattern-level values come from the pattern now active in the pattern player.
		// Switching patterns and then calling this method therefore shows the other pattern's
		// settings.
		_knobLength.setIntValue(pattern.getLength());
		byte mode = pattern.getMode();
		// The mode byte is used directly as the combo index: 0 Normal, 1 Integral+, 2 Integral-.
		// setSelectedIndex fires an ActionEvent. Without the lock, that event would re-enter
		// _cmbPatternModeActionPerformed, which calls this method again.
		_cmbPatternMode.setSelectedIndex(mode);
		// The repeating value is likewise the combo index, in the item order Up, Up-down, Down,
		// Random.
		_cmbRepeating.setSelectedIndex(pattern.getRepeating());
		_knobShifting.setIntValue(pattern.getShiftingStep());
		
		// Steps
		for (int i = 0; i < 16; i++) {
			// All 16 step panels are loaded from the pattern's step of the same index, regardless
			// of pattern length. Steps beyond the length are greyed out afterwards by
			// refreshEnability.
			_steps[i].setValues(pattern.getArpStep(i));
			// The step panels also receive the pattern mode here, so any mode change must pass
			// through this loop to reach them.
			_steps[i].setDueToPatternMode(mode);
			_steps[i].refreshEnability();
		}
		
		// Unlock
		_locked--;
		
		// Enables, which are dependent on current state
		refreshEnability();
	}
	//---------------------------------------------------------------------------------------
	/**Enables and disables controls due to their state*/
	private void refreshEnability() {
		// The lock stays raised for the whole method, so no listener fired while controls change
		// state can write to the bridge. Enablement follows the _chkArpEnabled checkbox, not the
		// Arp itself, so callers must update that checkbox first, as refreshControls and
		// setArpEnabled do.
		_locked++;		// Lock
		
		// Current state of arpeggiator
		boolean enabled = _chkArpEnabled.isSelected();
		
		/// 1. UPPER PART
		_chkArpFromMidi.setEnabled(enabled);
		_chkKeyToPatternSync.setEnabled(enabled);
		_chkPatternToPatternSync.setEnabled(enabled);
		_chkResetTimingOnKey.setEnabled(enabled);

		_knobTempo.setEnabled(enabled);
		_knobNoteLength.setEnabled(enabled);
		_knobVelocity.setEnabled(enabled);
		
		// 2. Pattern common settings
		_btnPattern1.setEnabled(enabled);
		// Pattern buttons, pattern settings, their labels and the steps below all follow the same
		// flag. Steps are also limited by the current pattern length read from the Arp. For
		// example, length 5 with the arpeggiator on enables steps 0 to 4 and disables 5 to 15.
		_btnPattern2.setEnabled(enabled);
		_btnPattern3.setEnabled(enabled);
		_btnPattern4.setEnabled(enabled);
		_knobLength.setEnabled(enabled);
		jLabel1.setEnabled(enabled);
		_cmbRepeating.setEnabled(enabled);
		jLabel2.setEnabled(enabled);
		_cmbPatternMode.setEnabled(enabled);
		_knobShifting.setEnabled(enabled);
		
		// Length of pattern in steps
		int length = _bridgeToArp.getArp().getPatternPlayer().getCurrentPattern().getLength();
		// For all steps
		for (int i = 0; i < 16; i++) {
			// The step must be within the size of pattern
			if (i < length)
				_steps[i].setEnabled(enabled);
			else
				_steps[i].setEnabled(false);			
		}
		
		// Tooltips for Speed
		if (_chkArpFromMidi.isSelected()) {
			// With MIDI timing selected, tooltips explain the reduced role of the tempo knob and
			// the dependency of note length on it. Otherwise null removes both tooltips.
			_knobNoteLength.setToolTipText("Depends on manual tempo setting");
			_knobTempo.setToolTipText("Affects only note lengths");
		}
		else {
			_knobNoteLength.setToolTipText(null);
			_knobTempo.setToolTipText(null);
		}
		
		// Balances the increment at the top. If the counter did not return to its previous value,
		// every later user edit would be ignored.
		_locked--;	// Unlock at the end
	}
	
	//---------------------------------------------------------------------------------------
	/**@return	Control of arpeggiator tempo */
	public Knob getKnobTempo() {
		// Returns the knob itself, not a copy of its value. Its change listener in this class
		// still forwards edits to the bridge whenever the lock is zero.
		return _knobTempo;
	}
	//---------------------------------------------------------------------------------------
	/**@return	Control of arpeggiator note length */
	public Knob getKnobNoteLength() {
		return _knobNoteLength;
	}
	//---------------------------------------------------------------------------------------
	/**@return	Control of arpeggiator note velocity */
	public Knob getKnobVelocity() {
		return _knobVelocity;
	}

	//***************************************************************************************
	// 		CALLBACK FUNCTIONS 
	//***************************************************************************************
	/**Called when the current pattern was changed */
	public void changePattern() {
		// Refresh data from arpeggiator
		refreshControls();
	}

	//---------------------------------------------------------------------------------------	
	/**Called when Arpeggiator was enabled or disabled*/
	public void setArpEnabled() {
		//Refresh data from Arpeggiator
		_locked++;
		// Only the checkbox is refreshed, under lock. The other controls keep their values and
		// only have their enablement recomputed below.
		_chkArpEnabled.setSelected(_bridgeToArp.getArp().isArpEnabled());
		_locked--;
		
		// Refresh states
		refreshEnability();
	}
	
	//***************************************************************************************
	// 		GENERATED CODE 
	//***************************************************************************************
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Creates all widgets first, then configures each one and places it with a fresh
		// GridBagConstraints. The anonymous listeners added here route every event to the handler
		// methods at the end of the class.
		_pnlArp = new JPanel();
		_pnlSettings = new JPanel();
		_pnlCommon = new BorderedPanel();
		_chkKeyToPatternSync = new JCheckBox();
		_chkArpEnabled = new JCheckBox();
		_chkPatternToPatternSync = new JCheckBox();
		_knobTempo = new Knob();
		_knobNoteLength = new Knob();
		_knobVelocity = new Knob();
		_chkArpFromMidi = new JCheckBox();
		_chkResetTimingOnKey = new JCheckBox();
		_pnlPatternSettings = new BorderedPanel();
		_knobLength = new Knob();
		_pnlRepeating = new JPanel();
		_cmbRepeating = new JComboBox<>();
		jLabel1 = new JLabel();
		_pnlPattern = new JPanel();
		_btnPattern1 = new LedButton();
		_btnPattern2 = new LedButton();
		_btnPattern3 = new LedButton();
		_btnPattern4 = new LedButton();
		_knobShifting = new Knob();
		_pnlPatternMode = new JPanel();
		_cmbPatternMode = new JComboBox<>();
		jLabel2 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jPanel1 = new JPanel();
		_pnlKeyboardOwner = new JPanel();

		// The outer panel is transparent. Its grid bag puts the arpeggiator area in row 0 and the
		// keyboard slot in row 1.
		setOpaque(false);
		setLayout(new GridBagLayout());

		_pnlArp.setOpaque(false);
		_pnlArp.setLayout(new GridBagLayout());

		_pnlSettings.setOpaque(false);
		_pnlSettings.setLayout(new GridBagLayout());

		// Left bordered box: the five checkboxes stack in column 0, rows 0 to 4, while the three
		// knobs take columns 1 to 3 and each spans all five rows.
		_pnlCommon.setLineColor(PnlMain.BORDER_COLOR);
		_pnlCommon.setLineThickness(2);
		_pnlCommon.setRoundedCorners(3);
		_pnlCommon.setTitle("Arpeggiator common settings");
		_pnlCommon.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlCommon.setLayout(new GridBagLayout());

		// Font style 0 is Font.PLAIN. Equal minimum, preferred and maximum sizes of 170 by 15 give
		// every checkbox in the column the same width.
		_chkKeyToPatternSync.setFont(new Font("Dialog", 0, 10));
		_chkKeyToPatternSync.setText("Change key on beginning");
		_chkKeyToPatternSync.setFocusable(false);
		_chkKeyToPatternSync.setMargin(new Insets(0, 0, 0, 0));
		_chkKeyToPatternSync.setMaximumSize(new Dimension(170, 15));
		_chkKeyToPatternSync.setMinimumSize(new Dimension(170, 15));
		_chkKeyToPatternSync.setOpaque(false);
		_chkKeyToPatternSync.setPreferredSize(new Dimension(170, 15));
		// Because this is an ActionListener, it reacts only to user clicks, not to setSelected
		// calls from refreshControls or setArpEnabled.
		_chkKeyToPatternSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkKeyToPatternSyncActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		_pnlCommon.add(_chkKeyToPatternSync, gridBagConstraints);

		_chkArpEnabled.setFont(new Font("Dialog", 0, 10));
		_chkArpEnabled.setText("Arpeggiator enabled");
		_chkArpEnabled.setFocusable(false);
		_chkArpEnabled.setMargin(new Insets(0, 0, 0, 0));
		_chkArpEnabled.setMaximumSize(new Dimension(170, 15));
		_chkArpEnabled.setMinimumSize(new Dimension(170, 15));
		_chkArpEnabled.setOpaque(false);
		_chkArpEnabled.setPreferredSize(new Dimension(170, 15));
		_chkArpEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkArpEnabledActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 2, 3);
		_pnlCommon.add(_chkArpEnabled, gridBagConstraints);

		_chkPatternToPatternSync.setFont(new Font("Dialog", 0, 10));
		_chkPatternToPatternSync.setText("Change pattern on beginning");
		_chkPatternToPatternSync.setFocusable(false);
		_chkPatternToPatternSync.setMargin(new Insets(0, 0, 0, 0));
		_chkPatternToPatternSync.setMaximumSize(new Dimension(170, 15));
		_chkPatternToPatternSync.setMinimumSize(new Dimension(170, 15));
		_chkPatternToPatternSync.setOpaque(false);
		_chkPatternToPatternSync.setPreferredSize(new Dimension(170, 15));
		_chkPatternToPatternSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkPatternToPatternSyncActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		_pnlCommon.add(_chkPatternToPatternSync, gridBagConstraints);

		// The tempo knob has an integer range of 100 to 1500, default 600, a divider of 5 and one
		// decimal place. The handler and refreshControls use its float value, not the integer, so
		// the divider shapes what reaches the bridge.
		_knobTempo.setDecimalNumbersCount(1);
		_knobTempo.setDefaultIntValue(600);
		_knobTempo.setDisplayIntValue(false);
		_knobTempo.setDivider(5.0F);
		_knobTempo.setIntMaximum(1500);
		_knobTempo.setIntMinimum(100);
		_knobTempo.setIntValue(600);
		_knobTempo.setTitle("Tempo [bpm]");
		_knobTempo.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobTempoStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		_pnlCommon.add(_knobTempo, gridBagConstraints);

		// Note length and velocity both use a divider of 100, a default of 100 and a percent unit.
		// Note length is capped at 200, while velocity keeps the knob's own maximum.
		_knobNoteLength.setDefaultIntValue(100);
		_knobNoteLength.setDivider(100.0F);
		_knobNoteLength.setIntMaximum(200);
		_knobNoteLength.setIntValue(100);
		_knobNoteLength.setTitle("Note length");
		_knobNoteLength.setUnit(" %");
		_knobNoteLength.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobNoteLengthStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		_pnlCommon.add(_knobNoteLength, gridBagConstraints);

		_knobVelocity.setDefaultIntValue(100);
		_knobVelocity.setDivider(100.0F);
		_knobVelocity.setIntValue(100);
		_knobVelocity.setTitle("Velocity");
		_knobVelocity.setUnit(" %");
		_knobVelocity.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobVelocityStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		_pnlCommon.add(_knobVelocity, gridBagConstraints);

		_chkArpFromMidi.setFont(new Font("Dialog", 0, 10));
		_chkArpFromMidi.setText("Timing from MIDI");
		_chkArpFromMidi.setFocusable(false);
		_chkArpFromMidi.setMargin(new Insets(0, 0, 0, 0));
		_chkArpFromMidi.setMaximumSize(new Dimension(170, 15));
		_chkArpFromMidi.setMinimumSize(new Dimension(170, 15));
		_chkArpFromMidi.setOpaque(false);
		_chkArpFromMidi.setPreferredSize(new Dimension(170, 15));
		_chkArpFromMidi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkArpFromMidiActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		_pnlCommon.add(_chkArpFromMidi, gridBagConstraints);

		_chkResetTimingOnKey.setFont(new Font("Dialog", 0, 10));
		_chkResetTimingOnKey.setText("Reset timing when key pressed");
		_chkResetTimingOnKey.setFocusable(false);
		_chkResetTimingOnKey.setMargin(new Insets(0, 0, 0, 0));
		_chkResetTimingOnKey.setMaximumSize(new Dimension(170, 15));
		_chkResetTimingOnKey.setMinimumSize(new Dimension(170, 15));
		_chkResetTimingOnKey.setOpaque(false);
		_chkResetTimingOnKey.setPreferredSize(new Dimension(170, 15));
		_chkResetTimingOnKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_chkResetTimingOnKeyActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		_pnlCommon.add(_chkResetTimingOnKey, gridBagConstraints);

		// No gridx or gridy is set, so the RELATIVE default places this box and the pattern
		// settings box side by side in one row.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		_pnlSettings.add(_pnlCommon, gridBagConstraints);

		_pnlPatternSettings.setLineColor(PnlMain.BORDER_COLOR);
		_pnlPatternSettings.setLineThickness(2);
		_pnlPatternSettings.setRoundedCorners(3);
		_pnlPatternSettings.setTitle("Pattern settings");
		_pnlPatternSettings.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
		_pnlPatternSettings.setLayout(new GridBagLayout());

		// Step count ranges from 1 to 16, matching the 16 step panels. The initial value is set
		// before the change listener is attached.
		_knobLength.setDefaultIntValue(8);
		_knobLength.setIntMaximum(16);
		_knobLength.setIntMinimum(1);
		_knobLength.setIntValue(8);
		_knobLength.setTitle("Step count");
		_knobLength.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobLengthStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		_pnlPatternSettings.add(_knobLength, gridBagConstraints);

		_pnlRepeating.setOpaque(false);
		_pnlRepeating.setLayout(new GridBagLayout());

		_cmbRepeating.setFont(new Font("Dialog", 0, 10));
		// Item order defines the repeating value sent to the bridge. The handler casts the
		// selected index to byte, so Up is 0 and Random is 3.
		_cmbRepeating.setModel(new DefaultComboBoxModel<>(new String[] { "Up", "Up-down", "Down", "Random" }));
		_cmbRepeating.setFocusable(false);
		_cmbRepeating.setMaximumSize(new Dimension(32767, 20));
		_cmbRepeating.setMinimumSize(new Dimension(70, 20));
		_cmbRepeating.setPreferredSize(new Dimension(70, 20));
		_cmbRepeating.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_cmbRepeatingActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		_pnlRepeating.add(_cmbRepeating, gridBagConstraints);

		jLabel1.setFont(new Font("Dialog", 0, 10));
		jLabel1.setText("Step mode:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		_pnlRepeating.add(jLabel1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 5);
		_pnlPatternSettings.add(_pnlRepeating, gridBagConstraints);

		// GridLayout(0, 1) means one column with as many rows as needed, stacking the four pattern
		// buttons vertically.
		_pnlPattern.setLayout(new GridLayout(0, 1));

		_btnPattern1.setBackgroundColorSelected(new Color(230, 230, 100));
		_btnPattern1.setBackgroundColorUnselected(new Color(170, 170, 170));
		// Pattern 1 starts lit; refreshControls replaces this with the actual current pattern.
		_btnPattern1.setSelected(true);
		_btnPattern1.setShowButtonPressing(true);
		_btnPattern1.setText("Pattern 1");
		_btnPattern1.setFocusable(false);
		_btnPattern1.setMaximumSize(new Dimension(55, 18));
		_btnPattern1.setMinimumSize(new Dimension(55, 18));
		_btnPattern1.setPreferredSize(new Dimension(55, 18));
		_btnPattern1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_btnPattern1StateChanged(evt);
			}
		});
		_pnlPattern.add(_btnPattern1);

		_btnPattern2.setBackgroundColorSelected(new Color(230, 230, 100));
		_btnPattern2.setBackgroundColorUnselected(new Color(170, 170, 170));
		_btnPattern2.setShowButtonPressing(true);
		_btnPattern2.setText("Pattern 2");
		_btnPattern2.setFocusable(false);
		_btnPattern2.setMaximumSize(new Dimension(55, 18));
		_btnPattern2.setMinimumSize(new Dimension(55, 18));
		_btnPattern2.setPreferredSize(new Dimension(55, 18));
		_btnPattern2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_btnPattern2StateChanged(evt);
			}
		});
		_pnlPattern.add(_btnPattern2);

		_btnPattern3.setBackgroundColorSelected(new Color(230, 230, 100));
		_btnPattern3.setBackgroundColorUnselected(new Color(170, 170, 170));
		_btnPattern3.setShowButtonPressing(true);
		_btnPattern3.setText("Pattern 3");
		_btnPattern3.setFocusable(false);
		_btnPattern3.setMaximumSize(new Dimension(55, 18));
		_btnPattern3.setMinimumSize(new Dimension(55, 18));
		_btnPattern3.setPreferredSize(new Dimension(55, 18));
		_btnPattern3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_btnPattern3StateChanged(evt);
			}
		});
		_pnlPattern.add(_btnPattern3);

		_btnPattern4.setBackgroundColorSelected(new Color(230, 230, 100));
		_btnPattern4.setBackgroundColorUnselected(new Color(170, 170, 170));
		_btnPattern4.setShowButtonPressing(true);
		_btnPattern4.setText("Pattern 4");
		_btnPattern4.setFocusable(false);
		_btnPattern4.setMaximumSize(new Dimension(55, 18));
		_btnPattern4.setMinimumSize(new Dimension(55, 18));
		_btnPattern4.setPreferredSize(new Dimension(55, 18));
		_btnPattern4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_btnPattern4StateChanged(evt);
			}
		});
		_pnlPattern.add(_btnPattern4);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(0, 10, 0, 10);
		_pnlPatternSettings.add(_pnlPattern, gridBagConstraints);

		// Shifting runs from -24 to +24 and shows a plus sign on positive values. The handler
		// sends the integer value.
		_knobShifting.setDisplayPlus(true);
		_knobShifting.setIntMaximum(24);
		_knobShifting.setIntMinimum(-24);
		_knobShifting.setTitle("Shifting");
		_knobShifting.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobShiftingStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		_pnlPatternSettings.add(_knobShifting, gridBagConstraints);

		_pnlPatternMode.setOpaque(false);
		_pnlPatternMode.setLayout(new GridBagLayout());

		_cmbPatternMode.setFont(new Font("Dialog", 0, 10));
		// Item order defines the mode byte. refreshControls relies on the same order when it uses
		// the stored mode as the index.
		_cmbPatternMode.setModel(new DefaultComboBoxModel<>(new String[] { "Normal", "Integral+", "Integral-" }));
		_cmbPatternMode.setFocusable(false);
		_cmbPatternMode.setMaximumSize(new Dimension(32767, 20));
		_cmbPatternMode.setMinimumSize(new Dimension(70, 20));
		_cmbPatternMode.setPreferredSize(new Dimension(70, 20));
		_cmbPatternMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_cmbPatternModeActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		_pnlPatternMode.add(_cmbPatternMode, gridBagConstraints);

		jLabel2.setFont(new Font("Dialog", 0, 10));
		jLabel2.setText("Mode:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		_pnlPatternMode.add(jLabel2, gridBagConstraints);

		// The mode box sits in column 2, row 0, above the repeating box in row 1, between the
		// length knob in column 1 and the shifting knob in column 3.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 5);
		_pnlPatternSettings.add(_pnlPatternMode, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		_pnlSettings.add(_pnlPatternSettings, gridBagConstraints);

		// Inside _pnlArp, the settings row is at gridy 2 and the step scroll pane at gridy 3. Only
		// the scroll pane has vertical weight, so extra height goes to the steps.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		_pnlArp.add(_pnlSettings, gridBagConstraints);

		// Horizontal scrolling only, so the row of 16 step panels can be wider than the visible
		// area.
		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		jScrollPane1.setOpaque(false);

		jPanel1.setBackground(PnlMain.COLOR_BACKGROUND);
		jPanel1.setLayout(new GridBagLayout());
		// The step panel is the viewport view. The constructor adds the step components to
		// jPanel1, not to the scroll pane.
		jScrollPane1.setViewportView(jPanel1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(3, 0, 0, 0);
		_pnlArp.add(jScrollPane1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(_pnlArp, gridBagConstraints);

		_pnlKeyboardOwner.setOpaque(false);
		// BorderLayout lets the one keyboard panel added by the constructor fill this slot.
		// Horizontal fill with no vertical weight leaves the extra height to the arpeggiator area
		// above.
		_pnlKeyboardOwner.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 15, 0);
		add(_pnlKeyboardOwner, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Selects button 1 and clears the others under lock, then releases the lock before telling the
	 * bridge to switch to pattern 0. refreshControls then loads that pattern into every control.
	 * The other three pattern handlers follow the same order.
	 */
	private void _btnPattern1StateChanged(ActionEvent evt) {// GEN-FIRST:event__btnPattern1StateChanged
		// The event is ignored while a refresh holds the lock, so programmatic updates never
		// switch patterns.
		if (_locked == 0) {
			_locked++;

			_btnPattern1.setSelected(true);
			_btnPattern2.setSelected(false);
			_btnPattern3.setSelected(false);
			_btnPattern4.setSelected(false);

			// The counter is back to its entry value before the bridge call and the refresh, which
			// raises its own lock.
			_locked--;
			_bridgeToArp.setArpPattern(0);

			refreshControls();
		}
	}// GEN-LAST:event__btnPattern1StateChanged

	/**
	 * Same sequence as the pattern 1 handler, lighting button 4 and selecting index 3.
	 */
	private void _btnPattern4StateChanged(ActionEvent evt) {// GEN-FIRST:event__btnPattern4StateChanged
		if (_locked == 0) {
			_locked++;

			_btnPattern1.setSelected(false);
			_btnPattern2.setSelected(false);
			_btnPattern3.setSelected(false);
			_btnPattern4.setSelected(true);

			_locked--;
			_bridgeToArp.setArpPattern(3);

			refreshControls();
		}
	}// GEN-LAST:event__btnPattern4StateChanged

	/**
	 * Same sequence as the pattern 1 handler, lighting button 3 and selecting index 2.
	 */
	private void _btnPattern3StateChanged(ActionEvent evt) {// GEN-FIRST:event__btnPattern3StateChanged
		if (_locked == 0) {
			_locked++;

			_btnPattern1.setSelected(false);
			_btnPattern2.setSelected(false);
			_btnPattern3.setSelected(true);
			_btnPattern4.setSelected(false);

			_locked--;
			_bridgeToArp.setArpPattern(2);

			refreshControls();
		}
	}// GEN-LAST:event__btnPattern3StateChanged

	/**
	 * Same sequence as the pattern 1 handler, lighting button 2 and selecting index 1.
	 */
	private void _btnPattern2StateChanged(ActionEvent evt) {// GEN-FIRST:event__btnPattern2StateChanged
		if (_locked == 0) {
			_locked++;

			_btnPattern1.setSelected(false);
			_btnPattern2.setSelected(true);
			_btnPattern3.setSelected(false);
			_btnPattern4.setSelected(false);

			_locked--;
			_bridgeToArp.setArpPattern(1);

			refreshControls();
		}
	}// GEN-LAST:event__btnPattern2StateChanged

	private void _cmbRepeatingActionPerformed(ActionEvent evt) {// GEN-FIRST:event__cmbRepeatingActionPerformed
		// Sends the selected index, cast to byte, as the repeating value; no refresh follows.
		if (_locked == 0)
			_bridgeToArp.setArpPatternRepeating((byte) _cmbRepeating.getSelectedIndex());
	}// GEN-LAST:event__cmbRepeatingActionPerformed

	private void _chkPatternToPatternSyncActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkPatternToPatternSyncActionPerformed
		// Pattern-to-pattern sync, velocity, note length and reset timing all share one bridge
		// call. Their handlers delegate to the key-to-pattern handler, which ignores its event
		// argument, so null is passed.
		_chkKeyToPatternSyncActionPerformed(null);
	}// GEN-LAST:event__chkPatternToPatternSyncActionPerformed

	private void _knobLengthStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobLengthStateChanged
		if (_locked == 0) {
			// Length goes to the bridge first because refreshEnability reads the length back from
			// the Arp, not from the knob, to decide which steps stay enabled.
			_bridgeToArp.setArpPatternLength(_knobLength.getIntValue());
			refreshEnability();
		}
	}// GEN-LAST:event__knobLengthStateChanged

	private void _chkKeyToPatternSyncActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkKeyToPatternSyncActionPerformed
		// Reads all five controls on every call, so the bridge always gets the current state of
		// each even when only one changed. This lock check also guards every handler that
		// delegates here.
		if (_locked == 0)
			_bridgeToArp.setArp(_chkKeyToPatternSync.isSelected(), _chkPatternToPatternSync.isSelected(),
					_knobVelocity.getFloatValue(), _knobNoteLength.getFloatValue(), _chkResetTimingOnKey.isSelected());
	}// GEN-LAST:event__chkKeyToPatternSyncActionPerformed

	private void _knobVelocityStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobVelocityStateChanged
		// Velocity goes out through the shared five-value call.
		_chkKeyToPatternSyncActionPerformed(null);
	}// GEN-LAST:event__knobVelocityStateChanged

	private void _knobNoteLengthStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobNoteLengthStateChanged
		// Note length goes out through the shared five-value call.
		_chkKeyToPatternSyncActionPerformed(null);
	}// GEN-LAST:event__knobNoteLengthStateChanged

	private void _knobTempoStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobTempoStateChanged
		// Tempo has its own bridge call and no enablement depends on it, so nothing is refreshed.
		if (_locked == 0)
			_bridgeToArp.setArpTempo(_knobTempo.getFloatValue());
	}// GEN-LAST:event__knobTempoStateChanged

	private void _chkArpEnabledActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkArpEnabledActionPerformed
		// Dispatch to lower layer
		if (_locked == 0) {
			// The bridge is updated first. refreshEnability then reads the checkbox again and
			// greys out or restores the dependent controls.
			_bridgeToArp.setArpEnabled(_chkArpEnabled.isSelected());
			refreshEnability();
		}
	}// GEN-LAST:event__chkArpEnabledActionPerformed

	private void _chkArpFromMidiActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkArpFromMidiActionPerformed
		if (_locked == 0) {
			// After the bridge call, refreshEnability updates the speed-knob tooltips, which
			// depend on this checkbox.
			_bridgeToArp.setArpTimingFromMidi(_chkArpFromMidi.isSelected());
			refreshEnability();
		}
	}// GEN-LAST:event__chkArpFromMidiActionPerformed

	private void _knobShiftingStateChanged(ChangeEvent evt) {// GEN-FIRST:event__knobShiftingStateChanged
		// Sends the shift as an integer within the knob's range of -24 to 24.
		if (_locked == 0)
			_bridgeToArp.setArpPatternShifting(_knobShifting.getIntValue());
	}// GEN-LAST:event__knobShiftingStateChanged

	private void _chkResetTimingOnKeyActionPerformed(ActionEvent evt) {// GEN-FIRST:event__chkResetTimingOnKeyActionPerformed
		// Reset timing goes out through the shared five-value call.
		_chkKeyToPatternSyncActionPerformed(null);
	}// GEN-LAST:event__chkResetTimingOnKeyActionPerformed

	private void _cmbPatternModeActionPerformed(ActionEvent evt) {// GEN-FIRST:event__cmbPatternModeActionPerformed
		if (_locked == 0) {
			// After the bridge call, a full refreshControls is used instead of refreshEnability
			// because the step panels receive the mode only through setDueToPatternMode in its
			// step loop.
			_bridgeToArp.setArpPatternMode((byte) _cmbPatternMode.getSelectedIndex());
			refreshControls();
		}
	}// GEN-LAST:event__cmbPatternModeActionPerformed
	
	/**Lock against recursions*/
	private int _locked = 0;
	/**The steps panels */
	private final PnlArpStep[] _steps;
}
