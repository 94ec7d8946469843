/*
 * Builds a Swing browser for the object tree of one PDF file. show() parses the file into _pdf and
 * wraps the Info, Encrypt and Catalog entries (plus, optionally, an array of every numbered
 * object) in a synthetic root dictionary shown in the first list column. Selecting an entry in
 * column n resolves that child and fills column n+1 through showList, clearing every column
 * further right. The last selected object is kept in _theObject, and the toolbar buttons act on
 * it: stream bytes can be shown as text or as a token listing, and any object can be written to a
 * file. show() must run before any list is filled, because showList resolves objects through _pdf.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.ScannerException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.interpreter.PDFStreamTokenizer;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <B>PDFInfoList: <I>Some simple utility to show info from the PDf file.</I></B>
 */

public
class PDFInfoList
{
	/**
	 * Number of list columns created up front; showList appends a further column whenever a
	 * selection in the last one needs a row beyond the existing ones.
	 */
	private	static	final		int		ROWS						= 8;
	/**
	 * Upper bound on the characters placed in the text dialogs; longer text is cut to this length
	 * and a warning is appended.
	 */
	private	static	final		int		MAX_BUFFER_LENGTH			= 32767;
	/**
	 * Key under which the root dictionary holds the reference to the array of all objects when
	 * xref display is on.
	 */
	private	static	final		String	KEY_XREF					= "_xref_";
	/**
	 * Pseudo key added to a cloned stream dictionary so that the list offers one entry standing
	 * for the stream data itself; selecting it enables the show buttons.
	 */
	private	static	final		String	KEY_STREAM					= "_Stream_";
	private	static	final		String	KEY_DICT					= "Dictionary";
	private	static	final		String	KEY_FILTER					= "Filter";
	private	static	final		String	FLATEDECODE					= "FlateDecode";
	private	static	final		String	TITLE						= "[PDFInfoList - $Revision: 1.33 $]";

	//	FIELDS
	private			PDF								_pdf;
	private	final	JFrame							_frame				= new JFrame();
	private	final	JPanel							_panelList			= new JPanel();
	private	final	JLabel							_status				= new JLabel();
	private			JScrollPane						_scrollPane			= new JScrollPane();

	//	Toolbar
	private	final	JToolBar						_toolBar			= new JToolBar();
	private	final	JButton							_butShow			= new JButton();		//	show stream
	private	final	JButton							_butShowPS			= new JButton();		//	show stream buffer as PostScript
	private	final	JButton							_butDump			= new JButton();		//	dump buffer to file
	private	final	JButton							_butXref			= new JButton();

	/**
	 * Parallel vectors: index i holds column i's list and the scroll pane around it, and showList
	 * always adds to both together.
	 */
	private	final	Vector							_vecLists			= new Vector();			//	my JList's
	private	final	Vector							_vecScroll			= new Vector();
	private	final	TheListSelectionListener		_listListener		= new TheListSelectionListener();
	private	final	ButtonListener					_butListener		= new ButtonListener();

	/**
	 * Pads array indices to five digits (7 becomes "00007"), so the string sort in
	 * MyDefaultListModel keeps numeric order for indices 0 to 99999.
	 */
	private	final	DecimalFormat					_numFormat			= new DecimalFormat("00000");
	/**
	 * Last selected object; the dump button writes it, and the show buttons cast it to PDFStream.
	 */
	private			PDFObject						_theObject			= (PDFObject) null;
	private			boolean							_showXRef			= false;


	//	CONSTRUCTOR
	public
	PDFInfoList()
	{
	}

	public
	PDFInfoList(final String filename)	throws PDFException, IOException
	{
		// Displays the file at once, so xref display is always off through this constructor.
		show(filename);
	}

