/*
 * Renders halftone profiles in a list or combo box as a single reused label. Each profile gets an
 * icon for FM or AM screening, its name cut to fit, and bold italic for read-only profiles or bold
 * otherwise, all on alternating row colours.
 */
package de.ralvimex.artripx.halftonemanager;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.MultiColorHalftoneModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class HalftoneComboBoxRenderer
    extends JLabel
    implements ListCellRenderer
{
    private static final int MAXCELLLENGTH = 55;
    ImageIcon am;
    ImageIcon fm;
    
    public HalftoneComboBoxRenderer()
    {
        super();
        am = ArtCom.getImageIcon("am.gif");
        fm = ArtCom.getImageIcon("fm.gif");
    }
    
    private boolean isFM(MultiColorHalftoneModel model)
    {
        // Only a HalftoneModelType5 can count as FM, and only when its FM copy protection flag is
        // set; every other model gets the AM icon.
        if(model instanceof HalftoneModelType5)
            return ((HalftoneModelType5)model).getCopyProtectionForFMScreens();
        return false;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // For a null value the label keeps the icon, text and font of its previous use; only the
        // colours below are updated.
        if(value != null)
        {
            MultiColorHalftoneModel htm = (MultiColorHalftoneModel)value;
            String valueAsString = htm.getModelName();
            if (isFM(htm))
    		{
    			setIcon(fm);
    		}
    		else
    		{
    			setIcon(am);
    		}
            
    		if (valueAsString == null) throw new RuntimeException("HalftoneProfileModel without a model name");
    		// Names longer than 55 characters become 52 characters plus three dots, so a 60
    		// character name renders as 55 characters.
    		if(valueAsString.length() > MAXCELLLENGTH)
    		{
    			valueAsString = valueAsString.substring(0, MAXCELLLENGTH-3) + "...";
    		}
    		if(htm.isReadOnly())
    		{
    			// The font is rebuilt from the current one each time, because this same label is
    			// reused for every cell and keeps the font set for the previous one.
    			Font font = getFont();
    			font = new Font(font.getName(), Font.BOLD | Font.ITALIC, font.getSize());
    			setFont(font);
    		}
    		else
    		{
    			Font font = getFont();
    			font = new Font(font.getName(), Font.BOLD, font.getSize());
    			setFont(font);
    		}
            setText(valueAsString);

        }
        setOpaque(true);
        // Even rows are white and odd rows light blue; a selected row is black with white text in
        // both cases.
        if (index % 2 == 0)
        {
        	setBackground(isSelected ? Color.black : Color.white);
        }
        else
        {
        	setBackground(isSelected ? Color.black : new Color(231,231,255));        	
        }
        
        setForeground(isSelected ? Color.white : Color.black);
        return this;
    }
}
