package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.SimpleGStateAttribute;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentMark;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

import java.io.InputStream;
import java.util.Vector;

/**
 * Small container class to be able to pass arround trapping information.
 */
public class Trap
{
    /**
     * A negative value means the width is not yet set. setTrapwidth must be called before any Trap
     * is built, or Init throws.
     */
    protected static double trapwidth              = -1;
    /**
     * Zero means no separate width for negative text, so trapwidth is used.
     */
    protected static double negativeTextTrapwidth  =  0;

    /**
     * objects, indexes and colors are parallel: entry i of each belongs to the same trap object,
     * so all three must always be added to together.
     */
    protected Vector       objects;    // Images (or other objects)
    protected Vector       indexes;    // Index within the object stream the image should be added before
    protected Vector       colors;     // Colors for narrow versions of the objects (for knock out)

    protected int          lowerIndex;
    protected int          upperIndex;

    protected ContentMark  contentMark;

    // Count and number of traps created
    protected static int   trapCounter = 0;
    protected        int   trapNumber;

    protected boolean      spreadIntoLower;

    protected boolean      transparentCopy = true;

    // Complexity severly limited (if too many objects have to be created for
    // a single trap).
    protected static final int COMPLEXETYLIMIT = 32;
    protected static boolean complexityLimit1reached = false;

    // Second complexity limit (number of elementary objects in a trap)
    protected static final int COMPLEXETYLIMIT2 = 10000;
    protected static boolean complexityLimit2reached = false;

    protected static final int   COMPLEXITYLIMIT3 = 64;
    protected static boolean     complexityLimit3reached = false;

    protected static final double COMPLEXITYLIMIT4 = 2;
    protected static boolean     complexityLimit4reached = false;

    protected static final int   COMPLEXITYLIMIT5 = 64;
    protected static boolean     complexityLimit5reached = false;

    Trap(int lowerIndex, int upperIndex)
        throws PDFException
    {
        Init(lowerIndex, upperIndex, false, true);
    }

    Trap(int lowerIndex, int upperIndex, ContentObject obj, TrapColor trapColor, boolean newTrapNumber)
        throws PDFException
    {
        Init(lowerIndex, upperIndex, trapColor.spreadIntoLower(), newTrapNumber);
        if (spreadIntoLower)
            add(obj, lowerIndex, trapColor);
        else
            add(obj, upperIndex, trapColor);
    }

    private void Init(int lowerIndex, int upperIndex, boolean spreadIntoLower, boolean newTrapNumber)
        throws PDFException
    {
        if (trapwidth < 0)
           throw new PDFException("Internal error: Trap created without trapwith being initialized.");

       if (newTrapNumber)
           trapNumber = trapCounter++;
       else
           trapNumber = trapCounter - 1; // Hack for creating a pair of traps for knockout

       this.spreadIntoLower = spreadIntoLower;

       objects = new Vector(2);
       indexes = new Vector(2);
       colors  = new Vector(2);

       this.lowerIndex = lowerIndex;
       this.upperIndex = upperIndex;

       // The mark name comes from both indexes. Example: indexes 3 and 7 give ACTrapObj3vs7.
       contentMark = new ContentMark(new PDFName("ACTrapObj" + lowerIndex + "vs" + upperIndex));
    }

    void add(ContentObject obj, int index)
    {
        add(obj, index, null);
    }

    void add(ContentObject obj, int index, TrapColor color)
    {
        objects.addElement(obj);
        indexes.addElement(new Integer(index));
        colors.addElement(color); // Must not be cloned, assuming TrapColor objects
                                  // to be immutable
    }

    /**
     * Copies every object and color of the other trap but puts them all at the single given index.
     * A null trap adds nothing.
     */
    void add(Trap trap, int index)
    {
        if (trap == null)
            return;
        for (int i=0; i<trap.objects.size(); i++) {
            ContentObject obj = (ContentObject) trap.objects.elementAt(i);
            TrapColor color = (TrapColor) trap.colors.elementAt(i);
            add(obj, index, color); // No clone for trap object (immutable) and color
        }
    }

