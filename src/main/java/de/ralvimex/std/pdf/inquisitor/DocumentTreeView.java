package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFObject;

import javax.swing.tree.DefaultTreeModel;

/**
 * A TreeView for the document tree.
 */
public class DocumentTreeView extends TreeView
{
   /**
    * Constructs a tree view with a PDF tree model.
    *
    * @param f	The mediator.
    */
   public DocumentTreeView(IMediator f)
   {
      super(f);
   }

   public void setPdf(PDF pdf)
   {
      // The base class takes the document first; the model below replaces any earlier tree.
      super.setPdf(pdf);

      PDFObject trailer = pdf.getTrailer();
      // The tree root is the trailer, so every reachable object hangs below it.
      tree.setModel(new DefaultTreeModel(new PDFTreeNode(trailer)));
   }

	/**
	 * This does nothing, because the tree changes only through setPdf.
	 */
	public void updateState() { }

   public String getTitle()
   {
      return "Document Tree View";
   }
}
