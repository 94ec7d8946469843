/*
 * Stand-in for the grow stroke that PDFProfileGenerator uses (a JHotDraw geom class in a
 * variant with separate horizontal and vertical growth); no package registry serves it here.
 * createStrokedShape returns the outline of the shape grown by dx horizontally and dy vertically,
 * or shrunk when they are negative, with mitered corners.
 */
package org.jhotdraw.geom;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class GrowStrokeModified implements Stroke {

	private final double dx;
	private final double dy;
	private final double miterLimit;

	public GrowStrokeModified(double dx, double dy, double miterLimit) {
		this.dx = dx;
		this.dy = dy;
		this.miterLimit = miterLimit;
	}

	public Shape createStrokedShape(Shape shape) {
		double gx = Math.abs(dx);
		double gy = Math.abs(dy);
		if (gx == 0 && gy == 0)
			return new GeneralPath(shape);
		// growing along one axis only: the other gets a thousandth of it, so the scaling stays finite
		if (gx == 0) gx = gy / 1000;
		if (gy == 0) gy = gx / 1000;
		// scale y so that the growth is the same in both directions, stroke, and scale back
		AffineTransform toIsotropic = AffineTransform.getScaleInstance(1, gx / gy);
		java.awt.geom.Area area = new java.awt.geom.Area(toIsotropic.createTransformedShape(shape));
		BasicStroke stroke = new BasicStroke((float) (2 * gx), BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, (float) Math.max(1, miterLimit));
		java.awt.geom.Area band = new java.awt.geom.Area(stroke.createStrokedShape(area));
		if (dx + dy > 0)
			area.add(band);
		else
			area.subtract(band);
		area.transform(AffineTransform.getScaleInstance(1, gy / gx));
		return new GeneralPath(area);
	}
}