    // Special code for the trapping of image masks of the same size --
    // three image mask is the same as the original one except for some
    // additional gray levels (we accept some loss of precision for the trapping
    // areas here)
    // We access the original image mask rather lowlevel within this function.
    public
    static ContentObject trapImageMask(XObject upperXObject,
                                       double trapLineWidth,
                                       TrapColor trapColor)
        throws PDFException
    {
        // A null trapColor counts as spreading into the mask, and then the fill color and
        // overprint are left unchanged.
        boolean spreadIntoMask = trapColor != null ? trapColor.spreadIntoUpper() : true;
        ContentObject trapObject = upperXObject.copy();
        XObject trapXObject = (XObject) trapObject;

        PDFImageXObject upperImageMask = (PDFImageXObject) upperXObject.getXObject();

        int width  = (int) upperImageMask.getWidth() .getInt();
        int height = (int) upperImageMask.getHeight().getInt();

        FlatGState gs = trapObject.getGState();

        CTM originalCTM = gs.getCTM();
        double ctmA = originalCTM.getA();
        double ctmB = originalCTM.getB();
        double ctmC = originalCTM.getC();
        double ctmD = originalCTM.getD();

        // Trapping of rotated image masks is not yet implemented.
        if (ctmA < 0 || ctmB != 0 || ctmC != 0 || ctmD < 0) {
            System.err.println("Trapping is not yet implemented for rotated image masks.");
            return null;
        }

        double trapWidthPoint = trapwidth; // We use trapwidth as the amount by which the
                                           // object will be enlarged on each side.
        int trapLineWidthPixel = (int) (trapWidthPoint * width / ctmA + 0.5);
        if (trapLineWidthPixel == 0)
            return null;
        // The width in points is recomputed from the rounded pixel count, so the enlargement below
        // matches the pixels ImageMaskTrap adds. With the numbers above this is 2*200/1000 = 0.4
        // rather than 0.3.
        trapWidthPoint = trapLineWidthPixel * ctmA / (double) width;

        boolean inverse = false;
        double[] decode = upperImageMask.getDecode().getDoubleArray();
        // A decode array starting with a non-zero value marks an inverted mask, and that decode
        // array is copied onto the trap mask.
        if (decode != null && decode[0] != 0)
            inverse = true;
        ImageMaskTrap trapImageMask = new ImageMaskTrap(width, height, trapLineWidthPixel, inverse, spreadIntoMask);

        trapXObject.setXObject(trapImageMask);

        if (inverse)
            trapImageMask.setDecode(upperImageMask.getDecode());

        PDFName intent = upperImageMask.getIntent();
        if (intent != null)
            trapImageMask.setIntent(intent);

        PDFStream smask = upperImageMask.getSMask();
        if (smask != null)
            trapImageMask.setSMask(smask);

        if (upperImageMask.isInterpolate())
            trapImageMask.setInterpolate(PDFBoolean.TRUE);

        InputStream is = upperImageMask.getContent(false);
        trapImageMask.doIt(is);

        if (trapColor != null) {
            gs.setFillColor(trapColor);
            gs.setOverprintFill(true);
            gs.setOverprintMode(1);
        }

        if (!spreadIntoMask) {
            double[] transform = new double[6];
            // Only for a spread into the surroundings: the mask grows by trapLineWidthPixel on
            // each side, so the unit square is scaled to the new pixel size and then shifted back.
            // Example: width 100, 5 px gives 110/100 = 1.1 and an x shift of -5/100.
            transform[0] = (double) (width  + 2 * trapLineWidthPixel) / (double) width;
            transform[1] = 0.0;
            transform[2] = 0.0;
            transform[3] = (double) (height + 2 * trapLineWidthPixel) / (double) height;
            transform[4] = -trapWidthPoint / ctmA;
            transform[5] = -trapWidthPoint / ctmD;
            gs.concat(new CTM(transform));
        }

        return trapObject;
    }

