/*
 * Swing panel that lists the plug-in files of the profile's plug-in directory in two lists,
 * inactive and active, and switches a plug-in on or off by renaming its file between the ".ps" and
 * ".ps.off" endings. readPluginDir fills both list models from the directory listing. The
 * selection listeners record the chosen indices in vecInd_m and enable the matching buttons.
 * ButtonListener then moves the entries, renames the files through activatePlugin and writes the
 * active list back to the profile with makePluginsString. updateState rebuilds the panel after the
 * plug-in path has changed.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// TODO:
//	- better plug-in checking

/**
*  PSFrontend - PanelPlugins
*
* Shows up the plug-ins panel...
* 
*/

class PanelPlugins extends PSPanel {

  private static final String rcsID = "$Id: PanelPlugins.java,v 1.18 2017-03-09 14:49:18 dev Exp $";


	/**
	 * The inactive ending is the active one plus ".off", so toggling a plug-in only adds or strips
	 * that suffix, e.g. "foo.ps" becomes "foo.ps.off".
	 */
	private static final String EXTENSION_ON   = "ps";
	private static final String EXTENSION_OFF  = EXTENSION_ON + ".off";
	private final int BWIDTH = 5;

	private JButton	    buttonAdd_m, buttonRemove_m, buttonParam_m, pluginButton_m;
	private JTextField  pluginPath_m;
	private JPanel      panel_m, panelLists_m, panelMsg_m;
	private JList		listActive_m, listInactive_m;
	private DefaultListModel	activePlugins_m, notActivePlugins_m;
	private ButtonListener listenerButton_m;
	private JFileChooser	fileChooser_m; 
	/**
	 * Selected indices, as Integer, of whichever list was selected last; filled by fillVector from
	 * a selection listener and used up and cleared by movePlugins.
	 */
	private Vector			vecInd_m = new Vector(20);
	/**
	 * Created once here and reused for every parameter dialog.
	 */
	private PluginParamBox pluginParamBox_m;
	private boolean changed_m = true;

