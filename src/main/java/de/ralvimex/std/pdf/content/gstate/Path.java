package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

public class Path {
    Vector pathElements;

    public Path(int initialCapacity) {
        this.pathElements = new Vector(initialCapacity);
    }

    public Path() {
        this.pathElements = new Vector(5);
    }

    /**
     * Builds a closed outline through the four corners, starting at the lower left and following
     * the order of the rectangle's coordinates.
     */
    public Path(PDFRectangle rect) {
        this.pathElements = new Vector(5);

        double llx = rect.getLowerLeftX().getDouble();
        double lly = rect.getLowerLeftY().getDouble();
        double urx = rect.getUpperRightX().getDouble();
        double ury = rect.getUpperRightY().getDouble();

        addElement(new PathElement(PathElement.moveto, llx, lly));
        addElement(new PathElement(PathElement.lineto, urx, lly));
        addElement(new PathElement(PathElement.lineto, urx, ury));
        addElement(new PathElement(PathElement.lineto, llx, ury));
        addElement(PathElement.CLOSEPATH);
    }

    public Path copy() {
        // Copies each element, so transforming the copy leaves this path unchanged.
        Path result = new Path(size());
        PathElement element;

        for (Enumeration elements = pathElements.elements(); elements.hasMoreElements();) {
            element = (PathElement) elements.nextElement();
            result.addElement(element.copy());

        }

        return result;

    }

    public void addElement(PathElement element) {
        pathElements.addElement(element);
    }

    public void paint(PDFGenericGraphics g) throws PDFException {
        Enumeration elements;
        PathElement element;

        elements = pathElements.elements();

        while (elements.hasMoreElements()) {
            element = (PathElement) elements.nextElement();
            element.paint(g);
        }
    }

    /**
     * Determines the bounding box of this graphic element. This is neccessary for the annotations and polygons. Annotations
     * wrap a familar rectangle. So we have to know the upper left and the lower right corner. That is, first we have to
     * traverse the path and compute the point with min x & y and the point with max. x & y.
     *
     * @return the bounding box of this graphic element, or null if the path is empty
     */

    public PDFRectangle getBoundingBox() {
        double xMin, xMax, yMin, yMax;

        if (isEmpty()) {
            return null;
        }

        // Seeds an inverted box so the first real coordinate replaces both the minimum and the
        // maximum. Curve control points also extend the box.
        xMin = Double.MAX_VALUE;
        xMax = -Double.MAX_VALUE;
        yMin = Double.MAX_VALUE;
        yMax = -Double.MAX_VALUE;

        PDFRectangle result = new PDFRectangle(new PDFReal[] { new PDFReal(xMin), new PDFReal(yMin),
                new PDFReal(xMax), new PDFReal(yMax) });

        for (Enumeration elements = pathElements.elements(); elements.hasMoreElements();) {
            PathElement element = (PathElement) elements.nextElement();
            result = element.extendBBox(result);
        }

        return result;
    }


    /**
     * Variation of getBoundingBox: the path may have an arbitrary shape: this method will return several bounding boxes to fit the shape
     */
    public SetOfBoundingBoxes getBoundingBoxes() {
        // Produces one box per subpath. A subpath ends at a moveto, a closePath or a rectangle,
        // and each rectangle adds its own box. For example, moveto 0 0, lineto 10 0, moveto 20 20,
        // lineto 30 25 gives [0 0 10 0] and [20 20 30 25]. An empty path gives an empty set.
        SetOfBoundingBoxes boxes = new SetOfBoundingBoxes();

        // Will be used to register minX, minY, maxX, maxY per moveto.
        double[] box = new double[4];
        // Insert dummy values
        box[1] = box[0] = Double.MAX_VALUE;
        box[3] = box[2] = -Double.MAX_VALUE;

        boolean valid = false;

        for (Enumeration elements = pathElements.elements(); elements.hasMoreElements();) {
            PathElement element = (PathElement) elements.nextElement();
            double[] dpoints;

            String name = element.getName();

            // With no open box, nothing is added, so consecutive closePath elements add no
            // duplicate boxes.
            if (name.equals(PathElement.closePath)) {
                if (valid) {
                    // A new sub path starts, add current box to the set and reinsert dummy values.
                    boxes.addBox(box[0], box[1], box[2], box[3]);
                    box[1] = box[0] = Double.MAX_VALUE;
                    box[3] = box[2] = -Double.MAX_VALUE;
                    valid = false;
                }
            } else if (name.equals(PathElement.appendRectangle)) {
                // do the rect now
                if (valid) {
                    // A rectangle always results in a new box
                    // and a new sub path starts, add current box to the set and reinsert dummy values.
                    boxes.addBox(box[0], box[1], box[2], box[3]);
                    box[1] = box[0] = Double.MAX_VALUE;
                    box[3] = box[2] = -Double.MAX_VALUE;
                    valid = false;
                }
                dpoints = element.getPoints();
                // a rectangle always results in a stand alone new bbox.
                boxes.addBox(dpoints[0], dpoints[1],
                        dpoints[0] + dpoints[2],
                        dpoints[1] + dpoints[3]);
            } else if (name.equals(PathElement.moveto)) {
                // After a closePath, valid is false, so the box already added there is not added a
                // second time.
                if (valid) {
                    // A new sub path starts, add current box to the set.
                    boxes.addBox(box[0], box[1], box[2], box[3]);
                }
                // start a new box
                dpoints = element.getPoints();
                // init box with first run
                box[0] = box[2] = dpoints[0];
                box[1] = box[3] = dpoints[1];
                valid = true;
            } else {
                // any command but moveto means grouwing bounding box
                dpoints = element.getPoints();
                for (int i = 0; i < dpoints.length; i += 2) {
                    double x = dpoints[i];
                    double y = dpoints[i + 1];
                    if (x < box[0]) { box[0] = x; } // minX
                    if (x > box[2]) { box[2] = x; } // maxX
                    if (y < box[1]) { box[1] = y; } // minY
                    if (y > box[3]) { box[3] = y; } // maxY
                }
                valid = true;
            }
        }

        if (valid) {
            // add current bbox
            boxes.addBox(box[0], box[1], box[2], box[3]);
        }
        return boxes;
    }


