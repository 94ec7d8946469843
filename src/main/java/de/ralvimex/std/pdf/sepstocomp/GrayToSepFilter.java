/*
 * Rewrites a content stream's color operations so that everything paints as tints of one
 * separation colorant, passing the results to the wrapped graphics g. Each solid color (gray, RGB,
 * CMYK, or components set with sc/scn) is reduced to a gray value, then written as tint = 1 − gray
 * in the target separation. Images, inline images, shadings and patterns are only converted when
 * they are gray or indexed; other kinds throw. Form XObjects and colored tiling patterns are
 * re-interpreted through a nested GrayToSepFilter into copies. The source color space is kept in
 * g's ColorSpaceState, so later sc/scn operands can still be read in that space. Call
 * setWhiteToNone before any colors are converted, and call initDefaultColor at the start of a
 * page's content.
 */
package de.ralvimex.std.pdf.sepstocomp;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCalGrayColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.ColorSpaceState;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternType;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.util.Enumeration;

/**
 * Filters colors from Gray color space, converting it into a separation color space.
 */
public class GrayToSepFilter extends PDFFilterGraphics {
    /**
     * The separation that receives every tint; it is also handed to the nested filters built for
     * forms and patterns.
     */
    PDFSeparationColorSpace targetColorSpace;
    /**
     * Private resources holding the separation (and, if used, the None separation and converted
     * indexed spaces); the filter passes these to g instead of the page's resources for every
     * color it sets.
     */
    PDFResources colorResources;
    /**
     * Name under which putResource stored targetColorSpace in colorResources.
     */
    PDFName csname;

    /**
     * The graphics passed in must be a PDFColorStateGraphics, since getColorSpace, setColorSpace
     * and the nested pipelines cast g to that type.
     */
    public GrayToSepFilter(PDFColorStateGraphics g, PDFSeparationColorSpace cs, PDFResources pageResources)
        throws PDFException {
        super(g,pageResources);
        targetColorSpace = cs;
        colorResources = new PDFResources();
        // Sets the inherited field that the nested copy graphics and interpreters for forms and
        // patterns read.
        this.pageResources = pageResources;
        csname = colorResources.putResource(PDFName.COLORSPACE,cs);
    }

    /**
     * When true, a tint of exactly 0 selects the None separation instead of the target, so pure
     * white paints nothing.
     */
    private boolean whiteToNone=false;
    private PDFName noneCSName;
    /**
     * noneCSName stays null until this is called with true, so call it before any color is
     * converted.
     */
    public void setWhiteToNone(boolean v) throws PDFInvalidObjectException 
    {
        whiteToNone=v;
        if(whiteToNone) {
            PDFSeparationColorSpace none = new PDFSeparationColorSpace(PDFName.NONE);
            noneCSName = colorResources.putResource(PDFName.COLORSPACE,none);
        }
    }

    /**
     * sets default color for the set of contents streams applied
     * to the same page.
     */
    public void initDefaultColor() throws PDFException {
        // Sets both fill and stroke straight on g, not through convertColor, so content that sets
        // no color still paints in the colorant's default color.
        g.setFillingColorSpace(colorResources,csname);
        g.setSpecialFillingColor(colorResources,targetColorSpace.getDefaultColor());
        g.setStrokingColorSpace(colorResources,csname);
        g.setSpecialStrokingColor(colorResources,targetColorSpace.getDefaultColor());
    }

    /**
     * Returns the source space recorded for op, which sc/scn operands need because they carry no
     * space of their own. An ICCBased space is replaced by its alternate once; if that alternate
     * is also ICCBased, the call throws.
     */
    private PDFColorSpace getColorSpace(PaintOperation op) throws PDFException {
        PDFColorStateGraphics csGraphics = (PDFColorStateGraphics) g;
        ColorSpaceState colorState = (ColorSpaceState) csGraphics.getGState();
        PDFColorSpace cs = colorState.getColor(op).getColorSpace();
        if (cs instanceof PDFICCBasedColorSpace) {
            cs = ((PDFICCBasedColorSpace)cs).getAlternate();
            if (cs instanceof PDFICCBasedColorSpace) {
                throw ((PDFObject) cs).err("ICCBased not supported");
            }
        }
        return cs;
    }
    
