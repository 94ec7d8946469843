package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.filechooser.DirectoryFilter;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 *  Panel which handle the font resources.
 */
public class PanelFontSets
    extends ARXPanel
    implements ActionListener {

    /**
     *  Base14 Name.
     */
    private final static PSName BASE14 = new PSName("Base14");

    /**
     *  List which present font resources.
     */
    private JList fontSetList;

    /**
     *  List model for the font resources.
     */
    private DefaultListModel listModel = new DefaultListModel();

    /**
     *  Check box for Base 14.
     */
    private JCheckBox baseFonts = new JCheckBox(
            ARXPanel.getMessage("ArtRipX.baseFonts"));

    /**
     *  Button for deleting font set.
     */
    private ACButton deleteFontSet;

    /**
     *  Button for adding font set.
     */
    private ACButton addFontSet;

    /**
     *  Constructor of class PanelFontSets.
     * @param  pTopLevelPanel  mediator which coordinate all ui for that way.
     */
    public PanelFontSets(final ARXMediator pTopLevelPanel) {
        // The parameter value is a PSArray. It may hold the name Base14, which is shown as the
        // check box, and directory paths as PSStrings, which are shown in the list.
        super(pTopLevelPanel,
            pTopLevelPanel.getRipParameterDict().getParameter("FontSets"));

        baseFonts.addActionListener(this);
        deleteFontSet = new ACButton(ARXPanel.getMessage(
                    "ArtRipX.deleteFontSet"),
                JLFGR.getToolbarImageIcon("general", "Delete", 24));
        deleteFontSet.addActionListener(this);

        addFontSet = new ACButton(ARXPanel.getMessage("ArtRipX.addFontSet"),
                JLFGR.getToolbarImageIcon("general", "Open", 24));
        addFontSet.addActionListener(this);

        fontSetList = new JList(listModel);
        fontSetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontSetList.setCellRenderer(new FontSetRenderer());

        setLayout(new BorderLayout());
        add(baseFonts, BorderLayout.NORTH);
        add(new JScrollPane(fontSetList), BorderLayout.CENTER);
        final JPanel buttons = new JPanel();
        buttons.add(addFontSet);
        buttons.add(deleteFontSet);
        add(buttons, BorderLayout.SOUTH);

        // This fills the check box and list from the current parameter value. Without it the panel
        // would start empty.
        update(ripParameter, null);
    }

    /**
     *  Is called if the user clickes a button.
     * @param  e  an event
     */
    public void actionPerformed(final ActionEvent e) {
        // Every event, including a check box toggle or a cancelled dialog, ends in rebuilding the
        // parameter from the UI at the end of this method.
        if (e.getSource().equals(addFontSet)) {
            final JFileChooser fs = new JFileChooser(ArtCom.getProjectsPath());
            fs.setFileFilter(new DirectoryFilter());
            fs.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            final int result = fs.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {

                final PSString fontSetPath = new PSString(
                        fs.getSelectedFile().getAbsolutePath());
                // Paths are not checked against the list, so choosing the same directory twice
                // adds it twice.
                listModel.addElement(fontSetPath);
            }
        } else {
            if (e.getSource().equals(deleteFontSet)
                     && (fontSetList.getSelectedValue() != null)) {
                // removeElement drops only the first equal entry.
                listModel.removeElement(fontSetList.getSelectedValue());
            }
        }

        // The parameter is written without asking the mediator, unlike the other panels' commit
        // paths.
        ripParameter.setValue(getParameterValue());
    }

    /**
     *  Updates the UI without special treatments.
     * @param  o     object containing the data structure
     * @param  arg   initiator of the update method call
     */
    public void update(final Observable o, final Object arg) {
        // Unlike the other panels, the mediator is informed before the widgets are refreshed here.
        super.update(o, arg);
        // The parameter value must be a PSArray, otherwise this cast fails.
        setParameterValue((PSArray) ripParameter.getValue());
    }

    /**
     *  Gets the values of the UI to assemble the parameter.
     * @return    The parameter value
     */
    private PSArray getParameterValue() {
        // The array is built with Base14 first (when checked), followed by the list entries in
        // display order.
        final PSArray result = new PSArray();
        if (baseFonts.isSelected()) {
            result.add(BASE14);
        }
        for (int i = 0; i < listModel.getSize(); i++) {
            result.add((PSObject) listModel.getElementAt(i));
        }

        return result;
    }

    /**
     *  Sets the UI from the parameter.
     * @param  pParameterValue  The paramater Value.
     */
    private void setParameterValue(final PSArray pParameterValue) {
        boolean pBase14 = false;
        final PSArray pValue = pParameterValue;
        // The list is rebuilt from scratch. Names other than Base14 and items that are neither
        // PSName nor PSString are dropped from the UI, and are lost on the next write.
        listModel.removeAllElements();

        for (int i = 0; i < pValue.length(); i++) {
            final PSObject item = pValue.get(i);

            if (item instanceof PSName) {
                if (((PSName) item).equals(BASE14)) {
                    pBase14 = true;
                }
            } else {
                if (item instanceof PSString) {
                    listModel.addElement(item);
                }
            }
        }

        baseFonts.setSelected(pBase14);
        if (listModel.size() != 0) {
            // The first entry is preselected, so the delete button acts on something without a
            // click.
            fontSetList.setSelectedIndex(0);
        }
        // Delete is disabled only when the list is empty.
        deleteFontSet.setEnabled(listModel.size() != 0);
    }

    /**
     *  ListCellRenderer.
     */
    public class FontSetRenderer
            implements ListCellRenderer {

        /**
         *  Label which represent the font set.
         */
        private JLabel label = new JLabel();

        /**
         *  Returns a label with the name of the font set directory.
         * @param  list         list to paint font sets
         * @param  value        font set path (PSString)
         * @param  index       index of cell to paint
         * @param  isSelected   specifies if row is selected
         * @param  cellHasFocus specifies if cell has focus
         * @return              a component which displays the font set
         */
        public Component getListCellRendererComponent(
                final JList list, final Object value, final int index,
                final boolean isSelected,
                final boolean cellHasFocus) {
            // List entries are always PSStrings holding absolute paths. Only the last path element
            // is shown, so two directories with the same name look identical.
            final PSString fontSet = (PSString) value;
            final String name = new File(fontSet.getString()).getName();
            label.setText(name);
            // A single label instance is reused for every cell, so all of its properties must be
            // set on each call.
            label.setOpaque(true);
            label.setBackground(isSelected ? list.getSelectionBackground()
                     : list.getBackground());
            label.setForeground(isSelected ? list.getSelectionForeground()
                     : list.getForeground());
            return label;
        }

    }
}
