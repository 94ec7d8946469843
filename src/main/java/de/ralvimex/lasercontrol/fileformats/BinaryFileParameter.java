/*
 * Cloneable base whose clone() returns a shallow field-by-field copy typed as Object.
 */
package de.ralvimex.lasercontrol.fileformats;

/**
 * Base of the parameter sets read from a binary file header. A reader hands out copies,
 * so its own set can be read again.
 */
public class BinaryFileParameter implements Cloneable {

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new InternalError(e);
        }
    }
}
