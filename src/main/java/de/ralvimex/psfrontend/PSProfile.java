/*
 * Holds one RIP processing profile as a typed key/value set and turns it into the parameter
 * dictionary handed to the PostScript RIP. Every persistent option lives in props_m, which
 * setDefault fills with the full default key set; getters and setters read and write single keys,
 * and load, store, create and destroy keep that set in an rc file inside a profile directory.
 * getParameterProperties combines the profile with a PSConfig into a fresh property set whose
 * values are already PostScript tokens. getParameterString, getFormattedParameterString and
 * getJawsCommandString render that set as a dictionary or a wrapper command line. The plugin list
 * and the proof flag are plain fields outside props_m, so store never writes them and equals
 * ignores them.
 */
package de.ralvimex.psfrontend;

import java.util.Enumeration;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ACProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides methods for processing PostScript profile files.
 * Profiles are directories within the configured profile path and contain
 * an rc file.
 */
public class PSProfile
{
    private static final String rcsID = "$Id: PSProfile.java,v 1.106 2017-03-09 14:49:18 dev Exp $";

    /**
     * Permission strings passed to ACFile.chmod: the first for directories made by create, the
     * second for every rc file written by store.
     */
    private static final String DIRPERMS = "777";
    private static final String FILEPERMS = "666";

    private static final double DOUBLE_0 = 0.0;
    /**
     * Points per inch and millimetres per inch; MMToPSPixel and the HWResolution calculation in
     * getParameterProperties combine them.
     */
    private static final double PSPOINT = 72.0;
    private static final double INCH_TO_MM = 25.4;

    /**
     * Platform separator used for every path join and trailing-separator check in this class.
     */
    private static final String SEP =
        System.getProperty("file.separator");
    private static final String BITSLIB =
        ArtCom.getBitslibPath();
    private static final String STARTFILE =
        BITSLIB + SEP +
        "examples"+SEP+"PostScript"+SEP+"tiger.ps";
    /**
     * Temporary directory used as the fallback for the font path and for the plugin directory when
     * no PluginsDir key is present.
     */
    private static final String INITDIR = ArtCom.getTempDirPath();

    /**
     * Default CMYK separation list; getParameterProperties compares the output color names and
     * order against this exact text to decide whether they need to be sent.
     */
    static final String SEPSEQ = "(Cyan) (Magenta) (Yellow) (Black)";

    /**
     * An empty font directory list still produces a FontSets array, written as "[  ]".
     */
    private static final String FONTDIRLIST = "";

    /**
     * Values of the CTLW key; they decide which HWResolution, output path, format and mode keys
     * getParameterProperties emits, and getCTLWMode maps them to the mode names below.
     */
    public static final int ALL_IN_CT        = 1;
    public static final int ALL_IN_CT_AHF    = 2;
    public static final int CTLW             = 3;
    public static final int ONLY_CT          = 4;
    public static final int ONLY_LW          = 5;
    public static final int ONLY_LW_BMP      = 6;
    public static final int ONLY_LWWITHIMAGE = 7;

    private static final String NAME_ALL_IN_CT = "AllInCT";
    private static final String NAME_CTLW      = "CTandLW";
    private static final String NAME_ONLY_CT   = "CTonly";
    private static final String NAME_ONLY_LW   = "LWonly";

    /**
     * Values of the FileExtension key; the default profile uses EXTENSION_PS.
     */
    public static final int EXTENSION_PS = 10;
    public static final int EXTENSION_PDF = 20;
    public static final int EXTENSION_PSPDF = 25;
    public static final int EXTENSION_ALL = 30;

    /**
     * Values of the OutputFormatListCT and OutputFormatListLW keys; both default to
     * OUTPUTFORMAT_STD.
     */
    public static final int OUTPUTFORMAT_ALL = 50;
    public static final int OUTPUTFORMAT_STD = 51;
    public static final int OUTPUTFORMAT_MORE = 52;
    public static final int OUTPUTFORMAT_EXO = 53;

    /**
     * CT and LW output format names; tif is the only format for which a compression is sent, and
     * atf, i2k and tif are the formats that allow an OutputBits setting.
     */
    public static final String OUTPUTFORMATAIF = "aif";
    public static final String OUTPUTFORMATAHF = "ahf";
    public static final String OUTPUTFORMATALF = "alf";
    public static final String OUTPUTFORMATATF = "atf";
    public static final String OUTPUTFORMATTIF = "tif";
    /**
     * Compression names stored under OutputCompressionCT; getParameterProperties drops some of
     * them depending on the output bit depth.
     */
    public static final String OUTPUTCOMPRESSION_CT_NONE    = "none";
    public static final String OUTPUTCOMPRESSION_CT_PACKBITS = "Packbits";
    public static final String OUTPUTCOMPRESSION_CT_LZW      = "LZW";
    public static final String OUTPUTCOMPRESSION_CT_CCITT3   = "CCITT3";
    public static final String OUTPUTCOMPRESSION_CT_CCITT4   = "CCITT4";

    public static final int ORIENTATION_0   = 0;
    public static final int ORIENTATION_90  = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_270 = 3;

    /**
     * Values of StdInputFormat; INPUT_ERROR, the default, makes getParameterProperties set
     * SeparationFallBack to /Error with UseFallBack true.
     */
    public static final int INPUT_COMPOSITE = 80;
    public static final int INPUT_SEPARATED = 81;
    public static final int INPUT_ERROR     = 82;

    /**
     * Values of OutputInto: separated output sets OutputSeparated, gray sets ProcessColorModel,
     * and full color sets neither key.
     */
    public static final int OUTPUTINTO_FULLCOLOR = 1000;
    public static final int OUTPUTINTO_SEPARATED = 2000;
    public static final int OUTPUTINTO_GRAY      = 3000;

    /**
     * PostScript procedures stored under RangeProc and emitted as SelectPage; each takes a page
     * number from the stack, the first discards it and accepts every page, the other two test it
     * modulo 2.
     */
    public static final String RANGEPROC_ALL = "{ pop true }";
    public static final String RANGEPROC_EVEN = "{ 2 mod 0 eq }";
    public static final String RANGEPROC_ODD = "{ 2 mod 0 eq not }";

    /**
     * RANGETYPE_ALL means no SelectPage key is emitted; any other value sends the stored RangeProc
     * as it is.
     */
    public static final int RANGETYPE_ALL = 0;
    public static final int RANGETYPE_EVEN = 1;
    public static final int RANGETYPE_ODD = 2;
    public static final int RANGETYPE_RANGE = 3;

    /**
     * An empty JobType is the default and is not emitted; the PackagePrinting value switches on
     * the isPackagePrinting branches of getParameterProperties.
     */
    public static final String JOBTYPE_NULL = "";
    public static final String JOBTYPE_PACKAGE_PRINTING = "PackagePrinting";

    /**
     * Defaults for the profile's own buffer size, which getParameterProperties only consults when
     * the config reports usePanelJaws.
     */
    private static final boolean USERIPTOTALBUFFERSIZE = false;
    private static final double  RIPTOTALBUFFERSIZE    = 24.0;

    private static final String  CPDCOSTCENTER       = "";
    private static final String  CPDEXCECUTIONTYPE   = "1";

    /**
     * Default epsilon emitted while blend detection is on; with it off, 0 is sent in its place.
     */
    private static final double  SPECIALBLENDEPSILON = 8.0;

    private static final double PREVIEWDPI = 30.0;

    /**
     * Fixed CT and LW resolutions sent as HWResolution on the Aprion version outside proof mode,
     * replacing the computed dpi.
     */
    private static final double APRIONRESOLUTIONCT = 150.0;
    private static final double APRIONRESOLUTIONLW = 604.0;

    /**
     * OutputBits 8 is the default and needs no halftone; any other value, when isOutputBitsEnabled
     * holds, makes getParameterProperties send OutputBits and a HalftoneDict.
     */
    public static final int OUTPUTBITSCT     = 8;
    public static final int OUTPUTBITSSCREEN = 1;

    public final static String HALFTONE_PROFILE_STANDARD = "Standard";

    /**
     * HandleRGB values; Ignore is the default and is never emitted, and getHandleRGB ranks Error
     * above WarnMe above ToBlack when merging the text and image settings.
     */
    public static final String HANDLERGBIGNORE   = "Ignore";
    public static final String HANDLERGBERROR    = "Error";
    public static final String HANDLERGBWARNME   = "WarnMe";
    public static final String HANDLERGBTOBLACK  = "ToBlack";

    /**
     * Kept outside props_m, so store never writes it and equals ignores it, while copy does carry
     * it over; getParameterProperties emits it inside a PlugIns array.
     */
    private String pluginsList_m;
    private String psRangeProc_m;
    /**
     * Proof mode is per-job state: it is not persisted, not copied by copy, and reset to false by
     * init.
     */
    private boolean proof_m;
    /**
     * Holds every persistent setting; each getter reads one key with a fallback and each setter
     * overwrites one key.
     */
    private ACProperties props_m = null;

    /**
     * Values for PDFVersionAllowed; the empty string stands for any version.
     */
    public final static String PDFVERSIONALL = "";
    public final static String PDFVERSION10 = "1.0";
    public final static String PDFVERSION11 = "1.1";
    public final static String PDFVERSION12 = "1.2";
    public final static String PDFVERSION13 = "1.3";
    public final static String PDFVERSION14 = "1.4";
    public final static String PDFVERSION15 = "1.5";
    public final static String PDFVERSION16 = "1.6";
    public final static String PDFVERSION17 = "1.7";

    // property keys

    private final static String PROPERTY_PDFVERSIONALLOWED = "PDFVersionAllowed";
    /**
     * getParameterProperties only emits the PDF version key when the stored value differs from
     * this empty default.
     */
    private final static String PROPERTY_PDFVERSIONALLOWED_DEFAULT = PDFVERSIONALL;

