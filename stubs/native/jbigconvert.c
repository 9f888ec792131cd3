/* Stand-in for the native libjbigconvert behind com.newland.pay.tools.pensigner.JBigConvert:
 * convert(input, temp, output) reads the 1-bit BMP that BitmapConvertor writes, stores it as a PBM
 * (P4) in temp and encodes it with libjbig into a JBIG (BIE) file at output. Failures throw
 * com.newland.pay.tools.pensigner.JBigConvertException. */
#include <jni.h>
#include <jbig.h>
#include <stdio.h>
#include <stdlib.h>

static int fail(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "com/newland/pay/tools/pensigner/JBigConvertException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
	return -1;
}

static unsigned long get(const unsigned char *p, int n)
{
	unsigned long v = 0;
	while (n--)
		v = v << 8 | p[n];
	return v;
}

static void out(unsigned char *start, size_t len, void *file)
{
	fwrite(start, 1, len, (FILE *) file);
}

static int convert(JNIEnv *env, const char *input, const char *temp, const char *output)
{
	FILE *f = fopen(input, "rb");
	unsigned char *bmp = NULL, *pbm, *row, *pal;
	unsigned long w, h, off, src, dst, x, y;
	long size = 0, height;
	int black, rc = 0;
	struct jbg_enc_state s;

	if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
			&& (bmp = malloc(size)) != NULL)
		size = fread(bmp, 1, size, f);
	if (f != NULL)
		fclose(f);
	if (bmp == NULL || size < 62 || bmp[0] != 'B' || bmp[1] != 'M' || get(bmp + 28, 2) != 1) {
		free(bmp);
		return fail(env, "input is not a 1-bit bmp file");
	}
	off = get(bmp + 10, 4);
	w = get(bmp + 18, 4);
	height = (long) (int) get(bmp + 22, 4);
	h = height < 0 ? -height : height;
	src = (w + 31) / 32 * 4;
	dst = (w + 7) / 8;
	if (w == 0 || h == 0 || off + src * h > (unsigned long) size) {
		free(bmp);
		return fail(env, "bmp file is damaged");
	}
	/* the darker palette entry is the one JBIG marks with 1 */
	pal = bmp + 14 + get(bmp + 14, 4);
	black = pal[4] + pal[5] + pal[6] < pal[0] + pal[1] + pal[2];
	pbm = malloc(dst * h);
	for (y = 0; pbm != NULL && y < h; y++) {
		row = bmp + off + (height < 0 ? y : h - 1 - y) * src;
		for (x = 0; x < dst; x++)
			pbm[y * dst + x] = black ? row[x] : ~row[x];
		if (w % 8)
			pbm[y * dst + dst - 1] &= 0xff << (8 - w % 8);
	}
	free(bmp);
	if (pbm == NULL)
		return fail(env, "out of memory");

	f = fopen(temp, "wb");
	if (f == NULL || fprintf(f, "P4\n%lu %lu\n", w, h) < 0 || fwrite(pbm, 1, dst * h, f) != dst * h)
		rc = fail(env, "cannot write pbm file");
	if (f != NULL)
		fclose(f);
	if (rc == 0) {
		f = fopen(output, "wb");
		if (f == NULL) {
			rc = fail(env, "cannot write jbig file");
		} else {
			jbg_enc_init(&s, w, h, 1, &pbm, out, f);
			jbg_enc_out(&s);
			jbg_enc_free(&s);
			if (fclose(f) != 0)
				rc = fail(env, "cannot write jbig file");
		}
	}
	free(pbm);
	return rc;
}

JNIEXPORT void JNICALL
Java_com_newland_pay_tools_pensigner_JBigConvert_convert(JNIEnv *env, jclass cls, jstring input, jstring temp,
		jstring output)
{
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *tmp = (*env)->GetStringUTFChars(env, temp, NULL);
	const char *o = (*env)->GetStringUTFChars(env, output, NULL);

	convert(env, in, tmp, o);
	(*env)->ReleaseStringUTFChars(env, input, in);
	(*env)->ReleaseStringUTFChars(env, temp, tmp);
	(*env)->ReleaseStringUTFChars(env, output, o);
}