	public 
	void show(final	String	filename)	throws	PDFException,	IOException
	{
		trace("");
		trace("starting, please wait ...");

		_pdf		= new PDF(filename);

		// Synthetic root that is not part of the file; it lets the first column show the
		// document-level dictionaries side by side.
		final	PDFDictionary	dict	= new PDFDictionary();
		dict.put(new PDFName("Info"),		_pdf.getInfoDictionary());

		try
		{
			final	PDFDictionary	cdict	= _pdf.getEncryptDictionary();
			if (cdict != null)
				dict.put(new PDFName("Encrypt"),	cdict);	
		}
		catch (Exception ex)
		{
			// Any failure while reading the encryption dictionary is shown as a placeholder name,
			// so the rest of the tree is still displayed.
			dict.put(new PDFName("Encrypt"),	new PDFName("- ??? -"));		
		}

		dict.put(new PDFName("Catalog"),	_pdf.getCatalog());
		// setShowXRef must be called before show for the xref entry to appear.
		if (isShowXRef())
		{
			trace("adding reference table ...");
			dict.put(new PDFName(KEY_XREF), getXRef(_pdf));
		}

		//	fill the UI ..
		_frame.setTitle(TITLE + "  " + filename);
		createUI(dict);

		trace("complete.");	
	}

	private	static
	PDFReference getXRef(final PDF pdf)	throws	PDFException
	{
		final	PDFArray	array	= new PDFArray();
		// Loops up to and including the highest object number, so array index i is object number
		// i. The add runs on every pass despite its indentation, and a missing object becomes
		// PDFNull so later indices do not shift. The array is handed back as a new reference, so
		// the root entry resolves like any other reference.
		for (int i = 0; i <= pdf.getMaxObjectNumber(); i++)
		{
			PDFObject	obj	= pdf.getObject(i);
			if (obj == null)
				obj		= PDFNull.PDFNULL;
				array.add(obj);
		}
	
		return pdf.createNewReference(array);
	}


