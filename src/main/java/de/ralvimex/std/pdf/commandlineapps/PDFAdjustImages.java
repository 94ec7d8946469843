/*
 * Moves the images on each page of a second PDF to the placement of matching images on the same
 * page of a first PDF, for page numbers present in both files. For each page, collectImages walks
 * the first page's content and nested forms and stores every image in imageInfos, keyed by an
 * ImageInfo holding size, mask flag, color space and page-level CTM. adjustImages then walks the
 * second page the same way, looks up each image and changes its graphics state so that it ends up
 * with the stored CTM. The page and form content is written back, and the second document is saved
 * to output2.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Adjusts the placement of the images on the pages of a second PDF
 * document to the matching images on the corresponding pages of a
 * first PDF document. Only pages present in both documents are processed.
 */
public class PDFAdjustImages
{
    protected String input1;
    protected String input2;
    protected String output2;
    /**
     * Tolerance for each of the six CTM entries in points; because image space is the unit square,
     * the scale entries equal the drawn size, so with the 0.2 pt default a 100 pt wide image still
     * matches one drawn 100.15 pt wide.
     */
    protected Distance epsilon = new Distance(0.2, DistanceUnit.POINT);

    /**
     * The following class is used for storing image information
     * on which we need to match
     */
    private class ImageInfo
    {
        int          width;
        int          height;
        boolean      mask;
        PDFColorSpace cs;
        CTM          ctm;

        /**
         * The stored ctm is the image's CTM combined with the enclosing forms' CTM, so images
         * inside forms are compared in page space. At page level, where parentCTM is null or the
         * identity, the image CTM is used as is.
         */
        ImageInfo(PDFImageXObject image, CTM imageCTM, CTM parentCTM) throws PDFException
        {
            width  = (int)image.getWidth().getInt();
            height = (int)image.getHeight().getInt();
            mask   = image.isImageMask();
            cs     = image.getColorSpace();
            if (parentCTM == null || parentCTM.isIdentity()) {
                ctm = imageCTM;
            }
            else {
                ctm = new CTM(parentCTM);
                ctm.concat(imageCTM);
            }
        }

        /**
         * Only fields that equals compares exactly are hashed, so images whose CTMs differ within
         * eps fall into the same bucket; e.g. width 200, height 100, mask gives 37*(37*200+100)+1
         * = 277501.
         */
        public int hashCode()
        {
            // We only hash on width and height and the mask flag
            int h = width;
            h = 37 * h + height;
            if (mask) h = 37 * h + 1;
            return h;
        }

        public boolean equals(Object o)
        {
            if (o == this) {
                return true;
            }
            else if (! (o instanceof ImageInfo)) {
                return false;
            }
            else {
                ImageInfo other = (ImageInfo)o;
                if (width != other.width || height != other.height || mask != other.mask) 
                    return false;
                else if (! similar(cs, other.cs)) {
                    return false;
                }
                // Each entry may differ by at most eps; eps comes from the enclosing instance and
                // is set in doIt before any lookup.
                for (int i=0; i<6; i++) {
                    if (Math.abs(ctm.get(i) - other.ctm.get(i)) > eps)
                        return false;
                }
                return true;
            }
        }
    }

    /**
     * Tolerance in points, derived from epsilon at the start of doIt.
     */
    private double eps;
    /**
     * Maps each collected ImageInfo to itself; recreated for every page so that images only match
     * within the same page number.
     */
    Hashtable imageInfos;

