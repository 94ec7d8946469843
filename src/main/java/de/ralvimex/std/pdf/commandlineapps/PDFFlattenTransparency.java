/*
 * Rasterizes transparency-group form XObjects into CMYK images, page by page, and writes the
 * result as a new PDF. doIt opens the input and, for each page, runs flattenContentSequence and
 * then replaceObjects, whose result replaces the page's content sequence. flattenContentSequence
 * inlines plain forms and collects grouped forms into a vector in content order. replaceObjects
 * walks the flattened content in that same order, renders each collected object with an external
 * RIP through rip, and swaps in the resulting image. The bean properties are filled from the
 * command line by main before doIt runs.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.ArtComImageReader;
import de.ralvimex.rip.APPEException;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;
import de.ralvimex.std.util.StreamUtils;
import de.ralvimex.tools.ExecCmd;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PDF document level transparency flattening app.
 */
public class PDFFlattenTransparency {

    // Inlines form XObjects without a transparency group; forms with a group are collected in objectsToBeReplaced.
    private static ContentObjectSequence flattenContentSequence(ContentObjectSequence contentSequence, PDFResources resources, Vector objectsToBeReplaced) throws PDFException {
        // The new sequence shares the page resources, so form content that is copied in keeps
        // resolving names against the page dictionary.
        ContentObjectSequence flatSequence = new ContentObjectSequence(resources);
        for (int i = 0; i < contentSequence.size(); i++) {
            ContentObject cO = contentSequence.get(i);
            if (cO instanceof XObject) {
                PDFXObject xObject = ((XObject) cO).getXObject();
                if (xObject instanceof PDFFormXObject) {
                    PDFFormXObject formXObject = (PDFFormXObject) xObject;
                    XObject.FormXObjectDescriptor formDescr = (XObject.FormXObjectDescriptor) ((XObject) cO).getDescriptorBean();
                    ContentObjectSequence formSequence = formDescr.getContentSequence(resources);
                    // A form with a Group entry is kept whole and recorded, in the order it
                    // appears, for later rasterizing. Nested grouped forms found by the recursive
                    // call land in the same vector, so the vector order matches the final sequence
                    // order.
                    if (formXObject.known(PDFFormXObject.KEY_Group)) {
                        objectsToBeReplaced.add(cO);
                        flatSequence.add(cO);
                    } else {
                        // Recursion flattens nested plain forms first, so their objects arrive
                        // here already expanded and carrying their own clip and CTM entries.
                        formSequence = flattenContentSequence(formSequence, resources, objectsToBeReplaced);
                        CTM ctm = cO.getGState().getCTM();
                        PDFMatrix matrix = formXObject.getMatrix();
                        if (!matrix.isIdentity()) {
                            System.err.println("Matrix is " + matrix);
                        }
                        // The form matrix is combined into the invoking object's CTM, so
                        // form-space coordinates map to the space of the Do operator.
                        ctm.concat(matrix);
                        // An identity result adds nothing, so it is dropped rather than pushed
                        // onto every child object.
                        if (ctm.isIdentity()) ctm = null;
                        PDFRectangle bbox = formXObject.getBBox();
                        ClipPath clip = null;
                        // The form BBox becomes a nonzero-winding clip, so inlined content is
                        // still cut to the form's bounds.
                        if (bbox != null) clip = new ClipPath(new Path(bbox), ContentObject.WIND_NON_ZERO);
                        for (int j = 0; j < formSequence.size(); j++) {
                            ContentObject objF = formSequence.get(j);
                            Vector clipAndCTM = objF.getCurrentClipAndCTM();
                            // Inserting the clip and then the CTM at index 0 yields [ctm, clip,
                            // ...existing entries]. The CTM therefore comes first, and the BBox
                            // clip is applied in form space ahead of each object's own clips.
                            if (clip != null) clipAndCTM.insertElementAt(clip, 0);
                            if (ctm != null) clipAndCTM.insertElementAt(ctm, 0);
                            flatSequence.add(objF);
                        }
                    }
                } else flatSequence.add(cO);
            } else flatSequence.add(cO);
        }
        return flatSequence;
    }

