package de.ralvimex.std.gui.rules;

/**
 * Editors that paint their value and can state the least area that painting needs.
 */
public interface PaintableEditor
{

    /**
     * Return a minimum size for this object to be painted in,
     * of course the avaiable size for painting is often bigger.
     * But nevertheless, at least this size is available.
     */
    java.awt.Dimension getMinimalSize(  );
}
