package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This class contains a simple main method that can be used to read a PDF file,
 * and write it to a new PDF file. While doing so, all normalizations
 * of the PDFLibrary will be applied to the file, including replacing an existing
 * XRefStream by a classical XRefTable.
 */

public class PDFRewrite
{
  protected String           input                      = null;
  protected String           output                     = null;
  protected Boolean          rewriteOnlyIfXRefStreams   = Boolean.FALSE;
  protected Boolean          removeMetadataFromPages    = Boolean.FALSE;
  protected Boolean          removeMetadata             = Boolean.FALSE;
  protected Boolean          removeContentMarks         = Boolean.FALSE;
  protected Boolean          normalize                  = Boolean.FALSE;
  
  
  /**
   * Pages are numbered from 1 to getPageCount(). This returns true if at least one page had a
   * METADATA entry, which tells the caller a rewrite is needed. A document without pages returns
   * false.
   */
  private boolean removeMetadataFromPages(PDF pdf) throws PDFInvalidObjectException
  {
    boolean removed = false;
    for(int i=1;i<=pdf.getPageCount();i++)
    {
      PDFPage page = pdf.getPage(i);
      if(page.getMetadata()!=null)
      {
        page.remove(PDFName.METADATA);
        removed = true;
      }
    }
    return removed;
  }
  
  /**
   * Pages are numbered from 1 to getPageCount(). This returns true if a page had metadata before
   * page.removeMetadata(), if its resources lost metadata there, or if the page still had it
   * afterwards and that entry was then removed by name.
   */
  private boolean removeMetadata(PDF pdf) throws PDFInvalidObjectException
  {
    boolean removed = false;
    for(int i=1;i<=pdf.getPageCount();i++)
    {
      PDFPage page = pdf.getPage(i);
      if(page.getMetadata()!=null) removed = true;
      if(page.removeMetadata()) removed = true;
      if(page.getMetadata()!=null)
      {
        page.remove(PDFName.METADATA);
        removed = true;
      }
    }
    return removed;
  }
  
  

