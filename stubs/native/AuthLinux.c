/* Stand-in for the native login library of telnovan.es.security.AuthLinux: refuses every user and lists none. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_telnovan_es_security_AuthLinux_isValidUser(JNIEnv *env, jobject self, jstring name, jstring password,
                                                jstring domain)
{
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL
Java_telnovan_es_security_AuthLinux_getUserListing(JNIEnv *env, jobject self, jstring domain)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, stringClass, NULL);
}
