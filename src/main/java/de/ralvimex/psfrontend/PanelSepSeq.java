/*
 * Shows the profile's separation sequence, an ordered list of colour names stored in the profile
 * as one string such as "(Cyan) (Magenta) ", and lets the user edit it. updateState parses the
 * stored string into the live list model. The left buttons copy one of three fixed orders into
 * that model, and the right buttons move, add or remove entries at the index held in selectIdx_m,
 * which the list listener keeps in step with the selection. After each button action the list is
 * turned back into a string and written to the profile. Editing is enabled only while the
 * profile's input format is separated.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.EqualButtonGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 Panel showing the separation sequence of the current print profile.
 The sequence may be edited here.
 */
class PanelSepSeq extends PSPanel
{
	private static final String rcsID =
		"$Id: PanelSepSeq.java,v 1.14 2007-02-26 18:30:56 af Exp $";

	private final static String BUTBLACK = "Black";
	private static final String BUTCMYK = "CMYK";
	private static final String BUTKCMY = "KCMY";

	private final static String CYAN = "Cyan";
	private final static String MAGENTA = "Magenta";
	private final static String YELLOW = "Yellow";
	private final static String BLACK = "Black";

	protected JList list_m;
	/**
	 * The three preset models are filled once and are only copied from, so switching presets never
	 * changes them.
	 */
	private DefaultListModel listModelBlack_m;
	private DefaultListModel listModelCMYK_m;
	private DefaultListModel listModelKCMY_m;
	/**
	 * Live model shown in the list and edited by the buttons; it is rebuilt from the profile on
	 * every updateState.
	 */
	private DefaultListModel listModel_m;

	private JButton butUp_m;
	private JButton butDown_m;
	private JButton butRem_m;
	private JButton butAdd_m;
	private JButton butBlack_m;
	private JButton butCMYK_m;
	private JButton butKCMY_m;

	private ButtonListener listenerButton_m;

	/**
	 * Index of the entry the up, down and remove actions work on.
	 */
	private int selectIdx_m = 0;
	/**
	 * Enable state last applied to the controls, so updateState switches them only when the wanted
	 * state changes.
	 */
	private boolean enabled_m;

	protected JPanel bp;

	public PanelSepSeq(PSMediator mediator)
	{
		super(mediator);
		initAndUpdateState();
	}

	protected void initAndUpdateState()
	{
		// initPanel must run first because updateState uses the list and buttons it creates.
		initPanel();
		updateState();
	}

	protected void initPanel()
	{
		listenerButton_m = new ButtonListener();

		listModel_m = new DefaultListModel();
		listModel_m = new DefaultListModel();
		listModelBlack_m = new DefaultListModel();
		listModelBlack_m.addElement(BLACK);
		listModelCMYK_m = new DefaultListModel();
		listModelCMYK_m.addElement(CYAN);
		listModelCMYK_m.addElement(MAGENTA);
		listModelCMYK_m.addElement(YELLOW);
		listModelCMYK_m.addElement(BLACK);
		listModelKCMY_m = new DefaultListModel();
		listModelKCMY_m.addElement(BLACK);
		listModelKCMY_m.addElement(CYAN);
		listModelKCMY_m.addElement(MAGENTA);
		listModelKCMY_m.addElement(YELLOW);

		// Layout panels
		JPanel panLeft = createLeftButtonPanel();
		JPanel panMiddle = createListPanel();
		JPanel panRight = createRightButtonPanel();

		bp = new JPanel();
		bp.setLayout(new GridLayout(1, 0));
		bp.add(panLeft);
		bp.add(panMiddle);
		bp.add(panRight);

		setLayout(new BorderLayout());
		add(bp);

		// Starting with the opposite of the wanted state makes the first updateState see a change
		// and apply the enable state to all controls.
		enabled_m = !isToBeEnabled();
	}

	protected String getSepSeq()
	{
		return getProfile().getSeparationSeq();
	}

	protected void setSepSeq(Enumeration elements)
	{
		getProfile().setSeparationSeq(createSepSeqString(elements));
	}

	protected boolean isToBeEnabled()
	{
		// Editing is allowed only for separated input; for any other format the controls are
		// disabled.
		return getProfile().getStdInputFormat() == PSProfile.INPUT_SEPARATED;
	}

	private JPanel createLeftButtonPanel()
	{
		// Create all buttons
		butBlack_m = new JButton(BUTBLACK);
		butBlack_m.setActionCommand("modelblack");
		butBlack_m.addActionListener(listenerButton_m);
		butBlack_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butCMYK_m = new JButton(BUTCMYK);
		butCMYK_m.setActionCommand("modelcmyk");
		butCMYK_m.addActionListener(listenerButton_m);
		butCMYK_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butKCMY_m = new JButton(BUTKCMY);
		butKCMY_m.setActionCommand("modelkcmy");
		butKCMY_m.addActionListener(listenerButton_m);
		butKCMY_m.setAlignmentX(Component.CENTER_ALIGNMENT);

		// Create equal group of buttons
		EqualButtonGroup eqBut = new EqualButtonGroup(22);
		eqBut.addButton(butBlack_m);
		eqBut.addButton(butCMYK_m);
		eqBut.addButton(butKCMY_m);
		return eqBut.getPanel();
	}

