/*
 * A point stored as a two-element PDF array, with x at index 0 and y at index 1, plus Euclidean
 * distances from the origin or between two points.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;

public class PDFPoint extends PDFArray {

	public PDFPoint( PDFNumber x, PDFNumber y) {
        super( x, y);
    }

	public PDFPoint( double x, double y) {
        super( x, y);
    }

	public PDFPoint( int x, int y) {
        super( x, y);
    }

	public PDFNumber getX() {
		return (PDFNumber)get( 0);
	}

	public PDFNumber getY() {
		return (PDFNumber)get( 1);
	}
	
	/**
	 * Distance from the origin; (3,4) gives 5.
	 */
	public double distance() {
		double x = getX().getDouble();
		double y = getY().getDouble();
		return Math.sqrt( x*x + y*y);
	}
	
	public static double distance( PDFPoint p1, PDFPoint p2) {
		return distance( 
			p1.getX().getDouble(), 
			p1.getY().getDouble(),
			p2.getX().getDouble(), 
			p2.getY().getDouble());
	}
	
	/**
	 * Plain Euclidean distance; (1,1) to (4,5) gives sqrt(9+16) = 5.
	 */
	public static double distance( 
		double x1, double y1, double x2, double y2) {
		
		double a = x1-x2;
		double b = y1-y2;
		
		return Math.sqrt( a*a + b*b);
	}
}
