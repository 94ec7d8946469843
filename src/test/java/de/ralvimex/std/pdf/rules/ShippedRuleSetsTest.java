package de.ralvimex.std.pdf.rules;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.rules.page.PageMaxColorCoverageCondition;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The rule sets the programs load from the class path, read the way the programs read them. */
class ShippedRuleSetsTest {

	static Map<String, Rule> byId(RuleSet ruleSet) {
		Map<String, Rule> result = new HashMap<>();
		for (int i = 0; i < ruleSet.size(); i++)
			if (ruleSet.ruleAt(i).getId() != null)
				result.put(ruleSet.ruleAt(i).getId(), ruleSet.ruleAt(i));
		return result;
	}

	@Test
	void preflightRuleSetHasTheRulesThatItsProgramAddresses() throws Exception {
		PDFPreflightTemplate.getInstance();
		Map<String, Rule> rules = byId(RuleSet.fromURL(PDFApp.class.getResource("resources/PDFPreflight.ruleset")));
		// RuleSet.apply takes the coverage condition out of the rule's composite condition
		Rule coverage = rules.get("PDFPreflight.pageMaxColorCoverage");
		assertTrue(((CompositeCondition) coverage.getCondition()).getOperandAt(0) instanceof PageMaxColorCoverageCondition);
		assertTrue(rules.containsKey("PDFPreflight.pageSize"));
		assertTrue(rules.containsKey("PDFPreflight.contentStreamChecker"));
	}

	@Test
	void improveRuleSetOffersTheParametersItsProgramSets() throws Exception {
		PDFImproveTemplate.getInstance();
		RuleSet ruleSet = RuleSet.fromURL(PDFApp.class.getResource("resources/PDFImprove.ruleset"));
		Properties defaults = ruleSet.getDefaults(false, 0);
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
	void templatesStartWithRulesForTheirSubjects() throws Exception {
		assertTrue(PDFImproveTemplate.getInstance().getStartRuleSet().isApplicable(de.ralvimex.std.pdf.PDF.class));
		assertTrue(PDFPreflightTemplate.getInstance().getStartRuleSet().isApplicable(de.ralvimex.std.pdf.objects.PDFPage.class));
		assertNotNull(RuleSet.fromURL(PDFApp.class.getResource("resources/BlackToOverprint.ruleset")));
	}
}
