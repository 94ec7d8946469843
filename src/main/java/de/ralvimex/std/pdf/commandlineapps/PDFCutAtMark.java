/*
 * Finds a cutting mark on the first page of a PDF and uses its position to split, rename or report
 * the file. The page's content objects are fed into addObject, which recurses into form XObjects
 * while keeping a stack of combined transforms. It records the page-space position of every
 * stroked seven-unit vertical line in the expected DeviceCMYK color whose rotation fits the chosen
 * cut direction. doIt then acts on exactly one found position: it prints it, moves the file under
 * a name containing it, or writes two copies clipped at it. findCutMark and FindCutMarkPageAction
 * run the same scan silently on a given page.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentContextObjectReceiver;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.ACFileUtils;

import java.io.File;
import java.util.Stack;
import java.util.Vector;

/**
 * Standard application to search for and use a special cutting mark in pdf
 * input. This application is still experimental. The mark has not yet finally
 * be designed.
 * 
 */
public class PDFCutAtMark implements ContentContextObjectReceiver.ContentObjectReceiver {
    /**
     * Path of the input PDF; main rejects the empty default before doIt runs.
     */
    private String input = "";

    private String output1 = "";

    private String output2 = "";

    /**
     * Used only when renameInputFile is set; doIt appends a trailing "/" to it in place when
     * missing.
     */
    private String outputDir = "";

    private boolean findPositionOnly;

    private boolean renameInputFile;

    private boolean silent;
    
    private boolean horizontal;

    /**
     * One Double per accepted mark, in page-space points along the cut axis; every caller treats
     * zero entries as "not found" and more than one as an error.
     */
    Vector foundPositions = new Vector();

    private final PDFReal markC = PDFReal.getInstance(0.65);
    private final PDFReal markM = PDFReal.getInstance(0.82);
    private final PDFReal markY = PDFReal.getInstance(0.84);
    private final PDFReal markK = PDFReal.getInstance(0.67);
    
    /**
     * Must be assigned before page.getContentObjects(this), because addObject passes it on when
     * expanding form XObjects.
     */
    private PDFResources currentPageResources;
    
    /**
     * Holds the combined transform of each form XObject currently being expanded, innermost on
     * top; it is empty while top-level page content is scanned.
     */
    private Stack ctmStack = new Stack();

