package de.ralvimex.std;

import de.ralvimex.std.lang.ACString;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Holt einen String aus einem Language- und Country-spezifischen Properties-File.<br>
 * Dadurch kann eine Programm automatisch sprachunabhaengig lauffaehig gemacht werden.<br>
 * Wichtig ist, das im eigentlichen Programm keine Messages im Klartext nutzt,
 * sondern diese immer aus einem Properties-File bezieht.<br>
 * Dadurch ist eine Uebersetzung in andere Sprachen leichter moeglich.
 *
 * <br><br>
 *
 * Beispiel Datei:<br><br>
 *
 * FileMessageFilter.properties
 * <table cellpadding="3" cellspacing="0" border="1">
 *   <tr><td>FileMessageFilter.XOption.opentag=<td>Start des L&auml;ngentags</td></tr>
 *   <tr><td>FileMessageFilter.XOption.closetag=<td>Ende des L&auml;ngentags</td></tr>
 *   <tr><td>FileMessageFilter.XOption.taglength=<td>L&auml;nge des L&auml;ngentags</td></tr>
 * </table>
 *
 *
 * <pre>
 * public class FileMessageFilter {
 *   MessageCatalogue msgCat_m = new MessageCatalogue( ArtCom.getPackageName( getClass() ) );
 *   String message = msgCat_m.getMessage( "FileMessageFilter.XOption." + key, "default message" );
 * }

 * </pre>
 *
 */
public class MessageCatalogue implements IACConstants, MessageProvider
{
  private static final String EXTENSION="."+"properties";
  private static final String MSGDIR = ".msg.";
  /**
   * Every constructed catalogue is appended here and never removed, so setAllLocales and getAll
   * reach every instance ever created, and none of them is freed.
   */
  private static Vector       vecMC_m = new Vector();

  protected ResourceBundle          bundle_m;
  private String                    packageName_m;
  private String                    filename_m;
  private Locale                    locale_m;
  private Locale                    defLocale_m;
  private String                    resourceName_m;
  private boolean                   loadFile_m = true;

  public MessageCatalogue( String packageName)
  {
    init( packageName, getLastPart( packageName), ArtCom.getLocale(), ArtCom.getDefaultLocale());
  }

  public MessageCatalogue( String packageName, String filename)
  {
    init( packageName, filename, ArtCom.getLocale(), ArtCom.getDefaultLocale());
  }

  public MessageCatalogue( String packageName, Locale locale, Locale defLocale)
  {
    init( packageName, getLastPart( packageName), locale, defLocale);
  }

  public MessageCatalogue( String packageName, String filename, Locale locale, Locale defLocale)
  {
    init( packageName, filename, locale, defLocale);
  }

  /**
   * Only computes names; the properties file is not read until the first getMessage, so a missing
   * file is reported there, not here.
   */
  private void init( String packageName, String filename, Locale locale, Locale defLocale)
  {
    vecMC_m.addElement( this);
    packageName_m = packageName;
    filename_m = filename;
    setLocale( locale);
    setDefaultLocale( defLocale);

    // Example: with ArtCom.getPackageName() "p", packageName "x.y" and filename "y", the resource
    // name becomes "p.x.y.msg.y"; a packageName already starting with "p" gets no prefix.
    resourceName_m = packageName;
    if( !packageName.startsWith( ArtCom.getPackageName())) {
      resourceName_m = ArtCom.getPackageName() + "." + packageName;
    }
    resourceName_m += MSGDIR + filename;
    loadFile_m = true;
  }

  /**
   * Text after the last dot: "a.b.c" gives "c", "abc" gives "abc", and "a.b." gives "".
   */
  private String getLastPart( String packageName)
  {
    String fn = packageName;
    int index = packageName.lastIndexOf( ".");
    if( index != -1) {
      if( index + 1 == packageName.length()) {
        fn = "";
      }
      fn = packageName.substring( index + 1);
    }
    return( fn);
  }

  public void setLocale( Locale locale)
  {
    locale_m = locale;
    // Only flags a reload; the bundle is read again at the next getMessage.
    loadFile_m = true;
  }

  public void setDefaultLocale( Locale locale)
  {
    defLocale_m = locale;
    loadFile_m = true;
  }

  /**
   * Changes the locale of every catalogue in the registry, including ones created for other
   * packages.
   */
  public static void setAllLocales( Locale locale)
  {
    for( int i = 0; i < vecMC_m.size(); i++)
    {
      MessageCatalogue mc = (MessageCatalogue)vecMC_m.elementAt( i);
      mc.setLocale( locale);
    }
  }

  public static void setAllDefaultLocales( Locale locale)
  {
    for( int i = 0; i < vecMC_m.size(); i++)
    {
      MessageCatalogue mc = (MessageCatalogue)vecMC_m.elementAt( i);
      mc.setDefaultLocale( locale);
    }
  }

  public String getPackageName()
  {
    return( packageName_m);
  }

  public String getFilename()
  {
    return( filename_m);
  }

  public Locale getLocale()
  {
    return( locale_m);
  }

  public Locale getDefaultLocale()
  {
    return( defLocale_m);
  }

  /**
   * Resource name with dots replaced by FSEP plus "_language_country.properties". For example,
   * "p.msg.y" with de_DE gives "p", "msg" and "y_de_DE.properties" joined by FSEP. A locale
   * without a country yields "y_de_.properties".
   */
  public String getPath()
  {
    String fn = ACString.replace( getResourceName(), ".", FSEP);
    fn += "_" + getLocale().getLanguage() + "_" + getLocale().getCountry() + EXTENSION;
    return( fn);
  }

