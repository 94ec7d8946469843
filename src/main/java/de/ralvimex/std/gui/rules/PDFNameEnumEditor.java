/*
 * Edits a property whose value belongs to an enumeration of PDF names. Allowed names and
 * conversions come by reflection from public static members of the current value's runtime class,
 * so a value must already be set before any method is called.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNameEnum;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

public class PDFNameEnumEditor extends PropertyEditorSupport {

  public String getAsText() {
    return ((PDFName) getValue()).toString();
  }

  /**
   * Tags let a property sheet offer a fixed choice list, built here from the class's static
   * elements() enumeration.
   */
  public String[] getTags() {
    Class type = getValue().getClass();

    try {
      Method elements = type.getMethod("elements", new Class[0]);

      // The method is static, so it is invoked with a null target; each element is cast to
      // PDFName, and any other type ends in the catch below.
      Enumeration enumeration = (Enumeration) elements.invoke(null, new Object[0]);
      PDFName element;
      Vector elementVector = new Vector();
      while (enumeration.hasMoreElements()) {
        element = (PDFName) enumeration.nextElement();
        elementVector.addElement(element);
      }

      String[] result = new String[elementVector.size()];
      for (int i = 0; i < elementVector.size(); i++) {
        // Tags use getString, the same string setAsText later wraps back into a PDFName.
        result[i] =
                ((PDFName) elementVector.elementAt(i)).getString();
      }
      return result;
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  public void setAsText(String string) {
    Class type = getValue().getClass();

    try {
      // The class's static getInstance(PDFObject) converts the typed name into its enum instance;
      // any reflective or lookup failure becomes IllegalArgumentException.
      Method getInstance = type.getMethod("getInstance", new Class[]{PDFObject.class});
      PDFNameEnum newValue = (PDFNameEnum) getInstance.invoke(null, new Object[]{new PDFName(string)});
      setValue(newValue);
    }
    catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

}
