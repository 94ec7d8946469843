package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.ClipText;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.opshandler.ContentMark;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.rules.Subject;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Oberklasse fuer Text-, Pfad- und Resource-Objekte.
 */
public abstract class ContentObject
    implements Subject
{
    /**
     * Winding rule nonZero.
     */
    public final static int WIND_NON_ZERO = 0;

    /**
     * Winding rule evenOdd.
     */
    public final static int WIND_EVEN_ODD = 1;

    /**
     * Current GState
     */
    private FlatGState gState;

    /**
     * ContentMarks
     */
    private Vector contentMarks;

    /**
     * Die BBox dieses Elements. Dies ist die Bounding Box ohne Beruecksichtigung
     * der Clipping-Settings im GState dieses Elements.
     *
     * @return Bounding Box
     */
    public abstract PDFRectangle getBBox();

    /**
     * Die BBox dieses Elements, die auch die Clipping-Settings im GState
     * dieses Elements beruecksichtigt.
     *
     * @return die clipped Bounding Box
     */
    public PDFRectangle getClippedBoundingBox()
    {
        // Needs a GState; getGState() may return null.
        return
            PDFRectangle.intersection
                (getBBox(), getGState().getClipBoundingBox());
    }

    /**
     * Paints the content of the ContentObject.
     *
     * @param oc OutputContext
     * @throws PDFException generic PDFException
     */
    public abstract void paintContent(OutputContext oc)
        throws PDFException;

    /**
     * Creates a new instant of a ContentObject, but without any
     * graphics-state settings.
     *
     * @return a new instance of the ContentObject
     */
    public abstract ContentObject copy();

    /**
     * Copies the ContentMark from <code>this</code> to the
     * <code>target</code> ContentObject.
     *
     * @param target target ContentObject
     */
    protected void copyContentMarks(ContentObject target)
    {
        // The target gets its own copies of the marks. Nothing is added when this object has no
        // marks.
        if (contentMarks != null)
            for (int i=0; i < contentMarks.size(); i++)
                target.addContentMark (
                    ((ContentMark) contentMarks.elementAt (i)).copy());
    }

    /**
     * Liefert das originale Objekt so zurueck, dass Pfade nur in Form von
     * fill, eofill, stroke und bclosestroke vorkommen, sowie nur M, L, C
     * und <i>(z)</i> verwendet werden und auch Punkte dargestellt
     * werden. Linienstaerken 0 werden darstellbar gemacht. In
     * Text-Objekten kommen nur Tj und TJ-Anweisungen vor.
     *
     * @param pdfr to read the resources
     * @param cache PDFResources from ResourceCache to fill with all return
     *        resources
     * @throws PDFException generic PDFError while processing
     */
    public abstract void normalize(
        PDFResources pdfr, PDFResources cache)
        throws PDFException;

    /**
     * Returns the current FlatGState of this object.
     *
     * @return current GState or <b>null</b> if there is no GState
     */
    public FlatGState getGState()
    {
        return gState;
    }

    /**
     * Sets the FlatGState of this object.
     *
     * @param state new GState to set
     */
    public void setGState(FlatGState state)
    {
        this.gState = state;
    }

    /**
     * Fuegt eine Kopie des ContentMarks dem ContentObject hinzu.
     *
     * @param contentMark to add
     */
    public void addContentMark(ContentMark contentMark)
    {
        // The vector is created on the first mark, so getContentMarks() returns null until then.
        if (contentMarks == null)
            contentMarks = new Vector();

        // Stores a copy, so later changes to the caller's mark do not reach this object.
        contentMarks.addElement (contentMark.copy());
    }

    /**
     * Transformiert das uebergebene Rechteck mit der aktuellen CTM.
     *
     * @param boundingBox Rechteck
     * @return das aktuelle Rechteck
     */
    protected PDFRectangle transformRectangle(PDFRectangle boundingBox)
    {
        // Needs a GState to read the CTM from.
        CTM ctm = getGState().getCTM();
        return transformRectangle (ctm, boundingBox);
    }

    /**
     * Transformiert das uebergebene Rechteck mit der als Parameter uebergebenen CTM.
     *
     * @param ctm Current Transformation Matrix
     * @param boundingBox Rechteck
     * @return das aktuelle Rechteck
     */
    protected static PDFRectangle transformRectangle(
        PDFMatrix ctm, PDFRectangle boundingBox)
    {
        // A null rectangle passes through as null.
        if (boundingBox == null)
            return boundingBox;
        // All four corners are transformed because rotation or skew can make any corner an
        // extreme. Under a 90 degree rotation (x,y) -> (-y,x), the box (0,0)-(2,1) has corners
        // (0,0), (0,2), (-1,0) and (-1,2), giving (-1,0)-(0,2). The ll and ur corners alone would
        // give (-1,0)-(0,2) only by chance.
        PDFPoint ll = ctm.transform (boundingBox.getLLPoint());
        PDFPoint lr =
            new PDFPoint (boundingBox.getUpperRightX(), boundingBox.getLowerLeftY());
        lr = ctm.transform (lr);
        PDFPoint ul =
            new PDFPoint (boundingBox.getLowerLeftX(), boundingBox.getUpperRightY());
        ul = ctm.transform (ul);
        PDFPoint ur = ctm.transform (boundingBox.getURPoint());

        // die Bbox initilisieren:
        PDFRectangle result =
            new PDFRectangle (new PDFReal[] {new PDFReal (Double.MAX_VALUE),
                                             new PDFReal (Double.MAX_VALUE),
                                             new PDFReal (-Double.MAX_VALUE),
                                             new PDFReal (-Double.MAX_VALUE)});
        // The start box is inverted (lower-left at +MAX, upper-right at -MAX), so the first point
        // sets all four sides.
        result = extendBBox (result, ll);
        result = extendBBox (result, lr);
        result = extendBBox (result, ul);
        result = extendBBox (result, ur);

        return result;
    }

    /**
     * Erweitert die uebergebene Bounding Box um den uebergebenen Punkt und
     * liefert diese zurueck.
     *
     * @param bbox Bounding Box
     * @param point the point to be included in the bounding box
     * @return die erweiterte Bounding Box
     */
    private static PDFRectangle extendBBox(PDFRectangle bbox, PDFPoint point)
    {
        // extend the bbox:
        if (point.getX().getDouble() < bbox.getLowerLeftX().getDouble())
            bbox.setLowerLeftX (point.getX());
        // The same rectangle is changed in place and returned.
        if (point.getX().getDouble() > bbox.getUpperRightX().getDouble())
            bbox.setUpperRightX (point.getX());

        if (point.getY().getDouble() < bbox.getLowerLeftY().getDouble())
            bbox.setLowerLeftY (point.getY());
        if (point.getY().getDouble() > bbox.getUpperRightY().getDouble())
            bbox.setUpperRightY (point.getY());

        return bbox;
    }

    /**
     * Rundet von Null weg auf die Nachkommastellen.
     *
     * @param di Zahl zum Aufrunden
     * @param decimalPlace Anzahl der Nachkommastellen
     * @return aufgerundete Zahl
     */
    protected static double roundUp(double di, int decimalPlace)
    {
        // Double.toString gives the short decimal form. new BigDecimal(0.1) would hold
        // 0.1000000000000000055..., and rounding up to one place would give 0.2 instead of 0.1.
        BigDecimal bd = new BigDecimal (Double.toString (di));
        // ROUND_UP rounds away from zero: roundUp(1.231, 2) = 1.24 and roundUp(-1.231, 2) = -1.24.
        bd = bd.setScale (decimalPlace, BigDecimal.ROUND_UP);

        return bd.doubleValue();
    }

    /**
     * Returns the current clip, described by clipping path, ctm and eventually
     * text. The structure of the vector ist described by
     * {@link FlatGState#getCurrentClipAndCTM()}
     *
     * @return the current clipping vector
     */
    public Vector getCurrentClipAndCTM()
    {
        // Needs a GState.
        return gState.getCurrentClipAndCTM();
    }

    /**
     * Liefert die CTM des Flat-GStates (Bedeutung
     * siehe {@link FlatGState}).
     *
     * @return the ctm
     */
    public CTM getCTM()
    {
        return gState.getCTM();
    }

    /**
     * Returns the current text matrix.
     *
     * @return the text matrix of the GState
     * @throws PDFException generic PDFException
     */
    public CTM getTextMatrix()
        throws PDFException
    {
        return gState.getTextMatrix();
    }

    /**
     * Adds a clip as PathObject, TextObject or image XObject to the current
     * clip and CTM.
     *
     * @param clip clipping ContentObject
     * @throws PDFException generic PDFException
     */
    public void addToClip(ContentObject clip)
        throws PDFException
    {
        FlatGState gs = getGState();

        CTM currentCTM = getCTM();

        if (clip instanceof PathObject)
        {
            // Pfad-Clip:
            PathObject pathObject = (PathObject) clip;
            // The clip path is held in the clip object's coordinates. If its CTM differs from this
            // object's CTM, it is rebased into this object's coordinate system first.
            ClipPath clipPath = new ClipPath (
                pathObject.getPath(), pathObject.getFillMode());

            // Pfad ggf. transformieren:
            if (!currentCTM.equals (clip.getCTM()))
            {
                CTM toTransform = new CTM (clip.getCTM());

                // auf Null setzen:
                toTransform.invert();

                // dann mit 'currentCTM' multiplizieren:
                toTransform.concat (currentCTM);

                // und wieder zurueck auf homogenes System:
                toTransform.invert();

                clipPath.transform (toTransform);
            }

            // ... und auf den Stapel:
            gs.addClipObject (clipPath);
        }
        else if (clip instanceof TextObject)
        {
            // Works on a copy so the caller's TextObject is not changed by removeCTM.
            TextObject textObject = (TextObject) clip.copy();

            // Text-Clip:
            ClipText clipText = new ClipText();
            CTM textCTM = textObject.getCTM();

            clipText.addClipText (textObject);

            // Entsprechen TextCTM und currentCTM nicht, so wird sie hier eliminiert,
            // indem sie der currentCTM angepasst wird:
            if (!currentCTM.equals (textCTM))
            {
                // The GState is extended by the difference between the two CTMs only while the
                // text clip is added, then the inverse is concatenated to restore it. The add must
                // stay between the two concat calls.
                CTM toTransform = new CTM (currentCTM);

                // auf Null setzen:
                toTransform.invert();

                // dann mit 'textCTM' multiplizieren:
                toTransform.concat (textCTM);

                // und 'currentCTM' erweitern:
                gs.concat (new CTM (toTransform));

                // alle CTMs entfernen:
                clipText.removeCTM();

                // und hinzufuegen:
                gs.addClipObject (clipText);

                // 'currentCTM' wieder zurueck:
                toTransform.invert();
                gs.concat (toTransform);
            }
            else
            {
                // alle CTMs entfernen:
                clipText.removeCTM();

                // und hinzufuegen:
                gs.addClipObject (clipText);
            }
        }
        else if (clip instanceof XObject)
        {
            XObject xObject = (XObject) clip;

            if (xObject.getXObject() instanceof PDFImageXObject)
            {
                // The outline is taken back through the inverse of the current CTM before it is
                // added.
                CTM toTransform = new CTM (currentCTM);
                toTransform.invert();

                // The static type here is ClipPath, so the call below resolves to
                // addToClip(ClipObject) and adds the outline directly.
                ClipPath outline = xObject.getOutline();
                outline.transform (toTransform);

                // und rekursiv:
                addToClip (outline);
            }
        }

        // Also takes over the clip object's own current clip. This is skipped for this object,
        // whose clip is already in place and would otherwise be added twice.
        if (clip != this)
        {
            // aktuellen Clip als Adhoc-Clip hinzufuegen:
            FlatGState clipGS = clip.getGState();
            Vector clipAndCTM = clipGS.getCurrentClipAndCTM();
            addToClip (clipAndCTM);
        }
    }

    /**
     * Adds a clip as vector to the current clip and CTM. The structure of the
     * vector ist described by {@link FlatGState#getCurrentClipAndCTM()}.
     *
     * @param clips vector with graphics states to add
     * @throws PDFException generic PDFException
     */
    public void addToClip(Vector clips)
        throws PDFException
    {
        FlatGState gs = getGState();

        CTM currentCTM = getCTM();
        CTM clipCTM = new CTM();

        // Elements are read in order. Each clip is rebased using the product of the CTM entries
        // before it. Elements of other types are ignored.
        for (int i=0; i < clips.size(); i++)
        {
            final Object element = clips.elementAt (i);

            if (element instanceof CTM)
            {
                // nur addieren:
                clipCTM.concat ((CTM) element);
            }
            else if (element instanceof ClipPath)
            {
                // Pfad-Clip mit ClipCTM transformieren und auf den Stapel:
                CTM toTransform = new CTM (clipCTM);

                // auf Null setzen:
                toTransform.invert();

                // dann mit 'currentCTM' multiplizieren:
                toTransform.concat (currentCTM);

                // und wieder zurueck auf homogenes System:
                toTransform.invert();

                // Clips are copied so the source vector's entries stay unchanged.
                ClipPath clipPath = (ClipPath) ((ClipPath) element).copy();
                clipPath.transform (toTransform);

                // ... und auf den Stapel:
                gs.addClipObject (clipPath);
            }
            else if (element instanceof ClipText)
            {
                // Text-Clip mit ClipCTM transformieren und auf den Stapel:
                CTM toTransform = new CTM (clipCTM);

                // auf Null setzen:
                toTransform.invert();

                // dann mit 'currentCTM' multiplizieren:
                toTransform.concat (currentCTM);

                // und wieder zurueck auf homogenes System:
                toTransform.invert();

                // alte CTMs entfernen:
                ClipText clipText = ((ClipText) element).copy();
                clipText.removeCTM();

                // transformieren:
                clipText.transform (toTransform);

                // und hinzufuegen:
                gs.addClipObject (clipText);
            }
        }
    }

    /**
     * Adds a clip of the Type ClipPath or ClipText to the current
     * clip and CTM.
     *
     * @param clip Clip
     */
    public void addToClip(ClipObject clip)
    {
        FlatGState gs = getGState();
        gs.addClipObject (clip);
    }


    /**
     * Prueft, ob die Kontur dieses ContentObjects vom aktuellen Clipping
     * unsichtbar wird. Verglichen werden die Bounding Boxes; im Moment werden
     * nur ClipPaths beruecksichtigt. Sobald ein anderer Clip vorkommt, wird
     * <b>false</b> geliefert.
     *
     * @param rectangle Rechteck zum Vergleich, bei <b>null</b> die BBox
     *        dieses Objekts
     * @return <b>true</b> wenn die Kontur dieses ContentObjects vom aktuellen
     *         Clipping unsichtbar wird, andernfalls <b>false</b>
     * @throws PDFException generic PDFException
     */
    public boolean isInvisible(PDFRectangle rectangle)
        throws PDFException
    {
        // Returns false with no rectangle and also with an empty clip vector.
        if (rectangle == null)
            rectangle = getBBox();

        // ohne Rechteck bleibt das alles in jedem Fall nix:
        if (rectangle == null)
            return false;

        CTM ctm = new CTM();

        Vector clipAndCTM = getCurrentClipAndCTM();

        // CTM entries accumulate in order, so each clip is measured under the CTMs that come
        // before it.
        for (int i=0; i < clipAndCTM.size(); i++)
        {
            Object clipOrCTM = clipAndCTM.get (i);

            if (clipOrCTM instanceof CTM)
                ctm.concat ((CTM) clipOrCTM);
            else
            {
                ClipObject clip = (ClipObject) clipOrCTM;

                // momentan nur Pfad-Clipping:
                if (!(clip instanceof ClipPath))
                    return false;

                ClipPath cp = (ClipPath) clip;

                // hierzu brauchen wir die Bounding Box des ClipPaths:
                Vector clipPathElements = cp.getPathElements();

                // die Bbox initilisieren:
                PDFRectangle clipBBox = new PDFRectangle (new PDFReal[] {new PDFReal (Double.MAX_VALUE),
                                                                         new PDFReal (Double.MAX_VALUE),
                                                                         new PDFReal (-Double.MAX_VALUE),
                                                                         new PDFReal (-Double.MAX_VALUE)});

                // die erweitern, aber dabei immer noch in Clip-Koordinaten bleiben:
                for (Enumeration elements = clipPathElements.elements();
                     elements.hasMoreElements();)
                {
                    PathElement element = (PathElement) elements.nextElement();
                    // The bbox is built in clip coordinates and transformed once afterwards,
                    // instead of transforming every path element.
                    clipBBox = element.extendBBox (clipBBox);
                }

                // und erst dann in die Device transformieren:
                clipBBox = ctm.transform (clipBBox);

                // und schon haben wir diese Bbox:
                if (!clipBBox.intersected (rectangle))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the DescriptorBean of this object.
     *
     * @return the DescriptorBean
     */
    public abstract Object getDescriptorBean();

    /**
     * Setzt Overprint fuer schwarze Fuellungen und Konturen; bei
     * <code>grayToOverprint</code> auch fuer graue Fuellungen, Konturen und
     * Bilder ohne farbigen ColorSpace.
     *
     * @param grayToOverprint schlaegt <code>grey</code> auf Overprint (bei
     *        <b>true</b>)
     * @throws PDFException generic error
     */
    public void blackToOverprint(boolean grayToOverprint)
        throws PDFException
    {
        boolean isFill = false;
        boolean isStroke = false;
        boolean isImage = false;

        if (this instanceof PathObject)
        {
            PathObject path = (PathObject) this;
            PathObject.PathDescriptor pathD = path.getDescriptor();

            isFill = pathD.isFill();
            isStroke = pathD.isStroke();
        }
        else if (this instanceof TextObject)
        {
            TextObject text = (TextObject) this;
            TextObject.TextDescriptor textD = text.getDescriptor();

            isFill = textD.isFill();
            isStroke = textD.isStroke();
        }
        else if (this instanceof XObject)
        {
            XObject xObject = (XObject) this;
            PDFXObject pdfXObject = xObject.getXObject();

            if (pdfXObject instanceof PDFImageXObject)
            {
                PDFImageXObject image = (PDFImageXObject) pdfXObject;

                // An image mask paints with the fill colour, so it is handled as a fill.
                if (image.isImageMask())
                    isFill = true;
                else if (grayToOverprint)
                {
                    PDFColorSpace cs = image.getColorSpace();

                    // Images with a non-coloured colour space count only when grayToOverprint is
                    // set.
                    if (!cs.isColored())
                        isImage = true;
                }
            }
        }
        else if (this instanceof InlineImageObject)
        {
            InlineImageObject image = (InlineImageObject) this;
            InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();

            if (imaged.isImageMask())
                isFill = true;
            else if (grayToOverprint)
            {
                PDFColorSpace cs = imaged.getColorSpace();

                if (!cs.isColored())
                    isImage = true;
            }
        }

        boolean fillIsBlack = false;
        boolean strokeIsBlack = false;

        final FlatGState gs = getGState();

        if (isFill)
        {
            PDFColor fillColor = gs.getFillColor();
            fillIsBlack = fillColor.isBlack();

            if (grayToOverprint)
                fillIsBlack |= fillColor.isGray (
                    0.001F);
        }

        if (isStroke)
        {
            PDFColor strokeColor = gs.getStrokeColor();
            strokeIsBlack = strokeColor.isBlack();

            if (grayToOverprint)
                strokeIsBlack |= strokeColor.isGray (
                    0.001F);
        }

        // Objects that are not paths, texts, image XObjects or inline images leave every flag
        // false and change nothing.
        if (fillIsBlack || isImage)
            gs.setOverprintFill (true);

        if (strokeIsBlack)
            gs.setOverprintStroke (true);

        // Overprint mode 1 is set only for black or gray fills and strokes, not for gray images
        // alone. In that mode, zero components of a DeviceCMYK colour leave the underlying ink
        // unchanged.
        if (fillIsBlack || strokeIsBlack)
            gs.setOverprintMode (1);
    }

    /**
     * Converts the RGB colors of this object to DeviceCMYK.
     *
     * @throws PDFException generic PDFError
     */
    public abstract void rgbToCMYK() throws PDFException;

    /**
     * Converts all non DeviceCMYK Spot-Colors to DeviceCMYK.
     *
     * @throws PDFException generic PDFException
     */
    public abstract void spotToCMYK() throws PDFException;

    /**
     * Returns the current ContentMarks.
     *
     * @return current ContentMarks
     */
    public Vector getContentMarks()
    {
        return contentMarks;
    }
}
