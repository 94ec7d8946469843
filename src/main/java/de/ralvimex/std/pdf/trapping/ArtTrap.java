/*
 * Reads a PDF, rewrites each page's content sequence with traps added after the objects they
 * belong to, and writes the result. If trapping is switched off or the file is already marked as
 * trapped, it copies the input unchanged instead. Control runs main → doIt → doItReally →
 * trapContentSequence for each page. trapContentSequence calls prepareContentSequence to split and
 * simplify objects, builds an ObjectInformationCache and a TrapInfo, and passes each object
 * through prepareObject before appending its traps. Form XObjects are handled recursively with the
 * accumulated CTM. The point widths and the static Trap and TrapColor settings are shared by all
 * these steps, so doItReally must set them before any page is trapped.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.libartcom.CppsProtect;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.gstate.SimpleGStateAttribute;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Percentage;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class creates traps in a PDF file (see class Trap).
 */

public class ArtTrap
{
	/**
	 * The PDF input file name.
	 */
	protected String input = null;
	/**
	 * The PDF output file name.
	 */
	protected String output = "trapped.pdf";
	/**
	 * The desired trap width. If this is 0, no traps except for black overprint will be generated.
	 * Defaults to 0.25 point.
	 */
	protected Distance trapwidth = new Distance(0.25, DistanceUnit.POINT);
	
	/**
	 * If this is not 0, traps for negative text will be created. Defaults to 0.
	 */
	protected Distance negativeTextTrapwidth = new Distance(0.0, DistanceUnit.POINT);
	
	/**
	 * Enlarge (negative) text objects by this amount. Defaults to 0.
	 */
	protected Distance negativeTextEnlargement = new Distance(0.0, DistanceUnit.POINT);

	/**
	 * Make black linework overprinting. Defaults to false.
	 */
	protected Boolean overprintBlack = Boolean.FALSE;
	
	/**
	 * Also try to trap images. Defaults to false.
	 */
	protected Boolean imageTrapping = Boolean.FALSE;
	
	/**
	 * If {@link ArtTrap#negativeTextTrapwidth negativeTextTrapwidth} is not 0, ArtTrap will only
	 * create traps for negative text where black can be used as a contour giving color,
	 * and if the black part of the background color is at least as great as specified here.
	 */
	private Percentage negativeTextOnlyIfBlack = new Percentage(0.0, 0.0, 1.0);
	
	/**
	 * Trap width in points, set from trapwidth in doItReally and 0 until then. prepareObject uses
	 * it as the distance by which edges are cut or image masks are pulled in.
	 */
	private double trapwidthPoint;

	/**
	 * Negative text trap width in points, set in doItReally. Together with trapwidthPoint it
	 * decides whether trapContentSequence looks for traps at all.
	 */
	private double negativeTextTrapwidthPoint;

	/**
	 * Negative text enlargement in points, set in doItReally. When it is nonzero, prepareObject
	 * strokes unstroked negative text to widen it.
	 */
	private double negativeTextEnlargementPoint;

	/**
	 * Built from the document catalog at the start of each doItReally run and handed to every
	 * TrapInfo.
	 */
	Opaqueness opaqueness;

	/**
	 * We may need to prepare a content object in some ways before either trapping or just copying it to the output.
	 */