    /**
     * Returns null when nothing needs replacing, so the caller keeps the flattened sequence.
     * Otherwise it builds a new sequence in which each recorded object is replaced by an image
     * placed over its bounding box.
     */
    private static ContentObjectSequence replaceObjects(PDFPage originalPage, ContentObjectSequence content, Vector objectsToBeReplaced, double resolution) throws APPEException, PDFException, IOException, InterruptedException, ParseException {
        
        if (objectsToBeReplaced.size() == 0) return null;
        PDFResources resources = originalPage.getResources();
        PDFRectangle cropBox = originalPage.getCropBox();
        PDFDictionary group = originalPage.getGroup();
        // index points at the next expected entry of objectsToBeReplaced. Because both lists share
        // one order, a single forward pass matches them by identity.
        int index = 0;
        ContentObjectSequence newSequence = new ContentObjectSequence(resources);
        // ripSequence grows cumulatively with every preceding object, so each rasterized object is
        // rendered on top of the page content drawn before it.
        ContentObjectSequence ripSequence = new ContentObjectSequence(resources);
        for (int i = 0; i < content.size(); i++) {
            ContentObject cO = content.get(i);
            if ((index < objectsToBeReplaced.size()) && (cO == objectsToBeReplaced.get(index))) {
                index++;
                PDFRectangle bbox = cO.getBBox();
                if (cO instanceof XObject) {
                    if (((XObject) cO).isForm()) {
                        PDFFormXObject xObject = (PDFFormXObject) ((XObject) cO).getXObject();
                    }
                }
                // The bbox is clipped to the CropBox. Example: bbox [−50 0 100 80] with CropBox [0
                // 0 200 200] becomes [0 0 100 80].
                bbox.normalize();
                cropBox.normalize();
                if (bbox.getLLX() < cropBox.getLLX()) bbox.setLowerLeftX(cropBox.getLowerLeftX());
                if (bbox.getLLY() < cropBox.getLLY()) bbox.setLowerLeftY(cropBox.getLowerLeftY());
                if (bbox.getURX() > cropBox.getURX()) bbox.setUpperRightX(cropBox.getUpperRightX());
                if (bbox.getURY() > cropBox.getURY()) bbox.setUpperRightY(cropBox.getUpperRightY());
                // An object lying wholly outside the CropBox ends up with zero or negative size.
                // It is skipped and added to neither sequence.
                if ((bbox.getWidth() <= 0) || (bbox.getHeight() <= 0)) {
                    System.out.println("Dropping an object because it's outside the CropBox: " + cO);
                    continue;
                }
                // Each replaced object gets its own one-page temporary PDF that carries the
                // original boxes, Group and UserUnit, holding everything drawn so far.
                PDF tmpPDF = new PDF();
                PDFPage newPage = tmpPDF.getPage(1);
                copyPageAttributes(originalPage, newPage);
                ripSequence.add(cO);
                newPage.setContentSequence(ripSequence);
                if (group != null) newPage.setGroup(group);
                File tmpFile = ArtCom.getTempFile(".pdf", newSequence, false);
                tmpPDF.writeToFile(tmpFile.getPath(), new PDF.DefaultProgressIndicator(null));
                tmpPDF.close();
                // A PostScript-style parameter dictionary for the RIP: the input location, ATF
                // output in the same folder, the resolution on both axes, the clipped bbox as page
                // size, and an offset.
                ACStringBuilder sb = new ACStringBuilder(2048);
                sb.append("<< ");
                    sb.append("/InputPath (");
                    sb.append(tmpFile.getParent());
                    sb.append(")");
                    sb.append(" ");
                    sb.append("/InputFile (");
                    sb.append(tmpFile.getName());
                    sb.append(")");
                    sb.append(" ");
                    sb.append("/OutputFormatCT (atf) ");
                    sb.append("/OutputPathCT (");
                    sb.append(tmpFile.getParent());
                    sb.append(")");
                    sb.append(" ");
                    sb.append("/HWResolution [");
                    sb.append(resolution);
                    sb.append(" ");
                    sb.append(resolution);
                    sb.append("] ");
                    sb.append("/PageSize [");
                    sb.append(bbox.getWidth());
                    sb.append(" ");
                    sb.append(bbox.getHeight());
                    sb.append("] ");
                    sb.append("/PageOffset [");
                    PDFRectangle mediaBox = newPage.getMediaBox();
                    // The offset is the MediaBox corner minus the bbox corner. Example: MediaBox
                    // at 0,0 and bbox at 10,20 give [-10 -20].
                    double pageOffsetX = mediaBox.getLLX() - bbox.getLLX();
                    double pageOffsetY = mediaBox.getLLY() - bbox.getLLY();
                    sb.append(pageOffsetX);
                    sb.append(" ");
                    sb.append(pageOffsetY);
                    sb.append("] ");
                sb.append(">>");
                String parameterDict = sb.toString();
                rip(parameterDict); 
                String imageFileName = tmpFile.getPath();
                // The output name is derived by dropping "pdf" and appending "1.atf". Example:
                // /tmp/a.pdf becomes /tmp/a.1.atf.
                imageFileName = imageFileName.substring(0, imageFileName.length() - 3);
                imageFileName = imageFileName + "1.atf";
                ArtComImageReader imageFile = new ArtComImageReader(imageFileName, true);
                // The raster is copied into a DeviceCMYK image XObject sized in pixels from the
                // ATF header.
                PDFImageXObjectFactory imageFactory = new PDFImageXObjectFactory(null, imageFile.getWidth(), imageFile.getHeight(), PDFBaseColorSpace.DEVICECMYK, false, true, 100, false, false);
                OutputStream os = imageFactory.getOutputStream();
                StreamUtils.copy(imageFile, os);
                os.close();
                imageFile.close();
                PDFImageXObject image = imageFactory.getPDFImageXObject();
                FlatGState originalGS = cO.getGState();
                // The clip and CTM list is cloned, so appending entries does not alter the
                // original object's graphics state.
                Vector clipAndCTM = (Vector) originalGS.getCurrentClipAndCTM().clone();
                CTM ctm = originalGS.getCTM();
                // Inverting the object's CTM and combining it with [w 0 0 h llx lly] places the
                // unit image square onto the bbox. Example: bbox at 10,20 of size 100×50 gives
                // [100 0 0 50 10 20].
                ctm.invert();
                ctm.concat(bbox.getWidth(), 0, 0, bbox.getHeight(), bbox.getLLX(), bbox.getLLY());
                clipAndCTM.add(ctm);
                FlatGState gs = new FlatGState();
                gs.setCurrentClipAndCTM(clipAndCTM);
                XObject xobj = new XObject(image, gs);
                newSequence.add(xobj);
            } else {
                ripSequence.add(cO);
                newSequence.add(cO);
            }
        }
        return newSequence;
    }
    
