package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

/**
 * A extended button widget with a stop icon and localized string resources
 */
public class ACButtonStop extends ACButton
{
    public ACButtonStop()
    { this(getMessage("ACButtonStop", "Stop")); }


    /**
     * No background colour is set; the inherited one is kept.
     */
    public ACButtonStop(String text)
    { super(text, ArtCom.getImageIcon("stoptiny.gif")); }
}