    /**
     * Two color spaces match when they are the same reference (this also covers both null), or
     * when both are non-null with equal component counts and the same class. For separation and
     * DeviceN spaces the colorant names must also agree, while indexed and ICC-based spaces are
     * compared through their base or alternate space. Any exception counts as no match.
     */
    private static boolean similar(PDFColorSpace cs1, PDFColorSpace cs2)
    {
        try {
            if (cs1 == cs2) {
                return true;
            }
            else if (cs1 == null || cs2 == null) {
                return false;
            }
            else if (cs1.getComponents() != cs2.getComponents()) {
                return false;
            }
            else if (! cs1.getClass().equals(cs2.getClass())) {
                return false;
            }
            else if (cs1 instanceof PDFBaseColorSpace) {
                return true;
            }
            else if (cs1 instanceof PDFSeparationColorSpace) {
                PDFSeparationColorSpace s1 = (PDFSeparationColorSpace)cs1;
                PDFSeparationColorSpace s2 = (PDFSeparationColorSpace)cs2;
                return s1.getSeparationName().equals(s2.getSeparationName());
            }
            else if (cs1 instanceof PDFDeviceNColorSpace) {
                PDFDeviceNColorSpace n1 = (PDFDeviceNColorSpace)cs1;
                PDFDeviceNColorSpace n2 = (PDFDeviceNColorSpace)cs2;
                PDFArray a1 = n1.getSeparationNames();
                PDFArray a2 = n2.getSeparationNames();
                // The names are compared by index up to the component count, which is already
                // known to be equal for both spaces.
                for (int i=0; i<n1.getComponents(); i++) {
                    if (! a1.get(i).equals(a2.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            else if (cs1 instanceof PDFIndexedColorSpace) {
                PDFIndexedColorSpace i1 = (PDFIndexedColorSpace)cs1;
                PDFIndexedColorSpace i2 = (PDFIndexedColorSpace)cs2;
                return similar(i1.getBase(), i2.getBase());
            }
            else if (cs1 instanceof PDFICCBasedColorSpace) {
                PDFICCBasedColorSpace i1 = (PDFICCBasedColorSpace)cs1;
                PDFICCBasedColorSpace i2 = (PDFICCBasedColorSpace)cs2;
                return similar(i1.getAlternate(), i2.getAlternate());
            }
            else {
                // Classes not checked above are treated as similar once class and component count
                // agree.
                return true;
            }
        }
        catch (Exception e) {
            System.err.println("Problem with color space: " + e);
            return false;
        }
    }

    /**
     * Collect image that is touched by the given graphics state.
     */
    private void collectImage(PDFImageXObject image, FlatGState gs, CTM parentCTM) throws PDFException
    {
        ImageInfo info = new ImageInfo(image, gs.getCTM(), parentCTM);
        // If an equal entry already exists, Hashtable keeps the old key but replaces the value, so
        // a later lookup returns the most recently collected matching image.
        imageInfos.put(info, info);
    }
    
    /**
     * Collects the images of the given content sequence, descending into
     * form XObjects.
     */
    private void collectImages(ContentObjectSequence content, CTM parentCTM) throws PDFException
    {
        // spool content
        for (int i=0; i<content.size(); i++) {
            ContentObject o = content.get(i);
            if (o instanceof XObject) {
                XObject xobj = (XObject)o;
                if (xobj.isImage()) {
                    // Collect image and graphics state
                    PDFImageXObject image = (PDFImageXObject)xobj.getXObject();
                    FlatGState gs = xobj.getGState();
                    collectImage(image, gs, parentCTM);
                }
                else if (xobj.isForm()) {
                    XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xobj.getDescriptorBean();
                    // Form content is resolved against the page resources of the enclosing
                    // sequence.
                    ContentObjectSequence objects = descriptor.getContentSequence(content.getPageResources());
                    CTM ctm;
                    // The CTM is built up in the same way as in adjustImages, so both documents
                    // yield comparable page-level CTMs for nested images.
                    if (parentCTM == null || parentCTM.isIdentity()) {
                        ctm = xobj.getCTM();
                    }
                    else {
                        ctm = new CTM(parentCTM);
                        ctm.concat(xobj.getCTM());
                    }
                    collectImages(objects, ctm);
                }
            }
       }
    }

    /**
     * Looks up the matching image from input1 by the equals tolerance and changes gs so that the
     * image's placement becomes that image's CTM. Nothing happens if no match exists or if the
     * CTMs are already equal.
     */
    private void adjustImage(PDFImageXObject image, FlatGState gs, CTM parentCTM) throws PDFException
    {
        CTM imageCTM = gs.getCTM();
        ImageInfo info2 = new ImageInfo(image, imageCTM, parentCTM);
        ImageInfo info1 = (ImageInfo)imageInfos.get(info2);
        if (info1 == null) {
            System.err.println("Image not found in input1.");
            return;
        }
        if (info1.ctm.equals(info2.ctm)) {
            System.err.println("Image with identical CTM.");
            return;
        }
        // The correction is the inverse of the image's own CTM combined with the target CTM from
        // input1.
        CTM ctm;        
        if (parentCTM == null || parentCTM.isIdentity()) {
            ctm = new CTM(imageCTM);
            ctm.invert();
            ctm.concat(info1.ctm);
        }
        else {
            // info1.ctm is a page-level CTM, so inside a form the inverse of the forms' combined
            // CTM is first pre-concatenated into gs to cancel their contribution.
            ctm = new CTM(parentCTM);
            ctm.invert();
            gs.preConcat(ctm);
            ctm = new CTM(imageCTM);
            ctm.invert();
            ctm.concat(info1.ctm);
        }
        gs.concat(ctm);
        CTM newImageCTM = gs.getCTM();
        // The comparison only chooses the log message; gs has already been changed at this point.
        if (imageCTM.equals(newImageCTM)) { 
            System.err.println("Image without differences.");
        } 
        else {
            System.err.println("Image with differences. Adjusting from " + imageCTM + " to " + gs.getCTM());
        }
    }

    /** 
     * Adjusts the images of the given content sequence to the collected
     * images, descending into form XObjects.
     * 
     * @param content the content sequence to be adjusted
     * @param parentCTM the CTM of the enclosing form, or null on page level
     */
    private void adjustImages(ContentObjectSequence content, CTM parentCTM) throws PDFException
    {
        // spool content
        for (int i=0; i<content.size(); i++) {
            ContentObject o = content.get(i);
            if (o instanceof XObject) {
                XObject xobj = (XObject)o;
                if (xobj.isImage()) {
                    // Adjust image via its graphics state
                    PDFImageXObject image = (PDFImageXObject)xobj.getXObject();
                    FlatGState gs = xobj.getGState();
                    adjustImage(image, gs, parentCTM);
                }
                else if (xobj.isForm()) {
                    XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xobj.getDescriptorBean();
                    ContentObjectSequence objects = descriptor.getContentSequence(content.getPageResources());
                    CTM ctm;
                    if (parentCTM == null || parentCTM.isIdentity()) {
                        ctm = xobj.getCTM();
                    }
                    else {
                        ctm = new CTM(parentCTM);
                        ctm.concat(xobj.getCTM());
                    }
                    adjustImages(objects, ctm);
                    // Update form's content object sequence
                    descriptor.setContentSequence(objects);
                }
            }
       }
    }

    /**
     * Adjusts the images of input2 to those of input1 page by page and
     * writes the result to output2.
     */
    public void doIt() throws PDFException, IOException
    {
        // Must run before any lookup, because ImageInfo.equals reads eps.
        eps = epsilon.getValue(DistanceUnit.POINT);
        PDF pdf1 = new PDF(input1);
        PDF pdf2 = new PDF(input2);
        int pages1 = pdf1.getPageCount();
        int pages2 = pdf2.getPageCount();

        // Page numbers start at 1; pages beyond the shorter document are left untouched.
        for (int i=1; i<=pages1 && i<= pages2; i++) {
            imageInfos = new Hashtable();
            PDFPage page1 = pdf1.getPage(i);
            ContentObjectSequence content = page1.getContentSequence();
            // Collect image information only
            collectImages(content, null);
            // Drops the reference to page 1's content before page 2's content is loaded.
            content = null;
            PDFPage page2 = pdf2.getPage(i);
            content = page2.getContentSequence();
            adjustImages(content, null);
            // Without setting the content back, the changed graphics states would not reach the
            // written file.
            page2.setContentSequence(content);
        }
        // input1 is only read, so it is closed without writing once all pages have been processed.
        pdf1.close();
        pdf2.setProducer("PDFAdjustImages");
        BeanDictionaryUtility.addApplicationInfo(pdf2, this, input2);
        System.err.println();
        System.err.println("saving output file...");
        pdf2.writeToFile(output2);
        pdf2.close();
        System.err.println("PDFAdjustImages ready");
    }


    /**
     * Main method of this command-line tool.
     */
    public static void main(String[] args)
    {
        // Set up before option parsing so that parse errors are already logged.
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFAdjustImages");
        PDFAdjustImages instance = new PDFAdjustImages();
        CommandLineParser clp = new CommandLineParser();          
        clp.put("input1", "Name of the first input file.", String.class);
        clp.put("input2", "Name of the second input file.", String.class);
        clp.put("output2", "Name of the output file, which is a modified copy of input2.", String.class);
        clp.put("epsilon", "The maximum difference in size and position of two images to be matched.", Distance.class);
        // Fills instance from args according to the options defined on clp, which are the bean
        // properties below.
        BeanCLParser.parseOptions(instance, args, clp);

        ArtCom.createAndUseTempSubDir("PDFAdjustImages", instance, false);
        try {
            instance.doIt();
        }
        catch (Throwable t) {
            // Any failure, including errors that are not exceptions, is reported as fatal.
            ErrorManager.showError("PDFAdjustImages failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    // Bean interface only

    public String getInput1() 
    { 
        return input1; 
    }

    public void setInput1(String file)
    {
        input1 = file;
    }

    public String getInput2() 
    { 
        return input2; 
    }

    public void setInput2(String file)
    {
        input2 = file;
    }

    public String getOutput2() 
    {
        return output2;
    }

    public void setOutput2(String file)
    {
        output2 = file;
    }

    public Distance getEpsilon() 
    {
        return epsilon;
    }

    /**
     * Read only when doIt starts; a null value fails there when it is converted to points.
     */
    public void setEpsilon(Distance e)
    {
        epsilon = e;
    }

}
