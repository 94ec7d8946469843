/*
 * Records the action's message for a whole page. After the base LogAction runs, the page is
 * converted to a form XObject and added with the message to the "problemsContainer" variable,
 * which is created on first use. LogPageReport later writes and clears that container.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.LogAction;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class LogPageAction extends LogAction {

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

  @Override
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    super.exec(subject, ctm);

    PDFPage page = (PDFPage) subject;
    // The whole page, as a form XObject, becomes the content object the problem refers to.
    XObject xobj = page.convertToFormXObject();
    ContentObject contentObj = xobj;
    Variables vars = fetchVariables();
    ProblemsContainer container = (ProblemsContainer) vars.value("problemsContainer");
    if (container == null) {
      container = new ProblemsContainer();
      vars.putTemp("problemsContainer", container);
    }

    container.addProblem(this.getMsg(), contentObj);
  }

  @Override
  public String toString() {
    return getMessage("displayName");
  }
}
