package de.ralvimex.std.pdf;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;

import java.util.Vector;

/**
 * Die Klasse implementiert ein Rahmenwerk, welches auch
 * die meistens in einem Anwendungsprogramm gebraucht werden.
 * Und zwar:
 * <p><ul>
 * <li> Optionsbehandlug mit CommandLineParser
 * <li> Ausgabe von Hilfe/Usage
 * <li> Behandlung von Ausnahmen
 * </ul>
 * Das abgeleitetes Programm muss nur folgende Methode implementieren:
 * <p><ul>
 * <li> createPDF()
 * </ul>
 * Applikation kann mit startJava aufgerufen.
 *
 */
public abstract class PDFMakerApp {
    /**
     * Set only by parseOptions; without -output it is the class base name plus ".pdf", e.g.
     * "MyApp.pdf".
     */
    protected String output;

    private MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.pdf");

    /**
     * Traceausgaben bis zu dieser Stufe werden ausgegeben; nicht ueber die
     * Kommandozeile gesetzt.
     */
    protected  int TRACELEVEL = 0;
    /**
     * Fully qualified name of the running subclass, shown in the usage text.
     */
    protected String getName() {
        return getClass().getName();
    }

    /**
     * Text after the last dot, e.g. "de.ralvimex.std.pdf.MyApp" gives "MyApp"; a name without a
     * dot gives lastIndexOf -1, so the whole name is returned.
     */
    protected String getBaseName() {
       String str = getName();
       str = str.substring(getName().lastIndexOf(".")+1);
       
       return str;
    }

    /**
     * parseOptions reads "help" and "output", so an override must register both as well, e.g. by
     * extending the parser returned here.
     */
    protected CommandLineParser createCommandLineParser() {
        // Standardkommandozeileinheit
        CommandLineParser parser = new CommandLineParser();

        parser.put("help","show the usage");
        parser.put("output","the outputfile",String.class,getBaseName()+".pdf");


        return parser;
    }

    protected void parseOptions(CommandLineParser parser, String[] args)
                                throws CommandLineParserException, PDFException {
        // Free arguments are not allowed; the first one is reported as an unknown option.
        Vector argv = parser.parse(args);

        // freie Argumente sind nicht erlaubt
        if (argv.size() != 0) {
            throw new CommandLineParserUnknownOptionException((String) argv.elementAt(0));
        }

        // show usage
        if ((Boolean) parser.get("help",Boolean.FALSE)) {
            parser.printUsage("startJava " + getName());
            System.exit(1);
        }

        output = (String) parser.get("output");
    }

    /**
     * Every failure prints a message and the usage, then exits with 1, so createPDF runs only
     * after the options parsed.
     */
    private void handleOptions(String[] args) {
        // Je nach Fehlerart wird eine andere Meldung ausgegeben, danach die Usage
        CommandLineParser parser = createCommandLineParser();
        try {
            // parse Optionen, abhaengig von den anwendungen
            parseOptions(parser,args);
        } catch (CommandLineParserUnknownOptionException e) {
            handleException(parser,e,"UnknownOption");
            return;
        } catch (CommandLineParserMissingArgumentException e) {
            handleException(parser,e,"MissingArgument");
            return;
        } catch (CommandLineParserWrongArgumentTypeException e) {
            handleException(parser,e,"WrongArgument");
            return;
        } catch (PDFException e) {
            handleException(parser,e,"PDFLibrary");
            return;
        } catch (Exception e) {
            handleException(parser,e,"InternalError");
            return;
        }
    }

    /**
     * The message key becomes "PDFMakerApp.<msgId>" and the exception text is passed as its only
     * argument.
     */
    private void handleException(CommandLineParser parser, Exception e, String msgId) {
        System.err.println(getMessage(msgId, new Object[]{e.getMessage()}));
        parser.printUsage("startJava " + getName());
        System.exit(1);
    }

    /**
     * Der methode sollt vom Anwendungenprogrammer implementiert werden
     * um die Logik in Bezug mit der spezieller Aufgabe einer Anwendung darzustellen.
     */
    protected abstract void createPDF() throws Exception;


    /**
     * Praefix der Schluessel im Meldungskatalog
     */
    private String getMessagePrefix() {
		// Private, so subclasses also read their messages under the PDFMakerApp prefix.
		return "PDFMakerApp";
	}

    protected String getMessage(String key) {
        return msgCat.getMessage(getMessagePrefix()+"."+key);
    }

    protected String getMessage(String key, Object args[]) {
        return msgCat.getMessage(getMessagePrefix()+"."+key,args);
    }

    /**
    * Fuehrt das Anwendungsprogramm aus.
    * Die Methode verhindert Abbruch durch exception, indem sie alle exceptions auffaengt
    * und bearbeitet.
    * Zuerst werden die Kommandozeilenparameter und Optionen analysiert, danach
    * erzeugt createPDF das Dokument. Am Ende wird das Programm beendet.
    * @param args[] die von der Kommandozeile uebernommene Parameter.
    */
    public PDFMakerApp(String args[]) {
        // The constructor runs the whole program and always ends the JVM; if showError returns, an
        // Exception still ends with status 0, and only another Throwable ends with 1.
        try {
            ErrorManager.removeAllErrorDisplayDevices();
            handleOptions(args);
            // createPDF runs inside the superclass constructor: subclass field initializers have
            // not run yet, and because of System.exit the subclass constructor body never runs.
            createPDF();
        } catch (Exception e) {
            // A failure while cleaning up is dropped so that the original error is still reported.
            try { ArtCom.cleanAllTempFiles(); } catch (Exception ce) {}
            ErrorManager.showError(getMessage("CreationFailed",new Object[]{e.getMessage()}),
                                    ErrorManager.FATAL_EXIT,e);
        } catch (Throwable e) {
            try { ArtCom.cleanAllTempFiles(); } catch (Exception ce) {}
            ErrorManager.showError(getMessage("CreationFailed",new Object[]{e.getMessage()}),
                                    ErrorManager.FATAL_NOEXIT);
            e.printStackTrace();
            System.exit(1);
		}
        System.exit(0);
    }

    protected void trace(String msg,int level) {
        // Messages with a level at or below TRACELEVEL are printed; with the default 0 that means
        // level 0 and below.
        if ( level <= TRACELEVEL ) {
        	String header = "[" + getBaseName()  + "] ";
        	System.err.println(header + msg);
        	System.err.flush();  
        }
    }
}