  /**
   * Each option can set rewrite. If none does, the input is copied unchanged. Otherwise the order
   * is: load the catalog, set the producer, add the application info, optionally normalize, then
   * write and close.
   */
  public void doIt() throws PDFException, IOException
  {
    PDF pdf = new PDF(this.input);
    ACFile inputFile       = new ACFile(this.input);
    ACFile outputFile      = new ACFile(this.output);
    
    // If we find XRefStreams in the input file, something must have changed,
    // otherwise the PDF would have been output as a classical XRefTable.
    boolean rewrite = !rewriteOnlyIfXRefStreams.booleanValue();
    // With the option off, rewrite is already true and this test is skipped. With it on, a file
    // that does not use a classical XRefTable is enough to force a rewrite.
    if(!rewrite && !pdf.isXRefTable()) rewrite = true;
    
    
    if(this.removeMetadataFromPages.booleanValue())
    {
      System.err.println("removing metadata from pages...");
      if(removeMetadataFromPages(pdf)) rewrite = true;
    }
    
    if(this.removeMetadata.booleanValue())
    {
      System.err.println("removing metadata...");
      if(removeMetadata(pdf)) rewrite = true;
    }
    
    if(this.removeContentMarks.booleanValue())
    {
      System.err.println("processing content streams (removing content marks)...");
      // One page action is reused for all pages. Its interpreter field is replaced for each page
      // in processPage().
      RewriteContentStreamPageAction pa = new RewriteContentStreamPageAction();
      int pageCount = pdf.getPageCount();
      for(int pageNumber=1;pageNumber<=pageCount;pageNumber++)
      {
        PDFPage page = pdf.getPage(pageNumber);
        pa.processPage(pdf, page);
      }
      // A rewrite is forced here whether or not any page was actually modified by the content
      // pass.
      rewrite = true;
    }
    
    
    if(!rewrite)
    {
      System.err.println("PDFRewrite leaves the PDF unchanged since there is nothing to update.");
      // When output names the same file as input, there is nothing to copy and the file is left as
      // it is.
      if(outputFile.equals(inputFile)) return;
      inputFile.copyTo(outputFile);
      return;
    }
      
    // Just get the catalog to force conversion of an XRefStream to an XRefTable
    pdf.getCatalog();
    
    // Now set the producer to "PDFRewrite", so we can see that it was modified by this
    pdf.setProducer("PDFRewrite");

    BeanDictionaryUtility.addApplicationInfo(pdf, this, this.input);
    
    if(this.normalize.booleanValue())
    {
      System.err.println("normalizing pdf...");
      pdf.normalize(false);
    }
    
    System.err.println();
    System.err.println("saving output file...");
    pdf.writeToFile(this.output);
    pdf.close();
    System.err.println("PDFRewrite ready");
  }
  
  
  /**
   * Main method, reads an input file, and writes an output file. While doing so,
   * all normalizations of the PDFLibrary are applied to the file,
   * including replacing an XRefStream by an XRefTable.
   */
  public static void main(String[] args)
  {
    PDFAppErrorDisplayDevice.initErrorManager(args, "PDFRewrite");
        
    PDFRewrite instance = new PDFRewrite();
    
    
    CommandLineParser clp = new CommandLineParser();
    clp.setUsageText(
        "This program reads an input file, and writes it to an output file. While\n" +
        "doing so, the PDFLibrary will apply some normalizations to the structure\n" +
        "of the file. One of these normalizations is, that any XRefStreams will be\n" +
        "replaced by classical XRefTables. This may be important for some old PDF\n" +
        "processing software, which can't handle XRefStreams.\n" );
    clp.put("input", "Name of the input file.", String.class);
    clp.put("output", "Name of the output file.", String.class);
    clp.put("normalize", 
        "Apply some additional normalization to the file. This is a time consuming process.");
    clp.put("rewriteOnlyIfXRefStreams", 
        "Do not rewrite the file if the file does not contain XRef-streams,"+
        "and no other options requires a rewriting."+
        "See issue 4026."+
        "(XRef-streams will always be replaced with XRef-tables by our PDFLibrary"+
        "when processing a PDF.)");
    clp.put("removeMetadata", 
        "Remove metadata from pages, images, and possibly other objects."+
        "This may reduce file size a lot. See issue 7036.");
    clp.put("removeMetadataFromPages", 
        "Remove metadata which is attached to page objects. Such metadata caused"+
        "problems with pdfTeX. See Issue 6093.");
    clp.put("removeContentMarks", 
        "Remove all content marks (operators BMC, BDC and EMC) from all content streams."+
        "In theory content marks should have no influence on how the content is rendered."+
        "So removing them should not be harmful, reduces the size of the pdf a bit, and"+
        "may make it easier to edit the content manually in the pdfInquisitor.");
    
    // The option names registered above match this class's bean properties, e.g.
    // "removeContentMarks" and setRemoveContentMarks().
    BeanCLParser.parseOptions(instance, args, clp);
    ArtCom.createAndUseTempSubDir("PDFRewrite", instance, false);
    try
    {
      instance.doIt();
    }
    catch(Throwable t)
    {
      ErrorManager.showError("PDFRewrite failed: "+t.getMessage(),ErrorManager.FATAL_EXIT, t);
    }
    
  }
  
  /**
   * This has to be an inner class because it creates RewriteContentStreamFilter, which reads the
   * removeContentMarks option of the enclosing PDFRewrite.
   */
  private class RewriteContentStreamPageAction extends PDFPageAction
  {
    /**
     * Set in processPage() before processContent(), which calls back into processContentStream()
     * and relies on this field.
     */
    PDFCopyInterpreter interpreter;
    
    @Override
    public void processPage(PDF currentPDF,PDFPage page) throws PDFException
    {
      PDFResources pageResources = page.getResources();
      // First create a PDFCopyGraphics and PDFResources, these will be
      // the contents and resources for the new page content stream (the copy).
      PDFArray newContent = new PDFArray();
      PDFResources newResources = new PDFResources();
      PDFCopyGraphics cg = new PDFCopyGraphics(newContent, newResources, pageResources);
      
      // Add a PDFColorStateGraphics layer which keeps the color state correct.
      PDFColorStateGraphics csg = new PDFColorStateGraphics(cg, pageResources);

      // The RewriteContentStreamFilter passes the operations on to the copy and
      // records whether it dropped or changed anything. Only then the page gets
      // the new contents and resources.
      RewriteContentStreamFilter filter = new RewriteContentStreamFilter(csg, pageResources);

      interpreter = new PDFCopyInterpreter(pageResources, pageResources, filter);
      processContent(page);
      // The filter is closed before isModified() is asked, so the check covers the whole content
      // stream.
      filter.close();
      
      boolean modified = filter.isModified();
      // Unmodified pages keep their original contents and resources. The copy built in newContent
      // is then discarded.
      if(modified)
      {
        page.setContents(newContent);
        page.setResources(newResources);
      }
    }


