/*
 * Edits one arpeggiator step through a column of controls: a type combo, a tone knob with a Get
 * button, and length and velocity knobs. Every user edit funnels into _knobToneStateChanged, which
 * sends the whole step (type, tone, length, velocity) for this index to the arp bridge. setValues
 * loads a step into the controls with _locked raised, so those writes are not sent back to the
 * bridge. The Get button registers a keyboard request whose callback sets the tone as an offset
 * from the last played key. The tone, Get and lower knobs are usable only while the panel is
 * enabled and the type is Play.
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.knob.Knob;

import galderio.arp.ArpStep;
import galderio.polyphonyManager.Hit;

import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToArp;

/**
 *  GUI panel for one arpeggiator step.
 */
public class PnlArpStep extends JPanel {

    /**
     * Background of the number label while the panel is disabled; the label is made opaque so the
     * color shows.
     */
    private static final Color COLOR_DISABLED = new Color(192, 192, 192);

    /**
     * Get button background while its keyboard request is waiting; the request callback restores
     * the saved color.
     */
    private static final Color BUTTON_REQUEST_COLOR = new Color(150, 150, 255);

    private final Bridge _bridge;

    private final BridgeToArp _bridgeToArp;

    /**
     * Zero-based step position: the label shows it plus one, so index 0 reads "1.", and it is also
     * sent to the bridge and built into the request id.
     */
    private final int _index;

    /**
     * Raised while the panel writes its own controls, so the change handlers skip sending values
     * to the bridge.
     */
    private boolean _locked = false;

    /**
     * Own copy of the enabled state, starting true, so setEnabled can ignore calls that change
     * nothing and refreshEnability can combine it with the type.
     */
    private boolean _enabled = true;

    /**
     * Button background as built by initComponents, kept to restore the Get button after a
     * keyboard request ends.
     */
    private final Color _buttonColor;

    /**
     * The arp bridge is fetched before initComponents so handlers have a target from then on; the
     * label text and the saved button color need the components, so they come after it.
     */
    public PnlArpStep(Bridge bridge, int index) {
        _bridge = bridge;
        _index = index;
        _bridgeToArp = bridge.getBridgeToArp();
        initComponents();
        _lblNumber.setText("" + (index + 1) + ".");
        _buttonColor = _btnGetKey.getBackground();
    }

    /**
     * The step type is used directly as the combo index (0 "-", 1 "Play", 2 "Tie"). Because
     * _locked makes the combo handler skip its refresh, enabled states are not updated here; call
     * refreshEnability afterwards when the type may have changed.
     */
    public void setValues(ArpStep step) {
        _locked = true;
        _cmbType.setSelectedIndex(step.getType());
        _knobTone.setIntValue(step.getRelativeTone());
        _knobLength.setFloatValue(step.getRelativeLength());
        _knobVelocity.setFloatValue(step.getRelativeVelocity());
        _locked = false;
    }

    /**
     * Mode 0 titles the tone knob "Rel.tone" and any other mode "Shift"; only the title changes,
     * not the knob's range or value.
     */
    public void setDueToPatternMode(byte mode) {
        if (mode == 0) {
            _knobTone.setTitle("Rel.tone");
        } else {
            _knobTone.setTitle("Shift");
        }
    }

    /**
     * Acts only when the state really changes. A disabled panel shows its number on an opaque grey
     * background, and enabling again just drops the opacity. The type combo follows the flag
     * directly; the other controls go through refreshEnability because they also depend on the
     * type.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != _enabled) {
            _enabled = enabled;
            _lblNumber.setEnabled(enabled);
            if (enabled) {
                _lblNumber.setOpaque(false);
            } else {
                _lblNumber.setBackground(COLOR_DISABLED);
                _lblNumber.setOpaque(true);
            }
            _lblNumber.repaint();
            _cmbType.setEnabled(enabled);
            refreshEnability();
        }
    }

    /**
     * Tone knob, Get button, length and velocity knobs are enabled only when the panel is enabled
     * and the type index is 1 ("Play"); for example, an enabled panel set to "Tie" leaves all four
     * disabled.
     */
    public void refreshEnability() {
        _locked = true;
        boolean enabled = _enabled & (_cmbType.getSelectedIndex() == 1);
        _knobTone.setEnabled(enabled);
        _btnGetKey.setEnabled(enabled);
        _knobLength.setEnabled(enabled);
        _knobVelocity.setEnabled(enabled);
        _locked = false;
    }


