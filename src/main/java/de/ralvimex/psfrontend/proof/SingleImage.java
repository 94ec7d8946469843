/*
 * Makes a scaled preview of one image and marks where the image sits inside it. getImage reads the
 * preview file, shrinks it to fit the given bounds, then turns the image's four corner points into
 * pixel coordinates. It picks a filter by testing whether the placement is rotated. An upright
 * image gets its left and bottom edges drawn in black and its area striped red and yellow; a
 * rotated one gets only the left column and the row of its leftmost corner marked.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.psfrontend.PSTrace;
import de.ralvimex.std.ps.ACImageInfoDictWrap;
import de.ralvimex.std.ps.JawsPreviewImage;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class SingleImage
      extends PreviewImageInfo
{

   private static String rcsID =
         "$Id: SingleImage.java,v 1.7 2010-12-07 16:37:33 asmith Exp $";

   /**
    * Image info dictionary that supplies the corner points used for marking.
    */
   private ACImageInfoDictWrap dict_m;

   public SingleImage(ACImageInfoDictWrap dict, String filename, int width, int height)
   {
      super(filename, width, height);
      dict_m = dict;
   }

   @Override
   protected Image getImage(String name, int maxWidth, int maxHeight)
   {
      Image image = null;

      try
      {
         JawsPreviewImage preImg = new JawsPreviewImage(name);

         double width = preImg.getWidth();
         double height = preImg.getHeight();

         // The smaller ratio fits both sides; for 800x600 within 400x400 the ratios are 0.5 and
         // about 0.67, so the preview becomes 400x300.
         double scaleW = maxWidth / width;
         double scaleH = maxHeight / height;
         double scale = Math.min(scaleW, scaleH);
         if (scale < 1.0)
         {
            width = width * scale;
            height = height * scale;
         }
         else
         {
            // Images already inside the bounds are kept at full size, never enlarged.
            scale = 1.0;
         }

PSTrace.traceln("SingleImage: "+name+", WxH: "+preImg.getWidth()+" x "+preImg.getHeight()
   +", scaled: WxH "+width+" x "+height);

         image = preImg.getImage(
               (int) width,
               (int) height);

         double[] edges = dict_m.getEdges();
         // Rotation is tested on the unscaled corners, before the array is changed in place below.
         boolean rotated = isRotated(edges);

         // scale the edges and flip the y axis

         // left-bottom
         edges[0] = edges[0] * scale;
         // The corners count y from the bottom while image rows count from the top; with a scaled
         // height of 300 and scale 0.5, a corner y of 40 becomes row 280.
         edges[1] = height - edges[1] * scale;

         // right-bottom
         edges[2] = edges[2] * scale;
         edges[3] = height - edges[3] * scale;

         // right-top
         edges[4] = edges[4] * scale;
         edges[5] = height - edges[5] * scale;

         // left-top
         edges[6] = edges[6] * scale;
         edges[7] = height - edges[7] * scale;

         RGBImageFilter filter;
         if (rotated)
         {
            // the filter marks the left edge and the line through the left corner
            filter = new MarkRotatedImageFilter(edges);
         }
         else
         {
            // the filter marks the left and the bottom edge and stripes the image area
            filter = new MarkImageFilter(edges);
         }

         // The filter is applied lazily through a filtered image source on the scaled preview.
         image = Toolkit.getDefaultToolkit().createImage(
               new FilteredImageSource(
               image.getSource(),
               filter));
      }
      catch (Exception ex)
      {
         // On failure the method returns whatever image was built before it, which is null if the
         // preview itself could not be read.
         PSTrace.traceln("PreviewImageInfo: cannot create preview image");
      }

      return image;
   }

   /**
    * Compares truncated x values: with a first corner x of 10, another corner at 11 passes the
    * test 9 < 10 < 13, so the image counts as upright.
    */
   protected boolean isRotated(double[] edges)
   {
      // the image is not rotated if another corner has (almost) the same x value
      // as the first corner
      int x1 = (int) edges[0];

      for (int i = 2; i < 8; i+=2)
      {
         int x2 = (int) edges[i];
         if ((x1 > (x2-2)) && (x1 < (x2+2)))
         {
            return false;
         }
      }

      return true;
   }

   private class MarkImageFilter
         extends RGBImageFilter
   {

      protected final int WHITE  = 0xffffffff;
      protected final int BLACK  = 0xff000000;
      protected final int RED    = 0xffff0000;
      protected final int YELLOW = 0xffffff00;

      protected final double[] edges_m;
      protected final int startx;
      protected final int endx;
      protected final int starty;
      protected final int endy;

      public MarkImageFilter(double[] e)
      {
         edges_m = e;
         // The bounding box of the four corners, truncated to whole pixels, limits the striped
         // area.
         startx = (int) Math.min(e[0], Math.min(e[2], Math.min(e[4], e[6])));
         endx   = (int) Math.max(e[0], Math.max(e[2], Math.max(e[4], e[6])));
         starty = (int) Math.min(e[1], Math.min(e[3], Math.min(e[5], e[7])));
         endy   = (int) Math.max(e[1], Math.max(e[3], Math.max(e[5], e[7])));
      }

      @Override
      public int filterRGB(int x, int y, int rgb)
      {
         // Only the bottom row and the left column are drawn black, so the top and right edges are
         // left unmarked.
         if (((y == endy)) || (x == startx))
         {
            return BLACK;
         }
         else if ((y > starty) && (y < endy)
               && (x > startx) && (x < endx))
         {
            // Stripes alternate by row: even rows yellow, odd rows red, strictly inside the box.
            return (y % 2) == 0 ? YELLOW : RED;
         }

         return rgb;
      }

   }

   private class MarkRotatedImageFilter
         extends MarkImageFilter
   {

      /**
       * This initializer runs after the super constructor, so endy is already set when it is used
       * as the default.
       */
      protected int lly = endy;

      public MarkRotatedImageFilter(double[] edges)
      {
         super(edges);

         // find the y value of the leftmost corner
         for (int i = 0; i < 8; i+=2)
         {
            // Truncation keeps order, so the corner holding the minimum x always matches startx
            // and supplies the row to mark.
            if (startx == (int) edges[i])
            {
               lly = (int) edges[i+1];
               break;
            }
         }
      }

      @Override
      public int filterRGB(int x, int y, int rgb)
      {
         if (((y == lly)) || (x == startx))
         {
            return BLACK;
         }
         return rgb;
      }
   }

}
