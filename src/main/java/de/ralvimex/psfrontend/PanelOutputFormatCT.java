package de.ralvimex.psfrontend;

/**
 * Output format panel component for the CT.
 */
@SuppressWarnings("serial")
class PanelOutputFormatCT extends PanelComboBox
{ 
    /**
     * Possible formats, contains a list of (key,value)-pairs
     */
    protected final static String[][] FORMAT = {
        {"aif", "ArtCom Image Format (aif)"}, 
        {"atf", "ArtCom Tile Format (atf)"}, 
        {"tif", "Tagged Image File Format (tiff)"}
    };

    /** Constructor. */
    public PanelOutputFormatCT(PSMediator mediator)  {
        // Each pair is (key stored in the profile, text shown in the list), so "tif" is stored for
        // the TIFF entry.
        super(mediator, FORMAT);
    }
    
    /** Define the getOption method from PanelComboBox. */
    @Override
    protected Object getOption() { 
        return getProfile().getOutputFormatCT();
    }

    /** Define the setOption method from PanelComboBox. */
    @Override
    protected void setOption(Object format) {
        // The combo box hands back the key as a String.
        getProfile().setOutputFormatCT((String)format);
    }
}