    /**
     * Builds a profile with the full default key set; the directory path only feeds the PluginsDir
     * default.
     */
    public PSProfile(String profileDirectoryPath)
    {
        init();
        setDefault(props_m, profileDirectoryPath);
    }

    /**
     * Copy constructor; proof starts false because copy does not take over the proof flag.
     */
    public PSProfile(PSProfile prof)
    {
        init();
        copy(prof);
    }

    /**
     * Must run before setDefault or copy, which both write into the props_m created here.
     */
    private void init()
    {
        setProof(false);
        setPluginsList("");
        props_m = new ACProperties();
    }

    /**
     * Writes every key that load will accept; load drops any key read from a file that is not set
     * here, so a new persistent option needs a default in this method.
     */
    private void setDefault(ACProperties props, String profileDirectoryPath)
    {
        // Appending the separator makes PluginsDir come out as the directory plus "plugins/", e.g.
        // "/p/Foo" gives "/p/Foo/plugins/"; the plugins suffix uses a literal '/'.
        if (!profileDirectoryPath.endsWith(SEP))
            profileDirectoryPath = profileDirectoryPath + SEP;

        props.setProperty("FileExtension", EXTENSION_PS);

        props.setProperty("OutputFormatCT", OUTPUTFORMATAIF);


        props.setProperty("OutputFormatLW", OUTPUTFORMATALF);

        props.setProperty("OutputCompressionCT", "none");

        props.setProperty("OutputFormatListCT", OUTPUTFORMAT_STD);
        props.setProperty("OutputFormatListLW", OUTPUTFORMAT_STD);

        props.setProperty("CTOutputPathFollowsInput", true);
        props.setProperty("LWOutputPathFollowsInput", true);
        props.setProperty("LWOutputPathFollowsCT", false);

        props.setProperty("Orientation", ORIENTATION_0);

        props.setProperty("TrickColorTransp", false);
        props.setProperty("TrickColorWhite", false);
        props.setProperty("TrickColorWhiteTransp", false);
        props.setProperty("BGColorWhiteTransp", false);

        props.setProperty("JobType", JOBTYPE_NULL);
        props.setProperty("BlendDetect", false);
        props.setProperty("BlackOverprint", false);
        props.setProperty("TrickBlackOverprint", false);
        props.setProperty("CompleteMissingChannels", false);
        props.setProperty("OrderSeparations", true);
        props.setProperty("MinLineWidth", false);
        props.setProperty("MinLineWidthValue", 0.1);

        props.setProperty("OutputInto", OUTPUTINTO_FULLCOLOR);
        props.setProperty("StdInputFormat", INPUT_ERROR);

        props.setProperty("UsePageSizeFileValues", true);
        props.setProperty("PageWidth", DOUBLE_0);
        props.setProperty("PageHeight", DOUBLE_0);
        props.setProperty("PageMoveRight", DOUBLE_0);
        props.setProperty("PageMoveUp", DOUBLE_0);
        props.setProperty("PageCut", DOUBLE_0);
        props.setProperty("PageWHSelected", false);
        props.setProperty("PageMoveSelected", false);
        props.setProperty("PageCutSelected", false);
        props.setProperty("PageRoundSelected", false);

        props.setProperty("Antialiasing", false);
        props.setProperty("AntialiasingThreshold", 0);
        props.setProperty("AntialiasingValue", DOUBLE_0);
        props.setProperty("AntialiasingNT", false);
        props.setProperty("AntialiasingValueNT", DOUBLE_0);
        props.setProperty("AntialiasingThresholdNT", 0);
        props.setProperty("AntialiasingFactor", 4);
        props.setProperty("AntialiasingValueAllChannels", false);

        props.setProperty("CTLW", ALL_IN_CT);
        props.setProperty("Resolution", 12d);
        props.setProperty("TFactor", 8);
        props.setProperty("OldTFactor", 8);
        props.setProperty("OPI", false);
        props.setProperty("Interpolate", false);
        props.setProperty("InterpolateValue", -1d);
        props.setProperty("Stencils", false);

        props.setProperty("ErrorSmoothPictures", false);
        props.setProperty("ComboSmoothIndex", 0);
        props.setProperty("ComboOverviewIndex", 0);
        props.setProperty("SmoothPicDPI", 80d);

        props.setProperty("ComboFontIndex", 0);
        props.setProperty("FontName", "Standard");
        props.setProperty("ErrorMissingFont", false);

        props.setProperty("PluginsDir", profileDirectoryPath+"plugins/");
        props.setProperty("SeparationSeq", SEPSEQ);

        props.setProperty("ConvertToCMYK", true);
        props.setProperty("KeepAllColors", true);
        props.setProperty("OutputSeparationColorNames", SEPSEQ);
        props.setProperty("OutputSeparationOrder", SEPSEQ);
        props.setProperty("FontPath", INITDIR);
        props.setProperty("FontDirList", FONTDIRLIST);

        props.setProperty("UseRIPTotalBufferSize", PSProfile.USERIPTOTALBUFFERSIZE);
        props.setProperty("RIPTotalBufferSize", PSProfile.RIPTOTALBUFFERSIZE);

        props.setProperty("CPDCostCenter", PSProfile.CPDCOSTCENTER);
        props.setProperty("CPDExecutionId", PSProfile.CPDEXCECUTIONTYPE);

        props.setProperty("SpecialBlendEpsilon", PSProfile.SPECIALBLENDEPSILON);

        props.setProperty("RangeOfPages", "");
        props.setProperty("RangeType", RANGETYPE_ALL);
        props.setProperty("RangeProc", RANGEPROC_ALL);

        props.setProperty("ProofModeWithPreviewImages", true);

        props.setProperty("AprionResolutionCT", PSProfile.APRIONRESOLUTIONCT);
        props.setProperty("AprionResolutionLW", PSProfile.APRIONRESOLUTIONLW);

        props.setProperty("OutputBits", PSProfile.OUTPUTBITSCT);
        props.setProperty("HalftoneProfileName", PSProfile.HALFTONE_PROFILE_STANDARD);

        props.setProperty("HandleRGB", PSProfile.HANDLERGBIGNORE);
        props.setProperty("HandleRGBImages", PSProfile.HANDLERGBIGNORE);
        props.setProperty("HandleRGBText", PSProfile.HANDLERGBIGNORE);

        props.setProperty("MirrorPrint", false);
        props.setProperty("NegativePrint", false);

        props.setProperty(PROPERTY_PDFVERSIONALLOWED, PROPERTY_PDFVERSIONALLOWED_DEFAULT);

    } // setDefault

    /**
     * Replaces this profile's settings with those of prof, key by key.
     */
    public void copy(PSProfile prof)
    {
        // Clearing first removes keys that this profile has and prof lacks, so the property sets
        // are equal afterwards.
        props_m.clear();
        for(Enumeration keys = prof.props_m.keys();
            keys.hasMoreElements(); )
        {
            String key = (String) keys.nextElement();
            // Values travel as their stored strings, so the typed getters on this profile see the
            // same text prof had.
            String val = prof.props_m.getProperty(key);
            props_m.setProperty(key, val);
        }
        // The plugin list lives outside props_m and is copied separately; proof_m is left
        // unchanged.
        setPluginsList(prof.getPluginsList());
    } // copy

    /**
     * Two profiles are equal when their property sets match; plugin list and proof flag take no
     * part, matching hashCode.
     */
    @Override
    public boolean equals(Object o)
    {
        if ((o == null) || !(o instanceof PSProfile))
        {
            return false;
        }

        PSProfile pro = (PSProfile)o;
        return props_m.equals(pro.props_m);
    } // equals

    @Override
    public int hashCode()
    {
        return props_m.hashCode();
    } // hashCode

    /**
     * Reads the profile's rc file, located through getCfgName, and then keeps only keys that the
     * default set also has.
     */
    public void load(String path) throws IOException
    {
        // A fresh default profile serves purely as the list of allowed keys; its empty path only
        // affects its own PluginsDir value.
        PSProfile defaultP = new PSProfile("");
        props_m.load(getCfgName(path));   // load the config file

        // remove all values from the config that are not in the default props
        for(Enumeration keys = props_m.keys();
            keys.hasMoreElements(); )
        {
            String key = (String) keys.nextElement();
            // Keys that setDefault never writes, including the workflow keys,
            // CaptureProductionData and PreviewDPI, are removed here, so such values do not
            // survive a load.
            if (!defaultP.props_m.containsKey(key))
              props_m.remove(key);
        }
    } // load

    /* load a properties file
     * @param props ACProperties The properties to fill with values
     * @param filename String The file to load
     */
    private static void loadProperties(ACProperties props, String filename)
        throws IOException
    {
        props.load(filename);
    }

    /**
     * Writes props_m to the rc file in the profile directory; the directory must already exist,
     * otherwise an IOException with the localized CreatePath message is thrown and nothing is
     * written.
     */
    public void store(String path) throws IOException
    {
        if (!exists(path)) // the dir must exist
        {
            String name = Filename.getName(path);
            throw new IOException(I18N.getMessage("PSProfile.CreatePath", new Object[]{path, name}));
        }

        String fn = getCfgName(path);
        props_m.store(fn, "Profile: "+path);
        // The rc file gets the FILEPERMS permissions after every write.
        ACFile.chmod(fn, FILEPERMS);
    } // store

