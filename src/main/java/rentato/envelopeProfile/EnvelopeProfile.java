/*
 * Shows a fixed-size combo box whose items are the indices 0 to 4, each drawn by an inner renderer
 * as the matching icon from _images or, when that icon file was not found, as the matching name
 * from _strings. The static block loads the icons and the shared font and size once, before any
 * instance is built. Choosing an item notifies the single ChangeListener. The enabled state and
 * the selected index are read and written on the combo box, not on the panel.
 */
package rentato.envelopeProfile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;

/**
 * Bean for selection a profile of an envelope.
 * A combobox with five items is used:
 * <ul>
 * <li>Lin - linear progress
 * <li>Exp - exponential progress
 * <li>Log - logarithmic progress
 * <li>Slide
 * <li>Step
 * </ul>
 */
public class EnvelopeProfile extends JPanel {

    /**
     * Display names by item number; their order must match _images, since the renderer looks up
     * both with the same index.
     */
    private String[] _strings = {"Lin", "Exp", "Log", "Slide", "Step"};
    private static ImageIcon ICON_LIN = null;
    private static ImageIcon ICON_LOG = null;
    private static ImageIcon ICON_EXP = null;
    private static ImageIcon ICON_SLIDE = null;
    private static ImageIcon ICON_STEP = null;

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private ChangeListener _listener = null;

    /**
     * Icons in item order Lin, Exp, Log, Slide, Step; an entry is null when its PNG was not found
     * on the classpath.
     */
    private static final ImageIcon[] _images;

    private static final Font FONT;

    private static final Dimension DIMENSION;

    private final JComboBox _comboBox;


    static {
        // getResource returns null for a missing file, which leaves that icon null so the renderer
        // falls back to text.
        URL url;
        url = EnvelopeProfile.class.getResource("/rentato/envelopeProfile/lin.png");
        if (url != null) ICON_LIN = new ImageIcon(url);
        url = EnvelopeProfile.class.getResource("/rentato/envelopeProfile/exp.png");
        if (url != null) ICON_EXP = new ImageIcon(url);
        url = EnvelopeProfile.class.getResource("/rentato/envelopeProfile/log.png");
        if (url != null) ICON_LOG = new ImageIcon(url);
        url = EnvelopeProfile.class.getResource("/rentato/envelopeProfile/slide.png");
        if (url != null) ICON_SLIDE = new ImageIcon(url);
        url = EnvelopeProfile.class.getResource("/rentato/envelopeProfile/step.png");
        if (url != null) ICON_STEP = new ImageIcon(url);

        _images = new ImageIcon[]{ICON_LIN, ICON_EXP, ICON_LOG, ICON_SLIDE, ICON_STEP};

        FONT = new Font("Dialog", Font.PLAIN, 10);
        DIMENSION = new Dimension(45, 21);

    }

    /**
     * Constructor.
     */
    public EnvelopeProfile() {
        //--- setup combobox ---
        super(new BorderLayout());


        // The items are boxed indices rather than strings, so the renderer can read the index from
        // the value; five names give 0, 1, 2, 3, 4.
        Integer[] intArray = new Integer[_strings.length];
        for (int i = 0; i < _strings.length; i++) {
            intArray[i] = new Integer(i);
        }

        _comboBox = new JComboBox(intArray);
        ComboBoxRenderer _renderer = new ComboBoxRenderer();
        _comboBox.setFont(FONT);
        _comboBox.setRenderer(_renderer);
        // A row count equal to the item count lets the popup show all five entries without a
        // scrollbar.
        _comboBox.setMaximumRowCount(_strings.length);
        _comboBox.setFocusable(false);
        // Minimum, maximum and preferred size are all 45 by 21, so layouts cannot stretch or
        // shrink the box.
        _comboBox.setMaximumSize(DIMENSION);
        _comboBox.setMinimumSize(DIMENSION);
        _comboBox.setPreferredSize(DIMENSION);
        _comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The listener receives null instead of a ChangeEvent, so it has to read the new
                // choice through getSelectedIndex.
                if (_listener != null) _listener.stateChanged(null);
            }
        });
        add(_comboBox, BorderLayout.PAGE_START);
    }

    /**
     * Enable or disable the component.
     */
    @Override
    public void setEnabled(boolean b) {
        // Only the combo box is switched and the panel's own flag stays unchanged, which is why
        // isEnabled reads the state back from the combo box.
        _comboBox.setEnabled(b);
    }

    /**
     * Check if the component is enabled.
     */
    @Override
    public boolean isEnabled() {
        return _comboBox.isEnabled();
    }

    /**
     * Get the index of the selected item.
     */
    public int getSelectedIndex() {
        // Returns 0 to 4 for Lin to Step, or -1 when nothing is selected.
        return _comboBox.getSelectedIndex();
    }

    /**
     * Sets the index of the selected item.
     */
    public void setSelectedIndex(int index) {
        _comboBox.setSelectedIndex(index);
    }


    /**
     * Set a ChangeListener.
     */
    public void setChangeListener(ChangeListener listener) {
        _listener = listener;
    }

    /**
     * Remove the ChangeListener.
     */
    public void removeChangeListener() {
        _listener = null;
    }

    /**
     * One label instance is reused for every cell, so its colors are reset on each call.
     */
    private class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(LEADING);
        }

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            //Get the selected index. (The index param isn't
            //always valid, so just use the value.)
            if (value == null) {
                setIcon(null);
                setText("");
                return this;
            }
            // The value is one of the Integer items; for example, 2 picks the Log icon and the
            // text "Log".
            int selectedIndex = ((Integer) value).intValue();

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            //Set the icon; if there is no icon, show the text instead.
            ImageIcon icon = _images[selectedIndex];
            String text = _strings[selectedIndex];
            setIcon(icon);
            // Text is set only when the icon is missing, so a loaded icon is shown alone.
            if (icon == null) {
                setText(text);
            }

            return this;
        }
    }


}
