/*
 * Checked exception that carries the Class it was raised for, which callers read back through
 * getUnsupportedClass.
 */
package de.ralvimex.server;

public class UnsupportedClassException extends Exception {
    private static final String rcsID = "$Id: UnsupportedClassException.java,v 1.3 1999-12-06 16:43:51 jdoe Exp $";

    Class unsupportedClass;

    public UnsupportedClassException() {
        // Without an argument the recorded class is Object, so this constructor never leaves the
        // field null.
        this.unsupportedClass = (new Object()).getClass();
    }

    public UnsupportedClassException(Class unsupportedClass) {
        this.unsupportedClass = unsupportedClass;
    }

    public Class getUnsupportedClass() {
        return unsupportedClass;
    }

}