    /**
     * Creates the profile directory with a plugins subdirectory filled from pluginPath, then
     * stores the rc file; for an existing directory creation and plugin copying are skipped and
     * only the store runs.
     */
    public void create(String path, String pluginPath) throws IOException
    {
        if (!exists(path)) // create the dir
        {
            String name = Filename.getName(path);
            File f = new File(path);
    	    // mkdir creates one level only, so the parent of path must already exist.
    	    if (!f.exists() && !f.mkdir())
    	        throw new IOException(I18N.getMessage("PSProfile.CreatePath",
                                                      new Object[]{path, name}));
            ACFile.chmod(path, DIRPERMS);
            // The plugins directory is recorded in PluginsDir before copying, so the rc file
            // written by store below points at it.
            String plugPath = makePluginPath(path);
    	    f = new File(plugPath);
    	    if (!f.exists() && !f.mkdir())
    	        throw new IOException(I18N.getMessage("PSProfile.CreatePath",
                                                      new Object[]{path, name}));
       	    ACFile.chmod(plugPath, DIRPERMS);
            setPluginPath(plugPath);
            // pluginPath is joined to file names directly, so it must end with a separator; a
            // failed copy leaves both directories in place.
            if (!copyPlugins(pluginPath, plugPath))
                throw new IOException(I18N.getMessage("PSProfile.CopyPlugins", new Object[]{name}));
        }
        // Runs in both cases; for a path that existed before, this is the only effect.
        store(path);
	}

	/**
	 * Appends the plugins subdirectory with the platform separator, e.g. "/p/Foo" gives
	 * "/p/Foo/plugins/".
	 */
	private String makePluginPath(String path)
	{
        if (!path.endsWith(SEP))
	        path = path + SEP;
	    return path + "plugins" + SEP;
    }

	/**
	 * Copies each regular file directly inside src into target, skipping subdirectories; any
	 * failure, including src not being listable, yields false instead of an exception. Both
	 * strings must end with a separator because names are appended directly.
	 */
	private boolean copyPlugins(String src, String target)
	{
        try
  	    {
    	    File dir = new File(src);
    	    String [] pluginList = dir.list(new ArtCom.FilenameFilterNoApple());
    	    // File.list returns null when src is not a directory or cannot be read; throwing here
    	    // routes that case to the false return.
    	    if (pluginList == null)
                throw new Exception();

            for (int i = 0; i < pluginList.length; i++)
            {
    	        File f = new File(src + pluginList[i]);
                if (f.isDirectory())
    	            continue;
    	        // copy the file byte by byte
    	        FileInputStream fin = new FileInputStream(src + pluginList[i]);
    	        FileOutputStream fout = new FileOutputStream(target + pluginList[i]);
                int c;
                // read returns one byte as 0..255 or -1 at end of stream, so the loop reproduces
                // the file byte for byte.
                while ((c = fin.read()) != -1)
                {
                    fout.write(c);
                }
                fout.close();
                fin.close();
    	    }
  	    }
  	    catch(Exception e)
  	    {
    	    return false;
  	    }
  	    return true;
	}

	/**
	 * Deletes the profile directory with all its content; a missing directory is a no-op and a
	 * failed removal becomes an IOException naming the profile.
	 */
	public void destroy(String path) throws IOException
	{
 	    if (!exists(path))
            return;
	    if (!removeDirectory(path, true))
	        throw new IOException(I18N.getMessage("PSProfile.Remove",
                                                  new Object[]{Filename.getName(path)}));
	}

	/**
	 * Removes path depth first, files and subdirectories before the directory itself. The first
	 * failure returns false, and whatever was deleted before it stays deleted.
	 */
	private boolean removeDirectory(String path, boolean recursive)
	{
        try
  	    {
    	    File dir = new File(path);
            // The separator is added after the File is built so that child names can be appended
            // directly below.
            if (!path.endsWith(SEP))
                path = path + SEP;
    	    String [] profiles = dir.list();
    	    if (profiles == null)
                throw new Exception();

    	    for (int i = 0; i < profiles.length; i++)
    	    {
                String name = path + profiles[i];
      	        File f = new File(name);

      	        if (f.isDirectory())
      	        {
        	        if (!removeDirectory(name, recursive))
          	            return false;
      	        }
      	        else if (!f.delete())
        	        return false;
    	    }

    	    // A directory can only be deleted once it is empty, which the loop above has brought
    	    // about.
    	    if (dir.delete())
      	        return true;
            else
      	        return false;
  	    }
  	    catch(Exception e)
  	    {
    	    return false;
  	    }
	}

	/**
	 * True for any existing file system entry, not only for directories.
	 */
	public boolean exists(String path)
	{
 	    File dir = new File(path);
 	    return dir.exists();
	}

	/**
	 * Builds the rc file path from the last path component: "/p/Foo" and "/p/Foo/" both give
	 * "/p/Foo/Foo.rc", and a bare "Foo" gives "Foo/Foo.rc".
	 */
	public String getCfgName(String path)
	{
        String name = path;
        // The trailing separator is dropped first, otherwise lastIndexOf would find it and the
        // extracted name would be empty.
        if (name.endsWith(SEP))
            name = name.substring(0, name.length()-1);
        name = name.substring(name.lastIndexOf(SEP)+1);

        if (!path.endsWith(SEP))
            path = path + SEP;

	    return path + name + ".rc";
	}

// Getter & Setter methods

    public void setProperties(ACProperties prop)
    {
        // Stores the given reference itself, so later changes through either handle affect this
        // profile.
        props_m = prop;
    }

    public ACProperties getProperties()
    {
        // Returns the live set, not a copy; writes through it change this profile.
        return props_m;
    }

