package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Properties;
import java.util.Vector;

/**
 * A <B>CompositeAction</B> executes several Action Objects sequentially.
 *
 * @see Action
 * @see CompositeCondition
 *
 */

public class CompositeAction extends Action implements ObjectList {

    /**
     * elementAt returns an Action from the composite action. Use size() to
     * determine the number of elements in the composite action
     * @param i
     * @return Action
     * @see #size()
     */

    public Object elementAt(int i) {
        return actions.elementAt(i);
    }

    /**
     * exec executes a composite action by executing all included subactions
     * sequentially (see above)
     * @param s the Subject which is used to determine the Action's behaviour
     * @param ctm the "current transformation matrix", @see PDFReference, chapter 4.2 (Graphics)
     * @throws Exception
     */

    public void exec (Subject s, CTM ctm, PDFResources resources) throws Exception {
        // Sub-actions run in list order with the same subject, matrix and resources. An exception
        // from one stops the remaining ones.
        for (int i=0; i<size(); i++) {
            Action a = (Action)elementAt(i);
            a.exec(s, ctm, resources);
        }
    }

    /**
     * Every element must be an Action, because exec, setParent and createCopy cast each one.
     */
    private Vector actions = new Vector();

    /*
     * use only for GUI Composites, otherwise set to union of actions subjects
     */

    private Class subjectType;

    /**
     * subjectType gets the Class of Objects this composite action accepts
     *
     * <p>
     * one Condition("RichesPerson")<br/>
     *     &gt;&gt;> richesperson.subjectType() == Person.class
     *
     * @return Class of Object this composite action accepts
     */

    public Class subjectType() {
        return subjectType;
    }

    /**
     * With the no-argument constructor, subjectType stays null until it is set.
     */
    public CompositeAction(Class subjectType) {
        this.subjectType = subjectType;
    }

    public CompositeAction() {
    }

    public void addAction(Action a) {
        actions.addElement(a);
        // The child gets this composite's rule so its parameters register with that rule. If no
        // rule is set yet, a later setParent pushes it down.
        a.setParent(getParent());
    }

    /**
     * The index follows Vector.insertElementAt, so it must lie in 0..size().
     */
    public void insertElementAt(Object o, int i) {
        actions.insertElementAt(o, i);
        ((Action)o).setParent(getParent());
    }

    public void removeElementAt(int i) {
        actions.removeElementAt(i);
    }

    public int size() {
        return actions.size();
    }

    /**
     * The vector is used as given, not copied. Re-applying the parent binds the new elements to
     * the current rule.
     */
    public void setActions(Vector actions) {
        this.actions = actions;
        setParent(getParent());
    }

    public Vector getActions() {
        return actions;
    }

    public void setParent(Rule r) {
        super.setParent(r);
        // Binds every element, so the whole subtree reports to the same rule.
        for (int i=0; i<size(); i++) {
            ((Action)elementAt(i)).setParent(r);
        }
    }

    public Object createCopy() {

        // Deep copy: each sub-action copies itself. The copy has no rule until one is set.
        CompositeAction result = new CompositeAction(getSubjectType());

        for (int i=0; i<size(); i++) {
            Action a = (Action)elementAt(i);
            result.insertElementAt(a.createCopy(), i);
        }
        return result;
    }

    public String toString() {
        // Only the first action is shown, followed by "..." when more follow.
        if (size() == 1) {
            return elementAt(0).toString();
        }
        else if (size() != 0) {
            return elementAt(0).toString() + "...";
        }
        return getMessage("Nothing");
    }



    public Class getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(Class subjectType) {
        this.subjectType = subjectType;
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
     * this implementation is typical for all ObjectList implementors
     */

    public void registerParameters(String traverseKey){
        for(int i=0;i < size();i++){
            Action c = (Action)elementAt(i);
            // Child keys append the index, so "action" with two children gives "action.0" and
            // "action.1". fillParametersWithValues must build the same keys to reach the same
            // children.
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
     * this implementation is typical for all ObjectList implementors
     */

    public void fillParametersWithValues(String traverseKey, Properties values) {
        for (int i=0; i<size(); i++) {
            Action c = (Action)elementAt(i);
            c.fillParametersWithValues(traverseKey+"."+i, values);
        }
    }

}
