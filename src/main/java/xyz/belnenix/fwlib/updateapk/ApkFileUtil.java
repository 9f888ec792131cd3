package xyz.belnenix.fwlib.updateapk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where a downloaded apk is stored: the app's external cache, or its cache when there is none.
 */
public class ApkFileUtil {
	private static final String APK_NAME = "update.apk";
	private Context context;

	public ApkFileUtil(Context context) {
		this.context = context;
	}

	public File createFile() throws IOException {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Always the same name, so each download replaces the last and only one apk is kept.
		File file = new File(dir, APK_NAME);
		if (file.exists()) {
			file.delete();
		}
		// Throws IOException when the directory cannot be written.
		file.createNewFile();
		return file;
	}
}
