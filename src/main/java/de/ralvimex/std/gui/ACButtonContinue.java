package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

/**
 * Konkrete Button-Definition mit einem Standard-Iconset fuer
 * eine Continue-Bedienung. Der Text wird ueber getMessage bezogen.
 *
 */
public class ACButtonContinue extends ACButton
{
    private static final String rcsID =
    "$Header: /cvs/bits/java/de/ralvimex/std/gui/ACButtonContinue.java,v 1.1 2000-07-14 13:46:09 dev1 Exp $";

    public ACButtonContinue()
    {
	this(getMessage("ACButtonContinue", "Continue"));

    } // ACButtonContinue


    public ACButtonContinue(String text)
    {
	// The icon is looked up by file name through ArtCom; the text given to this constructor is
	// used as is, without getMessage.
	super(text, ArtCom.getImageIcon("continuetiny.gif"));

    } // ACButtonContinue


} // ACButtonContinue