    /**
     * Writes the source space back into the tracked state, replacing what the calls to g just left
     * there, so the next sc/scn is read in the original space.
     */
    private void setColorSpace(PDFColorSpace cs, PaintOperation op) throws PDFException {
        PDFColorStateGraphics csGraphics = (PDFColorStateGraphics) g;
        ColorSpaceState colorState = (ColorSpaceState) csGraphics.getGState();
        if (op == PaintOperation.Fill) {
            colorState.setFillingColorSpace(cs);
        } else {
            colorState.setStrokingColorSpace(cs);
        }
        // The state is stored again with setGState so the change takes effect even if getGState
        // handed out a separate object.
        csGraphics.setGState(colorState);
    }

    /**
     * converts a color to separation color space and sets it
     * using g primitives.
     */
    private void convertColor(PDFColor color, PaintOperation op) throws PDFException {
        // CalGray is handled as DeviceGray, both for the gray conversion and for the space
        // recorded afterwards.
        PDFColorSpace cs = color.getColorSpace();
        if (cs instanceof PDFCalGrayColorSpace) {
            cs = PDFBaseColorSpace.DEVICEGRAY;
        }
        // getGrayScale reduces the component values to a gray array; only its first element is
        // read.
        PDFArray gray = cs.getGrayScale(color.getColorValue());
        PDFArray sc;
        sc = new PDFArray();
        // Gray and tint run in opposite directions: gray 1 (white) gives tint 0, gray 0.25 gives
        // tint 0.75, and gray 0 (black) gives full colorant.
        double tint=1-((PDFNumber)gray.get(0)).getDouble();
        PDFName colorName;
        // Only exact white selects None; gray 0.999 gives tint 0.001, which still goes to the
        // target separation.
        if (tint==0 && whiteToNone) {
            colorName=noneCSName;
        } else {
            colorName=csname;
        }
        // The single operand matches a separation's one component. It is the same value as tint,
        // so None receives 0.
        sc.put(new PDFReal(1-((PDFNumber)gray.get(0)).getDouble()));
        if (op == PaintOperation.Fill) {
            g.setFillingColorSpace(colorResources,colorName);
            g.setSpecialFillingColor(colorResources,sc);
        } else {
            g.setStrokingColorSpace(colorResources,colorName);
            g.setSpecialStrokingColor(colorResources,sc);
        }
        // Must run after the calls to g, so the recorded space is the source one rather than the
        // separation.
        setColorSpace(cs,op);
    }

