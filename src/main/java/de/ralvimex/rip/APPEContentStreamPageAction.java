/*
 * Checks and rewrites the content of PDF pages. processPage hands each content stream to an
 * interpreter that feeds a chain of graphics: APPEContentStreamFilter, then colour-state tracking,
 * then copying into a new content array and new resources. The new content replaces the page only
 * when something was modified. The filter records RGB use, fonts that are neither embedded nor
 * allowed, low image resolution, and text used both for clipping and for painting. It also raises
 * thin line widths, forces image interpolation and can drop marked-content operators, and it runs
 * form XObjects through a child filter whose results are cached per placement. After the run,
 * processPage turns the findings into warnings or PDFInvalidObjectExceptions, and processResources
 * renames one embedded ZapfDingbats case in the new resources and in nested form resources.
 */
package de.ralvimex.rip;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.ColorSpaceState;
import de.ralvimex.std.pdf.interpreter.GStack;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.FontDescriptor;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFontType1;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.rules.content.ContentIsRGB;
import de.ralvimex.std.pdf.rules.content.MinImageResolution;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSReal;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
*  Page action which checks all content streams of a page
*/
public class APPEContentStreamPageAction extends PDFPageAction {

    /**
     * Source of the RIP parameter dictionary read by the constructor for interpolation and trap
     * settings.
     */
    APPE appe;
    /**
     * When null, the font check in selectFont and the font error in processPage are both skipped.
     */
    AllowedFonts allowedFonts;
    /**
     * Document-wide RGB switches: if either is set, processPage reports any RGB object and ignores
     * the text- and image-specific switches. Each warning flag is cleared after its first warning,
     * so a warning prints at most once for this action.
     */
    boolean rgbError, rgbWarning;
    boolean rgbTextError, rgbTextWarning;
    boolean rgbImageError, rgbImageWarning;
    boolean removeContentMarks;
    /**
     * Minimum image resolution in pixels per inch of the combined CTM space; zero or less disables
     * the check.
     */
    double lowResThreshold;
    /**
     * Minimum line width measured after scaling by the combined CTM; zero or less disables both
     * the correction and the line-width bookkeeping in the graphics state.
     */
    double miniLineWidth;
    boolean interpolateAllImages;
    /**
     * Set only when interpolateAllImages is true, like ripImageInterpolation; both are read only
     * behind that flag.
     */
    PSObject interpolateValue;
    RipImageInterpolation ripImageInterpolation;
    /**
     * Interpreter for the page being processed; processPage assigns it and processContentStream
     * uses it, so it must be set before content is run.
     */
    PDFCopyInterpreter interpreter;
    /**
     * Set once any page is rewritten and never reset, so it covers all pages processed by this
     * action.
     */
    boolean changed;
    /**
     * Starts true when the trap width is non-zero; once true, processText stops using its text
     * table.
     */
    boolean textUsedForClipAndFillOrStroke;

    /**
     * Used only to build error messages.
     */
    int currentPage;

    public APPEContentStreamPageAction(APPE appe,
				       AllowedFonts allowedFonts,
				       boolean rgbError,boolean rgbWarning,
				       boolean rgbTextError,boolean rgbTextWarning,
                                       boolean rgbImageError,boolean rgbImageWarning,
				       double lowResThreshold,double miniLineWidth,
                                       boolean interpolateAllImages,
                                       boolean removeContentMarks) {
	// Only stores the settings; the per-page filter chain is built later in processPage.
	this.appe = appe;
	this.allowedFonts = allowedFonts;
	this.rgbError = rgbError;
	this.rgbWarning = rgbWarning;
	this.rgbTextError = rgbTextError;
	this.rgbTextWarning = rgbTextWarning;
	this.rgbImageError = rgbImageError;
	this.rgbImageWarning = rgbImageWarning;
	this.lowResThreshold = lowResThreshold;
	this.miniLineWidth = miniLineWidth;
        this.interpolateAllImages=interpolateAllImages;
        // The interpolation resolution comes from a deep copy of HWResolution, so the puts below
        // write into that copy.
        if (interpolateAllImages) {
            interpolateValue=appe.ripParameterDict.getValue_InterpolateValue();
            PSArray resolution=
                    (PSArray)appe.ripParameterDict.getValue_HWResolution().deepCopy();
            // With 1-bit output, the resolution is divided by the largest factor from 8 down to 2
            // for which either axis reaches 600 times that factor. Example: 2400 dpi first matches
            // factor 4 and gives 600; 1200 matches factor 2 and gives 600; 600 matches nothing and
            // stays unchanged.
            if (appe.ripParameterDict.getValue_OutputBits().intValue()==1) {
                // In case of monochrome output reduce the resolution used
                // for image interpolation.
                double xres=((PSNumber)resolution.get(0)).doubleValue();
                double yres=((PSNumber)resolution.get(1)).doubleValue();
                for (int factor=8;factor>1;factor--)
                    if (xres>=600*factor || yres>=600*factor) {
                            resolution.put(0,new PSReal(xres/factor));
                            resolution.put(1,new PSReal(yres/factor));
           System.out.println("Changing resolution for image interpolation to "+resolution);
                            break;
                        }
            }
            ripImageInterpolation=new RipImageInterpolation(interpolateValue,resolution);
        }
        this.removeContentMarks=removeContentMarks;

        // A non-zero trap width sets the clip-and-paint flag at once, which skips the text table
        // comparisons in processText.
        if (appe.ripParameterDict.getValue_TrapWidth().doubleValue()!=0.0d)
            textUsedForClipAndFillOrStroke=true;
    }

