/*
 * JList that shows the entries of a FileList through a DefaultListModel created on the first
 * update. update clears the model and copies the elements in order, so a null list leaves the view
 * empty. The scrollable overrides only forward to JList. The inner listeners show a dialog naming
 * the entry under a double-click, or the selected entry on Enter.
 */
package de.ralvimex.std.gui.filechooser;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class FileViewList extends JList
{

	/**
	 * Stays null until the first update, so the no-argument constructor keeps JList's default
	 * model.
	 */
	private DefaultListModel listModel_m = null;

//********************************** public methods ****************************

	public FileViewList ()
	{
	}


	public FileViewList (FileList list)
	{
		this();
		update(list);
	}


	public void update (FileList list)
	{
		if (listModel_m == null) {
			listModel_m = new DefaultListModel();
			setModel(listModel_m);
		}
		listModel_m.removeAllElements();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			listModel_m.addElement(list.elementAt(i));
		}
	} 


	public Dimension getPreferredScrollableViewportSize()
	{
		return super.getPreferredScrollableViewportSize();
	}


	public boolean getScrollableTracksViewportHeight()
	{
		return super.getScrollableTracksViewportHeight();
	}


	public boolean getScrollableTracksViewportWidth()
	{
		return super.getScrollableTracksViewportWidth();
	}

//******************************** private classes *****************************

	private class MyMouseListener extends MouseAdapter
	{
		public void mouseClicked (MouseEvent e)
		{
			// Only double clicks react here; single clicks are left to JList's own selection
			// handling.
			if (e.getClickCount() == 2) {
				int index = locationToIndex(e.getPoint());
				JOptionPane.showMessageDialog(null, "You choose " + listModel_m.getElementAt(index));
			}
		}
	}


	private class MyKeyListener extends KeyAdapter
	{
		public void keyPressed (KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				int index = getSelectedIndex();
				JOptionPane.showMessageDialog(null, "You choose " + listModel_m.getElementAt(index));
			}
		}
	}
}
