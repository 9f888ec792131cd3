/*
 * Builds a 1-bit-per-pixel BMP image from an Android Bitmap and decides where the JBIG tools keep
 * their working files. saveBmpToJbgWithHead assembles a 62-byte header with the little-endian
 * writers. It then packs thresholded pixels into bottom-up rows padded to 4 bytes, writes header
 * plus pixels to the given file and returns the same bytes. getRootFilePath, used by JBigConvert
 * for its temp files, prefers external storage when it is mounted and otherwise uses the app's
 * files directory.
 */
package com.newland.pay.tools.pensigner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class JBigUtils {
	private static final String DEBUG_TAG = "jbigUtils";
	
	/**
	 * @Description: 将bitmap转换为带文件头的单色bmp数据，写入指定文件并返回其字节数组
	 * @param bitmap
	 * @param strFile
	 * @return byte[]
	 */
	public static byte[] saveBmpToJbgWithHead(Bitmap bitmap, String strFile) {
		// A null bitmap returns null before any file is touched.
		if (bitmap == null)
			return null;

		try {
			// 62 bytes = 14-byte file header + 40-byte info header + two 4-byte palette entries.
			byte[] bmpHeader = new byte[62];
			int pos = 0;
			long biSize = 0;

			// Written little-endian, 0x4D42 lays down the bytes 'B' then 'M'.
			int bfType = 0x4D42;
			// Each row takes ceil(width/32)*4 bytes so rows end on 4-byte boundaries; e.g. width
			// 300 gives (331/32)*4 = 40 bytes, and height 100 gives a size of 62 + 4000 = 4062.
			long bfSize = 62 + ((bitmap.getWidth() + 31) / 32 * 4) * bitmap.getHeight();

			int bfReserved1 = 0;
			int bfReserved2 = 0;
			// Pixel data starts right after the header and palette.
			long bfOffBits = 62;
			// 写位图文件头结构
			writeWord(bmpHeader, pos, bfType);
			pos += 2;
			writeDword(bmpHeader, pos, bfSize);
			pos += 4;
			writeWord(bmpHeader, pos, bfReserved1);
			pos += 2;
			writeWord(bmpHeader, pos, bfReserved2);
			pos += 2;
			writeDword(bmpHeader, pos, bfOffBits);
			pos += 4;
			biSize = 40; // 设置位图表头所占字节数
			long biWidth = bitmap.getWidth();
			long biHeight = bitmap.getHeight();
			int biPlanes = 1;
			// One bit per pixel with no compression, so the two palette entries written below are
			// the only colors.
			int biBitCount = 1;
			long biCompression = 0;
			long biSizeImage = (bitmap.getWidth() + 31) / 32 * 4 * bitmap.getHeight();
			long biXpelsPerMeter = 2834;
			long biYPelsPerMeter = 2834;
			long biClrUsed = 0;
			long biClrImportant = 0;
			long colorW = 0xffffff;
			long colorB = 0;
			writeDword(bmpHeader, pos, biSize);
			pos += 4;
			// A positive height marks the rows as stored bottom-up, which the pixel loop below
			// follows.
			writeLong(bmpHeader, pos, biWidth);
			pos += 4;
			writeLong(bmpHeader, pos, biHeight);
			pos += 4;
			writeWord(bmpHeader, pos, biPlanes);
			pos += 2;
			writeWord(bmpHeader, pos, biBitCount);
			pos += 2;
			writeDword(bmpHeader, pos, biCompression);
			pos += 4;
			writeDword(bmpHeader, pos, biSizeImage);
			pos += 4;
			writeLong(bmpHeader, pos, biXpelsPerMeter);
			pos += 4;
			writeLong(bmpHeader, pos, biYPelsPerMeter);
			pos += 4;
			writeDword(bmpHeader, pos, biClrUsed);
			pos += 4;
			writeDword(bmpHeader, pos, biClrImportant);
			pos += 4;
			// Black is written as palette entry 0 and white as entry 1, so a 0 bit draws black and
			// a 1 bit draws white.
			writeDword(bmpHeader, pos, colorB);
			pos += 4;
			writeDword(bmpHeader, pos, colorW);
			pos += 4;
			// bmpWidth counts bytes per padded row, not pixels; it is the stride used to index
			// bits.
			int bmpWidth = (bitmap.getWidth() + 31) / 32 * 4;
			int bmpHeight = bitmap.getHeight();
			int bmpSize = (bitmap.getWidth() + 31) / 32 * 4 * bitmap.getHeight();
			Log.d(DEBUG_TAG, "bitmap 实际像素宽:" + biWidth + ",实际像素高:" + biHeight);
			Log.d(DEBUG_TAG, "修正后像素宽:" + bmpWidth + "修正后像素高:" + bmpHeight + "像素存放字节数:" + bmpSize);
			byte[] bits = new byte[bmpSize];
			
			int index = 0;
			// bmp行数据自下而上存放，每个像素按灰度阈值转为1位
			for (int height = 0; height < bitmap.getHeight(); height++) {
				int bitsInByte = 0;
				for (int width = 0; width < bitmap.getWidth(); width++) {
					int pixel = bitmap.getPixel(width, height);
					int r = Color.red(pixel);
					int b = Color.blue(pixel);
					int g = Color.green(pixel);
					// Weighted luminance; values at or below 95 become black. Example: RGB
					// (100,100,100) gives gray 100, so the pixel gets a 1 bit (white).
					int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
					if (gray <= 95) {
						// Bitmap row height is stored at row bmpHeight-height-1, so the top row
						// lands last; each pixel shifts the current byte left, and white also sets
						// the low bit.
						bits[(bmpHeight - height - 1) * bmpWidth + index] <<= 1;
						bits[(bmpHeight - height - 1) * bmpWidth + index] &= 0xff;
					} else {
						bits[(bmpHeight - height - 1) * bmpWidth + index] <<= 1;
						bits[(bmpHeight - height - 1) * bmpWidth + index] |= 1;
						bits[(bmpHeight - height - 1) * bmpWidth + index] &= 0xff;
					}

					bitsInByte++;
					// After eight pixels a byte is full and index moves to the next byte of the
					// same row.
					if (bitsInByte == 8) {
						bitsInByte = 0;
						index++;
					}

				}
				// Pads a partly filled last byte with zero bits so its pixels sit in the high
				// bits; width 300 leaves 4 pixels, so 4 extra shifts follow. Bytes past the pixels
				// up to the stride stay zero from allocation.
				if (bitsInByte != 0) {
					for (; bitsInByte < 8; bitsInByte++) {
						bits[(bmpHeight - height - 1) * bmpWidth + index] <<= 1;
						bits[(bmpHeight - height - 1) * bmpWidth + index] &= 0xff;
					}

				}
				// index is an offset within the current row, so it restarts for each row.
				index = 0;
			}
			int bitsLength = bits.length;
			Log.i(DEBUG_TAG, "Width:" + (bmpWidth * 8) + " Height:" + bmpHeight);
			Log.i(DEBUG_TAG, "JBIGsize:" + bitsLength);
			// Header and pixel data are joined into one buffer that is both saved and returned.
			byte[] result = new byte[bmpHeader.length + bitsLength];
			System.arraycopy(bmpHeader, 0, result, 0, bmpHeader.length);
			System.arraycopy(bits, 0, result, bmpHeader.length, bitsLength);
			File file = new File(strFile);
			// A write failure is swallowed, and the byte array is still returned.
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(result);
				fos.flush();
				fos.close();
			} catch (IOException e) {
			}

			try {
				File pbg = java.io.File.createTempFile("PBM", "" + new Random().nextLong(),
						Environment.getExternalStorageDirectory());
			} catch (IOException e) {
			}
			String pathbmp = Environment.getExternalStorageDirectory() + "/target.bmp";

			return result;
		} catch (IOException e) {
		}

		return null;
	}

	/**
	 * Stores the low 16 bits at pos, low byte first.
	 */
	private static void writeWord(byte[] buffer, int pos, int w) throws IOException {
		byte[] b = new byte[2];
		b[0] = (byte) (w & 0xff);
		b[1] = (byte) (w >> 8 & 0xff);
		System.arraycopy(b, 0, buffer, pos, 2);
	}

	/**
	 * Stores the low 32 bits at pos, low byte first; higher bits are dropped.
	 */
	private static void writeDword(byte[] buffer, int pos, long dw) throws IOException {
		byte[] b = new byte[4];
		b[0] = (byte) (dw & 0xff);
		b[1] = (byte) (dw >> 8 & 0xff);
		b[2] = (byte) (dw >> 16 & 0xff);
		b[3] = (byte) (dw >> 24 & 0xff);
		System.arraycopy(b, 0, buffer, pos, 4);
	}

	/**
	 * Same byte layout as writeDword, used here for the width, height and resolution fields.
	 */
	private static void writeLong(byte[] buffer, int pos, long w) throws IOException {
		byte[] b = new byte[4];
		b[0] = (byte) (w & 0xff);
		b[1] = (byte) (w >> 8 & 0xff);
		b[2] = (byte) (w >> 16 & 0xff);
		b[3] = (byte) (w >> 24 & 0xff);
		System.arraycopy(b, 0, buffer, pos, 4);
	}

	/**
	 * @return
	 * @Description: 判断SDcard是否存在
	 */
	public static boolean hasSDCard() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * @Description: Android中获取文件的缓存文件的绝对路径
	 * @param context
	 * @return String
	 */
	public static String getRootFilePath(Context context) {
		// External storage when it is mounted, else the app's internal files directory.
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();// 保存到sd卡
		}
		return context.getFilesDir().getAbsolutePath();// 保存到包目录getFilesDir
	}
}
