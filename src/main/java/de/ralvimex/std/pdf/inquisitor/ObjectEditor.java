/*
 * A Swing panel that shows the selected PDF object as text, lets the user edit indirect objects,
 * and writes edits back into the document. Each change of selection, document or saved state first
 * runs saveChanges, so edits to the previous object are kept before anything new is shown.
 * setCurrentObject then loads the new object's text, updates the number, type and status fields,
 * and enables or disables the actions; a MyDocumentListener flag records whether the text was
 * changed since then. The navigation and delete actions read their starting point from the
 * object-number field and send the new selection through the mediator. Other actions create
 * objects, test functions, preview images and edit stream content in a modal dialog.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFNormalizerVisitor;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interactive.PDFImageSource;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageMask;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFMantleObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Relies on state inherited from IPanel: mediator_m, pdf_m, currentObject_m, frame_m and popup.
 */
public class ObjectEditor extends IPanel {
	/**
	 * Plain-text view of the current object; its document is watched by docListener, and
	 * setCurrentObject decides whether it can be edited.
	 */
	private JEditorPane editor_m;
	// text for empty editor
	private String objectAsText = "Select an Object with <!> from a tree view to edit it";

	// buttons to select stuff
	private JTextField objNumTF = new JTextField("-1", 7);
	/**
	 * Shows the generation number of an indirect object, or "direct" otherwise; read-only.
	 */
	private JTextField genNumTF = new JTextField("-1", 3);
	/**
	 * Shows the class name of the object without its package; read-only.
	 */
	private JTextField objTypeTF = new JTextField("PDFNull", 30);
	/**
	 * Label text is refreshed by updateState and setPdf.
	 */
	private JLabel maxObjNum = new JLabel("of ???");
	private JCheckBox modified = new JCheckBox("Modified", false);
	/**
	 * Display only; ticked when the current PDFNormalObject reports itself as direct.
	 */
	private JCheckBox isdirect = new JCheckBox("isDirect", false);

	// actions to perform
	private Action prevObj = new PrevAction();
	private Action nextObj = new NextAction();
	private Action newObj = new NewAction();
	private Action chkFun = new ChkFunAction();
	private Action imgView = new ViewImgAction();
	private Action deleteObj = new DeleteAction();
	private Action editStream = new EditStreamAction();

	/**
	 * The buttons are enabled and disabled in setCurrentObject together with the actions they
	 * wrap.
	 */
	private ACButton prevButton = new ACButton(prevObj);
	private ACButton nextButton = new ACButton(nextObj);

	private ImageIcon locked = ArtCom.getImageIcon("lock-closed.gif");
	private ImageIcon open = ArtCom.getImageIcon("lock-open.gif");

	private JLabel editable = new JLabel("Editable", open,
					     SwingConstants.LEFT);

