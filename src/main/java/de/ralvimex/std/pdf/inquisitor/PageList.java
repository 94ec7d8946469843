/*
 * Shows the pages of the current PDF as a selectable list, with an editor for the current page's
 * properties below it. The panel also offers navigation, add, cut, copy, paste and batch page
 * actions from a toolbar, a popup and a "Page" menu. Settling on a list row passes its 1-based
 * page number to the mediator, while setCurrentPage updates the prev/next state, the row
 * highlighting and the property editor. The editing actions change pdf_m in place, then hand the
 * same document and page back to the mediator. clippedPages is shared by cut, copy and paste, and
 * updateActions is rerun after each selection, document or clipboard change to keep the enabled
 * states in step.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.beaneditor.BeanEditorUtil;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interactive.ThumbnailFactory;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.pageaction.RotatePageAction;
import de.ralvimex.std.pdf.pageaction.SaveRangeAction;
import de.ralvimex.std.pdf.pageaction.SetBoxAction;
import de.ralvimex.std.pdf.pageaction.UnusedResourceAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PageList
    extends IPanel
    implements MouseListener
{
    /**
     * Rows hold Integer page numbers from PageListModel, so row index i is page i + 1; the actions
     * convert with selected[i] + 1.
     */
    private JList list_m;
    /**
     * Read in setPdf; NextAction uses it as the upper bound, and setCurrentPage disables next when
     * the page equals it.
     */
    private int pageCount_m = 1;
    private JToolBar bar_m;

    /**
     * Each of these Action objects is added to the toolbar, the popup and the Page menu, so one
     * setEnabled call updates all three places.
     */
    private Action prev_m = new PrevAction();
    private Action next_m = new NextAction();
    private Action add_m = new AddAction();
    private Action cut_m = new CutAction();
    private Action copy_m = new CopyAction();
    private Action paste_m = new PasteAction();
    /**
     * PageAction wrappers, added to the popup and the menu in this order and enabled only while at
     * least one row is selected.
     */
    private Vector pageActions = new Vector();
    /**
     * Its checked state is read by MyCellRenderer on every cell paint, choosing between thumbnail
     * and plain text rows.
     */
    private JCheckBoxMenuItem thumb_m = new JCheckBoxMenuItem("Show Thumbs");

    /**
     * Pages taken by the last cut or copy, in selection order; null until then and again after
     * each setPdf. Paste is enabled only while this is non-null.
     */
    private PDFPage[] clippedPages = null;

    /**
     * A one-cell grid, so it holds exactly the one component that setCurrentPage puts in after
     * removing the previous one.
     */
    private JPanel propertyPanel;

    public PageList(IMediator mediator)
    {
        super(mediator);

        list_m = new JList();
        list_m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list_m.setCellRenderer(new MyCellRenderer());
        list_m.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Ignore intermediate events while a drag is still extending the selection; only
                // the settled selection can change the page.
                if (e.getValueIsAdjusting()) return;
                // With several rows selected getSelectedIndex gives the lowest, so selecting rows
                // 2 to 4 asks for page 3; nothing is requested when that page is already current.
                if (list_m.getSelectedIndex() != -1
                    && list_m.getSelectedIndex() + 1 != currentPage_m)
                    mediator_m.setCurrentPage(list_m.getSelectedIndex() + 1);
                updateActions();
            }
        });
        list_m.addMouseListener(this);

        // Thumbnails start off, so rows are plain left-aligned text labels until the item is
        // checked.
        thumb_m.setSelected(false);
        thumb_m.addActionListener(new ShowThumbnailsAction());

        pageActions.addElement(new PageAction(new UnusedResourceAction()));
        pageActions.addElement(new PageAction(new RotatePageAction(1)));
        pageActions.addElement(new PageAction(new RotatePageAction(2)));
        pageActions.addElement(new PageAction(new SaveRangeAction(
                                                  "InquisitorExport.pdf", "PDFInquisitor", false)));
        pageActions.addElement(new PageAction(new SetBoxAction("CropBox", "MediaBox", null, false)));
        pageActions.addElement(new PageAction(new SetBoxAction("MediaBox", "CropBox", null, false)));
        pageActions.addElement(new PageAction(new SetBoxAction("DinA4", "MediaBox", null, false)));

        // Sets the initial enabled states: with no document add and paste are off, and with no
        // selection cut, copy and every page action are off.
        updateActions();

        bar_m = new JToolBar();
        bar_m.add(prev_m);
        bar_m.add(next_m);
        bar_m.addSeparator();
        bar_m.add(add_m);
        bar_m.add(cut_m);
        bar_m.add(copy_m);
        bar_m.add(paste_m);

        popup.add(prev_m);
        popup.add(next_m);
        popup.addSeparator();
        popup.add(add_m);
        popup.add(cut_m);
        popup.add(copy_m);
        popup.add(paste_m);
        popup.add(thumb_m);
        popup.addSeparator();
        for (java.util.Enumeration e = pageActions.elements(); e.hasMoreElements(); )
        {
            PageAction pa = (PageAction) e.nextElement();
            popup.add(pa);
        }

        JMenu pagem = new JMenu("Page");
        pagem.add(prev_m);
        pagem.add(next_m);
        pagem.addSeparator();
        pagem.add(add_m);
        pagem.add(cut_m);
        pagem.add(copy_m);
        pagem.add(paste_m);
        pagem.addSeparator();
        for (java.util.Enumeration e = pageActions.elements(); e.hasMoreElements(); )
        {
            PageAction pa = (PageAction) e.nextElement();
            pagem.add(pa);
        }
        // Needs frame_m to already have a menu bar; a new "Page" menu is appended for each
        // PageList built.
        frame_m.getJMenuBar().add(pagem);

        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(list_m);
        propertyPanel = new JPanel(new GridLayout(1, 1));
        // List on top and property editor below, each in its own scroll pane.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane,
                                              new JScrollPane(propertyPanel));
        splitPane.setDividerLocation(0.7);
        add(splitPane, BorderLayout.CENTER);
    }

    private void updateActions()
    {
        // Add needs only a document; the previous and next actions are not handled here but in
        // setCurrentPage.
        add_m.setEnabled(pdf_m != null);

        int[] selected = list_m.getSelectedIndices();
        cut_m.setEnabled(selected.length != 0);
        copy_m.setEnabled(selected.length != 0);

        for (java.util.Enumeration e = pageActions.elements(); e.hasMoreElements(); )
        {
            PageAction pa = (PageAction) e.nextElement();
            pa.setEnabled(selected.length != 0);
        }

        paste_m.setEnabled(pdf_m != null && clippedPages != null);
    }

    public void updateState()
    {
    }

    public String getTitle()
    {
        return "Pages";
    }

    public JToolBar getToolBar()
    {
        return bar_m;
    }

    public void setToolBar(JToolBar v)
    {
        bar_m = v;
    }

    /**
     * Installs a fresh list model, so the list shows the new page count, and a fresh renderer, so
     * no thumbnail cached for a page number is shown for another page. Previously clipped pages
     * are dropped. No page of the document is shown yet, so the next setCurrentPage refreshes the
     * actions and the property editor even for the page number shown before.
     */
    public void setPdf(PDF pdf)
    {
        super.setPdf(pdf);
        currentPage_m = 0;
        list_m.setModel(new PageListModel(pdf));
        list_m.setCellRenderer(new MyCellRenderer());
        clippedPages = null;
        updateActions();
        try
        {
            // If the count cannot be read, an error is shown and pageCount_m keeps its previous
            // value, while the model built above has no rows.
            pageCount_m = pdf_m.getPageCount();
        } catch (PDFException e)
        {
            ErrorManager.showError("Can't determine number of pages", ErrorManager.FATAL_NOEXIT, e);
        }
    }

    public void setCurrentPage(int page)
    {
        // Repeated calls for the page already shown do nothing; setPdf sets currentPage_m to 0 so
        // that the first call after it always gets through.
        if (currentPage_m == page) return;
        super.setCurrentPage(page);
        ListModel lm = list_m.getModel();
        // Before the first setPdf the list still has the default model from new JList(), so the
        // cast is guarded.
        if (lm instanceof PageListModel)
            ((PageListModel) lm).setCurrentPage(page);
        // Page 1 disables previous; with pageCount_m 5, page 5 disables next.
        prev_m.setEnabled(page != 1);
        next_m.setEnabled(page != pageCount_m);
        try
        {
            // The old editor is removed first, and validate and repaint are needed because the
            // panel's children change after it is shown.
            propertyPanel.removeAll();
            propertyPanel.add(BeanEditorUtil.getComponentForBean(pdf_m.getPage(page)));
            validate();
            repaint();
        } catch (PDFException pdfe)
        {
            ErrorManager.showError("Can not get Properties for page",
                                   ErrorManager.ERROR, pdfe);
        }
    }

    public class PrevAction
        extends AbstractAction
    {
        public PrevAction()
        {
            super("Previous Page", ArtCom.getImageIcon(
                "toolbarButtonGraphics/navigation/Back16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Goes through the mediator, as the list listener does, rather than calling
            // setCurrentPage here.
            if (currentPage_m > 1)
                mediator_m.setCurrentPage(currentPage_m - 1);
        }

    }

    public class NextAction
        extends AbstractAction
    {
        public NextAction()
        {
            super("Next Page", ArtCom.getImageIcon(
                "toolbarButtonGraphics/navigation/Forward16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            // With pageCount_m 5 and page 5 current, nothing happens.
            if (currentPage_m < pageCount_m)
                mediator_m.setCurrentPage(currentPage_m + 1);
        }
    }

    public class AddAction
        extends AbstractAction
    {
        public AddAction()
        {
            super("Add Page...", ArtCom.getImageIcon("toolbarButtonGraphics/general/Add16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                PDFPage newPage = new PDFPage();
                // Inserts a new empty page at index currentPage_m, then hands the changed document
                // back through the mediator and asks for the current page again.
                pdf_m.insertPage(currentPage_m, newPage, false);
                mediator_m.setPdf(pdf_m);
                mediator_m.setCurrentPage(currentPage_m);
            } catch (PDFException e)
            {
                ErrorManager.showError("Can't add new page", ErrorManager.FATAL_NOEXIT, e);
            }
            // Runs after success or failure, so the enabled states match whatever the document now
            // holds.
            updateActions();
        }
    }

    public class CutAction
        extends AbstractAction
    {
        public CutAction()
        {
            super("Cut Page(s)", ArtCom.getImageIcon("toolbarButtonGraphics/general/Cut16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                mediator_m.saveAllStates();
                // Selected indices come in ascending order and are 0-based, while deletePage takes
                // 1-based numbers. For rows {1, 3}, page 2 is deleted first, then index 3 becomes
                // 2 and page 3 (formerly page 4) is deleted.
                int[] selected = list_m.getSelectedIndices();
                PDFPage[] pages = new PDFPage[selected.length];
                for (int i = 0; i < selected.length; i++)
                {
                    System.err.println(i + " " + selected[i]);
                    pages[i] = pdf_m.deletePage(selected[i] + 1);
                    // later indices shift down after each deletion
                    for (int j = i + 1; j < selected.length; j++)
                        if (selected[j] > selected[i]) selected[j]--;
                }
                mediator_m.setPdf(pdf_m);
                // Set only after the document has been handed back, as this panel's setPdf sets
                // clippedPages to null. On an exception the previous clip stays.
                clippedPages = pages;
                // Keeps the current page in range: with 5 pages, page 5 current and 2 pages cut,
                // page 3 becomes current. Cutting every page leaves 0.
                if (currentPage_m > pdf_m.getPageCount())
                    currentPage_m = pdf_m.getPageCount();
                mediator_m.setCurrentPage(currentPage_m);
            } catch (PDFException e)
            {
                ErrorManager.showError("Can't cut page(s)", ErrorManager.FATAL_NOEXIT, e);
            }
            updateActions();
        }
    }

    public class CopyAction
        extends AbstractAction
    {
        public CopyAction()
        {
            super("Copy Page(s)", ArtCom.getImageIcon("toolbarButtonGraphics/general/Copy16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                mediator_m.saveAllStates();
                int[] selected = list_m.getSelectedIndices();
                clippedPages = new PDFPage[selected.length];
                for (int i = 0; i < selected.length; i++)
                {
                    System.err.println(i + " " + selected[i]);
                    // Keeps the page objects returned by getPage; the document is not changed, so
                    // no setPdf follows.
                    clippedPages[i] = pdf_m.getPage(selected[i] + 1);
                }
            } catch (PDFException e)
            {
                ErrorManager.showError("Can't copy page(s)", ErrorManager.FATAL_NOEXIT, e);
            }
            updateActions();
        }
    }

    public class PasteAction
        extends AbstractAction
    {
        public PasteAction()
        {
            super("Paste Page(s)", ArtCom.getImageIcon("toolbarButtonGraphics/general/Paste16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                mediator_m.saveAllStates();
                // Clipped pages go to indices currentPage_m, currentPage_m + 1, and so on in clip
                // order; with page 3 current and two pages clipped they go to 3 and 4.
                for (int i = 0; i < clippedPages.length; i++)
                {
                    // New PDFPage objects are built from the clipped ones for this document on
                    // each paste, and clippedPages is left as it is, so paste stays enabled for
                    // the same clip.
                    PDFPage newPage = new PDFPage(clippedPages[i], pdf_m);
                    pdf_m.insertPage(currentPage_m + i, newPage, false);
                }
                mediator_m.setPdf(pdf_m);
                mediator_m.setCurrentPage(currentPage_m);
            } catch (PDFException e)
            {
                ErrorManager.showError("Can't paste page(s)", ErrorManager.FATAL_NOEXIT, e);
            }
            updateActions();
        }
    }

    public class PageAction
        extends AbstractAction
    {
        /**
         * The page operation that actionPerformed applies to each selected page; its name also
         * labels the menu item and error message.
         */
        PDFPageAction ppa;

        public PageAction(PDFPageAction ppa)
        {
            super(ppa.getName(),
                  ArtCom.getImageIcon("toolbarButtonGraphics/general/Properties16.gif"));
            this.ppa = ppa;
        }

        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                mediator_m.saveAllStates();

                int[] selected = list_m.getSelectedIndices();

                for (int i = 0; i < selected.length; i++)
                {
                    PDFPage page = pdf_m.getPage(selected[i] + 1);
                    // Each page gets its 1-based number as its internal name before it is
                    // processed; row index 4 becomes "5".
                    page.setInternalPageName(new PDFString("" + (selected[i] + 1)));
                    ppa.processPage(pdf_m, page);
                }

                // Called once after all selected pages have been processed, not once per page.
                ppa.finish();

                mediator_m.setPdf(pdf_m);
                mediator_m.setCurrentPage(currentPage_m);
            } catch (PDFException e)
            {
                ErrorManager.showError("Can't " + ppa.getName(), ErrorManager.FATAL_NOEXIT, e);
            }
            updateActions();
        }
    }

    /**
     * Rebuilds the list through setPdf so every cell is rendered again in the new mode, and shows
     * the same page again. This also clears the clipped pages.
     */
    public class ShowThumbnailsAction
        extends AbstractAction
    {
        public ShowThumbnailsAction()
        {
            super("Show Thumbs", ArtCom.getImageIcon("toolbarButtonGraphics/general/Find16.gif"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Saved first because setPdf sets currentPage_m to 0; setCurrentPage then passes its
            // guard and shows the same page.
            int page = currentPage_m;
            setPdf(pdf_m);
            setCurrentPage(page);
        }
    }

    /**
     * Loaded once from a resource next to this class; shown for pages without a thumbnail and when
     * reading one fails.
     */
    private static final Icon NoThumbnail =
        new ImageIcon(PageList.class.getResource("NoThumbnail.gif"));

    /**
     * Returns a new JLabel for each cell; value is the Integer page number from PageListModel.
     */
    class MyCellRenderer
        implements ListCellRenderer
    {
        /**
         * Thumbnail icons keyed by page number, so each thumbnail image is built only once per
         * renderer. setPdf installs a new renderer whenever the pages may have changed.
         */
        Hashtable thumbs = new Hashtable();

        public MyCellRenderer()
        {
        }

        public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            JLabel label;
            // Thumbnail mode reads the page and its thumbnail stream on every paint, but builds
            // each image only once per renderer.
            if (thumb_m.isSelected())
            {
                try
                {
                    int pagenum = ((Integer) value).intValue();
                    PDFPage page = pdf_m.getPage(pagenum);
                    PDFStream thumb = page.getThumb();
                    if (thumb == null)
                    {
                        label = new JLabel("Page " + value.toString(), NoThumbnail, JLabel.CENTER);
                        label.setToolTipText("No thumbnail found");
                    }
                    else
                    {
                        label = new JLabel("Page " + value.toString(), JLabel.CENTER);
                        // Keyed by the Integer value, which compares by number, so any Integer for
                        // page 3 finds the same cached icon.
                        if (thumbs.get(value) == null)
                        {
                            Image thumbimg = ThumbnailFactory.createThumbnail(thumb, label);
                            thumbs.put(value, new ImageIcon(thumbimg));
                        }
                        label.setIcon((ImageIcon) thumbs.get(value));
                    }
                } catch (PDFInvalidObjectException e)
                {
                    // A page whose objects cannot be read still gets a row, with the placeholder
                    // icon and the error message as tooltip.
                    label = new JLabel("Page " + value.toString(), NoThumbnail, JLabel.CENTER);
                    e.printStackTrace();
                    label.setToolTipText(e.getMessage());
                }
            } else
                label = new JLabel("Page " + value.toString(), JLabel.LEFT);
            // The current page's row is shown bold and underlined through HTML; with page 3
            // current, row 3 reads "<html><b><u>Page 3</u></b></html>".
            if (new Integer(currentPage_m).equals(value))
                label.setText("<html><b><u>" + label.getText() + "</u></b></html>");
            // A JLabel is not opaque by default, so without this the selection background would
            // not be painted.
            label.setOpaque(true);
            label.setBackground(isSelected ? SystemColor.controlHighlight : Color.white);
            label.setForeground(isSelected ? SystemColor.controlText : Color.black);
            return label;
        }
    }
}
