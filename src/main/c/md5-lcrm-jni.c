/*
 * libmd5-lcrm-jni: the member library's shared request secret. It is not kept in the code: each
 * md5DataFromJNI returns the value of the setting lcrm.secret (a Java system property), "" when unset.
 */
#include <jni.h>

static jstring secret(JNIEnv *env) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
			(*env)->NewStringUTF(env, "lcrm.secret"), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_com_bellero_lcrmlibrary_tool_LCRM_md5DataFromJNI(JNIEnv *env, jclass cls) {
	return secret(env);
}

JNIEXPORT jstring JNICALL Java_com_bellero_lcrmlibrary_tool_LCRMUtility_md5DataFromJNI(JNIEnv *env, jclass cls) {
	return secret(env);
}

JNIEXPORT jstring JNICALL Java_com_bellero_lcrmlibrary_IndexActivity_md5DataFromJNI(JNIEnv *env, jclass cls) {
	return secret(env);
}
