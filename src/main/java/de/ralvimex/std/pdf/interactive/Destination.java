/*
 * Wraps a PDF destination array, whose element 0 is the target page, element 1 the fit type and
 * the rest that type's numeric operands, and gives typed access to those entries. Each constructor
 * checks that the type matches its operand count, then appends the entries in the fixed order the
 * getters later read by index. getXyz uses the page media box and a viewer window to turn Fit,
 * FitH, FitV and FitR destinations into an equivalent XYZ destination. The static isInstance and
 * getInstance let callers test and adopt any suitable array from a parsed document.
 */
package de.ralvimex.std.pdf.interactive;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.DestinationType;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;

/** 
 * <pre>
 * <B>Destinations</B>
 * Destinations can be one of:
 *    [page /Fit]
 *    [page /FitB]
 *    [page /FitV left]
 *    [page /FitBV left]
 *    [page /FitH top]
 *    [page /FitBH top]
 *    [page /XYZ left top zoom]
 *    [page /FitR left bottom right top]
 *
 * The page object is where the page description for item page is
 * found.  See {@link PDFPage PDFPage} for details.
 *
 * This class actually exists to assist in building new Destinations,
 * and to retrieve their contents.
 * </pre>
 *
 */

public class Destination extends PDFArray {

/**
 * Creates a Destination from a PDFArray
 *
 * @param array  A PDF Object that represents a Destination.
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */
 
   public Destination(PDFArray array)
               throws PDFInvalidObjectException {
      // The array is handed to the PDFArray constructor without a page or type check, so a
      // malformed array only fails later, when getPage, getDestinationType or the position getters
      // read it.
      super(array);
   }


/**
 * Creates a Destination with Fit or FitB.
 * <p>
 *
 * @param page  The first element of the Destination.
 * @param type  must be DestinationType.Fit or DestinationType.FitB
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */

   public Destination (PDFPage page, DestinationType type)
               throws PDFInvalidObjectException {
      // Fit and FitB take no operands, so every other type is rejected here rather than producing
      // an array shorter than its type needs.
      if ((type != DestinationType.Fit) && (type != DestinationType.FitB)) {
         throw err("Wrong type for this constructor");
      }

      // The page must go in first and the type second, because getPage reads index 0 and
      // getDestinationType reads index 1.
      put(page);
      put(type);
   }


/**
 * Creates a Destination with FitV, FitH, FitBV, or FitBH
 * <p>
 *
 * @param page  The first element of the Destination.
 * @param type  The type of Destination.
 *      Must be one of DestinationType.FitV, DestinationType.FitH,
 *      DestinationType.FitBH, or DestinationType.FitBV
 * @param number  The left or top position to display in
 *      the viewer's window depending on the 'type' parameter.
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */

   public Destination (PDFPage page,
                       DestinationType type,
                       PDFNumber number)
               throws PDFInvalidObjectException {

      // FitH and FitBH use the number as a top position and FitV and FitBV use it as a left
      // position, which is why getTop and getLeft both read it from index 2.
      if ((type != DestinationType.FitH) &&
          (type != DestinationType.FitV) &&
          (type != DestinationType.FitBH) &&
          (type != DestinationType.FitBV) ) {
         throw err("Wrong type for this constructor");
      }

      put(page);
      put(type);
      put(number);
   }


/**
 * Creates a Destination with XYZ
 * <p>
 *
 * @param page  The first element of the Destination.
 * @param type  The type of Destination.  Must be DestinationType.XYZ.
 * @param left  The left position to display in the viewer's window.
 * @param top  The top position to display in the viewer's window.
 * @param zoom  The magnification of the page to display in the viewer's window.
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */

   public Destination (PDFPage page,
                       DestinationType type,
                       PDFNumber left,
                       PDFNumber top,
                       PDFNumber zoom)
               throws PDFInvalidObjectException {
      if (type != DestinationType.XYZ) {
         throw err("Wrong type for this constructor");
      }

      // The XYZ layout puts left at index 2, top at 3 and zoom at 4; getLeft, getTop, getZoom and
      // getXyz depend on exactly these slots.
      put(page);
      put(type);
      put(left);
      put(top);
      put(zoom);
   }


/**
 * Creates a Destination with FitR
 * <p>
 *
 * @param page  The first element of the Destination.
 * @param type  The type of Destination.  Must be DestinationType.FitR.
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */

   public Destination (PDFPage page,
                       DestinationType type,
                       PDFNumber left,
                       PDFNumber bottom,
                       PDFNumber right,
                       PDFNumber top)
               throws PDFInvalidObjectException {
      if (type != DestinationType.FitR) {
         throw err("Wrong type for this constructor");
      }

      // The four FitR coordinates are stored at indices 2 to 5 in left, bottom, right, top order,
      // which getXyz copies unchanged into a PDFRectangle.
      put(page);
      put(type);
      put(left);
      put(bottom);
      put(right);
      put(top);
   }


/**
 * Returns the Page Object for this Destination
 *
 * @throws PDFInvalidObjectException
 */

