package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.RuleSet;

/**
 * PDF RuleSet template.
 */
public abstract class PDFRuleSetTemplate {

	/**
	 * Variable key under which subclasses store their name in the start rule set.
	 */
	public static final String TEMPLATE = "Template";

	/**
	 * Initialization.
	 */
	public abstract void init();
	
	/**
	 * Get the {@link de.ralvimex.std.rules.RuleSet} to start.
	 * @return The start {@link de.ralvimex.std.rules.RuleSet}.
	 */
	public abstract RuleSet getStartRuleSet();	
}
