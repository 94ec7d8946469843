/*
 * Exposes process and system utilities implemented in native code, each a one-line forward to
 * JNIUtilitiesJNI with no checks on the Java side.
 */
package de.ralvimex.libartcom.jni;

public class JNIUtilities {
  /**
   * The length is passed separately from the array and is not compared with ucb_buf.length here.
   */
  public static int JNI_utilities_uname_machine(byte[] ucb_buf, int ci_buflen) {
    return JNIUtilitiesJNI.JNI_utilities_uname_machine(ucb_buf, ci_buflen);
  }
  public static int JNI_utilities_getpid() {
    return JNIUtilitiesJNI.JNI_utilities_getpid();
  }
  public static int JNI_utilities_getppid() {
    return JNIUtilitiesJNI.JNI_utilities_getppid();
  }
  public static int JNI_utilities_setenv(String pacName, String pacVal, int clOverwrite) {
    return JNIUtilitiesJNI.JNI_utilities_setenv(pacName, pacVal, clOverwrite);
  }
  public static void JNI_utilities_unsetenv(String pacName) {
    JNIUtilitiesJNI.JNI_utilities_unsetenv(pacName);
  }
  public static int JNI_utilities_sysconf_PAGESIZE() {
    return JNIUtilitiesJNI.JNI_utilities_sysconf_PAGESIZE();
  }
  public static double JNI_utilities_getrlimit_DATA() {
    return JNIUtilitiesJNI.JNI_utilities_getrlimit_DATA();
  }
  /**
   * The native call works on ucb_buf itself, so its changes show in the caller's array; ci_buflen
   * is not checked against the array length here.
   */
  public static void JNI_utilities_invert_bytes(byte[] ucb_buf, int ci_buflen) {
    JNIUtilitiesJNI.JNI_utilities_invert_bytes(ucb_buf, ci_buflen);
  }
  /**
   * Writes the libc version into the given buffer.
   * @param ucb_buf Buffer receiving the version
   * @param ci_buflen Length of buffer
   */
  public static int JNI_utilities_get_libc_version(byte[] ucb_buf, int ci_buflen) {
    return JNIUtilitiesJNI.JNI_utilities_get_libc_version(ucb_buf, ci_buflen);
  }
}
