/*
 * Fixed set of three file properties (PDF version, title, creator) as tagged strings; the private
 * constructor keeps other classes from adding more, and getInstances lazily makes the one shared
 * table.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

public class PDFFileProperties extends TaggedString {

   /**
    * Parameter konstruktor
    *
    * @param value Wert
    */
   private PDFFileProperties(final String value) {
      super(value);
   }

   public static final PDFFileProperties PDFVersion =
         new PDFFileProperties("PDF-Version");
   public static final PDFFileProperties TITLE =
         new PDFFileProperties("Title");
   public static final PDFFileProperties CREATOR =
         new PDFFileProperties("Creator");
   private static Hashtable instances;

   public Hashtable getInstances() {
      if (instances == null)
         instances = new Hashtable();
      return instances;
   }
}
