package de.ralvimex.std.gui.rules;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.EqualButtonGroup;
import de.ralvimex.std.gui.JLFGR;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows an EditableList in a single-selection JList, with buttons to add, remove, edit and reorder
 * elements. Every change ends in update(), which refreshes the model and recomputes which buttons
 * are enabled.
 */
public class EditableListPanel
extends JPanel
implements ListSelectionListener
{
	private EditableList		editableList;
	private MyListModel			listModel;
	/**
	 * Remove is disabled once the list size is no longer above this number.
	 */
	private int					minElements = 1;
	private JList				list;
	private Action				addElement;
	private Action				removeElement;
	private Action				editElement;
	private Action				moveElementUp;
	private Action				moveElementDown;
	private ACButton				addElementBtn;
	private ACButton                 removeElementBtn;
	private ACButton				editElementBtn;
	private ACButton				moveElementUpBtn;
	private ACButton				moveElementDownBtn;
	private MessageCatalogue msgCat = MessageCatalogue.msgCatForObject(this);

	public EditableListPanel(EditableList eList)
	{
		editableList = eList;
		listModel = new MyListModel();
		addElement = new AbstractAction(getMessage("EditableList.New"), JLFGR.getToolbarImageIcon("general", "New", 16)) {
			public void actionPerformed(ActionEvent e)
			{
				int index = getSelectedIndex();
				// The new element goes directly after the selection; with nothing selected the
				// index is -1, so it is inserted at position 0.
				editableList.createElementAt(index + 1);
				// The new element is selected only if that position actually exists after the
				// insert.
				if (index + 1 < editableList.size())
				{
					list.setSelectedIndex(index+1);
				}
				update();
			}
		};
		removeElement = new AbstractAction(getMessage("EditableList.Remove"), JLFGR.getToolbarImageIcon("general", "Remove", 16)) {
			public void actionPerformed(ActionEvent e)
			{
				int index = getSelectedIndex();
				editableList.removeElementAt(index);
				// Selection moves to the previous element. Removing the first element passes -1,
				// and update() ends with element 0 selected as long as elements remain.
				list.setSelectedIndex(index-1);
				update();
			}
		};
		editElement = new AbstractAction(getMessage("EditableList.Edit"), JLFGR.getToolbarImageIcon("general", "Edit", 16)) {
			public void actionPerformed(ActionEvent e)
			{
				editableList.editElementAt(getSelectedIndex());
				update();
			}
		};
		moveElementUp = new AbstractAction(getMessage("EditableList.up"), JLFGR.getToolbarImageIcon("navigation", "Up", 16)) {
			public void actionPerformed(ActionEvent e)
			{
				int index = getSelectedIndex();
				Object element = editableList.elementAt(index);
				editableList.removeElementAt(index);
				// Moving is a remove followed by a reinsert one position earlier. Example: moving
				// index 2 in [a, b, c] gives [a, c, b] with index 1 selected. The button is only
				// enabled for index > 0, so index-1 is never negative.
				editableList.addElementAt(element, index-1);
				list.setSelectedIndex(index-1);
				update();
			}
		};
		moveElementDown = new AbstractAction(getMessage("EditableList.down"), JLFGR.getToolbarImageIcon("navigation", "Down", 16)) {
			public void actionPerformed(ActionEvent e)
			{
				int index = getSelectedIndex();
				Object element = editableList.elementAt(index);
				editableList.removeElementAt(index);
				// Only enabled below the last index, so index+1 always stays inside the list.
				editableList.addElementAt(element, index+1);
				list.setSelectedIndex(index+1);
				update();
			}
		};
		setLayout(new BorderLayout());
		list = new JList(listModel);
		list.addListSelectionListener(this);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int index = list.locationToIndex(e.getPoint());
					// A double click edits directly, with the same hasProperties check that
					// enables the Edit button.
					if (index != -1 && editableList.hasProperties(index)) {
						editableList.editElementAt(index);
					}
				}
			}
		};
		list.addMouseListener(mouseListener);
		add(new JScrollPane(list), BorderLayout.CENTER);
		
		EqualButtonGroup buttons = new EqualButtonGroup(22);
		buttons.addButton(addElementBtn = new ACButton(addElement));
		buttons.addButton(removeElementBtn = new ACButton(removeElement));
		buttons.addButton(editElementBtn = new ACButton(editElement));
		buttons.addButton(moveElementUpBtn = new ACButton(moveElementUp));
		buttons.addButton(moveElementDownBtn = new ACButton(moveElementDown));
		add(buttons.getPanel(), BorderLayout.EAST);
		
		// Selects the first element and sets the button states before the panel is ever shown.
		update();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(500,250);
	}
	
	private void update()
	{
		listModel.update();
		int index = getSelectedIndex();
		if (listModel.getSize() > 0 && index == -1)
		{	// list is filled but no element is selected, so select first element
			list.setSelectedIndex(0);
		}
		index = getSelectedIndex();
		if (index != -1 && listModel.getSize() != 0)
		{
			addElementBtn.setEnabled(true);
			// Example: with minElements 1 and a single element, Remove stays disabled.
			removeElementBtn.setEnabled(listModel.getSize() > getMinElements());
			editElementBtn.setEnabled(editableList.hasProperties(index)); // false, if there are no registered object properties for the selected index
			moveElementUpBtn.setEnabled(index > 0);
			moveElementDownBtn.setEnabled(index < listModel.getSize() - 1);
		}
		else
		{
			// With an empty list, New is the only enabled button, and it inserts at position 0.
			addElementBtn.setEnabled(listModel.getSize() == 0);
			removeElementBtn.setEnabled(false);
			editElementBtn.setEnabled(false);
			moveElementUpBtn.setEnabled(false);
			moveElementDownBtn.setEnabled(false);
		}
	}
	
	/**
	 * Sets the minimal number of elements to have in this lists.
	 * This is used by the remove button to
	 * determine if the current elements of the
	 * list can be removed or not. Default is one.
	 * @param minElements The minElements to set.
	 */
	public void setMinElements(int minElements)
	{
		this.minElements = minElements;
		update();
	}
	/**
	 * Gets the minimal elements for this list that should be
	 * present at any time
	 * @return Returns the minElements.
	 */
	public int getMinElements()
	{
		return minElements;
	}

	private int getSelectedIndex()
	{
		// An empty model always reports -1, even if the JList still holds an old selection.
		if (listModel.getSize() == 0)
		{
			return -1;
		}
		else
		{
			int result = list.getSelectedIndex();
			/* if we press the "Eraser" delete Button . we dont have our listSelectionChanged from the list, sow we have never
			 * been informed by the list, that our selectedIndex is too big. This is usually not an error.
			 */
			if (result >= listModel.getSize())
			{
				// Clamps to the last element. Example: selection 3 in a list of size 3 becomes 2.
				result = listModel.getSize() - 1;
			}
			return result;
		}
	}
	
	
	/**
	 * Sets a new editable list as underlying structure for this list panel
	 * @param editableList The editableList to set.
	 */
	public void setEditableList(EditableList editableList)
	{
		// The new list is only shown once update() has refreshed the model.
		this.editableList = editableList;
		update();
	}
	/**
	 * Gets the editable list used by this panel
	 * @return Returns the editableList.
	 */
	public EditableList getEditableList()
	{
		return editableList;
	}
	
	private class MyListModel 
	extends AbstractListModel
	{

		/**
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		public Object getElementAt(int index)
		{
			return editableList.elementAt(index);
		}

		/**
		 * @see javax.swing.ListModel#getSize()
		 */
		public int getSize()
		{
			return editableList.size();
		}
		
		public void update()
		{
			// For an empty list the range is 0 to -1; listeners are still notified.
			fireContentsChanged(this, 0, editableList.size() - 1);
		}
		
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// If update() selects element 0 here, the JList calls back into this method once more; on
		// that second pass a selection exists, so it stops.
		update();
	}

	public String getMessage(String key)
		throws RuntimeException
	{
		return msgCat.getMessage(key);
	}

	public String getMessage(String key, Object[] args)
		throws RuntimeException
	{
		return msgCat.getMessage(key, args);
	}

	public String getMessage(String key, String defMsg)
		throws RuntimeException
	{
		return msgCat.getMessage(key, defMsg);
	}

}