   public PDFPage getPage()
            throws PDFInvalidObjectException {
      // Converts element 0 through PDFPage.getInstance, so a destination built from a raw array
      // fails here if that slot does not hold a page.
      return PDFPage.getInstance(get(0));
   }


/**
 * Returns the Destination Type Object for this Destination
 */

   public DestinationType getDestinationType() {
      // Used as the dispatch key by every position getter and by getXyz.
      return DestinationType.getInstance(get(1));
   }


/**
 * Returns the Zoom value for this Destination
 */

   public PDFNumber getZoom()
            throws PDFInvalidObjectException {
      // Only XYZ carries a zoom, so any other type fails with the type error, and an XYZ whose
      // index 4 is not a number fails with the number error.
      if (getDestinationType() == DestinationType.XYZ) {
         if ((get(4)) instanceof PDFNumber) {
            return (PDFNumber) get(4);
         } else {
            throw err("zoomfactor must be a number");
         }
      } else {
         throw err("Wrong type of Destination");
      }
   }


/**
 * Returns the top-position for this Destination
 *
 * @throws PDFInvalidObjectException
 */

   public PDFNumber getTop()
            throws PDFInvalidObjectException {

      DestinationType type = getDestinationType();

      // Where top is stored depends on the type: index 3 for XYZ, index 2 for FitH and FitBH;
      // every other type has no top and throws.
      if (type == DestinationType.XYZ) {
         if ((get(3)) instanceof PDFNumber) {
            return (PDFNumber) get(3);
         } else {
            throw err("top must be a number");
         }
      } else if ((type == DestinationType.FitH) || (type == DestinationType.FitBH)) {
         if ((get(2)) instanceof PDFNumber) {
            return (PDFNumber) get(2);
         } else {
            throw err("top must be a number");
         }
      } else {
         throw err("Wrong type of Destination");
      }
   }


/**
 * Returns the left-position for this Destination
 *
 * @throws PDFInvalidObjectException
 */

   public PDFNumber getLeft()
            throws PDFInvalidObjectException {

      DestinationType type = getDestinationType();

      // Left is at index 2 both in the XYZ layout and in the FitV and FitBV layout, so both
      // branches read the same slot.
      if (type == DestinationType.XYZ) {
         if ((get(2)) instanceof PDFNumber) {
            return (PDFNumber) get(2);
         } else {
            throw err("left must be a number");
         }
      } else if ((type == DestinationType.FitV) || (type == DestinationType.FitBV)) {
         if ((get(2)) instanceof PDFNumber) {
            return (PDFNumber) get(2);
         } else {
            throw err("left must be a number");
         }
      } else {
         throw err("Wrong type of Destination");
      }
   }


/**
 * Converts this destination to an XYZ Destination, given the
 * size of the window and a default XYZ Destination.
 *
 * @param  window     The size of the respective window
 * @param  defaultDest the default XYZ Destination
 *
 * @return An XYZ Destination which displays in the window
 *         an appropriate area of the page
 */