    @Override
    public PDFStream processContentStream(PDFStream content) throws PDFException
    {
      try
      {
        PDFStream decoded = content.decode(true);
        interpreter.exec(decoded);
        // decode(true) may return the stream itself. Only a separately decoded copy is freed.
        if(decoded!=content) decoded.free();
        return null;
      }
      catch(Exception e)
      {
        // PDFExceptions pass through unchanged. Any other exception is wrapped and attached as the
        // original exception.
        if(e instanceof PDFException)
          throw (PDFException)e;
        
        PDFException pdfe = new PDFException("Checking of content stream failed: "+e);
        pdfe.addOriginalException(e);
        throw pdfe;
      }
    }


    @Override
    public String getName()
    {
      return "Rewrite content stream checker"; 
    }
  }

  
  /**
   * Drops BMC, BDC and EMC when content marks are to be removed, and drops identity cm operations.
   * Any drop sets modified. Form XObjects are interpreted recursively with their own filter.
   */
  private class RewriteContentStreamFilter extends PDFFilterGraphics
  {
    
    boolean modified;
    
    /**
     * Maps an entry for (resources object, original name) to itself; its resultingName is the name
     * to emit. Each filter has its own cache, so it spans one page or one form only.
     */
    Hashtable cacheFormXObjects = new Hashtable();
    
    
    private class FormXObjectCacheEntry
    {
      PDFResources resources;
      PDFName      originalName;
      PDFName      resultingName;
      
      public FormXObjectCacheEntry(PDFResources resources, PDFName originalName, PDFName resultingName)
      {
        this.resources = resources;
        this.originalName = originalName;
        this.resultingName = resultingName;
      }
      
      /**
       * Only originalName is hashed, while equals also demands the same resources object. Entries
       * that are equal therefore always share a hash.
       */
      public int hashCode()
      {
        return originalName.hashCode();
      }
      
      public boolean equals(Object o)
      {
        if(o==this) return true;
        if(!(o instanceof FormXObjectCacheEntry)) return false;
        FormXObjectCacheEntry other = (FormXObjectCacheEntry)o;
        // Identity comparison: two distinct resources objects with equal content count as
        // different keys.
        if(other.resources != this.resources) return false;
        if(!other.originalName.equals(this.originalName)) return false;
        return true;
      }
    }
    
    
    RewriteContentStreamFilter(PDFGraphics g, PDFResources pageResources)
    {
      super(g,pageResources);
    }
    
    
    public boolean isModified()
    {
      return modified;
    }
    
    
    
