/*
 * Renames the selected profile by copying it under the new name, adding the copy, selecting it and
 * then removing the original. actionPerformed asks for the name and hands it to rename. rename
 * checks, in order: a selection exists, the profile is not standard, the name is not taken in the
 * collection, the name is a legal filename, no file of that name exists in the profile directory,
 * and no file in the halftone directory contains the old path.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.io.ACFile;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

public class RenameAction extends BaseAction
{
	public RenameAction( ProfileSelectionModel model )
	{
		super( model, getMessage( "Rename" ), JLFGR.getToolbarImageIcon( "general", "Copy", 16 ) );
	}

    public String toString()
    {
        return "RenameAction";
    }

    public void actionPerformed(ActionEvent event)
	{
		ProfileModel item = model.getSelectedModel();
        if( item == null ) return;
        String type = ((AbstractProfileModel)item).getClassTitle();
        if( item.isStandard() )
		{
			JOptionPane.showMessageDialog( null, getMessage( "CantRenameStandard" ), 
				getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
			return;
		}
        String profileName = JOptionPane.showInputDialog( null,
            getMessage( "EnterNewName", new String[] { type, item.toString() } ),
            getMessage( "Rename" ), JOptionPane.QUESTION_MESSAGE );
        // A null result means the input box was cancelled; both null and an empty name leave
        // everything as is.
        if( profileName == null || profileName.length() == 0 )
        {
            return;
        }
        rename( profileName );        
	}

	/**
	 * Public and callable without actionPerformed, so it repeats the selection and standard
	 * checks.
	 */
	public void rename( String newName )
	{
		ProfileModel item = model.getSelectedModel();
        if( item == null ) return;
        String type = ((AbstractProfileModel)item).getClassTitle();
        if( item.isStandard() )
		{
			JOptionPane.showMessageDialog( null, getMessage( "CantRenameStandard" ), 
				getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
			return;
		}
        if( model.getModels().containsName( newName ) )
        {
            JOptionPane.showMessageDialog( null, getMessage( "ProfileExists",
                new String[] { type, newName } ), getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
            return;
        }
        if( !ACFile.isFilenameLegal( newName ))
        {
            JOptionPane.showMessageDialog( null, getMessage( "NameIllegal",
                new String[] { newName } ), getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
            return;
        }
        // Checks the disk too, since a file may exist that the collection does not list.
        File newFile = new File( item.getDir() + IACConstants.FSEP + newName );
        if( newFile.exists() )
        {
            JOptionPane.showMessageDialog( null, getMessage( "ProfileExists",
                new String[] { type, newName } ), getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
            return;            
        }
        String dsnOld = item.getDir() + IACConstants.FSEP + item.getName();
        File f = new File( dsnOld );
        // Directory profiles are searched with a trailing separator appended, e.g. "dir/name"
        // becomes "dir/name/".
        if( f.isDirectory() )
        {
            dsnOld += IACConstants.FSEP;
        }
        // check if the profile is in use by a halftone definition
        String halftonedir = ArtCom.getCustomPath() + IACConstants.FSEP + "psfrontend" + IACConstants.FSEP + "halftone";
        File dir = new File( halftonedir );
        File[] files = dir.listFiles();
        // listFiles returns null when the halftone directory is missing, and then the in-use check
        // is skipped.
        if( files != null )
        {
        	for( int i = 0; i < files.length; i++ )
            {
        		boolean rc = ACFile.fileContainsString( files[i], dsnOld );
        		if( rc )
        		{
            		JOptionPane.showMessageDialog( null, getMessage( "CantRenameInUse",
               			new String[] { type, newName } ), getMessage( "Rename" ), JOptionPane.WARNING_MESSAGE );
                		return;        			
        		}
        	}
        }
        // Copy and add come before removal, so an exception in either leaves the original profile
        // in place; errors are shown, not rethrown.
        try
        {
            // copy the current item under the new name
            ProfileModel newModel = item.copy( item.getDir(), newName );

            model.getModels().addModel( newModel );

            // tell the model to change selection
            model.setSelectedModel( newModel );

            model.getModels().removeModel( item );
        } catch( Throwable t )
        {
            ErrorManager.showError( getMessage( "RenameProfileFailed" ), ErrorManager.FATAL_NOEXIT, t );
        }
	}
}
