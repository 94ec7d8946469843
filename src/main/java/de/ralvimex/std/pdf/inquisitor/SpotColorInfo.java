/*
 * Shows, per page of the current PDF, the spot colorants found by a SpotColorInfoVisitor traversal
 * in a six-column table, and lets the user load a color table that maps colorant names to other
 * names, edit single entries and apply the table to the document. setPdf fills pageColors only
 * while "Activate this view" is ticked. setCurrentPage then picks that page's dictionary, rebuilds
 * the sorted name list and the icon map, and refreshes the table model that reads both, so setPdf
 * must run before setCurrentPage. Loading a table enables the key combo, the value field and the
 * apply action. ApplyAction rewrites the PDF and passes it back to the mediator.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.SpotColorInfoVisitor;
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.colormap.ColorTable;
import de.ralvimex.std.pdf.colormap.ContentStreamPageAction;
import de.ralvimex.std.pdf.colormap.MapColorsVisitor;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.util.ColorantNameComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SpotColorInfo extends IPanel
{
    /**
     * One entry per page, each a PDFDictionary from colorant name to its value, which is a
     * PDFArray of four CMYK approximations when one is known; setPdf fills it and setCurrentPage
     * indexes it by page number minus one.
     */
    private PDFArray pageColors     = null;
    /**
     * Dictionary of the page shown, or null while the view is inactive, in which case the table
     * has no rows.
     */
    private PDFDictionary currentColors = null;
    /**
     * Maps each colorant PDFName of the current page to a JLabel holding either a ColorIcon swatch
     * or the text "?"; the table renders these labels directly.
     */
    private Hashtable icons = null;
    /**
     * Keys of currentColors in ColorantNameComparator order; table row i shows element i, so it
     * must always hold the same names as currentColors.
     */
    private Vector colnames = null;
    private AbstractTableModel dataModel = null;

    /**
     * Null until loadColorTable succeeds; the combo and field listeners dereference it, which is
     * why those controls start disabled.
     */
    private ColorTable         colorTab  = null;
    private JComboBox          colorTableKeys  = new JComboBox();
    private JTextField         colorTableValue  = new JTextField(10);
    private ApplyAction applyColorTable = new ApplyAction();
    private JCheckBox activateView = new JCheckBox("Activate this view", false);

    public SpotColorInfo(IMediator mediator)
    {
        super(mediator);

        // Column 0 is the name, column 1 the swatch label, and columns 2 to 5 the four entries of
        // the colorant's PDFArray shown as percentages.
        dataModel = new AbstractTableModel()
        {
            public int getColumnCount()
            {
                return 6;
            }

            public int getRowCount()
            {
                if (currentColors == null)
                    return 0;
                else
                    return currentColors.size();
            }

            public Object getValueAt(int row, int col)
            {
                if (currentColors == null)
                    return "-";

                // Rows are addressed through colnames, so colnames must be rebuilt whenever
                // currentColors changes.
                PDFName color = (PDFName) colnames.elementAt(row);

                if (col == 0)
                    return color.getString();

                PDFArray aprox = null;
                if (currentColors.get(color) instanceof PDFArray)
                    aprox = (PDFArray) currentColors.get(color);
                // A colorant whose value is not an array shows "?" in every column after its name.
                if (aprox == null) return "?";

                if (col == 1)
                {
                    if (icons != null)
                        return icons.get(color);
                    else
                        return "?";
                }

                // Columns 2 to 5 map to array indices 0 to 3, so column 4 reads element 2; for
                // example 0.25 formats as "25%" with the default locale's percent format.
                PDFNumber val = (PDFNumber) aprox.get(col - 2);
                NumberFormat nf = NumberFormat.getPercentInstance();
                return nf.format(val.getDouble());
            }

            public String getColumnName(int col)
            {
                switch (col)
                {
                    case 0: return "Color Name";
                    case 1: return "RGB";
                    case 2: return "Cyan";
                    case 3: return "Magenta";
                    case 4: return "Yellow";
                    case 5: return "Black";
                    default: return "?";
                }
            }
        };

        JTable table = new JTable(dataModel);

        // Registering the renderer for Object lets the JLabel values in column 1 be drawn as
        // components instead of by their toString text.
        table.setDefaultRenderer( Object.class, new MyTableCellRenderer() );

        JScrollPane scrollpane = new JScrollPane(table,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new BorderLayout());
        add(scrollpane, BorderLayout.CENTER);


        JPanel bottom = new JPanel();
        bottom.add(new JLabel("From: "));
        bottom.add(colorTableKeys);
        bottom.add(new JLabel("To: "));
        bottom.add(colorTableValue);
        bottom.setBorder(new TitledBorder("colorTableDict"));
        add(bottom, BorderLayout.SOUTH);


        colorTableKeys.setEnabled(false);
        colorTableValue.setEnabled(false);

        // Selecting a key shows the name it maps to; the mapped value is cast to PDFName, so table
        // entries must be names.
        colorTableKeys.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                PDFDictionary map = colorTab.getMap();
                PDFObject value = map.get((PDFName)(colorTableKeys.getSelectedItem()));
                colorTableValue.setText(((PDFName) value).getString());
            }
        });

        // Pressing Enter stores the typed text as a new PDFName for the selected key, editing the
        // loaded map in place before it is applied.
        colorTableValue.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                PDFDictionary map = colorTab.getMap();
                map.put((PDFName) colorTableKeys.getSelectedItem(), new PDFName(colorTableValue.getText()));
            }
        });

        JPanel top = new JPanel();
        top.add(activateView);
        // Toggling the box recomputes everything for the current document and page; unticking
        // empties the table because setPdf skips the traversal and setCurrentPage takes its
        // inactive branch.
        activateView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setPdf(pdf_m);
                setCurrentPage(currentPage_m);
            }
        });
        add(top, BorderLayout.NORTH);

        // The same LoadAction and ApplyAction instances go into the popup and into the "Colors"
        // menu, so enabling applyColorTable enables both entries.
        LoadAction load = new LoadAction();
        popup.add(load);


        applyColorTable.setEnabled(false);
        popup.add(applyColorTable);

        table.addMouseListener(this);

        JMenu colors = new JMenu("Colors");
        colors.add(load);
        colors.add(applyColorTable);

        frame_m.getJMenuBar().add(colors);

        // At construction a table is loaded from this fixed path if the file exists; any exception
        // is ignored and the controls stay disabled.
        try
        {
            if ((new File("/projects/tmp/colorTableDict")).exists())
                loadColorTable("/projects/tmp/colorTableDict");
        }
        catch (Exception e) {};
    }

    public void updateState()
    {

    }

    public String getTitle()
    {
        return "Spot Colors";
    }

    public void setPdf(PDF pdf)
    {
        super.setPdf(pdf);

        // While the view is inactive pageColors keeps its earlier value; after a PDFException an
        // error is shown and pageColors is not replaced.
        if (activateView.isSelected())
            try
            {
                SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
                PDFTraverse.traverseRootPages(pdf_m, visitor);
                pageColors = visitor.getPageColors();
            }
            catch (PDFException e)
            {
                ErrorManager.showError("Can't get color from page", ErrorManager.FATAL_NOEXIT, e);
            }
   }

    /**
     * Insertion sort that skips every existing name the comparator ranks before the new one and
     * inserts at the first that is not, so equal names go before their twin; with [A, C] and new B
     * the loop stops at 1, giving [A, B, C].
     */
    private void addColor(PDFName name)
    {
        int i;
        ColorantNameComparator c = new ColorantNameComparator();
        for (i = 0; i < colnames.size() &&
                    c.compare(name.getString(), ((PDFName) colnames.elementAt(i)).getString()) > 0; i++);
        colnames.insertElementAt(name, i);
    }

    public void setCurrentPage(int page)
    {
        super.setCurrentPage(page);

        if (activateView.isSelected())
        {
            // Pages count from 1 here while pageColors is zero-based, so page 1 reads element 0.
            currentColors = (PDFDictionary) pageColors.get(page - 1);

            // Fresh collections per page keep names from the previous page out of the table.
            colnames = new Vector();
            icons = new Hashtable();

            for (Enumeration e = currentColors.keys(); e.hasMoreElements();)
            {
                PDFName key = (PDFName) e.nextElement();
                addColor(key);

                if (currentColors.get(key) instanceof PDFArray)
                {
                    PDFArray aprox = (PDFArray) currentColors.get(key);
                    icons.put(key, new JLabel(new ColorIcon(aprox)));
                }
                else
                    icons.put(key, new JLabel("?"));
            }

            // Fired only after colnames and icons are both complete, because getValueAt reads
            // them.
            dataModel.fireTableDataChanged();
        }
        else
        {
            currentColors = null;
            colnames      = new Vector();
            icons         = new Hashtable();

            dataModel.fireTableDataChanged();
        }
    }

    /**
     * Returns component values unchanged, without selection or focus highlighting; any other value
     * falls back to the default label rendering.
     */
    private class MyTableCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            if (value instanceof JComponent)
                return (JComponent) value;
            else
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * A 10 by 10 filled circle in the RGB equivalent of a CMYK array, converted once in the
     * constructor; Color's float constructor requires each component to lie between 0 and 1.
     */
    private class ColorIcon implements Icon
    {
        Color mycolor;

        public ColorIcon(PDFArray aprox)
        {
            PDFArray rgb = PDFSpecialColorSpace.convertCMYK2RGB(aprox);
            float r = (float) ((PDFNumber) rgb.get(0)).getDouble();
            float g = (float) ((PDFNumber) rgb.get(1)).getDouble();
            float b = (float) ((PDFNumber) rgb.get(2)).getDouble();

            mycolor = new Color(r, g, b);
        }

        public int getIconHeight()
        {
            return 10;
        }

        public int getIconWidth()
        {
            return 10;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(mycolor);
            g.fillOval(x, y, 10, 10);
        }
    }


    void loadColorTable(String fn) throws Exception
    {
        // The ColorTable is built before any control changes, so a file that fails to load leaves
        // the previous table and controls as they were.
        colorTab = new ColorTable(fn);
        PDFDictionary map = colorTab.getMap();
        // A new empty model drops the keys of any previously loaded table before the new keys are
        // added.
        colorTableKeys.setModel(new DefaultComboBoxModel());
        colorTableValue.setText("");
        for (Enumeration keys = map.keys(); keys.hasMoreElements(); )
        {
            // Keys replace those of any previously loaded table.
            colorTableKeys.addItem(keys.nextElement());
        }
        colorTableKeys.setEnabled(true);
        colorTableValue.setEnabled(true);
        applyColorTable.setEnabled(true);
    }

    public class LoadAction extends AbstractAction
    {
        public LoadAction()
        {
            super("Load colorTableDict...",
                 ArtCom.getImageIcon("toolbarButtonGraphics/general/Open16.gif"));
        }

        private ACFileChooser fileChooser_m = null;

        public void actionPerformed( ActionEvent e )
        {
            // Lazy creation of fileChooser
            if ( fileChooser_m == null )
            {
                String curDir = getDefaultDir();
                fileChooser_m = new ACFileChooser(new File(curDir));
            }

            fileChooser_m.setDialogTitle("Open colorTableDict");
            fileChooser_m.setMultiSelectionEnabled(false);
            int    ret  = fileChooser_m.showDialog(frame_m, "Open colorTableDict");

            if ( ret == JFileChooser.APPROVE_OPTION )
            {
                File file = fileChooser_m.getSelectedFile();
                if (file != null)
                {
                    // Open selected file
                    String fn = file.getPath();

                    try
                    {
                        loadColorTable(fn);
                    }
                    catch (Exception ex)
                    {
                        ErrorManager.showError("Open failed", ErrorManager.FATAL_NOEXIT, ex);
                    }
                }
            }
        }
    } // LoadAction

    public class ApplyAction extends AbstractAction
    {
        public ApplyAction()
        {
            super("Apply colorTableDict to file...",
                  ArtCom.getImageIcon("toolbarButtonGraphics/media/Play16.gif"));
        }

        public void actionPerformed( ActionEvent e )
        {
            try
            {
                // MapColorsVisitor first traverses all pages with the loaded table; only when it
                // reports indexed color spaces or a DeviceN to CMYK conversion left over does
                // ContentStreamPageAction process every page, numbered 1 to getPageCount.
                MapColorsVisitor mcv = new MapColorsVisitor(pdf_m, colorTab);
                PDFTraverse.traverseRootPages(pdf_m, mcv);

                Vector indexedSpaces = mcv.getIndexedColorSpaces();

                if (indexedSpaces.size() != 0 || mcv.leftDeviceNtoCMYKConversion())
                {
                    ContentStreamPageAction pa;
                    pa = new ContentStreamPageAction(indexedSpaces, colorTab);

                    for (int i=1; i<=pdf_m.getPageCount(); i++)
                    {
                        PDFPage page = pdf_m.getPage(i);
                        pa.processPage(pdf_m, page);
                    }
                }

                // Hands the modified document back to the mediator; any exception before this
                // point is reported and skips the remaining steps.
                mediator_m.setPdf(pdf_m);

            }
            catch (Exception ex)
            {
                 ErrorManager.showError("Apply of the colortable failed", ErrorManager.FATAL_NOEXIT, ex);
            }
        }
    } // ApplyAction
}
