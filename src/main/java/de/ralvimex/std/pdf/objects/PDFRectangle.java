package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;

    /**
     * The <code>Rectangle</code> class represents a PDF rectangle (a 4 element PDF array
     * consisting of <code>PDFNumber</code>s). Rectangles are commonly used in PDF to
     * define bounding boxes, rectangular areas, and so on.
     * 
     * @see PDFArray
     * @see PDFNumber
     */
    public class PDFRectangle extends PDFArray {
        /**
         * The <code>Rectangle(PDFArray)</code> constructor
         * creates a new <code>Rectangle</code> object from an existing
         * array. <BR><B>Note:</B> No errorchecking is done!
         * Arrays with more than 4 elements are just truncated.
         *
         * @param srcarray The existing array.
         */
        public PDFRectangle (PDFArray srcarray) {
            // A cast fails with ClassCastException if any of the first four elements is not a
            // PDFNumber. Elements after the fourth are dropped and the order is not changed.
            super (
                (PDFNumber)srcarray.get (0),
                (PDFNumber)srcarray.get (1),
                (PDFNumber)srcarray.get (2),
                (PDFNumber)srcarray.get (3)
                  );
        }
    
        /**
         * Goes through the double constructor, so passing the points in swapped order still yields
         * ll <= ur.
         */
        public PDFRectangle (PDFPoint ll, PDFPoint ur) {
            this (ll.getX ().getDouble (), ll.getY ().getDouble (), ur.getX ().getDouble (), ur.getY ().getDouble  ());
        }
        
        /**
         * The <code>Rectangle(double, double, double, double)
         * </code> constructor creates a new <code>Rectangle</code>
         * object with the given dimensions. Swapped coordinates are reordered.
         *
         * @param llx The x-coordindate of the rectangle's lower left point.
         * @param lly The y-coordindate of the rectangle's lower left point.
         * @param urx The x-coordindate of the rectangle's upper right point.
         * @param ury The y-coordindate of the rectangle's upper right point.
         */
        public PDFRectangle (double llx, double lly, double urx, double ury) {
            super (llx, lly, urx, ury);
            // This constructor is the only one that enforces llx <= urx and lly <= ury. The other
            // constructors and the setters store the values in the order given. Example:
            // (10,5,0,0) is stored as (0,0,10,5).
            if (llx > urx) {
                PDFNumber tmp = (PDFNumber)get (0);
                replace (0, get (2));
                replace (2, tmp);
            }
            if (lly > ury) {
                PDFNumber tmp = (PDFNumber)get (1);
                replace (1, get (3));
                replace (3, tmp);
            }
        }
        
        /**
         * Constructs a PDFRectangle from a double[] with four dimensions.
         * 
         * @param doubleArray Must not be null, must have exact four dimensions.
         */
        public PDFRectangle (double[] doubleArray) {
            super (
                    PDFNumber.get (doubleArray[0]),
                    PDFNumber.get (doubleArray[1]),
                    PDFNumber.get (doubleArray[2]),
                    PDFNumber.get (doubleArray[3])
                    );
        }
        
        /**
         * Gets the coordinates as a double[] with four dimensions.
         * @return Some double[] with four dimensions.
         */
        @Override
        public double[] getDoubleArray () {
            // A new array on every call, in the order llx, lly, urx, ury; changing it does not
            // affect the rectangle.
            double[] result = new double[4];
            result[0] = ((PDFNumber)get (0)).getDouble ();
            result[1] = ((PDFNumber)get (1)).getDouble ();
            result[2] = ((PDFNumber)get (2)).getDouble ();
            result[3] = ((PDFNumber)get (3)).getDouble ();
            return result;
        }
        
        /**
         * The <code>Rectangle(PDFObject[])</code> constructor
         * creates a new <code>Rectangle</code> object from an existing
         * array of exactly four <code>PDFNumber</code> objects. <BR><B>Note:</B> No
         * errorchecking is done!
         *
         * @param oa The existing array.
         */
        public PDFRectangle (PDFObject[] oa) {super (oa);}

        /**
         * This method sets the current rectangle's lower left x-coordinate
         * to the specified value.<BR><B>no error checking!</B>
         *
         * @param x The new coordinate.
         */
        public void setLowerLeftX (PDFNumber x) {replace (0, x);}
        public void setLowerLeftX (double x) {replace (0, PDFNumber.get (x));}

        /**
         * This method returns the current rectangle's lower left x-coordinate
         * as a <code>PDFNumber</code>.
         */
        public PDFNumber getLowerLeftX () {return (PDFNumber)get (0);}

       /**
         * This method returns the current rectangle's lower left x-coordinate
         * as a <code>double</code>.
         */
        public double getLLX () {return ((PDFNumber)get (0)).getDouble ();}

        /**
         * True only if all four coordinates are zero, as judged by PDFNumber.isZero.
         */
        public boolean isZero () {
            for (int i = 0; i < 4; i++) if (!((PDFNumber)get (i)).isZero ()) return false;
            return true;
        }
        
        /**
         * This method sets the current rectangle's lower left y-coordinate
         * to the specified value. No errorchecking is done!
         *
         * @param y The new coordinate.
         */
        public void setLowerLeftY (PDFNumber y) {replace (1, y);}
        public void setLowerLeftY (double y) {replace (1, PDFNumber.get (y));}

        /**
         * This method returns the current rectangle's lower left
         * y-coordinate as a <code>PDFNumber</code>.
         */
        public PDFNumber getLowerLeftY () {return (PDFNumber)get (1);}

       /**
         * This method returns the current rectangle's lower left
         * y-coordinate as a <code>double</code>.
         */
        public double getLLY () {return ((PDFNumber)get (1)).getDouble ();}

        /**
         * This method sets the current rectangle's upper right x-coordinate
         * to the specified value. No errorchecking is done!
         *
         * @param x The new coordinate.
         */
        public void setUpperRightX (PDFNumber x) {replace (2, x);}
        public void setUpperRightX (double x) {replace (2, PDFNumber.get (x));}

        /**
         * This method returns the current rectangle's upper right x-coordinate
         * as a <code>PDFNumber</code>.
         */
        public PDFNumber getUpperRightX () {return (PDFNumber)get (2);}

       /**
         * This method returns the current rectangle's upper right x-coordinate
         * as a <code>double</code>.
         */
        public double getURX () {return ((PDFNumber)get (2)).getDouble ();}

        /**
         * This method sets the current rectangle's upper right y-coordinate
         * to the specified value. No errorchecking is done!
         *
         * @param y The new coordinate.
         */
        public void setUpperRightY (PDFNumber y) {replace (3, y);}
        public void setUpperRightY (double y) {replace (3, PDFNumber.get (y));}

        /**
         * This method returns the current rectangle's upper right y-coordinate
         * as a <code>PDFNumber</code>.
         */
        public PDFNumber getUpperRightY () {return (PDFNumber)get (3);}

       /**
         * This method returns the current rectangle's upper right y-coordinate
         * as a <code>double</code>.
         */
        public double getURY () {return ((PDFNumber)get (3)).getDouble ();}

        /**
         * scales rectangle
         */
        public void scale (double scalefactor) {
            // Both corners are scaled about the origin, so the position scales as well as the
            // size. Example: (10,10,20,20) times 2 gives (20,20,40,40). Nothing reorders the
            // corners here, so a negative factor leaves ll greater than ur.
            for (int i = 0; i < this.size (); i++) {
                replace (i, PDFNumber.get (((PDFNumber)get (i)).getDouble () * scalefactor));
            }
        }

        /**
         * translates rectangle.
         * @param dx the x displacement.
         * @param dy the y displacement.
         */
        public void translate (double dx, double dy) {
            // The same offset is added to both corners, so the size and the corner order stay
            // unchanged.
            replace (0, PDFNumber.get (((PDFNumber)get (0)).getDouble () + dx));
            replace (1, PDFNumber.get (((PDFNumber)get (1)).getDouble () + dy));
            replace (2, PDFNumber.get (((PDFNumber)get (2)).getDouble () + dx));
            replace (3, PDFNumber.get (((PDFNumber)get (3)).getDouble () + dy));
        }
        
        /**
         * Rotates the rectangle around the origin. Only multiples of 90 degree are allowed.
         * @param theta the angle.
         * @return the rotated rectangle.
         */
        public PDFRectangle getRotatedInstance (int theta) {
            // Java's % keeps the sign of the dividend, so -90 % 360 is -90; adding 360 maps it to
            // 270, and -450 ends up as 270 as well.
            theta %= 360;
            if (theta < 0) theta += 360;
            if (theta == 0) return new PDFRectangle (this);
            int sin, cos;
            if (theta == 90) {
                sin = 1;
                cos = 0;
            } else if (theta == 180) {
                sin = 0;
                cos = -1;
            } else if (theta == 270) {
                sin = -1;
                cos = 0;
            } else throw new IllegalArgumentException ("Angle not multiple of 90");
            // Standard rotation about the origin, x' = cos*x - sin*y and y' = sin*x + cos*y,
            // applied to both stored corners. At 90 degrees (0,0,100,50) gives corners (0,0) and
            // (-50,100), and the reordering constructor turns them into (-50,0,0,100).
            double llx = cos * this.getLowerLeftX().getDouble  () - sin * this.getLowerLeftY().getDouble ();
            double lly = sin * this.getLowerLeftX().getDouble  () + cos * this.getLowerLeftY().getDouble ();
            double urx = cos * this.getUpperRightX().getDouble () - sin * this.getUpperRightY().getDouble ();
            double ury = sin * this.getUpperRightX().getDouble () + cos * this.getUpperRightY().getDouble ();
            return new PDFRectangle (llx, lly, urx, ury);
        }
        
        /**
         * Rotates the bounding box and shifts it back by its width and/or height.
         * Only multiples of 90 degree are allowed.
         * @param theta the angle.
         * @return the rotated bounding box.
         */
        public PDFRectangle getRotatedBBoxInstance (int theta) {
            // The angle is normalized again here because getRotatedInstance only normalizes its
            // own copy, and the shifts below compare against 90, 180 and 270.
            theta %= 360;
            if (theta < 0) theta += 360;
            PDFRectangle result = getRotatedInstance (theta);
            // Shifts the rotated box back into the positive quadrant using the original width and
            // height. For (0,0,100,50): 90 gives (-50,0,0,100) plus 50 in x, i.e. (0,0,50,100);
            // 180 gives (-100,-50,0,0) plus (100,50); 270 gives (0,-100,50,0) plus 100 in y.
            if (theta == 90) {
                result.translate (getHeight (), 0);
            } else if (theta == 180) {
                result.translate (getWidth (), getHeight ());
            } else if (theta == 270) {
                result.translate (0, getWidth ());
            }
            return result;
        }
        
        /**
         * Returns the width of the rectangle.
         * @return The width.
         */
        public double getWidth () {
            // The result is signed and negative when urx < llx, which can occur for rectangles
            // that did not come from the double constructor. getHeight behaves the same way.
            return this.getUpperRightX().getDouble () - this.getLowerLeftX().getDouble  ();
        }
        
        /**
         * Returns the height of the rectangle.
         * @return The height.
         */
        public double getHeight () {
            return this.getUpperRightY().getDouble () - this.getLowerLeftY().getDouble  ();
        }

        /**
         * Tests whether a given <tt>PDFObject</tt> can be represented by a
         * <tt>PDFRectangle</tt> or not.
         * @param object an arbitrary PDFObject.
         * @return <tt>true</tt> if the object can be cast to <tt>PDFRectangle</tt>,
         * <tt>false</tt> otherwise.
         */
        public static boolean isInstance (final PDFObject object) {
            // Exactly four elements, all of them PDFNumber; an empty or longer array is rejected.
            if (!(object instanceof PDFArray)) return false;
            PDFArray array = (PDFArray)object;
            if (array.size () != 4) return false;
            Enumeration m = array.elements ();
            while (m.hasMoreElements()) {
                if (!(m.nextElement () instanceof PDFNumber)) return false;
            }
            return true;
        }
        
        /**
         * Converts a given PDFObject to a PDFRectangle if possible, otherwise raises
         * an exception.
         * @param object an arbitrary PDFObject.
         * @return a PDFRectangle representing the PDFObject
         */
        public static PDFRectangle getInstance (final PDFObject object) {
            // isInstance is not consulted. A non-array object fails the cast with
            // ClassCastException, and an array with other elements fails in the PDFArray
            // constructor.
            return new PDFRectangle ((PDFArray)object);
        }
        
        /**
         * Returns the union of two rectangles.
         * @param r1 a rectangle.
         * @param r2 another rectangle.
         * @return the rectangle's union.
         */
        public static PDFRectangle union (PDFRectangle r1, PDFRectangle r2) {
            double llx1 = r1.getLowerLeftX ().getDouble ();
            double llx2 = r2.getLowerLeftX ().getDouble ();
            double urx1 = r1.getUpperRightX ().getDouble ();
            double urx2 = r2.getUpperRightX ().getDouble ();
            double lly1 = r1.getLowerLeftY ().getDouble ();
            double lly2 = r2.getLowerLeftY ().getDouble ();
            double ury1 = r1.getUpperRightY ().getDouble ();
            double ury2 = r2.getUpperRightY ().getDouble ();
            
            // Minimum and maximum are taken over both corners of each rectangle, so inputs with
            // swapped corners still give the right hull. Example: (10,0,0,5) and (20,20,30,30)
            // give (0,0,30,30).
            double llx = Math.min (Math.min (urx1, urx2), Math.min (llx1, llx2));
            double lly = Math.min (Math.min (ury1, ury2), Math.min (lly1, lly2));
            double urx = Math.max (Math.max (urx1, urx2), Math.max (llx1, llx2));
            double ury = Math.max (Math.max (ury1, ury2), Math.max (lly1, lly2));
            return new PDFRectangle (llx, lly, urx, ury);
        }
        
        public static PDFRectangle intersection (PDFRectangle r1, PDFRectangle r2) {
            double llx = Math.max (r1.getLowerLeftX ().getDouble (), r2.getLowerLeftX ().getDouble ());
            double lly = Math.max (r1.getLowerLeftY ().getDouble (), r2.getLowerLeftY ().getDouble ());
            double urx = Math.min (r1.getUpperRightX ().getDouble (), r2.getUpperRightX ().getDouble ());
            double ury = Math.min (r1.getUpperRightY ().getDouble (), r2.getUpperRightY ().getDouble ());
            if (urx < llx) urx = llx;
            if (ury < lly) ury = lly;
            return new PDFRectangle (llx, lly, urx, ury);
        }
        
        /**
         * Tells wether two rectangles do intersect. Rectangles touching at the border count as intersecting.
         * @param r1 a rectangle.
         * @param r2 another rectangle.
         * @return <tt>true</tt>, if there is a common point of both rectangles.
         */
        public static boolean intersected (PDFRectangle r1, PDFRectangle r2) {
            double r1llx = r1.getLowerLeftX ().getDouble ();
            double r2llx = r2.getLowerLeftX ().getDouble ();
            double r1urx = r1.getUpperRightX ().getDouble ();
            double r2urx = r2.getUpperRightX ().getDouble ();
            // Corners may be stored swapped, because only the double constructor reorders them.
            // The local copies are ordered so the interval tests below work for any orientation of
            // either rectangle.
            if (r1llx > r1urx) {double t = r1llx; r1llx = r1urx; r1urx = t;}
            if (r2llx > r2urx) {double t = r2llx; r2llx = r2urx; r2urx = t;}
            // Two closed intervals overlap exactly when the left edge of one lies within the
            // other. Equal edges satisfy >= and <=, so rectangles that only touch count as
            // intersecting.
            if (((r2llx >= r1llx) && (r2llx <= r1urx)) || ((r1llx >= r2llx) && (r1llx <= r2urx))) {
                double r1lly = r1.getLowerLeftY ().getDouble ();
                double r2lly = r2.getLowerLeftY ().getDouble ();
                double r1ury = r1.getUpperRightY ().getDouble ();
                double r2ury = r2.getUpperRightY ().getDouble ();
                if (r1lly > r1ury) {double t = r1lly; r1lly = r1ury; r1ury = t;}
                if (r2lly > r2ury) {double t = r2lly; r2lly = r2ury; r2ury = t;}
                if ((r2lly >= r1lly) && (r2lly <= r1ury)) {
                    return true;
                } else if ((r1lly >= r2lly) && (r1lly <= r2ury)) {
                    return true;
                } else if ((r2ury >= r1lly) && (r2ury <= r1ury)) {
                    return true;
                } else if ((r1ury >= r2lly) && (r1ury <= r2ury)) {
                    return true;
                } else return false;
            } else if (((r2urx >= r1llx) && (r2urx <= r1urx)) || ((r1urx >= r2llx) && (r1urx <= r2urx))) {
                double r1lly = r1.getLowerLeftY ().getDouble ();
                double r2lly = r2.getLowerLeftY ().getDouble ();
                double r1ury = r1.getUpperRightY ().getDouble ();
                double r2ury = r2.getUpperRightY ().getDouble ();
                if (r1lly > r1ury) {double t = r1lly; r1lly = r1ury; r1ury = t;}
                if (r2lly > r2ury) {double t = r2lly; r2lly = r2ury; r2ury = t;}
                if ((r2lly >= r1lly) && (r2lly <= r1ury)) {
                    return true;
                } else if ((r1lly >= r2lly) && (r1lly <= r2ury)) {
                    return true;
                } else if ((r2ury >= r1lly) && (r2ury <= r1ury)) {
                    return true;
                } else if ((r1ury >= r2lly) && (r1ury <= r2ury)) {
                    return true;
                } else return false;
            }
            return false;
        }
        
        /**
         * Tells wether this rectangle does intersect another one. Rectangles touching at the border count as intersecting.
         * @param other another rectangle.
         * @return <tt>true</tt>, if there is a common point of both rectangles.
         */
        public boolean intersected (PDFRectangle other) {
            return intersected (this, other);
        }
        
        /**
         * Determines whether a PDF coordinate pair is inside a PDF rectangle or not.
         * @param r the rectangle.
         * @param x the x coordinate.
         * @param y the y coordinate.
         * @return <tt>true</tt>, it the coordinate pair is inside the rectangle.
         */
        public static boolean inside (PDFRectangle r, double x, double y) {
            // min and max let a rectangle with swapped corners still test correctly. Points on the
            // border count as inside.
            double llx = r.getLLX ();
            double urx = r.getURX ();
            if (x < Math.min (llx, urx)) return false;
            if (x > Math.max (llx, urx)) return false;
            double lly = r.getLLY ();
            double ury = r.getURY ();
            if (y < Math.min (lly, ury)) return false;
            if (y > Math.max (lly, ury)) return false;
            return true;
        }
        
        /**
         * Determines whether a PDF rectangle is inside the given one.
         * @param r1 a rectangle.
         * @param r2 another rectangle.
         * @return <tt>true</tt>, it the second rectangle is inside the first one.
         */
        public static boolean inside (PDFRectangle r1, PDFRectangle r2) {
            double llx = r2.getLLX ();
            double lly = r2.getLLY ();
            // r1 is an axis-aligned box, so it contains r2 whenever two opposite corners of r2 lie
            // inside it. Borders count as inside.
            if (!inside (r1, llx, lly)) return false;
            double urx = r2.getURX ();
            double ury = r2.getURY ();
            if (!inside (r1, urx, ury)) return false;
            return true;
        }
        
        /**
         * Determines whether another rectangle is inside this one.
         * @param other another rectangle.
         * @return <tt>true</tt>, it other rectangle is inside this one.
         */
        public boolean inside (PDFRectangle other) {
            return inside (this, other);
        }
        
        /**
         * Returns the distance between two rectangles.
         * @param r1 a rectangle.
         * @param r2 another rectangle.
         * @return the distance.
         */
        public static double distance (PDFRectangle r1, PDFRectangle r2) {
            double left1 = r1.getLLX ();
            double right1 = r1.getURX ();
            double left2 = r2.getLLX ();
            double right2 = r2.getURX ();
            if (left1 > right1) {double t = left1; left1 = right1; right1 = t;}
            if (left2 > right2) {double t = left2; left2 = right2; right2 = t;}
            // Horizontally separated rectangles: if they are also vertically separated, the result
            // is the distance between the two nearest corners; otherwise it is the horizontal gap.
            // Example: (0,0,10,10) and (13,14,20,20) pass corners (10,10) and (13,14), a gap of 3
            // by 4.
            if (right1 < left2) {
                double low_left_1 = r1.getLLY ();
                double high_left_1 = r1.getURY ();
                double low_left_2 = r2.getLLY ();
                double high_left_2 = r2.getURY ();
                if (low_left_1 > high_left_1) {double t = low_left_1; low_left_1 = high_left_1; high_left_1 = t;}
                if (low_left_2 > high_left_2) {double t = low_left_2; low_left_2 = high_left_2; high_left_2 = t;}
                if (low_left_1 > high_left_2) {
                    return PDFPoint.distance (right1, low_left_1, left2, high_left_2);
                } else if (high_left_1 < low_left_2) {
                    return PDFPoint.distance (right1, high_left_1, left2, low_left_2);
                } else return (left2 - right1);
            } else if (right2 < left1) {
                double low_left_1 = r1.getLLY ();
                double high_left_1 = r1.getURY ();
                double low_left_2 = r2.getLLY ();
                double high_left_2 = r2.getURY ();
                if (low_left_1 > high_left_1) {double t = low_left_1; low_left_1 = high_left_1; high_left_1 = t;}
                if (low_left_2 > high_left_2) {double t = low_left_2; low_left_2 = high_left_2; high_left_2 = t;}
                if (low_left_2 > high_left_1) {
                    return PDFPoint.distance (right2, low_left_2, left1, high_left_1);
                } else if (high_left_2 < low_left_1) {
                    return PDFPoint.distance (right2, high_left_2, left1, low_left_1);
                } else return (left1 - right2);
            } else {
                double low_left_1 = r1.getLLY ();
                double high_left_1 = r1.getURY ();
                double low_left_2 = r2.getLLY ();
                double high_left_2 = r2.getURY ();
                if (low_left_1 > high_left_1) {double t = low_left_1; low_left_1 = high_left_1; high_left_1 = t;}
                if (low_left_2 > high_left_2) {double t = low_left_2; low_left_2 = high_left_2; high_left_2 = t;}
                if (low_left_1 > high_left_2) {
                    return (low_left_1 - high_left_2);
                } else if (high_left_1 < low_left_2) {
                    return (low_left_2 - high_left_1);
                } else return 0;
            }
        }
        
        /**
         * Returns the rectangle's lower left corner point.
         * @return the lower left corner point.
         */
        public PDFPoint getLLPoint () {
            return new PDFPoint (this.getLowerLeftX (), this.getLowerLeftY ());
        }
        
        /**
         * Returns the rectangle's upper right corner point.
         * @return the upper right corner point.
         */
        public PDFPoint getURPoint () {
            return new PDFPoint (this.getUpperRightX (), this.getUpperRightY ());
        }
        
        /**
         * Extends the rectangle's dimensions in order to increase its space.
         * @param width the amount added on each side in x and y direction.
         */
        public void extend (double width) {
            double llx = this.getLowerLeftX ().getDouble ();
            double lly = this.getLowerLeftY ().getDouble ();
            double urx = this.getUpperRightX ().getDouble ();
            double ury = this.getUpperRightY ().getDouble ();
            // The orientation of each axis is kept. The lower value moves down and the higher
            // value moves up, whichever slot holds it. Example: (0,0,10,10) with width 2 becomes
            // (-2,-2,12,12). A negative width shrinks the rectangle.
            if (llx <= urx) {
                this.setLowerLeftX (llx - width);
                this.setUpperRightX (urx + width);
            } else {
                this.setLowerLeftX (llx + width);
                this.setUpperRightX (urx - width);
            }
            if (lly <= ury) {
                this.setLowerLeftY (lly - width);
                this.setUpperRightY (ury + width);
            } else {
                this.setLowerLeftY (lly + width);
                this.setUpperRightY (ury - width);
            }
        }
        
        public PDFRectangle clip (PDFRectangle clipping) {
            double orig_llx = this.getLowerLeftX ().getDouble ();
            double orig_lly = this.getLowerLeftY ().getDouble ();
            double orig_urx = this.getUpperRightX ().getDouble ();
            double orig_ury = this.getUpperRightY ().getDouble ();
            
            double clip_llx = clipping.getLowerLeftX ().getDouble ();
            double clip_lly = clipping.getLowerLeftY ().getDouble ();
            double clip_urx = clipping.getUpperRightX ().getDouble ();
            double clip_ury = clipping.getUpperRightY ().getDouble ();
            
            // no overlap with the clipping area
            if (orig_llx > clip_urx) return null;
            // Both rectangles are compared slot by slot, so this assumes each has ll <= ur. A
            // result of null means there is no overlap. Touching edges pass these checks and yield
            // a zero-width or zero-height rectangle.
            if (orig_lly > clip_ury) return null;
            if (orig_urx < clip_llx) return null;
            if (orig_ury < clip_lly) return null;
            double llx = orig_llx < clip_llx ? clip_llx : orig_llx;
            double lly = orig_lly < clip_lly ? clip_lly : orig_lly;
            double urx = orig_urx > clip_urx ? clip_urx : orig_urx;
            double ury = orig_ury > clip_ury ? clip_ury : orig_ury;
            return new PDFRectangle (llx, lly, urx, ury);
        }
        
        public void normalize () {
            // Both PDFNumber objects are read before either setter runs, because setLowerLeftX
            // overwrites slot 0 and would otherwise lose the value that is moved to slot 2.
            PDFNumber ll_x = this.getLowerLeftX ();
            PDFNumber ur_x = this.getUpperRightX ();
            if (ll_x.getDouble () > ur_x.getDouble ()) {
                this.setLowerLeftX (ur_x);
                this.setUpperRightX (ll_x);
            }
            PDFNumber ll_y = this.getLowerLeftY ();
            PDFNumber ur_y = this.getUpperRightY ();
            if (ll_y.getDouble () > ur_y.getDouble ()) {
                this.setLowerLeftY (ur_y);
                this.setUpperRightY (ll_y);
            }
        }
        
        @Override
        public PDFObject normalizeIndirection (PDF pdf) {
            // Returned unchanged; the elements are not examined.
            return this;
        }
        
        @Override
        public Object clone () throws CloneNotSupportedException {
            // Built through the PDFArray constructor, so the copy is a PDFRectangle holding the
            // first four elements. CloneNotSupportedException is never thrown here.
            return new PDFRectangle (this);
        }
        
        @Override
        public long writeTo (OutputStream os) throws IOException {
			// Writes exactly four elements as "[ a b c d ]" with a space after each. The return
			// value is the sum of the counts that write and writeTo report.
			long z = write (os, "[ ");
            for (int x = 0; x < 4; x++) {
                z += this.get (x).writeTo (os);
                z += write (os, " ");
            }
            z += write (os, "]");
            return z;
        }
    
        public static void main (String[] arg) {
            // Self-test. The fixed seed makes every run draw the same 1000 rectangles, with x in
            // [-400,400) and y in [-800,800). The double[] constructor does not reorder, so many
            // of these rectangles have swapped corners.
            Random rand = new Random (4711);
            PDFRectangle[] rectarray = new PDFRectangle[1000];
            double[] coord = new double [4];
            for (int i = 0; i < rectarray.length; i++) {
                coord[0] = 800 * rand.nextDouble () - 400;
                coord[1] = 1600 * rand.nextDouble () - 800;
                coord[2] = 800 * rand.nextDouble () - 400;
                coord[3] = 1600 * rand.nextDouble () - 800;
                rectarray[i] = new PDFRectangle (coord);
            }
            for (int i = 0; i < rectarray.length; i++) {
                // j starts at i, so each rectangle is also paired with itself. intersected and
                // distance must give one answer for all four corner orders of r1 (as given, x
                // swapped, both swapped, y swapped), in both argument orders.
                for (int j = i; j < rectarray.length; j++) {
                    PDFRectangle r1a = rectarray[i];
                    PDFRectangle r2 = rectarray[j];
                    coord[0] = r1a.getLLX ();
                    coord[1] = r1a.getLLY ();
                    coord[2] = r1a.getURX ();
                    coord[3] = r1a.getURY ();
                    // coord is reused: swapping x gives r1b, then swapping y gives r1c (both
                    // swapped), then swapping x back gives r1d (only y swapped).
                    double tmp = coord[0];
                    coord[0] = coord[2];
                    coord[2] = tmp;
                    PDFRectangle r1b = new PDFRectangle (coord);
                    tmp = coord[1];
                    coord[1] = coord[3];
                    coord[3] = tmp;
                    PDFRectangle r1c = new PDFRectangle (coord);
                    tmp = coord[0];
                    coord[0] = coord[2];
                    coord[2] = tmp;
                    PDFRectangle r1d = new PDFRectangle (coord);
                    boolean[] b1 = new boolean[8];
                    b1[0] = r1a.intersected (r2);
                    b1[1] = r1b.intersected (r2);
                    b1[2] = r1c.intersected (r2);
                    b1[3] = r1d.intersected (r2);
                    b1[4] = r2.intersected (r1a);
                    b1[5] = r2.intersected (r1b);
                    b1[6] = r2.intersected (r1c);
                    b1[7] = r2.intersected (r1d);
                    for (int k = 1; k < b1.length; k++) {
                        if (b1[0] != b1[k]) {
                            System.err.println ("Something is wrong with PDFRectangle.intersected()...");
                            break;
                        }
                    }
                    double[] d = new double[8];
                    d[0] = distance (r1a, r2);
                    d[1] = distance (r1b, r2);
                    d[2] = distance (r1c, r2);
                    d[3] = distance (r1d, r2);
                    d[4] = distance (r2, r1a);
                    d[5] = distance (r2, r1b);
                    d[6] = distance (r2, r1c);
                    d[7] = distance (r2, r1d);
                    for (int k = 1; k < b1.length; k++) {
                        if (d[0] != d[k]) {
                            System.err.println ("Something is wrong with PDFRectangle.distance()...");
                            break;
                        }
                    }
                }
            }
            System.err.println ("finished tests");
        }
}
