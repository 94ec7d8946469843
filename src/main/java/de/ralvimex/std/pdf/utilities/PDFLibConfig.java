package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.util.Configuration;

import java.io.IOException;

/**
 * The configuration management for the PDFLib. You can change this
 * configuration if you know what you are doing, but this should not be
 * necessary.
 */
public class PDFLibConfig extends Configuration implements IACConstants {

    private static final String ACROBAT_TRANSPARENCY_GROUP_HACK = "AcrobatTransparencyGroupHack";
    /**
     * Held only in this static field, never in the configuration file, so it starts false on every
     * run and setStrictContentStreamChecking is not persisted.
     */
    private static boolean strictContentStreamChecking = false;

    private static final String INDIRECT_ARRAY_LENGTH = "IndirectArrayLength";
    private static final String DIRECT_ARRAY_LENGTH = "DirectArrayLength";
    private static final String MAX_OPEN_PDFFILES = "MaxOpenPDFFiles";
    private static final String OBJECT_CACHE_SIZE = "ObjectCacheSize";
    private static final String STREAM_CACHE_SIZE = "StreamCacheSize";
    private static final String INTERNAL_STRING_ENCODING = "InternalStringEncoding";
    private static final String PDFFORMAT_VERSION = "PDFFormatVersion";
    private static final String STRICT_XREF_CHECK = "StrictXRefCheck";
    private static final String PDFLIB = "Java PDF Library";

    /**
     * The path of the configurationfile. This path is relative to the location
     * ArtCom.getCustomPath()
     */
    public static final String CONFIGFILE = "PDFLibConfig.rc";
    private static PDFLibConfig config;
    /**
     * The int caches use 0 as "not yet read". A configured value of 0 is therefore read from the
     * configuration on every call. Once a non-zero value is cached, later changes to the
     * configuration are not seen for the rest of the run.
     */
    private static int indirectArrayLength = 0;
    private static int directArrayLength = 0;
    private static int objectCacheSize = 0;
    /**
     * Cache for getInternalStringEncoding; null means not yet read.
     */
    private static String internalStringEncoding;

    static {
        // The static getters use config without a null check, so it is assigned before anything
        // else in this block.
        config = new PDFLibConfig();

        // The file name is appended to the custom path with no separator inserted. Any IOException
        // from load, not only a missing file, leads to the defaults being written to the same
        // path.
        try {
            // if the configfile exists load it
            config.load(ArtCom.getCustomPath() + CONFIGFILE);
        } catch (IOException ioe) {
            try {
                // else create a default config-file
                ACFile file = new ACFile(ArtCom.getCustomPath());
                // The custom directory may not exist yet, and store writes into it, so it is
                // created first.
                file.mkDirRecursive();
                config.store(ArtCom.getCustomPath() + CONFIGFILE);
            } catch (IOException ioe2) {
                // A failure to write the defaults is reported but not thrown, so class
                // initialization still completes and the getters keep working.
                ErrorManager.showError(
                    "Can not create default " + CONFIGFILE,
                    ErrorManager.FATAL_EXIT,
                    ioe2);
            }
        }
        // Clears the cache after loading, so the first getInternalStringEncoding call reads the
        // value from the configuration.
        internalStringEncoding = null;
    }

    /**
     * Constructor for PDFLibConfig.
     */
    public PDFLibConfig() {
        super(PDFLIB);
    }

    /**
     * Returns the name of the library.
     */
    public String toString() {
        return PDFLIB;
    }

    /**
     * Returns a new configuration with the default values.
     */
    public Configuration getDefault() {
        return new PDFLibConfig();
    }

