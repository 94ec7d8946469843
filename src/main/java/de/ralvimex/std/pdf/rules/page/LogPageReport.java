/*
 * Writes the collected problems of the current page to the logger held in the "Logger" variable.
 * It writes a title with variables replaced, a thumbnail for "pageNum", then the problems from
 * "problemsContainer". The container is then cleared and told that a new page begins, so problems
 * don't carry over.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class LogPageReport extends Action {

  private String title = getMessage("title");

  @Override
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    Variables vars = fetchVariables();
    PDFLogger logger = (PDFLogger) vars.value("Logger");
    ProblemsContainer container = (ProblemsContainer) vars.value("problemsContainer");

    // With no container, or an empty one, nothing is written and neither "pageNum" nor "Logger" is
    // read.
    if ((container != null) && container.hasProblems()) {
      // write the title
      container.writeToLoggerTitle(logger, vars.replaceVars(getTitle()));
      // write the thumbnail
      container.writeToLoggerThumbnail(logger, (Integer) vars.value("pageNum"));
      // write all problems
      container.writeToLoggerContent(logger, ctm, pageResources);
      container.clear();
      container.startNewPage(logger);
    }
  }

  @Override
  public Object createCopy() {
    LogPageReport result = new LogPageReport();
    result.title = title;
    return result;
  }

  @Override
  public String toString() {
    return getMessage("displayName");
  }

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

  public String getTitle() {
    String s = getMessage("title");
    // A looked-up message ending in "title" is not used and the stored title applies. Any other
    // message takes precedence over setTitle.
    if (s.endsWith("title")) {
      return title;
    }
    else {
      return s;
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