    /** Processes the resources and those of nested form XObjects.
        returns true if resources were changed. */
    public boolean processResources(PDFResources resources)
	throws PDFException {

	// Becomes true when a font is renamed here or in any nested form's resources.
	boolean modified=false;

        /*
          An embedded /ZapfDingbats font with /WinAnsiEncoding is renamed to
          ZapfDingbatsIssue5893 to bypass known problems with this situation.
        */
        String renameZapfDingbats=APPEConfig.getRenameZapfDingbats();
        // Runs when the config value is YES or DEFAULT. Any exception in the font scan is printed
        // and ignored, and the XObject recursion below still runs.
        if(renameZapfDingbats.equals("YES") || renameZapfDingbats.equals("DEFAULT")) {
            try {
                PDFDictionary fonts = resources.getFontDict();
                if (fonts != null) {
                    Enumeration keys = fonts.keys();
                    while (keys.hasMoreElements()) {
                        PDFName key=(PDFName)keys.nextElement();
                        PDFFont font=resources.getFont(key);
                        // The rename applies only to an embedded Type 1 font whose BaseFont is
                        // ZapfDingbats, whose encoding is the predefined WinAnsiEncoding, and
                        // whose descriptor FontName is also ZapfDingbats.
                        if(font instanceof PDFFontType1) {
                            PDFFontType1 font1=(PDFFontType1)font;
                            if(font1.isEmbedded()) {
                                PDFName basefont=font1.getBaseFont();
                                if(basefont!=null) {
                                    String basefontname=basefont.getString();
                                    if(basefontname.equals("ZapfDingbats")) {
                                        PDFEncoding encoding=font1.getEncoding();
                                        if(encoding instanceof PDFPredefinedEncoding &&
                                           ((PDFPredefinedEncoding)encoding).getString().equals("WinAnsiEncoding")) {
                                            FontDescriptor descriptor=font1.getFontDescriptor();
                                            if(descriptor!=null)  {
                                                PDFName descFontName=descriptor.getFontName();
                                                // For safety redundant check if both FontName names equals ZapfDingbats
                                                if(descFontName!=null && descFontName.getString().equals("ZapfDingbats")) {
                                                    System.err.println("Found an embedded font 'ZapfDingbats' with an unusual encoding.");
                                                    System.err.println("This font will be renamed to bypass known problems with this situation.");
                                                    System.err.println("See issue 5893 for details.");
                                                    // BaseFont and the descriptor FontName both receive
                                                    // the same new name, so the two entries still match
                                                    // after the rename.
                                                    PDFName newFontName = new PDFName("ZapfDingbatsIssue5893");
                                                    font1.setBaseFont(newFontName);
                                                    descriptor.setFontName(newFontName);
                                                    modified=true;
                                                } // FontName entry exists and equals 'ZapfDingbats'
                                            } // FontDescriptor exists
                                        } // Font encoding is WinAnsiEncoding
                                    } // BaseFont entry exists and equals 'ZapfDingbats'
                                } // Basefont exists
                            } // Embedded font
                        } // This is a PDFFontType1
                    } // for all fonts
                } // FontDict exists
            } catch(Exception e) {
                // In case of internal problems ignore the check
                System.err.println("Got an exception while searching for fonts:");
                System.err.println(e);
                System.err.println("Ignoring this error for now and trying to continue...");
            }
        }

	/* Loop through XObjects */
	PDFDictionary xObjects = resources.getXObjectDict();
	// Only form XObjects are visited; images and other entries are left alone.
	if (xObjects != null) {
	    Enumeration keys = xObjects.keys();
	    while (keys.hasMoreElements()) {
		PDFName key=(PDFName)keys.nextElement();
		PDFObject obj=xObjects.get(key);
		if (obj instanceof PDFFormXObject) {
		    PDFFormXObject form=(PDFFormXObject)obj;
		    PDFResources formResources=form.getResources();
		    // Forms with null or empty resources are skipped. In the next line the recursive call
		    // comes first in the ||, so it still runs when modified is already true.
		    if (formResources != null && formResources.size() != 0)
			modified=processResources(formResources) || modified;
		} 
	    }
	}

	return modified;
    }

    /** sets the current page number (for error messages) */
    public void setCurrentPage(int page) {
	currentPage=page;
    }
    
    /** process a page, but only the content 
        throws PDFException if the page uses any disallowed fonts */
    @Override
    public void processPage(PDF currentPDF,PDFPage page) throws PDFException {
	// Stored in the inherited pdf field before any content is processed.
	pdf = currentPDF;

	PDFResources pageResources = page.getResources();
	// Copies of the content go into this fresh array and resource set, which replace the page's
	// own only when something was modified.
	PDFArray newContent = new PDFArray();
	PDFResources newResources = new PDFResources();

	// PDFCopyGraphics writes the operators. PDFColorStateGraphics tracks colours beneath the
	// filter, and the filter's RGB queries cast its inner graphics to this type. The filter starts
	// with a null parent CTM because the page has no enclosing transformation.
	PDFCopyGraphics cg=
	    new PDFCopyGraphics(newContent,newResources, pageResources);
	PDFColorStateGraphics csg =
	    new PDFColorStateGraphics(cg, pageResources);
	APPEContentStreamFilter filter=
	    new APPEContentStreamFilter(csg, null, pageResources);
	// The page resources serve both as the resources for lookups and as the page-level resources.
	interpreter =
	    new PDFCopyInterpreter(pageResources,pageResources, filter);

	/* Process XObjects and content stream */
	processContent(page);
	// Closed before the results are read, so the copy is complete when its modified flag is
	// checked.
	filter.close();

	boolean modified = filter.isModified();
	// The font rename runs on the copied resources even when the filter changed nothing; either
	// source of change makes the page be replaced.
	modified = processResources(newResources) || modified;

	if (modified) {
	    page.setContents(newContent);
	    page.setResources(newResources);
            changed = true;
	}

    // now use the results to produce error messages
	if (allowedFonts != null) {
	    // Only the font error stored by the filter is thrown, together with any error from nested
	    // forms that was merged into it.
	    if (filter.getFontError() != null)
		throw new PDFInvalidObjectException(filter.getFontError());
	}

	// Text and image checks are separate only when the document-wide RGB switches are both off.
	// Each kind warns once, then throws if its error switch is on.
	if (!rgbError && !rgbWarning) {
	    if ((rgbTextError || rgbTextWarning) && filter.foundRGBText()) {
		if (rgbTextWarning) {
		    APPE.proofPrintStream.println("WARNING: pdf contains RGB text(s)");
		    rgbTextWarning=false;
		}
		if (rgbTextError)
		    throw new PDFInvalidObjectException("\npdf contains RGB text(s)");
	    }

            if ((rgbImageError || rgbImageWarning) && filter.foundRGBImage()) {
		if (rgbImageWarning) {
		    APPE.proofPrintStream.println("WARNING: pdf contains RGB image(s)");
		    rgbImageWarning=false;
		}
		if (rgbImageError)
		    throw new PDFInvalidObjectException("\npdf contains RGB image(s)");
	    }
	}
	else if (filter.foundRGB()) {
	    if (rgbWarning) {
		APPE.proofPrintStream.println("WARNING: pdf contains RGB object(s)");
		rgbWarning=false;
	    }
	    if (rgbError)
		throw new PDFInvalidObjectException("\npdf contains RGB object(s)");
	}

	// The resolution error is raised last, after the font and RGB checks have had their chance to
	// throw.
	if (lowResThreshold > 0.0)
	    if (filter.getImageResError() != null)
		throw new PDFInvalidObjectException(filter.getImageResError());
    }

    @Override
    public String getName() {
	return "APPE content stream checker";
    }

