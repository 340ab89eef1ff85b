/*
 * Draws a MyLineBorder around a component with a title string, and an optional icon after it, set
 * into the top or bottom edge of the line. paintBorder moves the line rectangle so the line runs
 * through the middle of the text, places the text by justification and orientation, and paints the
 * line in up to three clipped pieces that leave a gap around the title. getBorderInsets adds room
 * for the text to the line's own insets, and getBaseline repeats the paint arithmetic to report
 * where the text baseline falls. The computed text position is kept in a shared field that each
 * paint overwrites.
 */
package rentato.borderedPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class MyTitledBorder extends AbstractBorder
{
    /**
     * Position and justification are separate sets of codes, so TOP and LEFT both use 0 and BOTTOM
     * and CENTER both use 1.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    public static final int LEADING = 3;
    public static final int TRAILING = 4;

    /**
     * EDGE_SPACING is 0, so the line rectangle starts at the edge of the painted area before the
     * title shift is applied.
     */
    protected static final int EDGE_SPACING = 0;
    private static final int INNER_SPACING = 1;
    private static final int SPACE_ABOVE_TEXT = 1;
    private static final int INNER_TOP_SPACING = 1;
    protected static final int TEXT_INSET_H = 5;

    private String _title;
    private int _titlePosition;
    private int _titleJustification;
    private Font _titleFont;
    private Color _titleColor;

    /**
     * Both setters check their argument and throw IllegalArgumentException on an unknown code.
     * They are final, so a subclass cannot change what runs during construction. The position
     * always starts at TOP.
     */
    public MyTitledBorder(String title, int titleJustification, Font titleFont, Color titleColor)
    {
        _title = title;
        _titleFont = titleFont;
        _titleColor = titleColor;
        setTitleJustification(titleJustification);
        setTitlePosition(TOP);
        _border = new MyLineBorder();
    }

    public void setLineColor(Color color)
    {
        _border.setLineColor(color);
    }

    public Color getLineColor()
    {
        return _border.getLineColor();
    }

    public void setFillColor(Color color)
    {
        _border.setFillColor(color);
    }

    public Color getFillColor()
    {
        return _border.getFillColor();
    }

    public void setFill(boolean fill)
    {
        _border.setFill(fill);
    }

    public boolean isFill()
    {
        return _border.isFill();
    }

    public void setLineThickness(int thickness)
    {
        _border.setThickness(thickness);
    }

    public int getLineThickness()
    {
        return _border.getThickness();
    }

    public void setRoundedCorners(int roundedCorners)
    {
        _border.setRoundedCorners(roundedCorners);
    }

    public int getRoundedCorners()
    {
        return _border.getRoundedCorners();
    }

    public void setAntialiasing(boolean antialiasing)
    {
        _border.setAntialiasing(antialiasing);
    }

    public boolean isAntialiasing()
    {
        return _border.isAntialiasing();
    }

    public void setTitleAntialiasing(boolean antialiasing)
    {
        _titleAntialiasing = antialiasing;
    }

    public boolean isTitleAntialiasing()
    {
        return _titleAntialiasing;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Without a title the line fills the whole area and no space is kept for text.
        if ((_title == null) || _title.equals(""))
        {
            if (_border != null)
            {
                _border.paintBorder(c, g, x, y, width, height);
            }
            return;
        }

        Rectangle grooveRect = new Rectangle(x + EDGE_SPACING,
                y + EDGE_SPACING,
                width - (EDGE_SPACING * 2),
                height - (EDGE_SPACING * 2));
        // The caller's font and color are saved here and put back at the end.
        Font font = g.getFont();
        Color color = g.getColor();

        // getFont prefers the title font, then the look-and-feel default, then the component's own
        // font.
        g.setFont(getFont(c));
        FontMetrics fm = g.getFontMetrics();
        int fontHeight = fm.getHeight();
        int descent = fm.getDescent();
        int ascent = fm.getAscent();
        int diff;
        int stringWidth = getTitleAndIconWidth(fm);

        Insets insets;
        if (_border != null)
        {
            insets = _border.getBorderInsets(c);
        }
        else
        {
            insets = new Insets(0, 0, 0, 0);
        }

        switch (_titlePosition)
        {
        case TOP:
            // Lowers the line by half the ascent plus one so that it crosses the text at
            // mid-height. With ascent 10, descent 3, a line with zero insets and y 0, diff is 6,
            // the line top becomes 6 and the baseline is 6 - 3 + (0 + 13) / 2 = 9.
            diff = Math.max(0, ((ascent / 2) + SPACE_ABOVE_TEXT) - EDGE_SPACING);
            grooveRect.y += diff;
            grooveRect.height -= diff;
            _textLoc.y = (grooveRect.y - descent) + (insets.top + ascent + descent) / 2;
            break;
        case BOTTOM:
            // For height 100, font height 13, ascent 10, descent 3 and a zero bottom inset, the
            // line ends at 94 and the baseline is 94 - 3 + 6 = 97. This keeps the descent inside
            // 100.
            grooveRect.height -= (fontHeight / 2);
            _textLoc.y = (grooveRect.y + grooveRect.height) - descent + ((ascent + descent - insets.bottom) / 2);
            break;
        }

        int justificationCode = _titleJustification;

        // LEADING and TRAILING become LEFT or RIGHT according to the component's orientation; a
        // right-to-left component swaps them.
        if (isLeftToRight(c))
        {
            if (justificationCode == LEADING)
            {
                justificationCode = LEFT;
            }
            else if (justificationCode == TRAILING)
            {
                justificationCode = RIGHT;
            }
        }
        else if (justificationCode == LEADING)
        {
            justificationCode = RIGHT;
        }
        else if (justificationCode == TRAILING)
        {
            justificationCode = LEFT;
        }

        // Left and right placements stay 5 pixels plus the line inset away from the corner, while
        // centering uses the whole line width. Width 200, a title 60 wide and zero insets put the
        // text at 5, 135 or 70.
        switch (justificationCode)
        {
        case LEFT:
            _textLoc.x = grooveRect.x + TEXT_INSET_H + insets.left;
            break;
        case RIGHT:
            _textLoc.x = (grooveRect.x + grooveRect.width) - (stringWidth + TEXT_INSET_H + insets.right);
            break;
        case CENTER:
            _textLoc.x = grooveRect.x + ((grooveRect.width - stringWidth) / 2);
            break;
        }

        if (_border != null)
        {
            // The line crosses the text when, for TOP, the line top lies below the text top
            // (baseline minus ascent), or, for BOTTOM, the line bottom lies above the text bottom.
            // In the TOP trace, 6 > 9 - 10, so the clipped path is taken.
            if (((_titlePosition == TOP) && ((grooveRect.y > _textLoc.y - ascent)))
                    || ((_titlePosition == BOTTOM) && ((grooveRect.y + grooveRect.height) < (_textLoc.y + descent))))
            {
                // Each piece resets the rectangle to the saved clip and intersects it with one
                // region, skipping the paint when nothing is left. The regions are left of the
                // text up to one pixel before it, right of the text from one pixel after it, and
                // the text columns below the text (TOP) or above it (BOTTOM). The line, with any
                // fill, is painted once for each non-empty piece, leaving a one-pixel margin
                // around the title.
                Rectangle clipRect = new Rectangle();
                Rectangle saveClip = g.getClipBounds();

                // save original clip, then set new clip to exclude text bounds
                clipRect.setBounds(saveClip);
                if (computeIntersection(clipRect, x, y, _textLoc.x - 1 - x, height))
                {
                    g.setClip(clipRect);
                    _border.paintBorder(c, g, grooveRect.x, grooveRect.y, grooveRect.width, grooveRect.height);
                }
                clipRect.setBounds(saveClip);
                if (computeIntersection(clipRect, _textLoc.x + stringWidth + 1, y,
                        x + width - (_textLoc.x + stringWidth + 1), height))
                {
                    g.setClip(clipRect);
                    _border.paintBorder(c, g, grooveRect.x, grooveRect.y, grooveRect.width, grooveRect.height);
                }
                if (_titlePosition == TOP)
                {
                    clipRect.setBounds(saveClip);
                    if (computeIntersection(clipRect, _textLoc.x - 1, _textLoc.y + descent, stringWidth + 2, y + height
                            - _textLoc.y - descent))
                    {
                        g.setClip(clipRect);
                        _border.paintBorder(c, g, grooveRect.x, grooveRect.y, grooveRect.width, grooveRect.height);
                    }
                }
                else
                {
                    clipRect.setBounds(saveClip);
                    if (computeIntersection(clipRect, _textLoc.x - 1, y, stringWidth + 2, _textLoc.y - ascent - y))
                    {
                        g.setClip(clipRect);
                        _border.paintBorder(c, g, grooveRect.x, grooveRect.y, grooveRect.width, grooveRect.height);
                    }
                }
                // restore clip
                g.setClip(saveClip);
            }
            else
            {
                // the border line does not cross the text, paint it whole
                _border.paintBorder(c, g, grooveRect.x, grooveRect.y, grooveRect.width, grooveRect.height);
            }
        }

        // When no title color is set, the color falls back to the look-and-feel default.
        g.setColor(getTitleColor());
        if(_titleAntialiasing && (g instanceof Graphics2D))
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.drawString(_title, _textLoc.x, _textLoc.y);
        if(_icon!=null)
        {
            // stringWidth already includes the icon and the gap, so the icon's left edge lands gap
            // pixels after the text, and its bottom sits on the baseline moved down by the y
            // shift. Text 40 wide, an icon 16 wide and a gap of 4 give width 60 and place the icon
            // at textLoc.x + 44.
            _icon.paintIcon(c, g, _textLoc.x+stringWidth-_icon.getIconWidth(), _textLoc.y-_icon.getIconHeight()+_iconYShift);
        }
        g.setFont(font);
        g.setColor(color);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        // Returns a new Insets filled in by the two-argument form.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // Starts from the line's own insets, then adds one pixel of inner spacing on every side.
        if (_border != null)
        {
            if (_border instanceof AbstractBorder)
            {
                _border.getBorderInsets(c, insets);
            }
            else
            {
                Insets i = _border.getBorderInsets(c);
                insets.top = i.top;
                insets.right = i.right;
                insets.bottom = i.bottom;
                insets.left = i.left;
            }
        }
        else
        {
            insets.bottom = 0;
            insets.right = 0;
            insets.top = 0;
            insets.left = 0;
        }

        insets.left += EDGE_SPACING + INNER_SPACING;
        insets.right += EDGE_SPACING + INNER_SPACING;
        insets.top += EDGE_SPACING + INNER_SPACING;
        insets.bottom += EDGE_SPACING + INNER_SPACING;

        // Without a component or a title, only the line and the spacing count.
        if ((c == null) || (_title == null) || _title.equals(""))
        {
            return insets;
        }

        int diff;
        Font font = getFont(c);
        FontMetrics fm = c.getFontMetrics(font);

        int descent = 0;
        // These values are used when the component returns no font metrics.
        int ascent = 16;

        if (fm != null)
        {
            descent = fm.getDescent();
            ascent = fm.getAscent();
        }

        switch (_titlePosition)
        {
        case TOP:
            // The top grows by the text height less 4, plus 1. Thickness 1, square corners, ascent
            // 10 and descent 3 give 0 + 1 + 9 + 1 = 11; a bottom title adds the full 13 to the
            // bottom instead.
            diff = (ascent + descent - 4);
            insets.top += diff + INNER_TOP_SPACING;
            break;

        case BOTTOM:
            diff = (ascent + descent);
            insets.bottom += diff;
            break;
        }

        return insets;
    }

    @Override
    public boolean isBorderOpaque()
    {
        return false;
    }

    public String getTitle()
    {
        return _title;
    }

    public int getTitlePosition()
    {
        return _titlePosition;
    }

    public int getTitleJustification()
    {
        return _titleJustification;
    }

    public Font getTitleFont()
    {
        // A null title font or color falls back to the look-and-feel's TitledBorder entries.
        return (_titleFont == null) ? UIManager.getFont("TitledBorder.font") : _titleFont;
    }

    public Color getTitleColor()
    {
        return (_titleColor == null) ? UIManager.getColor("TitledBorder.titleColor") : _titleColor;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public final void setTitlePosition(int titlePosition)
    {
        switch (titlePosition)
        {
        case TOP:
        case BOTTOM:
            _titlePosition = titlePosition;
            break;
        default:
            throw new IllegalArgumentException(titlePosition + " is not a valid title position.");
        }
    }

    public final void setTitleJustification(int titleJustification)
    {
        switch (titleJustification)
        {
        case LEFT:
        case CENTER:
        case RIGHT:
        case LEADING:
        case TRAILING:
            this._titleJustification = titleJustification;
            break;
        default:
            throw new IllegalArgumentException(titleJustification + " is not a valid title justification.");
        }
    }

    public void setTitleFont(Font titleFont)
    {
        _titleFont = titleFont;
    }

    public void setTitleColor(Color titleColor)
    {
        _titleColor = titleColor;
    }

    /**
     * Width is both side insets plus the title and icon width; height is just the vertical insets,
     * which already include the title. The component must be non-null because its font metrics are
     * read.
     */
    public Dimension getMinimumSize(Component c)
    {
        Insets insets = getBorderInsets(c);
        Dimension minSize = new Dimension(insets.right + insets.left,
                insets.top + insets.bottom);
        Font font = getFont(c);
        FontMetrics fm = c.getFontMetrics(font);

        switch (_titlePosition)
        {
        // The only branch is the default, so every position adds the title width.
        default:
            // Add the width of the title and icon to the minimum size
            int txtWidth = getTitleAndIconWidth(fm);
            minSize.width += txtWidth;
            break;
        }
        return minSize;
    }

    @Override
    public int getBaseline(Component c, int width, int height)
    {
        // A null component or a negative size is rejected. With no title there is no baseline,
        // reported as -1.
        if (c == null)
        {
            throw new NullPointerException("Must supply non-null component");
        }
        if (width < 0)
        {
            throw new IllegalArgumentException("Width must be >= 0");
        }
        if (height < 0)
        {
            throw new IllegalArgumentException("Height must be >= 0");
        }
        if ((_title == null) || "".equals(_title))
        {
            return -1;
        }

        Font font = getFont(c);
        Insets borderInsets;

        if (_border != null)
        {
            borderInsets = _border.getBorderInsets(c);
        }
        else
        {
            borderInsets = new Insets(0, 0, 0, 0);
        }

        FontMetrics fm = c.getFontMetrics(font);
        int fontHeight = fm.getHeight();
        int descent = fm.getDescent();
        int ascent = fm.getAscent();
        int diff;
        int y = 0;
        int h = height - (EDGE_SPACING * 2);

        switch (_titlePosition)
        {
        // Repeats paintBorder's baseline arithmetic with the area starting at 0, so the result is
        // the baseline's distance from the top. In the earlier traces this is 9 for a top title
        // and height - 3 for a bottom title.
        case TOP:
            diff = Math.max(0, ((ascent / 2) + SPACE_ABOVE_TEXT) - EDGE_SPACING);
            y += diff;
            return (y - descent) +
                    (borderInsets.top + ascent + descent) / 2;

        case BOTTOM:
            h -= (fontHeight / 2);
            return (y + h) - descent + ((ascent + descent - borderInsets.bottom)
                    / 2);
        }
        return -1;
    }

    @Override
    public Component.BaselineResizeBehavior getBaselineResizeBehavior(
            Component c)
    {
        super.getBaselineResizeBehavior(c);
        // A top title keeps its distance from the top as the height changes, and a bottom title
        // keeps its distance from the bottom.
        switch (_titlePosition)
        {
        case TOP:
            return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
        case BOTTOM:
            return Component.BaselineResizeBehavior.CONSTANT_DESCENT;
        default:
            return Component.BaselineResizeBehavior.OTHER;
        }
    }

    public void setIcon(Icon icon)
    {
        _icon = icon;
    }

    public Icon getIcon()
    {
        return _icon;
    }

    public void setIconTextGap(int n)
    {
        _iconTextGap = n;
    }

    public int getIconTextGap()
    {
        return _iconTextGap;
    }
 
    public void setIconYShift(int n)
    {
        _iconYShift = n;
    }

    public int getIconYShift()
    {
        return _iconYShift;
    }

    /**
     * Ends with a plain 12-point Dialog font when neither the border nor the component supplies
     * one.
     */
    private Font getFont(Component c)
    {
        Font font;

        // Honor font set in the titled border
        if ((font = getTitleFont()) != null)
        {
            return font;
        }

        // Getting font from Component, if title font not set
        if ((c != null) && ((font = c.getFont()) != null))
        {
            return font;
        }

        // Unlikely to get here
        return new Font( "Dialog", Font.PLAIN, 12 );
    }

    private static boolean computeIntersection(Rectangle dest, int rx, int ry,
            int rw, int rh)
    {
        // Narrows dest in place to its overlap with the given rectangle and reports whether any
        // area remains; dest is changed even when the result is empty. dest (0,0,100,20) with
        // (0,0,50,30) becomes (0,0,50,20) and returns true.
        int x1 = Math.max(rx, dest.x);
        int x2 = Math.min(rx + rw, dest.x + dest.width);
        int y1 = Math.max(ry, dest.y);
        int y2 = Math.min(ry + rh, dest.y + dest.height);
        dest.x = x1;
        dest.y = y1;
        dest.width = x2 - x1;
        dest.height = y2 - y1;

        if ((dest.width <= 0) || (dest.height <= 0))
        {
            return false;
        }
        return true;
    }

    private boolean isLeftToRight(Component c)
    {
        return c.getComponentOrientation().isLeftToRight();
    }

    private int getTitleAndIconWidth(FontMetrics fm)
    {
        // Returns the title width plus, when there is an icon, its width and the text gap.
        // paintBorder uses this value both for placement and for the clip gap.
        return fm.stringWidth(_title)+(_icon==null?0:_icon.getIconWidth()+_iconTextGap);
    }

    // Fields
    private final Point _textLoc = new Point();
    /**
     * The line border is created once in the constructor and holds all the line settings.
     */
    private final MyLineBorder _border;
    /**
     * Title text antialiasing is on by default. With no icon, the gap and shift add nothing.
     */
    private boolean _titleAntialiasing = true;
    private Icon _icon = null;
    private int _iconTextGap = 0;
    private int _iconYShift = 0;
}