    // Cut some edges
    public
    static ContentObject cutEdges(ContentObject obj, double trapLineWidth)
        throws PDFException
    {
        if (!(obj instanceof PathObject || obj instanceof TextObject))
            return null;
        CTM ctm;
        if (obj instanceof TextObject)
            ctm = obj.getGState().getTextMatrix();
        else
            ctm = obj.getCTM();
        double scaling = ctm.getScaling();
        if (scaling == 0)
            return null;
        // Converts the trap width into the object's own units. Example: trapLineWidth 0.25 with
        // scaling 2 gives 0.125.
        double offset = trapLineWidth / scaling;
        CTM ctmLeft = new CTM();
        CTM ctmRight = new CTM();
        CTM ctmUp = new CTM();
        CTM ctmDown = new CTM();
        ctmLeft.translate(-offset, 0);
        ctmRight.translate(offset, 0);
        ctmUp.translate(0, offset);
        ctmDown.translate(0, -offset);
        // The four shifted copies are taken before the original's clip is changed, so they carry
        // only the original clip. Clipping the object by all four shrinks it by offset on every
        // side. The object passed in is changed and returned.
        ContentObject left = obj.copy();
        ContentObject right = obj.copy();
        ContentObject up = obj.copy();
        ContentObject down = obj.copy();
        left.getGState().concat(ctmLeft);
        right.getGState().concat(ctmRight);
        up.getGState().concat(ctmUp);
        down.getGState().concat(ctmDown);
        obj.addToClip(left);
        obj.addToClip(right);
        obj.addToClip(up);
        obj.addToClip(down);
        return obj;
    }

