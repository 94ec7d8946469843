/*
 * Holds one shared set of settings for the Adobe PDF Print Engine, kept in an rc file under the
 * custom path, and serves them through static getters. The shared instance is built and loaded
 * when the class is initialised. If loading fails, its values are written to the file instead.
 * Each key constant below gets a default value and a description in initDefaultValues and is read
 * by a getter of matching type. Saving writes a temporary file in the custom directory and renames
 * it over the rc file. getCache32Bit4GB is the only getter that writes back: it refreshes a cached
 * system check at most once a day and persists the result.
 */
package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.util.ACSysInfo;
import de.ralvimex.std.util.Configuration;

import java.io.File;
import java.io.IOException;

/**
 * This class contains the configuration of the Adobe PDF Print Engine (APPE).
 * The class is used by other classes to get the configuration parameters.
 * 
 * <p>
 * The values are read from the file APPEConfig.rc in the custom path. If the
 * file can not be read, the default configuration is saved there.
 * </p>
 * 
 * @see ArtCom
 * @see Configuration
 */
public class APPEConfig extends Configuration implements IACConstants
{
    /**
     * Key names as they appear in the rc file; keys are private unless other classes need to refer
     * to them directly.
     */
    private static final String OUTPUT_PROFILE_CMYK =
        "OutputProfileCMYK";

    private static final String OUTPUT_PROFILE_GRAY =
        "OutputProfileGray";

    private static final String IGNORE_ICC_GRAY =
        "IgnoreIccGray";

    private static final String IGNORE_ICC_CMYK =
        "IgnoreIccCMYK";

    private static final String IGNORE_ICC_RGB =
        "IgnoreIccRGB";

    private static final String RGB_GRAY_TO_BLACK =
        "RGBGrayToBlack";

    /**
     * Public so that callers can address this key through the Configuration API; the value is one
     * of Always, Never or Default according to its description.
     */
    public static final String CONVERT_TEXT_TO_OUTLINES = 
        "ConvertTextToOutlines";

    private static final String APPLY_BEST_EFFORT_FOR_FONT =
        "ApplyBestEffortForFont";

    private static final String IGNORE_ALL_NON_FATAL_ERRORS =
        "IgnoreAllNonFatalErrors";
    
    private static final String RENAME_ZAPF_DINGBATS = 
        "RenameZapfDingbatsIssue5893";

    /**
     * Read as a boolean, since its default is Boolean.FALSE rather than a string.
     */
    public static final String ENABLE_HALFTONE_FROM_PDF = 
        "EnableHalftoneFromPDF";
    
    private static final String APPE_VERSION = 
        "APPEVersion"; 
    
    private static final String DEBUG_LEVEL = 
        "DebugLevel"; 
    
    private static final String ACR_TRACE = 
        "ACRTrace"; 
    
    /**
     * Public key whose allowed values are the DEFAULT, ON, OFF and OFF_FOR_ARTPRO strings declared
     * below.
     */
    public static final String XOBJ_CACHE_MODE = 
        "XobjCacheMode"; 
    
    private static final String ACR_MAX_MEM_LIMIT = 
        "ACRMaxMemLimit"; 
    
    private static final String ACR_NUM_MTR_THREADS = 
        "ACRNumMTRThreads"; 
    
    private static final String ACR_NUM_MTB_THREADS = 
        "ACRNumMTBThreads"; 
    
    /**
     * Together with the timestamp key below, this forms a cache written back by getCache32Bit4GB
     * rather than a setting meant to be edited by hand.
     */
    private static final String CACHE_32BIT_4GB = 
        "Cache32Bit4GB"; 
    
    private static final String CACHE_32BIT_4GB_TIMESTAMP = 
        "Cache32Bit4GBTimestamp"; 
    
    
    /**
     * Value strings for XOBJ_CACHE_MODE; DEFAULT is also the default of APPE_VERSION.
     */
    public static final String DEFAULT = "Default";
    public static final String ON = "On";
    public static final String OFF = "Off";
    public static final String OFF_FOR_ARTPRO = "OffForArtPro";
    /**
     * Appended directly to the custom path to form the config pathname, and also used as the
     * suffix of the temporary file in save.
     */
    public static final String CONFIGFILE = "APPEConfig.rc";
    /**
     * Passed to the base constructor and returned by toString.
     */
    public static final String APPE = "Adobe PDF Print Engine (APPE)";
    
    /**
     * Created before the static block below runs, because static initialisers execute in textual
     * order; moving this line after the block would make config null there.
     */
    private static APPEConfig config = new APPEConfig();
    
    /**
     * Resolved lazily and then cached, so the pathname is fixed by the custom path at the first
     * call of getConfigFile.
     */
    private File configFile;
    
