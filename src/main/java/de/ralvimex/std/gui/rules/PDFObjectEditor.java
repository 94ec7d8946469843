/*
 * Edits any PDFObject property as text, converting the parsed object to the current value's class
 * whenever that class can accept it.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.pdf.objects.PDFObject;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Method;

public class PDFObjectEditor extends PropertyEditorSupport {

  public String getAsText() {
    Object value = getValue();
    // A null value is shown as the literal text "null".
    if (value == null)
      return "null";
    else
      return value.toString();
  }

  public void setAsText(String string) {
    Class type = getValue().getClass();

    Object newValue = PDFObject.valueOf(string);

    try {
      // Conversion is tried only when the parsed object is not already of the current class: the
      // class's static isInstance(PDFObject) must agree before its getInstance(PDFObject) is
      // called. Otherwise the parsed object is set as it is.
      if (!type.isInstance(newValue)) {
        Method isInstance = type.getMethod("isInstance", new Class[]{PDFObject.class});
        Boolean isInstanceResult = (Boolean) isInstance.invoke(null, new Object[]{newValue});
        if (isInstanceResult.booleanValue()) {
          Method getInstance = type.getMethod("getInstance", new Class[]{PDFObject.class});
          newValue = getInstance.invoke(null, new Object[]{newValue});
        }
      }
      setValue(newValue);
    }
    catch (Exception e) {
    }
  }

}
