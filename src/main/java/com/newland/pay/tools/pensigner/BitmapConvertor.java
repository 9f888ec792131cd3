/*
 * Turns a Bitmap into a 1-bit-per-pixel BMP file. convertBitmap fills one byte array with the file
 * header, the info header and a two-color palette. It then sets one bit per pixel whose gray level
 * passes the threshold, and writes the whole array to the given file in a single write. writeInt
 * stores each header value little-endian into that array, and any IOException from writing comes
 * back as a JBigConvertException.
 */
package com.newland.pay.tools.pensigner;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a monochrome (1-bit) BMP file, the input of the native JBIG conversion.
 */
public class BitmapConvertor {

	/**
	 * @Description: 将bitmap按灰度阈值转为单色bmp文件(调色板0为黑,1为白,行自下而上)
	 * @param bitmap
	 * @param fileName
	 */
	public static void convertBitmap(Bitmap bitmap, String fileName) throws JBigConvertException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each BMP row is padded to a multiple of 4 bytes: a width of 100 gives (131 / 32) * 4 =
		// 16 bytes.
		int rowBytes = (width + 31) / 32 * 4;
		// The 62 header bytes are the 14-byte file header, the 40-byte info header and two 4-byte
		// palette entries; the pixel bytes start zeroed, so every pixel begins as palette index 0.
		byte[] data = new byte[62 + rowBytes * height];
		writeInt(data, 0, 0x4D42, 2);
		writeInt(data, 2, data.length, 4);
		writeInt(data, 10, 62, 4);
		writeInt(data, 14, 40, 4);
		writeInt(data, 18, width, 4);
		writeInt(data, 22, height, 4);
		writeInt(data, 26, 1, 2);
		writeInt(data, 28, 1, 2);
		writeInt(data, 34, rowBytes * height, 4);
		writeInt(data, 38, 2834, 4);
		writeInt(data, 42, 2834, 4);
		// Only palette entry 1 is written (white); entry 0 at offset 54 stays zero, which is
		// black.
		writeInt(data, 58, 0xffffff, 4);
		for (int y = 0; y < height; y++) {
			// The height is stored positive, so rows go bottom-up: bitmap row 0 lands in the last
			// row of the file.
			int row = 62 + (height - 1 - y) * rowBytes;
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				// Same threshold as JBigUtils: gray above 95 is white (bit 1).
				if ((int) (0.3 * Color.red(pixel) + 0.59 * Color.green(pixel) + 0.11 * Color.blue(pixel)) > 95) {
					// Pixels are packed most significant bit first: x = 10 sets bit 0x80 >> 2 =
					// 0x20 of byte 1 in the row.
					data[row + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			// Only the message of the IOException is kept in the new exception.
			throw new JBigConvertException("write bmp failed: " + e.getMessage());
		}
	}

	/**
	 * Writes the low size bytes of value, least significant first, starting at pos.
	 */
	private static void writeInt(byte[] buffer, int pos, int value, int size) {
		for (int i = 0; i < size; i++) {
			buffer[pos + i] = (byte) (value >> (8 * i));
		}
	}
}
