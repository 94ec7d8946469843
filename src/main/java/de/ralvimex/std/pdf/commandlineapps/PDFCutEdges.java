/*
 * Cuts margins off every page of each named PDF file by moving the edges of a chosen page box
 * inward and making the result the new MediaBox. The result can also be copied to the art, bleed,
 * crop or trim box. With origin set, the content and all five boxes are shifted so the new
 * lower-left corner sits at (0,0); with clip set, the content is clipped to the new rectangle.
 * Afterwards the art, bleed, trim and crop boxes are clamped to the MediaBox, and each file is
 * written back under its own name. Options reach the bean setters through the command-line parser
 * before doIt runs.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;
import java.util.Vector;

public class PDFCutEdges 
{
	private static final DistanceUnit MM=DistanceUnit.MM;
	private static final DistanceUnit POINT=DistanceUnit.POINT;
	/**
	 * Box whose rectangle is shrunk to get the new page size; defaults to the CropBox.
	 */
	private PDFPageBoxEnum targetBox=PDFPageBoxEnum.CropBox;
	/**
	 * Margins are converted to points when applied; the zero defaults leave that edge where it is.
	 */
	private Distance top=new Distance(0.0, MM);
	private Distance bottom=new Distance(0.0, MM);
	private Distance left=new Distance(0.0, MM);
	private Distance right=new Distance(0.0, MM);
	/**
	 * When true, page content is clipped to the shrunken rectangle.
	 */
	private Boolean clip=Boolean.FALSE;
	/**
	 * When true, content and boxes are translated so the shrunken rectangle starts at (0,0).
	 */
	private Boolean origin=Boolean.FALSE;
	/**
	 * Each alsoSet flag writes the shrunken rectangle into that box as well as into the MediaBox.
	 */
	private Boolean alsoSetArtBox=Boolean.FALSE;
	private Boolean alsoSetBleedBox=Boolean.FALSE;
	private Boolean alsoSetCropBox=Boolean.FALSE;
	private Boolean alsoSetTrimBox=Boolean.FALSE;
	
	/**
	 * cut the edges of all pages in a list of pdf files
	 * @param pages the names of the pdf files
	 * @throws Exception 
	 */
	public void doIt(Vector pages) throws Exception {
		Enumeration elem = pages.elements();
		while (elem.hasMoreElements())
		{
			String pdfFile = (String) elem.nextElement();
			PDF pdf = new PDF(pdfFile);
			Enumeration pagen = pdf.getPages();
			int i=0;
			while (pagen.hasMoreElements()) {
				// Page counter, 1-based; used only in the error messages.
				i++;
				PDFPage page=(PDFPage)pagen.nextElement();
		    page.applyPageBoxDefaults();
				PDFRectangle rect=page.fetchBoxByName(targetBox);
				// The array is read as llx, lly, urx, ury: left and bottom are added and right and
				// top subtracted. For example, a 595 by 842 box at (0,0) with 10 mm (about 28.35
				// pt) left and right becomes [28.35, 0, 566.65, 842].
				double[] numRect=rect.getDoubleArray();
        numRect[0]+=left.getValue(POINT);
        numRect[1]+=bottom.getValue(POINT);
        numRect[2]-=right.getValue(POINT);
        numRect[3]-=top.getValue(POINT);
        // Only an inverted box is rejected; a cut that leaves zero width or height passes.
        if (numRect[0]>numRect[2])
        {
        	throw new PDFException(
        			"The requested cutoff is wider than "+
        			"the width of page " + i + " in file "+pdfFile);
        }
        if (numRect[1]>numRect[3])
        {
        	throw new PDFException(
        			"The requested cutoff is higher than "+
        			"the height of page " + i + " in file "+pdfFile);
        }
        rect=new PDFRectangle(numRect);
        // The same rectangle instance is passed to the MediaBox and to every selected box.
        page.setMediaBox(rect);
        if (alsoSetArtBox)
        {
        	page.setArtBox(rect);
        }
        if (alsoSetBleedBox)
        {
        	page.setBleedBox(rect);
        }
        if (alsoSetCropBox)
        {
        	page.setCropBox(rect);
        }
        if (alsoSetTrimBox)
        {
        	page.setTrimBox(rect);
        }
        //
        // Now shift the content to (0,0)
        //
        double dx=0.0,dy=0.0;
        CTM mat=null;
        // No matrix is built when the lower-left corner is already (0,0), so mat stays null and no
        // content or box shift happens below. With the example above, dx is 28.35 and the
        // translation is (-28.35, 0).
        if (origin)
        {
        	dx=rect.getLLX();
        	dy=rect.getLLY();
        	if ((dx!=0.0)||(dy!=0.0))
        	{
        		mat=new CTM(1.0,0.0,0.0,1.0,-dx,-dy);
        	}
        }
        if (clip)
        {
        	// clip the page
        	Path p=new Path(rect);
        	// The clip path uses the rectangle in the coordinates from before the shift. The
        	// transform runs after clipping, so the clip and the content move together.
        	ClipObject cp=new ClipPath(p, ContentObject.WIND_NON_ZERO);
        	ContentObjectSequence co=page.getContentSequence();
        	// clip returns a sequence, and that returned sequence is the one stored on the page.
        	co=co.clip(cp);
        	if (mat!=null)
        	{
        		co.transform(mat);
        	}
        	page.setContentSequence(co);
        }
        else if (mat!=null)
        {
        	ContentObjectSequence co=page.getContentSequence();
        	co.transform(mat);
        	page.setContentSequence(co);
        }
        if (mat!=null)
        {
        	// All five boxes move by the same dx and dy, including boxes not set from rect, so
        	// they keep their places relative to the content.
        	String[] allBoxNameS = {"ArtBox","BleedBox","MediaBox","TrimBox","CropBox"};
        	for (int ib=0;ib<allBoxNameS.length;ib++)
        	{
        		rect = page.fetchBoxByName(allBoxNameS[ib]);
            double llx = rect.getLLX();
            double lly = rect.getLLY();
            double urx = rect.getURX();
            double ury = rect.getURY();
        		llx= llx - dx;
        		lly= lly - dy;
        		urx= urx - dx;
        		ury= ury - dy; 
        		rect = new PDFRectangle(llx, lly, urx, ury);
        		page.changeBoxByName(allBoxNameS[ib], rect);
        	}
        }
        // Each remaining box is clamped coordinate by coordinate to the MediaBox. For example,
        // without origin, a CropBox [0,0,595,842] with a MediaBox of [28.35,0,595,842] becomes
        // [28.35,0,595,842].
        PDFRectangle mediaBox = page.getMediaBox();
        double llx_media = mediaBox.getLLX();
        double lly_media = mediaBox.getLLY();
        double urx_media = mediaBox.getURX();
        double ury_media = mediaBox.getURY();
        
        String[] resBoxNameS = {"ArtBox","BleedBox","TrimBox","CropBox"};
    		for (int ib=0;ib<resBoxNameS.length;ib++)
    		{
    			PDFRectangle resRect = page.fetchBoxByName(resBoxNameS[ib]);
    			double resLlx = resRect.getLLX();
    			double resLly = resRect.getLLY();
    			double resUrx = resRect.getURX();
    			double resUry = resRect.getURY(); 
    		  if(resLlx<llx_media){resLlx=llx_media;}
    		  if(resLly<lly_media){resLly=lly_media;}
    		  if(resUrx>urx_media){resUrx=urx_media;}
    		  if(resUry>ury_media){resUry=ury_media;}
    		  
    			resRect = new PDFRectangle(resLlx, resLly, resUrx, resUry);
    			page.changeBoxByName(resBoxNameS[ib], resRect);
    		}
			}
			// Runs once per file, after all its pages are changed; the input file is overwritten.
			BeanDictionaryUtility.addApplicationInfo(pdf,this,pdfFile);
			pdf.setProducer("PDFCutEdges");
			pdf.writeToFile(pdfFile);
			System.err.println("PDFCutEdges ready");
		}
	}
	public static void main(String[] argv)
	{
		// Options are parsed into the bean setters, and the remaining arguments are the file
		// names. Any Throwable from doIt is passed to the error manager as FATAL_EXIT.
		PDFAppErrorDisplayDevice.initErrorManager(argv, "PDFCutEdges");
		PDFCutEdges pdfcutedges=new PDFCutEdges();
		Vector pdfFiles=BeanCLParser.parseOptionsAndFileNames(pdfcutedges,argv);
		try 
		{
			pdfcutedges.doIt(pdfFiles);
		}
		catch (Throwable t)
		{
			ErrorManager.showError("PDFCutEdges:" + t.getMessage(), 
					ErrorManager.FATAL_EXIT, t);
		}
	}
	/**
	 * @return Returns the bottom.
	 */
	public Distance getBottom() {
		return bottom;
	}
	/**
	 * @param bottom The bottom to set.
	 */
	public void setBottom(Distance bottom) {
		// The value is used as given: a negative distance moves that edge outward and widens the
		// box.
		this.bottom = bottom;
	}
	/**
	 * @return Returns the left.
	 */
	public Distance getLeft() {
		return left;
	}
	/**
	 * @param left The left to set.
	 */
	public void setLeft(Distance left) {
		this.left = left;
	}
	/**
	 * @return Returns the right.
	 */
	public Distance getRight() {
		return right;
	}
	/**
	 * @param right The right to set.
	 */
	public void setRight(Distance right) {
		this.right = right;
	}
	/**
	 * @return Returns the targetBox.
	 */
	public PDFPageBoxEnum getTargetBox() {
		return targetBox;
	}
	/**
	 * @param targetBox The targetBox to set.
	 */
	public void setTargetBox(PDFPageBoxEnum targetBox) {
		this.targetBox = targetBox;
	}
	/**
	 * @return Returns the top.
	 */
	public Distance getTop() {
		return top;
	}
	/**
	 * @param top The top to set.
	 */
	public void setTop(Distance top) {
		this.top = top;
	}
	/**
	 * @return Returns the clip.
	 */
	public Boolean getClip() {
		return clip;
	}
	/**
	 * @param clip The clip to set.
	 */
	public void setClip(Boolean clip) {
		this.clip = clip;
	}
	/**
	 * @return Returns the origin.
	 */
	public Boolean getOrigin() {
		return origin;
	}
	/**
	 * @param origin The origin to set.
	 */
	public void setOrigin(Boolean origin) {
		this.origin = origin;
	}
	
	public Boolean getAlsoSetArtBox() {
		return alsoSetArtBox;
	}
	public void setAlsoSetArtBox(Boolean alsoSetArtBox) {
		this.alsoSetArtBox = alsoSetArtBox;
	}
	public Boolean getAlsoSetBleedBox() {
		return alsoSetBleedBox;
	}
	public void setAlsoSetBleedBox(Boolean alsoSetBleedBox) {
		this.alsoSetBleedBox = alsoSetBleedBox;
	}
	public Boolean getAlsoSetCropBox() {
		return alsoSetCropBox;
	}
	public void setAlsoSetCropBox(Boolean alsoSetCropBox) {
		this.alsoSetCropBox = alsoSetCropBox;
	}
	public Boolean getAlsoSetTrimBox() {
		return alsoSetTrimBox;
	}
	public void setAlsoSetTrimBox(Boolean alsoSetTrimBox) {
		this.alsoSetTrimBox = alsoSetTrimBox;
	}
}