    /**
     * Callback for every content object: form XObjects are expanded recursively, and any other
     * object must pass every filter below before its position is recorded.
     */
    public void addObject(ContentObject o) throws PDFException { 
        if (o instanceof XObject) {
            XObject xobj = (XObject)o;
            if (!xobj.isForm())
                return;
            
            // A non-identity parent transform is copied and combined with this form's CTM;
            // otherwise the form's own CTM is used directly.
            CTM parentCTM = null;
            if (!ctmStack.empty())
                parentCTM = (CTM)ctmStack.lastElement();
            
            CTM ctm;
            if ((parentCTM==null)||parentCTM.isIdentity())
                ctm = o.getCTM();
            else {
                ctm = new CTM(parentCTM);
                ctm.concat(xobj.getCTM());
            }
            
            XObject.FormXObjectDescriptor descriptor = 
                    (XObject.FormXObjectDescriptor)(xobj.getDescriptorBean());
            PDFMatrix matrix = descriptor.getMatrix();
            // The form dictionary's own Matrix is appended so that content inside the form lands
            // at its real place on the page.
            if ((matrix!=null)&&!matrix.isIdentity())
                ctm.concat(matrix);
            
            // Pushing before and popping after the expansion lets marks inside this form see its
            // transform, while objects that follow the form do not.
            ctmStack.push(ctm);
            if (!silent)
                System.err.println("processing form content...");
            // Re-enters addObject for each object in the form's content stream, using the page
            // resources.
            ContentSequenceFactory.contentForXObject(this, (XObject)o, 
                    currentPageResources);
            ctmStack.pop();
            return;
        }
        // Only a stroked path of exactly a moveto and a lineto with equal x and a vertical length
        // of exactly 7 passes; for example "7 14 m 7 7 l" gives |7 - 14| = 7, while the micro dot
        // "7 7 m 7 7.0042 l" fails the length test.
        if (!(o instanceof PathObject))
            return;
        PathObject p = (PathObject)o;
        if (!p.isStroke())
            return;
        Path path = p.getPath();
        if (path.size()!=2)
            return;
        Vector elements = path.getPathElements();
        PathElement e1 = (PathElement)elements.get(0);
        if (!e1.getName().equals("moveto"))
            return;
        PathElement e2 = (PathElement)elements.get(1);
        if (!e2.getName().equals("lineto"))
            return;
        double[] p1 = e1.getPoints();
        double[] p2 = e2.getPoints();
        if (p1[0]!=p2[0])
            return;
        if (Math.abs(p2[1]-p1[1])!=7)
            return;
        
        PDFColor color = o.getGState().getStrokeColor();
        // The stroke color must be DeviceCMYK with exactly these four components; comparison is
        // exact double equality, so values written with other precision are not matched.
        if (! PDFBaseColorSpace.DEVICECMYK.equals(color.getColorSpace()))
            return;

        PDFArray value = color.getColorValue();
        double c = ((PDFNumber)value.get(0)).getDouble();
        double m = ((PDFNumber)value.get(1)).getDouble();
        double y = ((PDFNumber)value.get(2)).getDouble();
        double k = ((PDFNumber)value.get(3)).getDouble();
        if (!((c==0.65) && (m==0.82) && (y==0.84) && (k==0.67)))
            return;
        
        // ===== we found the mark, need rotation and position
        CTM ctm;
        // Brings the mark's own CTM into page space through the innermost form transform, if any.
        if (ctmStack.empty())
            ctm = o.getCTM();
        else {
            ctm = (CTM)ctmStack.lastElement();
            ctm.concat(o.getCTM());
        }
        // A mark drawn under rotation 0 or 180 stays vertical on the page and marks a vertical
        // cut, while 90 or 270 marks a horizontal one; any other angle, including ones close to
        // these, is rejected.
        double rotation = ctm.getRotation();
        if (horizontal) {
            if ((rotation!=90.0)&&(rotation!=270.0)) {
                if (!silent)
                    System.err.println("Found a cutting mark with rotation "
                            +rotation
                            +"°. For a horizontal cut the rotation should be "
                            +"either 90° or 270°.");
                return;
            }
        }
        else {
            if ((rotation!=0.0)&&(rotation!=180.0)) {
                if (!silent)
                    System.err.println("Found a cutting mark with rotation "
                            +rotation
                            +"°. For a vertical cut the rotation should be "
                            +"either 0° or 180°.");
                return;
            }
        }
        // The moveto point in page space gives the cut coordinate: its y for a horizontal cut, its
        // x for a vertical one.
        PDFPoint pt = ctm.transform(p1[0], p1[1]);
        double pos;
        if (horizontal)
            pos = pt.getY().getDouble();
        else
            pos = pt.getX().getDouble();
        if (!silent)
            System.err.println("  found cutting position: "+pos);
        foundPositions.add(new Double(pos));
    }

