package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Ein <b>ProblemsContainer</b> sammelt Stellen im Content Stream einer Seite, in denen ein Problem aufgetreten ist.
 * Objekte dieser Klasse stellen diese Stellen in geeigneter Weise dar, als Text im Meldeprotokoll und als
 * als Screenshots der Seite, in der die Probleme auftreten.
 *
 */
public class ProblemsContainer {
	/**
	 * Keyed by problem text. Hashtable enumeration order is unspecified, so the order of problems
	 * in the log can vary.
	 */
	private Hashtable problems = new Hashtable();
	private MessageCatalogue msgCat;
	private String dsnThumbnail = null;
	private boolean showMsgWhenNoProblems = true; 

	public ProblemsContainer() {
		super();
		msgCat = MessageCatalogue.msgCatForObject(this);

	}
public SingleProblemContainer get(String problem) {
	return (SingleProblemContainer) problems.get(problem);
}
/**
 * Wenn ein Problem des Typs <em>problem</em> neu ist, wird ein SingleProblemContainer erzeugt, in
 * Problems unter dem Key <em>problem</em> abgelegt und das aktuelle Objekt <em>object</em> in den SingleProblemContainer abgelegt. <br>
 *
 */
public void addProblem(String problem, ContentObject object) {
	// There is one SingleProblemContainer per distinct text; repeated texts add occurrences to the
	// same container.
	SingleProblemContainer problemContainer = get(problem);
	if (problemContainer == null) {
		problemContainer = new SingleProblemContainer(problem);
		problems.put(problem, problemContainer);
	}
	problemContainer.add(object);
}
/**
 * Alle Probleme werden aus dem Container gelöscht. <br>
 *
 */
public void clear() {
	problems = new Hashtable();
}
public void writeToLoggerTitle(PDFLogger logger, String title)
	throws PDFException {
	DistanceUnit POINT = DistanceUnit.POINT;
	Distance oldFontSize = logger.getFontSize();
	// The title is set at 1.5 times the current size, for example 12 pt becomes 18 pt. The old
	// size is restored afterwards.
	logger.setFontSize(new Distance(oldFontSize.getValue(POINT) * 1.5, POINT));
	logger.addTitleLine(title);
	logger.setFontSize(oldFontSize);
}
public void writeToLoggerThumbnail(PDFLogger logger, Integer pageNumber) {
	// If only title-page thumbnails exist and a later page is requested, the setting is switched
	// off and the cached prefix cleared, so thumbnails are generated again.
	if (logger.getOnlyTitlePageThumbnails() && pageNumber.intValue() > 1) {
		System.err.println(
			"Unexpected request for a thumbnail of page " + pageNumber);
		logger.setOnlyTitlePageThumbnails(false);
		dsnThumbnail = null;
	}
	// Thumbnails are generated once and their prefix is cached. The file for page 3 is the prefix
	// followed by "3.jpg".
	if (dsnThumbnail == null)
		dsnThumbnail = logger.generateThumbnails();
	if (dsnThumbnail != null) {
		String dsn =
			dsnThumbnail + String.valueOf(pageNumber.intValue()) + ".jpg";
		try {
			logger.writeToLoggerThumbnail(dsn);
		} catch (PDFException e) {
			System.err.println("PDFPreflight: thumbnails couldn't be added to the log file");
		}
	}
}
/**
 * Schreibt alle Probleme im Container in den Text des Prüfprotokolls.
 *
 */
public void writeToLoggerContent(
	PDFLogger logger,
	CTM ctm,
	PDFResources pageResources)
	throws PDFException {
	DistanceUnit POINT = DistanceUnit.POINT;
		Distance oldFontSize = logger.getFontSize();
	if (problems.size() == 0) {
		if (showMsgWhenNoProblems) {
			logger.addTextLine(getMessage("noProblems"));
			logger.newLine();
		}
	} else {
		// A separate message is used for exactly one problem.
		if (problems.size() == 1) {
			logger.addTextLine(getMessage("howMany_1"));
		} else {
			logger.addTextLine(
				getMessage(
					"howMany",
					new Object[] { new Integer(problems.size())}));
		}
		Enumeration problemTexts = problems.keys();
		while (problemTexts.hasMoreElements()) {
			String problem = (String) problemTexts.nextElement();
			logger.addTextLine("- " + problem);
		}
		logger.newLine();
		problemTexts = problems.keys();
		while (problemTexts.hasMoreElements()) {
			String problem = (String) problemTexts.nextElement();
			// Problem headings are set at 1.2 times the size, for example 12 pt becomes 14.4 pt.
			logger.setFontSize(
				new Distance(oldFontSize.getValue(POINT) * 1.2, POINT));
			logger.addTextLine(
				getMessage(
					"Example",
					new Object[] { problem }));
			logger.setFontSize(oldFontSize);
			SingleProblemContainer spc = get(problem);
			spc.writeToLogger(logger, ctm, pageResources);
			// The "moreProblems" line appears only when more than one occurrence was collected.
			if (spc.size() > 1) {
				logger.addTextLine(
					getMessage(
						"moreProblems",
						new Object[] { new Integer(spc.size())}));
			}
			logger.newLine();
		}
	}
}
	/**
	 * Every key is prefixed with "ProblemsContainer." in the catalogue.
	 */
	public String getMessage(String key)
		throws java.lang.RuntimeException {
			return msgCat.getMessage("ProblemsContainer." +key);
		}
		
		public String getMessage(String key, Object[] args)
			throws java.lang.RuntimeException {
				return msgCat.getMessage("ProblemsContainer." +key, args);
			}
			public String getMessage(String key, String defMsg)
				throws java.lang.RuntimeException {
				return msgCat.getMessage("ProblemsContainer." +key, defMsg);
				}
	/**
	 * Die global für die Seite erzeugten Thumbnails werden gelöscht.
	 */
	public void deleteThumbnails() {
		if (dsnThumbnail == null)
			return;
		// Files are deleted from number 1 upward, stopping at the first missing number or after
		// 4999.
		for(int i = 1 ; i < 5000; i++) {
			String dsn = dsnThumbnail + String.valueOf(i) + ".jpg";
			File f = new File(dsn);
			if (!f.exists())
				break;
			f.delete();
		}
	}
	/**
	 * Nach Beendigung der vorerst letzten Textausgabe auf einer Seite wird im
	 * Prüfprotokoll ein Seitenumbruch eingefügt.
	 */
	public void startNewPage(PDFLogger logger) {
		// If newPage fails, output simply continues on the same page.
		try {
			logger.newPage();
		} catch (PDFException px) {
			//...macht nix, dann geht´es halt auf derselben Seite weiter
		}
	}
	public boolean hasProblems(){
		return (problems != null && problems.size() > 0);
	}
	public void ignoreMsgIfNoProblems() {
		showMsgWhenNoProblems = false;
	}
	
}