    static {
        // Only IOException is caught; any other exception from load escapes the class initialiser.
        // On an IOException the values held in memory are saved, so a file exists for later runs.
        try {
            config.load(getConfigPathname());
        }
        catch (IOException ioe) {
            // ignore and try save default config
            config.save();
        }
    }    
    

    /**
     * Builds an instance that is not loaded from disk; only the shared instance gets load called
     * on it.
     */
    public APPEConfig ()
    {
        super(APPE);
    }

    public static String getConfigPathname() {
        // Plain string concatenation, so the path is only valid if getCustomPath ends with a
        // separator.
        return ArtCom.getCustomPath() + CONFIGFILE;
    }
    
    public File getConfigFile() {
        // Created on first use; later calls return the same File even if the custom path changes.
        if (configFile == null)
            configFile = new File(getConfigPathname());
        return configFile;
    }
    
    public boolean isConfigWritable() {
        // If the rc file already exists as a regular file, its own write permission decides.
        // Otherwise a new file must be created, so the write permission of the custom directory
        // decides. That is false when the directory does not exist.
        File file = getConfigFile();
        if (file.isFile()) 
            return file.canWrite();
        File dir = new File(ArtCom.getCustomPath());
        return dir.canWrite();
    }
    
    public void save() {
        try {
            // The directory is created first so that the temporary file and the final rc file can
            // be placed in it.
            ACFile file = new ACFile(ArtCom.getCustomPath());
            file.mkDirRecursive();
            String customPath = ArtCom.getCustomPath();
            // The temporary file lies in the same custom directory as the target, so the rename
            // stays within one directory and the rc file is never left half written.
            File tempFile = ArtCom.getTempFile("-" + CONFIGFILE, this, false, customPath);
            // Stores the shared instance config, not this, into the temporary file.
            config.store(tempFile.getAbsolutePath());
            // If the rename fails, the temporary file is removed so it does not pile up, and the
            // failure is turned into an IOException for the handler below.
            if (!tempFile.renameTo(getConfigFile())) {
                tempFile.delete();
                throw new IOException("Can not rename " + tempFile + " to " + getConfigFile());
            }
        } catch (IOException e) {
            // Every IOException from creating, writing or renaming ends here and is reported
            // through ErrorManager with the FATAL_EXIT mode, so save itself never throws.
            ErrorManager.showError("Can not save " + getConfigFile(), ErrorManager.FATAL_EXIT, e);
        }
    }
            
    public String toString()
    {
        return APPE;
    }
    
    public Configuration getDefault()
    {
        return new APPEConfig();
    }
    
