package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * PDF Matrix<br><br>
 *
 * The PDFMatrix class allows for some convenient functions such as transform()
 * and the like.
**/
public class PDFMatrix extends PDFNormalObject implements PDFCompositeObject
{
	/**
	 * Elements [a b c d e f]; a point (x, y) maps to (a*x + c*y + e, b*x + d*y + f), as in
	 * transform().
	 */
	double m[] = new double[6];
	
	
	/**
	 * Creates a PDFMatrix object and initializes it to the
	 * identity matrix ( [1 0 0 1 0 0] ).
	**/
	public PDFMatrix()
	{
		m[0] = 1;
		m[1] = 0;
		m[2] = 0;
		m[3] = 1;
		m[4] = 0;
		m[5] = 0;
	}
	
	
	/**
	 * Copy constructor.
	 * 
	 * @param m  original matrix
	**/
	public PDFMatrix (PDFMatrix m)
	{
		// The array is cloned so later edits to either matrix do not reach the other.
		this.m = m.m.clone();
	}
		
	
	/**
	 * Constructs a PDFMatrix from an array of PDFNumber objects.
	 *
	 * @param m  [ a b c d e f ]
	 *
	 * @exception  ArrayIndexOutOfBoundsException is thrown if an array with
	 * fewer than 6 elements is passed
	 * @exception  NullPointerException is thrown if a null pointer is passed
	**/
	public PDFMatrix (PDFNumber[] m)
	{
		for (int i = 0; i < 6; i++)
		{
			this.m[i] = m[i].getDouble();
		}
	}
	
	
	/**
	 * Constructs a PDFMatrix object from a double array.
	 *
	 * @param m  [ a b c d  e f ]
	 *
	 * @exception NullPointerException is thrown if a null pointer is passed
	**/
	public PDFMatrix(double[] m)
	{
		// The array is cloned as given and is expected to hold six values; its length becomes the
		// bound that elements() iterates to.
		this.m = m.clone();
	}
	
	
	/**
	 * Constructs a PDFMatrix object from individual elements.
	 *
	 * @param n1  a
	 * @param n2  b
	 * @param n3  c
	 * @param n4  d
	 * @param n5  e
	 * @param n6  f
	**/
	public PDFMatrix (  PDFNumber n1, PDFNumber n2, PDFNumber n3,
	                    PDFNumber n4, PDFNumber n5, PDFNumber n6)
	{
		m[0] = n1.getDouble();
		m[1] = n2.getDouble();
		m[2] = n3.getDouble();
		m[3] = n4.getDouble();
		m[4] = n5.getDouble();
		m[5] = n6.getDouble();
	}
	
	
	/**
	 * Constructs a PDFMatrix object from individual elements.
	 *
	 * @param n1  a
	 * @param n2  b
	 * @param n3  c
	 * @param n4  d
	 * @param n5  e
	 * @param n6  f
	**/
	public PDFMatrix (  double n1, double n2, double n3,
	                    double n4, double n5, double n6)
	{
		m[0] = n1;
		m[1] = n2;
		m[2] = n3;
		m[3] = n4;
		m[4] = n5;
		m[5] = n6;
	}
	
	
	/**
	 * Constructs a matrix from a PDFArray.
	 *
	 * @exception  NullPointerException is thrown if a null pointer is passed.
	 */
	private PDFMatrix (PDFArray array)
	{
		// Each of the first six entries must be a PDFNumber, otherwise the cast throws
		// ClassCastException.
		for (int i = 0; i < 6; i++)
		{
			m[i] = ((PDFNumber) array.get(i)).getDouble();
		}
	}
	

