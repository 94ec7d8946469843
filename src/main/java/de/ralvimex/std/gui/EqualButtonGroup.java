package de.ralvimex.std.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An equal button group is useful for adjusting the size of buttons
 * inside a panel. All buttons will have the same dimension.
 * 
 */
public class EqualButtonGroup {
    
    /** <b>Align buttons along the x-axis</b> */
    public static final int ALIGN_X_AXIS = 11;
    
    /** <b>Align buttons along the y-axis</b> */
    public static final int ALIGN_Y_AXIS = 22;
        
    /** <b>Horizontal insets</b> */
    protected static final Insets DEFAULT_X_INSETS        = new Insets(0, 3, 0, 3);
    /** <b>Vertical insets</b> */
    protected static final Insets DEFAULT_Y_INSETS        = new Insets(3, 0, 3, 0);
    
    /** <b>The current insets</b> */
    protected Insets insets_m             = DEFAULT_X_INSETS;
    /** <b>The current alignment</b> */
    protected int align_m                 = ALIGN_X_AXIS;
    /** <b>The maximum dimension of children components</b> (buttons) */
    protected Dimension maxDimension_m    = new Dimension(0,0);
    /** <b>The widget</b> */
    protected JPanel panel_m              = new JPanel();
    /** <b>A grid bag layout for adjusting the button dimension</b> */
    protected GridBagLayout gridbag_m     = new GridBagLayout();
    /** <b>Layout constraints</b> */
    protected GridBagConstraints constraints_m = new GridBagConstraints();
    
    /** 
     * <b>Constructor that initalizes an equal button group with
     * default values.</b>
     */
    public EqualButtonGroup() {
        init(ALIGN_X_AXIS, DEFAULT_X_INSETS);
    }

    /** 
     * <b>Constructor that initalizes an equal button group with
     * an alignment.</b>
     */
    public EqualButtonGroup(int alignment) {
        // Only the two ALIGN constants are recognised here.
        if (alignment == ALIGN_X_AXIS) {
            init(ALIGN_X_AXIS, DEFAULT_X_INSETS);
        } else if (alignment == ALIGN_Y_AXIS) {
            init(ALIGN_Y_AXIS, DEFAULT_Y_INSETS);
        }
    }
    
    /** 
     * <b>Constructor that initalizes an equal button group with
     * an alignment and insets.</b>
     */
    public EqualButtonGroup(int alignment, Insets insets) {
        init(alignment, insets);
    }
    
    /**
     * <b>Initializes default values</b>
     */
    protected void init(int alignment, Insets insets) {
        // Initialize alignment-dependent values
        if (alignment == ALIGN_X_AXIS) {
            // For an unrecognised alignment, align_m and insets_m keep their current values; the
            // rest of init still runs.
            align_m            = ALIGN_X_AXIS;
            insets_m           = insets;
        } else if (alignment == ALIGN_Y_AXIS) {
            align_m            = ALIGN_Y_AXIS;
            insets_m           = insets;
        }
        
        // Initialize default values
        constraints_m.fill    = GridBagConstraints.NONE;
        constraints_m.anchor  = GridBagConstraints.CENTER;
        // Equal weights share spare width evenly among the columns.
        constraints_m.weightx = 0.5;
        constraints_m.ipadx   = 0;
        constraints_m.ipady   = 0;
        constraints_m.gridx   = 0;
        constraints_m.gridy   = 0;
    
        // Set default layout manager
        panel_m.setLayout(gridbag_m);
    }
    
    /**
     * <b>Add a button to the group</b>
     */
    public void addButton(JButton button) {
        // Uses the group insets that match its alignment.
        addButton(button, getInsets());
    }

    /**
     * <b>Add a button with specified insets to group</b>
     */
    public void addButton(JButton button, Insets insets) {
        // Check maximum dimension of button
        checkMaxDimension(button);
        
        // Add button with insets to panel
        constraints_m.insets = insets;
        // GridBagLayout keeps its own copy of the constraints, so changing constraints_m for the
        // next button does not move this one.
        gridbag_m.setConstraints(button, constraints_m);
        // Each button takes the next cell: to the right for x-alignment, below for y-alignment.
        panel_m.add(button);
        
        // Adjust grid coordinates
        if (isAlignX()) constraints_m.gridx++;
        else constraints_m.gridy++;
    }
   
    /**
     * Removes a button from the group.
     * 
     * @param button
     *            the button to be removed
     */
     public void remove(final JButton button) {
        // The recorded maximum size and the next grid cell stay as they were.
        this.panel_m.remove(button);
         
    }
    /**
     * Removes all buttons from the group.
     */
    public void removeAll() {
        // The recorded maximum size and the next grid cell stay as they were, so new buttons
        // continue after the old positions.
        this.panel_m.removeAll();
    }

    /**
     * <b>Returns true if group is aligned along the x-axis.</b>
     */
    public boolean isAlignX() {
        return align_m == ALIGN_X_AXIS;
    }

    /**
     * <b>Returns true if group is aligned along the y-axis.</b>
     */
    public boolean isAlignY() {
        return align_m == ALIGN_Y_AXIS;
    }
    
    /**
     * <b>Gets the current insets</b>
     */
    public Insets getInsets() {
        return insets_m;
    }

    /**
     * <b>Gets the panel holding the buttons</b>
     */
    public JPanel getPanel() {
        // Set the maximum button dimension
        setButtonDimension(maxDimension_m);
        
        // Sizes are applied on every call, so buttons added after an earlier call get the common
        // size only when getPanel is called again.
        return panel_m;
    }

    /**
     * <b>Internal method: Checks dimension of widget</b>
     */
    protected void checkMaxDimension(JButton button) {
        int maxwidth  = maxDimension_m.width;
        int maxheight = maxDimension_m.height;

        // E.g. buttons preferring 80x25 and 60x30 give a common size of 80x30.
        maxwidth    = Math.max(maxwidth ,  button.getPreferredSize().width);
        maxheight   = Math.max(maxheight,  button.getPreferredSize().height);
        
        maxDimension_m = new Dimension(maxwidth, maxheight);
    }
    
    /**
     * <b>Internal method: Sets dimension of buttons</b>
     */
    protected void setButtonDimension(Dimension dim) {
        for (int i = 0; i < panel_m.getComponentCount(); i++) {
            // Every component of the panel is cast to JButton; anything else added through
            // getPanel throws ClassCastException here.
            JButton button = (JButton) panel_m.getComponent(i);
            
            // Setting minimum, maximum and preferred size alike keeps the layout from giving
            // buttons different sizes.
            button.setMinimumSize(dim);
            button.setMaximumSize(dim);
            button.setPreferredSize(dim);
        }
    }
    
}
