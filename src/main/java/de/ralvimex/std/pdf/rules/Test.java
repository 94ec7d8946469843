package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.rules.pdf.PDFFileCondition;
import de.ralvimex.std.rules.CompositeAction;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;

import java.io.File;

/**
 * Simple test class for rule implementation
 */
public class Test {
	private static RuleSet ruleSet;

	/**
	 * demo the loading and saving of a ruleset
	 * 
	 * @param args command line args
	 */
	public static void main(String args[]) {
		try {
 			// create an action
 			CompositeAction action = new CompositeAction();
			// create a condition
			CompositeCondition condition = new CompositeCondition();
			// A single PDFFileCondition is added, and the composite action stays empty.
			condition.addOperand(new PDFFileCondition());
			// create rule and add it to a ruleset
			Rule rule = new Rule(condition, action);
			ruleSet = new RuleSet();
			ruleSet.addRule(rule);

			// Relative paths, resolved against the working directory.
			File xmlFile = new File("ruleSet1.xml");
			File xmlFile2 = new File("ruleSet2.xml");
		
			// save in a file
			ruleSet.saveAs(xmlFile);
			
			// load from a file
			RuleSet ruleSet2 = RuleSet.fromFile(xmlFile);

			// save the loaded ruleset again
			ruleSet2.saveAs(xmlFile2);
		} catch(Throwable t){
			// Any failure, Errors included, is only printed, and main then returns normally.
			t.printStackTrace();
		}
	}
}
