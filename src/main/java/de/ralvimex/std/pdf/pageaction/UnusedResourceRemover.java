/*
 * Interprets a content stream only to record which resource names it uses, then deletes unused
 * entries from its resources. The operator table maps CS, cs, gs, sh, Do and Tf to recorders that
 * store the name operand; every other operator does nothing. After exec has run,
 * removeUnusedResources prunes the colour space, font and XObject dictionaries, then repeats the
 * whole process for each form XObject still present, using a new remover over that form's own
 * resources. Names are stored without their category, so a name used by any recorded operator
 * keeps every entry with that name in each pruned dictionary.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFInterpreterException;
import de.ralvimex.std.pdf.interpreter.PDFOperator;
import de.ralvimex.std.pdf.interpreter.PDFOperatorDict;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class UnusedResourceRemover extends PDFInterpreter {
  /**
   * Keys are the used names as PDFName; the values are placeholders, and only whether a key is
   * present matters.
   */
  Hashtable usedResources= new Hashtable();
  
  public UnusedResourceRemover(PDFResources resources, PDFResources pageResources) {
    super(resources, pageResources);
    usedResources= new Hashtable();
  }
  
  /**
   * Debug output of the recorded names to standard error.
   */
  public void printUsedResources() {
    System.err.println("UsedResources");
    Enumeration e= usedResources.keys();
    while( e.hasMoreElements())
      System.err.println((PDFName)e.nextElement());
  }
  
  public void removeUnusedResources() throws PDFException {
    // XObjects are pruned before the recursion below, so forms that are unused are removed rather
    // than processed.
    removeUnusedColorSpaces();
    removeUnusedFonts();
    removeUnusedXObjects();
    
    // Now process XObjects in resources for the selected pages
    PDFDictionary dict= getResources().getXObjectDict();
    if( dict== null)
      return;
    Enumeration keys= dict.keys();
    while( keys.hasMoreElements()== true) {
      PDFName resourceName= (PDFName)keys.nextElement();
      PDFObject resourceObject= dict.get( resourceName);
      if( PDFFormXObject.isInstance( resourceObject)== true) {
        System.err.println("Removing unused resources from " + resourceName);
        PDFFormXObject form= new PDFFormXObject( (PDFStream)resourceObject);
        PDFResources xresources= form.getResources();
        // Nested forms keep the page resources as their page-level resources, while their own
        // resources are what gets pruned.
        UnusedResourceRemover xremover= new UnusedResourceRemover(xresources, pageResources);
        try {
          PDFStream decoded= form.decode(true);
          xremover.exec(decoded);
          if( decoded!= form)
            decoded.free();
        } catch( Exception e) {
          throw new PDFException("Cant process XObject:" + e);
        }
        // Recurses into forms nested inside this form.
        xremover.removeUnusedResources();
      }
    }
  }
  
  private void removeUnusedColorSpaces() throws PDFInvalidObjectException {
    removeUnusedObjectsFromDict( getResources().getColorSpaceDict(), "colorspace");
  }
 
  private void removeUnusedXObjects() throws PDFInvalidObjectException {
    removeUnusedObjectsFromDict( getResources().getXObjectDict(), "xobject");
  }
  
  private void removeUnusedFonts() throws PDFInvalidObjectException {
    removeUnusedObjectsFromDict( getResources().getFontDict(), "font");
  }
  
  private void removeUnusedObjectsFromDict( PDFDictionary dict, String name) {
    if( dict== null)
      return;
    Enumeration keys= dict.keys();
    while( keys.hasMoreElements()== true) {
      PDFName key= (PDFName) keys.nextElement();
      if( usedResources.containsKey( key)== false) {
        System.err.println("Removing unused " + name + ": " + key);
        dict.remove(key);
      } 
    }
  }
  
  /**
   * PDFInterpreter methods
   */
  
  protected AbstractGState createInitialGState() {
    // The graphics state carries nothing, so copyGState can hand back the same instance and
    // setInGraphics does nothing.
    return new GState();
  }
  
  class GState extends AbstractGState {
    public AbstractGState copyGState() {
      return this;
    }
    public void setInGraphics( PDFGraphics g) throws PDFException {
    }
  }

  protected PDFOperatorDict createOperators(PDFInterpreter interpreter) {
    return new OperatorDict(interpreter);
  }
  
  class OperatorDict extends PDFOperatorDict {
    public OperatorDict(PDFInterpreter interpreter) {
      super(interpreter);
      
      PDFOperator setResource= new SetResourceOperator(interpreter);
      operators.put("CS", setResource);
      operators.put("cs", setResource);
      operators.put("gs", setResource);
      operators.put("sh", setResource);
      operators.put("Do", setResource);
      operators.put("Tf", new SetFontOperator(interpreter));
    }
    
    public PDFOperator createDefaultOperator( String name) {
      return new MyDefaultOperator( interpreter);
    }

    private class MyDefaultOperator extends PDFOperator {
      
      public MyDefaultOperator(PDFInterpreter interpreter) {
        super(interpreter);
      }
      
      public void exec() throws PDFInterpreterException {
        // must do nothing while performing tracing
      }
      
    }

    private class SetResourceOperator extends PDFOperator {
      
      public SetResourceOperator(PDFInterpreter interpreter) {
        super(interpreter);
      }
      
      /**
       * Names on the operand stack keep their leading slash; for example "/CS0" is recorded as the
       * PDFName "CS0". Anything else is rejected.
       */
      public void exec() throws PDFInterpreterException {
        Stack operands= interpreter.getOPStack();
        String resourceName= (String)operands.peek();
        if( resourceName.startsWith("/")== false)
          throw new PDFInterpreterException("ResourceName must be a name: " + resourceName);
        PDFName rname= new PDFName( resourceName.substring(1));
        usedResources.put( rname, new Object());
      }
      
    }

    private class SetFontOperator extends SetResourceOperator {
      
      public SetFontOperator(PDFInterpreter interpreter) {
        super(interpreter);
      }
      
      /**
       * Tf takes a name and then a size, so the size is on top; for example "/F1 12 Tf" pops 12,
       * and the parent then records F1.
       */
      public void exec() throws PDFInterpreterException {
        Stack operands= interpreter.getOPStack();
        operands.pop();
        super.exec();
      }
    }
 }
}
