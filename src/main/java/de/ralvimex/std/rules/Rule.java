package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.XMLUtils;

import java.beans.PropertyEditorManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A Rule is composed of a Condition and an Action.
 * A RuleSet is a collection of Rule Objects.
 *
 * @see Condition
 * @see Action
 * @see RuleSet
 *
 */

public class Rule implements Copyable {

    private static final String RULE = "rule";
    private static final String CONDITION = "condition";
    private static final String ACTION = "action";
    private static final String ACTIVE = "active";
    private static final String DESCRIPTION = "description";
    private static final String META = "meta";
    /**
     * In GUI mode with this mode value, registerParameters skips two specific members.
     */
    private static final int MODE_WEBCHECK = 1;

    private Condition condition;
    private Action action;
    private boolean active = true;
    // Warning indicates that a test just shows information which is not checkable automatically
    private boolean warning_only = false;
    private String description = null;

    // meta: is set for rules which cannot be configured separately.
    // it is used in context of automatic meta rules generation and prevents such rules
    // from being shown/saved, etc.
    private boolean meta = false;

    public Rule() { }

    /**
     * Both members are bound to this rule, so parameters and messages go through it. Neither may
     * be null.
     */
    public Rule(Condition condition, Action action) {
        this.condition = condition;
        this.action = action;
        condition.setParent(this);
        action.setParent(this);
    }

    /**
     * apply evaluates a rule's condition and executes the rule's action in case the condition matches.
     * @param s the Subject which is used to determine the Action's behaviour
     * @param ctm the "current transformation matrix", @see PDFReference, chapter 4.2 (Graphics)
     * @return boolean true if the condition matched and the action was executed,
     * except for the content stream checker rule; otherwise false
     * throws Exception
     */
    public boolean apply(Subject s, CTM ctm, PDFResources resources)  throws Exception{
        // true means the condition matched and the action ran. The content stream checker rule
        // always returns false.
        boolean error = false;
        try {
          if (condition.matches(s, resources)) {
            action.exec(s, ctm, resources);
            if (!"PDFPreflight.contentStreamChecker".equals(description))
              error = true;
          }
        }catch (PDFException pdfe) {
          // A PDFException gets this rule's text attached before it is rethrown. Other exceptions
          // pass through unchanged.
          pdfe.addExtraMessage("Error in Rule: " + toString());
          throw pdfe;
        }
        return error;
    }

    public void toXML (Element parent) {
       Element ruleElement = XMLUtils.addElement(parent, RULE);
       // Only non-default values are written, because fromXML keeps the defaults when an attribute
       // is absent.
       if (!active) {
        ruleElement.setAttribute(ACTIVE,"false");
       }
       if (meta) {
        ruleElement.setAttribute(META,"true");
       }
       if (description != null && description.length() != 0) {
        ruleElement.setAttribute(DESCRIPTION, description);
       }
       // Condition and action are written as child elements, which fromXML finds again by tag
       // name.
       condition.toXML(ruleElement);
       action.toXML(ruleElement);
   }


   public static Rule fromXML (Element ruleElement) throws RuleSerializationException {

    Element conditionElement = SerializationUtil.getSingleChild(ruleElement,CONDITION);
    Element actionElement = SerializationUtil.getSingleChild(ruleElement,ACTION);
    Object condition = SerializationUtil.fromXML (conditionElement);
    Object action = SerializationUtil.fromXML (actionElement);
    // If either child deserializes to the wrong type, an IllegalArgumentException is thrown, not a
    // RuleSerializationException.
    if (condition instanceof Condition && action instanceof Action){
        Rule result = new Rule((Condition) condition, (Action) action);
        // Any value other than "true" reads as false. An absent or empty attribute keeps the
        // default.
        if (ruleElement.getAttribute(ACTIVE).length() != 0){
            result.setActive(ruleElement.getAttribute(ACTIVE).equals("true"));
        }
        if (ruleElement.getAttribute(META).length() != 0){
            result.setMeta(ruleElement.getAttribute(META).equals("true"));
        }
        if (ruleElement.getAttribute(DESCRIPTION).length() != 0){
            result.setDescription(ruleElement.getAttribute(DESCRIPTION));
        }
        return result;
    }
    throw new IllegalArgumentException("malformed XMLRule");
}

    public Condition getCondition() {
        return condition;
    }

    public Action getAction() {
        return action;
    }

    public Class subjectType() {
        return condition.subjectType();
    }

    private RuleSet ruleSet = null;

    public void setRuleSet (RuleSet ruleSet) {
       this.ruleSet = ruleSet;
    }

    public RuleSet getRuleSet () {
        return ruleSet;
    }

    public Object createCopy() {
        // Condition and action are deep-copied. The rule set, id, imported and warning flags are
        // not carried over.
        Rule result = new Rule((Condition)condition.createCopy(), (Action)action.createCopy());
        result.setActive(isActive());
        result.setMeta(isMeta());
        result.setDescription(getDescription());
        return result;
    }

    public String toString() {
        // A description doubles as the message key for the display text.
        if (description != null) {
            return getMessage(description);
        }
        else if (condition instanceof CompositeCondition && ((CompositeCondition)condition).size() == 0) {
            return condition.toString() + " : " + action.toString();
        }
        return getMessage("Rules.ifthen", new String[] { condition.toString(), action.toString() });
    }

    public void setAction(Action action) {
        this.action = action;
        action.setParent(this);
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
        condition.setParent(this);
    }

