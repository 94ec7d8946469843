/*
 * Converts rule beans to and from DOM elements by JavaBeans introspection. toXML tags an element
 * with the registered short name for a RuleMember, or with the full class name otherwise. It then
 * writes one property child per readable property, or one element child per item for a Vector.
 * fromXML reverses this: it resolves the class through namesToClasses or the classname attribute,
 * creates it with its no-argument constructor and calls its setters. Both recurse for nested
 * values, so short names must be registered with registerName before reading.
 */
package de.ralvimex.std.rules;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.XMLUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Utility class to serialize RuleSets to right XML format
 */
public class SerializationUtil {

	private SerializationUtil() {
	}

	private static final String PARENT = "parent";
	private static final String ELEMENT = "element";
	private static final String VALUE = "value";
	private static final String NAME = "name";
	private static final String PROPERTY = "property";
	private static final String CLASSNAME = "classname";

	/**
	 * dump object into XML format
	 */
	public static void toXML(Element parent, Object object) {
		toXML(parent, object, Object.class);
	}

	/**
	 * Properties are taken from the object's class up to, but not including, stopClass. The parent
	 * property and any property without a getter are skipped, and nested values are always
	 * introspected up to Object.
	 */
	public static void toXML(Element parent, Object object, Class stopClass) {
		if (object instanceof RuleMember)
			parent.setAttribute(NAME, ((RuleMember) object).fetchShortName());
		else
			parent.setAttribute(CLASSNAME, object.getClass().getName());
		try {
			if (!(object instanceof Vector)) {
				BeanInfo info = Introspector.getBeanInfo(object.getClass(), stopClass);
				PropertyDescriptor[] properties = info.getPropertyDescriptors();
				for (int i = 0; i < properties.length; i++) {
					if (properties[i].getName().equals(PARENT)) continue;
					Method getter = properties[i].getReadMethod();
					if (getter == null) continue;
					Element propertyElement = XMLUtils.addElement(parent, PROPERTY);
					propertyElement.setAttribute(NAME, properties[i].getName());
					Object value = getter.invoke(object);
					// A value takes one of three forms: null becomes the attribute text "null"; a
					// type BeanDictionaryUtility can turn into text goes into the value attribute;
					// anything else becomes a nested value element written recursively.
					if (value == null)
						propertyElement.setAttribute(VALUE, "null");
					else if (BeanDictionaryUtility.stringConvertable(value.getClass()))
						propertyElement.setAttribute(VALUE, BeanDictionaryUtility.toString(value));
					else {
						Element valueElement = XMLUtils.addElement(propertyElement, VALUE);
						toXML(valueElement, value);
					}
				}
			} else {
				// A Vector's own bean properties are not written; each item becomes an element
				// child, in index order.
				Vector vector = (Vector) object;
				for (int i = 0; i < vector.size(); i++) {
					Element elementElement = XMLUtils.addElement(parent, ELEMENT);
					toXML(elementElement, vector.elementAt(i));
				}
			}
		} catch (IntrospectionException ie) {
			// Failures are reported without exiting, and the element keeps whatever children were
			// already added.
			ErrorManager.showError("Introspection of object failed", ErrorManager.FATAL_NOEXIT, ie);
		} catch (IllegalAccessException iae) {
			ErrorManager.showError("Introspection of object failed", ErrorManager.FATAL_NOEXIT, iae);
		} catch (InvocationTargetException ite) {
			ErrorManager.showError("Introspection of object failed", ErrorManager.FATAL_NOEXIT, ite);
		}
	}

	/**
	 * returns the child childName of parent
	 */
	public static Element getSingleChild(Element parent, String childName) {
		Vector childNodes = XMLUtils.getDirectElementsByTagName(parent, childName);
		if (childNodes.size() != 1)
			ErrorManager.showError("Exactly on " + childName + " element needed", ErrorManager.FATAL_EXIT);
		return (Element) childNodes.elementAt(0);
	}

	/**
	 * return an object representing the supplied DOM tree
	 */
	public static Object fromXML(Element parent) throws RuleSerializationException {
		// getAttribute gives an empty string for an absent attribute, so a node without a name
		// falls back to classname. A short name that was never registered yields null and the
		// exception below.
		String shortName = parent.getAttribute(NAME);
		String className;
		if (shortName.length() != 0)
			className = namesToClasses.getProperty(shortName);
		else
			className = parent.getAttribute(CLASSNAME);
		if (className == null)
			throw new RuleSerializationException("node has no valid name or classname attribute (" + shortName + ")");
		try {
			Class c = Class.forName(className);
			// newInstance needs a public no-argument constructor. Every failure in this block,
			// including a missing setter, is wrapped into a RuleSerializationException by the
			// catch at the end.
			Object bean = c.newInstance();
			if (!(bean instanceof Vector)) {
				Vector propertiesNodes = XMLUtils.getDirectElementsByTagName(parent, PROPERTY);
				for (int i = 0; i < propertiesNodes.size(); i++) {
					Element propertyNode = (Element) propertiesNodes.elementAt(i);
					String name = propertyNode.getAttribute(NAME);
					PropertyDescriptor propertyDescriptor = new PropertyDescriptor(name, c);
					String valueAsString = propertyNode.getAttribute(VALUE);
					Object value;
					// A property without a value attribute must hold exactly one value child. The
					// attribute text "null" always reads back as null, and any other text is
					// converted to the property's type.
					if (!propertyNode.hasAttribute(VALUE)) {
						Element valueElement = getSingleChild(propertyNode, VALUE);
						value = fromXML(valueElement);
					} else {
						if (valueAsString.equals("null"))
							value = null;
						else {
							Class type = propertyDescriptor.getPropertyType();
							value = BeanDictionaryUtility.fromString(type, valueAsString);
						}
					}
					Method setter = propertyDescriptor.getWriteMethod();
					if (setter == null)
						throw new RuntimeException("no way to set attribute " + name);
					setter.invoke(bean, value);
				}
			} else {
				Vector vector = (Vector) bean;
				Vector elementNodes = XMLUtils.getDirectElementsByTagName(parent, ELEMENT);
				for (int i = 0; i < elementNodes.size(); i++) {
					Element elementNode = (Element) elementNodes.elementAt(i);
					Object item = fromXML(elementNode);
					vector.addElement(item);
				}
			}
			return bean;
		} catch (Throwable t) {
			throw new RuleSerializationException(t.getMessage(), t);
		}
	}

	/**
	 * Registry from short name to class name, used by fromXML. It is prefilled with the two
	 * composite types, and others are added through registerName.
	 */
	private static Properties namesToClasses = new Properties();

	static {
		namesToClasses.put("CompositeCondition", CompositeCondition.class.getName());
		namesToClasses.put("CompositeAction", CompositeAction.class.getName());
	}

	/**
	 * register a name to class mapping
	 * @param member
	 */
	public static void registerName(RuleMember member) {
		namesToClasses.put(member.fetchShortName(), member.getClass().getName());
	}

}
