package de.ralvimex.std.ps;

/**
 * Wraps a <b>ACSeparationInfoDict</b> object, as it describes a page
 * separation.
 *
 * <p>For further information see AbstractInfoDictWrap
 *
 * @see AbstractInfoDictWrap
 *
 *
 */
public class ACSeparationDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACSeparationInfoDict object from a PSDict object.
   *
   */
  public ACSeparationDictWrap (PSObject obj)
  {
    super (obj);
  }

  public static boolean isACSeparationInfoDict (PSObject obj)
  {
    return isDictWithKey (obj, ACSEPARATIONINFODICTTYPE);
  }

  protected PSName getTypeKey ()
  {
    return ACSEPARATIONINFODICTTYPE;
  }

  public  String getSepName ()
  {
    return getStringEntry (SEPNAME);
  }

  public  double[] getApproximation (double result[])
  {
    PSObject obj = dict_m.get (APPROXIMATION);
    // Unlike the page getters, a non-array value gives null here rather than a cast failure.
    if (obj instanceof PSArray)
      return convertPSArray ((PSArray)obj, result);
    else
      return null;
  }

  public  double[] getApproximation ()
  {
    return getApproximation (null);
  }

  public  String  getColorSpace ()
  {
    // Accepts a string or a name value.
    return getStringEntry (COLORSPACE);
  }
}