    protected void initDefaultValues()
    {
        // Each call passes key, default value and help text. The type of the default, String,
        // Boolean, Integer or Long, matches the getter used later for that key.
        initDefaultValue(OUTPUT_PROFILE_CMYK, "", 
        	"The default ICC profile to use with process color model DeviceCMYK, " +
        	"when no profile is specified in the parameter dictionary. " +
        	"If this an empty string, a buildin default will be used.");
        initDefaultValue(OUTPUT_PROFILE_GRAY, "", 
        	"The default ICC profile to use with process color model DeviceGray, " +
        	"when no profile is specified in the parameter dictionary. " +
        	"If this an empty string, a buildin default will be used.");
        initDefaultValue(IGNORE_ICC_GRAY, "All",         		
        	"The classes of objects where DeviceGray ICC profiles should be ignored. " +
        	"This is a space separated list containing a selection of the following object type names: " +
        	"All, ImagePhotographic, ImageScreenShot, Text, LineArt, SmoothShades. " +
        	"The list may be left empty.");
        initDefaultValue(IGNORE_ICC_RGB, "All",         		
        	"The classes of objects where DeviceRGB ICC profiles should be ignored. " + 
        	"This is a space separated list containing a selection of the following object type names: " +
        	"All, ImagePhotographic, ImageScreenShot, Text, LineArt, SmoothShades. " +
        	"The list may be left empty.");
        initDefaultValue(IGNORE_ICC_CMYK, "All",  
        	"The classes of objects where DeviceCMYK ICC profiles should be ignored. " +
        	"This is a space separated list containing a selection of the following object type names: " +
        	"All, ImagePhotographic, ImageScreenShot, Text, LineArt, SmoothShades. " +
        	"The list may be left empty.");
        initDefaultValue(RGB_GRAY_TO_BLACK, "All", 
        	"The classes of objects where RGB gray colors should be converted to black instead of CMY. " +
        	"This is a space separated list containing a selection of the following object type names: " +
        	"All, ImagePhotographic, ImageScreenShot, Text, LineArt, SmoothShades. " +
        	"The list may be left empty.");
        initDefaultValue(CONVERT_TEXT_TO_OUTLINES, "Default", 
        	"Default is to convert text to oulines when it seems necessary." +
        	"This is especially the case where ArtTrap uses text for clipping." +
        	"The PDF will be scanned for problematic text elements." +
        	"Possible values for this parameter are:" +
        	"+Always, Never, Default.");
        initDefaultValue(APPLY_BEST_EFFORT_FOR_FONT, "YES", 
        		"If this is set to YES, the JDFPrintProcessor will try to work around bad " +
        		"font data. If successful, it generates incorrect output in place of bad " +
        		"font; otherwise, the job will fail. " +
        		"If set to NO, bad font data will always cause the job to fail. " +
        		"Default is YES.");
        initDefaultValue(IGNORE_ALL_NON_FATAL_ERRORS, "Default", 
        		"If this is set to YES, the JDFPrintProcessor will try to work around all ignorable errors. " +
        		"(This includes the effect of APPLY_BEST_EFFORT_FOR_FONT.)");
        // The default here is upper-case DEFAULT, unlike the mixed-case Default used by other
        // keys. The getter returns the raw string, so callers must compare using this exact
        // spelling.
        initDefaultValue(RENAME_ZAPF_DINGBATS, "DEFAULT", 
        		"To handle some malformed 'ZapfDingbats' fonts, the JDFPrintProcessor ignores the encoding specified in the PDF for "+
        		"these fonts. To bypass this special treatment the RipWrapper can rename such fonts before calling "+
        		"JDFPrintProcessor. See Issue 5893 for more details. " +
        		"Possible values: YES, NO, DEFAULT.");
        initDefaultValue(ENABLE_HALFTONE_FROM_PDF, Boolean.FALSE , 
        		"If this flag is set, an additional switch in the ArtRipX will appear, " +
        		"enabling the user to activate the usage of halftone setting which are read from the PDF, " +
        		"making it possible to use different halftone settings for different XObjects. " +
        		"By default this feature is not used. " +
        		"See Issue 6153 for more details. ");
        initDefaultValue(APPE_VERSION, DEFAULT,
        		"If the value is appe3.8, the APPE version 3.8 from the directory $BITSLIB/postscript/appe3.8/ will be used." +
        		"If the value is appe, the newest APPE version from the directory $BITSLIB/postscript/appe/ will be used." +
        		"This only works for 64 bit software. 32 bit software always uses APPE 3.8. " +
        		"Default is to automatically choose the newest APPE version which can be run on the system (depending on the LibC version).");
        // Stored as an Integer so that getDebugLevel can read it with getInteger; 0 is the lowest
        // level.
        initDefaultValue(DEBUG_LEVEL, Integer.valueOf(0),
        		"The minimum debugging level. " +
        		"A value larger than 0 causes the APPE to terminate with exit code 42 in case of no error. " +
        		"This will cause the temporary directory to be not removed. " +
        		"The debugging level can also be set through the environment variable APPEDEBUG.");
        initDefaultValue(ACR_TRACE, "", 
        		"Setup for the -acrtrace command line parameter of JDFPrintProcessor. " +
        		"Set the pathname of an XML file here which contains an \"ADBE:ACRTraceSpec\", defining which parts of ACR " +
        		"should generate trace output. This trace output will be generated even when DEBUG_LEVEL is 0.");
        
        initDefaultValue(XOBJ_CACHE_MODE, DEFAULT, 
        		"Setup for the -xobjmode command line parameter of JDFPrintProcessor. " +
        		"This controls how JDFPrintProcessor handles reused objects. " +
        		"The default is to automatically decide if and how to use caching. " +
        		"See Issue 6015 for more details. " +
        		"Possible values: " + DEFAULT + ", " + ON + ", " + OFF + ", " + OFF_FOR_ARTPRO + ".");

        // The three ACR overrides default to an empty string, which their descriptions define as
        // using the setting from the setup file.
        initDefaultValue(ACR_MAX_MEM_LIMIT, "", 
        		"This option oversteers the setting of the option MaxMemLimit in ACRExampleSetup.txt." +
				"An empty string means that the default should be used." +
				"See the comments in that file for details.");
        initDefaultValue(ACR_NUM_MTR_THREADS, "",
        		"This option oversteers the setting of the option NumMTRThreads in ACRExampleSetup.txt." +
				"An empty string means that the default should be used." +
				"See the comments in that file for details.");
        initDefaultValue(ACR_NUM_MTB_THREADS, "", 
        		"This option oversteers the setting of the option NumMTBThreads in ACRExampleSetup.txt." +
				"An empty string means that the default should be used." +
				"See the comments in that file for details.");
        
        initDefaultValue(CACHE_32BIT_4GB, Boolean.FALSE, 
        		"This entry is part of an automatically updated cache." +
        		"The flag specifies if 32 bit processes on this machine may use more" +
        		"than 3 GB of virtual address space.");
        // Zero as the initial timestamp makes the first call of getCache32Bit4GB always run the
        // check, because the elapsed time then far exceeds one day.
        initDefaultValue(CACHE_32BIT_4GB_TIMESTAMP, Long.valueOf(0), 
        		"This entry is part of an automatically updated cache." +
        		"This timestamp in milliseconds since 1970 specifies when the entry" +
        		"for CACHE_32BIT_4GB was last checked.");
    }
    
