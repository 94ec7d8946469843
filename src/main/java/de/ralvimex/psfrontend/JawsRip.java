/*
 * Turns a configuration and a print profile into a command line for each file and either runs it
 * at once through ExecCmd or submits it to SJobQues. The constructor loads the configuration
 * (creating it first if absent) and a profile, and sets both output paths to one directory. Before
 * a file is processed, overrideParameter may record values that replace entries in the profile's
 * parameter dictionary. main reads the options, builds one instance and processes every remaining
 * argument as a file.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.classic.jobqueue.SJobQues;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.tools.ExecCmd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * allows rip from Java
 * 
 * @see PSFrontend PSConfig PSProfile
 */

public class JawsRip {
    private PSConfig config = new PSConfig();
    private PSProfile profile = null;
    /**
     * Created on the first overrideParameter call; while null, the profile's parameter string is
     * used unchanged.
     */
    private PSDict overrideParams = null;  // parameters to override in profile

    /**
     * Loads the profile named in the configuration first; a given profileName is then loaded over
     * it. Any IOException becomes a RuntimeException, so a failed load leaves no usable instance.
     */
    public JawsRip(String profileName, String outputdir) {
        try {
            ensureConfigFile();
            config.load(PSFrontend.getDefaultConfigFilename());
            profile = new PSProfile(
                config.getProfilePath() + config.getProfileName()
            );
            if (profileName != null) {
                profile.load(config.getProfilePath() + profileName);
            }
            config.setOutputPathCT(outputdir);
            config.setOutputPathLW(outputdir);
        } catch (IOException ioe) {
            throw new RuntimeException("Can not load config file: " + ioe);
        }
    }

