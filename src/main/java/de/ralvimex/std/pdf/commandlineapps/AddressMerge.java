/*
 * Merges one master PDF with each PDF in an address directory, writing one combined file per
 * address file. The options are added to PDFInfoApp's parser and read back in parseOptions. The
 * superclass is handed the arguments in the constructor and then calls processPDF with the opened
 * master. For each address file, processPDF interprets the first page of the master and then the
 * first page of the address file into one new page. That page takes the master's MediaBox and
 * CropBox.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.sepstocomp.InterpreterAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes a master PDF and PDFs from a given directory
 * then merges them
 *
 */
public class AddressMerge extends PDFInfoApp implements FilenameFilter {

    String addressDir;
    String outputDir;

    /**
     * main does nothing but construct this object, so the whole run is started from here through
     * the superclass.
     */
    public AddressMerge(String [] parms) {
        super(parms);
    }

    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp= super.createCommandLineParser();
        // Defaults: addresses come from "Addresses" and output goes to the current directory.
        clp.put("addressDir","the dir with the address files",String.class,
            "Addresses");
        clp.put("outputDir","the dir for the output",String.class,".");
        return clp;
    }

    protected void parseOptions(CommandLineParser clp, String [] parms)
        throws CommandLineParserException, PDFException {
        super.parseOptions(clp,parms);

        addressDir = (String)clp.get("addressDir");
        outputDir= (String)clp.get("outputDir");
    }

    // implementing FilenameFilter
    public boolean accept(File dir, String name) {
        // A plain suffix test: "a.pdf" and "a.PDF" pass, "a.Pdf" does not, and a name like "xpdf"
        // with no dot passes too.
        return name.endsWith("pdf") || name.endsWith("PDF");
    }

    protected void processPDF(PDF inputPDF) throws PDFException {
        File adrDir = new File(addressDir);
        // Note that no space separates the directory name from the message text.
        if (!adrDir.isDirectory())
        throw new PDFException(addressDir+"is not a Directory");

        // File.list returns bare names relative to adrDir, so the directory is joined back in when
        // opening each file.
        String[] addressFiles = adrDir.list(this);
        for (int i=0;i<addressFiles.length;i++) {
        String fileName = (new File(addressFiles[i])).getName();
        String baseName = Filename.getWithoutSuffix(fileName);
        String inputBaseName = Filename.getWithoutSuffix((new File(input)).getName().toString());

        // Example: input "/a/master.pdf", address file "smith.pdf" and outputDir "." give
        // "./master_smith.pdf".
        String outFile = (new File(new File(outputDir),
            inputBaseName+"_"+baseName+".pdf")).toString();
        System.err.println("Merging "+input+" and "+baseName+ " to "+
            outFile);

        PDF output = new PDF ();
        // The merged file takes the master's PDF version.
        output.setVersion(inputPDF.getVersion());

        PDFPage outPage      = output.getPage(1);
        PDFGraphics outG     = outPage.getForegroundGraphics(output);
        // Both source pages are interpreted into the same graphics, master first, so the address
        // content is drawn on top of it.
        InterpreterAction ia = new InterpreterAction(outG);

        PDFPage masterPage = inputPDF.getPage(1);
        ia.processPage(inputPDF,masterPage);

        // Only the first page of each address file is used.
        PDF address = new PDF(new File(adrDir,addressFiles[i]).toString());
        PDFPage addressPage = address.getPage(1);
        ia.processPage(address,addressPage);

        // The graphics are closed before the page boxes are set and the file is written.
        outG.close();
        outPage.setMediaBox(masterPage.getMediaBox());
        outPage.setCropBox(masterPage.getCropBox());

            output.setProducer("AddressMerge");

        BeanDictionaryUtility.addApplicationInfo(output, this);

            output.normalize(true);
            output.writeToFile(outFile);
        }
    }

    public static void main(String [] parms) {
        new AddressMerge(parms);
    }


}