	private ContentObject prepareObject(ContentObject original, Vector traps) throws PDFException
	{
		// All later changes are made to the result of copy(), which is what gets returned, unless
		// an image mask replaces it.
		ContentObject copy=original.copy();

		// traps is null when no trap analysis was done. In that case only the negative text
		// enlargement below can change the copy.
		if(traps!=null)
		{
			// if we have to do transparentCopy()s, we mustn't do spreadInto()s:

			boolean shouldCutEdges=false;
			// shouldCutEdges records any transparent-copy trap, and mustNotCutEdges any other trap
			// that spreads into the lower object. Because of the else, a trap that is both only
			// sets shouldCutEdges.
			boolean mustNotCutEdges=false;
			
			for(int i=0; i<traps.size(); i++)
			{
				Trap trap=(Trap)traps.elementAt(i);
				
				if(trap.transparentCopy())
					shouldCutEdges=true;
				else
				if(trap.spreadIntoLower())
					mustNotCutEdges=true;
			}
			
			// Removal happens in place, so it also changes the vector that trapContentSequence
			// later passes to addToContent, and the dropped traps are never drawn. The index
			// advances only when nothing is removed, because a removal shifts the next element
			// down to i.
			if(shouldCutEdges && mustNotCutEdges)
			{
				// no transparentCopy traps when there are spreadInto traps:
				for(int i=0; i<traps.size(); ) // (No increment here!)
				{
					Trap trap=(Trap)traps.elementAt(i);
					if(trap.transparentCopy())
						traps.remove(i);
					else
						i++;
				}
			}

			// Edges are cut only when at least one transparent-copy trap remains and no
			// spread-into-lower trap exists. With an empty vector both flags are false, so nothing
			// is cut.
			boolean cutEdges=shouldCutEdges && !mustNotCutEdges;
			
			if(cutEdges && (copy instanceof PathObject || copy instanceof TextObject))
			{
				// Path and text objects are shrunk along their edges by the trap width.
				copy=Trap.cutEdges(copy, trapwidthPoint);
			}
			else
			if(cutEdges && copy instanceof XObject && ((XObject)copy).getXObject() instanceof PDFImageXObject)
			{
				ContentObject newmask=null;
				
				try
				{
					// The image mask is trapped with a negative width, so it is pulled inwards by
					// trapwidthPoint. Any Throwable is only reported as a warning, and the
					// unchanged copy is kept.
					newmask=Trap.trapImageMask((XObject)copy, -trapwidthPoint, null);
				}
				catch(Throwable t)
				{
					ErrorManager.showError("Problems while trying to trap an image mask: "+t.getMessage(), ErrorManager.WARNING, t);
					newmask=null;
				}
				
				// A non-null mask replaces the image object entirely and skips the enlargement
				// step below.
				if(newmask!=null)
					return newmask;
			}
			else
			if(copy instanceof TextObject)
			{
				TextObject text=(TextObject)copy;
				TextObject.TextDescriptor td=text.getDescriptor();

				if(!td.isStroke()) // not necessary for stroked text
				{
					// Look if we have to make a clipping path text object:
					boolean clipNeeded=false;

					// A clip is needed if at least one trap spreads into an upper object
					// containing text without being a transparent copy. The first match ends the
					// search.
					for(int i=0; i<traps.size(); i++)
					{
						Trap trap=(Trap)traps.elementAt(i);
						
						if(trap.spreadIntoUpper() && !trap.transparentCopy() && trap.containsText())
						{
							clipNeeded=true;
							break;
						}
					}

					if(clipNeeded)
					{
						// The filled glyphs are added to the clip first. The same object is then
						// turned into a thin stroke in its own fill color, with round caps and
						// joins and no overprint.
						text.addToClip(copy);

						// Now, make copy stroked:

						td.setStroke(true);
						td.setStrokeColor(td.getFillColor());
						td.setOverprintStroke(false);
						td.setLineCapStyle(LineCap.RoundCap);
						td.setLineJoin(LineJoin.RoundJoin);
						// This fixed width is divided by the CTM scaling so the width after
						// transformation does not depend on the text's own scaling. For example, a
						// scaling of 2 halves the width set in text space.
						double width=0.0073818897637795275;
						CTM ctm=text.getGState().getCTM();
						double scaling=ctm.getScaling();
						width/=scaling;
						td.setLineWidth(width);
					}
				}
			}
		}

		// enlarge negative text by stroking it with its fill color:

		if(negativeTextEnlargementPoint!=0
		 && copy instanceof TextObject
		)
		{
			// This step runs for every text object, whether or not it has traps. If the clip
			// branch above already made the text stroked, isStroke is true and no enlargement
			// happens.
			TextObject text=(TextObject)copy;
			TextObject.TextDescriptor td=text.getDescriptor();

			if(!td.isStroke()) // not necessary for stroked text
			{
				PDFColor color=td.getFillColor();
				
				// Only text whose fill color TrapColor classifies as negative is enlarged.
				if(TrapColor.isNegative(color))
				{
					CTM ctm=text.getCTM();
					// A scaling of zero skips the enlargement, which avoids dividing by zero.
					double scaling=ctm.getScaling();
					
					// Now, make copy stroked:
					if(scaling!=0)
					{
						// The point distance is converted to text space. Because the stroke is
						// centred on the outline, a width of twice the enlargement widens each
						// glyph by the enlargement on every side. With 0.5 pt and scaling 2,
						// enlargement is 0.25, the width is 0.5, and the outer half, 0.25 text
						// units, is 0.5 pt on the page.
						double enlargement=negativeTextEnlargementPoint/scaling;
						td.setStroke(true);
						td.setStrokeColor(color);
						// The stroke copies the fill's overprint setting, so the widened edge
						// prints the same way as the glyph interior.
						td.setOverprintStroke(td.getOverprintFill());
						td.setLineCapStyle(LineCap.RoundCap);
						td.setLineWidth(2*enlargement);
						// For consistent enlargement
						// on horizontal and vertical
						// parts of the text
						// we have to use the same
						// stroke width in both cases.
					}
				}
			}
		}

		return copy;
	}
	
