/*
 * Opens a single PDF page in a Swing window, with a list of the page's content objects on the left
 * and a ContentCanvas drawing them on the right, and lets the user inspect, move, cut, copy,
 * paste, delete and export those objects. doIt builds the frame and registers every keyboard
 * action. The list, the canvas and the current PDF page all share one ContentObjectSequence held
 * in objects. Any edit goes through setModel, which pushes that sequence into the canvas, rebuilds
 * the list model and writes it back into page pageNum of pdf, so the document saved on window
 * close holds the edits.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.beaneditor.PropertySheetDialog;
import de.ralvimex.std.gui.rules.BooleanEditor;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the list selection listener so that selecting entries outlines their combined bounding
 * box on the canvas.
 */
public class ContentCanvasTest extends JPanel
								implements ListSelectionListener
{
	private static final long serialVersionUID = 7597234011303015666L;

	/**
	 * Document being edited; the open action replaces it, and the window-close handler writes it
	 * out.
	 */
	private PDF pdf;
	
	/**
	 * One-based number of the shown page; setModel and the page actions read this field rather
	 * than a parameter.
	 */
	private int pageNum;
	/**
	 * Content of the shown page, shared by the list model, the canvas and the page itself until
	 * the next setModel or setPage.
	 */
	private ContentObjectSequence objects;
	/**
	 * Holds copies made by Cut and Copy in descending index order, which Paste and Paste Clip read
	 * back from the end.
	 */
	private ContentObjectSequence clipBoard;
	private ContentCanvas cc;
	private JList list;
	
	/**
	 * Base for all keyboard actions: exec does the work, and any exception it throws is passed to
	 * ErrorManager under the action's name instead of escaping into the Swing event code.
	 */
	public abstract class ContentCanvasAction extends AbstractAction
	{
		private String name;
		public ContentCanvasAction(String name)
		{
			super(name);
			this.name = name;
		}
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				exec();
			}
			catch (Exception ex)
			{
				ErrorManager.showError(name, ErrorManager.FATAL_EXIT, ex);
			}
		}
		/**
		 * The name is returned here so the usage text built by addGlobalKey shows a readable
		 * action label.
		 */
		public String toString() { return name; }
		public abstract void exec() throws Exception;
	}
	
	/**
	 * Collects one line per key binding in addGlobalKey; the Help action shows it.
	 */
	private StringBuffer usage = new StringBuffer();
	/**
	 * Thread that ran doIt, passed to ApplicationThreadManager.exit when the window closes.
	 */
	Thread applicationThread;
	
	/**
	 * Runs once when the class loads, before any PropertySheetDialog needs an editor: adds the
	 * rules package to the bean editor search path, keeping the existing entries, and registers
	 * BooleanEditor for primitive boolean properties.
	 */
	static
	{
		String[] oldEditorSearchPath = PropertyEditorManager.getEditorSearchPath();
		String[] newEditorSearchPath = new String[ oldEditorSearchPath.length + 1 ];
		for (int i = 0; i < oldEditorSearchPath.length; i++)
		{
			newEditorSearchPath[i] = oldEditorSearchPath[i];
		}
		newEditorSearchPath[oldEditorSearchPath.length] = "de.ralvimex.std.gui.rules";
		PropertyEditorManager.setEditorSearchPath(newEditorSearchPath);
		PropertyEditorManager.registerEditor(boolean.class, BooleanEditor.class);
		ACSwingUtilities.useArtComLookAndFeel();
	}
	
	/**
	 * Expects exactly one file name, loads page 1 of that PDF, builds the window and installs
	 * every action and mouse handler; a HeadlessException or PDFException during setup is shown
	 * through ErrorManager.
	 */
	public void doIt(Vector files)
	{
		try
		{
			ApplicationThreadManager.start();
			applicationThread = Thread.currentThread();
		
			if (files.size() != 1)
				throw new PDFException("Exactly one PDFFile expected");
			pdf = new PDF((String) files.elementAt(0));
		
			final JFrame frame = new JFrame();
			final JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new ACFileFilter("pdf"));
			fc.setCurrentDirectory(new File(ArtCom.getTempDirPath()));
			// On close, the current pdf (edits included, since setModel writes into its page) is
			// saved before the application threads are stopped.
			frame.addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent e)
                        {
                        	try
	                        {
	                        	pdf.setProducer("PDFInquisitor ContentCanvasTest");
	                        	pdf.writeToFile("/projects/tmp/PageCanvasTest.pdf");
	                        }
	                        catch (PDFException e1)
	                        {
	                        	ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e1);
	                        }
                            ApplicationThreadManager.exit(applicationThread, 0);
                        }
                    } );
		
			pageNum = 1;
			PDFPage page = pdf.getPage(pageNum);
			// The extra 220 pixels of width leave room for the object list, whose divider is
			// placed at 200.
			frame.setSize(new Dimension((int) page.getMediaBox().getWidth() + 220, (int) page.getMediaBox().getHeight()));
			
			list = new JList();
			objects = page.getContentSequence();
			cc = new ContentCanvas(objects);
			cc.setViewRectangle(page.getMediaBox());
			list.setModel(new ContentObjectListModel(objects));
			list.setCellRenderer(new ContentListCellRenderer());
			list.addListSelectionListener(this);
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), cc);
			split.setFocusable(false);
			split.setDividerLocation(200);
			frame.getContentPane().add(split);
		
			ACSwingUtilities.center(frame);
			frame.setVisible(true);
			
			// A double click opens a property sheet for the clicked object, or with Ctrl held
			// zooms the canvas to that object's bounding box; setModel afterwards refreshes the
			// list and canvas with any edited values.
			MouseListener mouseListener = new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
					    int index = list.locationToIndex(e.getPoint());
					    Object bean = objects.get(index).getDescriptorBean();
					    if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
					    {
					       	cc.setViewRectangle(objects.get(index).getBBox());
					    }
					    else
					    {
					    	new PropertySheetDialog(bean);
					    }
					    setModel(objects);
					}
				}
			};
			list.addMouseListener(mouseListener);
			
			// Starts the clipboard with the page resources; Cut and Copy later replace it with a
			// sequence built from null.
			clipBoard = new ContentObjectSequence(page.getResources());
			
			// Loads another PDF and shows its first page; the frame is resized to that page's
			// media box in the same way as at startup.
			final ContentCanvasAction open = new ContentCanvasAction("open")
			{
				public void exec() throws Exception
				{
					int returnVal = fc.showOpenDialog(frame);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						pdf = new PDF(fc.getSelectedFile().toString());
						pageNum = 1;
						PDFPage page = pdf.getPage(pageNum);
						frame.setSize(new Dimension((int) page.getMediaBox().getWidth() + 220, (int) page.getMediaBox().getHeight()));
						cc.setViewRectangle(pdf.getPage(pageNum).getMediaBox());
						setPage(pageNum);
					}
				}
			};
			
			// The field is changed before setPage is called, because setModel writes back to the
			// page named by the field.
			final ContentCanvasAction pageUp = new ContentCanvasAction("page up")
			{
				public void exec() throws Exception
				{
					if (pageNum > 1)
						setPage(--pageNum);
				}
			};
			
			final ContentCanvasAction pageDown = new ContentCanvasAction("Page Down")
			{
				public void exec() throws Exception
				{
					if (pageNum < pdf.getPageCount())
						setPage(++pageNum);
				}
			};
			
			// Removes from the highest selected index down, since JList returns selected indices
			// in ascending order and removing a lower one first would shift the higher ones.
			final ContentCanvasAction delete = new ContentCanvasAction("Delete")
			{
				public void exec() throws Exception
				{
					int[] indices = list.getSelectedIndices();
					for (int i = indices.length - 1; i >= 0; i--)
					{
						getObjects().remove(indices[i]);
					}
					setModel(getObjects());
				}
			};

			// Walks the selection from the end for the same reason as Delete, so the clipboard
			// ends up in reverse order; for a selection of 2 and 5, it holds copies of 5 then 2.
			final ContentCanvasAction cut = new ContentCanvasAction("Cut")
			{
				public void exec() throws Exception
				{
					clipBoard = new ContentObjectSequence(null);
					int[] indices = list.getSelectedIndices();
					for (int i = indices.length - 1; i >= 0; i--)
					{
						clipBoard.add(getObjects().get(indices[i]).copy());
						getObjects().remove(indices[i]);
					}
					setModel(getObjects());
				}
			};

			// Fills the clipboard in the same reversed order as Cut without touching the page, so
			// Paste treats both alike.
			final ContentCanvasAction copy = new ContentCanvasAction("Copy")
			{
				public void exec() throws Exception
				{
					clipBoard = new ContentObjectSequence(null);
					int[] indices = list.getSelectedIndices();
					for (int i = indices.length - 1; i >= 0; i--)
					{
						clipBoard.add(getObjects().get(indices[i]).copy());
					}
				}
			};

			// Puts copies of the selected objects, in list order, on page 1 of a fresh PDF whose
			// media box is the combined bounding box of the copies, then saves it to a chosen
			// file; with no selection, nothing is done.
			final ContentCanvasAction export = new ContentCanvasAction("export")
			{
				public void exec() throws Exception
				{
					ContentObjectSequence toExport = new ContentObjectSequence(null);
					int[] indices = list.getSelectedIndices();
					if (indices.length == 0)
						return;
					for (int i = 0; i < indices.length; i++)
					{
						toExport.add(getObjects().get(indices[i]).copy());
					}
					PDF newPDF = new PDF();
					PDFPage newPage = newPDF.getPage(1);
					newPage.setMediaBox(toExport.getBBox());
					newPage.setContentSequence(toExport);
					int returnVal = fc.showSaveDialog(frame);
					if (returnVal == JFileChooser.APPROVE_OPTION)
						newPDF.writeCopyToFile(fc.getSelectedFile().toString());
				}
			};

			// Like export, but each selected object goes onto its own appended page sized to that
			// object's bounding box.
			final ContentCanvasAction pageByPage = new ContentCanvasAction("export page by page")
			{
				public void exec() throws Exception
				{
					PDF newPDF = new PDF();
					int[] indices = list.getSelectedIndices();
					if (indices.length == 0)
						return;
					for (int i = 0; i < indices.length; i++)
					{
						ContentObjectSequence toExport = new ContentObjectSequence(null);
						toExport.add(getObjects().get(indices[i]).copy());
						PDFPage newPage = new PDFPage();
						newPage.setMediaBox(toExport.getBBox());
						newPage.setContentSequence(toExport);
						newPDF.appendPage(newPage);
					}
					int returnVal = fc.showSaveDialog(frame);
					if (returnVal == JFileChooser.APPROVE_OPTION)
						newPDF.writeCopyToFile(fc.getSelectedFile().toString());
				}
			};

			// Selects every object whose bounding box overlaps the current view; objects without a
			// box are never selected.
			final ContentCanvasAction selectAllVisible = new ContentCanvasAction("select all visible")
			{
				public void exec() throws Exception
				{
					PDFRectangle visible = cc.getViewRectangle();
					Vector indexVector = new Vector();
					ContentObjectSequence objSequence = getObjects();
					for (int i = 0; i < objSequence.size(); i++)
					{
						PDFRectangle objBox = objSequence.get(i).getBBox();
						if (objBox != null && objBox.intersected(visible))
						{
							indexVector.addElement(new Integer(i));
						}
					}
					int[] indices = new int[indexVector.size()];
					for (int i = 0; i < indexVector.size(); i++)
					{
						indices[i] = ((Integer) indexVector.elementAt(i)).intValue();
					}
					list.setSelectedIndices(indices);
				}
			};

			final ContentCanvasAction paste = new ContentCanvasAction("Paste")
			{
				public void exec() throws Exception
				{
					try
					{
						int index = list.getSelectedIndex();
						if (index == -1)
							index = getObjects().size();
						// Reading the reversed clipboard from its end while incrementing the
						// insert index puts the objects back in their original order. With no
						// selection, the objects are appended to the end of the sequence.
						for (int i = clipBoard.size() - 1; i >= 0; i--)
						{
							getObjects().insertAt(index++, clipBoard.get(i).copy());
						}
						setModel(getObjects());
					}
					catch (Exception e1)
					{
						ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e1);
					}
				}
			};
			
			// Adds all clipboard objects to the clip of each selected object; the objects are
			// passed in as stored, not copied, and the clipboard is walked from its end.
			final ContentCanvasAction pasteClip = new ContentCanvasAction("Paste Clip")
			{
				public void exec() throws Exception
				{
					int[] indices = list.getSelectedIndices();
					for (int i = indices.length - 1; i >= 0; i--)
					{
						ContentObject cObject = getObjects().get(indices[i]);
						for (int j = clipBoard.size() - 1; j >= 0; j--)
						{
							cObject.addToClip(clipBoard.get(j));
						}
					}
					setModel(getObjects());
				}
			};

			// Shrinks the view by a quarter of its size on every side, halving width and height
			// about the same centre: a 0..600 wide view becomes 150..450.
			final ContentCanvasAction zoomIn = new ContentCanvasAction("Zoom In")
			{
				public void exec() throws Exception
				{
					PDFRectangle oldView = cc.getViewRectangle();
					double w = oldView.getWidth() / 4.0;
					double h = oldView.getHeight() / 4.0;
					PDFRectangle newView = new PDFRectangle(oldView.getLowerLeftX().getDouble() + w, oldView.getLowerLeftY().getDouble() + h, oldView.getUpperRightX().getDouble() - w, oldView.getUpperRightY().getDouble() - h);
					cc.setViewRectangle(newView);
				}
			};
			
			// Grows the view by half its size on every side, doubling width and height about the
			// same centre: a 0..600 wide view becomes -300..900, undoing one Zoom In.
			final ContentCanvasAction zoomOut = new ContentCanvasAction("Zoom Out")
			{
				public void exec() throws Exception
				{
					PDFRectangle oldView = cc.getViewRectangle();
					double w = oldView.getWidth() / 2.0;
					double h = oldView.getHeight() / 2.0;
					PDFRectangle newView = new PDFRectangle(oldView.getLowerLeftX().getDouble() - w, oldView.getLowerLeftY().getDouble() - h, oldView.getUpperRightX().getDouble() + w, oldView.getUpperRightY().getDouble() + h);
					cc.setViewRectangle(newView);
				}
			};

			final ContentCanvasAction moveLeft = new ContentCanvasAction("MoveLeft")
			{
				public void exec() throws Exception
				{
					moveView(-1, 0);
				}
			};
			final ContentCanvasAction moveRight = new ContentCanvasAction("Move Right")
			{
				public void exec() throws Exception
				{
					moveView(1, 0);
				}
			};
			final ContentCanvasAction moveUp = new ContentCanvasAction("Move Up")
			{
				public void exec() throws Exception
				{
					moveView(0, 1);
				}
			};
			final ContentCanvasAction moveDown = new ContentCanvasAction("Move Down")
			{
				public void exec() throws Exception
				{
					moveView(0, -1);
				}
			};
			
			final ContentCanvasAction help = new ContentCanvasAction("Help")
			{
				public void exec() throws Exception
				{
					JOptionPane.showMessageDialog(null, usage.toString());
				}
			};
			
			// Each binding is installed on both the canvas and the list, so the key works
			// whichever of them has focus.
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), pageUp);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), pageDown);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), delete);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), zoomIn);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), zoomOut);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), moveLeft);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), moveRight);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), moveUp);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), moveDown);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), copy);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK), cut);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK), paste);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_MASK), pasteClip);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), export);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK), pageByPage);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK), open);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK), selectAllVisible);
			addGlobalKey(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK), help);
			
			// dragging on the canvas moves the selected objects by the mouse offset
			cc.addMouseListener(new MouseAdapter()
			{
				Point startPoint;
				public void mousePressed(MouseEvent e)
				{
					startPoint = cc.viewToWorld(e.getPoint());
				}
				public void mouseReleased(MouseEvent e)
				{
					int[] indices = list.getSelectedIndices();
					Point endPoint = cc.viewToWorld(e.getPoint());
					CTM ctm = new CTM();
					// Dragging from (100, 100) to (130, 80) builds a translation of (30, -20),
					// which is concatenated onto each selected object's graphics state.
					ctm.translate(new PDFPoint(endPoint.getX() - startPoint.getX(), endPoint.getY() - startPoint.getY()));
					for (int i = indices.length - 1; i >= 0; i--)
					{
						getObjects().get(indices[i]).getGState().concat(ctm);
					}
					// setModel installs a new list model, which drops the selection; it is set
					// again so that further drags and key actions still apply to the same objects.
					setModel(getObjects());
					list.setSelectedIndices(indices);
				}
			});
			
			
		}
		catch (HeadlessException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (PDFException e)
		{
   			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}
	
	/**
	 * Shared by all instances so that each generated action key is distinct within the process.
	 */
	private static int actionCount = 0;
	/**
	 * Binds key to action under a generated name in the focused input and action maps of both the
	 * canvas and the list, and adds the key and action name to the help text; cc and list must
	 * already exist.
	 */
	private void addGlobalKey(KeyStroke key, AbstractAction action)
	{
		String actionName = "action" + actionCount++;
		cc.getActionMap().put(actionName, action);
		cc.getInputMap().put(key, actionName);
		list.getActionMap().put(actionName, action);
		list.getInputMap().put(key, actionName);
		usage.append(key + " " + action + "\n");
	}
	
	/**
	 * Every edit must end here: the canvas and a new list model show the sequence, and it is
	 * stored as the content of page pageNum of pdf. Page lookup or store failures are shown
	 * through ErrorManager.
	 */
	public void setModel(ContentObjectSequence objects)
	{
		cc.setObjects(objects);
		list.setModel(new ContentObjectListModel(objects));
		try
		{
			pdf.getPage(pageNum).setContentSequence(objects);
		}
		catch (IndexOutOfBoundsException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (PDFInvalidObjectException e)
		{
   			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (PDFException e)
		{
   			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}
	
	/**
	 * Loads the content of the given page into objects and shows it; setModel writes back to the
	 * page in the pageNum field, so callers set that field to the same number first, as pageUp,
	 * pageDown and open do.
	 */
	public void setPage(int pageNum)
	{
		try
		{
			objects = pdf.getPage(pageNum).getContentSequence();
			setModel(objects);
		}
		catch (IndexOutOfBoundsException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (PDFInvalidObjectException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (PDFException e)
		{
   			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}
	
	/**
	 * Shifts the view by half its width times x and half its height times y, keeping its size;
	 * with a view 0..600 wide, moveView(1, 0) gives 300..900. Move Up passes y = 1, since PDF y
	 * coordinates grow upwards.
	 */
	public void moveView(int x, int y)
	{
		PDFRectangle oldView = cc.getViewRectangle();
		double w = oldView.getWidth() / 2.0;	
		double h = oldView.getHeight() / 2.0;	
		PDFRectangle newView = new PDFRectangle(oldView.getLowerLeftX().getDouble() + w * x, oldView.getLowerLeftY().getDouble() + h * y, oldView.getUpperRightX().getDouble() + w * x, oldView.getUpperRightY().getDouble() + h * y);
		cc.setViewRectangle(newView);
	}
	
	/**
	 * Joins the bounding boxes of all selected objects that have one, prints the size in
	 * millimetres to standard error and hands the box to the canvas; with no boxed object
	 * selected, null is passed.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		PDFRectangle bbox = null;
		Object[] selection = list.getSelectedValues();
		for (int i = 0; i < selection.length; i++)
		{
			ContentObject object = (ContentObject) selection[i];
			PDFRectangle objBox = object.getBBox();
			if (objBox != null)
			{
				if (bbox == null)
					bbox = object.getBBox();
				else
					bbox = PDFRectangle.union(bbox, object.getBBox());
			}
		}
		if (bbox != null)
		{
			Distance width = new Distance(bbox.getWidth(), DistanceUnit.POINT);
			Distance height = new Distance(bbox.getHeight(), DistanceUnit.POINT);
			System.err.println(width.toString(2, DistanceUnit.MM) + " * " + height.toString(2, DistanceUnit.MM));
		}
		cc.setBoundingBox(bbox);
	}
	
    
	/**
	 * Takes the PDF file name from the command line; doIt rejects any other count of file names.
	 */
	public static void main(String[] args)
	{
		ContentCanvasTest instance = new ContentCanvasTest();
		Vector files = BeanCLParser.parseOptionsAndFileNames("", args);
		instance.doIt(files);
	}

	public ContentObjectSequence getObjects() {
		return this.objects;
	}

	/**
	 * Replaces only the field; the canvas, the list and the page keep the old sequence until
	 * setModel is called.
	 */
	public void setObjects(ContentObjectSequence objects) {
		this.objects = objects;
	}

}
