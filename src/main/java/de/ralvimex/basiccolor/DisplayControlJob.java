/*
 * Command-line tool that rewrites a .dcj XML file: it sets the monitor number and replaces every
 * qcsettings element with a copy loaded from a default qcsettings.dcj. main runs the steps in a
 * fixed order: parse options into the in, out and mon fields, then validate them, which also
 * parses mon into monitor and creates the output file. It then reads the input document, edits it
 * in memory and writes it to the out path. Every error path goes through logError, which prints a
 * message and ends the process with status 1, so each later step can assume the earlier ones
 * succeeded.
 */
package de.ralvimex.basiccolor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * update *.dcj-file<br><br>
 * 
 * 1) monitor number<br>
 * 2) correction settings: everything (from &lt;qcsettings&gt; to next &lt;qcsettings&gt; tag)<br><br>
 * 
 * we replace complete elements or set text values
 */

public class DisplayControlJob
{
  /**
   * Default settings file name, looked up under a directory built from this class's package name
   * by getDocument_qcsettings.
   */
  private static final String FILE_DEFAULT_QCSETTINGS = "qcsettings.dcj";
  private static final String ELEMENT_BASICSETTINGS = "basicsettings";
  private static final String ELEMENT_MONITOR_NUMBER = "monitorNumber";
  private static final String ELEMENT_QCSETTINGS = "qcsettings";
  private static final String ELEMENT_SCJ1 = "scj1";
  
  private static final String CHAR_MINUS = "-";
  private static final char CHAR_POINT= '.';
  private static final String CHAR_QUOTATION_MARK = "'";
  private static final char CHAR_SLASH = '/';
  
  /**
   * Path of the .dcj file to read, set from -in.
   */
  private String in;
  /**
   * Path the edited document is written to, set from -out; validation requires it to differ from
   * in.
   */
  private String out;
  /**
   * Monitor number as text; after validation it holds the trimmed value that is written into the
   * document.
   */
  private String mon;
  /**
   * Parsed value of mon, used for the check that the number is at least 1.
   */
  private int monitor;
  
  public static void main(String[] args) 
  {
    DisplayControlJob instance = new DisplayControlJob();
    // readInputParams and validateInputParams must run first, because readDocument and the setters
    // rely on the in, out and mon fields they fill.
    instance.readInputParams(args);
    instance.validateInputParams();
    Document doc = instance.readDocument(instance.in);
    instance.setValue_monitorNumber(doc);
    instance.setValue_qcsettings(doc);
    instance.save_dcj(doc);
    System.out.println("updated file: " + instance.getStringInQuotationMarks(instance.out));
    System.out.println("ok");
  }
  
  /**
   * write Document to given out-file
   * @param doc
   */
  private void save_dcj(Document doc)
  {
    // Uses a default Transformer, which copies the DOM tree unchanged to the stream; any failure
    // ends the process with this message.
    String errMsg = "cannot save file " + getStringInQuotationMarks(out);
    try
    {
      OutputStream os= new FileOutputStream(out);
      StreamResult result = new StreamResult(os);
      DOMSource dom = new DOMSource(doc);
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();
      transformer.transform(dom, result);
    }
    catch (FileNotFoundException e)
    {
      logException(errMsg, e);
    }
    catch (TransformerConfigurationException e)
    {
      logException(errMsg, e);
    }
    catch (TransformerException e)
    {
      logException(errMsg, e);
    }
  }

  /**
   * set monitor number to given Document
   * @param doc
   */
  private void setValue_monitorNumber(Document doc)
  {
    boolean success = false;
    
    // Only the first monitorNumber element is updated; if there is none, a new one is added under
    // basicsettings instead.
    NodeList nl = doc.getElementsByTagName(ELEMENT_MONITOR_NUMBER);
    if (nl.getLength() == 0)
    {
      createElement_monitorNumber(doc);
      return;
    }
    
    if (nl.getLength() > 0 )
    {
      Node item = nl.item(0);
      // Overwrites the text of the element's first child, e.g. <monitorNumber>1</monitorNumber>
      // with mon "2" becomes <monitorNumber>2</monitorNumber>.
      item.getFirstChild().setNodeValue(mon);
      success = true;
    }
    
    if (!success)
    {
      logError("cannot set value " + getStringInQuotationMarks(ELEMENT_MONITOR_NUMBER));
    }
  }
  

