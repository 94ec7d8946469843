/*
 * Shows a modal picker over a list of profile models and returns the one chosen, or null. Typing
 * in the text field narrows the list to models whose toString starts with the typed text. The OK
 * button, a double-click or Enter in the field each store a model in the shared result field and
 * hide the dialog. Cancel stores null. showDialog builds a fresh dialog on each call and blocks on
 * setVisible(true) until a listener hides it, then returns result.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ProfileSelectionDialog extends JDialog
{
	private static final long serialVersionUID = 8731621745790322009L;

	/**
	 * Written by the listeners built in showDialog and read once the modal dialog has been hidden;
	 * it stays null if the window is closed without a button.
	 */
	public AbstractProfileModel result = null;
    
    private static final MessageCatalogue msgCat = new MessageCatalogue( "de.ralvimex.dotgain", "DotGain" );
    
    public ProfileSelectionDialog(Frame owner, String title, boolean modal) throws HeadlessException
    {
        super(owner, title, modal);
    }

    static public AbstractProfileModel showDialog(List profileModels)
    {
        // Final copy so the key listener can filter from the full input list each time, not from
        // what the list shows now.
        final List models = profileModels;
                
        final ProfileSelectionDialog dialog = new ProfileSelectionDialog( null, msgCat.getMessage( "ProfileSelectionDialog.title" ), true );
        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout( new BorderLayout() );
        
        final JTextField text = new JTextField( 50 );
        // Starts with every model; the key listener replaces the data with filtered copies.
        final JList list = new JList( profileModels.toArray() );        
        list.setCellRenderer( new ProfileListCellRenderer() );
        list.setBackground( Color.LIGHT_GRAY );
        
        final JPanel okayCancel = new JPanel();
        final ACButtonOkay okay = new ACButtonOkay();
        okay.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // With no selection, OK falls back to the first entry currently shown, e.g. after
                // typing "A" it takes the first model starting with "A".
                if( list.getSelectedValue() != null )
                {
                    dialog.result = (AbstractProfileModel) list.getSelectedValue();
                }
                else
                {
                    dialog.result = (AbstractProfileModel) list.getModel().getElementAt( 0 );
                }
                dialog.setVisible( false );
            }            
        } );
        final ACButtonCancel cancel = new ACButtonCancel();
        cancel.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dialog.result = null;
                dialog.setVisible( false );
            }            
        } );
        text.addKeyListener( new KeyAdapter() {
            public void keyReleased(KeyEvent e)
            {
                // Runs on key release, so the field already holds the new character. Filtering
                // from the full list means deleting characters widens the list again.
                List subList = subList( models, text.getText() );
                list.setListData( subList.toArray() );
                // Disabling OK when nothing matches also blocks the Enter handler, which checks
                // okay.isEnabled().
                okay.setEnabled( subList.size() != 0 );
            }
        } );
        list.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent e )
            {
                // The first click of a double-click already set the selection; the dialog only
                // closes if something is actually selected.
                if( e.getClickCount() == 2 )
                {
                    dialog.result = (AbstractProfileModel) list.getSelectedValue();
                    if( dialog.result != null )
                    {
                        dialog.setVisible( false );
                    }
                }
            }
        } );
        text.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
                // Enter ignores the selection and takes the first shown entry; the enabled check
                // ensures the filtered list is not empty.
                if( okay.isEnabled() )
                {
                    dialog.result = (AbstractProfileModel) list.getModel().getElementAt( 0 );
                    dialog.setVisible( false );
                }
            }
        } );
        okayCancel.add( okay );
        okayCancel.add( cancel );
        
        contentPane.add( text, BorderLayout.NORTH );
        contentPane.add( new JScrollPane( list ), BorderLayout.CENTER );
        contentPane.add( okayCancel, BorderLayout.SOUTH );
        
        dialog.pack();
        
        ACSwingUtilities.center( dialog );
        // Blocks here because the dialog is modal, until OK, Cancel, double-click, Enter or the
        // window close hides it.
        dialog.setVisible( true );
        return dialog.result;
    }

    /**
     * Case-sensitive prefix match on toString that keeps the input order; an empty filter keeps
     * every model.
     */
    private static List subList(List profileModels, String textStart)
    {
        final List result = new LinkedList(); 
        for( Iterator iterator = profileModels.iterator(); iterator.hasNext(); )
        {
            AbstractProfileModel model = (AbstractProfileModel) iterator.next();
            if( model.toString().startsWith( textStart ) )
            {
                result.add( model );
            }
        }        
        return result;
    }
}
