/*
 * A mutable int counter that callers share and bump with inc or inc(n), then read with value().
 */
package de.ralvimex.std.pdf;

/**
 * A mutable int, handed through the recursive page tree walks of PDF to count the pages passed.
 */
public class IntCounter {

    private int value;

    public IntCounter(int value) {
        this.value = value;
    }

    public void inc() {
        value++;
    }

    public void inc(int n) {
        value += n;
    }

    public int value() {
        return value;
    }
}