    /**
     * Scans page 1 only, then branches: no mark, several marks, report only, rename, or cut into
     * two files.
     */
    public void doIt() throws Exception {
        PDF input = new PDF(getInput());
        PDFPage page = input.getPage(1);
        
        if (!silent)
            System.err.println("processing page content...");
        currentPageResources = page.getResources();
        page.getContentObjects(this);

        // Normalizing the directory here lets the later concatenations simply append a file name.
        if (outputDir.length() > 0) {
            if (!outputDir.endsWith("/")) {
                outputDir = outputDir + '/';
            }
        }

        // With no mark, renameInputFile plus an outputDir moves the file there under its unchanged
        // name; renameInputFile without an outputDir does nothing, and otherwise an error is
        // printed.
        if (foundPositions.size() == 0) {
            if (renameInputFile) {
                if (outputDir.length() > 0) {
                    ACFileUtils.move(getInput(), outputDir + new File(getInput()).getName());
                }
            } else {
                System.err.println("Error: Mark not found in input "+getInput());
            }
            return;
        }

        // Several marks are treated as ambiguous; nothing is written or moved.
        if (foundPositions.size() > 1) {
            System.err.println("Error: More than one mark found in " +
                    "input "+getInput());
            return;
        }

        double position = ((Double)foundPositions.get(0)).doubleValue();

        // Progress messages go to stderr, so in this mode stdout receives only this one result
        // line.
        if (findPositionOnly) {
            System.out.println((horizontal ? "Horizontal" : "Vertical") +
                    " position of cut mark: " + position + " points");
            input.close();
            return;
        }

        // The document is closed before the file is moved, and no output PDFs are written in this
        // mode.
        if (renameInputFile) {
            input.close();
            String oldFileName = getInput();
            int indexOfLastPoint = oldFileName.lastIndexOf(".");
            // A dot inside a directory name is not taken as an extension, so "a.b/file" keeps its
            // whole name and gets an empty extension.
            if (indexOfLastPoint < oldFileName.lastIndexOf("/")) indexOfLastPoint = -1;
            String name;
            String extension;
            if (indexOfLastPoint < 0) {
                name = oldFileName;
                extension = "";
            } else {
                name = oldFileName.substring(0,indexOfLastPoint);
                extension = oldFileName.substring(indexOfLastPoint);
            }
            // Converts points to micrometers (72 points per inch, 25.4 mm per inch) and rounds;
            // for example 72 pt gives 25400, turning "scan.pdf" into "scan_CutMarkPos25400.pdf".
            long cutMarkPos = Math.round(((Double)foundPositions.get(0)).doubleValue()/72*25.4*1000); //$NON-NLS-1$
            // With an outputDir only the base name is kept and placed there; otherwise the new
            // name stays beside the input.
            String newFileName = (outputDir.length() > 0 ? outputDir + new File(name).getName() : name) + "_CutMarkPos" + cutMarkPos + extension; //$NON-NLS-1$
            ACFileUtils.move(oldFileName, newFileName);
            return;
        }

        // The MediaBox is split at the position: output1 gets the lower or left part, output2 the
        // upper or right; for MediaBox [0 0 1190 842] and a vertical cut at 595, clip1 is [0 0 595
        // 842] and clip2 is [595 0 1190 842].
        PDFRectangle mediaBox = page.getMediaBox();

        PDFRectangle clip1, clip2;
        System.err.println("saving output 1...");
        if (horizontal) {
            clip1 = new PDFRectangle(mediaBox.getLLX(), mediaBox.getLLY(), mediaBox.getURX(), position);
            clip2 = new PDFRectangle(mediaBox.getLLX(), position, mediaBox.getURX(), mediaBox.getURY() );
        } else {
            clip1 = new PDFRectangle(mediaBox.getLLX(), mediaBox.getLLY(), position, mediaBox.getURY());
            clip2 = new PDFRectangle(position, mediaBox.getLLY(), mediaBox.getURX(), mediaBox.getURY() );
        }
        // The clip is added to the content and the page boxes are reduced to the same rectangle
        // before the document is written.
        page.addClipping(input, clip1);
        page.clipBoxes(clip1);
        input.setProducer("PDFCutAtMark");
        BeanDictionaryUtility.addApplicationInfo(input, this, this.getInput());
        input.writeToFile(getOutput1());
        input.close();

        System.err.println("saving output 2...");
        // The input is read again because the first document already carries clip1 and has been
        // closed.
        input = new PDF(getInput());
        page = input.getPage(1);
        page.addClipping(input, clip2);
        page.clipBoxes(clip2);
        input.setProducer("PDFCutAtMark");
        BeanDictionaryUtility.addApplicationInfo(input, this, this.getInput());
        input.writeToFile(getOutput2());
        input.close();

        System.err.println("...done");
    }
    