    /**
     * g operator: the gray value is wrapped with the DeviceGray space looked up by name in the
     * given resources.
     */
    public void setFillingGray(PDFResources resources, PDFNumber gray) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(gray);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICEGRAY),color),PaintOperation.Fill);
    }

    public void setStrokingGray(PDFResources resources, PDFNumber gray) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(gray);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICEGRAY),color),PaintOperation.Stroke);
    }

    /**
     * k operator: the four components reach convertColor, where the CMYK space's getGrayScale
     * turns them into one gray value, so hue is lost.
     */
    public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(cyan);
        color.put(magenta);
        color.put(yellow);
        color.put(black);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICECMYK),color),PaintOperation.Fill);
    }

    public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(cyan);
        color.put(magenta);
        color.put(yellow);
        color.put(black);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICECMYK),color),PaintOperation.Stroke);
    }

    /**
     * RG operator: the three components are reduced to a single gray and then to a tint, in the
     * same way as for CMYK.
     */
    public void setStrokingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(red);
        color.put(green);
        color.put(blue);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICERGB),color),PaintOperation.Stroke);
    }

    public void setFillingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
        PDFArray color = new PDFArray();
        color.put(red);
        color.put(green);
        color.put(blue);
        convertColor(new PDFColor(resources.getColorSpace(PDFName.DEVICERGB),color),PaintOperation.Fill);
    }

    /**
     * sc operator: the components are read in the source fill space recorded earlier, not in the
     * separation that g currently holds.
     */
    public void setFillingColor(PDFArray color) throws PDFException {
        convertColor(new PDFColor(getColorSpace(PaintOperation.Fill),color),PaintOperation.Fill);
    }

    public void setStrokingColor(PDFArray color) throws PDFException  {
        convertColor(new PDFColor(getColorSpace(PaintOperation.Stroke),color),PaintOperation.Stroke);
    }

    /**
     * An empty operand array throws. A trailing name selects a pattern: the pattern is converted
     * and stored under a new name in fresh resources, and the other operands are kept as they are.
     * The result goes straight to g, so no tint is computed here and the recorded color space is
     * not changed.
     */
    public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {
        if (color.size() == 0) {
            throw color.err("Empty color specifikation");
        }
        if (color.get(color.size() - 1) instanceof PDFName) {
            // Pattern.
            PDFName patternName = (PDFName) color.get(color.size() - 1);
            PatternDict pattern = resources.getPattern(patternName);
            PatternDict newPattern = convertPattern(pattern);
            PDFResources patternResources = new PDFResources();
            PDFName newPatternName = patternResources.putResource(PDFName.PATTERN,(PDFObject) newPattern);
            // The operands are copied, so the caller's array keeps the original pattern name.
            PDFArray newColor = new PDFArray(color);
            newColor.replace(newColor.size() - 1, newPatternName);
            g.setSpecialFillingColor(patternResources,newColor);
        } else {
            convertColor(new PDFColor(getColorSpace(PaintOperation.Fill),color),PaintOperation.Fill);
        }
    }

    /**
     * Stroking counterpart of setSpecialFillingColor, with the same pattern and non-pattern paths.
     */
    public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {
        if (color.size() == 0) {
            throw color.err("Empty color specifikation");
        }
        if (color.get(color.size() - 1) instanceof PDFName) {
            // Pattern.
            PDFName patternName = (PDFName) color.get(color.size() - 1);
            PatternDict pattern = resources.getPattern(patternName);
            PatternDict newPattern = convertPattern(pattern);
            PDFResources patternResources = new PDFResources();
            PDFName newPatternName = patternResources.putResource(PDFName.PATTERN,(PDFObject) newPattern);
            PDFArray newColor = new PDFArray(color);
            newColor.replace(newColor.size() - 1, newPatternName);
            g.setSpecialStrokingColor(patternResources,newColor);
        } else {
            convertColor(new PDFColor(getColorSpace(PaintOperation.Stroke),color),PaintOperation.Stroke);
        }
    }

    /**
     * gs operator: overprint is turned on for both stroking and filling, and OPM is removed, so
     * the default overprint mode applies. The result is registered under a new name in its own
     * resources, and g resolves it there.
     */
    public void setGState(PDFResources resources, PDFName gstate) throws PDFException {
        PDFDictionary gs = (PDFDictionary)resources.getResource(PDFName.EXTGSTATE,gstate);
        PDFExtGState op = new PDFExtGState(gs);
        op.setOP(PDFBoolean.TRUE);
        op.setop(PDFBoolean.TRUE);
        op.remove(PDFName.OPM);
        PDFResources gstateResources = new PDFResources();
        PDFName gname = gstateResources.putResource(PDFName.EXTGSTATE, op);
        g.setGState(gstateResources, gname);
    }

    public void doXObject(PDFResources resources, PDFName xobject) throws PDFException {
        PDFObject xobj = resources.getResource(PDFName.XOBJECT,xobject);
        if (PDFImageXObject.isInstance(xobj)) {
            PDFImageXObject image = new PDFImageXObject((PDFStream)xobj);
            // An image mask paints in the current fill color, which has already been converted, so
            // it passes through unchanged.
            if (image.isImageMask()) {
                // Must be defined in the current color.
                g.doXObject(resources,xobject);
            } else {
                PDFColorSpace colorSpace = image.getColorSpace();
                if (colorSpace instanceof PDFICCBasedColorSpace) {
                    // Only one level of ICCBased alternate is unwrapped here.
                    colorSpace = ((PDFICCBasedColorSpace)colorSpace).getAlternate();
                }
                if (!PDFBaseColorSpace.DEVICEGRAY.equals(colorSpace) && 
                    !(colorSpace instanceof PDFCalGrayColorSpace)) {
                    // An indexed image keeps its samples; only the space changes, to what
                    // convertGrayScaleToSeparation returns, and the image is registered in fresh
                    // resources.
                    if (colorSpace instanceof PDFIndexedColorSpace) {
                        PDFIndexedColorSpace oldCS = (PDFIndexedColorSpace) colorSpace;
                        PDFIndexedColorSpace newCS = oldCS.convertGrayScaleToSeparation(targetColorSpace);
                        image.setColorSpace(newCS);
                        PDFResources newResources = new PDFResources();
                        PDFName imgName = newResources.putResource(PDFName.XOBJECT, image);
                        g.doXObject(newResources, imgName);
                    } else {
                        // Any other space, RGB or CMYK for example, aborts with an error instead
                        // of drawing the image in its original colors.
                        throw image.err("Can't convert image in "+colorSpace+" colorspace");
                    }
                } else {
                    // Map all colors into the colorant.
                    image.setColorSpace(targetColorSpace);
                    // The image is inverted because a gray sample of 0 (black) must become tint 1.
                    image.invert();
                    PDFResources imageResources = new PDFResources();
                    PDFName imgName = imageResources.putResource(PDFName.XOBJECT, image);
                    g.doXObject(imageResources, imgName);
                }
            }
        } else if (PDFFormXObject.isInstance(xobj)) {
            PDFFormXObject form = new PDFFormXObject((PDFStream)xobj);
            // A RealFileName string entry is printed to standard error before the form is
            // converted.
            if (form.known(ArtComPDFName.RealFileName)) {
                PDFObject o = form.get(ArtComPDFName.RealFileName);
                if (o instanceof PDFString) {
                    System.err.println(((PDFString)o).getString());
                }
            }
            // The copy receives the rewritten content and resources; the original form object is
            // not written to.
            PDFFormXObject copy = new PDFFormXObject(form);

            // Convert to separation colorspace
            PDFResources copyResources = new PDFResources();
            // Nested pipeline: an interpreter reads the form with its own resources and drives a
            // new filter, which writes through a color-state graphics seeded with the current
            // state into a copy graphics that fills copy and copyResources.
            PDFCopyGraphics cg = new PDFCopyGraphics(copy,copyResources, this.pageResources);
            PDFColorStateGraphics csg =new PDFColorStateGraphics(cg,
                                                                 (ColorSpaceState)((PDFColorStateGraphics)g).getGState(), this.pageResources);


            PDFCopyInterpreter interpreter = 
                new PDFCopyInterpreter(form.getResources(),
                                       this.pageResources,
                                       new GrayToSepFilter(csg,targetColorSpace, this.pageResources));
            try {
                // decode(true) may return a separate decoded stream; that stream is freed
                // afterwards, while the form itself is left alone.
                PDFStream decoded = form.decode(true);
                interpreter.exec(decoded);
                if (decoded != form) {
                    decoded.free();
                }
            } catch (Exception e) {
                // Any failure, including a runtime exception, is reported as an error on the form,
                // with the cause's message included.
                throw form.err("Error inside Form XObject : "+e.getMessage());
            }
            // The copy graphics is closed before the resources are attached, so the copy is
            // complete when it is drawn.
            cg.close();
            copy.setResources(copyResources);


            // The copy is stored under the fixed name X in a resources object holding only that
            // entry, so it cannot collide with the page's names.
            PDFResources dummyResources = new PDFResources();
            PDFName copyName = KEY_X;
            dummyResources.setResource(PDFName.XOBJECT,copyName,copy);
            
            g.doXObject(dummyResources,copyName);
        } else {
            g.doXObject(resources,xobject);
        }
    }

    /**
     * sh operator: a resource that is not a shading throws. The converted shading is drawn from
     * fresh resources.
     */
    public void shadingFill(PDFResources resources, PDFName shadingName) throws PDFException {
        PDFObject xobj = resources.getResource(PDFName.SHADING,shadingName);
        if (!PDFShadingFactory.isInstance(xobj)) {
            throw xobj.err("Not a shading dictionary");
        }
        PDFShadingDictionary sh = PDFShadingFactory.getInstance(xobj);
        sh = convertShading(sh);
        PDFResources shadingResources = new PDFResources();
        PDFName shName = shadingResources.putResource(PDFName.SHADING,(PDFObject) sh);
        g.shadingFill(shadingResources,shName);
    }
    
    /**
     * Only DeviceGray passes; CalGray, ICCBased and every other space throw. The gray output is
     * inverted by a type 4 function {1 exch sub}: an existing function result of 0.2 becomes tint
     * 0.8. With no function, the raw gray values go through the inverter alone. The dictionary is
     * changed in place and the same object is returned.
     */
    private PDFShadingDictionary convertShading(PDFShadingDictionary sh) throws PDFException {
        PDFColorSpace colorSpace = sh.getColorSpace();
        if (PDFBaseColorSpace.DEVICEGRAY.equals(colorSpace)) {
            sh.setColorSpace(targetColorSpace);
            if (sh.known(PDFName.FUNCTION)) {
                PDFFunction f = sh.getFunction();
                PDFFunction invert = new PDFFunctionType4("{1 exch sub}",1,1);
                PDFFunction inverted = PDFFunctionFactory.concatFunctions(f,invert);
                sh.setFunction(inverted);
            } else {
                sh.setFunction(new PDFFunctionType4("{1 exch sub }",1,1));
            }
            return sh;
        } 
        else {
            throw ((PDFObject) sh).err("Can't convert shading in "+colorSpace+" colorspace");
        }
    }
    
    /**
     * A colored tiling pattern is cloned, and its content is re-interpreted through a nested
     * filter into the clone. A shading pattern has its shading converted in place. Uncolored
     * tiling patterns and any other pattern type are returned unchanged.
     */
    private PatternDict convertPattern(PatternDict pattern) throws PDFException {
        if (pattern.getPatternType() == PatternType.TilingPattern) {
            TilingPatternDict tpd = (TilingPatternDict) pattern;
            if (tpd.getPaintType() == PatternPaintType.ColoredTilingPattern) {
                TilingPatternDict newTilingPattern;
                try {
                    newTilingPattern = 
                        TilingPatternDict.getInstance((PDFObject) tpd.clone());
                } catch (CloneNotSupportedException e) {
                    throw tpd.err("Not cloned? "+e);
                }
                PDFResources newResources = new PDFResources();
                // The fresh resources are attached before the copy graphics is built, so the names
                // written during interpretation resolve in the clone.
                newTilingPattern.setResources(newResources);
                PDFCopyGraphics cg = new PDFCopyGraphics(newTilingPattern,
                                                         newResources, this.pageResources);
                PDFColorStateGraphics csg =new PDFColorStateGraphics(cg,
                                                                     (ColorSpaceState)((PDFColorStateGraphics)g).getGState(), this.pageResources);
                GrayToSepFilter gsf = new GrayToSepFilter(csg,targetColorSpace, this.pageResources);
                PDFCopyInterpreter interpreter = 
                    new PDFCopyInterpreter(tpd.getResources(), this.pageResources,gsf);
                try {
                    PDFStream decoded = tpd.decode(true);
                    interpreter.exec(decoded);
                    if (decoded != tpd) {
                        decoded.free();
                    }
                } catch (Exception e) {
                throw tpd.err("Could not interprete pattern"+e);
            }
            // Closing the nested filter finishes writing the converted content into
            // newTilingPattern before it is returned.
            gsf.close();    
            return newTilingPattern;
            } 
        } else if (pattern.getPatternType() == PatternType.ShadingPattern) {
            ShadingPatternDict spd = (ShadingPatternDict) pattern;
            PDFShadingDictionary sh = spd.getShading();
            spd.setShading(convertShading(sh));
            return spd;
        }
        return pattern;
    }

    /**
     * Inline image keys in abbreviated and full form: CS/ColorSpace and D/Decode. The output
     * always uses the abbreviated form.
     */
    private static final PDFName KEY_CS = new PDFName("CS");
    private static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");
    private static final PDFName KEY_D = new PDFName("D");
    private static final PDFName KEY_Decode = new PDFName("Decode");

    /**
     * Fixed resource name for the converted copy of a form XObject.
     */
    private static final PDFName KEY_X = new PDFName("X");

    /**
     * converts an inline image to the separation color space.
     */
    @Override
    public void beginInlineImageData(PDFResources resources, PDFArray paramArray) throws PDFException {
        // Remap the color spaces.
        PDFDictionary imageParams = new PDFDictionary();
        // The operands alternate key and value, for example [/W 10 /H 5 /CS /G], and are collected
        // into a dictionary.
        for (int i=0; i<paramArray.size(); i+=2) {
            PDFName key = (PDFName) paramArray.get(i);
            PDFObject value = paramArray.get(i+1);
            imageParams.put(key,value);
        }
        // CS is preferred. Whichever key supplied the value is removed, so only CS is written
        // back; if both keys are present, ColorSpace stays as it is.
        PDFObject colorSpace = imageParams.get(KEY_CS);
        if (colorSpace == null) {
  	        colorSpace = imageParams.get(KEY_ColorSpace);	
            if (colorSpace != null) {
                imageParams.remove(KEY_ColorSpace);
            }	    
        } else {
            imageParams.remove(KEY_CS);
        }

        // A name is resolved through the given resources. If the lookup throws
        // PDFInvalidObjectException, the name itself is kept as the color space.
        if (colorSpace instanceof PDFName) {
            try {
                colorSpace = (PDFObject) resources.getColorSpace((PDFName) colorSpace);
            } catch (PDFInvalidObjectException iobj) {
                // Ignored: the name is kept as the color space.
            }
        }

        // For a gray image, CS points to the separation in colorResources, and the decode array is
        // inverted: [0 1] becomes [1 0]. With no decode array, [1 0] is written, so sample 0
        // (black) becomes tint 1. A full Decode key is replaced by D.
        if (PDFBaseColorSpace.DEVICEGRAY.equals(colorSpace) || 
            (colorSpace instanceof PDFCalGrayColorSpace)) {
            // Map all colors into the colorant.
            imageParams.put(KEY_CS,csname);
            PDFRange decodeRange;
            if (imageParams.known(KEY_D)) {
                decodeRange = new PDFRange(TypeCheck.asPDFArray(imageParams.get(KEY_D)));
                decodeRange.invert();
            } else if (imageParams.known(KEY_Decode)) {
                decodeRange = new PDFRange(TypeCheck.asPDFArray(imageParams.get(KEY_Decode)));
                decodeRange.invert();
                imageParams.remove(KEY_Decode);
            } else {
                PDFArray decode = new PDFArray();
                decode.add(PDFInteger.ONE);
                decode.add(PDFInteger.ZERO);
                decodeRange = new PDFRange(decode);
            }
            imageParams.put(KEY_D,decodeRange);
        } 
        else if (colorSpace instanceof PDFIndexedColorSpace) {
            // Change the mapping.
            PDFIndexedColorSpace oldCS = (PDFIndexedColorSpace) colorSpace;
            // The indexed space is converted and registered in colorResources, since the rebuilt
            // operands are resolved there.
            PDFIndexedColorSpace newCS = oldCS.convertGrayScaleToSeparation(targetColorSpace);
            PDFName csName = colorResources.addColorSpace(newCS);
            imageParams.put(KEY_CS,csName);

        }
        else if (colorSpace != null) {
            // Other spaces are kept; a resolved one is named in colorResources, which the new
            // operands refer to.
            imageParams.put(KEY_CS,colorSpace instanceof PDFColorSpace
                            ? colorResources.addColorSpace((PDFColorSpace) colorSpace) : colorSpace);
        }

        // The operands are rebuilt as alternating key/value pairs in the dictionary's enumeration
        // order, which can differ from the input order.
        PDFArray newImageOperands = new PDFArray();
        for (Enumeration enumeration = imageParams.keys(); enumeration.hasMoreElements(); ) {
            PDFName key = (PDFName) enumeration.nextElement();
            PDFObject value = imageParams.get(key);
            newImageOperands.add(key);
            newImageOperands.add(value);
        }    
        // The parent receives colorResources, so each CS name written above resolves against it.
        super.beginInlineImageData(colorResources, newImageOperands);
    }

}
