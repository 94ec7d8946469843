/*
 * Tests the rule engine: a Rule pairs a Condition with an Action, and a RuleSet holds rules, saves
 * them as XML and reads them back. apply runs the action of each matching rule for a subject.
 * Fixed and Count are minimal members that record how often they were used, so the tests can tell
 * which conditions were asked and which actions ran. Parameters that a rule's members register
 * appear in the set's defaults under the rule id followed by the parameter name. A selection with
 * the same keys switches rules on or off and sets those parameters.
 */
package de.ralvimex.std.rules;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.ContentObjectAttribute;
import de.ralvimex.std.pdf.rules.content.ContentTypeCondition;
import de.ralvimex.std.pdf.rules.pdf.PDFFileSaveAsAction;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class RuleSetTest {

	/** answers a fixed value, counts its calls and registers one parameter "limit" */
	public static class Fixed extends Condition {
		boolean answer;
		/**
		 * Counts matches calls, which shows whether a composite condition stopped early.
		 */
		int calls;

		public Fixed() {
		}

		Fixed(boolean answer) {
			this.answer = answer;
		}

		public boolean matches(Subject s, PDFResources resources) {
			calls++;
			return answer;
		}

		public Class subjectType() {
			return Subject.class;
		}

		public void registerParameters(String traverseKey) {
			// Registers limit with the default 5 under the given traverse key; for a rule with id
			// R the defaults then list it as R.limit.
			registerParameter("limit", traverseKey, String.class, "5");
		}
	}

	public static class Count extends Action {
		/**
		 * Counts exec calls, so a test can tell whether a rule's action ran.
		 */
		int runs;

		public void exec(Subject s, CTM ctm, PDFResources resources) {
			runs++;
		}

		public Class subjectType() {
			return Subject.class;
		}
	}

	/**
	 * A Subject with no members of its own: rules whose subject type is Subject apply to it, the
	 * rule for PDFPage does not.
	 */
	static class Other implements Subject {
	}

	@Test
	void savedRuleSetReadsBackWithItsMembersAndFlags(@TempDir Path dir) throws Exception {
		CompositeCondition condition = new CompositeCondition(Subject.class);
		condition.setOperation("Or");
		ContentTypeCondition type = new ContentTypeCondition();
		type.setType(ContentObjectAttribute.Image);
		condition.addOperand(type);
		PDFFileSaveAsAction save = new PDFFileSaveAsAction();
		// The placeholder in braces is stored as written and must come back unreplaced.
		save.setFileName("{outputDirName}/out.pdf");
		Rule rule = new Rule(condition, save);
		// The description set here is what getId returns after reading back.
		rule.setDescription("Test.save");
		rule.setActive(false);
		RuleSet ruleSet = new RuleSet();
		ruleSet.addRule(rule);
		File file = dir.resolve("t.ruleset").toFile();
		// Saving and reading again must keep the operation, the operand's type setting, the
		// action's file name and the inactive flag.
		ruleSet.saveAs(file);

		RuleSet read = RuleSet.fromFile(file);
		assertEquals(1, read.size());
		Rule back = read.ruleAt(0);
		assertEquals("Test.save", back.getId());
		assertFalse(back.isActive());
		CompositeCondition c = (CompositeCondition) back.getCondition();
		assertEquals("Or", c.getOperation());
		assertEquals(ContentObjectAttribute.Image, ((ContentTypeCondition) c.getOperandAt(0)).getType());
		assertEquals("{outputDirName}/out.pdf", ((PDFFileSaveAsAction) back.getAction()).getFileName());
	}

	@Test
	void unknownMemberNameIsASerializationError() {
		Document doc = XMLUtils.createDocument("condition");
		doc.getDocumentElement().setAttribute("name", "NoSuchMember");
		// An element naming a member that does not exist must raise RuleSerializationException
		// rather than yield an object.
		assertThrows(RuleSerializationException.class, () -> SerializationUtil.fromXML(doc.getDocumentElement()));
	}

	@Test
	void compositeConditionShortCircuitsAndHasEmptyDefaults() throws Exception {
		Fixed later = new Fixed(true);
		// Without setOperation a composite condition combines its operands with And.
		CompositeCondition and = new CompositeCondition();
		and.addOperand(new Fixed(false));
		and.addOperand(later);
		// And stops at the first false operand, so later is never asked.
		assertFalse(and.matches(null, null));
		assertEquals(0, later.calls);

		CompositeCondition or = new CompositeCondition();
		or.setOperation("Or");
		or.addOperand(new Fixed(true));
		or.addOperand(later);
		// Or stops at the first true operand, so later still has 0 calls.
		assertTrue(or.matches(null, null));
		assertEquals(0, later.calls);

		// With no operands, And gives true and Or gives false, the neutral value of each
		// operation.
		assertTrue(new CompositeCondition().matches(null, null));
		CompositeCondition emptyOr = new CompositeCondition();
		emptyOr.setOperation("Or");
		assertFalse(emptyOr.matches(null, null));
	}

	@Test
	void ruleSelectionSwitchesRulesAndHandsParametersToTheirMembers() {
		Fixed condition = new Fixed(true);
		Rule rule = new Rule(condition, new Count());
		rule.setId("R");
		RuleSet ruleSet = new RuleSet();
		ruleSet.addRule(rule);

		// The defaults list every parameter of every rule, keyed by rule id and parameter name.
		Properties defaults = ruleSet.getDefaults(false, 0);
		assertEquals("5", defaults.getProperty("R.limit"));
		// a second registration of the same key is numbered
		assertEquals("R#0.limit", condition.registerParameter("limit", "condition", String.class, "6"));

		Properties selection = new Properties();
		selection.setProperty("R", "false");
		selection.setProperty("R.limit", "7");
		// The entry R turns the rule off, and R.limit replaces the value fetched under limit.
		ruleSet.applyRuleSelection(selection, false, 0);
		assertFalse(rule.isActive());
		assertEquals("7", condition.fetchParameter("limit"));
	}

	@Test
	void applyRunsOnlyActiveRulesOfTheSubjectsTypeImportedFirst() throws Exception {
		StringBuilder order = new StringBuilder();
		RuleSet ruleSet = new RuleSet();
		Rule classic = new Rule(new Fixed(true), new Action() {
			public void exec(Subject s, CTM ctm, PDFResources r) { order.append("classic "); }
			public Class subjectType() { return Subject.class; }
		});
		Rule imported = new Rule(new Fixed(true), new Action() {
			public void exec(Subject s, CTM ctm, PDFResources r) { order.append("imported "); }
			public Class subjectType() { return Subject.class; }
		});
		imported.setImported(true);
		Count inactive = new Count();
		Rule off = new Rule(new Fixed(true), inactive);
		off.setActive(false);
		Count otherType = new Count();
		CompositeCondition forPages = new CompositeCondition(de.ralvimex.std.pdf.objects.PDFPage.class);
		Rule pages = new Rule(forPages, otherType);
		for (Rule r : new Rule[] { classic, imported, off, pages }) {
			// The ids become id0 to id3, taken from the size before each add.
			r.setId("id" + ruleSet.size());
			ruleSet.addRule(r);
		}
		// The imported rule runs before the classic one although it was added later. The inactive
		// rule and the one for PDFPage subjects do not run.
		ruleSet.apply(new Other(), null, null);
		assertEquals("imported classic ", order.toString());
		assertEquals(0, inactive.runs);
		assertEquals(0, otherType.runs);
		assertTrue(ruleSet.isApplicable(Other.class));
	}

	@Test
	void temporaryVariablesShadowPermanentOnes() {
		Variables vars = new Variables();
		vars.put("a", "perm");
		vars.put("b", "B");
		// The temporary value shadows the permanent one of the same name until clearTempVars
		// removes it.
		vars.putTemp("a", "temp");
		// Each {name} is replaced by the variable's current value.
		assertEquals("temp-B", vars.replaceVars("{a}-{b}"));
		vars.clearTempVars();
		assertEquals("perm", vars.value("a"));
	}
}