	// ****************************************************************	

	private static boolean equal(double a, double b, double epsilon)
	{
		// The comparison is strict: values exactly epsilon apart count as different, and an
		// epsilon of 0 never matches.
		return (Math.abs(a - b) < epsilon);
	}

	/**
	 * Try to join 2 rectangles to a new rectangle. Returns null if they cannot be joined.
	 */
	protected static double[] tryToJoinRectangles(double[] rect1, double[] rect2, double epsilon)
	{
		// Rectangles are given as x, y, width, height, the layout appendRectangle uses.
		double x1 = rect1[0];
		double y1 = rect1[1];
		double w1 = rect1[2];
		double h1 = rect1[3]; 
		
		// A rectangle with positive width and negative height is rewritten from the opposite
		// corner, giving negative width and positive height over the same area. Other sign
		// combinations are kept as they are.
		if (w1 > 0 && h1 < 0)
		{
			x1 += w1;
			w1 = -w1;
			y1 += h1;
			h1 = -h1;
		}

		// The four corners are stored in drawing order, with the first repeated at index 8, so
		// edge k always runs from points[k..k+1] to points[k+2..k+3].
		double[] points1 = new double[10];
		points1[0] = x1;
		points1[1] = y1;
		points1[2] = x1 + w1;
		points1[3] = y1;
		points1[4] = x1 + w1;
		points1[5] = y1 + h1;
		points1[6] = x1;
		points1[7] = y1 + h1;
		points1[8] = x1;
		points1[9] = y1;

		double x2 = rect2[0];
		double y2 = rect2[1];
		double w2 = rect2[2];
		double h2 = rect2[3]; 

		if (w2 > 0 && h2 < 0)
		{
			x2 += w2;
			w2 = -w2;
			y2 += h2;
			h2 = -h2;
		}

		double[] points2 = new double[10];
		points2[0] = x2;
		points2[1] = y2;
		points2[2] = x2 + w2;
		points2[3] = y2;
		points2[4] = x2 + w2;
		points2[5] = y2 + h2;
		points2[6] = x2;
		points2[7] = y2 + h2;
		points2[8] = x2;
		points2[9] = y2;

		int edge1index = -1;
		int edge2index = -1;
		
		// Looks for an edge of rect1 that equals an edge of rect2 traversed in the opposite
		// direction, meaning a shared side. Setting i to 99 ends the outer loop after the inner
		// break, so the first match wins.
		for (int i = 0; i <= 6; i += 2)
		{
			for (int j = 0; j <= 6; j += 2)
			{
				if (equal(points1[i], points2[j + 2], epsilon) &&
				    equal(points1[i + 1], points2[j + 3], epsilon) &&
				    equal(points1[i + 2], points2[j], epsilon) &&
				    equal(points1[i + 3], points2[j + 1], epsilon))
				{
					edge1index = i;
					edge2index = j;
					i = 99;
					break;
				}
			}
		}
		
		// Without a shared edge, the method falls through to the final return null.
		if (edge1index >= 0 && edge2index >=0)
		{
			// Bounding extents of each rectangle are collected with an epsilon tolerance, so
			// nearly equal coordinates are treated consistently.
			double leftmost1 = points1[0];
			double leftmost2 = points2[0];
			double rightmost1 = points1[0];
			double rightmost2 = points2[0];
			double bottommost1 = points1[1];
			double bottommost2 = points2[1];
			double topmost1 = points1[1];
			double topmost2 = points2[1];
			
			for (int i = 2; i <= 6; i += 2)
			{
				if (points1[i] < (leftmost1 + epsilon))
					leftmost1 = points1[i];
				else if (points1[i] > (rightmost1 - epsilon))
					rightmost1 = points1[i];
				
				if (points2[i] < (leftmost2 + epsilon))
					leftmost2 = points2[i];
				else if (points2[i] > (rightmost2 - epsilon))
					rightmost2 = points2[i];

				if (points1[i+1] < (bottommost1 + epsilon))
					bottommost1 = points1[i+1];
				else if (points1[i+1] > (topmost1 - epsilon))
					topmost1 = points1[i+1];
				
				if (points2[i+1] < (bottommost2 + epsilon))
					bottommost2 = points2[i+1];
				else if (points2[i+1] > (topmost2 - epsilon))
					topmost2 = points2[i+1];
			}
			
			// Orientation comes from rect1's original signs. Mixed signs mean counter-clockwise,
			// and then the joined rectangle starts at its right edge with a negative width.
			boolean clockwise = true;
			if ((rect1[2] < 0 && rect1[3] > 0) || 
				(rect1[2] > 0 && rect1[3] < 0))
				clockwise = false;
			
			// Matching bottoms and tops mean the rectangles sit side by side. Example: [0,0,10,5]
			// and [10,0,5,5] share x=10, because rect1's edge at index 2 equals rect2's edge at
			// index 6 reversed. rightmost1 10 equals leftmost2 10, so the result is [0,0,15,5].
			if (equal(bottommost1, bottommost2, epsilon) && 
				equal(topmost1, topmost2, epsilon))
			{
				if (equal(rightmost1, leftmost2, epsilon) && rightmost1 < (rightmost2 + epsilon))
				{
					double[] newRect = new double[4];
					if (clockwise)
					{
						newRect[0] = leftmost1;
						newRect[2] = rightmost2 - leftmost1;
					}
					else
					{
						newRect[0] = rightmost2;
						newRect[2] = leftmost1 - rightmost2;
					}
					newRect[1] = bottommost1;
					newRect[3] = topmost1 - bottommost1;
					return newRect;
				}
				else if (equal(rightmost2, leftmost1, epsilon) && rightmost2 < (rightmost1 + epsilon))
				{
					double[] newRect = new double[4];
					if (clockwise)
					{
						newRect[0] = leftmost2;
						newRect[2] = rightmost1 - leftmost2;
					}
					else
					{
						newRect[0] = rightmost1;
						newRect[2] = leftmost2 - rightmost1;
					}
					newRect[1] = bottommost1;
					newRect[3] = topmost1 - bottommost1;
					return newRect;
				}
				else
					return null;
			}
			else if (equal(leftmost1, leftmost2, epsilon) && equal(rightmost1, rightmost2, epsilon))
			{
				if (equal(topmost1, bottommost2, epsilon) && topmost1 < (topmost2 + epsilon))
				{
					double[] newRect = new double[4];
					if (clockwise)
					{
						newRect[0] = leftmost1;
						newRect[2] = rightmost1 - leftmost1;
					}
					else
					{
						newRect[0] = rightmost1;
						newRect[2] = leftmost1 - rightmost1;
					}
					newRect[1] = bottommost1;
					newRect[3] = topmost2 - bottommost1;
					return newRect;
				}
				else if (equal(topmost2, bottommost1, epsilon) && topmost2 <= (topmost1 + epsilon))
				{
					double[] newRect = new double[4];
					if (clockwise)
					{
						newRect[0] = leftmost2;
						newRect[2] = rightmost2 - leftmost2;
					}
					else
					{
						newRect[0] = rightmost2;
						newRect[2] = leftmost2 - rightmost2;
					}
					newRect[1] = bottommost2;
					newRect[3] = topmost1 - bottommost2;
					return newRect;
				}
				else
					return null;
			}
			else
				return null;
		}
		
		return null;
	}