	private
	void createUI(final PDFDictionary dict)
	{
		// One row with any number of equally wide columns, one per list.
		_panelList.setLayout(new GridLayout(1,0));
		// The outer pane only scrolls sideways; each column scrolls vertically on its own.
		_scrollPane 		= new JScrollPane(_panelList,	JScrollPane.VERTICAL_SCROLLBAR_NEVER
			,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		JButton butClose = new JButton("Close");
		butClose.addActionListener(
			new ActionListener()
			{
				public	void actionPerformed(ActionEvent e)
				{
					// Close ends the whole JVM, not just this frame.
					System.exit(0);
				}
			}
		);
		final	JPanel	panelButton = new JPanel();
		panelButton.add(Box.createHorizontalGlue());
		panelButton.add(butClose);
		panelButton.add(Box.createHorizontalGlue());

		final	JPanel	panelStatus = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelStatus.add(new JLabel("Selected Type: "));
		panelStatus.add(_status);

		//	init button toolbar
		initToolBar(_toolBar);
		JPanel	panelToolBar = new JPanel();
		panelToolBar.add(_toolBar);

		//	create top panel
		final	JPanel	panelTop = new JPanel(new GridLayout(1,0));
		panelTop.add(panelStatus);
		panelTop.add(panelToolBar);
		
		final	JPanel	panel = new JPanel();
		panel.setLayout(new BorderLayout(6,6));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		panel.add(panelTop,		BorderLayout.NORTH);
		panel.add(_scrollPane,	BorderLayout.CENTER);
		panel.add(panelButton,	BorderLayout.SOUTH);

			
		// Column 0 gets the root; the others start with the empty model that createListModel
		// builds for null.
		showList(0, dict);
		for (int i = 1; i < ROWS; i++)
			showList(i, (PDFObject) null);


		final	Container	contentPane	= _frame.getContentPane();
		contentPane.setLayout(new GridLayout(1, 1));
		contentPane.add(panel);
		_frame.addWindowListener(				new WindowAdapter()
		{
			public	void windowClosing(WindowEvent e) 
			{
				System.exit(0);
			}
		}
		);

		// pack must run first so that the frame size used for centering is final.
		_frame.pack();


		//	stelle das fenster in die Bildschirmmitte
		GraphicsEnvironment	ge					= GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice		gd					= ge.getDefaultScreenDevice();
		DisplayMode			dm					= gd.getDisplayMode();
		Dimension			scSize				= new Dimension(dm.getWidth(), dm.getHeight());
		final	Dimension			frSize				= _frame.getSize();
		// Halves of the screen and frame sizes give a centered origin: on a 1920x1080 screen an
		// 800x600 frame lands at (960-400, 540-300) = (560, 240).
		scSize.height /= 2;
		scSize.width  /= 2;
		frSize.height /= 2;
		frSize.width  /= 2;

		_frame.setLocation(scSize.width - frSize.width, scSize.height - frSize.height);
		_frame.setVisible(true);
	}

	private
	void initToolBar(final JToolBar tb)
	{
		initButton(_butShow,	"general",	"History",	"Show Stream Buffer",	"show");
		initButton(_butDump,	"general",	"Save",		"Dump Object to Disk",	"dump");
		initButton(_butShowPS,	"general",	"About",	 "Show stream as pseudo PS code",	"showps");

		tb.setOrientation(JToolBar.HORIZONTAL);
		tb.setFloatable(false);
		tb.add(_butShow);
		tb.add(_butShowPS);
		tb.add(_butDump);
	}

	private	JButton	initButton(final JButton button, final String group, final String icon, final String tip, final String cmd)
	{
		final	ImageIcon	image	= JLFGR.getToolbarImageIcon(group, icon, 24);
		button.setIcon(image);
		button.setActionCommand(cmd);
		button.addActionListener(_butListener);
		button.setToolTipText(tip);
		// Every toolbar button starts disabled; the selection listener enables them to match what
		// is selected.
		button.setEnabled(false);
		return button;
	}

	public	void	setShowXRef(final boolean show)
	{
		_showXRef	= show;
	}

	public	boolean	isShowXRef()
	{
		return _showXRef;
	}

	private
	void showList(final int row,	final PDFObject	o)
	{
		MyList list;
		JScrollPane scroll;
		// Callers pass at most one past the last column, so the new list lands exactly at index
		// row.
		if (row >= _vecLists.size())
		{
			//	neue liste erzeugen
			list 	= new MyList();
			_vecLists.addElement(list);
			scroll 	= new JScrollPane (list	,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
											,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			_vecScroll.addElement(scroll);
			_panelList.add(scroll);
			
			// Resetting the viewport makes the outer scroll pane take in the added column.
			_scrollPane.setViewportView(_panelList);
		}
		else
		{
			// Columns right of row showed children of the old selection, so they are emptied and
			// given a blank header.
			for (int i = row+1; i < _vecLists.size(); i++)
			{
				final	MyList	list1	= (MyList) _vecLists.elementAt(i);
				final	DefaultListModel	model	= (DefaultListModel) list1.getModel();
				model.removeAllElements();
				final	JScrollPane scroll1	= (JScrollPane) _vecScroll.elementAt(i);
				scroll1.setColumnHeaderView(new JLabel(" "));
			}
			list 	= (MyList) _vecLists.elementAt(row);
			scroll 	= (JScrollPane) _vecScroll.elementAt(row);
		}

		// The column keeps its object so the selection listener can map a selected index back to a
		// child.
		list.setModel(createListModel(o));
		list.setObject(o);
		// The header names the resolved type, so a reference to a dictionary is headed
		// "PDFDictionary".
		final	PDFObject	obj	= _pdf.resolve(o);
		scroll.setColumnHeaderView(new JLabel(getType(obj)));
	}

	private
	DefaultListModel createListModel(PDFObject o)
	{
		DefaultListModel	lm = new MyDefaultListModel();

  		// Only one level of reference is followed before the type checks.
  		if (o instanceof PDFReference)
			o	= ((PDFReference) o).resolve();

		if (o instanceof PDFArray)
		{
			PDFArray array = (PDFArray) o;
			// Entries are labels such as "[00003]"; the listener uses the selected index, which
			// matches the array index because the padded labels sort in numeric order.
			for (int i = 0; i < array.size(); i++)
				lm.addElement("[" + _numFormat.format(i) + "]");
		}
		else
		if (o instanceof PDFDictionary)
		{
			PDFDictionary dict = (PDFDictionary) o;
			// Keys end up sorted by the model; the listener looks children up by label, so the
			// sorted order is harmless.
			Enumeration keys = dict.keys();
			while (keys.hasMoreElements())
			{
				PDFName key = (PDFName) keys.nextElement();
				lm.addElement(key.getString());
			}
		}
		else
		if (o instanceof PDFNull)
		{
			lm.addElement(o.toString());
		}
		else
		if (o instanceof PDFName)
		{
			lm.addElement(((PDFName)o).getString());
		}
		else
		if (o instanceof PDFString)
		{
			lm.addElement(((PDFString)o).getString());
		}
		else
		if (o instanceof PDFNumber)
		{
			lm.addElement(o.toString());
		}
		else
		if (o instanceof PDFBoolean)
		{
			lm.addElement(o.toString());
		}
		else
		if (o instanceof PDFStream)
		{
			PDFStream stream = (PDFStream) o;
			try
			{
				// The clone receives the pseudo key so the stream's own dictionary is not changed.
				PDFDictionary streamDict = (PDFDictionary) stream.getStreamDictionary().clone();
				streamDict.put(new PDFName(KEY_STREAM), PDFNull.PDFNULL);
				lm = createListModel(streamDict);
			}
			catch (Exception e)
			{
				// If cloning fails, the plain dictionary is listed and the stream-data entry is
				// absent.
				PDFDictionary streamDict = stream.getStreamDictionary();
				lm = createListModel(streamDict);				
			}
		}
		else
			if (o != null)
				lm.addElement(o.getClass().getName());


		return lm;
	}

	private
	String getType(Object o)
	{
	  // Strips the package, e.g. "de.ralvimex.std.pdf.objects.PDFArray" becomes "PDFArray".
	  if (o == null)
		  return	"null";

	  String 	cname	= o.getClass().getName();

	  final 	int		idx 	= cname.lastIndexOf(".");
	  if (idx != -1)
		  cname = cname.substring(idx+1);
	  return cname;
	}


	/**
	 * Keeps entries sorted by inserting each one at its place with a linear scan, so building a
	 * list of n entries costs O(n²) comparisons; elements are cast to String, so only strings may
	 * be added.
	 */
	private
	class MyDefaultListModel extends DefaultListModel
	{

		public MyDefaultListModel()
		{
		}

		public	void addElement(Object o)
		{
			int i;
			// The empty loop body stops at the first entry not smaller than o, so a duplicate goes
			// in front of its equal.
			for (i = 0; i < size() && compare((String) o, (String) get(i)) > 0; i++);
			add(i, o);
		}

		/**
		 * Compares UTF-16 code values: "Type" before "Types" because the shorter prefix wins, and
		 * "Z" before "a" because uppercase codes are lower.
		 */
		private int compare(String s1, String s2 )
		{
			final	int	len1	= s1.length();
			final	int len2	= s2.length();
			final	int n		= Math.min(len1, len2);

			for (int i = 0; i < n; i++)
			{
				final	char c1 = s1.charAt(i);
				final	char c2 = s2.charAt(i);
				if (c1 != c2)
					return c1 - c2;
			}
			return len1 - len2;
		}  
	}

	//	LISTENER
	private
	class ButtonListener implements ActionListener
	{
		public	void actionPerformed(ActionEvent e)
		{
			// Commands come from initButton; "xref" only writes a trace line.
			final	String cmd	= e.getActionCommand().toLowerCase();

			if (cmd.equals("show"))
			{
				onShow();
			}
			else
			if (cmd.equals("showps"))
			{
				onShowPS();
			}
			else
			if (cmd.equals("dump"))
			{
				onDump();
			}
			else
			if (cmd.equals("xref"))
			{
				onXref();
			}
		}

		private	void onShow()
		{
			trace("show stream buffer.");

			try
			{
				// The show buttons are enabled only right after the stream-data entry is picked,
				// when _theObject holds that stream.
				showStreamBuffer((PDFStream)_theObject);
			}
			catch (PDFException e)
			{
				e.printStackTrace();
			}
		}

		private	void onShowPS()
		{
			trace("show stream buffer as PostScript.");

			try
			{
				showStreamBufferPS((PDFStream)_theObject);
			}
			catch (PDFException e)
			{
				e.printStackTrace();
			}
		}

		private	void onDump()
		{
			final	String	ext	= "dump";
			// The chooser starts in the working directory and offers only the dump filter.
			final	JFileChooser fileChooser	= new JFileChooser(".");
			fileChooser.setDialogTitle("Dump to Disk");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
			fileChooser.addChoosableFileFilter(new FBFileFilter(ext));
			final	int		ret	= fileChooser.showDialog(_frame, "Dump");

			if (ret != JFileChooser.APPROVE_OPTION)
				return;

			final	File	file	= fileChooser.getSelectedFile();
			if (file != null)
			{
				// The path is rebuilt from the directory and base name given by Filename with the
				// dump extension added.
				String fn			= file.getPath();
				fn					=	Filename.getPath(fn) 
										+ System.getProperty("file.separator") 
										+ Filename.getBasename(fn) + "." + ext;

				trace("dump buffer to disk: " + fn);

				try
				{
					dumpObject(_theObject, fn);
				}
				catch (final PDFException e)
				{
					e.printStackTrace();
				}
			}	
		}

		private	void onXref()
		{
			trace("show xref.");
		}
	}

	private
	class MyList extends JList 
	{
	    /**
	     * Fixed 100x250 preferred viewport and minimum size so the grid columns stay equal.
	     */
	    private 	Dimension PREFDIM = new Dimension(100, 250);
		private		PDFObject	_obj;

		public MyList() 
		{
			super();
			addListSelectionListener(_listListener);
			setMinimumSize(PREFDIM);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setBorder(BorderFactory.createEtchedBorder());
		}

		public Dimension getPreferredScrollableViewportSize() 
		{
			return PREFDIM;
		}

		public Dimension getMinimumSize() 
		{
			return PREFDIM;
		}

		public	void setObject(PDFObject	o)
		{
			_obj	= o;
		}

		public	PDFObject getObject()
		{
			return _obj;
		}

	}

	private
	class	TheListSelectionListener implements	ListSelectionListener
	{
		public void	valueChanged(ListSelectionEvent	e)
		{
			// Only events fired while the selection is still adjusting are handled; the final
			// non-adjusting event is ignored.
			if (!e.getValueIsAdjusting())
				return;

			final	MyList list	= (MyList) e.getSource();
			final	int		index	= list.getSelectedIndex();

			if (index == -1)
				return;

			// Every selection first disables both show buttons and enables dump; only the branches
			// below turn them back on or off.
			_butShow.setEnabled(false);			/*	disable show stream	buffer button	*/
			_butShowPS.setEnabled(false);
			_butDump.setEnabled(true);
			// JList does not override equals, so indexOf finds this list by identity and yields
			// its column.
			final	int	row		= _vecLists.indexOf(list);
			PDFObject	rowObj	= list.getObject();
			PDFObject selObj	= null;
			if (rowObj instanceof PDFReference)
				rowObj			= ((PDFReference) rowObj).resolve();
			if (rowObj instanceof PDFDictionary)
			{
				final	PDFDictionary	dict	= (PDFDictionary)	rowObj;	
				final	ListModel		lm		= list.getModel();
				// Dictionary labels are the keys themselves, so the label text is the lookup name.
				final	String			key		= (String)	lm.getElementAt(index);
				selObj	= dict.getImediate(new PDFName(key));
			}
			else
			if (rowObj instanceof PDFArray)
			{
				final	PDFArray		array	= (PDFArray) rowObj;
				// The list index equals the array index because of the padded, sorted labels.
				selObj	= array.getImediate(index);
			}
			else
			if (rowObj instanceof PDFStream)
			{
				final	ListModel		lm		= list.getModel();
				final	String			key		= (String)	lm.getElementAt(index);
				final	PDFStream		stream	= (PDFStream) rowObj;
				final	PDFDictionary	dict	= stream.getStreamDictionary();
				// The pseudo entry has no PDF object: the next column gets a string naming the
				// filter kind, _theObject becomes the stream, and selObj is cleared so the generic
				// path below does not run.
				if (key.equals(KEY_STREAM))
				{
					_butShow.setEnabled(true);	/*	enable show stream button	*/
					_butShowPS.setEnabled(true);
					selObj = new PDFString(getStreamFilterType(stream));
					showList(row+1, selObj);
					selObj	= null;	
					_theObject	= stream;
				}
				else
				{
					// Real keys are read from the stream's own dictionary, which never holds the
					// pseudo key.
					selObj = dict.get(new PDFName(key));
				}
			}
			else
			{
				// Leaf values such as names or numbers have no children, so dump is disabled and
				// the columns to the right stay as they are.
				_butDump.setEnabled(false);
				selObj = null;
			}

			// A child fills the status line and the next column; a reference shows its own string
			// form in the status line.
			if (selObj != null)
			{
				_theObject	= selObj;
				displayType(selObj);
				showList(row+1, selObj);
			}
		}
	}

	private
	void displayType(Object obj)
	{
		if (obj instanceof PDFReference)
			_status.setText("" + (PDFReference) obj);
		else
		if (obj instanceof PDFObject)
			_status.setText(getType(obj));
		else
			_status.setText("null");
	}

	private	
	String	getStreamFilterType(PDFStream	stream)
	{
		// Sorts the Filter entry: /FlateDecode gives "-FLATEDECODE-", another single name gives
		// "-FILTERED-", an array gives "-FILTER ARRAY-", and a missing entry gives "-UNFILTERED-".
		final	PDFDictionary	dict	= stream.getStreamDictionary();
		final	PDFObject		filter	= dict.get(new PDFName(KEY_FILTER));
		String	type	= "-FILTERED-";

		if (filter instanceof PDFName)
		{
			final	String	name	= ((PDFName) filter).getString();
			if (name.equals(FLATEDECODE))
				type	= "-FLATEDECODE-";
		}
		else
		if (filter instanceof PDFArray)
			type	= "-FILTER ARRAY-";
		else
		if (filter == null)
			type	= "-UNFILTERED-";

		return	type;
	}

	/**
	 * Show stream buffer in a text area inside a message dialog.
	 */
	private	void showStreamBuffer(final PDFStream stream) throws PDFException
	{
		final	int	max	= 80;
		byte buffer[] = getStreamBuffer(stream);
		if (buffer == null)
			return;

		// Control bytes other than newline become spaces in place, so the text area shows no stray
		// control characters.
		removeControlCharacters(buffer);
		String  sbuf = new String(buffer);
		// A 40000-character text keeps its first 32767 characters, and the warning is appended
		// after them.
		if (sbuf.length() > MAX_BUFFER_LENGTH)
		{
			sbuf = sbuf.substring(0, MAX_BUFFER_LENGTH);
			sbuf += "\n% WARNING!\n";
			sbuf += "Stream buffer to great. Only display first " + MAX_BUFFER_LENGTH + " byte.";
		}
		final	JTextArea	ta	= new JTextArea(20, 48);

		// Only multiples of 80 append anything, so the text is cut into 80-character lines: 200
		// characters give 0-80, 80-160 and 160-200. Newlines already in the text make some visual
		// lines shorter.
		for (int i = 0; i < sbuf.length(); i++)
		{
			if ((i % max) == 0)
			{
				final	int		maxIdx	= Math.min(sbuf.length(), i + max);
				final	String	line	= sbuf.substring(i, maxIdx);
				ta.append(line + "\n");
			}
		}

		JOptionPane.showMessageDialog(_frame, new JScrollPane(ta));
	}

	/**
	 * Show stream buffer as pseudo PostScript code in a message dialog.
	 */
	private	void showStreamBufferPS(final PDFStream stream) throws PDFException
	{
		final	int	max	= 80;
		byte buffer[] = getStreamBuffer(stream);
		if (buffer == null)
			return;

		removeControlCharacters(buffer);
		String  sbuf = new String(buffer);
		if (sbuf.length() > MAX_BUFFER_LENGTH)
		{
			sbuf = sbuf.substring(0, MAX_BUFFER_LENGTH);
			sbuf += "\n% WARNING!\n";
			sbuf += "Stream buffer to long. Only display first " + MAX_BUFFER_LENGTH + " byte.";
		}
		final	JTextArea	ta	= new JTextArea(20, 48);
		// The tokenizer reads the whole decoded buffer after the control bytes were replaced.
		BufferedInputStream	bis	= new BufferedInputStream(new ByteArrayInputStream(buffer));

		try {
			PDFStreamTokenizer	scanner	= new PDFStreamTokenizer(
					new PDFResources(TypeCheck.asPDFDictionary(stream.get(PDFName.RESOURCES))), bis);
			OperatorDict opd	= new OperatorDict();
			int tok;
			while ((tok	= scanner.nextToken())	!= PDFStreamTokenizer.TK_EOF)
			{
				final	String	val		= "" + scanner.getValue();
	
				//	operator token: print its name and end the line
				if (tok == PDFStreamTokenizer.TK_OP)
				{
					// Each operator is written as the string OperatorDict gives for it and ends
					// the line, so the preceding operands, separated by spaces, sit on the same
					// line.
					ta.append((String) opd.get(val));	
					ta.append("\n");
				}
				else
				{
					ta.append(val + " ");
				}
			}

			JOptionPane.showMessageDialog(_frame, new JScrollPane(ta));
		}
		catch(ScannerException se) {
			// A scanner error is reported as a warning and no listing dialog is shown.
			ErrorManager.showError("ContentStreamParser failed", ErrorManager.WARNING, se);
		}

	}

	private	void	dumpObject(final PDFObject	obj, final	String	filename)
		throws	PDFException
	{
		// Streams are written as decoded bytes; any other object is serialized with writeTo after
		// one level of reference is resolved. Null fails both tests and only prints a message.
		if (obj instanceof PDFStream)
		{
			dumpStreamBuffer((PDFStream) obj, filename);
		}
		else
		if (obj instanceof PDFObject)
		{
			try
			{
				final	OutputStream	fout = new BufferedOutputStream(new FileOutputStream(filename));
				PDFObject		resobj	= obj;
				if (resobj instanceof PDFReference)
					resobj	= ((PDFReference) resobj).resolve();
	 			// Errors while writing are printed, not thrown, so the caller sees no failure.
	 			resobj.writeTo(fout);
	 			fout.close();
			}
			catch (final Exception e)
			{
				System.err.println("Cannot dump object.");
				e.printStackTrace();
			}
		}
		else
		{
			System.err.println("Cannot dump object (unknown).");	
		}
	}

	/**
	 * Dump stream buffer to file.
	 */
	private	void dumpStreamBuffer(final PDFStream stream, final String filename) 
		throws PDFException
	{
		final	int	max	= 80;
		byte buffer[] = getStreamBuffer(stream);
		if (buffer == null)
			return;

		try
		{
			int	start	= 0;
			final	OutputStream	fout = new BufferedOutputStream(new FileOutputStream(filename));
			int count;
			for (count = 0; count < buffer.length; count++)
			{
				// Each q or Q byte gets a newline written before it, so "x q y Q" is saved as "x
				// \nq y \nQ"; a buffer starting with q begins with a newline. Matching bytes
				// inside strings or binary data split too.
				if (((char)buffer[count] == 'Q') || ((char)buffer[count] == 'q'))
				{
					fout.write(buffer, start, count - start);
					fout.write("\n".getBytes());
					start = count;
				}
			}
			// After the loop, count equals the buffer length, so this writes the tail from the
			// last q or Q onward.
			fout.write(buffer, start, count - start);
			fout.close();
		}
		catch (final Exception e)
		{
			System.err.println("Cannot dump stream: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private
	byte[]	getStreamBuffer(final PDFStream stream)
			throws	PDFException
	{
		//	decode the stream and free the decoded copy
		final	PDFStream	decoded	= stream.decode(true);
		final	byte		buffer[]	= decoded.getBuffer();
		if (decoded != stream)
			decoded.free();

		return	buffer;
	}

	private
	void removeControlCharacters(final	byte[] buffer)
	{
		for (int i = 0; i < buffer.length; i++)
		{
			final	char c = (char) buffer[i];
			// Tabs and carriage returns become spaces, so a CRLF line end turns into " \n".
			if (Character.isISOControl(c) && (c != '\n'))	
				buffer[i] = ' ';
		}
	}

	private
	void trace(String msg)
	{
		System.out.println("[PDFInfoList] " + msg);
	}

	//	STATICS
	public	static	void main(String []	args)
	{
		boolean showXRef	= false;

		if (args.length == 0)
		{
			System.err.println("usage: PDFInfoList [options] <file.pdf>");
			System.err.println("[options]");
			System.err.println("-xref : show xref table.");
			System.err.println("");
			System.exit(1);
		}

		int i = 0;
		try
		{
			// Every leading "-xref" switches the option on; the first other argument is taken as
			// the file name.
			for (i = 0; (i < args.length) && (args[i].equals("-xref")); i++)
				showXRef		= true;

			final	PDFInfoList	info	= new PDFInfoList();
			info.setShowXRef(showXRef);
			info.show(args[i]);
		}
		catch (final PDFException pe)
		{
			System.err.println("");
			// Parse and open errors both end the program with exit status 1 after printing the
			// file name and the stack trace.
			System.err.println("Error: parsing pdf file " + args[i]);
			System.err.println(pe.getMessage());
			pe.printStackTrace();
			System.exit(1);
		}
		catch (final IOException ie)
		{
			System.err.println("");
			System.err.println("Error: cannot open file " + args[i]);
			System.err.println(ie.getMessage());
			ie.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

}
