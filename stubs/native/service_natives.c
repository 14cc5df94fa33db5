/*
 * Stand-in for the integrity and signature checks of the maker's native library (OpenVPNClient.c/hd/si,
 * PrideVexService.af/ef). The real checks cannot be had here; this stand-in keeps them in force: every check refuses.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_app_pridevex_vpncore_netguard_activities_OpenVPNClient_c(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_pridevex_vpncore_netguard_activities_OpenVPNClient_hd(JNIEnv *env, jclass cls, jstring key) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_pridevex_vpncore_netguard_activities_OpenVPNClient_si(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_pridevex_vpncore_netguard_service_PrideVexService_af(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_pridevex_vpncore_netguard_service_PrideVexService_ef(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
