/*
 * Runs a rule set over every content object on a page and over each object's paint operations,
 * descending into form XObjects and tiling patterns. exec starts the walk only when the rule set
 * applies to ContentObject or ContentPaintOperation subjects. processContentSequence and
 * saveContentAndExecuteSubSequence call each other for nested content. The latter temporarily
 * swaps the shared "OutputContent" sequence so that output produced inside nested content replaces
 * that content. Progress is reported for the top-level page only.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class PageContentAction extends Action {

  public PageContentAction() {
  }

  @Override
  public Object createCopy() {
    return new PageContentAction();
  }

  @Override
  public void exec(Subject subject, CTM dummy, PDFResources dummy2) throws Exception {
    PDFPage page = (PDFPage) subject;
    RuleSet ruleSet = getParent().getRuleSet();
    if (ruleSet.isApplicable(ContentObject.class) || ruleSet.isApplicable(ContentPaintOperation.class)) {
      ContentObjectSequence content = page.getContentSequence();

      // "pageNum" is optional here; null only omits the number from the progress prefix, which
      // otherwise reads e.g. "Page 3 ".
      Integer pageNum = (Integer) fetchVariables().value("pageNum");

      String prefix = "Page ";
      if (pageNum != null) {
        prefix += pageNum + " ";
      }

      processContentSequence(prefix, content, ruleSet, page, null);
    }
  }

  /**
   * @param prefix for progress indicator
   */
  private static void processContentSequence(String prefix, ContentObjectSequence content, RuleSet ruleSet, PDFPage page, CTM parentCTM) throws Exception {
    PDF.DefaultProgressIndicator indicator;

    // Nested calls pass a null prefix, so only the page level reports progress.
    if (prefix != null) {
      indicator = new PDF.DefaultProgressIndicator("processing content of " + prefix);
      indicator.setMinimumValue(0);
      indicator.setMaximumValue(content.size() - 1);
    } else {
      indicator = null;
    }

    PDFResources pageResources = page.getResources();
    PDFRectangle trimBox = page.getTrimBox();
    for (int i = 0; i < content.size(); i++) {
      if (indicator != null) {
        indicator.setValue(i);
      }
      ContentObject contentObject = content.get(i);

      PDFRectangle bbox;
      // When errors outside the trim box are ignored, an object with a bounding box is processed
      // only if that box meets the trim box and the object is not invisible there. Objects without
      // a bounding box are always processed.
      if (!ruleSet.getIgnoreErrorsOutsideTrimBox()  ||
          (bbox = contentObject.getBBox())==null    ||
          (trimBox.intersected(bbox) && !contentObject.isInvisible(bbox))) {
        ruleSet.apply(contentObject, parentCTM, pageResources);

        if (contentObject instanceof XObject) {
          XObject xObject = (XObject) contentObject;
          if (xObject.isForm()) {
            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
            ContentObjectSequence xContent = descriptor.getContentSequence(pageResources);

            CTM ctm;
            // A form at page level uses its own matrix. A nested form composes a copy of the
            // parent matrix with its own, so the parent stays unchanged for sibling objects.
            if ((parentCTM == null) || (parentCTM.isIdentity())) {
              ctm = xObject.getCTM();
            } else {
              ctm = new CTM(parentCTM);
              ctm.concat(xObject.getCTM());
            }

            // *** recursion
            ContentObjectSequence newObjectSequence = saveContentAndExecuteSubSequence(ruleSet, xContent, null, page, ctm);

            // The result is non-null only when an output sequence was active; in that case what
            // the rules wrote inside the form replaces the form's content.
            if (newObjectSequence != null) {
              descriptor.setContentSequence(newObjectSequence);
            }
          }
        }

        ContentPaintOperation[] contentPaintOperations = ContentPaintOperation.getPaintOperations(contentObject, page.getResources());
        for (int j = 0; j < contentPaintOperations.length; j++) {
          ContentPaintOperation operation = contentPaintOperations[j];
          ruleSet.apply(operation, parentCTM, pageResources);

          if (operation.isTilingPattern()) {
            ContentObjectSequence tilingContent = operation.getTilingContent();

            // *** recursion
            ContentObjectSequence newSequence = saveContentAndExecuteSubSequence(ruleSet, tilingContent, null, page, parentCTM);
            if (newSequence != null) {
              operation.setTilingContent(newSequence);
            }
          }
        }
      }
    }
  }

  /**
   * @return null or sub sequence result record
   */
  private static ContentObjectSequence saveContentAndExecuteSubSequence(RuleSet ruleSet, ContentObjectSequence xContent, String newPrefix, PDFPage page, CTM parentCTM) throws Exception {
    ContentObjectSequence newObjectSequence = null;
    Variables vars = ruleSet.getVariables();
    ContentObjectSequence oldObjectSequence = (ContentObjectSequence) vars.value("OutputContent");

    // Without an outer output sequence nothing is swapped and null is returned, so the nested
    // content is kept as it is.
    if (oldObjectSequence != null) {
      newObjectSequence = new ContentObjectSequence(page.getResources());
      vars.putTemp("OutputContent", newObjectSequence);
    }

    processContentSequence(newPrefix, xContent, ruleSet, page, parentCTM);

    if (oldObjectSequence != null) {
      // Restoring the outer sequence lets objects after the nested content keep writing to it.
      vars.putTemp("OutputContent", oldObjectSequence);
    }

    return newObjectSequence;
  }

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

  @Override
  public String toString() {
    return getMessage("displayName");
  }
}
