/*
 * Forwards a string to the native swigtest call and returns its integer result unchanged.
 */
package de.ralvimex.libartcom.jni;

public class SwigTest implements SwigTestConstants {
  public static int swigtest(String str) {
    return SwigTestJNI.swigtest(str);
  }

}
