/*
 * Builds one vertical Swing column for a single step of a drum pattern: a number label on top and
 * eight LED buttons below it, one per drum sound, stacked in one GridBagLayout column. Clicking a
 * button toggles it and writes the new on/off state for this step and that sound index to the
 * bridge. setValues loads a DrumStep into the buttons while the _locked flag makes the click
 * handlers ignore any action events. A header column shows the bridge's sound names on wider
 * buttons, with a blank label and no border. setEnabled greys out the label and switches the
 * buttons only when the requested state differs from the cached one.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rentato.ledButton.LedButton;

import galderio.drums.DrumStep;

import belvaTra.bridge.BridgeToDrums;

public class PnlDrumStep extends JPanel {

    /**
     * index is the zero-based step position, used for the label text and for every bridge write.
     * isHeader picks the header layout instead of a numbered step column.
     */
    public PnlDrumStep(final BridgeToDrums bridgeToDrums, final int index, final boolean isHeader) {
        super();
        
        _index = index;
        _isHeader = isHeader;
        _bridgeToDrums = bridgeToDrums;
        
        // Must run before the branches below, since they touch the buttons and label it creates;
        // calling them earlier would dereference null fields.
        initComponents();
        
        if (_isHeader) {
            final LedButton[] buttons = new LedButton[] { 
                _btnDrumSound0,
                _btnDrumSound1,
                _btnDrumSound2,
                _btnDrumSound3,
                _btnDrumSound4,
                _btnDrumSound5,
                _btnDrumSound6,
                _btnDrumSound7 
            };
            // The loop reads names[0] to names[7], so the bridge must return at least eight names
            // or the loop throws ArrayIndexOutOfBoundsException.
            final String[] names = bridgeToDrums.getDrumSoundNames();
            // Replaces the 18x18 square set in initComponents so the sound name fits. Setting
            // preferred, minimum and maximum to the same value pins the size under GridBagLayout.
            final Dimension dim = new Dimension(60, 18);
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setPreferredSize(dim);
                buttons[i].setMaximumSize(dim);
                buttons[i].setMinimumSize(dim);
                buttons[i].setText(names[i]);
            }
            // The label keeps its fixed 20x14 size from initComponents, so the header's button
            // rows line up with those of the numbered step columns.
            _lblNumber.setText(" ");
            
            // Removes the grey line border that initComponents gives every column.
            setBorder(null); //...avoid borders
        } else {
            // Shows a one-based number, e.g. index 0 gives "1." and index 15 gives "16.".
            _lblNumber.setText("" + (index + 1) + ".");
        }
    }
    
    /**
     * Copies the eight play flags of step into buttons 0..7. Sound index i goes to _btnDrumSoundi.
     */
    public void setValues(final DrumStep step) {
        // While true, the handlers neither toggle nor write to the bridge. This keeps a
        // model-to-view refresh from being echoed back into the model.
        _locked = true;
        _btnDrumSound0.setSelected(step.isPlays(0));
        _btnDrumSound1.setSelected(step.isPlays(1));
        _btnDrumSound2.setSelected(step.isPlays(2));
        _btnDrumSound3.setSelected(step.isPlays(3));
        _btnDrumSound4.setSelected(step.isPlays(4));
        _btnDrumSound5.setSelected(step.isPlays(5));
        _btnDrumSound6.setSelected(step.isPlays(6));
        _btnDrumSound7.setSelected(step.isPlays(7));
        _locked = false;
    }
    
    @Override
    public void setEnabled(final boolean enabled) {
		// Compares against the cached _enabled rather than querying the children, so repeated
		// calls with the same value do nothing. JPanel's own enabled property is not passed to
		// super, so only the label and buttons change.
		if (enabled != _enabled) {
			_enabled = enabled;
			_lblNumber.setEnabled(enabled);
	        // Enabling only makes the label transparent again. The grey background stays set but
	        // is no longer painted.
	        if (enabled) {
	        	_lblNumber.setOpaque(false);
	        } else {
	            // A JLabel paints its background only when opaque, so both the colour and
	            // setOpaque(true) are needed for the grey to show.
	            _lblNumber.setBackground(COLOR_DISABLED);
	            _lblNumber.setOpaque(true);
	        }
			_btnDrumSound0.setEnabled(enabled);
			_btnDrumSound1.setEnabled(enabled);
			_btnDrumSound2.setEnabled(enabled);
			_btnDrumSound3.setEnabled(enabled);
			_btnDrumSound4.setEnabled(enabled);
			_btnDrumSound5.setEnabled(enabled);
			_btnDrumSound6.setEnabled(enabled);
			_btnDrumSound7.setEnabled(enabled);
		}
	}

    /**
     * Lays out the label at gridy 0 and buttons 0..7 at gridy 1..8, all in column 0. Each button
     * gets the same colours, size and press feedback and forwards clicks to its own handler.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        _lblNumber = new JLabel();
        _btnDrumSound0 = new LedButton();
        _btnDrumSound1 = new LedButton();
        _btnDrumSound2 = new LedButton();
        _btnDrumSound3 = new LedButton();
        _btnDrumSound4 = new LedButton();
        _btnDrumSound5 = new LedButton();
        _btnDrumSound6 = new LedButton();
        _btnDrumSound7 = new LedButton();

        // Thin grey border around each step column. The header constructor branch removes it
        // again.
        setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // Transparent so the parent's background shows through around the buttons.
        setOpaque(false);
        setLayout(new GridBagLayout());

        _lblNumber.setFont(new Font("Dialog", Font.PLAIN, 10));
        _lblNumber.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text. The constructor always overwrites it with a blank or the step number.
        _lblNumber.setText("1.");
        _lblNumber.setMaximumSize(new Dimension(20, 14));
        _lblNumber.setMinimumSize(new Dimension(20, 14));
        _lblNumber.setPreferredSize(new Dimension(20, 14));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // Stretches the label across the column width; NORTHWEST pins it to the top-left of its
        // cell.
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        add(_lblNumber, gridBagConstraints1);

        _btnDrumSound0.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound0.setBackgroundColorUnselected(new Color(170, 170, 170));
        // Button 0 setup. Non-focusable so clicks do not move keyboard focus, and a fixed 18x18
        // square size.
        _btnDrumSound0.setShowButtonPressing(true);
        _btnDrumSound0.setText(" ");
        _btnDrumSound0.setFocusable(false);
        _btnDrumSound0.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound0.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound0.setPreferredSize(new Dimension(18, 18));
        // Routes the click to the handler that toggles and writes sound 0.
        _btnDrumSound0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound0StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        // 4 pixels above and below each button is the normal spacing between rows.
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound0, gridBagConstraints1);

        _btnDrumSound1.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound1.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound1.setShowButtonPressing(true);
        _btnDrumSound1.setText(" ");
        _btnDrumSound1.setFocusable(false);
        _btnDrumSound1.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound1.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound1.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound1StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound1, gridBagConstraints1);

        _btnDrumSound2.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound2.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound2.setShowButtonPressing(true);
        _btnDrumSound2.setText(" ");
        _btnDrumSound2.setFocusable(false);
        _btnDrumSound2.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound2.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound2.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound2StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound2, gridBagConstraints1);

        _btnDrumSound3.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound3.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound3.setShowButtonPressing(true);
        _btnDrumSound3.setText(" ");
        _btnDrumSound3.setFocusable(false);
        _btnDrumSound3.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound3.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound3.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound3StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        // Button 3 gets 14 pixels above it instead of 4, and button 4 gets 14 below it at gridy 5.
        // Together they set sounds 3 and 4 apart as a visual group between sounds 0..2 and 5..7.
        gridBagConstraints1.insets = new Insets(14, 0, 4, 0);
        add(_btnDrumSound3, gridBagConstraints1);

        _btnDrumSound4.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound4.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound4.setShowButtonPressing(true);
        _btnDrumSound4.setText(" ");
        _btnDrumSound4.setFocusable(false);
        _btnDrumSound4.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound4.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound4.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound4StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        // The larger bottom inset closes the 3–4 group described at button 3.
        gridBagConstraints1.insets = new Insets(4, 0, 14, 0);
        add(_btnDrumSound4, gridBagConstraints1);

        _btnDrumSound5.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound5.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound5.setShowButtonPressing(true);
        _btnDrumSound5.setText(" ");
        _btnDrumSound5.setFocusable(false);
        _btnDrumSound5.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound5.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound5.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound5StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound5, gridBagConstraints1);

        _btnDrumSound6.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound6.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound6.setShowButtonPressing(true);
        _btnDrumSound6.setText(" ");
        _btnDrumSound6.setFocusable(false);
        _btnDrumSound6.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound6.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound6.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound6StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound6, gridBagConstraints1);

        _btnDrumSound7.setBackgroundColorSelected(new Color(230, 230, 100));
        _btnDrumSound7.setBackgroundColorUnselected(new Color(170, 170, 170));
        _btnDrumSound7.setShowButtonPressing(true);
        _btnDrumSound7.setText(" ");
        _btnDrumSound7.setFocusable(false);
        _btnDrumSound7.setMaximumSize(new Dimension(18, 18));
        _btnDrumSound7.setMinimumSize(new Dimension(18, 18));
        _btnDrumSound7.setPreferredSize(new Dimension(18, 18));
        _btnDrumSound7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnDrumSound7StateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.insets = new Insets(4, 0, 4, 0);
        add(_btnDrumSound7, gridBagConstraints1);
    }//GEN-END:initComponents

    /**
     * The handler toggles the button itself and then reads isSelected, so the bridge receives the
     * new state. Example: an unselected button 7 is clicked, toggle() selects it, then
     * setDrumStepPoint(_index, 7, true) is called.
     */
    private void _btnDrumSound7StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound7StateChanged
        // Ignored while setValues is loading values, so the load neither flips the button nor
        // writes back to the bridge.
        if (!_locked) {
            _btnDrumSound7.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 7, _btnDrumSound7.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound7StateChanged

    /**
     * Same toggle-then-write sequence as the sound 7 handler, for sound index 6.
     */
    private void _btnDrumSound6StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound6StateChanged
        if (!_locked) {
            _btnDrumSound6.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 6, _btnDrumSound6.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound6StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 5.
     */
    private void _btnDrumSound5StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound5StateChanged
        if (!_locked) {
            _btnDrumSound5.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 5, _btnDrumSound5.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound5StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 4.
     */
    private void _btnDrumSound4StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound4StateChanged
        if (!_locked) {
            _btnDrumSound4.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 4, _btnDrumSound4.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound4StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 3.
     */
    private void _btnDrumSound3StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound3StateChanged
        if (!_locked) {
            _btnDrumSound3.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 3, _btnDrumSound3.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound3StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 2.
     */
    private void _btnDrumSound2StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound2StateChanged
        if (!_locked) {
            _btnDrumSound2.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 2, _btnDrumSound2.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound2StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 1.
     */
    private void _btnDrumSound1StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound1StateChanged
        if (!_locked) {
            _btnDrumSound1.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 1, _btnDrumSound1.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound1StateChanged

    /**
     * Same toggle-then-write sequence, for sound index 0, the top button.
     */
    private void _btnDrumSound0StateChanged(ActionEvent evt) {//GEN-FIRST:event__btnDrumSound0StateChanged
        if (!_locked) {
            _btnDrumSound0.toggle();
            _bridgeToDrums.setDrumStepPoint(_index, 0, _btnDrumSound0.isSelected());
        }
    }//GEN-LAST:event__btnDrumSound0StateChanged

    // Wariables declaration - do not modify//GEN-BEGIN:variables
    private LedButton _btnDrumSound0;
    /**
     * The digit in each button name is the sound index used by setValues, by its handler and by
     * the header's names array.
     */
    private LedButton _btnDrumSound1;
    private LedButton _btnDrumSound2;
    private LedButton _btnDrumSound3;
    private LedButton _btnDrumSound4;
    private LedButton _btnDrumSound5;
    private LedButton _btnDrumSound6;
    private LedButton _btnDrumSound7;
    /**
     * Shows the one-based step number, or a blank in the header.
     */
    private JLabel _lblNumber;
    // End of variables declaration//GEN-END:variables
    
    private static final Color COLOR_DISABLED = new Color(0xC0, 0xC0, 0xC0);

    /**
     * Receives every per-sound change as setDrumStepPoint(step, sound, playing). In the header it
     * also supplies the sound names.
     */
    private final BridgeToDrums _bridgeToDrums;
    /**
     * Zero-based step position, fixed for the panel's lifetime.
     */
    private final int _index;
    /**
     * True only for the duration of setValues.
     */
    private boolean _locked = false;
    /**
     * Starts true, matching the enabled default of the newly created children, so a first
     * setEnabled(true) does nothing.
     */
    private boolean _enabled = true;
    /**
     * Read only in the constructor to choose between header and step layout.
     */
    private final boolean _isHeader;
}