	/**
	 * If the path consists of two or three rectangles which can be joined to a single rectangle,
	 * changes the path accordingly.
	 */
	protected static PathObject tryToJoinPathElements(PathObject path, CTM parentCTM)
	{
		// Only paths made of two or three appendRectangle elements are considered; anything else
		// is returned unchanged. The given path object is modified in place and also returned.
		Path p = path.getPath();
		Vector elements = p.getPathElements();
		
		if (elements.size() > 1 && elements.size() <= 3)
		{
			for (int i = 0; i < elements.size(); i++)
			{
				PathElement e = (PathElement)elements.get(i);
				String name = e.getName();
				if (!name.equals("appendRectangle"))
				{
					return path;
				}
			}
			
			final CTM realCTM;
			
			// The tolerance has to reflect every transformation, so an enclosing form's CTM is
			// combined with the path's own CTM.
			if(parentCTM==null || parentCTM.isIdentity())
				realCTM=path.getCTM();
			else
			{
				realCTM=new CTM(parentCTM);
				realCTM.concat(path.getCTM());
			}
			
			// Dividing by the scaling keeps the tolerance fixed after transformation. With a
			// scaling of 2, for example, 0.0075 path units are allowed.
			double epsilon = 0.015 / realCTM.getScaling();
			
			double[] newRect = null;
			
			if (elements.size() == 2)
			{
				PathElement e1 = (PathElement)elements.get(0);
				PathElement e2 = (PathElement)elements.get(1);
				double[] rect1 = e1.getPoints();
				double[] rect2 = e2.getPoints();
				newRect = tryToJoinRectangles(rect1, rect2, epsilon);
			}
			else if (elements.size() == 3)
			{
				PathElement e1 = (PathElement)elements.get(0);
				PathElement e2 = (PathElement)elements.get(1);
				PathElement e3 = (PathElement)elements.get(2);
				double[] rect1 = e1.getPoints();
				double[] rect2 = e2.getPoints();
				double[] rect3 = e3.getPoints();
				
				// With three rectangles, one pair is joined first (1 and 2, else 1 and 3, else 2
				// and 3), and the remaining rectangle is then joined onto that result. If neither
				// join succeeds, newRect stays null.
				double[] newRectTmp = tryToJoinRectangles(rect1, rect2, epsilon);
				if (newRectTmp != null)
				{
					newRect = tryToJoinRectangles(newRectTmp, rect3, epsilon);
				}
				else
				{
					newRectTmp = tryToJoinRectangles(rect1, rect3, epsilon);
					if (newRectTmp != null)
					{
						newRect = tryToJoinRectangles(newRectTmp, rect2, epsilon);
					}
					else
					{
						newRectTmp = tryToJoinRectangles(rect2, rect3, epsilon);
						if (newRectTmp != null)
						{
							newRect = tryToJoinRectangles(newRectTmp, rect1, epsilon);
						}
					}
				}
			}

			// A successful join replaces all elements with one appendRectangle and logs the change
			// to standard error.
			if (newRect != null)
			{
				PathElement newPathElement = new PathElement("appendRectangle", newRect);
				Path newPath = new Path(1);
				newPath.addElement(newPathElement);
				System.err.println("Converting filled " + p + " to " + newPath);
				path.setPath(newPath);
			}
		}
		return path;
	}
	
