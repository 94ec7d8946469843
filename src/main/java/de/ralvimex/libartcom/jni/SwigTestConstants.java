/*
 * Integer constants read from native getters once, when the interface is first initialised. Those
 * native getters must therefore be callable by the time any constant is used.
 */
package de.ralvimex.libartcom.jni;

public interface SwigTestConstants {
  public final static int SWIGTESTCONSTANT = SwigTestJNI.get_SWIGTESTCONSTANT();
  public final static int enum1 = SwigTestJNI.get_enum1();
  public final static int enum2 = SwigTestJNI.get_enum2();
  public final static int enum3 = SwigTestJNI.get_enum3();
  public final static int enum4 = SwigTestJNI.get_enum4();
}
