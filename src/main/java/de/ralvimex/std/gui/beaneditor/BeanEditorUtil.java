package de.ralvimex.std.gui.beaneditor;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * Utils for editing Beans.
 * 
 */
public class BeanEditorUtil
{
	
	/**
	 * Gets the properties Component for a Bean.
	 * 
	 * @param targetBean the Bean.
	 * @return the GUI Component.
	 */
	public static Component getComponentForBean(Object targetBean)
	{
		// maybe there is a custom component
		
		// first check if there is a PropertyEditor for the Bean
		PropertyEditor editor =
			PropertyEditorManager.findEditor(targetBean.getClass());
		// This check must stay the same as the one in hasProperties, so a Bean counted as having
		// properties gets the same kind of component here.
		if(editor != null && editor.supportsCustomEditor())
		{
			// we can edit this Bean with the aid of the editor
			editor.setValue(targetBean);
			// The value is set before the custom editor is fetched, so the returned component
			// already shows this Bean.
			return editor.getCustomEditor();
		}
		else
		{
			// no Editor found, use our Generic Editor
			return new GenericPropertySheet(targetBean);
		}
		
	}
	
	/**
	 * Does the Bean have properties to show.
	 * 
	 * @param targetBean the Bean.
	 * @return true if there are properties, false otherwise.
	 */
	public static boolean hasProperties(Object targetBean)
	{
		// Any failure, including a null targetBean, is reported as having no properties instead of
		// being thrown.
		try
		{
			// maybe there is a custom component
			
			// first check if there is a PropertyEditor for the Bean
			PropertyEditor editor =
				PropertyEditorManager.findEditor(targetBean.getClass());
			if(editor != null && editor.supportsCustomEditor())
			{
				// we can edit this Bean with the aid of the editor
				return true;
			}
			else
			{
				// try to get the PropertyDescriptors and see if there are any properties
				BeanInfo bi =
					Introspector.getBeanInfo(targetBean.getClass(), Object.class);
				// Introspection stopped at Object, so the class property from getClass is never
				// among these.
				PropertyDescriptor[] properties = bi.getPropertyDescriptors();
				// Only read-write properties other than parent count; a Bean with only read-only
				// or write-only properties gives false.
				for(int i = 0; i < properties.length; i++)
				{
					//if the property is not parent (blacklisted recursion reference) and we have a get and set method we show it
					if (!(properties[i].getName().equals("parent")) && properties[i].getReadMethod() != null && properties[i].getWriteMethod() != null)
					{
						return true;
					}
				}
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

}
