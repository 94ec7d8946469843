package de.ralvimex.std.ps;

/**
 * Wraps an <b>ACUsedFontsDict</b> object.  It consists of:
 * <ul>
 * <li> /ACUsedFontsDictType Integer key is set to 1.
 * <li> n ( &gt;=0) entries with <b>FontName/ACFontDict</b> pair.
 * </ul>
 * Check for the version before adapting.
 *
 */

public class ACUsedFontsDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACUsedFontsDict object from a PSDict object.
   *
   * @param       obj
   *	The dictionary to be wrapped.
   *
   */
  public ACUsedFontsDictWrap (PSObject obj)
  {
    super (obj);
  }

  protected PSName getTypeKey ()
  {
    return ACUSEDFONTSDICTTYPE;
  }
  /**
   * Fixed at 0, whatever the ACUsedFontsDictType entry holds.
   */
  public int getVersion ()
  {
    return 0;
  }
}
