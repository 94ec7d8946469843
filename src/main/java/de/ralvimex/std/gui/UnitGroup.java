package de.ralvimex.std.gui;

import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a group of UnitWidgets.
 * 
 * <br> If any {@link UnitWidget} of an UnitGroup changes the current unit all Widgets
 * save the group change their unit to the new one.
 * 
 */
public class UnitGroup
{
    /**
     * Duplicates are not checked; adding a widget twice lists it twice.
     */
    private Vector unitWidgets = new Vector();
    
    public UnitGroup()
    {
    }
    
    /**
     * Add a UnitWidget.
     * 
     * @param uw UnitWidget
     */
    public void addUnitWidget(UnitWidget uw)
    {
        unitWidgets.addElement(uw);
        // The widget learns its group so it can report its own unit changes back through setUnit.
        uw.setUnitGroup(this);
    }

    /**
     * Remove a UnitWidget.
     * 
     * @param uw UnitWidget
     */
    public void removeUnitWidget(UnitWidget uw)
    {
        unitWidgets.removeElement(uw);
        // Clears the widget's group even if it was not in this group.
        uw.setUnitGroup(null);
    }
    
    /**
     * Mostly setUnit is called by a {@link UnitWidget} that wants to make a unit change.
     * 
     * @param source UnitWidget
     * @param unit DistanceUnit
     */
    public void setUnit(UnitWidget source, DistanceUnit unit)
    {
        for(Enumeration enumeration = unitWidgets.elements(); enumeration.hasMoreElements();)
        {
            UnitWidget uw = (UnitWidget)enumeration.nextElement();
            
            // The source already has the new unit; skipping it keeps the call from looping back
            // through the group.
            if(uw != source)
            {
                uw.setUnit(unit);
            }            
        }
    }
}
