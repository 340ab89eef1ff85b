/*
 * Paints a rectangular line of set thickness, with square or rounded corners and an optional solid
 * fill behind it, and reports insets sized to that line. MyTitledBorder creates one and passes its
 * line settings through the setters here. paintBorder puts back the graphics color it found, and
 * also the antialiasing hint when it changed it.
 */
package rentato.borderedPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class MyLineBorder extends AbstractBorder
{
    /**
     * Fills first and then draws the line, so the fill never covers the line.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Save color
        Color oldColor = g.getColor();

        // Calculate line rectangle size
        int w = width - _thickness;
        // Shrinking by the thickness keeps the outermost offset stroke inside the area. Width 100
        // and thickness 3 give w 97, and strokes at offsets 0 to 2 end at pixel 99, since drawRect
        // covers w+1 pixels.
        int h = height - _thickness;

        // Check if we are in antialiasing
        Object last = null;
        // The previous hint is kept so that the rest of the painting is not left antialiased.
        if(_antialiasing)
        {
            // Save the current hint and enable antialiasing
            last = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Check if we fill inside...
        if(_fill)
        {
            // Set fill color
            g.setColor(_fillColor);
            
            // Check we have rounded corners
            if(_roundedCorners==0)
            {
                // Fill
                g.fillRect(x, y, width, height);
            }
            else
            {
                // Fill
                g.fillRoundRect(x+1, y+1, width-2, height-2, _roundedCorners*2, _roundedCorners*2);
            }
        }
        
        // Set line color
        g.setColor(_lineColor);
        
        // Draw
        for(int xx=0; xx<_thickness; xx++)
        {
            // Every x offset is paired with every y offset, giving thickness squared strokes, so
            // the band is solid along curved corners as well as straight edges. roundedCorners is
            // doubled because drawRoundRect takes arc diameters, so the value acts as a radius.
            for(int yy=0; yy<_thickness; yy++)
            {
                // Check we have rounded corners
                if(_roundedCorners==0)
                {
                    // Draw
                    g.drawRect(x+xx, y+yy, w, h);
                }
                else
                {
                    // Draw
                    g.drawRoundRect(x+xx, y+yy, w, h, _roundedCorners*2, _roundedCorners*2);
                }
            }
        }

        // Check if we are in antialiasing
        if(_antialiasing)
        {
            // Restore the previous antialiasing hint
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, last);
        }
        
        // Restore color
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        int i = getBorderSpace();
        return new Insets(i, i, i, i);
    }
    
    private int getBorderSpace()
    {
        // Thickness 3 and roundedCorners 5 give 2 + 5/2 = 4 on every side; the half radius keeps
        // content away from the curve. A one-pixel square line gives 0.
        return _thickness-1+_roundedCorners/2;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        int borderSpace = getBorderSpace();
        // Overwrites and returns the caller's Insets object instead of making a new one, with the
        // same values as the one-argument form.
        insets.bottom = borderSpace;
        insets.right = borderSpace;
        insets.top = borderSpace;
        insets.left = borderSpace;
        return insets;
    }

    public void setFill(boolean fill)
    {
        _fill = fill;
    }

    public boolean isFill()
    {
        return _fill;
    }

    public void setLineColor(Color color)
    {
        _lineColor = color;
    }

    public Color getLineColor()
    {
        return _lineColor;
    }

    public void setFillColor(Color color)
    {
        _fillColor = color;
    }

    public Color getFillColor()
    {
        return _fillColor;
    }

    public void setThickness(int thickness)
    {
        _thickness = thickness;
    }

    public int getThickness()
    {
        return _thickness;
    }

    public void setRoundedCorners(int roundedCorners)
    {
        _roundedCorners = roundedCorners;
    }

    public int getRoundedCorners()
    {
        return _roundedCorners;
    }

    public void setAntialiasing(boolean antialiasing)
    {
        _antialiasing = antialiasing;
    }

    public boolean isAntialiasing()
    {
        return _antialiasing;
    }

    @Override
    public boolean isBorderOpaque()
    {
        // Only square corners cover every pixel of the border area; rounded corners leave the
        // corner pixels unpainted.
        return _roundedCorners==0;
    }

    // Fields
    private int _thickness = 1;
    /**
     * The defaults are a black one-pixel square line with no fill and antialiasing on. The white
     * fill color is used only once fill is turned on.
     */
    private boolean _fill = false;
    private Color _lineColor = Color.black;
    private Color _fillColor = Color.white;
    private int _roundedCorners = 0;
    private boolean _antialiasing = true;
}
