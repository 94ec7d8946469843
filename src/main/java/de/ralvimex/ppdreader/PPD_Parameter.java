/*
 * Holds the PPD reader's command-line and configuration settings and the message texts shown to
 * the user. The constructor loads a message catalogue named after the lower-cased program name and
 * sets up Swing localisation. parseArguments then rebuilds the property set from the argument
 * array, loading any config file and storing each option under one of the PROP_ keys. The getters
 * read those keys with fixed defaults, so they reflect only the latest parseArguments call and see
 * an empty property set before it. Version and help text are written to standard error.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.SwingI18N;
import de.ralvimex.std.util.ACProperties;

import java.io.File;
import java.io.IOException;

class PPD_Parameter implements PPD_ReaderConstants {

   private final static String rcsID = "$Id: PPD_Parameter.java,v 1.19 2002-09-10 09:12:37 dev2 Exp $";
   
   private boolean classTrace = true;

   /*
    * Properties
    */
   MessageCatalogue msgCat_m;
   /**
    * Replaced with a fresh instance on every parseArguments call, so values from an earlier parse
    * do not carry over.
    */
   ACProperties prop = new ACProperties();
   
   /**
    * The getters read these keys whether a value came from a command-line option or from a config
    * file loaded with -c.
    */
   static final String PROP_INSTALL_DEVICE = "InstallDevice";
   static final String PROP_DEVICE_NAME = "DeviceName";
   static final String PROP_SETTING_NAME = "SettingName";
   static final String PROP_DEBUG_LEVEL = "DebugLevel";
   static final String PROP_DEBUG_FILE = "DebugFile";
   static final String PROP_LAFM = "LookAndFeel";
   static final String PROP_CONFIG_FILE = "ConfigFile";
   static final String PROP_RPC = "RPC";
     
   /**
    * Constructor.
    */
   PPD_Parameter() 
   {
       try
       {
           // If the catalogue cannot be created, the error is reported through ErrorManager with
           // FATAL_EXIT.
           msgCat_m = new MessageCatalogue(PROGRAM_NAME.toLowerCase()); 
       }
       catch (Exception e)
       {
           ErrorManager.showError(e.getMessage(), ErrorManager.FATAL_EXIT);
       }
       SwingI18N.setup();       
   }

   /**
    * Get message through Message Catalogue
    *
    * @param keyname as prefix
    *
    * @return object for that key, or NULL
    */
   String getMessageText(String key) 
   {
       return msgCat_m.getMessage(key);      
   }
   
   
   /**
    * Get message through Message Catalogue
    *
    * @param keyname as prefix
    *
    * @return object for that key, or NULL
    */
   String getMessageText(String key, Object[] args) 
   {
       return msgCat_m.getMessage(key, args);      
   }
   
   
   /**
    * Get message char through Message Catalogue
    *
    * @param keyname as prefix
    *
    * @return first char of the message for that key
    */
   char getMessageChar(String key) {
       // An empty message makes charAt(0) throw StringIndexOutOfBoundsException.
       return getMessageText(key).charAt(0);
   }

   
   /**
    * Get message char through Message Catalogue
    *
    * @param keyname as prefix
    *
    * @return first char of the message for that key
    */
   char getMessageChar(String key, Object[] args) {
       return getMessageText(key, args).charAt(0);
   }
   
      
   /**
    * Get the path for the images.
    *
    * @return image path
    */
   
   String getImagePath() {
      // Uses the running platform's separator, e.g. "de/ralvimex/psfrontend/images/" on Unix.
      String sep = System.getProperty("file.separator");
      return "de" + sep + "ralvimex" + sep + "psfrontend" + sep + "images" + sep;
   }        
   
   
   /**
    * The look and feel.
    *
    * @return Java classname for the lafm.
    */
   
   String getLAFM() {
       // Falls back to Swing's Metal look and feel class when neither -l/--lafm nor the config
       // file sets the key.
       return prop.getProperty(PROP_LAFM, "javax.swing.plaf.metal.MetalLookAndFeel");
   }
   
   
   /**
    * Install a new device.
    *
    * @return install a new device or no device
    */
   
   boolean getInstallDevice() {
       boolean methodTrace = true;
       // False unless -i/--installDevice was given or the config file sets the key.
       return prop.getProperty(PROP_INSTALL_DEVICE, false);
   }
   
   
   /**
    * Device Name
    *
    * @return device name or null, if non is given
    */
   
   String getDeviceName() {
       return prop.getProperty(PROP_DEVICE_NAME, null);
   }
   
   
   /**
    * Setting Name
    *
    * @return setting name or null, if non is given
    */
   
   String getSettingName() {
       return prop.getProperty(PROP_SETTING_NAME, null);
   }
   
   
   /**
    * Trace Level.
    *
    * @return trace level, 0 if none is given
    */
   
   int getTraceLevel() {
       // The -dl value is stored as text, and the integer is read here with 0 as the default.
       return prop.getProperty(PROP_DEBUG_LEVEL, 0);
   }
   
   
   /**
    * Trace File.
    *
    * @return trace file or null, if none is given
    */
   
   String getTraceFile() {
       return prop.getProperty(PROP_DEBUG_FILE, null);
   }
   
   
   /**
    * RPC
    *
    * @return rpc (true) or commandline (false), default is true
    */
   
   boolean getRPC() {
       // -r stores its value as raw text, and the boolean is read from it here.
       return prop.getProperty(PROP_RPC, true);
   }
   
   
   /**
    * Version.
    *
    * @return version string
    */
   
   String getVersion() {
      // Used by both the --version output and the help output.
      return getMessageText("PPD_Reader.Title") + " " + PROGRAM_VERSION;
   }


   /**
    * Return the value of an argument
    *
    * @return      the parameter or NULL
    */
   
   String getArgParameter(String argument, String shortName, String longName)
   {
       boolean methodTrace = false;
       
       Trace.methodIn(methodTrace, "PPD_Paramater.getArgParameter");
               
       Trace.traceln(methodTrace, "argument", argument);
       Trace.traceln(methodTrace, "shortName", shortName);
       Trace.traceln(methodTrace, "longName", longName);
       
       String result = null;
       
       // The long form needs "=": "--device=laser" gives "laser", while a bare "--device" gives
       // null because indexOf returns -1. The test is a prefix test, so "--devicex=a" also yields
       // "a".
       if (argument.startsWith(longName)) {
           int p = argument.indexOf("=");
           Trace.traceln(methodTrace, "p", p);
           if (p > 0) result = argument.substring(p+1);
       } else {
           // The short form takes everything after the short name with no separator, so "-dlaser"
           // gives "laser". A bare "-d" gives an empty string, not null, which means only the long
           // form can report a missing value.
           result = argument.substring(shortName.length());
       }
       
       Trace.traceln(methodTrace, "result", result);
       Trace.methodOut(methodTrace, "PPD_Paramater.getArgParameter");
            
       return result;
   }


   /**
    * Does a short device option such as "-dlaser" name an installed device?
    */
   
   boolean isDevice(String argument)
   {
       // Drops the first two characters and tests for a directory below DIR_DEVICE. For "-dlaser"
       // that is the directory "laser".
       return new File(DIR_DEVICE + argument.substring(2)).isDirectory();
   }


   /**
    * Parse arguments.
    *
    */
   
   boolean parseArguments(String[] args)
   {
       boolean methodTrace = true;
       
       boolean result = true;
       boolean help = false;
               
       String argument;
      
      
       Trace.methodIn(classTrace, "PPD_Paramater.parseArguments");
      
       Trace.traceln(classTrace, "args", args);
      
       // Starting from an empty property set keeps settings from a previous call from leaking into
       // this one.
       prop = new ACProperties();
       
       // Arguments are handled in order, and a later option for the same key overwrites an earlier
       // one through setProperty. The first failing argument breaks out of the loop, so the
       // arguments after it are never examined.
       for (int i = 0; i < args.length; i++) {
           Trace.traceln(classTrace, "i", i);
           Trace.traceln(classTrace, "args[" + i + "]", args[i]);
           // "-cmy.conf" and "--config=my.conf" both name the file my.conf.
           if ((args[i].startsWith("--config")) || (args[i].startsWith("-c"))) {
              argument = getArgParameter(args[i], "-c", "--config");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;      // "for"
              } else {
                    try {
                        // The file name is recorded under PROP_CONFIG_FILE only after a successful
                        // load. An IOException prints the error, shows the help text and returns
                        // false.
                        prop.load(argument);
                        prop.setProperty(PROP_CONFIG_FILE, argument);
                    } catch (IOException e) {
                        System.err.println("Error while parsing configfile " + argument);
                        System.err.println(e.getLocalizedMessage());
                        result = false;
                        help = true;
                        break;      // "for"
                    }
              }
           // -dl and -df are the debug options unless they name an installed device, as -dlaser does
           } else if ((args[i].startsWith("--debugLevel")) || (args[i].startsWith("-dl") && !isDevice(args[i]))) {
              // This branch must come before the plain -d test, since "-d" is a prefix of "-dl".
              // For example, "-dl3" and "--debugLevel=3" both store "3".
              argument = getArgParameter(args[i], "-dl", "--debugLevel");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  prop.setProperty(PROP_DEBUG_LEVEL, argument);
              }
           } else if ((args[i].startsWith("--debugFile")) || (args[i].startsWith("-df") && !isDevice(args[i]))) {
              // Follows the same rule as -dl. "-df" followed by a path stores that path unless the
              // text after "-d" is an installed device name.
              argument = getArgParameter(args[i], "-df", "--debugFile");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  prop.setProperty(PROP_DEBUG_FILE, argument);
              }
           } else if ((args[i].startsWith("--device")) || (args[i].startsWith("-d"))) {
              // This branch is also reached for "-dl…" or "-df…" arguments that name an installed
              // device. With a directory "laser", "-dlaser" sets the device to "laser"; without
              // that directory, the -dl branch stores the debug level "aser" instead.
              argument = getArgParameter(args[i], "-d", "--device");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  prop.setProperty(PROP_DEVICE_NAME, argument);
              }
           } else if ((args[i].startsWith("--installDevice")) || (args[i].startsWith("-i"))) {
              // Takes no value. Any argument starting with "-i" sets the flag.
              prop.setProperty(PROP_INSTALL_DEVICE, true);
           } else if ((args[i].startsWith("--lafm")) || (args[i].startsWith("-l"))) {
              argument = getArgParameter(args[i], "-l", "--lafm");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  prop.setProperty(PROP_LAFM, argument);
              }
           } else if ((args[i].startsWith("--rpc")) || (args[i].startsWith("-r"))) {
              argument = getArgParameter(args[i], "-r", "--rpc");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  // Stored as the text given, for example "FALSE" from "-rFALSE".
                  prop.setProperty(PROP_RPC, argument);
              }
           }else if ((args[i].startsWith("--setting")) || (args[i].startsWith("-s"))) {
              argument = getArgParameter(args[i], "-s", "--setting");
              if (argument == null) {
                    result = false;
                    help = true;
                    break;
              } else {
                  prop.setProperty(PROP_SETTING_NAME, argument);
              }
           } else if (args[i].equals("--version")) {
              // Must match exactly. The version is printed without the help text, and false is
              // returned.
              System.err.println("\n" + getVersion());
              System.err.println("(c) Copyright Sampleco Ltd 1999");
              result = false;
              break;
           } else if ((args[i].startsWith("-")) &&
                      !(args[i].equals("-h")) && !(args[i].equals("--help"))) {
              // unknown options are ignored
           } else {
              // Reached for exactly "-h", exactly "--help", or any argument not starting with "-".
              // Other unknown dash options such as "-hx" pass through the empty branch above and
              // are ignored.
              result = false;
              help = true;
              break;
           }
       }

       // Printed for help requests, for options missing a value and for config load errors.
       if (help) {
           System.err.println("\n" + getVersion());
           System.err.println("(c) Copyright Sampleco Ltd 1999");
           System.err.println("\nThis program reads PostScript Printer Definition files (ppds) and");
           System.err.println("stores the information from them in a way readable by the rest of");
           System.err.println("the Sampleco software.");
           System.err.println("\nUsage: PPDReader [options]");
           System.err.println("\nOptions:");
           System.err.println("-c,  --config=FILE       configuration options are read from file");
           System.err.println("                         FILE");
           System.err.println("-d,  --device=DEVICE     the selected device is DEVICE.");
           System.err.println("-dl, --debugLevel=LEVEL  print debug information");
           System.err.println("-df, --debugFile=FILE    print debug information to file FILE");
           System.err.println("-h,  --help              print this information and exit.");
           System.err.println("-i,  --installDevice     install a new Device (only the installable");
           System.err.println("                         hardware dialog will be available).");
           System.err.println("-l,  --lafm=CLASS        set the Look and Feel to class CLASS.");
           System.err.println("-r,  --rpc=BOOLEAN       started from rpc (TRUE) or commandline");
           System.err.println("                         (FALSE). Default is TRUE.");
           System.err.println("-s,  --setting=SETTING   the selected setting is SETTING.");
           System.err.println("     --version           print version information and exit.");
           System.err.println("\nThe program returns two lines of information: The selected device");
           System.err.println("and the selected setting.");
       }
       Trace.traceln(classTrace, "prop", prop);
       Trace.traceln(classTrace, "result", result);
       Trace.methodOut(classTrace, "PPD_Paramater.parseArguments");      
      
       // False covers both help and --version, so the return value alone does not tell a caller
       // which of the two stopped the run.
       return result;
   }  
}