    /**
     * Builds a new property set for one job from this profile and config. Most options are emitted
     * only when set away from the profile default, and each value is already formatted as a
     * PostScript token: names get a leading '/', lists are wrapped in brackets, and paths and
     * formats go through PSString. getParameterString writes the values out unchanged.
     */
    public ACProperties getParameterProperties(PSConfig config, String filename)
    {
        ACProperties props = new ACProperties();
        String s;

        // get the encoding of the filesystem
        String filenameEncoding = ArtCom.getFilenameEncoding();
        // Name and directory of the input file are encoded with the file system's encoding; the
        // directory also goes through getPath for NFS mapping.
        PSString inputFile = new PSString(Filename.getName (filename), filenameEncoding);
        props.setProperty("InputFile", inputFile.toString());
        String path = Filename.getPath(filename);
        PSString inputPath = new PSString(getPath(path, config), filenameEncoding);
        props.setProperty("InputPath", inputPath.toString());

        // Resolution is multiplied by millimetres per inch, e.g. the default 12 becomes 304.8; in
        // CTLW, ONLY_LW and ONLY_LWWITHIMAGE it is also multiplied by TFactor, 8 by default,
        // giving 2438.4.
        double dpi = getResolution() * INCH_TO_MM;
        if (getCTLW() == CTLW ||
            getCTLW() == ONLY_LW ||
            getCTLW() == ONLY_LWWITHIMAGE)
            dpi *= getTFactor();

        // the Aprion version uses its own CT and LW resolutions when not in proof mode
        if (config.isAprionVersion() && !isProof())
        {
            double rct = getAprionResolutionCT();
            double rlw = getAprionResolutionLW();

            // ONLY_LW_BMP matches none of these branches, so on this path no HWResolution key is
            // written for it.
            if (getCTLW() == CTLW)
            {
                s = "[" + String.valueOf(rlw) + " " + String.valueOf(rlw) + "]";
                props.setProperty("HWResolution", s);
                s = "[" + String.valueOf(rct) + " " + String.valueOf(rct) + "]";
                props.setProperty("AprionResolutionCT", s);
            }
            else if (getCTLW() == ONLY_CT ||
                     getCTLW() == ALL_IN_CT ||
                     getCTLW() == ALL_IN_CT_AHF)
            {
                s = "[" + String.valueOf(rct) + " " + String.valueOf(rct) + "]";
                props.setProperty("HWResolution", s);
            }
            else if (getCTLW() == ONLY_LW ||
                     getCTLW() == ONLY_LWWITHIMAGE)
            {
                s = "[" + String.valueOf(rlw) + " " + String.valueOf(rlw) + "]";
                props.setProperty("HWResolution", s);
            }
        }
        else
        {
            // The same value is used for x and y, e.g. "[304.8 304.8]".
            s = "[" + String.valueOf(dpi) + " " + String.valueOf(dpi) + "]";
            props.setProperty("HWResolution", s);
        }

        // CTLWMode is a PostScript name such as /CTonly; modes without their own name map to
        // /AllInCT.
        s = "/" + getCTLWMode(getCTLW());
        props.setProperty("CTLWMode", s);
        props.setProperty("TFactor", getTFactor());

        // Separated output is switched off only for composite input in proof mode; gray output
        // sets DeviceGray instead, and full color sets neither key.
        if (getOutputInto() == OUTPUTINTO_SEPARATED)
        {
            // separated output, except for proofing composite input
            if (getStdInputFormat() == INPUT_COMPOSITE &&
                    isProof())
            {
                props.setProperty("OutputSeparated", false);
            }
            else
                props.setProperty("OutputSeparated", true);
        }
        else if (getOutputInto() == OUTPUTINTO_GRAY)
        {
            // Set process color model to DeviceGray
            //
             props.setProperty("ProcessColorModel", "/DeviceGray");
        }


        // CT path and format are sent only in these modes; ONLY_LWWITHIMAGE gets its CT keys later
        // from the LW keys.
        if (getCTLW() == ALL_IN_CT     ||
            getCTLW() == ALL_IN_CT_AHF ||
            getCTLW() == CTLW          ||
            getCTLW() == ONLY_CT)
        {
                PSString outputPathCT = new PSString(getPath(config.getOutputPathCT(), config));

                props.setProperty("OutputPathCT", outputPathCT.toString());
            String format;
            // Package printing into full color always uses the atf CT format, whatever format is
            // stored.
            if (isPackagePrinting() && getOutputInto() == OUTPUTINTO_FULLCOLOR)
                format = OUTPUTFORMATATF;
            else
                format = getOutputFormatCT();

            PSString outputFormatCT = new PSString(format);
            props.setProperty("OutputFormatCT", outputFormatCT.toString());
        }
        // LW output path and format only for the LW modes
        if (config.getApplicationType() == PSConfig.AT_OFFSET &&
            (getCTLW() == ONLY_LW     ||
             getCTLW() == ONLY_LW_BMP ||
             getCTLW() == CTLW        ||
             getCTLW() == ONLY_LWWITHIMAGE))
        {
                PSString outputPathLW = new PSString(getPath(config.getOutputPathLW(), config));
            props.setProperty("OutputPathLW", outputPathLW.toString());
            PSString outputFormatLW = new PSString(getOutputFormatLW());
            props.setProperty("OutputFormatLW", outputFormatLW.toString());

        }

        // Compression is passed only for tif CT output. With 8 bits only Packbits and LZW remain,
        // with other depths everything except CCITT4; e.g. 1-bit CCITT3 is sent while 8-bit CCITT3
        // is emptied, and an emptied value writes no key.
        if (getOutputFormatCT().equals(OUTPUTFORMATTIF))
        {
            String compress = getOutputCompressionCT();
	        if (getOutputBits() == OUTPUTBITSCT)
	        {
	            if (compress.equals(OUTPUTCOMPRESSION_CT_CCITT3) ||
	                compress.equals(OUTPUTCOMPRESSION_CT_CCITT4) ||
	                compress.equals(OUTPUTCOMPRESSION_CT_NONE))
	            {
	                compress = "";
	            }
	        }
	        else
	        {
	            if (compress.equals(OUTPUTCOMPRESSION_CT_CCITT4))
	            {
	                compress = "";
	            }
	        }

	        if (compress.length() > 0)
	        {
		  	  PSString outputCompressionCT = new PSString(compress);
		  	  props.setProperty("OutputCompressionCT", outputCompressionCT.toString());

	        }
        }

        // Antialiasing is not sent for ONLY_LWWITHIMAGE even when it is enabled.
        if (isAntiaActive() && getCTLW() != ONLY_LWWITHIMAGE)
        {
            props.setProperty("Antialiasing", true);
            props.setProperty("AntialiasingFactor", getAntiaFactor());

            String value;
            // With the all-channels flag the value becomes a one-element array such as "[ 0.5 ]",
            // otherwise a plain number.
            if (getAntiaValueAllChannels())
                value = "[ "+getAntiaValue()+" ]";
            else
                value = String.valueOf(getAntiaValue());
            props.setProperty("AntialiasingValue", value);

            double threshold = getAntiaThreshold();
            // percent to 0..255
            int t = (int)(2.55 * threshold + 0.5);
            if (t < -255)
              t = 256;
            value = String.valueOf(t);

            props.setProperty("AntialiasingThreshold", value);

            // The NT values are added only when NT antialiasing is on and PSConfig.useAPPE holds,
            // using the same percent conversion.
            if (isAntiaActiveNT() && PSConfig.useAPPE())
            {
                value = String.valueOf(getAntiaValueNT());
                props.setProperty("AntialiasingValueNT", value);

                double thresholdNT = getAntiaThresholdNT();
                t = (int)(2.55 * thresholdNT + 0.5);
                if (t < -255)
                  t = 256;
                value = String.valueOf(t);
                props.setProperty("AntialiasingThresholdNT", value);
            }
        }
        // A non-empty job type becomes a PostScript name, e.g. "/PackagePrinting".
        if (!getJobType().equals(""))
        {
            s = "/" + getJobType();
            props.setProperty("JobType", s);
        }
        // The key is always sent; 0 stands for blend detection off.
        if (isBlendDetect())
        {
            props.setProperty("SpecialBlendEpsilon", getSpecialBlendEpsilon());
        }
        else
        {
            props.setProperty("SpecialBlendEpsilon", 0d);
        }
        if (isBlackOverprint())
        {
            props.setProperty("OverprintBlack", true);
        }

        // Filling up missing plates needs the offset application type and input that is not
        // composite.
        if (config.getApplicationType() == PSConfig.AT_OFFSET &&
            getStdInputFormat() != INPUT_COMPOSITE && isCompleteMissingChannels())
        {
            props.setProperty("FillUpOffsetPlates", true);
        }
	    // Only non-composite input into full color output is affected; package printing forces
	    // OrderSeparations off whatever the stored flag says, and the custom order block below may
	    // write it again as a string.
	    if ((getStdInputFormat() != INPUT_COMPOSITE) && (getOutputInto() == OUTPUTINTO_FULLCOLOR))
	    {
	        if (isPackagePrinting() || !isOrderSeparations())
                props.setProperty("OrderSeparations", false);
	    }
        if (isMinLineWidth())
        {
            props.setProperty("MiniLineWidth", true);
            // Converted from millimetres to points, e.g. the default 0.1 becomes about 0.2835.
            props.setProperty("MiniLineWidthValue", MMToPSPixel(getMinLineWidthValue()));
        }
    	// Each input format selects a fallback name; only the unset INPUT_ERROR format enables the
    	// fallback, which uses the separation sequence as an array.
    	if (getStdInputFormat() == INPUT_COMPOSITE)
    	{
            props.setProperty("SeparationFallBack", "/Composite");
            props.setProperty("UseFallBack", "false");
    	}
    	else if (getStdInputFormat() == INPUT_SEPARATED)
    	{
            props.setProperty("SeparationFallBack", "/Separated");
            props.setProperty("UseFallBack", "false");
    	}
    	else
    	{
      	    props.setProperty("SeparationFallBack", "/Error");
      	    props.setProperty("UseFallBack", "true");
    	}
        // e.g. the default sequence yields "[(Cyan) (Magenta) (Yellow) (Black) ]".
        props.setProperty("FallBackSeparationOrder", "[" + getSeparationSeq() + " ]");

        // && binds before ||, so this reads: (package printing or no CMYK conversion) and input
        // not separated and (separated output or package printing or atf CT format in ALL_IN_CT or
        // ONLY_CT mode).
        if ((isPackagePrinting() || isConvertToCMYK() == false) &&
            (getStdInputFormat()      != INPUT_SEPARATED) &&
            (getOutputInto()          == OUTPUTINTO_SEPARATED || isPackagePrinting() ||
             getOutputFormatCT().equals(OUTPUTFORMATATF) &&
             (getCTLW()               == ALL_IN_CT || getCTLW()              == ONLY_CT)))
        {
            // Custom color names and order are sent when neither package printing nor
            // keep-all-colors is set, or in proof mode; otherwise both keys are sent as null.
            if (!isPackagePrinting() && !isKeepAllColors() || isProof())
            {
                // A value equal to the default CMYK list after trimming is left out; a custom
                // order also switches OrderSeparations off.
                if (!getOutputSeparationColorNames().trim().equals("(Cyan) (Magenta) (Yellow) (Black)")) {
                    props.setProperty("OutputSeparationColorNames", "[" + getOutputSeparationColorNames() + " ]");
                }

                if (!getOutputSeparationOrder().trim().equals("(Cyan) (Magenta) (Yellow) (Black)")) {
                    props.setProperty("OrderSeparations", "false");
                    props.setProperty("OutputSeparationOrder", "[" + getOutputSeparationOrder() + " ]");
                }
            }
            else
            {
                props.setProperty(
                   "OutputSeparationColorNames", "null");
                props.setProperty(
                   "OutputSeparationOrder", "null");
            }
        }
        // Only non-zero orientations are sent.
        if (getOrientation() != ORIENTATION_0)
        {
            props.setProperty("Orientation", getOrientation());
        }
        if (isPageSizeRoundSelected())
        {
            props.setProperty("RoundPageSz", true);
        }

        // Page size, offset and cut are sent only when the file's own values are not used, each
        // behind its own selection flag; sizes go from millimetres to points, e.g. 210 by 297
        // gives about 595.28 by 841.89.
        if (!isPageSizeUseFileValues())
        {
            if (isPageSizeWHSelected())
            {
                s = "[ " + MMToPSPixel(getPageSizeWidth()) + " " + MMToPSPixel(getPageSizeHeight()) + " ]";
                props.setProperty("PageSize", s);
            }
            if (isPageSizeMoveSelected())
            {
                s = "[" + MMToPSPixel(getPageSizeMoveRight()) + " " +
                       MMToPSPixel(getPageSizeMoveUp()) + " ]";
                props.setProperty("PageOffset", s);
            }
            if (isPageSizeCutSelected())
            {
                props.setProperty("Cut2Up", true);
                // The overlap is passed as stored, without unit conversion.
                props.setProperty("Cut2UpOverlap", getPageSizeCut());
            }
        }
        if (isInterpolate())
        {
            props.setProperty("InterpolateAllImages", true);
            // Values outside 0..1, such as the default -1, leave the InterpolateValue key out
            // while InterpolateAllImages is still sent.
            if (getInterpolateValue() >= 0.0 && getInterpolateValue() <= 1.0)
            {
                props.setProperty("InterpolateValue", getInterpolateValue());
            }
        }
        if (isErrorSmoothPic())
        {
            props.setProperty("LowResImageError", true);
        }
        // The low-resolution threshold is always sent, 80 by default.
        props.setProperty("LowResThreshold", getSmoothPicDPI());
        if (!isErrorMissingFont())
        {
            // Only the disabled case is sent.
            props.setProperty("FontReplaceError", false);
        }
        // Font sets and plugins always go out as arrays; empty lists give "[  ]".
        s = "[ " + getFontDirList() +" ]";
        props.setProperty("FontSets", s);

        s = "[ " + getPluginsList() + " ]";
        props.setProperty("PlugIns", s);

        // With usePanelJaws the profile's own buffer setting decides; otherwise the config's
        // setting does.
        if (config.usePanelJaws())
        {
          if (useRIPTotalBufferSize())
          {
            props.setProperty(
                "TotalBufferSize", getRIPTotalBufferSize());
          }
        }
        else if (config.useRIPTotalBufferSize())
        {
          props.setProperty(
              "TotalBufferSize", config.getRIPTotalBufferSize());
        }

        // White and background transparency are only sent in the two LW-only modes.
        if (getCTLW() == ONLY_LW || getCTLW() == ONLY_LWWITHIMAGE)
        {
            if (isTrickColorWhiteTransp())
            {
                props.setProperty("LWWhiteBecomesTransparent", true);
            }
            if (isBGColorWhiteTransp())
            {
                props.setProperty("LWBackgroundBecomesTransparent", true);
            }
        }
        // The stored RangeProc is sent as it is; RangeType only decides whether it is sent, so
        // both keys must be kept in step by the caller.
        if (getRangeType() != RANGETYPE_ALL)
        {
            props.setProperty("SelectPage", getPSRangeProc());
        }
        if (isProof())
        {
            props.setProperty("ProofMode", true);
        }
        if (!isProofWithPreviewImages())
        {
            props.setProperty("ProofModeWithPreviewImages", false);
        }
        // OutputBits and a halftone are only sent when isOutputBitsEnabled holds and the bit depth
        // is not the default 8.
        if (isOutputBitsEnabled())
        {
            if (getOutputBits() != PSProfile.OUTPUTBITSCT) // 8-bit is default
            {
                props.setProperty("OutputBits", getOutputBits());
                if (config.useLongSepNamesWhileScreening())
                {
                    props.setProperty("OutputFileNameLongSepName", true);
                }

                // HalftoneDict holds the halftone profile selected for this job

                try
                {
                    // An unknown halftone profile name falls back to Standard with a warning; any
                    // exception while reading the halftone models is reported as a fatal error.
                    String halftoneProfileName = getHalftoneProfileName();
                    String halftonedir = config.getHalftonePath();
                    HalftoneProfilesModel hpm =
                        HalftoneProfilesModel.getInstance(new File(halftonedir));
                    HalftoneModelType5 ht = hpm.getModel(halftoneProfileName);
                    if (ht == null)
                    {
                            ErrorManager.showError("Could not get Halftone "+halftoneProfileName+" use Standard",ErrorManager.WARNING);
                            ht = hpm.getModel(PSProfile.HALFTONE_PROFILE_STANDARD);
                    }

                    props.setProperty("HalftoneDict", ht.getAsDict(false).toString());
                }
                catch (Exception e)
                {
                    ErrorManager.showError("Could not get HalftoneDict", ErrorManager.FATAL_EXIT, e);
                }
            }
        } // end if isOutputBitsEnabled

        if (isMirrorPrint())
        {
            props.setProperty("MirrorPrint", true);
        }
        // Negative printing is sent only in ALL_IN_CT mode.
        if (isNegativePrint() && (getCTLW() == ALL_IN_CT))
        {
            props.setProperty("NegativePrint", true);
        }
        // getHandleRGB merges the text and image settings, so a profile with only one of them set
        // still yields a HandleRGB key.
        if (!getHandleRGB().equals(PSProfile.HANDLERGBIGNORE))
        {
            props.setProperty("HandleRGB", "/"+getHandleRGB());
        }
        if (!getHandleRGBImages().equals(PSProfile.HANDLERGBIGNORE))
        {
            props.setProperty("HandleRGBImages", "/"+getHandleRGBImages());
        }
        if (!getHandleRGBText().equals(PSProfile.HANDLERGBIGNORE))
        {
            props.setProperty("HandleRGBText", "/"+getHandleRGBText());
        }

        // LW with image is rendered as all in CT with the LW output settings moved to CT
        if (getCTLW() == ONLY_LWWITHIMAGE)
        {
            // Runs after the LW keys have been written: the job is rendered in AllInCT mode, each
            // LW output key that is present is moved to its CT name and removed, and the CT format
            // becomes alf.
            props.setProperty("CTLWMode", "/"+getCTLWMode(ALL_IN_CT));
            props.setProperty("ChannelDepthLW", 7);
            if (props.getProperty("OutputCommandLW") != null)
            {
                props.setProperty("OutputCommandCT", props.getProperty("OutputCommandLW"));
                props.remove("OutputCommandLW");
            }
            if (props.getProperty("OutputPathLW") != null)
            {
                props.setProperty("OutputPathCT", props.getProperty("OutputPathLW"));
                props.remove("OutputPathLW");
            }
            if (props.getProperty("OutputPostCommandLW") != null)
            {
                props.setProperty("OutputPostCommandCT", props.getProperty("OutputPostCommandLW"));
                props.remove("OutputPostCommandLW");
            }
		    PSString outputFormatCT = new PSString(OUTPUTFORMATALF);
		    props.setProperty("OutputFormatCT", outputFormatCT.toString());
            // Removing the LW format leaves only CT output keys for this mode.
            props.remove("OutputFormatLW");
        }

        // Only a restricted PDF version is sent.
        if (!getPDFVersionAllowed().equals(PSProfile.PROPERTY_PDFVERSIONALLOWED_DEFAULT))
        {
            PSString pdfVersionAllowed = new PSString(getPDFVersionAllowed());
            props.setProperty(PSProfile.PROPERTY_PDFVERSIONALLOWED, pdfVersionAllowed.toString());
        }

        return props;

    }