    /**
     * Runs the RipWrapper binary from the library path, passing the parameter dictionary as one
     * argument with its stderr sent to System.err. It then reports the elapsed wall time in
     * seconds.
     */
    private static void rip(String parameterDict) throws APPEException, PDFException, IOException, InterruptedException, ParseException {
        String[] cmd = new String[4];
        cmd[0] = ArtCom.getBitslibPath() + "bin/RipWrapper";
        cmd[1] = "-silent";
        cmd[2] = "-ps";
        cmd[3] = parameterDict;
        long startTime = System.currentTimeMillis();
        ExecCmd.exec(cmd, null, System.err);
        long endTime = System.currentTimeMillis();
        System.out.println("Ripping for flattening took " + ((endTime-startTime)/1000.0) + " seconds.");
    }

    /**
     * Copies the page boxes and, when present, the Group and UserUnit, so the temporary page
     * renders with the same geometry as the original.
     */
    private static void copyPageAttributes(PDFPage original, PDFPage copy) throws PDFInvalidObjectException {
        copy.setBoxes(original);
        PDFDictionary g = original.getGroup();
        if (g != null) copy.setGroup(g);
        PDFNumber userUnit = original.getUserUnit();
        if (userUnit != null) copy.setUserUnit(userUnit);
    }

    //----------------------------------------------------------------------
    protected String input;
    public String getInput() { return this.input; }
    public void setInput(String pdfInput) { this.input = pdfInput; }
    
    /**
     * Output path used when no output option is given.
     */
    protected String output = "flat.pdf";
    public String getOutput() { return this.output; }
    public void setOutput(String output) { this.output = output; }
    
    protected boolean overprinting = false;
    public boolean getOverprinting() { return this.overprinting; }
    public void setOverprinting(boolean flag) { this.overprinting = flag; }
    
    protected boolean cmykOnly = false;

    protected Resolution resolution;
    public Resolution getResolution() { return resolution; }
    public void setResolution(Resolution res) { this.resolution = res; }
    
    { // Instance initializer
        // The default resolution is 24 per millimetre. doIt converts it to a per-inch value for
        // the RIP's HWResolution.
        this.resolution = new Resolution(24, DistanceUnit.MM);
    }
    
    public void doIt() throws APPEException, PDFException, IOException, InterruptedException, ParseException {
        PDF pdf = new PDF(this.input);
        
        Enumeration pages = pdf.getPages();

        int pageCount = 1;
        // Temporary files for every page go into a subdirectory created once here, before any page
        // is processed.
        ArtCom.createAndUseTempSubDir(null, this, false);
        while (pages.hasMoreElements()) {
            System.out.println("Flattening transparencies of page "+(pageCount++));
            PDFPage page = (PDFPage) pages.nextElement();
            ContentObjectSequence content = page.getContentSequence();
            Vector toReplace = new Vector();
            content = flattenContentSequence(content, page.getResources(), toReplace);
            // Flattening must run first: replaceObjects depends on toReplace holding the same
            // object instances, in the same order, as the flattened content.
            ContentObjectSequence replaced = replaceObjects(page, content, toReplace, resolution.getValue(DistanceUnit.INCH));
            if (replaced != null) content = replaced;
            if (content != null) page.setContentSequence(content);
        }
        pdf.setProducer("PDFFlattenTransparency");
        BeanDictionaryUtility.addApplicationInfo(pdf, this, this.input);
        // The whole document is normalized before writing, after every page has received its new
        // content.
        pdf.normalize(true);
        pdf.writeToFile(this.output);
        pdf.close();
        System.out.println("PDFFlattenTransparency ready");
    }
    
    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFFlattenTransparency");
        PDFFlattenTransparency instance = new PDFFlattenTransparency();
        // Command-line options are mapped onto the bean setters before doIt reads the fields. Any
        // Throwable from processing is reported as a fatal error that exits the program.
        BeanCLParser.parseOptions(instance, args);
        try {
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFFlattenTransparency failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }
}
