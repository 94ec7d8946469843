/*
 * Builds and shows the main Swing window of a PDF inspection tool and loads at most one start file
 * into it. main hands the instance and the arguments to BeanCLParser, gets back the file names,
 * and calls doIt. doIt creates one IMediator bound to the frame and passes it to every view, so
 * the views share it. It then lays the views out as two tab sets in a horizontal split pane, sizes
 * and centers the frame, and gives the mediator a document before the frame becomes visible. The
 * two panel flags take effect only if they are set before doIt runs.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.pdf.PDF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class PDFInquisitor
{

    private PDF _pdf;
    private JFrame _frame = new JFrame();
    public static String VERSION = "PDFInquisitor $Revision: 1.27 $";
    private boolean noGObjectPanel = false;
    private boolean noContentViewPanel = false;

    public PDFInquisitor()
    {
    }

    /**
     * files holds the names returned by the command-line parser; only its first element is read.
     */
    public void doIt(Vector files)
    {
        ACSwingUtilities.useArtComLookAndFeel();
        JMenuBar menu = new JMenuBar();
        _frame.setJMenuBar(menu);

        mediator = new IMediator(_frame);
        // No reference to the FileHandler is kept here; the mediator is the only thing it is
        // given.
        new FileHandler(mediator);
        editor = new ContentEditor(mediator);
        pagelist = new PageList(mediator);
        doctreeview = new DocumentTreeView(mediator);
        pagetreeview = new PageTreeView(mediator);
        spotcolorinfo = new SpotColorInfo(mediator);
        objeditor = new ObjectEditor(mediator);
        hexview = new HexDumpView(mediator);
        helpwindow = new Help(mediator);

        JTabbedPane doctabs = new JTabbedPane(SwingConstants.TOP);
        JTabbedPane pagetabs = new JTabbedPane(SwingConstants.TOP);

        // The reflective panels are added before the fixed views, so when present each becomes the
        // first tab of its pane.
        if (!noContentViewPanel)
           addJava2Panel(pagetabs, mediator, "de.ralvimex.std.pdf.inquisitor.ContentView");
        if (!noGObjectPanel)
           addJava2Panel(doctabs, mediator, "de.ralvimex.std.pdf.inquisitor.GObjectTreeView");
        pagetabs.add(editor.getTitle(), editor);
        pagetabs.add(spotcolorinfo.getTitle(), spotcolorinfo);
        pagetabs.add(pagetreeview.getTitle(), pagetreeview);
        pagetabs.add(objeditor.getTitle(), objeditor);
        pagetabs.add(hexview.getTitle(), hexview);

        doctabs.add(pagelist.getTitle(), pagelist);
        doctabs.add(doctreeview.getTitle(), doctreeview);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.setLeftComponent(doctabs);
        split.setRightComponent(pagetabs);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(split, BorderLayout.CENTER);

        Container contentPane = _frame.getContentPane();
        contentPane.setLayout(new GridLayout(1, 1));
        contentPane.add(panel);

        // Closing the window goes through the mediator's exit rather than being handled by the
        // frame itself.
        _frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                mediator.exit(0);
            }
        });

        // pack runs first so the components are realized; the size set below then overrides the
        // packed size.
        _frame.pack();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice screenDevice = ge.getDefaultScreenDevice();
        GraphicsConfiguration[] configurations = screenDevice.getConfigurations();
        // The bounds of the default screen's first configuration give the screen size.
        Rectangle bounds = configurations[0].getBounds();
        Dimension scSize = new Dimension(bounds.width, bounds.height);
        // golden ratio for frame height and divider position
        _frame.setSize(scSize.width - 50, (int) ((scSize.width - 50) / 1.61803));
        // Based on the full screen width, not the frame width: 1920 * 0.38196 = 733.36 gives a
        // divider at 733.
        split.setDividerLocation((int) (scSize.width * 0.38196));
        _frame.setTitle("PDFInquisitor - $Id: PDFInquisitor.java,v 1.27 2009-02-13 13:40:05 hz Exp $");
        ACSwingUtilities.center(_frame);
        String startFile;
        if (files.size() > 0)
        {
            startFile = (String)files.elementAt(0);
            // Any failure while opening the start file is reported as a warning, and an empty PDF
            // is set instead, so the mediator always holds a document.
            try {
            PDF startPDF = new PDF(startFile);
            // An encrypted file is only flagged to the user; it is still handed to the mediator.
            if (startPDF.getEncryptDictionary() != null)
            {
                JOptionPane.showMessageDialog(_frame, new String[] {"This file has security features set", "String and Stream Objects may not", "be displayed correctly"}, "Encrypted PDF Warning", JOptionPane.INFORMATION_MESSAGE);
            }
            mediator.setPdf(startPDF);
            } catch (Exception e) {
            			 ErrorManager.showError("could not load file: " + startFile, ErrorManager.WARNING, e);
				 mediator.setPdf(new PDF());
			   }
        }
        else
        {
            mediator.setPdf(new PDF());
        }
        // The splash screen closes only after a document is set, just before the frame is shown.
        mediator.closeSplashScreen();
        _frame.setVisible(true);

    }
	
	  /** 
	   * check java version, if version of VM is >= 1.4, add given Java 2 panel. The panel
	   * class is loaded by reflection, only after the VM version has been checked.
	   */
	  private void addJava2Panel(JTabbedPane container, IMediator mediator, String panelName) 
	  {
		// The version property is compared with "1.4" as a string, character by character.
		if (System.getProperty("java.version").compareTo("1.4") >= 0 ) 
		{
		  try 
			{
			  Class cvClass = Class.forName(panelName);
				Constructor[] constructorArray = cvClass.getConstructors();
				
				for (int i = 0; i < constructorArray.length; i++)
				{
				  Class[] parameterTypes = constructorArray[i].getParameterTypes(); 
					String IMEDIATOR = ("class de.ralvimex.std.pdf.inquisitor.IMediator");
				    
					// A constructor is matched by comparing the text of its sole parameter's
					// Class.toString() with the IMediator class name; the first public match is
					// used.
					if ((parameterTypes.length == 1) && 
					    (parameterTypes[0].toString().equals(IMEDIATOR))) {
					  // The instance must implement IPanel; a failed cast, a missing class or a
					  // constructor error all land in the catch, and the panel is simply left out.
					  IPanel cv = (IPanel) constructorArray[i].newInstance(new Object[] {mediator});
				      container.add(cv.getTitle(), cv);
					  System.err.println("Yes; you are master of the inquisition!");
					  break;
				  }
				}
		  } catch(Exception e) {
		      System.err.println (panelName + " not available: " + e);
		      e.printStackTrace();
			}
		}
	  } 

    // views shown in the main window
    private IMediator mediator;
    private ContentEditor editor;
    private PageList pagelist;
    private SpotColorInfo spotcolorinfo;
    /**
     * Declared as TreeView, so both tree views are handled through their common type.
     */
    private TreeView doctreeview;
    private TreeView pagetreeview;
    private ObjectEditor objeditor;
    private HexDumpView hexview;
    /**
     * Holds the Help dialog created in doIt.
     */
    private JDialog helpwindow = null;


    public void setNoGObjectPanel(boolean noGObjectPanel)
    {
        this.noGObjectPanel = noGObjectPanel;
    }

    public void setNoContentViewPanel(boolean noContentViewPanel)
    {
        this.noContentViewPanel = noContentViewPanel;
    }

    public boolean getNoGObjectPanel()
    {
        return noGObjectPanel;
    }

    public boolean getNoContentViewPanel()
    {
        return noContentViewPanel;
    }

    public static void main(String[] args)
    {
        PDFInquisitor instance = new PDFInquisitor();
        Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);
        // Rejects more than one file name with FATAL_EXIT before any window is built.
        if (files.size() > 1)
        {
            ErrorManager.showError("Please give no more than one file", ErrorManager.FATAL_EXIT);
        }

        try
        {
            // Any Throwable escaping window construction, including errors, is reported as fatal.
            instance.doIt(files);
        }
        catch (Throwable t)
        {
            ErrorManager.showError("PDFInquisitor failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }
}
