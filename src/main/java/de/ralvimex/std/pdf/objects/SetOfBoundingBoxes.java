package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.graphicobjects.CTM;

import java.util.Vector;

/**
 * Stellt eine Menge von Bounding-Box Objekten bereit. Jede Bounding-Box wird
 * durch vier double Werte (llx, lly, urx, ury) beschrieben.
 */
public class SetOfBoundingBoxes {

	/**
	 * sllx, slly, surx and sury hold the hull of all boxes. They stay 0 until the first box is
	 * added, and every method that changes the points must update them.
	 */
	double sllx;

	double slly;

	double surx;

	double sury;

	/**
	 * This is a flat list of Doubles, four per box, in the order llx, lly, urx, ury. Box i starts
	 * at offset 4 * i, and an index past size() fails in Vector.elementAt.
	 */
	private Vector points;

	public SetOfBoundingBoxes() {
		this.points = new Vector(4);
	}

	/**
	 * Reserviere Speicherplatz fuer eine bestimmte Anzahl von Boxen.
	 * 
	 * @param size
	 */
	public SetOfBoundingBoxes(int size) {
		// Capacity counts Doubles, so room for size boxes needs 4 * size.
		this.points = new Vector(4 * size);
	}

	public SetOfBoundingBoxes(PDFRectangle rect) {
		this.points = new Vector(4);
		this.addBox(rect);
	}

	public SetOfBoundingBoxes(double llx, double lly, double urx, double ury) {
		this.points = new Vector(4);
		this.addBox(llx, lly, urx, ury);
	}

	/**
	 * The swaps make every stored box satisfy llx <= urx and lly <= ury, which the overlap and
	 * containment tests rely on.
	 */
	public void addBox(double llx, double lly, double urx, double ury) {
		// Korrigiere ggf. die Koordinaten, falls diese ungueltig sind!
		if (llx > urx) {
			double swap = llx;
			llx = urx;
			urx = swap;
		}
		if (lly > ury) {
			double swap = lly;
			lly = ury;
			ury = swap;
		}
		// With points still empty, the hull is overwritten instead of being compared with its
		// default 0. Later boxes only widen it.
		if (this.points.size() == 0) {
			this.sllx = llx;
			this.slly = lly;
			this.surx = urx;
			this.sury = ury;
		} else {
			if (llx < this.sllx) {
				this.sllx = llx;
			}
			if (lly < this.slly) {
				this.slly = lly;
			}
			if (urx > this.surx) {
				this.surx = urx;
			}
			if (ury > this.sury) {
				this.sury = ury;
			}
		}
		this.points.addElement(new Double(llx));
		this.points.addElement(new Double(lly));
		this.points.addElement(new Double(urx));
		this.points.addElement(new Double(ury));
	}

	public void addBox(PDFRectangle rect) {
		// Entries 0 to 3 must be PDFNumber values in the order llx, lly, urx, ury. Other entries
		// fail with a ClassCastException.
		this.addBox(((PDFNumber) rect.get(0)).getDouble(), ((PDFNumber) rect.get(1)).getDouble(), ((PDFNumber) rect
			.get(2)).getDouble(), ((PDFNumber) rect.get(3)).getDouble());
	}

