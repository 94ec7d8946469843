/*
 * Gives typed access to an optional content group dictionary through the Type, Name, Intent and
 * Usage keys. Setters store values unchecked. Getters return null for an absent key and throw
 * PDFInvalidObjectException, via err, when a value has the wrong type. The constructor that takes
 * a name writes the Type and Name entries that isInstance looks for, and getInstance wraps any
 * dictionary without testing it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class OptionalContentGroup
        extends PDFDictionary
{
    /**
     * Setters and getters share these constants, so each pair reads and writes the same entry.
     */
    public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_Name = new PDFName("Name");
	public static final PDFName KEY_Intent = new PDFName("Intent");
	public static final PDFName KEY_Usage = new PDFName("Usage");

    /**
     * Wraps an existing dictionary as it stands. Whether it has Type /OCG is not checked here.
     */
    public OptionalContentGroup(PDFDictionary base)
    {
        super(base);
    }

    /**
     * Writes Type /OCG and then the given Name, the two keys isInstance looks for. This class has
     * no empty constructor.
     */
    public OptionalContentGroup(PDFString Name)
    {
        setTypeAsPDFName(new PDFName("OCG"));
        setName(Name);
    }

	public void setTypeAsPDFName(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	/**
	 * No default applies, so a group without Type gives null, even though isInstance rejects such
	 * a dictionary.
	 */
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFName))
		{
			throw err("Type must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setType(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	public PDFName getType() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFName))
		{
			throw err("Type must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setNameAsPDFString(PDFString Name)
	{
		put(KEY_Name, Name);
	}

	public PDFString getNameAsPDFString() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Name);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFString))
		{
			throw err("Name must be  of type PDFString");
		}

		return (PDFString)obj;
	}

	public void setName(PDFString Name)
	{
		put(KEY_Name, Name);
	}

	public PDFString getName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Name);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFString))
		{
			throw err("Name must be  of type PDFString");
		}

		return (PDFString)obj;
	}

	public void setIntentAsPDFObject(PDFObject Intent)
	{
		put(KEY_Intent, Intent);
	}

	/**
	 * Gives the stored Intent without a cast, or null when it is absent.
	 */
	public PDFObject getIntentAsPDFObject() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Intent);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFObject))
		{
			throw err("Intent must be  of type PDFObject");
		}

		return obj;
	}

	public void setIntent(PDFObject Intent)
	{
		put(KEY_Intent, Intent);
	}

	public PDFObject getIntent() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Intent);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFObject))
		{
			throw err("Intent must be  of type PDFObject");
		}

		return obj;
	}

	/**
	 * Usage must be a dictionary. Its own entries are not inspected here.
	 */
	public void setUsageAsPDFDictionary(PDFDictionary Usage)
	{
		put(KEY_Usage, Usage);
	}

	public PDFDictionary getUsageAsPDFDictionary() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Usage);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFDictionary))
		{
			throw err("Usage must be  of type PDFDictionary");
		}

		return (PDFDictionary)obj;
	}

	public void setUsage(PDFDictionary Usage)
	{
		put(KEY_Usage, Usage);
	}

	public PDFDictionary getUsage() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Usage);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFDictionary))
		{
			throw err("Usage must be  of type PDFDictionary");
		}

		return (PDFDictionary)obj;
	}

    /**
     * Runs three tests in order: Type is present, Type equals /OCG, and Name is present. For
     * example, Type /OCMD fails the second test, and Type /OCG without Name fails the third. The
     * type of Name's value is not checked.
     */
    public static boolean isInstance(PDFObject object)
    {
        if (!(object instanceof PDFDictionary))
        {
            return false;
        }

		PDFDictionary d = (PDFDictionary) object;
		if (!d.known(KEY_Type))
		{
			return false;
		}
		if (!new PDFName("OCG").equals(d.get(KEY_Type)))
		{
			return false;
		}
		if (!d.known(KEY_Name))
		{
			return false;
		}
		return true;
    }

    /**
     * Wraps without running isInstance, so even a dictionary whose Type is not /OCG becomes an
     * OptionalContentGroup.
     */
    public static OptionalContentGroup getInstance(Object object)
    {
        if (object instanceof OptionalContentGroup)
        {
            return (OptionalContentGroup)object;
        }

        return new OptionalContentGroup((PDFDictionary)object);
    }

    
}
