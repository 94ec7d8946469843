package de.ralvimex.std.graphics;

import java.awt.geom.Line2D;

/**
 *
 * This class contains functions related to 2D-graphics, like point-in-polygon
 * tests, line intersections and rectangle areas.
 *
 * <p>
 *
 * NOTE: all this double[] arrays are composed of pairs.
 * For example, a Rectangle can be composed of a maximum of four pairs and a polygon of many pairs.
 *
 */

public class ACGraphics2D {


    //
    // First define some values
    //

    public static final double EPSILON_FACTOR = 1.00000000000001d;


    /**
     * This method checks if the given point px/py is inside the rectangle
     * that is spanned from the corners in the corner-array. <br> <br>
     *
     * @param px      x-value of the point to check if it is inside the rectangle
     * @param py      y-value of the point to check if it is inside the rectangle
     * @param corners Array of corners which span the rectangle.<br>
     *                In my example the coordinates look like this:<br>
     *                corner0/corner1 <br>
     *                \  |  /    <br>
     *                ----*---- <br>
     *                /  |  \   <br>
     *                corner3 corner2 <br>
     * @return boolean : true if point px/py is inside the rectangle<br>
     *         false if not
     */

    public static boolean isInsideRectangle( double px, double py, double[] corners ) {

        // The corners go through the general polygon test, so they must be listed in order around
        // the outline; any number of pairs is accepted.
        return isInsidePolygon( px, py, corners );
    }



    /**
     * Check if a specific point px/py is inside the polygon stored in polygon array. <br> <br>
     *
     * @param px  : x-value of point to check<br>
     * @param py  : y-value of point to check<br>
     * @param polygon : The polygon is stored in this array<br>
     *                  [0] = x-value of 1st point<br>
     *                  [1] = y-value of 1st point<br>
     *                  [2] = x-value of 2nd point<br>
     *                  ...<br>
     *                  [2 * n] = x-value of n-th point<br>
     *                  [2 * n + 1] = y-value of n-th point
     * @return boolean : true if point px/py is inside polygon <br>
     *         false if not
     */

    public static boolean isInsidePolygon( double px, double py, double[] polygon ) {

        // A trailing odd value is ignored: a 9-element array is read as 4 points.
        return isInsidePolygon( px, py, polygon, 0, polygon.length / 2 );
    }



    /**
     * Check if a specific point px/py is inside the polygon stored in polygon array. <br> <br>
     *
     * @param px  : x-value of point to check<br>
     * @param py  : y-value of point to check<br>
     * @param polygon : The polygon is stored in this array<br>
     *                  [0] = x-value of 1st point<br>
     *                  [1] = y-value of 1st point<br>
     *                  [2] = x-value of 2nd point<br>
     *                  ...<br>
     *                  [2 * n] = x-value of n-th point<br>
     *                  [2 * n + 1] = y-value of n-th point
     * @param offset : Start of first point of polygon in this array.
     * @param n : number of items in polygon
     * @return boolean : true == point px/py is inside polygon <br>
     *         false == not
     */

    public static boolean isInsidePolygon( double px, double py, double[] polygon, int offset, int n) {

        // Even-odd rule: each edge crossed to the right of the point flips the result, so n = 0
        // yields false. j starts at the last point, so the first edge tested is the closing edge.
        // The >= test counts a vertex on the ray only once and skips horizontal edges, so the
        // division never has a zero denominator.
        boolean result = false;

        /**
         * to test whether an arbitrary point is
         * within the polygon region, you count the number of times a ray
         * from the test point extending to infinity in any direction crosses
         * the polygon line.  If the number of crossings is odd, the point lies
         * within the polygon.
         */

        // test for all points in the list

        for ( int i = offset, j = offset + (n * 2) - 2; i < offset + (n * 2) ; j = i, i += 2 ) {
            //test if we have a crossing of the horizontal test line and the polygon line

            if ( ((polygon[ i + 1 ]) >= py) != ((polygon[ j + 1 ]) >= py) ) {
                // test if we cross right from the test point

                if ( (px)
                        < (((polygon[ j ] - polygon[ i ]) * (py - polygon[ i + 1 ]) / (polygon[ j + 1 ] - polygon[ i + 1 ])) + (polygon[ i ] ) ) ) {
                    // count crossings in result

                    result = !result;
                }
            }
        }
        // Example: for the square (0,0),(1,0),(1,1),(0,1) and the point (0.5, 0.5), only the edge
        // at x = 1 crosses to the right, which gives one flip and so true. A point exactly on an
        // edge may come out either way.
        return result;
    }



