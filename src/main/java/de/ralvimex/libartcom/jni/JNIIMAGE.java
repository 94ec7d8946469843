/*
 * Wraps native image, scan and filter functions in public static methods. Native objects travel as
 * SWIGTYPE_p_void handles: each wrapper unwraps its handle arguments with getCPtr before calling
 * JNIIMAGEJNI. Each create or open call wraps the returned address and turns a zero address into
 * null. Most creators take an existing handle as input, so a chain forms by passing one result
 * into the next create call. Nothing here frees a handle; the Destroy, Dispose and Close wrappers
 * hand it back to native code.
 */
package de.ralvimex.libartcom.jni;

public class JNIIMAGE {
  /**
   * The error message buffer and its length are forwarded unchanged; the Java side does not check
   * errmsglen against errmsg.length.
   */
  public static double JNI_SColorAppl_GetMaxColorApplicationPDF(String fullName, double pageWidth, double pageHeight, int colorChannels, double minimumColoredArea, byte[] errmsg, int errmsglen) {
    return JNIIMAGEJNI.JNI_SColorAppl_GetMaxColorApplicationPDF(fullName, pageWidth, pageHeight, colorChannels, minimumColoredArea, errmsg, errmsglen);
  }
  /**
   * Passes the scan's raw address with pixel, firsti and the caller's rgb array; the rgb array's
   * size is not checked here.
   */
  public static void JNI_SScan_ComposeInterleaved(SWIGTYPE_p_void source, int pixel, int firsti, byte[] rgb) {
    JNIIMAGEJNI.JNI_SScan_ComposeInterleaved(SWIGTYPE_p_void.getCPtr(source), pixel, firsti, rgb);
  }
  /**
   * Takes the rgb array as source and destScan as the target handle, with size passed explicitly,
   * unlike the compose call.
   */
  public static void JNI_SScan_DecomposeInterleaved(byte[] rgb, int pixel, int firsti, int size, SWIGTYPE_p_void destScan) {
    JNIIMAGEJNI.JNI_SScan_DecomposeInterleaved(rgb, pixel, firsti, size, SWIGTYPE_p_void.getCPtr(destScan));
  }
  public static SWIGTYPE_p_void JNI_SScan_Create(int size, int max, int channels) {
    // A zero return from native code becomes null, so the caller must check the result before
    // passing it to any other wrapper.
    long cPtr = JNIIMAGEJNI.JNI_SScan_Create(size, max, channels);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static void JNI_SScan_Destroy(SWIGTYPE_p_void hScan) {
    // Counterpart of JNI_SScan_Create; the SWIGTYPE_p_void object itself stays usable in Java and
    // still holds the same address afterwards.
    JNIIMAGEJNI.JNI_SScan_Destroy(SWIGTYPE_p_void.getCPtr(hScan));
  }
  public static int JNI_VBasis_Allocate(SWIGTYPE_p_void objectType) {
    return JNIIMAGEJNI.JNI_VBasis_Allocate(SWIGTYPE_p_void.getCPtr(objectType));
  }
  public static SWIGTYPE_p_void JNI_VBasis_CreateCTScan(SWIGTYPE_p_void hScan, int symmode, int channelMask) {
    // Builds a new handle from an existing scan handle plus symmode and channelMask, returning
    // null when native code returns zero.
    long cPtr = JNIIMAGEJNI.JNI_VBasis_CreateCTScan(SWIGTYPE_p_void.getCPtr(hScan), symmode, channelMask);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static void JNI_VBasis_Dispose(SWIGTYPE_p_void hScan) {
    JNIIMAGEJNI.JNI_VBasis_Dispose(SWIGTYPE_p_void.getCPtr(hScan));
  }
  /**
   * Both scan and forScan are unwrapped to raw addresses, and the int result is returned exactly
   * as native code produced it.
   */
  public static int JNI_VBasis_GetScan(SWIGTYPE_p_void scan, SWIGTYPE_p_void forScan) {
    return JNIIMAGEJNI.JNI_VBasis_GetScan(SWIGTYPE_p_void.getCPtr(scan), SWIGTYPE_p_void.getCPtr(forScan));
  }
  public static int JNI_VBasis_ScansAvailable(SWIGTYPE_p_void objectType, int objectTypeId) {
    return JNIIMAGEJNI.JNI_VBasis_ScansAvailable(SWIGTYPE_p_void.getCPtr(objectType), objectTypeId);
  }
  public static SWIGTYPE_p_void JNI_VGrada_Create(SWIGTYPE_p_void input, String gradation) {
    // The input handle is the upstream object, so stages can be stacked by feeding one create
    // result into another create call.
    long cPtr = JNIIMAGEJNI.JNI_VGrada_Create(SWIGTYPE_p_void.getCPtr(input), gradation);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static SWIGTYPE_p_void JNI_VPutFilt_Create(int size, int max, int channels) {
    // Unlike the other creators, this one builds from size, max and channels alone, with no input
    // handle.
    long cPtr = JNIIMAGEJNI.JNI_VPutFilt_Create(size, max, channels);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static int JNI_VPutFilt_PutInterleavedScan(SWIGTYPE_p_void objectType, int objectTypeId, byte[] b) {
    // The byte array goes to native code as is, with no length argument, so its size is whatever
    // the caller allocated.
    return JNIIMAGEJNI.JNI_VPutFilt_PutInterleavedScan(SWIGTYPE_p_void.getCPtr(objectType), objectTypeId, b);
  }
  public static SWIGTYPE_p_void JNI_VScale_Create(SWIGTYPE_p_void input, int scale, int width, int height) {
    // Builds a new handle on top of input from scale, width and height; a zero address from native
    // code becomes null.
    long cPtr = JNIIMAGEJNI.JNI_VScale_Create(SWIGTYPE_p_void.getCPtr(input), scale, width, height);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static SWIGTYPE_p_void JNI_VSharpen_Create(SWIGTYPE_p_void input, int quick, String gradation, int dense) {
    // Two ways to build on the same input: this one uses a gradation string and a dense flag, and
    // the next one a numeric amount.
    long cPtr = JNIIMAGEJNI.JNI_VSharpen_Create(SWIGTYPE_p_void.getCPtr(input), quick, gradation, dense);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static SWIGTYPE_p_void JNI_VSharpen_CreateWithIntensity(SWIGTYPE_p_void input, int quick, double amount) {
    long cPtr = JNIIMAGEJNI.JNI_VSharpen_CreateWithIntensity(SWIGTYPE_p_void.getCPtr(input), quick, amount);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static SWIGTYPE_p_void JNI_SImage_Open(String fullName, int mode, int highbit, int reservedmem) {
    // Any native failure that yields a zero address shows up here as null rather than as an
    // exception.
    long cPtr = JNIIMAGEJNI.JNI_SImage_Open(fullName, mode, highbit, reservedmem);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static SWIGTYPE_p_void JNI_SImage_Create(String fullName, int size, int max, int channels) {
    long cPtr = JNIIMAGEJNI.JNI_SImage_Create(fullName, size, max, channels);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  public static void JNI_SImage_SetLineRes(double xPPcm, double yPPcm) {
    // Takes no image handle, so whatever native state it sets is not tied to any particular
    // SWIGTYPE_p_void.
    JNIIMAGEJNI.JNI_SImage_SetLineRes(xPPcm, yPPcm);
  }
  public static void JNI_SImage_SetCreator(String creator) {
    JNIIMAGEJNI.JNI_SImage_SetCreator(creator);
  }
  public static void JNI_SImage_readScan(SWIGTYPE_p_void hImage, SWIGTYPE_p_void hScan) {
    // Reads from hImage into hScan; this wrapper allocates nothing, so the scan handle must
    // already exist.
    JNIIMAGEJNI.JNI_SImage_readScan(SWIGTYPE_p_void.getCPtr(hImage), SWIGTYPE_p_void.getCPtr(hScan));
  }
  public static void JNI_SImage_writeScan(SWIGTYPE_p_void hImage, SWIGTYPE_p_void hScan) {
    JNIIMAGEJNI.JNI_SImage_writeScan(SWIGTYPE_p_void.getCPtr(hImage), SWIGTYPE_p_void.getCPtr(hScan));
  }
  public static void JNI_SImage_Close(SWIGTYPE_p_void hImage) {
    // Counterpart of JNI_SImage_Open and JNI_SImage_Create.
    JNIIMAGEJNI.JNI_SImage_Close(SWIGTYPE_p_void.getCPtr(hImage));
  }
  public static int JNI_SImage_getChannels(SWIGTYPE_p_void hImage) {
    // Each query unwraps the image handle and returns the native int directly.
    return JNIIMAGEJNI.JNI_SImage_getChannels(SWIGTYPE_p_void.getCPtr(hImage));
  }
  public static int JNI_SImage_getWidth(SWIGTYPE_p_void hImage) {
    return JNIIMAGEJNI.JNI_SImage_getWidth(SWIGTYPE_p_void.getCPtr(hImage));
  }
  public static int JNI_SImage_getHeight(SWIGTYPE_p_void hImage) {
    return JNIIMAGEJNI.JNI_SImage_getHeight(SWIGTYPE_p_void.getCPtr(hImage));
  }
  public static int JNI_ChannelSet_getMaxChannels() {
    return JNIIMAGEJNI.JNI_ChannelSet_getMaxChannels();
  }
}