    // Create a trap between two objects (lower index < upper index)
    // The trap color is used according to the non-empty attributes.
    // If it's only to spread into the lower, we use the upper object
    // scaled down. Otherwise we use a line or the filled upper object
    // scaled down according to the parameters.
    public
    static Trap createTrap(ObjectInformationCache cache,
                           int lowerIndex, int upperIndex,
                           TrapColor trapColor, boolean knockout)
        throws PDFException
    {
        ContentObject lowerObject = cache.getObject(lowerIndex);
        ContentObject upperObject = cache.getObject(upperIndex);

        lowerObject.getGState();
        FlatGState upperGState    = upperObject.getGState();
        boolean    lowerIsFill    = cache.isFill(lowerIndex);
        boolean    lowerIsStroke  = cache.isStroke(lowerIndex);
        boolean    lowerIsComplex = cache.getColorInfo(lowerIndex) != null;

        PathObject    upperPath      = cache.getPath(upperIndex);
        TextObject    upperText      = cache.getText(upperIndex);
        XObject       upperXObject   = cache.getXObject(upperIndex);
        PDFImageXObject upperImageMask = cache.getImageMask(upperIndex);
        boolean       upperIsFill    = cache.isFill(upperIndex);
        boolean       upperIsStroke  = cache.isStroke(upperIndex);
        boolean       upperIsStrokedFill = cache.isStrokedFill(upperIndex);

        // No stroked fill handling for a stroke-only upper object directly
        // above the lower object.
        if (upperIsStrokedFill && !upperIsFill && lowerIndex == upperIndex - 1)
            upperIsStrokedFill = false;

        if (upperXObject != null) {
            if (upperImageMask == null)
                return null; // Image trapping to be done somewhere else.
        }
        else if (!(upperIsFill || upperIsStroke))
            return null;

        double localTrapwidth;

        // If the upper object is an image there is no negative text trapwidth
        // available.
        if ((upperText != null || upperPath != null)
            && trapColor.upperIsNegative()
            && negativeTextTrapwidth != 0)
            localTrapwidth = negativeTextTrapwidth;
        else
            localTrapwidth = trapwidth;
        if (localTrapwidth == 0)
            return null;
        CTM upperCTM = upperGState.getCTM();
        double scaling = upperCTM.getScaling();
        if (scaling == 0)
            return null;

        // Converts the trap width from points into the upper object's user space. Example: 0.5 pt
        // at scaling 2 gives 0.25.
        localTrapwidth /= scaling;
        double trapLineWidth = 0;

        // The first matching branch wins, so the order matters. A stroke lies centred on the edge,
        // so twice localTrapwidth reaches localTrapwidth to each side. For a stroked fill the
        // width is capped at the upper object's own line width.
        if (upperIsStrokedFill && trapColor.spreadIntoUpper()) {
            if (2 * localTrapwidth >= upperGState.getLineWidth())
                trapLineWidth = upperGState.getLineWidth();
            else
                trapLineWidth = 2 * localTrapwidth;
        }
        else if (upperIsStroke && trapColor.spreadIntoUpper())
                trapLineWidth = 2 * localTrapwidth;
        else if (upperIsStroke)
                trapLineWidth = upperGState.getLineWidth() + 2 * localTrapwidth;
        else if ((lowerIsFill || lowerIsComplex) && (upperIsFill || upperImageMask != null))
                trapLineWidth = 2 * localTrapwidth;
        else if ((upperIsFill || upperImageMask != null) && lowerIsStroke)
                return null;
        else if (upperIsFill && trapColor.spreadIntoUpper() && trapColor.lowerColorUnknown())
                trapLineWidth = localTrapwidth;
        else if (upperIsFill || upperImageMask != null)
                trapLineWidth = 2 * localTrapwidth;
        else  // Other cases -- no trapping done
                return null;

        ContentObject trapObject1 = null; // Usual trap
        ContentObject trapObject2 = null; // Cut shapes (for transparent copies, chokes)
        ContentObject trapObject3 = null; // Thin lines for stroked fills

        boolean transparentCopy = false;

        if (upperIsStrokedFill && trapColor.spreadIntoUpper()) {
            // Don't trap a whole graphic state -- might contain knockouts
            // and would be expensive anyway.
            if (upperObject instanceof PathObject) {
                PathObject trapPath1 = (PathObject) upperPath.copy();
                trapObject1 = trapPath1;
                PathObject.PathDescriptor pd1 = trapPath1.getDescriptor();
                pd1.setStrokeColor(trapColor);
                pd1.setFill(false);
                pd1.setOverprintStroke(true);
                pd1.setOverprintMode(1);

                PathObject trapPath2 = (PathObject) upperPath.copy();
                trapObject2 = trapPath2;
                PathObject.PathDescriptor pd2 = trapPath2.getDescriptor();
                pd2.setFill(false);
                trapObject2.addToClip(upperObject);

                // If the stroke width can be reduced to at least zero the covers
                // of the upper object will be fully covered and we don't need an
                // additional trap.
                if (2 * localTrapwidth < upperGState.getLineWidth()) {
                    // This is the part of the original stroke left over after the trap. Example:
                    // line width 2 minus 0.5 leaves 1.5. The extra thin copy is made only when
                    // something remains.
                    double width = pd1.getLineWidth() - trapLineWidth;
                    if (width > 0) {
                        PathObject trapPath3 = (PathObject) upperPath.copy();
                        trapObject3 = trapPath3;
                        PathObject.PathDescriptor pd3 = trapPath3.getDescriptor();
                        pd3.setLineWidth(width);
                        pd3.setFill(false);
                    }
                }
            }
            else if (upperObject instanceof TextObject) {
                TextObject trapText1 = (TextObject) upperText.copy();
                trapObject1 = trapText1;
                TextObject.TextDescriptor td1 = trapText1.getDescriptor();
                td1.setStrokeColor(trapColor);
                td1.setFill(false);
                td1.setOverprintStroke(true);
                td1.setOverprintMode(1);

                TextObject trapText2 = (TextObject) upperText.copy();
                trapObject2 = trapText2;
                TextObject.TextDescriptor td2 = trapText2.getDescriptor();
                td2.setFill(false);
                trapObject2.addToClip(upperObject);

                // If the stroke width can be reduced to at least zero the covers
                // of the upper object will be fully covered. In this case an additional
                // trap is not required.
                if (2 * localTrapwidth < upperGState.getLineWidth()) {
                    double width = td1.getLineWidth() - trapLineWidth;
                    if (width > 0) {
                        TextObject trapText3 = (TextObject) upperText.copy();
                        trapObject3 = trapText3;
                        TextObject.TextDescriptor td3 = trapText3.getDescriptor();
                        td3.setLineWidth(width);
                        td3.setFill(false);
                    }
                }
            }
            else
                throw new PDFException("Internal error, unexpected type of upperObject: " + upperObject);
        }
        else if (upperIsStroke && trapColor.spreadIntoUpper()) {
            if (upperObject instanceof PathObject) {
                PathObject trapPath1 = (PathObject) upperPath.copy();
                trapObject1 = trapPath1;
                PathObject.PathDescriptor pd1 = trapPath1.getDescriptor();
                pd1.setStrokeColor(trapColor);
                pd1.setOverprintStroke(true);
                pd1.setOverprintMode(1);

                // If the stroke width can be reduced to at least zero the covers
                // of the upper object will be fully covered and we don't need an
                // additional trap.
                double width = pd1.getLineWidth() - trapLineWidth;
                if (width > 0) {
                    PathObject trapPath2 = (PathObject) upperPath.copy();
                    trapObject2 = trapPath2;
                    PathObject.PathDescriptor pd2 = trapPath2.getDescriptor();
                    pd2.setLineWidth(width);
                }
            }
            else if (upperObject instanceof TextObject) {
                TextObject trapText1 = (TextObject) upperText.copy();
                trapObject1 = trapText1;
                TextObject.TextDescriptor td1 = trapText1.getDescriptor();
                // The trap stroke of a text object is never wider than the text's own line width.
                double twidth = trapLineWidth;
                double originalWidth = td1.getLineWidth();
                if (twidth > td1.getLineWidth())
                    twidth = td1.getLineWidth();
                td1.setLineWidth(twidth);
                td1.setStrokeColor(trapColor);
                td1.setOverprintStroke(true);
                td1.setOverprintMode(1);

                // If the stroke width can be reduced to at least zero the covers
                // of the upper object will be fully covered and we don't need an
                // additional trap.
                double width = originalWidth - trapLineWidth;
                if (width > 0) {
                    TextObject trapText2 = (TextObject) upperText.copy();
                    trapObject2 = trapText2;
                    TextObject.TextDescriptor td2 = trapText2.getDescriptor();
                    td2.setLineWidth(width);
                }
            }
            else
                throw new PDFException("Internal error, unexpected type of upperObject: " + upperObject);
        }
        else if (upperIsFill && trapColor.spreadIntoUpper() && trapColor.lowerColorUnknown()) {
            // The lower color is unknown here: a copy of the lower object is clipped to the upper
            // one, the upper object is shrunk by cutEdges, and an overprinting copy of the upper
            // object is added.
            trapObject1 = lowerObject.copy();
            trapObject1.addToClip(upperObject);

            trapObject2 = upperObject.copy();
            trapObject2 = cutEdges(trapObject2, trapLineWidth);
            if (trapObject2 == null)
                return null;

            trapObject3 = upperObject.copy();
            if (trapObject3 instanceof PathObject) {
                PathObject.PathDescriptor pd = ((PathObject) trapObject3).getDescriptor();
                pd.setOverprintFill(true);
                pd.setOverprintMode(1);
            }
            else { // TextObject
                TextObject.TextDescriptor td = ((TextObject) trapObject3).getDescriptor();
                td.setOverprintFill(true);
                td.setOverprintMode(1);
            }
        }
        else if (upperImageMask != null && trapColor.spreadIntoUpper()) {
            // A transparent copy is not clipped to a lower fill. Instead copies of the upper
            // object are placed at the intermediate objects below.
            transparentCopy = true;
            trapObject1 = upperXObject.copy();
            FlatGState gs = trapObject1.getGState();
            gs.setOverprintFill(true);
            gs.setOverprintMode(1);
        }
        else if (upperObject instanceof PathObject) {
            PathObject trapPath = (PathObject) upperPath.copy();
            trapObject1 = trapPath;
            PathObject.PathDescriptor pd = trapPath.getDescriptor();
            pd.setFill(false);
            pd.setStroke(true);
            pd.setLineWidth(trapLineWidth);
            // Round caps only when the upper line is thinner than the trap width, otherwise butt
            // caps.
            if (upperGState.getLineWidth() < localTrapwidth)
                pd.setLineCapStyle(LineCap.RoundCap);
            else
                pd.setLineCapStyle(LineCap.ButtCap);
            if (!upperIsStroke) {
                // Make sure it's not dashed
                pd.getGState().setAttribute(new SimpleGStateAttribute(
                    "setdash", PDF.parseObject("[[] 0]")));
            }
            pd.setStrokeColor(trapColor);
            pd.setOverprintStroke(true);
            pd.setOverprintMode(1);
        }
        else if (upperObject instanceof TextObject) {
            TextObject trapText = (TextObject) upperText.copy();
            trapObject1 = trapText;
            TextObject.TextDescriptor td = trapText.getDescriptor();
            td.setTextRenderingMode(TextRenderingMode.Stroke);
            td.setLineWidth(trapLineWidth);
            td.setLineCapStyle(LineCap.RoundCap);
            if (!upperIsStroke) {
                // Make sure it's not dashed
                td.getGState().setAttribute(new SimpleGStateAttribute(
                    "setdash", PDF.parseObject("[[] 0]")));
            }
            td.setStrokeColor(trapColor);
            td.setOverprintStroke(true);
            td.setOverprintMode(1);
        }
        else if (upperImageMask != null) {
            try {
                trapObject1 = trapImageMask(upperXObject, trapLineWidth, trapColor);
                if (trapObject1 == null)
                    return null;
            }
            catch (Throwable t) {
                ErrorManager.showError("Problems while trying to trap an image mask: " + t.getMessage(),
                ErrorManager.WARNING, t);
                return null; // Current object will either be not trapped or trapped incorrectly
            }
        }
        else
            throw new PDFException("Internal error, unexpected type of upperObject: " + upperObject);

        // Limit the trap to the lower object
        if (!upperIsFill || trapColor.spreadIntoLower() || !trapColor.lowerColorUnknown()) {
            if (lowerIsFill)
            {
                if (!transparentCopy)
                    trapObject1.addToClip(lowerObject);
            }
            else if (lowerObject instanceof XObject) {
                // Until a sample is found were an XObject needs it's CTM for
                // the clip too it's ignored at this place.
                XObject xObject = (XObject) lowerObject;
                if (xObject.getXObject() instanceof PDFImageXObject)
                    trapObject1.addToClip(lowerObject);
            }
            else {
                Vector clipAndCTM = lowerObject.getCurrentClipAndCTM();
                trapObject1.addToClip(clipAndCTM);
            }
            // If the upper objects also gets changed (even partially) don't limit
            // it's spreading:
            if (trapColor.spreadIntoUpper() && ! (upperIsStroke && ! upperIsFill)) {
                if (upperIsFill)
                    trapObject1.addToClip(upperObject);
                else if (upperObject instanceof XObject) {
                    // Until a sample is found were an XObject needs it's CTM for
                    // the clip too it's ignored at this place.
                    XObject xObject = (XObject) upperObject;
                    if (xObject.getXObject() instanceof PDFImageXObject)
                        trapObject1.addToClip(upperObject);
                }
            }
        }

        // A knockout trap does not advance the counter and reuses the number of the last counted
        // trap.
        Trap trap = new Trap(lowerIndex, upperIndex, trapObject1, trapColor, !knockout);
        trap.transparentCopy = transparentCopy;
        // Add the cut and lined objects if present (need to be scaled down)
        // (Only if there's no knockout going on)
        if (trapObject2 != null && !knockout)
            trap.add(trapObject2, upperIndex);
        if (trapObject3 != null && !knockout)
            trap.add(trapObject3, upperIndex);

         // Intermediate objects need to be trapped, too (which should be easy
            // since we need a copy of the upperObject surrounded by the objects
            // in the clip) -- this is done here as well now.
            // This also makes more complex features like chokes possible.
        if (transparentCopy && !knockout) {
            if (lowerIndex > 1)
                trap.add(upperObject.copy(), lowerIndex - 1); // index is an insertion index!
            for (int k=lowerIndex+1; k<upperIndex; k++) {
                if (cache.applicableAsClip(k) && cache.intersecting(upperIndex, k)) {
                    // When a trap would exceed the object limit it is dropped as a whole. The
                    // counter is decremented so the next trap gets the number again.
                    if (trap.getCounter() >= COMPLEXETYLIMIT) {
                        complexityLimit1reached = true;
                        if (!knockout)
                            trapCounter--; // No trap: Adjust the counter again
                        trap = null; // WARNING
                        break;
                    }
                    ContentObject obj = upperObject.copy();
                    obj.addToClip(cache.getObject(k));
                    trap.add(obj, k, null);
                }
            }
        }
        else if (trapColor.spreadIntoUpper() && !knockout) {
            for (int k=lowerIndex+1; k<upperIndex; k++) {
                // Even for trapping against the upper side show only the part of the upper object
                // that is not already overlain by the lower object -- otherwise both objects
                // would print with a lighter color in that area.
                if (cache.applicableAsClip(lowerIndex) && cache.applicableAsClip(k) && cache.intersecting(k, lowerIndex) && cache.intersecting(upperIndex, k) ) {
                    // Uses a limit one lower than the transparent-copy loop. Exceeding it drops
                    // the trap and gives back its number.
                    if (trap.getCounter() >= COMPLEXETYLIMIT - 1) {
                        complexityLimit1reached = true;
                        trapCounter--;
                        trap = null; // WARNING
                        break;
                    }
                    // Each copy is clipped to both the lower and the intermediate object and is
                    // placed at upperIndex.
                    ContentObject obj = upperObject.copy();
                    obj.addToClip(lowerObject);
                    obj.addToClip(cache.getObject(k));
                    trap.add(obj, upperIndex, null);
                }
            }
            // As a final trick we create a kind of cut-out for the upper
            // object. That way the user will have it looking nice and
            // crisp -- this should remove most of his/her worries:
            if (trap != null) {
                 // The result may be null, which add(Trap, int) ignores. All its objects are moved
                 // to upperIndex.
                 Trap knockoutStroke = createKnockoutStroke(cache, lowerIndex, upperIndex);
                 trap.add(knockoutStroke, upperIndex);
            }
        }

        // Avoid creating huge (non-knockout) traps to images that don't seem
        // to be purely schematical:
        if (trap != null) {
            // Counts drawn elements and clip parts, not objects, so a single object with a huge
            // path or clip can trigger this limit.
            int complexity2 = trap.getComplexity2();
            if (complexity2 > COMPLEXETYLIMIT2) {
                complexityLimit2reached = true;
                System.err.print("Rejecting a complex trap (" + complexity2 + " parts)!\n");
                trap = null;
            }
        }

        return trap;
    }