	// Create the scrollable list of separation colours
	private JPanel createListPanel()
	{
		// The list is shown on a preset model until updateState installs the model parsed from the
		// profile.
		copyListModel(listModel_m, listModelCMYK_m);
		list_m = new JList(listModelCMYK_m);

		list_m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_m.addListSelectionListener(new ListListener());
		JScrollPane listProf = new JScrollPane(list_m);
		listProf.setPreferredSize(new Dimension(120, 0));
		listProf.setMaximumSize(new Dimension(140, 0));
		listProf.setMinimumSize(new Dimension(100, 0));

		JPanel panel = new JPanel(new GridLayout(1, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		panel.add(listProf);

		return panel;
	}

	private JPanel createRightButtonPanel()
	{
		// Create all buttons
		butUp_m = new JButton(ArtCom.getImageIcon("prioUp.gif"));
		butUp_m.setActionCommand("up");
		butUp_m.addActionListener(listenerButton_m);
		butUp_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butUp_m.setEnabled(false);
		butDown_m = new JButton(ArtCom.getImageIcon("prioDown.gif"));
		butDown_m.setActionCommand("down");
		butDown_m.addActionListener(listenerButton_m);
		butDown_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butDown_m.setEnabled(false);
		butAdd_m = new JButton(getMessage("ButtonAdd"));
		butAdd_m.setActionCommand("add");
		butAdd_m.addActionListener(listenerButton_m);
		butAdd_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butAdd_m.setEnabled(true);
		butRem_m = new JButton(getMessage("ButtonRemove"));
		butRem_m.setActionCommand("remove");
		butRem_m.addActionListener(listenerButton_m);
		butRem_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butRem_m.setEnabled(false);

		// Create equal group of buttons
		EqualButtonGroup eqBut = new EqualButtonGroup(22);
		eqBut.addButton(butUp_m);
		eqBut.addButton(butDown_m);
		eqBut.addButton(butAdd_m);
		eqBut.addButton(butRem_m);
		return eqBut.getPanel();
	}

	public void updateState()
	{
		listModel_m = createListModel(getSepSeq());
		// The selection is reset to the top, and up, down and remove stay disabled until the user
		// selects an entry.
		list_m.setModel(listModel_m);
		selectIdx_m = 0;
		butUp_m.setEnabled(false);
		butDown_m.setEnabled(false);
		butRem_m.setEnabled(false);

		// Enable state is reapplied only when it differs from enabled_m, so a plain refresh does
		// not reselect an entry.
		if (isToBeEnabled() && !enabled_m)
		{
			enabled_m = true;
			enableSelectionPanel(true);
		}
		else if (!isToBeEnabled() && enabled_m)
		{
			enabled_m = false;
			enableSelectionPanel(false);
		}
	}

	private void enableSelectionPanel(boolean enable)
	{
		// Update buttons and selection list
		butBlack_m.setEnabled(enable);
		butCMYK_m.setEnabled(enable);
		butKCMY_m.setEnabled(enable);

		// Up needs an entry above the selection, down needs one below it, and remove needs at
		// least two entries, so the list never becomes empty.
		butUp_m.setEnabled(enable && selectIdx_m > 0);
		butDown_m.setEnabled(enable && selectIdx_m < listModel_m.getSize() - 1);
		butRem_m.setEnabled(enable && listModel_m.getSize() > 1);
		butAdd_m.setEnabled(enable);

		list_m.setEnabled(enable);
		if (enable)
		{
			(list_m).setSelectedIndex(selectIdx_m);
		}
	}

	private void copyListModel(DefaultListModel dest, DefaultListModel src)
	{
		// Clears dest and appends src's elements in order, so dest ends up with the same entries
		// while src is left unchanged.
		dest.clear();
		for (int i = 0; i < src.getSize(); i++)
		{
			dest.addElement(src.getElementAt(i));
		}
	}

	/**
	 * Wraps each name in parentheses followed by a space, so Cyan then Black gives "(Cyan) (Black)
	 * " with a trailing space; no elements give an empty string.
	 */
	protected String createSepSeqString(Enumeration elements)
	{
		String color = "";
		while (elements.hasMoreElements())
		{
			color = color + "(" + (String) elements.nextElement() + ") ";
		}
		return color;
	}

	protected Vector createColorList(String colorString) throws Exception
	{
		String name;
		Vector list = new Vector();
		StringTokenizer st = new StringTokenizer(colorString, ")");
		// Old style with / between
		if (colorString.indexOf('/') != -1)
		{
			st = new StringTokenizer(colorString, " /");
			while (st.hasMoreTokens())
			{
				name = st.nextToken().trim();
				if (name.length() < 1)
				{
					break;
				}
				list.addElement(name.trim());
			}
			return list;
		}

		// New style with '(' and ')'
		while (st.hasMoreTokens())
		{
			name = st.nextToken().trim();
			if (name.length() < 1)
			{
				break;
			}
			// Drops the leading "(" left on each trimmed token, so "(Cyan" becomes Cyan.
			name = name.substring(1, name.length());
			list.addElement(name.trim());
		}
		return list;
	}

	private DefaultListModel createListModel(String colorString)
	{
		DefaultListModel lm = new DefaultListModel();
		try
		{
			// A sequence that parses without error is used as it is, even if it yields no names.
			Vector list = createColorList(colorString);
			Enumeration e = list.elements();
			while (e.hasMoreElements())
			{
				lm.addElement(e.nextElement());
			}
			return lm;
		}
		catch (Exception x)
		{
		}
		// When parsing throws, for example on a null string, the CMYK order is used and written
		// back to the profile so it holds a readable sequence.
		copyListModel(lm, listModelCMYK_m);
		setSepSeq(lm.elements());
		return lm;
	}

	//
	// Listener
	//
	class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			// Preset commands carry a "model" prefix; the rest of the command picks which preset
			// is copied in.
			if (cmd.startsWith("model"))
			{
				cmd = cmd.substring("model".length());
				if (cmd.equals("black"))
				{
					copyListModel(listModel_m, listModelBlack_m);
				}
				else if (cmd.equals("cmyk"))
				{
					copyListModel(listModel_m, listModelCMYK_m);
				}
				else if (cmd.equals("kcmy"))
				{
					copyListModel(listModel_m, listModelKCMY_m);
				}
				else
				{
					ErrorManager.showFatalI18NError("UnexpectedElse");
				}
				// After a preset is loaded, the selection is cleared and up, down and remove are
				// disabled until a new entry is selected.
				butUp_m.setEnabled(false);
				butDown_m.setEnabled(false);
				butRem_m.setEnabled(false);
				list_m.setModel(listModel_m);
				list_m.clearSelection();
			}
			else
			{
				if (cmd.equals("up"))
				{
					upColorName();
				}
				else if (cmd.equals("down"))
				{
					downColorName();
				}
				else if (cmd.equals("add"))
				{
					addColorName();
				}
				else if (cmd.equals("remove"))
				{
					removeColorName();
				}
				list_m.setModel(listModel_m);
				// Reselects the entry an edit left at selectIdx_m, which fires the list listener
				// and so refreshes the button states.
				list_m.setSelectedIndex(selectIdx_m);
				revalidate();
				repaint();
			}
			// Every action, including a failed add, writes the current list back to the profile.
			setSepSeq(listModel_m.elements());
		}

		// Move an element one level up
		private void upColorName()
		{
			Object name = listModel_m.getElementAt(selectIdx_m);
			listModel_m.removeElementAt(selectIdx_m);
			// At the top entry the index stays 0, so the name is put back where it was.
			selectIdx_m = Math.max(selectIdx_m - 1, 0);
			listModel_m.add(selectIdx_m, name);
		}

		// Move an element one level down
		private void downColorName()
		{
			Object name = listModel_m.getElementAt(selectIdx_m);
			listModel_m.removeElementAt(selectIdx_m);
			// The bound is the size after removal, so the last entry stays last: with four entries
			// and index 3, min(4, 3) gives 3.
			selectIdx_m = Math.min(selectIdx_m + 1, listModel_m.getSize());
			listModel_m.add(selectIdx_m, name);
		}

		// Add a new element to the bottom
		private void addColorName()
		{
			String name =
				JOptionPane.showInputDialog(
					getFrame(),
					getMessage("Add"));
			// A null result from the dialog means it was cancelled, and nothing changes.
			if (name != null)
			{
				name = name.trim();
				if (name.length() == 0)
				{
					JOptionPane.showMessageDialog(
						getFrame(),
						getMessage("ErrorWrongName"));
					selectIdx_m = 0;
				}
				else if (listModel_m.contains(name))
				{
					JOptionPane.showMessageDialog(
						getFrame(),
						getMessage("ErrorNameExist"));
					selectIdx_m = 0;
				}
				else
				{
					listModel_m.addElement(name);
					// A new name goes to the end of the list and becomes the selected entry.
					selectIdx_m = listModel_m.getSize() - 1;
				}
			}
		}

		// Remove the selected element
		private void removeColorName()
		{
			listModel_m.removeElementAt(selectIdx_m);
			// Keeps the selection valid after removal: removing the last of three entries moves it
			// from index 2 to index 1.
			selectIdx_m = Math.min(selectIdx_m, listModel_m.getSize() - 1);
			butRem_m.setEnabled(listModel_m.getSize() > 1);
		}
	}

	// Listener for lists
	class ListListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips events while the selection is still changing, and skips cleared selections
			// such as those after setModel or clearSelection, so selectIdx_m keeps its last valid
			// index.
			if (e.getValueIsAdjusting()
				|| (list_m.getSelectedIndex() == -1))
			{
				return;
			}
			selectIdx_m = list_m.getSelectedIndex();
			butUp_m.setEnabled(selectIdx_m > 0);
			butDown_m.setEnabled((selectIdx_m < (listModel_m.getSize() - 1)));
			butRem_m.setEnabled(listModel_m.getSize() > 1);
		}
	}
}
