/* Stand-in for the app's native libAppUtil: InitApp's start-up hook and app type, and
 * ImageUtil's Base64 encoding of image bytes (standard alphabet, padded, no line breaks). */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL
Java_xyz_belnenix_cloudposlib_network_InitApp_initApp(JNIEnv *env, jobject self, jobject context)
{
}

/* 1: this app's type (see BaseApplication.getAppType). */
JNIEXPORT jint JNICALL
Java_xyz_belnenix_cloudposlib_network_InitApp_getAppType(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jstring JNICALL
Java_xyz_belnenix_cloudposlib_util_ImageUtil_encodeWinthBase64(JNIEnv *env, jobject self, jbyteArray data)
{
	static const char tab[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	jsize len, i;
	jbyte *in;
	char *out, *p;
	jstring result;

	if (data == NULL)
		return NULL;
	len = (*env)->GetArrayLength(env, data);
	in = (*env)->GetByteArrayElements(env, data, NULL);
	out = malloc((size_t) (len + 2) / 3 * 4 + 1);
	if (in == NULL || out == NULL) {
		if (in != NULL)
			(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
		free(out);
		return NULL;
	}
	p = out;
	for (i = 0; i < len; i += 3) {
		unsigned long v = (unsigned char) in[i] << 16;
		if (i + 1 < len)
			v |= (unsigned char) in[i + 1] << 8;
		if (i + 2 < len)
			v |= (unsigned char) in[i + 2];
		*p++ = tab[v >> 18 & 63];
		*p++ = tab[v >> 12 & 63];
		*p++ = i + 1 < len ? tab[v >> 6 & 63] : '=';
		*p++ = i + 2 < len ? tab[v & 63] : '=';
	}
	*p = 0;
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}
