/*
 * Component whose drawing is handed to a BlendLabelPainter set as its UI delegate, built from an
 * icon, a start colour, an end colour and a direction flag. Each getter and setter forwards to
 * that painter, so the label keeps no state of its own besides the reference.
 */
package de.ralvimex.std.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class BlendLabel extends JComponent
{
  private BlendLabelPainter blp;
    
  public BlendLabel(ImageIcon icon)
  {
    // The defaults are white to red, not horizontal; the field is assigned inside setUI's argument
    // so the accessors reach the installed painter.
    setUI(blp = new BlendLabelPainter(icon, Color.white, Color.red, false));
  }
    
  public BlendLabel(ImageIcon icon, 
                    Color startColor, 
                    Color endColor,
                    boolean horizontal)
  {
    setUI(blp = new BlendLabelPainter(icon,  startColor, endColor, horizontal));
  }

  public void setIcon(ImageIcon icon)
  {
    blp.setIcon(icon);
  }

  public void setStartColor(Color color)
  {
    blp.setStartColor(color);
  }

  public void setEndColor(Color color)
  {
    blp.setEndColor(color);
  }

  public void setHorizontal(boolean horizontal)
  {
    blp.setHorizontal(horizontal);
  }
    
  public ImageIcon getIcon()
  {
    return(blp.getIcon());
  }

  public Color getStartColor()
  {
    return(blp.getStartColor());
  }

  public Color getEndColor()
  {
    return(blp.getEndColor());
  }
    
  public boolean isHorizontal()
  {
    return(blp.isHorizontal());
  }
    

}


// eof
