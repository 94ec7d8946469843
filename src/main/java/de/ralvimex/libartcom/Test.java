/*
 * Entry point that makes one call to SwigTest.swigtest with a fixed string.
 */
package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.SwigTest;

public class Test {
    public static void main(String[] args) {
        int i = 0;
        SwigTest.swigtest("4711");
    }
}
