package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

import java.awt.Color;

/**
 * A special button widget with a cancel icon and localized string resources
 */
public class ACButtonCancel extends ACButton
{
    /**
     * Equal to ACButtonOkay.BACKGROUND, so the Cancel and OK buttons look alike.
     */
    public static final Color BACKGROUND = new Color(215, 215, 210);


    public ACButtonCancel()
    { this(getMessage("ACButtonCancel", "Cancel")); }


    public ACButtonCancel(String text)
    {
        super(text, ArtCom.getImageIcon("canceltiny.gif"));

        setBackground(BACKGROUND);
    }
}
