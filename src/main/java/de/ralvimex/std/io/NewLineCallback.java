/*
 * Declares one callback, newLine, which receives an int stream number from whoever calls it.
 */
package de.ralvimex.std.io;

public interface NewLineCallback {
    public void newLine(int stream);
}