    public boolean intersects(double x, double y, double w, double h, double epsilon) {
        if (isEmpty()) {
            return false;
        }
        // Negative extents are flipped so the search rectangle is anchored at its low corner; e.g.
        // x=10, w=-4 becomes x=6, w=4.
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        // Epsilon widens the search rectangle on every side; e.g. x=10, w=5, epsilon=1 gives x=9,
        // w=7.
        if (epsilon != 0) {
            x -= epsilon;
            y -= epsilon;
            w += (2.0 * epsilon);
            h += (2.0 * epsilon);
        }

        double startX = Double.NaN;
        double startY = Double.NaN;
        double lastX = Double.NaN;
        double lastY = Double.NaN;

        // Tracks the current point as a content stream would. It stays NaN until the first moveto
        // or rectangle, so curves and closePath elements before that are skipped.
        for (Enumeration elements = pathElements.elements(); elements.hasMoreElements();) {
            PathElement element = (PathElement) elements.nextElement();
            String name = element.getName();

            // Tests the closing segment back to the subpath start, then makes that start the
            // current point.
            if (name.equals(PathElement.closePath)) {
                if (!Double.isNaN(startX)) {
                    Line2D.Double line = new Line2D.Double(lastX, lastY, startX, startY);
                    if (line.intersects(x, y, w, h)) {
                        return true;
                    }
                }
                lastX = startX;
                lastY = startY;
            } else if (name.equals(PathElement.appendRectangle)) {
                double[] dpoints = element.getPoints();
                double rx = dpoints[0];
                double ry = dpoints[1];
                double rw = dpoints[2];
                double rh = dpoints[3];

                if (rw < 0) {
                    rx += rw;
                    rw = -rw;
                }

                if (rh < 0) {
                    ry += rh;
                    rh = -rh;
                }

                Rectangle2D.Double rect = new Rectangle2D.Double(rx, ry, rw, rh);
                if (rect.intersects(x, y, w, h)) {
                    return true;
                }
                // After a rectangle, the current point is the rectangle's origin as given, not the
                // normalized corner.
                lastX = startX = dpoints[0];
                lastY = startY = dpoints[1];
            } else if (name.equals(PathElement.moveto)) {
                double[] dpoints = element.getPoints();
                lastX = startX = dpoints[0];
                lastY = startY = dpoints[1];
            } else if (name.equals(PathElement.lineto)) {
                double[] dpoints = element.getPoints();

                if (dpoints.length >= 2 && !Double.isNaN(lastX)) {
                    Line2D.Double line = new Line2D.Double(lastX, lastY, dpoints[0], dpoints[1]);
                    if (line.intersects(x, y, w, h)) {
                        return true;
                    }
                    lastX = dpoints[0];
                    lastY = dpoints[1];
                }
            } else if (name.equals(PathElement.curveto)) {
                double[] dpoints = element.getPoints();

                // An element with fewer than six values is skipped and leaves the current point
                // unchanged.
                if (dpoints.length >= 6 && !Double.isNaN(lastX)) {
                    CubicCurve2D.Double curve = new CubicCurve2D.Double(lastX, lastY, dpoints[0],
                            dpoints[1], dpoints[2], dpoints[3], dpoints[4], dpoints[5]);
                    if (curve.intersects(x, y, w, h)) {
                        return true;
                    }
                    lastX = dpoints[4];
                    lastY = dpoints[5];
                }
            } else if (name.equals("curveToWithoutControllpoint1")) {
                double[] dpoints = element.getPoints();

                if (dpoints.length >= 4 && !Double.isNaN(lastX)) {
                    // The first control point is the current point itself.
                    CubicCurve2D.Double curve = new CubicCurve2D.Double(lastX, lastY,
                            lastX, lastY, dpoints[0], dpoints[1],
                            dpoints[2], dpoints[3]);

                    if (curve.intersects(x, y, w, h)) {
                        return true;
                    }

                    lastX = dpoints[2];
                    lastY = dpoints[3];
                }
            } else if (name.equals("curveToWithoutControllpoint2")) {
                double[] dpoints = element.getPoints();

                if (dpoints.length >= 4 && !Double.isNaN(lastX)) {
                    // The second control point is the end point itself.
                    CubicCurve2D.Double curve = new CubicCurve2D.Double(lastX, lastY, dpoints[0],
                            dpoints[1], dpoints[2], dpoints[3],
                            dpoints[2], dpoints[3]);

                    if (curve.intersects(x, y, w, h)) {
                        return true;
                    }

                    lastX = dpoints[2];
                    lastY = dpoints[3];
                }
            }
        }

        return false;
    }

