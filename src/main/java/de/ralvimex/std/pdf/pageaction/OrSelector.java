package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * This selector selects a page, if one of two or both underlying selectors
 * select a page
 * 
 */
public class OrSelector extends PageSelector {

   private PageSelector first;
   private PageSelector second;

   /**
    * Creates a new OrSelector.
    * 
    * @param first
    *           First page selector.
    * @param second
    *           Second page selector.
    */
   public OrSelector(final PageSelector first, final PageSelector second) {

      // A null selector is stored as given, and isSelected then throws a NullPointerException when
      // it reaches it.
      this.first = first;
      this.second = second;
   }

   /**
    * A page is selected if one of the two underlying selectors selects a page
    * or both of them select a page.
    * 
    * @see de.ralvimex.std.pdf.pageaction.PageSelector#isSelected(int,
    *      de.ralvimex.std.pdf.objects.PDFPage)
    */
   @Override
   public boolean isSelected(final int pageNumber, final PDFPage page) {

      // Short-circuit: the second selector is asked only when the first rejects the page, so any
      // side effects it has are skipped otherwise.
      return this.first.isSelected(pageNumber, page) || this.second.isSelected(pageNumber, page);
   }
}
