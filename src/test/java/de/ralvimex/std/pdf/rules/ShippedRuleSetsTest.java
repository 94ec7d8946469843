/*
 * Tests for the rule sets the programs load from the class path, read through RuleSet.fromURL as
 * the programs read them. byId indexes a rule set's rules by id. The tests look up rules the
 * programs address, set a rule selection or read the defaults, and apply rules to pages and text
 * objects built here. Several tests build rules the way the PDFRuler editor does, with a composite
 * action that further actions are added to. One saves such a rule set and runs PDFRuler on it in a
 * JVM of its own.
 */
package de.ralvimex.std.pdf.rules;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.rules.page.PageMaxColorCoverageCondition;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule sets the programs load from the class path, read the way the programs read them. */
class ShippedRuleSetsTest {

	/**
	 * Rules with a null id are left out. If two rules share an id, the later one replaces the
	 * earlier in the map.
	 */
	static Map<String, Rule> byId(RuleSet ruleSet) {
		Map<String, Rule> result = new HashMap<>();
		for (int i = 0; i < ruleSet.size(); i++)
			if (ruleSet.ruleAt(i).getId() != null)
				result.put(ruleSet.ruleAt(i).getId(), ruleSet.ruleAt(i));
		return result;
	}

	@Test
	void preflightRuleSetHasTheRulesThatItsProgramAddresses() throws Exception {
		// The template instance is obtained before the rule set is read, as each test that reads a
		// shipped rule set does.
		PDFPreflightTemplate.getInstance();
		Map<String, Rule> rules = byId(RuleSet.fromURL(PDFApp.class.getResource("resources/PDFPreflight.ruleset")));
		// RuleSet.apply takes the coverage condition out of the rule's composite condition
		Rule coverage = rules.get("PDFPreflight.pageMaxColorCoverage");
		// The first operand of the rule's composite condition must be the coverage condition, the
		// place the existing comment names.
		assertTrue(((CompositeCondition) coverage.getCondition()).getOperandAt(0) instanceof PageMaxColorCoverageCondition);
		assertTrue(rules.containsKey("PDFPreflight.pageSize"));
		assertTrue(rules.containsKey("PDFPreflight.contentStreamChecker"));
	}

	@Test
	void preflightPageSizeRuleTakesTheSizeFromTheSelection() throws Exception {
		PDFPreflightTemplate.getInstance();
		RuleSet ruleSet = RuleSet.fromURL(PDFApp.class.getResource("resources/PDFPreflight.ruleset"));
		// The defaults are the starting selection, so keys not set below keep their shipped
		// values.
		Properties selection = ruleSet.getDefaults(false, 0);
		// the keys PDFPreflight sets for its -trimBoxCheck
		selection.setProperty("PDFPreflight.pageSize", "true");
		selection.setProperty("PDFPreflight.pageSize.horizontal", "210mm");
		selection.setProperty("PDFPreflight.pageSize.vertical", "297mm");
		selection.setProperty("PDFPreflight.pageSize.delta", "0.5mm");
		// The selection must be applied before the rule is looked up, so the rule carries the size
		// and is active.
		ruleSet.applyRuleSelection(selection, false, 0);
		Rule pageSize = byId(ruleSet).get("PDFPreflight.pageSize");
		assertTrue(pageSize.isActive());
		de.ralvimex.std.pdf.objects.PDFPage a4 = new de.ralvimex.std.pdf.objects.PDFPage();
		a4.setMediaBox(new de.ralvimex.std.pdf.objects.PDFRectangle(0, 0, 595.28, 841.89));
		// 595.28 x 841.89 pt is 210 x 297 mm, within the 0.5 mm tolerance, so the condition does
		// not match.
		assertFalse(pageSize.getCondition().matches(a4, null));
		de.ralvimex.std.pdf.objects.PDFPage a5 = new de.ralvimex.std.pdf.objects.PDFPage();
		a5.setMediaBox(new de.ralvimex.std.pdf.objects.PDFRectangle(0, 0, 419.53, 595.28));
		// 419.53 x 595.28 pt is about 148 x 210 mm, far from the set size, so the condition
		// matches and the page would be logged.
		assertTrue(pageSize.getCondition().matches(a5, null));
	}

	@Test
	void improveRuleSetOffersTheParametersItsProgramSets() throws Exception {
		PDFImproveTemplate.getInstance();
		RuleSet ruleSet = RuleSet.fromURL(PDFApp.class.getResource("resources/PDFImprove.ruleset"));
		Properties defaults = ruleSet.getDefaults(false, 0);
		// Each of the three rules must offer both ends of its font size range among the defaults.
		for (String rule : new String[] { "negativeTextEnlargement", "overPrintBlackFonts", "enlargeSmallFonts" }) {
			assertNotNull(defaults.getProperty("PDFImprove." + rule + ".fontSize0Min"), rule);
			assertNotNull(defaults.getProperty("PDFImprove." + rule + ".fontSize1Max"), rule);
		}
		assertNotNull(defaults.getProperty("PDFImprove.outputIntentWriter.icc"));
	}

