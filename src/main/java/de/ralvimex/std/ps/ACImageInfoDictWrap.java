package de.ralvimex.std.ps;

/**
 * Wraps a ACImageInfoDict object.
 * <p>
 * The static <i>isACImageInfoDict(PSObject)</i> method may be used to
 * check, wether a given object is a <i>good</i> representation of
 * such a dict object.
 */
public class ACImageInfoDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACImageInfoDict object from a PSDict object.
   *
   */
  public ACImageInfoDictWrap (PSObject obj)
  {
    super (obj);
  }

  public static boolean isACImageInfoDict (PSObject psobj)
  {
    // Only checks for a dict holding the type key; the key's value is not inspected.
    return isDictWithKey (psobj, ACIMAGEINFODICTTYPE);
  }

  protected PSName getTypeKey ()
  {
    return ACIMAGEINFODICTTYPE;
  }

  public String getImageType ()
  {
    return getStringEntry (IMAGETYPE);
  }
  public int getPageNumber ()
  {
    return getIntEntry (PAGENUMBER);
  }
  public int getLogicalPageNumber ()
  {
    return getIntEntry (LOGPAGENUMBER);
  }
  public String getSepName ()
  {
    return getStringEntry (SEPNAME);
  }
  public double[] getCTM ()
  {
    // Each call returns a new array, or null when the entry is absent or not an array.
    return convertPSArray (dict_m.get (CTM));
  }
  public double[] getEdges ()
  {
    return convertPSArray (dict_m.get (EDGES));
  }
    public double[] getResolution ()
  {
    return convertPSArray (dict_m.get(RESOLUTION));
  }
  public double[] getDimension () 
  {
    return convertPSArray (dict_m.get(DIMENSION));
  }
  public boolean isLowResImage ()
  {
    // False both when LowResImage is absent and when it is not a boolean.
    return getBooleanEntry (LOWRESIMAGE);
  }
  public double getThreshold () 
  {
    // 0.0 both when Threshold is absent and when it is stored as zero.
    return getDoubleEntry (THRESHOLD);
  }
}
