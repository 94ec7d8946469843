package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * A selector that selects the odd pages of a PDF file.
 * 
 */
public class OddSelector extends PageSelector {

   /**
    * Pages that are odd in the PDF are selected.
    * 
    * @param pageNumber
    *           The page number.
    * @return True for odd pages.
    * @see de.ralvimex.std.pdf.pageaction.PageSelector#isSelected(int,
    *      de.ralvimex.std.pdf.objects.PDFPage)
    */
   @Override
   public boolean isSelected(final int pageNumber, @SuppressWarnings("unused") final PDFPage page) {

      // Java's remainder keeps the sign of the dividend, so a negative odd number gives -1 and is
      // not selected.
      return pageNumber % 2 == 1;
   }
}