  /**
   *  set correction settings to given Document
   */
  private void setValue_qcsettings(Document doc)
  {
    NodeList nl = doc.getElementsByTagName(ELEMENT_QCSETTINGS);
    if (nl.getLength() > 0)
    {
      // getElementsByTagName returns a live list, so deleting from the end keeps the indexes of
      // the items not yet visited valid; a forward loop would skip items as later ones shift down
      // after each removal.
      for (int i = nl.getLength() - 1; i >= 0; i--)
      {
        Element item = (Element) nl.item(i);
        deleteElement(item);
      }
    }
    
    // Runs even when no qcsettings element existed, so the document ends up with one new copy
    // appended to the first scj1 element, whatever it held before.
    createElement_qcsettings(doc);
  }
  
  /**
   * delete Element, Child-Nodes, Next-Node
   * @param e
   */
  private void deleteElement(Element e)
  {
    // The parent is taken before e is detached, since both removals below go through it.
    Node parent = e.getParentNode();
    
    /* remove child nodes */
    while (e.hasChildNodes())
    {
      e.removeChild(e.getFirstChild());
    }
    
    /* remove next node if it's a text node */
    Node sibling = e.getNextSibling();
    // Only a whitespace-only text node right after e is removed, which drops the line break and
    // indentation that followed the element; text with content is kept.
    if (sibling != null && sibling.getNodeType() == Node.TEXT_NODE)
    {
      String txtNode = sibling.getNodeValue().trim();
      if ("".equals(txtNode))
      {
        parent.removeChild(sibling);
      }
    }
    
    /* remove e */
    parent.removeChild(e);
  }

  /**
   * append the default qcsettings element to the scj1 element
   * @param doc
   */
  private void createElement_qcsettings(Document doc)
  {
    boolean success = false;
    
    /* scj1-element */
    NodeList nl = doc.getElementsByTagName(ELEMENT_SCJ1);
    // Only the first scj1 element receives the new block; without one, the process ends with an
    // error.
    if (nl.getLength() > 0)
    {
      Node item = nl.item(0);
      item.appendChild(getNode_qcsettings(doc));
      success = true;
    }

    if (!success)
    {
      logError("cannot create Element " + getStringInQuotationMarks(ELEMENT_QCSETTINGS));
    }
  }

  /**
   * returns qcsettings-Node
   * @param doc
   * @return qcsettings-Node
   */
  private Node getNode_qcsettings(Document doc)
  {
    // The default file is parsed again on each call, and its first qcsettings element is used.
    Document d = getDocument_qcsettings();
    
    NodeList nl = d.getElementsByTagName(ELEMENT_QCSETTINGS);
    
    Node out = null;
    if (nl.getLength() > 0)
    {
      Node item = nl.item(0);
      Node itemClone = item.cloneNode(true);
      // importNode makes a deep copy owned by doc; the node from d cannot be appended to doc
      // directly because it belongs to another document.
      out = doc.importNode(itemClone, true);
    }
    
    if (out == null)
    {
      logError("cannot retrieve Element " + getStringInQuotationMarks(ELEMENT_QCSETTINGS));
    }
    
    return out;
  }
  
  private Document getDocument_qcsettings()
  {
    // For example, de.ralvimex.basiccolor.DisplayControlJob gives
    // de/ralvimex/basiccolor/qcsettings.dcj.
    String name = this.getClass().getName();
    String packageStr = name.substring(0, name.lastIndexOf('.'));
    String packagePath = packageStr.replace('.', CHAR_SLASH);
    packagePath += CHAR_SLASH;
    // The path is relative and is opened with FileInputStream by readDocument, so it resolves
    // against the process's working directory, not the classpath.
    return readDocument(packagePath + FILE_DEFAULT_QCSETTINGS);
  }
  

  /**
   * create new monitor number element and its childs
   * @param doc
   */
  private void createElement_monitorNumber(Document doc)
  {
    boolean success = false;
    // The new element becomes the last child of the first basicsettings element and holds mon as
    // its only text.
    NodeList nl = doc.getElementsByTagName(ELEMENT_BASICSETTINGS);
    if (nl.getLength() > 0 )
    {
      Node item = nl.item(0);
      Element name = doc.createElement(ELEMENT_MONITOR_NUMBER);
      Node n = doc.createTextNode(mon);
      name.appendChild(n);
      item.appendChild(name);
      success = true;
    }
    
    if (!success)
    {
      logError("cannot create Element " + getStringInQuotationMarks(ELEMENT_MONITOR_NUMBER));
    }
  }


