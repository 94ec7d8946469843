package de.ralvimex.std;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.libartcom.Utilities;
import de.ralvimex.std.util.ACProperties;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.StreamUtils;
import de.ralvimex.tools.ExecCmd;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Sammlung wichtiger ArtCom-Konstanten, statischer Variablen und Funktionen.
 */
public class ArtCom implements IACConstants
{
    /** Versions-/Vendor-Typ: ArtCom */
    public static final int VENDOR_ARTCOM = 1;
    /** Versions-/Vendor-Typ: Combine */
    public static final int VENDOR_COMBINE = 2;

    /**
     *  Liste aller unterstuetzten Sprachen mit 3stelligem und
     *  2stelligem Sprach-Code.
     */
    private final static String LANGCODE[][] = {
        {"deu","de"}, {"eng","en"}, {"fra","fr"}, {"ita","it"},
        {"spa","es"}, {"por","pt"}, {"rus","ru"}, {"pol","pl"},
        {"cat","ca"} };

    private static final String COMBINE_INSTALLPATH = FSEP + "opt" + FSEP + "combine";
    private static ACProperties props_m = new ACProperties();
    private static Locale locale_m, defaultLocale_m;
    private static boolean read_m;
    private static String hostname_m;
    static int tempFileCounter = 0;
    static boolean allTempFilesPersistant = false;

    private static Vector tempFiles = new Vector();
    private static String tempDirPath;
    private static boolean tempDirPathHasBeenChanged;
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss,SSS");
    private static boolean hasGUI = true;


    public static final String ENCODING_ASCII = "US-ASCII";
    public static final String ENCODING_ISO8859_1 = "ISO-8859-1";
    public static final String ENCODING_ISO8859_15 = "ISO-8859-15";
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String ENCODING_MAC_ROMAN = "MacRoman";

    private static String cachedFileEncoding = null;
    private static String cachedFilenameEncoding = null;

    /**
     * Makes the one and only constructor private. All methods are
     * static and are to be used without an instance.
     */
    private ArtCom()
    {
    }


    /**
     * Removes all cached data and reload for access on
     * all class encapsulated objects. This also resets the
     * java.util.Locale attributes from the Locale class.
     */
    public static void setup()
    {
        // Clears every cache so the next getters re-read the environment. Runs once from the
        // static initializer.
        props_m.clear();
        locale_m = null;
        defaultLocale_m = null;
        hostname_m = null;
        read_m = false;
        // Makes the JVM default en_EN whatever LANGUAGE says. The configured language is only
        // available through getLocale().
        Locale.setDefault(getDefaultLocale());
    }



    /**
     * Returns the filename of the artcom.rc.
     *
     * @return The filename of the artcom.rc.
     */
    public static String getRCFile() {
        return FSEP + "customer" + FSEP + "artcom.rc";
    }

    /**
     * Returns the installation path of the artcom in general
     * for a new artcom-install-procedure.
     *
     * @return The pathname of the installation directory.
     */
    public static String getCustomPath() {
        return checkPath(getValue("AC_CUSTOMER",
            FSEP+"opt"+FSEP+"artcom"+FSEP+"customer"+FSEP));
    }

    /**
     * Returns the pathname of the environement variable for the
     * projectspath of the ArtCom-general-customizing (artcom.rc).
     *
     * @return The pathname of the projects directory.
     */
    public static String getProjectsPath() {
        return checkPath(getValue("AC_PROJECTS", FSEP+"projects"+FSEP));
    }

    /**
     * Returns the pathname of the directory containing the screens,
     * below the projects path.
     *
     * @return The pathname of the directory containing the screens.
     */
    public static String getScreensPath() {
        return checkPath(getProjectsPath()+FSEP+"artcom"+FSEP+"screens"+FSEP);
    }

    /**
     * Sets whether temporary files are never deleted on exit.
     * If the flag is set TRUE, the java-code is responsible
     * for all temporary files.
     */
    public static void neverDeleteTempFiles(boolean neverDeleteTempFiles_p) {
        allTempFilesPersistant = neverDeleteTempFiles_p;
    }

    /**
     * Returns a unique temporary filename in the temp-directory.
     * The seed value is mixed into the name via
     * {@link java.lang.System#identityHashCode System.identityHashCode(seed)}.
     *
     * @param extension          The extension of the temporary file.
     * @param o                  Seed used by {@link java.lang.System#identityHashCode System.identityHashCode(seed)}.
     * @param doNotDeleteOnExit  Flag to delete or not
     * @return the newly created file object
     */
    public static File getTempFile(String extension, Object o, boolean doNotDeleteOnExit)
    {
        return getTempFile(extension, o, doNotDeleteOnExit, null);
    }

