package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * subclasses of Condition are Checkers for a certain
 * feature of an Object. The result is <b>true</b> if this Object has a distinct feature;
 * <b>false</b> otherwis.
 *
 * @see Action
 * @see Rule
 * @see RuleSet
 *
 */

public abstract class Condition extends RuleMember implements Copyable {

    /**
     * matches checks if this Condition is true with the rspect to the current Subject
     *
     * @param s Subject This Condition uses to determine if it is true
     * @param resources this Page's resources
     * @return boolean true if Condition's is true
     * @throws Exception in case of an abnormal methodcall
     */

    public abstract boolean matches (Subject s, PDFResources resources) throws Exception;

   /**
    * toXML writes a Condition to an XML element
    * @param parentElement the parent XML element
    */
    public void toXML (Element parentElement) {
       // initialize the condition's XML-object:
       Element conditionElement = XMLUtils.addElement(parentElement, "condition");

       // Properties go into a "condition" element, which is the tag Rule.fromXML looks up to
       // rebuild the condition.
       SerializationUtil.toXML(conditionElement,this,Condition.class);
   }

}
