/*
 * Exposes directory, environment, permission and symlink calls as public static methods. Each
 * passes its arguments unchanged to the matching native method in JNIDirAccesJNI, so the first
 * call loads the native library through that class's static initializer.
 */
package de.ralvimex.libartcom.jni;

public class JNIDirAcces {
  public static int JNI_DirAcces_CheckFlag(String profile) {
    return JNIDirAccesJNI.JNI_DirAcces_CheckFlag(profile);
  }
  /**
   * The buffer length is forwarded as given and is never compared with buffer.length on the Java
   * side.
   */
  public static int JNI_DirAcces_EnvVar(String key, byte[] buffer, int bufferlen) {
    return JNIDirAccesJNI.JNI_DirAcces_EnvVar(key, buffer, bufferlen);
  }
  public static int JNI_DirAcces_ChMod(String path, int mode) {
    return JNIDirAccesJNI.JNI_DirAcces_ChMod(path, mode);
  }
  public static int JNI_DirAcces_GetCurrentDirName(byte[] buffer, int bufferlen) {
    return JNIDirAccesJNI.JNI_DirAcces_GetCurrentDirName(buffer, bufferlen);
  }
  public static int JNI_DirAcces_Symlink(String sourcename, String destname) {
    return JNIDirAccesJNI.JNI_DirAcces_Symlink(sourcename, destname);
  }
  public static int JNI_DirAcces_isSymlink(String filename) {
    return JNIDirAccesJNI.JNI_DirAcces_isSymlink(filename);
  }
  public static int JNI_DirAcces_getenv(byte[] buffer, int bufferlen) {
    return JNIDirAccesJNI.JNI_DirAcces_getenv(buffer, bufferlen);
  }
  public static int JNI_DirAcces_umask(int mode) {
    return JNIDirAccesJNI.JNI_DirAcces_umask(mode);
  }
}
