/*
 * Holds an ordered list of rules plus shared variables, message catalogues and an optional
 * description, and runs those rules against PDF subjects. A rule set is built in code, copied, or
 * read from an XML document by fromFile or fromURL, and saveAs writes it back in the same element
 * layout. Before checking, applyRuleSelection switches rules on or off from a Properties
 * selection, and importRuleSets appends custom rule sets from disk as imported, inactive rules.
 * apply is called once per subject and records a sticky error flag for each rule in errors, which
 * getRC turns into a return code. initErrors resets that record, and endRuleSet clears temporary
 * variables.
 */
package de.ralvimex.std.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.MessageProvider;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.page.PageMaxColorCoverageCondition;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * manages a set of rules for iterating over all objects of a pdf file<br>
 * applying the rule (sub-)set, managing variables
 */
public class RuleSet implements ObjectList, MessageProvider {

	/**
	 * Rules in insertion order; imported and classic rules share this list and are told apart only
	 * by Rule.isImported.
	 */
	private Vector rules = new Vector();
	public static final String RULESET_SUFFIX = "ruleset";
	private Variables variables = new Variables();
	/**
	 * Passed to the page colour coverage condition inside apply, just before that rule runs.
	 */
	private boolean ignoreErrorsOutsideTrimBox = false;
	/**
	 * Maps a rule id to a Boolean that becomes true once the rule fails on any subject since the
	 * last initErrors; rules with the same id share one entry.
	 */
	private HashMap errors = new HashMap();
	/**
	 * Names of the added catalogue classes only; these are what saveAs writes, and the own
	 * catalogue from the constructor is not among them.
	 */
	private Vector msgCatClasses = new Vector();
	/**
	 * Parallel to msgCatClasses but offset by one: index 0 is the own catalogue added in the
	 * constructor, so it is searched before any added catalogue.
	 */
	private Vector msgCats = new Vector();
	private static final String RULES = "rules";
	private static final String RULE = "rule";
	private static final String VARIABLES = "variables";
	private static final String MSGCATCLASS = "msgCatClass";
	private static final String DESCRIPTION = "description";
	private String description;

	/**
	 * creates a new ruleset object
	 */
	public RuleSet() {
		msgCats.addElement(MessageCatalogue.msgCatForObject(this));		
	}

	/**
	 * creates a copy of orig with copies of its rules and its message catalogue classes
	 */
	public RuleSet(RuleSet orig) {
		// this() adds the own catalogue, and the loop then re-adds each class name, which rebuilds
		// both lists. Rules are copied with createCopy and re-parented to the copy by addRule.
		// Variables, description and errors are not carried over.
		this();
		Enumeration msgCatEnum = orig.msgCatClasses.elements();
		while (msgCatEnum.hasMoreElements())
			addMsgCatalogueClass((String) msgCatEnum.nextElement());
		for (int i = 0; i < orig.size(); i++)
			addRule((Rule)orig.ruleAt(i).createCopy());
	}

	/**
	 * adds a rule "rule" to this RuleSet
	 */
	public void addRule(Rule rule) {
		rules.addElement(rule);
		// Every rule that is added keeps a back-reference to the set that owns it; insertElementAt
		// does the same.
		rule.setRuleSet(this);
	}

	/**
	 * returns the number of rules in this rule set
	 */
	public int size() {
		return rules.size();
	}

	/**
	 * returns the rule of this rule set at position index
	 */
	public Rule ruleAt(int index) {
		return (Rule) rules.elementAt(index);
	}

	/**
	 * sets the variables for this rule set
	 */
	public void setVariables(Variables variables) {
		this.variables = variables;
	}

	/**
	 * returns the variables for this rule set
	 */
	public Variables getVariables() {
		return variables;
	}

