/*
 * Lets a user pick one of several named configurations from a single-selection list and open the
 * chosen one in a ConfigurationEditor. Callers register each configuration with its rc file name
 * through addConfiguration, which stores the pair under the configuration's name in cfgs_m and
 * appends the name to the list model. When Open is pressed, the selected row's name is looked up
 * in the map to find the pair. The main method registers two configurations whose rc paths are
 * built under ArtCom.getCustomPath() and then shows the frame.
 */
package de.ralvimex.std.gui;

import de.ralvimex.psfrontend.PSConfig;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.Configuration;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Dialog for choosing a configuration
 */
public class ConfigurationChooser
extends ACFrame
implements IACConstants {

    private static final String rcsID = "$Id: ConfigurationChooser.java,v 1.7 2009-02-13 13:40:05 dev Exp $";

    private static final String APPLICATIONNAME = "Configuration Chooser";

    // all messages go through this object
    private static MessageCatalogue msgCat_m = new MessageCatalogue("std.gui", "ConfigurationChooser");

    private JList list_m;
    /**
     * Maps each configuration name to its CfgPair; the keys are the same strings held in
     * listModel_m, so a selected list row resolves to its pair through the name.
     */
    private Hashtable cfgs_m = new Hashtable();
    private DefaultListModel listModel_m = new DefaultListModel();



    /**
     * Builds the list inside a scroll pane, lays out the panel and passes it to initFrame; the
     * list stays empty until addConfiguration is called.
     */
    public ConfigurationChooser() {

        this.list_m = new JList(listModel_m);
        this.list_m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(this.list_m);

        // Create the panel containing the dialog's components.
        JPanel panel = createPanel(scroll);
        initFrame(panel);
        setTitle(APPLICATIONNAME + " - $Revision: 1.7 $");
    }



    /** Creates the <code>JPanel</code> for the dialog
     */
    private JPanel createPanel(JComponent comp) {
        JPanel panelN= new JPanel();
        panelN.setLayout(new BorderLayout());
        panelN.add(new JLabel(getMessage("Configurations")), BorderLayout.WEST);
        JPanel panelC = new JPanel();
        panelC.setLayout(new BoxLayout(panelC, BoxLayout.X_AXIS));
        panelC.setBorder(BorderFactory.createEtchedBorder());
        panelC.add(comp);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BorderLayout(0, 6));

        panel.add(panelN, BorderLayout.NORTH);
        panel.add(panelC, BorderLayout.CENTER);
        // The Open button and the vendor icon sit to the right of the list, and the Close button
        // sits below it.
        panel.add(createButtonsPanel(), BorderLayout.EAST);
        panel.add(createCloseButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }



    /** Returns the close button panel
     */
    private JPanel createCloseButtonPanel() {
        ButtonListener butListener = new ButtonListener();
        JButton butClose = new JButton(getMessage("ButtonClose"));
        butClose.setActionCommand("buttonclose");
        butClose.setToolTipText(getMessage("TT_ButtonClose"));
        butClose.addActionListener(butListener);
        JPanel panel = new JPanel();
        panel.add(butClose);
        return panel;
    }



    /** Returns the button panel
     */
    private JPanel createButtonsPanel() {
        // Each panel creates its own listener, but both dispatch only on the action command, so
        // any instance can handle any button.
        ButtonListener butListener = new ButtonListener();
        JButton butOpen = new JButton(getMessage("ButtonOpen"));
        butOpen.setActionCommand("buttonopen");
        butOpen.setToolTipText(getMessage("TT_ButtonOpen"));
        butOpen.addActionListener(butListener);
        JLabel labArtCom = new JLabel(ArtCom.getVendorImageIcon());
        // The 48-pixel vertical gap keeps the Open button at the top apart from the icon at the
        // bottom.
        JPanel panel = new JPanel(new BorderLayout(0, 48));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(butOpen, BorderLayout.NORTH);
        panel.add(labArtCom, BorderLayout.SOUTH);

        return panel;
    }



    private class ButtonListener
    implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The command is lowercased before comparison, so it is matched against the lowercase
            // constants set on the buttons.
            String cmd = e.getActionCommand().toLowerCase();
            if (cmd.equals("buttonclose")) {
                // Close ends the whole JVM, not just this frame.
                System.exit(0);
            } else if (cmd.equals("buttonopen")) {
                int index = list_m.getSelectedIndex();
                // With nothing selected the index is -1 and the user is asked to choose; the upper
                // bound is checked against the map's size, not the list's.
                if (index >= 0 && index < cfgs_m.size()) {
                    String name = (String)listModel_m.elementAt(index);
                    CfgPair pair = (CfgPair)cfgs_m.get(name);
                    // Constructs the editor from the pair's configuration and rc file name, and
                    // the chooser stays open.
                    ConfigurationEditor ce = new ConfigurationEditor(pair.cfg, pair.rcFilename);
                } else {
                    JOptionPane.showMessageDialog(ConfigurationChooser.this,
                    ConfigurationChooser.this.getMessage("ChooseCfg"));
                }
            }
        }
    }



    /** Returns the message-text from the messagecatalogue
     *
     * @param key (name of the message)
     * @return String (text of the message)
     */
    private String getMessage(String key) {
        return msgCat_m.getMessage(key);
    }


    private class CfgPair {

        Configuration cfg;
        String rcFilename;

        public CfgPair(Configuration cfg, String rcFilename) {
            this.cfg = cfg;
            this.rcFilename = rcFilename;
        }
    }


    /** Adds new Configuration
     */
    public void addConfiguration(Configuration cfg, String rcFilename) {
         // If a name is added twice, the map entry is replaced while the list gains a second row
         // with that name.
         cfgs_m.put(cfg.getName(), new CfgPair(cfg, rcFilename));
         listModel_m.addElement(cfg.getName());
    }


    /** Remove Configuration
     */
    public void removeConfiguration(Configuration cfg) {
        cfgs_m.remove(cfg.getName());
        // Only the first row equal to the name is removed.
        listModel_m.removeElement(cfg.getName());

    }


    /** Show the dialog
     */
    public void showDialog() {
        setVisible(true);
    }



    public static void main(String[] args) {

        try {

            String rc = null;
            ConfigurationChooser cc = new ConfigurationChooser();
            // The first rc path lies in a psfrontend subfolder, joined with FSEP, while the second
            // sits directly under the custom path.
            rc = ArtCom.getCustomPath() + "psfrontend" + FSEP + "PSFrontend.rc";
            cc.addConfiguration(new PSConfig(), rc);
            rc = ArtCom.getCustomPath() + "PDFLibConfig.rc";
            cc.addConfiguration(new PDFLibConfig(), rc);
            cc.showDialog();
        } catch (RuntimeException e) {
                // Any runtime exception during setup is reported with its class name and message,
                // using ErrorManager's FATAL_EXIT mode.
                ErrorManager.showError(e.getClass().getName() + ": " + e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }
    }
}
