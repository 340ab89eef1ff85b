/*
 * Shows a Swing panel framed by a MyTitledBorder that holds all the title, line, fill and icon
 * settings. Nearly every public accessor passes straight through to that one border instance, so
 * the panel keeps no appearance state of its own apart from opacity and background. Of the
 * setters, only setIcon asks for a repaint itself; the others change border fields that show on
 * the next paint. getInsideColor works out the color seen inside the frame by checking the fill
 * flag, then the panel's own opacity, then the nearest opaque ancestor.
 */
package rentato.borderedPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class BorderedPanel extends JPanel
{
    public BorderedPanel()
    {
        initComponents();
    }

    public void setTitle(String title)
    {
        _border.setTitle(title);
    }

    public String getTitle()
    {
        return _border.getTitle();
    }

    public void setTitleColor(Color color)
    {
        _border.setTitleColor(color);
    }

    public Color getTitleColor()
    {
        return _border.getTitleColor();
    }

    public void setTitleFont(Font font)
    {
        _border.setTitleFont(font);
    }

    public Font getTitleFont()
    {
        return _border.getTitleFont();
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

    /**
     * Picks the visible inside color in priority order: the fill color when filling, the panel's
     * own background when opaque, the nearest opaque ancestor's background, and the fill color
     * again when no ancestor is opaque or there is no parent. initComponents makes the panel
     * non-opaque, so the second branch applies only after setOpaque(true) is called.
     */
    public Color getInsideColor()
    {
        // Do we fill inside?
        if(isFill())
        {
            // Return the fill color
            return getFillColor();
        }
        
        // Is the panel opaque?
        if(isOpaque())
        {
            // Return the panel background
            return getBackground();
        }
        
        // Get container background color
        Color c = getContainerBackgroud(getParent());
        if(c!=null)
        {
            // Return the container background
            return c;
        }
        
        // Return the fill color
        return getFillColor();
    }
    
    public void setLineThickness(int thickness)
    {
        _border.setLineThickness(thickness);
    }

    public int getLineThickness()
    {
        return _border.getLineThickness();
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
        _border.setTitleAntialiasing(antialiasing);
    }

    public boolean isTitleAntialiasing()
    {
        return _border.isTitleAntialiasing();
    }

    public void setIcon(Icon icon)
    {
        _border.setIcon(icon);
        repaint();
    }

    public Icon getIcon()
    {
        return _border.getIcon();
    }

    public void setIconTextGap(int n)
    {
        _border.setIconTextGap(n);
    }

    public int getIconTextGap()
    {
        return _border.getIconTextGap();
    }

    public void setIconYShift(int n)
    {
        _border.setIconYShift(n);
    }

    public int getIconYShift()
    {
        return _border.getIconYShift();
    }

    @Override
    public boolean isEnabled()
    {
        return super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    /**
     * Walks up the parent chain recursively until it finds an opaque container and returns its
     * background. It returns null once it passes the top with no opaque ancestor.
     */
    private static Color getContainerBackgroud(Container container)
    {
        // Do we have a container?
        if(container==null)
        {
            // Return null color
            return null;
        }
        
        // Is container opaque?
        if(container.isOpaque())
        {
            // Return container background
            return container.getBackground();
        }
        
        // Search parent container
        return getContainerBackgroud(container.getParent());
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        // The border field's initializer runs before this constructor body, so the border already
        // exists here. Its defaults are the title Title, left-justified, in a plain 10-point
        // Dialog font drawn in blue.
        setBorder(_border);
        setOpaque(false);

        // One flexible gap on each axis gives the empty panel a preferred extent of 400 by 300. It
        // can shrink to 0 or grow up to Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }           

    // Property fields
    private final MyTitledBorder _border = new MyTitledBorder("Title", TitledBorder.LEFT, new Font("Dialog", Font.PLAIN, 10), new Color(0, 0, 255));
}