    /**
     * Form XObjects are rewritten recursively; a modified form is replaced
     * by a modified copy under a new name.
     * 
     * @throws PDFException 
     */
    public void doXObject(PDFResources resources, PDFName xobject)
      throws PDFException 
    {
      PDFXObject xobj = resources.getXObject(xobject);
      if(xobj instanceof PDFFormXObject)
      {
        PDFFormXObject form = (PDFFormXObject)xobj;
        
        // resultingName plays no part in equality, so null is enough for a lookup.
        FormXObjectCacheEntry cacheEntry = new FormXObjectCacheEntry(resources, xobject, null);
        cacheEntry = (FormXObjectCacheEntry)cacheFormXObjects.get(cacheEntry);
        // On a hit the form is not interpreted again. modified was already set by this filter when
        // the form was first processed and found modified.
        if(cacheEntry!=null)
        {
          // we only need to replace with the resulting name
          xobject = cacheEntry.resultingName;
        }
        else
        {
          form = (PDFFormXObject)xobj;
          PDFResources formResources = form.getResources();
          if(formResources==null)
          {
            // A form without own resources uses the resources of the calling content.
            formResources = resources;
          }

          PDFFormXObject copy = new PDFFormXObject(form);
          PDFResources copyResources = new PDFResources();
          // We need a copy of the form, cause otherwise we would not be able to keep the form
          // in the resources in case it is NOT modified.
          PDFCopyGraphics cg = new PDFCopyGraphics(copy, copyResources, pageResources);
          PDFColorStateGraphics csg = new PDFColorStateGraphics(cg, pageResources);
          // The nested filter has its own modified flag and cache. Its changes reach this filter
          // only through the isModified() check below.
          RewriteContentStreamFilter filter = new RewriteContentStreamFilter(csg, pageResources);
          PDFCopyInterpreter interpreter = new PDFCopyInterpreter(formResources, pageResources, filter);
          try
          {
            PDFStream decoded = form.decode(true);
            interpreter.exec(decoded);
            if(decoded!=form) decoded.free();
          }
          catch(Exception e)
          {
            // exceptions from parsing the content-stream should be fatal
            throw form.err("Could not interpret form: "+e.getMessage());
          }
          filter.close();
          if(filter.isModified())
          {
            copy.setResources(copyResources);
            // The original form stays in the resources under its old name. The modified copy is
            // added under the name returned here.
            PDFName newName = resources.addXObject(copy);
            modified = true;
            cacheEntry = new FormXObjectCacheEntry(resources, xobject, newName);
            xobject = newName;
          }
          else
            cacheEntry = new FormXObjectCacheEntry(resources, xobject, xobject);
          cacheFormXObjects.put(cacheEntry, cacheEntry);
        }
      }
      
      // Non-form XObjects, such as images, are forwarded unchanged. Forms are forwarded under the
      // possibly replaced name.
      g.doXObject(resources, xobject);
    }

    
    
    
    /**
     * Writes BDC operation with tag to underlying graphics,
     * unless content marks are to be removed.
     * 
     * @param tag specifies the tag.
     * @throws PDFException
     */
    public void beginMarkedContentWithPropertyList(
		  PDFResources resources, PDFName tag, PDFObject properties) throws PDFException
    {
      // removeContentMarks is the Boolean option of the enclosing PDFRewrite, unboxed here.
      if(removeContentMarks)
      {
        modified = true;
        return;
      }
      g.beginMarkedContentWithPropertyList(resources, tag, properties);
    }

    
    
    
    /**
     * Writes BMC operation with tag to underlying graphics,
     * unless content marks are to be removed.
     * 
     * @param tag specifies the tag.
     * @throws PDFException
     */
    public void beginMarkedContent(PDFName tag) throws PDFException
    {
      if(removeContentMarks)
      {
        modified = true;
        return;
      }
      g.beginMarkedContent(tag);
    }




    /**
     * Writes EMC operation to underlying graphics,
     * unless content marks are to be removed.
     * 
     * @throws PDFException
     */
    public void endMarkedContent() throws PDFException
    {
      // The same option governs BMC, BDC and EMC, so begin and end marks are always dropped
      // together and nesting stays balanced.
      if(removeContentMarks)
      {
        modified = true;
        return;
      }
      g.endMarkedContent();
    }




    public void concat(
        PDFNumber a,
        PDFNumber b,
        PDFNumber c,
        PDFNumber d,
        PDFNumber x,
        PDFNumber y) throws PDFException
    {
      // An identity matrix has no effect and is dropped.
      if(a.isOne() && b.isZero() && c.isZero() && d.isOne() && x.isZero() && y.isZero())
      {
        // Dropping the operation counts as a modification, so the page receives the copied
        // content.
        modified = true;
        return;
      }
      g.concat(a,b,c,d,x,y);
    }

  }

  
  public String getInput()
  {
    return this.input;
  }
  public void setInput(String pdfInput)
  {
    this.input = pdfInput;    
  }

  public String getOutput()
  {
    return this.output;
  }
  public void setOutput(String output)
  {
    this.output = output;
  }

  
  public Boolean getNormalize()
  {
    return this.normalize;
  }
  public void setNormalize(Boolean flag)
  {
    this.normalize = flag;
  }

  
  public Boolean getRewriteOnlyIfXRefStreams()
  {
    return this.rewriteOnlyIfXRefStreams;
  }
  public void setRewriteOnlyIfXRefStreams(Boolean flag)
  {
    this.rewriteOnlyIfXRefStreams = flag;
  }

  
  public Boolean getRemoveMetadataFromPages()
  {
    return this.removeMetadataFromPages;
  }
  public void setRemoveMetadataFromPages(Boolean flag)
  {
    this.removeMetadataFromPages = flag;
  }

  
  public Boolean getRemoveMetadata()
  {
    return this.removeMetadata;
  }
  public void setRemoveMetadata(Boolean flag)
  {
    this.removeMetadata = flag;
  }

  
  public Boolean getRemoveContentMarks()
  {
    return removeContentMarks;
  }
  public void setRemoveContentMarks(Boolean removeContentMarks)
  {
    this.removeContentMarks = removeContentMarks;
  }
}
