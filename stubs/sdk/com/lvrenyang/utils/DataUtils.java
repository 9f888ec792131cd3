// Stand-in for the lvrenyang printer SDK's DataUtils (the one helper the project calls).
package com.lvrenyang.utils;

public class DataUtils {

	/** Joins the arrays end to end. */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (byte[] d : data) {
			length += d.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] d : data) {
			System.arraycopy(d, 0, result, pos, d.length);
			pos += d.length;
		}
		return result;
	}
}
