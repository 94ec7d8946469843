package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

/**
 * This page action is able to process the content streams of a page using a PDF
 * operator interpreter.
 * 
 * 
 */
public class InterpreterAction extends PDFPageInfoAction {

   /**
    * The current PDFGraphics object.
    */
   PDFGraphics g;

   PDFInterpreter interpreter;
   
   /**
    * When true, each page's resources are marked read-only before interpretation. A change affects
    * pages processed after the setter call.
    */
   boolean readonly = false;

   /**
    * Creates a new InterpreterAction.
    * 
    * @param g
    *           The graphics object.
    */
   public InterpreterAction(final PDFGraphics g) {

      this.g = g;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void processPage(final PDF inputPDF, final PDFPage page) throws PDFException {
      this.pdf = inputPDF;
      PDFResources resources = page.getResources();
      resources.setReadOnly(isReadonly());

      // Source and target resources are the same page resources object.
      this.interpreter = new PDFCopyInterpreter(resources, resources, this.g);
      PDFRectangle cropBox = page.getCropBox();
      // The crop box becomes the clip before any content runs, so drawing outside it is clipped.
      // newPath then drops the rectangle so it is not painted.
      this.g.appendRectangle(cropBox.getLowerLeftX(), cropBox.getLowerLeftY(), PDFReal.getInstance(cropBox
            .getWidth()), PDFReal.getInstance(cropBox.getHeight()));
      this.g.setClip();
      this.g.newPath();
      processContent(page);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected PDFObject getInfo() {

      return PDFNull.PDFNULL;
   }

   /**
    * Returns the current page graphics object.
    * 
    * @return The graphics object.
    */
   public PDFGraphics getGraphics() {

      return this.g;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getName() {

      return "Interpreter Action";
   }

   /**
    * Processes the content stream tokens for the current page.
    * 
    * @return The processed content stream.
    * 
    * @exception PDFException
    *               If the content stream cannot be processed.
    */
   @Override
   public PDFStream processContentStream(final PDFStream content) throws PDFException {

      try {
         // decode may return the same stream, so only a separate decoded copy is freed, and only
         // after exec succeeds.
         PDFStream decoded = content.decode(true);

         this.interpreter.exec(decoded);

         if (decoded != content) {
            decoded.free();
         }
      }
      catch (Exception e) {
         PDFException pdfe = new PDFException("Mapping of content stream failed: " + e);
         pdfe.addOriginalException(e);
         throw pdfe;
      }

      // Output goes to the graphics object rather than to a replacement stream, hence null.
      return null;

   }

   public boolean isReadonly() {
      return readonly;
   }

   public void setReadonly(boolean readonly) {
      this.readonly = readonly;
   }

}
