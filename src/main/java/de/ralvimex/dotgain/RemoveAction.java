/*
 * Deletes the selected profile after a chain of guards. It does nothing without a selection,
 * refuses standard profiles and refuses profiles whose usedBy names a halftone. Otherwise it asks
 * for confirmation and removes the model from the selection model's collection.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.gui.JLFGR;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RemoveAction extends BaseAction
{
    public RemoveAction( ProfileSelectionModel model )
	{
		super( model, getMessage( "Remove" ), JLFGR.getToolbarImageIcon( "general", "Delete", 16 ) );
	}

    public String toString()
    {
        return "RemoveAction";
    }

    public void actionPerformed(ActionEvent event)
	{
		ProfileModel item = model.getSelectedModel();
        if( item == null ) return;
        // The class title fills the messages, e.g. "{type} {name} is used by {halftone}".
        String type = ((AbstractProfileModel)item).getClassTitle();
        if( item.isStandard() )
		{
			JOptionPane.showMessageDialog( null, getMessage( "CantRemoveStandard" ), 
				getMessage( "Remove" ), JOptionPane.WARNING_MESSAGE );
			return;
		}
		String halftone = item.usedBy(); 
		// A null or empty usedBy means no halftone references the profile.
		if( halftone != null && !halftone.equals( "" ) )
		{
			JOptionPane.showMessageDialog( null,
				getMessage( "UsedBy", new String[] { type, item.toString(), halftone } ),
				getMessage( "Remove" ), JOptionPane.WARNING_MESSAGE );			
			return;
		}
		int ret = JOptionPane.showConfirmDialog( null,
			getMessage( "ConfirmDelete", new String[] { type, item.toString() } ),
			getMessage( "Remove" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Only OK deletes; Cancel or closing the confirm box leaves the profile untouched.
		if( ret == JOptionPane.OK_OPTION )
		{
			model.getModels().removeModel( item );
		}
	}
}
