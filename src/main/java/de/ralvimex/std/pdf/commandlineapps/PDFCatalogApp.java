/*
 * Reads or replaces the JawsParameters entry in a PDF's document catalog. With getJawsParameters
 * set, the entry is printed to standard output and the PDF's file archive is extracted. With
 * setJawsParameters set, a new entry is built and the PDF is saved. doIt opens the file, runs the
 * requested steps in that order, saves only when something was set and then closes the PDF. The
 * message methods share one catalogue and prefix every key with "PDFCatalogApp.".
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.artripx.ArtRipXProfile;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.FileArchiveUtility;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSPDFConvert;
import de.ralvimex.std.ps.PSParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class PDFCatalogApp {

    private String  inputFile;
    private String  outputFile                      = "";
    private Boolean setJawsParameters               = Boolean.FALSE;
    private String  readJawsParametersFromArtRipXrc = "";
    private String  readJawsParametersFromFile      = "";
    /**
     * Non-empty by default, so setJawsParameters builds a profile unless this option is set to an
     * empty string.
     */
    private String addJawsDict                      = "<< >>";
    private Boolean getJawsParameters               = Boolean.FALSE;
    private Boolean silent                          = Boolean.FALSE;

    public static final PDFName JawsParametersName    = new ArtComPDFName("JawsParameters");
    public static final PDFName HybridParametersName  = new ArtComPDFName("HybridParameters");

    public static final PDFName FMScreenName = new PDFName("FMScreen");
    public static final PDFName AMScreenName = new PDFName("AMScreen");

    /**
     * Prints the catalog's JawsParameters value to standard output: a string value as its text,
     * any other object in PDF syntax. When the entry is missing it prints "<< >>", so standard
     * output always carries a dictionary. The notice about the missing entry goes to standard
     * error unless silent is set.
     */
    private void getJawsParameters(PDFCatalog catalog) throws IOException {
        PDFObject jawsParameters = null;

        jawsParameters   = catalog.get(JawsParametersName);

        if (jawsParameters != null) {

            if (jawsParameters instanceof PDFString) {
                PDFString paramterString = (PDFString) jawsParameters;
                System.out.println(paramterString.getString());
            } else {
                jawsParameters.writeTo(System.out);
            }

        } else {
            if (!silent) {
                System.err.println("No Jaws parameters found in this pdf file.");
            }

            System.out.println("<< >>");
        }

    }

    /**
     * Builds the parameters from up to three sources, applied in this order:
     * readJawsParametersFromArtRipXrc, then readJawsParametersFromFile, then addJawsDict. It
     * starts from an empty profile when no rc file was named, and the profile then embeds itself
     * into the catalog. Only when all three options are empty does it parse one PostScript object
     * from standard input, convert it to PDF and store it directly under JawsParametersName.
     */
    private void setJawsParameters(PDFCatalog catalog) throws Exception {
        ArtRipXProfile artRipXProfile = null;

        if (this.readJawsParametersFromArtRipXrc.length() != 0) {
            artRipXProfile = new ArtRipXProfile(this.readJawsParametersFromArtRipXrc, true);
        }

        if ((this.readJawsParametersFromFile != null) &&
          (this.readJawsParametersFromFile.length() != 0)) {

            if (artRipXProfile == null) {
                artRipXProfile = new ArtRipXProfile();
            }

            FileInputStream fis = new FileInputStream(this.readJawsParametersFromFile);
            artRipXProfile.addJawsParameters(fis);
        }

        if ((this.addJawsDict != null) &&
          (this.addJawsDict.length() != 0)) {

            if (artRipXProfile == null) {
                artRipXProfile = new ArtRipXProfile();
            }

            // String.getBytes() without an argument encodes with the platform default charset.
            ByteArrayInputStream bais = new ByteArrayInputStream(this.addJawsDict.getBytes());
            artRipXProfile.addJawsParameters(bais);
        }

        if (artRipXProfile != null) {
            artRipXProfile.embedProfile(catalog);
        } else {
            // read postscript from stdin
            PSParser             ps = new PSParser(System.in, ArtCom.getFileEncoding());
            PSObject     psObject = ps.parseObject();
            PDFObject       jawsParameter = PSPDFConvert.toPDF(psObject);

            catalog.put(JawsParametersName, jawsParameter);
        }
    }

    public void doIt() throws Exception {
        boolean fileChanged = false;

        ArtCom.setHasGUI(false);
        PDF pdf = new PDF(inputFile);
        PDFCatalog catalog = pdf.getCatalog();

        // Reading runs before writing, so with both flags set the printed value is the one stored
        // before this run.
        if (getJawsParameters) {
            getJawsParameters(catalog);

            // extract file archive
            FileArchiveUtility.extractFiles(pdf, null);
        }

        if (setJawsParameters) {
            setJawsParameters(catalog);
            fileChanged = true;
        }

        // The PDF is saved only after setJawsParameters. An empty or null outputFile leads to
        // pdf.update() instead of writing a new file.
        if (fileChanged) {
            if ((outputFile != null) && (outputFile.length() != 0)) {
                pdf.writeToFile(outputFile);
            } else {
                pdf.update();
            }
        }

        pdf.close();

    }

    public static void main(String args[]) {

        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFCatalogApp");

        PDFCatalogApp instance = new PDFCatalogApp();

        BeanCLParser.parseOptions(instance, args);

        try {
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFCatalogApp failed: " + t.getMessage(),
                                   ErrorManager.FATAL_EXIT, t);
        }

        // The ready notice is suppressed together with the other standard-error notices when
        // silent is set.
        if (!instance.silent) {
            System.err.println("PDFCatalogApp ready");
        }
    }

    private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.pdf");

    /**
     * Message-Prefix
     */
    private static String messagePrefix() {
        return "PDFCatalogApp";
    }

    /**
     * Message
     *
     * @param         key Key.
     * @return        Message.
     */
    static protected String message(String key) {
        key = messagePrefix() + "." + key;

        return msgCat.getMessage(key);
    }

    /**
     * Message
     *
     * @param         key Key.
     * @param         args Arguments.
     * @return        Message.
     */
    static protected String message(String key, Object[] args) {
        key = messagePrefix() + "." + key;

        return msgCat.getMessage(key, args);
    }

    /**
     * Message
     *
     * @param         key Key.
     * @param         t Throwable.
     * @return        Message.
     */
    static protected String message(String key, Throwable t) {
        // A throwable without a message falls back to toString, so the single message argument is
        // never null.
        String msg = t.getMessage();

        if (msg == null) {
            msg = t.toString();
        }

        return message(key, new String[] { msg });
    }

    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public Boolean getSetJawsParameters() {
        return setJawsParameters;
    }

    public void setSetJawsParameters(Boolean setJawsParameters) {
        this.setJawsParameters = setJawsParameters;
    }



    public String getReadJawsParametersFromArtRipXrc() {
        return readJawsParametersFromArtRipXrc;
    }

    public void setReadJawsParametersFromArtRipXrc(String readJawsParametersFromArtRipXrc) {
        this.readJawsParametersFromArtRipXrc = readJawsParametersFromArtRipXrc;
    }

    public String getReadJawsParametersFromFile() {
        return readJawsParametersFromFile;
    }

    public void setReadJawsParametersFromFile(String readJawsParametersFromFile) {
        this.readJawsParametersFromFile = readJawsParametersFromFile;
    }

    public void setAddJawsDict(String addJawsDict) {
        this.addJawsDict = addJawsDict;
    }

    public String getAddJawsDict() {
        return addJawsDict;
    }

    public Boolean getGetJawsParameters() {
        return getJawsParameters;
    }

    public void setGetJawsParameters(Boolean getJawsParameters) {
        this.getJawsParameters = getJawsParameters;
    }

    public Boolean getSilent() {
        return silent;
    }

    public void setSilent(Boolean silent) {
        this.silent = silent;
    }

}
