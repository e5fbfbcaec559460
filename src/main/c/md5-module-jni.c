/*
 * libmd5-module-jni: the coupon module's shared request secret, which the app's API host checks.
 * It is not kept in the code: md5DataFromJNI returns the value of the setting module.secret (a
 * Java system property), "" when unset.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_bellero_couponmodule_tool_Utility_md5DataFromJNI(JNIEnv *env, jclass cls) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
			(*env)->NewStringUTF(env, "module.secret"), (*env)->NewStringUTF(env, ""));
}
