/*
 * Swing panel that edits a drum machine reached through a BridgeToDrums, and hosts a keyboard
 * panel below its own controls. It shows common settings (arp timing, pattern-change sync, volume,
 * tempo, Run), eight pattern buttons with a step count knob, and a horizontally scrolling row of
 * step editors. User events go out through the bridge; refreshControls then reads the machine back
 * into the controls and ends with refreshEnability, which greys out tempo, Run and the steps past
 * the pattern length. The shared _locked flag is raised during both refresh passes so that values
 * written by code are not sent back to the bridge by the handlers.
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

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;

import galderio.drums.DrumMachine;
import galderio.drums.DrumPattern;

import belvaTra.bridge.BridgeToDrums;

public class PnlDrums extends JPanel {

    /**
     * Single route to the drum machine: handlers write through it and the refresh methods read the
     * machine back from it.
     */
    private final BridgeToDrums _bridgeToDrums;
    /**
     * Creates new form PnlDrums
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public PnlDrums(BridgeToDrums bridgeToDrums, PnlKeyboard pnlKeyboard) {
        // Assigned before initComponents so that any handler wired there, if it fires, finds a
        // bridge already set.
        _bridgeToDrums = bridgeToDrums;
        initComponents();
        // Must run after initComponents, which creates _pnlKeyboardOwner; with its BorderLayout
        // and no constraint the keyboard panel goes to the center area.
        _pnlKeyboardOwner.add(pnlKeyboard);
        
        // One constraints object is reused for every step column, which works because
        // GridBagLayout copies the constraints on each add; row 0, vertical fill and weighty 1
        // make the columns stretch to the viewport height, anchored top left.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1d;

        // Column 0 holds an extra step editor built with index -1 and flag true, fed from the
        // machine's _enabled field; its 8 pixel right inset sets it apart, and the inset is reset
        // right after so the step columns get none.
        _enabled = new PnlDrumStep(bridgeToDrums,-1,true);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(0,0,0,8);
        jPanel1.add(_enabled,gridBagConstraints);
        gridBagConstraints.insets = new Insets(0,0,0,0);
        
        // PATTERN_MAX_LENGTH matches the step count knob maximum and the loop bounds in
        // refreshControls and refreshEnability.
        _steps = new PnlDrumStep[DrumPattern.PATTERN_MAX_LENGTH];
        // Step i goes to column i + 1 because column 0 is taken: step 0 lands in column 1, step 15
        // in column 16.
        for (int i = 0;i<DrumPattern.PATTERN_MAX_LENGTH;i++) {
            _steps[i] = new PnlDrumStep(bridgeToDrums,i,false);
            gridBagConstraints.gridx = i+1;
            jPanel1.add(_steps[i],gridBagConstraints);
        }
    }
    
    /**
     * Pulls the full machine state into the controls; called after a pattern or sync change and
     * through changePattern.
     */
    public void refreshControls() {
        // Raised before any setter so knob change listeners fired by the setters below return
        // early instead of pushing the same values back through setDrums or setDrumPatternLength.
        _locked = true;
        
        DrumMachine drumMachine = _bridgeToDrums.getDrumMachine();
        
        _chkSyncFromArp.setSelected(drumMachine.isSyncFromArp());
        _chkPatternToPatternSync.setSelected(drumMachine.isPatternToPatternSync());
        _knobVolume.setFloatValue(drumMachine.getVolume());
        _knobTempo.setFloatValue(drumMachine.getTempoGenerator().getTempo());
        _btnRun.setSelected(drumMachine.getTempoGenerator().isRunning());
        
        // Lights the one button matching the current index, 0 for Pattern 1 through 7 for Pattern
        // 8; an index outside 0..7 leaves all eight unlit.
        int patternIndex = drumMachine.getCurrentPatternIndex();
        _btnPattern1.setSelected(patternIndex==0);
        _btnPattern2.setSelected(patternIndex==1);
        _btnPattern3.setSelected(patternIndex==2);
        _btnPattern4.setSelected(patternIndex==3);
        _btnPattern5.setSelected(patternIndex==4);
        _btnPattern6.setSelected(patternIndex==5);
        _btnPattern7.setSelected(patternIndex==6);
        _btnPattern8.setSelected(patternIndex==7);
        
        DrumPattern pat = drumMachine.getCurrentPattern();
        // Done under the lock, so the length knob's handler does not resend this length to the
        // bridge.
        _knobLength.setIntValue(pat.getLength());
        // Every step panel up to PATTERN_MAX_LENGTH gets its values, including those past the
        // pattern length, which refreshEnability disables afterwards.
        for (int i = 0;i<DrumPattern.PATTERN_MAX_LENGTH;i++) {
            _steps[i].setValues(pat.getDrumStep(i));
        }
        
        // The column-0 editor reads the machine's _enabled field directly rather than a pattern
        // step, so it does not change when the pattern changes.
        _enabled.setValues(drumMachine._enabled);
        
        
        // Enability runs last because it reads the sync checkbox and pattern length that were just
        // set; it manages the lock itself, so it is called after the flag is cleared.
        _locked = false;
        refreshEnability();
    }
    
    /**
     * Recomputes which controls are usable, without changing any values.
     */
    private void refreshEnability() {
        _locked = true;
        
        // Reads the checkbox rather than the machine, so it relies on the checkbox having been set
        // first; while timing comes from the arp, the tempo knob and Run are disabled.
        boolean detached = !_chkSyncFromArp.isSelected();
        _knobTempo.setEnabled(detached);
        _btnRun.setEnabled(detached);
        
        // The length comes from the machine's current pattern, not from the knob, so the enabled
        // steps follow whatever length the machine kept: with length 16, steps 0..15 are enabled
        // and 16 onward are disabled.
        int length = _bridgeToDrums.getDrumMachine().getCurrentPattern().getLength();
        for (int i = 0;i<DrumPattern.PATTERN_MAX_LENGTH;i++) {
            _steps[i].setEnabled(i<length);
        }
        
        _locked = false;
    }
    
    /**
     * Gives outside code direct access to the tempo knob instance.
     */
    public Knob getKnobTempo() {
        return _knobTempo;
    }
    
    /**
     * Gives outside code direct access to the volume knob instance.
     */
    public Knob getKnobVolume() {
        return _knobVolume;
    }
    
    /**
     * Public entry that simply reruns refreshControls, reloading buttons, length and steps from
     * the machine's current pattern.
     */
    public void changePattern() {
        refreshControls();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the component tree: _pnlArp (row 0 of this panel) holds _pnlSettings above the
        // step scroll pane, and _pnlKeyboardOwner sits in row 1; _pnlSettings holds the
        // common-settings box and the pattern-settings box side by side.
        _pnlArp = new JPanel();
        _pnlSettings = new JPanel();
        _pnlCommon = new BorderedPanel();
        _chkSyncFromArp = new JCheckBox();
        _chkPatternToPatternSync = new JCheckBox();
        _knobTempo = new Knob();
        _knobVolume = new Knob();
        _btnRun = new LedButton();
        _pnlPatternSettings = new BorderedPanel();
        _knobLength = new Knob();
        _pnlPattern = new JPanel();
        _btnPattern1 = new LedButton();
        _btnPattern2 = new LedButton();
        _btnPattern3 = new LedButton();
        _btnPattern4 = new LedButton();
        _btnPattern5 = new LedButton();
        _btnPattern6 = new LedButton();
        _btnPattern7 = new LedButton();
        _btnPattern8 = new LedButton();
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        _pnlKeyboardOwner = new JPanel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        _pnlArp.setOpaque(false);
        _pnlArp.setLayout(new GridBagLayout());

        _pnlSettings.setOpaque(false);
        _pnlSettings.setLayout(new GridBagLayout());

        _pnlCommon.setLineColor(PnlMain.BORDER_COLOR);
        _pnlCommon.setLineThickness(2);
        _pnlCommon.setRoundedCorners(3);
        _pnlCommon.setTitle("Drums common settings");
        _pnlCommon.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlCommon.setLayout(new GridBagLayout());

        // Font style 0 is Font.PLAIN; both checkboxes use the same 10 point dialog font.
        _chkSyncFromArp.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkSyncFromArp.setText("Timing from ARP");
        _chkSyncFromArp.setFocusable(false);
        _chkSyncFromArp.setMargin(new Insets(0, 0, 0, 0));
        _chkSyncFromArp.setMaximumSize(new Dimension(21, 19));
        _chkSyncFromArp.setMinimumSize(new Dimension(21, 19));
        _chkSyncFromArp.setOpaque(false);
        _chkSyncFromArp.setPreferredSize(new Dimension(21, 19));
        // The action listener fires on user clicks, not on the setSelected calls made by
        // refreshControls.
        _chkSyncFromArp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkSyncFromArpActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCommon.add(_chkSyncFromArp, gridBagConstraints);

        _chkPatternToPatternSync.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkPatternToPatternSync.setText("Change pattern on beginning");
        _chkPatternToPatternSync.setFocusable(false);
        _chkPatternToPatternSync.setMargin(new Insets(0, 0, 0, 0));
        _chkPatternToPatternSync.setMaximumSize(new Dimension(170, 19));
        _chkPatternToPatternSync.setMinimumSize(new Dimension(170, 19));
        _chkPatternToPatternSync.setOpaque(false);
        _chkPatternToPatternSync.setPreferredSize(new Dimension(170, 19));
        _chkPatternToPatternSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkPatternToPatternSyncActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCommon.add(_chkPatternToPatternSync, gridBagConstraints);

        // Tempo knob stores an int from 100 to 1500, default 600, displayed through a divider of 5
        // with one decimal; the handler reads it with getFloatValue.
        _knobTempo.setDecimalNumbersCount(1);
        _knobTempo.setDefaultIntValue(600);
        _knobTempo.setDisplayIntValue(false);
        _knobTempo.setDivider(5.0F);
        _knobTempo.setIntMaximum(1500);
        _knobTempo.setIntMinimum(100);
        _knobTempo.setIntValue(600);
        _knobTempo.setTitle("Tempo [bpm]");
        // The listener is attached after setIntValue(600), so the initial value does not reach the
        // handler.
        _knobTempo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobTempoStateChanged(evt);
            }
        });
        // Tempo sits in column 3 and volume in column 1, both spanning the two checkbox rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlCommon.add(_knobTempo, gridBagConstraints);

        // Volume knob defaults to 50 with a divider of 100, a logarithmic response and a percent
        // unit; its float value is what goes to setDrums.
        _knobVolume.setDefaultIntValue(50);
        _knobVolume.setDivider(100.0F);
        _knobVolume.setIntValue(50);
        _knobVolume.setLogarithmic(true);
        _knobVolume.setTitle("Volume");
        _knobVolume.setUnit(" %");
        _knobVolume.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVolumeStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlCommon.add(_knobVolume, gridBagConstraints);

        // The Run button's lit colour is the same as the selected pattern button's, so an active
        // state looks alike across the panel.
        _btnRun.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnRun.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnRun.setShowButtonPressing(true);
        _btnRun.setText("Run");
        _btnRun.setFocusable(false);
        _btnRun.setMaximumSize(new Dimension(70, 28));
        _btnRun.setMinimumSize(new Dimension(70, 28));
        _btnRun.setPreferredSize(new Dimension(70, 28));
        _btnRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnRunStateChanged(evt);
            }
        });
        // With default relative gridx and gridy, the Run button is placed after the previously
        // added knob rather than at a fixed cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        _pnlCommon.add(_btnRun, gridBagConstraints);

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

        // Step count knob ranges from 1 to 32, default 16; it is enabled regardless of sync and
        // only its handler writes the length.
        _knobLength.setDefaultIntValue(16);
        _knobLength.setIntMaximum(32);
        _knobLength.setIntMinimum(1);
        _knobLength.setIntValue(16);
        _knobLength.setTitle("Step count");
        _knobLength.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobLengthStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlPatternSettings.add(_knobLength, gridBagConstraints);

        // Pattern buttons form a grid: 2 to 4 and 6 to 8 sit at explicit cells in columns 0 and 1,
        // rows 1 to 3, while 1 and 5 use default relative placement.
        _pnlPattern.setLayout(new GridBagLayout());

        _btnPattern1.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnPattern1.setBackgroundColorUnselected(new Color(170, 170, 170));
        // Pattern 1 starts lit, matching index 0 until the first refreshControls replaces it with
        // the machine's actual index.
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
        _pnlPattern.add(_btnPattern1, new GridBagConstraints());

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
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        _pnlPattern.add(_btnPattern2, gridBagConstraints);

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
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        _pnlPattern.add(_btnPattern3, gridBagConstraints);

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
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        _pnlPattern.add(_btnPattern4, gridBagConstraints);

        _btnPattern5.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnPattern5.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnPattern5.setShowButtonPressing(true);
        _btnPattern5.setText("Pattern 5");
        _btnPattern5.setFocusable(false);
        _btnPattern5.setMaximumSize(new Dimension(55, 18));
        _btnPattern5.setMinimumSize(new Dimension(55, 18));
        _btnPattern5.setPreferredSize(new Dimension(55, 18));
        _btnPattern5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnPattern5StateChanged(evt);
            }
        });
        _pnlPattern.add(_btnPattern5, new GridBagConstraints());

        _btnPattern6.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnPattern6.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnPattern6.setShowButtonPressing(true);
        _btnPattern6.setText("Pattern 6");
        _btnPattern6.setFocusable(false);
        _btnPattern6.setMaximumSize(new Dimension(55, 18));
        _btnPattern6.setMinimumSize(new Dimension(55, 18));
        _btnPattern6.setPreferredSize(new Dimension(55, 18));
        _btnPattern6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnPattern6StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        _pnlPattern.add(_btnPattern6, gridBagConstraints);

        _btnPattern7.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnPattern7.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnPattern7.setShowButtonPressing(true);
        _btnPattern7.setText("Pattern 7");
        _btnPattern7.setFocusable(false);
        _btnPattern7.setMaximumSize(new Dimension(55, 18));
        _btnPattern7.setMinimumSize(new Dimension(55, 18));
        _btnPattern7.setPreferredSize(new Dimension(55, 18));
        _btnPattern7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnPattern7StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        _pnlPattern.add(_btnPattern7, gridBagConstraints);

        _btnPattern8.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnPattern8.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnPattern8.setShowButtonPressing(true);
        _btnPattern8.setText("Pattern 8");
        _btnPattern8.setFocusable(false);
        _btnPattern8.setMaximumSize(new Dimension(55, 18));
        _btnPattern8.setMinimumSize(new Dimension(55, 18));
        _btnPattern8.setPreferredSize(new Dimension(55, 18));
        _btnPattern8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnPattern8StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        _pnlPattern.add(_btnPattern8, gridBagConstraints);

        // The button grid sits left of the step count knob inside the pattern-settings box, with
        // 10 pixels of side margin.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        _pnlPatternSettings.add(_pnlPattern, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlSettings.add(_pnlPatternSettings, gridBagConstraints);

        // The settings row fills horizontally but gets no vertical weight, so extra height goes to
        // the step scroll pane below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        _pnlArp.add(_pnlSettings, gridBagConstraints);

        // The step row only grows sideways, so the horizontal bar is always shown and the vertical
        // one never, keeping the scroll pane height fixed by the layout.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setOpaque(false);

        // jPanel1 is the scroll pane's view and receives the column-0 editor and the step columns
        // added in the constructor.
        jPanel1.setBackground(PnlMain.COLOR_BACKGROUND);
        jPanel1.setLayout(new GridBagLayout());
        jScrollPane1.setViewportView(jPanel1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        _pnlArp.add(jScrollPane1, gridBagConstraints);

        // _pnlArp takes all spare space in both directions; the keyboard holder below only
        // stretches horizontally.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(_pnlArp, gridBagConstraints);

        // BorderLayout here lets the keyboard panel added in the constructor fill the holder's
        // width.
        _pnlKeyboardOwner.setOpaque(false);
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
     * Flips the button itself and then sends the new selected state, so the bridge gets the state
     * after the click; ignored while a refresh holds the lock.
     */
    private void _btnRunStateChanged(ActionEvent evt) {
        if (!_locked) {
            _btnRun.toggle();
            _bridgeToDrums.drumsStartStop(_btnRun.isSelected());
        }
    }

    /**
     * Sends the new timing source, then runs a full refresh, which also re-enables or disables
     * tempo and Run to match the checkbox.
     */
    private void _chkSyncFromArpActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumsSync(_chkSyncFromArp.isSelected());
            refreshControls();
        }
    }

    /**
     * Volume, tempo and the pattern-change checkbox are sent together in one setDrums call, so a
     * volume change reuses that handler; it ignores its event, so null is passed.
     */
    private void _knobVolumeStateChanged(ChangeEvent evt) {
        _chkPatternToPatternSyncActionPerformed(null);
    }

    /**
     * Each pattern button sends its zero-based index (Pattern 8 sends 7) and then refreshes, which
     * moves the lit button and loads the new pattern's length and steps.
     */
    private void _btnPattern8StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(7);
            refreshControls();
        }
    }

    private void _btnPattern7StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(6);
            refreshControls();
        }
    }

    private void _btnPattern6StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(5);
            refreshControls();
        }
    }

    private void _btnPattern5StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(4);
            refreshControls();
        }
    }

    private void _btnPattern1StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(0);
            refreshControls();
        }
    }

    private void _btnPattern4StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(3);
            refreshControls();
        }
    }

    private void _btnPattern3StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(2);
            refreshControls();
        }
    }

    private void _btnPattern2StateChanged(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPattern(1);
            refreshControls();
        }
    }

    /**
     * Sends the checkbox, volume and tempo as one set so any of the three controls resends all
     * current values; while locked, nothing is sent, which stops knob setters in refreshControls
     * from echoing back.
     */
    private void _chkPatternToPatternSyncActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrums(_chkPatternToPatternSync.isSelected(),
                    _knobVolume.getFloatValue(), _knobTempo.getFloatValue());
            refreshEnability();
        }
    }

    /**
     * Sends the new step count, then recomputes enability, which reads the length back from the
     * machine rather than from the knob.
     */
    private void _knobLengthStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _bridgeToDrums.setDrumPatternLength(_knobLength.getIntValue());
            refreshEnability();
        }
    }

    /**
     * Tempo changes also go through the combined setDrums handler, with a null event since the
     * event is not read.
     */
    private void _knobTempoStateChanged(ChangeEvent evt) {
        _chkPatternToPatternSyncActionPerformed(null);
    }

    /**
     * True only during refreshControls and refreshEnability; every handler that writes to the
     * bridge checks it first, except that volume and tempo check it through the delegated handler.
     */
    private boolean _locked = false;

    /**
     * One editor per possible step, indexed like the pattern's steps; only the first length
     * entries are enabled at any time.
     */
    private final PnlDrumStep[] _steps;
    /**
     * Extra editor in column 0, bound to the machine's _enabled field; refreshEnability never
     * disables it.
     */
    private final PnlDrumStep _enabled;

    //GEN-BEGIN:variables
    private LedButton _btnPattern1;
    private LedButton _btnPattern2;
    private LedButton _btnPattern3;
    private LedButton _btnPattern4;
    private LedButton _btnPattern5;
    private LedButton _btnPattern6;
    private LedButton _btnPattern7;
    private LedButton _btnPattern8;
    private LedButton _btnRun;
    private JCheckBox _chkPatternToPatternSync;
    private JCheckBox _chkSyncFromArp;
    private Knob _knobLength;
    private Knob _knobTempo;
    private Knob _knobVolume;
    private JPanel _pnlArp;
    private BorderedPanel _pnlCommon;
    /**
     * Empty at build time; the constructor puts the keyboard panel passed in here.
     */
    private JPanel _pnlKeyboardOwner;
    private JPanel _pnlPattern;
    private BorderedPanel _pnlPatternSettings;
    private JPanel _pnlSettings;
    /**
     * View of the scroll pane that holds the column-0 editor and the step columns.
     */
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    //GEN-END:variables
}
