package rentato.ledButton;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A ledButton is a button with different built-in drawer.
 */
public class LedButton extends JComponent {

    /**
     * Method of selection display.
     */
    public enum SelectionStyle {
        /**
         * COLOR shows selection through the selected background and outline colors. PRESSING draws
         * a selected button as held down, with swapped outline and shifted content, but keeps the
         * unselected background.
         */
        COLOR, PRESSING
    }

    private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

    /**
     * Scales each channel when deriving outline colors. For example, darker turns (160,140,120)
     * into (128,112,96), and brighter turns it into (200,175,150).
     */
    private static final float COLOR_FACTOR = 0.8f;
    /**
     * A 1-pixel dash pattern alternates single pixels on and off for the focus rectangle.
     */
    private static final Stroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1}, 0);

    // Data members.
    private final Object _syncObject = new Object();
    private boolean _selected = false;
    private boolean _pressed = false;
    private final JLabel _label;
    private Color _backgroundColorUnselected = new Color(160, 140, 120);
    private Color _shadow1ColorUnselected = null;
    private Color _shadow2ColorUnselected = null;
    private Color _highlight1ColorUnselected = null;
    private Color _highlight2ColorUnselected = null;
    private Color _backgroundColorSelected = new Color(230, 220, 100);
    private Color _shadow1ColorSelected = null;
    private Color _shadow2ColorSelected = null;
    private Color _highlight1ColorSelected = null;
    private Color _highlight2ColorSelected = null;
    private boolean _showButtonPressing = false;
    private final List<ActionListener> _listeners = new LinkedList<ActionListener>();
    private boolean _hasFocus = false;
    private Image _shineImage = null;
    private SelectionStyle _selectionStyle = SelectionStyle.COLOR;
    private boolean _focusable = true;

    //==================================================================================================================
    // Constructor.
    //==================================================================================================================

    /**
     * Create and initialize LED-button.
     */
    public LedButton() {
        super();

        enableInputMethods(true);

        //--- create the label, for explanation of LED ---
        _label = new JLabel("Title");
        _label.setFont(DEFAULT_FONT);
        _label.setForeground(Color.black);
        _label.setHorizontalAlignment(SwingConstants.CENTER);
        setLayout(new BorderLayout());
        add(_label, BorderLayout.CENTER);
        // This calls the final override below, which also checks isEnabled, so a disabled button
        // stays unfocusable.
        setFocusable(true);

        //---
        makeOutlineColors();

        //--- Register for mouse events. ---
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Only a left press on an enabled button takes focus and shows the press.
                if ((evt.getButton() == MouseEvent.BUTTON1) && isEnabled()) {
                    requestFocusInWindow();
                    LedButton.this.pressed();
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                // Swing delivers the release to the component that got the press, so the action
                // fires even after the pointer has left the button; released checks isEnabled
                // itself.
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    LedButton.this.released(evt.getWhen(), evt.getModifiers());
                }
            }

        });

        //--- Register for focus events. ---
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                if (!_hasFocus && isFocusable()) {
                    _hasFocus = true;
                    repaint();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (_hasFocus) {
                    _hasFocus = false;
                    repaint();
                }
            }
        });

        //--- add key listener ---
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space starts a press only while the button holds focus, and only with no
                // modifier keys held.
                if (_hasFocus) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiersEx() == 0) {
                        pressed();
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiersEx() == 0) {
                    released(e.getWhen(), e.getModifiers());
                }
            }
        });
    }

    //==================================================================================================================
    // Overwritten methods.
    //==================================================================================================================

    /**
     * To get focus, a led-button must first be focusable.
     *
     * @return {@code true} if the led-button is focusable.
     */
    @Override
    public boolean isFocusable() {
        // Returns the requested flag; the focusability passed to super is also false while
        // disabled.
        return _focusable;
    }

    /**
     * Set the focusable flag of this led-button.
     *
     * @param focusable If {@code true}, the led-button can get focus.
     */
    @Override
    public final void setFocusable(boolean focusable) {
        _focusable = focusable;
        // Super is never made focusable while disabled, and _focusable keeps the request for when
        // the button is enabled again.
        super.setFocusable(_focusable && isEnabled());
    }

    /**
     * Enable or disable the led-button.
     * Focus will be only realized if enabled.
     *
     * @param enabled If {@code true}, the led-button will be enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Does nothing when the state is unchanged.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            _label.setEnabled(enabled);
            super.setFocusable(_focusable && enabled);
        }
    }

    /**
     * Set the text of this LED-button.
     */
    public void setText(String s) {
        _label.setText(s);
    }

    /**
     * Returns the text of this LED-button.
     */
    public String getText() {
        return _label.getText();
    }

    /**
     * Set the font of the text of this LED-button.
     */
    @Override
    public void setFont(Font font) {
        // The font is kept on the label, and getFont reads it back from there.
        _label.setFont(font);
    }

    /**
     * Returns the font, which is used currently.
     */
    @Override
    public Font getFont() {
        return _label.getFont();
    }

    /**
     * Set the icon of this LED-button if it is enabled.
     *
     * @param icon To set the LED-button. If {@code null} the LED-button has no icon.
     */
    public void setIcon(Icon icon) {
        _label.setIcon(icon);
    }

    /**
     * Returns the standard icon of this LED-button.
     *
     * @return If not icon is set {@code null} will be returned.
     */
    public Icon getIcon() {
        return _label.getIcon();
    }

    /**
     * Set the disabled icon of this LED-button.
     *
     * @param icon To set the button. If {@code null} the button has no icon.
     */
    public void setDisabledIcon(Icon icon) {
        _label.setDisabledIcon(icon);
    }

    /**
     * Returns the disabled icon of this button.
     *
     * @return If not icon is set {@code null} will be returned.
     */
    public Icon getDisabledIcon() {
        return _label.getDisabledIcon();
    }

    /**
     * Specifies the amount of space between the text and the icon displayed in this button, if both are present.
     *
     * @param gap The gap in pixels.
     */
    public void setIconTextGap(int gap) {
        _label.setIconTextGap(gap);
    }

    /**
     * Returns the amount of space between the text and the icon displayed in this button.
     *
     * @return The gap in pixels.
     */
    public int getIconTextGap() {
        return _label.getIconTextGap();
    }

    //==================================================================================================================
    // Public methods.
    //==================================================================================================================

    /**
     * Set or release the selection of the LED-button display.
     *
     * @param sel If {@code true} the button is considered selected.
     */
    public void setSelected(boolean sel) {
        boolean repaint = false;
        synchronized (_syncObject) {
            if (_selected != sel) {
                _selected = sel;
                repaint = true;
            }
        }
        // Repaints outside the lock, and only when the value actually changed.
        if (repaint) repaint();
    }

    /**
     * Toggles the state of the LED-button.
     */
    public void toggle() {
        setSelected(!_selected);
    }

    /**
     * Checks the selection of the LED-button display function.
     *
     * @return {@code true} if the led-button is selected.
     */
    public boolean isSelected() {
        return _selected;
    }

    /**
     * Checks if LED-button pressing is displayed.
     *
     * @return {@code true} if the button pressing is shown.
     */
    public boolean isShowButtonPressing() {
        return _showButtonPressing;
    }

    /**
     * Shows the button pressing.
     * While pressed, the LED-button is drawn with swapped outline colors and its content shifted by 1 pixel.
     *
     * @param showButtonPressing If {@code true} the button pressed down will be shown
     */
    public void setShowButtonPressing(boolean showButtonPressing) {
        // No repaint happens here; the setting takes effect on the next press.
        _showButtonPressing = showButtonPressing;
    }

    /**
     * Get the LED-button selection display style.
     *
     * @return How is selection realize.
     */
    public SelectionStyle getSelectionStyle() {
        return _selectionStyle;
    }

    /**
     * Sets LED-button selection display style.
     *
     * @param selectionStyle How is selection realize.
     */
    public void setSelectionStyle(SelectionStyle selectionStyle) {
        // No repaint happens here; the style applies from the next paint.
        _selectionStyle = selectionStyle;
    }

    /**
     * Set the color of the text of the LED-button.
     */
    @Override
    public void setForeground(Color c) {
        _label.setForeground(c);
    }

    /**
     * Return current active text color of the LED-button.
     */
    @Override
    public Color getForeground() {
        return _label.getForeground();
    }

    /**
     * Set the background color of the LED-button for unselected state.
     */
    public void setBackgroundColorUnselected(Color color) {
        _backgroundColorUnselected = color;
        // All outline colors are recomputed from both backgrounds. The color must not be null,
        // since its channels are read.
        makeOutlineColors();
        repaint();
    }

    /**
     * Get the background color of the LED-button for unselected state.
     */
    public Color getBackgroundColorUnselected() {
        return _backgroundColorUnselected;
    }

    /**
     * Set the background color of the LED-button for selected state.
     */
    public void setBackgroundColorSelected(Color color) {
        _backgroundColorSelected = color;
        makeOutlineColors();
        repaint();
    }

    /**
     * Get the background color of the LED-button for selected state.
     */
    public Color getBackgroundColorSelected() {
        return _backgroundColorSelected;
    }

    /**
     * Add an action listener that will be notified whenever the LED-button is released.
     * If the LED-button is not enabled, the listeners will not be notified.
     *
     * @param listener The specified action listener.
     */
    public void addActionListener(ActionListener listener) {
        // Duplicates are allowed: a listener added twice is notified twice, and each remove drops
        // one occurrence.
        _listeners.add(listener);
    }

    /**
     * Remove the specified action listener from the notification list.
     *
     * @param listener The previously added action listener.
     */
    public void removeActionListener(ActionListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Set the shine image, which is drawn over the whole LED-button.
     */
    public void setShineImage(final Image image) {
        _shineImage = image;
        repaint();
    }

    /**
     * Get the shine image, which is drawn over the whole LED-button.
     */
    public Image getShineImage() {
        return _shineImage;
    }

    //==================================================================================================================
    // Overwritten methods.
    //==================================================================================================================

    @Override
    protected void paintChildren(final Graphics g) {
        _label.setBackground(getActualBackground());

        // This must use the same pressed rule as paintComponent, so the content shift matches the
        // sunken bevel.
        boolean p = (_selectionStyle == SelectionStyle.COLOR) ? _pressed : (_selected || _pressed);
        if (p) {
            Graphics2D g2 = (Graphics2D) g;
            AffineTransform t0 = g2.getTransform();
            // Shifts the label 1 pixel right and down, then restores the transform so later
            // painting is unaffected.
            AffineTransform t = new AffineTransform();
            t.translate(1, 1);
            g2.transform(t);
            super.paintChildren(g);
            g2.setTransform(t0);
        } else {
            super.paintChildren(g);
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        int w = getWidth();
        int h = getHeight();

        Color mainColor = getActualBackground();

        // In PRESSING style the selected outline colors are never used.
        boolean selected = (_selectionStyle == SelectionStyle.COLOR) ? _selected : false;
        Color shadowColor1 = selected ? _shadow1ColorSelected : _shadow1ColorUnselected;
        Color shadowColor2 = selected ? _shadow2ColorSelected : _shadow2ColorUnselected;
        Color highlightColor1 = selected ? _highlight1ColorSelected : _highlight1ColorUnselected;
        Color highlightColor2 = selected ? _highlight2ColorSelected : _highlight2ColorUnselected;

        boolean pressed = ((_selectionStyle == SelectionStyle.COLOR) ? _pressed : (_selected || _pressed));
        // Swapping shadows and highlights makes the bevel look sunken instead of raised.
        if (pressed) {
            Color hlc = shadowColor1;
            shadowColor1 = highlightColor1;
            highlightColor1 = hlc;
            hlc = shadowColor2;
            shadowColor2 = highlightColor2;
            highlightColor2 = hlc;
        }

        g.setColor(mainColor);
        // Fills the inside of a 2-pixel border. Shadows go on the bottom and right edges and
        // highlights on the top and left; highlights are drawn last and so win at the shared
        // corners.
        g.fillRect(2, 2, w - 4, h - 4);

        g.setColor(shadowColor1);
        g.drawLine(1, h - 2, w - 2, h - 2);
        g.drawLine(w - 2, 1, w - 2, h - 2);

        g.setColor(shadowColor2);
        g.drawLine(0, h - 1, w - 1, h - 1);
        g.drawLine(w - 1, 0, w - 1, h - 1);

        g.setColor(highlightColor1);
        g.drawLine(1, 1, w - 3, 1);
        g.drawLine(1, 1, 1, h - 3);

        g.setColor(highlightColor2);
        g.drawLine(0, 0, w - 2, 0);
        g.drawLine(0, 0, 0, h - 2);

        if (_hasFocus) {
            // A copy is used so the dashed stroke does not leak into the shine image drawing.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setStroke(DASHED);

            // Each channel is shifted by half the range, wrapping at 256, so the dashes contrast
            // with the fill. For example, (160,140,120) becomes (32,12,248).
            g2.setColor(new Color(
                    0xff & (mainColor.getRed() + 128),
                    0xff & (mainColor.getGreen() + 128),
                    0xff & (mainColor.getBlue() + 128)
            ));

            g2.drawRect(2, 2, w - 5, h - 5);
        }

        if (_shineImage != null) {
            // Stretched over the whole button after the outline. The label is painted later by
            // paintChildren, so it lies on top.
            g.drawImage(_shineImage, 0, 0, w, h, null);
        }
    }

    //==================================================================================================================
    // Private methods.
    //==================================================================================================================

    private void pressed() {
        // A press is shown only if the button is enabled and pressing display is on.
        if (isEnabled() && _showButtonPressing) {
            _pressed = true;
            repaint();
        }
    }

    private void released(final long when, final int modifiers) {
        // Clears the press even if the button was disabled between press and release.
        if (_showButtonPressing) {
            _pressed = false;
            repaint();
        }

        if (isEnabled()) {
            final ActionEvent evt = new ActionEvent(this, 0, null, when, modifiers);

            // Iterates the live list, so listeners must not add or remove listeners from inside
            // actionPerformed.
            for (final ActionListener listener : _listeners) {
                listener.actionPerformed(evt);
            }
        }
    }

    private Color getActualBackground() {
        // PRESSING style never shows the selected background.
        if (_selectionStyle == SelectionStyle.COLOR) {
            return _selected ? _backgroundColorSelected : _backgroundColorUnselected;
        }
        return _backgroundColorUnselected;
    }

    private void makeOutlineColors() {
        _shadow1ColorUnselected = darker(_backgroundColorUnselected, COLOR_FACTOR);
        _shadow2ColorUnselected = darker(_shadow1ColorUnselected, COLOR_FACTOR);
        _highlight1ColorUnselected = brighter(_backgroundColorUnselected, COLOR_FACTOR);
        _highlight2ColorUnselected = brighter(_highlight1ColorUnselected, COLOR_FACTOR);

        _shadow1ColorSelected = darker(_backgroundColorSelected, COLOR_FACTOR);
        _shadow2ColorSelected = darker(_shadow1ColorSelected, COLOR_FACTOR);
        _highlight1ColorSelected = brighter(_backgroundColorSelected, COLOR_FACTOR);
        _highlight2ColorSelected = brighter(_highlight1ColorSelected, COLOR_FACTOR);
    }

    //==================================================================================================================
    // Static methods.
    //==================================================================================================================

    /**
     * Returns a brighter version of the color.
     */
    private static Color brighter(final Color original, float factor) {
        int r = original.getRed();
        int g = original.getGreen();
        int b = original.getBlue();

        // For 0.8 this gives 5. Below this, a channel barely changes after truncation; for
        // example, 3 / 0.8 = 3.75 truncates back to 3.
        int i = (int) (1f / (1f - factor));
        // Pure black would stay black under division, so it becomes (i,i,i) instead. Zero channels
        // of other colors stay 0.
        if (r == 0 && g == 0 && b == 0) {
            return new Color(i, i, i);
        } else {
            if (r > 0 && r < i) r = i;
            if (g > 0 && g < i) g = i;
            if (b > 0 && b < i) b = i;
            return new Color(
                    Math.min((int) (r / factor), 255),
                    Math.min((int) (g / factor), 255),
                    Math.min((int) (b / factor), 255)
            );
        }
    }

    /**
     * Returns a darker version of the color.
     */
    private static Color darker(final Color original, float factor) {
        return new Color(
                Math.max((int) (original.getRed() * factor), 0),
                Math.max((int) (original.getGreen() * factor), 0),
                Math.max((int) (original.getBlue() * factor), 0)
        );
    }
}