    /** Process a content stream.
	@return Always null  */
    @Override
    public PDFStream processContentStream(PDFStream contentstream)
	throws PDFException {
	try {
            /* decode, but don't leave broken filters */
            PDFStream decoded = contentstream.decode(true);  
	    // decode(true) is asked not to leave broken filters; the interpreter then drives the
	    // filter, which collects results, so nothing is returned.
	    interpreter.exec(decoded);
            // A decoded copy distinct from the source is freed after use; when decode returned the
            // stream itself, it is kept.
            if(decoded!=contentstream) decoded.free();
	    // no result required, the filter handles this
	    return null;
	} catch (Exception e) {
	    // PDFExceptions pass through unchanged; any other exception is wrapped, with the cause
	    // attached.
	    if (e instanceof PDFException)
		throw (PDFException) e;
	    else {
		PDFException pdfe = 
		    new PDFException("Checking of content stream failed: "+e);
		pdfe.addOriginalException(e);
		throw pdfe;
	    }
	}
    }

    /** Returns true if the content has been modified */
    public boolean hasChanged() {
        return changed;
    }

    /**
     * Reflects every page processed by this action so far and the trap-width setting from
     * construction.
     */
    public boolean getTextUsedForClipAndFillOrStroke() {
        return textUsedForClipAndFillOrStroke;
    }

    private static double sqr(double base) {
        return base*base;
    }

    /** Filter graphics which checks fonts, RGB usage, image resolution and line widths */
    private class APPEContentStreamFilter extends PDFFilterGraphics {

	/**
	 * Derived once in the constructor from the outer switches: checkRGBText and checkRGBImages are
	 * also on whenever checkRGB is on.
	 */
	boolean checkRGB, checkRGBText, checkRGBImages;
	/**
	 * Set by any rewrite (line width, interpolation, removed marks, replaced forms); processPage
	 * and the parent filter read it after close.
	 */
	boolean modified;
	boolean rgbFound;
	boolean rgbTextFound;
        boolean rgbImageFound;
	/**
	 * Each error string keeps only its first message; later findings do not overwrite it.
	 */
	String fontError;
        String imageResError;
        /**
         * Own graphics-state stack of MyGState objects. It tracks CTM, line widths, text mode and
         * font, and gSave and gRestore keep it in step with the stream.
         */
        protected GStack gstack;
        /**
         * Combined transformation of the enclosing form placements; null for the page level.
         */
        CTM parentCTM;

        /**
         * Maps a placement key to itself, so that a get with an equal probe returns the stored
         * entry with its result.
         */
        Hashtable cacheFormXObjects=new Hashtable();

        /**
         * Key and result of one form placement: the resources object and the XObject name it was
         * invoked by, plus the CTM's linear part.
         */
        private class FormXObjectCacheEntry {
            PDFFormXObject originalForm;
            PDFFormXObject resultingForm;
            CTM ctm;
            PDFResources resources;
            PDFName originalName;
            PDFName resultingName;
        
            public FormXObjectCacheEntry(PDFFormXObject originalForm,
                                         PDFFormXObject resultingForm,
                                         CTM ctm,
                                         PDFResources resources,
                                         PDFName originalName,
                                         PDFName resultingName) {
                this.originalForm=originalForm;
                this.resultingForm=resultingForm;
                this.resources=resources;
                this.originalName=originalName;
                this.resultingName=resultingName;
                // Only A to D are kept and E and F are set to 0, so placements that differ only by
                // translation share one cache entry. A null CTM becomes a new CTM().
                if (ctm==null)
                    this.ctm=new CTM();
                else
                    this.ctm=new CTM(ctm.getA(),ctm.getB(),
                                     ctm.getC(),ctm.getD(),0,0);
            }

            /**
             * Uses only the name and the stored CTM, both of which equals also compares, so equal
             * entries give equal hash codes.
             */
            @Override
            public int hashCode() {
                return
                    originalName.hashCode() |
                    ctm.hashCode();
            }

            @Override
            public boolean equals(Object o) {
                if (o==this) return true;
                if (!(o instanceof FormXObjectCacheEntry)) return false;
                FormXObjectCacheEntry other=(FormXObjectCacheEntry)o;
                // pointer equality, the accompagning resources object keeps
                // the reference valid
                if (other.resources!=resources) return false;
                if (!other.originalName.equals(originalName)) return false;
                // Translation is not compared, matching the zeroed E and F in the constructor.
                if (!(other.ctm.getA()==ctm.getA() &&
                      other.ctm.getB()==ctm.getB() &&
                      other.ctm.getC()==ctm.getC() &&
                      other.ctm.getD()==ctm.getD())) return false;
                return true;
            }
        }

        /**
         * One table per filter instance, so the text comparison happens only among text in the
         * same stream; each form gets its own.
         */
        ACTextObjectTable textObjectTable = new ACTextObjectTable();

	APPEContentStreamFilter(PDFGraphics g, CTM ctm,
                                PDFResources pageResources) {
	    // The font error is recorded but does not stop processing; the selected font and size are
	    // still pushed to the state and to g.
	    super(g,pageResources);

            this.gstack=new GStack(new MyGState());
            this.parentCTM = ctm;

	    checkRGB = (APPEContentStreamPageAction.this.rgbError || 
			APPEContentStreamPageAction.this.rgbWarning);
            checkRGBText = checkRGB ||
		APPEContentStreamPageAction.this.rgbTextError ||
		APPEContentStreamPageAction.this.rgbTextWarning;
            checkRGBImages = checkRGB ||
                APPEContentStreamPageAction.this.rgbImageError ||
		APPEContentStreamPageAction.this.rgbImageWarning;
	}


	/* Override selectFont */
	@Override
	public void selectFont(PDFResources resources,
			       PDFName fontName,PDFNumber fontSize)
	    throws PDFException {
	    // A font missing from the resources only prints a warning. An embedded font is never
	    // reported, even if it is not on the allowed list.
	    if (APPEContentStreamPageAction.this.allowedFonts != null) {
		PDFFont font=resources.getFont(fontName);
		if (font != null) {
		    if (!font.isEmbedded() &&
			!APPEContentStreamPageAction.this.allowedFonts.
			isAllowed(font)) {
			fontError="\nCould not find the font '"+
			    font.getFontName()+
			    "' used on page "+
			    APPEContentStreamPageAction.this.currentPage+'.';
		    }
		} else {
		    System.err.println("Warning: Font not found in resources.");
		}
	    }
            // Font name and size are kept so processText can pass them to the text table.
            MyGState gs = (MyGState)gstack.currentGState();
            gs.setFontName(fontName);
            gs.setFontSize(fontSize);

	    g.selectFont(resources,fontName,fontSize);
	}