   public Destination getXyz(PDFRectangle window, Destination defaultDest)
              throws PDFInvalidObjectException {

      PDFNumber top, left, zoom;

      DestinationType type = getDestinationType();

      // The default must be a complete five-element XYZ, because its left, top and zoom slots are
      // read directly whenever this destination leaves one of them out.
      if (defaultDest.getDestinationType() != DestinationType.XYZ) {
         throw defaultDest.err("Must be XYZ Destination");
      }

      if (defaultDest.size() != 5) {
         throw defaultDest.err("Number of elements must be 5");
      }

      // For XYZ, any operand that is not a number, such as a null placeholder, is taken from the
      // default destination instead.
      if (type == DestinationType.XYZ) {
         if (size() != 5) {
            throw err("Number of elements must be 5");
         }

         if (get(2) instanceof PDFNumber) {
            left = (PDFNumber) get(2);
         } else {
            left = (PDFNumber) defaultDest.get(2);
         }

         if (get(3) instanceof PDFNumber) {
            top = (PDFNumber) get(3);
         } else {
            top = (PDFNumber) defaultDest.get(3);
         }

         if (get(4) instanceof PDFNumber) {
            zoom = (PDFNumber) get(4);
            // A zoom whose integer value is 0 counts as unspecified and also falls back to the
            // default zoom.
            if (zoom.getInt() == 0) {
               zoom = (PDFNumber) defaultDest.get(4);
            }
         } else {
            zoom = (PDFNumber) defaultDest.get(4);
         }
      } else if (type == DestinationType.Fit) {
         // Find scale factor
         PDFRectangle world = getPage().getMediaBox();

         double tx = window.getLowerLeftX().getDouble();
         double ty = window.getLowerLeftY().getDouble();
         // Picks the smaller scale so the whole media box fits the window; e.g. window 0,0 to
         // 600,800 and media box 0,0 to 612,792 give min(0.980, 1.010) = 0.980, with left and top
         // both 0 since both lower-left corners are at the origin.
         double sfact = Math.min(window.getWidth() / world.getWidth(),
                                 window.getHeight() / world.getHeight());

         // Shifts the origin so the scaled media box's lower-left corner lands on the window's
         // lower-left corner.
         tx -= sfact * world.getLowerLeftX().getDouble();
         ty -= sfact * world.getLowerLeftY().getDouble();

         top = new PDFReal(ty);
         left = new PDFReal(tx);
         zoom = new PDFReal(sfact);
      } else if (type == DestinationType.FitH) {
         PDFRectangle world = getPage().getMediaBox();

         // FitH keeps its own top and scales only to the window width, so the page fills the
         // window horizontally.
         top = (PDFNumber) get(2);
         double tx = window.getLowerLeftX().getDouble();
         double sfact = window.getWidth() / world.getWidth();

         tx -= sfact * world.getLowerLeftX().getDouble();

         left = new PDFReal(tx);
         zoom = new PDFReal(sfact);
      } else if (type == DestinationType.FitV) {
         PDFRectangle world = getPage().getMediaBox();

         // FitV keeps its own left and scales only to the window height.
         left = (PDFNumber) get(2);
         double ty = window.getLowerLeftY().getDouble();
         double sfact = window.getHeight() / world.getHeight();

         ty -= sfact * world.getLowerLeftY().getDouble();

         top = new PDFReal(ty);
         zoom = new PDFReal(sfact);
      } else if (type == DestinationType.FitR) {
         // The FitR operands form the area to show, so they take the place of the media box, and
         // the same fit-both-axes scaling as Fit is applied to them.
         PDFArray coords = new PDFArray();

         coords.put(get(2));
         coords.put(get(3));
         coords.put(get(4));
         coords.put(get(5));

         PDFRectangle world = new PDFRectangle(coords);

         double tx = window.getLowerLeftX().getDouble();
         double ty = window.getLowerLeftY().getDouble();
         double sfact = Math.min(window.getWidth() / world.getWidth(),
                                 window.getHeight() / world.getHeight());

         tx -= sfact * world.getLowerLeftX().getDouble();
         ty -= sfact * world.getLowerLeftY().getDouble();

         top = new PDFReal(ty);
         left = new PDFReal(tx);
         zoom = new PDFReal(sfact);
      } else {
         // FitB, FitBH and FitBV, and any type not listed, are not converted and end up here.
         throw err("Unknown Destination Type");
      }

      // The result always targets the same page as this destination and is always a fresh
      // five-element XYZ.
      return new Destination(getPage(), DestinationType.XYZ,
                             left, top, zoom);
   }


/**
 * Return whether a given PDFObject is instance of a Destination
 *
 * @param object  The object to examine for destination-ness.
 */

   public static boolean isInstance(PDFObject object) {
      // Checks structure only: at least two elements, a page first and a destination type second;
      // the operands after them are not inspected.
      if (object instanceof Destination) {
         return true;
      } else if (object instanceof PDFArray) {

         PDFArray array = (PDFArray) object;

         if (array.size() < 2) {
            return false;
         }

         if (!PDFPage.isInstance(array.get(0))) {
            return false;
         }

         if (!DestinationType.isInstance(array.get(1))) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }


/**
 * Returns the given PDFObject as a Destination
 *
 * @param object  A PDFObject that represents a Destination.
 *
 * @throws PDFInvalidObjectException  invalid PDFObject for a Destination.
 */

   public static Destination getInstance(PDFObject object)
                 throws PDFInvalidObjectException {
      // A Destination is returned as is; anything else is cast to PDFArray, so an object that is
      // not an array raises a ClassCastException rather than a PDFInvalidObjectException.
      if (object instanceof Destination) {
         return (Destination) object;
      } else {
         return new Destination((PDFArray) object);
      }
   }


/**
 * creates a shallow copy of this Destination
 *
 */

   @Override
   public Object clone() throws CloneNotSupportedException {
      try {
         // The copy is built through the array constructor, and the checked exception it declares
         // is rethrown unchecked because clone cannot throw it.
         return new Destination(this);
      } catch (PDFInvalidObjectException ioe) {
         throw new RuntimeException("Can not clone " + ioe);
      }
   }

}
