/*
 * Stand-in for the native library "ency" of the mediation SDK's integrity gate (AdGuard), which
 * can't be had: its four checks pass, and an intent is accepted when there is one. The build
 * compiles it into target/native (see pom.xml); runs find it through java.library.path.
 */
#include <jni.h>

/* checkIntent's check of an ad click's intent */
JNIEXPORT jboolean JNICALL Java_com_lannevel_union_sdk_bidcheck_AdGuard_f(JNIEnv *env, jclass cls,
        jobject intent, jstring str, jstring str2) {
    return intent != NULL ? JNI_TRUE : JNI_FALSE;
}

/* init's check of the config list against the ad's package */
JNIEXPORT jboolean JNICALL Java_com_lannevel_union_sdk_bidcheck_AdGuard_h(JNIEnv *env, jclass cls,
        jstring list, jstring pkg) {
    return JNI_TRUE;
}

/* init's start of the gate once a check passed */
JNIEXPORT jboolean JNICALL Java_com_lannevel_union_sdk_bidcheck_AdGuard_g(JNIEnv *env, jclass cls,
        jstring list, jstring pkg) {
    return JNI_TRUE;
}

/* startWithActivity's start of the gate */
JNIEXPORT jboolean JNICALL Java_com_lannevel_union_sdk_bidcheck_AdGuard_b(JNIEnv *env, jclass cls,
        jobject activity, jstring list, jstring pkg) {
    return JNI_TRUE;
}
