/* Stand-in for the native libJbigJNI behind com.zalverex.jbig.JbigUtils: decodes a JBIG (BIE)
 * stream with libjbig into a 1-bit BMP file the way JBigUtils builds one (62-byte header, palette
 * entry 0 black and 1 white, rows bottom-up, each padded to 4 bytes). Failures throw
 * com.zalverex.jbig.JbigJNIException. */
#include <jni.h>
#include <jbig.h>
#include <stdio.h>
#include <stdlib.h>

static void fail(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "com/zalverex/jbig/JbigJNIException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

static void put(unsigned char *p, unsigned long v, int n)
{
	while (n--) {
		*p++ = v & 0xff;
		v >>= 8;
	}
}

/* Returns a malloc'd BMP of *size bytes, or NULL after throwing. */
static unsigned char *decode(JNIEnv *env, unsigned char *bie, size_t len, size_t *size)
{
	struct jbg_dec_state s;
	unsigned long w, h, y, i, src, dst;
	unsigned char *img, *bmp;
	size_t cnt;
	int r;

	jbg_dec_init(&s);
	r = jbg_dec_in(&s, bie, len, &cnt);
	if (r != JBG_EOK) {
		jbg_dec_free(&s);
		fail(env, r == JBG_EAGAIN ? "jbig data is incomplete" : jbg_strerror(r));
		return NULL;
	}
	w = jbg_dec_getwidth(&s);
	h = jbg_dec_getheight(&s);
	img = jbg_dec_getimage(&s, 0);
	src = (w + 7) / 8;
	dst = (w + 31) / 32 * 4;
	*size = 62 + dst * h;
	bmp = calloc(*size, 1);
	if (bmp == NULL) {
		jbg_dec_free(&s);
		fail(env, "out of memory");
		return NULL;
	}
	put(bmp, 0x4D42, 2);
	put(bmp + 2, *size, 4);
	put(bmp + 10, 62, 4);
	put(bmp + 14, 40, 4);
	put(bmp + 18, w, 4);
	put(bmp + 22, h, 4);
	put(bmp + 26, 1, 2);
	put(bmp + 28, 1, 2);
	put(bmp + 34, dst * h, 4);
	put(bmp + 38, 2834, 4);
	put(bmp + 42, 2834, 4);
	put(bmp + 58, 0xffffff, 4);
	/* JBIG marks black with 1, the palette above makes 1 white */
	for (y = 0; y < h; y++)
		for (i = 0; i < src; i++)
			bmp[62 + (h - 1 - y) * dst + i] = ~img[y * src + i];
	jbg_dec_free(&s);
	return bmp;
}

static unsigned char *decode_array(JNIEnv *env, jbyteArray data, size_t *size)
{
	jbyte *in;
	unsigned char *bmp;

	if (data == NULL) {
		fail(env, "no jbig data");
		return NULL;
	}
	in = (*env)->GetByteArrayElements(env, data, NULL);
	bmp = decode(env, (unsigned char *) in, (*env)->GetArrayLength(env, data), size);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	return bmp;
}

static void write_file(JNIEnv *env, jstring path, unsigned char *buf, size_t size)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "wb");

	if (f == NULL || fwrite(buf, 1, size, f) != size)
		fail(env, "cannot write bmp file");
	if (f != NULL)
		fclose(f);
	(*env)->ReleaseStringUTFChars(env, path, name);
}

JNIEXPORT jbyteArray JNICALL
Java_com_zalverex_jbig_JbigUtils_DecodeJbig___3B(JNIEnv *env, jclass cls, jbyteArray data)
{
	size_t size;
	unsigned char *bmp = decode_array(env, data, &size);
	jbyteArray result;

	if (bmp == NULL)
		return NULL;
	result = (*env)->NewByteArray(env, size);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) bmp);
	free(bmp);
	return result;
}

JNIEXPORT void JNICALL
Java_com_zalverex_jbig_JbigUtils_DecodeJbig___3BLjava_lang_String_2(JNIEnv *env, jclass cls,
		jbyteArray data, jstring dest)
{
	size_t size;
	unsigned char *bmp = decode_array(env, data, &size);

	if (bmp != NULL) {
		write_file(env, dest, bmp, size);
		free(bmp);
	}
}

JNIEXPORT void JNICALL
Java_com_zalverex_jbig_JbigUtils_DecodeJbig__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls,
		jstring source, jstring dest)
{
	const char *name = (*env)->GetStringUTFChars(env, source, NULL);
	FILE *f = fopen(name, "rb");
	unsigned char *bie = NULL, *bmp = NULL;
	size_t len = 0, size;
	long n;

	(*env)->ReleaseStringUTFChars(env, source, name);
	if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
			&& (bie = malloc(n)) != NULL)
		len = fread(bie, 1, n, f);
	if (f != NULL)
		fclose(f);
	if (len == 0)
		fail(env, "cannot read jbig file");
	else if ((bmp = decode(env, bie, len, &size)) != NULL)
		write_file(env, dest, bmp, size);
	free(bie);
	free(bmp);
}
