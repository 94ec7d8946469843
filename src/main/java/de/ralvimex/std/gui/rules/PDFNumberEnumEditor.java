/*
 * Edits a property whose value belongs to an enumeration of PDF numbers, shown by name. The
 * current value's runtime class supplies the choices through a static elements() method, and text
 * maps back to a value through a static field of that class with the same name.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.pdf.objects.PDFNumberEnum;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

public class PDFNumberEnumEditor extends PropertyEditorSupport {

  public String getAsText() {
    return ((PDFNumberEnum) getValue()).getName();
  }


  /**
   * Reflection lists every element through the static elements() method, and the display name of
   * each becomes one tag.
   */
  public String[] getTags() {
    Class type = getValue().getClass();

    try {
      Method elements = type.getMethod("elements", new Class[0]);

      Enumeration enumeration = (Enumeration) elements.invoke(null, new Object[0]);
      PDFNumberEnum element;
      Vector elementVector = new Vector();
      while (enumeration.hasMoreElements()) {
        element = (PDFNumberEnum) enumeration.nextElement();
        elementVector.addElement(element);
      }

      String[] result = new String[elementVector.size()];
      for (int i = 0; i < elementVector.size(); i++) {
        result[i] =
                ((PDFNumberEnum) elementVector.elementAt(i)).getName();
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
      // The text must match a declared field name exactly; for text "X", field X is read with a
      // null target, so it has to be static. A missing field, or any other failure, becomes
      // IllegalArgumentException.
      Field instance = type.getDeclaredField(string);
      setValue(instance.get(null));
    }
    catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

}