    /**
     * Linear map of s from [a1,a2] to [b1,b2], e.g. 50 from [0,100] to [0,255] gives 127.5; equal
     * a1 and a2 divide by zero.
     */
    private double mapRange(double a1, double a2, double b1, double b2, double s)
    {
        return b1 + ((s - a1)*(b2 - b1) / (a2 - a1));
    }
    /**
     * Radians to degrees, e.g. PI gives 180.
     */
    private double deg(double r)
    {
        return ((r / Math.PI) * 180);
    }
    /**
     * Degrees to radians, e.g. 90 gives PI/2.
     */
    private double rad(double d)
    {
        return ((d / 180) * Math.PI);
    }

    /**
     * Renders the parameter set as one PostScript dictionary, e.g. "<< /TFactor 8  >>"; values are
     * written raw, so they must already be valid tokens, and key order follows the property
     * enumeration.
     */
    public String getParameterString(PSConfig config, String filename)
    {
        String dictionary = "<< ";
        ACProperties props = getParameterProperties(config, filename);
        for (Enumeration keys = props.keys();
             keys.hasMoreElements(); )
        {
            String key = (String) keys.nextElement();
            dictionary += "/" + key + " " + props.getProperty(key) + " ";
        }
        dictionary += " >>";
        return dictionary;
    }

    /**
     * Same entries as getParameterString, preceded by a heading line and with one key per line.
     */
    public String getFormattedParameterString(PSConfig config, String filename)  {
        String newLine = System.getProperty("line.separator");

        String dictionary = newLine;

        dictionary += "----- Parameter Dictionary for Jaws -----";

        dictionary += newLine + "<<" + newLine;
        ACProperties props = getParameterProperties(config, filename);

        for (Enumeration keys = props.keys();
             keys.hasMoreElements(); )
        {
        String key = (String) keys.nextElement();

        String val = props.getProperty(key);
            dictionary += "/" + key + " " + val
                + newLine;
        }
        dictionary += ">>";
        return dictionary;
    }

    /**
     * Builds the wrapper command: command, options and the dictionary in single quotes, e.g. "cmd
     * opts '<< ... >>' ".
     */
    public String getJawsCommandString(PSConfig config, String filename) {

        String cmd = PSConfig.getRipWrapperCommand();
        String opt = PSConfig.getRipWrapperOptions();
        String s = cmd + ' ' + opt + " \'";
        String str = getParameterString(config, filename);
        // Newlines inside values are flattened so the quoted dictionary stays on one command line.
        str = str.replace('\n', ' ');
        s += str;
        s += "\' ";
        return s;
    }

    public void setProof(boolean proof) { proof_m = proof; }
    public boolean isProof() { return proof_m; }

    /**
     * Maps a path to its NFS form when config.useNFSPath holds; otherwise returns it unchanged.
     */
    private String getPath(String path, PSConfig config)
    {
        String newValue = path;

        if (!config.useNFSPath())
        {
            return newValue;
        }

        PSTrace.traceln("changing path: " + newValue + " => ");
        // strip the file server prefix if in path
        if (newValue.startsWith("/nfs/riphost.example") ||
            newValue.startsWith("/net/riphost.example"))
        {
            // The fixed server prefix is 20 characters long, so only the part after it remains,
            // e.g. that prefix followed by "/jobs" gives "/jobs".
            newValue = newValue.substring(20);
        }
        else if (newValue.startsWith("/nfs") ||
            newValue.startsWith("/net"))
        {
              // Other /nfs or /net paths count as already in NFS form and stay unchanged.
              ;// do nothing here
        }
        // insert the hostname in path (if not here)
        else
        {
            PSTrace.traceln("try to get hostname ...");
            // Local paths get the host name inserted, e.g. "/jobs/in" on host "rip1" becomes
            // "/nfs/rip1/jobs/in"; a relative "jobs/in" gives the same result.
            if (newValue.startsWith(SEP))
                newValue = SEP + "nfs" + SEP +
                    ArtCom.getHostName() + newValue;
            else
                newValue = SEP +  "nfs" + SEP +
                    ArtCom.getHostName() + SEP+ newValue;
            PSTrace.traceln("hostname is " + ArtCom.getHostName());
        }

        PSTrace.traceln(newValue);
        return newValue;
    }

