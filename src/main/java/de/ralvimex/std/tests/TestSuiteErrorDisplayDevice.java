/*
 * Records error reports into a DOM tree instead of showing them: each call adds an Error, Fatal or
 * Warning element under the current parent, holding Header, Message and StackTrace children as
 * CDATA, which TestProtocol later reads back as text. setParent must be called before any report,
 * and changing the parent sends later reports to the new element.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.error.ErrorDisplayDevice;
import de.ralvimex.std.util.XMLUtils;

import org.w3c.dom.Element;

public class    TestSuiteErrorDisplayDevice
       implements ErrorDisplayDevice
{
   //---Members--------------------------------------------------
   private Element parent;

   public void setParent(Element parent)
   {
      this.parent = parent;
   }

   public Element getParent()
   {
      return this.parent;
   }

   public void showError(String header, String message, String stackTrace)
   {
      Element error = XMLUtils.addElement(parent,"Error");
      Element e = null;
      e = XMLUtils.addElement(error,"Header");
      XMLUtils.addCDATA(e,header);
      e = XMLUtils.addElement(error,"Message");
      XMLUtils.addCDATA(e,message);
      e = XMLUtils.addElement(error,"StackTrace");
      XMLUtils.addCDATA(e,stackTrace);
   }
   /**
    * Ignorable warnings are stored as ordinary Warning elements, so a reader of the protocol
    * cannot tell the two kinds apart.
    */
   public void showIgnorableWarning(String header, String message, String stackTrace)
   {
      showWarning(header,message,stackTrace);
   }

   public void showFatal(String header, String message, String stackTrace)
   {
      Element error = XMLUtils.addElement(parent,"Fatal");
      Element e = null;
      e = XMLUtils.addElement(error,"Header");
      XMLUtils.addCDATA(e,header);
      e = XMLUtils.addElement(error,"Message");
      XMLUtils.addCDATA(e,message);
      e = XMLUtils.addElement(error,"StackTrace");
      XMLUtils.addCDATA(e,stackTrace);
   }

   public void showWarning(String header, String message, String stackTrace)
   {
      Element error = XMLUtils.addElement(parent,"Warning");
      Element e = null;
      e = XMLUtils.addElement(error,"Header");
      XMLUtils.addCDATA(e,header);
      e = XMLUtils.addElement(error,"Message");
      XMLUtils.addCDATA(e,message);
      e = XMLUtils.addElement(error,"StackTrace");
      XMLUtils.addCDATA(e,stackTrace);
   }
}
