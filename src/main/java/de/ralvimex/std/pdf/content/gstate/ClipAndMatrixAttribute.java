/*
 * Keeps an ordered list of transformation matrices (CTM) and clip objects, forming the
 * matrix-and-clip part of a content object's graphics state. Adjacent matrices are merged, and a
 * repeated clip after the last matrix is dropped. Painting replays the list in order, or only the
 * part beyond an older attribute when that one is a prefix, as checked by isDecendant. Removal
 * methods assign a new Vector, so a list passed in or handed out through getElements is not
 * changed by them.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.util.Vector;

public class ClipAndMatrixAttribute implements GStateAttribute
{
    /**
     * Each entry is either a CTM or a ClipObject; list order is the order of painting.
     */
    private Vector elements;

    public ClipAndMatrixAttribute()
    {
        elements = new Vector();
    }

    public ClipAndMatrixAttribute(Vector elements)
    {
        this.elements = elements;
    }

    /**
     * Identity matrices are ignored. If the last entry is a CTM, a new CTM equal to that one
     * concatenated with matrix replaces it, so the stored instance is never changed and a run of
     * matrices stays a single entry.
     */
    public void addMatrix(CTM matrix)
    {
        if (matrix.isIdentity()) {
            return;
        }
        int size = elements.size();
        if (size > 0)
        {
            Object obj = elements.get(size - 1);
            if (obj instanceof CTM)
            {
                CTM newCTM = new CTM((CTM) obj);
                newCTM.concat(matrix);
                elements.set(size - 1, newCTM);
                return;
            }
        }
        elements.addElement(matrix);
    }

    /**
     * Same merging at the front: a new CTM is built from matrix and then concatenated with the old
     * first CTM, so the new matrix comes first in the product.
     */
    public void addMatrixAsFirstElement(CTM matrix)
    {
        if (matrix.isIdentity()) {
            return;
        }
        CTM newCTM;
        Object firstElement = null;
        int size = elements.size();
        if (size > 0)
        {
            firstElement = elements.get(0);
            if (firstElement instanceof CTM)
            {
                newCTM = new CTM(matrix);
                newCTM.concat((CTM) firstElement);
                elements.set(0, newCTM);
                return;
            }
        }
        elements.insertElementAt(matrix, 0);
    }

    /**
     * Scans backwards from the end and stops at the last CTM. An equal clip found in that range is
     * a duplicate and is not added; an equal clip before the last CTM does not stop the add, since
     * it applied under a different matrix.
     */
    public void addClip(ClipObject clip)
    {
        for (int i = elements.size() - 1; i >= 0; i--)
        {
            Object element = elements.elementAt(i);
            if (element.equals(clip))
            {
                return;
            }
            //nur bis zur letzten CTM nach links
            if (element instanceof CTM)
            {
                break;
            }
        }
        elements.addElement(clip);
    }

    public boolean containsTextClip()
    {
        for (int i = elements.size() - 1; i >= 0; i--)
        {
            Object element = elements.elementAt(i);
            if (element instanceof ClipText)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Concatenates every CTM in list order onto a new CTM and ignores clips; clips do not split
     * the product.
     */
    public CTM getCTM()
    {
        CTM result = new CTM();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.elementAt(i) instanceof CTM)
            {
                result.concat((CTM) elements.elementAt(i));
            }
        }
        return result;
    }

    public String getName()
    {
        return ArtCom.getClassName(getClass());
    }

    /**
     * Painting a non-empty list while in a text object that is not a text clip first leaves text
     * mode, since matrices and path clips are painted outside text.
     */
    public void setInGraphics(OutputContext oc) throws PDFException
    {
        if (elements.size() != 0 && oc.isInText() && !oc.isInTextClip())
        {
            oc.setInText(false);
        }
        for (int i = 0; i < elements.size(); i++)
        {
            Object element = elements.elementAt(i);
            if (element instanceof CTM)
            {
                ((CTM) element).paint(oc.getG());
            }
            else
            {
                ((ClipObject) element).paint(oc);
            }
        }
    }

    /**
     * Assumes old is a prefix of this list and paints only the entries beyond it. Example: old has
     * 2 entries and this has 4, so indexes 2 and 3 are painted. Equal sizes paint nothing and keep
     * text mode.
     */
    public void paintDifference(ClipAndMatrixAttribute old, OutputContext oc)
            throws PDFException
    {
        if (elements.size() - old.elements.size() != 0 && oc.isInText() && !oc.isInTextClip())
        {
            oc.setInText(false);
        }

        for (int i = old.elements.size(); i < elements.size(); i++)
        {
            Object element = elements.elementAt(i);
            if (element instanceof CTM)
            {
                ((CTM) element).paint(oc.getG());
            }
            else
            {
                ((ClipObject) element).paint(oc);
            }
        }
    }

    /**
     * Returns true when old's entries equal this list's first entries in order; an empty old
     * always returns true.
     */
    public boolean isDecendant(ClipAndMatrixAttribute old)
    {
        if (old.elements.size() > elements.size())
        {
            return false;
        }
        for (int i = 0; i < old.elements.size(); i++)
        {
            Object oldObject = old.elements.elementAt(i);
            Object object = elements.elementAt(i);
            if (!oldObject.equals(object))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilt through addMatrix and addClip: matrices are not cloned unless merged, identity
     * matrices are dropped, clips are copied, and entries of any other type are left out.
     */
    public GStateAttribute copy()
    {
        ClipAndMatrixAttribute result = new ClipAndMatrixAttribute();
        for (int i = 0; i < elements.size(); i++)
        {
            Object element = elements.elementAt(i);
            if (element instanceof CTM)
            {
                result.addMatrix((CTM) element);
            }
            else
            {
                if (element instanceof ClipPath)
                {
                    result.addClip((ClipPath) ((ClipPath) element).copy());
                }
                else
                {
                    if (element instanceof ClipText)
                    {
                        result.addClip(((ClipText) element).copy());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps only the matrices, so the combined matrix from getCTM does not change.
     */
    public void removeClip()
    {
        Vector newElements = new Vector();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.elementAt(i) instanceof CTM)
            {
                newElements.addElement(elements.elementAt(i));
            }
        }
        elements = newElements;
    }

    public void removeCTM()
    {
        Vector newElements = new Vector();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.elementAt(i) instanceof ClipObject)
            {
                newElements.addElement(elements.elementAt(i));
            }
        }
        elements = newElements;
    }

    public void removeClipAndCTM()
    {
        elements = new Vector();
    }

    /**
     * Order matters. Differing hash codes give a quick rejection before the full equals of each
     * pair.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ClipAndMatrixAttribute))
        {
            return false;
        }
        ClipAndMatrixAttribute other = (ClipAndMatrixAttribute) obj;
        if (other.elements.size() != elements.size())
        {
            return false;
        }
        for (int i = 0; i < other.elements.size(); i++)
        {
            if (other.elements.elementAt(i).hashCode() != elements.elementAt(i).hashCode())
            {
                return false;
            }
            if (!other.elements.elementAt(i).equals(elements.elementAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Order-sensitive sum: with entry hashes 2 and 3, h becomes 0*37+2=2, then 2*37+3=77.
     */
    public int hashCode()
    {
        int h = 0;
        for (int i = 0; i < elements.size(); i++)
        {
            h = h * 37 + elements.elementAt(i).hashCode();
        }
        return h;
    }

    public Vector getElements()
    {
        return elements;
    }

    public String toString()
    {
        String result = "Clip And CTM [";
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.elementAt(i) instanceof CTM)
            {
                result += "CTM ";
            }
            if (elements.elementAt(i) instanceof ClipPath)
            {
                result += "CP ";
            }
            if (elements.elementAt(i) instanceof ClipText)
            {
                result += "CT ";
            }
        }
        result += "]";
        return result;
    }

    /**
     * Intersects the bounding boxes of all clips and ignores the matrices; a list without clips
     * returns null.
     */
    public PDFRectangle getBoundingBox()
    {
        PDFRectangle result = null;
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.elementAt(i) instanceof ClipObject)
            {
                ClipObject clipObject = (ClipObject) elements.elementAt(i);
                if (result == null)
                {
                    result = clipObject.getBoundingBox();
                }
                else
                {
                    result = PDFRectangle.intersection(result, clipObject.getBoundingBox());
                }
            }
        }
        return result;
    }

}
