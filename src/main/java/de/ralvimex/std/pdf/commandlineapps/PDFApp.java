package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Base class for an application with a command line interface operating on PDF
 * documents This class implements the analysis of command line options.
 */
public abstract class PDFApp
{
    // ===== Information Methods ===========================================

    /**
     * Get full class name of our application.
     */
    protected String getName()
    {
        return getClass().getName();
    }

    /**
     * Get the base name of our application.
     */
    protected String getBaseName()
    {
        // lastIndexOf gives -1 when there is no dot, so the whole name is returned. For example,
        // "a.b.Tool" gives "Tool".
        return getName().substring(getName().lastIndexOf(".") + 1);
    }

    protected CommandLineParser createCommandLineParser()
    {
        CommandLineParser clp = new CommandLineParser();
        clp.put("help", "show the usage");
        return clp;
    }

    /**
     * Parses the options.
     * 
     * @param clp the command line parser to be used
     * @param args the command line options
     */
    protected void parseOptions(CommandLineParser clp, String[] args)
        throws CommandLineParserException, PDFException
    {
        // Parse the arguments. Throws an exception in case of an error
        Vector files = clp.parse(args);
        // Parser leftovers that are not options are rejected, and only the first one is reported.
        if (files.size() != 0) {
            throw new CommandLineParserUnknownOptionException((String)files
                .elementAt(0));
        }

        // Check for usage
        Boolean help = (Boolean)clp.get("help", Boolean.FALSE);
        // Printing the usage on request also ends the process, with exit code 1.
        if (help.booleanValue()) {
            clp.printUsage("startJava " + getName());
            System.exit(1);
        }
    }

    /**
     * Only these three parser exceptions are turned into usage output. Any other exception reaches
     * the handlers in the constructor.
     */
    private void handleOptions(String[] args) throws Exception, PDFException
    {
        CommandLineParser clp = createCommandLineParser();
        try {
            parseOptions(clp, args);
        } catch (CommandLineParserUnknownOptionException e) {
            handleException(clp, e, "UnknownOption");
        } catch (CommandLineParserMissingArgumentException e) {
            handleException(clp, e, "MissingArgument");
        } catch (CommandLineParserWrongArgumentTypeException e) {
            handleException(clp, e, "WrongArgument");
        }
    }

    private void handleException(CommandLineParser clp, Exception e,
        String msgKey)
    {
        System.err.println(getMessage(msgKey, e));
        if (e instanceof CommandLineParserException) {
            clp.printUsage("startJava " + getName());
        }
        System.exit(1);
    }

    // ===== Message Catalogue Methods =====================================

    private MessageCatalogue msgCat = new MessageCatalogue(
        "de.ralvimex.std.pdf");

    /**
     * Get one message from our message catalogue. This will consist of the
     * prefix string returned by getMessagePrefix() appended to the given key.
     * (see MessageCatalogue.getMessage())
     */
    protected String getMessage(String key)
    {
        key = getMessagePrefix() + "." + key;
        return msgCat.getMessage(key);
    }

    /**
     * Get one message from our message catalogue. This will consist of the
     * prefix string returned by getMessagePrefix() appended to the given key.
     * (see MessageCatalogue.getMessage())
     */
    protected String getMessage(String key, Object[] args)
    {
        key = getMessagePrefix() + "." + key;
        return msgCat.getMessage(key, args);
    }

    /**
     * Get a formatted message from our message catalogue. This will consist of
     * the prefix string returned by getMessagePrefix() appended to the given
     * key. The exception's message will be inserted as the first placeholder
     * within the message.
     */
    protected String getMessage(String key, Throwable t)
    {
        String message = t.getMessage();
        // Falls back to toString so the placeholder is never filled with null.
        if (message == null) {
            message = t.toString();
        }
        return getMessage(key, new String[] { message });
    }

    /**
     * Constructor which does all the work.
     */
    public PDFApp(String[] args)
    {
        // doIt runs inside this constructor, before the field initializers and constructor bodies
        // of a subclass have run. So doIt cannot rely on subclass state set there.
        try {
            ArtCom.setHasGUI(false);
            PDFAppErrorDisplayDevice.initErrorManager(args, getBaseName());
            handleOptions(args);
            doIt();
            setSuccess(true);
        } catch (PDFException pdfe) {
            ErrorManager.showError(getMessage("PDFLibrary", pdfe),
                ErrorManager.FATAL_NOEXIT, pdfe);
            setSuccess(false);
        } catch (Throwable t) {
            ErrorManager.showError(getMessage("ProcessingFailed", t),
                ErrorManager.FATAL_NOEXIT, t);
            setSuccess(false);
        }
    }

    /**
     * Method in which all the application logic is implemented. It has to be
     * implemented by the real application to do something...
     */
    protected abstract void doIt() throws Exception;

    private String getMessagePrefix()
    {
        // All message keys get this prefix, so "UnknownOption" becomes "PDFApp.UnknownOption".
        return "PDFApp";
    }

    // The current trace level.
    protected int TRACELEVEL = 0;
    // Write a trace message on a separate line.
    // If a progress file is set, the message is written to it,
    // otherwise to System.err.
    protected void trace(String msg, int level)
    {
        // With the default trace level of 0, only messages of level 0 or below are written.
        if (level <= TRACELEVEL) {
            String cname = getBaseName();
            msg = "[" + cname + "] " + msg;
            if (ArtCom.getProgressFile() != null) {
                try {
                    // The progress file is reopened without append on each call, so it holds only
                    // the latest message.
                    Writer f = new OutputStreamWriter(new FileOutputStream(
                        ArtCom.getProgressFile()));
                    f.write(msg);
                    f.close();
                } catch (IOException ioe) {
                    System.err.println(ioe);
                }
            } else {
                System.err.println(msg);
                System.err.flush();
            }
        }
    }

    private static boolean testsuite = false;
    private boolean success = false;

    public static void setTestSuite(boolean ts)
    {
        testsuite = ts;
    }

    public boolean isSuccess()
    {
        return success;
    }

    private void setSuccess(boolean s)
    {
        // Outside test suite mode the process exits here. The stored result is only readable via
        // isSuccess in test suite mode.
        if (!testsuite) {
            if (s) {
                System.exit(0);
            } else {
                System.exit(1);
            }
        }
        success = s;
    }
}