	/* override doXObject to process form XObjects and image XObjects */
	@Override
	public void doXObject(PDFResources resources, PDFName xobject) throws PDFException {
	    // Forms are run through a child filter and possibly replaced by a copy. Images are checked
	    // and possibly interpolated. Every other XObject is passed on unchanged.
	    PDFXObject xobj=resources.getXObject(xobject);
	    if (xobj instanceof PDFFormXObject) {
		PDFFormXObject form=(PDFFormXObject)xobj;

                /* Check if form is already cached */
                CTM currentCTM=
                    ((MyGState)gstack.currentGState()).getCurrentCTM();
                // A probe with no result is built from the current CTM, the resources and the
                // name, and looked up in the cache.
                FormXObjectCacheEntry cacheEntry=
                    new FormXObjectCacheEntry(form,null,currentCTM,resources,
                                              xobject,null);
                cacheEntry=(FormXObjectCacheEntry)cacheFormXObjects
                    .get(cacheEntry);
                // On a hit, the cached result name replaces the operand. The child's RGB, font and
                // resolution findings are not merged again, since they were merged when the entry
                // was first created.
                if (cacheEntry!=null) {
                    /* Found cache entry to use */
                    xobject=cacheEntry.resultingName;
                } else {
                    form=(PDFFormXObject)xobj;
                    // A form without its own resources is interpreted with the resources of the
                    // invoking stream.
                    PDFResources formResources=form.getResources();
                    /* If the form has no resources, the current resources are used. */
                    if (formResources==null)
                        formResources=resources;
    
                    // Operators of the form are copied into this new form, which is only used if
                    // the child filter modifies something.
                    PDFFormXObject copy=new PDFFormXObject(form);
                    PDFResources copyResources=new PDFResources();
    
                    // these three filters are nested inside each other
                    PDFCopyGraphics cg=new PDFCopyGraphics(copy,copyResources,
                                                           pageResources);
                    PDFColorStateGraphics csg=new PDFColorStateGraphics(cg,pageResources);
                    // The child CTM is parentCTM, then the current CTM, then the form Matrix,
                    // concatenated in that order, with identity parts skipped. If all are identity
                    // or null, ctm stays null and the child treats the form as untransformed.
                    CTM ctm=null;
                    PDFMatrix matrix=form.getMatrix();
                    if (parentCTM!=null && !parentCTM.isIdentity())
                        ctm=new CTM(parentCTM);
                    if (currentCTM!=null && !currentCTM.isIdentity())
                        if (ctm==null)
                            ctm=new CTM(currentCTM);
                        else
                            ctm.concat(currentCTM);
                    if (matrix!=null && !matrix.isIdentity())
                        if (ctm==null)
                            ctm=new CTM(matrix);
                        else
                            ctm.concat(matrix);
                    // The child filter wraps its own copy and colour-state graphics, so its
                    // results do not touch this filter's output until merged below.
                    APPEContentStreamFilter filter=
                        new APPEContentStreamFilter(csg,ctm,pageResources);
                    PDFCopyInterpreter interpreter=
                        new PDFCopyInterpreter(formResources,pageResources,filter);
    
                    try {
                        /* decode, but don't leave anything broken */
                        PDFStream decoded = form.decode(true);  
                        // Any failure while interpreting the form, including a PDFException, is
                        // rethrown as the form's own error with the message attached.
                        interpreter.exec(decoded);
                        if(decoded!=form) decoded.free();
                    } catch(Exception e) {
                        throw form.err("Could not interpret form: "+e.getMessage());
                    }
                    // Closed before isModified is read, so the copy is complete.
                    filter.close();
    
                    // A modified copy gets its own copied resources, is added to the invoking
                    // resources under a new name, and that name replaces the operand forwarded to
                    // g. An unmodified form is cached under its original name.
                    if (filter.isModified()) {
                        copy.setResources(copyResources);
                        PDFName newName=resources.addXObject(copy);
                        modified=true;
                        cacheEntry=new FormXObjectCacheEntry(form,copy,currentCTM,
                                                             resources,xobject,
                                                             newName);
                        xobject=newName;
                    } else
                        cacheEntry=new FormXObjectCacheEntry(form,form,currentCTM,
                                                             resources,xobject,
                                                             xobject);
                    // The entry is stored under itself, so later equal probes at the same linear
                    // transformation reuse the result.
                    cacheFormXObjects.put(cacheEntry,cacheEntry);
    
                    /* From the result we collect what we neeed */
                    rgbFound |= filter.rgbFound;
                    rgbImageFound |= filter.rgbImageFound;
                    rgbTextFound |= filter.rgbTextFound;
                    if (fontError==null)
                        fontError=filter.getFontError();
                    if (imageResError==null)
                        imageResError=filter.getImageResError();
                }
	    } else if (xobj instanceof PDFImageXObject) {
                PDFImageXObject image=(PDFImageXObject)xobj;

                /* Checking RGB images */
                if (checkRGBImages) {
		    // An RGB image sets both the general and the image flag.
		    PDFColorSpace cs = image.getColorSpace();
		    if (ContentIsRGB.colorspaceIsRGB(cs)) {
			rgbFound = true;
                        rgbImageFound = true;
                    }
                } /* if checkRGBImages */

                /* Check resolution to find low resolution images. */
                if (APPEContentStreamPageAction.this.lowResThreshold > 0.0) {
                    // Pixel dimensions are used with the current CTM to compute the effective
                    // resolution.
                    int width=(int)image.getWidth().getInt();
                    int height=(int)image.getHeight().getInt();
                    checkImageResolution(width, height);
                }

                /* Interpolate all images */
                if (APPEContentStreamPageAction.this.interpolateAllImages &&
                    !image.isImageMask()) {
                    // The image CTM combines parentCTM and the current CTM in that order; a form
                    // Matrix is already included in parentCTM by doXObject. Image masks are
                    // skipped.
                    CTM ctm=null;
                    CTM currentCTM=
                        ((MyGState)gstack.currentGState()).getCurrentCTM();
                    if (parentCTM!=null && !parentCTM.isIdentity())
                        ctm=new CTM(parentCTM);
                    if (currentCTM!=null && !currentCTM.isIdentity())
                        if (ctm==null)
                            ctm=new CTM(currentCTM);
                        else
                            ctm.concat(currentCTM);
                    // A null result means the image is left as it is.
                    PDFImageXObject newImage=
                        APPEContentStreamPageAction.this.ripImageInterpolation.
                        apply(image,ctm);
                    if (newImage!=null) {
                        // A result identical to the image still counts as a modification, but the
                        // name is kept; a different image is added under a new name that is then
                        // drawn.
                        if (newImage!=image)
                            xobject=resources.addXObject(newImage);
                        modified=true;
                    }
                }
	    } /* Image xobject */

	    // Always forwarded, with the original, cached, replaced or interpolated name.
	    g.doXObject(resources,xobject);
	}

