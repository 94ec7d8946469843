/*
 * Shows a rotation combo box and mirror and negative print check boxes, and item listeners write
 * every change straight into the shared profile. updateState copies the profile's orientation and
 * flags back into the widgets. It enables negative print only while the profile's CTLW value
 * equals ALL_IN_CT. The constructor calls updateState once so the widgets start from the profile.
 */
package de.ralvimex.psfrontend;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * SEPanelRotate displays options and controls for rotating pages.
 *
 * @see PSProfile
 * @version $Revision: 1.4 $
 */
class SEPanelRotate extends PSPanel {

    /** RCS identifier. */
    private static final String rcsID =
         "$Id: SEPanelRotate.java,v 1.4 2010-12-07 16:16:32 user1 Exp $";

    private CheckBoxListener listenerCheckBox_m;

    /**
     * The item order fixes the index mapping used by updateState: 0, 90, 180 and 270 degrees sit
     * at indices 0 to 3.
     */
    private JComboBox cboxRotate_m = new JComboBox(new Object[] {
                    getMessage("Rotate0"), getMessage("Rotate90"),
                    getMessage("Rotate180"), getMessage("Rotate270")});

    private JCheckBox cbMirrorPrint;

    private JCheckBox cbNegativePrint;

    /**
     * Constructs SEPanelRotate with the given {@link PSMediator}.
     */
    public SEPanelRotate(PSMediator mediator) {
        super(mediator);
        cboxRotate_m.addItemListener(new ComboBoxListener());

        JPanel panel = new JPanel();
        panel.add(new JLabel(getMessage("Rotate")));
        panel.add(cboxRotate_m);

        listenerCheckBox_m = new CheckBoxListener();

        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
        cbNegativePrint = new JCheckBox(getMessage("NegativePrint"));
        cbNegativePrint.addItemListener(listenerCheckBox_m);
        north.add(cbNegativePrint);
        cbMirrorPrint = new JCheckBox(getMessage("MirrorPrint"));
        cbMirrorPrint.addItemListener(listenerCheckBox_m);
        north.add(cbMirrorPrint);

        setLayout(new BorderLayout());
        add(north, BorderLayout.NORTH);
        add(panel, BorderLayout.WEST);

        updateState();
    }

    /**
     * Updates the rotation combo box and the check boxes from the profile.
     */
    public void updateState() {
        // Any orientation other than 90, 180 or 270 shows index 0. Changing the selected index
        // fires ComboBoxListener, which writes the matching orientation back to the profile.
        if (getProfile().getOrientation() == PSProfile.ORIENTATION_90) {
            cboxRotate_m.setSelectedIndex(1);
        } else if (getProfile().getOrientation() == PSProfile.ORIENTATION_180) {
            cboxRotate_m.setSelectedIndex(2);
        } else if (getProfile().getOrientation() == PSProfile.ORIENTATION_270) {
            cboxRotate_m.setSelectedIndex(3);
        } else {
            cboxRotate_m.setSelectedIndex(0);
        }
        // setSelected fires CheckBoxListener only when the state actually changes, and the
        // listener then stores the value the profile already holds.
        cbMirrorPrint.setSelected(getProfile().isMirrorPrint());
        cbNegativePrint.setSelected(getProfile().isNegativePrint());

        cbNegativePrint.setEnabled(getProfile().getCTLW() == PSProfile.ALL_IN_CT);
    }

    // inner classes

    class ComboBoxListener implements ItemListener {
        /**
         * Matches the selected text against the localized labels instead of using the index, and
         * anything unmatched is treated as 0 degrees. Swing sends one event for the deselected
         * item and one for the selected item; both read the current selection and write the same
         * orientation.
         */
        public void itemStateChanged(ItemEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            String item =  (String) cb.getSelectedItem();

            if (item.equals(getMessage("Rotate90"))) {
                getProfile().setOrientation(PSProfile.ORIENTATION_90);
            } else if (item.equals(getMessage("Rotate180"))) {
                getProfile().setOrientation(PSProfile.ORIENTATION_180);
            } else if (item.equals(getMessage("Rotate270"))) {
                getProfile().setOrientation(PSProfile.ORIENTATION_270);
            } else {
                getProfile().setOrientation(PSProfile.ORIENTATION_0);
            }
        }
    }

    private class CheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // One listener serves both check boxes, and it tells them apart by the identity of the
            // event source.
            Object cb = e.getItemSelectable();
            boolean set = (e.getStateChange() == ItemEvent.SELECTED);

            if (cb == cbMirrorPrint) {
                getProfile().setMirrorPrint(set);
            } else if (cb == cbNegativePrint) {
                getProfile().setNegativePrint(set);
            }
        }
    }
}
