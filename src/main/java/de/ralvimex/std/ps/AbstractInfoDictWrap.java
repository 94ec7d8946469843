/*
 * Base for wrappers that read typed entries from a PostScript dictionary whose kind is marked by a
 * type key such as /ACInfoDictType. It holds the key names as shared PSName constants, keeps the
 * wrapped PSDict in dict_m, and turns entries into Java values: text from strings or names,
 * numbers from ints or reals, booleans, and double arrays. Subclasses supply getTypeKey and build
 * their accessors on these helpers. In the typed getters, missing or mistyped entries give null, 0
 * or false. Equality, hashing and printing all go to the wrapped dict.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.debug.Trace;

/**
 * Offers base functionality for wrapping common dict types.
 * <p>
 * AbstractInfoDictWrap offers ways to access the contained entries
 * and subdicts.
 *
 */

abstract public class AbstractInfoDictWrap
{
  /**
   * Type marker keys like this one hold an integer, which getVersion reads.
   */
  public static final PSName ACINFODICTTYPE = new PSName ("ACInfoDictType");

  /* ACInfoDict keys */
  public static final PSName ACPAGEINFODICTS =
				  new PSName ("ACPageInfoDicts");
  public static final PSName PDFVERSION =
				  new PSName ("PDFVersion");
  public static final PSName TITLE =
				  new PSName ("Title");
  public static final PSName CREATOR =
				  new PSName ("Creator");
  public static final PSName FIRSTLOGICALPAGE =
				  new PSName ("FirstLogicalPage");
  public static final PSName NUMBEROFLOGICALPAGES =
				  new PSName ("NumberOfLogicalPages");
  public static final PSName ERROR =
				  new PSName ("Error");
  public static final PSName MISSINGFONTS =
				  new PSName ("MissingFonts");
  public static final PSName MISSINGOPIPICTS =
				  new PSName ("MissingOPIPicts");
  public static final PSName ACPARAMETERDICT =
				  new PSName ("ACParameterDict");
  public static final PSName ACRELEASETAG =
				  new PSName ("ACReleaseTag");

  public static final PSName USEDFONTS =
				  new PSName ("UsedFonts");

  // 2nd level ACInfoDict pages...
  public static final PSName ACIMAGEINFODICT =
				  new PSName ("ACImageInfoDict");
  public static final PSName RGBOBJECTS =
				  new PSName ("RGBObjects");

  // ACPageInfoDict keys
  public static final PSName ACPAGEINFODICTTYPE =
				  new PSName ("ACPageInfoDictType");
  public static final PSName PAGENUMBER =
				  new PSName ("PageNumber");
  public static final PSName PAGESIZE =
				  new PSName ("PageSize");
  public static final PSName PREVIEW =
				  new PSName ("Preview");
  public static final PSName CROPBOX =
				  new PSName ("CropBox");
  public static final PSName COLOURMODEL =
				  new PSName ("ColourModel");
  public static final PSName DEVICECMYK =
				  new PSName ("DeviceCMYK");

  /* ACSeparationPageInfoDict keys */
  public static final PSName ACSEPARATIONINFODICTTYPE =
				  new PSName ("ACSeparationInfoDictType");
  public static final PSName SEPNAME =
				  new PSName ("SepName");
  public static final PSName COLORSPACE =
				  new PSName ("ColorSpace");
  public static final PSName APPROXIMATION =
				  new PSName ("Approximation");

  // a ACUsedFontsDict .. it's only a FontName - value relation
  public static final PSName ACUSEDFONTSDICTTYPE = 
				  new PSName ("ACUsedFontsDictType");

  public static final PSName ACMISSINGFONTSDICTTYPE = 
				  new PSName ("ACMissingFontsDictType");
  // ACFontDict
  public static final PSName ACFONTDICTTYPE =
				  new PSName ("ACFontDictType");
  public static final PSName FONTTYPE =
				  new PSName ("FontType");
  public static final PSName FONTINFO =
				  new PSName ("FontInfo");

  // FontInfo dict
  public static final PSName FONTWEIGHT =
				  new PSName ("Weight");
  public static final PSName FONTBASENAME =
				  new PSName ("BaseFontName");
  public static final PSName FONTFAMILYNAME =
				  new PSName ("FamilyName");
  public static final PSName FONTFULLNAME =
				  new PSName ("FullName");
  public static final PSName FONTNOTICE =
				  new PSName ("Notice");
  /**
   * This FontInfo key is lower case, unlike the other FontInfo keys.
   */
  public static final PSName FONTVERSION =
				  new PSName ("version");


  // ACImageInfoDict
  public static final PSName ACIMAGEINFODICTTYPE =
				  new PSName ("ACImageInfoDictType");
  public static final PSName IMAGETYPE =
				  new PSName ("ImageType");
  public static final PSName CTM =
				  new PSName ("CTM");
  public static final PSName EDGES =
				  new PSName ("Edges");
  public static final PSName RESOLUTION =
				  new PSName ("Resolution");
  public static final PSName DIMENSION =
				  new PSName ("Dimension");
  public static final PSName LOGPAGENUMBER =
				  new PSName ("LogicalPageNumber");
  public static final PSName LOWRESIMAGE =
				  new PSName ("LowResImage");
  public static final PSName THRESHOLD =
				  new PSName ("Threshold");

