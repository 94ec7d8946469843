/*
 * Computes, for every object in an ObjectInformationCache, the trap contours between it and each
 * object painted before it, and records for each object index the traps that affect it. The
 * constructor builds one OneTrapInfo per index in ascending order. Each one first filters its
 * object as the upper one, then walks the lower indices. For each pair it drops the trap when the
 * overlap is hidden or clipped by an object in between, derives a TrapColor, creates a Trap and
 * adds it to the affecting lists of upper, and of lower when the trap spreads into it. The inner
 * class reads the outer cache, opaqueness and flags, so they must be set before the loop; the
 * cache is nulled afterwards.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.graphics.ACGraphics2D;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;

import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * contains info about the trap contours affecting each object 
 *
 */
public class TrapInfo {
  /**
   * contains the trap contours created for one upper object 
   *
   */
  protected class OneTrapInfo {
    /**
     * Traps whose upper object is this one, in the order the lower indices were visited; stays
     * null when no trap was created, so readers must check for null.
     */
    protected Vector traps;
    
    /**
     * calculates the traps between the given object and all objects below it
     * @param upper index of the object the traps are calculated for
     * @throws PDFException
     */
    public OneTrapInfo(int upper) throws PDFException {
      int lower;
      
      // Each early return leaves traps null, so the object gets no trap as the upper one, but
      // later objects still test it as their lower one.
      if (cache.hasNoBoundingBox(upper)) {
      	return; // objects that don't deliver a bounding box
      }
      
      // Size filter: a largest extent below Trap.COMPLEXITYLIMIT4 skips the object and sets the
      // static Trap.complexityLimit4reached flag.
      if (cache.getBoundingBoxes(upper).getLargestExtension() < Trap.COMPLEXITYLIMIT4) {
      	// Objects smaller than 2pt get no trap contour
        Trap.complexityLimit4reached = true;
      	return; // very small object - don't trap
      }

      if (cache.getXObject(upper) != null && cache.getXObject(upper).isForm()) {
        return; // form XObjects are not trapped
      }
      
      if (cache.isOverprinting(upper)) {
       return;
      }
      
      if (cache.isFill(upper) && cache.oneDimensionalPath(upper)) {
        return; // a fill without area
      }

      if (cache.isFill(upper)) {
        TextObject text = cache.getText(upper);
        if (text != null) {
          String s = text.getText().getString();
          // Only the exact single-space string is skipped; any other text goes on.
          if (s.equals(" ")) {
            return; // invisible space character
          }
        }
      }
            
      // a fill followed by a stroke of the same path or text
      if (cache.isFill(upper) && !cache.isStroke(upper) && cache.size() > upper + 1 && cache.isStroke(upper + 1) && ! cache.isFill(upper + 1)) {
        // When the next object is stroke-only and strokes exactly the same path (closepath
        // ignored), or the same text under the same clip, CTM and text matrix, the fill gets no
        // traps here. The pair is then handled through the stroke object, which the else branch
        // below marks as a stroked fill. The size check keeps upper + 1 inside the cache.
        ContentObject fill = cache.getObject(upper);
        ContentObject stroke = cache.getObject(upper + 1);
        if (fill instanceof PathObject && stroke instanceof PathObject) {
          PathObject p1 = (PathObject)fill;
          PathObject p2 = (PathObject)stroke;
          if (p1.getPath().equalsIgnoringClosepath(p2.getPath()) && p1.getCurrentClipAndCTM().equals(p2.getCurrentClipAndCTM())) {
            return;
          }
        } else if (fill instanceof TextObject && stroke instanceof TextObject) {
          TextObject t1 = (TextObject)fill;
          TextObject t2 = (TextObject)stroke;
          if (t1.getText().equals(t2.getText()) && t1.getCurrentClipAndCTM().equals(t2.getCurrentClipAndCTM())
            && t1.getGState().getTextMatrix().equals(t2.getGState().getTextMatrix())) {
            return;
          }          
        }
      } else if (cache.isStroke(upper) && ! cache.isFill(upper) && upper > 0 && cache.isFill(upper - 1) && ! cache.isStroke(upper - 1)) {
        ContentObject fill = cache.getObject(upper - 1);
        ContentObject stroke = cache.getObject(upper);
        if (fill instanceof PathObject && stroke instanceof PathObject) {
          PathObject p1 = (PathObject)fill;
          PathObject p2 = (PathObject)stroke;
          if (p1.getPath().equalsIgnoringClosepath(p2.getPath()) && p1.getCurrentClipAndCTM().equals(p2.getCurrentClipAndCTM())) {
            cache.setStrokedFill(upper);
          }
        } else if (fill instanceof TextObject && stroke instanceof TextObject) {
          TextObject t1 = (TextObject)fill;
          TextObject t2 = (TextObject)stroke;
          if (t1.getText().equals(t2.getText()) && t1.getCurrentClipAndCTM().equals(t2.getCurrentClipAndCTM())
            && t1.getGState().getTextMatrix().equals(t2.getGState().getTextMatrix())) {
            cache.setStrokedFill(upper);
          }          
        }
      }
      
      // Lower objects are visited in painting order from index 0 up to just below upper; every
      // filter below skips only this pair, never the whole upper object.
      for (lower = 0; lower < upper; lower++) {
        if (cache.getXObject(lower) != null && cache.getXObject(lower).isForm()) {
          continue; // form XObjects are not trapped
        } 

        if (cache.isPartOfColorBlend(upper) && cache.isPartOfColorBlend(lower)) {
          continue; // These will form a uniform color blend without traps.
        }

        if (!cache.intersecting(upper, lower)) {
          continue; // There won't be a matching trap contour!
        }

        // With indexUpper -1 no polygon matching is done: the pair is skipped only if the upper
        // object itself is a rectangle fill or image that hides the whole lower bounding box.
        if (covers(cache.getBoundingBox(lower), upper, -1)) {
          continue; // There won't be a matching trap contour!
        }

        if (cache.isFill(lower) && cache.oneDimensionalPath(lower)) {
          continue; // The lower object would not create a trap!
        }
        

        // The overlap of the two bounding-box sets is checked against every object painted between
        // lower and upper; when either set or the overlap is null this check is skipped and the
        // trap is attempted anyway.
        SetOfBoundingBoxes bbLower = cache.getBoundingBoxes(lower);
        SetOfBoundingBoxes bbUpper = cache.getBoundingBoxes(upper);
        
        if (bbLower != null && bbUpper != null) {
	        PDFRectangle overlap = bbLower.getIntersection(bbUpper);
	        if (overlap != null) {
	        	boolean covered = false;
	        	boolean cantClip = false;
	        	
	        	// Stops at the first intermediate object that either covers the whole overlap, or
	        	// whose own path reaches into the overlap rectangle so the trap cannot be clipped
	        	// against it. Objects usable as clips, or not intersecting both lower and upper,
	        	// are passed over; a non-path intermediate that gets this far sets cantClip.
	        	for (int intermediate = lower + 1; intermediate < upper; intermediate++) {
	        		// Passing upper turns on polygon matching, so an intermediate whose clip has
	        		// an inner subpath matching the upper object's outline counts as covering.
	        		covered = covers(overlap, intermediate, upper);
	        		if (covered) {
	        			break;
	        		}
	        		if (cache.applicableAsClip(intermediate)) {
	        			continue;
	        		}
	        		if (!cache.intersecting(intermediate, upper) || !cache.intersecting(intermediate, lower)) {
	        			continue;
	        		}
	        		PathObject po = cache.getPath(intermediate);
	        		if (po == null) {
	        			cantClip = true;
	        			break;
	        		} 
	        		FlatGState gsi = po.getGState();
	        		// Half the stroke width after CTM scaling is the tolerance, e.g. line width 2
	        		// under a scaling of 1.5 gives 1.5.
	        		double lw2 = gsi.getLineWidth() * gsi.getCTM().getScaling() / 2;
	        		
	        		boolean intersects = po.getPath().intersects(overlap.getLLX(), overlap.getLLY(), overlap.getWidth(), overlap.getHeight(), lw2);
	        		if (!intersects) {
	        			continue;
	        		}
	        		cantClip = true;
	        		break;
	        	}
	        	if (covered || cantClip) {
	        		continue; // There won't be a matching trap contour because overlap is covered/overwritten by object in between!
	        	}
	        }
        }
                
        // then we can assume that there will be a matching trap contour!
        TrapColor trapColor = calculateTrapColor(lower, upper);
        if (trapColor == null) {
          continue; // something very sensible spoke against a trap contour!
        }
        
        Trap trap = Trap.createTrap(cache, lower, upper, trapColor, false);
        if (trap == null) {
          continue; // something very sensible spoke against a trap contour!          
        }

        // The vector is created only when the first trap for this upper object is accepted.
        if (traps == null) {
          traps = new Vector();
        }
        traps.addElement(trap);
        // A trap that spreads into the lower object goes into the affecting lists of both lower
        // and upper; otherwise only into upper's list.
        if (trapColor.spreadIntoLower()) {
          addAffectingTrap(lower, trap);
          addAffectingTrap(upper, trap);
        } else {
          addAffectingTrap(upper, trap);
        }
      	System.err.println("  Created trap number " + trap.getTrapNumber());
      }
      
    }
    