	@Test
	void hybridRuleSetOffersBothScreens() throws Exception {
		PDFPreflightTemplate.getInstance();
		RuleSet ruleSet = RuleSet.fromURL(PDFApp.class.getResource("resources/ArtRipXHybrid.ruleset"));
		Properties defaults = ruleSet.getDefaults(false, 0);
		// ArtRipXUtilsJaws hands the halftones to the rules under these keys
		assertNotNull(defaults.getProperty("ArtRipX.LineworkScreen.Halftone"));
		assertNotNull(defaults.getProperty("ArtRipX.CTScreen.Halftone"));
	}

	@Test
	void logActionInARuleMadeByTheEditorShowsItsOwnMessage() {
		// PDFRuler's new rules have no description, which LogAction's message lookup is keyed by
		Rule rule = new PDFRuler().createRule(de.ralvimex.std.pdf.content.objects.ContentObject.class);
		de.ralvimex.std.pdf.rules.content.LogContentAction log = new de.ralvimex.std.pdf.rules.content.LogContentAction();
		log.setMessage("font missing");
		// the editor's property sheet reads the message of the new action before it joins the rule
		assertEquals("font missing", log.getMessage());
		((de.ralvimex.std.rules.CompositeAction) rule.getAction()).addAction(log);
		assertEquals("font missing", log.getMessage());
	}

	@Test
	void contentLogActionInARuleMadeByTheEditorIsListedByName() {
		// The editor's new rule has an always-true condition, which is shown as "Always" before
		// the action's name.
		Rule rule = new PDFRuler().createRule(de.ralvimex.std.pdf.content.objects.ContentObject.class);
		((de.ralvimex.std.rules.CompositeAction) rule.getAction()).addAction(new de.ralvimex.std.pdf.rules.content.LogContentAction());
		// the rule set's list shows the rule as its condition and actions
		assertEquals("Always : Log content action", rule.toString());
	}

	@Test
	void pdfRulerRunsARuleSetMadeFromItsTemplate(@TempDir Path dir) throws Exception {
		// the shipped template has no "Template" variable; the editor adds a rule without a description
		PDFPreflightTemplate.getInstance().init();
		RuleSet ruleSet = RuleSet.fromURL(PDFRuler.class.getResource("resources/PDFPreflightTemplate.ruleset"));
		Rule rule = new PDFRuler().createRule(de.ralvimex.std.pdf.content.objects.ContentObject.class);
		de.ralvimex.std.pdf.rules.content.LogContentAction log = new de.ralvimex.std.pdf.rules.content.LogContentAction();
		log.setMessage("content seen");
		((de.ralvimex.std.rules.CompositeAction) rule.getAction()).addAction(log);
		ruleSet.addRule(rule);
		// The rule set is saved into the test folder under the name that is passed to PDFRuler
		// below.
		ruleSet.saveAs(dir.resolve("seen.ruleset").toFile());
		String input = de.ralvimex.std.pdf.commandlineapps.PageAppsTest.copy(dir, "pages.pdf");
		// PDFRuler ends the process after the file and writes the log into the working folder
		Process p = de.ralvimex.std.pdf.commandlineapps.PageAppsTest.startJava(dir, PDFRuler.class,
			"-ruleSetName", "seen.ruleset", "-subjectFileName", input);
		String output = new String(p.getInputStream().readAllBytes());
		// The output is read before waitFor and is shown if the exit code is not 0.
		assertEquals(0, p.waitFor(), output);
		// The log name is the input's base name with "log.pdf" added, so pages.pdf gives
		// pageslog.pdf.
		String text = de.ralvimex.std.pdf.commandlineapps.PageAppsTest.text(dir.resolve("pageslog.pdf").toString());
		// Pages 1 and 4 must both be logged, and the added rule's message must appear in the log.
		assertTrue(text.contains("Problems on page 1") && text.contains("Problems on page 4"), text);
		assertTrue(text.contains("content seen"), text);
	}

	@Test
	void templatesStartWithRulesForTheirSubjects() throws Exception {
		assertTrue(PDFImproveTemplate.getInstance().getStartRuleSet().isApplicable(de.ralvimex.std.pdf.PDF.class));
		assertTrue(PDFPreflightTemplate.getInstance().getStartRuleSet().isApplicable(de.ralvimex.std.pdf.objects.PDFPage.class));
		assertNotNull(RuleSet.fromURL(PDFApp.class.getResource("resources/BlackToOverprint.ruleset")));
	}

