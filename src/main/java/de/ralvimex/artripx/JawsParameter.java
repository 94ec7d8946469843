/*
 * Holds one processing parameter: a PSName key, a default PSObject, a current value and two DOM
 * elements used as headline and description. It is built either from those parts or from a
 * `parameter` XML element whose `key` and `default` children are parsed with
 * ArtRipXUtils.parseString, and the value starts equal to the default. setValue type-checks a new
 * value against getType(), which is derived from the key and the default's class, and then
 * notifies Observable observers, as do setName and setDescription. The Class objects used by these
 * checks are looked up once through classForName and cached in static fields.
 */
package de.ralvimex.artripx;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Observable;

import org.w3c.dom.Element;

/**
 * Represents a JAWS Processing Paramter
 */
public class JawsParameter extends Observable implements Cloneable {
  
  private PSName key;
  private PSObject defaulty;
  private PSObject value;
  private Element name;
  private Element description;
  
  /**
   * The value starts as the default, so a new parameter is left out by
   * JawsParameterDict.getNonDefaultParameters until its value is changed.
   */
  public JawsParameter(final PSName key, final PSObject defaulty, 
                       final Element description, final Element name) {
    this.key = key;
    this.defaulty = defaulty;
    this.value = defaulty;
    this.name = name;
    this.description = description;
  }
  
  public JawsParameter createCopy() {
    final JawsParameter result = new JawsParameter(key, defaulty, description, name);
    // The value is copied through setValue, so it passes the same type check. The notification
    // reaches no one because a new Observable has no observers.
    result.setValue(value);
    return result;
  }
  
  /**
   * Reads direct children by tag name. If two children share a tag, the later one wins. A missing
   * `key` or `default` child reaches elementStringContent as null.
   */
  public JawsParameter(Element parameter) throws Exception {
    final Hashtable elements = elementChildElements(parameter);
    final Element lKey = (Element) elements.get("key");
    final String keyAsString = elementStringContent(lKey);
    final PSObject keyAsPSObject = ArtRipXUtils.parseString(keyAsString);
    if (keyAsPSObject instanceof PSName) {
      key = (PSName) keyAsPSObject;
    } else {
      // The key text must parse to a PSName; any other object type rejects the whole element.
      throw new RuntimeException("This must be a name:" + lKey);
    }
    final Element lDefault = (Element) elements.get("default");
    final String defaultAsString = elementStringContent(lDefault);
    // When the default text fails to parse, the message and text go to stderr and defaulty and
    // value stay null. getType then returns null, and setValue accepts any value.
    try {
      defaulty = ArtRipXUtils.parseString(defaultAsString);
      value = defaulty;
    } catch (ParseException pe) {
      System.err.println(pe.getMessage());
      System.err.println(defaultAsString);
    }
    // An executable name as default is cleared to null, which also leaves the parameter untyped.
    if (defaulty instanceof PSName) {
      PSName lName = (PSName) defaulty;
      if (lName.isExecutable())
        defaulty = value = null;
    }
    name = (Element) elements.get("headline");
    description = (Element) elements.get("description");
  }

  /**
   * Only element nodes are kept, keyed by tag name, so text and comment nodes between children are
   * skipped.
   */
  private static java.util.Hashtable elementChildElements(Element element) {
    final java.util.Hashtable elements = new java.util.Hashtable();
    final org.w3c.dom.NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
        final Element child = (Element) children.item(i);
        elements.put(child.getTagName(), child);
      }
    }
    return elements;
  }

  /**
   * Concatenates every direct CharacterData child (text, CDATA and comment nodes). Text inside
   * nested elements is not included. An element with no such children yields "".
   */
  private static String elementStringContent(Element element) {
    String result = "";
    final org.w3c.dom.NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof org.w3c.dom.CharacterData) {
        result = result + ((org.w3c.dom.CharacterData) children.item(i)).getData();
      }
    }
    return result;
  }

  /**
   * InterpolateValue is typed as PSObject and so accepts any PSObject. A null default gives null,
   * which means no check. Any PSNumber default widens to PSNumber, so every PSNumber subclass is
   * accepted whatever subclass the default has. Otherwise the exact class of the default is used.
   */
  public Class getType() {
    if (this.getKey().equals(new PSName("InterpolateValue"))) {
      return psObjectClass == null ? (psObjectClass = classForName("de.ralvimex.std.ps.PSObject")) : psObjectClass;
    } else if (this.getDefault() == null) {
      return null;
    } else if ((psNumberClass == null ? (psNumberClass = classForName("de.ralvimex.std.ps.PSNumber")) : psNumberClass).isAssignableFrom(this.getDefault().getClass())) {
      return psNumberClass == null ? (psNumberClass = classForName("de.ralvimex.std.ps.PSNumber")) : psNumberClass;
    } else {
      return this.getDefault().getClass();
    }
  }

  public String getNameAsString() {
    if (name==null) return null;
    return elementStringContent(name);
  }

  /**
   * The check is skipped when the type is null or PSNull, or when the new value is null or PSNull.
   * Otherwise the value's class must be the type or a subclass of it, or a RuntimeException naming
   * the key and both classes is thrown before anything changes.
   */
  public void setValue(PSObject value) {
    if (getType() != null && getType() != (psNullClass == null ? (psNullClass = classForName("de.ralvimex.std.ps.PSNull")) : psNullClass))
      if (value != null)
        if (value.getClass() != (psNullClass == null ? (psNullClass = classForName("de.ralvimex.std.ps.PSNull")) : psNullClass))
          if (!getType().isAssignableFrom(value.getClass()))
            throw new RuntimeException("Typecheck in parameter: " + getKey() + " must be " + ArtCom.getClassName(getType()) + "! " + ArtCom.getClassName(value.getClass()));
    this.value=value;
    // Observable sends nothing unless setChanged is called first. Observers receive this parameter
    // as the argument.
    setChanged();
    notifyObservers(this);
  }

  public void setName(Element name) {
    this.name=name;
    setChanged();
    notifyObservers(this);
  }
  
  public void setDescription(Element description) {
    this.description=description;
    setChanged();
    notifyObservers(this);
  }
  
  public PSName getKey() {
    return key;
  }
  
  public PSObject getDefault() {
    return defaulty;
  }
  
  public PSObject getValue() {
    return value;
  }
  
  /**
   * In this class the alias accessors read and write the same value field. JawsParameterDict uses
   * them for profile import and export.
   */
  public PSObject getAliasValue() {
    return value;
  }
  
  public void setAliasValue(PSObject value) {
    setValue(value);
  }
  
  public Element getName() {
    return name;
  }
  
  public Element getDescription() {
    return description;
  }
  
  /**
   * Returns null, not "null", when no value is set.
   */
  public java.lang.String toString() {
    return value == null ? null : value.toString();
  }
  
  /**
   * The copy is made by createCopy, so it shares default, value and elements with the original
   * but has observers of its own; only the key is replaced.
   */
  public JawsParameter copy(PSName newKey) throws CloneNotSupportedException {
    final JawsParameter result = createCopy();
    result.key = newKey;
    return result;
  }

  /**
   * JawsParameterDict.addFileNames calls this for every parameter it holds, so in this class
   * parameters add no names.
   */
  public void addFileNames(FileNameSet set) {
    // nop should be overwritten and have not empty implementation in 
    // subclasses.    
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so that getType and setValue
   * need no throws clause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

    /**
     * Lazily filled caches; each stays null until its first use in getType or setValue.
     */
    static Class psObjectClass;
    static Class psNumberClass;
    static Class psNullClass;
}
