/*
 * Represents a PDF integer backed by an int, with named constants for common values. getInstance
 * hands out shared objects for -20 to 100 from a lazily built 121-slot cache, which is seeded with
 * those constants so that getInstance(0) returns ZERO itself. Values outside the int range become
 * PDFIntegerLong instead. equals and hashCode depend only on the int value.
 */
package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

public class PDFInteger extends PDFNumber {
	
	public static final PDFInteger ZERO = new PDFInteger(0);
	public static final PDFInteger ONE = new PDFInteger(1);
	public static final PDFInteger TWO = new PDFInteger(2);
	public static final PDFInteger THREE = new PDFInteger(3);
	public static final PDFInteger FOUR = new PDFInteger(4);
	public static final PDFInteger EIGHT = new PDFInteger(8);
	public static final PDFInteger ONEHUNDRED = new PDFInteger(100);

	private int _i;
	
	private static int CACHE_MIN = -20;
	private static int CACHE_MAX = 100;
	
	private static PDFInteger[] cache = null;
	
	public PDFInteger(int i) {
		_i = i;
	}

	/**
	 * Parses base-10 text with Long.parseLong, so malformed text throws NumberFormatException. The
	 * result goes through getInstance, so small values share cached objects.
	 */
	public static PDFInteger convert(String stringRep) {
	    return getInstance(Long.parseLong(stringRep, 10));
	}

	/**
	 * Small values are served from a shared cache; values outside the int
	 * range are returned as PDFIntegerLong.
	 */
	public static PDFInteger getInstance(long value) {
		if(value >= CACHE_MIN && value <= CACHE_MAX) {
			if(cache == null) {
				cache = new PDFInteger[(CACHE_MAX-CACHE_MIN)+1];
				cache[(0-CACHE_MIN)] = ZERO;
				cache[(1-CACHE_MIN)] = ONE;
				cache[(2-CACHE_MIN)] = TWO;
				cache[(3-CACHE_MIN)] = THREE;
				cache[(4-CACHE_MIN)] = FOUR;
				cache[(8-CACHE_MIN)] = EIGHT;
				if(100 <= CACHE_MAX)
				    cache[(100-CACHE_MIN)] = ONEHUNDRED;
			}

			// The slot is the value minus CACHE_MIN, so -20 maps to slot 0, 5 to slot 25 and 100
			// to slot 120. Empty slots are filled on first request.
			int index = ((int) value - CACHE_MIN);
			if(cache[index] == null)
				cache[index] = new PDFInteger((int)value);
			return cache[index];
		} else if(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			return new PDFInteger((int)value);
		} else {
			return new PDFIntegerLong(value);
		}
	}

	public long getInt() {
		return _i;
	}
	
	public double getDouble() {
		return (double)_i;
	}

	public long writeTo(OutputStream os) throws IOException {
		return write(os, Integer.toString(_i));
	}
	
	public Object clone() {
		return new PDFInteger(_i);
	}

    /**
     * Only another PDFInteger can be equal; the comparison uses the stored int alone.
     */
    public boolean equals(Object obj) {
        if(obj instanceof PDFInteger)
            return _i == ((PDFInteger)obj)._i;
        return false;
    }

	public boolean isZero() {
		return _i == 0;
	}
	
    public boolean isOne() {
        return _i == 1;
    }

    public int hashCode() {
        return _i * 42;
    }
}