    /**
     * Stores the current configuration under the default name when no file exists there, so the
     * following load always finds a file.
     */
    private void ensureConfigFile() throws IOException {
        File configFile = new File(PSFrontend.getDefaultConfigFilename());
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            config.store(PSFrontend.getDefaultConfigFilename());
        }
    }

    public JawsRip(String outputdir) {
        this(null, outputdir);
    }

    /**
     * Any nonzero value prints the formatted parameters to err before the command runs; the value
     * is also passed to the wrapper as -debug.
     */
    private Integer debug = 0;
    public void setDebug(Integer debug) { this.debug = debug; }
    public Integer getDebug() { return debug; }

    private PrintStream out = System.out;
    private PrintStream err = System.err;

    public void setOutputStream(PrintStream stream) { out = stream; }
    public void setErrorStream(PrintStream stream) { err = stream; }

    public void ripFile(String filename) throws IOException {
        if (debug != 0) {
            err.println(profile.getFormattedParameterString(config, filename));
        }
        // With debug 0 the command reads: wrapper command, " -debug 0 ", wrapper options, a space,
        // then the parameter string.
        String cmd = 
            PSConfig.getRipWrapperCommand()
            +
            " -debug " + debug + ' '
            +
            PSConfig.getRipWrapperOptions()
            +
            " "
            +
            getParameterString(config, filename);
        ExecCmd.exec(cmd, out, err);
    }

    public void ripFileInJQ(String filename) throws IOException {
        if (debug != 0) {
            err.println(profile.getFormattedParameterString(config, filename));
        }
        // The parameter string is wrapped in double quotes with newlines turned into spaces, so it
        // stays one argument on one line; the job runs in the current working directory with a
        // title of "PostScript: " and the bare file name.
        String cmd = PSConfig.getRipWrapperCommand();
        String parameter = 
            " -debug " + debug + ' '
            +
            PSConfig.getRipWrapperOptions()
            +
            " \""
            +
            getParameterString(config, filename).replace('\n', ' ')
            +
            "\"";
        SJobQues.submit(
            cmd, parameter, 
            filename, "PostScript: " + new File(filename).getName(), 
            System.getProperty("user.dir"), null, null
        );
    }

    /**
     * A later call with the same name replaces the earlier value.
     */
    public void overrideParameter(String name, PSObject value) {
        if (overrideParams == null) {
            overrideParams = new PSDict();
        }
        overrideParams.put(new PSName(name), value);
    }

    /**
     * Parses the profile's parameter string as a PostScript object, which the cast requires to be
     * a dictionary, then writes every override into it and returns the dictionary's text. A parse
     * failure is reported as an IOException.
     */
    private String getParameterString(PSConfig config, String filename) throws IOException {
        String parameterString = profile.getParameterString(config, filename);
        if (overrideParams == null) return parameterString;

        try {
            InputStream paramStream = new ByteArrayInputStream(parameterString.getBytes());
            PSParser parser = new PSParser(paramStream, "ISO-8859-1");
            PSDict paramDict = (PSDict)parser.parseObject();

            Enumeration enumeration = overrideParams.keys();
            while (enumeration.hasMoreElements()) {    // overwrite parameters with own values
                PSName key = (PSName)enumeration.nextElement();
                PSObject value = overrideParams.get(key);
                paramDict.put(key, value);
            }
            return paramDict.toString();
        } catch (ParseException pe) {
            throw new IOException(pe.getMessage());
        }
    }

    /**
     * Prints the localized message for msgKey with the exception text, shows the usage and ends
     * with status 1.
     */
    private static void handleException(CommandLineParser clp, Exception e, String msgKey) {
        System.err.println(I18N.getMessage("JawsRip." + msgKey) + " " + e.getMessage());
        clp.printUsage("startJava de.ralvimex.psfrontend.JawsRip");
        System.exit(1);
    }

    public static void main(String[] args) {
        CommandLineParser clp = new CommandLineParser();
        clp.put("help",        I18N.getMessage("JawsRip.UsageHelp"));
        clp.put("profile",     I18N.getMessage("JawsRip.UsageProfile"),     String.class, "standard");
        clp.put("outDir",      I18N.getMessage("JawsRip.UsageOutDir"),      String.class, ".");
        clp.put("debug",       I18N.getMessage("JawsRip.UsageDebug"),       Integer.class, Integer.valueOf(0));
        clp.put("ignoreError", I18N.getMessage("JawsRip.UsageIgnoreError"), Boolean.class, Boolean.FALSE);
        clp.put("useJobQueue", I18N.getMessage("JawsRip.UsageUseJobQueue"), Boolean.class, Boolean.FALSE);
        clp.put("default",     I18N.getMessage("JawsRip.UsageDefault"),     Boolean.class, Boolean.FALSE);

        try {
            // Every argument that is not an option is returned as a file name.
            Vector files = clp.parse(args);

            Boolean help = (Boolean)clp.get("help", Boolean.FALSE);
            if (help.booleanValue()) {
                clp.printUsage("startJava de.ralvimex.psfrontend.JawsRip");
                System.exit(0);
            } 

            String profile = (String)clp.get("profile");
            String outDir = (String)clp.get("outDir");
            boolean ignoreError = ((Boolean)clp.get("ignoreError")).booleanValue();
            boolean useJobQueue = ((Boolean)clp.get("useJobQueue")).booleanValue();
            boolean useDefault = ((Boolean)clp.get("default")).booleanValue();

            // With -default the profile option is ignored, so only the profile named in the
            // configuration is used.
            JawsRip rip = new JawsRip((useDefault) ? null : profile, outDir);
            rip.setDebug((Integer)clp.get("debug"));
            Enumeration enumeration = files.elements();
            while (enumeration.hasMoreElements()) {
                String file = (String)enumeration.nextElement();
                // A failing file prints its message and ends the program with status 1 unless
                // ignoreError is set, in which case the next file is tried.
                try {
                    if (!useJobQueue) rip.ripFile(file);
                    else rip.ripFileInJQ(file);
                } catch (IOException ioe) {
                    System.err.println(ioe.getMessage());
                    if (!ignoreError) System.exit(1);
                }
            }
        } catch (CommandLineParserUnknownOptionException e1) {
            handleException(clp, e1, "UnknownOption");
        } catch (CommandLineParserMissingArgumentException e2) {
            handleException(clp, e2, "MissingArgument");
        } catch (CommandLineParserWrongArgumentTypeException e3) {
            handleException(clp, e3, "WrongArgument");
        } catch (Exception e) {
            // Any other exception, including the constructor's RuntimeException, is reported as an
            // internal error.
            handleException(clp, e, "InternalError");
        }
        // Reached only when every file was handled or its error ignored.
        System.exit(0);
    }
}