	/**
	 * Edit flag for editor_m, read by isEdited and cleared after each object is loaded.
	 */
	private MyDocumentListener docListener = new MyDocumentListener();
	/**
	 * Cached upper bound for NextAction, copied from the document in updateState and setPdf.
	 */
	private int maxObjectNumber;
	/**
	 * builds the editor panel, its popup menu and the "Object" menu
	 */
	public ObjectEditor(IMediator mediator) {
		super(mediator);
		editor_m = new JEditorPane("text/plain", objectAsText);
		editor_m.addMouseListener(this);
		editor_m.getDocument().addDocumentListener(docListener);

		JScrollPane scroll = new JScrollPane(editor_m,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setLayout(new BorderLayout());


		add(scroll, BorderLayout.CENTER);

		// from here on we make selections
		JPanel top = new JPanel();
		JPanel left = new JPanel(new GridLayout(2, 1));
		JPanel right = new JPanel(new GridLayout(4, 1));
		JPanel number = new JPanel();
		number.setBorder(new TitledBorder("Object Number"));
		number.add(prevButton);
		number.add(objNumTF);
		number.add(nextButton);
		number.add(maxObjNum);
		JPanel type = new JPanel();
		type.setBorder(new TitledBorder("Object Type"));
		type.add(objTypeTF);
		objTypeTF.setEditable(false);
		left.add(number);
		left.add(type);
		JPanel gnum = new JPanel();
		gnum.add(new JLabel("GenNum:"));
		gnum.add(genNumTF);
		right.add(editable);
		right.add(modified);
		right.add(isdirect);
		right.add(gnum);

		top.add(left);
		top.add(right);
		genNumTF.setEditable(false);
		modified.setEnabled(false);
		isdirect.setEnabled(false);
		// jump to the entered object number
		objNumTF.addActionListener(new ActionListener() {

			// Text that is not a number leaves objNum at -1; the lookup goes through getObject, so
			// a failure shows an error and returns null, and the selection then stays as it is.
			public void actionPerformed(ActionEvent e) {
				String objNumAsString = objNumTF.getText();
				int objNum = -1;
				try {
					objNum = (Integer.parseInt(objNumAsString));
				} catch (NumberFormatException e1) {
				}
				PDFObject obj = getObject(objNum);
				if (obj != null)
					mediator_m.setCurrentObject(obj);
			}
		});
		add(top, BorderLayout.NORTH);
		// add popup menu items
		popup.add(newObj);
		popup.add(deleteObj);
		popup.add(chkFun);
		popup.add(imgView);
		popup.add(editStream);
		popup.add(prevObj);
		popup.add(nextObj);
		// add menues
		JMenu object = new JMenu("Object");
		object.add(newObj);
		object.add(deleteObj);
		object.add(chkFun);
		object.add(imgView);
		object.add(editStream);
		object.add(prevObj);
		object.add(nextObj);

		// Assumes the inherited frame already has a menu bar; every new ObjectEditor appends its
		// own Object menu to it.
		frame_m.getJMenuBar().add(object);

	}

	/**
	 * implements the update method
	 */
	public void updateState() {
		// Called when the document changes, so the label and the bound used by NextAction follow
		// the new highest object number.
		maxObjNum.setText("of " + pdf_m.getMaxObjectNumber());
		maxObjectNumber = pdf_m.getMaxObjectNumber();
	}

	/**
	 * implements getTitle it is "Object Editor"
	 */
	public String getTitle() {
		return "Object Editor";
	}

	/**
	   @return true if the text in the internal editor has been changed
	*/
	private boolean isEdited() {
	    // With nothing selected, the placeholder text counts as unedited, so typing into it is
	    // never parsed.
	    if (currentObject_m==null) return false;
	    return docListener.isModified();
	}
	/**
	 * parses the edited text back into the current object; a stream keeps its data
	 */
	private void saveChanges()  {
	    // Only PDFNormalObject instances are written back. The editor text lacks the closing
	    // keyword, so "endobj" is appended before replaceObject parses it.
	    if (isEdited() && currentObject_m instanceof PDFNormalObject) {
		String newText = editor_m.getText() + "\nendobj\n";
		int objectNumber = (int) ((PDFNormalObject)currentObject_m).getReference().getObjNumber().getInt();
		try {
		    System.err.println(newText);
		    // The editor shows only a stream's dictionary, so a text replace alone would lose the
		    // data. The buffer is saved first, the parsed dictionary is fetched back and joined
		    // with the old bytes, and that new stream replaces the object a second time.
		    if (currentObject_m instanceof PDFStream) {
			PDFStream oldStream = (PDFStream) currentObject_m;
			byte buf[] = oldStream.getBuffer();
			pdf_m.replaceObject(newText,objectNumber);
			// The cast assumes the text parsed for a stream still yields a dictionary; anything
			// else lands in the catch below.
			PDFStreamDictionary newStreamDict = new PDFStreamDictionary((PDFDictionary)getObject(objectNumber));
			PDFStream newStream = new PDFStream(newStreamDict,buf);
			newStream.setModified(true);
			pdf_m.replaceObject(newStream,objectNumber);
		    } else {
				pdf_m.replaceObject(newText,objectNumber);
				PDFObject obj = getObject(objectNumber);
				// The replaced object is flagged as modified so the Modified box shows it when it
				// is selected again.
				if (obj instanceof PDFNormalObject)
				    ((PDFNormalObject)obj).setModified(true);
		    }
		    // Tells the mediator that the document changed through this panel.
		    mediator_m.changeState(this);
		} catch (Exception e) {
		    ErrorManager.showError("Can't parse Object: Changes have no effect",
				ErrorManager.FATAL_NOEXIT, e);

		}

	    }
	}
	/**
	 * Streams render only their dictionary, since their bytes are edited through the Edit Stream
	 * dialog.
	 */
	private String objToString(PDFObject obj) {
	    if (!(obj instanceof PDFStream))
		return obj.toString();
	    PDFStream stream = (PDFStream)obj;
	    PDFDictionary dict = stream.getStreamDictionary();
	    return dict.toString();
	}
	/**
	 * will set the state to a new Document
	 */
	public void setPdf(PDF pdf) {
		// Pending edits are saved while pdf_m still refers to the old document, before
		// super.setPdf switches it.
		saveChanges();
	    	super.setPdf(pdf);
		maxObjNum.setText("of " + pdf.getMaxObjectNumber());
		maxObjectNumber = pdf.getMaxObjectNumber();
	}
	/**
	 * implements the setCurrentObject method
	 * @param obj a PDF object
	 */
	public void setCurrentObject(PDFObject obj) {
		// saveChanges reads currentObject_m, so it must run before super.setCurrentObject makes
		// the new object current.
		saveChanges();
		super.setCurrentObject(obj);

		// Both stream-only actions start disabled and are turned back on only in the stream
		// branch.
		imgView.setEnabled(false);
		editStream.setEnabled(false);

		boolean isEditable = false;
		if (obj != null &&  (! (obj instanceof PDFStream))) {
			// Only indirect objects can be edited, because saveChanges needs an object number to
			// replace.
			isEditable = obj.isIndirect();
			objectAsText = objToString(obj);
		} else  if (obj != null &&  (obj instanceof PDFStream)) {
			isEditable = obj.isIndirect();
			objectAsText = objToString(obj);
			// View Image is offered only for image XObjects; Edit Stream only for indirect
			// streams.
			imgView.setEnabled(PDFImageXObject.isInstance(obj));
			editStream.setEnabled(isEditable);
		} else {
			isEditable = false;
			objectAsText = "";
		}

		// With obj null, isEditable stays false, so the editor is locked and shows the closed-lock
		// icon.
		editor_m.setEditable(isEditable);
		if (isEditable)
			editable.setIcon(open);
		else
			editable.setIcon(locked);

		// objectNumber is -1 for null or direct objects. Example: object 1 of 10 gives prev
		// disabled (1 > 1 is false) and next enabled (1 < 10); object 10 gives next disabled.
		int objectNumber;
		// The cast assumes every indirect object is a PDFNormalObject.
		if (obj != null && obj.isIndirect())
			objectNumber = (int) ((PDFNormalObject)obj).getReference().getObjNumber().getInt();
		else
			objectNumber = -1;
		prevObj.setEnabled(objectNumber>1);
		nextObj.setEnabled(objectNumber < pdf_m.getMaxObjectNumber());

		prevButton.setEnabled(objectNumber>1);
		nextButton.setEnabled(objectNumber < pdf_m.getMaxObjectNumber());

		modified.setSelected(obj != null && obj.isModified());
		if (obj instanceof PDFNormalObject)
			isdirect.setSelected(((PDFNormalObject) obj).isDirect());
		else
			isdirect.setSelected(false);

		// This text becomes the starting number for the Prev, Next and Delete actions.
		objNumTF.setText("" + objectNumber);
		if (obj != null && obj.isIndirect())
			genNumTF.setText("" + ((PDFNormalObject) obj)
					.getReference().getGenNumber());
		else
			genNumTF.setText("direct");
		String type;
		// A mantle object is reported by the class of the constant object it wraps.
		if (obj instanceof PDFMantleObject)
			type = ((PDFMantleObject) obj).getConstantObject().getClass()
				.getName();
		else
			type = obj == null ? "PDFNull" : obj.getClass().getName();

		// Drops the package, e.g. "de.ralvimex.std.pdf.objects.PDFArray" becomes "PDFArray"; a
		// name with no dot gives index 0 and stays whole.
		type = type.substring(type.lastIndexOf(".") + 1);
		objTypeTF.setText(type);
		// setText fires document events that set the flag, so clearing it afterwards makes a
		// freshly loaded object count as unedited.
		editor_m.setText(objectAsText);
		docListener.setModified(false);
	}
	/**
	 * for super class
	 */
	public void saveState() {
		// Lets the surrounding framework write back any pending text edit.
		saveChanges();
	}

	/**
	 * fetches an object from the document, showing an error if that fails
	 */
	private PDFObject getObject(int objectNumber) {
		// Callers treat null as "no such object"; a PDFException is reported here and not
		// rethrown.
		try {
			return pdf_m.getObject(objectNumber);
		} catch (PDFException pdfe) {
			ErrorManager.showError("Could not get Object",
					ErrorManager.FATAL_NOEXIT, pdfe);
		}
		return null;
	}

	/**
	 * this is needed for the events of ">>" buttons in this panel
	 */
	public class NextAction extends AbstractAction {
		public NextAction() {
			super("Next", ArtCom
					.getImageIcon("toolbarButtonGraphics/navigation/Forward16.gif"));
		}

		/**
		 * listener for next button
		 *
		 * @param e
		 */
		public void actionPerformed(ActionEvent e) {
			// Text that is not a number gives -1.
			String objNumAsString = objNumTF.getText();
			int objNum = -1;
			try {
				objNum = (Integer.parseInt(objNumAsString));
			} catch (NumberFormatException e1) {
			}
			PDFObject obj = null;
			// The loop adds one and then fetches, skipping numbers whose lookup gives null. It
			// stops once an object is found or the number reaches maxObjectNumber. Example: from
			// 5, with 6 giving null and 7 an object, 7 is selected.
			for (; obj == null &&
				     objNum < maxObjectNumber; objNum++, obj = getObject(objNum))
				;
			if (obj != null)
				mediator_m.setCurrentObject(obj);

		}

	}

	/**
	 * is needed to handle the events of "<<" button
	 */
	public class PrevAction extends AbstractAction {
		public PrevAction() {
			super("Prev", ArtCom
					.getImageIcon("toolbarButtonGraphics/navigation/Back16.gif"));
		}

		/**
		 * listener for this button
		 */
		public void actionPerformed(ActionEvent e) {
			// Text that is not a number gives -1, so the loop below does not run and nothing
			// changes.
			String objNumAsString = objNumTF.getText();
			int objNum = -1;
			try {
				objNum = (Integer.parseInt(objNumAsString));
			} catch (NumberFormatException e1) {
			}
			PDFObject obj = null;
			// Counts down and then fetches, skipping null results, until an object is found or the
			// count reaches zero. Example: from 5, with 4 giving null, 3 is tried next.
			for (; obj == null && objNum > 0; objNum--, obj = getObject(objNum))
			{
			}
			if (obj != null)
				mediator_m.setCurrentObject(obj);

		}

	}
	public class DeleteAction extends AbstractAction {
		public DeleteAction() {
			super("Delete Object", ArtCom
					.getImageIcon("toolbarButtonGraphics/general/Delete16.gif"));
		}
		public void actionPerformed(ActionEvent e) {
			// -1 stands for a direct object or text that is not a number; in that case nothing is
			// deleted.
			String objNumAsString = objNumTF.getText();
			int objNum = -1;
			try {
				objNum = (Integer.parseInt(objNumAsString));
			} catch (NumberFormatException e1) {
			}
			try {
			    if (objNum != -1)
				pdf_m.deleteObject(objNum);
			} catch (PDFException pdfe) {
				ErrorManager.showError("Object creation failed",
						ErrorManager.FATAL_NOEXIT, pdfe);

			}
			PDFObject obj = null;
			// After deleting, the nearest lower-numbered object that can still be fetched is
			// selected, as with Prev.
			for (; obj == null && objNum > 0; objNum--, obj = getObject(objNum))
			{
			}
			if (obj != null)
				mediator_m.setCurrentObject(obj);
		}
	}
	/**
	 * creates a new object of a chosen kind and adds it to the document
	 */
	public class NewAction extends AbstractAction {
		public NewAction() {
			super("New ...", ArtCom
					.getImageIcon("toolbarButtonGraphics/general/New16.gif"));
		}

		/**
		 * listener for the new object menu item
		 *
		 * @param e
		 */
		public void actionPerformed(ActionEvent e) {

			// The first entry is the preselected choice.
			Object[] possibleValues = {"Separation All", "Array", "Dictionary", "SeparationCS(CMYK)",
						   "SeparationCS(RGB)","SeparationCS(Gray)", "ImageMask"};
			Object selectedValue = JOptionPane.showInputDialog(mediator_m.getFrame(),
						   "Choose one",
						   "New PDFObject",
						   JOptionPane.INFORMATION_MESSAGE,
						   null,
						   possibleValues, possibleValues[0]);
			// showInputDialog returns null when the dialog is cancelled, so nothing is created.
			if (selectedValue != null ) {
				try {
				String objectType = (String) selectedValue;

				PDFObject newObj = null;
				if (objectType.equals("Array"))
					newObj = new PDFArray();
				else if (objectType.equals("Dictionary"))
					newObj = new PDFDictionary();
				else if (objectType.equals("SeparationCS(CMYK)")) {
				    // Each separation choice pairs a fixed colorant name with a PDFFunctionType4
				    // built from its own short program and argument pair.
				    PDFFunction f = new PDFFunctionType4("{ 0 0 0 4 -1 roll}", 1, 4);
				    newObj = new PDFSeparationColorSpace(new PDFName("InquisitionCMYK"), f);
				}	else if (objectType.equals("SeparationCS(RGB)")) {
				    PDFFunction f = new PDFFunctionType4("{ 0 0 }", 1, 3);
				    newObj = new PDFSeparationColorSpace(new PDFName("InquisitionRGB"), f);
				}	else if (objectType.equals("SeparationCS(Gray)")) {
				    PDFFunction f = new PDFFunctionType4("{ }", 1, 1);
				    newObj = new PDFSeparationColorSpace(new PDFName("InquisitionGray"), f);
				}
				else if (objectType.equals("Separation All")) {
				    PDFFunction f = new PDFFunctionType4("{ dup dup dup }", 1, 4);
				    newObj = new PDFSeparationColorSpace(new PDFName("All"), f);
			        }
				else if (objectType.equals("ImageMask")) {
				    // 100 by 100 mask whose pixels are set where the distance to (50,50) is
				    // strictly between 10 and 20. Example: (65,50) is at distance 15 and is set;
				    // (50,50) is at 0 and is not.
				    PDFImageMask im = new PDFImageMask(100,100);
				    for (int x = 0; x < 100; x++)
				      for (int y = 0; y < 100; y++) {
					  double distance = Math.sqrt((x-50)*(x-50) + (y-50)*(y-50));
					//	    generate a kind of ring
					  im.nextPixel(distance > 10 && distance < 20);
				    }
				    newObj = im;
				}
				// The new object is run through the normalizer visitor with the document before it
				// is added.
				PDFNormalizerVisitor nv = new PDFNormalizerVisitor(pdf_m);
				PDFTraverse.traverseObject(pdf_m,newObj,nv);
				pdf_m.addObject((de.ralvimex.std.pdf.objects.PDFNormalObject) newObj);
				// setPdf refreshes the highest object number so the new object lies in the
				// navigable range, and the new object is then selected.
				mediator_m.setPdf(pdf_m);
				mediator_m.setCurrentObject(newObj);
				} catch (PDFException pdfe) {
				ErrorManager.showError("Object creation failed",
							ErrorManager.FATAL_NOEXIT, pdfe);
				}
			}

		}



	}
    public class ChkFunAction  extends AbstractAction {
	public ChkFunAction() {
	    super("CheckFunction", ArtCom
		  .getImageIcon("toolbarButtonGraphics/development/Host16.gif"));
	}
	/**
	   listener for the check function menu item

	   @param e
	*/
	public void actionPerformed(ActionEvent e) {
	    PDFFunction f;
	    try {
			// A failure to build means the current object is not a function; the test below runs
			// only on a function that was built.
			f = PDFFunctionFactory.createFunction(currentObject_m);
	    } catch (PDFException ex) {
		JOptionPane.showMessageDialog(mediator_m.getFrame(),
					      new String[]{"The current object is not a function",
							   ex.getMessage()},
					      "function test failed",
					      JOptionPane.INFORMATION_MESSAGE);
		return;
	    }

	    try {
		// A passing test shows nothing; only a failure opens a dialog.
		PDFFunctionFactory.testFunction(f);
	    } catch (PDFException ex) {
	    ex.printStackTrace();
		JOptionPane.showMessageDialog(mediator_m.getFrame(),
					      new String[]{"Testing this function failed:",
							   ex.getMessage()},
					      "function test failed",
					      JOptionPane.INFORMATION_MESSAGE);
		return;
	    }



	}
    }
    public class ViewImgAction   extends AbstractAction {
	public ViewImgAction() {
	    super("View Image", ArtCom
		  .getImageIcon("toolbarButtonGraphics/general/Zoom16.gif"));
	}

	public void actionPerformed(ActionEvent e) {
	    // Guards the cast below, since the action can be reached only while an image XObject is
	    // current.
	    if (!PDFImageXObject.isInstance(currentObject_m))
		return;
	    try {
		// Serves the stream's decoded pixels as an image producer, so the frame's createImage can
		// build an AWT image for the dialog icon.
		PDFImageSource ip = new PDFImageSource((PDFStream)currentObject_m);
		Image img = mediator_m.getFrame().createImage(ip);
		JOptionPane.showMessageDialog(mediator_m.getFrame(),
					      new String[]{"Image:",
							   "Width: " + ip.getWidth(),
							   "Height: " + ip.getHeight(),
							   "ImageMask: " + ip.isImageMask(),
							   "ColorSpace: " + ip.getColorSpace()},
					      "Image looks somewhat like this",
					      JOptionPane.INFORMATION_MESSAGE,
					      new ImageIcon(img));

	    } catch (Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(mediator_m.getFrame(),
					      new String[]{
							   "Display of Image failed",
							   ex.getMessage()},
					      "Display of Image failed",
					      JOptionPane.INFORMATION_MESSAGE);
	    }
	}
    }
    public class EditStreamAction extends AbstractAction {
	/**
	 * The dialog is built once and reused. It is modal, so setVisible(true) blocks until Okay or
	 * Cancel hides it.
	 */
	private JDialog editwin = null;
	private JEditorPane edit = null;
	/**
	 * A separate flag from the outer editor's, tracking only changes to the stream content.
	 */
	private MyDocumentListener docListener = new MyDocumentListener();
	public EditStreamAction() {
	    super("Edit Stream", ArtCom
		  .getImageIcon("toolbarButtonGraphics/general/Edit16.gif"));
	    editwin = new JDialog(frame_m, "Edit Stream", true);
	    Container contentPane = editwin.getContentPane();
	    edit = new JEditorPane("text/plain","das ist ein Test");
	    edit.getDocument().addDocumentListener(docListener);
	    JScrollPane scroll = new JScrollPane(edit,
						 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    contentPane.add(scroll, BorderLayout.CENTER);
	    JPanel okaycancel = new JPanel(new GridLayout(1,0,36,0));
	    ACButtonOkay ok = new ACButtonOkay("Okay");
	    ACButtonCancel cancel = new ACButtonCancel("Cancel");
	    ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    try {
				// Writes only when the text changed. After the stream is closed it is selected
				// again so the view shows its new state.
				if (docListener.isModified()) {
				    edit.write(getWriter());
				    PDFStream currentStream = (PDFStream)currentObject_m;
				    currentStream.close();
				    mediator_m.setCurrentObject(currentStream);
				}
			    } catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mediator_m.getFrame(),
							      new String[]{
									   "Editing of Content failed",
									   ex.getMessage()},
							      "Editing of Content failed",
							      JOptionPane.INFORMATION_MESSAGE);
			    }
			    // The dialog is hidden whether the write worked or failed.
			    editwin.setVisible(false);
			}
	    });
	    cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    editwin.setVisible(false);
			}
	    });
	    okaycancel.add(ok);
	    okaycancel.add(cancel);
	    contentPane.add(okaycancel, BorderLayout.SOUTH);
	    editwin.pack();
	    editwin.setSize(820, 507);
	}
	/**
	 * The output stream is created with the stream's own filter and decode parameter arrays, so
	 * the text is encoded the same way the stream was. OutputStreamWriter uses the platform
	 * default charset.
	 */
	private Writer getWriter() throws PDFException,IOException  {
	    PDFStream currentStream = (PDFStream)currentObject_m;
	    PDFArray filter = currentStream.getFilterArray();
	    OutputStream os = currentStream.createOutputStream(filter,
							   currentStream.getDecodeParmsArray(),
							   true);
	    return new OutputStreamWriter(os);
	}
	public void actionPerformed(ActionEvent e) {
	    try {
		// Pending edits in the main editor are written back before the stream content is loaded.
		saveChanges();
		// JTextComponent.read installs a fresh document, so the listener must be attached again
		// after it; the flag is cleared first so the loaded text counts as unedited.
		edit.read(((PDFStream)currentObject_m).getContent(false),null);
		docListener.setModified(false);
		edit.getDocument().addDocumentListener(docListener);
		editwin.setVisible(true);
	    } catch (Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(mediator_m.getFrame(),
					      new String[]{
							   "Display of Content",
							   ex.getMessage()},
					      "Display of Content",
					      JOptionPane.INFORMATION_MESSAGE);
	    }
	}
    }
    /**
     * Any insert, remove or attribute change sets the flag; only an explicit setModified(false)
     * clears it.
     */
    private class MyDocumentListener implements DocumentListener {
	private boolean modified = false;
	public boolean isModified() {
	    return modified;
	}

	public void setModified(boolean v) {
	    modified = v;
	}

	public void insertUpdate(DocumentEvent e) {
	    setModified (true);
	}

	public void removeUpdate(DocumentEvent e) {
	    setModified (true);
	}

	public void changedUpdate(DocumentEvent e) {
	    setModified (true);
	}
    }
}