    /**
     * Returns the outline of a path, image XObject or inline image as a flat x,y array, or null. A
     * path must be a single subpath: one moveto followed by linetos, or one appendRectangle. A
     * second subpath, a lineto before any point, a segment that crosses an earlier one, or any
     * other operator gives null. Images give their unit square mapped by their CTM; any other
     * object gives null.
     */
    private double[] getPolygonCorners(ContentObject contentObject) {
    	if (contentObject instanceof PathObject) {
      	PathObject pathObject = (PathObject)contentObject;
      	Path path = pathObject.getPath();
      	Vector pathElements = path.getPathElements();

      	// Paths with more elements than Trap.COMPLEXITYLIMIT5 set the static flag and are not
      	// matched at all.
      	if (pathElements.size() > Trap.COMPLEXITYLIMIT5) {
      		Trap.complexityLimit5reached = true;
      		return null;
      	}
      	// Eight doubles per element leave room for the four corners of an appendRectangle; moveto
      	// and lineto use two each, so the array is trimmed after the loop.
      	double[] corners = new double[pathElements.size() * 8];

      	int index = 0;
      	double startX = 0;
      	double startY = 0;
      	double x = 0;
      	double y = 0;
      	for (int j = 0; j < pathElements.size(); j++) {
      		PathElement pathElement = (PathElement)pathElements.get(j);
      		String pathElementName = pathElement.getName();
      		double[] dpoints = pathElement.getPoints();
      		if (pathElement.equals(PathElement.CLOSEPATH)) {
      			// The closing edge is tested only when the current point differs from the start,
      			// e.g. a path ending at (10,0) with start (0,0) adds the edge (10,0)-(0,0).
      			if (index > 0 && (x != startX || y != startY)) {
      		  	if (intersectsPreviousPathSegment(corners, 0, index / 2, x, y, startX, startY)) {
      		  		return null;
      		  	}
      			}
      		} else if (pathElementName.equals("moveto")) {
      			// A moveto after points were stored starts a second subpath, which this
      			// single-polygon form cannot hold.
      			if (index > 0) {
      				return null;
      			}
      			startX = x = dpoints[0];
      			startY = y = dpoints[1];
      			corners[index++] = x;
      			corners[index++] = y;
      		} else if (pathElementName.equals("lineto")) { 
      			if (index <= 0) {
      				return null;
      			}
	        x = dpoints[0];
	        y = dpoints[1];
      		// The new segment runs from the last stored corner to the new point and is tested
      		// against the segments stored so far.
      		double x0 = corners[index - 2];
      		double y0 = corners[index - 1];
      		if (intersectsPreviousPathSegment(corners, 0, index / 2, x0, y0, x, y)) {
      			return null;
      		}
      		corners[index++] = x;
      		corners[index++] = y;
      		} else if (pathElementName.equals("appendRectangle")) {
      			if (index > 0) {
      				return null;
      			}
            x = startX = dpoints[0];
            y = startY = dpoints[1];
            double w = dpoints[2];
            double h = dpoints[3];
            corners[index++] = x;
            corners[index++] = y;
            corners[index++] = x + w;
            corners[index++] = y;
        		corners[index++] = x + w;
        		corners[index++] = y + h;
        		corners[index++] = x;
        		corners[index++] = y + h;
      		} else {
      			return null;
      		}
      	}
      	// Only the filled part is kept, so the length is twice the number of corners.
      	double[] result = new double[index];
      	System.arraycopy(corners, 0, result, 0, index);
      	CTM ctm = pathObject.getCTM();
      	ctm.transform(result, 0);
      	
      	return result;
      } else if (contentObject instanceof XObject) {
      	XObject xobject = (XObject)contentObject;
      	if (!xobject.isImage()) {
      		return null;
      	}
      	CTM ctm = xobject.getCTM();
      	double[] corners = new double[8];
      	// An image fills the unit square of its own space, so (0,0), (0,1), (1,1) and (1,0) mapped
      	// by the image CTM give its outline on the page.
      	corners[0] = 0;
      	corners[1] = 0;
      	corners[2] = 0;
      	corners[3] = 1;
      	corners[4] = 1;
      	corners[5] = 1;
      	corners[6] = 1;
      	corners[7] = 0;
      	ctm.transform(corners, 0, 4);
      	return corners;
      } else if (contentObject instanceof InlineImageObject) {
      	InlineImageObject image = (InlineImageObject)contentObject;
      	CTM ctm = image.getCTM();
      	// Same unit-square outline as for image XObjects, mapped by the inline image's CTM.
      	double[] corners = new double[8];
      	corners[0] = 0;
      	corners[1] = 0;
      	corners[2] = 0;
      	corners[3] = 1;
      	corners[4] = 1;
      	corners[5] = 1;
      	corners[6] = 1;
      	corners[7] = 0;
      	ctm.transform(corners, 0, 4);
      	return corners;
      }
    	return null;
    }
    