	public boolean isModified() {
	    return modified;
	}
	public boolean foundRGB() {
	    return rgbFound;
	}
	public boolean foundRGBText() {
	    return rgbTextFound;
	}
	public boolean foundRGBImage() {
	    return rgbImageFound;
	}
	public String getFontError() {
	    return fontError;
	}
        public String getImageResError() {
            return imageResError;
        }

	public boolean currentFillColorIsRGB() throws PDFInvalidObjectException {
	    // The cast needs this filter's inner graphics to be a PDFColorStateGraphics; both places
	    // that build a filter pass one.
	    PDFColorStateGraphics csGraphics = (PDFColorStateGraphics)g;
	    ColorSpaceState colorState = (ColorSpaceState)csGraphics.getGState();
	    PDFColorSpace cs = colorState.getColor(PaintOperation.Fill).getColorSpace();
	    return ContentIsRGB.colorspaceIsRGB(cs);
	}

	public boolean currentStrokeColorIsRGB() throws PDFInvalidObjectException {
	    PDFColorStateGraphics csGraphics = (PDFColorStateGraphics)g;
	    ColorSpaceState colorState = (ColorSpaceState)csGraphics.getGState();
	    PDFColorSpace cs = colorState.getColor(PaintOperation.Stroke).getColorSpace();
	    return ContentIsRGB.colorspaceIsRGB(cs);
	}

        /* Common low resolution image check used for XObject and inline images */
	private void checkImageResolution(int width, int height) {
	    // Images one pixel wide or high are never reported.
	    if (width<=1 || height<=1) return; 

            CTM realCTM=null;
            CTM currentCTM=
                ((MyGState)gstack.currentGState()).getCurrentCTM();
            // Combines parentCTM and the current CTM. When only one of them is non-identity, that
            // one is used directly without copying; if neither is set, the identity is used.
            if (parentCTM!=null && !parentCTM.isIdentity()) 
                if (currentCTM!=null && !currentCTM.isIdentity()) {
                    realCTM=new CTM(parentCTM);
                    realCTM.concat(currentCTM);
                } else
                    realCTM=parentCTM;
            else
                realCTM=currentCTM;
            // no transformation set: use the identity
            if (realCTM==null)
                realCTM=new CTM();

	    // Lengths of the transformed unit vectors give the image size in points; dividing the
	    // pixel counts gives pixels per point, and 72 turns that into dpi. Example: 300 pixels
	    // over 144 points gives 300/144 × 72 = 150 dpi.
	    PDFPoint pX=realCTM.dtransform(new PDFPoint(1,0));
	    double w=Math.sqrt(sqr(pX.getX().getDouble())+
			       sqr(pX.getY().getDouble()));
	    double resX=width/w;
	    PDFPoint pY=realCTM.dtransform(new PDFPoint(0,1));
	    double h=Math.sqrt(sqr(pY.getX().getDouble())+
			       sqr(pY.getY().getDouble()));
	    double resY=height/h;
	    // The smaller of the two axes decides.
	    double minResolution=72.0*Math.min(resX,resY);

	    // Only the first low-resolution image is reported.
	    if (minResolution<APPEContentStreamPageAction.this.lowResThreshold
                && imageResError == null)
                imageResError =
                    MinImageResolution.
                    getErrorMessage(APPEContentStreamPageAction.this.
                                    currentPage,minResolution,
                                    APPEContentStreamPageAction.this.
                                    lowResThreshold);
        }

        /** 
         * Checks if the lineWidth is below the threshold and adjust values 
         * if necessary 
	*/
        void checkLineWidth() throws PDFException {
	    // Check disabled ?
	    if (APPEContentStreamPageAction.this.miniLineWidth <= 0.0) return;
	
	    // Uses the line width tracked in MyGState, which setLineWidth and setGState keep current.
	    MyGState gs = (MyGState)gstack.currentGState();

            CTM realCTM=null;
            CTM ctm=gs.getCurrentCTM();
            // parentCTM is used directly when alone and copied before concat when combined, so the
            // parent's transformation is never changed.
            if (parentCTM!=null && !parentCTM.isIdentity()) 
                realCTM=parentCTM;
            if (ctm!=null && !ctm.isIdentity()) 
                if (realCTM==null)
                    realCTM=ctm;
                else {
                    realCTM=new CTM(realCTM);
                    realCTM.concat(ctm);
                }

	    // An unset line width counts as 1.
	    PDFNumber oldLineWidth = gs.getLW();
	    if (oldLineWidth == null)
		oldLineWidth = PDFReal.ONE;

            double scaling;
            double scaledLineWidth;
            // Without a transformation, the width is compared as it stands.
            if (realCTM==null) {
		scaling = 1.0;
		scaledLineWidth = oldLineWidth.getDouble();
            } else {
		scaling = realCTM.getScaling();
		scaledLineWidth = oldLineWidth.getDouble()*scaling;
            }
	    // Example: miniLineWidth 0.5, width 1 and scaling 0.25 give 0.25, which is too thin, so
	    // the new width is 0.5/0.25 = 2 in the current space.
	    if (scaledLineWidth<APPEContentStreamPageAction.this.miniLineWidth) {
		double unscaledLineWidth =
		    APPEContentStreamPageAction.this.miniLineWidth/scaling;
		PDFNumber newLineWidth = PDFNumber.get(unscaledLineWidth);
		// The raised width is written to the state and emitted before the painting operator, while
		// originalLW keeps the value from the stream so processText can restore it.
		gs.setLW(newLineWidth);
		g.setLineWidth(newLineWidth);
		modified=true;
	    }
	}

