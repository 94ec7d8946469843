package de.ralvimex.psfrontend;

/**
 * Panel for the LW format.
 */
@SuppressWarnings("serial")
class PanelOutputFormatLW extends PanelComboBox
{ 
    /**
     * Possible formats, contains a list of (key,value)-pairs
     */
    protected final static String[][] FORMAT = {
        {"alf", "ArtCom Linework Format (alf)"}, 
    };

    /** Constructor. */
    public PanelOutputFormatLW(PSMediator mediator)  {
        // With a single pair, the combo box offers only "alf".
        super(mediator, FORMAT);
    }
    
    /** Define the getOption method from PanelComboBox. */
    @Override
    protected Object getOption() { 
        return getProfile().getOutputFormatLW();
    }

    /** Define the setOption method from PanelComboBox. */
    @Override
    protected void setOption(Object format) {
        // The combo box hands back the key as a String.
        getProfile().setOutputFormatLW((String)format);
    }
}
