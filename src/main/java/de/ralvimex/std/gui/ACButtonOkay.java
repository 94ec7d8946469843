package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

import java.awt.Color;

/**
 * A special button widget with an okay icon and localized string resources
 */
public class ACButtonOkay extends ACButton
{
    /**
     * Equal to ACButtonCancel.BACKGROUND; change both together to keep the pair consistent.
     */
    public static final Color BACKGROUND = new Color(215, 215, 210);


    public ACButtonOkay()
    { this(getMessage("ACButtonOkay", "OK")); }


    public ACButtonOkay(String text)
    {
        super(text, ArtCom.getImageIcon("okaytiny.gif"));

        setBackground(BACKGROUND);
    }
}
