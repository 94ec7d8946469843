/*
 * Defines a minimal list of plain Objects whose elements are read, inserted and removed by integer
 * index.
 */
package de.ralvimex.std.rules;

public interface ObjectList {
    int size();
    void insertElementAt(Object o, int index);
    Object elementAt(int index);
    void removeElementAt(int index);
}
