/*
 * Stand-in for the SDK's native update library (the part behind MainFileUrl, AndroidIdSetter and
 * DeviceIdSetter): it keeps the device ids it is given and makes the update URL's parameters
 * from them, A the hex of the unique device id's bytes, B the hex of the Android id's bytes.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *uniqueDeviceId = NULL;
static char *androidId = NULL;

static jboolean keep(JNIEnv *env, jstring value, char **kept) {
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	if (chars == NULL) {
		return JNI_FALSE;
	}
	free(*kept);
	*kept = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return *kept != NULL;
}

static jstring toHex(JNIEnv *env, const char *kept) {
	static const char digits[] = "0123456789abcdef";
	size_t length = kept == NULL ? 0 : strlen(kept);
	char *hex = malloc(2 * length + 1);
	size_t i;
	jstring result;
	if (hex == NULL) {
		return NULL;
	}
	for (i = 0; i < length; i++) {
		hex[2 * i] = digits[(unsigned char) kept[i] >> 4];
		hex[2 * i + 1] = digits[(unsigned char) kept[i] & 15];
	}
	hex[2 * length] = '\0';
	result = (*env)->NewStringUTF(env, hex);
	free(hex);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_internal_utils_DeviceIdSetter_setUniqueDeviceIdImpl(
		JNIEnv *env, jclass cls, jstring id) {
	return keep(env, id, &uniqueDeviceId);
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_internal_utils_AndroidIdSetter_setAndroidIdImpl(
		JNIEnv *env, jclass cls, jstring id) {
	return keep(env, id, &androidId);
}

JNIEXPORT jstring JNICALL Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterAImpl(
		JNIEnv *env, jclass cls) {
	return toHex(env, uniqueDeviceId);
}

JNIEXPORT jstring JNICALL Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterBImpl(
		JNIEnv *env, jclass cls) {
	return toHex(env, androidId);
}
