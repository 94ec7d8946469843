package de.ralvimex.std.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.rules.PDFRuler;

import java.util.Hashtable;
import java.util.Properties;

public abstract class RuleMember {

    public abstract Class subjectType();

    public RuleMember(){
       // Runs for every instance created with new. Copies made through clone() in createCopy skip
       // constructors.
       SerializationUtil.registerName(this);
    }

    private Hashtable parameters = new Hashtable();

    public void putParameter(String xRef, Object value){
       // Stored under the part after the last dot: "rule#0.width" becomes "width". Two parameters
       // with the same local key in one member overwrite each other.
       String localKey = xRef.substring(xRef.lastIndexOf('.')+1);
       parameters.put(localKey,value);
    }

    protected String fetchParameter(String localKey){
       return (String) parameters.get(localKey);
    }

    /**
     * Traverses the sub tree starting at this node and registers each parameter
     * with its parent rule.
     *
     * @param traverseKey
     * key for this node in traversal, is typically the node's DTD tag name. The
     * key consists of keys of superordinate nodes, dot separated. This key is
     * NOT the XML analog of an XPrefix because tail fragments are missing and
     * the position may be named in later go.
     *
     * @see #fillParametersWithValues
     */
    public void registerParameters(String traverseKey){
        // default is noop
    }

   /**
    * Fills the tree starting at this node with new parameter values.
    *
    * @param traverseKey
    * key for this node in traversal, is typically the node's DTD tag name. The
    * key consists of keys of superordinate nodes, dot separated. This key is
    * NOT the XML analog of an XPrefix because tail fragments are missing and
    * the position may be named in later go.
    *
    * @see #registerParameters
    */
    public void fillParametersWithValues(String traverseKey, Properties values){
        // Requires a parent rule, which receives this member together with its traverseKey.
        getParent().setParameters(traverseKey,values,this);
    }

   /**
    * hook method into the Rule
    */
   public final String registerParameter(String key,
                                   String traverseKey,
                                   Class staticParameterClass,
                                   String defaultValue
                                  )
   {
       // Requires a parent rule, which produces the key and records the default.
       return parent.registerParameter( key,
                                        traverseKey,
                                        staticParameterClass,
                                        defaultValue
                                      );
   }

   private Rule parent = null;

   public void setParent(Rule r) {
        parent = r;
   }

   public Rule getParent() {
       return parent;
   }

   public Object createCopy() {
       try {
           // The copy is shallow, so it shares the parameters table. It is null unless the
           // subclass implements Cloneable.
           return clone();
       } catch (CloneNotSupportedException cnse) {
           return null;
       }
   }

   protected Variables fetchVariables() {
       return getParent().getRuleSet().getVariables();
   }

   /**
    * When this initializer runs, msgCat is still null, so getMsgCat always computes it. Members in
    * the pdf.rules packages share PDFRuler's catalogue.
    */
   public MessageCatalogue msgCat = getMsgCat();

   private String classPrefix = de.ralvimex.std.ArtCom.getClassName(getClass());

   private MessageCatalogue getMsgCat() {
        if (msgCat == null) {
            String packageName = de.ralvimex.std.ArtCom.getPackageName(getClass());

            if (packageName.startsWith("de.ralvimex.std.pdf.rules")) {
                msgCat = MessageCatalogue.msgCatForClass(de.ralvimex.std.pdf.rules.PDFRuler.class);
            }
            else {
                msgCat = MessageCatalogue.msgCatForObject(this);
            }
        }
        return msgCat;
   }

   public String getMessage (String key) {
        // Keys are prefixed with the class prefix and a dot, e.g. "displayName" becomes
        // "<prefix>.displayName".
        return msgCat.getMessage(classPrefix + "." + key);
   }

   public String getMessage (String key, Object args[]) {
       return msgCat.getMessage (classPrefix + "." + key, args);
   }

   public String toString() {
      return getMessage("displayName");
   }

   public String fetchShortName() {
       return de.ralvimex.std.ArtCom.getClassName(getClass());
   }

   public String documentation() {
     return "This ruleMember is not documented yet. If you want to change it, implement public String documentation() in the member class";
   }

}