   public boolean isActive() {
       return active;
   }

   public void setActive(boolean active) {
       this.active = active;
   }

   public boolean isWarningOnly() {
       return warning_only;
   }

   public void setWarningOnly(boolean warning_only) {
      this.warning_only = warning_only;
   }

   /**
    * A rule set must be set first, because messages resolve through it.
    */
   public String getMessage(String key) {
      return ruleSet.getMessage(key);
   }

   public String getMessage(String key, Object args[]) {
       return ruleSet.getMessage(key,args);
   }

   public String getDescription() {
       return description;
   }

   public void setDescription(String description) {
      this.description=description;
   }

   public void registerParameters(boolean isGUI, int mode){
     // Fresh tables on each call discard earlier registrations, so keys start again without the
     // "#n" suffix.
     declaredParameters = new Hashtable();
     traverseKeys = new Multimap();
     defaults = new Properties();
     // In GUI web-check mode, the page size rule's condition and the output intent writer's action
     // register nothing.
     if( !isGUI ||
         mode != MODE_WEBCHECK ||
         description == null ||
         !description.equals("PDFPreflight.pageSize")
       )condition.registerParameters("condition");
     if( !isGUI ||
         mode != MODE_WEBCHECK ||
         description == null ||
         !description.equals("PDFImprove.outputIntentWriter")
       ) action.registerParameters("action");
   }

   private Hashtable declaredParameters;
   private Multimap traverseKeys;

   public Hashtable declaredParameters(){
     return declaredParameters;
   }

   private Properties defaults;

   public Properties getDefaults(){
     return defaults;
   }

   public boolean isMeta() {
      return meta;
   }

   public void setMeta(boolean m) {
      meta = m;
   }

   // a Multimap is a hashtable that maps each key to a list of values
   private class Multimap {
     private Hashtable map = new Hashtable();

     public Vector get(Object key){
        return (Vector)map.get(key);
     }

     /**
      * The list is created on first put. Values keep insertion order and duplicates are kept.
      */
     public void put(Object key,Object value){
        Vector list = (Vector)map.get(key);
        if(list == null){
           list = new Vector();
           map.put(key,list);
        }
        list.addElement(value);
     }

     public int size(){
        return map.size();
     }
   }

   /**
    * setParameters applies values to conditions parameters to configure the condition's behaviour
    * @param values the parameteres which are applied
    * @see #getDefaults
    */
   public void setParameters(Properties values){
      // "condition" and "action" must match the root keys used in registerParameters.
      condition.fillParametersWithValues("condition",values);
      action.fillParametersWithValues("action",values);
   }

   void setParameters(String traverseKey,Properties values, RuleMember member){

      // Only keys registered under this traverseKey are handed over. A member that registered
      // nothing receives nothing.
      Vector keys = traverseKeys.get(traverseKey);

      if(keys != null){
        Enumeration enumeration = keys.elements();
        while(enumeration.hasMoreElements()){
          String key = (String)enumeration.nextElement();
          // The member keeps each value under the part after the last dot of the key.
          member.putParameter(key,values.getProperty(key));
        }
      }

   }

   /**
    * registerParameter registers internally a parameter together with its default value.
    *
    * @param key XPostfix, primitive key identifying a parameter. The caller needs not care about an numbering
    * @param traverseKey specifes the encompassing composite
    * @param varClass identifying the class of the static inner class defining the parameter's admissible values
    * @param dflt the value if no explicit value is set
    *
    * @return the XRef the rule uses internally to identify a parameter
    *
    * @see #getDefaults
    */
   String registerParameter(String key,
                                  String traverseKey,
                                  Class varClass,
                                  String dflt
                                  )
   {
        // Keys take the form "<id>.<key>", and a repeat becomes "<id>#0.<key>", then
        // "<id>#1.<key>". Without an id or description the prefix is "ExperimentalRule".
        String ruleKey = getId();
        if(ruleKey==null)ruleKey = "ExperimentalRule";
        String result = ruleKey+"."+key;
        int unique = 0;
        while(declaredParameters.get(result)!=null)result = ruleKey+"#"+(unique++)+"."+key; // typically not needed
        // registerParameters(boolean, int) must have run first, because it creates these tables.
        declaredParameters.put(result,varClass);
        defaults.put(result,dflt);
        traverseKeys.put(traverseKey,result);
        return result;
   }

   private boolean imported = false;

   public boolean isImported() {
       return imported;
   }

   public void setImported(boolean b) {
       imported = b;
   }

   private String id = null;

   public String getId() {
     // Falls back to the description, so rules without an explicit id are keyed by it.
     if(id==null)return getDescription();
     else return id;
   }

   public void setId(String id){
     this.id = id;
   }

   static {
    // add the rules GUI package to the property editor search path

    String[] oldEditorSearchPath =
        PropertyEditorManager.getEditorSearchPath ();
    // Appends the rules GUI package after the existing entries, keeping their order.
    String[] newEditorSearchPath = new String [oldEditorSearchPath.length+1];
    for (int i=0; i<oldEditorSearchPath.length; i++) {
        newEditorSearchPath[i] = oldEditorSearchPath[i];
    }
    newEditorSearchPath[oldEditorSearchPath.length] = "de.ralvimex.std.gui.rules";
    PropertyEditorManager.setEditorSearchPath (newEditorSearchPath);

   }

}
