package de.ralvimex.std.pdf.color;

/**
 * Marker interface for pattern color spaces.
 */
public interface PDFPatternColorSpace {
	/**
	 * Interface fields are implicitly public static final; implementers use this type only as a
	 * marker.
	 */
	int dummy = 0;
}