	/** Override beginInlineImageData to process inline images */
	@Override
	public void beginInlineImageData(PDFResources resources,
					 PDFArray imageoperands)
	    throws PDFException {
	    if (checkRGBImages) {
		// Operands are key/value pairs: keys at even indices and values at the following odd
		// index. The loop stops at the first colour-space key.
		for(int i=0;i<imageoperands.size();) {
		    PDFName key=(PDFName)imageoperands.get(i);
		    PDFObject value=imageoperands.get(i+1);
		    if (key.equals(InlineImage.COLORSPACE) ||
			key.equals(PDFName.COLORSPACE)) {
			// As we evaluate and rarely need the colorspace,
			// we do a little ad hoc interpretation here.
			PDFObject cs=value;
			if (cs instanceof PDFName) {
			    PDFName csName=(PDFName)cs;
			    // The inline abbreviation RGB maps to DeviceRGB; any other name is looked up as a
			    // named resource.
			    if (csName.getString().equals("RGB")) {
				cs=PDFBaseColorSpace.DEVICERGB;
			    } else {
				try {
				    cs=(PDFObject)resources.getColorSpace((PDFName)cs);
				} catch(PDFInvalidObjectException e) {
				    cs=null;
				}
				// If the lookup fails or finds nothing, the name itself is kept, and only a
				// PDFColorSpace object is tested below.
				if (cs==null) cs=(PDFName)value;
			    }
			} else if (cs instanceof PDFArray) {
			    PDFArray array=(PDFArray)cs;
			    if (array.size()==4 &&
				array.get(0) instanceof PDFName) {
				PDFName name=(PDFName)array.get(0);
				if (name.getString().equals("I") ||
				    name.equals(PDFName.INDEXED)) {
				    // indexed colorspace: check its base colorspace
				    cs=array.get(1);
				    if (cs instanceof PDFName &&
					((PDFName)cs).getString().equals("RGB"))
					cs=PDFBaseColorSpace.DEVICERGB;
				}
			    }
			}
			if (cs instanceof PDFColorSpace &&
			    ContentIsRGB.colorspaceIsRGB((PDFColorSpace)cs)) {
			    rgbFound = true;
                            rgbImageFound = true;
			}
			break;
		    }
		    i+=2;
                }
            }

            if (APPEContentStreamPageAction.this.lowResThreshold > 0.0) {
                int width=0, height=0;

                // Both loops accept the abbreviated and the full key. The scan stops once both
                // width and height are positive.
                for(int i=0;i<imageoperands.size();) {
                    // We are only searching for width and height
		    PDFName key=(PDFName)imageoperands.get(i);
		    PDFObject value=imageoperands.get(i+1);

                    // Found the two relevant infos ?
		    if (key.equals(InlineImage.WIDTH) ||
			key.equals(PDFName.WIDTH)) {
                        // A non-numeric width or height throws instead of being ignored.
                        if (!(value instanceof PDFNumber))
                            throw new PDFInvalidObjectException("Width entry in inline image is not a number.");
                        width=(int)((PDFNumber)value).getInt();
                        if (height>0) break;
		    }
		    if (key.equals(InlineImage.HEIGHT) ||
			key.equals(PDFName.HEIGHT)) {
                        if (!(value instanceof PDFNumber))
                            throw new PDFInvalidObjectException("Height entry in inline image is not a number.");
                        height=(int)((PDFNumber)value).getInt();
                        if (width>0) break;
                    }
		    i+=2;
                }
                // Missing, zero or negative dimensions throw, unlike XObject images, which are
                // checked without this test.
                if (width<=0 || height<=0)
                    throw new PDFInvalidObjectException("Inline image must have width and height!");

                checkImageResolution(width, height);      
            }

            /* Interpolate all images */
            if (APPEContentStreamPageAction.this.interpolateAllImages) {
                // Records where any Interpolate key sits and whether ImageMask is true; masks are
                // left untouched.
                int interpolateIndex=-1;
                boolean isMask=false;
                for(int i=0;i<imageoperands.size();i+=2) {
		    PDFName key=(PDFName)imageoperands.get(i);
		    if (key.equals(InlineImage.INTERPOLATE) ||
			key.equals(PDFName.INTERPOLATE)) {
                        interpolateIndex=i;
		    } else if (key.equals(InlineImage.IMAGEMASK) ||
                               key.equals(PDFName.IMAGEMASK)) {
                        PDFObject val=imageoperands.get(i+1);
                        if (val instanceof PDFBoolean &&
                            ((PDFBoolean)val).getBoolean()) isMask=true;
                    }
                }
                if (!isMask) {
                    // Without an Interpolate key, the abbreviated key and true are appended to the
                    // operands.
                    if (interpolateIndex==-1) {
                        // Add Interpolate true
                        imageoperands.put(InlineImage.INTERPOLATE);
                        imageoperands.put(PDFBoolean.TRUE);
                        modified=true;
                    } else {
                        // Replace Interpolate value by true
                        PDFObject value=imageoperands.get(interpolateIndex+1);
                        // An existing value that is false or not a boolean is replaced by true; an
                        // existing true leaves modified unchanged.
                        if (!(value instanceof PDFBoolean) ||
                            !((PDFBoolean)value).getBoolean()) {
                            imageoperands.replace(interpolateIndex+1,PDFBoolean.TRUE);
                            modified=true;
                        }
                    }
                }
            }

	    // Forwarded with the possibly edited operand array.
	    g.beginInlineImageData(resources,imageoperands);
        }

        /**
        * Override the stroke and fill operators:
	*   Check for RGB colors.
	*   Check for min line width and correct it.
	*/
        @Override
        public void closePathAndStroke() throws PDFException {
	    // RGB is tested against the stroke colour only; the line width is checked before the
	    // operator is forwarded, so any raised width applies to this stroke.
	    if (checkRGB) {
		if (currentStrokeColorIsRGB()) rgbFound = true;
	    }
	    if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
            g.closePathAndStroke();
        }

        @Override
        public void stroke() throws PDFException {
	    if (checkRGB) {
		if (currentStrokeColorIsRGB()) rgbFound = true;
	    }
	        if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
                g.stroke();
        }

        @Override
        public void fill() throws PDFException {
	    // Fills test only the fill colour and skip the line-width check, since nothing is stroked.
	    if (checkRGB) {
		if (currentFillColorIsRGB()) rgbFound = true;
	    }
                g.fill();
        }

        @Override
        public void eofill() throws PDFException {
	    if (checkRGB) {
		if (currentFillColorIsRGB()) rgbFound = true;
	    }
                g.eofill();
        }

        @Override
        public void closepathFillAndStroke() throws PDFException {
	    if (checkRGB) {
		// Combined operators count as RGB if either colour is RGB, and they correct the line width
		// for the stroked part.
		if (currentFillColorIsRGB() || currentStrokeColorIsRGB()) rgbFound = true;
	    }
	    if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
                g.closepathFillAndStroke();
        }

        @Override
        public void fillAndStroke() throws PDFException {
	    if (checkRGB) {
		if (currentFillColorIsRGB() || currentStrokeColorIsRGB()) rgbFound = true;
	    }
	    if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
                g.fillAndStroke();
        }

        @Override
        public void closepathEOFillAndStroke() throws PDFException {
	    if (checkRGB) {
		if (currentFillColorIsRGB() || currentStrokeColorIsRGB()) rgbFound = true;
	    }
	    if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
                g.closepathEOFillAndStroke();
        }

