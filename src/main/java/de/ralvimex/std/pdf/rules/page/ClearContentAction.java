/*
 * Page action that drops the temporary "OutputContent" sequence from the rule variables. The next
 * action that writes output on a page, such as AddPageNumberAction, then starts a new sequence
 * instead of appending to the previous one.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class ClearContentAction extends Action {

  public ClearContentAction() {
  }

  @Override
  public void exec(Subject subject, CTM ctm, PDFResources pageResouces) throws Exception {
    Variables vars = fetchVariables();
    vars.removeTemp("OutputContent");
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