    /**
     * Modes without their own name, namely ALL_IN_CT_AHF, ONLY_LW_BMP and unknown values, keep the
     * AllInCT default.
     */
    private String getCTLWMode(int mode)
    {
        String name = NAME_ALL_IN_CT;
        switch(mode)
        {
        case ONLY_CT:
            name = NAME_ONLY_CT;
            break;
        case ONLY_LW:
            name = NAME_ONLY_LW;
            break;
        case ALL_IN_CT:
        case ONLY_LWWITHIMAGE:
            name = NAME_ALL_IN_CT;
            break;
        case CTLW:
            name = NAME_CTLW;
            break;
        default: break;
        } // switch mode
        return name;
    } // getCTLWMode

    /**
     * Millimetres to points, mm times 72 over 25.4, e.g. 25.4 mm gives 72.
     */
    private double MMToPSPixel(double mm)
    {
        return mm * PSPOINT / INCH_TO_MM;
    }
    /**
     * Truncates toward zero to mfd decimals: 3.14159 with 2 gives 3.14 and -1.239 gives -1.23;
     * products beyond the int range are clamped by the int cast.
     */
    private double setFractionDigits(double value, int mfd)
    {
        int factor = 1;
        for (int i=0; i<mfd; i++)
          factor *= 10;
        int v = (int) (value * factor);
        return ((double)v) / factor;
    }

    /**
     * Each setter overwrites a single key in props_m; nothing is written to disk until store runs.
     */
    public void setFileExtension(int type)
    {
        props_m.setProperty("FileExtension", type);
    }
    public void setOutputFormatCT(String s)
    {
        props_m.setProperty("OutputFormatCT", s);
    }
    public void setOutputFormatLW(String s)
    {
        props_m.setProperty("OutputFormatLW", s);
    }
    public void setOutputCompressionCT(String s)
    {
        props_m.setProperty("OutputCompressionCT", s);
    }
    public void setOutputFormatListCT(int l)
    {
        props_m.setProperty("OutputFormatListCT", l);
    }
    public void setOutputFormatListLW(int l)
    {
        props_m.setProperty("OutputFormatListLW", l);
    }
    public void setOutputPathCTFollowsIn(boolean b)
    {
        props_m.setProperty("CTOutputPathFollowsInput", b);
    }
    public void setOutputPathLWFollowsIn(boolean b)
    {
        props_m.setProperty("LWOutputPathFollowsInput", b);
    }
    public void setOutputPathLWFollowsCT(boolean b)
    {
        props_m.setProperty("LWOutputPathFollowsCT", b);
    }
    public void setOrientation(int or)
    {
        props_m.setProperty("Orientation", or);
    }
    public void setTrickColorTransp(boolean b)
    {
        props_m.setProperty("TrickColorTransp", b);
    }
    public void setTrickColorWhite(boolean b)
    {
        props_m.setProperty("TrickColorWhite", b);
    }
    public void setTrickColorWhiteTransp(boolean b)
    {
        props_m.setProperty("TrickColorWhiteTransp", b);
    }
    public void setBGColorWhiteTransp(boolean b)
    {
        props_m.setProperty("BGColorWhiteTransp", b);
    }

    public void setJobType(String jobType)
    {
        props_m.setProperty("JobType", jobType);
    }

    public void setBlendDetect(boolean set)
    {
        props_m.setProperty("BlendDetect", set);
    }
    public void setBlackOverprint(boolean set)
    {
        props_m.setProperty("BlackOverprint", set);
    }
    public void setTrickBlackOverprint(boolean set)
    {
        props_m.setProperty("TrickBlackOverprint", set);
    }
    public void setCompleteMissingChannels(boolean set)
    {
        props_m.setProperty("CompleteMissingChannels", set);
    }
    public void setOrderSeparations(boolean set)
    {
        props_m.setProperty("OrderSeparations", set);
    }

    public void setMinLineWidth(boolean set)
    {
        props_m.setProperty("MinLineWidth", set);
    }
    public void setMinLineWidthValue(double value)
    {
        props_m.setProperty("MinLineWidthValue", value);
    }

    public void setOutputInto(int into)
    {
        props_m.setProperty("OutputInto", into);
    }
    public void setStdInputFormat(int in)
    {
        props_m.setProperty("StdInputFormat", in);
    }
    public void setPageSizeUseFileValues(boolean b)
    {
        props_m.setProperty("UsePageSizeFileValues", b);
    }
    public void setPageSizeWidth(double w)
    {
        props_m.setProperty("PageWidth", w);
    }
    public void setPageSizeHeight(double h)
    {
        props_m.setProperty("PageHeight", h);
    }
    public void setPageSizeMoveRight(double r)
    {
        props_m.setProperty("PageMoveRight", r);
    }
    public void setPageSizeMoveUp(double u)
    {
        props_m.setProperty("PageMoveUp", u);
    }
    public void setPageSizeCut(double c)
    {
        props_m.setProperty("PageCut", c);
    }
    public void setPageSizeWHSelected(boolean b)
    {
        props_m.setProperty("PageWHSelected", b);
    }
    public void setPageSizeMoveSelected(boolean b)
    {
        props_m.setProperty("PageMoveSelected", b);
    }
    public void setPageSizeCutSelected(boolean b)
    {
        props_m.setProperty("PageCutSelected", b);
    }
    public void setPageSizeRoundSelected(boolean b)
    {
        props_m.setProperty("PageRoundSelected", b);
    }
    public void setAntiaActive(boolean active)
    {
        props_m.setProperty("Antialiasing", active);
    }
    public void setAntiaActiveNT(boolean active)
    {
        props_m.setProperty("AntialiasingNT", active);
    }
    public void setAntiaValue(double val)
    {
        props_m.setProperty("AntialiasingValue", val);
    }
    public void setAntiaThreshold(double val)
    {
        props_m.setProperty("AntialiasingThreshold", val);
    }
    public void setAntiaValueNT(double val)
    {
        props_m.setProperty("AntialiasingValueNT", val);
    }
    public void setAntiaThresholdNT(double val)
    {
        props_m.setProperty("AntialiasingThresholdNT", val);
    }
    public void setAntiaFactor(int val)
    {
        props_m.setProperty("AntialiasingFactor", val);
    }
    public void setAntiaValueAllChannels(boolean val)
    {
        props_m.setProperty("AntialiasingValueAllChannels", val);
    }
    /**
     * The CTLW value steers HWResolution, CTLWMode, output keys and the execution string, so it
     * should be one of the CTLW constants.
     */
    public void setCTLW(int type)
    {
        props_m.setProperty("CTLW", type);
    }
    public void setResolution(double res)
    {
        props_m.setProperty("Resolution", res);
    }
    /**
     * TFactor is sent as its own key and also multiplies the dpi in CTLW, ONLY_LW and
     * ONLY_LWWITHIMAGE modes.
     */
    public void setTFactor(int f)
    {
        props_m.setProperty("TFactor", f);
    }
    public void setOldTFactor(int f)
    {
        props_m.setProperty("OldTFactor", f);
    }
    public void setOPI(boolean b)
    {
        props_m.setProperty("OPI", b);
    }
    public void setInterpolate(boolean b)
    {
        props_m.setProperty("Interpolate", b);
    }
    public void setInterpolateValue(double val)
    {
        props_m.setProperty("InterpolateValue", val);
    }
    public void setStencils(boolean b)
    {
        props_m.setProperty("Stencils", b);
    }
    public void setErrorSmoothPic(boolean b)
    {
        props_m.setProperty("ErrorSmoothPictures", b);
    }
    public void setComboSmoothIndex(int i)
    {
        props_m.setProperty("ComboSmoothIndex", i);
    }
    public void setComboOverviewIndex(int i)
    {
        props_m.setProperty("ComboOverviewIndex", i);
    }
    public void setSmoothPicDPI(double d)
    {
        props_m.setProperty("SmoothPicDPI", d);
    }
    public void setComboFontIndex(int i)
    {
        props_m.setProperty("ComboFontIndex", i);
    }
    public void setFontName(String fontname)
    {
        props_m.setProperty("FontName", fontname);
    }
    public void setErrorMissingFont(boolean b)
    {
        props_m.setProperty("ErrorMissingFont", b);
    }

    /**
     * Sets all three RGB keys, so a later getHandleRGB returns this value directly unless it is
     * Ignore.
     */
    public void setHandleRGB(String opt)
    {
        props_m.setProperty("HandleRGB", opt);
        props_m.setProperty("HandleRGBText", opt);
        props_m.setProperty("HandleRGBImages", opt);
    }

    public void setHandleRGBText(String opt)
    {
        props_m.setProperty("HandleRGBText", opt);
    }

    public void setHandleRGBImages(String opt)
    {
        props_m.setProperty("HandleRGBImages", opt);
    }

    /**
     * Normalizes to a trailing separator so file names can be appended directly.
     */
    protected void setPluginPath(String path)
    {
        if (!path.endsWith(SEP))
          path = path + SEP;
        props_m.setProperty("PluginsDir", path);
    }

    public void setSeparationSeq(String seq)
    {
        props_m.setProperty("SeparationSeq", seq);
    }

    public void setConvertToCMYK(boolean b)
    {
        props_m.setProperty("ConvertToCMYK", b);
    }

    public void setKeepAllColors(boolean b)
    {
        props_m.setProperty("KeepAllColors", b);
    }

