/*
 * Wraps one test's result element and reads or writes it in place: name and success are
 * attributes, while getOutput, getError and getWarning turn the Output, Error, Fatal and Warning
 * children into plain text for display. The Error, Fatal and Warning children have the Header,
 * Message and StackTrace shape that TestSuiteErrorDisplayDevice writes. append copies the element
 * into an existing protocol file and rewrites that file.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestProtocol
{
   //---Constructors-------------------------------------------------------------
   public TestProtocol(Element element)
   {
      this.element = element;
   }
   //----------------------------------------------------------------------------
   //---Members------------------------------------------------------------------
   private Element element;
   //----------------------------------------------------------------------------
   //---Methods------------------------------------------------------------------
   public void setName(String name)
   {
      element.setAttribute("name",name);
   }
   //----------------------------------------------------------------------------
   public String getName()
   {
      return element.getAttribute("name");
   }
   //----------------------------------------------------------------------------
   public void setSuccess(boolean success)
   {
      element.setAttribute("success",success ? "true" : "false");
   }
   //----------------------------------------------------------------------------
   public boolean getSuccess()
   {
      // A missing attribute reads as the empty string under DOM, so a test without a success
      // attribute counts as failed.
      return element.getAttribute("success").equals("true");
   }
   //----------------------------------------------------------------------------
   public Element getElement()
   {
      return element;
   }
   //----------------------------------------------------------------------------
   public String getOutput()
   {
      // Only the first direct Output child is used; when there is none, the output is the empty
      // string.
      Vector elements = XMLUtils.getDirectElementsByTagName(element,"Output");
      if (elements.size() == 0)
         return "";
      Element output = (Element)elements.elementAt(0);
      NodeList textNodes = output.getChildNodes();
      StringBuffer result = new StringBuffer();
      // The text of every child node is joined in document order, so an output split into several
      // text or CDATA nodes comes back as one string.
      for (int i=0; i<textNodes.getLength(); i++)
         result.append(textNodes.item(i).getTextContent());
      return result.toString();
   }
   //----------------------------------------------------------------------------
   public String getError()
   {
      // Error details come before Fatal details; a missing child adds nothing, so a test with
      // neither yields an empty string.
      StringBuffer result = new StringBuffer();
      Element error = XMLUtils.getFirstChildElement(element,"Error");
      result.append(getError(error));
      Element fatal = XMLUtils.getFirstChildElement(element,"Fatal");
      result.append(getError(fatal));
      return result.toString();
   }  
   //----------------------------------------------------------------------------
   public String getWarning()
   {
      Element error = XMLUtils.getFirstChildElement(element,"Warning");
      return getError(error);
   }
   //----------------------------------------------------------------------------
   private static String getError(Element error)
   {
      // Each of Header, Message and StackTrace that exists becomes one labelled line, for example
      // "Message: file not found\n"; absent parts and a null element produce nothing.
      StringBuffer result = new StringBuffer();
      if (error != null)
      {
         Element element = null;
         element = XMLUtils.getFirstChildElement(error,"Header");
         if (element != null)
            result.append("Header: " + XMLUtils.getText(element) + "\n");
         element = XMLUtils.getFirstChildElement(error,"Message");
         if (element != null)
            result.append("Message: " + XMLUtils.getText(element) + "\n");
         element = XMLUtils.getFirstChildElement(error,"StackTrace");
         if (element != null)
            result.append("StackTrace: " + XMLUtils.getText(element) + "\n");
      }
      return result.toString();
   }
   //----------------------------------------------------------------------------
   public String toString()
   {
      return getName();
   }
   //----------------------------------------------------------------------------
   public void append(String fileName) throws IOException
   {
      // merge new testProtocol to testsuiteProtocol and save it.
      Document tsProtocol = XMLUtils.readDocument(new File(fileName));
      Element  root       = tsProtocol.getDocumentElement();
      // importNode makes a deep copy owned by the target document, because DOM does not allow
      // appending a node that belongs to another document; the wrapped element itself stays
      // unchanged.
      Node     newChild   = tsProtocol.importNode(element,true);
   
      root.appendChild(newChild);
      // write testsuiteProtocol to file
      FileOutputStream os = new FileOutputStream(fileName);
      // The whole file is rewritten in ISO-8859-1, replacing its previous contents with the merged
      // document.
      XMLUtils.saveDocument(tsProtocol,os,"ISO-8859-1");
      os.close();
      System.gc();
   }
   //----------------------------------------------------------------------------
}
