package de.ralvimex.std.gui;

import de.ralvimex.std.util.DistanceUnit;

/**
 * Widget whose unit can be changed and synchronized through a {@link UnitGroup}.
 */
public interface UnitWidget
{
    /**
     * Set unit of the UnitWidget for new values.
     * 
     * @param unit DistanceUnit
     */
    public void setUnit(DistanceUnit unit);
    
    /**
     * Set the group that handles all UnitWidgets.
     * 
     * @param group UnitGroup
     */
    public void setUnitGroup(UnitGroup group);
    
    /**
     * Return the actual unit this Widget uses.
     * 
     * @return the actual unit this Widget uses.
     */
    public DistanceUnit getUnit();
}
