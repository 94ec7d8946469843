/* Stand-in for the maker's libartcom2java.so (not available): the CppsProtect module. The licence
 * check stays in force: this stand-in holds no licences and refuses every package. */
#include "artcom.h"

JNIEXPORT jint FN(JNICppsProtectJNI, JNI_1BProtect_1CheckPackage)(JNIEnv *env, jclass c, jstring name) {
    return 0;
}
