package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGState;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFAbstractGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;
import java.util.Vector;

/**
* Used to create trapping objects
*/

public class TrapGraphics extends GObjectTreeGraphics
{

Distance trapwidth;
Boolean overprintBlack;

// Holds ObjectsToTrap

Vector objectsToTrap;


/**
* Constructor
*/

public TrapGraphics ()
throws PDFException
{
        // Set default values of 1 pt-trapwidth and no overprint black
        trapwidth = new Distance (1.0, DistanceUnit.POINT);
        overprintBlack = Boolean.FALSE;
}


/**
* Constructor
* @param trapwidth Parameter of trap
* @param overprintBlack Parameter of trap
*/

public TrapGraphics (Distance trapwidth, Boolean overprintBlack)
throws PDFException
{
        this.trapwidth = trapwidth;
        this.overprintBlack = overprintBlack;
}


/**
 * Puts the trap directly after obj in obj's parent group, or in the root composite if obj has
 * none. Throws if obj is not a local child of that group.
 */
private void insertTrap (PDFAbstractGObject obj,
                         Trap trap) throws PDFException
{
        PDFCompositeGObject group = obj.getParent ();
        if (group == null)
                group = composite;
        int index = group.indexOfLocal (obj);
        if (index == -1)
                throw new PDFException ("Internal error, index of object not " +
                                        "found: " + obj);
        // The trap must follow obj so that it is painted over obj.
        index ++;
        int size = group.sizeLocal ();
        if (index < size)
        {
                // Check old traps, always insert new trap behind existing traps
                for (PDFGraphicObject next = group.getLocal (index);
                     next != null && next instanceof Trap;
                     next = group.getLocal (index))
                {
                        // Stop at the end of the group so getLocal is never called with index
                        // equal to size.
                        index ++;
                        if (index == size)
                                break;
                }
        }
        // Example: for [A, obj, T1, T2, B] the index moves from 2 past T1 and T2 to 4, so traps
        // keep their creation order before B.
        group.insertElementAtLocal (trap, index);
}


/**
* Try to create trap between object of the document ("obj1")
* and object from trapping page ("obj2")
* @param obj1 PDFAbstractGObject of the document
* @param obj2 PDFAbstractGObject of the trapping page
*/

private void insertTrap (PDFAbstractGObject obj1,
                         PDFAbstractGObject obj2)
throws PDFException, CloneNotSupportedException
{
        GObjectTreeGState gState1 = obj1.getGState ();
        GObjectTreeGState gState2 = obj2.getGState ();
        CTM gState1CTM = gState1.getCTM ();
        CTM gState2CTM = gState2.getCTM ();

        // Calculate matrix of trap
        GObjectTreeGState trapGState = new GObjectTreeGState ();
        // The trap is inserted beside obj1, so its state inherits from obj1's state.
        trapGState.setParent (gState1);
        CTM trapCTM =  new CTM (gState1CTM);
        // Inverting obj1's CTM and combining it with obj2's CTM gives a matrix that, under obj1's
        // state, lands on obj2's coordinates.
        trapCTM.invert ();
        trapCTM.concat (gState2CTM);
        // The CTM is set only when it differs from the identity; otherwise the inherited one
        // stays.
        if (!trapCTM.isIdentity ())
                trapGState.setCTM (trapCTM);
        trapCTM = trapGState.getCTM ();

        // Calculate trapping width

        double minScaing_x = trapCTM.getScalingX ();
        double minScaing_y = trapCTM.getScalingY ();
        if (minScaing_x < 0.0)
                minScaing_x = -minScaing_x;
        if (minScaing_y < 0.0)
                minScaing_y = -minScaing_y;
        // A zero scale would divide by zero in the width below, so no trap is made.
        if (minScaing_x == 0.0 || minScaing_y == 0.0)
                // Trapping width too small
                return;
        // Converts the width from points into trap space using the mean absolute scale. Example: 1
        // pt with scales 2 and 4 gives 2 / 6 = 0.333 units.
        double localTrapwidth = (2.0 * trapwidth.getValue (DistanceUnit.POINT)) /
                                (minScaing_x + minScaing_y);


        // Determine PDFPths and PDFTextObjects
        // obj1
        PDFPath path1 = null;
        PDFTextGObject text1 = null;
        boolean obj1isfill = false;
        boolean obj1isstroke = false;
        // Only paths and text reach this method, because trapPath and trapText pass only those.
        if (obj1 instanceof PDFPath)
        {
                path1 = (PDFPath)obj1;
                obj1isfill = path1.isFill ();
                obj1isstroke = path1.isStroke ();
        }
        else if (obj1 instanceof PDFTextGObject)
        {
                text1 = (PDFTextGObject)obj1;
                obj1isfill = text1.isFill ();
                obj1isstroke = text1.isStroke ();
        }
        else
                throw new PDFException ("Internal error, unexpected type of " +
                                        "obj1: " + obj1);

        // obj2
        PDFPath path2 = null;
        PDFTextGObject text2 = null;
        boolean obj2isfill = false;
        boolean obj2isstroke = false;
        if (obj2 instanceof PDFPath)
        {
                path2 = (PDFPath)obj2;
                obj2isfill = path2.isFill ();
                obj2isstroke = path2.isStroke ();
        }
        else if (obj2 instanceof PDFTextGObject)
        {
                text2 = (PDFTextGObject)obj2;
                obj2isfill = text2.isFill ();
                obj2isstroke = text2.isStroke ();
        }
        else
                throw new PDFException ("Internal error, unexpected type of " +
                                        "obj2: " + obj2);


        // Create object to clip stroke with
        // (could be a TrapClipPath or a TrapClipText)

        boolean clip = obj1isfill;
        PDFAbstractGObject clipObj = null;
        TrapClipPath clipPath = null;
        TrapClipText clipText = null;
        // Only a filled obj1 gives an area to clip with; a stroke-only obj1 leaves the trap
        // unclipped.
        if (clip)
        {
                if (obj1 instanceof PDFPath)
                {
                        clipPath = new TrapClipPath ((PDFPath)obj1);
                        clipObj = clipPath;
                }
                else if (obj1 instanceof PDFTextGObject)
                {
                        clipText = new TrapClipText ((PDFTextGObject)obj1);
                        clipObj = clipText;
                }
                else
                        throw new PDFException ("Internal error, unexpected type of " +
                                                "obj1: " + obj1);
                // Transform clipping object
                // clipMatrix = trapCTM -1 * gState1CTM
                PDFMatrix transformation = new PDFMatrix (trapCTM);
                transformation.invert ();
                transformation.concat (gState1.getCTM ());
                if (clipObj instanceof PDFPath)
                        clipPath.transform (transformation);
                else if (clipObj instanceof PDFTextGObject)
                        // Do nothing, will be done with trapText
                        ;
                else
                        throw new PDFException ("Internal error, unexpected type of " +
                                                "clipObj: " + clipObj);
        }


        // Create object to trap with (could be a TrapStrokePath
        // or a TrapStrokeText)
        PDFAbstractGObject trapObj = null;
        TrapStrokePath trapPath = null;
        TrapStrokeText trapText = null;
        // obj2 is always copied as a stroke-only object that carries the trap colour.
        if (obj2 instanceof PDFPath)
        {
                trapPath = new TrapStrokePath ((PDFPath)obj2);
                trapObj = trapPath;
        }
        else if (obj2 instanceof PDFTextGObject)
        {
                trapText = new TrapStrokeText ((PDFTextGObject)obj2);
                trapObj = trapText;
        }
        else
                throw new PDFException ("Internal error, unexpected type of " +
                                        "obj2: " + obj1);

        // Now check several cases
        // First case: strokes of obj2 are drawn with fill or stroke colors
        // of obj1; only well looking trap colors are possible
        if (obj2isstroke)
        {
                // First case: obj2 is stroked. obj1's fill colour is used if obj1 is filled,
                // otherwise its stroke colour.
                PDFColor color1 = null;

                if (obj1isfill)
                        color1 = (PDFColor)gState1.fetchAttribute ("FillColor");
                else
                        color1 = (PDFColor)gState1.fetchAttribute ("StrokeColor");

                PDFColor color2 = (PDFColor)gState2.fetchAttribute ("StrokeColor");

                // A null result means no suitable trap colour, so no trap is made.
                TrapColor strokingColor = TrapColor.Create (color1, color2);
                if (strokingColor != null)
                {
                        // Trapping is possible
                        // Use the standard state
                        // Create trap
                        trapGState.setStrokeColor (strokingColor);
                        // Overprinting the stroke in mode 1 keeps the colour underneath from being
                        // knocked out.
                        trapGState.setOverPrintStroking (PDFBoolean.TRUE);
                        trapGState.setOverPrintMode (PDFInteger.ONE);
                        double lineWidth = gState2.getLineWidth ().getFloat ();
                        // The line is widened by the trap width on each side. Example: 0.5 plus 2
                        // × 0.333 gives about 1.167.
                        lineWidth += 2.0 * localTrapwidth;
                        trapGState.setLineWidth (new PDFReal (lineWidth));
                        Trap trap = new Trap (trapGState);
                        // The clip is added before the stroke so that it bounds the stroke.
                        if (clip)
                                trap.add (clipObj);
                        trap.add (trapObj);
                        insertTrap (obj1, trap);
                        // Late setup of text runs only after insertion, since TrapClipText reads
                        // its parent.
                        if (clipObj instanceof PDFTextGObject)
                                // Do some late initializations of the text
                                clipText.lateInitializations ();
                        if (trapObj instanceof PDFTextGObject)
                                // Do some late initializations of the text
                                trapText.lateInitializations ();
                }
        }
        else if (obj1isfill && obj2isfill)
                // Second case: fill and fill
        {
                // Second case: both objects are filled and obj2 is not stroked. The line is just
                // twice the trap width, so it reaches one trap width past the edge.
                PDFColor color1 = (PDFColor)gState1.fetchAttribute ("FillColor");
                PDFColor color2 = (PDFColor)gState2.fetchAttribute ("FillColor");

                TrapColor strokingColor = TrapColor.Create (color1, color2);
                if (strokingColor != null)
                {
                        // Trapping is possible
                        // Use the standard state
                        // Create trap
                        trapGState.setStrokeColor (strokingColor);
                        trapGState.setOverPrintStroking (PDFBoolean.TRUE);
                        trapGState.setOverPrintMode (PDFInteger.ONE);
                        trapGState.setLineWidth (new PDFReal (2.0 * localTrapwidth));
                        Trap trap = new Trap (trapGState);
                        // clipObj is never null here, because obj1isfill also set clip.
                        trap.add (clipObj);
                        trap.add (trapObj);
                        insertTrap (obj1, trap);
                        if (clipObj instanceof PDFTextGObject)
                                // Do some late initializations of the text
                                clipText.lateInitializations ();
                        if (trapObj instanceof PDFTextGObject)
                                // Do some late initializations of the text
                                trapText.lateInitializations ();
                }
        }

}


/**
* Try to create trap between object of the document ("obj1")
* and object from trapping page ("obj2")
* @param myObjectToTrap Object to trap
*/

private void doTrapping (ObjectToTrap myObjectToTrap) throws PDFException
{
        PDFAbstractGObject obj2 = myObjectToTrap.getObject ();
        PDFRectangle bbox2 = myObjectToTrap.getBoundingBox ();
        GObjectTreeGState gState2 = obj2.getGState ();

        // OP is stroke overprint and op is fill overprint.
        boolean OP = gState2.getOverPrintStroking ().getBoolean ();
        boolean op = gState2.getOverPrintFilling ().getBoolean ();

        // Is trapping necessary?
        if (objectsToTrap == null)
                // No, no elements
                return;

        if (bbox2 == null)
                // No, no bounding box, no Objects between
                return;

        // Simple QuickChecks: not both overprinting
        if (obj2 instanceof PDFPath)
        {
                PDFPath path2 = (PDFPath)obj2;
                // Nothing is done when each painted part of obj2 already overprints, or when obj2
                // is not painted at all.
                if ((!path2.isStroke () ||
                     OP) &&
                    (!path2.isFill () ||
                     op))
                        // Nothing to do
                        return;
        }
        if (obj2 instanceof PDFTextGObject)
        {
                PDFTextGObject text2 = (PDFTextGObject)obj2;
                if ((!text2.isStroke () ||
                     OP) &&
                    (!text2.isFill () ||
                     op))
                        // Nothing to do
                        return;
        }

        // Check against all Objects in objectsToTrap
        Enumeration objs = objectsToTrap.elements ();
        while (objs.hasMoreElements ())
        {
                ObjectToTrap anObjectToTrap = (ObjectToTrap)objs.nextElement ();

                PDFRectangle bbox1 = anObjectToTrap.getBoundingBox ();

                // Only pairs with intersecting boxes are tried; earlier objects without a box are
                // skipped.
                if (bbox1 != null &&
                    PDFRectangle.intersected (bbox1, bbox2))
                {
                        try
                        {
                                PDFAbstractGObject obj1 = anObjectToTrap.getObject ();
                                insertTrap (obj1, obj2);
                        }
                        catch (CloneNotSupportedException ex)
                        {
                                // The clone failure is rethrown as a PDFException that keeps the
                                // original exception.
                                PDFException e = new PDFException (ex.getMessage ());
                                e.addOriginalException (ex);
                                throw e;
                        }
                }
        }
}


/**
* Do the trapping
*/

private void trapObject (PDFAbstractGObject obj)
throws PDFException
{
        // Trapping runs before the object is added, so it never pairs with itself. Each pair is
        // tried once, with the earlier object as obj1 and the new one as obj2.
        ObjectToTrap newObjectToTrap = new ObjectToTrap (obj);
        // Look which Objects of objectsToTrap can be created
        doTrapping (newObjectToTrap);
        // Add the new object to objects to trap...
        if (objectsToTrap == null)
                // Create Vector if necessary
                objectsToTrap = new Vector ();
        objectsToTrap.addElement (newObjectToTrap);
}


/**
* Do the trapping
*/

private void trapPath (PDFPath path)
throws PDFException
{
        // Paths that are neither filled nor stroked, such as clip-only paths, are not trapped.
        if (path.isFill () || path.isStroke ())
                trapObject (path);
}


/**
* Do the trapping
*/

private void trapText (PDFTextGObject text)
throws PDFException
{
        TextRenderingMode mode = text.getTextRenderingMode ();

        // Only painting modes without clipping are trapped; invisible and clip modes are ignored.
        if (mode == TextRenderingMode.Fill ||
            mode == TextRenderingMode.Stroke ||
            mode == TextRenderingMode.FillStroke)
                trapObject (text);
}


/**
* Do the trapping
*/

private void trapIt (PDFCompositeGObject comp)
throws PDFException
{
        // First collect all graphic objects, then trap them

        Vector objects = new Vector ();

        // Children are collected first because trapping inserts Traps into comp, which shifts
        // indices and the size during iteration.
        for (int i = 0; i < comp.sizeLocal (); i ++)
        {
                PDFGraphicObject gobj = comp.getLocal (i);
                if (gobj instanceof PDFCompositeGObject)
                        if (!(gobj instanceof Trap))
                                // Do NOT do trapping on traps
                                objects.addElement (gobj);
                        else
                                ;
                else if (gobj instanceof PDFPath)
                        objects.addElement (gobj);
                else if (gobj instanceof PDFTextGObject)
                        objects.addElement (gobj);
        }
        for (int i = 0; i < objects.size (); i ++)
        {
                Object gobj = objects.elementAt (i);
                // Nested groups share objectsToTrap, so their objects trap against every earlier
                // object on the page.
                if (gobj instanceof PDFCompositeGObject)
                        trapIt ((PDFCompositeGObject)gobj);
                else if (gobj instanceof PDFPath)
                        trapPath ((PDFPath)gobj);
                else if (gobj instanceof PDFTextGObject)
                        trapText ((PDFTextGObject)gobj);
        }
}


/**
* Do the trapping
*/

public void trapIt ()
throws PDFException
{
        // Create all traps of the PDF
        trapIt (composite);
}

}
