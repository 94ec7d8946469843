/*
 * Rewrites a PDF object graph in place during a PDFTraverse walk: each array element and
 * dictionary value is passed to a Normalizer, and the entry is replaced when a non-null result
 * comes back. Both callbacks return CONTINUE, so the visitor itself never skips or stops an entry.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.xreftable.Normalizer;

public class PDFNormalizerVisitor extends PDFBaseVisitor
{
  private Normalizer normalizer;

  public PDFNormalizerVisitor(PDF pdf)
  {
    super(pdf);
    normalizer = new Normalizer(pdf);
  }

  public int onIndex(int index, PDFArray array) throws PDFException
  {
    PDFObject val = array.getImediate(index);
    PDFObject norm = normalizer.normObject(val);
    // A null result leaves the stored entry unchanged.
    if (norm != null)
      array.replace(index, norm);
    return CONTINUE;
  }

  public int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException
  {
    PDFObject val = dict.getImediate(key);
    PDFObject norm = normalizer.normObject(val);
    if (norm != null)
      dict.put(key, norm);
    return CONTINUE;
  }

  public static void traverseObject(PDF pdf, PDFObject object) throws PDFException
  {
    PDFNormalizerVisitor nv = new PDFNormalizerVisitor(pdf);
    PDFTraverse.traverseObject(pdf, object, nv);
  }
}