    /**
     * Tolerance in points for comparing the corners of a clip subpath with the corners of the upper object.
     */
    double EPSILON_ISSUE_6107 = 0.01;
		/**
		 * Text group last seen by calculateTrapColor; since it belongs to this OneTrapInfo and
		 * upper is fixed, the group step there runs at most once per upper object.
		 */
		private TrapTextGroup lastTrapTextGroup;
    
    /**
     * True when the n1 points of corners1 from offset1 form the same closed polygon as all points
     * of corners2, within the tolerance on each coordinate, whatever vertex it starts at and in
     * either winding. It anchors on the first point of corners1 near corners2's first point, walks
     * forward with wrap-around, and if that fails, walks backward.
     */
    private boolean cornersMatch(double[] corners1, int offset1, int n1, double[] corners2) {
    // n counts doubles and n2 counts points; a different point count is never a match.
    int n = corners2.length;
    int n2 = n / 2;
    	if (n1 != n2) {
    		return false;
    	}
		if (n1 == 0) {
			// no corners to compare
			return true;
		}
    	double x, y;
    	int startPoint1 = -1;
  		x = corners2[0];
  		y = corners2[1];
  		
    	// Only the first point close to corners2[0..1] becomes the anchor; other close points are
    	// not tried.
    	for (int i = 0; i < n; i += 2) {
    		int index = offset1 + i;
      	if (Math.abs(corners1[index] - x) <= EPSILON_ISSUE_6107 && 
      			Math.abs(corners1[index + 1] - y) <= EPSILON_ISSUE_6107) {
      		startPoint1 = index;
      		break;
      	}
    	}

      if (startPoint1 < 0) {
      	return false;
      }

    	boolean match = true;

    	// Forward walk, e.g. corners2 = A B C D and corners1 = C D A B: the anchor A is at
    	// offset1+4, then offsets 6, 0 (8 wraps back by n) and 2 give B, C and D.
    	for (int i = 2; i < n; i += 2) {
    		int index = startPoint1 + i;
    		if (index >= offset1 + n) {
    			index -= n;
    		}
      	if (Math.abs(corners1[index] - corners2[i]) > EPSILON_ISSUE_6107 || 
      			Math.abs(corners1[index + 1] - corners2[i + 1]) > EPSILON_ISSUE_6107) {
      		match = false;
      		break;
      	}
    	}
    	if (match) {
    		return true;
    	}
    	// Backward walk for the opposite winding, e.g. corners1 = A D C B: the anchor is at
    	// offset1, then offsets 6 (−2 wraps up by n), 4 and 2 give B, C and D.
    	for (int i = 2; i < n; i += 2) {
    		int index = startPoint1 - i;
    		if (index < offset1) {
    			index += n;
    		}
      	if (Math.abs(corners1[index] - corners2[i]) > EPSILON_ISSUE_6107 || 
      			Math.abs(corners1[index + 1] - corners2[i + 1]) > EPSILON_ISSUE_6107) {
      		return false;
      	}
    	}
  		return true;
    }