    /**
     * An alternative interface to find a cutmark and retrieve the position of
     * it. If no mark is found, this method returns <code>null</code>. If
     * there is more than one mark found, this method throws an exception.
     */
    public static Double findCutMark(PDF pdf, PDFPage page) throws PDFException {
        // A fresh silent instance in find-only mode scans the given page; the returned value is in
        // page-space points.
        PDFCutAtMark instance=new PDFCutAtMark();
        instance.findPositionOnly = true;
        instance.silent = true;
        instance.currentPageResources = page.getResources();
        page.getContentObjects(instance);
        if (instance.foundPositions.size() == 0) {
            return null;
        }
        if (instance.foundPositions.size() > 1) {
            throw new PDFException("More than one cut mark found.");
        }
        double position = ((Double)instance.foundPositions.get(0)).doubleValue();
        return new Double(position);
    }
    
    /**
     * Integration into pipelines. This action reports the position of the cut
     * mark found on each page as page info, or null if no mark or more than
     * one mark is found.
     */
    public static class FindCutMarkPageAction extends PDFPageInfoAction {
        /**
         * Stores the result for getInfo: a PDFReal holding the position, or PDFNull when there are
         * no marks or several.
         */
        @Override
        public void processPage(PDF pdf, PDFPage page) throws PDFException {
            this.pdf = pdf;
            PDFCutAtMark instance = new PDFCutAtMark();
            instance.findPositionOnly = true;
            instance.silent = true;
            instance.currentPageResources = page.getResources();
            page.getContentObjects(instance);
            if (instance.foundPositions.size() == 0) {
                currentPageInfo = PDFNull.PDFNULL;
            } else if (instance.foundPositions.size() > 1) {
                System.err.println("Warning: More than one mark found on " +
                        "page. Ignoring all of them.");
                currentPageInfo = PDFNull.PDFNULL;
            } else {
                double position = ((Double)instance.foundPositions.get(0)).doubleValue();
                currentPageInfo = PDFReal.getInstance(position);
            }
        }
        
        /**
         * Overwritten by every processPage call, so getInfo reports the most recently processed
         * page.
         */
        private PDFObject currentPageInfo = null;

        @Override
        protected PDFObject getInfo() throws PDFException {
            return currentPageInfo;
        }
        
        @Override
        public String getName() {
            return "CutMarks";
        }
    }

