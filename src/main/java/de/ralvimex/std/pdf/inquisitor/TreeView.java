/*
 * Abstract Swing panel that shows a PDF object graph in a JTree through lazily built TreeNode
 * wrappers; no tree model is set in this class. PDFTreeNode wraps any PDFObject: a dictionary gets
 * one PDFDETreeNode child per key, an array one PDFTreeNode per element, and other objects are
 * leaves. PDFDETreeNode stands for a single dictionary entry, is labeled with its key and has
 * exactly one child, the value. Nodes are built anew on every getChildAt call, so each stores its
 * parent and position at creation, and getIndex answers from those stored values. Selecting a
 * value node makes its object the mediator's current object.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCompositeObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;

public abstract class TreeView extends IPanel
{
    protected JTree            tree = new JTree();

    public TreeView(IMediator mediator)
    {
        super(mediator);

        tree.setCellRenderer(new PDFTreeCellRenderer());

        setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(tree);
        add(scrollPane, BorderLayout.CENTER);

        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            // Selecting a key node does nothing; only PDFTreeNode selections change the mediator's
            // current object.
            public void valueChanged(TreeSelectionEvent e)
            {
                TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();

                if (node == null) return;  // Nothing is selected.

                if (node instanceof PDFTreeNode)
                {
                    PDFTreeNode tn = (PDFTreeNode) node;

                    PDFObject obj = tn.getObj();
                    mediator_m.setCurrentObject(obj);
                }
            }
          });

        tree.addMouseListener(this);
    }

    public void setPdf(PDF pdf)
    {
        super.setPdf(pdf);
    }

    public void updateState()
    {

    }

    public String getTitle()
    {
        return "Tree View";
    }

    protected class PDFTreeNode implements TreeNode
    {
        private PDFObject      obj         = null;
        private TreeNode       parent      = null;
        /**
         * Stays -1 for a root made with the one-argument constructor.
         */
        private int            parentIndex = -1;
        /**
         * Snapshot of the dictionary keys taken at construction, or null when the object is not a
         * dictionary.
         */
        private Vector         keys        = null;

        public PDFTreeNode(PDFObject obj)
        {
            this.obj = obj;
            keys     = getKeys(obj);
        }

        public PDFTreeNode(TreeNode parent, int index, PDFObject obj)
        {
            this.parent      = parent;
            this.obj         = obj;
            this.parentIndex = index;
            this.keys        = getKeys(obj);
        }

        /**
         * Copies the keys once in enumeration order, so child i keeps meaning the same key across
         * later calls; null marks a non-dictionary and makes isLeaf depend on the array check.
         */
        private Vector getKeys(PDFObject pObject)
        {
            // Branch
            if (pObject instanceof PDFAbstractDictionary)
            {
                Vector result = new Vector();

                // Add keys
                for (Enumeration e = ((PDFAbstractDictionary) pObject).keys(); e.hasMoreElements();)
                {
                    PDFName k = (PDFName) e.nextElement();
                    result.addElement(k);
                }

                return result;
            }

            // Leaf
            return null;
        }

        /**
         * Names show their string, booleans, numbers and strings their own toString, and other
         * objects their class name, with the element count in brackets for composites. Indirect
         * objects also get their object number, so object 12 ends in " <#12>"; this cast expects
         * indirect objects to be PDFNormalObject.
         */
        public String toString()
        {
            String result;

            if (obj instanceof PDFName)
            {
                result = ((PDFName) obj).getString();
            }
            else
            if (obj instanceof PDFBoolean || obj instanceof PDFNumber || obj instanceof PDFString)
                result = obj.toString();
            else
            {
                result = ArtCom.getClassName(obj.getClass());
                if (obj instanceof PDFCompositeObject)
                {
                    result += " [" + ((PDFCompositeObject) obj).size() + "]";
                }
            }

            if (obj.isIndirect())
            {
                result += " <#" + ((PDFNormalObject) obj).getReference().getObjNumber().getInt() + ">";
            }

            return result;
        }

        public PDFObject getObj()
        {
            return obj;
        }

        /**
         * Dictionaries give a key node for the key at childIndex in the snapshot, and arrays wrap
         * element childIndex directly; each call builds a new node, so JTree gets a distinct
         * instance for the same child every time.
         */
        public TreeNode getChildAt(int childIndex)
        {
            if (obj instanceof PDFAbstractDictionary)
            {
                PDFName key = (PDFName) keys.elementAt(childIndex);
                return new PDFDETreeNode(this, childIndex, key);
            }
            else
            if (obj instanceof PDFArray)
            {
                PDFObject childObj = ((PDFArray) obj).get(childIndex);
                return new PDFTreeNode(this, childIndex, childObj);
            }
            else return null;
        }

        /**
         * For dictionaries the count comes from size() while getChildAt indexes the keys snapshot,
         * so both must agree for every index to resolve.
         */
        public int getChildCount()
        {
            if (obj instanceof PDFAbstractDictionary)
            {
                return ((PDFAbstractDictionary) obj).size();
            }
            else
            if (obj instanceof PDFArray)
            {
                return ((PDFArray) obj).size();
            }

            return 0;
        }

        public TreeNode getParent()
        {
            return parent;
        }

        /**
         * Uses the index stored at creation instead of searching, and answers only for a node
         * whose parent field is this very instance; otherwise -1.
         */
        public int getIndex(TreeNode node)
        {
            if ( this == node.getParent() )
            {
                if (node instanceof PDFTreeNode)
                    return ((PDFTreeNode) node).parentIndex;
                else
                if (node instanceof PDFDETreeNode)
                    return ((PDFDETreeNode) node).parentIndex;
                else
                    return -1;
            }
            else
                return -1;
        }

        public boolean getAllowsChildren()
        {
            return true;
        }

        /**
         * Empty dictionaries and arrays are not leaves, so they can be expanded even though they
         * have no children.
         */
        public boolean isLeaf()
        {
            return (keys == null && !(obj instanceof PDFArray));
        }

        public Enumeration children()
        {
            return new TreeChildEnumeration(this);
        }

        /**
         * Two nodes match when they wrap equal PDF objects, in line with hashCode below.
         */
        synchronized public boolean equals(PDFTreeNode node)
        {
            return obj.equals(node.obj);
        }

        synchronized public int hashCode()
        {
            return obj.hashCode();
        }
    }

    /**
     * Its single child is looked up in the parent dictionary on each getChildAt call, so it shows
     * the value currently stored under the key.
     */
    protected class PDFDETreeNode implements TreeNode
    {
        private PDFName            key         = null;
        private PDFTreeNode        parent      = null;
        private int                parentIndex = -1;

        public PDFDETreeNode(PDFTreeNode parent, int index, PDFName key)
        {
            this.parent      = parent;
            this.parentIndex = index;
            this.key         = key;
        }

        public String toString()
        {
            return key.getString();
        }

        public TreeNode getChildAt(int childIndex)
        {
            // Any index other than 0, or a parent that is not a dictionary, yields null.
            if (childIndex == 0)
            {
                PDFObject papa = parent.getObj();

                if (papa instanceof PDFAbstractDictionary)
                {
                    PDFObject child = ((PDFAbstractDictionary) parent.getObj()).get(key);

                    return new PDFTreeNode(this, childIndex, child);
                }
                else return null;
            }
            else return null;
        }

        public int getChildCount()
        {
            return 1;
        }

        public TreeNode getParent()
        {
            return parent;
        }

        public int getIndex(TreeNode node)
        {
            if ( this == node.getParent() )
            {
                if (node instanceof PDFTreeNode)
                    return ((PDFTreeNode) node).parentIndex;
                else
                if (node instanceof PDFDETreeNode)
                    return ((PDFDETreeNode) node).parentIndex;
                else
                    return -1;
            }
            else
                return -1;
        }

        public boolean getAllowsChildren()
        {
            return true;
        }

        public boolean isLeaf()
        {
            return false;
        }

        public Enumeration children()
        {
            return new TreeChildEnumeration(this);
        }

        synchronized public boolean equals(PDFTreeNode node)
        {
            return ( (parent == node.parent) && (parentIndex == node.parentIndex) );
        }

        synchronized public int hashCode()
        {
            return parentIndex;
        }
    }


    /**
     * Walks children by index through getChildCount and getChildAt, so it serves both node kinds
     * and returns freshly built nodes.
     */
    class TreeChildEnumeration implements Enumeration
    {

        private TreeNode node;
        private int count; // index of next child returned

        public TreeChildEnumeration(TreeNode node)
        {
            this.node = node;
            count = 0;
        }

        public boolean hasMoreElements()
        {
            return (count < node.getChildCount());
        }

        public Object nextElement() throws NoSuchElementException
        {
            // The check must come before the increment so that a failed call leaves count
            // unchanged.
            if (!hasMoreElements()) throw new NoSuchElementException();

            return node.getChildAt(count++);
        }
    }
}