    /**
     * True only if the object at index is a non-overprinting rectangle fill, or an image without a
     * mask, whose transformed outline holds all of areaToCover, and whose clip paths do not cut
     * into that area. A negative indexUpper turns off polygon matching, so any clip with a
     * second subpath then gives false. With it set, an inner clip subpath that matches that
     * object's outline gives true.
     */
    private boolean covers(PDFRectangle areaToCover, int index, int indexUpper) {
    	
      
    	// A null area is never covered.
    	if (areaToCover == null) {
    		return false;
    	}
    	
    	// Outline of the object at index, filled below as four corners in device space; any branch
    	// that cannot fill it returns false.
    	double[] cornersIntermediate = new double[8];
    	
    	if (cache.isFill(index)) {
      	PathObject po = cache.getPath(index);
      	if (po == null) {
      		return false;
      	}
      	if (!po.getPath().isRectangle()) {
      		return false;
      	}

      	if (cache.isOverprinting(index)) {
          return false;
        }

      	// The first path element's points are read as x, y, width and height and turned into the
      	// corners LL, UL, UR, LR.
      	PathElement rectangle = (PathElement)po.getPath().getPathElements().get(0);
      	double[] points = rectangle.getPoints();
      	double left = points[0];
      	double low = points[1];
      	double right = left + points [2];
      	double up = low + points[3];
      	cornersIntermediate[0] = left;
      	cornersIntermediate[1] = low;
      	cornersIntermediate[2] = left;
      	cornersIntermediate[3] = up;
      	cornersIntermediate[4] = right;
      	cornersIntermediate[5] = up;
      	cornersIntermediate[6] = right;
      	cornersIntermediate[7] = low;
      	
      	CTM ctmIntermediate = po.getGState().getCTM();
      	ctmIntermediate.transform(cornersIntermediate, 0, 4);
      	
      } else if (cache.getXObject(index) != null) {
      	XObject xobject = cache.getXObject(index);
      	if (!xobject.isImage()) {
      		return false;
      	}
      	if (cache.getImageMask(index) != null) {
      		return false; // individual handling for image mask colors
      	}
    	if (xobject.getXObject().get(PDFName.MASK) != null) {
    		return false; // images with masks cannot be trusted to reach out from corner to corner
    	}
      	if (cache.isOverprinting(index)) {
          return false; 
        }
      	CTM ctmIntermediate = xobject.getCTM();
      	cornersIntermediate[0] = 0;
      	cornersIntermediate[1] = 0;
      	cornersIntermediate[2] = 0;
      	cornersIntermediate[3] = 1;
      	cornersIntermediate[4] = 1;
      	cornersIntermediate[5] = 1;
      	cornersIntermediate[6] = 1;
      	cornersIntermediate[7] = 0;
      	ctmIntermediate.transform(cornersIntermediate, 0, 4);
      	
      } else if (cache.getObject(index) instanceof InlineImageObject) {
      	InlineImageObject image = (InlineImageObject)cache.getObject(index);
      	// Either the abbreviated or the full ImageMask key in the inline image dictionary rules it
      	// out.
      	if (image.get(InlineImage.IMAGEMASK) != null || image.get(PDFName.IMAGEMASK) != null) {
      		return false;
      	}
      	if (cache.isOverprinting(index)) {
          return false; 
        }
      	CTM ctmIntermediate = image.getCTM();
      	cornersIntermediate[0] = 0;
      	cornersIntermediate[1] = 0;
      	cornersIntermediate[2] = 0;
      	cornersIntermediate[3] = 1;
      	cornersIntermediate[4] = 1;
      	cornersIntermediate[5] = 1;
      	cornersIntermediate[6] = 1;
      	cornersIntermediate[7] = 0;
      	ctmIntermediate.transform(cornersIntermediate, 0, 4);
      } else {
      	return false;
      }

      // The outline is a rectangle mapped by a CTM, so it is convex, and having all four corners
      // of the area inside it means the whole area is inside.
      double x = areaToCover.getLLX();
      double y = areaToCover.getLLY();
      if (!ACGraphics2D.isInsideRectangle(x, y, cornersIntermediate)) {
      	return false;
      }

      y = areaToCover.getURY();
      if (!ACGraphics2D.isInsideRectangle(x, y, cornersIntermediate)) {
      	return false;
      }

      x = areaToCover.getURX();
      if (!ACGraphics2D.isInsideRectangle(x, y, cornersIntermediate)) {
      	return false;
      }

      y = areaToCover.getLLY();
      if (!ACGraphics2D.isInsideRectangle(x, y, cornersIntermediate)) {
      	return false;
      }

      // Even an outline that holds the area can be cut by the object's clip stack, so each clip
      // path is checked against the area as well.
      Vector clipAndCTM = cache.getObject(index).getGState().getCurrentClipAndCTM();
      
      // Needed only for polygon matching; stays null when indexUpper is negative or the upper
      // object has no simple outline, and any later subpath then gives false.
      double[] cornersUpper = null;
      if (indexUpper >= 0) {
        cornersUpper = getPolygonCorners(cache.getObject(indexUpper));
      }
      double[] polygonToCover = new double[8];
      polygonToCover[0] = areaToCover.getLLX();
      polygonToCover[1] = areaToCover.getLLY();
    	polygonToCover[2] = areaToCover.getLLX();
    	polygonToCover[3] = areaToCover.getURY();
    	polygonToCover[4] = areaToCover.getURX();
    	polygonToCover[5] = areaToCover.getURY();
    	polygonToCover[6] = areaToCover.getURX();
    	polygonToCover[7] = areaToCover.getLLY();
      
      // CTM entries in the clip stack are concatenated in order, so each clip path is mapped with
      // the CTM in force when it was set.
      CTM ctm = new CTM();
      boolean notCovered = false;
      for (int i = 0; i < clipAndCTM.size(); i++) {
      	Object o = clipAndCTM.get(i);
      	if (o instanceof CTM) {
          ctm.concat((CTM)o);
      	} else {
      		ClipObject clip = (ClipObject)o;
      		if (clip instanceof ClipPath) {
      			ClipPath cp = (ClipPath)clip;
      			Vector clipPathElements = cp.getPathElements();
      			
      			if (clipPathElements.size() > Trap.COMPLEXITYLIMIT5) {
      				Trap.complexityLimit5reached = true;
      				return false;
      			}
      			
      			int pathElementsSize = clipPathElements.size();
      		  
      			// All subpaths are stored back to back; indexSubpathSegmentStart marks where the
      			// current one begins, and firstSubpathSegmentLength holds the point count of the
      			// first.
      			double[] cornersClip = new double[pathElementsSize * 8];
      		  int cornersClipIndex = 0;
      		  double startX = 0;
      		  double startY = 0;
      		  // closed starts true, so a closepath with no lineto since the last closing is
      		  // ignored, and a new moveto or rectangle is accepted only after the previous subpath
      		  // was closed.
      		  boolean closed = true;
      		  x = 0;
      		  y = 0;
            int firstSubpathSegmentLength = 0;
            int indexSubpathSegmentStart = -1;
            int countSubpaths = 0;
      		  
      		  for (int j = 0; j < clipPathElements.size(); j++) {
      		  	PathElement pathElement = (PathElement)clipPathElements.get(j);
      		  	String pathElementName = pathElement.getName();
      		  	double[] dpoints = pathElement.getPoints();
      		  	if (pathElement.equals(PathElement.CLOSEPATH)) {
      		  		if (closed) {
      		  			continue;
      		  		}
                if (indexSubpathSegmentStart >= 0) {
                  if (x != startX || y != startY) {
                	// The closing edge back to the subpath start is tested against that subpath's
                	// own segments only.
                	int n = (cornersClipIndex - indexSubpathSegmentStart) / 2;
          		  	if (intersectsPreviousPathSegment(cornersClip, indexSubpathSegmentStart, n, x, y, startX, startY)) {
          		  		return false;
          		  	}
                  }
                  // Set once: the first subpath starts at 0, so its point count is
                  // cornersClipIndex / 2 when it first closes.
                  if (firstSubpathSegmentLength == 0) {
                  	firstSubpathSegmentLength = cornersClipIndex / 2;
                  }
                  countSubpaths++;
                }
                closed = true;
                // The first closed subpath must contain the whole area. A later one is an inner
                // part: it must lie inside the first, and if it matches the upper outline the
                // object counts as covering at once; otherwise notCovered is set, and the result
                // is false unless a later subpath matches.
                if (countSubpaths == 1) {
                	if (!ACGraphics2D.isInsidePolygon(cornersClip, 0, firstSubpathSegmentLength, polygonToCover, 0, polygonToCover.length / 2)) {
                		return false;
                	}
          		  } else if (countSubpaths > 1) {
          		  	if (cornersUpper == null) {
          		  		return false;
          		  	}
          		  	int n1 = firstSubpathSegmentLength;
          		  	int n2 = (cornersClipIndex - indexSubpathSegmentStart) / 2;
          		  	if (!ACGraphics2D.isInsidePolygon(cornersClip, 0, n1, cornersClip, indexSubpathSegmentStart, n2)) {
                  return false;
          		  	}
          		  	if (cornersMatch(cornersClip, indexSubpathSegmentStart, n2, cornersUpper)) {
                  System.err.println("Issue 6107: No trap needed (polygon).");
          		  		return true;
          		  	}
          		  	notCovered = true;
          		  }
      		  	} else if (pathElementName.equals("moveto")) {
      		  		if (!closed) {
          			return false;
          		}
                // Once a subpath has been closed, further subpaths are accepted only when upper
                // corners exist to match against.
                if (countSubpaths > 0 && cornersUpper == null) {
              return false;
            }
      		  	// The point is stored, mapped in place by the accumulated CTM and read back, so x,
      		  	// y and the start hold the mapped values used in every later test.
      		  	startX = x = dpoints[0];
      		  	startY = y = dpoints[1];
              indexSubpathSegmentStart = cornersClipIndex;
      		  	cornersClip[cornersClipIndex++] = x;
      		  	cornersClip[cornersClipIndex++] = y;
              ctm.transform(cornersClip, cornersClipIndex - 2);
              startX = x = cornersClip[cornersClipIndex - 2];
              startY = y = cornersClip[cornersClipIndex - 1];
      		  } else if (pathElementName.equals("lineto")) {
      		  	if (indexSubpathSegmentStart < 0) {
      		  		return false;
      		  	}
              if (countSubpaths > 0 && cornersUpper == null) {
                return false;
              }
              double x1 = dpoints[0];
              double y1 = dpoints[1];
              // n is the number of points already in the current subpath, so the new segment is
              // tested only against this subpath's segments.
              int n = (cornersClipIndex - indexSubpathSegmentStart) / 2;
      		  	cornersClip[cornersClipIndex] = x1;
      		  	cornersClip[cornersClipIndex + 1] = y1;
              ctm.transform(cornersClip, cornersClipIndex);
              x1 = cornersClip[cornersClipIndex];
              y1 = cornersClip[cornersClipIndex + 1];
      		  	if (intersectsPreviousPathSegment(cornersClip, indexSubpathSegmentStart, n, x, y, x1, y1)) {
      		  		return false;
      		  	}
      		  	x = x1;
      		  	y = y1;
      		  	// The index advances only after the crossing test, which returns false on a
      		  	// crossing.
      		  	cornersClipIndex += 2;
      		    closed = false;
      		  } else if (pathElementName.equals("appendRectangle")) {
      		  	if (!closed) {
      		  		return false;
      		  	}
              if (countSubpaths > 0 && cornersUpper == null) {
                return false;
              }
      		  	// A rectangle is a complete closed subpath of four mapped corners; it is counted
      		  	// and checked at once like a closepath, without a crossing test.
      		  	startX = x = dpoints[0];
      		  	startY = y = dpoints[1];
              indexSubpathSegmentStart = cornersClipIndex;
              double w = dpoints[2];
              double h = dpoints[3];
      		    cornersClip[cornersClipIndex++] = x;
      		    cornersClip[cornersClipIndex++] = y;
      		    cornersClip[cornersClipIndex++] = x + w;
      		    cornersClip[cornersClipIndex++] = y;
              cornersClip[cornersClipIndex++] = x + w;
              cornersClip[cornersClipIndex++] = y + h;
              cornersClip[cornersClipIndex++] = x;
              cornersClip[cornersClipIndex++] = y + h;
              ctm.transform(cornersClip, cornersClipIndex - 8, 4);
              startX = x = cornersClip[indexSubpathSegmentStart];
              startY = y = cornersClip[indexSubpathSegmentStart + 1];
            if (firstSubpathSegmentLength == 0) {
            	firstSubpathSegmentLength = cornersClipIndex / 2;
            }
            countSubpaths++;
            closed = true;
            if (countSubpaths == 1) {
            	if (!ACGraphics2D.isInsidePolygon(cornersClip, 0, firstSubpathSegmentLength, polygonToCover, 0, polygonToCover.length / 2)) {
        		    return false;
        	    }
      		    } else if (countSubpaths > 1) {
      		  	  if (cornersUpper == null) {
      		  		  return false;
      		  	  }
                if (!ACGraphics2D.isInsidePolygon(cornersClip, 0, firstSubpathSegmentLength, cornersClip, indexSubpathSegmentStart, 4)) {
                	return false;
                }
      		      if (cornersMatch(cornersClip, indexSubpathSegmentStart, 4, cornersUpper)) {
                System.err.println("Issue 6107: No trap needed (rectangle).");
      		  		  return true;
      		  	  }
      		  	  notCovered = true;
      		    }
            	
      		  } else {
      		  	return false;
      		  }
      		  }
      		} else {
      			return false;
      		}
      	}
      }
      
      // Here the area lies inside the outline and inside the first subpath of each clip path; it
      // is covered unless an inner subpath without a match set notCovered.
      return !notCovered;
    }
    
    
    /**
     * Chooses the colors a trap between lower and upper is made from, or returns null for no trap.
     * color1 is the lower color and color2 the upper color; the case chain below is tried in order
     * and the first matching case decides.
     */
    private TrapColor calculateTrapColor(int lower, int upper) throws PDFException {
      ContentObject lowerObject = cache.getObject(lower);
      ContentObject upperObject = cache.getObject(upper);
        
      FlatGState lowerGState = lowerObject.getGState();
      FlatGState upperGState = upperObject.getGState();

      if (!PDFName.NONE.equals(lowerGState.getSMask()) || !PDFName.NONE.equals(upperGState.getSMask())) {
        return null; // objects with a soft mask are not trapped
      } 
      
      PDFImageXObject lowerImageMask = cache.getImageMask(lower);
      ColorInfo lowerColorInfo = cache.getColorInfo(lower);
      
      boolean lowerIsFill = cache.isFill(lower);
      boolean lowerIsStroke = cache.isStroke(lower);
      
      PathObject upperPath = cache.getPath(upper);
      TextObject upperText = cache.getText(upper);
      PDFImageXObject upperImageMask = cache.getImageMask(upper);
      boolean upperIsFill = cache.isFill(upper);
      boolean upperIsStroke = cache.isStroke(upper);
      
      if (upperIsStroke && !upperIsFill && lowerIsStroke && !lowerIsFill) {
        return null; // There is no trap that would not be covered (perfectly) by any upper!
      }
      
      // Upper text, or an upper path when handlePathsLikeText is set, is passed to
      // TrapColor.Create as text-like.
      boolean handleUpperLikeText = (upperText != null) || (upperPath != null && handlePathsLikeText);
      PDFColor color1 = null;
      PDFColor color2 = null;
      // Stroke case: color1 is the lower fill color, else its stroke color, and stays null when
      // the lower object neither fills nor strokes, such as an image.
      if (upperIsStroke) {
          // The stroke color of the upper element is the trap contour (if any)
          if (lowerIsFill) {
            color1 = lowerGState.getFillColor();
          } else if (lowerIsStroke) {
            color1 = lowerGState.getStrokeColor();
          }
          color2 = upperGState.getStrokeColor();
      } else if (lowerIsFill && (upperIsFill || upperImageMask != null) && lowerColorInfo == null) {
        // Fill over a fill or image mask whose lower object has no ColorInfo: the two fill colors
        // are used as they are.
        color1 = lowerGState.getFillColor();
        color2 = upperGState.getFillColor();
      } else if (lowerIsStroke && (upperIsFill || upperImageMask != null)) {
        return null; // There is no trap covered (perfectly) by any upper!
      } else if (lowerImageMask != null) {
        return null; // individual handling for image mask lower colors 
      } else if (upperIsFill || upperImageMask != null) {
        // The fill color of the upper element is the trap contour (if any)
        color2 = upperGState.getFillColor();
        // With lower ColorInfo, a lower color is assumed over the upper bounding boxes only when
        // image trapping is on, the upper color is a spot or negative color, or the lower is a
        // shading, and only if the lower is much darker. Otherwise color1 stays null and only the
        // upper color is used below.
        if (lowerColorInfo != null){
          
        // calculate an assumed color of the lower object - if one of the following holds
          SetOfBoundingBoxes upperBBoxes = cache.getBoundingBoxes(upper);
        // Trapping of (parts of) Bitmaps is activated
        if (imageTrapping ||
        // The upper color is a separation, the lower is a shading or the upper color is negative
        color2.isSpot() || lowerColorInfo instanceof ShadingColorInfo ||
        TrapColor.isNegative(color2)) {
        // only if the lower is much darker
        if (lowerColorInfo.muchDarkerThan(color2, upperBBoxes)) {
          color1 = lowerColorInfo.getAssumed(upperBBoxes);                        
              if (color1 == null) {
                return null; // there is no good match - no trap!
              }
              // On the first upper object in a new text group,
              // TrapColor.lastNTTrapContourColorComponent is reset to 0 and TrapColor.Create runs
              // once on the group's assumed background over its whole bounding box and the group's
              // own color; its returned value is not kept here.
              TrapTextGroup trapTextGroup = cache.getTrapTextGroup(upper); 
              if (trapTextGroup != this.lastTrapTextGroup) {
                this.lastTrapTextGroup = trapTextGroup;
                if (trapTextGroup != null) {
                  SetOfBoundingBoxes setBBox = new SetOfBoundingBoxes(trapTextGroup.getBoundingBox());
                  PDFColor groupBackgroundColor = lowerColorInfo.getAssumed(setBBox);
                  PDFColor groupForegroundColor = trapTextGroup.getColor();
                  TrapColor.lastNTTrapContourColorComponent = 0;
                  TrapColor.Create(groupBackgroundColor, groupForegroundColor, opaqueness, handleUpperLikeText);
                }
              }
            }
          }
        }                        
      } else { // upper is invisible
        return null; // no trap because of invisible upper
      }               

      // With both colors a two-color trap is made. With only the upper color a one-color trap is
      // made; it spreads into the lower object when the upper is a stroke, and is dropped if it
      // makes no sense with the lower object.
      if (color1 != null && color2 != null) {
        return TrapColor.Create(color1, color2, opaqueness, handleUpperLikeText);
      } else if (color2 != null) {
        TrapColor trapColor = TrapColor.Create(color2, true); // SpreadIntoLower or default!        
        if (trapColor == null) {
            return null;
        }
        if (upperIsFill || upperImageMask != null) {
          // default - see above
        } else {
          trapColor.setSpreadIntoLower(true);
        }
        if (trapColor.makesNoSenseWithObject(lowerObject)) {
          return null;
        }
        return trapColor;
      }

      return null; // There is no trap not perfectly covered by upper!
    }
  }

