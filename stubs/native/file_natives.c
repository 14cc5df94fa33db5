/*
 * Stand-in for the value coding and the tokens of the maker's native library (FileUtils.decodeID/encodeID/Dex/Dez/
 * getServiceFixTokenAK, CheckAppRemote.getRFixTokenUK).
 * - The coding is one reversible text encoding, its own inverse: lower-case letters turn by 13, upper-case letters
 *   G..Z turn by 10 within G..Z; digits, A..F and all other characters stay. So hex text passes unchanged.
 * - The tokens are settings, read from Java system properties so that runs and tests point them at this machine:
 *   pridevex.serviceToken (the stored service key) and pridevex.updateToken (the update check's encrypted address).
 *   Unset, a token is the empty text.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring code(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *in = (*env)->GetStringUTFChars(env, text, NULL);
    size_t n = strlen(in);
    char *out = malloc(n + 1);
    for (size_t i = 0; i < n; i++) {
        char c = in[i];
        if (c >= 'a' && c <= 'z') {
            c = 'a' + (c - 'a' + 13) % 26;
        } else if (c >= 'G' && c <= 'Z') {
            c = 'G' + (c - 'G' + 10) % 20;
        }
        out[i] = c;
    }
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, text, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_FileUtils_decodeID(JNIEnv *env, jclass cls, jstring text) {
    return code(env, text);
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_FileUtils_encodeID(JNIEnv *env, jclass cls, jstring text) {
    return code(env, text);
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_FileUtils_Dex(JNIEnv *env, jclass cls, jstring text) {
    return code(env, text);
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_FileUtils_Dez(JNIEnv *env, jclass cls, jstring text) {
    return code(env, text);
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_FileUtils_getServiceFixTokenAK(JNIEnv *env, jclass cls, jobject context) {
    return property(env, "pridevex.serviceToken");
}

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_netguard_utils_CheckAppRemote_getRFixTokenUK(JNIEnv *env, jclass cls) {
    return property(env, "pridevex.updateToken");
}