  public String getDefaultPath()
  {
    String fn = ACString.replace( getResourceName(), ".", FSEP);
    fn += "_" + getDefaultLocale().getLanguage() + "_" + getDefaultLocale().getCountry() + EXTENSION;
    return( fn);
  }

  public String getResourceName()
  {
    return( resourceName_m);
  }

  public static MessageCatalogue[] getAll()
  {
    MessageCatalogue[] mc = new MessageCatalogue[vecMC_m.size()];
    for( int i = 0; i < vecMC_m.size(); i++) {
      mc[i] = (MessageCatalogue)vecMC_m.elementAt( i);
    }
    return( mc);
  }


  /**
   *
   * Gibt den Wert fuer key in aktueller Sprache zurueck.<br>
   * Der key muss gleich dem Message sein
   *
   * @param key
   * @return String - auf key abgebildeter Wert
   * @exception RuntimeException wenn msgFile gar nicht existiert
   */
  public String getMessage( String key) throws RuntimeException
  {
    // The key doubles as fallback, so a missing entry returns the key itself; callers detect
    // absence by comparing the result with the key.
    return( getMessage( key,key));
  }

  /**
   *
   * Gibt den Wert fuer key in aktueller Sprache zurueck.<br>
   * Falls es diesen key nicht gibt, dann wird defaultMessage zurueckgegeben
   *
   * @param key
   * @param defMsg zurueckzugebende Message, wenn key nicht existiert
   * @return String - auf key abgebildeter Wert
   *          defMsg, wenn im msgFile der key nicht existiert
   * @exception RuntimeException wenn msgFile gar nicht existiert
   */
  public String getMessage( String key, String defMsg) throws RuntimeException
  {
    // Outside the try: a missing file throws RuntimeException, while a missing key or a non-string
    // value returns defMsg.
    loadFile();
    try
    {
      return( bundle_m.getString( key));
    }
    catch (Exception e)
    {
      return( defMsg);
    }
  }

  /**
   *
   * Gibt den Wert fuer key in aktueller Sprache zurueck.<br>
   * Der key muss gleich dem Message sein
   *
   * @param key
   * @param args Argumente, die in die Message eingesetzt werden
   * @return String - auf key abgebildeter Wert
   * @exception RuntimeException wenn msgFile gar nicht existiert
   */
  public String getMessage( String key, Object[] args) throws RuntimeException
  {
    // A missing file still throws here; any lookup or formatting failure after that returns the
    // bare key, not a formatted text.
    loadFile();
    try {
      MessageFormat mf = new MessageFormat( getMessage( key));
      mf.setLocale( locale_m);
      FieldPosition ignore = null;
      StringBuffer sb = new StringBuffer( );
      sb = mf.format (args, sb, ignore);
      return( sb.toString());
    }
    catch( Exception e)
    {
      return( key);
    }
  }

  private void loadFile() throws RuntimeException
  {
    // The flag is cleared only after a successful load, so a missing file is tried again, and
    // throws again, on every call.
    if( loadFile_m) {
      load( getResourceName(), getLocale(), getDefaultLocale());
      loadFile_m = false;
    }
  }

  protected synchronized void load( String msgFile, Locale locale, Locale defLocale)
    throws RuntimeException
  {
    // getBundle falls back to the JVM default locale when the requested one has no file, so the
    // default is swapped to defLocale for this call and restored in finally. The swap is JVM-wide
    // while it lasts, so it is done under a lock shared by all catalogues.
    synchronized( MessageCatalogue.class) {
    Locale loc =  Locale.getDefault();

    Locale.setDefault( defLocale);
    try
    {
      bundle_m = PropertyResourceBundle.getBundle( msgFile, locale);
    }
    catch( MissingResourceException e)
    {
      throw new RuntimeException( createErrorMessage( getDefaultPath(), locale, defLocale));
    }
    finally {
      Locale.setDefault( loc);
    }
    }
  }

  private String createErrorMessage( String filename, Locale locale, Locale defLocale)
  {
	try
	{
	  // Catalogue for this class's own messages, which holds the "FileNotFound" text.
	  MessageCatalogue mc = new MessageCatalogue( ArtCom.getPackageName(getClass()), ArtCom.getClassName(getClass()), locale, defLocale);
	  // If the missing file is that very catalogue's file, loading it would fail the same way and
	  // start a chain of nested catalogues, so plain text is returned instead.
	  if(filename.equals(mc.getPath())||filename.equals(mc.getDefaultPath())) {
		return("Cannot load message file " + filename);
	  }
	  return( mc.getMessage( "FileNotFound", new Object[]{filename}));
	}
	catch( Exception e) {
	  return( "Cannot load message file " + filename);
	}
  }

  public static MessageCatalogue msgCatForObject( Object bean)
  {
    return( msgCatForClass(bean.getClass()));
  }

  /**
   * Returns null instead of throwing when the constructor fails; each call also adds a new
   * instance to the registry.
   */
  public static MessageCatalogue msgCatForClass( java.lang.Class clazz)
  {
    String packageName = ArtCom.getPackageName( clazz);
    MessageCatalogue msgCat;
    try
    {
      msgCat = new MessageCatalogue( packageName);

    }
    catch( RuntimeException re)
    {
      msgCat = null; // Nothing to do
    }
    return( msgCat);
  }
}