    /**
     * The string getters return stored values unchanged. Checking them against the allowed values
     * described in initDefaultValues is left to the callers.
     */
    public static String getOutputProfileCMYK() {
    	return config.getString(OUTPUT_PROFILE_CMYK);
    }
    public static String getOutputProfileGray() {
    	return config.getString(OUTPUT_PROFILE_GRAY);
    }
    public static String getIgnoreICCGray() {
    	return config.getString(IGNORE_ICC_GRAY);
    }
    public static String getIgnoreICCRGB() {
    	return config.getString(IGNORE_ICC_RGB);
    }
    public static String getIgnoreICCCMYK() {
    	return config.getString(IGNORE_ICC_CMYK);
    }
    public static String getRGBGrayToBlack() {
    	return config.getString(RGB_GRAY_TO_BLACK);
    }
    public static String getConvertTextToOutlines() {
    	return config.getString(CONVERT_TEXT_TO_OUTLINES);
    }
    public static String getApplyBestEffortForFont() {
    	return config.getString(APPLY_BEST_EFFORT_FOR_FONT);
    }
    public static String getIgnoreAllNonFatalErrors() {
    	return config.getString(IGNORE_ALL_NON_FATAL_ERRORS);
    }
    public static String getRenameZapfDingbats() {
    	return config.getString(RENAME_ZAPF_DINGBATS);
    }
    public static String getXobjCacheMode() {
    	return config.getString(XOBJ_CACHE_MODE);
    }
    public static boolean getEnableHalftoneFromPDF() {
    	return config.getBoolean(ENABLE_HALFTONE_FROM_PDF);
    }
    public static String getAPPEVersion() {
    	return config.getString(APPE_VERSION);
    }
    public static int getDebugLevel() {
    	return config.getInteger(DEBUG_LEVEL);
    }
    public static String getACRTrace() {
    	return config.getString(ACR_TRACE);
    }
    public static String getACRMaxMemLimit() {
    	return config.getString(ACR_MAX_MEM_LIMIT);
    }
    public static String getACRNumMTRThreads() {
    	return config.getString(ACR_NUM_MTR_THREADS);
    }
    public static String getACRNumMTBThreads() {
    	return config.getString(ACR_NUM_MTB_THREADS);
    }
    public static boolean getCache32Bit4GB() {
    	// The cached flag is trusted only while the stored timestamp is within one day of now. For
    	// example, a timestamp 1,000 ms old returns the stored flag, while one 90,000,000 ms old
    	// triggers a new check.
    	long oldtimestamp = getCache32Bit4GBTimestamp();
    	long newtimestamp = System.currentTimeMillis();
    	// re-check at most once per day
    	if (Math.abs(newtimestamp - oldtimestamp) > 24*60*60*1000) {        	
        	boolean four_gb_available;
        	// The result and the timestamp are stored only when the file can be written. The save
        	// then makes the cached value available to later runs.
        	if (APPEConfig.config.isConfigWritable()) {
        		four_gb_available = ACSysInfo.fourGigabyteAvailable(true);
        		APPEConfig.config.setBoolean(CACHE_32BIT_4GB, four_gb_available);
            	APPEConfig.config.setLong(CACHE_32BIT_4GB_TIMESTAMP, newtimestamp);
            	APPEConfig.config.save();
        	}
        	else {
        		// When the file cannot be written, nothing is stored and the timestamp stays old,
        		// so every call repeats the check.
        		System.err.println("Warning: " + APPEConfig.config.getConfigFile().getAbsolutePath() + " can not be written.");
        		four_gb_available = ACSysInfo.fourGigabyteAvailable(false);
        	}
        	return four_gb_available;
    	}
    	// Within one day of the last check, the cached flag is returned without calling ACSysInfo.
    	return APPEConfig.config.getBoolean(CACHE_32BIT_4GB);
    }
    public static long getCache32Bit4GBTimestamp() {
    	// Milliseconds since 1970, as set from System.currentTimeMillis in getCache32Bit4GB.
    	return config.getLong(CACHE_32BIT_4GB_TIMESTAMP);
    }
}
