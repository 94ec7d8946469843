/*
 * Converts PostScript objects to their PDF counterparts and back, recursing into dictionaries and
 * arrays so nested structures convert entry by entry. Each direction is a chain of instanceof
 * tests, and any type outside the chain, such as an operator, raises PSException. No step here
 * reads or sets the executable flag, so an executable name becomes an ordinary PDF name.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Enumeration;

public class PSPDFConvert {

  private PSPDFConvert() {
  }

  public static PDFObject toPDF(PSObject ps) throws PSException {
    // Dictionary keys must themselves convert to PDF names, so only PSName keys pass; a PSString
    // or PSInt key makes the conversion fail with PSException.
    if (ps instanceof PSDict) {
      PSDict psdict = (PSDict) ps;
      PDFDictionary dict = new PDFDictionary();
      Enumeration e = psdict.getHashtable().keys();
      while (e.hasMoreElements()) {
        PSObject key = (PSObject) e.nextElement();
        PDFObject pdfkey = toPDF(key);
        if (!(pdfkey instanceof PDFName)) {
          throw new PSException(
            "Can't convert PSObject: key is not a name " + key);
        }
        dict.put((PDFName) pdfkey, toPDF(psdict.get(key)));
      }
      return dict;
    } else if (ps instanceof PSArray) {
      PSArray psarray = (PSArray) ps;
      // Entries are converted one by one in the array's enumeration order.
      PDFArray array = new PDFArray(psarray.length());
      Enumeration e = psarray.elements();
      while (e.hasMoreElements()) {
        PSObject entry = (PSObject) e.nextElement();
        array.put(toPDF(entry));
      }
      return array;
    } else if (ps instanceof PSReal) {
      return PDFReal.getInstance(((PSReal)ps).doubleValue());
    } else if (ps instanceof PSInt) {
      return PDFInteger.getInstance(((PSInt) ps).intValue());
    } else if (ps instanceof PSName) {
      return new PDFName(((PSName) ps).getName());
    } else if (ps instanceof PSString) {
      return new PDFString(((PSString) ps).getString());
    } else if (ps instanceof PSBool) {
    	return PDFBoolean.getConstant(((PSBool) ps).booleanValue());
    } else if (ps instanceof PSNull) {
      // The PSNull and PDFNull singletons map onto each other, so null survives a round trip
      // unchanged.
      return PDFNull.PDFNULL;
    } else {
      throw new PSException("Can't convert object to PDF: " + ps);
    }
  }
  public static PSObject toPS(PDFObject pdf) throws PSException {
    if (pdf instanceof PDFDictionary) {
      PDFDictionary pdfdict = (PDFDictionary) pdf;
      PSDict dict = new PSDict(pdfdict.size());
      Enumeration e = pdfdict.keys();
      while (e.hasMoreElements()) {
        PDFName key = (PDFName) e.nextElement();
        // Keys come back as PSName objects built with the one-argument constructor, so they are
        // literal names.
        dict.put(toPS(key), toPS(pdfdict.get(key)));
      }
      return dict;
    } else if (pdf instanceof PDFArray|| pdf instanceof PDFMatrix) {
      PDFArray pdfarray;
      if(pdf instanceof PDFArray) {
        pdfarray = (PDFArray)pdf;
      }
      else {
        pdfarray=((PDFMatrix)pdf).getPDFArray();
      }
      PSArray array = new PSArray(pdfarray.size());
      Enumeration e = pdfarray.elements();
      while (e.hasMoreElements()) {
        PDFObject entry = (PDFObject) e.nextElement();
        array.put(toPS(entry));
      }
      return array;
    } else if (pdf instanceof PDFReal) {
      return new PSReal(((PDFReal) pdf).getDouble());
    } else if (pdf instanceof PDFInteger) {
      return new PSInt((int) ((PDFInteger) pdf).getInt());
    } else if (pdf instanceof PDFName) {
      return new PSName(((PDFName) pdf).getString());
    } else if (pdf instanceof PDFString) {
      return new PSString(((PDFString) pdf).getString());
    } else if (pdf instanceof PDFBoolean) {
    	return PSBool.getConstant(((PDFBoolean) pdf).getBoolean());
    } else if (pdf instanceof PDFNull) {
      return PSNull.INSTANCE;
    } else {
      throw new PSException("Can't convert object to PS: " + pdf);
    }
  }
}