	ObjectInformationCache cache;
  Opaqueness opaqueness;
  int size;
  /**
   * For each object index, the traps that affect it, created by addAffectingTrap; an entry is null
   * until its first trap and after freeAffectingTraps.
   */
  Vector[] affectingTraps;
  OneTrapInfo[] info;
  boolean imageTrapping;
  boolean handlePathsLikeText;
  
  /**
   * Computes all traps at once: every OneTrapInfo for indices 0 to cache.size() - 1 is built here,
   * so the fields it reads must be assigned before the loop.
   */
  public TrapInfo(ObjectInformationCache cache, Opaqueness opaqueness,
      boolean imageTrapping, boolean handlePathsLikeText) throws PDFException {
    this.cache = cache;
    this.opaqueness = opaqueness;
    this.imageTrapping = imageTrapping;
    this.handlePathsLikeText = handlePathsLikeText;

    size = cache.size();
    affectingTraps = new Vector[size];
    this.info = new OneTrapInfo[size];
    for (int i = 0; i < size; i++) {
      info[i] = new OneTrapInfo(i);
    }

    // The helpers of OneTrapInfo read cache, so they work only while this constructor runs.
    this.cache = null; // We just needed the cache for the constructors of the OneTrapInfos!
  }

  public int size() {
    return size;
  }

