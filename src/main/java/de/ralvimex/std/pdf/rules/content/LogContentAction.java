/*
 * Logs content objects that match a rule through the PDFLogger stored in the rule variables, at a
 * level of detail taken from the "logLevel" variable. exec casts the subject and delegates to
 * logContentObject. That method first registers the end-of-rule-set hook and sets temporary
 * variables, among them the font name of text objects. It then writes the message, the object
 * text, the object itself, or an entry in a shared ProblemsContainer.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.LogAction;
import de.ralvimex.std.pdf.rules.LogEndRuleSetHook;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * Diese Klasse dient zum Loggen von ContentObjects.
 */
public class LogContentAction extends LogAction {

  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    ContentObject content = (ContentObject) subject;
    logContentObject(content, ctm, pageResources);
  }
  
  protected void logContentObject(ContentObject content, CTM ctm, PDFResources pageResources) throws PDFInvalidObjectException, PDFException {
    Variables vars = fetchVariables();
    LogEndRuleSetHook.register(vars);
    if(keepLog) {
      vars.putTemp("KepLogfile", Boolean.TRUE); //$NON-NLS-1$
    }
    if(content instanceof TextObject) {
      TextObject text = (TextObject) content;
      PDFFont font = text.getDescriptor().getFont();
      String fontName = font.getFontName();
      vars.putTemp("fontName", fontName); //$NON-NLS-1$
    }
    PDFLogger logger = (PDFLogger)vars.value("Logger"); //$NON-NLS-1$
    Integer logLevelWrapped = (Integer)vars.value("logLevel"); //$NON-NLS-1$
    int logLevel;
    // A missing "logLevel" variable is treated as level 0.
    if(logLevelWrapped == null) {
      logLevel = 0;
    }
    else {
      logLevel = logLevelWrapped.intValue();
    }
    switch(logLevel) {
      case 0 :
        logger.addTextLineWORepeats(getMsg());
        break;
      case 1 :
        String s1 = content.toString();
        // Repeats until no double space remains: "a    b" becomes "a  b" after one pass and "a b"
        // after the next.
        while(s1.indexOf("  ") > -1) {  // replace multiple spaces by single space
          s1 = s1.replaceAll("  ", " ");
        }
        logger.addTextLine(getMsg() + ": " + s1);
        break;
      case 2 :
        ProblemsContainer container = (ProblemsContainer)vars.value("problemsContainer");
        // The container is created on first use and stored as a temporary variable, so later calls
        // that read the same variables add to it.
        if(container == null) {
          container = new ProblemsContainer();
          vars.putTemp("problemsContainer", container);
        }
        container.addProblem(getMsg(), content);
        break;
      case 3 :
        String s2 = content.toString();
        while(s2.indexOf("  ") > -1) {  // replace multiple spaces by single space
          s2 = s2.replaceAll("  ", " ");
        }
        logger.addTextLine(getMsg() + ": " + s2);
        logger.addContentObject(content, ctm, pageResources);
        break;
      default :
        // Any level outside 0 to 3, such as 4 or -1, throws.
        throw new RuntimeException("unknown logLevel");
    }
  }

  public Class subjectType() {
    return ContentObject.class;
  }

  public String toString() {
    return getMessage("displayName");
  }
}
