/* Stand-in for the maker's libprotect.so (not available): std/protect/Protect.mayExecute, a
 * licence check. It stays in force: this stand-in holds no licences and refuses every command. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_de_ralvimex_std_protect_Protect_mayExecute(JNIEnv *env, jobject self, jstring command) {
    return JNI_FALSE;
}
