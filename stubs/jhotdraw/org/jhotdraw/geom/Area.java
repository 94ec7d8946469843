/*
 * Stand-in for JHotDraw's org.jhotdraw.geom.Area, which no package registry serves here.
 * Only what PDFProfileGenerator calls: an area built from a shape; it is a java.awt.geom.Area.
 */
package org.jhotdraw.geom;

import java.awt.Shape;

public class Area extends java.awt.geom.Area {

	public Area(Shape shape) {
		super(shape);
	}
}