    // last level ...
  public static final PSName RGBIMAGEOBJECTS =
				  new PSName ("RGBImageObjects");
  public static final PSName RGBTEXTOBJECTS =
				  new PSName ("RGBTextObjects");
  /**
   * Same key text as RGBOBJECTS.
   */
  public static final PSName RGBALLOBJECTS =
				  new PSName ("RGBObjects");

  public static final PSName ERRORNAME =
				  new PSName ("error");
  public static final PSName COMMAND =
				  new PSName ("command");

  public static final String SEP_UNKNOWN = "UnknownSeparationName";

  /**
   * The wrapped dictionary; subclasses read it directly, which bypasses the PSNull mapping done by
   * get.
   */
  protected PSDict dict_m;

  /**
   * A null argument throws NullPointerException; a non-dictionary fails the cast with
   * ClassCastException.
   */
  public AbstractInfoDictWrap (PSObject obj)
  {
    if (obj == null)
      throw new NullPointerException ();
    dict_m = (PSDict)obj;
  }

  /**
   * Returns the internal reference to the PSDict object,
   * that is wrapped by this object.
   * 
   * @return      The wrapped PSDict object.
   */
  public PSDict getPSDict ()
  {
    return dict_m;
  }

  /**
   * Reads the integer under the subclass's type key, e.g. /ACInfoDictType 2 gives 2;
   * ACFontDictWrap and ACUsedFontsDictWrap override this with fixed numbers.
   */
  public int getVersion ()
  {
    return ((PSInt)dict_m.get (getTypeKey ())).intValue ();
  }

  /**
   * Each subclass names the key that marks its dictionary type.
   */
  protected abstract PSName getTypeKey ();

  /**
   * Backs the static isXxx tests, which check an object before it is wrapped; false for null,
   * non-dictionaries and dicts lacking the key.
   */
  protected static boolean isDictWithKey (PSObject obj, PSName key)
  {
    return obj != null && obj instanceof PSDict && ((PSDict)obj).containsKey (key);
  }

  // Returns the entry for k, mapping a PSNull value to null.
  protected PSObject get (PSObject k)
  {
    PSObject v = dict_m.get (k);
    return  (v instanceof PSNull ? null : v);
  }

  /**
   * Non-array values, including null, give null. The passed result array is reused only when its
   * length matches the PS array; otherwise a new one is returned, so callers must use the return
   * value. Reals are read as doubles and every other element is cast to PSInt; e.g. [1 2.5] with a
   * result of length 3 yields a new {1.0, 2.5}.
   */
  protected static double[] convertPSArray (
    PSObject value, double[] result)
  {
    if (!(value instanceof PSArray))
      return null;
    PSArray array = (PSArray)value;
    if  (result == null || result.length != array.length ())
      result = new double[array.length()];
    for (int i = 0; i < array.length(); i++)
    {
      PSObject obj = array.get(i);
      if (obj instanceof PSReal)
	result[i] = ((PSReal)obj).doubleValue ();
      else
	result[i] = ((PSInt)obj).intValue ();
    }
    return result;
  }
  protected static double[] convertPSArray (PSObject value)
  {
    return convertPSArray (value, null);
  }


  /**
   * Accepts both strings and names, so (Helvetica) and /Helvetica give the same text; anything
   * else, or no entry, gives null.
   */
  protected String getStringEntry (PSName key)
  {
    PSObject entry = dict_m.get (key);
    if (entry != null)
    {
      if (entry instanceof PSString)
	return ((PSString)entry).getString ();
      if (entry instanceof PSName)
	return ((PSName)entry).getName ();
    }
    return null;
  }
  /**
   * Integers are widened; a missing or non-numeric entry gives 0.0, which cannot be told apart
   * from a stored zero.
   */
  protected double getDoubleEntry (PSName key)
  {
    PSObject entry = dict_m.get (key);
    if (entry != null)
    {
      if (entry instanceof PSInt)
	return ((PSInt)entry).intValue ();
      else if (entry instanceof PSReal)
	return ((PSReal)entry).doubleValue ();
    }
    return 0.0d;
  }
  /**
   * Reals are truncated toward zero by the cast, e.g. 2.9 gives 2 and -2.9 gives -2; a missing or
   * non-numeric entry gives 0.
   */
  protected int getIntEntry (PSName key)
  {
    PSObject entry = dict_m.get (key);
    if (entry != null)
    {
      if (entry instanceof PSInt)
	return ((PSInt)entry).intValue ();
      else if (entry instanceof PSReal)
	return (int) ((PSReal)entry).doubleValue ();
    }
    return 0;
  }
  /**
   * Missing or non-boolean entries give false.
   */
  protected boolean getBooleanEntry (PSName key)
  {
    PSObject entry = dict_m.get (key);
    if (entry instanceof PSBool)
      return ((PSBool)entry).booleanValue();
    return false;
  }

  /**
   * Equality follows the wrapped dict only, so wrappers of different subclasses around equal dicts
   * are equal; hashCode matches this.
   */
  public synchronized boolean equals (Object o)
  {
    return o != null
	    && o instanceof AbstractInfoDictWrap
	    && getPSDict ().equals (((AbstractInfoDictWrap)o).getPSDict ());
  }
  public synchronized int hashCode ()
  {
    return getPSDict ().hashCode ();
  }

  public String toString ()
  {
    return getPSDict ().toString ();
  }
  /**
   * Prefixes the message with this object's class name before tracing it.
   */
  private void traceln (String msg)
  {
    String cname = ArtCom.getClassName (getClass());
    Trace.traceln (cname + ": " + msg);
  }
}
