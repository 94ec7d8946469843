/*
 * Starts a stand-alone window for editing plate profiles: a frame holding a ProfileManagerPanel
 * for the plate profile group of SingleColorHalftoneModel, plus a quit button. A single instance
 * is created lazily by getInstance, both from main and from callers that use it as a
 * ProfileModelEditor through selectModel. Quitting by button or by closing the window cancels
 * pending edits and asks ApplicationThreadManager to end the thread that created the window. It
 * also clears the instance, so a later getInstance builds a new one. Message lookups try the
 * psfrontend catalogue before the artripx one.
 */
package de.ralvimex.artripx.curvemanager;

import de.ralvimex.dotgain.PlateProfileGroup;
import de.ralvimex.dotgain.ProfileManagerPanel;
import de.ralvimex.dotgain.ProfileModel;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Main for use this profile manager only
 *
 */
public class CurveManager implements ProfileModelEditor
{
    private static MessageCatalogue artRipXMessages = new MessageCatalogue("de.ralvimex.artripx");
    private static MessageCatalogue psFrontendMessages = new MessageCatalogue("de.ralvimex.psfrontend");
    
	private JFrame frame;
    private Thread applicationThread;
    private ProfileManagerPanel profileManagerPanel;
    
    private CurveManager() 
        throws Exception
    {
        // Library, look and feel and the error dialog device are set up before the buttons and the
        // profile panel are created, so those components are built with them in place.
        LibArtCom.getInstance();
        ACSwingUtilities.useArtComLookAndFeel();
		frame = new JFrame();
		ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
		
        // The thread running the constructor, that is the caller of getInstance, is the one later
        // passed to ApplicationThreadManager.exit.
        applicationThread = Thread.currentThread();
        ApplicationThreadManager.start();
        ApplicationThreadManager.registerWindow(frame);

        PlateProfileGroup plateProfileGroup = SingleColorHalftoneModel.getPlateProfileGroup();
        
        frame.getContentPane().setLayout(new BorderLayout());
        
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        JButton butQuit = new JButton(ArtCom.getImageIcon("Close24.gif"));
        butQuit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Quit path; it does the same three steps as windowClosing below.
                profileManagerPanel.cancelEditing();
                ApplicationThreadManager.exit(applicationThread, 0);
                theInstance = null;
            }
        });
        north.add(butQuit);
        frame.getContentPane().add(north, BorderLayout.NORTH);
        
        profileManagerPanel = new ProfileManagerPanel(plateProfileGroup);
        frame.getContentPane().add(profileManagerPanel, BorderLayout.CENTER);
        
        frame.setTitle(getMessage("ArtRipX.CurveManager"));
        frame.setIconImage(ArtCom.getImageIcon("ArtRipX.gif").getImage());

        frame.pack();
        frame.setResizable(true);
        // Closing does nothing by itself, so closing the window takes the same path as the quit
        // button through the listener below.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                profileManagerPanel.cancelEditing();
                ApplicationThreadManager.exit(applicationThread, 0);
                theInstance = null;
            }
        });
        ACSwingUtilities.center(frame);
        frame.setVisible(true);
    }
    
    public static String getMessage(String key)
    {
        // The sentinel default marks a key missing from the frontend catalogue; only then is the
        // artripx catalogue asked, so a key present only there returns its artripx text.
        String message = psFrontendMessages.getMessage(key, "##NotFound");
        if(message.equals("##NotFound"))
        {
            message = artRipXMessages.getMessage(key);
        }
        return message;
    }
    
    public static String getMessage(String key, Object[] args)
    {
        // Here the fallback is taken when the frontend result equals the key itself.
        String message = psFrontendMessages.getMessage(key, args);
        if(message.equals(key))
        {
            message = artRipXMessages.getMessage(key, args);
        }
        return message;
    }
    
    private static CurveManager theInstance;
    
    public static CurveManager getInstance()
    {
        // Lazy creation; if the constructor throws, the error is shown with FATAL_EXIT and
        // theInstance stays null.
        if(theInstance == null)
        {
        	try
    		{
    			theInstance = new CurveManager();
    		}
        	catch (Exception e)
    		{
    			ErrorManager.showError("CurveManager failed:"+e.getMessage(), ErrorManager.FATAL_EXIT, e);
    		}
        }
        return theInstance;
    }
    
    public static void main(String[] args)
    {
        // Error output is configured from the command line arguments before the window is built.
        PDFAppErrorDisplayDevice.initErrorManager(args, "CurveManager");
		
        CurveManager instance = getInstance();
        instance.frame.toFront();
    }

    public void selectModel(ProfileModel model)
    {
        // Shows the given model in the panel and raises the frame above other windows.
        profileManagerPanel.selectModel(model);
        frame.toFront();
    }
}
