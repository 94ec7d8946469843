/*
 * Turns a PDF image XObject into a java.awt ImageProducer, so image data taken from a PDF stream
 * can be handed to AWT image consumers. Consumers are kept in a list with no duplicates;
 * startProduction sends each of them the hints, dimensions and colour model, then converts the
 * image row by row through getRGBPixel into packed RGB ints and hands every finished scanline to
 * all consumers. Width and Height come from the inherited image object, and startImageRead is
 * called before each production run.
 */
package de.ralvimex.std.pdf.interactive;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Vector;

public class PDFImageSource extends PDFImageXObject implements ImageProducer {
   /**
    * Consumers currently registered; every production pass sends each row to all of them.
    */
   private Vector consumers;
   private ColorModel cm;
   public PDFImageSource(PDFStream s)
      throws PDFInvalidObjectException,
             PDFIOException {
      super(s);
      consumers = new Vector();
      // 32-bit packed RGB with no alpha mask, so the 0xff000000 bits set on each pixel do not
      // affect colour.
      cm = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF);
      startImageRead();
   }


/**
 * Adds an ImageConsumer to the list of consumers interested in
 * data for this image.
 */
   public void addConsumer(ImageConsumer ic) {
      // Checked first so that one consumer registered twice does not receive every scanline twice.
      if (!consumers.contains(ic)) {
         consumers.addElement(ic);
      }
   }

/**
 * Determines if a consumer is on the list of consumers currently
 * interested in data for this image.
 */
   public boolean isConsumer(ImageConsumer ic) {
      return (consumers.contains(ic));
   }

/**
 * Removes an ImageConsumer from the list of consumers interested in
 * data for this image.
 */
   public void removeConsumer(ImageConsumer ic) {
      consumers.removeElement(ic);
   }

/**
 * Adds the consumer to the list of consumers and starts immediate
 * reconstruction of the image data.
 */
   public void startProduction(ImageConsumer ic) {
      addConsumer(ic);
      // One scanline buffer is reused for every row; setPixels is called for each row before the
      // buffer is overwritten.
      int[] scan = new int[Width];
      PDFArray rgbColor;
      Enumeration e;
      ImageConsumer ico;
      Object obj;

      int r, g, b;

      e = consumers.elements();
      while(e.hasMoreElements()) {
         obj = e.nextElement();
         ico = (ImageConsumer)obj;
         ico.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES);
         ico.setDimensions(Width, Height);
         ico.setColorModel(cm);
      }

      try {
         // startImageRead is called again here before any pixels are read, since the constructor
         // has already called it once.
         startImageRead();
         for (int y = 0; y < Height; y++) {
            for (int x = 0; x < Width; x++) {
               rgbColor = getRGBPixel();

               // Each RGB component is multiplied by 255 and truncated to an int before being
               // packed into its byte of the pixel.
               r = (int) (255 * ((PDFNumber) rgbColor.get(0)).getDouble());
               g = (int) (255 * ((PDFNumber) rgbColor.get(1)).getDouble());
               b = (int) (255 * ((PDFNumber) rgbColor.get(2)).getDouble());

               scan[x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }

            // Rows are delivered top to bottom and whole, as the TOPDOWNLEFTRIGHT and
            // COMPLETESCANLINES hints promise.
            e = consumers.elements();
            while (e.hasMoreElements()) {
               ico = (ImageConsumer)e.nextElement();
               ico.setPixels(0, y, Width, 1, cm, scan, 0, Width);
            }

         }
      } catch (Exception ioe) {
         // Any failure while reading pixels is reported to every consumer as IMAGEERROR.
         ioe.printStackTrace();
         e = consumers.elements();
         while(e.hasMoreElements()) {
            obj = e.nextElement();
            ico = (ImageConsumer)obj;
            ico.imageComplete(ImageConsumer.IMAGEERROR);
         }
      }
      e = consumers.elements();
      while(e.hasMoreElements()) {
         obj = e.nextElement();
         ico = (ImageConsumer)obj;
         ico.imageComplete(ImageConsumer.STATICIMAGEDONE);
      }
   }


/**
 * Request that the ImageProducer resend the image data in
 * TopDownLeftRight (a.k.a., normal scanline) order.
 */
   public void requestTopDownLeftRightResend(ImageConsumer ic) {
      // The data is already in that format.
      startProduction(ic);
   }
}