        @Override
        public void eofillAndStroke() throws PDFException {
	    if (checkRGB) {
		if (currentFillColorIsRGB() || currentStrokeColorIsRGB()) rgbFound = true;
	    }
	    if (APPEContentStreamPageAction.this.miniLineWidth > 0.0) checkLineWidth();
                g.eofillAndStroke();
        }

	/** override beginMarkedContentWithPropertyList */
	@Override
	public void beginMarkedContentWithPropertyList
	    (PDFResources resources, PDFName tag, PDFObject properties) 
	    throws PDFException {
	    // With removal on, the operator is not forwarded, so it disappears from the copy, and the
	    // stream counts as modified.
	    if (APPEContentStreamPageAction.this.removeContentMarks) {
                this.modified=true;
            } else
                g.beginMarkedContentWithPropertyList(resources,tag,properties);
	}

	/** override beginMarkedContent */
	@Override
	public void beginMarkedContent(PDFName tag) throws PDFException {
            if (APPEContentStreamPageAction.this.removeContentMarks) {
                this.modified=true;
            } else
                g.beginMarkedContent(tag);
	}

	/** override endMarkedContent */
	@Override
	public void endMarkedContent() throws PDFException {
	    if (APPEContentStreamPageAction.this.removeContentMarks) {
                this.modified=true;
            } else
                g.endMarkedContent();
	}

        /**
         * Called for every text-showing operator before it is forwarded. It restores line widths
         * for stroked text, tests text colours and feeds the clip-and-paint check; gs and tr are
         * looked up at most once and shared by the three parts.
         */
        private void processText(PDFObject text) throws PDFException {
            // restores the original line width for stroked text
            MyGState gs=null;
            int tr=-1;

            if (APPEContentStreamPageAction.this.miniLineWidth>0.0) {
                if (gs==null) 
                    gs=(MyGState)gstack.currentGState();
                PDFNumber lw=gs.getLW();
                PDFNumber originalLW = gs.getOriginalLW();
                // Identity comparison: the objects differ only after checkLineWidth replaced the
                // width. Stroking modes 1, 2, 5 and 6 then get the width from the stream back, so
                // the minimum applies to path strokes but not to text outlines.
                if (lw != originalLW) {
                    if (tr==-1) tr=
                        (int)gs.getTextRenderingMode().getInt();
                    switch(tr) {
                    case 1: case 2: case 5: case 6:
                        /* Reset lineWidth to original value */
                        gs.setLW(originalLW);
                        g.setLineWidth(originalLW);
                        modified=true;
                    }
                }
            }

            // check whether the text is painted in RGB
            if (checkRGBText) {
		boolean rgb=false;
                if (gs==null) 
                    gs=(MyGState)gstack.currentGState();
                if (tr==-1) tr=
                    (int)gs.getTextRenderingMode().getInt();

		// Standard text rendering modes: 0 fill, 1 stroke, 2 fill and stroke, 3 invisible, 4 to 6
		// the same plus clip, 7 clip only. Only the colours that actually paint are tested.
		switch(tr) {
                case 0: case 4:
		    if (currentFillColorIsRGB()) rgb=true;
		    break;
                case 1: case 5:
		    if (currentStrokeColorIsRGB()) rgb=true;
		    break;
                case 2: case 6:
		    if (currentFillColorIsRGB() || currentStrokeColorIsRGB())
			rgb=true;
		    break;
                case 3: case 7:
                    break;
                // Any mode outside 0 to 7 is rejected as invalid content.
                default:
                    throw new PDFInvalidObjectException
                        ("Invalid text rendering mode "+
                         gs.getTextRenderingMode());
		}

                if (rgb) { 
                    rgbFound=true;
                    rgbTextFound=true;
                }
            }

            // check whether text is used for clipping as well as for
            // fill or stroke
            if (!APPEContentStreamPageAction.this.textUsedForClipAndFillOrStroke) {
                if (gs==null) 
                    gs=(MyGState)gstack.currentGState();
                if (tr==-1) tr=
                    (int)gs.getTextRenderingMode().getInt();
                // An identity CTM is passed to the table as null, so identity and unset
                // transformations compare the same.
                CTM ctm=gs.getCurrentCTM();
                if (ctm!=null && ctm.isIdentity()) ctm=null;
                PDFName fontName=gs.getFontName();
                PDFNumber fontSize=gs.getFontSize();
                // Modes 4 to 6 paint and clip with the same text, so the flag is set at once. For
                // modes 0 to 2 and 7 the table compares the text with earlier text using CTM, font
                // name and size; the last two arguments say whether this use clips or paints.
                switch(tr) {
                case 0: case 1: case 2:
                    if (textObjectTable.checkText(text,ctm,fontName,fontSize,
                                                  false,true))
                        APPEContentStreamPageAction.this.
                            textUsedForClipAndFillOrStroke=true;
                    break;
                case 4: case 5: case 6:
                    APPEContentStreamPageAction.this.
                        textUsedForClipAndFillOrStroke=true;
                    break;
                case 7:
                    if (textObjectTable.checkText(text,ctm,fontName,fontSize,
                                                  true,false))
                        APPEContentStreamPageAction.this.
                            textUsedForClipAndFillOrStroke=true;
                    break;
                }
            }
        }

        /** override showText */
	@Override
	public void showText(PDFString text) throws PDFException {
            // The text operators differ only in how they forward; each first runs processText on
            // its string or array.
            processText(text);
            g.showText(text);
	}
	/** override showTextWithGlyphPositioning */
	@Override
	public void showTextWithGlyphPositioning(PDFObject array) 
	    throws PDFException {
            processText(array);
            g.showTextWithGlyphPositioning(array);
	}
	/** override moveToNextLineAndShowText */
	@Override
	public void moveToNextLineAndShowText(PDFString text) 
	    throws PDFException {
            processText(text);
            g.moveToNextLineAndShowText(text);
	}
	/** override moveToNextLineAndShowTextWithNewSpacing */
	@Override
	public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw,
	    PDFNumber ac, PDFString text) throws PDFException {
            processText(text);
            g.moveToNextLineAndShowTextWithNewSpacing(aw,ac,text);
	}

