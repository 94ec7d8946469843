/*
 * Command-line tool that updates a .c4j XML file in place from other files, then clears out old
 * result files beside it. main parses the -cmyk, -icc, -rgb and -c4j paths and checks them. It
 * then edits the c4j document: targetname gets the cmyk file's name, the referencefile under
 * compare-parameters gets the icc file's name, and the targetdescription block is replaced with
 * the one from the cmyk file. After the document is written back to the same c4j path, files of
 * certain types older than one month in that file's directory are deleted. Every error path prints
 * a message and exits with status 1 through logError.
 */
package de.ralvimex.basiccolor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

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

public class catch4job 
{

  /**
   * Path of the XML file that supplies the targetname value and the targetdescription block.
   */
  private String cmyk;
  /**
   * Path whose file name is written into the compare-parameters referencefile element.
   */
  private String icc;
  /**
   * Path from -rgb; validateInputParams requires this file to exist.
   */
  private String rgb;
  /**
   * Path of the .c4j file that is both read and overwritten.
   */
  private String c4j;

  public static void main(String[] args) 
  {
    catch4job instance = new catch4job();
    instance.readInputParams(args);
    instance.validateInputParams();
    Document doc = instance.readDocument(instance.c4j);
    instance.setValue_targetName(doc);
    instance.setValue_referenceFile(doc);
    instance.setValue_targetDescription(doc);
    instance.save_c4j(doc);
    System.out.println("updated file: '" + instance.c4j + "'");
    
    File f = new File(instance.c4j);
    // getAbsoluteFile lets getParent return a directory even when c4j is a bare file name relative
    // to the working directory.
    instance.deleteFilesOlderThan(f.getAbsoluteFile().getParent(), 1);
    
    System.out.println("ok");
  }
  
  private void setValue_targetDescription(Document doc)
  {
    boolean success = false;
    
    // Only the first targetdescription element is replaced, and the new copy is appended as the
    // last child of the root, not at the old element's position.
    NodeList nl = doc.getElementsByTagName("targetdescription");
    if (nl.getLength() > 0)
    {
      Element e = (Element) nl.item(0);
      deleteElement(e);
      // getTargetDescription returns a node belonging to the cmyk document, so importNode copies
      // it into doc before it is appended.
      Node td = doc.importNode(getTargetDescription(), true);
      Element root = doc.getDocumentElement();
      root.appendChild(td);
      success = true;
    }
    
    if (!success)
    {
      logError("cannot set value 'targetdescription'");
    }
  }
  
