/*
 * Parses one page into a tree of graphic objects and lets the user pick an object, see its bounds
 * and edit its bean properties. Loading a page runs a read-only interpreter into a tree-building
 * graphics sink. The resulting root composite then feeds both a flat list model and a tree model.
 * Picking an object in either view sends its bounding box to the mediator and rebuilds the
 * property panel. The panel observes the root composite: on any notification it repaints the root
 * into a fresh content stream and resource set for the current page, then reports the state change
 * to the mediator.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.beaneditor.BeanEditorUtil;
import de.ralvimex.std.gui.rules.BooleanEditor;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.TalkBubble;
import de.ralvimex.std.pdf.graphicobjects.TextSpiral;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyEditorManager;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class GObjectTreeView extends IPanel implements TreeSelectionListener, Observer, ListSelectionListener {
	private JTree gobjectTree;
	private JScrollPane treeScrollPane;
	private JList gobjectList;
	private JPanel propertyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JSplitPane split;
	private JTabbedPane propertyTabs;
	private JTabbedPane gobjectSelectTabs;
	/**
	 * Replaced on every successful page load and null until the first one; the add actions and the
	 * save path in update both work on it.
	 */
	private PDFCompositeGObject rootGObject;
	private JLabel numGObjects; // counts the gobjects for the page

	public GObjectTreeView(IMediator mediator) {
		super(mediator);
		setLayout(new BorderLayout());

		gobjectTree = new JTree();
		gobjectTree.addTreeSelectionListener(this);
		// The tree is put into this viewport only once a page has been loaded.
		treeScrollPane = new JScrollPane();

		gobjectList = new JList();
		gobjectList.addListSelectionListener(this);
		gobjectSelectTabs = new JTabbedPane();
		gobjectSelectTabs.add("List", new JScrollPane(gobjectList));
		gobjectSelectTabs.add("Tree", treeScrollPane);

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				gobjectSelectTabs, new JScrollPane(propertyPanel));
		// A proportional divider location has no effect until the split pane is on screen, which
		// is why page loading sets it again.
		split.setDividerLocation(0.4);
		numGObjects = new JLabel("#gobj =");
		add(numGObjects, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		// The popup entries added below belong to the popup inherited from IPanel, reached through
		// this mouse listener on the tree.
		gobjectTree.addMouseListener(this);

		popup.add(new AddBubbleAction());
		popup.add(new AddSpiralAction());
	}

	/** sets the current Page number to page */
	public void setCurrentPage(int page) {
		super.setCurrentPage(page);
		try {
			PDFPage currentPage = pdf_m.getPage(page);
			GObjectTreeGraphics tg = new GObjectTreeGraphics(currentPage.getResources());

			InterpreterAction pa = new InterpreterAction(tg);
			pa.setReadonly(true);
			// The graphics sink is closed before the composite is taken, so the composite reflects
			// the whole page.
			pa.processPage(pdf_m, currentPage);

			tg.close();
			rootGObject = tg.getComposite();
			rootGObject.setRoot(true);
			// Each newly loaded root gets this observer, so later edits to it trigger update and
			// are written back into the page.
			rootGObject.addObserver(this);

			if (gobjectTree != null) {
				gobjectTree.setModel(new GObjectTree(rootGObject));
				// Selecting the root also fires valueChanged; the explicit setGraphicObject call
				// fills the property panel directly as well.
				gobjectTree.setSelectionPath(new TreePath(rootGObject));
				setGraphicObject(rootGObject);
				treeScrollPane.setViewportView(gobjectTree);
				split.setDividerLocation(0.4);
				ACSwingUtilities.expandAll(gobjectTree, true);
			}

			if (gobjectList != null) {
				gobjectList.setModel(new GObjectList(rootGObject));
				numGObjects.setText("#gobj = " + gobjectList.getModel().getSize());
			}
		} catch (Exception e) {

			// Any failure while interpreting the page is reported without exiting; the previous
			// models stay in the views.
			ErrorManager.showError("Parsing into GObjects failed", ErrorManager.FATAL_NOEXIT, e);
		}

	}

	public void updateState() {}

	public String getTitle() {
		return "Graphic Objects";
	}

	// adds the rules package to the property editor search path
	static {
		// Runs once when the class is loaded. The rules package is appended last, so with n
		// existing entries it becomes entry n+1 and earlier packages are searched first.
		// BooleanEditor is registered for primitive boolean so bean editors use it.
		String[] oldEditorSearchPath = PropertyEditorManager.getEditorSearchPath();
		String[] newEditorSearchPath = new String[oldEditorSearchPath.length + 1];
		for (int i = 0; i < oldEditorSearchPath.length; i++) {
			newEditorSearchPath[i] = oldEditorSearchPath[i];
		}
		newEditorSearchPath[oldEditorSearchPath.length] = "de.ralvimex.std.gui.rules";
		PropertyEditorManager.setEditorSearchPath(newEditorSearchPath);
		PropertyEditorManager.registerEditor(boolean.class, BooleanEditor.class);
	}

	public void valueChanged(TreeSelectionEvent event) {
		refreshGObject();
	}

	private void refreshGObject() {
		// Only the tree selection is read here, not the list; with no selection nothing changes.
		TreePath tp = gobjectTree.getSelectionPath();
		if (tp == null) {
			return;
		}
		Object leaf = tp.getLastPathComponent();
		// Tree nodes that are not graphic objects are ignored.
		if (leaf instanceof PDFGraphicObject) {
			PDFGraphicObject gobj = (PDFGraphicObject) leaf;
			setGraphicObject(gobj);
		}

	}

	private void setGraphicObject(PDFGraphicObject gobj) {
		try {
			// An object without a bounding box throws PDFException, and the selection is then
			// cleared with null.
			mediator_m.setSelection(gobj.getBoundingBox());
		} catch (PDFException pdfe) {
			// no bounding box available
			mediator_m.setSelection(null);
		}
		propertyPanel.removeAll();
		propertyPanel.add(BeanEditorUtil.getComponentForBean(gobj));
		// validate and repaint are needed after swapping the child so the new editor is laid out
		// and drawn.
		validate();
		repaint();

	}

	public class AddBubbleAction extends AbstractAction {
		public AddBubbleAction() {
			super("Add Bubble", ArtCom.getImageIcon("toolbarButtonGraphics/general/About16.gif"));
		}

		public void actionPerformed(ActionEvent ev) {
			// Only adds to the root composite; the page is rewritten only if the root then
			// notifies its observers.
			rootGObject.add(new TalkBubble());
		}
	}

	public class AddSpiralAction extends AbstractAction {
		public AddSpiralAction() {
			super("Add Spiral", ArtCom.getImageIcon("toolbarButtonGraphics/general/About16.gif"));
		}

		public void actionPerformed(ActionEvent ev) {
			rootGObject.add(new TextSpiral());
		}
	}

	/** Saves editted objects to current page as new content stream */
	public void update(Observable gobj, Object event) {
		// The root is painted into a copy graphics that writes into a new content array and new
		// resources, using the page's old resources as the source. The graphics is closed before
		// the array is registered with the document. Only then does the page take the new contents
		// and resources. refreshGObject re-applies the tree selection, and changeState tells the
		// other views the page changed.
		try {
			System.err.println("saving content.");
			PDFPage pageObject = pdf_m.getPage(currentPage_m);
			PDFArray newContent = new PDFArray();
			PDFResources r = new PDFResources();
			PDFCopyGraphics pcg = new PDFCopyGraphics(newContent, r, pageObject.getResources());
			rootGObject.paint(pcg);
			pcg.close();
			pdf_m.addObject(newContent);
			pageObject.setContents(newContent);
			pageObject.setResources(r);
			refreshGObject();
			mediator_m.changeState(this);

		} catch (Exception e) {
			ErrorManager.showError("Can't save edits to page", ErrorManager.FATAL_NOEXIT, e);
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		// getSelectedValue is null when nothing is selected, so the instanceof test also covers an
		// empty selection.
		Object item = gobjectList.getSelectedValue();
		if (item instanceof PDFGraphicObject) {
			setGraphicObject((PDFGraphicObject) item);
		}
	}
}
