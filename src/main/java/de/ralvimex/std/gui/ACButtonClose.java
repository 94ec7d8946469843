package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

/**
 * Konkrete Button-Definition mit einem Standard-Iconset
 * fuer Schliessen. Der Text wird ueber getMessage bezogen.
 *
 */
public class ACButtonClose extends ACButton
{
    private static final String rcsID =
	"$Id: ACButtonClose.java,v 1.1 2000-07-10 13:35:42 dev1 Exp $";

    public ACButtonClose()
    {
	this(getMessage("ACButtonClose", "Close"));

    } // ACButtonClose


    public ACButtonClose(String text)
    {
	// Unlike Cancel and OK, no background colour is set here, so the button keeps its inherited
	// one.
	super(text, ArtCom.getImageIcon("closetiny.gif"));

    } // ACButtonClose


} // ACButtonClose
