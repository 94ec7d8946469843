/*
 * A ComponentUI that fills the component with a linear color gradient from startColor to endColor,
 * column by column when horizontal and row by row otherwise, then draws an optional icon on top.
 * The preferred size comes from the icon, or is 40x40 without one. createUI hands out one shared
 * static instance (red to white, vertical, no icon), while the constructor builds separate ones.
 * Setters only store values, so a change shows on the next paint.
 */
package de.ralvimex.std.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * JLabel ComponentUI for painting a gradient background
 */
public class BlendLabelPainter extends ComponentUI
{
    public
    BlendLabelPainter(ImageIcon imageIcon, Color startColor, Color endColor, boolean horizontal)
    {
        icon       = imageIcon;
        this.startColor = startColor;
        this.endColor   = endColor;

        this.horizontal = horizontal;
    } // BlendLabelPainter


    @Override
    public Dimension
    getPreferredSize(JComponent component)
    {
        // Bestimme die pref.size des Labels aus den Dimensionen des Images.

        if( icon != null )
        {
            return new Dimension(icon.getIconWidth(),
                                                icon.getIconHeight());
        }
        else
        {
            return new Dimension(40, 40);
        } // if
    } // getPreferredSize


    /**
     * The component's size is read again on every paint, so the gradient always spans the current
     * bounds.
     */
    @Override
    public void
    paint(Graphics graphics, JComponent component)
    {
        // Als Vertikaler oder Horizontaler Verlauf

        //
        // Store the components size locally
        //
        size = component.getSize();

        //
        // Draw the background
        //
        int redDelta    = endColor.getRed()   - startColor.getRed();
        // The deltas are signed, so a channel can fall as well as rise from start to end.
        int greenDelta  = endColor.getGreen() - startColor.getGreen();
        int blueDelta   = endColor.getBlue()  - startColor.getBlue();

        if ( horizontal ) {
            // A zero width means the loop never runs, so the division by width is never reached
            // with zero.
            for(int pos=0; pos < size.width; pos++ ){

                // Each channel is start + delta*pos/width with integer division. Red to white over
                // 100 columns gives green 255*50/100 = 127 at column 50 and 252 at column 99, so
                // the last line stays just short of endColor.
                Color color = new Color(startColor.getRed()   + redDelta*pos/size.width,
                            startColor.getGreen() + greenDelta*pos/size.width,
                            startColor.getBlue()  + blueDelta*pos/size.width);
                graphics.setColor( color );

                graphics.drawLine( pos, 0, pos, size.height );

            } // for
        } else {
            for( int pos=0; pos < size.height; pos++ ){

                Color color = new Color(startColor.getRed()   + redDelta*pos/size.height,
                            startColor.getGreen() + greenDelta*pos/size.height,
                            startColor.getBlue()  + blueDelta*pos/size.height);
                graphics.setColor( color );

                graphics.drawLine( 0, pos, size.width, pos );

            } // for
        } // if

        //
        // Draw the icon
        //
        if( icon != null ) {

            if( horizontal ){
                // Horizontal gradients center the icon across the width at the top edge, e.g.
                // width 200 and icon width 50 give x = 75. Vertical ones center it down the height
                // at the left edge.
                icon.paintIcon( component, graphics, size.width/2-icon.getIconWidth()/2 , 0 );
            } else{
                icon.paintIcon( component, graphics, 0, size.height/2 - icon.getIconHeight()/2 );
            } // if
        } // if
    } // paint


    // The shared default instance
    public static ComponentUI
    createUI(JComponent component)
    {
        // Every component that gets its UI from this method shares the same painter, so changing
        // its properties affects all of them.
        return blendPainterUI;
    } // createUI


    //
    // Property setters
    //
    public void setIcon(ImageIcon imageIcon)
    {
        icon = imageIcon;
    } // setIcon


    public void setStartColor(Color color)
    {
        startColor = color;
    } // setStartColor


    public void setEndColor(Color color)
    {
        endColor = color;
    } // setEndColor


    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    } // setHorizontal


    //
    // Property getters
    //
    public ImageIcon getIcon()
    {
        return icon;
    } // getIcon


    public Color getStartColor()
    {
        return startColor;
    } // getStartColor


    public Color getEndColor()
    {
        return endColor;
    } // getEndColor


    public boolean isHorizontal()
    {
        return horizontal;
    } // isHorizontal


    //
    // Member data
    //
    // default instance
    protected static BlendLabelPainter  blendPainterUI =
            new BlendLabelPainter(null, Color.red, Color.white, false);

    // instance data
    private  ImageIcon  icon;
    private Color startColor;
    private Color endColor;
    private boolean horizontal;

    private Dimension size;

} // BlendLabelPainter
