/*
 * Checks that every PDF file below startDir can be opened and written back. Each file gets a Test
 * in an XML testSuite document, is loaded and written to dummy.pdf in the temp directory, and that
 * copy is then deleted. Any Throwable on the way marks that file's Test as failed, and processing
 * moves on to the next file. After the loop the document is saved under a name that includes the
 * ISO date. If lastProtocolName names an earlier protocol, the two are compared, and a difference
 * ends the VM with exit code 1. main otherwise uses 1 only for a Throwable and 0 for success.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Opens every PDF file of the testsuite directory, writes it again and records
 * in a test protocol whether this succeeds.
 */
public class PDFOpenCopyTestSuite implements ACTestSuite {

    /**
     * Medium date with full time in English, used only for the per-file start message.
     */
    protected static DateFormat df =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, Locale.ENGLISH);
    private String startDir = "/projects/PSTestsuite/"; //$NON-NLS-1$
    /**
     * The value "none" turns off the comparison with an earlier protocol.
     */
    private String lastProtocolName = "none"; //$NON-NLS-1$

    public PDFOpenCopyTestSuite() {
    }

    public void setStartDir(String startDir) {
        this.startDir = startDir;
    }

    public String getStartDir() {
        return startDir;
    }

    public void setLastProtocolName(String lastProtocolName) {
        this.lastProtocolName = lastProtocolName;
    }

    public String getLastProtocolName() {
        return lastProtocolName;
    }

    public void doIt() {
        Document testSuite = XMLUtils.createDocument("testSuite"); //$NON-NLS-1$
        TestSuiteProtocol lastProtocol = null;
        if (!lastProtocolName.equals("none")) { //$NON-NLS-1$
            // The earlier protocol is loaded before any file is processed.
            lastProtocol = new TestSuiteProtocol(lastProtocolName);
        }
        Enumeration enumeration =
            new FileEnumeration(new File(startDir), new ACFileFilter(new String[] {"pdf"}, "Alle PDF-Dateien")); //$NON-NLS-1$ //$NON-NLS-2$
        ACFile element = null;
        while (enumeration.hasMoreElements()) {
            element = new ACFile((File) enumeration.nextElement());
            Test test = new Test(testSuite, element.toString());
            System.out.println(element.toString() + " started at " + df.format(new Date())); //$NON-NLS-1$
            test.start();
            try {
                // Opening and writing are both inside the try, so a failure in either step marks
                // this file's Test as failed.
                PDF pdf = new PDF(element.toString());
                String filename = ArtCom.getTempDirPath() + "/dummy.pdf"; //$NON-NLS-1$
                pdf.setProducer("PDFOpenCopyTestSuite"); //$NON-NLS-1$
                pdf.writeToFile(filename);
                // Every file writes to the same dummy path; the delete is skipped when the write
                // throws.
                new File(filename).delete();
            } catch (Throwable t) {
                t.printStackTrace();
                test.setSuccess(false);
            }
            test.end();
        }
        try {
            // Unlike the per-file loop, this name carries the ISO date, so the protocol is stored
            // under a name specific to this run.
            String newProtocolName = ArtCom.getTempDirPath() + "/PDFOpenCopyTestSuite" + ArtCom.getISODate() + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
            FileOutputStream os = new FileOutputStream(newProtocolName);
            XMLUtils.saveDocument(testSuite, os, "ISO-8859-1"); //$NON-NLS-1$
            if (lastProtocol != null) {
                TestSuiteProtocol newProtocol = new TestSuiteProtocol(newProtocolName);
                // Exiting here ends the VM before main can reach its exit(0).
                if (!newProtocol.compare(lastProtocol)) {
                    // let the script know, that analyse is needed
                    System.exit(1);
                }
            }
        } catch (IOException ioe) {
            // A failure to save the protocol is only printed; doIt then returns normally and main
            // exits with 0.
            ioe.printStackTrace();
        }

    }

    public static void main(String args[]) {
        PDFOpenCopyTestSuite instance = new PDFOpenCopyTestSuite();
        // Command-line options are applied to this instance before doIt runs.
        BeanCLParser.parseOptions(instance, args);
        try {
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFOpenCopyTestSuite failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
            // shutdown VM with wrong exit code
            System.exit(1);
        }
        // shutdown VM with good exit code
        System.exit(0);
    }

}