	/**
	 * stores this rule set in the output file outputFile<br>
	 * the output file is saved as xml file
	 */
	public void saveAs(File outputFile) throws IOException {
		// The root element is rules. Its children are written in the order rules, variables,
		// msgCatClass entries, and the description goes on the root as an attribute; fromDOM reads
		// back this same layout.
		Document ruleDoc = XMLUtils.createDocument(RULES);
		Element rulesElement = ruleDoc.getDocumentElement();
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			rule.toXML(rulesElement);
		}
		variables.toXML(rulesElement);
		for (int i = 0; i < msgCatClasses.size(); i++) {
			Element msgCatClass = XMLUtils.addElement(rulesElement, MSGCATCLASS);
			XMLUtils.addText(msgCatClass, (String)msgCatClasses.elementAt(i));
		}
		if (description != null) rulesElement.setAttribute(DESCRIPTION, description);
		XMLUtils.saveDocument(ruleDoc, new FileOutputStream(outputFile), "ISO-8859-1");
	}

	/**
	 * returns a rule set with the rules from the file inputFile<br>
	 * the file has to be in xml format !!
	 */
	public static RuleSet fromFile(File inputFile) throws IOException, RuleSerializationException {
		Document ruleDoc = XMLUtils.readDocument(inputFile);
		return fromDOM(ruleDoc);
	}

	/**
	 * reads and returns rule set from url
	 */
	public static RuleSet fromURL(URL ruleSet) throws RuleSerializationException {
		Document ruleDoc = XMLUtils.readDocument(ruleSet);
		return fromDOM(ruleDoc);
	}

	/**
	 * Exactly one variables child is required, through getSingleChild. Rule and msgCatClass
	 * elements are taken in document order, and only when they are direct children of the root.
	 */
	private static RuleSet fromDOM(Document ruleDoc) throws RuleSerializationException {
		RuleSet result = new RuleSet();
		Element rulesElement = ruleDoc.getDocumentElement();
		Element variablesNode = SerializationUtil.getSingleChild(rulesElement, VARIABLES);
		Variables vars = Variables.fromXML(variablesNode);
		result.setVariables(vars);
		Vector rules = XMLUtils.getDirectElementsByTagName(rulesElement, RULE);
		for (int i = 0; i < rules.size(); i++) {
			Element ruleNode = (Element) rules.elementAt(i);
			result.addRule(Rule.fromXML(ruleNode));
		}
		Vector msgCats = XMLUtils.getDirectElementsByTagName(rulesElement, MSGCATCLASS);
		for (int i = 0; i < msgCats.size(); i++) {
			Element msgCat = (Element) msgCats.elementAt(i);			
			String msgCatClass = XMLUtils.getText(msgCat);
			result.addMsgCatalogueClass(msgCatClass);
		}
		// DOM getAttribute returns an empty string for a missing attribute, so an absent or empty
		// description leaves description null.
		if (rulesElement.getAttribute(DESCRIPTION).length() != 0)
			result.setDescription(rulesElement.getAttribute(DESCRIPTION));
		return result;
	}

	/**
	 * Used through ObjectList. It rejects anything but a Rule and, like addRule, sets the rule's
	 * owning set before inserting it at i.
	 */
	public void insertElementAt(Object object, int i) {
		if (!(object instanceof Rule))
			throw new IllegalArgumentException("object must be a Rule");
		Rule rule = (Rule) object;
		rule.setRuleSet(this);
		rules.insertElementAt(rule, i);
	}

	public Object elementAt(int i) {
		return rules.elementAt(i);
	}

	public void removeElementAt(int i) {
		rules.removeElementAt(i);
	}

	/**
	 * applys this rule set on the subject (page, font, etc.)
	 * 
	 * @param subject
	 * @param ctm
	 * @param pageResources
	 * @throws Exception
	 */
	public void apply(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		// The subject is stored as a temporary variable named Current plus its class name as
		// ArtCom.getClassName gives it. This happens before any rule runs, so the variable is
		// present for every rule below; endRuleSet clears it.
		getVariables().putTemp("Current" + ArtCom.getClassName(subject.getClass()), subject);
		// imported rules are executed first
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			if (!rule.isActive() || !rule.isImported() || !rule.subjectType().isAssignableFrom(subject.getClass()))
				continue;
			boolean error = rule.apply(subject, ctm, pageResources);
			// Sticky merge: the first result creates the entry, and later results can only turn
			// false into true. Example: results false, true, false for one rule id leave true.
			Boolean prevError = (Boolean) errors.get(rule.getId());			
			if (prevError == null)
				errors.put(rule.getId(), error);
			else if (error && (!prevError.booleanValue()) )
				errors.put(rule.getId(), Boolean.TRUE);
		}
		// classic rules are executed last
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			if (!rule.isActive() || rule.isImported() || !rule.subjectType().isAssignableFrom(subject.getClass()))
				continue;			
			
			// For the rule with this id, the trim box flag is pushed into its condition first. The
			// cast requires the condition to be a CompositeCondition whose operand 0 is a
			// PageMaxColorCoverageCondition; otherwise a ClassCastException ends apply.
			if("PDFPreflight.pageMaxColorCoverage".equals(rule.getId())){
				CompositeCondition cc = (CompositeCondition) rule.getCondition();
				PageMaxColorCoverageCondition condition = (PageMaxColorCoverageCondition) cc.getOperandAt(0);
				condition.setIgnoreErrorsOutsideTrimBox(getIgnoreErrorsOutsideTrimBox());
			}
			
			boolean error = rule.apply(subject, ctm, pageResources);
			Boolean prevError = (Boolean) errors.get(rule.getId());
				if(prevError == null)
					errors.put(rule.getId(), error);
				else if ( error && (!prevError.booleanValue()) ) 
					errors.put(rule.getId(), Boolean.TRUE);
		}
	}

	/**
	 * returns true if there is any active rule for the subject type
	 */
	public boolean isApplicable(Class subjectType) {
		// Ignores the imported flag: any active rule whose subjectType accepts the given type
		// makes this true.
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			if (!rule.isActive() || !rule.subjectType().isAssignableFrom(subjectType))
				continue;
			return true;
		}
		return false;
	}

	/**
	 * notifies the variables of the end of the rule set and clears the temporary variables
	 */
	public void endRuleSet() throws Exception {
		// endRuleSet runs before the temporary variables are cleared, so entries such as the
		// Current subject still exist while it runs.
		variables.endRuleSet();
		variables.clearTempVars();
	}

	public String getMessage(String key) {
		// Sentinel that marks a miss. Catalogues are asked in order, and the first hit ends the
		// search.
		String result = "##NotFound";
		for (int i = 0; i < msgCats.size(); i++) {
			result = ((MessageCatalogue) msgCats.elementAt(i)).getMessage(key, "##NotFound");
			if (!result.equals("##NotFound")) break;
		}
		if (result.equals("##NotFound")) {
			// rule descriptions
			for (int i = 0; i < size(); i++) {
				Rule ruleAt = ruleAt(i);
				if (!ruleAt.isImported()) continue;
				if (!key.startsWith(ruleAt.getId())) continue;
				int j = key.lastIndexOf('.');
				if (j == -1) continue;
				return key.substring(j + 1);
			}
			return key;
		}
		return result;
	}

	/**
	 * Same catalogue search but without the imported-rule fallback; a miss returns defMsg.
	 */
	public String getMessage(String key, String defMsg) throws RuntimeException {
		String result = "##NotFound";
		for (int i = 0; i < msgCats.size(); i++) {
			result = ((MessageCatalogue) msgCats.elementAt(i)).getMessage(key, "##NotFound");
			if (!result.equals("##NotFound")) break;
		}
		if (result.equals("##NotFound"))
			return defMsg;
		return result;
	}

	public String getMessage(String key, Object[] args) {
		// The pattern comes from the one-argument getMessage, so a missing key is formatted as its
		// own text.
		String pattern = getMessage(key);
		return MessageFormat.format(pattern, args);
	}

	public void addMsgCatalogueClass(String className) {
		try {
			// The class name is resolved with Class.forName and its catalogue is appended after
			// the existing ones; an unknown class is reported as a fatal error.
			msgCatClasses.addElement(className);
			msgCats.addElement(MessageCatalogue.msgCatForClass(Class.forName(className)));
		} catch (ClassNotFoundException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * applys a rule selection on all rules of this rule set
	 * 
	 * @param ruleSelection active and warningOnly flags and parameters of the rules, keyed by rule id
	 * @param isGUI true for GUI, else CLI
	 * @param mode
	 */
	public void applyRuleSelection(Properties ruleSelection, boolean isGUI, int mode) {
		// Keys in ruleSelection are rule ids: "ID" sets active and "ID.warningOnly" sets
		// warning-only. Boolean.valueOf yields true only for "true" in any letter case, so "yes"
		// switches a rule off, and a missing key leaves the flag unchanged.
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			// Parameters are registered for the given GUI or CLI mode before setParameters reads
			// the same Properties. setParameters also runs for rules that have no id.
			rule.registerParameters(isGUI, mode);
			String ruleDescription = rule.getId();
			if (ruleDescription != null) {
				String selection = ruleSelection.getProperty(ruleDescription);
				if (selection != null) rule.setActive(Boolean.valueOf(selection));
				String warningOnly = ruleSelection.getProperty(ruleDescription + ".warningOnly");
				if (warningOnly != null) rule.setWarningOnly(Boolean.valueOf(warningOnly));
			}
			rule.setParameters(ruleSelection);
		}
	}

	/**
	 * return the default rule selection
	 * 
	 * @param isGUI true for GUI, else CLI
	 * @param mode
	 */
	public Properties getDefaults(boolean isGUI, int mode) {
		// Merges each rule's defaults into one Properties object; when two rules share a key, the
		// later rule's value wins.
		Properties result = new Properties();
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			rule.registerParameters(isGUI, mode);
			Properties defaults = rule.getDefaults();
			Enumeration keys = defaults.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				result.put(key, defaults.getProperty(key));
			}
		}
		return result;
	}

	/**
	 * Moves the rules of toImport into this set as imported, inactive, non-warning rules. Meta
	 * rules are skipped but still use up an index, so ids follow the position in the source file.
	 * Example: for file x.ruleset with rule 0 meta and rule 1 normal, only x.ruleset.rule#1 is
	 * added.
	 */
	private void importRuleSet(String idPrefix, RuleSet toImport) {
		int size = toImport.size();
		for (int i = 0; i < size; i++) {
			Rule ruleToImport = toImport.ruleAt(i);
			if (ruleToImport.isMeta()) continue; // don't use meta rules
			ruleToImport.setImported(true);
			ruleToImport.setActive(false);
			ruleToImport.setWarningOnly(false);
			ruleToImport.setId(idPrefix + ".rule#" + i);
			addRule(ruleToImport);
		}
	}

	/**
	 * import rule sets from custom_path/rules/type
	 * 
	 * @param type
	 * @param hasGUI
	 */
	public void importRuleSets(String type, boolean hasGUI) {
		// Creates the directories customPath/rules and rules/type if they are absent and gives
		// them mode 777. With a GUI a failure is only a warning and work continues; without one it
		// is a fatal exit.
		String customPath = ArtCom.getCustomPath();
		File rulesDir = new File(customPath, RULES);
		if (!rulesDir.exists()) {
			if (!rulesDir.mkdir())
				ErrorManager.showError("can't create " + rulesDir + ". Check installation permissions ", hasGUI ? ErrorManager.WARNING : ErrorManager.FATAL_EXIT);
			ACFile.chmod(rulesDir.getAbsolutePath(), "777");
		}
		File typeDir = new File(rulesDir, type);
		if (!typeDir.exists()) {
			if (!typeDir.mkdir())
				ErrorManager.showError("can't create " + typeDir + ". Check installation permissions ", hasGUI ? ErrorManager.WARNING : ErrorManager.FATAL_EXIT);
			ACFile.chmod(typeDir.getAbsolutePath(), "777");
		}
		String[] ruleSets = typeDir.list();
		if (ruleSets == null) {
			ErrorManager.showError("can't read " + typeDir + ". Check installation permissions ", hasGUI ? ErrorManager.WARNING : ErrorManager.FATAL_EXIT);
			return;
		}
		for (int i = 0; i < ruleSets.length; i++) {
			String ruleSetName = ruleSets[i];
			// Any file name ending in the suffix is loaded, then imported with that file name as
			// its id prefix.
			if (!ruleSetName.endsWith(RuleSet.RULESET_SUFFIX)) continue;
			File ruleSetFile = new File(typeDir, ruleSetName);
			try {
				RuleSet ruleSet = RuleSet.fromFile(ruleSetFile);
				importRuleSet(ruleSetName, ruleSet);
			} catch (Exception e) {
				// Without a GUI, a rule set that fails to load ends with a fatal error. With a
				// GUI, the user is told and ".deactivated" is appended to the file name, so it no
				// longer ends with the suffix and later imports skip it. ACFile.renameTo is tried
				// when File.renameTo fails.
				if (!hasGUI)
					ErrorManager.showError(getMessage("RuleSet.usesDeprecatedCustomRuleset", new String[] { ruleSetName }), ErrorManager.FATAL_EXIT, e);
				else {
					JOptionPane.showMessageDialog(null, getMessage("RuleSet.deactivateCustomRuleset", new String[] { ruleSetName }));
					boolean rename = ruleSetFile.renameTo(new File(typeDir, ruleSetName + ".deactivated"));
					if(!rename){
						ACFile.renameTo(ruleSetFile, new File(typeDir, ruleSetName + ".deactivated"));
					}
				}
			}
		}
	}

	/**
	 * sets if rules should ignore errors which occur outside the trim box
	 * 
	 * @param in
	 */
	public void setIgnoreErrorsOutsideTrimBox(boolean in){
		ignoreErrorsOutsideTrimBox = in;
	}

	/**
	 * returns true if the rule set should ignore errors which occur outside the trim box
	 */
	public boolean getIgnoreErrorsOutsideTrimBox(){
		return ignoreErrorsOutsideTrimBox;
	}

	public HashMap getErrors(){
		// Returns the live map rather than a copy, so the caller's changes affect getRC.
		return errors;
	}

	public void initErrors(){
		// Needed before a new check, since apply only ever raises entries to true.
		errors.clear();
	}

	/**
	 * returns a return code for the failed active rules:
	 * 0 for none, 1 for an error, 3 for warnings only
	 */
	public int getRC(){
		// Only active, non-meta rules with a recorded true flag count. A failed normal rule forces
		// 1, and a failed warning-only rule raises 0 to 3 but never lowers 1. Example:
		// warning-only fails, then normal fails, then warning-only fails gives rc 0, 3, 1, 1.
		int rc_ok = 0;
		int rc_error = 1;
		int rc_warnings = 3;
		int rc = rc_ok;
		for (int i = 0; i < size(); i++) {
			Rule rule = ruleAt(i);
			if (!rule.isActive() || rule.isMeta()) continue;
			String id = rule.getId();
			Boolean error = (Boolean)errors.get(id);
			if (error == null)
				continue;
			if (!error.booleanValue()) continue;
			if (rule.isWarningOnly())
				if (rc == rc_ok) rc = rc_warnings;
				else continue;
			else rc = rc_error;
		}
		return rc;
	}

}