    public void setOutputSeparationColorNames(String seq)
    {
        props_m.setProperty("OutputSeparationColorNames", seq);
    }
    public void setOutputSeparationOrder(String seq)
    {
        props_m.setProperty("OutputSeparationOrder", seq);
    }
    public void setFontPath(String path)
    {
        if (!path.endsWith(SEP))
          path = path + SEP;
        // Normalized the same way as the plugin path, e.g. "/x/fonts" is stored as "/x/fonts/".
        props_m.setProperty("FontPath", path);
    }
    public void setFontDirList(String list)
    {
        props_m.setProperty("FontDirList", list);
    }
    public void setUseRIPTotalBufferSize(boolean b)
    {
        props_m.setProperty("UseRIPTotalBufferSize", b);
    }
    public void setRIPTotalBufferSize(double megabyte)
    {
        props_m.setProperty("RIPTotalBufferSize", megabyte);
    }
    public void setCPDCostCenter(String val)
    {
        props_m.setProperty("CPDCostCenter", val);
    }
    public void setCPDExecutionId(String type)
    {
        props_m.setProperty("CPDExecutionId", type);
    } // setCPDExecutionId

    public void captureProductionData(boolean b)
    {
        // CaptureProductionData is not a default key, so store writes it but load drops it again.
        props_m.setProperty("CaptureProductionData", b);
    } // captureProductionData

    public void setSpecialBlendEpsilon(double epsilon)
    {
        props_m.setProperty("SpecialBlendEpsilon", epsilon);
    } // setSpecialBlendEpsilon

    public void setPluginsList(String plugins)
    {
        // Not part of props_m, so it is neither stored nor loaded with the rc file.
        pluginsList_m = plugins;
    }

    public void setRangeType(int type)
    {
        props_m.setProperty("RangeType", type);
    }
    public void setRangeOfPages(String range)
    {
        props_m.setProperty("RangeOfPages", range);
    }
    /**
     * Changing the procedure does not change RangeType; only a RangeType other than RANGETYPE_ALL
     * makes getParameterProperties send it.
     */
    public void setPSRangeProc(String proc)
    {
        props_m.setProperty("RangeProc", proc);
    }
    public void setProofWithPreviewImages(boolean b)
    {
        props_m.setProperty("ProofModeWithPreviewImages", b);
    } // setProofWithPreviewImages

    protected void setPreviewDPI(double dpi)
    {
        // PreviewDPI is not a default key either, so after a load getPreviewDPI falls back to 30.
        props_m.setProperty("PreviewDPI", dpi);
    } // setPreviewDPI

    public void setAprionResolutionCT(double r)
    {
        props_m.setProperty("AprionResolutionCT", r);
    }
    public void setAprionResolutionLW(double r)
    {
        props_m.setProperty("AprionResolutionLW", r);
    }
    public void setOutputBits(int outputbits)
    {
        props_m.setProperty("OutputBits", outputbits);
    } // setOutputBits

    public void setHalftoneProfileName(String halftoneProfileName)
    {
        props_m.setProperty("HalftoneProfileName", halftoneProfileName);
    } // setHalftoneProfileName

    public void setMirrorPrint(boolean mirrorPrint)
    {
        props_m.setProperty("MirrorPrint", mirrorPrint);
    } // setMirrorPrint

    public void setNegativePrint(boolean negativePrint)
    {
        props_m.setProperty("NegativePrint", negativePrint);
    }

    public void setPDFVersionAllowed(String pdfVersion)
    {
        props_m.setProperty(PROPERTY_PDFVERSIONALLOWED, pdfVersion);
    }

    public int getFileExtension()
    {
        // Each getter passes a fallback for an absent key; most match the values written by
        // setDefault.
        return props_m.getProperty("FileExtension", EXTENSION_PS);
    }
    public String getOutputFormatCT()
    {
        return props_m.getProperty("OutputFormatCT", OUTPUTFORMATAIF);
    }
    public String getOutputFormatLW()
    {
        return props_m.getProperty("OutputFormatLW", OUTPUTFORMATALF);
    }

    public String getOutputCompressionCT()
    {
        return props_m.getProperty("OutputCompressionCT", "none");
    }

    public int getOutputFormatListCT()
    {
        return props_m.getProperty("OutputFormatListCT", OUTPUTFORMAT_STD);
    }
    public int getOutputFormatListLW()
    {
        return props_m.getProperty("OutputFormatListLW", OUTPUTFORMAT_STD);
    }
    public boolean isOutputPathCTFollowsIn()
    {
        return props_m.getProperty("CTOutputPathFollowsInput", true);
    }
    public boolean isOutputPathLWFollowsIn()
    {
        return props_m.getProperty("LWOutputPathFollowsInput", true);
    }
    public boolean isOutputPathLWFollowsCT()
    {
        return props_m.getProperty("LWOutputPathFollowsCT", false);
    }
    public int getOrientation()
    {
        return props_m.getProperty("Orientation", ORIENTATION_0);
    }
    public boolean isTrickColorTransp()
    {
        return props_m.getProperty("TrickColorTransp", false);
    }
    public boolean isTrickColorWhite()
    {
        return props_m.getProperty("TrickColorWhite", false);
    }
    public boolean isTrickColorWhiteTransp()
    {
        return props_m.getProperty("TrickColorWhiteTransp", false);
    }
    public boolean isBGColorWhiteTransp()
    {
        return props_m.getProperty("BGColorWhiteTransp", false);
    }

    public String getJobType()
    {
        return props_m.getProperty("JobType", JOBTYPE_NULL);
    }
    public boolean isPackagePrinting()
    {
        // The comparison is exact and case-sensitive against "PackagePrinting".
        if(getJobType().equals(JOBTYPE_PACKAGE_PRINTING))
        {
            return true;
        }
        return false;
    }

    public boolean isBlendDetect()
    {
        return props_m.getProperty("BlendDetect", false);
    }
    public boolean isBlackOverprint()
    {
        return props_m.getProperty("BlackOverprint", false);
    }
    public boolean isTrickBlackOverprint()
    {
        return props_m.getProperty("TrickBlackOverprint", false);
    }
    public boolean isCompleteMissingChannels()
    {
        return props_m.getProperty("CompleteMissingChannels", false);
    }
    public boolean isOrderSeparations()
    {
        return props_m.getProperty("OrderSeparations", true);
    }

    public boolean isMinLineWidth()
    {
        return props_m.getProperty("MinLineWidth", false);
    }
    public double getMinLineWidthValue()
    {
        return props_m.getProperty("MinLineWidthValue", 0.1);
    }

    public int getOutputInto()
    {
        return props_m.getProperty("OutputInto", OUTPUTINTO_FULLCOLOR);
    }
    public int getStdInputFormat()
    {
        // The default INPUT_ERROR makes getParameterProperties enable the separation fallback.
        return props_m.getProperty("StdInputFormat", INPUT_ERROR);
    }
    public boolean isPageSizeUseFileValues()
    {
        return props_m.getProperty("UsePageSizeFileValues", true);
    }
    public double getPageSizeWidth()
    {
        return props_m.getProperty("PageWidth", DOUBLE_0);
    }
    public double getPageSizeHeight()
    {
        return props_m.getProperty("PageHeight", DOUBLE_0);
    }
    public double getPageSizeMoveRight()
    {
        return props_m.getProperty("PageMoveRight", DOUBLE_0);
    }
    public double getPageSizeMoveUp()
    {
        return props_m.getProperty("PageMoveUp", DOUBLE_0);
    }
    public double getPageSizeCut()
    {
        return props_m.getProperty("PageCut", DOUBLE_0);
    }
    public boolean isPageSizeWHSelected()
    {
        return props_m.getProperty("PageWHSelected", false);
    }
    public boolean isPageSizeMoveSelected()
    {
        return props_m.getProperty("PageMoveSelected", false);
    }
    public boolean isPageSizeCutSelected()
    {
        return props_m.getProperty("PageCutSelected", false);
    }
    public boolean isPageSizeRoundSelected()
    {
        return props_m.getProperty("PageRoundSelected", false);
    }
    public boolean isAntiaActive()
    {
        return props_m.getProperty("Antialiasing", false);
    }
    public double getAntiaValue()
    {
        return props_m.getProperty("AntialiasingValue", DOUBLE_0);
    }
    public double getAntiaThreshold()
    {
        return props_m.getProperty("AntialiasingThreshold", DOUBLE_0);
    }
    public boolean isAntiaActiveNT()
    {
        return props_m.getProperty("AntialiasingNT", false);
    }
    public double getAntiaValueNT()
    {
        return props_m.getProperty("AntialiasingValueNT", DOUBLE_0);
    }
    public double getAntiaThresholdNT()
    {
        return props_m.getProperty("AntialiasingThresholdNT", DOUBLE_0);
    }
    public int getAntiaFactor()
    {
        return props_m.getProperty("AntialiasingFactor", 4);
    }
    public boolean getAntiaValueAllChannels()
    {
        return props_m.getProperty("AntialiasingValueAllChannels", false);
    }
    public int getCTLW()
    {
        // Falls back to ALL_IN_CT, the same mode setDefault writes.
        return props_m.getProperty("CTLW", ALL_IN_CT);
    }
    public double getResolution()
    {
        return props_m.getProperty("Resolution", 12d);
    }
    public int getTFactor()
    {
        return props_m.getProperty("TFactor", 8);
    }
    public int getOldTFactor()
    {
        return props_m.getProperty("OldTFactor", 8);
    }
    public boolean isOPI()
    {
        return props_m.getProperty("OPI", false);
    }
    public boolean isInterpolate()
    {
        return props_m.getProperty("Interpolate", false);
    }
    public double getInterpolateValue()
    {
        return props_m.getProperty("InterpolateValue", -1d);
    }
    public boolean isStencils()
    {
        return props_m.getProperty("Stencils", false);
    }
    public boolean isErrorSmoothPic()
    {
        return props_m.getProperty("ErrorSmoothPictures", false);
    }
    public int getComboSmoothIndex()
    {
        return props_m.getProperty("ComboSmoothIndex", 0);
    }
    public int getComboOverviewIndex()
    {
        return props_m.getProperty("ComboOverviewIndex", 0);
    }
    public double getSmoothPicDPI()
    {
        return props_m.getProperty("SmoothPicDPI", 80d);
    }
    public int getComboFontIndex()
    {
        return props_m.getProperty("ComboFontIndex", 0);
    }
    public String getFontName()
    {
        return props_m.getProperty("FontName", "standard");
    }
    public boolean isErrorMissingFont()
    {
        return props_m.getProperty("ErrorMissingFont", false);
    }