	/**
	 * Check if one polygon is within another.
	 */
	public static boolean isInsidePolygon(double[] outerPoly, double[] polyLoop) {
		// As with the single-point test, a trailing odd value in either array is ignored.
		return isInsidePolygon(outerPoly, 0, outerPoly.length / 2, polyLoop, 0, polyLoop.length / 2);
	}



	/**
	 * Check if one polygon is within another.
	 */
	public static boolean isInsidePolygon(double[] outerPoly, int offset, int n, double[] polyLoop, int offLoop, int nLoop) {
		// Only the first inner vertex is tested for containment; the edge test below covers the
		// rest of the outline.
		if(!isInsidePolygon(polyLoop[ offLoop ], polyLoop[ offLoop + 1 ], outerPoly, offset, n)) {
			return false;
		}

		// Every inner edge is checked, including the closing edge from the last point back to the
		// first.
		for(int i = offLoop; i < (offLoop + (nLoop * 2)); i += 2) {
			// get the current line of the poly
			double linex1 = polyLoop[ i     ];
			double liney1 = polyLoop[ i + 1 ];
			double linex2;
			double liney2;

			// test if this element is the last element
			if((i + 2) < (offLoop + (nLoop * 2)) ) {
				// if not, use the next point for the line's end point
				linex2 = polyLoop[ i + 2 ];
				liney2 = polyLoop[ i + 3 ];
			} else {
				// else, use the first point of the poly for the line's end point
				linex2 = polyLoop[ offLoop ];
				liney2 = polyLoop[ offLoop + 1 ];
			}

			// Only proper crossings count, so an inner loop that touches or runs along the outer
			// boundary still counts as inside.
			if(intersectsPolygon(outerPoly, offset, n, linex1, liney1, linex2, liney2)) {
				return false;
			}
		} // for (int i = offLoop; i < (offLoop + (nLoop * 2)); i += 2)

		return true;
	}



    /**
     * This method checks if the given line intersects the polygon. <br> <br>
     *
     * @param corners Array of corners which span the polygon.<br>
     *                In my example the coordinates look like this:<br>
     *                corner0/corner1 <br>
     *                \  |  /    <br>
     *                ----*---- <br>
     *                /  |  \   <br>
     *                corner3 corner2 <br>
     *
     * @param linex1  x value of the first point of the line<br>
     * @param liney1  y value of the first point of the line<br>
     * @param linex2  x value of the second point of the line<br>
     * @param liney2  y value of the second point of the line<br>
     *
     *
     * @return boolean :<pre>
     *                 true = line intersects polygon
     *                 false = line does not intersect polygon
     *                </pre>
     */
    public static boolean intersectsPolygon( double[] corners, double linex1, double liney1, double linex2, double liney2 ){

		// Every pair in the array is read as a polygon vertex.
		return intersectsPolygon( corners, 0, corners.length / 2, linex1, liney1, linex2, liney2 );
	}


