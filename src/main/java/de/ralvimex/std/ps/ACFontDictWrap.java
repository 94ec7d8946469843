package de.ralvimex.std.ps;

/**
 * Wraps an <b>ACFontDict</b> object.  This dict object is a
 * subdictionary of an ACUsedFontsDict.  the key is the font name, the
 * value the ACFontDict object.
 *
 * <p>Examples of Font names are:
 * <ul>
 * <li> Helvetica
 * <li> Palatino-Bold
 * </ul>
 * <p>
 * An ACUsedFontsDict is PS dictionary with the following structure:
 * <pre>
 *    &lt;&lt;
 *	 /ACUsedFontsDictType &lt;int&gt;
 *	 &lt;key&gt;  &lt;ACFontDict&gt;
 *	 &lt;key&gt;  &lt;ACFontDict&gt;
 * 	 ....
 *	 &lt;key&gt;  &lt;ACFontDict&gt;
 *    &gt;&gt;
 * </pre>
 * Each ACFontDict is of the following format:
 * <pre>
 *   &lt;&lt;
 *      /FontName	&lt;string&gt;
 *      /FontType	&lt;int&gt;
 *      /FontInfo	&lt;dict&gt;
 *   &gt;&gt;
 * </pre>
 * The FontInfo dict is the one from the available fonts:
 * <pre>
 *   &lt;&lt;
 *	 /FamilyName	&lt;string&gt;
 *	 /FullName	&lt;string&gt;
 *	 /Weight	&lt;string&gt;
 * 	 ....
 *	 /isFixedPitch  &lt;boolean&gt;
 *   &gt;&gt;
 * </pre>
 * The FontInfo Dict is usually taken from a <i>findfont</i> operation,
 * and it is a good practive to make a dict copy of the available objects
 * as as the static FontInfo dict is .... static.
 */
public class ACFontDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACFontDict object from a PSDict object.
   *
   */
  public ACFontDictWrap (PSObject obj)
  {
    super (obj);
  }

  protected PSName getTypeKey ()
  {
    return ACFONTDICTTYPE;
  }
  /**
   * Fixed at 1; unlike the base class, this does not read the ACFontDictType entry.
   */
  public int getVersion ()
  {
    return 1;
  }

  public int getFontType ()
  {
    // Yields 0 when FontType is absent or not a number.
    return  getIntEntry (FONTTYPE);
  }

  public PSDict getFontInfoDict ()
  {
    // Null when FontInfo is absent; any non-dict value makes the cast throw.
    return (PSDict)dict_m.get (FONTINFO);
  }
  public String getWeight ()
  {
    return getEntry (FONTWEIGHT);
  }
  public String getFamilyName ()
  {
    return getEntry (FONTFAMILYNAME);
  }
  public String getFullName ()
  {
    return getEntry (FONTFULLNAME);
  }
  public String getBaseName ()
  {
    return getEntry (FONTBASENAME);
  }
  public String getNotice ()
  {
    return getEntry (FONTNOTICE);
  }

  public String getFontVersion ()
  {
    return getEntry (FONTVERSION);
  }

  // Looks up a string or name entry in the FontInfo subdict.
  private String getEntry (PSName key)
  {
    String s = null;
    PSDict dict = getFontInfoDict ();
    // No FontInfo subdict, no such key, or a value of another type all yield null.
    if (dict != null)
    {
      PSObject entry = dict.get (key);
      if (entry != null)
      {
	if (entry instanceof PSString)
          s = ((PSString)entry).getString ();
	else if (entry instanceof PSName)
          s = ((PSName)entry).getName ();
      }
    }
    return s;
  }
}
