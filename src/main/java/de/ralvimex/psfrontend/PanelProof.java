/*
 * Swing panel that runs a proof for the configured input file and shows its text output, a tree of
 * proof information and scaled preview images. It registers itself with the mediator's shared
 * proof thread, which then reports progress through setProofStarted, setOutputText, setStatusText,
 * setPSDictionary, setImageName and setProofFinished. Preview file names pile up in vecImage_m,
 * and imageNo_m indexes the current one. The navigation buttons change imageNo_m, clamp it in
 * checkImageNoAndButtons and select the image's tree node, and the tree selection listener then
 * puts the matching component in the right-hand pane. reset clears this state and deletes the
 * preview files when a proof starts or the input file changes.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.psfrontend.proof.CellRenderer;
import de.ralvimex.psfrontend.proof.Info;
import de.ralvimex.psfrontend.proof.PreviewImageInfo;
import de.ralvimex.psfrontend.proof.ProofModel;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DoubleTextField;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.ps.AbstractInfoDictWrap;
import de.ralvimex.std.ps.JawsPreviewImage;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
	This panel displays proof info or preview images.
*/
class PanelProof 
extends      PSPanel
implements   ProofTarget
{
	private static final String rcsID = "$Id: PanelProof.java,v 1.55 2017-02-21 13:25:46 jdoe Exp $";

	private static final Color STATUSCOLOR					= ( Color ) UIManager.get( "TextField.color" );
	private static final Color ERRORCOLOR						= Color.red;
	/**
	 * Largest size of a preview shown inside the panel; it goes to ProofModel and to getImage, and
	 * larger images are shrunk to fit it.
	 */
	private static final int MAX_IMAGE_WIDTH				= 351;
	private static final int MAX_IMAGE_HEIGHT				= 351;
	private static final Dimension MAXIMAGEDIMENSION		= new Dimension( MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT );

	/**
	 * InfoScrollPane reports this size as both its minimum and preferred size, so the right side
	 * of the split pane asks for 370 x 370.
	 */
	private static final int MAX_PANEL_WIDTH				= 370;
	private static final int MAX_PANEL_HEIGHT				= 370;
	private static final Dimension INFOPANELDIMENSION		= new Dimension( MAX_PANEL_WIDTH, MAX_PANEL_HEIGHT );

	private static final String ERROR_ICON					= "errorexp.gif";
	private static final String START_ICON					= "proof.gif";

	/**
	 * Initial value of resolution_m and of the resolution field; getResolution returns it until
	 * the field loses focus holding another value.
	 */
	private static final double DEFAULT_RESOLUTION			= 30.48;
	private static final int DEFAULT_MAXIMAGES				= 100;

	private static final JLabel EMPTY_LABEL 				= new JLabel();
	/**
	 * Shown by displayInfoComponent whenever it is given a null component.
	 */
	private final JLabel NOINFO_LABEL 						= new JLabel( getMessage( "NoInfo" ) );
	/**
	 * Shown in place of a preview when the selected image node's info has no file name.
	 */
	private final JLabel NOIMAGE_LABEL 						= new JLabel( getMessage( "NoImage" ) );

	/**
	 * One listener serves every toolbar button and the preview checkbox, and it branches on the
	 * action command string.
	 */
	private final ButtonListener listenerButton_m = new ButtonListener();	// listener to buttons
	private JButton butStart_m;
	private JButton butStop_m;
	private JButton butFirst_m;
	private JButton butPrev_m;
	private JButton butNext_m;
	private JButton butLast_m;
	private JButton butGoto_m;
	private JButton butBig_m;
	private JButton butRefresh_m;

	private JTextField tfStatus_m;
	private JTextArea proofOutput_m;

	private DoubleTextField tfResolution_m;
	
	/**
	 * Scale of the selected preview as reported by its PreviewImageInfo, or 1.0 when the node has
	 * no file; the Big button is enabled only when this is at most 0.98.
	 */
	private double imageScale_m;

	private JTree tree_m;
	private MyTreeSelectionListener myTreeSelectionListener_m;
	private JScrollPane scrollPaneInfo_m;
	
	private double resolution_m = DEFAULT_RESOLUTION;

	/**
	 * Preview file names in the order they arrive, so a name's position is its image number; the
	 * files on disk are deleted by reset and cleanUp.
	 */
	private Vector vecImage_m = new Vector();
	/**
	 * Index into vecImage_m of the current image; checkImageNoAndButtons clamps it to 0..size-1.
	 */
	private int imageNo_m = 0;
	/**
	 * Input file the current proof state belongs to; updateState compares it with the configured
	 * file to detect a change.
	 */
	private String oldFilename_m = getFilename();
	private ProofThread proofThread_m;
	private ProofModel proofModel_m;

	private int sepNo_m;
	/**
	 * Page number given to the next separation image: the logical page count from the last
	 * dictionary plus one, or, for composite files, the number of images received so far.
	 */
	private int pageNo_m;
	/**
	 * Separation name from the last dictionary, attached to the next separation image.
	 */
	private String sepName_m;

	/**
	 * Becomes true once a preview node has been selected; from then on every new image rechecks
	 * the navigation buttons so they follow the growing list.
	 */
	private boolean alreadySelectImage_m;
	/**
	 * Becomes true after the root has been expanded, whether by setImageName or by the user, so
	 * the automatic expansion happens at most once per reset.
	 */
	private boolean firstAutoExpand_m;
	
	private static Component infoComponentHeader_m = null;
	
	private JSplitPane split_m;
	private JCheckBox cboxWithPreviewImages_m;
	private JLabel labDPI_m;
	
	/** constructor */
	public PanelProof( PSMediator mediator )
	{
		super( mediator );
		// Registers this panel on the proof thread the mediator owns, so proof callbacks can
		// arrive from then on.
		proofThread_m = mediator_m.getProofThread();
		proofThread_m.addProofListener( this );
		proofOutput_m = new JTextArea( 15, 40 );
		proofOutput_m.setEditable( false );
		proofOutput_m.setLineWrap ( false );

		// The model must exist before createPanel runs, because createTree builds the JTree on the
		// model's tree model, and proofOutput_m must exist for the info scroll pane.
		proofModel_m = new ProofModel( Filename.getName( getFilename() ), MAXIMAGEDIMENSION );
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		add( createPanel() );
	}

	/**
	 * Resets the panel and stops any running proof when the configured input file differs from
	 * oldFilename_m, then copies the profile's preview-image setting into the checkbox and enables
	 * the resolution field and its label to match.
	 */
	public void updateState()
	{
		String fn = getFilename();

		if( !oldFilename_m.equals( fn ) )
		{	// filename was changed! => reset proof info
			oldFilename_m = fn;
			reset( true );
		}
		
		cboxWithPreviewImages_m.setSelected( getProfile().isProofWithPreviewImages() );
		tfResolution_m.setEnabled( getProfile().isProofWithPreviewImages() );
		labDPI_m.setEnabled( getProfile().isProofWithPreviewImages() );
	}
	
	/**
		Removes the preview files.
	*/
	public void cleanUp()
	{
		// Deletes the preview files on disk but leaves their names in vecImage_m.
		removePreviewFiles( vecImage_m );
	}

	/*
		private methods
	*/
	
	private JPanel createPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout( new BorderLayout( 0, 5 ) );
		panel.add( createInfoPanel(), BorderLayout.CENTER );
		panel.add( createStatusPanel(), BorderLayout.SOUTH );
		return panel;
	}

	private JPanel createButtonPanel()
	{
		// Start and Refresh are enabled from the outset; createButton leaves every other button
		// disabled until proof or image state turns it on.
		butStart_m = createButton( "greenLampOn.gif", "TT_Start", "start" );
		butStart_m.setEnabled( true );
		butStop_m = createButton( "stoptiny.gif", "TT_Stop", "stop" );

		butFirst_m = createButton( "rwfirst.gif", "TT_First", "first" );
		butPrev_m  = createButton( "rw.gif", "TT_Prev", "prev" );
		butNext_m  = createButton( "fw.gif", "TT_Next", "next" );
		butLast_m  = createButton( "fwlast.gif", "TT_Last", "last" );
		butGoto_m  = createButton( "goto.gif", "TT_Goto", "goto" );

		butBig_m  = createButton( "reduce.gif", "TT_Big", "big" );
		butRefresh_m  = createButton( "refresh.gif", "TT_Refresh", "refresh" );
		butRefresh_m.setEnabled( true );

		JToolBar toolBar = new JToolBar( SwingUtilities.VERTICAL );
		toolBar.setFloatable( false );
		toolBar.add( butStart_m );
		toolBar.add( butStop_m );
		toolBar.addSeparator();
		toolBar.add( butFirst_m );
		toolBar.add( butPrev_m );
		toolBar.add( butNext_m );
		toolBar.add( butLast_m );
		toolBar.add( butGoto_m );
		toolBar.add( butBig_m );
		toolBar.add( butRefresh_m );
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		panel.add( toolBar );

		return panel;
	}

	/**
	 * Builds an icon button whose action command is dispatched by ButtonListener and whose tooltip
	 * is a localized message key; it starts disabled.
	 */
	private JButton createButton( String icon, String tip, String cmd )
	{
		JButton button = new JButton( ArtCom.getImageIcon( icon ) );
		button.setActionCommand( cmd );
		button.addActionListener( listenerButton_m );
		button.setToolTipText( getMessage( tip ) );
		button.setEnabled( false );
		return button;
	}

	private JPanel createStatusPanel()
	{
		JLabel labStatus = new JLabel( getMessage( "LabelStatus" ) );
		tfStatus_m = new JTextField( "", 25 );
		tfStatus_m.setEditable( false );
		tfStatus_m.setBorder( null );
		
		JPanel panStatus = new JPanel();
		panStatus.add( labStatus );
		panStatus.add( tfStatus_m );

		JPanel panel = new JPanel();
		panel.setLayout( new BorderLayout() );
		panel.setBorder( BorderFactory.createLoweredBevelBorder() );
		panel.add( panStatus, BorderLayout.WEST );
		return panel;
	}

	private JPanel createInfoPanel()
	{
	  final int TREEWIDTH = 200;
	  final Dimension TREEDIMENSION 
	  		= new Dimension( TREEWIDTH, MAX_PANEL_HEIGHT );
		 
		tree_m = createTree();
		JScrollPane scrollPaneTree = new JScrollPane( tree_m );
		scrollPaneTree.setPreferredSize( TREEDIMENSION );
		
		// InfoScrollPane pins its size, so resetting the divider gives the info side 370 x 370
		// again.
		scrollPaneInfo_m = new InfoScrollPane( proofOutput_m, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		split_m = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, false );
		split_m.setLeftComponent( scrollPaneTree );
		split_m.setRightComponent( scrollPaneInfo_m );

		cboxWithPreviewImages_m = new JCheckBox( getMessage( "WithPreviewImages" ) );
		cboxWithPreviewImages_m.addActionListener( listenerButton_m );
		cboxWithPreviewImages_m.setActionCommand( "WithPreviewImages" );
		
		tfResolution_m = new DoubleTextField( DEFAULT_RESOLUTION, 6 );
		// resolution_m is read back only when the field loses focus, not on each keystroke.
		tfResolution_m.addFocusListener( new TextFieldFocusListener() );
		tfResolution_m.setToolTipText( getMessage( "TT_Resolution" ) );
		
		labDPI_m = new JLabel( "dpi" );
		
		JPanel panPI = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		panPI.add( cboxWithPreviewImages_m );
		panPI.add( tfResolution_m );
		panPI.add( labDPI_m );

		JPanel panInfo = new JPanel( new BorderLayout() );
		panInfo.add( split_m, BorderLayout.CENTER );
		panInfo.add( createButtonPanel(), BorderLayout.EAST );

		JPanel panel = new JPanel( new BorderLayout( 0, 6 ) );
		panel.add( panPI, BorderLayout.NORTH );
		panel.add( panInfo, BorderLayout.CENTER );

		JPanel p = new JPanel();
		p.setLayout( new BoxLayout( p, BoxLayout.X_AXIS ) );
		p.add( panel );
		return p;
	}

	private JTree createTree() 
	{
		myTreeSelectionListener_m = new MyTreeSelectionListener();

		// The tree shares ProofModel's tree model, so nodes added by proofModel_m.update and the
		// add*Image calls appear in the tree directly.
		JTree tree = new JTree( proofModel_m.getTreeModel() );
		tree.addTreeSelectionListener( myTreeSelectionListener_m );
		tree.addTreeExpansionListener( new MyTreeExpansionListener() );

		tree.setShowsRootHandles( true );
		// Single selection makes each event carry one path, which is all the selection listener
		// reads.
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		tree.putClientProperty( "JTree.lineStyle", "Angled" );

		tree.setCellRenderer( new CellRenderer() );
		
		return tree;
	}

	/*
		inner classes
	*/
	
	class ButtonListener implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			String cmd = e.getActionCommand();
      		if( cmd.equals( "start" ) )
      		{	
        		onStart();
      		}
      		else
	  		if( cmd.equals( "stop" ) )
      		{ 
      	  		proofThread_m.stop();
      		}
      		else
	  		if( cmd.equals( "next" ) )
      		{
        		// The index is clamped before selectTreePathOfImage uses it, because that method
        		// indexes vecImage_m directly; with 5 images at index 4, "next" gives 5, which is
        		// clamped back to 4, and Next and Last are disabled.
        		++imageNo_m;
	    		checkImageNoAndButtons();
	    		selectTreePathOfImage( imageNo_m );
      		}
	  		else
      		if( cmd.equals( "last" ) )
      		{
        		imageNo_m = vecImage_m.size() - 1;
	    		checkImageNoAndButtons();
	    		selectTreePathOfImage( imageNo_m );
      		}
	  		else
      		if( cmd.equals( "prev" ) )
      		{
        		--imageNo_m;
	    		checkImageNoAndButtons();
        		selectTreePathOfImage( imageNo_m );
      		}
	  		else
      		if( cmd.equals( "first" ) )
      		{
        		imageNo_m = 0;
	    		checkImageNoAndButtons();
        		selectTreePathOfImage( imageNo_m );
      		}
      		else
	  		if( cmd.equals( "goto" ) )
      		{ 
        		onGoto();
      		}
      		else
	  		if( cmd.equals( "big" ) )
      		{
        		onBig();
      		}
      		else
	  		if( cmd.equals( "refresh" ) )
      		{
        		// Puts the split pane divider back where the preferred sizes of the tree and the
        		// info pane place it.
        		split_m.resetToPreferredSizes();
        		revalidate();
        		repaint();
      		}
      		else
			if( cmd.equals( "WithPreviewImages" ) )
            {
            	// The checkbox writes the setting straight into the profile, and updateState later
            	// reads it back from there.
            	getProfile().setProofWithPreviewImages( cboxWithPreviewImages_m.isSelected() );
    			tfResolution_m.setEnabled( cboxWithPreviewImages_m.isSelected() );
    			labDPI_m.setEnabled( cboxWithPreviewImages_m.isSelected() );
            }
      		else
      		{
        		ErrorManager.showFatalI18NError( "UnexpectedElse" );
      		}
		}

		/**
		 * When the input file is valid, it records the file as oldFilename_m so the next
		 * updateState does not reset the new proof, requests garbage collection, then shows a
		 * notice in the demo version or otherwise asks the mediator to start a proof at the
		 * current resolution.
		 */
		private void onStart()
		{
      		if( isFileValid( PanelProof.this.getFilename() ) )
      		{
       			oldFilename_m = PanelProof.this.getFilename();
       			traceln( "Calling System.gc" );
       			System.gc();
      			if( config_m.isDemoVersion() )
      			{
       				JOptionPane.showMessageDialog( getFrame(),
				       												    getMessage( "NoProofInDemoVersion" ) );
      			}
      			else
      			{
      			  mediator_m.startNewProof( getResolution() );
      			}
      		}
		}

		/**
		 * Rejects an empty, missing or unreadable input file with a message dialog and returns
		 * false.
		 */
		private boolean isFileValid( String filename )
		{
			File file = new File( filename );
			if(    ( filename == null ) 
        		|| ( filename.length() == 0 )
        		|| !file.exists() 
        		|| !file.canRead() 
        	)
        	{
          		String msg = getMessage( "PleaseChooseFile" );
          		JOptionPane.showMessageDialog( getFrame(), msg );
          		return false;
        	}
        	return true;
		}
	    
	    /**
	     * Asks for a 1-based image number and converts it to a clamped index. With 10 images, "25"
	     * becomes 24 and is clamped to 9, and "0" becomes -1 and is clamped to 0. Cancel or input
	     * that is not a number leaves the index at 0 from the first line, so the first image is
	     * shown.
	     */
	    private void onGoto()
	    {
      		imageNo_m = 0;
      		String no = JOptionPane.showInputDialog( getFrame(),
			                                         getMessage( "InputPageNo", 
			                                         				new Object[]{ new Integer( 1 ), new Integer( vecImage_m.size() ) } ) );
			try
			{
			  	if( no != null )
			  	{
			  	  	imageNo_m = ( new Integer( no ) ).intValue() - 1;
					imageNo_m = Math.min( Math.max( imageNo_m, 0 ), vecImage_m.size() - 1 );
			  	}
 	  		}
 	  		catch( Exception e )
 	  		{
 	  		}
	  		checkImageNoAndButtons();
	  		selectTreePathOfImage( imageNo_m );
    	}

		private void onBig()
		{
	  		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      		GraphicsDevice gd = ge.getDefaultScreenDevice();
      		DisplayMode dm = gd.getDisplayMode();
      		Dimension dim = new Dimension();
      		dim.width = dm.getWidth();
      		dim.height = dm.getHeight();
		
      		// Caps the enlarged preview at 80% of the screen; on a 1920 x 1080 display that is
      		// 1536 x 864.
      		int maxWidth = ( int )( ( double )dim.width - ( double )dim.width * 0.2 );
      		int maxHeight = ( int )( ( double )dim.height - ( double )dim.height * 0.2 );
		
			try
			{
				String name = ( String ) vecImage_m.elementAt( imageNo_m );
        		Image image = PanelProof.this.getImage( name, maxWidth, maxHeight );
        		JLabel lab = new JLabel( new ImageIcon( image ) );
        		PreviewDialog dialog = new PreviewDialog( lab );
        		dialog.showDialog();
			}
			catch( ArrayIndexOutOfBoundsException e )
			{
			}
		}

		/**
		 * Dialog showing the enlarged preview; it is closed only by its OK button, because the
		 * window's close action is set to do nothing.
		 */
		class PreviewDialog extends JDialog
		{
			public PreviewDialog( Component comp )
			{
	  			JButton button = new JButton( "OK" );
	  			button.addActionListener( new DialogButtonListener() );
	  			button.setAlignmentX( Component.CENTER_ALIGNMENT );
	  			JPanel panBut = new JPanel();
	  			panBut.setLayout( new BoxLayout( panBut, BoxLayout.Y_AXIS ) );
	  			panBut.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	  			panBut.add( Box.createHorizontalGlue() );
	  			panBut.add( button );
	  			panBut.add( Box.createHorizontalGlue() );
	  			JPanel panel = new JPanel( new BorderLayout() );
	  			panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	  			panel.add( comp, BorderLayout.CENTER );
	  			panel.add( panBut, BorderLayout.SOUTH );

	  			getContentPane().add( panel, BorderLayout.CENTER );
	  			pack();
	  			setResizable( true );
	  			setDefaultCloseOperation( DO_NOTHING_ON_CLOSE  );

      			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      			GraphicsDevice gd = ge.getDefaultScreenDevice();
      			DisplayMode dm = gd.getDisplayMode();
      			Dimension screenSize = new Dimension();
      			screenSize.width = dm.getWidth();
      			screenSize.height = dm.getHeight();
      			Dimension size = getSize();
      			// Halving both sizes and subtracting centers the dialog; a 1920 x 1080 screen and
      			// an 800 x 600 dialog give x = 960 - 400 = 560 and y = 540 - 300 = 240.
      			screenSize.height /= 2;
      			screenSize.width /= 2;
      			size.height /= 2;
      			size.width /= 2;
      			// center the dialog on the screen
      			int x = screenSize.width - size.width;
      			int y = screenSize.height - size.height;
      			setLocation( x, y );
			}
	  
			public void showDialog()
			{
				setVisible( true );
			}

			class DialogButtonListener implements ActionListener
            {
	      		public void actionPerformed( ActionEvent e )
		  		{
		    		dispose();
		  		}
			}
		}
	}

	class MyTreeSelectionListener 
	implements TreeSelectionListener 
	{
		private DefaultMutableTreeNode[] tn;

		/**
		 * Selecting any node whose label is not the localized "Picture" text disables the image
		 * buttons. The root alone shows the proof text output; other nodes show the model's
		 * component for the path. A preview node with a file sets imageNo_m to its index, records
		 * its scale and re-enables navigation through checkImageNoAndButtons, which also turns an
		 * index of -1 for an unknown file into 0.
		 */
		public void valueChanged( TreeSelectionEvent e ) 
		{
	  		Component comp = null;
	  		TreePath tp = e.getPath();
	  		Object[] ao = tp.getPath();
	  		tn = new DefaultMutableTreeNode[ ao.length ];
	  		for( int i = 0; i < ao.length; i++ )
	  		{
	    		tn[i] = ( DefaultMutableTreeNode ) ao[i];
	  		}
	  		String node = ( String ) tn[tn.length - 1].getUserObject();
	  		if( ( node != null ) && !node.equals( getMessage( "Picture" ) ) )
	  		{
	      		enableImageButtons( false );
	  		}
	  		
	  		if( tp.getPathCount() == 1 )
	  		{
	  			comp = proofOutput_m;
	  		}
	  		else
	  		{
		  		comp = proofModel_m.getInfoComponent( tp );
		  		Info info = proofModel_m.getInfo( tp );
				if( info instanceof PreviewImageInfo )
				{
		    		String filename = ( ( PreviewImageInfo ) info ).getFilename();
		    		if( filename != null )
		    		{
		      			imageNo_m = getImageNo( filename );
		      			traceln( "display image No: " + imageNo_m );
		      			imageScale_m = ( ( PreviewImageInfo ) info ).getScale();
		      			checkImageNoAndButtons();
			      		alreadySelectImage_m = true;
		    		}
		    		else
		    		{
			      		comp = NOIMAGE_LABEL;
			      		imageScale_m = 1.0;
		    		}
				}
	  		}
	  		displayInfoComponent( comp );
		}
	}

	class MyTreeExpansionListener implements TreeExpansionListener
	{
		public void treeCollapsed( TreeExpansionEvent event )
		{
		}

		public void treeExpanded( TreeExpansionEvent event )
		{
			// Any expansion counts, including one made by the user, so setImageName will not
			// expand the root again.
			firstAutoExpand_m = true;
		}
	}

	public class TextFieldFocusListener
    implements FocusListener
	{
	  	public void focusGained( FocusEvent e )
	  	{
	    }

	  	/**
	  	 * Copies the parsed value into resolution_m only when the event comes from the resolution
	  	 * field.
	  	 */
	  	public void focusLost( FocusEvent e )
	  	{
	  		DoubleTextField tf = ( DoubleTextField ) e.getSource();
			if( tf == tfResolution_m )
			{
				resolution_m = tfResolution_m.getValue();
			}
	  	}
	}

	/**
	 * Selecting the tree path makes the selection listener show the image; when the model has no
	 * path for the file, the image is displayed directly instead.
	 */
	private void selectTreePathOfImage( int imageNo )
	{
		String filename = ( String ) vecImage_m.elementAt( imageNo );
		TreePath tp = proofModel_m.getTreePathOfImage( filename );
		if( tp != null )
		{
	  		tree_m.setSelectionPath( tp );
	  		tree_m.scrollPathToVisible( tp );
		}
		else
		{
	  		displayImage( imageNo );
		}
	}

	private void selectTreePathOfPage( int pageNo )
	{
		TreePath tp = proofModel_m.getTreePathOfPage( pageNo );
		if( tp != null )
		{
	  		tree_m.setSelectionPath( tp );
	  		tree_m.scrollPathToVisible( tp );
		}
	}

	private boolean isTreeExpanded()
	{
		// Row 0 is the root node.
		return tree_m.isExpanded( 0 );
	}

	/**
	 * Sends the current selection to the selection listener again, so the right pane shows data
	 * from the latest model update.
	 */
	private void updateSelectedComponent()
	{
		traceln( "updateSelectedComponent" );
		TreePath tp = tree_m.getSelectionPath();
		if( tp != null )
		{
	  		myTreeSelectionListener_m.valueChanged( new TreeSelectionEvent( this, tp, true, tp, tp ) );
		}
	}

	/**
	 * Enables all four navigation buttons and then disables some, clamping imageNo_m at the same
	 * time. The cases are tested in order: one image or none, then past the end, then at or before
	 * the start. With 3 images and index 0, only First and Prev are disabled; with an index of -1
	 * and 2 or more images, the third case sets it to 0.
	 */
	private void checkImageNoAndButtons()
	{
		butFirst_m.setEnabled( true );
		butPrev_m.setEnabled( true );
		butNext_m.setEnabled( true );
		butLast_m.setEnabled( true );
		
		if( vecImage_m.size() <= 1 )
		{
			butFirst_m.setEnabled( false );
			butPrev_m.setEnabled( false );
			butNext_m.setEnabled( false );
			butLast_m.setEnabled( false );
			imageNo_m = 0;
		}
  		else if( imageNo_m >= ( vecImage_m.size() - 1 ) )
	  	{
			butNext_m.setEnabled( false );
			butLast_m.setEnabled( false );
			imageNo_m = vecImage_m.size() - 1;
  		}
  		else if( imageNo_m <= 0 )
  		{
			butPrev_m.setEnabled( false );
			butFirst_m.setEnabled( false );
			imageNo_m = 0;
  		}
		
  		// Big requires at least one image and a preview that was shrunk to below 98% in the panel;
  		// Goto requires more than one image.
  		butBig_m.setEnabled( vecImage_m.size() > 0 && imageScale_m <= 0.98 );
		butGoto_m.setEnabled( vecImage_m.size() > 1 );
	}

	private void enableImageButtons( boolean enable )
	{
		butFirst_m.setEnabled( enable );
		butPrev_m.setEnabled( enable );
		butNext_m.setEnabled( enable );
		butLast_m.setEnabled( enable );
		butBig_m.setEnabled( enable );
		butGoto_m.setEnabled( enable );
	}

	private void enableStartButton( boolean enable )
	{
		// Start and Stop are always in opposite states.
		butStart_m.setEnabled( enable );
		butStop_m.setEnabled( !enable );
	}

	/**
	 * Shows image n in the info pane without changing the tree selection.
	 */
	private void displayImage( int n )
	{
		String name = ( String ) vecImage_m.elementAt( n );
		traceln( "display (" + n + "," + Filename.getName( name ) + ")" );
		Component comp = getImageOfNumber( n );
		displayInfoComponent( comp );
	}
	
  	/**
  	 * Loads image n at panel size. If loading fails or n is out of range it falls back to the
  	 * start icon, and it returns null only when that icon cannot be loaded either.
  	 */
  	private Component getImageOfNumber( int n )
  	{
  		String name	= null;
  		Image image	= null;

    	try
    	{
    		name = ( String ) vecImage_m.elementAt( n );
      		traceln( "getImageOfNumber(" + n + "," + Filename.getName( name ) + ")" );
      		image = getImage( name, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT );
    	}
    	catch( ArrayIndexOutOfBoundsException e )
    	{
    		traceln( "getImageOfNumber: array index out of bounds" );
    	}

    	if( image == null )
    	{
      		image = ArtCom.getImageIcon( START_ICON ).getImage();
			if( image == null )
			{
				ErrorManager.showError( getMessage( "DisplayPreview" ), ErrorManager.FATAL_NOEXIT );    
	    	}
			traceln( "getImageOfNumber: cannot create start icon" );
    	}

    	if( image != null )
    	{
      		return new JLabel( new ImageIcon( image ) );
    	}
    
		traceln( "getImageOfNumber: image is null" );
    	return null;
  	}

  	private Image getImage( String name, int maxWidth, int maxHeight )
  	{
  		Image image				= null;

    	try
    	{
    		JawsPreviewImage preImg = new JawsPreviewImage( name );
    		double width			= preImg.getWidth();
    		double height			= preImg.getHeight();
    		// The image is only ever shrunk, keeping its aspect ratio; a 702 x 468 image fitted
    		// into 351 x 351 gets scales 0.5 and 0.75, takes 0.5 and becomes 351 x 234, while
    		// smaller images keep their own size.
    		double scaleW			= maxWidth / width;
    		double scaleH			= maxHeight / height;
    		double scale			= Math.min( scaleW, scaleH );
      		if( scale < 1 )
      		{
				width *= scale;
				height *= scale;
      		}
      		traceln( "getImage: " + Filename.getName( name ) + ", WxH: " +
					preImg.getWidth() + " x " + preImg.getHeight() + ", scaled: WxH " + width + " x " + height );
      		image = preImg.getImage( ( int ) width, ( int ) height );
    	}
    	catch( Exception e )
    	{
      		traceln( "getImage: cannot create preview image" );
    	}
    	return image;
  	}
  	
  	/**
  	 * Linear search that returns the first index whose name equals filename, or -1 when there is
  	 * none.
  	 */
  	private int getImageNo( String filename )
	{
    	for( int i = 0; i < vecImage_m.size(); i++ )
    	{
      		String n = ( String ) vecImage_m.elementAt( i );
      		if( n.equals( filename ) )
      		{
				return i;
      		}
    	}
    	return -1;
	}

	private void displayInfoComponent( Component comp )
	{
  		if( comp == null )
  		{
    		comp = NOINFO_LABEL;
  		}
  		scrollPaneInfo_m.setViewportView( comp );
  		revalidate();
  		repaint();
	}

	private void reset( boolean stopProof )
	{
    	// The files are deleted before the vector is cleared, because the deletion needs the
    	// names.
    	removePreviewFiles( vecImage_m );
    	vecImage_m.removeAllElements();
    	proofOutput_m.setText( "" );
    	scrollPaneInfo_m.setViewportView( proofOutput_m );
    	split_m.resetToPreferredSizes();
    	tfStatus_m.setText( "" );
    	enableStartButton( true );
    	enableImageButtons( false );
    	alreadySelectImage_m = false;
    	firstAutoExpand_m = false;
    	imageNo_m = 0;
    	pageNo_m = 1;
    	sepName_m = "UnknownSeparationName";
    	// Selecting row 0 shows the root in the info pane before the model is cleared and renamed
    	// after the current input file.
    	tree_m.setSelectionRow( 0 );
    	proofModel_m.clear();
    	proofModel_m.setRootName( Filename.getName( getFilename() ) );
    	proofModel_m.setMaxImageDimension( MAXIMAGEDIMENSION );
    	proofModel_m.setMaxImages( getConfig().getProofMaxImages() );
      	// setProofStarted passes false, since a proof is just beginning; a change of input file
      	// passes true to stop the proof that is running.
      	if( stopProof )
      	{
			proofThread_m.stop();
      	}
	}

	/**
	 * Tries every name and deletes only existing regular files; any failed deletion or exception
	 * produces a single error message after the loop.
	 */
	private void removePreviewFiles( Vector vec )
	{
	  	boolean error = false;
	  	try
	  	{
	    	for( int i = 0; i < vec.size(); i++ )
	    	{
	      		String name = ( String )( vec.elementAt( i ) );
	      		File f = new File( name );
				if( f.isFile() && !f.delete() )
				{
		  			error = true;
				}
	    	}
	  	}
	  	catch( Exception e )
	  	{
	    	error = true;
	  	}
	  	if( error )
	  	{
	    	ErrorManager.showError( getMessage( "RemovePreview" ), ErrorManager.FATAL_NOEXIT );
	  	}
	}

	private String getFilename()
	{
		// Read from the configuration on every call, so a changed input file is seen at the next
		// updateState.
		return getConfig().getInputFile();
	}

	// output lines starting with ESC [ (terminal control sequences) are not shown
	private static final String escapeSequence = new String( new byte[]{ 0x1B, 0x5B } ); 
	public void setOutputText( String text, boolean error )
	{
		if( error )
		{
			// The foreground applies to the whole text area, so the flag of the latest call colors
			// all of the text shown.
			proofOutput_m.setForeground( ERRORCOLOR );
		}
		else
		{
			proofOutput_m.setForeground( STATUSCOLOR );
		}
		// Every accepted line is appended followed by a newline.
		if( !text.startsWith( escapeSequence ) )
		{
			proofOutput_m.append( text );
			proofOutput_m.append( "\n" );
		}
	}

	public void setStatusText( String text, boolean error )
	{
		if( error )
		{
			tfStatus_m.setForeground( ERRORCOLOR );
		}
		else
		{
			tfStatus_m.setForeground( STATUSCOLOR );
		}
		tfStatus_m.setText( text );
	}

	/**
	 * Called for each new preview file. It appends the name, expands the root once, rechecks the
	 * buttons once an image has been selected, and adds the image to the model. For a composite
	 * file the page number is the image count, so the third image goes on page 3; otherwise the
	 * page and separation from the last dictionary are used.
	 */
	public void setImageName( String filename )
	{
		vecImage_m.addElement( filename );
		if( !firstAutoExpand_m && !isTreeExpanded() )
		{
	  		tree_m.expandRow( 0 );
		  	firstAutoExpand_m = true;
		}
		if( alreadySelectImage_m )
		{
		    checkImageNoAndButtons();
		}
		
		if( !proofModel_m.isCompositeFile() )
		{
			proofModel_m.addSeparationImage( pageNo_m, sepName_m, filename );
		}
		else
		{
			pageNo_m = vecImage_m.size();
			proofModel_m.addCompositeImage( pageNo_m, filename );
		}
	}

	public void setPSDictionary( PSDict dict )
	{
    	try
    	{
      		// The next images belong to the page after the counted logical pages; a count of 2
      		// sets pageNo_m to 3.
      		pageNo_m = getNumberOfLogicalPages( dict ) + 1;
      		sepName_m = getSeparationName( dict );
      		proofModel_m.update( pageNo_m, dict );
      		updateSelectedComponent();
    	}
    	catch( Exception e )
    	{
      		e.printStackTrace();
       		ErrorManager.showError( e.getMessage(), ErrorManager.FATAL_NOEXIT );
    	}
	}

	/**
	 * Reads the separation name only from a separation info dictionary, accepting either a PSName
	 * or a PSString value; otherwise it returns "UnknownSeparationName".
	 */
	private String getSeparationName( PSDict dict )
	{ 
    	String sepName = "UnknownSeparationName";
		if( dict != null )
		{
			if( dict.containsKey( AbstractInfoDictWrap.ACSEPARATIONINFODICTTYPE ) )
			{
	  			PSObject obj = dict.get( AbstractInfoDictWrap.SEPNAME );
	  			if( obj instanceof PSName )
	  			{
		    		PSName name = ( PSName ) obj;
		    		if( name != null )
		    		{
		    			sepName = name.getName();
		    		}
	  			}
	  			if( obj instanceof PSString )
	  			{
		    		PSString str = ( PSString ) obj;
		    		if( str != null )
		    		{
		    			sepName = str.getString();
		    		}
	  			}
			}
		}
		return sepName;
	}

    private int getNumberOfLogicalPages( PSDict dict )
    {
    	// The default is pageNo_m - 1 with a floor of 0, so without page info the caller's +1
    	// gives back the same page; pageNo_m 4 yields 3, and the caller sets 4 again.
    	int pn = Math.max( 0, pageNo_m - 1 );
      	if( dict != null )
      	{
			if( dict.containsKey( AbstractInfoDictWrap.ACINFODICTTYPE ) )
			{
	  			// A value that is not a PSInt throws ClassCastException here, which
	  			// setPSDictionary catches and reports.
	  			PSInt psInt = ( PSInt ) dict.get( AbstractInfoDictWrap.NUMBEROFLOGICALPAGES );
	  			if( psInt != null )
	  			{
		    		pn = psInt.intValue();
	  			}
			}
      	}
      	return pn;
    }

	public void setProofFinished()
	{
    	enableStartButton( true );
	}

	public void setProofStarted()
	{
    	// Records the file before resetting, so updateState does not see a change and stop this
    	// proof; reset(false) leaves the proof thread running, and then Start is disabled and Stop
    	// enabled.
    	oldFilename_m = getFilename();
    	reset( false );
    	enableStartButton( false );
	}
	
	public double getResolution()
	{
		return resolution_m;
	}
	
	/**
	 * Scroll pane for the info view whose minimum and preferred sizes are both fixed at
	 * INFOPANELDIMENSION, whatever its contents.
	 */
	class InfoScrollPane extends JScrollPane
	{
		public InfoScrollPane()
		{
	  		super();
		}

		public InfoScrollPane( Component view )
		{
	  		super( view );
		}

		public InfoScrollPane( Component view, int vsbPolicy, int hsbPolicy )
		{
	  		super( view, vsbPolicy, hsbPolicy );
		}

		public InfoScrollPane( int vsbPolicy, int hsbPolicy )
		{
			super( vsbPolicy, hsbPolicy );
		}

		public Dimension getMinimumSize()
		{
	  		return INFOPANELDIMENSION;
		}

		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}
	}

}
