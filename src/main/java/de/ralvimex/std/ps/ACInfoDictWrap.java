package de.ralvimex.std.ps;

/**
 * Wraps an <b>ACInfoDict</b> object.
 *
 * <p>This is the top level dict and it is the
 * recommended way to start.  The conatined <i>ACPageInfoDicts</i> are
 * available via the getPageInfos() method.
 * <p>ACInfoDict has the following structure:
 * <pre>
 *   &lt;&lt;
 *      /ACInfoDictType		&lt;int&gt;
 *	/ACReleaseTag	...
 *      /PDFVersion	...
 *	/Title		...
 *	/Creator	...
 *	/FirstLogicalPage  ....
 *	/NumberOfLogicalPages  ....
 *	/ACPageInfoDicts  &lt;&lt;
 *			      /1 &lt;ACPageInfoDict&gt;
 *			      /2 ...
 *			  &gt;&gt;
 * 	/Error		&lt;ACErrorDict&gt;
 * 	/MissingFonts	&lt;ACMissingFontsDict&gt;
 *	/RGBObjects	&lt;ACRGBObjectsDict&gt;
 *	/UsedFonts	&lt;ACUsedFontsDict&gt;
 *	/ACParameterDict	&lt;ACParameterDict&gt;
 *   &gt;&gt;
 * </pre>
 */
public class ACInfoDictWrap extends AbstractInfoDictWrap
{
  /**
   * Constructs a ACInfoDict object from a PSDict object.
   *
   */
  public ACInfoDictWrap (PSObject obj)
  {
    super (obj);
  }

  public static boolean isACInfoDict (PSObject psobj)
  {
    return isDictWithKey (psobj, ACINFODICTTYPE);
  }
  protected PSName getTypeKey ()
  {
    return ACINFODICTTYPE;
  }
  public String getPDFVersion ()
  {
    return  getStringEntry (PDFVERSION);
  }
  public String getTitle ()
  {
    return  getStringEntry (TITLE);
  }
  public String getCreator ()
  {
    return  getStringEntry (CREATOR);
  }
  public int getFirstLogicalPage ()
  {
    // 0 when FirstLogicalPage is absent.
    return getIntEntry (FIRSTLOGICALPAGE);
  }
  public int getNumberOfLogicalPages ()
  {
    return getIntEntry (NUMBEROFLOGICALPAGES);
  }
  public PSDict getPageInfos ()
  {
    // This reads dict_m directly, so a PSNull value is not mapped to null and the cast throws.
    return (PSDict)dict_m.get(ACPAGEINFODICTS);
  }
  public PSDict getPageInfo (int pageNo)
  {
    // Requires ACPageInfoDicts to be present. Pages are looked up by PSInt key, and a missing or
    // non-dict page gives null.
    PSDict pages = (PSDict)dict_m.get(ACPAGEINFODICTS);
    PSObject obj = pages.get(new PSInt (pageNo));
    if (obj instanceof PSDict)
      return (PSDict)obj;
    else
      return null;
  }
  public PSDict getError  ()
  {
    // get() maps PSNull to null, so callers cannot tell an absent entry from a null one.
    return (PSDict)get (ERROR);
  }
  public PSDict getMissingFonts ()
  {
    return (PSDict)get (MISSINGFONTS);
  }
  public PSDict getRGBObjects  ()
  {
    return (PSDict) get (RGBOBJECTS);
  }
  public PSDict getUsedFonts ()
  {
    return (PSDict)get (USEDFONTS);
  }
  public PSDict getMissingOPIPicts ()
  {
    return (PSDict)get (MISSINGOPIPICTS);
  }
  public PSDict getImageInfos ()
  {
    return (PSDict)get (ACIMAGEINFODICT);
  }
  public PSDict getACParameterDict ()
  {
    return (PSDict)get (ACPARAMETERDICT);
  }
  public String getACReleaseTag ()
  {
    return getStringEntry (ACRELEASETAG);
  }
}
