/*
 * Copies the asset stream into memory in 4096-byte chunks, then decodes it as UTF-8; any
 * IOException is logged and gives null, so callers must handle null.
 */
package xyz.belnenix.fwlib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xyz.belnenix.fwlib.log.LogUtil;

/**
 * Reads a file of the app's assets as UTF-8 text.
 */
public class AssetsUtil {

	public static String getText(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Closes the stream even when a read fails.
				in.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e("AssetsUtil", "读取" + assetName + "失败：" + e);
			return null;
		}
	}
}
