package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Java Look and Feel Graphics Repository:
 * Provides access to JLF graphic resources.
 *
 */
public abstract class JLFGR implements IACConstants
{
    ////////////////////////////////////////////////////////////////////
    //
    // constants
    //
    ////////////////////////////////////////////////////////////////////

    /** revision identifier */
    private static final String rcsID = "$Id: JLFGR.java,v 1.3 2007-02-26 18:30:57 jdoe Exp $";

    /** name of the toolbar directory */
    private static final String TOOLBAR = "toolbarButtonGraphics";

    /** name of the palette directory */
    private static final String PALETTE = "paletteButtonGraphics";

    /** name of the tree directory */
    private static final String TREE = "treeIcons";

    ////////////////////////////////////////////////////////////////////
    //
    // methods
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Gets an image icon from the toolbarButtonGraphics group.
     *
     * @param group name of the subgroup
     * @param name name of the icon
     * @param size size of the image icon
     * @return the image icon or <code>null</code>
     */
    public static ImageIcon getToolbarImageIcon(String group, String name, 
                                                int size)
    {
        // The group and name become path segments below toolbarButtonGraphics.
        return getImageIcon(TOOLBAR, group, name, size);
    }


    /**
     * Gets an image icon from a group.
     *
     * @param basepath base path
     * @param group name of the subgroup
     * @param name name of the icon
     * @param size size of the image icon
     * @return the image icon or <code>null</code>
     */
    private static ImageIcon getImageIcon(String basepath, String group, 
                                          String name, int size)
    {
        // size must be 16 or 24
        if (size !=16 && size != 24)
            size = 16;

        // construct filename of the image icon
        String filename = basepath + FSEP + group + FSEP + name + size + ".gif";

        // Example: group "general", name "ZoomOut", size 24 gives toolbarButtonGraphics, general,
        // ZoomOut24.gif joined by FSEP; any size other than 16 or 24 becomes 16.
        return getImageIcon(filename);
    }
    
    
    /**
     * Gets the ImageIcon of the specified file.
     *
     * @param name name of the file
     * @return the image icon or <code>null</code>
     */
    private static ImageIcon getImageIcon(String name) 
    {
        // A missing resource is written to stderr and gives null, so callers must handle null.
        URL url = getImageURL(name);
    
        if (url == null) {
            System.err.println("cannot load image icon " + name);
            return null;
        }
        else
            return new ImageIcon(url);
    }


    /**
     * Converts a resource of the JavaSupport images into a URL.
     *
     * @param name the filename of the resource
     * @return the URL for an icon image
     */
    private static URL getImageURL(String name)
    {
        // The leading slash makes the path absolute on the class path instead of relative to
        // ArtCom's package.
        String imagePath = "/" + ArtCom.getPackagePath() + "images" + FSEP + name;

        return ArtCom.class.getResource(imagePath);
    }

    ////////////////////////////////////////////////////////////////////
    //
    // test cases
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * A main function, which displays some image icons.
     *
     * @param args the command-line arguments
     */
    public static void main(String[] args)
    {
        try {
            ImageIcon icon = getToolbarImageIcon("general", "ZoomOut", 24);

            JOptionPane.showMessageDialog(null, icon);

        } catch(RuntimeException e) {
            ErrorManager.showError(e.getClass().getName() + ": " + 
                                   e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }
    }
}
