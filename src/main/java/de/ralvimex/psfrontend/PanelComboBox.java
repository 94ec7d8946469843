/*
 * Abstract base for panels that choose one entry from a table of rows, where column OPTION holds
 * the value and column DESCRIPTION the text shown in the combo box. A selection is turned back
 * into its row's option and handed to the subclass's setOption, then changeState runs; updateState
 * does the reverse, finding the subclass's getOption in the table and selecting that row. Row i of
 * options_m and entry i of the model must stay aligned, which sort preserves by ordering both by
 * description.
 */
package de.ralvimex.psfrontend;

import java.util.Arrays;
import java.util.Comparator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

abstract class PanelComboBox extends PSPanel
{
    protected static final int OPTION = 0;
    protected static final int DESCRIPTION = 1;

    protected JComboBox cbox_m;
    protected DefaultComboBoxModel cboxModel_m;
    protected Object[][] options_m;

    public PanelComboBox(PSMediator mediator)
    {
        // A single row of empty strings keeps options_m non-empty until a subclass sets real rows.
        this(mediator, new Object[][] {{"","" }});
    }

    public PanelComboBox(PSMediator mediator, Object[][] options)
    {
        super(mediator);

        cbox_m = new JComboBox();
        cbox_m.addItemListener(new OptionListener());

        setChooseableOptions(options);

        add(cbox_m);
    }

    public void updateState()
    {
        // getOption must not return null, because indexOf calls equals on it; an option not in the
        // table selects row 0.
        int i = indexOf(getOption());
        cbox_m.setSelectedIndex(i);
    }

    public void setChooseableOptions(Object[][] options)
    {
        options_m = options;
        initComboBox(options);
    }

    public Object[][] getChooseableOptions()
    {
        return options_m;
    }

    protected void initComboBox(Object[][] options)
    {
        cboxModel_m = new DefaultComboBoxModel();

        for (int i=0; i<options.length; i++)
            cboxModel_m.addElement(options[i][DESCRIPTION]);

        cbox_m.setModel(cboxModel_m);
    }

    protected Object getOptionAt(int index)
    {
        // Clamps into the table: with 3 rows, -1 (no selection) reads row 0 and 5 reads row 2.
        index = Math.max(0, Math.min(options_m.length-1, index));
        return options_m[index][OPTION];
    }

    protected Object getOptionDescriptionAt(int index)
    {
        index = Math.max(0, Math.min(options_m.length-1, index));
        return options_m[index][DESCRIPTION];
    }

    protected int indexOf(Object option)
    {
        int len = options_m.length;

        int i=0;
        while(i<len && !option.equals(options_m[i][OPTION]))
            i++;

        return i < len ? i : 0;
    }

    protected abstract Object getOption();
    protected abstract void   setOption(Object option);

    class OptionListener implements ItemListener
    {
        // Listens to the combo box selection
        public void itemStateChanged(ItemEvent e)
        {
            JComboBox cb = (JComboBox)e.getSource();
            // JComboBox sends a DESELECTED and a SELECTED event per change and both are handled
            // here, so setOption and changeState can run twice.
            indexSelected(cb.getSelectedIndex());

            changeState();
        }
    }

    protected void indexSelected(int index)
    {
        setOption(getOptionAt(index));
    }

    public void sort(final Comparator c)
    {
        Object[] oa = convertToArray();
        Arrays.sort(oa, c);
        // clone copies only the outer array, so the caller's array keeps its order while the rows
        // themselves are shared.
        Object[][] rows = options_m.clone();
        Arrays.sort(rows, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return c.compare(((Object[])a)[DESCRIPTION], ((Object[])b)[DESCRIPTION]);
            }
        });
        options_m = rows;
        convertToModel(oa);
    }

    private Object[] convertToArray()
    {
        Object[] oa = new Object[cboxModel_m.getSize()];

        for (int i=0; i<cboxModel_m.getSize(); i++)
            oa[i] = cboxModel_m.getElementAt(i);

        return oa;
    }

    private void convertToModel(Object[] oa)
    {
        // A model built from an array selects its first entry, so the previous selection is not
        // carried over.
        cboxModel_m = new DefaultComboBoxModel(oa);
        cbox_m.setModel(cboxModel_m);
    }

}
