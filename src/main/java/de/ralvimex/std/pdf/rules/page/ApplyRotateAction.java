/*
 * Page action that casts its subject to a PDFPage and delegates to the page's applyRotate,
 * ignoring the CTM and resources arguments.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class ApplyRotateAction extends Action {

  @Override
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    PDFPage page = (PDFPage) subject;
    page.applyRotate();
  }

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

}