    /**
     * Initializes the defaultvalues.
     */
    protected void initDefaultValues() {

        // The allowed values are the names in the PaperFormat table at the time this runs, in
        // Hashtable order, which is not fixed. Landscape formats already created by
        // getFormat(name, true) would appear in the list too.
        initDefaultValue(
            "DefaultPaperFormat",
            "DinA4",
            PaperFormat.getFormatNames(),
            "The default paper format to use for new pages, if nothing else is specified");

        initDefaultValue(
            STRICT_XREF_CHECK,
            Boolean.FALSE,
            "If activated it checks the cross-reference table of a "
                + "PDF after the words of the PDF specification and "
                + "signals errors, if there are problems, otherwise "
                + "it tries to emulate the behavior of acrobat, "
                + "as given in the compatibility notes");

        initDefaultValue(
            INDIRECT_ARRAY_LENGTH,
            Integer.valueOf(20),
            "Only Arrays above this length are converted to "
                + "indirect objects, because some RIPS expect "
                + "direct objects for matrix, etc");

        initDefaultValue(
            DIRECT_ARRAY_LENGTH,
            Integer.valueOf(8),
            "All arrays below this length are converted to"
                + " direct objects, because some RIPS expect "
                + "direct objects for matrix, etc");

        initDefaultValue(
            OBJECT_CACHE_SIZE,
            Integer.valueOf(42),
            "The number of objects to keep in memory while "
                + "reading a PDF. Values between 38-45 have been proofen to be "
                + "optimal, during normal traversal but other values may be "
                + "useful for pathologic files or applications");

        initDefaultValue(
            MAX_OPEN_PDFFILES,
            new Integer(200),
            "The number of PDF files that can be open at the same time "
                + "in one instance of the Java VM. Any file "
                + "above that limit might be closed and reopened "
                + "during the run of a application.");

        initDefaultValue(
            STREAM_CACHE_SIZE,
            Integer.valueOf(100),
            "The number of MB to use for streams in memory If "
                + "more streams are loaded all streams that have not been "
                + "used for some time will be garbage collocted to "
                + "free the memory for other uses. If they are used again there "
                + "will be reloaded into memory");

        // The choices are Java charset names. ISO8859_1 maps every byte to exactly one char and
        // back, which the other choices do not.
        initDefaultValue(
            INTERNAL_STRING_ENCODING,
            "ISO8859_1",
            new String[] {
                "ISO8859_1",
                "UnicodeBigUnmarked",
                "UnicodeLittleUnmarked",
                "UTF8",
                "ASCII" },
            "The encoding to use when bytes of a PDF file are converted "
                + "to Java Strings even if this should not be done. A value other "
                + "then ISO8859_1 may cause the PDFLib to not function properly");

        // Only the header string changes; a higher value enables no additional features.
        initDefaultValue(
            PDFFORMAT_VERSION,
            "1.3",
            new String[] { "1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "2.0" },
            "The version number used for the generated PDF-files. This"
                + " only changes the header and not the features used");

        initDefaultValue(
            ACROBAT_TRANSPARENCY_GROUP_HACK,
            Boolean.TRUE,
            "If activated xobjects are encapsulated in explicit q/Q pairs, because otherwise transparent objects are not displayed correctly in acrobat. See Issue1753.");
    }

    /**
     * The default paperformat (DINA4) to use when no format is supplied with
     * newPage
     *
     * @return the paperformat of the default
     */
    public static PaperFormat getDefaultPaperFormat() {
        // Returns null if the configured name is not in the format table, e.g. a landscape name
        // that has not been created in this run.
        return PaperFormat.getFormat(config.getString("DefaultPaperFormat"));
    }

    /**
     * Should the PDF be checked for Content-Stream constraints applied by
     * Acrobar
     *
     * @return boolean strictContentStreamChecking
     */
    public static boolean getStrictContentStreamChecking() {
        return strictContentStreamChecking;
    }

    /**
     * Should the PDF be checked for Content-Stream constraints applied by
     * Acrobar
     *
     * @param strict
     *            strictContentStreamChecking
     * @return boolean
     */
    public static boolean setStrictContentStreamChecking(boolean strict) {
        strictContentStreamChecking = strict;
        // Returns the argument, not the previous setting.
        return strict;
    }

    /**
     * Only Arrays above this length are converted to indirect objects, because
     * some RIPS expect direct objects for matrix, etc
     *
     * @return indirectArrayLength
     *            The length limik for direct Arrays
     */
    public static int getIndirectArrayLength() {
        if (indirectArrayLength == 0) {
            indirectArrayLength = config.getInteger(INDIRECT_ARRAY_LENGTH);
        }

        return indirectArrayLength;
    }

    /**
     * All arrays below this length are converted to direct objects, because
     * some RIPS expect direct objects for matrix, etc
     *
     * @return int directArrayLength
     *            The length limit for indirect Arrays
     */
    public static int getDirectArrayLength() {
        if (directArrayLength == 0) {
            directArrayLength = config.getInteger(DIRECT_ARRAY_LENGTH);
        }

        return directArrayLength;
    }

    /**
     * Maximal open PDFFiles per VM
     *
     * @return int
     *            The maximum of the number of open pdffiles per VM
     */
    public static int getMaxOpenPDFFiles() {
        // Read from the configuration on each call, unlike the cached getters, so a changed value
        // takes effect at once. The same holds for the stream cache size, format version, xref
        // check and transparency setting.
        return config.getInteger(MAX_OPEN_PDFFILES);
    }
    
    /**
     * The number of objects to keep in memory while reading a
     * PDF. Values between 38-45 have been proofen to be optimal,
     * during normal traversal but other values may be useful for
     * pathologic files or applications
     *
     * @return int
     *            The maximum of the size of objectchache
     */
    public static int getObjectCacheSize() {
        if (objectCacheSize == 0) {
            objectCacheSize = config.getInteger(OBJECT_CACHE_SIZE);
        }

        return objectCacheSize;
    }

    /**
     * @return int
     *            The maximum size of streamcahce
     */
    public static int getStreamCacheSize() {
        return config.getInteger(STREAM_CACHE_SIZE);
    }

    /**
     * The encoding to use when bytes of a PDF file are converted to Java
     * Strings even if this should not be done. A value other then ISO8859_1
     * may cause the PDFLib to not function properly
     *
     * @return InternalStringEncoding which is the encoding to be used by the
     *         JAVA-String
     */
    public static String getInternalStringEncoding() {
        if (internalStringEncoding == null) {
            internalStringEncoding =
                config.getString(INTERNAL_STRING_ENCODING);
        }

        return internalStringEncoding;
    }

    /**
     * The PDF format version to be used for newly created PDFs
     *
     * @return PDFFormatVersion The PDF format version.
     */
    public static String getPDFFormatVersion() {
        return config.getString(PDFFORMAT_VERSION);
    }

    /**
     * If activated it checks the cross-reference table of a PDF after the words
     * of the PDF specification and signals errors, if there are problems
     * otherwise it tries to emulate the behavior of acrobat, as given in the
     * compatibility notes
     *
     * @return strictXRefCheck
     */
    public static boolean getStrictXRefCheck() {
        return config.getBoolean(STRICT_XREF_CHECK);
    }

    /**
     * Should xobjects be encapsulated in explicit q/Q pairs.
     *
     * @return the configured value
     */
    public static boolean getAcrobatTransparencyGroupHack() {
        return config.getBoolean(ACROBAT_TRANSPARENCY_GROUP_HACK);
    }

    /**
     * Sets whether xobjects are encapsulated in explicit q/Q pairs.
     *
     * @param hack the new value
     * @return the result of the configuration update
     */
    public static boolean setAcrobatTransparencyGroupHack(boolean hack) {
        // Unlike setStrictContentStreamChecking, this changes the shared configuration.
        // getAcrobatTransparencyGroupHack sees the new value on its next call.
        return config.setBoolean(ACROBAT_TRANSPARENCY_GROUP_HACK, hack);
    }
}
