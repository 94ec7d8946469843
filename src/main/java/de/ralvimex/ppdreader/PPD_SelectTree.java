package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.TreeMap;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACFrame;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.StringComparator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Diese Klasse realisiert einen Baum.
 *
 */
class PPD_SelectTree
        extends ACPanel
        implements PPD_ReaderConstants {

    private static String rcsID = "$Id: PPD_SelectTree.java,v 1.5 2003-07-28 12:45:46 usr2 Exp $";

    protected static final boolean      classTrace = false;

    JTree                               tree = null;
    JScrollPane                         scrollPane = null;

    private static final String         ROOT_NAME  = "devices";
    DefaultMutableTreeNode              root;


    /**
     * Helper class for tree-nodes. Handles all informations for one file including the file
     * name and the label for the used config.
     *
     */
    private class FileNode implements java.lang.Comparable {
        String  label;
        String  fileName = null;
        boolean isStandard = false;

        FileNode(String label, String fileName, boolean isStandard) {
            this.label = label;
            this.fileName = fileName;
            this.isStandard = isStandard;
        }
        public String toString() {
            return label;
        }
        /**
         * Compares the label of this FileNode to another object using a StringComparator.
         *
         * @param o Object to compare itself to.
         * @return Result of the StringComparator.
         */
        public int compareTo(Object o) {
            // Sorting follows StringComparator on the label.
            return new StringComparator().compare(label, o);
        }
    }

    /**
     * Renderer for FileNodes.
     *
     */
    private class FileTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * The same renderer component is reused for every cell, so the style is set on each call:
         * PLAIN resets a cell that was drawn in italics before.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                                                         Object node,
                                                         boolean sel,
                                                         boolean expanded,
                                                         boolean leaf,
                                                         int row,
                                                         boolean hasFocus) {
            boolean methodTrace = false;
            Trace.methodIn(methodTrace, getClass().getName() + ".getTreeCellRendererComponent");

            Component result = super.getTreeCellRendererComponent(tree, node,
                                                                  sel, expanded, leaf, row, hasFocus);
            Trace.traceln(methodTrace, "result", result);

            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) node;
            Object o = nd.getUserObject();
            Trace.traceln(methodTrace, "o", o);
            // The root holds a plain String, not a FileNode, and keeps the default font.
            if (o instanceof FileNode) {
                FileNode n = (FileNode) o;
                Font font = result.getFont();
                Trace.traceln(methodTrace, "font", font);
                if (font != null) {
                    result.setFont(new Font(font.getName(),
                                            n.isStandard ? Font.ITALIC : Font.PLAIN,
                                            font.getSize()));
                }
            }
            Trace.methodOut(methodTrace, getClass().getName() + ".getTreeCellRendererComponent");
            return result;
        }

    }



    /**
     * Returns a TreeMap with all files of directory "dir" accepted by "filter". Keys of the
     * TreeMap are filenames, the values are FileNodes. The entry "standardFile" is removed and
     * the file it refers to gets its isStandard-flag set. If that file is not found an error
     * is shown.
     *
     * @param dir         : The path of the directory where the config-files are.
     * @param standardFile: The filename of setting or device that should be listed in italics.
     * @param filter      : A SettingFilter or a DeviceFilter to select settings or devices.
     * @return TreeMap object with the file names as keys and FileNode-objects as values.
     */
    private TreeMap getFiles(String dir, String standardFile, FilenameFilter filter) {
        boolean methodTrace = false;

        Trace.methodIn(methodTrace, getClass().getName() + ".getFiles");
        Trace.traceln(methodTrace, "dir", dir);
        Trace.traceln(methodTrace, "standardFile", standardFile);
        Trace.traceln(methodTrace, "filter", filter);

        // Keys are sorted by StringComparator, which fixes the order devices and settings appear
        // in the tree.
        TreeMap result = new TreeMap(new StringComparator());

        File            dirFile = new File(dir);
        String []       fileNames;
        String          canonical = null;

        // A missing or unreadable directory lists as null and yields an empty map without any
        // error.
        if ((fileNames = dirFile.list(filter)) != null) {
            for (int i = 0; i < fileNames.length; ++i) {
                result.put(fileNames[i], new FileNode(fileNames[i], fileNames[i], false));
            }                               // We have "Name" -> FileNode

            try {                           // Get canonical path of standard-file to read filename.
                // "Standard" is resolved through its canonical path, so if it resolves to another
                // entry in the directory, that entry is the one marked.
                canonical = Filename.getName((new File(dir, standardFile)).getCanonicalPath());
            } catch (IOException ex) {
                Trace.traceln(true, "exception", ex);
                ex.printStackTrace();
                ErrorManager.showError(ex.getMessage(), ErrorManager.FATAL_EXIT);
            }

            // Removing before the lookup matters: "Standard" itself is never listed, and if it
            // resolves to itself the lookup finds nothing and the error below is shown.
            result.remove(standardFile);    // Remove standardFile itself.

            FileNode standard = (FileNode) result.get(canonical);
            if (standard != null)           // standard should now be in list
                standard.isStandard = true;
            else
                ErrorManager.showError("Directory \"" + dir + "\" has no StandardFile \"" + standardFile + "\"", ErrorManager.FATAL_EXIT);
        }
        Trace.traceln(methodTrace, "result", result);
        Trace.methodOut(methodTrace, getClass().getName() + ".getFiles");
        return result;
    }



    /**
     * Returns a TreeMap with all the Settings which are allowed to be used, while a device "deviceName"
     * is selected. Keys of the TreeMap are filenames, the values are FileNodes.
     * This is only a call to getFiles (Path, "Standard", SettingFilter)
     *
     * @param deviceName : name of the device directory
     * @return TreeMap object with the file names as keys and FileNode-objects as values.
     */
    private TreeMap getSettings(String deviceName) {
        boolean methodTrace = false;
        Trace.methodIn(methodTrace, getClass().getName() + ".getSetting");
        Trace.traceln(methodTrace, "deviceName", deviceName);

        // The path is built by plain concatenation, so DIR_DEVICE has to end with a separator for
        // this to name the device subdirectory.
        TreeMap result = getFiles(DIR_DEVICE + deviceName, "Standard", new SettingFilter());
        Trace.traceln(methodTrace, "result", result);

        Trace.methodOut(methodTrace, getClass().getName() + ".getSetting");
        return result;
    }


    /**
     * Returns a TreeMap with all the Devices which are allowed to be used.
     * Keys of the TreeMap are filenames, the values are FileNodes.
     * This is only a call to getFiles (Path, "Standard", DeviceFilter).
     *
     * @return TreeMap object with the file names as keys and FileNode-objects as values.
     */
    private TreeMap getDevices() {
        boolean methodTrace = false;
        Trace.methodIn(methodTrace, getClass().getName() + ".getDevices");

        TreeMap result = getFiles(DIR_DEVICE, "Standard", new DeviceFilter());
        Trace.traceln(methodTrace, "result", result);

        Trace.methodOut(methodTrace, getClass().getName() + ".getDevices");
        return result;
    }



    /**
     * Loads the content of the filesystem into the tree.
     *
     */
    void reload() {
        boolean methodTrace = false;
        Trace.methodIn(methodTrace, getClass().getName() + ".reload");

        // Rebuilds the whole tree from disk; each device key is a file name that also names its
        // settings directory.
        root = new DefaultMutableTreeNode(ROOT_NAME);
        TreeMap hd = getDevices();
        Trace.traceln(methodTrace, "hd.keySet ()", hd.keySet());
        for (Iterator itd = hd.keySet().iterator(); itd.hasNext(); ) {
            Object keyd = itd.next();
            Trace.traceln(methodTrace, "keyd", keyd);
            DefaultMutableTreeNode device = new DefaultMutableTreeNode(hd.get(keyd));
            root.add(device);
            TreeMap hs = getSettings((String) keyd);
            Iterator its = hs.keySet().iterator();
            Trace.traceln(methodTrace, "hs.keySet ()", hs.keySet());
            while (its.hasNext()) {
                Object keys = its.next();
                Trace.traceln(methodTrace, "keys", keys);
                device.add(new DefaultMutableTreeNode(hs.get(keys)));         // Show setting-name as label
            }
            Trace.traceln(methodTrace, "device", device);
        }
        // Replacing the model drops the current selection, so callers have to select again after a
        // reload.
        tree.setModel(new DefaultTreeModel(root));
        ((DefaultTreeModel) tree.getModel()).reload();
        Trace.methodOut(methodTrace, getClass().getName() + ".reload");
    }



    PPD_SelectTree() {
        super();
        boolean methodTrace = false;
        Trace.methodIn(methodTrace, getClass().getName() + ".PPD_SelectTree");

        // The tree must exist before reload, which sets its model.
        tree = new JTree();
        reload();

        FileTreeCellRenderer renderer = new FileTreeCellRenderer();
        tree.setCellRenderer(renderer);

        tree.setShowsRootHandles(false);
        tree.setRootVisible(false);

        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        scrollPane = new JScrollPane(tree);
        // Taken after reload so the size reflects the loaded rows; the width is doubled.
        Dimension d = tree.getPreferredScrollableViewportSize();
        d.width *= 2;
        scrollPane.setPreferredSize(d);

        add(scrollPane);
        Trace.methodOut(methodTrace, getClass().getName() + ".PPD_SelectTree");
    }



    boolean isDeviceSelected() {
        TreePath p = tree.getSelectionPath();
        // The hidden root is path element 0, so a device needs at least two elements and a setting
        // three.
        return  p != null && p.getPathCount() > 1;
    }



    /**
     * Expects a non-null selection with more than "element" path elements; callers check this
     * first.
     */
    private FileNode getSelectedFileNode(int element) {
        TreePath p = tree.getSelectionPath();
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) p.getPathComponent(element);

        Object o = nd.getUserObject();
        return o instanceof FileNode ? (FileNode) o : null;
    }



    String getDeviceSelected() {
        // "Standard" is returned when nothing is selected.
        String result = "Standard";

        if (isDeviceSelected()) {
            FileNode n = getSelectedFileNode(1);
            if (n != null)
                result = n.fileName;
        }
        return result;
    }



    boolean setDeviceSelected(String deviceName) {
        boolean result = false;

        TreeModel model = tree.getModel();
        Object root = model.getRoot();

        for (int i = 0; i < model.getChildCount(root); ++i) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) model.getChild(root, i);
            FileNode n = (FileNode) nd.getUserObject();

            // Matches on the label, which getFiles sets equal to the file name.
            if (n.label.equals(deviceName)) {
                tree.setSelectionPath(new TreePath(new Object[]{root, nd}));
                result = true;
                break;
            }
        }
        return result;
    }



    boolean isSettingSelected() {
        TreePath p = tree.getSelectionPath();
        return  p != null && p.getPathCount() > 2;
    }



    String getSettingSelected() {
        String result = "Standard";

        if (isSettingSelected()) {
            FileNode n = getSelectedFileNode(2);
            if (n != null)
                result = n.fileName;
        }
        return result;
    }



    /**
     * Call after setDeviceSelected: the setting path is built by extending the current selection,
     * and element 1 of it is taken as the device.
     */
    boolean setSettingSelected(String settingName) {
        boolean result = false;

        TreeModel model = tree.getModel();

        TreePath p = tree.getSelectionPath();
        // Without a selection there is no device to search, so false is returned and the selection
        // stays empty.
        if (p == null)
            return false;

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) p.getPathComponent(1);

        for (int i = 0; i < model.getChildCount(root); ++i) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) model.getChild(root, i);
            FileNode n = (FileNode) nd.getUserObject();

            if (n.label.equals(settingName)) {
                TreePath sp = p.pathByAddingChild(nd);

                tree.setSelectionPath(sp);
                tree.expandPath(sp);

                result = true;
                break;
            }
        }
        return result;
    }



    public static void main(String[] args) {

        Trace.tracing(true);

        PPD_SelectTree p = new PPD_SelectTree();
        Trace.traceln(true, "p.getSettings (\"hp4\"))", p.getSettings("hp4"));
        Trace.traceln(true, "p.getSettings (\"Standard\"))", p.getSettings("Standard"));
        Trace.traceln(true, "p.getDevices ()", p.getDevices());

        ACFrame f = new ACFrame("test");

        f.getContentPane().add(p);
        p.setDeviceSelected("hp4");

        f.show();
    }
}
