package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;

/**
 * Repraesentiert ein einzelnes Attribut des Graphics-State als Paar aus
 * Name und Wert.
 */
public class SimpleGStateAttribute
    implements GStateAttribute
{
    /**
     * Key of the GState-dictionary entry.
     */
    private String name;

    /**
     * Value of the GState-dictionary entry.
     */
    private PDFObject value;

    /**
     * Creates a new SimpleGStateAttribute.
     *
     * @param name key of the GState-dictionary entry
     * @param value value of the GState-dictionary entry
     */
    public SimpleGStateAttribute(String name, PDFObject value)
    {
        // Any PDFNumber given for ML is stored as a real, so an integer 4 and a real 4.0 end up
        // with the same value type.
        if (name.equals ("ML") &&
            (value instanceof PDFNumber))
        {
            // ML immer als Real-Wert speichern:
            value = PDFReal.getInstance (((PDFNumber) value).getDouble(), true);
        }

        this.name = name;
        this.value = value;
    }

    /**
     * Creates a new instant of the GState-Attribute.
     *
     * @return a new instance of the GState-Attribute
     */
    public GStateAttribute copy()
    {
        // Deep-copies the value so the copy can be changed without touching this attribute.
        // Returns null if cloning fails, so callers must handle null.
        try
        {
            return new SimpleGStateAttribute (name, (PDFObject) value.clone());
        }
        catch (CloneNotSupportedException e)
        {
            ErrorManager.showError
                ("unhandled exception", ErrorManager.FATAL_EXIT, e);

            return null;
        }
    }

    /**
     * Sets the GState in a PDF document.
     *
     * @param oc OutputContext
     * @throws PDFException generic PDFException
     */
    public void setInGraphics(OutputContext oc)
        throws PDFException
    {
        PDFObject[] operands;
        // Colour-space arrays stay a single operand. Other arrays are spread into one operand per
        // element, so a three-element array gives three operands.
        if ((value instanceof PDFArray) &&
            (!PDFColorSpaceFactory.isInstance (value)))
        {
            operands = new PDFObject[((PDFArray) value).size()];
            for (int i=0; i < operands.length; i++)
                operands[i] = ((PDFArray) value).get (i);
        }
        else if (value instanceof PDFMatrix)
        {
            // A matrix always yields exactly six numeric operands, in index order 0 to 5.
            operands = new PDFObject[6];
            for (int i=0; i < 6; i++)
                operands[i] = ((PDFMatrix) value).getPDFNumber(i);
        }
        else
        {
            // alle uebrigen Werte als einzelner Operand:
            operands = new PDFObject[1];
            operands[0] = value;
        }

        oc.getGg().callOperator (name, operands);
    }

    /**
     * Informations that will describe the difference to the last of this
     * object is written to the PDF document.
     *
     * @param old predecessor GState-Attribute
     * @param oc OutputContext
     * @param gstate PDFExtGState
     * @throws PDFException generic PDFException
     */
    public void paintDifference(
        SimpleGStateAttribute old, OutputContext oc, PDFExtGState gstate)
        throws PDFException
    {
        // Writes nothing when the value equals the predecessor's. A null predecessor always
        // writes. Keys held in an ExtGState go into the dictionary; all others are emitted as
        // content-stream operators.
        if ((old == null) ||
            (!value.equals (old.value)))
        {
            if (FlatGState.isExtGStateKey (name))
            {
                gstate.put (new PDFName (name), value);
            }
            else
            {
                setInGraphics (oc);
            }
        }
    }

    /**
     * Returns an informations about this object as string for debugging.
     *
     * @return an informations about this object as string
     */
    public String toString()
    {
        return name + " = " + value.toString();
    }

    /**
     * Keys of the GState-dictionary entry.
     *
     * @return key of the GState-dictionary entry
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the value of this GState-Attribute.
     *
     * @return the value of this GState-Attribute
     */
    public PDFObject getValue()
    {
        return value;
    }

    /**
     * Returns <b>true</b> if <code>obj</code> is equal to this object,
     * <b>false</b> otherwise.
     *
     * @param obj Object
     * @return <b>true</b> if <code>obj</code> is equal, <b>false</b> otherwise
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof SimpleGStateAttribute))
            return false;

        final SimpleGStateAttribute other = (SimpleGStateAttribute) obj;

        if (!name.equals (other.name))
            return false;

        // Numbers compare by their double value, so an integer 1 equals a real 1.0. A number never
        // equals a non-number.
        if (value instanceof PDFNumber)
        {
            if (other.value instanceof PDFNumber)
            {
                double v1 = ((PDFNumber) value).getDouble();
                double v2 = ((PDFNumber) other.value).getDouble();

                return (v1 == v2);
            }
            else
            {
                return false;
            }
        }
        else if (!value.equals (other.value))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns hashcode of this object.
     *
     * @return hashcode
     */
    public int hashCode()
    {
        // Numbers hash by their double value, matching equals; adding 0.0 maps -0.0 to 0.0.
        if (value instanceof PDFNumber)
        {
            double d = ((PDFNumber) value).getDouble() + 0.0;
            return name.hashCode() * 37 + Double.valueOf (d).hashCode();
        }

        return name.hashCode() * 37 + value.hashCode();
    }
}
