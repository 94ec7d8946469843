package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * A selector that selects the even pages of a PDF document.
 * 
 */
public class EvenSelector extends PageSelector {

   /**
    * Pages that are even in the PDF are selected.
    * 
    * @param pageNumber
    *           The page number.
    * @return True for even pages.
    * @see de.ralvimex.std.pdf.pageaction.PageSelector#isSelected(int,
    *      de.ralvimex.std.pdf.objects.PDFPage)
    */
   @Override
   public boolean isSelected(final int pageNumber, @SuppressWarnings("unused") final PDFPage page) {

      // Page 0 counts as even, and negative even numbers also give a remainder of 0 and are
      // selected.
      return pageNumber % 2 == 0;
   }
}
