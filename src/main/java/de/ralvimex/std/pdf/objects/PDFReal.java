package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * PDFs can have real values as parameters. This class represents
 * one of those. Don't confuse it with an approximate Java real.
 *
 * The different formatting functions round to 7 decimal places and
 * write at most 6 decimal places.
 * 
 * getInstance(double) keeps a small cache of recently created instances.
 */
public class PDFReal extends PDFNumber
{

// Public Constants

   public static final PDFReal ZERO = new PDFReal(0.0d);
   public static final PDFReal ONE = new PDFReal(1.0d);
   public static final PDFReal TWO = new PDFReal(2.0d);
   public static final PDFReal TEN = new PDFReal(10.0d);

   /**
    * Matches the smallest step the six-decimal format can write.
    */
   public static final double CLOSEST_TO_ZERO = 1.0d/1000000.0d;


// Object Variables

   private double fvalue;
   /**
    * Locale.US forces '.' as the decimal separator, as PDF syntax requires, whatever the default
    * locale is.
    */
   private static DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
   static {
      // No grouping, no exponent, at most six decimals and no trailing zeros. For example,
      // 102345000000 prints in full and 0.5 prints as "0.5".
      df.applyPattern("####################.######");
   }
   /**
    * A ring of six recent instances. cacheOldest is the next slot to overwrite.
    */
   private static int CACHESIZE = 6;
   private static PDFReal[] cache = null;
   private static int cacheOldest = 0;

// Constructors

   public static String doubleToPDFFormatString(double d, boolean formatIntAsReal) {
      // PDF has no syntax for infinity or NaN.
      if (Double.isInfinite(d) || Double.isNaN(d)) {
         throw new RuntimeException("PDFReal out of range");
      }
      String result = df.format(d);
      // Whole values get ".0", so 42 prints as "42.0" and 1e-7 prints as "0.0".
      if (formatIntAsReal && result.indexOf('.') < 0) {
         result = result + ".0";
      }
      return result;
   }

   public static String doubleToPDFFormatString(double d) {
      return doubleToPDFFormatString(d, false); 
   }

   /**
    * Create a PDFReal. This constructor restores a PDFReal. You should probably use getInstance().
    */
   public PDFReal(double d)
   {
      fvalue = d;
   }

   /**
    * Creates a PDFReal from a string. If the string rep is not equal to the "standard" string rep, the created object
    * will match stylistically with the value it was created from--that is, if "0.01" is parsed, it will be written as
    * "0.01", even if the double value is actually stored internally as 0.0099999908.
    */
   public static PDFReal convert(String pR) {
      // Malformed text throws NumberFormatException. Whole values in int range lose their text, so
      // "1.0" is written as "1".
      double v = Double.parseDouble(pR);
      if (v != (int)v) {
         String calculated = PDFReal.createStringRep(v);
         // if, after translating to double, we rewrite it and the result is different,
         // create an instance of PDFReal with stringRep stored, otherwise,
         // create an instance using getInstance, so that it points to the unique (and appropriate) instance.
         if (!calculated.equals(pR)) {
            return new PDFRealWithStringRep(v, pR);
         }
      }
      return getInstance(v);
   }


   public static PDFReal getInstance(double f) {
      // ZERO, ONE and cached results are shared instances and must not be changed with setValue.
      // -0.0 also maps to ZERO.
      if (f == 0.0) {
         return ZERO;
      } else if (f == 1.0) {
         return ONE;
      } else {
         // the cache is created lazily, filled with ZERO
         if (cache == null) {
            cache = new PDFReal[CACHESIZE];
            for (int i=0; i < cache.length; ++i) {
               // Filled with ZERO so that the scan never meets null. 0.0 never reaches the scan,
               // so it cannot match these slots.
               cache[i] = ZERO;
            }
         }
         for (int i=0; i < cache.length; ++i) {
            // Exact double comparison, so NaN never hits the cache.
            if (cache[i].fvalue == f) {
               return cache[i];
            }
         }
         PDFReal result = new PDFReal(f);
         // First-in, first-out: a cache hit does not protect an entry from being overwritten.
         cache[cacheOldest] = result;
         ++cacheOldest;
         if (cacheOldest == cache.length) {
            cacheOldest=0;
         }
         return result;
      }
   }

   public static PDFReal getInstance(double d, boolean saveIntAsReal) {
      if (saveIntAsReal) {
         // Only the text is rounded; the value keeps d. For example, 1.00000001 becomes
         // 10000000.1, rounds to 10000000 and is written as "1.0". The result is always a new
         // instance and is never cached.
         double d2 = Math.rint(d*10000000.0d) / 10000000.0d;
         String stringRep = PDFReal.doubleToPDFFormatString(d2, true);
         return new PDFRealWithStringRep(d, stringRep);
      } else {
         return getInstance(d);
      }
   }

// Accessors

