package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * An <B>Action</B> is a "Command" in the Command design pattern.  All Actions in PDFLib extend this class.
 *
 * @see Condition
 * @see Rule
 * @see RuleSet
 *
 */

public abstract class Action extends RuleMember implements Copyable {

    /**
     * exec executes this Action
     * @param s the Subject which is used to determine the Action's behaviour
     * @param ctm the "current transformation matrix", @see PDFReference, chapter 4.2 (Graphics)
     * @param resources the PDF Page's resource
     * @throws Exception
     */
    public abstract void exec (Subject s, CTM ctm, PDFResources resources) throws Exception;

    /**
     * toXML writes an Action to an XML element
     * @param parentElement the parent XML element
     */
    public  void toXML (org.w3c.dom.Element parentElement) {
        // initialize the action's XML-object:
        Element actionElement = XMLUtils.addElement(parentElement, "action");

        // Properties go into an "action" element, which is the tag Rule.fromXML looks up to
        // rebuild the action.
        SerializationUtil.toXML(actionElement,this,Action.class);

    }



}
