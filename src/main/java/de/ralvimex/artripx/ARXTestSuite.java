/*
 * Command-line regression runner: main sets this bean from the arguments, then doIt walks every
 * PS, EPS and PDF file below the start directory. It copies each file into a temporary directory
 * and rips the copy with a headless ArtRipX on a separate thread. Each file gets a Test entry in a
 * single XML document, which is saved under a "~" name after each successful rip and under the
 * protocol name at the end. If a last protocol is named, the new protocol is compared to it, and a
 * difference ends the process with status 1.
 */
package de.ralvimex.artripx;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Command Line Tool that runs the RIP over all PS, EPS and PDF files below the start directory,
 * writes an xml test protocol and compares it against the protocol given as last protocol.
 */
public class ARXTestSuite implements ACTestSuite {
    /**
     * Named after the class under the temp path; it is deleted after every file and recreated on
     * demand before the next.
     */
    private static ACFile tempDir = new ACFile(ArtCom.getTempDirPath(), ArtCom.getClassName(ARXTestSuite.class));
    /**
     * Stamps each file's start time on standard output.
     */
    protected static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, Locale.ENGLISH);

    /**
     * Set it with the {@see setBaseDir()}-Method
     */
    private String baseDir = "/projects/PSTestsuite/";
    /**
     * Copies baseDir's initial value at construction; a later setBaseDir does not change startDir.
     */
    private String startDir = baseDir;

    /**
     * Built once per instance from the temp path, class name and ISO date; the "~" variant of this
     * name holds the intermediate saves.
     */
    private String protocolFileName = ArtCom.getTempDirPath() + ArtCom.getClassName(ARXTestSuite.class)
        + ArtCom.getISODate() + "protocol.xml";

    /**
     * "none" in any letter case turns the final comparison off.
     */
    private String lastProtocolName = "None";

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setStartDir(String startDir) {
        this.startDir = startDir;
    }

    public String getBaseDir() {
        return this.baseDir;
    }

    public String getStartDir() {
        return this.startDir;
    }

    public String getLastProtocolName() {
        return this.lastProtocolName;
    }

    @Override
    public void setLastProtocolName(final String string) {
        this.lastProtocolName = string;
    }

    private ArtRipX createArtRipX() {
        final ArtRipX artripx = new ArtRipX();
        // Headless and without a job queue, writing its output into tempDir, which is deleted
        // after each file.
        artripx.setNoGUI(true);
        artripx.setNoJobQueue(true);
        artripx.setOutputPathCT(tempDir.toString());
        artripx.setProfileFileName("/projects/tmp/.artripx.rc");
        return artripx;
    }

    /**
     * The tmp flag picks the "~" name for intermediate saves; any failure while writing is
     * reported to ErrorManager as fatal.
     */
    private void saveProtocol(final Document protocol, final boolean tmp) {
        try {
            final File protocolFile;
            if (tmp) {
                protocolFile = new File(this.protocolFileName + "~");
            } else {
                protocolFile = new File(this.protocolFileName);
            }
            final FileOutputStream os = new FileOutputStream(protocolFile);
            XMLUtils.saveDocument(protocol, os, "UTF-8");
        } catch (final Throwable t) {
            ErrorManager.showError("can not write protocol", ErrorManager.FATAL_EXIT, t);
        }
    }

    /**
     * Iterates over the files form the Filepath and executes the pipeline.
     * At the end the protocol gets compared to last protocoll
     */
    @Override
    public void doIt() {
        // ArtRipX ends each file with ApplicationThreadManager.exit, so it rips in a thread of its
        // own while this started thread keeps the program running.
        ApplicationThreadManager.start();
        final ArtRipX artripx = this.createArtRipX();
        final Document testSuite = XMLUtils.createDocument("testSuite");
        ErrorManager.removeAllErrorDisplayDevices();
        final Enumeration enumeration = new FileEnumeration(new File(this.startDir), new ACFileFilter(new String[] {"ps", "eps", "pdf",}, "Alle PDF-Dateien"));
        final PrintStream stdout = System.out;
        while (enumeration.hasMoreElements()) {
            final ACFile element = new ACFile((File)enumeration.nextElement());
            stdout.println(element.toString() + " started at " + df.format(new Date()));
            final Test test = new Test(testSuite, element.toString());
            test.start();
            try {
                // Recreated on each pass because the end of the previous pass deleted it.
                if (!tempDir.exists()) tempDir.mkdir();
                final ACFile tempFile = new ACFile(tempDir, element.getName());
                // Rips a copy, so the input file itself is left unchanged.
                element.copyTo(tempFile);
                final Vector files = new Vector();
                files.addElement(tempFile.toString());
                // A one-element array lets the anonymous thread hand a throwable back, since the
                // locals it captures must be final.
                final Throwable[] failure = new Throwable[1];
                final Thread rip = new Thread() {
                    public void run() {
                        try {
                            artripx.doIt(files);
                        } catch (final Throwable t) {
                            failure[0] = t;
                        }
                    }
                };
                rip.start();
                // join makes each rip finish before the next file starts; a stored failure is
                // rethrown so the catch marks the test failed.
                rip.join();
                if (failure[0] != null) throw failure[0];
                this.saveProtocol(testSuite, true);
            } catch (final Throwable t) {
                t.printStackTrace();
                test.setSuccess(false);
            }
            // Runs whether or not the rip succeeded, so leftovers never reach the next file.
            tempDir.deleteRecursive();
            test.end();
        }
        // The final write goes to protocolFileName, the file the comparison below reads back.
        this.saveProtocol(testSuite, false);

        TestSuiteProtocol lastProtocol = null;
        if (!this.lastProtocolName.equalsIgnoreCase("none")) {
            lastProtocol = new TestSuiteProtocol(this.lastProtocolName);
        }
        if (lastProtocol != null) {
            final TestSuiteProtocol newProtocol = new TestSuiteProtocol(this.protocolFileName);
            // A mismatch exits with 1; on a match, or with no last protocol, doIt returns and main
            // exits with 0.
            if (!newProtocol.compare(lastProtocol)) {
                System.exit(1);
            }
        }
    }

    public static void main(final String[] args) {
        final ARXTestSuite instance = new ARXTestSuite();
        // Arguments are applied to this instance before doIt runs.
        BeanCLParser.parseOptions(instance, args);
        try {
            instance.doIt();
        } catch (final Throwable t) {
            ErrorManager.showError("ARXTestSuite failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
            // Any exception escaping doIt ends the run with status 1.
            System.exit(1);
        }
        System.exit(0);
    }
}
