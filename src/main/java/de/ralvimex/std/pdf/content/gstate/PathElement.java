/*
 * Holds one path-construction operator as its name and a flat array of numeric operands, and can
 * replay it, measure it and move it. Operands are kept as x,y pairs, except for appendRectangle,
 * whose four values are x, y, width and height. paint turns the numbers back into PDFNumber
 * operands and passes the name to the graphics' callOperator. extendBBox grows a [minX minY maxX
 * maxY] box by the element's points, and transform rewrites the points in place through a CTM.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.ACStringBuilder;

public class PathElement implements Cloneable {
    private String name;
    private double[] dpoints;

    public final static String curveto = "curveto";
    public final static String moveto = "moveto";
    public final static String lineto = "lineto";
    public final static String closePath = "closePath";

    public final static String appendRectangle = "appendRectangle";

    public final static PathElement CLOSEPATH = new PathElement(closePath);

    public PathElement(String name, PDFObject[] operands) {
        this.name = name;
        // A single operand is dropped and the element gets no points; any other count must be all
        // PDFNumber, or the cast fails.
        if (operands.length == 1) {
            this.dpoints = new double[0];
        }
        else {
            this.dpoints = new double[operands.length];

            for (int i = 0; i < operands.length; i++) {
                dpoints[i] = ((PDFNumber)operands[i]).getDouble();
            }

            // Normalizes a rectangle only when both width and height are negative: x=10, y=20,
            // w=-4, h=-6 becomes x=6, y=14, w=4, h=6. With just one negative side the values stay
            // as given.
            if (operands.length == 4 && name.equals(appendRectangle) && dpoints[2] < 0 && dpoints[3] < 0) {
                dpoints[0] = dpoints[0] + dpoints[2];
                dpoints[2] = - dpoints[2];
                dpoints[1] = dpoints[1] + dpoints[3];
                dpoints[3] = - dpoints[3];
            }
        }
    }

    public PathElement(String name, double[] dpoints) {
        this.name = name;
        // Copies the caller's array, so later changes to it do not reach this element; copy relies
        // on this.
        this.dpoints = new double[dpoints.length];
        System.arraycopy(dpoints, 0, this.dpoints, 0, dpoints.length);
    }

    public PathElement(String name) {
        this.name = name;
        this.dpoints = new double[0];
    }

    public PathElement(String name, double o1, double o2) {
        this.name = name;
        this.dpoints = new double[2];

        dpoints[0] = o1;
        dpoints[1] = o2;
    }

    public PathElement(String name, double o1, double o2, double o3, double o4) {
        this.name = name;

        this.dpoints = new double[4];

        dpoints[0] = o1;
        dpoints[1] = o2;
        dpoints[2] = o3;
        dpoints[3] = o4;
    }

    public PathElement copy() {
        return new PathElement(name, dpoints);
    }

    public String getName() {
        return name;
    }

    // returns the points of the path element as a double array (DO NOT CHANGE THE CONTENT OF THIS ARRAY)
    public double[] getPoints() {
        return dpoints;
    }

    public void paint(PDFGenericGraphics g) throws PDFException {
        PDFObject[] operands = new PDFObject[dpoints.length];

        for (int i = 0; i < dpoints.length; i++) {
            operands[i] = PDFNumber.get(dpoints[i]);
        }
        g.callOperator(name, operands);
    }

    /**
     * Widens bbox in place with the point at points[offset], points[offset+1] and returns the same
     * array.
     */
    private static double[] extendBBox(double[] bbox, double[] points, int offset) {
        double x = points[offset];
        double y = points[offset + 1];
        if (x < bbox[0])
            bbox[0] = x;  // minX
        if (x > bbox[2])
            bbox[2] = x;  // maxX
        if (y < bbox[1])
            bbox[1] = y;  // minY
        if (y > bbox[3])
            bbox[3] = y;  // maxY
        return bbox;
    }

    // bounding box definition: [llx lly urx ury]
    public PDFRectangle extendBBox(PDFRectangle bboxRect) {
        double[] bbox = bboxRect.getDoubleArray();

        // Rectangles contribute their two corners, (x,y) and (x+w,y+h), e.g. 6,14,4,6 adds 6,14
        // and 10,20; other elements add every stored pair. The box must start with real values, or
        // with min entries above and max entries below every point, as Path.getBoundingBox does.
        if (!name.equals(appendRectangle)) {
            for (int i = 0; i < dpoints.length; i += 2) {
                bbox = extendBBox(bbox, dpoints, i);
            }
        }
        else {
            bbox = extendBBox(bbox, dpoints, 0);
            double urx = dpoints[0] + dpoints[2];
            double ury = dpoints[1] + dpoints[3];
            bbox = extendBBox(bbox, new double[]{urx, ury}, 0);
        }
        return new PDFRectangle(bbox);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof PathElement))
            return false;

        PathElement other = (PathElement)obj;

        if (other == this) {
            return true;
        }

        if (!name.equals(other.name)) {
            return false;
        }

        for (int i = 0; i < dpoints.length; i++) {
            if (dpoints[i] != other.dpoints[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = name.hashCode();

        for (int i = 0; i < dpoints.length; i++) {
            // Each value counts scaled by 1000 and truncated, e.g. 1.2345 adds 1234, so values
            // equal under equals hash alike.
            h = h * 37 + (int)(dpoints[i] * 1000);
        }

        return h;
    }

    public String toString() {
        ACStringBuilder result = new ACStringBuilder();
        result.append(name);

        for (int i = 0; i < dpoints.length; i++) {
            result.append(' ');
            result.append(dpoints[i]);
        }

        return result.toString();
    }

    public void transform(CTM ctm) {
        int i = 0;

        while (i < dpoints.length) {
            // For a rectangle, the pair at index 2 (its width and height) goes through dtransform,
            // while its origin and every pair of other elements go through transform. Points
            // change in place, which also changes any array got from getPoints.
            if ((i == 2) && name.equals(appendRectangle)) {
                ctm.dtransform(dpoints, i);
            }
            else {
                ctm.transform(dpoints, i);
            }

            i += 2;
        }
    }
}
