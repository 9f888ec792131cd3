/*
 * Turns an Android Bitmap into JBIG-compressed bytes through native code. The convertToJBIG
 * overloads cascade. The shortest passes 300 as the target length of the longer side. The next
 * scales the bitmap to that length while keeping the aspect ratio. The last resizes the bitmap,
 * writes its pixels to a temporary file, runs the native convert to produce a JBG file and reads
 * that file back into memory. Temporary files live in the directory chosen by
 * JBigUtils.getRootFilePath, and failures are printed and returned as null.
 */
package com.newland.pay.tools.pensigner;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

public class JBigConvert {

	static {
		// The library must be loaded before any call to the native convert; if it cannot be
		// loaded, class initialization fails.
		System.loadLibrary("jbigconvert");
	}

	/**
	 * @Description: 将图片文件转换成32字节的压缩jbg文件进行返回
	 * @param context
	 * @param bitmap
	 * @return byte[]
	 */
	public static byte[] convertToJBIG(Context context, Bitmap bitmap) {
		// 300 is the target length of the longer side; the next overload lowers it to the bitmap's
		// own longer side when that side is shorter.
		return convertToJBIG(context, bitmap, 300);
	}

	/**
	 * @Description: 将图片文件转换成宽度32字节倍数的压缩jbg文件进行返回,定义宽度边的长度，不改变高宽比例
	 * @param context
	 * @param bitmap
	 * @param widthPara
	 * @return byte[]
	 */
	public static byte[] convertToJBIG(Context context, Bitmap bitmap, int widthPara) {
		double w = bitmap.getWidth();
		double h = bitmap.getHeight();
		// Landscape images scale by width, while square and portrait ones take the else branch and
		// scale by height; widthPara / w divides as double because w is a double. Example: 600x400
		// with 300 gives a factor of 0.5, so 300x200, and 200x500 gives 120x300.
		if (w > h) {
			if (widthPara > w) {
				widthPara = (int) w;
			}
			h = h * (widthPara / w);
			w = widthPara;
		} else {
			if (widthPara > h) {
				widthPara = (int) h;
			}
			w = w * (widthPara / h);
			h = widthPara;
		}
		// The casts truncate, so a short side that scales below 1 becomes 0, the Bitmap creation
		// in the next overload fails, and the catch turns that into a null return.
		return convertToJBIG(context, bitmap, (int) w, (int) h);
	}

	/**
	 * @Description: 将图片文件转换成宽度32字节倍数的压缩jbg文件进行返回,可调整图片的宽度和高度
	 * @param context
	 * @param bitmap
	 * @param realWidth
	 * @param realHeight
	 * @return byte[]
	 */
	public static byte[] convertToJBIG(Context context, Bitmap bitmap, int realWidth, int realHeight) {
		try {
			// Scaling comes first so that the file handed to the native step already has the final
			// pixel size.
			Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
			// 临时文件
			File tmpBmpFile = File.createTempFile("TMP", "" + new Random().nextLong(),
					new File(JBigUtils.getRootFilePath(context)));
			// BitmapConvertor writes the scaled pixels into the first temp file, which becomes the
			// native converter's input.
			BitmapConvertor.convertBitmap(resizeBmp, tmpBmpFile.getPath());
			// PBM 临时文件
			File pbmFile = File.createTempFile("PBM", "" + new Random().nextLong(),
					new File(JBigUtils.getRootFilePath(context)));
			// JBG 临时文件
			File jbgFile = File.createTempFile("JBG", "" + new Random().nextLong(),
					new File(JBigUtils.getRootFilePath(context)));
			// Argument order is input, intermediate, output, matching the parameter names of the
			// native declaration.
			convert(tmpBmpFile.getPath(), pbmFile.getPath(), jbgFile.getPath());
			// The output is read into memory before the deletes below, so the returned bytes
			// survive the removal of their file.
			byte[] result = fileToBytes(jbgFile.getPath());
			if (tmpBmpFile != null && tmpBmpFile.exists()) {
				tmpBmpFile.delete();
			}
			if (pbmFile != null && pbmFile.exists()) {
				pbmFile.delete();
			}
			if (jbgFile != null && jbgFile.exists()) {
				jbgFile.delete();
			}
			return result;
		} catch (JBigConvertException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after any exception from scaling, file creation, the native step or reading.
		return null;
	}

	/**
	 * @Description: 将固定路径下的jbig文件转换为bmp文件，转换后删除相关文件
	 * @param ctx
	 * @param jbigStr
	 * @return void
	 */
	@SuppressWarnings("unused")
	private static void jbigToBitmap(Context ctx, byte[] jbigStr) {
		try {
			// Works in the reverse direction on a fixed JBIG path, passing through a temp PBM to
			// bitmap.bmp, then deletes all three files.
			String fileName = JBigUtils.getRootFilePath(ctx) + "//100009.jbig";
			File jbgFile = new File(fileName);
			File pbmFile = File.createTempFile("PBM", "" + new Random().nextLong(),
					new File(JBigUtils.getRootFilePath(ctx)));
			File bmFile = new File(JBigUtils.getRootFilePath(ctx) + "//bitmap.bmp");
			convert(jbgFile.getPath(), pbmFile.getPath(), bmFile.getPath());
			if (jbgFile != null) {
				jbgFile.delete();
			}
			if (pbmFile != null) {
				pbmFile.delete();
			}
			if (bmFile != null) {
				bmFile.delete();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @Description: bitmap 转jbig 转换
	 * @param inputFile
	 * @param tempFile
	 * @param outputFile
	 *             void
	 */
	public static native void convert(String inputFile, String tempFile, String outputFile);

	/**
	 * @Description: 将文件读取成byte byte[]
	 * @param fileName
	 * @return
	 */
	@SuppressWarnings("resource")
	private static byte[] fileToBytes(String fileName) {
		byte[] bytes = null;
		FileChannel fc = null;
		try {
			// Memory-maps the whole file read-only and copies it into an array of the same size;
			// for an empty file the array has length 0 and the copy is skipped.
			fc = new RandomAccessFile(fileName, "r").getChannel();
			MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
			bytes = new byte[(int) fc.size()];
			if (byteBuffer.remaining() > 0) {
				byteBuffer.get(bytes, 0, byteBuffer.remaining());
			}
		} catch (IOException e) {
			// A read failure yields null, which convertToJBIG then returns as its own result.
			return null;
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
			}
		}
		return bytes;
	}

	/**
	 * @Description: 将字节比特流保存到指定文件
	 * @param outStr
	 * @param filename
	 *            void
	 */
	@SuppressWarnings("resource")
	private static void bytesToFile(byte[] outStr, String filename) {
		FileChannel fc = null;
		try {
			fc = new RandomAccessFile(filename, "w").getChannel();
			ByteBuffer buff = ByteBuffer.allocate(outStr.length);
			fc.write(buff);
		} catch (IOException e) {
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
			}
		}
	}
}