	/**
	 * Before trapping, change some objects:<br>
	 * Add the "flatness" graphic state parameter to the contentObjectSequence.
	 * Split objects which have both fill and stroke into two objects.
	 */

	private ContentObjectSequence prepareContentSequence(ContentObjectSequence content, CTM parentCTM) throws PDFException
	{
		// The new sequence uses the same page resources as the input, so resource names in the
		// objects stay valid.
		ContentObjectSequence newContent=new ContentObjectSequence(content.getPageResources());

		for(int i=0; i<content.size(); i++)
		{
			ContentObject object=content.get(i);

			// Black overprint is applied before any split, so both halves of a split object get
			// it.
			if(overprintBlack)
				object.blackToOverprint(false);

			// Every object gets a flatness of 0 in its graphics state.
			object.getGState().setAttribute(new SimpleGStateAttribute("setFlatness", PDFInteger.ZERO));

			if(object instanceof PathObject)
			{
				PathObject path=(PathObject)object;

				if(path.isFill() && path.isStroke())
				{
					// Fill and stroke with different overprint settings are put into separate objects.
					
					FlatGState gs=object.getGState();

					// Only an overprinting fill combined with a non-overprinting stroke is split.
					// The original keeps just the fill and is added first, and a copy keeps just
					// the stroke and is added after it, so the stroke still paints over the fill.
					if(gs.getOverprintFill()
					   && !gs.getOverprintStroke()
					)
					{
						// Separate fill part of the path:
						
						PathObject fill=path;
						PathObject stroke=(PathObject)path.copy();
						fill.setStroke(false);
						stroke.setFill(false);
						newContent.add(fill);
						object=stroke;
					}
				}
				// After a split, path refers to the fill-only half, so its rectangles may be
				// joined as well.
				if(path.isFill() && !path.isStroke())
				{
					// Try to join rectangles
					tryToJoinPathElements(path, parentCTM);
				}
			}
			else
			if(object instanceof TextObject)
			{
				TextObject text=(TextObject)object;
				TextObject.TextDescriptor textD=text.getDescriptor();

				if (textD.isFill() && textD.isStroke())
				{
					FlatGState gs=object.getGState();

					// Text with both fill and stroke rendering is split in the same way.
					if(gs.getOverprintFill()
					   && !gs.getOverprintStroke()
					)
					{
						// Separate fill part of the text:
						
						TextObject fill=text;
						TextObject.TextDescriptor fillD=textD;
						TextObject stroke=(TextObject)text.copy();
						TextObject.TextDescriptor strokeD=stroke.getDescriptor();
						fillD.setStroke(false);
						strokeD.setFill(false);
						newContent.add(fill);
						object=stroke;
					}
				}
			}
			
			// Appends the current object, or the stroke half after a split.
			newContent.add(object);
		}

		return newContent;
	}
	
	/**
	 * Insert traps into contentObjectSequence (recursive, for form XObjects)
	 */
	
