/*
 * Splits every page of each given PDF into two single-page files that each hold one half of the
 * page. doIt clones each page twice, computes the halfway line of the target box along the axis
 * chosen from the page rotation and the horizontal flag, and moves one edge of every page box of
 * each clone onto that line. copyPage then writes each clone into a new document that carries the
 * input's version, output intent and application info. The version is stored in inputFileVersion
 * by doIt for each file before copyPage reads it.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.IACConstants;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class PDFCutDoublePages implements IACConstants {
    // ===== externally settable
    private PDFPageBoxEnum targetBox = PDFPageBoxEnum.MediaBox;
    private String outputDir = "."; //$NON-NLS-1$
    private boolean horizontal = false;
    
    /**
     * Set by doIt for each input file and read by copyPage, so copyPage depends on doIt having run
     * first.
     */
    private PDFName inputFileVersion;
    
    public void doIt(Vector files) throws Exception {
        Enumeration enumeration = files.elements();
        while (enumeration.hasMoreElements()) {
            String pdfFile = (String)enumeration.nextElement();
            String pdfFileName = (new File(pdfFile)).getName();
            String outputFileName = Filename.getWithoutSuffix(pdfFileName);
            PDF pdf = new PDF(pdfFile);
            inputFileVersion = pdf.getVersion();
            Enumeration pages = pdf.getPages();
            // The page counter starts at 1 and becomes part of both output names.
            int i=0;
            while (pages.hasMoreElements()) {
                i++;
                PDFPage page = (PDFPage)pages.nextElement();
                // Two independent clones let each half get its own boxes without affecting the
                // other or the source page.
                PDFPage pageL = clonePage(page);
                PDFPage pageR = clonePage(page);
                PDFRectangle rectangle = page.fetchBoxByName(targetBox);
                // Separate arrays from the same rectangle, each in [llx, lly, urx, ury] order;
                // each branch below changes one coordinate in each.
                double[] left = rectangle.getDoubleArray();
                double[] right = rectangle.getDoubleArray();
                // A non-multiple-of-90 value matches no branch below, and both outputs
                // then keep the whole page.
                int rotate = ((int)page.getRotate().getInt() % 360 + 360) % 360;
                // Adding 90 switches the split from width-based to height-based and back, which
                // turns the cut direction by 90 degrees.
                if (horizontal) 
                    rotate = (rotate + 90) % 360;

                // For box [0 0 1190 842] at rotation 0, left becomes [0 0 595 842] and right
                // becomes [595 0 1190 842].
                if (rotate==0) {
                    left[2] = left[0] + rectangle.getWidth()/2;
                    updateBoxes(pageL, left, 2);
                    
                    right[0] = right[2] - rectangle.getWidth()/2;
                    updateBoxes(pageR, right, 0);
                } else if (rotate==90) {
                    left[3] = left[1] + rectangle.getHeight()/2;
                    updateBoxes(pageL, left, 3);

                    right[1] = right[3] - rectangle.getHeight()/2;
                    updateBoxes(pageR, right, 1);
                } else if (rotate==180) {
                    left[0] = left[2] - rectangle.getWidth()/2;
                    updateBoxes(pageL, left, 0);

                    right[2] = right[0] + rectangle.getWidth()/2;
                    updateBoxes(pageR, right, 2);
                } else if (rotate==270) {
                    left[1] = left[3] - rectangle.getHeight()/2;
                    updateBoxes(pageL, left, 1);

                    right[3] = right[1] + rectangle.getHeight()/2;
                    updateBoxes(pageR, right, 3);
                }
                // The page number and L or R are appended to the input name without its suffix, so
                // page 3 of "spread.pdf" yields names like "spread3L" and "spread3R" with the pdf
                // suffix.
                copyPage(pdf, pageL, left, Filename.ensureSuffix(outputFileName+i+"L", "pdf"));
                copyPage(pdf, pageR, right, Filename.ensureSuffix(outputFileName+i+"R", "pdf"));
            }
        }
    }
    
    /**
     * Index pos selects llx (0), lly (1), urx (2) or ury (3); only that coordinate is copied into
     * the art, trim, bleed, crop and media boxes, and their other three coordinates stay as they
     * were.
     */
    private void updateBoxes(PDFPage page, double[] mediaBox, int pos) throws PDFException {
        double[] m = page.getArtBox().getDoubleArray();
        m[pos] = mediaBox[pos];
        page.setArtBox(new PDFRectangle(m));
        
        m = page.getTrimBox().getDoubleArray();
        m[pos] = mediaBox[pos];
        page.setTrimBox(new PDFRectangle(m));
        
        m = page.getBleedBox().getDoubleArray();
        m[pos] = mediaBox[pos];
        page.setBleedBox(new PDFRectangle(m));
        
        m = page.getCropBox().getDoubleArray();
        m[pos] = mediaBox[pos];
        page.setCropBox(new PDFRectangle(m));
        
        m = page.getMediaBox().getDoubleArray();
        m[pos] = mediaBox[pos];
        page.setMediaBox(new PDFRectangle(m));
    }
    
    /**
     * A clone failure is turned into a PDFException raised from the page.
     */
    private PDFPage clonePage(PDFPage page) throws PDFException {
        try {
            return (PDFPage)page.clone();
        } catch (CloneNotSupportedException cnse) {
            throw page.err("Can not be cloned?");
        }
    }

    /**
     * Builds a fresh single-page document with the input's version and metadata and writes it to
     * outputDir joined by FSEP.
     */
    private void copyPage(PDF inputPdf, PDFPage page, double[] rect, String name) throws PDFException { 
        PDF outputPdf = new PDF();
        outputPdf.setVersion(inputFileVersion);
        outputPdf.appendPage(page);
        outputPdf.deletePage(1);
        BeanDictionaryUtility.copyOutputIntent(inputPdf, outputPdf);
        BeanDictionaryUtility.copyApplicationInfo(inputPdf, outputPdf);
        outputPdf.setProducer("PDFCutDoublePages");
        BeanDictionaryUtility.addApplicationInfo(outputPdf, this);
        outputPdf.writeToFile(outputDir+FSEP+name);
    }

    /**
     * Options are applied to the bean and the remaining arguments are taken as input files; any
     * Throwable from processing is reported through ErrorManager.
     */
    public static void main(String[] argv) {
    	PDFAppErrorDisplayDevice.initErrorManager(argv,"PDFCutDoublePages");
        PDFCutDoublePages instance = new PDFCutDoublePages();

        Vector files = BeanCLParser.parseOptionsAndFileNames(instance, argv);

        // ===== call processor
        try {
            instance.doIt(files);
        } catch (Throwable t) {
            ErrorManager.showError("PDFCutDoublePages:" + t.getMessage(), ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
        }
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public PDFPageBoxEnum getTargetBox() {
        return targetBox;
    }

    public void setTargetBox(PDFPageBoxEnum targetBox) {
        this.targetBox = targetBox;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