     /**
     * This method checks if the given line intersects the polygon. <br> <br>
     *
     * @param corners Array of corners which span the polygon.<br>
     *                In my example the coordinates look like this:<br>
     *                corner0/corner1 <br>
     *                \  |  /    <br>
     *                ----*---- <br>
     *                /  |  \   <br>
     *                corner3 corner2 <br>
     * 
	 * @param offset : Start of first point of polygon in this array.
	 * 
	 * @param n : number of items in polygon
     *
     * @param linex1  x value of the first point of the line<br>
     * @param liney1  y value of the first point of the line<br>
     * @param linex2  x value of the second point of the line<br>
     * @param liney2  y value of the second point of the line<br>
     *
     *
     * @return boolean :<pre>
     *                 true = line intersects polygon
     *                 false = line does not intersect polygon
     *                </pre>
     */
    public static boolean intersectsPolygon( double[] corners, int offset, int n, double linex1, double liney1, double linex2, double liney2 ){

        // offset and lastIndex are array indices, not point indices, and lastIndex is exclusive.
        // Example: offset 4 with n = 3 reads elements 4 to 9.
        int lastIndex = offset + (n * 2);

        for ( int i = offset; i < lastIndex; i += 2 ) {
            // get the current line of the poly
            double border_linex1 = corners[ i ];
            double border_liney1 = corners[ i + 1 ];
            double border_linex2;
            double border_liney2;

            // test if this element is the last element

            if ( (i + 2) < lastIndex ) {
                // if not, use the next point for the line's end point

                border_linex2 = corners[ i + 2 ];
                border_liney2 = corners[ i + 3 ];
            } else {
                // else, use the first point of the poly for the line's end point

                border_linex2 = corners[ offset ];
                border_liney2 = corners[ offset + 1 ];
            }

            // The last edge wraps to the first vertex, so the outline is always closed. A line
            // that ends exactly on the border or lies along it does not count as intersecting.
            if ( ACGraphics2D.intersectsLine( linex1, liney1, linex2, liney2, border_linex1, border_liney1, border_linex2, border_liney2 ) ) {
                return true;
            }
        }

        return false;
    }



	/**
	 * Check if two lines intersect.
	 */
	public static boolean intersectsLine(double linex11, double liney11, double linex12, double liney12, double linex21, double liney21, double linex22, double liney22) {
		// relativeCCW returns -1, 0 or 1, so a product below zero means both endpoints lie
		// strictly on opposite sides. Each segment must straddle the other, so collinear, touching
		// or shared-endpoint segments give false.
		return 
			   (Line2D.relativeCCW(linex11, liney11, linex12, liney12, linex21, liney21) * Line2D.relativeCCW(linex11, liney11, linex12, liney12, linex22, liney22)) < 0
			&& (Line2D.relativeCCW(linex21, liney21, linex22, liney22, linex11, liney11) * Line2D.relativeCCW(linex21, liney21, linex22, liney22, linex12, liney12)) < 0;
	}



    /**
     * Calculate the surface of a rectangle.
     * The rectangle is given by three consecutive corners; the two edges
     * between them are multiplied. <br> <br>
     *
     * @param rectangle :  Contains the coordinates of the edge corners.<br>
     *                       [0][1] : x1/y1-coord. of  edge corner 1<br>
     *                       [2][3] : x2/y2-coord. of  edge corner 2<br>
     *                       [4][5] : x3/y3-coord. of  edge corner 3<br>
     * @return double : calculated surface
     */
    public static double areaRectangle( double[] rectangle ){

        // Only the first three corners are read; a fourth pair, if present, is ignored.
        double x1 = rectangle[ 0 ];
        double y1 = rectangle[ 1 ];
        double x2 = rectangle[ 2 ];
        double y2 = rectangle[ 3 ];
        double x3 = rectangle[ 4 ];
        double y3 = rectangle[ 5 ];

        double length1 = Math.sqrt(((x1-x2)*(x1-x2)) + ((y1-y2)*(y1-y2)));
        double length2 = Math.sqrt(((x2-x3)*(x2-x3)) + ((y2-y3)*(y2-y3)));

        // The product is an area only when the two edges meet at a right angle at the second
        // corner. Example: (0,0), (3,0), (3,2) gives 3 * 2 = 6.
        return length1 * length2;
    }




}
