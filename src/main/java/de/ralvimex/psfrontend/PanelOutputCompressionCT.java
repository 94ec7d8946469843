package de.ralvimex.psfrontend;

/**
 * Output compression panel component for the CT.
 */
@SuppressWarnings("serial")
class PanelOutputCompressionCT extends PanelComboBox
{
    /**
     * Possible TIFF1 compression schema, contains (key,value)-pairs
     */
    protected final static String[][] COMPRESSION_TIFF1 = {
        {"LZW", "LZW"}, {"CCITT4", "CCITT Group 4 (Fax G4)"}, {"CCITT3", "CCITT Group 3 (Fax G3)"}, {"Packbits", "Packbits"}
    };
    
    /**
     * Possible TIFF8 compression schema, contains (key,value)-pairs
     */
    protected final static String[][] COMPRESSION_TIFF8 = {
            {"none", "-"}, {"Packbits", "Packbits"}, {"LZW", "LZW"}
        };
    
    /** Constructor. */
    public PanelOutputCompressionCT(PSMediator mediator)  {
        // Only the TIFF8 list is offered, so the selectable keys are "none", "Packbits" and "LZW".
        super(mediator, COMPRESSION_TIFF8);
    }
    
    /** Define the getOption method from PanelComboBox. */
    @Override
    protected Object getOption() { 
        return getProfile().getOutputCompressionCT();
    }

    /** Define the setOption method from PanelComboBox. */
    @Override
    protected void setOption(Object compression)
    {
        // The combo box hands back option keys as Strings, and the profile stores that key.
        getProfile().setOutputCompressionCT((String)compression);
    }

    /** Update the state of the dialog components. */
    @Override
    public void updateState()
    {
        String compression = getProfile().getOutputCompressionCT();
        // The stored value is looked up among the offered pairs to find the row to show.
        int index = indexOf(compression);
        cbox_m.setSelectedIndex(index);
        // The combo box is enabled by the same profile flag that enables the compression label in
        // PanelOutputBase.
        setEnabled(getProfile().isOutputCompressionEnabled());
    }
}