    // Create a knockout stroke of the color of the upperObject,
    // but slightly wider.
    public
    static Trap createKnockoutStroke(ObjectInformationCache cache,
                                     int lowerIndex, int upperIndex)
        throws PDFException
    {
        cache.getObject(lowerIndex);
        ContentObject upperObject = cache.getObject(upperIndex);

        boolean lowerIsFill = cache.isFill(lowerIndex);
        boolean upperIsFill = cache.isFill(upperIndex);
        if (!(lowerIsFill && upperIsFill)) // No junction of two fills
            return null;

        FlatGState upperGState = upperObject.getGState();
        PDFColor upperColor = upperGState.getFillColor();
        // The stroke takes the upper object's fill color and never spreads into the object below
        // it.
        TrapColor strokeColor = new TrapColor(upperColor, false);
        strokeColor.setSpreadIntoLower(false);

        // We can reuse the code to generate traps of the same color:
        Trap knockoutStroke = createTrap(cache, upperIndex, lowerIndex, strokeColor, true);

        if (knockoutStroke != null)
            knockoutStroke.overprint(false);
        return knockoutStroke;
    }

    // Unset all overprint flags -- they are not wanted in here
    public void overprint(boolean op)
    {
        // Clears stroke overprint and sets mode 0 on every path and text object. Other objects
        // keep their settings.
        for (int i=0; i<objects.size(); i++) {
            ContentObject obj = (ContentObject) objects.elementAt(i);
            if (obj instanceof PathObject) {
                PathObject path = (PathObject) obj;
                PathObject.PathDescriptor pd = path.getDescriptor();
                pd.setOverprintStroke(false);
                pd.setOverprintMode(0);
            } else if (obj instanceof TextObject) {
                TextObject text = (TextObject) obj;
                TextObject.TextDescriptor td = text.getDescriptor();
                td.setOverprintStroke(false);
                td.setOverprintMode(0);
            }
        }
    }

