package de.ralvimex.dotgain;

import de.ralvimex.artripx.curvemanager.ProfileModelEditor;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows a profile group as a JTree beside an editor pane, with a GroupPanel above them. Choosing a
 * tree node builds a selection model for that node's parent, hands it to the GroupPanel and to the
 * node's editor, and puts that editor into the pane. A selected group without a parent is
 * redirected to its STANDARD child. Tree insertions and removals move the selection so that one
 * node stays selected.
 */
public class ProfileManagerPanel extends JPanel
	implements TreeSelectionListener, TreeModelListener, ProfileModelEditor {

	private GroupPanel groupPanel;
	private ProfileEditorPane editorPane;
	private JTree tree;

	public ProfileManagerPanel(ProfileGroup models) {

		setLayout(new BorderLayout());
		// The STANDARD member of the top group is itself a group; its editor is shown first,
		// matching the initial selection set below.
		ProfileGroup submodels = (ProfileGroup) models.getStandardModel();

		ProfilesTreeModel treeModel = new ProfilesTreeModel(models);
		tree = new JTree(treeModel);

		ACSwingUtilities.expandAll(tree, true);
		TreePath treePath = new TreePath(models);
		treePath = treePath.pathByAddingChild(models.getStandardModel());

		tree.setSelectionPath(treePath);
		tree.addTreeSelectionListener(this);

		tree.getModel().addTreeModelListener(this);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setCellRenderer(new Renderer());

		ProfileEditor pe = submodels.getEditor();
		pe.setJTree(tree);
		ProfileSelectionModel psm;
		// A plate group gets a plate selection model. Any other group is cast to PlateProfileModel
		// and gets a print selection model for that plate.
		if (models instanceof PlateProfileGroup) {
			psm = new PlateProfileSelectionModel(models);
			groupPanel = new GroupPanel(psm);
			pe.setProfileSelectionModel(psm);
		} else {
			psm = new PrintProfileSelectionModel((PlateProfileModel) models);
			groupPanel = new GroupPanel(psm);
			pe.setProfileSelectionModel(psm);
		}

		editorPane = new ProfileEditorPane(pe);

		JSplitPane splitPane =
			new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(tree),
				new JScrollPane(editorPane));

		add(splitPane, BorderLayout.CENTER);
		add(groupPanel, BorderLayout.NORTH);
	}


	public class Renderer extends DefaultTreeCellRenderer {

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

			AbstractProfileModel model = (AbstractProfileModel) value;
			ImageIcon icon = model.getIcon();
			// All three icon slots take the model's icon, so open, closed and leaf nodes look the
			// same.
			this.setOpenIcon(icon);
			this.setClosedIcon(icon);
			this.setLeafIcon(icon);

			return super.getTreeCellRendererComponent(
				tree,
				value,
				sel,
				expanded,
				leaf,
				row,
				hasFocus);
		}

		public void paint(Graphics g) {
			Rectangle clip = g.getClipBounds();
			// Painting is skipped when the clip has a negative width or height.
			if (clip == null || (clip.height >= 0 && clip.width >= 0)) {
				super.paint(g);
			}
		}
	}


	// TreeSelectionListener

	public void valueChanged(TreeSelectionEvent e) {
		ProfileModel model = (ProfileModel) e.getPath().getLastPathComponent();
		ProfileGroup parent = model.getParent();

		// Only a top-level group lacks a parent. Selecting it moves the selection to its STANDARD
		// child, and setSelectionPath fires a second event that does the real work, hence the
		// return.
		if (parent == null) {
			if (model instanceof ProfileGroup) {
				parent = (ProfileGroup) model;
				model = parent.getStandardModel();
				// correct tree
				TreePath treePath = e.getPath().pathByAddingChild(model);
				// set selection to standard model
				tree.setSelectionPath(treePath);
				return; // new selection event will follow !!!
			} else {
				throw new RuntimeException("Parent missing in PrintProfile");
			}
		}

		setSelectedModel(model);
	}

	/**
	 * Builds the path by recursing up through getParent until the tree's root. Returns null when
	 * the parent chain ends before reaching the root.
	 */
	public TreePath getTreePathForModel(ProfileModel model) {
		Object root = tree.getModel().getRoot();

		if (model == root) {
			return new TreePath(model);
		}

		if (model.getParent() == null)
			// seems not to be in tree
		{
			return null;
		}
		TreePath treePath = getTreePathForModel(model.getParent());

		if (treePath == null)
			// abort search
		{
			return null;
		}

		return treePath.pathByAddingChild(model);
	}

	public void selectModel(ProfileModel model) {
		setSelectedModel(model);

		TreePath treePath = getTreePathForModel(model);
		tree.setSelectionPath(treePath);

		tree.scrollPathToVisible(treePath);
	}

	private void setSelectedModel(ProfileModel model) {
		ProfileSelectionModel psm;
		ProfileGroup parent = model.getParent();
		// A member of a plate model gets a print selection model for that plate. Otherwise the
		// parent is cast to PlateProfileGroup.
		if (parent instanceof PlateProfileModel) {
			psm = new PrintProfileSelectionModel((PlateProfileModel) parent);
		} else {
			psm = new PlateProfileSelectionModel((PlateProfileGroup) parent);
		}
		psm.setSelectedModel(model);

		groupPanel.setModel(psm);

		ProfileEditor pe = model.getEditor();
		pe.setJTree(tree);
		pe.setProfileSelectionModel(psm);

		editorPane.setEditor(pe);

		// Lays out the panel again after the editor is swapped.
		validate();
	}

	// TreeModelListener

	public void treeNodesChanged(TreeModelEvent e) {}

	public void treeNodesInserted(TreeModelEvent e) {
		TreePath treePath = e.getTreePath();
		if (e.getChildren().length == 0)
			{
			// Plate with no print curves
		} else {
			// The first inserted child becomes the selection; a plate without print curves inserts
			// none, so the selection stays as it was.
			treePath = treePath.pathByAddingChild(e.getChildren()[0]);
			tree.setSelectionPath(treePath);
		}
		ACSwingUtilities.expandAll(tree, true);
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		// When removal drops the selection, the parent path of the removed nodes is selected
		// instead.
		if (tree.getSelectionPath() == null) // if selection is lost
			{
			TreePath treePath = e.getTreePath();
			tree.setSelectionPath(treePath);
		}
	}

	public void treeStructureChanged(TreeModelEvent e) {}

	public Dimension getMinimumSize() {
		// practical
		return getPreferredSize();
	}

	public void cancelEditing() {
		editorPane.cancelEditing();
	}
}
