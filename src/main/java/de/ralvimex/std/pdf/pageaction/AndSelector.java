package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * This selector decides whether two selectors both select a page.
 * 
 */
public class AndSelector extends PageSelector {

   private PageSelector first;
   private PageSelector second;

   /**
    * Creates a new AndSelector.
    * 
    * @param first
    *           First page selector.
    * @param second
    *           Second page selector.
    */
   public AndSelector(final PageSelector first, final PageSelector second) {

      // A null selector is stored as given, and isSelected then throws a NullPointerException when
      // it reaches it.
      this.first = first;
      this.second = second;
   }

   /**
    * A page is selected by this selector if both underlying selectors select a
    * page.
    * 
    * @see de.ralvimex.std.pdf.pageaction.PageSelector#isSelected(int,
    *      de.ralvimex.std.pdf.objects.PDFPage)
    */
   @SuppressWarnings("boxing")
   @Override
   public boolean isSelected(final int pageNumber, final PDFPage page) {

      // Short-circuit: the second selector is asked only when the first selects the page, so any
      // side effects it has are skipped otherwise.
      return this.first.isSelected(pageNumber, page) && this.second.isSelected(pageNumber, page);
   }
}