	private ContentObjectSequence trapContentSequence(ContentObjectSequence content, CTM parentCTM) throws PDFException
	{
		// Object indices below refer to the prepared sequence, which can be longer than the input
		// because of splits.
		content = prepareContentSequence(content, parentCTM);

		// Receives whatever the cache writes into it and is appended as the last element of the
		// result.
		ContentObjectSequence debugContent=new ContentObjectSequence(content.getPageResources());

		TrapInfo trapInfo=null;

		// Trap analysis runs only when a trap width or a negative text trap width is set.
		// Otherwise trapInfo stays null and objects are only prepared.
		if(trapwidthPoint!=0 || negativeTextTrapwidthPoint!=0)
		{
			System.err.println("Filling cache for content sequence with "+content.size()+" objects...");
			ObjectInformationCache cache=new ObjectInformationCache(content, debugContent);

			System.err.println("Looking for necessary traps...");
			if(cache!=null)
			{
				trapInfo=new TrapInfo(cache, opaqueness, imageTrapping, true);
			}
		}

		System.err.println("Creating trapped content sequence...");
		ContentObjectSequence result=new ContentObjectSequence(content.getPageResources());

		// Each object is prepared, appended, recursed into if it is a form, and then followed by
		// its traps, so the traps paint over the object they belong to.
		for(int i=0; i<content.size(); i++)
		{
			Vector affectingTraps=null;

			if(trapInfo!=null)
				affectingTraps=trapInfo.getAffectingTraps(i);

			ContentObject object=content.get(i);
			// prepareObject may remove entries from affectingTraps, which changes which traps are
			// added below.
			ContentObject copy=prepareObject(object, affectingTraps);

			result.add(copy);

			// Recursive processing of form XObjects:

			if(copy instanceof XObject)
			{
				XObject xObject=(XObject)copy;

				if(xObject.isForm())
				{
					XObject.FormXObjectDescriptor descriptor=
						(XObject.FormXObjectDescriptor)xObject.getDescriptorBean();

					ContentObjectSequence objects=descriptor.getContentSequence(content.getPageResources());

					// A form's content is trapped in the space of parentCTM combined with the
					// form's CTM. A null or identity parent means the form's CTM alone is used.
					final CTM ctm;
					
					if(parentCTM==null || parentCTM.isIdentity())
						ctm=xObject.getCTM();
					else
					{
						ctm=new CTM(parentCTM);
						ctm.concat(xObject.getCTM());
					}
					
					objects=trapContentSequence(objects, ctm);
					// The trapped form content is stored back on the copy's descriptor, and the
					// copy is what result holds.
					descriptor.setContentSequence(objects);
				}
			}

			// Trapping of current object:

			if(affectingTraps!=null)
				for(int j=0; j<affectingTraps.size(); j++)
				{
					Trap trap=(Trap)affectingTraps.get(j);
					// Each trap receives the result sequence and the index of the object it
					// belongs to.
					trap.addToContent(result, i);
				}

			// The traps for object i are released once they have been added.
			if(trapInfo!=null)
				trapInfo.freeAffectingTraps(i);
		}

		result.add(debugContent);

		return result;
	}

	// ****************************************************************

	/**
	 * Checks if the PDF has already been processed with ArtTrap.
	 * @throws PDFException
	 */
	public static boolean trappedByArtTrap(PDF pdf) throws PDFException
	{
		// Relies on the application info that doItReally adds after trapping.
		return (BeanDictionaryUtility.getApplicationInfo(pdf, ArtTrap.class)!=null);
	}

	/**
	 * Tries to add traps. If there is nothing to do or the file is already trapped, the input file
	 * is copied to the output file. Always returns true.
	 * @throws PDFException
	 */

