package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Properties;
import java.util.Vector;

/**
 * A <B>CompositeCondition</B> performs a boolean operation to the matches() returns  of the included subconditions
 *
 * @see Condition
 * @see CompositeAction
 *
 * Operation ::<br/>
 * AND - all subcondition matches return true<br/>
 * OR - at least one subcondition matches return true<br/>
 *
 */

public class CompositeCondition extends Condition implements ObjectList {

  /**
   * elementAt returns a Condition from the composite condition. Use size() to
   * determine the number of elements in the composite condition.
   * @param i
   * @return Condition
   * @see #size()
   */

    public Object elementAt(int i){
        return operands.elementAt(i);
    }

    /**
     * Non-Condition members are rejected before insertion, so matches() can cast every operand.
     */
    public void insertElementAt(Object o,int i){

        if(!(o instanceof Condition))throw new IllegalArgumentException("Member must be a Condition");

        operands.insertElementAt(o, i);

        ((Condition)o).setParent(getParent());

    }

    public void removeElementAt(int i){

        operands.removeElementAt(i);
    }

    /**
     * subjectType gets the Class of Objects this composite condition accepts
     *
     * <p>
     * one Condition("RichesPerson")<br/>
     *     &gt;&gt;> richesperson.subjectType() == Person.class
     *
     * @return Class of Object this composite condition accepts
     */

    public Class subjectType(){
        return subjectType;
    }


   /**
    * matches performs several subcondition matches and combines the return values
    * with the specified Boolean operation
    * <ul>
    * <li> <b>And</b>: breaks if one subcondition returns false
    * <li> <b>Or</b>: breaks if one subcondition returns true
    * </ul>
    * @param s Subject This condition uses to determine if it is True or False
    * @param resources page resources
    * @return boolean true if the subcondition returns true according to the operation set with setOperation
    * @throws Exception in case of an abnormal methodcall
    * @see #setOperation
    */

    public boolean matches(Subject s, PDFResources resources) throws Exception {

      // Evaluation short-circuits: And stops at the first false and Or at the first true, so later
      // operands are not evaluated. An empty And yields true and an empty Or yields false.
      if(operation.equals("And")){
         for(int i=0;i < size();i++){
           if(!getOperandAt(i).matches(s, resources)) return false;
         }
         return true;
      }else if(operation.equals("Or")){

         for(int i=0;i < size();i++){
           if(getOperandAt(i).matches(s, resources)) return true;
         }
         return false;
      }
      else throw new RuntimeException("Unexpected else: "+operation);
    }

    private Vector operands = new Vector();

    /*
     * values: And or Or
     */

    private String operation = "And";

    /*
     * use only for GUI Composites, otherwise set to union of operands' subjects
     */

    private Class subjectType = Subject.class;

    public CompositeCondition() {}

    public CompositeCondition(Class subjectType){
       this.subjectType = subjectType;
    }


    /**
     * The operand is bound to this composite's rule; a later setParent updates it.
     */
    public void addOperand(Condition operand){
        operands.addElement(operand);
        operand.setParent(getParent());
    }

    public Condition getOperandAt(int nr) {
        return (Condition)operands.elementAt(nr);
    }

    /**
     * The vector is used as given, not copied. Re-applying the parent binds the new operands to
     * the current rule.
     */
    public void setOperands(Vector operands) {
        this.operands = operands;
        setParent(getParent());
    }

    public Vector getOperands() {
        return operands;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public int size() {
        return operands.size();
    }

    public void setParent(Rule r) {
        super.setParent(r);
        // Binds every operand, so the whole subtree reports to the same rule.
        for (int i=0; i<size(); i++) {
            ((Condition)elementAt(i)).setParent(r);
        }
    }

    public String toString() {
        if (size() == 1) {
            return elementAt(0).toString();
        }
        else if (size() != 0) {
            return elementAt(0).toString() + " " + getMessage(operation) + "...";
        }
        else if (operation.equals("And")) {
            return getMessage("Always");
        } else {
            return getMessage("Never");
        }
    }

    public Object createCopy() {
        // Copies the operation and subject type and deep-copies each operand. The copy has no rule
        // until one is set.
        CompositeCondition result = new CompositeCondition();
        result.setOperation(getOperation());
        result.setSubjectType(subjectType());
        for (int i=0; i<size(); i++) {
            Condition c = (Condition)elementAt(i);
            result.insertElementAt(c.createCopy(), i);
        }
        return result;
    }

    public void setSubjectType(Class subjectType) {
        this.subjectType = subjectType;
    }

    public Class getSubjectType() {
        return subjectType;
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
     *
     * this implementation is typical for all ObjectList implementors.
     */

     public void registerParameters(String traverseKey) {
        for (int i=0; i<size(); i++) {
            Condition c = (Condition)elementAt(i);
            // Child keys append the index, e.g. "condition.0", "condition.1".
            // fillParametersWithValues relies on the same scheme.
            c.registerParameters(traverseKey+"."+i);
        }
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
     *
     * this implementation is typical for all ObjectList implementors.
     */

     public void fillParametersWithValues(String traverseKey, Properties values){
       for (int i=0; i<size(); i++) {
         Condition c = (Condition)elementAt(i);
         // Must build the same keys as registerParameters, or the child finds no registered
         // parameters.
         c.fillParametersWithValues(traverseKey+"."+i, values);
       }
     }

}
