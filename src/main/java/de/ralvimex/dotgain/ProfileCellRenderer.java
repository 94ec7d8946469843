/*
 * Renders a table cell holding a plate or print profile selection model as a combo box that lists
 * that group's profiles and shows its selected profile. Any other cell value throws a
 * RuntimeException.
 */
package de.ralvimex.dotgain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProfileCellRenderer implements TableCellRenderer{
	/**
	 * One combo box is reused for every cell, so its renderer, model and selection are reset on
	 * each call.
	 */
	private JComboBox c;
	public ProfileCellRenderer() {
		c=new JComboBox();
	}
	private Component getEditor(Object o) {
		if (o instanceof PlateProfileSelectionModel) {
			c.setRenderer(new ProfileListCellRenderer());
			PlateProfileSelectionModel group=(PlateProfileSelectionModel)o;
			group.getModels();
			ProfileModel selectedModel=group.getSelectedModel();
			PlateProfilesCBModel cbm=new PlateProfilesCBModel(group);
			c.setModel(cbm);
			c.setSelectedItem(selectedModel);
			return c;
		}else if (o instanceof PrintProfileSelectionModel) {
			c.setRenderer(new ProfileListCellRenderer());
			PrintProfileSelectionModel group=(PrintProfileSelectionModel)o;
			ProfileModel selectedModel=group.getSelectedModel();
			PrintProfilesCBModel cbm=new PrintProfilesCBModel(group);
			c.setModel(cbm);
			c.setSelectedItem(selectedModel);
			return c;
		}else throw new RuntimeException("Invalid Editor for this cell");
	}

	/**
	 * Only the cell value decides the component; selection, focus and position are ignored.
	 */
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
		return getEditor(object);
	}
}