	/**
	 * Test, ob sich zwei Boxen (mit Toleranz epsilon) ueberschneiden.
	 */
	public static boolean intersected(double b1llx, double b1lly, double b1urx, double b1ury, double b2llx,
			double b2lly, double b2urx, double b2ury, double epsilon) {
		// Two intervals overlap when an endpoint of one lies in the other, widened by epsilon.
		// This branch tests the lower x ends and the else branch the upper x ends, and inside each
		// the four y cases do the same for y. Example with epsilon 0.5: [0 0 10 10] and [10.4 0 20
		// 10] overlap, since 10.4 <= 10 + 0.5.
		if ((((b2llx + epsilon) >= b1llx) && (b2llx <= (b1urx + epsilon)))
				|| (((b1llx + epsilon) >= b2llx) && (b1llx <= (b2urx + epsilon)))) {
			if ((b2lly + epsilon >= b1lly) && (b2lly <= b1ury + epsilon)) {
				return true;
			} else if ((b1lly + epsilon >= b2lly) && (b1lly <= b2ury + epsilon)) {
				return true;
			} else if ((b2ury + epsilon >= b1lly) && (b2ury <= b1ury + epsilon)) {
				return true;
			} else if ((b1ury + epsilon >= b2lly) && (b1ury <= b2ury + epsilon)) {
				return true;
			}
		} else if ((b2urx + epsilon >= b1llx) && (b2urx <= b1urx + epsilon)
				|| ((b1urx + epsilon >= b2llx) && (b1urx <= b2urx + epsilon))) {
			if (b2lly + epsilon >= b1lly && b2lly <= b1ury + epsilon) {
				return true;
			} else if ((b1lly + epsilon >= b2lly) && (b1lly <= b2ury + epsilon)) {
				return true;
			} else if ((b2ury + epsilon >= b1lly) && (b2ury <= b1ury + epsilon)) {
				return true;
			} else if ((b1ury + epsilon >= b2lly) && (b1ury <= b2ury + epsilon)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Test, ob die Box mit Index index die uebergebene Box ueberschneidet.
	 */
	public boolean intersected(int index, double b2llx, double b2lly, double b2urx, double b2ury, double epsilon) {
		// The stored box is always normalized, while the passed box is used exactly as given.
		int offset = index * 4;
		return SetOfBoundingBoxes.intersected(((Double) this.points.elementAt(offset)).doubleValue(),
			((Double) this.points.elementAt(offset + 1)).doubleValue(),
			((Double) this.points.elementAt(offset + 2)).doubleValue(),
			((Double) this.points.elementAt(offset + 3)).doubleValue(), b2llx, b2lly, b2urx, b2ury, epsilon);
	}

	public boolean intersected(int index, PDFRectangle box2, double epsilon) {
		int offset = index * 4;
		return SetOfBoundingBoxes.intersected(((Double) this.points.elementAt(offset)).doubleValue(),
			((Double) this.points.elementAt(offset + 1)).doubleValue(),
			((Double) this.points.elementAt(offset + 2)).doubleValue(),
			((Double) this.points.elementAt(offset + 3)).doubleValue(), box2.getLowerLeftX().getDouble(), box2
				.getLowerLeftY().getDouble(), box2.getUpperRightX().getDouble(), box2.getUpperRightY().getDouble(),
			epsilon);
	}

	/**
	 * Test, ob eine der Boxen die uebergebene Box ueberschneidet.
	 */
	public boolean intersected(double b2llx, double b2lly, double b2urx, double b2ury, double epsilon) {
		// Teste zunaechst ueber die Bounding-Box der gesamten SetOfBoundingBoxes
		// huelle...
		if (!SetOfBoundingBoxes.intersected(this.sllx, this.slly, this.surx, this.sury, b2llx, b2lly, b2urx, b2ury,
			epsilon)) {
			// The hull covers every box, so missing it rules out all of them without iterating.
			return false;
		} else {
			// Akt. SBB-Objekt enthaelt nur eine BoundingBox => keine weitere Iteration
			// noetig
			int count = this.points.size() / 4;
			// With one box the hull equals that box, so the hull test already answered. With no
			// boxes the loop does not run and false is returned.
			if (count == 1) {
				return true;
			}
			for (int i = 0; i < count; i++) {
				// Teste nun ueber ein BoundingBox-Set.
				if (this.intersected(i, b2llx, b2lly, b2urx, b2ury, epsilon)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean intersected(PDFRectangle box2, double epsilon) {
		return this.intersected(box2.getLowerLeftX().getDouble(), box2.getLowerLeftY().getDouble(), box2
			.getUpperRightX().getDouble(), box2.getUpperRightY().getDouble(), epsilon);
	}

	/**
	 * Test, ob sich eine Box dieses Sets mit einer Box aus sbb2 ueberschneidet.
	 */
	public boolean intersected(SetOfBoundingBoxes sbb2, double epsilon) {
		// Teste zunaechst ueber die Bounding-Box der gesamten SetOfBoundingBoxes
		// huelle...
		if (!SetOfBoundingBoxes.intersected(this.sllx, this.slly, this.surx, this.sury, sbb2.sllx, sbb2.slly,
			sbb2.surx, sbb2.sury, epsilon)) {
			return false;
		} else {
			// Wir haben in beiden SBB-Objekten nur jeweils eine BoundingBox enthalten
			// => wir koennen uns jetzt eine komplette Iteration sparen.
			int count1 = this.points.size() / 4, count2 = sbb2.points.size() / 4;
			// Only when both sets hold a single box are the hulls equal to the boxes. Otherwise
			// every pair is tested, up to count1 * count2 checks.
			if (count1 == 1 && count2 == 1) {
				return true;
			}
			for (int i = 0; i < count2; i++) {
				// Test innerhalb eines BoundingBoxSets...
				int offset2 = i * 4;
				double b2llx = ((Double) sbb2.points.elementAt(offset2)).doubleValue(), b2lly = ((Double) sbb2.points
					.elementAt(offset2 + 1)).doubleValue(), b2urx = ((Double) sbb2.points.elementAt(offset2 + 2))
					.doubleValue(), b2ury = ((Double) sbb2.points.elementAt(offset2 + 3)).doubleValue();
				for (int j = 0; j < count1; j++) {
					if (this.intersected(j, b2llx, b2lly, b2urx, b2ury, epsilon)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Test, ob der Pfad eine der Boxen ueberschneidet.
	 */
	public boolean intersected(Path path, double epsilon) {
		// Teste zunaechst ueber die Bounding-Box der gesamten SetOfBoundingBoxes
		// huelle...
		if (!path.intersects(this.sllx, this.slly, this.surx - this.sllx, this.sury - this.slly, epsilon)) {
			return false;
		} else {
			// Akt. SBB-Objekt enthaelt nur eine BoundingBox => keine weitere Iteration
			// noetig
			int count = this.points.size() / 4;
			if (count == 1) {
				return true;
			}
			for (int i = 0; i < this.points.size(); i += 4) {
				// Iteriere nun ueber die verschiedenen BoundingBoxes...
				double llx = ((Double) this.points.elementAt(i)).doubleValue(), lly = ((Double) this.points
					.elementAt(i + 1)).doubleValue(), urx = ((Double) this.points.elementAt(i + 2)).doubleValue(), ury = ((Double) this.points
					.elementAt(i + 3)).doubleValue();
				// Path.intersects gets the lower-left corner plus width and height, not the
				// upper-right corner.
				if (path.intersects(llx, lly, urx - llx, ury
					- lly, epsilon)) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Schnittmenge der beiden Huellen, oder null wenn diese leer ist.
	 */
	public PDFRectangle getIntersection(SetOfBoundingBoxes sbb2) {
		double llx, lly, urx, ury;
		// Only the hulls are intersected, not the single boxes. Example: hulls [0 0 10 10] and [5
		// 5 20 20] give [5 5 10 10].
		llx = this.sllx < sbb2.sllx ? sbb2.sllx : this.sllx;
		lly = this.slly < sbb2.slly ? sbb2.slly : this.slly;
		urx = this.surx < sbb2.surx ? this.surx : sbb2.surx;
		ury = this.sury < sbb2.sury ? this.sury : sbb2.sury;
		// The comparison is strict, so hulls that only touch along an edge or at a corner give
		// null.
		if (llx < urx && lly < ury) {
			return new PDFRectangle(llx, lly, urx, ury);
		}
		return null;
	}

	/**
	 * Test, ob ein uebergebener Punkt innerhalb dieser SetOfBoundingBoxes liegt
	 */
	public boolean isInside(double x, double y, double epsilon) {
		double x_plus_epsilon, x_minus_epsilon, y_plus_epsilon, y_minus_epsilon;
		x_plus_epsilon = x + epsilon;
		x_minus_epsilon = x - epsilon;
		y_plus_epsilon = y + epsilon;
		y_minus_epsilon = y - epsilon;
		// Epsilon widens the point to a square reaching epsilon to each side, and any contact with
		// a box counts as inside.
		if (x_plus_epsilon < this.sllx || x_minus_epsilon > this.surx || y_plus_epsilon < this.slly
				|| y_minus_epsilon > this.sury) {
			return false;
		} else {
			// Damit ein Punkt innerhalb einer Box liegt, muss gelten:
			// 1. px >= llx der jeweiligen Box
			// 2. py >= lly der jeweiligen Box
			// 3. px <= urx der jeweiligen Box
			// 4. py <= ury der jeweiligen Box
			int count = this.points.size() / 4;
			// With one box the hull equals it and was just tested. An empty set always falls
			// through to false.
			if (count == 1) {
				return true;
			}
			int offset = 0;
			for (int i = 0; i < count; i++) {
				// x und y muessen zwischen den Punkten der SBB liegen, damit diese daher in
				// der jeweiligen Bounding-Box liegen
				if (x_plus_epsilon >= ((Double) this.points.elementAt(offset)).doubleValue()
						&& y_plus_epsilon >= ((Double) this.points.elementAt(offset + 1)).doubleValue()
						&& x_minus_epsilon <= ((Double) this.points.elementAt(offset + 2)).doubleValue()
						&& y_minus_epsilon <= ((Double) this.points.elementAt(offset + 3)).doubleValue()) {
					return true;
				}
				offset += 4;
			}
		}
		return false;
	}

	/**
	 * Test, ob ein uebergebener Punkt innerhalb der Box mit Index index liegt.
	 */
	public boolean isInside(int index, double x, double y) {
		// Bounds are inclusive and no epsilon is applied here.
		int offset = (index * 4);
		if (x < ((Double) this.points.elementAt(offset)).doubleValue()
				|| y < ((Double) this.points.elementAt(offset + 1)).doubleValue()
				|| x > ((Double) this.points.elementAt(offset + 2)).doubleValue()
				|| y > ((Double) this.points.elementAt(offset + 3)).doubleValue()) {
			return false;
		}
		return true;
	}

	/**
	 * Transformiere das Set von Bounding-Boxes mit Hilfe einer Cummulative
	 * Transformation Matrix (<b>EXPERIMENTAL</b>).
	 */
	public void transform(CTM ctm) {
		// Temporaeres Array fuer die vier Eckpunkte einer Box
		double[] corners = new double[8];
		double llx, lly, urx, ury;
		double upper = 0, lower = 0, right = 0, left = 0;

		// Durchlaufe alle Bounding-Boxes als Vier-Tupel (llx, lly, urx, ury)...
		for (int i = 0; i < this.points.size(); i += 4) {
			llx = ((Double) this.points.elementAt(i)).doubleValue();
			lly = ((Double) this.points.elementAt(i + 1)).doubleValue();
			urx = ((Double) this.points.elementAt(i + 2)).doubleValue();
			ury = ((Double) this.points.elementAt(i + 3)).doubleValue();

			// Baue die Eckpunkte zusammen: LowerLeft, UpperLeft, LowerRight,
			// UpperRight.
			corners[0] = llx;
			corners[1] = lly;
			corners[2] = llx;
			corners[3] = ury;
			corners[4] = urx;
			corners[5] = lly;
			corners[6] = urx;
			corners[7] = ury;

			// Transformiere alle vier Punkte mit Hilfe der uebergebenen Cummulative
			// Transformation Matrix...
			for (int j = 0; j < 8; j = j + 2) {
				// All four corners are transformed because rotation or shear can move any of them
				// to an extreme. The result is the axis-aligned box around the transformed
				// corners, which can be larger than the rotated box.
				ctm.transform(corners, j);

				// Ermittle die neuen Grenzkoordinaten des Bounding-Rechtecks...
				if (j == 0) {
					left = right = corners[j];
					upper = lower = corners[j + 1];
				} else {
					// The else-if is enough, since left never exceeds right, so a value below left
					// cannot also be above right.
					if (corners[j] < left) {
						left = corners[j];
					} else if (corners[j] > right) {
						right = corners[j];
					}
					if (corners[j + 1] < lower) {
						lower = corners[j + 1];
					} else if (corners[j + 1] > upper) {
						upper = corners[j + 1];
					}
				}
			}

			// Die neuen Grenzen als LowerLeft (llx,lly) und UpperRight (urx,ury) Koord.
			// an derselben Stelle einsetzen...
			this.points.setElementAt(new Double(left), i);
			this.points.setElementAt(new Double(lower), i + 1);
			this.points.setElementAt(new Double(right), i + 2);
			this.points.setElementAt(new Double(upper), i + 3);

			// Anpassen der neuen BoundingBox-Huelle
			if (i == 0) {
				this.sllx = left;
				this.slly = lower;
				this.surx = right;
				this.sury = upper;
			} else {
				if (left < this.sllx) {
					this.sllx = left;
				}
				if (right > this.surx) {
					this.surx = right;
				}
				if (lower < this.slly) {
					this.slly = lower;
				}
				if (upper > this.sury) {
					this.sury = upper;
				}
			}
		}
	}

	/**
	 * Rechtecke Vergroessern um width
	 * 
	 * @param width
	 */
	public void extend(double width) {
		// The hull and every box grow by width on all four sides, so the hull still encloses every
		// box. Example: width 2 turns [0 0 10 10] into [-2 -2 12 12].
		sllx -= width;
		slly -= width;
		surx += width;
		sury += width;

		//rechtecke veraendern
		for (int i = 0; i < points.size(); i += 4) {
			Double llx = (Double) points.get(i);
			Double lly = (Double) points.get(i + 1);
			Double urx = (Double) points.get(i + 2);
			Double ury = (Double) points.get(i + 3);

			llx = new Double(llx.doubleValue() - width);
			lly = new Double(lly.doubleValue() - width);
			urx = new Double(urx.doubleValue() + width);
			ury = new Double(ury.doubleValue() + width);

			points.set(i, llx);
			points.set(i + 1, lly);
			points.set(i + 2, urx);
			points.set(i + 3, ury);
		}
	}

	/**
	 * Retrieve the (X,Y) dimension of this area.
	 * 
	 * @return A PDFRectangle describing the convex hull of all underlying
	 *         bounding-boxes.
	 */
	public PDFRectangle getBoundingBox() {
		// With no boxes the hull fields keep their default 0, giving a zero rectangle at the
		// origin.
		return new PDFRectangle(this.sllx, this.slly, this.surx, this.sury);
	}

	public double getLargestExtension() {
		// This is the larger of hull width and height, so hull [0 0 4 10] gives 10.
		return Math.max(surx - sllx, sury - slly);
	}

	/**
	 * Bilde die summe der area all boxen, also die sum der areas
	 */
	public double getArea() {
		// Overlaps are counted once per box, so two equal 2 x 3 boxes give 12, not 6.
		double sum = 0, llx, lly, urx, ury, width, height;
		for (int i = 0; i < points.size(); i += 4) {
			llx = ((Double) points.get(i)).doubleValue();
			lly = ((Double) points.get(i + 1)).doubleValue();
			urx = ((Double) points.get(i + 2)).doubleValue();
			ury = ((Double) points.get(i + 3)).doubleValue();

			width = (urx - llx);
			height = (ury - lly);

			sum += Math.abs(width * height);
		}
		return sum;
	}

	/**
	 * liefert eine box mit hoechster flaeche in dem bbox set
	 * 
	 * @return
	 */
	public PDFRectangle getLargestBox() {

		// An empty set gives null. On equal areas the earlier box wins, because the comparison is
		// strict.
		if (this.points.size() == 0) {
			return null;
		}

		double result_llx, result_lly, result_urx, result_ury;
		double result_area;
		double llx, lly, urx, ury;
		double area;

		result_llx = ((Double) points.get(0)).doubleValue();
		result_lly = ((Double) points.get(1)).doubleValue();
		result_urx = ((Double) points.get(2)).doubleValue();
		result_ury = ((Double) points.get(3)).doubleValue();

		result_area = Math.abs((result_urx - result_llx) * (result_ury - result_lly));

		for (int i = 4; i < points.size(); i += 4) {
			llx = ((Double) points.get(i)).doubleValue();
			lly = ((Double) points.get(i + 1)).doubleValue();
			urx = ((Double) points.get(i + 2)).doubleValue();
			ury = ((Double) points.get(i + 3)).doubleValue();

			area = Math.abs((urx - llx) * (ury - lly));
			if (area > result_area) {
				result_llx = llx;
				result_lly = lly;
				result_urx = urx;
				result_ury = ury;
				result_area = area;
			}
		}

		return new PDFRectangle(result_llx, result_lly, result_urx, result_ury);
	}

	/**
	 * Number of Bounding Boxes within this SetOfBoundingBoxes Set.
	 * 
	 * @return Number of stored Bounding Boxes within this SetOfBoundingBoxes.
	 */
	public int size() {
		return this.points.size() / 4;
	}

	/**
	 * Liefert einen String zur Textdarstellung dieses Objektes zurueck.
	 */
	@Override
	public String toString() {
		// The output looks like "[ [ 0.0 0.0 10.0 10.0], [ 1.0 1.0 2.0 2.0] ]".
		String result = "[ ";
		for (int i = 0; i < this.points.size() / 4; i++) {
			result += "[ ";
			for (int j = 0; j < 4; j++) {
				result += this.points.elementAt(i * 4 + j);
				if (j < 3) {
					result += " ";
				}
			}
			result += "]";
			if (i + 1 < this.points.size() / 4) {
				result += ", ";
			}
		}
		result += " ]";
		return result;
	}

}
