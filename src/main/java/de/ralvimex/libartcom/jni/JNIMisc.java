/*
 * Forwards float arrays to the native value_set and value_get pair, and to a spot color lookup
 * with an XML file name.
 */
package de.ralvimex.libartcom.jni;

public class JNIMisc {
  public static void setValue(float[] value) {
    JNIMiscJNI.value_set(value);
  }
  public static float[] getValue() {
    return JNIMiscJNI.value_get();
  }
  public static void JNI_Misc_SpotColors_LookupColor(String xmlFilename, float[] lookupTable) {
    JNIMiscJNI.JNI_Misc_SpotColors_LookupColor(xmlFilename, lookupTable);
  }
}
