/*
 * Shows the content of the selected PDF page as plain text in an editor and writes edited text
 * back to that page as one new content stream. Page changes, saveState and the save action all go
 * through saveContent, which acts only when document events have set modified_m. Undo and redo
 * follow just the latest edit reported by the document. The menu and the popup share the same
 * Action objects, which are looked up by name in actionHash. Other actions search the text, keep a
 * mark, move to an offset, and draw an imported AIF or ALF image or an opaque background onto the
 * page before showing it again.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.PDFNormalizerVisitor;
import de.ralvimex.std.pdf.alftopdf.ALFImage;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.undo.UndoableEdit;

public class ContentEditor extends IPanel implements DocumentListener, UndoableEditListener {
    private JEditorPane editor_m;

    /**
     * Only the most recent edit from the document is kept, so undo and redo reach back one step;
     * null until the first edit arrives.
     */
    private UndoableEdit edit;

    /**
     * Set by every document event and cleared after a save or a page load; saveContent writes
     * nothing while it is false.
     */
    private boolean modified_m = false;

    private static final String KEY_DICT = "Dictionary";

    private static final String KEY_FILTER = "Filter";

    private static final String FLATEDECODE = "FlateDecode";

    /**
     * Keys into actionHash; UNDO and REDO are also the labels shown when no edit exists yet.
     */
    private static final String UNDO = "Undo";

    private static final String REDO = "Redo";

    private static final String IMPORTAIF = "ImportAIF";

    private static final String IMPORTALF = "ImportALF";

    private static final String OPAQUEBACK = "OpaqueBackground";

    private static final String SEARCH = "Search";

    private static final String EXCHANGEPP = "Exchange Point And Mark";

    private static final String SETMARK = "SetMark";

    private static final String GOTO = "GoTo";

    private static final String SAVE = "Save";

    public ContentEditor(IMediator mediator) {
        super(mediator);

        // The starting text is only shown until setCurrentPage loads a page, and the listeners
        // stay on this document because setText refills it in place.
        this.editor_m = new JEditorPane("text/plain", "das ist ein Test");
        this.editor_m.getDocument().addDocumentListener(this);
        this.editor_m.getDocument().addUndoableEditListener(this);
        this.editor_m.addMouseListener(this);
        // hashDefaultActions must run before makeActionsPretty and before any lookup of
        // DefaultEditorKit names, since those lookups would otherwise return null.
        hashDefaultActions();
        makeActionsPretty();
        putHashedAction(UNDO, new UndoAction());
        putHashedAction(REDO, new RedoAction());
        putHashedAction(IMPORTAIF, new ImportAifAction());
        putHashedAction(IMPORTALF, new ImportAlfAction());
        putHashedAction(OPAQUEBACK, new OpaqueBackAction());
        putHashedAction(SEARCH, new SearchAction());
        putHashedAction(EXCHANGEPP, new ExchangePointAndMarkAction());
        putHashedAction(SETMARK, new SetMarkAction());
        putHashedAction(GOTO, new GoToAction());
        putHashedAction(SAVE, new SaveContentAction());
        // The menu and the popup get the same Action instances, so enabling or relabelling one in
        // updateMenu changes both.
        JMenu editmenu = new JMenu("Edit");
        editmenu.add(getHashedAction(DefaultEditorKit.cutAction));
        editmenu.add(getHashedAction(DefaultEditorKit.copyAction));
        editmenu.add(getHashedAction(DefaultEditorKit.pasteAction));
        editmenu.add(getHashedAction(DefaultEditorKit.selectAllAction));
        editmenu.add(getHashedAction(GOTO));
        editmenu.add(getHashedAction(SEARCH));
        editmenu.add(getHashedAction(SETMARK));
        editmenu.add(getHashedAction(EXCHANGEPP));
        editmenu.add(getHashedAction(UNDO));
        editmenu.add(getHashedAction(REDO));
        editmenu.add(getHashedAction(IMPORTALF));
        editmenu.add(getHashedAction(IMPORTAIF));
        editmenu.add(getHashedAction(OPAQUEBACK));
        editmenu.add(getHashedAction(SAVE));
        // Must follow the putHashedAction calls for UNDO and REDO, because updateMenu dereferences
        // both actions.
        updateMenu();
        this.popup.add(getHashedAction(DefaultEditorKit.cutAction));
        this.popup.add(getHashedAction(DefaultEditorKit.copyAction));
        this.popup.add(getHashedAction(DefaultEditorKit.pasteAction));
        this.popup.add(getHashedAction(DefaultEditorKit.selectAllAction));
        this.popup.add(getHashedAction(GOTO));
        this.popup.add(getHashedAction(SEARCH));
        this.popup.add(getHashedAction(SETMARK));
        this.popup.add(getHashedAction(EXCHANGEPP));
        this.popup.add(getHashedAction(UNDO));
        this.popup.add(getHashedAction(REDO));
        this.popup.add(getHashedAction(IMPORTALF));
        this.popup.add(getHashedAction(IMPORTAIF));
        this.popup.add(getHashedAction(OPAQUEBACK));
        this.popup.add(getHashedAction(SAVE));
        this.frame_m.getJMenuBar().add(editmenu);
        JScrollPane scroll = new JScrollPane(this.editor_m, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new GridLayout(1, 1));
        add(scroll);
        addKeymapBindings();
    }

    /**
     * Keys are the action names at registration time; relabelling an action later does not change
     * its key, so the built-in actions are still found under the DefaultEditorKit constants.
     */
    private Hashtable actionHash = new Hashtable();

    /**
     * Stores each built-in editor action under its Name value; if two actions share a name, the
     * later one in the array wins.
     */
    protected void hashDefaultActions() {
        Action[] actions = this.editor_m.getActions();
        for (int i = 0; i < actions.length; i++) {
            String name = (String)actions[i].getValue("Name");
            actionHash.put(name, actions[i]);
        }
    }

    protected void putHashedAction(String name, Action a) {
        actionHash.put(name, a);
    }

    protected Action getHashedAction(String name) {
        return (Action)actionHash.get(name);
    }

    /**
     * Changes only the labels and icons shown in menus; the hash keys stay the DefaultEditorKit
     * names.
     */
    protected void makeActionsPretty() {
        Action a = getHashedAction(DefaultEditorKit.cutAction);
        a.putValue(Action.SMALL_ICON, ArtCom.getImageIcon("toolbarButtonGraphics/general/Cut16.gif"));
        a.putValue(Action.NAME, "Cut");
        a = getHashedAction(DefaultEditorKit.copyAction);
        a.putValue(Action.SMALL_ICON, ArtCom.getImageIcon("toolbarButtonGraphics/general/Copy16.gif"));
        a.putValue(Action.NAME, "Copy");
        a = getHashedAction(DefaultEditorKit.pasteAction);
        a.putValue(Action.SMALL_ICON, ArtCom.getImageIcon("toolbarButtonGraphics/general/Paste16.gif"));
        a.putValue(Action.NAME, "Paste");
        a = getHashedAction(DefaultEditorKit.selectAllAction);
        a.putValue(Action.NAME, "Select All");
    }

    /**
     * The new keymap has the editor's current keymap as parent, so keystrokes not bound here
     * (typing, arrows) still fall through to the default behaviour.
     */
    protected void addKeymapBindings() {
        Keymap keymap = JTextComponent.addKeymap("MyBindings", this.editor_m.getKeymap());
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        keymap.addActionForKeyStroke(key, getHashedAction(SEARCH));
        key = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK);
        keymap.addActionForKeyStroke(key, getHashedAction(SETMARK));
        key = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
        keymap.addActionForKeyStroke(key, getHashedAction(EXCHANGEPP));
        this.editor_m.setKeymap(keymap);
    }

    /**
     * Writes the editor text back to the page at currentPage_m, so it must run before
     * currentPage_m changes or before other code draws on that page.
     */
    private void saveContent() {
        if ((this.modified_m) && (this.pdf_m != null)) {
            try {
                System.err.println("saving content.");
                PDFPage pageobject = this.pdf_m.getPage(this.currentPage_m);
                String text = this.editor_m.getText();
                // The whole text becomes one stream, so a page whose contents were an array of
                // streams ends up with a single stream after saving.
                PDFStream newContent = new PDFStream(StringConvert.toByteArray(text));
                // The stream is added to the document before the page refers to it.
                this.pdf_m.addObject(newContent);
                pageobject.setContents(newContent);
                // Cleared before the mediator is told, so a callback that saves again finds
                // nothing to write; on an exception the flag stays true and a later save retries.
                this.modified_m = false;
                this.mediator_m.changeState(this);
            } catch (Exception e) {
                ErrorManager.showError("Can't save edits to page", ErrorManager.FATAL_NOEXIT, e);
            }
        }
    }

    public void setCurrentPage(int page) {
        // Saving happens before super.setCurrentPage, because saveContent writes to currentPage_m
        // and would otherwise store the old text on the new page.
        saveContent();
        super.setCurrentPage(page);
        if (this.pdf_m != null) {
            ACStringBuilder text = null;
            try {
                PDFPage pageobject = this.pdf_m.getPage(this.currentPage_m);
                PDFObject content = pageobject.getContents();
                // A page without contents shows a PDF comment line, and saving it unchanged writes
                // nothing because modified_m is cleared below.
                if (content == null) {
                    text = new ACStringBuilder("%no content");
                } else if ((content instanceof PDFStream)) {
                    byte[] buffer = getStreamBuffer((PDFStream)content);
                    if ((buffer != null)) {
                        text = new ACStringBuilder(StringConvert.toString(buffer));
                    } else {
                        text = new ACStringBuilder("% Can't read content");
                    }
                } else if ((content instanceof PDFArray)) {
                    // The decoded streams are joined with nothing in between, for example streams
                    // "q" and "Q" give "qQ"; non-stream elements and unreadable streams are
                    // skipped without notice.
                    text = new ACStringBuilder();
                    PDFArray contentArray = (PDFArray)content;
                    for (int i = 0; i < contentArray.size(); i++) {
                        content = contentArray.get(i);
                        if ((content instanceof PDFStream)) {
                            byte[] buffer = getStreamBuffer((PDFStream)content);
                            if (buffer != null) {
                                text.append(StringConvert.toString(buffer));
                            }
                        }
                    }

                } else {
                    // For any other contents type, the text shown is just that object's Java class
                    // name.
                    text = new ACStringBuilder(content.getClass().getName());
                }
            } catch (Exception e) {
                ErrorManager.showError("Can't access the curent page", ErrorManager.FATAL_NOEXIT, e);
                // The error text goes into the editor so the previous page's text is not left in
                // view.
                text = new ACStringBuilder("Can't access the curent page");
            }
            // setText fires remove and insert events that set modified_m, so it is cleared
            // afterwards; otherwise an untouched page would be rewritten on the next page change.
            this.editor_m.setText(text.toString());
            this.modified_m = false;
            this.editor_m.setCaretPosition(0);
        }
    }

    /**
     * Intentionally empty: the text is only reloaded through setCurrentPage.
     */
    public void updateState() {
    }

    public void saveState() {
        saveContent();
    }

    public String getTitle() {
        return "Content Editor";
    }

    /**
     * Any kind of document change counts as a modification.
     */
    public void changedUpdate(DocumentEvent ev) {
        this.modified_m = true;
    }

    public void insertUpdate(DocumentEvent ev) {
        this.modified_m = true;
    }

    public void removeUpdate(DocumentEvent ev) {
        this.modified_m = true;
    }

    /**
     * Replaces the stored edit, so an earlier edit can no longer be undone once a newer one
     * arrives.
     */
    public void undoableEditHappened(UndoableEditEvent ev) {
        this.edit = ev.getEdit();
        updateMenu();
    }

    /**
     * Enables undo and redo from the stored edit's current state and takes their labels from its
     * presentation names; with no edit both are disabled and keep their plain labels.
     */
    protected void updateMenu() {
        if (this.edit != null) {
            Action a = getHashedAction(UNDO);
            a.setEnabled(this.edit.canUndo());
            a.putValue(Action.NAME, this.edit.getUndoPresentationName());
            a = getHashedAction(REDO);
            a.setEnabled(this.edit.canRedo());
            a.putValue(Action.NAME, this.edit.getRedoPresentationName());
        } else {
            Action a = getHashedAction(UNDO);
            a.setEnabled(false);
            a.putValue(Action.NAME, "Undo");
            a = getHashedAction(REDO);
            a.setEnabled(false);
            a.putValue(Action.NAME, "Redo");
        }
    }

    /**
     * Decodes the stream's filters and returns the decoded bytes; when decoding yields a separate
     * object, that object is freed after its buffer is taken.
     */
    private byte[] getStreamBuffer(PDFStream stream) throws PDFIOException, PDFInvalidObjectException {
        PDFStream decoded = stream.decode(true);
        byte[] buffer = decoded.getBuffer();
        if (decoded != stream) {
            decoded.free();
        }
        return buffer;
    }

    /**
     * Enabled only while the stored edit can be undone; after one undo it can no longer undo, so
     * the action turns off and redo turns on.
     */
    public class UndoAction extends AbstractAction {
        public UndoAction() {
            super(ContentEditor.UNDO, ArtCom.getImageIcon("toolbarButtonGraphics/general/Undo16.gif"));
        }

        public void actionPerformed(ActionEvent ev) {
            ContentEditor.this.edit.undo();
            ContentEditor.this.updateMenu();
        }

    }

    public class RedoAction extends AbstractAction {
        public RedoAction() {
            super(ContentEditor.REDO, ArtCom.getImageIcon("toolbarButtonGraphics/general/Redo16.gif"));
        }

        public void actionPerformed(ActionEvent ev) {
            ContentEditor.this.edit.redo();
            ContentEditor.this.updateMenu();
        }

    }

    /**
     * Last search string; it is kept between searches and stays unchanged when the dialog is
     * cancelled or left empty.
     */
    String search = "Robin";

    public class SearchAction extends AbstractAction {
        public SearchAction() {
            super("Search (CTRL-S)", ArtCom.getImageIcon("toolbarButtonGraphics/general/Find16.gif"));
        }

        /**
         * The search starts at the caret and selects the match, leaving the caret at its end; for
         * text "BT ET BT", a search for "BT" from 0 selects 0 to 2, and the next one starts at 2
         * and finds 6.
         */
        public void actionPerformed(ActionEvent ev) {
            String newSearch = JOptionPane.showInputDialog(ContentEditor.this.frame_m, "what to search for? (default: \"" + ContentEditor.this.search + "\")");
            if (newSearch != null && newSearch.length() > 0) {
                ContentEditor.this.search = newSearch;
            }
            System.err.println("Search for " + ContentEditor.this.search);
            if (ContentEditor.this.search != null) {
                String text = ContentEditor.this.editor_m.getText();
                int pos = ContentEditor.this.editor_m.getCaret().getDot();
                int newPos = text.indexOf(ContentEditor.this.search, pos);
                // Prints up to 4000 characters on either side of the match to standard output.
                System.out.println(text.substring(Math.max(newPos - 4000, 0), Math.min(newPos + 4000, text.length())));
                if (newPos != -1) {
                    ContentEditor.this.editor_m.getCaret().setDot(newPos);
                    ContentEditor.this.editor_m.getCaret().moveDot(newPos + ContentEditor.this.search.length());
                } else {
                    JOptionPane.showMessageDialog(ContentEditor.this.frame_m, "search string not found");
                    // Moving the caret to 0 makes the next search start again from the beginning
                    // of the text.
                    ContentEditor.this.editor_m.getCaret().setDot(0);
                }
            }
        }

    }

    /**
     * Mark position shared by SetMarkAction and ExchangePointAndMarkAction; it starts at 0.
     */
    private int markPos = 0;

    public class ExchangePointAndMarkAction extends AbstractAction {
        public ExchangePointAndMarkAction() {
            super("Exchange Point And Mark (CTRL-P)", ArtCom.getImageIcon("toolbarButtonGraphics/general/Refresh16.gif"));
        }

        /**
         * Moves the caret to the stored mark, keeping the caret's own selection anchor, and stores
         * the old caret position as the new mark; with mark 10 and caret 50, the caret goes to 10
         * and the mark becomes 50.
         */
        public void actionPerformed(ActionEvent ev) {
            int point = ContentEditor.this.editor_m.getCaret().getDot();
            ContentEditor.this.editor_m.getCaret().moveDot(ContentEditor.this.markPos);
            ContentEditor.this.markPos = point;
        }

    }

    public class SetMarkAction extends AbstractAction {
        public SetMarkAction() {
            super("Set Mark (CTRL-M)", ArtCom.getImageIcon("toolbarButtonGraphics/navigation/Down16.gif"));
        }

        public void actionPerformed(ActionEvent ev) {
            ContentEditor.this.markPos = ContentEditor.this.editor_m.getCaret().getDot();
        }

    }

    public class GoToAction extends AbstractAction {
        public GoToAction() {
            super("Goto Byte", ArtCom.getImageIcon("toolbarButtonGraphics/general/Bookmarks16.gif"));
        }

        /**
         * moveDot keeps the current anchor, so the text between the old anchor and the entered
         * offset becomes selected; cancelling the dialog passes null, which parseInt rejects, so
         * "Not a number" is shown.
         */
        public void actionPerformed(ActionEvent ev) {
            String byteOffset = JOptionPane.showInputDialog(ContentEditor.this.frame_m, "enter bytenumber (from exception)");
            try {
                int byteOff = Integer.parseInt(byteOffset);
                ContentEditor.this.editor_m.getCaret().moveDot(byteOff);
            } catch (NumberFormatException e) {
                ErrorManager.showError("Not a number", ErrorManager.FATAL_NOEXIT, e);
            }
        }

    }

    public class SaveContentAction extends AbstractAction {
        public SaveContentAction() {
            super("Save Content", ArtCom.getImageIcon("toolbarButtonGraphics/general/Save16.gif"));
        }

        public void actionPerformed(ActionEvent ev) {
            ContentEditor.this.saveContent();
        }

    }

    public class ImportAifAction extends AbstractAction {
        public ImportAifAction() {
            super("Import AIF File...", ArtCom.getImageIcon("toolbarButtonGraphics/general/Import16.gif"));
        }

        /**
         * One chooser per action instance, created on first use in the default directory and
         * reused, so it starts where the previous import left off.
         */
        private ACFileChooser fileChooser_m = null;

        public void actionPerformed(ActionEvent e) {
            String ext = "aif";
            if (this.fileChooser_m == null) {
                String curDir = ContentEditor.this.getDefaultDir();
                this.fileChooser_m = new ACFileChooser(new File(curDir));
            }
            this.fileChooser_m.setDialogTitle("Import aif file");
            this.fileChooser_m.setMultiSelectionEnabled(false);
            this.fileChooser_m.removeChoosableFileFilter(this.fileChooser_m.getAcceptAllFileFilter());
            this.fileChooser_m.addChoosableFileFilter(new FBFileFilter("aif"));
            int ret = this.fileChooser_m.showDialog(ContentEditor.this.frame_m, "Import aif file");
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = this.fileChooser_m.getSelectedFile();
                if (file != null) {
                    String fn = file.getPath();
                    try {
                        // A companion colour-semantic file name is derived from the image path;
                        // when that file does not exist, the image is loaded with a null semantic.
                        String acsname = PDFACColorSemantic.getACSNameForImage(fn);
                        System.err.println("acsname = " + acsname);
                        PDFACColorSemantic acs = null;
                        if (new File(acsname).exists()) {
                            acs = new PDFACColorSemantic(acsname);
                        }
                        // Saving first clears modified_m, so a later saveContent does not
                        // overwrite the page contents, including the new drawing, with older
                        // editor text.
                        ContentEditor.this.saveContent();
                        PDFImage aif = new PDFImage(fn, acs);
                        PDFPage page = ContentEditor.this.pdf_m.getPage(ContentEditor.this.currentPage_m);
                        ContentGenerator g = page.getForegroundGraphics(ContentEditor.this.pdf_m);
                        g.setXObject(aif);
                        g.close();
                        // Selects the same page again through the mediator so the changed contents
                        // are shown.
                        ContentEditor.this.mediator_m.setCurrentPage(ContentEditor.this.currentPage_m);
                    } catch (Exception ex) {
                        ErrorManager.showError("Import of aif failed", ErrorManager.FATAL_NOEXIT, ex);
                    }
                }
            }
        }

    }

    public class ImportAlfAction extends AbstractAction {
        public ImportAlfAction() {
            super("Import ALF File...", ArtCom.getImageIcon("toolbarButtonGraphics/general/Import16.gif"));
        }

        private ACFileChooser fileChooser_m = null;

        public void actionPerformed(ActionEvent e) {
            String ext = "alf";
            if (this.fileChooser_m == null) {
                String curDir = ContentEditor.this.getDefaultDir();
                this.fileChooser_m = new ACFileChooser(new File(curDir));
            }
            this.fileChooser_m.setDialogTitle("Import alf file");
            this.fileChooser_m.setMultiSelectionEnabled(false);
            this.fileChooser_m.removeChoosableFileFilter(this.fileChooser_m.getAcceptAllFileFilter());
            this.fileChooser_m.addChoosableFileFilter(new FBFileFilter("alf"));
            int ret = this.fileChooser_m.showDialog(ContentEditor.this.frame_m, "Import alf file");
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = this.fileChooser_m.getSelectedFile();
                if (file != null) {
                    String fn = file.getPath();
                    try {
                        // Same order as the AIF import: pending text is saved before the image is
                        // drawn into the page's foreground graphics.
                        ContentEditor.this.saveContent();
                        ALFImage alf = new ALFImage(fn);
                        PDFPage page = ContentEditor.this.pdf_m.getPage(ContentEditor.this.currentPage_m);
                        ContentGenerator g = page.getForegroundGraphics(ContentEditor.this.pdf_m);
                        alf.addToContent(g);
                        g.close();
                        ContentEditor.this.mediator_m.setCurrentPage(ContentEditor.this.currentPage_m);
                    } catch (Exception ex) {
                        ErrorManager.showError("Import of alf failed", ErrorManager.FATAL_NOEXIT, ex);
                    }
                }
            }
        }

    }

    public class OpaqueBackAction extends AbstractAction {
        public OpaqueBackAction() {
            super("Set background opaque", ArtCom.getImageIcon("toolbarButtonGraphics/general/New16.gif"));
        }

        public void actionPerformed(ActionEvent ev) {
            try {
                // Pending text is saved first for the same reason as in the imports.
                ContentEditor.this.saveContent();
                PDFPage page = ContentEditor.this.pdf_m.getPage(ContentEditor.this.currentPage_m);
                ContentGenerator g = page.getBackgroundGraphics(ContentEditor.this.pdf_m);
                // A tint of 0 in the All separation applies no colorant, so filling the media box
                // with it paints the page area opaque white.
                PDFColorSpace cs = new PDFSeparationColorSpace(PDFName.ALL);
                PDFNormalizerVisitor.traverseObject(ContentEditor.this.pdf_m, (PDFObject)cs);
                g.setFillingColorSpace(cs);
                PDFArray white = new PDFArray();
                white.put(PDFInteger.ZERO);
                g.setFillingColor(white);
                g.rectangle(page.getMediaBox());
                g.fill();
                g.close();
                ContentEditor.this.mediator_m.setCurrentPage(ContentEditor.this.currentPage_m);
            } catch (Exception ex) {
                ErrorManager.showError("Seting of opaque background failed", ErrorManager.FATAL_NOEXIT, ex);
            }
        }

    }

}
