/*
 * Chooses the icon for each node in a TreeView by the node's class and the PDF object it wraps,
 * then leaves the drawing to DefaultTreeCellRenderer. The icon setters change state on the one
 * renderer that is reused for every row. So each call sets every icon that applies to its case
 * again, falling back to the defaults captured at construction. Otherwise an icon chosen for one
 * row would carry over to the next.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Picks the icons for the PDF object nodes shown in a TreeView.
 * <p/>
 */
public class PDFTreeCellRenderer extends DefaultTreeCellRenderer
{

  /**
   * Captured from the superclass when the instance is built, before any setter has replaced them,
   * so they can be restored later.
   */
  private final Icon DEFAULT_ICON = getLeafIcon();
  private final Icon DEFAULT_OPENICON = getOpenIcon();
  private final Icon DEFAULT_CLOSEICON = getClosedIcon();

  /**
   * Loaded once per class from image resources next to this class.
   */
  private static final Icon CLOSED_ARRAY = new ImageIcon(PDFTreeCellRenderer.class.getResource("closed_array.gif"));
  private static final Icon CLOSED_DICT = new ImageIcon(PDFTreeCellRenderer.class.getResource("closed_dict.gif"));
  private static final Icon OPEN_ARRAY = new ImageIcon(PDFTreeCellRenderer.class.getResource("open_array.gif"));
  private static final Icon OPEN_DICT = new ImageIcon(PDFTreeCellRenderer.class.getResource("open_dict.gif"));
  private static final Icon NAME = new ImageIcon(PDFTreeCellRenderer.class.getResource("name.gif"));
  private final Color SETTEXTSELECTIONCOLOR = getTextSelectionColor();
  private final Color BACKGROUNDSELECTIONCOLOR = getBackgroundSelectionColor();

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus)
  {
    TreeNode node = (TreeNode) value;
    boolean dictentry = node instanceof TreeView.PDFDETreeNode;

    // Leaves get the name icon only for a PDFTreeNode wrapping a PDFName; every other leaf resets
    // to the default, clearing a name icon set for an earlier row.
    if (leaf)
    {
      if (node instanceof TreeView.PDFTreeNode )
      {
        PDFObject obj = ((TreeView.PDFTreeNode)node).getObj();
        if (obj instanceof PDFName)
          setLeafIcon(NAME);
        else
          setLeafIcon(DEFAULT_ICON);
      }
      else
        setLeafIcon(DEFAULT_ICON);
    }
    else
    {
      // Dictionary-entry nodes are tested first, so they use the name icon in both states even if
      // they are also PDFTreeNodes.
      if (node instanceof TreeView.PDFDETreeNode)
      {
        setOpenIcon(NAME);
        setClosedIcon(NAME);
      }
      else if (node instanceof TreeView.PDFTreeNode)
      {
        PDFObject obj = ((TreeView.PDFTreeNode)node).getObj();
        if (obj instanceof PDFArray)
        {
          setOpenIcon(OPEN_ARRAY);
          setClosedIcon(CLOSED_ARRAY);
        }
        else if (obj instanceof PDFAbstractDictionary)
        {
          setOpenIcon(OPEN_DICT);
          setClosedIcon(CLOSED_DICT);
        }
        else
        {
          setOpenIcon(DEFAULT_OPENICON);
          setClosedIcon(DEFAULT_CLOSEICON);
        }
      }
      else
      {
        setOpenIcon(DEFAULT_OPENICON);
        setClosedIcon(DEFAULT_CLOSEICON);
      }
    }
    // The superclass picks among the icons just set according to leaf and expanded, and it also
    // applies selection and focus styling.
    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }
}
