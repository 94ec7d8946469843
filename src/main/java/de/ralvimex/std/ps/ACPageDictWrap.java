/*
 * Reads one page's dictionary: its number, page size and crop box as double arrays, the preview
 * and used-fonts entries, and the ColourModel entry, which is either read as an array of
 * separation dictionaries or compared with the DeviceCMYK name.
 */
package de.ralvimex.std.ps;

/**
 * Wraps an ACPageInfoDict object, as placed in the /ACPageInfoDicts
 * subdict of an ACInfoDict.
 *
 */
public class ACPageDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACPageInfoDict object from a PSDict object.
   *
   */
  public ACPageDictWrap (PSObject obj)
  {
    super (obj);
  }

  public static boolean isACPageInfoDict (PSObject obj)
  {
    return isDictWithKey (obj, ACPAGEINFODICTTYPE);
  }
  protected PSName getTypeKey ()
  {
    return ACPAGEINFODICTTYPE;
  }
  public int getPageNumber ()
  {
    return getIntEntry (PAGENUMBER);
  }
  /**
   * A result array of matching length is filled and returned; otherwise a new array is returned,
   * so use the return value.
   */
  public double[] getPageSize (double result[])
  {
    return convertPSArray ((PSArray)dict_m.get (PAGESIZE), result);
  }
  public double[] getPageSize ()
  {
    return getPageSize (null);
  }
  public double[] getCropBox (double result[])
  {
    return convertPSArray ((PSArray)dict_m.get (CROPBOX), result);
  }
  public double[] getCropBox ()
  {
    return getCropBox (null);
  }
  public PSObject getPreview ()
  {
    return  dict_m.get (PREVIEW);
  }
  public PSDict getUsedFonts ()
  {
    PSObject dict = dict_m.get (USEDFONTS);
    return dict instanceof PSDict ? (PSDict)dict : null;
  }
  public boolean isSeparated ()
  {
    PSObject obj = dict_m.get (COLOURMODEL);
    // A page counts as separated when ColourModel holds an array; getSeparationCount and
    // getSeparation read its elements.
    return obj instanceof PSArray;
  }
  public boolean isCMYK ()
  {
    PSObject obj = dict_m.get (COLOURMODEL);
    return obj.equals (DEVICECMYK);
  }
  public int getSeparationCount ()
  {
    PSObject obj = dict_m.get (COLOURMODEL);
    if (obj instanceof PSArray)
      return ((PSArray)obj).length();
    else
      return 0;
  }
  public PSDict getSeparation (int i)
  {
    PSArray arr = (PSArray)dict_m.get (COLOURMODEL);
    // An index outside the array gives null rather than an exception.
    if (i < 0 || i >= arr.length ())
      return null;
    return (PSDict)arr.get (i);
  }
}