    /**
     * Effective RGB handling: an explicit HandleRGB other than Ignore wins. Otherwise, if only one
     * of text and images is set it is used, and if both are set the stronger one wins in the order
     * Error, WarnMe, ToBlack, e.g. text WarnMe with images Error gives Error; other values keep
     * Ignore.
     */
    public String getHandleRGB()
    {
         String rgb = props_m.getProperty("HandleRGB", PSProfile.HANDLERGBIGNORE);
         if (rgb.equals(PSProfile.HANDLERGBIGNORE))
         {
                String rgbtext = props_m.getProperty("HandleRGBText", PSProfile.HANDLERGBIGNORE);
                String rgbimages = props_m.getProperty("HandleRGBImages", PSProfile.HANDLERGBIGNORE);

                if (rgbtext.equals(PSProfile.HANDLERGBIGNORE) || rgbimages.equals(PSProfile.HANDLERGBIGNORE))
                {
                    if (!rgbtext.equals(PSProfile.HANDLERGBIGNORE))
                        rgb = rgbtext;
                    else if (!rgbimages.equals(PSProfile.HANDLERGBIGNORE))
                        rgb = rgbimages;
                }
                else if (rgbtext.equals(PSProfile.HANDLERGBERROR) || rgbimages.equals(PSProfile.HANDLERGBERROR))
                    rgb = PSProfile.HANDLERGBERROR;
                else if (rgbtext.equals(PSProfile.HANDLERGBWARNME) || rgbimages.equals(PSProfile.HANDLERGBWARNME))
                    rgb = PSProfile.HANDLERGBWARNME;
                else if (rgbtext.equals(PSProfile.HANDLERGBTOBLACK) || rgbimages.equals(PSProfile.HANDLERGBTOBLACK))
                    rgb = PSProfile.HANDLERGBTOBLACK;
         }
         return rgb;
    }


    public String getHandleRGBText()
    {
        return props_m.getProperty("HandleRGBText", PSProfile.HANDLERGBIGNORE);
    }

    public String getHandleRGBImages()
    {
        return props_m.getProperty("HandleRGBImages", PSProfile.HANDLERGBIGNORE);
    }

    /**
     * Falls back to the temporary directory when PluginsDir is absent, and always ends with a
     * separator.
     */
    public String getPluginPath()
    {
        String path = props_m.getProperty("PluginsDir", INITDIR);
        if (!path.endsWith(SEP))
          path = path + SEP;
        return path;
    }

    public String getSeparationSeq()
    {
        return props_m.getProperty("SeparationSeq", SEPSEQ);
    }

    public boolean isConvertToCMYK()
    {
        return props_m.getProperty("ConvertToCMYK", true);
    }

    public boolean isKeepAllColors()
    {
        return props_m.getProperty("KeepAllColors", true);
    }

    public String getOutputSeparationColorNames()
    {
        return props_m.getProperty("OutputSeparationColorNames", SEPSEQ);
    }

    public String getOutputSeparationOrder()
    {
        return props_m.getProperty("OutputSeparationOrder", SEPSEQ);
    }
    public String getFontPath()
    {
        // Same fallback and separator rule as the plugin path.
        String path = props_m.getProperty("FontPath", INITDIR);
        if (!path.endsWith(SEP))
          path = path + SEP;
        return path;
    }
    public String getFontDirList()
    {
        return props_m.getProperty("FontDirList", FONTDIRLIST);
    }
    public boolean useRIPTotalBufferSize()
    {
        return props_m.getProperty("UseRIPTotalBufferSize", PSProfile.USERIPTOTALBUFFERSIZE);
    }
    public double getRIPTotalBufferSize()
    {
        return props_m.getProperty("RIPTotalBufferSize", PSProfile.RIPTOTALBUFFERSIZE);
    }
    public String getCPDCostCenter()
    {
        return props_m.getProperty("CPDCostCenter", PSProfile.CPDCOSTCENTER);
    }
    public String getCPDExecutionId()
    {
        return props_m.getProperty("CPDExecutionId", PSProfile.CPDEXCECUTIONTYPE);
    }   // getCPDExecutionId

    /**
     * Builds the production data execution string from the mode and the execution id, e.g.
     * ALL_IN_CT with the default id 1 gives "2 19.0 0 0 1"; ONLY_LW gives 19.1, ALL_IN_CT_AHF
     * 19.2, and other modes add no digit after "19.".
     */
    public String getCPDExecutionStr()
    {
        String s="";
        s = "2 19.";
        if ((getCTLW() == CTLW) ||
            (getCTLW() == ALL_IN_CT) ||
            (getCTLW() == ONLY_CT))
            s += "0";
        else if (getCTLW() == ONLY_LW)
            s += "1";
        else if (getCTLW() == ALL_IN_CT_AHF)
            s += "2";
        s += (" 0 0 " + getCPDExecutionId());
        return s;
    }

    public boolean captureProductionData()
    {
        return props_m.getProperty("CaptureProductionData", false);
    }   // captureProductionData


    public double getSpecialBlendEpsilon()
    {
        return props_m.getProperty("SpecialBlendEpsilon", PSProfile.SPECIALBLENDEPSILON);
    }   // getSpecialBlendEpsilon

    public String getPluginsList()
    {
        // May be the empty string set by init, which getParameterProperties turns into an empty
        // PlugIns array.
        return pluginsList_m;
    }

    public int getRangeType()
    {
        return props_m.getProperty("RangeType", RANGETYPE_ALL);
    }
    public String getRangeOfPages()
    {
        return props_m.getProperty("RangeOfPages", "");
    }
    public String getPSRangeProc()
    {
        return props_m.getProperty("RangeProc", RANGEPROC_ALL);
    }
    public boolean isProofWithPreviewImages()
    {
        return props_m.getProperty("ProofModeWithPreviewImages", true);
    } // isProofWithPreviewImages

    public double getPreviewDPI()
    {
        return props_m.getProperty("PreviewDPI", PREVIEWDPI);
    } // getPreviewDPI

    public double getAprionResolutionCT()
    {
        return props_m.getProperty("AprionResolutionCT", APRIONRESOLUTIONCT);
    }
    public double getAprionResolutionLW()
    {
        return props_m.getProperty("AprionResolutionLW", APRIONRESOLUTIONLW);
    }

    public int getOutputBits()
    {
        return props_m.getProperty("OutputBits", OUTPUTBITSCT);
    } // getOutputBits

    public String getHalftoneProfileName()
    {
        return props_m.getProperty("HalftoneProfileName", PSProfile.HALFTONE_PROFILE_STANDARD);
    } // getHalftoneProfileName

    public boolean isMirrorPrint()
    {
        return props_m.getProperty("MirrorPrint", false);
    }   // isMirrorPrint

    public boolean isNegativePrint()
    {
        return props_m.getProperty("NegativePrint", false);
    } // isNegativePrint

    public String getPDFVersionAllowed()
    {
        return props_m.getProperty(PROPERTY_PDFVERSIONALLOWED, PROPERTY_PDFVERSIONALLOWED_DEFAULT);
    }

    public void setWorkflowName(String name)
    {
        // The workflow keys are not in the default set, so store writes them but load removes them
        // from the file's values.
        props_m.setProperty("_WORKFLOW_", name);
    }

    public void setWorkflowDir(String dir)
    {
        props_m.setProperty("_AUTOFOLDER_", dir);
    }

    public void setWorkflowCreated(String date)
    {
        props_m.setProperty("_INSTALLTIME_", date);
    }

    public void setWorkflowLastModified(String lm)
    {
        props_m.setProperty("_MODIFYTIME_", lm);
    }

    public String getWorkflowName()
    {
        // "?" marks an unset workflow value in all four workflow getters.
        return props_m.getProperty("_WORKFLOW_", "?");
    }

    public String getWorkflowDir()
    {
        return props_m.getProperty("_AUTOFOLDER_", "?");
    }

    public String getWorkflowCreated()
    {
        return props_m.getProperty("_INSTALLTIME_", "?");
    }

    public String getWorkflowLastModified()
    {
        return props_m.getProperty("_MODIFYTIME_", "?");
    }

    /**
     * True only for separated output with CT format atf, i2k or tif, antialiasing off and
     * ALL_IN_CT mode; getParameterProperties sends OutputBits only then.
     */
    public boolean isOutputBitsEnabled()
    {
        String outFmtCT = getOutputFormatCT();
        return (getOutputInto() == OUTPUTINTO_SEPARATED &&
            (outFmtCT.equals(OUTPUTFORMATATF) ||
             outFmtCT.equals("i2k") ||
             outFmtCT.equals(OUTPUTFORMATTIF))) &&
            !isAntiaActive() &&
            getCTLW() == ALL_IN_CT /* only all in CT */;
    }

    /**
     * Uses the same tif test that getParameterProperties applies before sending a compression.
     */
    public boolean isOutputCompressionEnabled()
    {
        return getOutputFormatCT().equals(OUTPUTFORMATTIF);
    }
}
