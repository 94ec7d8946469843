/*
 * Shows a prepared report table in a modal dialog, with three buttons: export the rows to an XML
 * file, print the table in landscape, or close. The constructor stores the table, the row indexes
 * to shade gray, the XML output directory and the dsn used in the file name, then builds the
 * dialog. Because the dialog is application modal, the constructor does not return until the
 * dialog is closed. The xml button runs createXmlDocument and then writeXML, and failures are
 * reported through showError.
 */
package de.ralvimex.profilecom;

import de.ralvimex.colorlogic.GridLayout2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ReportGUI extends JDialog {

	private static final long serialVersionUID = 5088206214388645068L;
	
	/**
	 * Appended to dsn to name the export file, so a dsn of "job42" gives
	 * "job42-report_details.xml".
	 */
	private static final String XML_FILENAME_END = "-report_details.xml";
	private static final String CHAR_EMPTY_STRING			= "";
	private static final String CHAR_NEW_LINE				= "\n";
	private static final String CHAR_SPACE					= " ";
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Element names written by createXmlDocument; each value element gets one child per exported
	 * column.
	 */
	private  static final String XML_ANGLE = "angle";		// XML tags
	private  static final String XML_BEDARF_PER_CENT = "bedarf_per_cent";
	private  static final String XML_BEDARF_QM = "bedarf_qm";
	private  static final String XML_INPUT_FILE = "input_file";
	private  static final String XML_JOB_ID = "job_id";
	private  static final String XML_KEY = "key";
	private  static final String XML_OUTPUT_PLATE = "output_plate";
	private  static final String XML_TIF_MM = "tif_mm";
	private  static final String XML_TIF_QM = "tif_qm";
	private  static final String XML_ROOT = "data_info";
	private  static final String XML_RULING = "ruling";
	private  static final String XML_VALUE = "value";
	private  static final String XML_VERSCH_QM = "verschnitt_qm";
	
	private JTable tableReport;
	/**
	 * Row indexes to paint light gray; each element must be an Integer, or the cast in the
	 * renderers throws ClassCastException while painting.
	 */
	private List grayRows;
	/**
	 * Checked only when the xml button is clicked: it must be non-empty and must exist and be
	 * writable at that moment.
	 */
	private String xmlDir;
	private String dsn;



	
	/**
	 * The fields must be assigned before showGUI, because the renderers and listeners built there
	 * read them when they run.
	 */
	public ReportGUI(JTable tableReport, List grayRows, String xmlDir, String dsn) {
		this.tableReport = tableReport;
		this.grayRows = grayRows;
		this.xmlDir = xmlDir;
		this.dsn = dsn;
		
		showGUI();
	}
	
	
	
	private void showGUI() {
		JPanel panelAll = new JPanel();
		panelAll.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// The report panel goes in grid row 0 and the button bar below it in row 1.
		c.gridy = 0;
		panelAll.add(createPanelReport(), c);

		c.gridy = 1;
		panelAll.add(createPanelButtons(), c);
		
		// The 1550x500 size leaves room around the 1500x400 table viewport set in
		// createPanelReport.
		int width = 1550;
		int height = 500;
		setSize(width, height);
		
		// show center
		GraphicsEnvironment ge =    GraphicsEnvironment.getLocalGraphicsEnvironment();  
		GraphicsDevice gd = ge.getDefaultScreenDevice();  
		DisplayMode dm = gd.getDisplayMode();
		Dimension screen = new Dimension(dm.getWidth(), dm.getHeight());
		// Centers the window on the default screen, so a 1920x1080 display gives x = (1920-1550)/2
		// = 185 and y = (1080-500)/2 = 290. A screen narrower than 1550 gives a negative x.
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		setBounds(x, y, width, height);
		
		// Wrapping the whole panel lets its content scroll when the window is smaller than the
		// content.
		JScrollPane scroll = new JScrollPane(panelAll);
		add(scroll);
		
		setTitle("Protocol details");
		// Modality must be set before setVisible so that setVisible(true) blocks the caller until
		// the dialog is disposed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setVisible(true);	
	}
	
	
	private JPanel createPanelButtons() {
		JPanel buttonsPanel = new JPanel();
		// With the row count fixed at 1, GridLayout derives the column count from the number of
		// components. The 21 components added below give 21 equal cells, and the 18 blank labels
		// push the three buttons into the rightmost cells.
		GridLayout gridLayout = new GridLayout(1, 20);
		buttonsPanel.setLayout(gridLayout);

		// xml 
		JButton btnXml = new JButton("xml");
		btnXml.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				// A null directory and an empty directory both lead to the same Settings message.
				if(xmlDir != null && !xmlDir.equals("")) {
					File f = new File(xmlDir);
					if(f.exists() && f.canWrite()) {
						
						// save file
						Document doc = createXmlDocument();
						// For example, xmlDir "/out" on a Unix system with dsn "A1" gives
						// "/out/A1-report_details.xml".
						String filename = xmlDir + FILE_SEPARATOR + dsn + XML_FILENAME_END;
						boolean ok = writeXML(doc, filename);
						// On failure writeXML has already shown an error, so only success is
						// reported here.
						if(ok) {
							JOptionPane.showMessageDialog(new JFrame(CHAR_EMPTY_STRING), "created xml file '" + filename +"'", CHAR_EMPTY_STRING, JOptionPane.INFORMATION_MESSAGE);
						}						
						
					}
					else {
						showError(null, "Cannot write to the output xml directory");
					}
				}
				else {
					showError(null, "Select please an output xml directory in the Settings");
				}
			}
		});
		
		
		// print
		JButton btnPrint = new JButton("print");
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(tableReport.getRowCount() > 0) {
					MessageFormat footer = new MessageFormat("Page {0}");
					try {
						PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
						set.add(OrientationRequested.LANDSCAPE);  
						// FIT_WIDTH shrinks the columns to the page width, and the footer numbers
						// each page. True shows the print dialog and the attribute set asks for
						// landscape. The final false prints on the calling thread with no progress
						// dialog.
						tableReport.print(JTable.PrintMode.FIT_WIDTH, null, footer, true, set, false);
						
					} catch (PrinterException err) {
						JOptionPane.showMessageDialog(new JFrame(CHAR_EMPTY_STRING), "Cannot print %s%n\n", CHAR_EMPTY_STRING, JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else {
					JOptionPane.showMessageDialog(new JFrame(CHAR_EMPTY_STRING), "Protocol is empty", CHAR_EMPTY_STRING, JOptionPane.INFORMATION_MESSAGE);					
				}
			} 
		});
		
		
		// close
		JButton btnClose = new JButton("close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding and disposing ends the modal wait in showGUI and releases the window's
				// resources.
				setVisible(false);
				dispose();
			} 
		});
		
		// Filler cells for the GridLayout column count explained above.
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(btnXml);
		buttonsPanel.add(btnPrint);
		buttonsPanel.add(btnClose);
		
		return buttonsPanel;
	}
	
	
	private JPanel createPanelReport() {
		JPanel reportPanel = new JPanel();
		
		GridLayout2 gridLayout = new GridLayout2(1,1);
		gridLayout.setVgap(5);
		gridLayout.setHgap(10);
		reportPanel.setLayout(gridLayout);

		// The table's preferred viewport of 1500x400 fits inside the 1550x500 dialog.
		tableReport.setPreferredScrollableViewportSize(new Dimension(1500, 400));
		tableReport.setFillsViewportHeight(true);
		tableReport.setRowSelectionAllowed(false);

		// add report table
		JScrollPane scrollPane = new JScrollPane(tableReport);
		reportPanel.add(scrollPane);
		

		// set column widths
		TableColumnModel tcm = tableReport.getColumnModel();
		// Assumes the table model has at least 11 columns (0 to 10), because the renderers below
		// are set up to column 10. With fewer columns, getColumn throws.
		tcm.getColumn(0).setPreferredWidth(30); 	// job_id
		tcm.getColumn(1).setPreferredWidth(280); 	// file
		tcm.getColumn(2).setPreferredWidth(50); 	// ruling
		tcm.getColumn(3).setPreferredWidth(50); 	// angle
		tcm.getColumn(4).setPreferredWidth(340); 	// output plate
		tcm.getColumn(5).setPreferredWidth(100);
		tcm.getColumn(6).setPreferredWidth(100); 	// tif size in mm
		
		
		// column 6 in center
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {

			private static final long serialVersionUID = -535050137702303100L;

			@Override
            public Component getTableCellRendererComponent(JTable table,
                         Object value, boolean isSelected, boolean hasFocus,
                         int row, int column) {
				Component c = super.getTableCellRendererComponent(
                       table, value, isSelected, hasFocus, row, column);
               
               	// set color
               	Color color = Color.WHITE;
    			// DefaultTableCellRenderer reuses one component for every cell, so the background
    			// is set on every call. Without that, a gray or yellow cell would leave its color
    			// on the cells painted after it. Each call scans grayRows from the start and stops
    			// at the first match.
    			if(grayRows.size() > 0) {
    				for(int i=0; i<grayRows.size(); i++) {
    					int ii = (Integer) grayRows.get(i);
    					if(row == ii) {
    						color = Color.LIGHT_GRAY;
    						break;
    					}
    				}
    			}
               	c.setBackground(color);
               	
				return c;
			}
		};
      	centerRenderer.setHorizontalAlignment(JLabel.CENTER);
      	tableReport.getColumnModel().getColumn(6).setCellRenderer(centerRenderer);
		
		
		// numeric columns, last row of column 8 highlighted
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer() {
			
			private static final long serialVersionUID = 1L;

			@Override
            public Component getTableCellRendererComponent(JTable table,
                         Object value, boolean isSelected, boolean hasFocus,
                         int row, int column) {
				Component c = super.getTableCellRendererComponent(
                       table, value, isSelected, hasFocus, row, column);
               
               	// set color
               	Color color = Color.WHITE;
    			if(grayRows.size() > 0) {
    				for(int i=0; i<grayRows.size(); i++) {
    					int ii = (Integer) grayRows.get(i);
    					if(row == ii) {
    						color = Color.LIGHT_GRAY;
    						break;
    					}
    				}
    			}
    			// Yellow overrides gray, but only on the last row of column 8. The column check is
    			// needed because this renderer is shared by columns 5, 7, 8, 9 and 10.
    			if(column == 8 && row == tableReport.getRowCount() - 1)
    				color = Color.YELLOW;
               	c.setBackground(color);
               	
				return c;
			}
		};
		
		rightRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		
		
		// text right
		DefaultTableCellRenderer rightRendererWhite = new DefaultTableCellRenderer() {
			
			private static final long serialVersionUID = 1L;

			@Override
            public Component getTableCellRendererComponent(JTable table,
                         Object value, boolean isSelected, boolean hasFocus,
                         int row, int column) {
				Component c = super.getTableCellRendererComponent(
                       table, value, isSelected, hasFocus, row, column);
               
               	// set color
               	Color color = Color.WHITE;
               	c.setBackground(color);
               	
				return c;
			}
		};
		
		rightRendererWhite.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		// set the column renderers
		tableReport.getColumnModel().getColumn(2).setCellRenderer(rightRendererWhite);
		tableReport.getColumnModel().getColumn(3).setCellRenderer(rightRendererWhite);
		tableReport.getColumnModel().getColumn(5).setCellRenderer(rightRenderer);
		tableReport.getColumnModel().getColumn(7).setCellRenderer(rightRenderer);
		tableReport.getColumnModel().getColumn(8).setCellRenderer(rightRenderer);
		tableReport.getColumnModel().getColumn(9).setCellRenderer(rightRenderer);
		tableReport.getColumnModel().getColumn(10).setCellRenderer(rightRenderer);
	

		return reportPanel;
	}
	
	
	
	
	/**
	 * Builds a data_info root holding one value element per row whose column 0 is not empty. Cells
	 * are read at columns 0 to 4 and 6 to 10, and column 5 is not exported. Each of those cells
	 * must be a String, or the cast throws ClassCastException. An empty table yields a document
	 * with an empty root.
	 */
	private Document createXmlDocument() {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = dbfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			JOptionPane.showMessageDialog(new JFrame(CHAR_EMPTY_STRING), e.getMessage(), CHAR_EMPTY_STRING, JOptionPane.ERROR_MESSAGE);
		}
		
		Document doc = docBuilder.newDocument();
		Element root = doc.createElement(XML_ROOT);
		if(tableReport.getRowCount() > 0) {
			String prev_plate = "";
			// Counts only exported rows, so the key attributes stay consecutive: rows "J1", "J2",
			// "", "J3" get keys 0, 1 and 2.
			int c = 0;
			for(int i=0; i<tableReport.getRowCount(); i++) {
				
				// no save empty rows
				if(!tableReport.getValueAt(i, 0).equals("")) {
					Element value = doc.createElement(XML_VALUE);
					value.setAttribute(XML_KEY, String.valueOf(c));
					
					Element element = doc.createElement(XML_JOB_ID);
					Text text = doc.createTextNode((String)tableReport.getValueAt(i, 0));
					element.appendChild(text);
					value.appendChild(element);

					element = doc.createElement( XML_INPUT_FILE);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 1));
					element.appendChild(text);
					value.appendChild(element);

					element = doc.createElement( XML_RULING);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 2));
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_ANGLE );
					text = doc.createTextNode((String)tableReport.getValueAt(i, 3));
					element.appendChild(text);
					value.appendChild(element);
					
					// An empty plate cell inherits the last non-empty plate above it, so the
					// plates "P1", "", "P2", "" are exported as P1, P1, P2, P2.
					String plate = (String)tableReport.getValueAt(i, 4);
					if(plate.equals("")) {
						plate = prev_plate;
					}
					else {
						prev_plate = plate;
					}
					element = doc.createElement( XML_OUTPUT_PLATE );
					text = doc.createTextNode(plate);
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_TIF_MM);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 6));
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_TIF_QM);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 7));
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_VERSCH_QM);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 8));
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_BEDARF_QM);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 9));
					element.appendChild(text);
					value.appendChild(element);
					
					element = doc.createElement( XML_BEDARF_PER_CENT);
					text = doc.createTextNode((String)tableReport.getValueAt(i, 10));
					element.appendChild(text);
					value.appendChild(element);
					
					root.appendChild(value);
					c++;
				}
			}
		}
    	// The root is attached only after all its value children are built.
    	doc.appendChild(root);
    	return doc;
	}
	
	
	
	/**
	 * Serializes the DOM with an identity Transformer into the named file. It returns true on
	 * success, or false after showing an error dialog for a missing path or a transform failure.
	 */
	private boolean writeXML(Document doc, String filename) {
		try {
 			OutputStream os = new FileOutputStream(filename);
			StreamResult result = new StreamResult(os);
			DOMSource dom = new DOMSource(doc);
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.transform(dom, result);
			return true;
		} catch (FileNotFoundException e1) {
			// The numbered messages tell the failure points apart; showError appends the
			// exception's cause message when there is one.
			showError(e1, "error 1 saving xml file");
		} catch (TransformerConfigurationException e2) {
			showError(e2, "error 2 saving xml file");
		} catch (TransformerException e3) {
			showError(e3, "error 3 saving xml file");
		}
		
		return false;
	}
	
	
	
		/**
		 * Writes the message and any cause message to standard error, and shows a dialog only when
		 * the message is non-empty. Only e.getCause() is read, so an exception with no cause adds
		 * nothing to the output.
		 */
		private void showError(Exception e, String s) {
		if (s != null)
			System.err.println(s);
		if (e != null && e.getCause() != null)
			System.err.println(e.getCause().getMessage());

		if (s != null && !s.equals(CHAR_EMPTY_STRING)) {
			if (e != null && e.getCause() != null)
				s = s + CHAR_NEW_LINE + e.getCause().getMessage();
			JOptionPane.showMessageDialog(new JFrame(CHAR_EMPTY_STRING), s, CHAR_EMPTY_STRING, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	

}
