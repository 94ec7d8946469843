/*
 * Describes a composite function object that maps an input array to an output array, reporting its
 * domain, range, an integer order for each, and its function type.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public interface PDFFunction extends PDFCompositeObject {

  PDFRange getDomain() throws PDFInvalidObjectException;

  PDFRange getRange() throws PDFInvalidObjectException;

  int getDomainOrder() throws PDFInvalidObjectException;

  int getRangeOrder() throws PDFInvalidObjectException;

  FunctionType getFunctionType() throws PDFInvalidObjectException;

  PDFArray getValue(PDFArray input) throws PDFInvalidObjectException;
}