    /**
     * Returns a unique temporary filename in the given temp-directory.
     * The second parameter, called seed, can be used for example for the hashCode
     * of an object for which this temp file is needed.
     *
     * @param extension         the extension of the temporary file
     * @param o                 seed, can be null
     * @param doNotDeleteOnExit flag
     * @param tempDirPath       path of tempDir or null for default path
     * @return newly created file object
     */
    public static File getTempFile(String extension, Object o, boolean doNotDeleteOnExit, String tempDirPath)
    {

        if (tempDirPath == null) {
            tempDirPath = ArtCom.getTempDirPath();
        }

        int plen = tempDirPath.length();
        // Appends the platform separator only when missing. An empty path stays empty, so the name
        // is relative to the working directory.
        if (plen>0 && tempDirPath.charAt(plen-1) != File.separatorChar) {
            tempDirPath = tempDirPath + File.separator;
        }

        String processIdent = getProcessIdent();
        if(processIdent == null) processIdent = "0";

        String ownname = getHostName();
        if (ownname == null) ownname = "null";

        if (extension == null) extension = "";

        // identityHashCode gives an int, but multiplying it by the long millisecond clock yields a
        // long product that may wrap. The remainder by 999983 therefore lies in -999982..999982,
        // and the next line makes it non-negative. A null seed has identity hash 0, so its seed
        // part is always "0".
        long seedvalue = System.identityHashCode(o) * System.currentTimeMillis() % (long) 999983;
        if (seedvalue < 0) seedvalue = -seedvalue;
        String seedstring = Long.toString(seedvalue);

        File f;
        // Only a name is chosen here; no file is created. The loop repeats until the name does not
        // exist, and the counter advances on every try, so a taken name is never proposed twice in
        // this process.
        do
        {
            // This is only an initial capacity for the builder. A longer name still fits, because
            // the builder grows.
            int l = tempDirPath.length() + 1 + 10 + 1 + 10 + 1 + ownname.length() + 5 + seedstring.length() + extension.length();
            ACStringBuilder sb = new ACStringBuilder(l);

            sb.append(tempDirPath);
            sb.append('T');

            // The process ident is left-padded with zeros to six digits, e.g. "4711" becomes
            // "004711". A longer ident is appended whole, not cut.
            for (int n=6-processIdent.length(); n-->0; ) sb.append('0');
            sb.append(processIdent);
            sb.append('-');

            // Zero is special-cased because the padding loop below would never end for n = 0.
            if (tempFileCounter == 0) {
                sb.append("00000");
            } else {
                // Pads the counter to five digits. For 42 the loop runs at 42, 420 and 4200,
                // giving "00042". From 10000 on no zero is added, and above 99999 the field simply
                // grows longer. So with pid 4711, host "h1", seed 123 and ".txt" the name is
                // "T004711-00042-h1-java123.txt".
                for (int n= tempFileCounter; n<10000; n*=10) sb.append('0');
                sb.append(tempFileCounter);
            }
            tempFileCounter++;
            sb.append('-');

            sb.append(ownname);
            sb.append("-java");
            sb.append(seedstring);
            sb.append(extension);

            String filename = sb.toString();
            f = new File(filename);

        } while (f.exists());

        // A file is registered for deletion at exit only when neither the caller nor the global
        // flag asks to keep it. The hook itself checks allTempFilesPersistant again, so setting it
        // later also keeps files that were already registered.
        if (!doNotDeleteOnExit && !ArtCom.allTempFilesPersistant)
        {
            addShutdownHook();
            synchronized (tempFiles)
            {
                tempFiles.addElement(f);
            }
        }
        return f;
    }


    /**
     * Changes default TempDirPath to another path.
     *
     * @param tempDirPath_p  New default temporary-dir, or null for the default.
     */
    public static void setTempDirPath(String tempDirPath_p){
        // The stored path always ends with FSEP. Passing null restores the default from
        // getTempDirPath and clears the changed flag.
        tempDirPath = (tempDirPath_p == null) ? null : checkPath(tempDirPath_p);
        tempDirPathHasBeenChanged = (tempDirPath_p != null);
    }

    /**
     * Creates a new temporary subdirectory and makes it the default
     * temp directory.
     *
     * @return the path of the new directory or null if it could not be created
     */
    public static String createAndUseTempSubDir(String extension, Object o, boolean doNotDeleteOnExit) {
        // The subdirectory name comes from getTempFile, so unless doNotDeleteOnExit is set, it and
        // everything later created in it are removed at exit. mkdir fails, giving null, if the
        // name exists or the parent is missing.
        File subdir = getTempFile(extension, o, doNotDeleteOnExit);
        if (!subdir.mkdir()) return null;
        String dirname = checkPath(subdir.getAbsolutePath());
        // From now on, getTempFile without an explicit directory places files inside this
        // subdirectory.
        setTempDirPath(dirname);
        return dirname;
    }

    /**
     * Resets the temp directory path, so the default is used again.
     */
    public static void cleanTempDirPath() {
        // Unlike setTempDirPath(null), this leaves tempDirPathHasBeenChanged as it was.
        tempDirPath = null;
    }

    /**
     * returns wether the temp-dir-path was set to a non-null value
     * by setTempDirPath or not.
     */
    public static boolean getTempDirPathHasBeenChanged() {
        return tempDirPathHasBeenChanged;
    }

    /**
     * Returns the temp-directory given by the environment variable TMP.
     *
     * @return The pathname of the tmp-directory.
     */

