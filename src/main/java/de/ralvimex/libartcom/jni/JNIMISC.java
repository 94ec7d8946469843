/*
 * Declares a public class with no members; it does nothing.
 */
package de.ralvimex.libartcom.jni;

public class JNIMISC {

}