	/** override shadingFill to handle colorspaces in shadings */
	@Override
	public void shadingFill(PDFResources resources,PDFName shadingName)
	    throws PDFException {
	    // The shading is resolved only when RGB checking is on. A resource that is not a shading
	    // dictionary throws.
	    if (checkRGB) {
		PDFObject obj =
		    resources.getResource(PDFName.SHADING,shadingName);
		if (!PDFShadingFactory.isInstance(obj))
		    throw obj.err("Not a shading dictionary");
		PDFShadingDictionary sh =
		    PDFShadingFactory.getInstance(obj);
		// Is color content equal to RGB ?
		PDFColorSpace cs = sh.getColorSpace();
		if (ContentIsRGB.colorspaceIsRGB(cs)) {
		    rgbFound = true;
		    // Unlike other objects, an RGB shading throws at once when rgbError is set, instead of
		    // waiting for processPage.
		    if (APPEContentStreamPageAction.this.rgbError)
			throw new PDFInvalidObjectException("\npdf contains RGB object(s)");
		}
	    }
	    g.shadingFill(resources,shadingName);
	}

        /** override setTextRenderingMode */
	@Override
	public void setTextRenderingMode(PDFNumber textRenderingMode) throws PDFException {
            ((MyGState)gstack.currentGState()).
                setTextRenderingMode(textRenderingMode);
            // Tracked in MyGState so processText can read the current mode.
            g.setTextRenderingMode(textRenderingMode);
	}

        /** override gSave to keep graphics state stack up to date */
        @Override
        public void gSave() throws PDFException {
            // Saving and restoring the own stack together with g keeps CTM, line widths and font
            // scoped to the q/Q pair.
            gstack.saveGState();
            g.gSave();
        }

        /** override gRestore to keep graphics state stack up to date */
        @Override
        public void gRestore() throws PDFException {
            gstack.restoreGState();
            g.gRestore();
        }

        @Override
        public void concat(PDFNumber a,PDFNumber b,PDFNumber c,PDFNumber d,
                           PDFNumber e,PDFNumber f)
            throws PDFException {
            // The CTM is concatenated in place when it is non-identity. Otherwise a new CTM is
            // built from the operands, since concatenating onto identity yields the operands
            // themselves.
            MyGState gs=(MyGState)gstack.currentGState();
            CTM ctm=gs.getCurrentCTM();
            if (ctm!=null && !ctm.isIdentity())
                ctm.concat(a,b,c,d,e,f);
            else {
                ctm=new CTM(a,b,c,d,e,f);
                gs.setCurrentCTM(ctm);
            }
            g.concat(a,b,c,d,e,f);
        }

        /** override setGState to check/initialize line width relevant entries */
        @Override
        public void setGState(PDFResources resources,PDFName gsName) 
            throws PDFException {
            // Line widths are tracked only when the minimum is active. An LW entry sets both the
            // current and the original width, and a non-numeric LW throws.
            if (APPEContentStreamPageAction.this.miniLineWidth>0.0) {
                PDFExtGState extGS = resources.getExtGState(gsName);
                PDFObject lw=extGS.get(PDFName.LW);
                if (lw!=null) {
                    if (!(lw instanceof PDFNumber))
                        throw lw.err("LW entry in gstate must be a number!");
                    MyGState gs=(MyGState)gstack.currentGState();
                    gs.setLW((PDFNumber)lw);
                    gs.setOriginalLW((PDFNumber)lw);
                }
            }

            g.setGState(resources,gsName);
        }
        /** override setLineWidth to check/initialize line width relevant entries */
        @Override
        public void setLineWidth(PDFNumber lineWidth) throws PDFException {
            // A width from the stream becomes both current and original, so a later raise by
            // checkLineWidth is measured against it.
            if (APPEContentStreamPageAction.this.miniLineWidth>0.0) {
                MyGState gs=(MyGState)gstack.currentGState();
                gs.setLW(lineWidth);
                gs.setOriginalLW(lineWidth);
            }
            g.setLineWidth(lineWidth);
        }

        /**
         * Per-level graphics state held in gstack; copyGState is used when a level is saved.
         */
        public class MyGState extends AbstractGState {
            /**
             * Starts at mode 0 (fill), the PDF default.
             */
            PDFNumber textRenderingMode=PDFInteger.ZERO; // rm 0
            /**
             * Null means identity; concat changes it in place, which is why copies need their own
             * instance.
             */
            CTM currentCTM;
            PDFNumber lw, originalLW;
            // Font
            PDFName fontName;
            PDFNumber fontSize;

            @Override
            public AbstractGState copyGState() {
                MyGState copy=new MyGState();
                copy.textRenderingMode=this.textRenderingMode;
                // The CTM is copied because concat mutates it, and a shared instance would leak
                // changes past gRestore. The PDFNumber fields are shared as they are.
                if (currentCTM!=null && !currentCTM.isIdentity())
                    copy.currentCTM=new CTM(currentCTM);
                copy.lw=lw; // both PDFNumbers need no copy
                copy.originalLW=originalLW; 
                copy.fontName=fontName;
                copy.fontSize=fontSize;
                return copy;
            }

            public PDFNumber getTextRenderingMode() {
                return textRenderingMode;
            }
            public void setTextRenderingMode(PDFNumber v) {
                textRenderingMode = v;
            }

            public CTM getCurrentCTM() {
                return currentCTM;
            }
            public void setCurrentCTM(CTM ctm) {
                currentCTM = ctm;
            }
            public PDFName getFontName() {
                return fontName;
            }
            public void setFontName(PDFName v) {
                fontName = v;
            }
            public PDFNumber getFontSize() {
                return fontSize;
            }
            public void setFontSize(PDFNumber v) {
                fontSize = v;
            }
            public PDFNumber getLW() {
                return lw;
            }
            public void setLW(PDFNumber l) {
                lw = l;
            }
            public PDFNumber getOriginalLW() {
                return originalLW;
            }
            public void setOriginalLW(PDFNumber l) {
                originalLW = l;
            }

            @Override
            public void setInGraphics(PDFGraphics g) throws PDFException {
                // Replays the tracked mode, CTM and line width onto g; an identity concat is
                // emitted when no CTM is set.
                g.setTextRenderingMode(this.textRenderingMode);
                if (currentCTM!=null && !currentCTM.isIdentity())
                    g.concat(PDFNumber.get(currentCTM.getA()),
                             PDFNumber.get(currentCTM.getB()),
                             PDFNumber.get(currentCTM.getC()),
                             PDFNumber.get(currentCTM.getD()),
                             PDFNumber.get(currentCTM.getE()),
                             PDFNumber.get(currentCTM.getF()));
                else
                    g.concat(PDFInteger.ONE,PDFInteger.ZERO,
                             PDFInteger.ZERO,PDFInteger.ONE,
                             PDFInteger.ZERO,PDFInteger.ZERO);
                if (lw!=null)
                    g.setLineWidth(lw);
            }
        }
    } /* class APPEContentStreamFilter extends PDFFilterGraphics */

}