	public boolean doIt() throws PDFException
	{
		// Check if we have a valid license and error out without a valid license:

		if(!CppsProtect.CheckPackage("ATRAP"))
		{
			// Without the license package, each option that needs it is reset and reported. If any
			// was set, an exception is thrown anyway, so the reset only matters to a caller that
			// reuses this instance. Plain trapping and black overprint go ahead without it.
			boolean error=false;
			
			if(!negativeTextTrapwidth.isZero())
			{
				System.err.println("Error: Missing license ATRAP. Please disable negative text trapping to continue.");
				negativeTextTrapwidth.setZero();
				negativeTextOnlyIfBlack.setValue(0);
				error=true;
			}
			
			if(!negativeTextEnlargement.isZero())
			{
				System.err.println("Error: Missing license ATRAP. Please disable negative text enlargement to continue.");
				negativeTextEnlargement.setZero();
				error=true;
			}

			if(imageTrapping)
			{
				System.err.println("Error: Missing license ATRAP. Please disable image trapping to continue.");
				imageTrapping=Boolean.FALSE;
				error=true;
			}

			if(error)
				throw new PDFException("Missing license ATRAP");
		}

		// Negative widths are treated as zero:
		
		if(trapwidth.getValue(DistanceUnit.POINT)<0)
			trapwidth.setZero();

		if(negativeTextTrapwidth.getValue(DistanceUnit.POINT)<0)
			negativeTextTrapwidth.setZero();

		if(negativeTextEnlargement.getValue(DistanceUnit.POINT)<0)
			negativeTextEnlargement.setZero();

		// Start trapping:

		boolean copyFile=false;

		// With every width zero and no black overprint, nothing would change, so the file is only
		// copied.
		if(trapwidth.isZero() && negativeTextTrapwidth.isZero() && negativeTextEnlargement.isZero() && !overprintBlack)
		{
			System.err.println("ArtTrap: Nothing to do.");
			copyFile=true;
		}
		else
		{
			// doItReally returns false for input already marked as trapped, which also leads to a
			// plain copy.
			copyFile=!doItReally();
		}

		if(copyFile)
		{
			ACFile inputFile=new ACFile(input);
			File outputFile=new File(output);
			// The copy is skipped when outputFile.equals(inputFile) holds. A copy failure is
			// rethrown as a PDFIOException.
			if(!outputFile.equals(inputFile))
			{
				System.err.println("ArtTrap: Just copying file.");
				try {
					inputFile.copyTo(outputFile);
				}
				catch(IOException e)
				{
					throw new PDFIOException("Failed to copy input file to output file.", e);
				}
			}
		}

		// Every path that does not throw returns true.
		return true;
	}
	
	public boolean doItReally() throws PDFException
	{
		long startTime=System.currentTimeMillis();

		PDF pdf=new PDF(input);

		// Files carrying this class's application info, or whose Trapped entry is True, are left
		// alone. Returning false tells doIt to copy them instead.
		if(BeanDictionaryUtility.getApplicationInfo(pdf, getClass())!=null)
		{
			System.err.println("ArtTrap: This file has already been trapped by ArtTrap: " + input);
			return false;
		}

		PDFInfoDictionary infoDict=pdf.getInfoDictionary();
		PDFName trapped=infoDict.getTrappedNormalized();
		
		if(trapped!=null && trapped.equals(PDFInfoDictionary.TRUE))
		{
			System.err.println("ArtTrap: This file has already been trapped by another trapping tool: " + input);
			return false;
		}

		PDFCatalog catalog=pdf.getCatalog();

		opaqueness=new Opaqueness(catalog);
		
		// Widths are converted to points once and kept in fields that prepareObject and
		// trapContentSequence read.
		trapwidthPoint=trapwidth.getValue(DistanceUnit.POINT);
		negativeTextTrapwidthPoint=negativeTextTrapwidth.getValue(DistanceUnit.POINT);
		negativeTextEnlargementPoint=negativeTextEnlargement.getValue(DistanceUnit.POINT);

		// Trap and TrapColor keep these settings in static state, which every trap created
		// afterwards in this process shares.
		Trap.setTrapwidth(trapwidthPoint);

		// Negative text traps start from the enlarged outline, so Trap receives the sum of both
		// widths. For example, a 0.3 pt trap width plus a 0.2 pt enlargement gives 0.5 pt.
		if(negativeTextTrapwidthPoint!=0)
			Trap.setNegativeTextTrapwidth(negativeTextTrapwidthPoint+negativeTextEnlargementPoint);

		TrapColor.setNegativeTextTrap(!negativeTextTrapwidth.isZero());
		TrapColor.setNegativeTextTrapColor(!negativeTextTrapwidth.isZero());
		TrapColor.setNegativeTextOnlyIfBlack(negativeTextOnlyIfBlack.getValue());

		// Pages are trapped one after another, and top-level page content starts with a null
		// parent CTM.
		Enumeration pages=pdf.getPages();
		
		int pageCount=1;
		
		while(pages.hasMoreElements())
		{
			System.err.println("ArtTrapping page "+(pageCount++));
			PDFPage page=(PDFPage)pages.nextElement();
			ContentObjectSequence content=page.getContentSequence();
			content=trapContentSequence(content, null);
			page.setContentSequence(content);
		}

		// These marks are written after trapping, and trappedByArtTrap and the Trapped check above
		// recognise them on a later run.
		pdf.setProducer("ArtTrap");

		BeanDictionaryUtility.addApplicationInfo(pdf, this, input);

		infoDict.setTrapped(PDFInfoDictionary.TRUE);

		// The document is normalised and written before it is closed. The elapsed time is printed
		// in seconds as a double.
		pdf.normalize(true);
		
		System.err.println("saving output file...");
		
		pdf.writeToFile(output);
		pdf.close();
		
		long endTime=System.currentTimeMillis();
		
		System.err.println("ready after "+(endTime-startTime)/1000.+" seconds.");

		// The complexity flags are static on Trap and set during trapping. They are only reported
		// here, after the output has been written.
		if(
			Trap.complexityLimit1reached
		    || Trap.complexityLimit2reached
		    || Trap.complexityLimit3reached
		    || Trap.complexityLimit4reached
		    || Trap.complexityLimit5reached
		)
		{
			System.err.println("Some complexety limit(s) where reached:");

			if(Trap.complexityLimit1reached)
				System.err.println("  Limit 1: Not creating traps consisting of more than 32objects.");
			
			if(Trap.complexityLimit2reached)
				System.err.println("  Limit 2: Not creating traps consisting of more than 10000 parts (e.G. path elements).");

			if(Trap.complexityLimit3reached)
				System.err.println("  Limit 3: Ignoring objects which overlap with more than 64 upstream objects.");

			if(Trap.complexityLimit4reached)
				System.err.println("  Limit 4: Ignoring objects smaller than 2.0 postscript point.");

			if(Trap.complexityLimit5reached)
				System.err.println("  Limit 5: Not analysing paths consisting of more than 64 path elements.");
			
			System.err.println("Without these limits the trapping process could run out of memory or would take extraordinary much time.");
		}
		
		return true;
	}