  /**
   * read document according to dsn
   * @param dsn
   * @return document
   */
  private Document readDocument(String dsn)
  {
    // Shared by every failure below; because logException ends the process, a document is returned
    // only after a successful parse.
    String errMsg = "cannot parse file " + getStringInQuotationMarks(dsn);
    Document doc = null;
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setValidating(false);
    try
    {
      /* do not resolve external entities */
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

      FileInputStream fis = new FileInputStream(dsn);
      UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(fis);
      ubis.skipBOM();
      doc = documentBuilder.parse(ubis);
      fis.close();
    }
    catch (ParserConfigurationException e)
    {
      logException(errMsg, e);
    }
    catch (FileNotFoundException e)
    {
      logException(errMsg, e);
    }
    catch (SAXException e)
    {
      logException(errMsg, e);
    }
    catch (IOException e)
    {
      logException(errMsg, e);
    }
    
    return doc;
  }


  /**
   * validate input parameters
   */
  private void validateInputParams()
  {
    // in
    if (in == null || in.length() == 0)
    {
      logError("needed input file");
    }
    
    // out
    if (out == null || out.length() == 0)
    {
      logError("needed output file");
    }
    
    // in + out
    if (in.equals(out))
    {
      logError("input and output file cannot be the same");
    }
    
    // mon
    if (mon == null || mon.length() == 0)
    {
      logError("needed monitor number");
    }
    try
    {
      // Surrounding spaces are stripped before parsing and the trimmed text is kept in mon, e.g. "
      // 2 " parses to 2 and "2" is what gets written.
      mon = mon.trim();
      monitor = Integer.parseInt(mon);
    }
    catch (NumberFormatException e)
    {
      logException("invalid monitor number", e);
    }
    // Rejects zero and negatives such as "0"; a value like "-3" does not get this far, because
    // readInputParams does not take values starting with a minus.
    if (monitor < 1)
    {
      logError("monitor number cannot be smaller than 1");
    }
    
    // is in readable?
    File f = new File(in);
    if (!f.canRead())
    {
      logError("input file " + getStringInQuotationMarks(in) + " cannot be read");
    }
    
    // is out writeable
    f = new File(out);
    // A missing output file is created, along with any missing parent directories, so the canWrite
    // check below tests a file that exists.
    if (!f.exists())
    {
      File parent = f.getParentFile();
      if (parent != null)
      {
        parent.mkdirs();
      }
      try
      {
        f.createNewFile();
      }
      catch (IOException e)
      {
        logException("output file " + getStringInQuotationMarks(out) + " cannot be created", e);
      }
    }
    if (!f.canWrite())
    {
      logError("output file " + getStringInQuotationMarks(out) + " cannot be written");
    }
  }


  /**
   * read input parameters
   * @param args
   */
  private void readInputParams(String[] args) 
  {
    // Fewer than three arguments prints usage and exits; whether all three options actually
    // received values is checked later by validateInputParams.
    if( args == null || args.length < 3 ) 
    {
      printUse();
    }
    
    for (int i=0; i < args.length; i++)
    {
      if( args[i].equals("-in") )
      {
        // A value starting with a minus is not consumed, so the next pass reads it as an option
        // and fails, e.g. "-mon -3" ends with "Unknown option: -3".
        if( i+1 < args.length && !args[i+1].startsWith(CHAR_MINUS))
        {
          in = args[++i];
        }
      }
      else if( args[i].equals("-out") )
      {
        if( i+1 < args.length && !args[i+1].startsWith(CHAR_MINUS))
        {
          out = args[++i];
        }
      }
      else if( args[i].equals("-mon") )
      {
        if( i+1 < args.length && !args[i+1].startsWith(CHAR_MINUS))
        {
          mon = args[++i];
        }
      }
      else
      {
        logError("Error: Unknown option: " + args[i]);
      }
    }
  }
  
  private void printUse() 
  {
    String nl = "\n";
    StringBuffer sb = new StringBuffer();
    sb.append("DisplayControlJob [options]").append(nl);
    sb.append("[options]").append(nl);
    sb.append("-in  < file name>").append(" Full file name of the input *.dcj file").append(nl);
    sb.append("-out < file name>").append(" Full file name of the output *.dcj file").append(nl);
    sb.append("-mon <integer>").append("   Monitor number to be set").append(nl);
    // Usage goes through logError, so printing it also ends the process with status 1.
    logError(sb.toString());
  }
    
  private String getStringInQuotationMarks(String in)
  {
    return CHAR_QUOTATION_MARK + in + CHAR_QUOTATION_MARK;
  }
  
  /**
   * Every error path ends here: the message goes to standard error and the JVM exits with status
   * 1, so no caller continues past it.
   */
  private void logError(String msg)
  {
    System.err.println(msg);
    System.exit(1);
  }
  
  private void logException(String msg, Exception e)
  {
    e.printStackTrace();
    logError(msg);
  }

}//class DisplayControlJob
