/*
 * Copies processed pages, in order, into a new output document and writes it to a file when finish
 * is called. Pages that contain form XObjects are redrawn into a fresh page through a graphics
 * filter chain that flattens them, while other pages are appended unchanged. Rotation, page boxes
 * and group are copied to the output page in both cases. finish relies on the pdf field set by
 * processPage, so at least one page must be processed before it is called.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.artripx.ArtRipXProfile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.CTMFilterGraphics;
import de.ralvimex.std.pdf.interpreter.FlattenFormXObjFilter;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

/**
 * Copies the processed pages into a new PDF file, flattening the form XObjects
 * of pages that contain them.
 * 
 */
public class FlattenFormXObjectsAction extends PDFPageInfoAction {

   /**
    * The output document collects pages across all processPage calls until finish writes it.
    */
   PDF output = new PDF();
   PDFInterpreter interpreter;
   String outputName;
   boolean force;

   public FlattenFormXObjectsAction(String outputName, boolean force) {

      this.outputName = outputName;
      this.force = force;

      try {
         // a new PDF starts with one empty page
         this.output.deletePage(1);

      }
      catch (PDFException pdfe) {
         // Failing to remove the initial page turns into an unchecked exception that keeps only
         // the message.
         throw new RuntimeException(pdfe.getMessage());
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void processPage(final PDF inputPDF, PDFPage inputPage) throws PDFException {
      this.pdf = inputPDF;
      PDFPage outputPage;

      if (inputPage.hasFormXObjects()) {
         PDFResources inputPageResources = inputPage.getResources();

         outputPage = new PDFPage();
         // The interpreter draws into the flattening filter, which passes to the CTM filter, which
         // passes to the new page's foreground graphics; force is handed to the flattening filter.
         PDFGraphics g = outputPage.getForegroundGraphics(this.output);
         CTMFilterGraphics ctmg = new CTMFilterGraphics(g, inputPageResources);
         g = new FlattenFormXObjFilter(ctmg, inputPageResources, this.force);
         // The input page resources serve as both arguments of the copy interpreter.
         this.interpreter = new PDFCopyInterpreter(inputPageResources, inputPageResources, g);
         processContent(inputPage);
         // The graphics are closed only after the whole page content has been interpreted.
         g.close();
      }
      else {
         // A page without form XObjects is appended as the same page object, not as a copy.
         outputPage = inputPage;
      }

      outputPage.setRotate((PDFInteger) inputPage.getRotate());
      outputPage.copyAllBoxes(inputPage);

      PDFDictionary group = inputPage.getGroup();
      if (group != null) {
         outputPage.setGroup(group);
      }

      // Pages are appended in the order processPage is called.
      this.output.appendPage(outputPage);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected PDFObject getInfo() {

      return PDFNull.PDFNULL;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getName() {

      return "Flatten form XObjects";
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
         // The decoded copy is freed only when it differs from the input stream; any failure is
         // wrapped in a PDFException, and the method always returns null.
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

      return null;
   }

   @Override
   public void finish() throws PDFException {
      // The version and embedded profile are taken from the input document set by the last
      // processPage call.
      this.output.setVersion(this.pdf.getVersion());

      this.output.setProducer("PDFFlatten");

      BeanDictionaryUtility.addApplicationInfo(this.output, this);

      ArtRipXProfile embededProfile = ArtRipXProfile.getEmbededProfile(this.pdf, false);

      if (embededProfile != null) {
         PDFCatalog catalog = this.output.getCatalog();
         embededProfile.embedProfile(catalog);
      }

      // The file is written only here, so nothing reaches disk unless finish is called.
      this.output.writeToFile(this.outputName);
   }
}