  public PanelPlugins(PSMediator mediator) {

		super(mediator);

		listenerButton_m = new ButtonListener();

		// file choose

		fileChooser_m = new JFileChooser ();
		
		// A plug-in location is a directory, so files cannot be picked; the chooser opens at the
		// current plug-in path.
		fileChooser_m.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser_m.setCurrentDirectory(new File (getPluginPath()));

    pluginParamBox_m = new PluginParamBox (getFrame()
      , getConfig()
      , getProfile()
    );

    // content panel

		notActivePlugins_m = new DefaultListModel();
		activePlugins_m    = new DefaultListModel();
		JLabel label = new JLabel (getMessage("noplugins"));
		panelMsg_m   = new JPanel ();

		panelMsg_m.add (label);

		// Built once and reused by updatePanel, which refills the same list models in place rather
		// than creating new lists.
		panelLists_m = createLists();
		
		panel_m    	= new JPanel (new BorderLayout(0, 15));

		panel_m.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel_m.add (createPluginPath(), BorderLayout.NORTH);

		// The lists are shown only when readPluginDir found at least one plug-in; otherwise the
		// "noplugins" message takes the centre.
		if (readPluginDir()) { 
			panel_m.add (panelLists_m, BorderLayout.CENTER);
		} else {
			panel_m.add (panelMsg_m, BorderLayout.CENTER);
		}
		
		// this panel

		setBorder(BorderFactory.createTitledBorder(getMessage("Title")));
		add(panel_m);
  }	
	/**
	 * Creates a new text field and path button on each call and overwrites the fields, so after
	 * updatePanel the fields point to the freshly added components; the button starts disabled.
	 */
	private JPanel createPluginPath() {
		
		pluginPath_m	 = new JTextField (getPluginPath(), 30);
		pluginPath_m.setEditable(false);
		pluginPath_m.setBorder(null);

		pluginButton_m = new JButton (getMessage("PathButton")); 
		pluginButton_m.setActionCommand("path");
		pluginButton_m.addActionListener(listenerButton_m);
		pluginButton_m.setEnabled(false);

		JPanel panel = new JPanel();

		panel.add(pluginButton_m);
		panel.add(pluginPath_m);

		return panel;

	}
	/**
	 * Builds the inactive list, the button column and the active list side by side in a
	 * three-column grid; both list panels get the same fixed width, taken from the wider of the
	 * two titles plus 20 pixels, e.g. titles 50 and 40 pixels wide give 70.
	 */
	private JPanel createLists() {

		listInactive_m    = new JList (notActivePlugins_m);
		listActive_m 	  = new JList (activePlugins_m);
		
		listInactive_m.addListSelectionListener (new ListListenerInactive());
		listActive_m.addListSelectionListener   (new ListListenerActive());

		JScrollPane scrollInactive = new JScrollPane(listInactive_m);
		JPanel ps1 = new JPanel();
		ps1.setLayout(new GridLayout(1,1));
		ps1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,5,5,5), getMessage("inactive")));
		ps1.add(scrollInactive);

		JScrollPane scrollActive = new JScrollPane(listActive_m);
		JPanel ps2 = new JPanel();
		ps2.setLayout(new GridLayout(1,1));
		ps2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,5,5,5), getMessage("active")));
		ps2.add(scrollActive);

		// get longest label 
		
		JLabel ll = new JLabel();
		FontMetrics fm = ll.getFontMetrics(ll.getFont());
		int w1 = fm.stringWidth(getMessage("inactive"));
		int w2 = fm.stringWidth(getMessage("active"));
	
		w1 = Math.max(w1, w2) + 20;

		Dimension dim = new Dimension (w1, 0);
										
		ps1.setPreferredSize(dim);
		ps1.setMaximumSize(dim);
		ps1.setMinimumSize(dim);
		
		ps2.setPreferredSize(dim);
		ps2.setMaximumSize(dim);
		ps2.setMinimumSize(dim);

		JPanel panel = new JPanel ();

		panel.setLayout(new GridLayout(0,3));

		panel.add(ps1);
		panel.add(createButtons());
		panel.add(ps2);

		return panel;
	}
	/**
	 * No action command is set on ">>" and "<<", so their label text serves as the command that
	 * ButtonListener compares against; all three buttons stay disabled until a list selection
	 * enables them.
	 */
	private JPanel createButtons() {

		buttonAdd_m = new JButton (">>");
		buttonAdd_m.addActionListener(listenerButton_m);
		buttonAdd_m.setEnabled(false);
		
		JPanel panelButAdd = new JPanel();

		panelButAdd.add (Box.createVerticalGlue());
		panelButAdd.add (buttonAdd_m);
		panelButAdd.add (Box.createVerticalGlue());
		
		buttonRemove_m = new JButton ("<<");
		buttonRemove_m.addActionListener(listenerButton_m);
		buttonRemove_m.setEnabled(false);
		
		JPanel panelButRemove = new JPanel();

		panelButRemove.add (Box.createVerticalGlue());
		panelButRemove.add (buttonRemove_m);
		panelButRemove.add (Box.createVerticalGlue());
		
		buttonParam_m = new JButton (getMessage("parameter"));
		buttonParam_m.addActionListener(listenerButton_m);
		buttonParam_m.setEnabled(false);
		buttonParam_m.setActionCommand("param");
		
		JPanel panelButParam = new JPanel();
		
		panelButParam.add (Box.createVerticalGlue());
		panelButParam.add (buttonParam_m);
		panelButParam.add (Box.createVerticalGlue());
		
		// build panel

		JPanel pbutton = new JPanel();
		
		// Seven rows alternate glue and button panels so the three buttons sit spaced down the
		// middle column.
		pbutton.setLayout (new GridLayout(7,0));

		pbutton.add (Box.createHorizontalGlue());
		pbutton.add (panelButAdd);
		pbutton.add (Box.createHorizontalGlue());
		pbutton.add (panelButRemove);
		pbutton.add (Box.createHorizontalGlue());
		pbutton.add (panelButParam);
		pbutton.add (Box.createHorizontalGlue());
		
		return pbutton;
	}
	public void updateState () {
    
		pluginButton_m.setEnabled(false);

		traceln ("read plug-in dir: " + getPluginPath());

		updatePanel ();
	}
	/**
	 * Re-reads the directory, swaps in the lists or the message, and stores the active plug-ins in
	 * the profile so it matches the files; when the path check fails both models are empty and an
	 * empty string is stored.
	 */
	private void updatePanel () {

			pluginPath_m.setText(getPluginPath());

			panel_m.removeAll();

			panel_m.add (createPluginPath(), 	BorderLayout.NORTH);
			
			if (readPluginDir()) { 
				panel_m.add (panelLists_m, BorderLayout.CENTER);
			} else {
				panel_m.add (panelMsg_m, BorderLayout.CENTER);
			}

			getProfile().setPluginsList(makePluginsString(activePlugins_m));

			revalidate();
			repaint();
	}
	/**
	 * True when the configured profile name equals the standard profile name.
	 */
	private boolean isStandardProfile () {
		return getConfig().getProfileName().equals(PSConfig.getStdProfileName());
	}
  /**
   * Guarantees a trailing separator so file names can be appended directly, e.g. "/opt/ps/plugins"
   * becomes "/opt/ps/plugins/" with "/" as separator.
   */
  private String getPluginPath() {
		String FSEP = System.getProperty("file.separator");
		String path = getProfile().getPluginPath();
		
		if (!path.endsWith(FSEP)) {
			path = path + FSEP;
		}
		return path;
	}
	/**
	 * Returns true only if the path names a "plugins" directory, the listing succeeds, and at
	 * least one entry is recognised as active or inactive; both models are cleared first.
	 */
	private boolean readPluginDir() {

		activePlugins_m.removeAllElements();
		notActivePlugins_m.removeAllElements();

		String pp = getPluginPath();

		// only accept a directory named "plugins"

  	if (!pp.endsWith("plugins" + System.getProperty("file.separator"))) {
			return false;
		}
		try {
			File dir = new File (getPluginPath());

			String[] dirList = dir.list (new ArtCom.FilenameFilterNoApple());

			// File.list returns null when the path is not a directory or cannot be read, which is
			// treated as no plug-ins.
			if (dirList == null) return false;

     	for (int i = 0; i<dirList.length; i++) {

				String filename = getPluginPath() + dirList[i];

				if (hasActivePluginExtension(filename)) {
					activePlugins_m.addElement(Filename.getBasename(dirList[i]));
				} else if (hasNotActivePluginExtension(filename)) {
					notActivePlugins_m.addElement(Filename.getBasename(dirList[i]));
				} else {
					// Files with neither ending are only traced and left out of both lists.
					traceln ("warning: not a plug-in: " + filename);
					// continue anyway
				}
			} 
		} catch (Exception e) {
			
			traceln ("can't read directory " + getPluginPath());
      return false;
			
		}

		// An empty directory is handled like an unreadable one, so the message panel is shown.
		if (activePlugins_m.size() == 0 && notActivePlugins_m.size() == 0) return false;

		return true;
	}
	/**
	 * Lowercases the name so "X.PS" also counts; a null extension from Filename.getExtension
	 * yields false.
	 */
	private boolean hasActivePluginExtension(String filename) {

    String name = filename.toLowerCase();
		String ext = Filename.getExtension(name);
			
		if (ext != null && ext.equals(EXTENSION_ON)) {
			return true;
		}

		return false;
	}
	/**
	 * Matches by suffix on the lowercased name, so "Foo.PS.OFF" counts as inactive.
	 */
	private boolean hasNotActivePluginExtension(String filename) {
	
    String name = filename.toLowerCase();
		
		String ext = Filename.getExtension(name);

		if (name.endsWith(EXTENSION_OFF)) {
			return true;
    }
		return false;
  }
	/**
	 * b true activates: for name "foo" it renames path + "foo.ps.off" to path + "foo.ps"; b false
	 * does the reverse. Returns false after showing a dialog when renaming throws.
	 */
	private boolean activatePlugin (String name, boolean b) {

		String source = getPluginPath() + name;
		String target = source;

		if (b) {
			source += "." + EXTENSION_OFF;
			target += "." + EXTENSION_ON;
		} else {
			source += "." + EXTENSION_ON;
			target += "." + EXTENSION_OFF;
		}

		File f = new File (source);

		try {
      boolean rename = f.renameTo(new File (target));
      // When File.renameTo reports false, the rename is retried with ACFile.renameTo; an exception
      // from either lands in the catch.
      if (!rename) ACFile.renameTo(f, new File (target));
		} catch (Exception e) {
			String msg = getMessage("rename1") + " " + source + " " + "\n" + getMessage("rename2");
			JOptionPane.showMessageDialog(getFrame(), msg);
			return false;
		}
		return true;
	}
	/**
	 * Builds one "(path + name + .ps) " group per entry, e.g. "a" and "b" under "/p/plugins/" give
	 * "(/p/plugins/a.ps) (/p/plugins/b.ps) " with a trailing space; an empty model gives "".
	 */
	private String makePluginsString(DefaultListModel lm) {

		String plugins = "";

		for (int i=0; i<lm.size(); i++) {
			plugins += "(";
			plugins += getPluginPath();
			plugins += (String) lm.elementAt(i);
			plugins += "." + EXTENSION_ON;
			plugins += ")" + " ";
		}

		return plugins;

	}
	private class ListListenerInactive implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events and deselection; clearing the other list fires that list's
			// listener, which sees index -1 and does nothing, so only one list holds a selection.
			if (!e.getValueIsAdjusting()) {
				if (listInactive_m.getSelectedIndex() != -1) {
					listActive_m.clearSelection();
					fillVector (vecInd_m, listInactive_m.getSelectedIndices());
					buttonAdd_m.setEnabled(true);
					buttonRemove_m.setEnabled(false);
					buttonParam_m.setEnabled(false);
				}
			}
		}
	}
	private class ListListenerActive implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				// Same pattern as the inactive listener, plus the parameter button check.
				if (listActive_m.getSelectedIndex() != -1) {
					listInactive_m.clearSelection();
					fillVector (vecInd_m, listActive_m.getSelectedIndices());
					buttonAdd_m.setEnabled(false);
					buttonRemove_m.setEnabled(true);

					String filename = 
						getPluginPath() +  
						(String)activePlugins_m.elementAt(listActive_m.getSelectedIndex())+
						"."+ EXTENSION_ON;
						
					// The parameter button is enabled only if a Plugin loaded from the first
					// selected file reports parameters; any exception while loading leaves it
					// disabled.
					buttonParam_m.setEnabled(false);
					try {
						Plugin plugin = new Plugin (filename);
						if ( plugin.getParameterCount() > 0) {
							buttonParam_m.setEnabled(true);
						}
						plugin = null;
					} catch (Exception ee) {
					}	
				}
			}
		}
	}
  /**
   * Autoboxes each index to Integer, which movePlugins casts back.
   */
  private void fillVector(Vector vec, int[] ind) {

		vec.removeAllElements();
		for (int i = 0; i<ind.length; i++) {
			vec.addElement(ind[i]);
		}
	}
  // ==========================================================
	//  ButtonListener
  // ==========================================================
	private class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			
			String cmd = e.getActionCommand();

			// After moving, ">>" stays enabled only while the inactive list still has entries and
			// a selection; the profile's plug-in list is rewritten afterwards.
			if (cmd.equals(">>")) { 
				movePlugins (notActivePlugins_m, activePlugins_m, true);

				if (listInactive_m.getSelectedIndex() == -1) {
					buttonAdd_m.setEnabled(false);
				}

				if (notActivePlugins_m.getSize() == 0) buttonAdd_m.setEnabled(false);

				getProfile().setPluginsList(makePluginsString(activePlugins_m));

			} else if (cmd.equals("<<")) {
				
				movePlugins (activePlugins_m, notActivePlugins_m, false);

				if (listActive_m.getSelectedIndex() == -1) {
					buttonRemove_m.setEnabled(false);
					buttonParam_m.setEnabled(false);
				}

				if (activePlugins_m.getSize() == 0) buttonRemove_m.setEnabled(false);

				getProfile().setPluginsList(makePluginsString(activePlugins_m));

			} else if (cmd.equals("param")) {

				// Uses the first selected active entry; this button is only enabled while the
				// active list has a selection.
				String filename = 
					getPluginPath() +  
					(String)activePlugins_m.elementAt(listActive_m.getSelectedIndex())+
					"."+ EXTENSION_ON;

        pluginParamBox_m.showDialog (
          getFrame()
          , getConfig()
          , filename
        );
			} else if (cmd.equals("path")) {
				
				int ret = fileChooser_m.showDialog(getFrame(), null);
				
        // Only the profile's path is set here; the lists are refreshed when updateState is called.
        if (ret == JFileChooser.APPROVE_OPTION) {
					fileChooser_m.getSelectedFile();
					String path = Filename.cleanPath(fileChooser_m.getSelectedFile().getAbsolutePath());
					getProfile().setPluginPath (path);
				}
			} else {
				// Any other action command is reported as a fatal error.
				ErrorManager.showFatalI18NError("UnexpectedElse");
			}
		}
		/**
		 * Moves the entries at vecInd_m from one model to the other and renames each file, e.g.
		 * indices [1, 3] in ["a","b","c","d"] remove index 1 ("b") and then index 3 - 1 = 2 ("d").
		 */
		private void movePlugins (DefaultListModel from, DefaultListModel to, boolean add) {

			// indices are ascending, each removal shifts the following ones by one
			for (int i = 0; i<vecInd_m.size(); i++) {

				Integer ind  	= (Integer) vecInd_m.elementAt(i);
				String name  	= (String) from.getElementAt(ind.intValue() - i);

				from.remove(ind.intValue() - i);
				activatePlugin (name, add);
				to.addElement(name);
			}

			// Cleared so a later click without a new selection moves nothing.
			vecInd_m.removeAllElements();
		} 
	}
}