    /**
     * Fills the bean from the command line, checks option combinations through ErrorManager with
     * FATAL_EXIT, then runs doIt.
     */
    public static void main(String[] ca) {
        PDFAppErrorDisplayDevice.initErrorManager(ca, "PDFCutAtMark");
        PDFCutAtMark instance = new PDFCutAtMark();
        // ===== call parser, fill bean
        CommandLineParser clp = new CommandLineParser();
        clp.setUsageText("This program has the purpose to find a special cut mark on an imposition\n" + //$NON-NLS-1$
            "form or a double page. Depending on the parameters, the position of the\n" + //$NON-NLS-1$
            "mark can be used in one of these ways:\n" + //$NON-NLS-1$
            "- Cut the input file and save the resulting two halves.\n" + //$NON-NLS-1$
            "- Output the position of the mark to stdout.\n" + //$NON-NLS-1$
            "- Rename the input file so that the file name contains the position.\n" + //$NON-NLS-1$
            "This application is still experimental. The characteristics of the mark\n" + //$NON-NLS-1$
            "have not yet finally been defined. Up to now the mark contains a line\n" + //$NON-NLS-1$
            "which is drawn with these PDF commands:\n" + //$NON-NLS-1$
            "  0 J 0.0042 w\n" + //$NON-NLS-1$
            "  0.65 0.82 0.84 0.67 K\n" + //$NON-NLS-1$
            "  7 14 m\n" + //$NON-NLS-1$
            "  7 7 l\n" + //$NON-NLS-1$
            "  S\n" + //$NON-NLS-1$
            "Followed by a micro dot, drawn with these PDF commands:\n" + //$NON-NLS-1$
            "  7 7 m\n" + //$NON-NLS-1$
            "  7 7.0042 l\n" + //$NON-NLS-1$
            "  S\n" + //$NON-NLS-1$
            "To find the mark especially the color value (ASCII codes of \"ARTC\") will\n" + //$NON-NLS-1$
            "be used. Be aware that some PDF tools (PDFImprove, ArtTrap, ColorXChange) may\n" + //$NON-NLS-1$
            "change the mark in a way so that it will not be found any more."); //$NON-NLS-1$

        clp.put("input","Name of the input file. This file is expected to have only one page.",String.class);
        clp.put("output1","Name of the output file for the left (or lower) part.",String.class);
        clp.put("output2","Name of the output file for the right (or upper) part.",String.class);
        clp.put("outputDir","Optional the name of an output directory. This will be used only if the option renameInputFile is also specified.",String.class);
        clp.put("horizontal","Default is to find a cut mark defining a vertical cut. When specifying this flag, instead a mark defining a horizontal cut will be searched for. The definition of the mark is the same, but rotated by 90 or 270 degrees. ",Boolean.class);
        clp.put("findPositionOnly","Set this flag if you want to know the position of the mark without cutting the page.",Boolean.class);
        clp.put("renameInputFile","Set this flag if you want this tool to rename the file to contain the position in the file name. If no mark is found, the file name will not be changed. If a mark is found, the output will contain the string _CutMarkPos<micrometers> just before the .pdf. <micrometers> will be an integer number (no decimal dot).",Boolean.class);
        clp.put("silent","Set this flag to suppress unwanted progress information.",Boolean.class);
        BeanCLParser.parseOptions(instance, ca, clp);

        // ===== read parameters from bean
        if (instance.getInput().length() == 0)
            ErrorManager.showError("PDFCutAtMark: No input file specified.", ErrorManager.FATAL_EXIT); //$NON-NLS-1$

        // The two modes are mutually exclusive because each one ends doIt in a different branch.
        if (instance.findPositionOnly && instance.renameInputFile) {
            ErrorManager.showError("PDFCutAtMark: You can't use both options, findPositionsOnly and renameInputFile.", ErrorManager.FATAL_EXIT); //$NON-NLS-1$
        }

        // Both output names are needed only in cut mode, which is used when neither flag is set.
        if (!instance.findPositionOnly && !instance.renameInputFile) {
            if (instance.getOutput1().length() == 0)
                ErrorManager.showError("PDFCutAtMark: Output file 1 not specified.", ErrorManager.FATAL_EXIT); //$NON-NLS-1$
            if (instance.getOutput2().length() == 0)
                ErrorManager.showError("PDFCutAtMark: Output file 2 not specified.", ErrorManager.FATAL_EXIT); //$NON-NLS-1$
        }

        // ===== call processor
        try {
            // Any Throwable from processing is reported with its message through ErrorManager.
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFCutAtMark:" + t.getMessage(), ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
        }
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input=input;
    }

    public String getOutput1() {
        return output1;
    }

    public void setOutput1(String output1) {
        this.output1 = output1;
    }

    public String getOutput2() {
        return output2;
    }

    public void setOutput2(String output2) {
        this.output2 = output2;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public boolean getFindPositionOnly() {
        return findPositionOnly;
    }

    public void setFindPositionOnly(boolean findPositionOnly) {
        this.findPositionOnly = findPositionOnly;
    }

    public boolean isRenameInputFile() {
        return renameInputFile;
    }

    public void setRenameInputFile(boolean renameInputFile) {
        this.renameInputFile = renameInputFile;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
