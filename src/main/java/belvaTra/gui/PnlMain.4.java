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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;
import rentato.ledButton.LedButton;
import belvaTra.main.Core;

/**
 * Main window panel of the synthesizer. The root uses BorderLayout. A strip at SOUTH holds the
 * layer-edit buttons, the small keyboard and the output level bar, and a tabbed pane fills CENTER.
 * Only the Preset and Main tabs get their controls here. The other eleven tabs start as empty
 * BorderLayout panels, so a single child added to one of them without a constraint lands at CENTER
 * and fills the tab.
 */
public class PnlMain extends JPanel implements IChangeListener, IKeyboardDisplayListener
{
    // Variables declaration - do not modify
    private ButtonGroup _grpChorusFlanger;
    private ButtonGroup _grpLayerMix;
    private JToggleButton _btnCompare;
    private JButton _btnExport;
    private JButton _btnExportAsText;
    private JButton _btnImport;
    private JButton _btnLoadDefaultPreset;
    private JButton _btnNew;
    private JButton _btnOpen;
    private JButton _btnResetAsio;
    private JButton _btnSave;
    private JButton _btnSaveAs;
    private JButton _btnSaveAsDefault;
    private JButton _btnStartWav;
    private JButton _btnTaskExecute;
    private JCheckBox _chkAsio;
    private JCheckBox _chkImportOnlyLayer1;
    private JCheckBox _chkLeftHanded;
    private JCheckBox _chkLoadDefaultOnlyLayer1;
    private JCheckBox _chkOpenOnlyLayer1;
    private JCheckBox _chkStereoChorusFlanger;
    private JCheckBox _chkUseExportPresetFilter;
    private JCheckBox _chkUseImportPresetFilter;
    private JCheckBox _chkUseLoadDefaultPresetFilter;
    private JCheckBox _chkUseLoadPresetFilter;
    private JCheckBox _chkUseSavePresetFilter;
    private JComboBox _cmbAudio;
    private JComboBox _cmbEffectsOrder;
    private JComboBox _cmbLayerCount;
    private JComboBox _cmbPolyphony;
    private JComboBox _cmbTaskParam1;
    private JComboBox _cmbTaskParam2;
    private JComboBox _cmbTasks;
    private JPanel _pnlArpOwner;
    private JPanel _pnlControl;
    private JPanel _pnlControllersOwner;
    private JPanel _pnlCustomSpectrumOwner;
    private JPanel _pnlCutoffModificatorsOwner;
    private JPanel _pnlDrumsOwner;
    private JPanel _pnlFilterEnvelopesOwner;
    private JPanel _pnlHarmonicsOwner;
    private JPanel _pnlKeyboardMainOwner;
    private JPanel _pnlKeyboardPresetOwner;
    private BorderedPanel _pnlLoadPresetFilterOwner;
    private JPanel _pnlOscillatorOwner;
    private JPanel _pnlPitchOwner;
    private BorderedPanel _pnlSavePresetFilterOwner;
    private JPanel _pnlSpectrumOwner;
    private JPanel _pnlSynthesizerControl;
    private BorderedPanel _pnlTasks;
    private JPanel _pnlVdaOwner;
    private JProgressBar _prgLevelIndicator;
    private JRadioButton _chkAddLayers;
    private JRadioButton _chkIsChorus;
    private JRadioButton _chkIsFlanger;
    private JRadioButton _chkMultiplyLayers;
    private LedButton _btnEditLayer1;
    private LedButton _btnEditLayer2;
    private LedButton _chkEditBothLayers2;
    private Knob _knobBass;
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
    private Knob _knobTreble;
    private Knob _knobVolume;
    private JLabel _lblCurrentFile;
    private JLabel _lblImportExportStatus;
    private JLabel _lblKeyboardSmall;
    private JLabel _lblVolume1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JList _lstDefaultPresets;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * This is the only public component field, so outside code that selects or inspects tabs goes
     * through it. Tab indexes follow the addTab order in initComponents.
     */
    public JTabbedPane _tabMain;
    private JTextArea _txtExportImport;


