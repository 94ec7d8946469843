package de.ralvimex.psfrontend;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Output panel for the CT.
 */
@SuppressWarnings("serial")
class PanelOutputCT extends PanelOutputBase
{
    /** Format panel. */
    private PSPanel panelFormat_m = null;
    /** Compression panel. */
    private PSPanel panelCompression_m = null;
    
    /** Constructor. */
    public PanelOutputCT(PSMediator mediator) {
        super(mediator);
    }
    
    /** Get the panel that displays the output options. */
    @Override
    protected JPanel getPanel()
    {
        // This only delegates; the layout is that of the base class.
        return super.getPanel();
    }
    
    /** Get the panel that displays the format options. */
    @Override
    protected JComponent getFormatPanel()
    {
        // Created once, so every call returns the panel that was placed in the layout.
        if (panelFormat_m == null) {
            panelFormat_m = new PanelOutputFormatCT(getMediator());
            panelFormat_m.setBorder(null);
        }
        return panelFormat_m;
    }
    
    /** Get the panel that displays the compression options. */
    @Override
    protected JComponent getCompressionPanel()
    {
        // Cached because PanelOutputBase.getPanel calls this twice, once for the null check and
        // once to add it. A fresh panel per call would not be the one that was tested.
        if (panelCompression_m == null)
        {
            panelCompression_m = new PanelOutputCompressionCT(getMediator());
            panelCompression_m.setBorder(null);
        }
        return panelCompression_m;
    }
    
    //-----------------------------------------------------.
    // Abstract methods to be implemented
    //-----------------------------------------------------.
    /** Set the input path as current output path true/false. */
    @Override
    protected void setOutputFollowsInput(boolean follow) {
        // While following, the configured CT output path is overwritten with the input path, so
        // any path chosen earlier is replaced.
        getProfile().setOutputPathCTFollowsIn(follow);
        if (follow) // now there is no saved CT path
            setOutputPath(getConfig().getInputPath());
    }
    
    /** Set the output path. */
    @Override
    protected void setOutputPath(String path) {
        getConfig().setOutputPathCT(path);
    }
    
    /** Get the output path. */
    @Override
    protected String getOutputPath() {
        return getConfig().getOutputPathCT();
    }
    
    /** Update the state of the dialog components. */
    @Override
    public void updateState()
    {
        super.updateState();

        // check box state
        boolean follow = getProfile().isOutputPathCTFollowsIn();
        // setSelected fires no ActionEvent, so this does not call back into setOutputFollowsInput.
        getFollowInputCheckBox().setSelected(follow);
        // The CT path is re-synced with the input path on every update, so it tracks later changes
        // of the input path.
        if (follow) // now there is no saved CT path
            setOutputPath(getConfig().getInputPath());
    }
}
