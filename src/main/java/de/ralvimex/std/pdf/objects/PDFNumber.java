package de.ralvimex.std.pdf.objects;

/**
 * Instances of this class represent a PDF number with an exact value.
 * <p>
 * Instances of {@link PDFInteger} represent PDF integers, while instances of
 * {@link PDFReal} represent PDF reals.
 */
public abstract class PDFNumber extends PDFConstantObject {

  public abstract long getInt();

  public abstract double getDouble();

  public abstract boolean isZero();

  public abstract boolean isOne();

  /** Returns a PDFNumber instance that matches the specified value, either a PDFInteger or a PDFReal instance. */
  public static PDFNumber get(double n) {
    // True only for whole values inside int range. Casting a larger value clamps it, so 2147483648
    // and 333222111000 become PDFReal while 42 becomes PDFInteger. NaN also becomes PDFReal, and
    // -0.0 becomes PDFInteger 0.
    if (n == (int)n) {
      return PDFInteger.getInstance((int)n);
    } else {
      return PDFReal.getInstance(n);
    }
  }

  public static void main(String[] a) {
    // Probes both sides of the int range, since that boundary decides which class get() returns.
    double[] b = {0d,1d,1.00000001d,0.99999999d,0.5d,-1d,1.0e-7d,-0x80000000,-0x80000001L,0x7fffffff,0x80000000L,333222111000L,42,42.1d};
    for (int i=0; i<b.length; i++) {
      double f = b[i];
      PDFNumber n = PDFNumber.get(f);
      System.err.println("getInstance("+f+") returns an instance of " + n.getClass());
    }
  }

}