  /**
   * delete Element, Child-Nodes, Next-Node
   * @param e
   */
  private void deleteElement(Element e)
  {
    Node parent = e.getParentNode();
    
    /* remove child nodes */
    while (e.hasChildNodes())
    {
      e.removeChild(e.getFirstChild());
    }
    
    /* remove next node if it's a text node */
    Node sibling = e.getNextSibling();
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
   * returns targetdescription-Node
   * @return targetdescription-Node
   */
  private Node getTargetDescription()
  {
    // Parses the cmyk file again and takes a deep copy of its first targetdescription element.
    Document doc = readDocument(cmyk);
    NodeList nl = doc.getElementsByTagName("targetdescription");
    Node item = nl.item(0);
    return item.cloneNode(true);
  }

  private void setValue_targetName(Document doc)
  {
    File f = new File(cmyk);
    // Only the last path segment is stored, e.g. a cmyk path ending in /charts/target.xml gives
    // target.xml.
    String value = f.getName();
    
    boolean success = false;
    
    NodeList nl = doc.getElementsByTagName("targetname");
    if (nl.getLength() > 0 )
    {
      Node item = nl.item(0);
      item.getFirstChild().setNodeValue(value);
      success = true;
    }
    
    if (!success)
    {
      logError("cannot set value 'targetname'");
    }
  }


  private void setValue_referenceFile(Document doc)
  {
    File f = new File(icc);
    String value = f.getName();
    
    boolean success = false;
    
    // referencefile may occur in several places; only the first one whose parent is
    // compare-parameters is changed, and the loop stops there.
    NodeList nl = doc.getElementsByTagName("referencefile");
    if (nl.getLength() > 0 )
    {
      for (int i = 0 ; i < nl.getLength(); i++) 
      {
        Node item = nl.item(i);        
        Node parent = item.getParentNode();
        String name = parent.getNodeName();
        if (name.equals("compare-parameters"))
        {
          // The file name gets a Resources/ prefix, e.g. an icc path ending in /profiles/print.icc
          // gives Resources/print.icc.
          item.getFirstChild().setNodeValue("Resources/" + value);
          success = true;
          break;
        }
      }
    }
    
    if (!success)
    {
      logError("cannot set value 'compare-parameters/referencefile'");
    }
  }
  
  /**
   * read document according to dsn
   * @param dsn
   * @return document
   */
  private Document readDocument(String dsn)
  {
    // Shared by every failure below; since logException ends the process, a document is returned
    // only after a successful parse.
    String errMsg = "cannot parse file '" + dsn + "'";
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
      doc = documentBuilder.parse(fis);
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
   * write Document to given c4j-file
   * @param doc
   */
  private void save_c4j(Document doc)
  {
    // Writes the edited DOM back over the file it was read from, using a default Transformer that
    // copies the tree unchanged.
    String errMsg = "cannot save file '" + c4j + "'";
    try
    {
      OutputStream os= new FileOutputStream(c4j);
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
   * read input parameters
   * @param args
   */
  private void readInputParams(String[] args) 
  {
    // Eight arguments means four options, each with a value; fewer prints usage and exits.
    if( args == null || args.length < 8 ) 
    {
      printUse();
    }
    
    for (int i=0; i < args.length; i++)
    {
      if( args[i].equals("-cmyk") )
      {
        // A value starting with a minus is left unread, and on the next pass it fails as an
        // unknown option.
        if( i+1 < args.length && !args[i+1].startsWith("-"))
        {
          cmyk = args[++i];
        }
      }
      else if( args[i].equals("-icc") )
      {
        if( i+1 < args.length && !args[i+1].startsWith("-"))
        {
          icc = args[++i];
        }
      }
      else if( args[i].equals("-rgb") )
      {
        if( i+1 < args.length && !args[i+1].startsWith("-"))
        {
          rgb = args[++i];
        }
      }
      else if( args[i].equals("-c4j") )
      {
        if( i+1 < args.length && !args[i+1].startsWith("-"))
        {
          c4j = args[++i];
        }
      }
      else
      {
        logError("Error: Unknown option: " + args[i]);
      }
    }
  }
  
  /**
   * validate input parameters
   */
  private void validateInputParams()
  {
    // is cmyk readable?
    File f = new File(cmyk);
    if (!f.canRead())
    {
      logError("cmyk file '" + cmyk + "' cannot be read");
    }
    
    // is icc available?
    f = new File(icc);
    if (!f.exists())
    {
      logError("icc file '" + icc + "' does not exist");
    }

    // is rgb available?
    f = new File(rgb);
    if (!f.exists())
    {
      logError("rgb file '" + rgb + "' does not exist");
    }

    // is c4j writeable?
    f = new File(c4j);
    // File.canWrite is false for a path that does not exist, so the c4j file must already be
    // present.
    if (!f.canWrite())
    {
      logError("c4j file '" + c4j + "' cannot be written");
    }
  }
  
  /**
   * Delete old result files in the given directory.
   * 
   * @param dir
   * @param monthsBack
   */
  private void deleteFilesOlderThan(String dir, int monthsBack) 
  {
    File directory = new File(dir);
    if (directory.exists()) 
    {
      File[] listFiles = directory.listFiles();
      if (listFiles != null && listFiles.length > 0) 
      {
        // purgeTime is the current time moved back monthsBack calendar months; with monthsBack 1,
        // a file last modified more than a month ago qualifies.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, (monthsBack * -1));
        long purgeTime = cal.getTimeInMillis();
        for (int i = 0; i < listFiles.length; i++) 
        {
          File f = listFiles[i];
          // Only plain files directly in dir are checked; subdirectories are neither deleted nor
          // searched.
          if (f.isFile() && f.lastModified() < purgeTime) 
          {
            // Names are lowercased before matching, so extensions match in any case, e.g.
            // ChartMeasureData.TXT and run-status.xml are kept while report.xml and notes.txt are
            // deleted; .c4j files match no rule and stay.
            String name = f.getName().toLowerCase();
            if (name.endsWith("html") ||
                name.endsWith("mmd") ||
                name.endsWith("pdf") ||
                ((name.endsWith("txt")) && !name.equals("ChartMeasureData.txt".toLowerCase())) ||
                ((name.endsWith("xml")) && !name.endsWith("-status.xml"))) 
            {
              try 
              {
                // File.delete reports an ordinary failure through its return value, so only thrown
                // exceptions reach the catch and end the process.
                f.delete();
              } 
              catch (Exception e) 
              {
                logException("error when deleting old file '" + name + "'", e);
              }
            }
          }
        }
      }
    }
  }
  
  private void logException(String msg, Exception e)
  {
    e.printStackTrace();
    logError(msg);
  }
  
  private void logError(String msg)
  {
    // Ends the process with status 1 after printing to standard error; every validation and I/O
    // failure in this class ends here.
    System.err.println(msg);
    System.exit(1);
  }
  
  private void printUse() 
  {
    String nl = "\n";
    StringBuffer sb = new StringBuffer();
    sb.append("catch4job [options]").append(nl);
    sb.append("[options]").append(nl);
    sb.append("-cmyk < file name>").append(" Full file name of the file containing the cmyk colors (.xml)").append(nl);
    sb.append("-icc  < file name>").append(" Full file name of the icc profile to be applied to the cmyk colors (.icc)").append(nl);
    sb.append("-rgb  < file name>").append(" Full file name of the file containing the rgb colors (.dcj)").append(nl);
    sb.append("-c4j  < file name>").append(" Full file name of the catch for job file (.c4j)").append(nl);
    // Printing usage also exits through logError.
    logError(sb.toString());
  }

}//class catch4job
