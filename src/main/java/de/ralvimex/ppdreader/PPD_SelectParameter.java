/*
 * Parses PPDSelect's command line into a fresh ACProperties object, storing each recognised option
 * under a fixed key such as DeviceName, SettingName, DebugLevel or RPC, and reports success as a
 * boolean. The constructor first loads the message catalogue. parseArguments then walks the
 * arguments in order and stops at the first one whose value cannot be obtained or loaded, that
 * asks for help or the version, or that does not start with a dash. Usage text goes to standard
 * error whenever help is set, while --version prints only the version banner.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.util.ACProperties;

import java.io.IOException;

/**
 * Class for command line parameter handling of PPDSelect.
 *
 */
class PPD_SelectParameter extends PPD_Parameter implements PPD_SelectConstants {
    private static final String rcsID = "$Id: PPD_SelectParameter.java,v 1.4 2007-02-26 18:30:57 usr1 Exp $";
    private boolean classTrace = true;

    /**
     * Construct object.
     *
     */
    PPD_SelectParameter() {
        super();
        try {
            // The catalogue name is lower-cased before loading, and any exception while creating
            // it is reported through ErrorManager with FATAL_EXIT.
            msgCat_m = new MessageCatalogue("PPDReader".toLowerCase());
        } catch (Exception e) {
            ErrorManager.showError(e.getMessage(), ErrorManager.FATAL_EXIT);
        }
    }

    /**
     * Returns the version string of the program.
     *
     */
    String getVersion() {
        return "PPDSelect v1.02.1";
    }

    /**
     * Parse arguments for parameter.
     *
     * Returns TRUE if parsing went ok, otherwise FALSE.
     */
    boolean parseArguments(String[] args) {
        boolean methodTrace = true;

        // result stays true unless some branch breaks out of the loop; help decides separately
        // whether the usage text is printed afterwards, which is why --version clears only result.
        boolean             result = true;
        boolean             help = false;
        String              argParameter;

        // A new property set replaces the one from any earlier call, so values never carry over
        // between parses; with no arguments the loop is skipped and true is returned with this
        // empty set.
        prop = new ACProperties();

        // Evaluate arguments.
        for (int i = 0; i < args.length; ++i) {
            Trace.traceln(classTrace, "i", i);
            Trace.traceln(classTrace, "args[" + i + "]", args[i]);
            // Case config file: -c, --config
            if (args[i].startsWith("--config") || args[i].startsWith("-c")) {
                // getArgParameter is given the argument and both spellings; a null result counts
                // as an error that prints usage and abandons all remaining arguments.
                if ((argParameter = getArgParameter(args[i], "-c", "--config")) == null) {
                    result = false;
                    help = true; break;
                }
                try {
                    // ConfigFile is recorded only after the load succeeds, so after several -c
                    // options it holds the last file loaded; an IOException prints the file name
                    // and message and leads to usage output.
                    prop.load(argParameter);
                    prop.setProperty("ConfigFile", argParameter);
                } catch (IOException e) {
                    System.err.println("Error while parsing configfile " + argParameter);
                    System.err.println(e.getLocalizedMessage());
                    result = false;
                    help = true; break;
                }
            // Case debug level: -dl, --debugLevel, unless -dl names an installed device
            } else if (args[i].startsWith("--debugLevel") || (args[i].startsWith("-dl") && !isDevice(args[i]))) {
                // This branch and the -df one must be tested before the -d branch, because "-d" is
                // a prefix of both: "-dl=3" with isDevice false lands here, but with isDevice true
                // it falls through and is stored as DeviceName.
                if ((argParameter = getArgParameter(args[i], "-dl", "--debugLevel")) == null) {
                    result = false;
                    help = true; break;
                }
                prop.setProperty("DebugLevel", argParameter);
                // Case debug file: -df, --debugFile, unless -df names an installed device
            } else if (args[i].startsWith("--debugFile") || (args[i].startsWith("-df") && !isDevice(args[i]))) {
                if ((argParameter = getArgParameter(args[i], "-df", "--debugFile")) == null) {
                    result = false;
                    help = true; break;
                }
                prop.setProperty("DebugFile", argParameter);
            // Case device name: -d, --device
            } else if (args[i].startsWith("--device") || args[i].startsWith("-d")) {
                // Reached for any remaining argument starting with "-d", including -dl or -df
                // forms that isDevice accepted.
                if ((argParameter = getArgParameter(args[i], "-d", "--device")) == null) {
                    result = false;
                    help = true; break;
                }
                prop.setProperty("DeviceName", argParameter);
            // Case look and feel: -l, --lafm
            } else if (args[i].startsWith("--lafm") || args[i].startsWith("-l")) {
                if ((argParameter = getArgParameter(args[i], "-l", "--lafm")) == null) {
                    result = false;
                    help = true; break;
                }
                prop.setProperty("LookAndFeel", argParameter);
            // Case started from rpc: -r, --rpc
            } else if (args[i].startsWith("--rpc") || args[i].startsWith("-r")) {
                if ((argParameter = getArgParameter(args[i], "-r", "--rpc")) == null) {
                    result = false;
                    help = true; break;
                }
                // The value is stored as given; nothing here checks that it is TRUE or FALSE.
                prop.setProperty("RPC", argParameter);
            // Case setting name: -s, --setting
            } else if (args[i].startsWith("--setting") || args[i].startsWith("-s")) {
                if ((argParameter = getArgParameter(args[i], "-s", "--setting")) == null) {
                    result = false;
                    help = true; break;
                }
                prop.setProperty("SettingName", argParameter);
            // Case version: --version
            } else if (args[i].equals("--version")) {
                // --version must match exactly and returns false without setting help, so only the
                // banner is printed.
                System.err.println("\n" + getVersion());
                System.err.println("(c) Copyright Sample Corp 1999");
                result = false;
                break;
            // If no other parameter match it can only be help
            } else if (!args[i].startsWith("-") || args[i].equals("-h") || args[i].equals("--help")) {
                // Reached by any argument without a leading dash, or exactly -h or --help; dash
                // arguments matching no earlier test, such as "-x", pass every branch and are
                // skipped without error.
                result = false;
                help = true;
                break;
            }

        } // for (int i = 0; i < args.length; ++i)

        // If error in parameter or -h or --help print usage and return false.
        if (help) {
            System.err.println("\n" + getVersion());
            System.err.println("(c) Copyright Sample Corp 2000");
            System.err.println("\nThis program allows the selection of PostScript devices and");
            System.err.println("settings which have been defined by the PPDReader.");
            System.err.println("\nUsage: PPDSelect [options]");
            System.err.println("\nOptions:");
            System.err.println("-c,  --config=FILE       configuration options are read from file");
            System.err.println("                         FILE");
            System.err.println("-d,  --device=DEVICE     the selected device is DEVICE.");
            System.err.println("-dl, --debugLevel=LEVEL  print debug information");
            System.err.println("-df, --debugFile=FILE    print debug information to file FILE");
            System.err.println("-h,  --help              print this information and exit.");
            System.err.println("-l,  --lafm=CLASS        set the Look and Feel to class CLASS.");
            System.err.println("-r,  --rpc=BOOLEAN       started from rpc (TRUE) or commandline");
            System.err.println("                         (FALSE). Default is TRUE.");
            System.err.println("-s,  --setting=SETTING   the selected setting is SETTING.");
            System.err.println("     --version           print version information and exit.");
            System.err.println("\nThe program returns two lines of information: The selected device");
            System.err.println("and the selected setting.");
        }
        // True only when the loop ran past the last argument without any branch breaking out.
        return result;
    }
}