    /**
     * Lays out one column: row 0 number, 1 type combo, 2 tone knob, 3 Get button, 4 length, 5
     * velocity. The velocity knob takes weighty 1 and anchors north, so extra height collects
     * below it and the controls stay at the top.
     */
    private void initComponents() {

        _lblNumber = new JLabel();
        _knobTone = new Knob();
        _btnGetKey = new JButton();
        _knobLength = new Knob();
        _knobVelocity = new Knob();
        _cmbType = new JComboBox<>();

        setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        setOpaque(false);
        setLayout(new GridBagLayout());

        _lblNumber.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _lblNumber.setHorizontalAlignment(SwingConstants.CENTER);
        _lblNumber.setText("1.");
        _lblNumber.setMaximumSize(new Dimension(46, 14));
        _lblNumber.setMinimumSize(new Dimension(46, 14));
        _lblNumber.setPreferredSize(new Dimension(46, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(_lblNumber, gridBagConstraints);

        _knobTone.setDisplayPlus(true);
        // The relative tone can go as low as -100.
        _knobTone.setIntMinimum(-100);
        _knobTone.setTitle("Rel.tone");
        _knobTone.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobToneStateChanged(evt);
            }

        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(_knobTone, gridBagConstraints);

        _btnGetKey.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _btnGetKey.setText("Get");
        _btnGetKey.setToolTipText("Get tone from keyboard");
        _btnGetKey.setFocusable(false);
        _btnGetKey.setMargin(new Insets(0, 2, 0, 4));
        _btnGetKey.setMaximumSize(new Dimension(29, 15));
        _btnGetKey.setMinimumSize(new Dimension(29, 15));
        _btnGetKey.setPreferredSize(new Dimension(29, 15));
        _btnGetKey.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnGetKeyActionPerformed(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(_btnGetKey, gridBagConstraints);

        // Length and velocity both start at and default to 100 with a % unit, allow up to 200 and
        // use a divider of 100.
        _knobLength.setDefaultIntValue(100);
        _knobLength.setDivider(100.0F);
        _knobLength.setIntMaximum(200);
        _knobLength.setIntValue(100);
        _knobLength.setTitle("Length");
        _knobLength.setUnit("%");
        _knobLength.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobLengthStateChanged(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(_knobLength, gridBagConstraints);

        _knobVelocity.setDefaultIntValue(100);
        _knobVelocity.setDivider(100.0F);
        _knobVelocity.setIntMaximum(200);
        _knobVelocity.setIntValue(100);
        _knobVelocity.setTitle("Veloc.");
        _knobVelocity.setUnit("%");
        _knobVelocity.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobVelocityStateChanged(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(_knobVelocity, gridBagConstraints);

        _cmbType.setFont(new Font("Dialog", 0, 10)); // NOI18N
        // The selected index is the step type sent to the bridge: 0 "-", 1 "Play", 2 "Tie".
        _cmbType.setModel(new DefaultComboBoxModel<>(new String[] { "-", "Play", "Tie" }));
        _cmbType.setFocusable(false);
        _cmbType.setMaximumSize(new Dimension(32767, 17));
        _cmbType.setMinimumSize(new Dimension(20, 17));
        _cmbType.setPreferredSize(new Dimension(20, 17));
        _cmbType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbTypeActionPerformed(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(_cmbType, gridBagConstraints);
    }

    /**
     * Sends the step with its new type first, then, unless the panel is writing its own values,
     * re-evaluates which controls the type enables.
     */
    private void _cmbTypeActionPerformed(ActionEvent evt) {
        _knobToneStateChanged(null);
        if (!_locked) {
            refreshEnability();
        }
    }

    /**
     * Length and velocity changes reuse the tone handler, which sends all four step values
     * together.
     */
    private void _knobVelocityStateChanged(ChangeEvent evt) {
        _knobToneStateChanged(null);
    }

    private void _knobLengthStateChanged(ChangeEvent evt) {
        _knobToneStateChanged(null);
    }

    /**
     * Central sender: reads every control and passes index, type, tone, length and velocity to the
     * bridge, except while _locked is set.
     */
    private void _knobToneStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _bridgeToArp.setArpStep(_index, _cmbType.getSelectedIndex(), _knobTone.getIntValue(), _knobLength.getFloatValue(), _knobVelocity.getFloatValue());
        }
    }

    /**
     * Each step registers under its own id, "PnlArpStep1." plus the index. The callback restores
     * the button color whether or not a key arrived; with a hit it sets the tone to the hit key
     * minus the keyboard's last played tone, so key 67 after tone 60 gives +7. A null hit only
     * resets the color.
     */
    private void _btnGetKeyActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _btnGetKey.setBackground(BUTTON_REQUEST_COLOR);
            _bridge.getKeyboard().addRequest(new KeyboardRequestListener("PnlArpStep1." + _index) {
                @Override
                public void processKeyboardRequest(Hit hit) {
                    // change color of GUI component back
                    _btnGetKey.setBackground(_buttonColor);
                    if (hit != null) {
                        int playTone = _bridge.getKeyboard().getLastPlayedTone();
                        _knobTone.setIntValue(hit.getKey() - playTone);
                    }
                }
            });
        }
    }

    /**
     * Component fields are assigned in initComponents, which the constructor runs before anything
     * reads them.
     */
    private Knob _knobLength;

    private Knob _knobTone;

    private Knob _knobVelocity;

    private JButton _btnGetKey;

    /**
     * Raw combo holding the type strings; its selected index is the step type.
     */
    private JComboBox _cmbType;

    private JLabel _lblNumber;

}
