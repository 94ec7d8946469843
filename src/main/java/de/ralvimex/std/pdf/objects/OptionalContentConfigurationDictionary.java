/*
 * Gives typed access to an optional content configuration dictionary, one of the configurations
 * PDF uses to decide which optional content is visible. Each key has a shared name constant, two
 * setters that store a value under it, and two getters that read it back. The getters return null
 * when the key is absent, except BaseState and ListMode, which fall back to the names /ON and
 * /AllPages parsed on each call. A present value of the wrong type raises
 * PDFInvalidObjectException, built by err. getInstance either returns an existing instance or
 * wraps a plain dictionary.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class OptionalContentConfigurationDictionary
        extends PDFDictionary
{
    /**
     * The setters and getters use these static names for every put and get, so each pair always
     * works on the same entry. Renaming a constant's text moves both the reads and the writes for
     * that key.
     */
    public static final PDFName KEY_Name = new PDFName("Name");
	public static final PDFName KEY_Creator = new PDFName("Creator");
	public static final PDFName KEY_BaseState = new PDFName("BaseState");
	public static final PDFName KEY_ON = new PDFName("ON");
	public static final PDFName KEY_OFF = new PDFName("OFF");
	public static final PDFName KEY_Intent = new PDFName("Intent");
	public static final PDFName KEY_AS = new PDFName("AS");
	public static final PDFName KEY_Order = new PDFName("Order");
	public static final PDFName KEY_ListMode = new PDFName("ListMode");
	public static final PDFName KEY_RBGroups = new PDFName("RBGroups");
	public static final PDFName KEY_Locked = new PDFName("Locked");

    /**
     * Wraps an existing dictionary, such as one taken from a parsed document, by handing it to the
     * PDFDictionary constructor.
     */
    public OptionalContentConfigurationDictionary(PDFDictionary base)
    {
        super(base);
    }

    /**
     * Starts with no entries and writes no Type key, which fits isInstance, since that check reads
     * no keys.
     */
    public OptionalContentConfigurationDictionary()
    {
    }


	/**
	 * Stores the value without any check. A wrong-typed Name can still arrive through the base
	 * dictionary, and getNameAsPDFString is where that shows up.
	 */
	public void setNameAsPDFString(PDFString Name)
	{
		put(KEY_Name, Name);
	}

	/**
	 * Gives null when Name is absent and throws when the entry exists but is not a PDFString, so
	 * callers can tell an unset key from a malformed one.
	 */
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

	/**
	 * Writes the same key as setNameAsPDFString.
	 */
	public void setName(PDFString Name)
	{
		put(KEY_Name, Name);
	}

	/**
	 * Uses the same lookup, null result and type check as getNameAsPDFString. A change to one of
	 * these rules must be made in both.
	 */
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

	public void setCreatorAsPDFString(PDFString Creator)
	{
		put(KEY_Creator, Creator);
	}

	/**
	 * Gives null for a missing Creator and throws for any value that is not a PDFString.
	 */
	public PDFString getCreatorAsPDFString() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Creator);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFString))
		{
			throw err("Creator must be  of type PDFString");
		}

		return (PDFString)obj;
	}

	public void setCreator(PDFString Creator)
	{
		put(KEY_Creator, Creator);
	}

	public PDFString getCreator() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Creator);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFString))
		{
			throw err("Creator must be  of type PDFString");
		}

		return (PDFString)obj;
	}

	/**
	 * Takes a PDFName. When the key is unset, reading it back gives /ON rather than null.
	 */
	public void setBaseStateAsPDFName(PDFName BaseState)
	{
		put(KEY_BaseState, BaseState);
	}

	public PDFName getBaseStateAsPDFName() throws PDFInvalidObjectException
	{
		// When BaseState is absent this returns a parsed /ON name. The default is built on every
		// call and this getter does not store it.
		PDFObject obj = get(KEY_BaseState);
        // The default branch runs only when the key is missing. A stored value such as /OFF skips
        // the parse and goes straight to the type check.
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/ON");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		// This check also covers the parsed default, so a default that did not come back as a
		// PDFName would throw here as well.
		if (!(obj instanceof PDFName))
		{
			throw err("BaseState must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setBaseState(PDFName BaseState)
	{
		put(KEY_BaseState, BaseState);
	}

	public PDFName getBaseState() throws PDFInvalidObjectException
	{
		// Same /ON default as getBaseStateAsPDFName; keep the two in step.
		PDFObject obj = get(KEY_BaseState);
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/ON");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		if (!(obj instanceof PDFName))
		{
			throw err("BaseState must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	/**
	 * Takes the ON array as given. Neither the setters nor the getters check its elements.
	 */
	public void setONAsPDFArray(PDFArray ON)
	{
		put(KEY_ON, ON);
	}

	/**
	 * Gives null for a missing ON entry. Unlike BaseState, ON has no default.
	 */
	public PDFArray getONAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ON);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("ON must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setON(PDFArray ON)
	{
		put(KEY_ON, ON);
	}

	public PDFArray getON() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ON);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("ON must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setOFFAsPDFArray(PDFArray OFF)
	{
		put(KEY_OFF, OFF);
	}

	/**
	 * Gives null for a missing OFF entry and throws when the value is not a PDFArray. The elements
	 * are not examined.
	 */
	public PDFArray getOFFAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_OFF);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("OFF must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setOFF(PDFArray OFF)
	{
		put(KEY_OFF, OFF);
	}

	public PDFArray getOFF() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_OFF);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("OFF must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	/**
	 * Typed as PDFObject so that a single name or an array can be stored.
	 */
	public void setIntentAsPDFObject(PDFObject Intent)
	{
		put(KEY_Intent, Intent);
	}

	/**
	 * Gives the stored object without a cast, or null when Intent is absent.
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

	public void setASAsPDFArray(PDFArray AS)
	{
		put(KEY_AS, AS);
	}

	/**
	 * Gives null for a missing AS entry and throws when the value is not a PDFArray.
	 */
	public PDFArray getASAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_AS);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("AS must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setAS(PDFArray AS)
	{
		put(KEY_AS, AS);
	}

	public PDFArray getAS() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_AS);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("AS must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setOrderAsPDFArray(PDFArray Order)
	{
		put(KEY_Order, Order);
	}

	/**
	 * Order is read only as an array, and any nesting inside it is left to the caller.
	 */
	public PDFArray getOrderAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Order);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("Order must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setOrder(PDFArray Order)
	{
		put(KEY_Order, Order);
	}

	public PDFArray getOrder() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Order);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("Order must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setListModeAsPDFName(PDFName ListMode)
	{
		put(KEY_ListMode, ListMode);
	}

	public PDFName getListModeAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ListMode);
        // A missing ListMode gives a freshly parsed /AllPages. Nothing is written back, so the
        // dictionary still has no ListMode entry afterwards.
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/AllPages");
            } catch (PDFFormatException fe) {
                // A parse failure is rethrown through err, the same way as in the BaseState
                // getters.
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		if (!(obj instanceof PDFName))
		{
			throw err("ListMode must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setListMode(PDFName ListMode)
	{
		put(KEY_ListMode, ListMode);
	}

	public PDFName getListMode() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ListMode);
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/AllPages");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		if (!(obj instanceof PDFName))
		{
			throw err("ListMode must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setRBGroupsAsPDFArray(PDFArray RBGroups)
	{
		put(KEY_RBGroups, RBGroups);
	}

	/**
	 * Gives null for a missing RBGroups entry. The element arrays are not checked.
	 */
	public PDFArray getRBGroupsAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_RBGroups);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("RBGroups must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setRBGroups(PDFArray RBGroups)
	{
		put(KEY_RBGroups, RBGroups);
	}

	public PDFArray getRBGroups() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_RBGroups);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("RBGroups must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setLockedAsPDFArray(PDFArray Locked)
	{
		put(KEY_Locked, Locked);
	}

	/**
	 * Gives null for a missing Locked entry and throws when the value is not a PDFArray.
	 */
	public PDFArray getLockedAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Locked);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("Locked must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setLocked(PDFArray Locked)
	{
		put(KEY_Locked, Locked);
	}

	public PDFArray getLocked() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Locked);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("Locked must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

    /**
     * Returns false for null and for anything that is not a PDFDictionary. No key is tested, so
     * any dictionary returns true.
     */
    public static boolean isInstance(PDFObject object)
    {
        if (!(object instanceof PDFDictionary))
        {
            return false;
        }

		PDFDictionary d = (PDFDictionary) object;
		return true;
    }

    /**
     * Returns the argument itself when it already has this type; otherwise it casts the argument
     * to PDFDictionary and wraps it. A non-dictionary argument raises ClassCastException at the
     * cast, and isInstance is not consulted first.
     */
    public static OptionalContentConfigurationDictionary getInstance(Object object)
    {
        if (object instanceof OptionalContentConfigurationDictionary)
        {
            return (OptionalContentConfigurationDictionary)object;
        }

        return new OptionalContentConfigurationDictionary((PDFDictionary)object);
    }

    
}
