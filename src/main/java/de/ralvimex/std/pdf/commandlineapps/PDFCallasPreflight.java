/*
 * Runs a preflight engine in apply-KFP mode on one PDF with a KFP profile. The result PDF keeps
 * the input's file name and goes into outputDirPDF; unless noReport is set, a log PDF goes into
 * outputDirReport. doIt first checks that both inputs are readable and that the target directories
 * exist, then returns the engine's exit status. main turns that status, or any thrown failure,
 * into the process exit code. It keeps temporary files whenever debug is positive or the status is
 * not 0.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.MessageProvider;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.Callas;
import de.ralvimex.std.util.ACFileUtils;

import java.io.File;
import java.io.IOException;

public class PDFCallasPreflight {
    private String input = "in.pdf";
    private String inputKFP = "in.kfp";
    private String outputDirPDF = "outPDF";
    private String outputDirReport = "outReport";
    /**
     * When true, the report directory is not checked and no report path is passed to the engine.
     */
    private boolean noReport;
    private int debug;

    /**
     * Assigned only in doIt, so the getMessage methods work only after doIt has started.
     */
    private MessageProvider msgCat;

    public int doIt() throws Exception {
        LibArtCom.getInstance();
        msgCat = MessageCatalogue.msgCatForObject(this);
        ArtCom.setHasGUI(false);

        File inputFile = new File(input);
        File inputKFPFile = new File(inputKFP);
        File outputDirPDFFile = new File(outputDirPDF);
        File outputDirReportFile = new File(outputDirReport);

        // All four checks run before the engine is created, so a bad path fails at once with a
        // message naming it.
        if (!inputFile.canRead()) {
            throw new Exception("Can't read input file '" + input + "'.");
        }
        if (!inputKFPFile.canRead()) {
            throw new Exception("Can't read input file '" + inputKFP + "'.");
        }
        if (!outputDirPDFFile.isDirectory()) {
            throw new Exception("'" + outputDirPDF + "' is not a directory.");
        }
        if (!noReport && !outputDirReportFile.isDirectory()) {
            throw new Exception("'" + outputDirReport +
                                "' is not a directory.");
        }

        String outputReport = null;
        if (!noReport) {
            outputReport = ArtCom.checkPath(outputDirReportFile.
                                                getAbsolutePath()) +
                inputFile.getName();
            // The report name is the input name with its last extension replaced, so "job.pdf"
            // becomes "job-log.pdf". A name without a dot gets the suffix appended to the whole
            // name.
            int index = inputFile.getName().lastIndexOf('.');
            // Worked example: for input "job.pdf" the dot is at 3 and the name has 7 characters.
            // index is then the report path length minus 4, which cuts off ".pdf" before
            // "-log.pdf" is appended.
            index = (index < 0) ? outputReport.length() :
                outputReport.length() - inputFile.getName().length() + index;
            outputReport = outputReport.substring(0, index) + "-log.pdf";
        }

        Callas callas = new Callas(Callas.MODE_APPLY_KFP);
        String outputPDF = ArtCom.checkPath(outputDirPDFFile.
                                                getAbsolutePath()) +
            inputFile.getName();

        callas.saveApplicationInfo(this, "PDFCallasPreflight", null);
        // outputReport is null when noReport is set.
        int exitStatus = callas.doIt(input, outputPDF, inputKFP, outputReport);
        // If the engine succeeds but writes no output PDF, the input is copied to the output
        // location so a result file exists. The canonical-path comparison skips the copy when both
        // paths name the same file, as when outputDirPDF is the input's own directory.
        if ((exitStatus == 0) && !callas.isOutputPDFWritten()) {
            File outputPDFFile = new File(outputPDF);
            if (!inputFile.getCanonicalPath().
              equals(outputPDFFile.getCanonicalPath())) {
                ACFileUtils.copy(inputFile, outputPDFFile);
            }
        }
        System.err.println("PDFCallasPreflight ready");

        return exitStatus;
    }

    /**
     * Records this bean's properties and the input file name as application info. It also stores
     * the KFP path as a string under the KFPFile catalog key and sets the producer.
     */
    private void saveApplicationInfo(PDF pdf, String inputFile)
        throws PDFException, PDFInvalidObjectException, IOException {
        BeanDictionaryUtility.addApplicationInfo(pdf, this, inputFile);

    	PDFCatalog catalog = pdf.getCatalog();
        catalog.put(new ArtComPDFName("KFPFile"), new PDFString(inputKFP));

    	pdf.setProducer("PDFCallasPreflight");
    }

    /**
     * Get message from the MessageCatalogue
     * @param key message key
     */
    public String getMessage(String key) throws RuntimeException {
        // Keys get the "PDFCallasPreflight." prefix, so "x" is looked up as
        // "PDFCallasPreflight.x".
        return msgCat.getMessage("PDFCallasPreflight." + key);
    }

    /**
     * Get message from the MessageCatalogue
     * @param key message key
     * @param arg message arguments
     */
    public String getMessage(String key, Object arg[]) throws RuntimeException {
        return msgCat.getMessage("PDFCallasPreflight." + key, arg);
    }

    /**
     * Get message from the MessageCatalogue
     * @param key message key
     * @param msg default message
     * @return message
     */
    public String getMessage(String key, String msg) throws RuntimeException {
        return msgCat.getMessage("PDFCallasPreflight." + key, msg);
    }

    public String getInput() {
        return input;
    }

    public void setInput(String pdfInput) {
        input = pdfInput;
    }

    public String getInputKFP() {
        return inputKFP;
    }

    public void setInputKFP(String pdfInputKFP) {
        inputKFP = pdfInputKFP;
    }

    public String getOutputDirPDF() {
        return outputDirPDF;
    }

    public void setOutputDirPDF(String pdfOutputDirPDF) {
        outputDirPDF = pdfOutputDirPDF;
    }

    public String getOutputDirReport() {
        return outputDirReport;
    }

    public void setOutputDirReport(String pdfOutputDirReport) {
        outputDirReport = pdfOutputDirReport;
    }

    public void setDebug(int _debug) {
        debug = _debug;
    }

    public int getDebug() {
        return debug;
    }

    /**
     * Set no preflight report
     * @param flag assoc with boolean
     */
    public void setNoReport(boolean flag) {
        noReport = flag;
    }

    /**
     * Get no preflight report
     * @return noReport assoc with boolean
     */
    public boolean getNoReport() {
        return noReport;
    }

    public static void main(String args[]) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFCallasPreflight");

        PDFCallasPreflight instance = new PDFCallasPreflight();
        // Besides options, bare file names on the command line are also handed to the bean.
        BeanCLParser.parseOptionsAndFileNames(instance, args);

        // stays -1 if doIt fails
        int exitStatus = -1;
        try {
            exitStatus = instance.doIt();
        } catch (Throwable t) {
            // After a failure, temporary files are kept and exit code 2 is set before the fatal
            // report.
            ArtCom.neverDeleteTempFiles(true);
            ErrorManager.setExitCode(2);
            ErrorManager.
              showError("PDFCallasPreflight: " +
                        t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
        // Temporary files are also kept after a run that returned normally, if debugging was
        // requested or the engine reported a nonzero status.
        if (instance.debug > 0 || exitStatus != 0) {
            ArtCom.neverDeleteTempFiles(true);
        }
        ErrorManager.setExitCodeAndExit(exitStatus);
    }
}