    public boolean equals(Object obj) {
        PathElement element, otherElement;
        Path other;

        if (!(obj instanceof Path)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        other = (Path) obj;
        if (pathElements.size() != other.pathElements.size()) {
            return false;
        }

        for (int i = 0; i < pathElements.size(); i++) {
            element = (PathElement) pathElements.elementAt(i);
            otherElement = (PathElement) other.pathElements.elementAt(i);

            if (!element.equals(otherElement)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares this Path to another one, but ignores a closePath element. That is, if the last element of one path is a
     * closePath element and the other path has one element less, but is otherwise equal to the first one, both paths
     * are equal.
     */
    public boolean equalsIgnoringClosepath(Path other) {

        if (this == other) {
            return true;
        }

        int size = pathElements.size();
        int otherSize = other.pathElements.size();

        // Only one trailing closePath on the longer path is ignored, and paths of equal length
        // must match element by element. [moveto, lineto] equals [moveto, lineto, closePath] but
        // not [moveto, lineto, closePath, closePath].
        if (size < otherSize) {
            // this has lower complexity -> decrease number of evaluated elements
            // other must contain a close path element at the end
            if (size + 1 != otherSize) {
                return false;
            } else {
                PathElement otherElement = (PathElement) other.pathElements.elementAt(size);
                if (!otherElement.equals(PathElement.CLOSEPATH)) {
                    return false;
                }
            }
        } else if (size > otherSize) {
            // other has lower complexity -> decrease number of evaluated elements.
            // this must contain a close path element at the end
            if (size == otherSize + 1) {
                PathElement element = (PathElement) pathElements.elementAt(otherSize);
                if (!element.equals(PathElement.CLOSEPATH)) {
                    return false;
                }
                // Compares only the elements both paths share.
                size = otherSize;
            } else {
                return false;
            }
        }

        PathElement element, otherElement;

        for (int i = 0; i < size; i++) {
            element = (PathElement) pathElements.elementAt(i);
            otherElement = (PathElement) other.pathElements.elementAt(i);

            if (!element.equals(otherElement)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determines if this path consists only of moveto elements each followed by at most one lineto element, and
     * closePath elements.
     */
    public boolean oneDimensionalPath() {
        // The lineto flag resets at each moveto. moveto lineto moveto lineto gives true, but
        // moveto lineto lineto gives false, as does any curve or rectangle. An empty path gives
        // true.
        Enumeration elements = pathElements.elements();
        boolean lineto = false;

        while (elements.hasMoreElements()) {
            String elementName = ((PathElement) elements.nextElement()).getName();
            if (elementName.equals(PathElement.moveto)) {
                lineto = false;
            } else if (elementName.equals(PathElement.lineto)) {
                if (!lineto) {
                    lineto = true;
                } else {
                    return false;
                }
            } else if (!elementName.equals(PathElement.closePath)) {
                return false;
            }
        }

        return true;
    }

    /**
     * get the starting point: the points of the last moveto element, or null if there is none
     */
    public double[] startingPoint() {
        // The last moveto wins. The returned array is the element's own, so callers must not
        // modify it.
        double[] point = null;
        Enumeration elements = pathElements.elements();

        while (elements.hasMoreElements()) {
            PathElement pe = (PathElement) elements.nextElement();
            if (pe.getName().equals(PathElement.moveto)) {
                point = pe.getPoints();
            }
        }
        return point;
    }

    /**
     * get the ending point: the end point of the last lineto or curveto element, or null if there is none
     */
    public double[] endingPoint() {
        // For a lineto this returns the element's own array; for a curveto it returns a new array
        // holding the last pair. No other kind of element, rectangles included, counts.
        double[] point = null;
        Enumeration elements = pathElements.elements();

        while (elements.hasMoreElements()) {
            PathElement pe = (PathElement) elements.nextElement();
            if (pe.getName().equals(PathElement.lineto)) {
                point = pe.getPoints();
            }
            if (pe.getName().equals(PathElement.curveto)) {
                double[] x1 = pe.getPoints();
                int size = x1.length;
                double[] x2 = { x1[size - 2], x1[size - 1] };
                point = x2;
            }
        }
        return point;
    }

    /**
     * Convert rectangles to lines: moveto, lineto, lineto, lineto, closePath.
     */
    public void convertRectsToLines() {
        PathElement pe;
        int rectCount = 0;

        //  how much rects to convert at all?
        for (int i = 0; i < pathElements.size(); i++) {
            pe = (PathElement) pathElements.get(i);
            if (pe.getName().equals(PathElement.appendRectangle)) {
                rectCount++;
            }
        }

        // create new path with increased size
        Vector newPathElements = new Vector(pathElements.size() + rectCount * 4);

        for (int i = 0; i < pathElements.size(); i++) {
            pe = (PathElement) pathElements.get(i);
            if (pe.getName().equals(PathElement.appendRectangle)) {
                double[] rect = pe.getPoints();
                double x = rect[0];
                double y = rect[1];
                double w = rect[2];
                double h = rect[3];

                // create four lines for the rectangle
                newPathElements.add(new PathElement(PathElement.moveto, x, y));
                newPathElements.add(new PathElement(PathElement.lineto, (x + w), y));
                newPathElements.add(new PathElement(PathElement.lineto, (x + w), (y + h)));
                newPathElements.add(new PathElement(PathElement.lineto, x, (y + h)));
                // The shared constant has no points, so transform leaves it unchanged.
                newPathElements.add(PathElement.CLOSEPATH);
            } else {
                // just use element
                newPathElements.add(pe);
            }
        }
        this.pathElements = newPathElements;
    }


    /**
     * Depends on element order, matching equals, which compares elements position by position.
     */
    public int hashCode() {
        PathElement element;
        int h = 0;

        for (int i = 0; i < pathElements.size(); i++) {
            element = (PathElement) pathElements.elementAt(i);
            h = h * 37 + element.hashCode();
        }

        return h;
    }

    public String toString() {
        Enumeration elements;
        ACStringBuilder result = new ACStringBuilder();

        result.append("Path: [");

        PathElement element;

        for (elements = pathElements.elements(); elements.hasMoreElements();) {
            element = (PathElement) elements.nextElement();
            result.append(element.toString());
            result.append(", ");
        }

        result.append(']');
        return result.toString();
    }

    /**
     * Changes the elements in place. Any vector shared through getPathElements or setPathElements
     * sees the change, so transform a copy() to keep the original.
     */
    public void transform(CTM ctm) {
        PathElement element;

        for (int i = 0; i < pathElements.size(); i++) {
            element = (PathElement) pathElements.elementAt(i);
            element.transform(ctm);
        }
    }

    public int size() {
        return pathElements.size();
    }

    public boolean isEmpty() {
        return (pathElements.size() == 0);
    }

    /**
     * Returns the live vector, so changes go straight into this path.
     */
    public Vector getPathElements() {
        return pathElements;
    }

    /**
     * Replace elements of this path. Danger: Don't use this method unless you know what you are doing!
     */
    public void setPathElements(Vector elements) {
        // Stores the given vector without copying, so the caller and this path then share it.
        pathElements = elements;
    }

    /**
     * Only a path made of exactly one rectangle element counts. The same outline built from moveto
     * and lineto elements does not.
     */
    public boolean isRectangle() {
        if (pathElements.size() != 1) {
            return false;
        }

        PathElement pathElement = (PathElement) pathElements.get(0);

        return pathElement.getName().equals(PathElement.appendRectangle);
    }

    /**
     * Only elements named curveto count.
     */
    public boolean hasCurves() {
        // loop over all elements
        for (Enumeration elements = pathElements.elements(); elements.hasMoreElements();) {
            PathElement pe = (PathElement) elements.nextElement();
            if (pe.getName().equals(PathElement.curveto)) {
                return true;
            }
        }
        return false;
    }
}