    // <editor-fold defaultstate="collapsed" desc=" Code:Components Definition ">//GEN-BEGIN:initComponents
    private void initComponents() {
        _grpChorusFlanger = new ButtonGroup();
        _grpLayerMix = new ButtonGroup();
        _pnlControl = new JPanel();
        _btnEditLayer1 = new LedButton();
        _btnEditLayer2 = new LedButton();
        _chkEditBothLayers2 = new rentato.ledButton.LedButton();
        _btnCompare = new JToggleButton();
        _lblKeyboardSmall = new JLabel();
        _lblVolume1 = new JLabel();
        _prgLevelIndicator = new JProgressBar();
        _pnlSynthesizerControl = new JPanel();
        _tabMain = new JTabbedPane();
        // Panels declared as locals here, such as this one, are not kept in fields. After this
        // method they can be reached only by walking the component tree from _tabMain.
        JPanel _pnlPresetOwner = new JPanel();
        JPanel jPanel4 = new JPanel();
        BorderedPanel _pnlPresetFile = new BorderedPanel();
        _btnOpen = new JButton();
        _btnSave = new JButton();
        _btnSaveAs = new JButton();
        _lblCurrentFile = new JLabel();
        _btnNew = new JButton();
        _chkOpenOnlyLayer1 = new JCheckBox();
        _chkUseSavePresetFilter = new JCheckBox();
        _chkUseLoadPresetFilter = new JCheckBox();
        _btnSaveAsDefault = new JButton();
        _btnExportAsText = new JButton();
        _pnlLoadPresetFilterOwner = new BorderedPanel();
        _pnlSavePresetFilterOwner = new BorderedPanel();
        BorderedPanel _pnlImportExport = new BorderedPanel();
        _btnExport = new JButton();
        _btnImport = new JButton();
        jScrollPane1 = new JScrollPane();
        _txtExportImport = new JTextArea();
        _lblImportExportStatus = new JLabel();
        _chkImportOnlyLayer1 = new JCheckBox();
        _chkUseExportPresetFilter = new JCheckBox();
        _chkUseImportPresetFilter = new JCheckBox();
        BorderedPanel _pnlDefaultPresets = new BorderedPanel();
        jScrollPane2 = new JScrollPane();
        _lstDefaultPresets = new JList<>();
        _btnLoadDefaultPreset = new JButton();
        _chkLoadDefaultOnlyLayer1 = new JCheckBox();
        _chkUseLoadDefaultPresetFilter = new JCheckBox();
        _pnlKeyboardPresetOwner = new JPanel();
        JPanel _pnlTabMain = new JPanel();
        JPanel _pnlTitle = new JPanel();
        BorderedPanel _pnlAudioDevices = new BorderedPanel();
        JLabel _lblAudio = new JLabel();
        _cmbAudio = new JComboBox<>();
        _chkAsio = new JCheckBox();
        _btnResetAsio = new JButton();
        JPanel jPanel5 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        JPanel _pnlBasicSettings = new JPanel();
        JPanel jPanel2 = new JPanel();
        BorderedPanel _pnlPolyphonyAndLayers = new BorderedPanel();
        _btnStartWav = new JButton();
        JPanel jPanel7 = new JPanel();
        JLabel _lblPolyphony = new JLabel();
        _cmbPolyphony = new JComboBox<>();
        _cmbLayerCount = new JComboBox<>();
        JLabel _lblLayerCount = new JLabel();
        _chkLeftHanded = new JCheckBox();
        BorderedPanel _pnlLayerMixing = new BorderedPanel();
        jPanel1 = new JPanel();
        _knobLayer12Balance = new Knob();
        _chkAddLayers = new JRadioButton();
        _chkMultiplyLayers = new JRadioButton();
        JPanel jPanel3 = new JPanel();
        _pnlTasks = new BorderedPanel();
        _btnTaskExecute = new JButton();
        _cmbTasks = new JComboBox<>();
        _cmbTaskParam1 = new JComboBox<>();
        _cmbTaskParam2 = new JComboBox<>();
        JPanel _pnlMixersAndEffects = new JPanel();
        BorderedPanel _pnlDistortion = new BorderedPanel();
        _knobDistortionRate = new Knob();
        BorderedPanel _pnlChorus = new BorderedPanel();
        _knobChorusLevel = new Knob();
        _knobChorusDepth = new Knob();
        _knobChorusSpeed = new Knob();
        _knobFlangerFeedback = new Knob();
        _chkIsChorus = new JRadioButton();
        _chkIsFlanger = new JRadioButton();
        _chkStereoChorusFlanger = new JCheckBox();
        BorderedPanel _pnlEcho = new BorderedPanel();
        _knobEchoLevel = new Knob();
        _knobEchoFeedback = new Knob();
        _knobEchoDelayL = new Knob();
        _knobEchoHighDamp = new Knob();
        _knobEchoDelayR = new Knob();
        JPanel jPanel8 = new JPanel();
        JPanel _pnlEffOrder = new JPanel();
        JLabel jLabel37 = new JLabel();
        _cmbEffectsOrder = new JComboBox<>();
        BorderedPanel _pnlMixer = new BorderedPanel();
        _knobVolume = new Knob();
        _knobBass = new Knob();
        _knobTreble = new Knob();
        _pnlKeyboardMainOwner = new JPanel();
        _pnlOscillatorOwner = new JPanel();
        _pnlPitchOwner = new JPanel();
        _pnlHarmonicsOwner = new JPanel();
        _pnlCustomSpectrumOwner = new JPanel();
        _pnlSpectrumOwner = new JPanel();
        _pnlFilterEnvelopesOwner = new JPanel();
        _pnlCutoffModificatorsOwner = new JPanel();
        _pnlVdaOwner = new JPanel();
        _pnlControllersOwner = new JPanel();
        _pnlArpOwner = new JPanel();
        _pnlDrumsOwner = new JPanel();

        setBackground(COLOR_BACKGROUND);
        setLayout(new BorderLayout());

        _pnlControl.setOpaque(false);
        _pnlControl.setLayout(new GridBagLayout());

        // Only Layer 1 starts selected. The three edit buttons belong to no ButtonGroup, so
        // nothing in this layout keeps their selection exclusive.
        _btnEditLayer1.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnEditLayer1.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnEditLayer1.setSelected(true);
        _btnEditLayer1.setShowButtonPressing(true);
        _btnEditLayer1.setText("Layer 1");
        _btnEditLayer1.setFocusable(false);
        // Minimum, maximum and preferred sizes are set equal throughout this method. GridBagLayout
        // ignores the maximum, but it falls back to the minimum when space is short. An equal
        // minimum therefore stops the control from shrinking below its preferred size.
        _btnEditLayer1.setMaximumSize(new Dimension(55, 20));
        _btnEditLayer1.setMinimumSize(new Dimension(55, 20));
        _btnEditLayer1.setPreferredSize(new Dimension(55, 20));
        // Though named ...StateChanged, the handler is driven by the button's action events, not
        // by change events.
        _btnEditLayer1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnEditLayer1StateChanged(evt);
            }
        });
        // A fresh GridBagConstraints is made for every add, so no field carries over from the
        // previous component. Fields left untouched keep their defaults: RELATIVE grid position,
        // no fill and no weight. Some adds below rely on those defaults.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 3, 5, 0);
        _pnlControl.add(_btnEditLayer1, gridBagConstraints);

        _btnEditLayer2.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnEditLayer2.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnEditLayer2.setShowButtonPressing(true);
        _btnEditLayer2.setText("Layer 2");
        _btnEditLayer2.setFocusable(false);
        _btnEditLayer2.setMaximumSize(new Dimension(55, 20));
        _btnEditLayer2.setMinimumSize(new Dimension(55, 20));
        _btnEditLayer2.setPreferredSize(new Dimension(55, 20));
        _btnEditLayer2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnEditLayer2StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 1, 5, 0);
        _pnlControl.add(_btnEditLayer2, gridBagConstraints);

        _chkEditBothLayers2.setBackgroundColorSelected(new Color(230, 230, 100));
        _chkEditBothLayers2.setBackgroundColorUnselected(new Color(170, 170, 170));
        _chkEditBothLayers2.setShowButtonPressing(true);
        _chkEditBothLayers2.setText("Edit both layers");
        _chkEditBothLayers2.setFocusable(false);
        _chkEditBothLayers2.setMaximumSize(new Dimension(81, 20));
        _chkEditBothLayers2.setMinimumSize(new Dimension(81, 20));
        _chkEditBothLayers2.setPreferredSize(new Dimension(81, 20));
        _chkEditBothLayers2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkEditBothLayers2StateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 5, 5, 0);
        _pnlControl.add(_chkEditBothLayers2, gridBagConstraints);

        // Style 0 is Font.PLAIN. The 10-point Dialog font is repeated on most controls in this
        // panel.
        _btnCompare.setFont(new Font("Dialog", 0, 10));
        _btnCompare.setText("Compare");
        _btnCompare.setFocusable(false);
        _btnCompare.setMargin(new Insets(0, 2, 0, 2));
        _btnCompare.setMaximumSize(new Dimension(55, 18));
        _btnCompare.setMinimumSize(new Dimension(55, 18));
        _btnCompare.setPreferredSize(new Dimension(55, 20));
        // A JToggleButton flips its selected state before the action event is sent, so
        // isSelected() in the handler already reports the new state.
        _btnCompare.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnCompareActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 5, 5, 0);
        _pnlControl.add(_btnCompare, gridBagConstraints);

        _lblKeyboardSmall.setHorizontalAlignment(SwingConstants.CENTER);
        _lblKeyboardSmall.setIcon(_colorKeyboard);
        _lblKeyboardSmall.setIconTextGap(0);
        // Swing keeps sending drag events, and the final release, to the label that received the
        // press, even after the pointer leaves its bounds. The three handlers therefore see a
        // complete press, drag and release sequence.
        _lblKeyboardSmall.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                _lblKeyboardSmallMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                _lblKeyboardSmallMouseReleased(evt);
            }
        });
        _lblKeyboardSmall.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                _lblKeyboardSmallMouseDragged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        _pnlControl.add(_lblKeyboardSmall, gridBagConstraints);

        _lblVolume1.setFont(new Font("Dialog", 0, 10));
        _lblVolume1.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblVolume1.setText("Out.level:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // This label is the only column in the strip with horizontal weight, so it takes all extra
        // width. Trailing alignment keeps its text next to the level bar, which stays at its own
        // width on the right.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 3, 0, 3);
        _pnlControl.add(_lblVolume1, gridBagConstraints);

        _prgLevelIndicator.setBackground(new Color(0, 70, 0));
        _prgLevelIndicator.setForeground(new Color(0, 255, 51));
        // The bar's model clamps values to 0..32767. Anything above 32767 shows a full bar, and
        // anything negative shows an empty one.
        _prgLevelIndicator.setMaximum(32767);
        _prgLevelIndicator.setMinimumSize(new Dimension(100, 18));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(1, 0, 0, 3);
        _pnlControl.add(_prgLevelIndicator, gridBagConstraints);

        // BorderLayout gives SOUTH only its preferred height. The tabbed pane added at CENTER gets
        // all the remaining space.
        add(_pnlControl, BorderLayout.SOUTH);

        _pnlSynthesizerControl.setOpaque(false);
        // Key events reach this listener only while this panel has keyboard focus. Most standard
        // controls in this class are made non-focusable, so clicking them does not move focus. The
        // export/import text area and the default-preset list are the focusable exceptions.
        _pnlSynthesizerControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _pnlSynthesizerControlKeyPressed(evt);
            }
        });
        _pnlSynthesizerControl.setLayout(new BorderLayout());

        _tabMain.setBackground(COLOR_BACKGROUND);
        _tabMain.setFocusable(false);
        // The listener is attached before any tab exists. Adding the first tab (Preset) to an
        // empty JTabbedPane selects index 0 and fires this listener. So _tabMainStateChanged
        // already runs inside initComponents, before the Main tab and the later tabs exist.
        _tabMain.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _tabMainStateChanged(evt);
            }
        });

        // Tab pages do not take the tabbed pane's background, so each page sets COLOR_BACKGROUND
        // itself. The non-opaque panels inside let it show through.
        _pnlPresetOwner.setBackground(COLOR_BACKGROUND);
        _pnlPresetOwner.setForeground(new Color(255, 255, 255));
        _pnlPresetOwner.setLayout(new GridBagLayout());

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new GridBagLayout());

        _pnlPresetFile.setLineColor(BORDER_COLOR);
        _pnlPresetFile.setLineThickness(2);
        _pnlPresetFile.setRoundedCorners(3);
        _pnlPresetFile.setTitle("Preset file");
        _pnlPresetFile.setTitleColor(BORDER_TITLE_COLOR);
        _pnlPresetFile.setLayout(new GridBagLayout());

        _btnOpen.setFont(new Font("Dialog", 0, 10));
        _btnOpen.setText("Open");
        _btnOpen.setFocusable(false);
        _btnOpen.setMaximumSize(new Dimension(100, 23));
        _btnOpen.setMinimumSize(new Dimension(100, 23));
        _btnOpen.setPreferredSize(new Dimension(100, 23));
        _btnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnOpenActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 3, 5, 3);
        _pnlPresetFile.add(_btnOpen, gridBagConstraints);

        _btnSave.setFont(new Font("Dialog", 0, 10));
        _btnSave.setText("Save");
        _btnSave.setFocusable(false);
        _btnSave.setMaximumSize(new Dimension(100, 23));
        _btnSave.setMinimumSize(new Dimension(100, 23));
        _btnSave.setPreferredSize(new Dimension(100, 23));
        _btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 3);
        _pnlPresetFile.add(_btnSave, gridBagConstraints);

        _btnSaveAs.setFont(new Font("Dialog", 0, 10));
        _btnSaveAs.setText("Save as...");
        _btnSaveAs.setFocusable(false);
        _btnSaveAs.setMargin(new Insets(2, 0, 2, 0));
        _btnSaveAs.setMaximumSize(new Dimension(100, 23));
        _btnSaveAs.setMinimumSize(new Dimension(100, 23));
        _btnSaveAs.setPreferredSize(new Dimension(100, 23));
        _btnSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveAsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 5, 3);
        _pnlPresetFile.add(_btnSaveAs, gridBagConstraints);

        _lblCurrentFile.setFont(new Font("Dialog", 0, 10));
        _lblCurrentFile.setText("Current file: <none>");
        // Here gridx and gridy are left at RELATIVE, and no earlier component sits in row 0 of
        // this panel. GridBagLayout therefore places the label at row 0, column 0, spanning
        // columns 0 to 3 above the buttons.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_lblCurrentFile, gridBagConstraints);

        _btnNew.setFont(new Font("Dialog", 0, 10));
        _btnNew.setText("New");
        _btnNew.setFocusable(false);
        _btnNew.setMaximumSize(new Dimension(100, 23));
        _btnNew.setMinimumSize(new Dimension(100, 23));
        _btnNew.setPreferredSize(new Dimension(100, 23));
        _btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnNewActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 3);
        _pnlPresetFile.add(_btnNew, gridBagConstraints);

        _chkOpenOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkOpenOnlyLayer1.setText("Load only Layer 1");
        _chkOpenOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkOpenOnlyLayer1.setFocusable(false);
        _chkOpenOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        _chkOpenOnlyLayer1.setMaximumSize(new Dimension(110, 19));
        _chkOpenOnlyLayer1.setMinimumSize(new Dimension(110, 19));
        _chkOpenOnlyLayer1.setOpaque(false);
        _chkOpenOnlyLayer1.setPreferredSize(new Dimension(110, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkOpenOnlyLayer1, gridBagConstraints);

        _chkUseSavePresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseSavePresetFilter.setText("Use preset filter");
        _chkUseSavePresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseSavePresetFilter.setFocusable(false);
        _chkUseSavePresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseSavePresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.setOpaque(false);
        _chkUseSavePresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseSavePresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseSavePresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkUseSavePresetFilter, gridBagConstraints);

        _chkUseLoadPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseLoadPresetFilter.setText("Use preset filter");
        _chkUseLoadPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseLoadPresetFilter.setFocusable(false);
        _chkUseLoadPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseLoadPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.setOpaque(false);
        _chkUseLoadPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseLoadPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseLoadPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlPresetFile.add(_chkUseLoadPresetFilter, gridBagConstraints);

        _btnSaveAsDefault.setFont(new Font("Dialog", 0, 10));
        _btnSaveAsDefault.setText("Save as default");
        _btnSaveAsDefault.setFocusable(false);
        _btnSaveAsDefault.setMargin(new Insets(0, 0, 0, 0));
        _btnSaveAsDefault.setMaximumSize(new Dimension(100, 19));
        _btnSaveAsDefault.setMinimumSize(new Dimension(100, 19));
        _btnSaveAsDefault.setPreferredSize(new Dimension(100, 19));
        _btnSaveAsDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnSaveAsDefaultActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_btnSaveAsDefault, gridBagConstraints);

        _btnExportAsText.setFont(new Font("Dialog", 0, 10));
        _btnExportAsText.setText("Save as text...");
        _btnExportAsText.setToolTipText("Save preset as text file");
        _btnExportAsText.setFocusable(false);
        _btnExportAsText.setMargin(new Insets(0, 0, 0, 0));
        _btnExportAsText.setMaximumSize(new Dimension(90, 19));
        _btnExportAsText.setMinimumSize(new Dimension(90, 19));
        _btnExportAsText.setPreferredSize(new Dimension(90, 19));
        _btnExportAsText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnExportAsTextActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlPresetFile.add(_btnExportAsText, gridBagConstraints);

        // In jPanel4 the file panel has no horizontal weight and the two filter panels have 1.0
        // each. Extra width is split evenly between the filters: 200 spare pixels give each 100,
        // while the file panel keeps its preferred width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlPresetFile, gridBagConstraints);

        _pnlLoadPresetFilterOwner.setLineColor(BORDER_COLOR);
        _pnlLoadPresetFilterOwner.setLineThickness(2);
        _pnlLoadPresetFilterOwner.setRoundedCorners(3);
        _pnlLoadPresetFilterOwner.setTitle("Preset filter - Load / Import");
        _pnlLoadPresetFilterOwner.setTitleColor(BORDER_TITLE_COLOR);
        _pnlLoadPresetFilterOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlLoadPresetFilterOwner, gridBagConstraints);

        _pnlSavePresetFilterOwner.setLineColor(BORDER_COLOR);
        _pnlSavePresetFilterOwner.setLineThickness(2);
        _pnlSavePresetFilterOwner.setRoundedCorners(3);
        _pnlSavePresetFilterOwner.setTitle("Preset filter - Save / Export");
        _pnlSavePresetFilterOwner.setTitleColor(BORDER_TITLE_COLOR);
        _pnlSavePresetFilterOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel4.add(_pnlSavePresetFilterOwner, gridBagConstraints);

        // No grid position is set, so as the first component in _pnlPresetOwner it lands at row 0,
        // column 0. It is the only row with vertical weight. All extra height goes to the file and
        // filter panels, and the rows below keep their preferred heights.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        _pnlPresetOwner.add(jPanel4, gridBagConstraints);

        _pnlImportExport.setLineColor(BORDER_COLOR);
        _pnlImportExport.setLineThickness(2);
        _pnlImportExport.setRoundedCorners(3);
        _pnlImportExport.setTitle("Export / import");
        _pnlImportExport.setTitleColor(BORDER_TITLE_COLOR);
        _pnlImportExport.setLayout(new GridBagLayout());

        _btnExport.setFont(new Font("Dialog", 0, 10));
        _btnExport.setText("Export as text");
        _btnExport.setFocusable(false);
        _btnExport.setMaximumSize(new Dimension(170, 23));
        _btnExport.setMinimumSize(new Dimension(170, 23));
        _btnExport.setPreferredSize(new Dimension(170, 23));
        _btnExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnExportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_btnExport, gridBagConstraints);

        _btnImport.setFont(new Font("Dialog", 0, 10));
        _btnImport.setText("Import from text");
        _btnImport.setFocusable(false);
        _btnImport.setMaximumSize(new Dimension(170, 23));
        _btnImport.setMinimumSize(new Dimension(170, 23));
        _btnImport.setPreferredSize(new Dimension(170, 23));
        _btnImport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnImportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlImportExport.add(_btnImport, gridBagConstraints);

        jScrollPane1.setMinimumSize(new Dimension(23, 40));
        jScrollPane1.setPreferredSize(new Dimension(182, 40));

        _txtExportImport.setColumns(20);
        _txtExportImport.setFont(new Font("Dialog", 0, 10));
        _txtExportImport.setRows(1);
        // Key listeners are notified before the text area's own key bindings. A handler that
        // consumes a key event therefore stops the default edit for that key, such as inserting a
        // newline on Enter.
        _txtExportImport.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _txtExportImportKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(_txtExportImport);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 0, 3);
        _pnlImportExport.add(jScrollPane1, gridBagConstraints);

        _lblImportExportStatus.setFont(new Font("Dialog", 0, 10));
        _lblImportExportStatus.setText("Status:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 0, 0);
        _pnlImportExport.add(_lblImportExportStatus, gridBagConstraints);

        _chkImportOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkImportOnlyLayer1.setText("Import only Layer 1");
        _chkImportOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkImportOnlyLayer1.setFocusable(false);
        _chkImportOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        _chkImportOnlyLayer1.setMaximumSize(new Dimension(21, 19));
        _chkImportOnlyLayer1.setMinimumSize(new Dimension(115, 19));
        _chkImportOnlyLayer1.setOpaque(false);
        _chkImportOnlyLayer1.setPreferredSize(new Dimension(115, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 3);
        _pnlImportExport.add(_chkImportOnlyLayer1, gridBagConstraints);

        _chkUseExportPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseExportPresetFilter.setText("Use preset filter");
        _chkUseExportPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseExportPresetFilter.setFocusable(false);
        _chkUseExportPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseExportPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.setOpaque(false);
        _chkUseExportPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseExportPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseExportPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // This is the only column in the export/import panel with horizontal weight. It absorbs
        // all spare width, and the buttons and check boxes to its left keep their preferred sizes.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_chkUseExportPresetFilter, gridBagConstraints);

        _chkUseImportPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseImportPresetFilter.setText("Use preset filter");
        _chkUseImportPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseImportPresetFilter.setFocusable(false);
        _chkUseImportPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseImportPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.setOpaque(false);
        _chkUseImportPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseImportPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseImportPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlImportExport.add(_chkUseImportPresetFilter, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(3, 1, 0, 1);
        _pnlPresetOwner.add(_pnlImportExport, gridBagConstraints);

        _pnlDefaultPresets.setLineColor(BORDER_COLOR);
        _pnlDefaultPresets.setLineThickness(2);
        _pnlDefaultPresets.setRoundedCorners(3);
        _pnlDefaultPresets.setTitle("Default presets");
        _pnlDefaultPresets.setTitleColor(BORDER_TITLE_COLOR);
        _pnlDefaultPresets.setLayout(new GridBagLayout());

        _lstDefaultPresets.setFont(new Font("Dialog", 0, 10));
        _lstDefaultPresets.setModel(new AbstractListModel() {
            // This model offers no way to change its contents and never fires list events. The
            // list always shows these five strings until setModel installs another model.
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            @Override
            public int getSize() { return strings.length; }
            @Override
            public Object getElementAt(int i) { return strings[i]; }
        });
        // At most one entry can be selected at a time.
        _lstDefaultPresets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _lstDefaultPresets.setVisibleRowCount(6);
        // mouseClicked arrives only after a press and release at the same spot. getClickCount() on
        // the event tells a single click from a double click.
        _lstDefaultPresets.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                _lstDefaultPresetsMouseClicked(evt);
            }
        });
        _lstDefaultPresets.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                _lstDefaultPresetsKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(_lstDefaultPresets);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx adds 300 pixels to the scroll pane's minimum and preferred width, which sets most
        // of the width of the preset list.
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlDefaultPresets.add(jScrollPane2, gridBagConstraints);

        _btnLoadDefaultPreset.setFont(new Font("Dialog", 0, 10));
        _btnLoadDefaultPreset.setText("Load");
        _btnLoadDefaultPreset.setFocusable(false);
        _btnLoadDefaultPreset.setMaximumSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.setMinimumSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.setPreferredSize(new Dimension(100, 23));
        _btnLoadDefaultPreset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnLoadDefaultPresetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 0);
        _pnlDefaultPresets.add(_btnLoadDefaultPreset, gridBagConstraints);

        _chkLoadDefaultOnlyLayer1.setFont(new Font("Dialog", 0, 10));
        _chkLoadDefaultOnlyLayer1.setText("Load only Layer 1");
        _chkLoadDefaultOnlyLayer1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkLoadDefaultOnlyLayer1.setFocusable(false);
        _chkLoadDefaultOnlyLayer1.setMargin(new Insets(0, 0, 0, 0));
        // The 21-pixel sizes are narrower than the text. However, the column is at least as wide
        // as the 100-pixel filter check box above it. Fill HORIZONTAL with weightx 1.0 also lets
        // this box take any remaining width of the row.
        _chkLoadDefaultOnlyLayer1.setMaximumSize(new Dimension(21, 19));
        _chkLoadDefaultOnlyLayer1.setMinimumSize(new Dimension(21, 19));
        _chkLoadDefaultOnlyLayer1.setOpaque(false);
        _chkLoadDefaultOnlyLayer1.setPreferredSize(new Dimension(21, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlDefaultPresets.add(_chkLoadDefaultOnlyLayer1, gridBagConstraints);

        _chkUseLoadDefaultPresetFilter.setFont(new Font("Dialog", 0, 10));
        _chkUseLoadDefaultPresetFilter.setText("Use preset filter");
        _chkUseLoadDefaultPresetFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkUseLoadDefaultPresetFilter.setFocusable(false);
        _chkUseLoadDefaultPresetFilter.setMargin(new Insets(0, 0, 0, 0));
        _chkUseLoadDefaultPresetFilter.setMaximumSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.setMinimumSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.setOpaque(false);
        _chkUseLoadDefaultPresetFilter.setPreferredSize(new Dimension(100, 19));
        _chkUseLoadDefaultPresetFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkUseLoadDefaultPresetFilterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlDefaultPresets.add(_chkUseLoadDefaultPresetFilter, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(3, 1, 0, 1);
        _pnlPresetOwner.add(_pnlDefaultPresets, gridBagConstraints);

        _pnlKeyboardPresetOwner.setOpaque(false);
        _pnlKeyboardPresetOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        _pnlPresetOwner.add(_pnlKeyboardPresetOwner, gridBagConstraints);

        // Tab indexes follow the addTab order: Preset 0, Main 1, Osc 2, Pitch 3, Harm 4, Custom
        // sp. 5, Filters 6, Filt.env. 7, Cutoff mod. 8, VDA 9, Control 10, ARP 11, Drums 12. Code
        // that picks a tab by index depends on this order.
        _tabMain.addTab("Preset", _pnlPresetOwner); // NOI18N

        _pnlTabMain.setBackground(COLOR_BACKGROUND);
        _pnlTabMain.setForeground(new Color(255, 255, 255));
        _pnlTabMain.setLayout(new GridBagLayout());

        _pnlTitle.setOpaque(false);
        _pnlTitle.setLayout(new GridBagLayout());

        _pnlAudioDevices.setLineColor(BORDER_COLOR);
        _pnlAudioDevices.setLineThickness(2);
        _pnlAudioDevices.setRoundedCorners(3);
        _pnlAudioDevices.setTitle("Audio devices");
        _pnlAudioDevices.setTitleColor(BORDER_TITLE_COLOR);
        _pnlAudioDevices.setLayout(new GridBagLayout());

        _lblAudio.setFont(new Font("Dialog", 0, 10));
        _lblAudio.setText("Audio device:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlAudioDevices.add(_lblAudio, gridBagConstraints);

        _cmbAudio.setFont(new Font("Dialog", 0, 10));
        _cmbAudio.setFocusable(false);
        _cmbAudio.setMinimumSize(new Dimension(150, 20));
        _cmbAudio.setPreferredSize(new Dimension(150, 20));
        // The combo box starts with an empty default model. When items are added to that model,
        // the first one becomes selected automatically. This listener then fires for it, just as
        // it does for a user choice.
        _cmbAudio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbAudioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _pnlAudioDevices.add(_cmbAudio, gridBagConstraints);

        _chkAsio.setFont(new Font("Dialog", 0, 10));
        _chkAsio.setText("ASIO-type audio device");
        _chkAsio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkAsio.setFocusable(false);
        _chkAsio.setMargin(new Insets(0, 0, 0, 0));
        _chkAsio.setMaximumSize(new Dimension(140, 19));
        _chkAsio.setMinimumSize(new Dimension(140, 19));
        _chkAsio.setOpaque(false);
        _chkAsio.setPreferredSize(new Dimension(140, 19));
        _chkAsio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkAsioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        _pnlAudioDevices.add(_chkAsio, gridBagConstraints);

        _btnResetAsio.setFont(new Font("Dialog", 0, 10));
        _btnResetAsio.setText("Reset ASIO");
        _btnResetAsio.setFocusable(false);
        _btnResetAsio.setMargin(new Insets(0, 0, 0, 0));
        _btnResetAsio.setMaximumSize(new Dimension(70, 19));
        _btnResetAsio.setMinimumSize(new Dimension(70, 19));
        _btnResetAsio.setPreferredSize(new Dimension(70, 19));
        _btnResetAsio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnResetAsioActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlAudioDevices.add(_btnResetAsio, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        _pnlTitle.add(_pnlAudioDevices, gridBagConstraints);

        jPanel5.setOpaque(false);
        jPanel5.setLayout(new GridBagLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        // getResource returns null when the image is not on the classpath. ImageIcon(URL) then
        // throws a NullPointerException, and initComponents fails. The leading slash makes the
        // path absolute, resolved from the classpath root rather than from this class's package.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/belvaTra/gui/title.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 3);
        jPanel5.add(jLabel1, gridBagConstraints);

        jLabel2.setFont(new Font("Dialog", 0, 10));
        jLabel2.setForeground(new Color(0, 0, 128));
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText(Core.VERSION);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel5.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        _pnlTitle.add(jPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Row 0 is the only row of the Main tab with vertical weight, so all extra height goes
        // here. The title panel stays anchored at the top. The settings, effects and keyboard rows
        // keep their preferred heights below it.
        gridBagConstraints.weighty = 1.0;
        _pnlTabMain.add(_pnlTitle, gridBagConstraints);

        _pnlBasicSettings.setOpaque(false);
        _pnlBasicSettings.setLayout(new GridBagLayout());

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        _pnlPolyphonyAndLayers.setLineColor(BORDER_COLOR);
        _pnlPolyphonyAndLayers.setLineThickness(2);
        _pnlPolyphonyAndLayers.setRoundedCorners(3);
        _pnlPolyphonyAndLayers.setTitle("Basic setting");
        _pnlPolyphonyAndLayers.setTitleColor(BORDER_TITLE_COLOR);
        _pnlPolyphonyAndLayers.setLayout(new GridBagLayout());

        _btnStartWav.setFont(new Font("Dialog", 0, 10));
        _btnStartWav.setText("Start WAV generating");
        _btnStartWav.setFocusable(false);
        _btnStartWav.setMaximumSize(new Dimension(150, 19));
        _btnStartWav.setMinimumSize(new Dimension(150, 19));
        _btnStartWav.setPreferredSize(new Dimension(150, 19));
        _btnStartWav.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnStartWavActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlPolyphonyAndLayers.add(_btnStartWav, gridBagConstraints);

        jPanel7.setOpaque(false);
        jPanel7.setLayout(new GridBagLayout());

        _lblPolyphony.setFont(new Font("Dialog", 0, 10));
        _lblPolyphony.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblPolyphony.setText("Polyphony:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel7.add(_lblPolyphony, gridBagConstraints);

        _cmbPolyphony.setFont(new Font("Dialog", 0, 10));
        // Up to 16 entries show in the popup before it scrolls. The model set below has three.
        _cmbPolyphony.setMaximumRowCount(16);
        // The selected index is the shown polyphony minus one: index 0 is "1" and index 2 is "3".
        // The model is set before the listener is attached.
        _cmbPolyphony.setModel(new DefaultComboBoxModel<>(new String[]{"1", "2", "3"}));
        _cmbPolyphony.setFocusable(false);
        _cmbPolyphony.setPreferredSize(new Dimension(32, 20));
        _cmbPolyphony.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbPolyphonyActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel7.add(_cmbPolyphony, gridBagConstraints);

        _cmbLayerCount.setFont(new Font("Dialog", 0, 10));
        // Index 0 is "1 layer" and index 1 is "2 layers", so the layer count is the index plus
        // one.
        _cmbLayerCount.setModel(new DefaultComboBoxModel<>(new String[]{"1 layer", "2 layers"}));
        _cmbLayerCount.setFocusable(false);
        _cmbLayerCount.setPreferredSize(new Dimension(62, 20));
        _cmbLayerCount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbLayerCountActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        jPanel7.add(_cmbLayerCount, gridBagConstraints);

        _lblLayerCount.setFont(new Font("Dialog", 0, 10));
        _lblLayerCount.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblLayerCount.setText("Layer count:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        jPanel7.add(_lblLayerCount, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _pnlPolyphonyAndLayers.add(jPanel7, gridBagConstraints);

        _chkLeftHanded.setFont(new Font("Dialog", 0, 10));
        _chkLeftHanded.setText("Left-handed keyboard");
        _chkLeftHanded.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkLeftHanded.setFocusable(false);
        _chkLeftHanded.setMargin(new Insets(0, 0, 0, 0));
        _chkLeftHanded.setMaximumSize(new Dimension(130, 19));
        _chkLeftHanded.setMinimumSize(new Dimension(130, 19));
        _chkLeftHanded.setOpaque(false);
        _chkLeftHanded.setPreferredSize(new Dimension(130, 19));
        _chkLeftHanded.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkLeftHandedActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 3, 0, 3);
        _pnlPolyphonyAndLayers.add(_chkLeftHanded, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel2.add(_pnlPolyphonyAndLayers, gridBagConstraints);

        _pnlLayerMixing.setLineColor(BORDER_COLOR);
        _pnlLayerMixing.setLineThickness(2);
        _pnlLayerMixing.setRoundedCorners(3);
        _pnlLayerMixing.setTitle("Layers mix");
        _pnlLayerMixing.setTitleColor(BORDER_TITLE_COLOR);
        _pnlLayerMixing.setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        // Every knob in this method is configured before addChangeListener. No change event raised
        // by these setters can reach the handler during construction.
        _knobLayer12Balance.setDisplayPlus(true);
        // Only the minimum is set here; the maximum is whatever Knob uses by default.
        _knobLayer12Balance.setDivider(100.0F);
        _knobLayer12Balance.setIntMinimum(-100);
        _knobLayer12Balance.setTitle("Layer 1/2 balance");
        _knobLayer12Balance.setUnit(" %");
        _knobLayer12Balance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobLayer12BalanceStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanel1.add(_knobLayer12Balance, gridBagConstraints);

        // In a ButtonGroup, choosing one radio button deselects the other without sending it an
        // action event. Each handler is therefore the only notice of a switch between add and
        // multiply.
        _grpLayerMix.add(_chkAddLayers);
        _chkAddLayers.setFont(new Font("Dialog", 0, 10));
        // Add mode is the starting choice. setSelected sends no action event, so
        // _chkAddLayersActionPerformed does not run for this default.
        _chkAddLayers.setSelected(true);
        _chkAddLayers.setText("Normal (add)");
        _chkAddLayers.setFocusable(false);
        _chkAddLayers.setMargin(new Insets(0, 0, 0, 0));
        _chkAddLayers.setOpaque(false);
        _chkAddLayers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkAddLayersActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(_chkAddLayers, gridBagConstraints);

        _grpLayerMix.add(_chkMultiplyLayers);
        _chkMultiplyLayers.setFont(new Font("Dialog", 0, 10));
        _chkMultiplyLayers.setText("Mod (multiply)");
        _chkMultiplyLayers.setFocusable(false);
        _chkMultiplyLayers.setMargin(new Insets(0, 0, 0, 0));
        _chkMultiplyLayers.setOpaque(false);
        _chkMultiplyLayers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkMultiplyLayersActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(_chkMultiplyLayers, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        _pnlLayerMixing.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel2.add(_pnlLayerMixing, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _pnlBasicSettings.add(jPanel2, gridBagConstraints);

        jPanel3.setOpaque(false);
        jPanel3.setLayout(new GridBagLayout());

        _pnlTasks.setLineColor(BORDER_COLOR);
        _pnlTasks.setLineThickness(2);
        _pnlTasks.setRoundedCorners(3);
        _pnlTasks.setTitle("Tasks");
        _pnlTasks.setTitleColor(BORDER_TITLE_COLOR);
        _pnlTasks.setLayout(new GridBagLayout());

        _btnTaskExecute.setFont(new Font("Dialog", 0, 10));
        _btnTaskExecute.setText("Execute");
        _btnTaskExecute.setFocusable(false);
        _btnTaskExecute.setMaximumSize(new Dimension(100, 23));
        _btnTaskExecute.setMinimumSize(new Dimension(100, 23));
        _btnTaskExecute.setPreferredSize(new Dimension(100, 23));
        _btnTaskExecute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnTaskExecuteActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTasks.add(_btnTaskExecute, gridBagConstraints);

        _cmbTasks.setFont(new Font("Dialog", 0, 10));
        _cmbTasks.setMaximumRowCount(14);
        _cmbTasks.setFocusable(false);
        _cmbTasks.setPreferredSize(new Dimension(29, 20));
        // Like the audio combo box, this one starts with an empty default model. The first item
        // added to it selects itself and fires the listener.
        _cmbTasks.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbTasksActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The combo box spans columns 0 to 2, and none of those columns has weight of its own.
        // GridBagLayout therefore puts the whole 0.1 on the last one, column 2. That column takes
        // the spare width, and the Execute button, anchored NORTHEAST, sits at its right edge.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlTasks.add(_cmbTasks, gridBagConstraints);

        _cmbTaskParam1.setFont(new Font("Dialog", 0, 10));
        // Neither parameter box has a listener, so changing them triggers nothing in this class by
        // itself.
        _cmbTaskParam1.setModel(new DefaultComboBoxModel<>(new String[]{"Layer 1", "Layer 2"}));
        _cmbTaskParam1.setFocusable(false);
        _cmbTaskParam1.setMinimumSize(new Dimension(100, 22));
        _cmbTaskParam1.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTasks.add(_cmbTaskParam1, gridBagConstraints);

        _cmbTaskParam2.setFont(new Font("Dialog", 0, 10));
        _cmbTaskParam2.setModel(new DefaultComboBoxModel<>(new String[]{"to Layer 1", "to Layer 2"}));
        // The starting pair reads "Layer 1" and "to Layer 2", so source and target differ by
        // default. The model must be set first, because setSelectedIndex(1) on the empty default
        // model would throw IllegalArgumentException.
        _cmbTaskParam2.setSelectedIndex(1);
        _cmbTaskParam2.setFocusable(false);
        _cmbTaskParam2.setMinimumSize(new Dimension(120, 22));
        _cmbTaskParam2.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 3);
        _pnlTasks.add(_cmbTaskParam2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel3.add(_pnlTasks, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _pnlBasicSettings.add(jPanel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        _pnlTabMain.add(_pnlBasicSettings, gridBagConstraints);

        _pnlMixersAndEffects.setOpaque(false);
        _pnlMixersAndEffects.setLayout(new GridBagLayout());

        _pnlDistortion.setLineColor(BORDER_COLOR);
        _pnlDistortion.setLineThickness(2);
        _pnlDistortion.setRoundedCorners(3);
        _pnlDistortion.setTitle("Distortion");
        _pnlDistortion.setTitleColor(BORDER_TITLE_COLOR);
        _pnlDistortion.setLayout(new GridBagLayout());

        _knobDistortionRate.setDivider(100.0F);
        _knobDistortionRate.setTitle("Tube distortion");
        _knobDistortionRate.setUnit(" %");
        _knobDistortionRate.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobDistortionRateStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlDistortion.add(_knobDistortionRate, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlDistortion, gridBagConstraints);

        _pnlChorus.setLineColor(BORDER_COLOR);
        _pnlChorus.setLineThickness(2);
        _pnlChorus.setRoundedCorners(3);
        _pnlChorus.setTitle("Chorus / Flanger");
        _pnlChorus.setTitleColor(BORDER_TITLE_COLOR);
        _pnlChorus.setLayout(new GridBagLayout());

        _knobChorusLevel.setDivider(100.0F);
        _knobChorusLevel.setTitle("Eff.ratio");
        _knobChorusLevel.setUnit(" %");
        _knobChorusLevel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusLevelStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusLevel, gridBagConstraints);

        _knobChorusDepth.setDivider(100.0F);
        _knobChorusDepth.setTitle("Depth");
        _knobChorusDepth.setUnit(" %");
        _knobChorusDepth.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusDepthStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusDepth, gridBagConstraints);

        _knobChorusSpeed.setDecimalNumbersCount(2);
        _knobChorusSpeed.setDisplayIntValue(false);
        _knobChorusSpeed.setDivider(10.0F);
        _knobChorusSpeed.setIntMaximum(300);
        _knobChorusSpeed.setLogarithmic(true);
        _knobChorusSpeed.setTitle("Speed [Hz]");
        _knobChorusSpeed.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobChorusSpeedStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobChorusSpeed, gridBagConstraints);

        _knobFlangerFeedback.setDisplayPlus(true);
        _knobFlangerFeedback.setDivider(100.0F);
        _knobFlangerFeedback.setIntMaximum(99);
        _knobFlangerFeedback.setIntMinimum(-99);
        _knobFlangerFeedback.setTitle("Feedback");
        _knobFlangerFeedback.setUnit(" %");
        _knobFlangerFeedback.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobFlangerFeedbackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlChorus.add(_knobFlangerFeedback, gridBagConstraints);

        // Chorus is the starting mode, and the shared group keeps Chorus and Flanger mutually
        // exclusive. Stereo below is a separate check box outside the group. Its state is
        // independent of the mode.
        _grpChorusFlanger.add(_chkIsChorus);
        _chkIsChorus.setFont(new Font("Dialog", 0, 10));
        _chkIsChorus.setSelected(true);
        _chkIsChorus.setText("Chorus");
        _chkIsChorus.setFocusable(false);
        _chkIsChorus.setMargin(new Insets(0, 0, 0, 0));
        _chkIsChorus.setOpaque(false);
        _chkIsChorus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkIsChorusActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        _pnlChorus.add(_chkIsChorus, gridBagConstraints);

        _grpChorusFlanger.add(_chkIsFlanger);
        _chkIsFlanger.setFont(new Font("Dialog", 0, 10));
        _chkIsFlanger.setText("Flanger");
        _chkIsFlanger.setFocusable(false);
        _chkIsFlanger.setMargin(new Insets(0, 0, 0, 0));
        _chkIsFlanger.setOpaque(false);
        _chkIsFlanger.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkIsFlangerActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        _pnlChorus.add(_chkIsFlanger, gridBagConstraints);

        _chkStereoChorusFlanger.setFont(new Font("Dialog", 0, 10));
        _chkStereoChorusFlanger.setText("Stereo");
        _chkStereoChorusFlanger.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        _chkStereoChorusFlanger.setFocusable(false);
        _chkStereoChorusFlanger.setMargin(new Insets(0, 0, 0, 0));
        _chkStereoChorusFlanger.setOpaque(false);
        _chkStereoChorusFlanger.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _chkStereoChorusFlangerActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 10);
        _pnlChorus.add(_chkStereoChorusFlanger, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlChorus, gridBagConstraints);

        _pnlEcho.setLineColor(BORDER_COLOR);
        _pnlEcho.setLineThickness(2);
        _pnlEcho.setRoundedCorners(3);
        _pnlEcho.setTitle("Echo");
        _pnlEcho.setTitleColor(BORDER_TITLE_COLOR);
        _pnlEcho.setLayout(new GridBagLayout());

        _knobEchoLevel.setDivider(100.0F);
        _knobEchoLevel.setTitle("Eff.ratio");
        _knobEchoLevel.setUnit(" %");
        _knobEchoLevel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoLevelStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoLevel, gridBagConstraints);

        _knobEchoFeedback.setDivider(100.0F);
        _knobEchoFeedback.setTitle("Feedback");
        _knobEchoFeedback.setUnit(" %");
        _knobEchoFeedback.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoFeedbackStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoFeedback, gridBagConstraints);

        // The left and right delay knobs carry identical settings. Change both together so the two
        // channels keep the same range and scale.
        _knobEchoDelayL.setDecimalNumbersCount(2);
        _knobEchoDelayL.setDisplayIntValue(false);
        _knobEchoDelayL.setDisplayDivider2Value(true);
        _knobEchoDelayL.setDivider(2000.0F);
        _knobEchoDelayL.setDivider2(2.0F);
        _knobEchoDelayL.setIntMaximum(1000);
        _knobEchoDelayL.setLogarithmic(true);
        _knobEchoDelayL.setTitle("DelayL [ms]");
        _knobEchoDelayL.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoDelayLStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoDelayL, gridBagConstraints);

        _knobEchoHighDamp.setDivider(100.0F);
        _knobEchoHighDamp.setTitle("High damp");
        _knobEchoHighDamp.setUnit(" %");
        _knobEchoHighDamp.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoHighDampStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoHighDamp, gridBagConstraints);

        _knobEchoDelayR.setDecimalNumbersCount(2);
        _knobEchoDelayR.setDisplayIntValue(false);
        _knobEchoDelayR.setDisplayDivider2Value(true);
        _knobEchoDelayR.setDivider(2000.0F);
        _knobEchoDelayR.setDivider2(2.0F);
        _knobEchoDelayR.setIntMaximum(1000);
        _knobEchoDelayR.setLogarithmic(true);
        _knobEchoDelayR.setTitle("DelayR [ms]");
        _knobEchoDelayR.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobEchoDelayRStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlEcho.add(_knobEchoDelayR, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        _pnlMixersAndEffects.add(_pnlEcho, gridBagConstraints);

        jPanel8.setOpaque(false);
        jPanel8.setLayout(new GridBagLayout());

        _pnlEffOrder.setOpaque(false);
        _pnlEffOrder.setLayout(new GridBagLayout());

        jLabel37.setFont(new Font("Dialog", 0, 10));
        jLabel37.setText("Effects order:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        _pnlEffOrder.add(jLabel37, gridBagConstraints);

        _cmbEffectsOrder.setFont(new Font("Dialog", 0, 10));
        // Only these three of the six possible orders of three effects can be chosen. The selected
        // index, 0 to 2, follows this array.
        _cmbEffectsOrder.setModel(new DefaultComboBoxModel<>(new String[]{"Distortion - Chorus - Echo", "Chorus - Distortion - Echo", "Chorus - Echo - Distortion"}));
        _cmbEffectsOrder.setFocusable(false);
        _cmbEffectsOrder.setMaximumSize(new Dimension(160, 20));
        _cmbEffectsOrder.setMinimumSize(new Dimension(160, 20));
        _cmbEffectsOrder.setPreferredSize(new Dimension(160, 20));
        _cmbEffectsOrder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbEffectsOrderActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        _pnlEffOrder.add(_cmbEffectsOrder, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jPanel8.add(_pnlEffOrder, gridBagConstraints);

        _pnlMixer.setLineColor(BORDER_COLOR);
        _pnlMixer.setLineThickness(2);
        _pnlMixer.setRoundedCorners(3);
        _pnlMixer.setTitle("Mixer");
        _pnlMixer.setTitleColor(BORDER_TITLE_COLOR);
        _pnlMixer.setLayout(new GridBagLayout());

        _knobVolume.setDisplayIntValue(false);
        _knobVolume.setDivider(10.0F);
        _knobVolume.setIntMaximum(1000);
        _knobVolume.setTitle("Volume");
        _knobVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobVolumeStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlMixer.add(_knobVolume, gridBagConstraints);

        _knobBass.setDisplayPlus(true);
        _knobBass.setIntMaximum(20);
        _knobBass.setIntMinimum(-20);
        _knobBass.setTitle("Bass");
        _knobBass.setUnit(" dB");
        _knobBass.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobBassStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 40-pixel left inset sets Bass and Treble apart from the Volume knob.
        gridBagConstraints.insets = new Insets(0, 40, 0, 5);
        _pnlMixer.add(_knobBass, gridBagConstraints);

        _knobTreble.setDisplayPlus(true);
        _knobTreble.setIntMaximum(20);
        _knobTreble.setIntMinimum(-20);
        _knobTreble.setTitle("Treble");
        _knobTreble.setUnit(" dB");
        _knobTreble.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobTrebleStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlMixer.add(_knobTreble, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        jPanel8.add(_pnlMixer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        _pnlMixersAndEffects.add(jPanel8, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        _pnlTabMain.add(_pnlMixersAndEffects, gridBagConstraints);

        _pnlKeyboardMainOwner.setOpaque(false);
        _pnlKeyboardMainOwner.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        _pnlTabMain.add(_pnlKeyboardMainOwner, gridBagConstraints);

        _tabMain.addTab("Main", _pnlTabMain); // NOI18N

        _pnlOscillatorOwner.setBackground(COLOR_BACKGROUND);
        _pnlOscillatorOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Osc", _pnlOscillatorOwner); // NOI18N

        _pnlPitchOwner.setBackground(COLOR_BACKGROUND);
        _pnlPitchOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Pitch", _pnlPitchOwner); // NOI18N

        _pnlHarmonicsOwner.setBackground(COLOR_BACKGROUND);
        _pnlHarmonicsOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Harm", _pnlHarmonicsOwner); // NOI18N

        _pnlCustomSpectrumOwner.setBackground(COLOR_BACKGROUND);
        _pnlCustomSpectrumOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Custom sp.", _pnlCustomSpectrumOwner); // NOI18N

        _pnlSpectrumOwner.setBackground(COLOR_BACKGROUND);
        _pnlSpectrumOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Filters", _pnlSpectrumOwner); // NOI18N

        _pnlFilterEnvelopesOwner.setBackground(COLOR_BACKGROUND);
        _pnlFilterEnvelopesOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Filt.env.", _pnlFilterEnvelopesOwner); // NOI18N

        _pnlCutoffModificatorsOwner.setBackground(COLOR_BACKGROUND);
        _pnlCutoffModificatorsOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Cutoff mod.", _pnlCutoffModificatorsOwner); // NOI18N

        _pnlVdaOwner.setBackground(COLOR_BACKGROUND);
        _pnlVdaOwner.setLayout(new BorderLayout());
        _tabMain.addTab("VDA", _pnlVdaOwner); // NOI18N

        _pnlControllersOwner.setBackground(COLOR_BACKGROUND);
        _pnlControllersOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Control", _pnlControllersOwner); // NOI18N

        _pnlArpOwner.setBackground(COLOR_BACKGROUND);
        _pnlArpOwner.setLayout(new BorderLayout());
        _tabMain.addTab("ARP", _pnlArpOwner); // NOI18N

        _pnlDrumsOwner.setBackground(COLOR_BACKGROUND);
        _pnlDrumsOwner.setLayout(new BorderLayout());
        _tabMain.addTab("Drums", _pnlDrumsOwner); // NOI18N

        _pnlSynthesizerControl.add(_tabMain, BorderLayout.CENTER);

        add(_pnlSynthesizerControl, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    /**
     * Color of the titles of the bordered panels.
     */
    public static final Color BORDER_TITLE_COLOR = new Color(110, 110, 160);
    
    /**
     * Line color for every bordered panel built here. BORDER_TITLE_COLOR colors their titles.
     */
    public static final Color BORDER_COLOR = new Color(170, 170, 190);
    
    /**
     * This field is static, so it is loaded when the class initializes, before any constructor
     * runs. That is why initComponents can use it although it is declared further down. If the
     * image is missing, ImageIcon(URL) throws on the null URL, and class initialization fails with
     * ExceptionInInitializerError.
     */
    private static final ImageIcon _colorKeyboard = new ImageIcon(PnlMain.class
            .getResource("/belvaTra/gui/keyboardsmall.png"));
    
    /**
     * Background of the root panel, the tabbed pane and each tab page. The non-opaque panels
     * inside let it show through.
     */
    public static final Color COLOR_BACKGROUND = new Color(235, 230, 215);
}
