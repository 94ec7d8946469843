package de.ralvimex.ppdreader;

/**
 * Implemented by UI elements that can be switched on and off. The signatures match
 * Component.setEnabled and isEnabled, so a Swing component satisfies this interface through its
 * inherited methods.
 */
public interface Enableable {
///////////////////////////////////////////////////////////////////////////
////                         public methods                            ////
///////////////////////////////////////////////////////////////////////////

    /**
     * Enables or disables this element.
     *
     * @param enabled if <code>true</code> enable the
     * element, else disable it.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns <code>true</code> if this element is enabled,
     * otherwise <code>false</code>.
     *
     * @return <code>true</code> if this element is enabled
     */
    public boolean isEnabled();
}