    // Add the objects in this trap to the given ContentObjectSequence
    public void addToContent(ContentObjectSequence content, int index)
    {
        // Only objects stored for this index are written, so this is called once for each
        // insertion position. Each written object gets the trap's content mark.
        for (int i=0; i<objects.size(); i++) {
            if (((Integer) indexes.get(i)).intValue() == index) {
                ContentObject obj = (ContentObject) objects.elementAt(i);
                obj.addContentMark(contentMark);
                content.add(obj);
            }
        }
    }

    // We check for text objects to be there -- they are the most
    // critical ones
    public boolean containsText() {
        for (int i=0; i<objects.size(); i++)
            if (objects.elementAt(i) instanceof TextObject)
                return true;
        return false;
    }

    // Count the number of resulting objects 'visually' -- not
    // in terms of XObjects and content streams!
    // This is a measure of complexity.
    public int getComplexity2()
    {
        // Example: a path of 4 elements with one CTM and a clip path of 3 elements counts 4 + 1 +
        // 3 = 8.
        int count = 0;
        for (int i=0; i<objects.size(); i++) {
            ContentObject obj = (ContentObject) objects.elementAt(i);
            if (obj instanceof PathObject) {
                PathObject po = (PathObject) obj;
                count += po.getPath().size();
            }
            else
                count++;
            Vector clipAndCTM = obj.getGState().getCurrentClipAndCTM();
            for (int j=0; j<clipAndCTM.size(); j++) {
                Object element = clipAndCTM.get(j);
                if (element instanceof CTM)
                    count++;
                else {
                    ClipObject clip = (ClipObject) element;
                    if (clip instanceof ClipPath) {
                        ClipPath cp = (ClipPath) clip;
                        count += cp.size();
                    }
                    else
                        count++;
                }
            }
        }
        return count;
    }

    // Accessors
        public static void setTrapwidth(double width) { trapwidth = width; }
        public int getLowerIndex() { return lowerIndex; }
        public int getUpperIndex() { return upperIndex; }
        public ContentMark getContentMark() { return contentMark; }
        public static int getTrapCounter() { return trapCounter; }
        public int getTrapNumber() { return trapNumber; }
        /**
         * This is the number of objects in this trap, not the global trap counter.
         */
        public int getCounter() { return objects.size(); }
        public boolean spreadIntoLower() { return spreadIntoLower; }
        public boolean spreadIntoUpper() { return !spreadIntoLower; }
        public boolean transparentCopy() { return transparentCopy; }
        public static
        void setNegativeTextTrapwidth(double point)
        {
            negativeTextTrapwidth = point;
        }
}
