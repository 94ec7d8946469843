package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

/**
 * A special Button widget with a help icon and localized string resources
 */
public class ACButtonHelp extends ACButton
{
    public ACButtonHelp()
    { this(getMessage("ACButtonHelp", "Help")); }


    /**
     * No background colour is set; the inherited one is kept.
     */
    public ACButtonHelp(String text)
    { super(text, ArtCom.getImageIcon("helptiny2.gif")); }
}
