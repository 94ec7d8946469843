/*
 * Logs a rule message for a whole PDF. After the base log step, it writes the message and a blank
 * line to the logger stored in the rule variables, then has a new problems container write
 * thumbnail and content output and begin a new logger page.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.LogAction;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class LogPDFAction extends LogAction {
	public Class subjectType() {
		return PDF.class;
	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {
		super.exec(subject, ctm);
		Variables vars = fetchVariables();
		// The "Logger" variable must hold a PDFLogger, because the cast fails on any other value.
		PDFLogger logger = (PDFLogger) vars.value("Logger");
		logger.addTextLine(getMsg());
		logger.addTextLine("");
		// A fresh container is built on each call and cleared before the new page starts.
		ProblemsContainer container = new ProblemsContainer();
		container.ignoreMsgIfNoProblems();
		container.writeToLoggerThumbnail(logger, 1);
		container.writeToLoggerContent(logger, ctm, pageResources);
		container.clear();
		container.startNewPage(logger);
	}

	public String toString() {
		return getMessage("displayName");
	}

}