	/** 
	 * Constructs a matrix from a PDFObject.
	*/
	public static PDFMatrix getInstance(PDFObject object)
	{
		if (object instanceof PDFMatrix)
		{
			return new PDFMatrix((PDFMatrix) object);
		}
		
		// Anything that is neither a PDFMatrix nor a PDFArray throws ClassCastException here;
		// isInstance() checks the shape beforehand.
		return new PDFMatrix((PDFArray) object);
	}
	
	
	/**
	 * Tests whether an instance of PDFObject qualifies to be
	 * converted into a PDFMatrix object.
	 */
	public static boolean isInstance(PDFObject object)
	{
		if (object instanceof PDFMatrix)
		{
			return true;
		}
		if (object instanceof PDFArray)
		{
			PDFArray array = (PDFArray) object;
			
			if (array.size() != 6)
			{
				return false;
			}
			
			Enumeration elements = array.elements();
			
			while (elements.hasMoreElements())
			{
				if (!(elements.nextElement() instanceof PDFNumber))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
	/* Implements _Object_.
	**/
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		
		if (!(o instanceof PDFMatrix))
		{
			return false;
		}
		
		PDFMatrix matrix = (PDFMatrix) o;
		
		for (int i = 0; i < 6; i++)
		{
			// Exact double comparison, so matrices that differ only by rounding are unequal.
			if (m[i] != matrix.m[i])
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Returns true if the matrix is identity.
	**/
	public boolean isIdentity()
	{
		// Exact comparison; a matrix like [1 1e-17 0 1 0 0] is not identity.
		return ( m[0] == 1 && m[1] == 0 && m[2] == 0
		      && m[3] == 1 && m[4] == 0 && m[5] == 0);
	}
	
	
	/**
	 * Returns the corresponding element of the matrix.
	**/
	public double get(int i)
	{
		return m[i];
	}
	
	
	/**
	 * Returns element <b>A</b> of the matrix.
	**/
	public double getA()
	{
		return m[0];
	}
	
	
	/**
	 * Returns element <b>B</b> of the matrix.
	**/
	public double getB()
	{
		return m[1];
	}

	
	/**
	 * Returns element <b>C</b> of the matrix.
	**/
	public double getC()
	{
		return m[2];
	}
	
	
	/**
	 * Returns element <b>D</b> of the matrix.
	**/
	public double getD()
	{
		return m[3];
	}
	
	
	/**
	 * Returns element <b>E</b> of the matrix.
	**/
	public double getE()
	{
		return m[4];
	}
	
	
	/**
	 * Returns element <b>F</b> of the matrix.
	**/
	public double getF()
	{
		return m[5];
	}
	
	
	/**
	 * The method getRotation tries to determine the rotation in a PDFMatrix[].
	 * 
	 * A PDFMatrix[] consists of 6 elements:
	 *    a b c d e f
	 * A is mostly responsible for scaling in X direction and is influenced by rotation.
	 * B is mostly responsible for shearing in X direction and is influenced by rotation.
	 * C is mostly responsible for shearing in Y direction and is influenced by rotation.
	 * D is mostly responsible for scaling in Y direction and is influenced by rotation.
	 * E and F are responsible for translation of coordinates (and not influenced by rotation).
	 * 
	 * Rotation, scaling and shearing are intertwined and sometimes work against each other.
	 * For the sake of simplicity we only take A, B and D into account and do not try
	 * to separate rotation from scaling.
	 * 
	 * @return the rotation in radians, in the range 0 <= value < 2*PI
	**/
	public double getRotationRad()
	{
		// A proper so-called Euclidean transformation (i.e. an isometric mapping) is defined by
		// x_new = a*x + b*y + tx
		// y_new = c*x + d*y + ty     where  a^2 + b^2 = 1 = c^2 + d^2   and   a*c + b*d = 0.
		// This means the vectors [a, b] and [c, d]
		// - are orthogonal,         i.e. [a, b] * [c, d] = 0            (Scalar Product equals ZERO)
		// - have the same length,   i.e. [a, b] * [a, b] = [c, d] * [c, d] = 1
		// - span the X axis respectively the Y axis
		// - [a, b] describes the vector of X after rotation
		// - [c, d] describes the vector of Y after rotation
		
		// compute vector of X
		double a = m[0];
		double b = m[1];
		// Magnitudes below 1e-8 count as zero, so axis-aligned matrices snap to exact multiples of
		// 90 degrees.
		if (Math.abs(b)<1e-8)  // 0 or 180
		{
			if (a>0)
			{
				return 0.;             // no matter if 0   or 360
			}
			else
			{
				return Math.PI;        // no matter if 180 or 540
			}
		}
		else if (Math.abs(a)<1e-8)  // 90 270
		{
			if (b>0)
			{
				return Math.PI/2.;     // no matter if  90 or 450
			}
			else
			{
				return 3.*Math.PI/2.;  // no matter if 270 or 630
			}
		}
		
		double d = m[3];
		// Both a and d must be nonzero to divide safely. Example: scaleX(2), scaleY(0.5),
		// rotate(30) gives a=1.732, b=0.25, d=0.433; b times |a/d|=4 is 1.0, and atan2(1.0, 1.732)
		// is 30 degrees.
		if (Math.abs(a)>1e-8 && Math.abs(d)>1e-8 && Math.abs(a)!=Math.abs(d))
		{
			// compensate different scaling of X and Y before computing the angle
			b *= Math.abs(a/d);
		}
		
		double alpha = Math.atan2(b,a);
		
		// atan2 returns values in (-PI, PI]; adding 2*PI maps them into the documented range [0,
		// 2*PI).
		if (alpha<0.)
		{
			alpha += 2.*Math.PI;
		}
		
		return alpha;
	}
	
	
	/** Returns the rotation angle of the matrix in the range
	* 0.0 <= value < 360.0.
	**/
	public double getRotation()
	{
		// Example: a result of PI/2 radians gives 90.0.
		return( 180. * getRotationRad() / Math.PI);
	}

	
	/** Returns the scaling factor.
	**/
	public double getScaling()
	{
		// the average length of the transformed unit vectors of X and Y
		PDFPoint pointX = new PDFPoint(1, 0);
		PDFPoint pointY = new PDFPoint(0, 1);
		pointX = this.dtransform(pointX);
		pointY = this.dtransform(pointY);
		// For [2 0 0 0.5 0 0] the unit vectors get lengths 2 and 0.5, so the result is 1.25.
		return (pointY.distance() + pointX.distance()) / 2.;
   }
	

	/**
	 * This method transforms a point and returns the result.
	**/
	public PDFPoint transform(PDFPoint source)
	{
		double newx = m[0] * source.getX().getDouble() + m[2] * source.getY().getDouble() + m[4];
		double newy = m[1] * source.getX().getDouble() + m[3] * source.getY().getDouble() + m[5];
		
		return new PDFPoint(newx, newy);
	}
	
	
	/**
	 * This method transforms a set of raw coordinates and returns the result.
	**/
	public PDFPoint transform(double x, double y)
	{
		double newx = m[0] * x + m[2] * y + m[4];
		double newy = m[1] * x + m[3] * y + m[5];

		return new PDFPoint(newx, newy);
	}

	
	/** 
	 * Transforms a rectangle and returns the bounding box of the result.
	**/
	public PDFRectangle transform(PDFRectangle rect)
	{
		double minx = rect.getLLX();
		double miny = rect.getLLY();
		double maxx = rect.getURX();
		double maxy = rect.getURY();
		
		double values[] = new double[8];
		values[0] = minx; values[1] = miny;
		values[2] = minx; values[3] = maxy;
		values[4] = maxx; values[5] = miny;
		values[6] = maxx; values[7] = maxy;
		
		// All four corners are transformed, because rotation or shear can move any of them to the
		// new extremes.
		for (int i = 0; i < values.length; i += 2)
		{
			this.transform(values, i); // transform the point

			// At i == 0 the bounds are reset to the first transformed corner, since they still
			// hold the untransformed rectangle.
			if (i == 0 || values[i] < minx)
			{
				minx = values[i];
			}
			
			if (i == 0 || values[i + 1] < miny)
			{
				miny = values[i + 1];
			}
			if (i == 0 || values[i] > maxx)
			{
				maxx = values[i];
			}
			if (i == 0 || values[i + 1] > maxy)
			{
				maxy = values[i + 1];
			}
		}

		return new PDFRectangle(minx, miny, maxx, maxy);
	} // transform()
	
	
	/**
	 * Applies the linear transformation ignoring the translation portion of the transform.
	 */
	public PDFPoint dtransform(PDFPoint source)
	{
		double newx = m[0] * source.getX().getDouble() + m[2] * source.getY().getDouble();
		double newy = m[1] * source.getX().getDouble() + m[3] * source.getY().getDouble();
	
		return new PDFPoint(newx, newy);
	}
	
	
	/**
	 *  Transforms the SINGLE point passed.
	**/
	public void transform(double[] source, int sourceoffset)
	{
		double newx = m[0] * source[sourceoffset]
		            + m[2] * source[sourceoffset + 1]
		            + m[4];
		double newy = m[1] * source[sourceoffset]
		            + m[3] * source[sourceoffset + 1]
		            + m[5];
		
		// we write back into the source array. Only AFTER
		// both values are computed, we can safely write back
		// the result.
		source[sourceoffset]     = newx;
		source[sourceoffset + 1] = newy;
	}
	
	
	/**
	 * Transforms a **NUMBER OF** points from the <b>source</b> array.
	 * The transformation is done starting at field <b>offset</b>
	 * and transforming <b>numpoints</b> points.
	**/
	public void transform(double[] source, int offset, int numpoints)
	{
		// With an exact identity the array is left untouched.
		if (this.isIdentity())
		{
			return;
		}
		
		// Each point takes two slots, so source needs at least offset + 2*numpoints entries.
		int endpos = offset + 2 * numpoints;
		
		for (int s = offset; s < endpos; s += 2)
		{
			this.transform(source, s);
		}
	}
	
	
	/**
	 * Transforms the point passed, ignoring the translation portion of it.
	**/
	public void dtransform(double[] source, int sourceoffset)
	{
		double newx = m[0] * source[sourceoffset] + m[2] * source[sourceoffset + 1];
		double newy = m[1] * source[sourceoffset] + m[3] * source[sourceoffset + 1];
		
		// we write back into the source array. Only AFTER both values are computed,
		// we can safely write back the result.
		source[sourceoffset] = newx;
		source[sourceoffset + 1] = newy;
	}

	
	/**
	 * Transforms all elements of points vector passed.
	**/
	public void transform(Vector points)
	{
		int size = points.size();

		for (int i = 0; i < size; i++)
		{
			PDFPoint p = (PDFPoint) points.elementAt(i);
			// Elements must be PDFPoint; each slot gets a new transformed point and the old point
			// object is not changed.
			points.setElementAt(this.transform(p), i);
		}
	} // transform()

	
	/**
	 * The method translate() adds the given offset to the translation
	 * elements e and f of the transformation matrix.
	**/
	public void translate(PDFPoint offset)
	{
		// The offset is added after the linear part, so it is in output coordinates: translate(17,
		// 4) on identity maps the origin to (17, 4).
		m[4] += offset.getX().getDouble();
		m[5] += offset.getY().getDouble();
		setModified(true);
	}

	
	/**
	 * The method translate() adds the given offsets to the translation
	 * elements e and f of the transformation matrix.
	**/
	public void translate(double xOffset, double yOffset)
	{
		m[4] += xOffset;
		m[5] += yOffset;
		setModified(true);
	}
	
	
	/**
	 * Sets this matrix to the same transform as the existing matrix
	 * and sets the modified flag. Overwrites anything that was contained
	 * in this matrix before.
	 * 
	 * @param orig New values for the current matrix
	**/	
	public void setTo(PDFMatrix orig)
	{
		this.m = orig.m.clone();
		this.setModified(true);
	}
		
	
	/**
	 * Multiplies this transform with the given matrix and
	 * returns a new matrix which is set to the result.
	 *
	 * NOTE: Watch the order. [a b c d e f] is THIS matrix,
	 * [a1 b1 c1 d1 e1 f1] is the matrix passed.<br>
	 * [a2 b2 c2 d2 e2 f2] is the result.
	 *
	 * Current (this) transform -> unchanged
	 * Parameter transform -> unchanged
	 *
	 * @param matrix PDFMatrix  [a1 b1 c1 d1 e1 f1]
	 * @return PDFMatrix  [a2 b2 c2 d2 e2 f2] = matrix for this*matrix
	**/	
	public PDFMatrix mult(PDFMatrix matrix)
	{
		// this*matrix: a point is mapped by this first, then by matrix. Neither operand changes.
		PDFMatrix result = new PDFMatrix (
		  m[0] * matrix.m[0] + m[1] * matrix.m[2],           // a3=aA+bC
		  m[0] * matrix.m[1] + m[1] * matrix.m[3],           // b3=aB+bD
		  m[2] * matrix.m[0] + m[3] * matrix.m[2],           // c3=cA+dC
		  m[2] * matrix.m[1] + m[3] * matrix.m[3],           // d3=cB+dD
		  m[4] * matrix.m[0] + m[5] * matrix.m[2] + matrix.m[4],  // e3=eA+fC+E
		  m[4] * matrix.m[1] + m[5] * matrix.m[3] + matrix.m[5]);  // f3=eB+fD+F
		  
		return result;
	}

	
	/**
	 * Concatenates the given matrix with this transform (matrix*this)
	 * and stores the result in this matrix. Remember that the
	 * [a b c d e f] matrix looks like this:
	 * [ a b 0 ]
	 * [ c d 0 ]
	 * [ e f 1 ]
	 *
	 * Current (this) transform -> modified
	 * Parameter transform -> unchanged
	 *
	 * @param matrix the matrix to concatenate
	**/
	public void concat(PDFMatrix matrix)
	{
		// matrix*this: the given matrix acts first, then the old transform. Every new element
		// depends on old ones, so all six go to locals before any write back.
		double na = matrix.m[0] * this.m[0] + matrix.m[1] * this.m[2];
		double nb = matrix.m[0] * this.m[1] + matrix.m[1] * this.m[3];
		double nc = matrix.m[2] * this.m[0] + matrix.m[3] * this.m[2];
		double nd = matrix.m[2] * this.m[1] + matrix.m[3] * this.m[3];
		double ne = matrix.m[4] * this.m[0] + matrix.m[5] * this.m[2] + this.m[4];
		double nf = matrix.m[4] * this.m[1] + matrix.m[5] * this.m[3] + this.m[5];

		this.m[0]  = na;
		this.m[1]  = nb;
		this.m[2]  = nc;
		this.m[3]  = nd;
		this.m[4]  = ne;
		this.m[5]  = nf;

		this.setModified(true);
	}
	
	
	/**
	 * Concatenates the matrix [a b c d e f] with this transform
	 * and sets the modified flag.
	 *
	 * @param a,b,c,d,e,f values of the matrix
	**/
	public void concat(double a, double b, double c, double d, double e, double f)
	{
		// Same as concat(PDFMatrix) with the six elements passed directly.
		double na = a * m[0] + b * m[2];
		double nb = a * m[1] + b * m[3];
		double nc = c * m[0] + d * m[2];
		double nd = c * m[1] + d * m[3];
		double ne = e * m[0] + f * m[2] + m[4];
		double nf = e * m[1] + f * m[3] + m[5];

		m[0]  = na;
		m[1]  = nb;
		m[2]  = nc;
		m[3]  = nd;
		m[4]  = ne;
		m[5]  = nf;
		
		this.setModified(true);
	}
	
	
	/**
	 * Concatenates the matrix [a b c d e f] with this transform
	 * and sets the modified flag.
	 *
	 * @param a,b,c,d,e,f values of the matrix
	**/
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f)
	{
		double na = a.getDouble() * m[0] + b.getDouble() * m[2];
		double nb = a.getDouble() * m[1] + b.getDouble() * m[3];
		double nc = c.getDouble() * m[0] + d.getDouble() * m[2];
		double nd = c.getDouble() * m[1] + d.getDouble() * m[3];
		double ne = e.getDouble() * m[0] + f.getDouble() * m[2] + m[4];
		double nf = e.getDouble() * m[1] + f.getDouble() * m[3] + m[5];
		
		m[0]  = na;
		m[1]  = nb;
		m[2]  = nc;
		m[3]  = nd;
		m[4]  = ne;
		m[5]  = nf;

		this.setModified(true);
	}		

	
	/**
	 * Transforms this transform to an inverted transform and sets
	 * the modified flag.
	**/
	public void invert()
	{
		double a = m[0];
		double b = m[1];
		double c = m[2];
		double d = m[3];
		double x = m[4];
		double y = m[5];

		// A singular matrix (det 0) yields infinite or NaN elements through double division; no
		// exception is thrown.
		double det = a * d - b * c;
		// now that the determinant of the matrix is found, it's time to move on...
		
		det = 1. / det;
		m[0] = d * det;
		m[1] = -b * det;
		m[2] = -c * det;
		m[3] = a * det;
		// The new translation is -(e, f) mapped through the inverted linear part.
		m[4] = (c * y - d * x) * det;
		m[5] = (b * x - a * y) * det;
		
		this.setModified(true);
	} // invert()
	
	
	/**
	 * Performs a rotate by "thetarad" radians around the affine coordinates
	 * (0, 0) and sets the modified flag.
	**/
	public void rotateRad(double thetarad)
	{
		double cos = Math.cos(thetarad);
		double sin = Math.sin(thetarad);
		// The rotation [cos sin -sin cos 0 0] acts before the existing transform, as with
		// concat().
		this.concat(cos, sin, -sin, cos, 0, 0);
	}
	
	
	/**
	 * Performs a rotate by "theta" degrees around the affine coordinates
	 * (0, 0) and sets the modified flag.
	**/
	public void rotate(double theta)
	{
		rotateRad (Math.PI * theta / 180.);
	}
		

	/**
	 * Performs a scaling by "sx" around the affine X axis
	 * coordinate (0) and sets the modified flag.
	**/
	public void scaleX(double sx)
	{
		// Equivalent to concat(sx, 0, 0, 1, 0, 0): the scale acts before the existing transform.
		m[0] *= sx;
		m[1] *= sx;
		this.setModified(true);
	}
	
	
	/**
	 * Performs a scaling by "sy" around the affine Y axis coord. (0)
	**/
	public void scaleY(double sy)
	{
		// Equivalent to concat(1, 0, 0, sy, 0, 0).
		m[2] *= sy;
		m[3] *= sy;
		this.setModified(true);
	}
	
	
	/**
	 * Replaces the corresponding element of the matrix with object o
	 *
	 * @param i  :    0   <=  i  <=  5     [a b c d e f]
	 * @param o  : PDFNumber                       a b c d e or f
	 * @exception PDFException if an object other than PDFNumber is passed
	**/
	public void replace(int i, PDFObject o) throws PDFException
	{
		// An indirect object is swapped for getReference() before the type check.
		if (o.isIndirect())
		{
			o = ((PDFNormalObject) o).getReference();
		}
		
		if (o instanceof PDFNumber)
		{
			// i must lie in 0..5, otherwise ArrayIndexOutOfBoundsException.
			m[i] = ((PDFNumber) o).getDouble();
			this.setModified(true);
		}
		else
		{
			throw new PDFException ("PDFNumber expected");
		}
	}
	
	
	/**
	 * Replaces the corresponding element of the matrix with double.
	 *
	 * @param i  0 <=  i  <= 5
	 * @param o  raw double value, not encoded
	**/
	public void replace(int i, double o)
	{
		m[i] = o;
		this.setModified(true);
	}
	
	
	/**
	 * Enumeration of PDFMatrix elements from left to right line by line
	**/
	public Enumeration elements()
	{
		return new PDFMatrixEnumeration();
	}
	
	
	/**
	 * Enumeration of elements within a PDFMatrix
	**/
	private class PDFMatrixEnumeration implements Enumeration
	{
		/* The index of the n-th element */
		int index = 0;
		
		
		/**
		 * Creates an object of type PDFMatrixEnumeration.
		 * This object is an enumeration of the elements of class PDFMatrix, i.e. [a b c d e f]
		**/
		public  PDFMatrixEnumeration()
		{
		}
				
		
		/**
		 * Checks if the next element is available.
		**/
		public boolean hasMoreElements()
		{
			return index < m.length;
		}
		
		
		/**
		 * Returns the next matrix element a,b,c,d,e and f.
		**/
		public Object nextElement()
		{
			// Elements come from getPDFNumber(), so whole values are returned as PDFInteger.
			return getPDFNumber(index++);
		}
	}
	
	
	/**
	 * Locale.US fixes '.' as the decimal separator regardless of the default locale; the pattern
	 * prints up to 20 fraction digits and never an exponent.
	 */
	private static DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	
	static
	{
		df.applyPattern("####################.####################");
	}

	public PDFNumber getPDFNumber(int i)
	{
		double value = m[i];
		
		// Whole values become PDFInteger, so 1.0 is written as 1. Nonzero a..d within 1e-6 of zero
		// get a string form from df to keep exponent notation out of the output; e and f always
		// fall through to PDFReal.
		if (value == (int) Math.round(value))
		{
			return PDFInteger.getInstance((int) Math.round (value));
		}
		else if ((i < 4) && (value != 0) && (value < 0.000001) && (value > -0.000001))
		{
			// values like [1.23456e-05] are
			// not allowed (no "e" allowed!)
			return new PDFRealWithStringRep (value, PDFReal.createStringRep(value, df));
		}
		else
		{
			return new PDFReal(value);
		}
	}
	
	
	public long writeTo(OutputStream os) throws java.io.IOException
	{
		// Write Matrix [ a b c d e f ]
		long z = 0;
		// Each element goes on its own line; z sums the values returned by every write.
		z += writeln (os, "[");
		for (int x = 0; x < 6; x++)
		{
			PDFNumber o = getPDFNumber(x);
			z += o.writeTo(os);
			z += writeln(os, "");
		}
		
		z = z + write(os, "]");
		
		return z;
	}
	
	
	/***
	 * Returns the total number of <b>elements</b> (which is always 6)
	**/
	public int size()
	{
		return 6;
	}
	
	
	/**
	 * removes all elements resetting to the identity matrix (1 0 0 1 0 0).
	**/
	public void removeAllElements()
	{
		m[0] = 1;
		m[1] = 0;
		m[2] = 0;
		m[3] = 1;
		m[4] = 0;
		m[5] = 0;
		this.setModified(true);
	}
	
	
	/**
	 * If the PDFMatrix contains something which is not a scaling and
	 * it needs to be used for deriving a simple linear transformation,
	 * removeTranslation() helps to get rid of the unwanted coordinate
	 * offset of the object.
	**/
	public void removeTranslation()
	{
		// Only e and f are cleared; a..d keep rotation, scale and shear.
		m[4] = 0.;
		m[5] = 0.;
	}

	
	/**
	 * Implements instance of Object.
	**/
	public Object clone() throws CloneNotSupportedException
	{
		return new PDFMatrix(this);
	}
	
	
	/**
	 * Matrix doesn't have any children which need to be normalized.
	**/
	public PDFObject normalizeIndirection(PDF pdf) throws PDFException
	{
		return this;
	}
	
	
	/* Implements instance of Object.
	**/
	public int hashCode()
	{
		int h = 0;
		for (int i = 0; i < 6; i++)
		{
			// Values are scaled by 1000 and truncated, so matrices equal under equals() hash
			// alike.
			h = h * 37 + (int) (m[i] * 1000.0);
		}
		
		return h;
	}
	
		
	/**
	 * Converts a PDFMatrix to a double array; to be used e.g. in AffineTransformation
	*/
	public double[] getDoubleArray()
	{
		// A copy, so callers cannot change this matrix through the returned array.
		return m.clone();
	}
	
	
	/**
	 * Attention: This is a VERY HEAVY method.
	 * 
	 * Calling this method creates a NEW PDFArray (!), which then needs to be written
	 * and then gets eventually recycled by the garbage collector.
	 * 
	*/
	public PDFArray getPDFArray()
	{
		// A new PDFArray is built on every call.
		PDFArray result = new PDFArray(6);
		for (int i = 0; i < 6; i++)
		{
			result.put(getPDFNumber(i));
		}
		return result;
	}
	
	
	public String toString()
	{
		ACStringBuilder result = new ACStringBuilder(80);
		result.append("[ ");
		for (int i = 0; i < 6; i++)
		{
			result.append(m[i]);
			result.append(' ');
		}
		result.append(']');
		return result.toString();
	}
	
	
	/**
	 * Tests some methods in PDFMatrix.
	**/
	public static void main(String[] arg)
	{
		try
		{
			System.err.println("Testing methods rotate() and getRotation():");
			
			for (double theta = -360.0; theta <= 360.0; theta += 30.0)
			{
				PDFMatrix m = new PDFMatrix();
				m.scaleX(47.11);
				m.scaleY(8.15);
				m.rotate(theta);
				m.scaleX(42.0);
				m.scaleY(42.0);
				m.translate(17.0, 4.0);
				System.err.println("  Matrix rotated by " + theta
							+ " degrees, calculated angle is " + m.getRotation());
			}
			
			System.err.println();
			System.err.println("Testing scaleX()/scaleY() and getScalingX()/getScalingY().");
			System.err.println("The result should always be 2.0 for X and 0.5 for Y.");
			for (double theta = 0.0; theta < 360.0; theta += 30.0)
			{
				PDFMatrix m = new PDFMatrix();
				m.scaleX(2.0);
				m.scaleY(0.5);
				m.rotate(theta);
				m.translate(17.0, 4.0);
				System.err.println("  Matrix rotated by " + theta + " degrees, calculated scaling=" + m.getScaling());
			}
			
			System.err.println();
			PDFMatrix m = new PDFMatrix();
			m.scaleX(2.0);
			m.scaleY(2.0);
			m.rotate(90.0);
			PDFRectangle rect = new PDFRectangle(1.0, 2.0, 4.0, 6.0);
			System.err.println("Transforming this rectangle: ll=(" + rect.getLLX() + "," + rect.getLLY() + "), ur=(" + rect.getURX() + "," + rect.getURY() + ")");
			System.err.println("by this matrix (rotation 90" + '\u00B0' + ", scaling by factor 2): " + m);
			rect = m.transform(rect);
			System.err.println("results in this rectangle: ll=(" + rect.getLLX() + "," + rect.getLLY() + "), ur=(" + rect.getURX() + "," + rect.getURY() + ")");
		}
		catch (Throwable e)
		{
			System.err.println ("Test failed");
			e.printStackTrace();
		}
	} // main

}