   public double getDouble() { return fvalue; }
   /**
    * Truncates toward zero, so -1.7 gives -1.
    */
   public long getInt() { return (long)fvalue; }

// Mutators

   public void setValue(double f)
   {
      fvalue = f;
   }

// Methods

   public static String createStringRep(double d) {
      // Rounds to seven decimals, then the formatter cuts to six. For example, 0.99999999 becomes
      // 9999999.9, rounds to 10000000 and is written "1", while 1e-7 is written "0". Magnitudes
      // above about 1.8e301 overflow during the multiply and throw.
      return doubleToPDFFormatString(Math.rint(d*10000000.0d) / 10000000.0d);
   }

   public static String createStringRep(double d, DecimalFormat df) {
      // Uses the caller's formatter with no prior rounding.
      return df.format(d);
   }

   /**
    * Writes PDFReal to the specified OutputStream.
    * @return The number of bytes written.
    */
   public long writeTo(OutputStream out) throws IOException
   {
      String stringRep = createStringRep(fvalue);
      return PDFObject.write(out,stringRep);
   }

   /**
    * Returns a copy of this object. Returns always a new instance.
    */
   public Object clone()
   {
      return new PDFReal(fvalue);
   }

   /**
    * Tests the object for equality. Two PDFReals are equal if the
    * double values are equal.
    */
   public boolean equals(Object o)
   {
      // A PDFInteger of equal value is never equal. A PDFRealWithStringRep is equal whatever its
      // text. 0.0 equals -0.0, while NaN is not equal to itself.
      if (o instanceof PDFReal)
         return fvalue == ((PDFReal)o).fvalue;
      else
         return false;
   }
   
	public boolean isZero() {
		return fvalue == 0.0;
	}
	
	public boolean isOne() {
		return fvalue == 1.0;
	}


	public int hashCode() {
		// Scales by 1000 and truncates, so 1.2345 hashes to 1234. Values that compare equal, such
		// as 0.0 and -0.0, share a hash.
		return (int)(fvalue * 1000.0);
	}


   public static void main(String[] args) {
      double[] a = {0d,1d,1.00000001d,0.99999999d,0.5d,-1d,1.0e-7d,102345000000d,42d,42.1d};
      System.out.println("With saveIntAsReal==false (default):");
      for(int i=0; i<a.length; i++) {
         System.out.println(a[i]+" will get formatted as "+(new PDFReal(a[i])));
      }
      System.out.println("");
      System.out.println("With saveIntAsReal==true:");
      for(int i=0; i<a.length; i++) {
         System.out.println(a[i]+" will get formatted as "+(PDFReal.getInstance(a[i], true)));

      }

      System.out.println("");


   // get timing statistics
      for (int i=0; i < CACHESIZE; i++) {
         // Exactly six misses fill every slot with 99.1 to 104.1, so cache[0] and the last slot
         // hold known values.
         getInstance(99.1d + ((double)i));
      }

      int LOOPS=100000000;
      double d;
      long start;
      long stop;
      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         new PDFReal(((double)i)+0.1d);
      }
      stop = System.currentTimeMillis();

      System.out.println("Time for creating "+LOOPS+" instances of PDFReal(): "+(stop-start)+"ms");
      d = 0;
      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         getInstance(d);
      }
      stop = System.currentTimeMillis();
      System.out.println("Time for calling getInstance() "+LOOPS+" times, matching ZERO: "+(stop-start)+"ms");

      d = 1;
      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         getInstance(d);
      }
      stop = System.currentTimeMillis();
      System.out.println("Time for calling getInstance() "+LOOPS+" times, matching ONE: "+(stop-start)+"ms");

      // The first slot is scanned first and the last slot last, giving the fastest and slowest
      // hit.
      d = cache[0].fvalue;
      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         getInstance(d);
      }
      stop = System.currentTimeMillis();
      System.out.println("Time for calling getInstance() "+LOOPS+" times, matching first cache entry: "+(stop-start)+"ms");

      d = cache[cache.length-1].fvalue;
      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         getInstance(d);
      }
      stop = System.currentTimeMillis();
      System.out.println("Time for calling getInstance() "+LOOPS+" times, matching last cache entry: "+(stop-start)+"ms");

      Runtime.getRuntime().gc();
      start = System.currentTimeMillis();
      for (int i=0; i < LOOPS; i++) {
         // Every call misses and overwrites a slot.
         getInstance(((double)i)+0.1d);
      }
      stop = System.currentTimeMillis();

      System.out.println("Time for calling getInstance() "+LOOPS+" times, not matching the cache: "+(stop-start)+"ms");

   }
}