	@Test
	void textEnlargementUnderAScaledTextKeepsItsWidthForTheNextText(@TempDir Path dir) throws Exception {
		Rule rule = new PDFRuler().createRule(de.ralvimex.std.pdf.content.objects.ContentObject.class);
		((de.ralvimex.std.rules.CompositeAction) rule.getAction()).addAction(new de.ralvimex.std.pdf.rules.content.TextEnlargementIntoSeparationsAction());
		RuleSet ruleSet = new RuleSet();
		ruleSet.addRule(rule);
		// The PDF is opened only to take page 1's content sequence, whose text objects the rule is
		// applied to one by one.
		de.ralvimex.std.pdf.content.ContentObjectSequence content = new de.ralvimex.std.pdf.PDF(
			de.ralvimex.std.pdf.commandlineapps.PageAppsTest.copy(dir, "black.pdf")).getPage(1).getContentSequence();
		// a form scaled by 2: the default 0.1 pt becomes 0.05 in text space, for every text
		de.ralvimex.std.pdf.graphicobjects.CTM scaled = new de.ralvimex.std.pdf.graphicobjects.CTM(2, 0, 0, 2, 0, 0);
		int texts = 0;
		for (int i = 0; i < content.size(); i++) {
			if (!(content.get(i) instanceof de.ralvimex.std.pdf.content.objects.TextObject))
				continue;
			de.ralvimex.std.pdf.content.objects.TextObject text = (de.ralvimex.std.pdf.content.objects.TextObject) content.get(i);
			// Every text gets the same CTM of scale 2, so the 0.1 pt default becomes 0.1 / 2 =
			// 0.05 in text space.
			ruleSet.apply(text, scaled, null);
			// Each text is checked right after the rule runs on it. A width carried over from the
			// text before would show here, which is why at least two texts are required.
			assertEquals(0.05, text.getDescriptor().getLineWidth(), 1e-9);
			texts++;
		}
		assertTrue(texts >= 2);
	}

	@Test
	void pageNumbersPastTheAlphabetRepeatTheLetter() throws Exception {
		RuleSet ruleSet = new RuleSet();
		Rule rule = new PDFRuler().createRule(de.ralvimex.std.pdf.objects.PDFPage.class);
		de.ralvimex.std.pdf.rules.page.AddPageNumberAction number = new de.ralvimex.std.pdf.rules.page.AddPageNumberAction();
		// Style A numbers pages with letters.
		number.setNumberStyle(de.ralvimex.std.pdf.objects.PageLabelStyle.A);
		((de.ralvimex.std.rules.CompositeAction) rule.getAction()).addAction(number);
		ruleSet.addRule(rule);
		de.ralvimex.std.pdf.objects.PDFPage page = new de.ralvimex.std.pdf.objects.PDFPage();
		page.setMediaBox(new de.ralvimex.std.pdf.objects.PDFRectangle(0, 0, 595.28, 841.89));
		// page 28 of a document: Z is page 26, AA page 27
		ruleSet.getVariables().putTemp("pageNum", Integer.valueOf(28));
		ruleSet.apply(page, null, null);
		de.ralvimex.std.pdf.content.ContentObjectSequence stamped =
			(de.ralvimex.std.pdf.content.ContentObjectSequence) ruleSet.getVariables().value("OutputContent");
		assertEquals("Page BB", ((de.ralvimex.std.pdf.content.objects.TextObject) stamped.get(0)).getTextAsString());
	}

	@Test
	void coverageCheckInsideTheTrimBoxLeavesTheMediaBox(@TempDir Path dir) throws Exception {
		de.ralvimex.std.pdf.PDF pdf = new de.ralvimex.std.pdf.PDF(de.ralvimex.std.pdf.commandlineapps.PageAppsTest.copy(dir, "pages.pdf"));
		de.ralvimex.std.pdf.objects.PDFPage page = pdf.getPage(1);
		double width = page.getMediaBox().getWidth();
		// The trim box is set much smaller than the media box so that a check limited to it would
		// have to narrow the page.
		page.setTrimBox(new de.ralvimex.std.pdf.objects.PDFRectangle(10, 10, 110, 110));
		PageMaxColorCoverageCondition coverage = new PageMaxColorCoverageCondition();
		coverage.setIgnoreErrorsOutsideTrimBox(true);
		// The result of the check is not asserted; only its effect on the page is.
		coverage.matches(page, null);
		// The media box width read before the check must be unchanged, so the check leaves the
		// page's boxes as they were.
		assertEquals(width, page.getMediaBox().getWidth(), 0.01);
	}
}
