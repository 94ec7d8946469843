package de.ralvimex.std.ps;

/**
 * <p>
 * Title:  PSSimpleObject
 * </p>
 * <p>
 * Description:  Common base for simple postscript objects
 * </p>
 *
 */

public abstract class PSSimpleObject extends PSObject
{
}
