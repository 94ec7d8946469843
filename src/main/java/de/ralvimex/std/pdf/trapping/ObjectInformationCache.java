/*
 * Builds, for one content stream, a record of painting facts for each object, which trapping code
 * then queries by object index. The constructor walks the objects in order and creates each
 * record. A record computes its fill and stroke flags, its overprint state, its bounding boxes and
 * the list of earlier objects it overlaps, and it relies on every lower-indexed record already
 * being stored in the cache array. In the same pass the constructor finds runs of fill-only paths
 * that form stepped color blends, and it places suitable objects into text groups. After the pass
 * it merges text groups repeatedly and then drops groups with a single member, while the public
 * accessors forward to the record at a given index.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;

import java.util.Vector;

public class ObjectInformationCache
{
    /**
     * One record per content object, indexed by its position in the sequence.
     */
    protected OneObjectInformationCache[] cache;
    /**
     * Text groups in creation order. Merged or dropped groups are left as null entries so that
     * positions stay stable, so readers must skip nulls.
     */
    protected Vector textGroups;

    ObjectInformationCache(ContentObjectSequence content,
                           ContentObjectSequence debugContent)
        throws PDFException
    {
        // Length of the current run of blend candidates. csBlend and colorBlend hold the previous
        // candidate's color space and fill color, for comparison with the next one.
        int countBlendDetection = 0;
        PDFColorSpace csBlend = null;
        PDFColor colorBlend = null;
        PDFColor color = null;
        PDFColorSpace cs = null;

        cache = new OneObjectInformationCache[content.size()];
        textGroups = new Vector();

        for (int i = 0; i < content.size(); i++)
        {
            ContentObject object = content.get(i);

            OneObjectInformationCache oneObjectInformationCache =
                new OneObjectInformationCache(object, i);

            // Stored right after construction, so the next record's constructor can read this one
            // when it scans earlier objects for overlaps.
            cache[i] = oneObjectInformationCache;

            // Only paths that fill without stroking can be steps of a blend.
            boolean maybeABlend = object instanceof PathObject &&
                                  oneObjectInformationCache.isFill() &&
                                  ! oneObjectInformationCache.isStroke();

            // An object can continue a run only if the previous object started or extended one.
            boolean maybeThisBlend = maybeABlend && countBlendDetection > 0;

            if (maybeABlend)
            {
                color = object.getGState().getFillColor();
                cs = color.getColorSpace();

                // A fill color in any other kind of space, such as a pattern, ends the run
                // entirely.
                if (! (cs instanceof PDFBaseColorSpace)
                        && ! (cs instanceof PDFSeparationColorSpace)
                        && ! (cs instanceof PDFDeviceNColorSpace))
                {
                    maybeABlend = false;
                    maybeThisBlend = false;
                }

                // A step must stay in the same color space as the previous step. csBlend is
                // non-null here because a positive count means the previous object was a
                // candidate.
                if (maybeThisBlend && ! csBlend.equals(cs))
                {
                    maybeThisBlend = false;
                }
            }

            // Each component may move by at most 0.05, and at least one component must change. A
            // move from 0.50 to 0.53 keeps the run, 0.50 to 0.56 breaks it, and an identical color
            // also breaks it. Component counts match because both colors share the color space.
            if (maybeThisBlend && colorBlend != null)
            {
                PDFArray values = color.getColorValue();
                PDFArray valuesBlend = colorBlend.getColorValue();
                boolean differ = false;

                for (int j = 0; j < values.size(); j++)
                {
                    double v = ((PDFNumber) (values.get(j))).getDouble();
                    double vBlend =
                        ((PDFNumber) (valuesBlend.get(j))).getDouble();

                    if (Math.abs(v - vBlend) > 0.05)
                    {
                        maybeThisBlend = false;

                        break;
                    }

                    if (v != vBlend)
                    {
                        differ = true;
                    }
                }

                if (! differ)
                {
                    maybeThisBlend = false;
                }
            }

            if (maybeABlend)
            {
                if (maybeThisBlend)
                {
                    // The eighth consecutive step marks itself and the seven before it (i-7 to i)
                    // retroactively, and later steps mark only themselves. Runs shorter than eight
                    // are never marked.
                    if (++countBlendDetection == 8)
                    {
                        for (int j = i - 7; j <= i; j++)
                        {
                            cache[j].setPartOfColorBlend();
                        }
                    }
                    else if (countBlendDetection > 8)
                    {
                        cache[i].setPartOfColorBlend();
                    }
                }
                else
                {
                    // A candidate that does not continue a run starts a new run of length one.
                    countBlendDetection = 1;
                }

                csBlend = cs;
                colorBlend = color;
            }
            else
            {
                // Anything that is not a candidate ends the run and forgets the previous color.
                countBlendDetection = 0;
                colorBlend = null;
                csBlend = null;
            }

            // The object joins the newest existing group that accepts it. Otherwise a new group is
            // created, and that group is kept only if it accepts this object.
            if (TrapTextGroup.suitable(this, i))
            {
                boolean added = false;

                for (int j = textGroups.size() - 1; j >= 0; j--)
                {
                    TrapTextGroup group =
                        (TrapTextGroup) (textGroups.get(j));

                    if (group.tryToAdd(i))
                    {
                        added = true;
                        cache[i].trapTextGroup = group;

                        break;
                    }
                }

                if (! added)
                {
                    TrapTextGroup group = new TrapTextGroup(this);

                    if (group.tryToAdd(i))
                    {
                        cache[i].trapTextGroup = group;
                        textGroups.add(group);
                    }
                }
            }
        }

        int runNumber = 1;
        boolean merged;

        // Passes repeat until one makes no merge, since a merge can make groups mergeable that
        // were not before. Each group is offered to every earlier one. A merged group's slot is
        // nulled rather than removed, so the indices j and k stay valid.
        do
        {
            merged = false;

            for (int j = textGroups.size() - 1; j >= 0; j--)
            {
                TrapTextGroup group = (TrapTextGroup) (textGroups.get(j));

                if (group != null)
                {
                    for (int k = j - 1; k >= 0; k--)
                    {
                        TrapTextGroup mergeGroup =
                            (TrapTextGroup) (textGroups.get(k));

                        if (mergeGroup != null && mergeGroup.tryToMerge(group))
                        {
                            textGroups.set(j, null);
                            group = null;
                            merged = true;

                            break;
                        }
                    }
                }
            }

            runNumber++;
        } while (merged);

        // Groups with one member are discarded and their object's link is cleared. Members are
        // stored as Integer object indices.
        for (int j = textGroups.size() - 1; j >= 0; j--)
        {
            TrapTextGroup group = (TrapTextGroup) (textGroups.get(j));

            if (group != null && group.size() == 1)
            {
                int idx = ((Integer) (group.get(0))).intValue();
                cache[idx].trapTextGroup = null;
                textGroups.set(j, null);
            }
        }
    }

    /**
     * Overlap lists hold only lower indices, so the lookup is made on the higher index. An object
     * counts as intersecting itself only if it has bounding boxes.
     */
    public boolean intersecting(int index1, int index2)
    {
        if (index1 > index2)
        {
            return cache[index1].intersectsWith(index2);
        }

        if (index2 > index1)
        {
            return cache[index2].intersectsWith(index1);
        }

        return cache[index1].getBoundingBoxes() != null;
    }

    public boolean applicableAsClip(int idx)
        throws PDFException
    {
        return cache[idx].applicableAsClip();
    }

    public boolean hasNoBoundingBox(int idx)
    {
        return cache[idx].getBoundingBoxes() == null;
    }

    /**
     * Needs a bounding box: check hasNoBoundingBox first, because getBoundingBoxes can return
     * null.
     */
    public PDFRectangle getBoundingBox(int idx)
    {
        return cache[idx].getBoundingBoxes().getBoundingBox();
    }

    public SetOfBoundingBoxes getBoundingBoxes(int idx)
    {
        return cache[idx].getBoundingBoxes();
    }

    public TrapTextGroup getTrapTextGroup(int idx)
    {
        return cache[idx].getTrapTextGroup();
    }

    public void setTrapTextGroup(int idx, TrapTextGroup group)
    {
        cache[idx].setTrapTextGroup(group);
    }

    public ContentObject getObject(int idx)
    {
        return cache[idx].getObject();
    }

    public boolean isFill(int idx)
    {
        return cache[idx].isFill;
    }

    public boolean isStroke(int idx)
    {
        return cache[idx].isStroke;
    }

    public boolean isOverprinting(int idx)
    {
        return cache[idx].isOverprinting;
    }

    public boolean isStrokedFill(int idx)
    {
        return cache[idx].isStrokedFill;
    }

    /**
     * Always returns true.
     */
    public boolean setStrokedFill(int idx)
    {
        cache[idx].isStrokedFill = true;

        return true;
    }

    public boolean isPartOfColorBlend(int idx)
    {
        return cache[idx].isPartOfColorBlend();
    }

    public PathObject getPath(int idx)
    {
        return cache[idx].path;
    }

    public TextObject getText(int idx)
    {
        return cache[idx].text;
    }

    public TextObject.TextDescriptor getTextD(int idx)
    {
        return cache[idx].textD;
    }

    public XObject getXObject(int idx)
    {
        return cache[idx].xObject;
    }

    public PDFImageXObject getImageMask(int idx)
    {
        return cache[idx].imageMask;
    }

    public ColorInfo getColorInfo(int idx)
    {
        return cache[idx].colorInfo;
    }

    public boolean oneDimensionalPath(int idx)
    {
        return cache[idx].oneDimensionalPath;
    }
    
    public int size()
    {
        return cache.length;
    }

    /**
     * Facts about a single content object. Most are computed at construction; bounding boxes and
     * clip applicability are computed on first use. As an inner class it reads the enclosing cache
     * array.
     */
    protected class OneObjectInformationCache
    {
        protected ContentObject object;
        protected int index;
        protected SetOfBoundingBoxes bboxes = null;
        protected boolean isFill;
        protected boolean isStroke;
        protected boolean isOverprinting;
        protected boolean isStrokedFill;
        protected boolean isPartOfColorBlend;
        protected PathObject path;
        protected PathObject.PathDescriptor pathD;
        protected TextObject text;
        protected TextObject.TextDescriptor textD;
        protected XObject xObject;
        protected PDFImageXObject imageMask;
        protected ColorInfo colorInfo;
        protected TrapTextGroup trapTextGroup;
        protected boolean oneDimensionalPath = false;
        /**
         * Indices of lower-indexed objects whose areas this object overlaps. The list is empty
         * when overlap detection is skipped.
         */
        protected int[] intersectsWith;
        protected boolean applicableAsClip;
        /**
         * Whether applicableAsClip already holds a computed value.
         */
        protected boolean applicableAsClipValid = false;

        public OneObjectInformationCache(ContentObject obj, int idx)
            throws PDFException
        {
            object = obj;
            index = idx;
            isFill = false;
            isStroke = false;

            // Only the branch matching the object's type sets its reference. The other references
            // stay null, and later checks use them to tell the type.
            if (object instanceof PathObject)
            {
                path = (PathObject) object;
                pathD = path.getDescriptor();
                isFill = path.isFill();
                isStroke = path.isStroke();
                oneDimensionalPath = path.getPath().oneDimensionalPath();
            }
            else if (object instanceof TextObject)
            {
                text = (TextObject) object;
                textD = text.getDescriptor();
                isFill = textD.isFill();
                isStroke = textD.isStroke();
            }
            else if (object instanceof XObject)
            {
                xObject = (XObject) object;

                PDFXObject pdfXObject = xObject.getXObject();

                if (pdfXObject instanceof PDFImageXObject)
                {
                    if (((PDFImageXObject) pdfXObject).isImageMask())
                    {
                        imageMask = (PDFImageXObject) pdfXObject;
                    }
                    else
                    {
                        // Non-mask images get color statistics, while image masks are kept
                        // separately because they paint with the current fill color.
                        colorInfo = new ImageColorInfo(xObject);
                    }
                }
            }
            else if (object instanceof ShadingObject)
            {
                colorInfo = new ShadingColorInfo((ShadingObject) object);
            }

            // Set for objects that both fill and stroke. setStrokedFill can also set it later.
            isStrokedFill = isFill && isStroke;

            FlatGState gs = obj.getGState();
            PDFColor fillColor = null;

            if (isFill)
            {
                fillColor = gs.getFillColor();

                // A shading-pattern fill replaces any color info set above with color info from
                // the pattern's shading.
                if (fillColor.isShadingPattern())
                {
                    colorInfo = new ShadingColorInfo(object, fillColor);
                }
            }

            boolean OP = gs.getOverprintStroke();
            boolean op = gs.getOverprintFill();

            if (path != null || text != null)
            {
                // In case CMYK without 0 is used both overprint should be
                // ignored.

                if (isFill && op && isCMYKwithoutZeroComponent(fillColor))
                {
                    op = false;
                }

                if (isStroke && OP &&
                        isCMYKwithoutZeroComponent(gs.getStrokeColor()))
                {
                    OP = false;
                }

                // The object overprints only if every operation it uses has overprint on. A
                // fill-only object with op true overprints; a fill-and-stroke object with op true
                // and OP false does not.
                isOverprinting = ! isStroke || OP;
                isOverprinting = isOverprinting && (! isFill || op);
            }
            else if (imageMask != null)
            {
                // An image mask paints with the fill, so it follows the fill overprint flag.
                isOverprinting = op;
            }
            else
            {
                isOverprinting = false;
            }

            // Form XObjects get no overlap list.
            if (xObject != null && xObject.isForm())
            {
                intersectsWith = new int[0];
            }
            else if (getBoundingBoxes() != null)
            {
                double largestExtension = getBoundingBoxes()
                    .getLargestExtension();
                // Objects whose largest extension is below the limit skip overlap detection and
                // raise a global flag.
                if (largestExtension < Trap.COMPLEXITYLIMIT4)
                { // some quick-and-dirty objects may have a tiny dimension
                    Trap.complexityLimit4reached = true;
                    intersectsWith = new int[0];
                }
                else
                {
                    Vector intersections = new Vector();

                    // Only earlier objects are scanned, and they are already in cache because the
                    // enclosing constructor stores each record before building the next. The field
                    // bboxes was filled by the getBoundingBoxes call above.
                    for (int i = 0; i < index; i++)
                    {
                        SetOfBoundingBoxes bboxesi = cache[i].getBoundingBoxes();

                        if (bboxesi != null
                                && bboxes.intersected(bboxesi, 0.0))
                        {
                            PathObject po = cache[i].getPath();

                            // stroke-only paths no wider than the trap width
                            // are ignored; wider ones count only if the
                            // stroke itself intersects

                            if (po != null && cache[i].isStroke
                                && ! cache[i].isFill)
                            {
                                FlatGState gsi = po.getGState();
                                // Line width in page units: a width of 2 under a CTM scaling of
                                // 0.5 gives 1.0, which is then compared with the trap width.
                                double lw = gsi.getLineWidth()
                                    * gsi.getCTM().getScaling();

                                if (lw <= Trap.trapwidth) continue;

                                Path pi = po.getPath();

                                // The earlier path is tested with half the line width as a margin,
                                // the distance the stroke reaches on each side of the path.
                                if (lw > Trap.trapwidth && bboxes.intersected(pi, lw / 2))
                                    intersections.addElement(i);
                            } else {
                                intersections.addElement(i);
                            }
                        } 
                    }

                    // Too many overlaps also disables trapping for this object: its list is left
                    // empty and a global flag is set.
                    if (intersections.size() > Trap.COMPLEXITYLIMIT3)
                    {
                        Trap.complexityLimit3reached = true;
                        System.err.println(
                            "Complexity limit reached. Disabling trapping "
                            + "for object " + index + " which intersects with "
                            + intersections.size() + " other objects.");

                        intersectsWith = new int[0];
                    }
                    else
                    {
                        // The Vector holds boxed Integers, which are copied into a plain int array
                        // for the scans in intersectsWith.
                        intersectsWith = new int[intersections.size()];

                        for (int i = 0; i < intersections.size(); i++)
                        {
                            intersectsWith[i] =
                                ((Integer) (intersections.get(i))).intValue();
                        }
                    }
                }
            }
            else
            {
                intersectsWith = new int[0];
            }
        }

        /**
         * True for a 4-component base color space where no component is zero: (0.1, 0.2, 0.3, 0.4)
         * gives true and (0, 0.2, 0.3, 0.4) gives false. Any other color space gives false.
         */
        private boolean isCMYKwithoutZeroComponent(PDFColor color)
            throws PDFInvalidObjectException
        {
            PDFColorSpace cs = color.getColorSpace();

            if (cs instanceof PDFBaseColorSpace
                    && cs.getComponents() == 4)
            {
                PDFArray value = color.getColorValue();
                boolean zeroFound = false;

                for (int i = 0; i < value.size(); i++)
                {
                    if (((PDFNumber) (value.get(i))).isZero())
                    {
                        zeroFound = true;

                        break;
                    }
                }

                return ! zeroFound;
            }

            return false;
        }

        public ContentObject getObject()
        {
            return object;
        }

        public int getIndex()
        {
            return index;
        }

        /**
         * Short type label: path, text, image mask, image, other XObject, or unknown for anything
         * else, such as a shading object.
         */
        public String getInfo()
        {
            if (path != null)
            {
                return "PathObject";
            } else if (text != null) {
                return "TextObject";
            } else if (imageMask != null) {
                return "ImageMask";
            } else if (object instanceof XObject) {
                PDFXObject pdfXObject = xObject.getXObject();
                if (pdfXObject instanceof PDFImageXObject) {
                    return "Image";
                } else {
                    return "PDFXObject";
                }
            }
            return "UnknownObjectType";
        }

        public TrapTextGroup getTrapTextGroup()
        {
            return trapTextGroup;
        }

        public void setTrapTextGroup(TrapTextGroup group)
        {
            trapTextGroup = group;
        }

        /**
         * Computed lazily: paths supply their own set, and other objects wrap their single
         * bounding box. A null result is not cached, so later calls query the object again.
         */
        public SetOfBoundingBoxes getBoundingBoxes()
        {
            if (bboxes == null)
            {
                if (path != null)
                {
                    bboxes = path.getBoundingBoxes();
                }
                else
                {
                    PDFRectangle bbox = object.getBBox();

                    if (bbox != null)
                    {
                        bboxes = new SetOfBoundingBoxes(bbox);
                    }
                    else
                    {
                        bboxes = null;
                    }
                }
            }

            return bboxes;
        }

        public boolean isFill()
        {
            return isFill;
        }

        public boolean isStroke()
        {
            return isStroke;
        }

        public boolean isOverprinting()
        {
            return isOverprinting;
        }

        public boolean isPartOfColorBlend()
        {
            return isPartOfColorBlend;
        }

        public void setPartOfColorBlend()
        {
            isPartOfColorBlend = true;
        }

        public PathObject getPath()
        {
            return path;
        }

        public PathObject.PathDescriptor getPathD()
        {
            return pathD;
        }

        public TextObject getText()
        {
            return text;
        }

        public TextObject.TextDescriptor getTextD()
        {
            return textD;
        }

        public XObject getXObject()
        {
            return xObject;
        }

        public PDFImageXObject getImageMask()
        {
            return imageMask;
        }

        public ColorInfo getColorInfo()
        {
            return colorInfo;
        }
        
        public boolean oneDimensionalPath()
        {
            return oneDimensionalPath;
        }

        /**
         * Linear search; the list length is bounded by the complexity limit checked at
         * construction.
         */
        public boolean intersectsWith(int idx)
        {
            for (int i = 0; i < intersectsWith.length; i++)
            {
                if (intersectsWith[i] == idx)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Cached after the first call. Filled paths and filled text qualify, and so do image
         * XObjects that are not masks; everything else does not.
         */
        private boolean applicableAsClip()
            throws PDFException
        {
            if (! applicableAsClipValid)
            {
                if (path != null)
                {
                    if (isFill)
                    {
                        applicableAsClip = true;
                    }
                    else
                    {
                        applicableAsClip = false;
                    }
                }
                else if (text != null)
                {
                    if (isFill)
                    {
                        applicableAsClip = true;
                    }
                    else
                    {
                        applicableAsClip = false;
                    }
                }
                else if (xObject != null)
                {
                    applicableAsClip =
                        xObject.getXObject() instanceof PDFImageXObject &&
                        imageMask == null;

                }
                else
                {
                    applicableAsClip = false;
                }

                applicableAsClipValid = true;
            }

            return applicableAsClip;
        }
    }
}
