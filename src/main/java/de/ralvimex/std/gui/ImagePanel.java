package de.ralvimex.std.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;

import javax.swing.JPanel;

/**
 * A JPanel which has an image to display. The Image is scaled down to fit in
 * the width and height of the panel. Aspect ratio is held.
 *
 * ATTENTION: The <code>setPreferredSize()</code> method cannot be called at a
 * later point in time to change the image size.
 */
public class ImagePanel
    extends JPanel
{
    private static final String rcsID = 
        "$Id: ImagePanel.java,v 1.8 2005-01-06 13:00:17 jdoe Exp $";
    
    /** the image to display */
    private Image image_m;
    private Dimension dimPanel_m;
    private Dimension dimImage_m;
    
    
    /**
     * Creates a new ImagePanel with the size of the image.
     *
     * @param image the image to scale into this panel.
     */
    public ImagePanel(Image image)
    {
        // use image dimensions if non are given
        setImage(image, new Dimension(image.getWidth(this),
                                      image.getHeight(this)));
    }
    
    
    /**
     * Creates a new ImagePanel with the given size.
     *
     * @param image the image to scale into this panel.
     */
    public ImagePanel(Image image, int panWidth, int panHeight)
    {
        setImage(image, new Dimension(panWidth,panHeight));
    }
    
    
    /**
     * Creates a new ImagePanel with the given size.
     *
     * @param image the image to scale into this panel.
     */
    public ImagePanel(Image image, Dimension dim)
    {
        setImage(image, dim);
    }
    
    
    public void setImage(Image image)
    {
        // Keeps the current preferred size, so changing the image never resizes the panel.
        setImage(image, getPanelDimension());
    }
    
    
    public void setImage(Image image, int panWidth, int panHeight)
    {
        setImage(image, new Dimension(panWidth,panHeight));
    }
    
    
    public void setImage(Image image, Dimension dim)
    {
        image_m = image;
        dimPanel_m = dim;
        double width = image_m.getWidth(this);
        double height = image_m.getHeight(this);
        double scaleW = dimPanel_m.width / width;
        double scaleH = dimPanel_m.height / height;
        // The smaller ratio keeps the aspect ratio: 800x600 into 400x400 gives 0.5 and 0.67, scale
        // 0.5, so the image becomes 400x300.
        double scale = Math.min(scaleW, scaleH);
        
        // Images are only shrunk; a scale above 1 leaves an image smaller than the panel at its
        // own size.
        if (scale < 1) {
            width *= scale;
            height *= scale;
        }
        dimImage_m = new Dimension((int)width, (int)height);
        
        // ReplicateScaleFilter drops or repeats pixels without smoothing, and the new image is
        // produced asynchronously.
        image_m = Toolkit.getDefaultToolkit().
                createImage(new FilteredImageSource(
                        image_m.getSource(),
                        new ReplicateScaleFilter((int)width,(int)height)));
    }
    
    
    /**
     * Gets the actual Image in the panel.
     * @return the image in the panel
     */
    public Image getImage()
    {
        return image_m;
    }
    
    
    /**
     * Gets the actual Image Dimension.
     * @return the image dimension
     */
    public Dimension getImageDimension()
    {
        return dimImage_m;
    }
    
    
    /**
     * Gets the Dimension of the actual panel.
     * @return panel dimension the panel size
     */
    public Dimension getPanelDimension()
    {
        return getPreferredSize();
    }
    
    
    /**
     * Current size, minimum, maximum and preferred size all return the size given with the image,
     * so layout managers cannot stretch or shrink the panel.
     */
    public Dimension getSize()
    {
        return getPreferredSize();
    }
    
    
    /**
     * Returns the preferred size as the lower limit of this image panel.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }


    /**
     * Returns the preferred size as the upper limit of this image panel.
     */
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }


    /**
     * Returns the panel size given with the image.
     * Any further changes to the preferred size after the constructor do nothing. 
     */
    public Dimension getPreferredSize()
    {
        return dimPanel_m;
    }
    
    
    /**
     * Paints the image.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        if (image_m == null)
            return;
        
        int iwidth = image_m.getWidth(this);
        int iheight = image_m.getHeight(this);
        // Centres the image: a 300 pixel high image in a 400 pixel panel starts at y = 50.
        int x = (getPanelDimension().width - iwidth) / 2;
        int y = (getPanelDimension().height - iheight) /2;
        
        // Passing this as the observer repaints the panel once the scaled image has finished
        // loading.
        g.drawImage(getImage(), x, y, iwidth, iheight, this);
    }
}