  /**
   * Returns null for an object that no trap affects, or after its list was freed.
   */
  public Vector getAffectingTraps(int idx) {
    return affectingTraps[idx];
  }
  
  public void freeAffectingTraps(int idx) {
    affectingTraps[idx] = null;
  }
  
  public void addAffectingTrap(int idx, Trap trap) {
    if (affectingTraps[idx] == null) {
      affectingTraps[idx] = new Vector();
    }
    affectingTraps[idx].addElement(trap);
  }
  
	/**
	 * True if the segment (x1,y1)-(x2,y2) crosses a lineto segment or a rectangle edge among the
	 * first count elements, tracking the current point through moveto and lineto. Other elements,
	 * such as closepath, are neither tested nor move the current point, so closing edges are not
	 * checked.
	 */
	private static boolean lineIntersectsPath(Vector pathElements, int count, double x1, double y1, double x2, double y2) {
  	double x = 0;
  	double y = 0;
  	
  	for (int i = 0; i < count; i++) {
  		PathElement pathElement = (PathElement)pathElements.get(i);
  		String pathElementName = pathElement.getName();
  		double[] dpoints = pathElement.getPoints();
  		if (pathElementName.equals("moveto")) {
  			x = dpoints[0];
  			y = dpoints[1];
  		} else if (pathElementName.equals("lineto")) { 
        double xl = dpoints[0];
        double yl = dpoints[1];
  			if (Line2D.linesIntersect(x, y, xl, yl, x1, y1, x2, y2)) {
  				return true;
  			}
  			x = xl;
  			y = yl;
  		} else if (pathElementName.equals("appendRectangle")) {
        x = dpoints[0];
        y = dpoints[1];
        double w = dpoints[2];
        double h = dpoints[3];
  			if (Line2D.linesIntersect(x, y, x + w, y, x1, y1, x2, y2)) {
  				return true;
  			}
  			if (Line2D.linesIntersect(x + w, y, x + w, y + h, x1, y1, x2, y2)) {
  				return true;
  			}
  			if (Line2D.linesIntersect(x + w, y + h, x, y + h, x1, y1, x2, y2)) {
  				return true;
  			}
  			if (Line2D.linesIntersect(x, y + h, x, y, x1, y1, x2, y2)) {
  				return true;
  			}
  		}
  	}
  	
  	return false;
  }
	

	/**
	 * Tests the segment (x1,y1)-(x2,y2) against the n - 1 segments between consecutive points
	 * stored from offset. For example, n = 3 at offset 0 gives endIndex 4 and tests P0-P1 and
	 * P1-P2; with fewer than two points there is no segment and the result is false.
	 */
	protected static boolean intersectsPreviousPathSegment(double[] corners, int offset, int n, double x1, double y1, double x2, double y2) {
		int endIndex = offset + n * 2 - 2;
		for (int i = offset; i < endIndex; i += 2) {
			double x3 = corners[i];
			double y3 = corners[i + 1];
			double x4 = corners[i + 2];
			double y4 = corners[i + 3];
      if (ACGraphics2D.intersectsLine(x1, y1, x2, y2, x3, y3, x4, y4)) {
  			return true;
  		}
		}
		return false;
	}
}
