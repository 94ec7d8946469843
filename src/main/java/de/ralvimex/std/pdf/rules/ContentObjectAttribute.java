/*
 * Names the kinds of page content a rule can select and tests content objects against them. Nine
 * shared constants are declared here. matches compares this attribute with each constant in turn
 * via equals. For the one it equals, it checks the object's runtime class and, for some kinds, its
 * painting flags and its fill or stroke colors. Anything unrecognised ends as false rather than an
 * error. getInstances hands out a single static table shared by every instance.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFFontType;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

public class ContentObjectAttribute extends TaggedString {

   /** Text. */
   public static final ContentObjectAttribute Text = new ContentObjectAttribute("Text");
   /** Image. */
   public static final ContentObjectAttribute Image = new ContentObjectAttribute("Image");
   /** Blend. */
   public static final ContentObjectAttribute Blend = new ContentObjectAttribute("Blend");
   /** Lines. */
   public static final ContentObjectAttribute Lines = new ContentObjectAttribute("Lines");
   /** Lineart. */
   public static final ContentObjectAttribute Linework = new ContentObjectAttribute("Linework");
   /** Areas. */
   public static final ContentObjectAttribute Area = new ContentObjectAttribute("Area");
   /** True type. */
   public static final ContentObjectAttribute TrueType = new ContentObjectAttribute("TrueType");
   /** Inline image. */
   public static final ContentObjectAttribute InlineImage = new ContentObjectAttribute("InlineImage");
   /** RGB. */
   public static final ContentObjectAttribute RGB = new ContentObjectAttribute("RGB");

   /**
    * Parameter construktor.
    *
    * @param value Wert
    */
   public ContentObjectAttribute(final String value) {
      super(value);
   }

   /**
    * @param cObject Inhaltsobjekt
    * @return true is matched
    * @throws PDFException
    */
   public boolean matches(final ContentObject cObject) throws PDFException {
      // Any text object counts, whatever its paint mode or font.
      if (equals(Text)) {
          return (cObject instanceof TextObject) ? true: false;
      } else if (equals(Image)) {
          // Images come in two forms: inline images always match, while an XObject matches only if
          // isImage says so, so form XObjects give false.
          if (cObject instanceof InlineImageObject) {
             return true;
          } else {
             if (cObject instanceof XObject) {
               XObject xObject = (XObject) cObject;
               if (xObject.isImage()) {
                  return true;
               }
             }
          }
      } else if (equals(Blend)) {
          // Shadings always match; paths and text match when a color they actually paint with is a
          // shading pattern. Each color is read only when isFill or isStroke is set, so a
          // stroke-only path whose fill color is a shading pattern does not count.
          if (cObject instanceof ShadingObject) {
             return true;
          }
          if (cObject instanceof PathObject) {
             PathObject path = (PathObject) cObject;
             if (path.isFill()) {
                PDFColor color = path.getDescriptor().getFillColor();
                if (color.isShadingPattern()) {
                   return true;
                }
             }
             if (path.isStroke()) {
                PDFColor color = path.getDescriptor().getStrokeColor();
                if (color.isShadingPattern()) {
                   return true;
                }
             }
          }
          if (cObject instanceof TextObject) {
             TextObject text = (TextObject) cObject;
             TextObject.TextDescriptor td = text.getDescriptor();
             if (td.isFill()) {
                PDFColor color = td.getFillColor();
                if (color.isShadingPattern()) {
                   return true;
                }
             }
             if (td.isStroke()) {
                PDFColor color = td.getStrokeColor();
                if (color.isShadingPattern()) {
                   return true;
                }
             }
          }
      } else if (equals(Lines)) {
          // Stroked paths and stroked text count as lines; a path that is both filled and stroked
          // matches Lines as well as Area.
          if (cObject instanceof PathObject) {
             PathObject path = (PathObject) cObject;
             if (path.isStroke()) {
                return true;
             }
          }
          if (cObject instanceof TextObject) {
             TextObject text = (TextObject) cObject;
             if (text.getDescriptor().isStroke()) {
                return true;
             }
          }
      } else if (equals(Area)) {
          // Area matches only filled paths; stroke-only paths are Lines.
          if (cObject instanceof PathObject) {
             PathObject path = (PathObject) cObject;
             if (path.isFill()) {
                return true;
             }
          }
      } else if (equals(Linework)) {
          // Every path and every text object matches, with no check of paint mode, so anything
          // matching Lines or Area also matches Linework.
          if (cObject instanceof PathObject) {
             return true;
          }
          if (cObject instanceof TextObject) {
             return true;
          }
      } else if (equals(TrueType)) {
          if (cObject instanceof TextObject) {
             TextObject text = (TextObject) cObject;
             // Compares the font subtype of the text's descriptor with TrueType; other font types
             // fall through to false.
             if (text.getDescriptor().getFont().getSubtype().equals(PDFFontType.TrueType))
                   return true;
          }
      } else if (equals(RGB)) {
          // For paths and text the painted colors are tested by their base color space, fill first
          // and then stroke, and either one equal to DeviceRGB is enough; e.g. a path filled in
          // DeviceGray but stroked in DeviceRGB matches.
          if (cObject instanceof PathObject) {
             PathObject path = (PathObject) cObject;
             if (path.isFill()) {
                PDFColor color = path.getDescriptor().getFillColor();
                if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB))
                   return true;
             }
             if (path.isStroke()) {
                PDFColor color = path.getDescriptor().getStrokeColor();
                if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB))
                    return true;
             }
          }
          if (cObject instanceof TextObject) {
             TextObject text = (TextObject) cObject;
             if (text.getDescriptor().isFill()) {
                PDFColor color = text.getDescriptor().getFillColor();
                if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB))
                    return true;
             }
             if (text.getDescriptor().isStroke()) {
                PDFColor color = text.getDescriptor().getStrokeColor();
                if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB))
                    return true;
             }
          }
          if (cObject instanceof XObject) {
             XObject xGObject = (XObject) cObject;
             if (xGObject.isImage()) {
                // The cast relies on isImage meaning the wrapped XObject is an image XObject; that
                // image's color space is compared directly with DeviceRGB.
                PDFImageXObject imageXObject = (PDFImageXObject) xGObject.getXObject();
                if (imageXObject.getColorSpace().equals(PDFBaseColorSpace.DEVICERGB))
                      return true;
             }
          }
      } else if (equals(InlineImage)) {
          // Only inline images match, unlike Image, which also takes image XObjects.
          if (cObject instanceof InlineImageObject) {
             return true;
          }
      }

      // Reached when the object fails the chosen test, or when this attribute equals none of the
      // constants.
      return false;
   }

   /** Instances. */
   private static Hashtable instances;

   /**
    * @return Instances
    */
   public Hashtable getInstances() {
      // The table is made on first call and stored in a static field, so all attributes share it.
      if (instances == null) {
         instances = new Hashtable();
      }
      return instances;
   }
}
