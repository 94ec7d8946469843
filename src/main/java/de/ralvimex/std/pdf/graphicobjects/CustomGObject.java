/*
 * Abstract graphic object whose bean properties travel through a marked-content property
 * dictionary. getMarkedContent tags a MarkedContent with the fully qualified class name and fills
 * its dictionary from every property that has both a getter and a setter. getFromDict reverses
 * this: it loads the class named by the tag, creates an instance and sets each dictionary entry
 * through the matching setter. Values are converted on the way, either by promoting PDF objects or
 * by valueOf on string text. Painting runs the superclass paint first, then the subclass's
 * paintContent through a ContentGenerator.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CustomGObject extends PDFAbstractGObject
{
	public CustomGObject(PDFResources pageResources)
	{
		super(pageResources);
	}
	
	@Override
	public String toString()
	{
		String className = getClass().getName();
		// Strips the package, e.g. "a.b.Foo" becomes "Foo"; with no dot, lastIndexOf gives -1 and
		// the whole name is kept.
		return className.substring(className.lastIndexOf(".")+1);
	}
	
	private PDFDictionary getProperties()
	{
		PDFDictionary propertyDict = new PDFDictionary();
		try
		{
			// The stop class keeps CustomGObject's own properties and those of its ancestors out,
			// so only properties declared in subclasses appear.
			BeanInfo info = Introspector.getBeanInfo(getClass(),CustomGObject.class);
			PropertyDescriptor properties[] = info.getPropertyDescriptors();
			for (int i = 0; i < properties.length; i++)
			{
			    PropertyDescriptor p = properties [i];
			    if (p.getWriteMethod() != null && p.getReadMethod() != null)
			    {
			    	try
					{
			    		PDFName key = new PDFName(p.getName());
						Object value = p.getReadMethod().invoke(this);
						// Null values leave no key, so getFromDict leaves that property at the
						// value the new instance starts with.
						if (value == null)
						{
							continue;
						}
						if (!(value instanceof PDFObject))
						{
							// Non-PDF values are stored as their text, e.g. an int 12 becomes the
							// string "12", which getFromDict parses back through valueOf.
							value = new PDFString(value.toString());
						}
						propertyDict.put(key,(PDFObject)value);
					}
					catch(InvocationTargetException e)
					{
						// Reflection failures are rethrown unchecked, keeping only the message.
						throw new RuntimeException(e.getMessage());
					}
					catch(IllegalAccessException iae)
					{
						throw new RuntimeException (iae.getMessage()); 
					}
			        
			    }
			}
			return propertyDict;
		}
		catch (IntrospectionException ie)
		{
			throw new RuntimeException(ie.getMessage());
		}
	}
	
	//TODO: Einige Properties wie Zeit und Datum nicht falsch interpretieren
	public static CustomGObject getFromDict(MarkedContent markedContent) throws PDFException
	{
		ArtComPDFName classtag = ArtComPDFName.getInstance(markedContent.getTag());
		PDFDictionary propDict = markedContent.getProperties();
		
		String classname = classtag.getArtComName();
		System.err.println(classname);
		try
		{
			// The class is loaded without running its static initialisers, and the type check
			// below happens before any instance is created.
			Class objectClass = Class.forName(classname,false,CustomGObject.class.getClassLoader());
			if(!CustomGObject.class.isAssignableFrom(objectClass))
			{
				throw new PDFException(classname + " is not a CustomGObject");
			}
			// newInstance needs an accessible no-argument constructor in the subclass.
			Object object = objectClass.newInstance();
			
			BeanInfo info = Introspector.getBeanInfo(object.getClass(),CustomGObject.class);
			PropertyDescriptor properties[] = info.getPropertyDescriptors();
			// Maps each property name to its descriptor so dictionary keys can be looked up by
			// their string.
			Hashtable propHash = new Hashtable(properties.length);
			for (int i = 0; i < properties.length; i++)
			{
				propHash.put(properties[i].getName(),properties[i]);	
			}
			
			Enumeration enumeration = propDict.keys();
			while(enumeration.hasMoreElements())
			{
				PDFName key = (PDFName)enumeration.nextElement();
				PDFObject value = propDict.get(key);
				
				// A key with no matching property leaves pd null, and the resulting exception is
				// turned into a PDFException by the catch below.
				PropertyDescriptor pd = (PropertyDescriptor)propHash.get(key.getString());
				// PDF-typed properties take the promoted value; for other property types only
				// PDFString values are applied, and any other value is skipped.
				if(PDFObject.class.isAssignableFrom(pd.getPropertyType()))
				{
					value = promote(value,pd.getPropertyType());
					pd.getWriteMethod().invoke(object,new Object[]{value});
				}
				else if(value instanceof PDFString)
				{
					Object v = ((PDFString)value).getString(); 
					
					// Primitive types are swapped for their wrappers so a static valueOf exists,
					// e.g. boolean becomes Boolean and "true" is parsed by Boolean.valueOf.
					Class type = wrapperOf(pd.getPropertyType());
					// String values go through the property type's static valueOf(String), e.g.
					// Integer.valueOf("12") for an int-like property; String properties take the text as is.
					Method valueOf = type == String.class ? null : type.getMethod("valueOf",new Class[]{String.class});
					if(valueOf != null)
					{
						
						v = valueOf.invoke(null,new Object[]{v});
					}
					pd.getWriteMethod().invoke(object,new Object[]{v});
				}
			}
			return (CustomGObject)object;
		}
		catch(Exception e)
		{
			// Every failure, including a PDFException raised inside the try, is rewrapped with its
			// toString text.
			throw new PDFException(e.toString());
		}
	}
	
	/**
	 * Only the seven primitives listed are mapped; any other type is returned unchanged.
	 */
	private static Class wrapperOf(Class type)
	{
		if (type == Integer.TYPE) return Integer.class;
		if (type == Boolean.TYPE) return Boolean.class;
		if (type == Double.TYPE) return Double.class;
		if (type == Long.TYPE) return Long.class;
		if (type == Float.TYPE) return Float.class;
		if (type == Short.TYPE) return Short.class;
		if (type == Byte.TYPE) return Byte.class;
		return type;
	}
	
	/**
	 * Three cases: a value already of the target type is returned as is. If the target is not a
	 * subclass of the value's class, an error is raised. Otherwise the target class's static
	 * isInstance(PDFObject) decides, and its static getInstance(PDFObject) builds the converted
	 * object.
	 */
	private static PDFObject promote(PDFObject from, Class to) throws PDFException
	{
		if (to.isAssignableFrom(from.getClass()))
		{
			return from;
		}
		else if(!from.getClass().isAssignableFrom(to))
		{
			throw from.err("is not a superclass from " + to);
		}
		else
		{
			Method isInstance;
			try
			{
				isInstance = to.getMethod("isInstance",new Class[]{PDFObject.class});
			}
			catch(NoSuchMethodException nme)
			{
				throw new PDFException(nme.toString());
			}
			try
			{
				// Errors thrown inside this block, including the from.err results, reach the catch
				// below and are rewrapped as PDFException.
				Object result = isInstance.invoke(null,new Object[]{from});
				if (result instanceof Boolean)
				{
					if (((Boolean)result).booleanValue())
					{
						Method getInstance = to.getMethod("getInstance",new Class[]{PDFObject.class});
						return (PDFObject)getInstance.invoke(null,new Object[]{from});
					}
					else
					{
						throw from.err("is not a superclass from " + to);
					}
				}
				else
				{
					throw new PDFException("isInstance returned " + result);
				}
			}
			catch(Exception e)
			{
				throw new PDFException(e.toString());
			}
		}
	}
	
	
	/**
	 * Subclasses draw their content here using the ContentGenerator that paint builds on the page
	 * resources.
	 */
	public abstract void paintContent(ContentGenerator contentGenerator)  throws PDFException;
	
	@Override
	public MarkedContent getMarkedContent() 
	{
		return new MarkedContent(new ArtComPDFName(getClass().getName()),getProperties());
	}
	
	@Override
	public final void paint(PDFGraphics g) throws PDFException
	{
		// Declared final so the superclass painting always runs before the subclass content.
		super.paint(g);
		
		ContentGenerator cg = new ContentGenerator(g,pageResources);
		paintContent(cg);
	}
	
	/**
	 * A single event instance is reused for every change notification.
	 */
	private GObjectEvent changeEvent = new GObjectEvent(this,GObjectEvent.CHANGE);

	@Override
	public final void setChanged()
	{
		// Final so every subclass change reaches observers with the CHANGE event.
		super.setChanged();
		notifyObservers(changeEvent);
	}
	
}
