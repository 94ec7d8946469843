/*
 * Builds an AWT Image from a PDF thumbnail stream. The stream dictionary's Width, Height,
 * BitsPerComponent and ColorSpace entries are read and checked first, then a PSSampleStream yields
 * samples row by row. Each pixel's samples become colour components, raw for an indexed colour
 * space and scaled by the sample maximum otherwise, are converted to RGB by the colour space and
 * packed into an int array. That array is wrapped in a MemoryImageSource, from which the parent
 * component creates the image.
 */
package de.ralvimex.std.pdf.interactive;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.ps.filter.PSSampleStream;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

public class ThumbnailFactory {

   private ThumbnailFactory() {}

   /**
    * Any missing or ill-typed entry, decoding error or read failure is reported as
    * PDFInvalidObjectException.
    */
   public static Image createThumbnail(PDFStream thumb, Component parent)
          throws PDFInvalidObjectException {
      PDFObject Width =  thumb.getStreamDictionary().get(PDFName.WIDTH);
      if (Width == null) {
         throw err("Thumbnail has no width");
      }
      if (!(Width instanceof PDFNumber)) {
         throw err("Thumbnails width is not a number");
      }
      long widthValue = ((PDFNumber)Width).getInt();
      // The range check has to come before narrowing to int, so a value above Integer.MAX_VALUE
      // cannot wrap to a negative width.
      if (widthValue < 0 || widthValue > Integer.MAX_VALUE) {
         throw err("Thumbnails width is out of range");
      }
      int width = (int) widthValue;
      PDFObject Height = thumb.getStreamDictionary().get(PDFName.HEIGHT);
      if (Height == null) {
         throw err("Thumbnail has no height");
      }
      if (!(Height instanceof PDFNumber)) {
         throw err("Thumbnails height is not a number");
      }
      long heightValue = ((PDFNumber)Height).getInt();
      if (heightValue < 0 || heightValue > Integer.MAX_VALUE) {
         throw err("Thumbnails height is out of range");
      }
      int height = (int) heightValue;
      // The product is computed in long so that the pixel array size, for example 100 by 80 giving
      // 8000, is known to fit an int before it is allocated.
      if ((long) width * (long) height > Integer.MAX_VALUE) {
         throw err("Thumbnails dimensions are too large");
      }
      PDFObject BitsPerComponent = thumb.getStreamDictionary().get(
                       PDFName.BITSPERCOMPONENT);
      if (BitsPerComponent == null) {
         throw err("Thumbnail has no bitspercomponent");
      }
      if (!(BitsPerComponent instanceof PDFNumber)) {
         throw err("Thumbnails bitspercomponent is not a number");
      }
      int bpc = (int)((PDFNumber)BitsPerComponent).getInt();

      PDFObject CS = thumb.getStreamDictionary().get(PDFName.COLORSPACE);
      if (CS == null) {
         throw err("Thumbnail has no ColorSpace");
      }

      // Resolves the ColorSpace entry into the object that later maps every pixel to RGB.
      PDFColorSpace ColorSpace = PDFColorSpaceFactory.createColorSpace(CS);


      PSSampleStream s;

      try {
         // Any failure while reading or decoding the stream content, not just I/O errors, is
         // reported as a decode failure.
         s = new PSSampleStream(thumb.getContent(false), bpc, width);
      } catch (Exception e) {
         throw err("Can't decode thumbnail:"+e);
      }

      int pix[] = new int[width * height];
      int index = 0;
      PDFArray incolor, rgbColor;
      int r, g, b;

      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {

            incolor = new PDFArray();

            try {
               // An indexed colour space receives the raw sample as a palette index; every other
               // space gets one component per channel, each divided by the stream's maximum sample
               // value.
               if (ColorSpace instanceof PDFIndexedColorSpace) {
                  // incolor is an integer
                  incolor.add(PDFInteger.getInstance(s.getNextSample()));
               } else {
                  for (int i = 0; i<ColorSpace.getComponents(); i++) {
                     incolor.add(new PDFReal(s.getNextSample() / s.getMaxvalout()));
                  }
               }
            } catch (IOException ioe) {
               throw err(ioe.getMessage());
            }

            // The colour space returns RGB components, each multiplied by 255 and truncated before
            // being packed with the top byte set.
            rgbColor = ColorSpace.getRGBColor(incolor);
            r = (int) (255 * ((PDFNumber) rgbColor.get(0)).getDouble());
            g = (int) (255 * ((PDFNumber) rgbColor.get(1)).getDouble());
            b = (int) (255 * ((PDFNumber) rgbColor.get(2)).getDouble());

            pix[index++] = 0xff000000 | (r << 16) | (g << 8) | b;
         }

         try {
            // Called once per row after width samples have been read, so the next row's samples
            // start from the stream's next line.
            s.nextLine();
         } catch (IOException ioe) {
            throw err(ioe.getMessage());
         }

      }

      // The scanline stride equals width because pix holds rows back to back with no padding.
      return parent.createImage(new MemoryImageSource(
                        width, height, pix, 0, width));

   }

   /**
    * Returns the exception rather than throwing it, so callers write throw err(...) and the
    * compiler sees that the branch ends.
    */
   private static PDFInvalidObjectException err(String msg) {
      return new PDFInvalidObjectException(msg);
   }
}