    public static String getTempDirPath() {
        // Computed once from TMP, or from the projects path plus "tmp". Later changes of TMP are
        // ignored until setTempDirPath or cleanTempDirPath.
        if (tempDirPath == null) {
            tempDirPath = checkPath(getValue("TMP", getProjectsPath()
                                                  + FSEP+"tmp"+FSEP));
        }
        return tempDirPath;
    }

    /**
     * Returns the lib-path value given by the system property artcom.bitslib.
     *
     * @return pathname to the lib directory
     */
    public static String getBitslibPath() {
        String defaultBitslib = FSEP + "opt"+FSEP+"artcom"+FSEP+"current"+FSEP;
        return checkPath(getProperty("artcom.bitslib", defaultBitslib));
    }

    /**
     * Returns the bitsdat-path value given by the environment variable BITSDAT.
     *
     * @return pathname to the bitsdat directory
     */
    public static String getBitsdatPath() {
        return checkPath(getValue("BITSDAT", FSEP+"var"+FSEP+"opt"+FSEP+"artcom"+FSEP));
    }

    /**
     * Returns the architecture of the current archcom installation.
     *
     * @return The name of the architecture, or an empty string if unknown.
     */
    public static String getArchitecture() {
        String archfile = getBitslibPath() + "ARCH";
        try {
            byte buffer[] = new byte[20];
            FileInputStream fis = new FileInputStream(archfile);
            // At most 20 bytes fit the buffer, and trailing whitespace such as a newline is
            // trimmed. Any failure gives "".
            int n = StreamUtils.readExactly(fis, buffer);
            String arch = new String(buffer, 0, n).trim();
            fis.close();
            return arch;
        } catch (Exception e) {
        }
        return "";
    }



    /**
     * returns the current package name
     */
    public static String getPackageName()
    {
        return "de.ralvimex";
    }


    /**
     * gives the package of a class
     */
    public static String getPackageName(Class c)
    {
        String p = c.getName();
        int i = p.lastIndexOf('.');
        // A class in the default package has no package, hence null.
        if (i == -1) return null;
        return p.substring(0, i);
    }


    /**
     * returns correct path to the current package
     */
    public static String getPackagePath()
    {
        return getPackageName().replace('.', '/') + '/';
    }


    /**
     * returns correct path to a class
     */
    public static String getPackagePath(Class c)
    {
        return getPackageName(c).replace('.', '/') + '/';
    }


    /**
     * return classname without package
     */
    public static String getClassName(Class c)
    {
        String p = c.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is returned. Nested classes keep
        // their '$' part.
        return p.substring(p.lastIndexOf('.') + 1);
    }

    /**
     * finds the file name containing the image of an icon according to this package
     */
    public static URL getImageURL(String name)
    {
        String imagePath = "/" + getPackagePath() + "images/" + name;
        return ArtCom.class.getResource(imagePath);
    }



    /**
     * loads the image of a icon according to this package methode promts an error
     * on exeption
     */
    public static ImageIcon getImageIcon(String name)
    {
        URL url = getImageURL(name);
        if (url == null)
        {
            System.err.println("cannot load image icon " + name);
            return null;
        }
        else
        {
            return new ImageIcon(url);
        }
    }

    /**
     * loads an image icon and scales it
     */
    public static ImageIcon getImageIconScaled(String name, float factor)
    {
        ImageIcon origIcon = getImageIcon(name);
        // A factor of exactly 1 returns the very same icon object. Otherwise it is redrawn at the
        // rounded size, e.g. 16x16 at 1.5 becomes 24x24.
        if (factor == 1) return origIcon; // save time and memory
        int width = Math.round(factor * origIcon.getIconWidth());
        int height = Math.round(factor * origIcon.getIconHeight());
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = bi.createGraphics();
        g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        g2d.drawImage(origIcon.getImage(), 0, 0, width, height, null);
        g2d.dispose();
        return new ImageIcon(bi);
    }

    /**
    * Ermittelt exiztenz von combine-software auf system
    */
    public static int getVendorType()
    {
        int type = VENDOR_ARTCOM;
        try
        {
            File installDir = new File(COMBINE_INSTALLPATH);
            // Checked on every call, not cached, so installing or removing the directory changes
            // the result at once.
            if(installDir.exists())
            {
                type = VENDOR_COMBINE;
            }
        }
        catch (Exception e) {}
        return type;
    }

    /**
     * Liefert des Combine- bzw Artcom-icon
     */
    public static ImageIcon getVendorImageIcon()
    {
        String name = "artcomt.gif";
        if(getVendorType() == VENDOR_COMBINE)
        {
            name = "Combine_128_transp.gif";
        }
        return ArtCom.getImageIcon(name);
    }

    /**
    * Liefert den Vendor-Name
    */
    public static String getVendorName()
    {
        String name = "ArtCom";
        if(getVendorType() == VENDOR_COMBINE)
        {
            name = "Combine";
        }
        return name;
    }

