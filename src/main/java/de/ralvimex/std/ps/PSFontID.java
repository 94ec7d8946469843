package de.ralvimex.std.ps;

/**
 * This class represents a PostScript FontID.
 */

public abstract class PSFontID extends PSSimpleObject{

}
