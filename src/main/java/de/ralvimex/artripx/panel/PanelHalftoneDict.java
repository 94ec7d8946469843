package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.artripx.HalftoneComboBox;
import de.ralvimex.artripx.HalftoneParameter;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

/**
 *  Panel which lets the user choose a halftone.
 *
 */
public class PanelHalftoneDict extends ARXPanel {

    /** Model used by the HalftoneComboBox. */
    private HalftoneProfilesModel halftoneProfilesModel;
    /** Combo Box listing the halftones. */
    private HalftoneComboBox halftoneComboBox;

    /**
     * Creates new panel.
     *
     * @param  pTopLevelPanel Top level panel of the UI.
     * @param  pJawsParameter Halftone parameter.
     */
    public PanelHalftoneDict(final ARXMediator pTopLevelPanel,
            final HalftoneParameter pJawsParameter) {
        super(pTopLevelPanel, pJawsParameter);
        // The combo box works on the profiles model of the halftone parameter, not on a separate
        // list.
        halftoneProfilesModel = pJawsParameter.getHalftoneProfilesModel();
        halftoneComboBox = new HalftoneComboBox(halftoneProfilesModel);
        add(halftoneComboBox);
        halftoneComboBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final String name = halftoneComboBox.
                                         getSelectedHalftoneName();
                    // The selected halftone name is stored as the parameter's alias value, not its
                    // plain value.
                    setNewValue(name);
                }
            });
        update(ripParameter, null);
    }

    /**
     * A new combination for selecting a halftone profile part of the halftone dict
     * is selected.
     *
     * @param  halftoneName a String Object which specifies the name of the halftone
     */
    private void setNewValue(final String halftoneName) {
        // The mediator sees the same PSString that would be stored, as the proposed new value.
        if (mediator.checkValueChange(this, new PSString(halftoneName))) {
            ripParameter.setAliasValue(new PSString(halftoneName));
        } else {
            // On a veto, the current alias is written back instead of the rejected name.
            ripParameter.setAliasValue(ripParameter.getAliasValue());
        }
    }

    /**
     * Update halftoneComboBox to correct PSString value
     * from ripParameter.getAliasValue(), call super to fire changes.
     *
     * @param  o   Event to observe.
     * @param  arg Additional argument.
     */
    public void update(final Observable o, final Object arg) {
        // The alias value must be a PSString, otherwise this cast fails.
        final PSString value = (PSString) ripParameter.getAliasValue();
        halftoneComboBox.setSelectedHalftoneName(value.getString());
        super.update(o, arg);
    }

    /**
     * Return the name of the selected halftone from the combo box.
     *
     * @return Name of selected halftone.
     */
    public String getSelectedHalftoneManager() {
        // This returns an empty string while the combo box has not been created yet.
        return halftoneComboBox == null ? "" :
                    halftoneComboBox.getSelectedHalftoneName();
    }


}