	// ****************************************************************
	
	public static void main(String[] args)
	{
		// The error manager is initialised before anything else in main.
		PDFAppErrorDisplayDevice.initErrorManager(args, "ArtTrap");

		LibArtCom.getInstance();

		ArtTrap instance=new ArtTrap();

		// Option names match the getter and setter pairs below, and parseOptions receives them
		// together with instance and args.
		CommandLineParser clp=new CommandLineParser();
		clp.setUsageText("This program adds so called traps to a PDF file to avoid ugly looking\n"+
			"artifacts caused by misregistration of printing plates.\n"
		);

		clp.put("input", "Name of the input file.", String.class);
		clp.put("output", "Name of the output file.", String.class);
		clp.put("imageTrapping", "Also try to use traps on images.", Boolean.class);
		clp.put("overprintBlack", "Make black linework overprinting.", Boolean.class);
		clp.put("trapwidth", "The width of the created traps.", Distance.class);
		clp.put("negativeTextTrapwidth", "If this is not 0, traps for negative text will be created.", Distance.class);
		clp.put("negativeTextEnlargement", "Enlarge negative text objects by this amount.", Distance.class);
		clp.put("negativeTextOnlyIfBlack", "If this is not 0, negative text traps will only be generated where black can be used as a contour giving color, and the black portion of the background color is at least this strong. The value has to be in the range from 0% to 100%.", Percentage.class);

		BeanCLParser.parseOptions(instance, args, clp);
		
		// Any Throwable from doIt is reported with FATAL_EXIT.
		try {
			instance.doIt();
		}
		catch(Throwable t)
		{
			ErrorManager.showError("ArtTrap failed: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
	}

	// ****************************************************************	
	public String getInput() {
		return input;
	}

	public void setInput(String pdfInput) {
		this.input = pdfInput;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public Distance getTrapwidth() {
		return trapwidth;
	}

	public void setTrapwidth(Distance trapwidth) {
		// The Distance is stored by reference, so when doIt calls setZero on it, the caller's
		// object changes too.
		this.trapwidth = trapwidth;
	}

	public Distance getNegativeTextTrapwidth()
	{
		return negativeTextTrapwidth;
	}

	public void setNegativeTextTrapwidth(Distance d)
	{
		this.negativeTextTrapwidth=d;
	}

	public Distance getNegativeTextEnlargement()
	{
		return negativeTextEnlargement;
	}

	public void setNegativeTextEnlargement(Distance d)
	{
		this.negativeTextEnlargement=d;
	}

	public Boolean getOverprintBlack() {
		return overprintBlack;
	}

	public void setOverprintBlack(Boolean overprintBlack) {
		this.overprintBlack = overprintBlack;
	}

	public Boolean getImageTrapping() {
		return imageTrapping;
	}

	public void setImageTrapping(Boolean imageTrapping) {
		this.imageTrapping = imageTrapping;
	}

	public Percentage getNegativeTextOnlyIfBlack()
	{
		return negativeTextOnlyIfBlack;
	}

	public void setNegativeTextOnlyIfBlack(Percentage negativeTextOnlyIfBlack) {
		// Stored by reference, so the caller's object is set to 0 when the license check in doIt
		// resets it.
		this.negativeTextOnlyIfBlack = negativeTextOnlyIfBlack;
	}
	
}