    public static String getVendorRelease()
    {
        String rel = null;
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(getCustomPath() + "REL"));
            String line = null;
            // Keeps only the last line of REL. A missing or empty file gives null.
            while ((line = in.readLine()) != null)
            {
                rel = line;
            }
        }
        catch (Exception e) {}
        return rel;
    }


    /**
     * Returns the version of the ralvimex-package.
     *
     * @return the version-string.
     */
    public static String getPackageVersion()
    {
        String version = "Unknown Version";
        try {
            String fn = "/" + getPackagePath() + "VERSION";
            URL url = ArtCom.class.getResource(fn);

            // A missing resource keeps the placeholder text. An empty resource makes readLine
            // return null.
            if (url == null) return version;

            InputStream in = url.openStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            version = bin.readLine(); // die erste Zeile ist sie
            bin.close();
            in.close();
        }
        catch (Exception e)
        {
        }
        return version;
    }


    /**
     * Returns the date saved in BUILDDATE.
     *
     * @return  the Date of Build-Version.
     */
    public static String getBuildDate()
    {
        String builddate = null;
        try
        {
            String fn = "/" + getPackagePath() + "BUILDDATE";
            URL url = ArtCom.class.getResource(fn);
            // A missing BUILDDATE resource ends in the catch, so the result is null.
            InputStream in = url.openStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            builddate = bin.readLine();
            bin.close();
            in.close();
        }
        catch (Exception e)
        {
        }
        return builddate;
      }


    /**
    * Returns the current language configuration of the system.
    *
    * @return  the display language code.
    */
    public static Locale getLocale()
    {
        if (locale_m == null)
        {
            locale_m = getLocale(getValue("LANGUAGE", "en"));
        }
        return locale_m;
    }


    /**
     * Returns the default enviroement LOCALE value - English.
     *
     * @return  the display language code.
     */
    public static Locale getDefaultLocale()
    {
        if (defaultLocale_m == null)
        {
            defaultLocale_m = getLocale("en");
        }
        return defaultLocale_m;
    }

    /**
     * Liefert das Java-konforme Locale-Object zu einem  2stelligen oder 3-stelligen
     * Sprach-Code
     *
     * @return  Das Local-Object bzw. en als Default.
     */
    public static Locale getLocale(String lang)
    {
        String language = null;
        String country = null;

        // lang must not be null. Matching ignores case and surrounding blanks, and three-letter
        // codes are tried before two-letter ones.
        lang = lang.toLowerCase().trim();

        for (int i = 0; i < LANGCODE.length; i++)
        {
            if (LANGCODE[i][0].equals(lang)) { language = LANGCODE[i][1]; break; }
        }

        if (language == null)
        {
            for (int i = 0; i < LANGCODE.length; i++)
            {
                if (LANGCODE[i][1].equals(lang)) { language = LANGCODE[i][1]; break; }
            }
        }

        if (language == null) language = "en"; // Default-Sprache

        // Java will zwei Grossbuchstaben für Country
        // ISO-Code in unserer PROPERTIES-Datei ist aber 'ca' schon vergeben

        if (language.equals("ca")) country = "ES";
        else country = language.toUpperCase();

        // Examples: "deu" gives de_DE, "CAT" or "ca" gives ca_ES, and an unknown "xx" gives en_EN.
        return new Locale(language,country);
    }

    /**
     * Liefert den 3stelligen Sprach-Code zu einem Locale oder null.
     */

    public static String getArtComLangCode(Locale locale)
    {
        // Only the language is compared, so any country maps to the same code, and an unlisted
        // language gives null.
        String language = locale.getLanguage();
        for (int i = 0; i < LANGCODE.length; i++)
        {
            if (language.equals(LANGCODE[i][1]))
            {
                return LANGCODE[i][0];
            }
        }
        return null;
    }

    /**
     * Returns host/interface by name.
     *
     * @return the host name.
     */

    public static String getHostName()
    {
        if (hostname_m == null)
        {
            // An empty HOST counts as unset. On a failure of the "hostname" command the empty
            // string stays cached and is not retried. If the command prints nothing, null is
            // stored and the next call tries again.
            hostname_m = getValue("HOST", "");
            if (hostname_m.length() == 0) // not set
            {
                try
                {
                    String command = "hostname";
                    Runtime rt = Runtime.getRuntime();
                    Process hostnameProcess = rt.exec(command);
                    BufferedReader in = new BufferedReader(new InputStreamReader(hostnameProcess.getInputStream()));
                    hostname_m = in.readLine();
                    in.close();
                    hostnameProcess.waitFor();
                } catch (Exception e) {
                    showError("can't get hostname");
                }
            }
        }
        return hostname_m;
    }

    /**
     * Returns process ident with due to the serving of PID of the current
     * process. (No Idents yet!)
     *
     * @return  Process ID (PID)
     */

    public static String getProcessIdent()
    {
        return Long.toString(Utilities.getPID());
    }

    /**
     * Returns the specified ArtCom progress file for the current job.
     *
     * @return the name of the progress file.
     */

    public static String getProgressFile()
    {
        // first get the process-id, if there is none we are not in artcom-land
        String progress = DirAcces.envVar("JQ590603");
        // Without this environment variable there is no progress file at all.
        if (progress == null) return null;

        // when PROGESSFILE is set, we assume that it's sane
        String progressfile = DirAcces.envVar("PROGRESSFILE");
        if (progressfile == null)
        {
            // Derived as BITSDAT (or its default) plus "JSTATUS." plus that variable's value.
            return getValue("BITSDAT", "/var/opt/artcom") + FSEP + "JSTATUS." + progress;
        }
        else
        {
            // to be secure we do a sanity check (simply be sure that the
            // progress contains only digits otherwise ignore it
            if (!progress.matches("^[0-9]*$")) return null;
            return progressfile;
        }
    }

    /**
     * Return whether this script runs within a JOB.
     * Based on a check of the envVar CCJOB_ID.
     *
     * @return is job
     */
    public static boolean isCCJob() {
        return null != DirAcces.envVar("CCJOB_ID");
    }

    /**
     * returns data formatted in a special iso format for use
     * in filenames and urls;
     */
    public static String getISODate()
    {
        // The pattern has no '/' or ':' so the result can go into file names.
        return isoDateFormat.format(new Date());
    }

    /**
     * Reads and returns a property from the ArtCom environemnt.
     *
     * @param vname Property to be read.
     * @param dvalue Default-value, delivered by not existing properties.
     * @return the property-value.
     */
    private static String getValue(String vname, String dvalue) {
        String value = DirAcces.envVar(vname);
        // An empty environment value is treated like a missing one, so the default applies.
        if (value != null && value.length() > 0) return value;
        return dvalue;
    }

    /**
     * Reads and returns a property from the system environemnt.
     *
     * @param key Property to be read.
     * @param dvalue Default-value, delivered by not existing properties.
     * @return the property-value.
     */
    private static String getProperty(String key, String dvalue) {
        String value = System.getProperty(key);
        // As with getValue, an empty property yields the default.
        if (value != null && value.length() > 0) return value;
        return dvalue;
    }

    /**
     * Reads the data from ArtCom-configuration-file artcom.rc.
     */
    private static void readProperties() {
        props_m.clear();
        try {
            FileInputStream in = new FileInputStream(getRCFile());
            props_m.load(in);
            in.close();
        } catch (Exception e) {
            showError("can't load " + getRCFile());
        }
    }


    /**
     * Checks pathname extension. Appends the needful path-extensions for ArtCom.
     *
     * @param p pathname
     * @return extend pathname
     */
    public static String checkPath(String p) {
        // p must not be null. FSEP is appended at most once, so calling this again leaves the path
        // unchanged.
        if (!p.endsWith(FSEP)) {
            p = p + FSEP;
        }
        return p;
    }

    /**
     * returns the name of the encoding that is used for reading and
     * writing files if no other encoding is specified
     *
     * @return the name of the encoding used for files
     */
    public static String getFileEncoding() {
        if (cachedFileEncoding == null) {
            cachedFileEncoding = System.getProperty("file.encoding");
        }
        return cachedFileEncoding;
    }

    /**
     * returns the name of the encoding that is used for the names
     * of files
     *
     * @return the name of the encoding used for filenames
     */
    public static String getFilenameEncoding() {
        // The first result is cached, so later changes to LANG or the system properties have no
        // effect.
        if (cachedFilenameEncoding != null) return cachedFilenameEncoding;

        // Prefer the encoding given in the LANG environment variable, if any.

        String lang = DirAcces.envVar("LANG");
        if (lang != null)
        {
            int index = lang.indexOf('.');
            if (index >= 0)
            {
                // The text after the first '.', e.g. "de_DE.UTF-8" gives "UTF-8".
                cachedFilenameEncoding = lang.substring(index + 1);
                // when no encoding is given (e.g. en_US.) we ignore it
                if (cachedFilenameEncoding.length() > 0) return cachedFilenameEncoding;
            }
            else if (lang.endsWith("@euro"))
            {
                cachedFilenameEncoding = ENCODING_ISO8859_15;
                return cachedFilenameEncoding;
            }
        }

        // ideally the following line is not needed
        Properties prop = System.getProperties();
        // Reached when LANG is unset, has no '.' and no "@euro", or ends in '.'.
        cachedFilenameEncoding = prop.getProperty("sun.jnu.encoding");
        if (cachedFilenameEncoding != null && cachedFilenameEncoding.length() > 0) {
            return cachedFilenameEncoding;
        }

        // so this is most probably the value we take at the end
        cachedFilenameEncoding = prop.getProperty("file.encoding");
        return cachedFilenameEncoding;
    }

    /**
     * tries to guess the encoding used for the given filenames of the dataset
     *
     * @param rawBytes the byte[] containing the raw filenames of the dataset
     * @return the guessed encoding or null if no guess can be made
     */
    public static String guessEncodingOfNames(byte[] rawBytes) {
        String result = null;
        boolean notASCII      = false;
        boolean notISO8859    = false;
        boolean notMacRoman   = false;
        boolean notUTF8       = false;

        int nMoreUTF8Bytes = 0;

        int countISO8859      = 0;
        int countMacRoman     = 0;
        int countUTF8         = 0;
        int countISO8859_15   = 0;   // this is not for guessing, just for most probable name

        // Heuristic but "statistically sound" guesstimating the encoding can
        // be done through the following algorithm :
        // Is it plain ASCII (7bit)?      =>  must be US-ASCII
        // Does it have multibyte-chars?  =>  must be UTF-8
        //  if it is not ISO8859 it can't be ISO8859
        //  if it is not MacRoman it can't be MacRoman
        //
        //  Hint: the bytes in the range 128-159 are control characters and usually
        //        they are not allowed in normal filenames ;-)
        //  Heuristic: When ISO & MacRoman are possible we expect the genuine
        //             encoding to have more of particular chareacters
        //             e.g. 'c with diacritic acute' would be significant for ISO8859-x
        //             'copyright' is probable for MacRoman)
        //
        // Short version:
        //  See if it is plain ascii -> no encoding necessary
        //  if it has multibytes -> UTF-8
        //  else try to discern highest probabilty of ISO-8859x or MacRoman
        for (int i = 0; i < rawBytes.length; i++)
        {
            int code = 0xff & rawBytes[i]; // now byte's hi-bit does not cause later comparison to be false;

            // Bytes up to 0x1f rule out ASCII, MacRoman and ISO alike, but not UTF-8. Such input
            // gives "UTF-8" or null.
            if (code <= 0x1f)
            {
                // control codes can't be ASCII
                // and never occur in any encoding of filenames
                // (at least over here...)
                notASCII      = true;
                notMacRoman   = true;
                notISO8859    = true;
            }
            else if (code >= 0x7f)
            {
                notASCII = true;
                switch (code) {
                    case 0x7f:                // DEL never in filenames
                        notMacRoman   = true;
                        notISO8859    = true;
                        break;
                    case 0x80:                // control characters...
                    case 0x81:
                    case 0x82:
                    case 0x83:
                    case 0x84:
                    case 0x85:
                    case 0x86:
                    case 0x87:
                    case 0x88:
                    case 0x89:
                    case 0x8a:
                    case 0x8b:
                    case 0x8c:
                    case 0x8d:
                    case 0x8e:
                    case 0x8f:
                    case 0x90:
                    case 0x91:
                    case 0x92:
                    case 0x93:
                    case 0x94:
                    case 0x95:
                    case 0x96:
                    case 0x97:
                    case 0x98:
                    case 0x99:
                    case 0x9a:
                    case 0x9b:
                    case 0x9c:
                    case 0x9d:
                    case 0x9e:
                    case 0x9f:
                        notISO8859    = true;
                        countMacRoman++; // MacRan has accented chars between $80 & $bf
                        break;
                    case 0xa7:                // sect sign it quite probable for MacRoman
                        countMacRoman ++;
                        break;
                    case 0xa6:                // both broken vertical bar & dieresis
                    case 0xa8:                // hmmm...
                        // these are in both ISO and MacRoman,
                        // so boost probability but only counted once
                        countISO8859 ++;
                        countISO8859_15++;      // could be ISO-8859-15
                        break;
                    case 0xb4:
                    case 0xb8:
                    case 0xbc:
                    case 0xbd:
                    case 0xbe:                // ISO 8859-15 only
                        // these are in both ISO and MacRoman,
                        // so boost probability only once
                        countISO8859 ++;
                        countISO8859_15++;      // could most probable be ISO-8859-15
                        break;
                    case 0xc0:                // ISO only (or is macRan?)
                    case 0xc1:
                    case 0xc2:
                    case 0xc3:
                    case 0xc4:
                    case 0xc5:
                    case 0xc6:
                    case 0xc7:
                    case 0xc8:
                    case 0xc9:
                    case 0xd2:
                    case 0xd3:
                    case 0xd4:
                    case 0xd5:
                    case 0xd6:
                    case 0xda:
                    case 0xdb:
                    case 0xdc:
                    case 0xdd:
                    case 0xdf:                // sz only in ISO & MacRom  ; hyphen-minus in both
                    case 0xe0:
                    case 0xe1:
                    case 0xe2:
                    case 0xe3:
                    case 0xe4:
                    case 0xf5:
                    case 0xf6:
                    case 0xf8:
                    case 0xf9:
                    case 0xfa:
                    case 0xfb:
                    case 0xfc:
                    case 0xfd:
                    case 0xff:                // y with dieresis
                        // givess only a slight probability of identifying wrong Mac Rom
                        countISO8859++;
                        break;
                    // cases are not comprehensive yet

                    case 0xe7:                // c with cedilla           ; guillemotright in mac
                    case 0xe8:                // e with grave accent      ; guilleriptc in mac
                    case 0xe9:                // e with acute accent      ; ellipsis
                    case 0xe6:
                    case 0xf0:                // eth for ISO only
                    case 0xf1:                // n with tilde
                    case 0xfe:                //
                        // neutral
                        break;
                }
            }

            // Decision only possible when all groups of bytes match UTF-8array sequence
            // which is two bytes at least:

            // synced to first UTF-8 character byte
            if (nMoreUTF8Bytes > 0) {
                nMoreUTF8Bytes--;
                // Every byte after a lead must be a continuation byte in 0x80-0xbf. A single bad
                // one disqualifies UTF-8 for the whole array, even if earlier sequences were
                // counted.
                if (code < 0x80 || code > 0xbf) {
                    notUTF8 = true;
                }
            } else {
                // Only a lead byte in 0xc0-0xdf, 0xe0-0xef or 0xf0-0xf7 starts a UTF-8 sequence,
                // needing one, two or three more bytes. A lead too close to the end of the array
                // rules UTF-8 out. For example, a final lone 0xe4 sets notUTF8, so with no other
                // hint the result is "ISO-8859-1".
                if (code >= 0xc0 && code <= 0xdf) {
                    // just at start of 2-byte UTF-8 sequence
                    if (i+1 >= rawBytes.length) {
                        // insufficient bytes left, not UTF-8
                        notUTF8 = true;
                    } else {
                        countUTF8++;  // one of the ifs may set notUTF8
                        nMoreUTF8Bytes = 1;
                    }
                } else if (code >= 0xe0 && code <= 0xef) {
                    // just at start of 3-byte UTF-8 sequence
                    if (i+2 >= rawBytes.length) {
                        notUTF8 = true;
                    } else {
                        countUTF8++;  // one of the ifs may set notUTF8
                        nMoreUTF8Bytes = 2;
                    }
                } else if (code >= 0xf0 && code <= 0xf7) {
                    // just at start of 4-byte UTF-8 sequence
                    if (i+3 >= rawBytes.length) {
                        notUTF8 = true;
                    } else {
                        countUTF8++;  // one of the ifs may set notUTF8
                        nMoreUTF8Bytes = 3;
                    }
                }
            }
        }

        // Determine most probable of the possible encodings found:
        if (!notASCII) {
            result = "US-ASCII";
        } else {
            // encode only as wide as the filenames can be applied
            // character sets are supersets below a certain codepoint
            if (notISO8859) countISO8859 = 0;
            if (notMacRoman) countMacRoman = 0;
            // Counts of ruled-out encodings are zeroed, so a byte that excludes an encoding
            // outweighs any number of bytes that favour it. For example, 0xc3 0xa4 counts one
            // UTF-8 sequence and wins with "UTF-8", although 0xc3 also raised the ISO count.
            if (notUTF8) countUTF8 = 0;

            if (countUTF8 > 0) {
                // if there are multibytes UTF-8 is favoured
                result = "UTF-8";
            } else {
                // otherwise weigh the correspondings non-ASCII characters
                // to determine the more probable genuine encoding
                if (countMacRoman > countISO8859) {
                    result = "MacRoman";
                } else {
                    if (countISO8859 > 0) {
                        // countISO8859_15 is only consulted when ISO is still possible, so it
                        // needs no zeroing of its own.
                        if (countISO8859_15 > 0) {
                            // characters typical for ISO-8859-15 were found
                            result = "ISO-8859-15";
                        } else {
                            result = "ISO-8859-1";
                        }
                    }
                }
            }
        }

        return result;
    }

    public static class FilenameFilterNoApple implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            // Only these four exact names are hidden. Other "._" files pass.
            if (   name.equals(".AppleDouble")
                || name.equals(".DS_Store")
                || name.equals("._DS_Store")
                || name.equals("._.DS_Store"))
            {
                return false;
            }
            return true;
        }
    }

    private static void showError(String msg) {
        System.err.println("---------- Warning ----------");
        System.err.println(msg);
        System.err.println("");
        // The beep only happens when a GUI is declared via setHasGUI.
        if (hasGUI()) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Starts the demons.
     *
     * @return TRUE by starting, else FALSE
     */
    public static boolean startDemons() {
        String ACDemon = ArtCom.getBitslibPath() + FSEP + "bin"+FSEP+"startDemons";
        try {
            ExecCmd.exec(ACDemon);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Function Test
     */

    public static void main(String args[]) {
        String progressfile = ArtCom.getProgressFile();
        System.err.println("Progress-Name "+progressfile);
        System.err.println("PID "+ArtCom.getProcessIdent());
        System.err.println("Creating 2000 temporary filenames...");
        Vector tnames = new Vector();
        for (int i = 0; i < 2000; i++) {
            if (progressfile != null) {
                try {
                    Writer f = new OutputStreamWriter(new FileOutputStream(progressfile));
                    String msg = "test "+i+"%";
                    f.write(msg);
                    f.close();
                } catch (java.io.IOException ioe) {
                    System.err.println(ioe);
                }
            }
            // All 2000 names are registered for deletion at exit. Reusing the same seed relies on
            // the counter for uniqueness.
            String t = ArtCom.getTempFile(".txt", "blah", false).getPath();
            if (tnames.contains(t)) {
                System.err.println("Filename happen twice"+t);
            }
            tnames.addElement(t);
        }

        System.err.println("/projects/artcom/screens/halftones: ");
        String[] list = (new File("/projects/artcom/screens/halftones")).list(new FilenameFilterNoApple());
        for (int i = 0; i < list.length; i++) {
            System.err.println("  "+list[i]);
        }
        System.err.println("ArtCom ready");
        System.exit(1);
    }

    static {
        // Runs after the static fields declared above are initialised, since it uses props_m.
        setup();
    }

    /**
     * @return true if this artcom object represents a javana with a gui
     */
    public static boolean hasGUI() { return hasGUI; }

    /**
     * sets whether or not there is a gui
     * @param hasGUI_p
     */
    public static void setHasGUI(boolean hasGUI_p) { hasGUI = hasGUI_p;}

    public static void deleteRecursivly(File f)
    {
        if (f.isDirectory())
        {
            String path = f.getAbsolutePath();
            // Refuses to recurse into directories with very short absolute paths, e.g. "/tmp" (4
            // characters), so a top-level directory is never emptied.
            if (path.length() < 5)
            {
                System.err.println("Warning: Trying to recursivly delete the temporary directory '"+path+"'.");
                System.err.println("         This name is to short for a temporary directory.");
                return;
            }

            String[] files = f.list();
            for (int i=0; i<files.length; i++)
            {
                String pathname = path + File.separator + files[i];
                File g = new File(pathname);
                if (g.isDirectory())
                {
                    boolean isSymlink = true;
                    try
                    {
                        // A symlinked directory only loses its link entry, so the target's
                        // contents are kept. If the check fails, the entry is treated the same
                        // way.
                        isSymlink = DirAcces.isSymlink(pathname);
                    }
                    catch (IOException e)  // treat it as a symlink and only delete the entry itself
                    {
                        System.err.println("Failed to check if a directory is a symlink. Not deleting it's content.\n"+e);
                    }
                    if (isSymlink)
                    {
                        g.delete();
                    }
                    else
                    {
                        deleteRecursivly(g);
                    }
                }
                else
                {
                    g.delete();
                }
            }
        }
        // Also removes plain files. A directory is removed last, after its contents.
        f.delete();
    }

    /**
     * volatile so that the shutdown thread sees values set by any other thread.
     */
    private static volatile Throwable shutdownReasonT = null;
    private static volatile String shutdownReasonS = null;
    public static void setShutdownReason(Throwable t, String s) {
        shutdownReasonT = t;
        shutdownReasonS = s;
    }

    private static Thread shutdownHook = null;
    public static void addShutdownHook() {
        // The hook is registered at most once per process, on the first temp file that is to be
        // deleted at exit.
        if (shutdownHook == null) {
            // make sure LibArtCom exists
            LibArtCom.getInstance();

            shutdownHook = new ShutdownThread();
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    static class ShutdownThread extends Thread
    {
        public void run()
        {
            // A backtrace file is written only when setShutdownReason was called with a non-null
            // value. The file name is host, main class without package, and a timestamp of the
            // form yyyy-MM-dd:HH-mm-ss, below getBitsdatPath().
            if (shutdownReasonT != null || shutdownReasonS != null) {
                // write exceptions to logfiles in bitsdat
                String dirname = getBitsdatPath()+"backtraces.java/";
                File dir = new File(dirname);

                if (dir.exists() || dir.mkdir()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss");
                    String formattedTimestamp = format.format(new Date());
                    String mainClassName = LibArtCom.getInstance().getMainClassName();

                    // strip the package id from the classes name
                    int lastDot = mainClassName.lastIndexOf('.');
                    if (lastDot >= 0) mainClassName = mainClassName.substring(lastDot+1);

                    String filename = dirname + ArtCom.getHostName() + '-' + mainClassName + '-' + formattedTimestamp;

                    try
                    {
                        PrintStream ps = new PrintStream(new FileOutputStream(filename));
                        ps.println(mainClassName+" is terminating on "+formattedTimestamp);
                        if (shutdownReasonS != null) ps.println(shutdownReasonS);
                        if (shutdownReasonT != null) {
                            ps.println(shutdownReasonT.toString());
                            shutdownReasonT.printStackTrace(ps);
                        }
                        ps.close();
                    }
                    catch (Exception e)
                    {
                        System.err.println("Failed to write logfile '"+filename+"' during shutdown.");
                    }
                } else {
                    System.err.println("Failed to create directory '"+dirname+"'. Can't log shutdown reason.");
                }
            }

            // Reason logging comes before this cleanup, and the progress file and temp files are
            // removed after it.
            LibArtCom.cleanup();

            // delete progress file
            if (ArtCom.getProgressFile() != null) {
                new File(ArtCom.getProgressFile()).delete();
            }

            cleanAllTempFiles();
        }
    } // ShutdownThread

    /**
     * Deletes the registered temp files, unless all temp files are to be kept.
     */
    public static void cleanAllTempFiles() {
        if (!allTempFilesPersistant) {
            synchronized (tempFiles) {
                int l = tempFiles.size();
                // Entries are deleted in reverse order of registration, so names created
                // inside a directory registered earlier go first. The exists() check skips
                // entries that were already removed together with their parent.
                for (int i=l-1; i>=0; i--) {
                    File f = (File)tempFiles.get(i);
                    if (f.exists()) {
                        deleteRecursivly(f);
                    }
                }
            }
        }
    }
} // ArtCom
