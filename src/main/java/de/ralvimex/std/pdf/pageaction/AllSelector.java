package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * A page selector that selects all pages of a document.
 * 
 */
public class AllSelector extends PageSelector {

   /**
    * All pages are selected by this selector.
    * 
    * @return <b>true</b> for all pages.
    * 
    * @see de.ralvimex.std.pdf.pageaction.PageSelector#isSelected(int,
    *      de.ralvimex.std.pdf.objects.PDFPage)
    */
   @Override
   public boolean isSelected(final int pageNumber, final PDFPage page) {

      // Neither argument is read, so every page is selected, whatever its number.
      return true;
   }
}
