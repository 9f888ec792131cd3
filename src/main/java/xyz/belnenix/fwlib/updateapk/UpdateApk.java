/*
 * Downloads a new APK over HTTP on a background thread while a progress dialog shows bytes
 * received, then opens the package installer on the file. The worker reports only through
 * mHandler, which turns each message code into toast, dialog, callback and install work. The
 * volatile mCancelled flag links the dialog's cancel listener to the read loop and the success
 * path. setVersionDetialInfo must be called before downLoadApk, because the thread reads the URL
 * from it.
 */
package xyz.belnenix.fwlib.updateapk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.fwlib.log.LogUtil;

public class UpdateApk {
	private static final String TYPE = "application/vnd.android.package-archive";
	private static final String TAG = "UpdateApk";
	private static final int DOWNLOAD_FAILED = 0;
	private static final int DOWNLOAD_SUCC = 1;
	private static final int SERVER_TIMEOUT = 2;
	private static final int VERSION_COMPARE = 3;
	private static final int NO_SDCARD = 4;
	private File apkFile;
	private ProgressDialog mProgressDialog;
	private VersionDetialInfo versiondetialinfo;
	private ApkFileUtil apkFileUtil;
	/**
	 * Static, so each new instance replaces the context used by every instance.
	 */
	private static Context mContext;
	/**
	 * Written by the dialog's cancel listener and read by the download thread, hence volatile.
	 */
	private volatile boolean mCancelled;

	public OnCallBack mCallBack;

	/**
	 * Builds a fresh instance on every call rather than reusing one.
	 */
	public static UpdateApk getInstance(Context context) {
		return new UpdateApk(context);
	}

	private UpdateApk(Context context) {
		mContext = context;
		apkFileUtil = new ApkFileUtil(mContext);
	}

	public UpdateApk setVersionDetialInfo(VersionDetialInfo versiondetialinfo) {
		this.versiondetialinfo = versiondetialinfo;
		return this;
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs this object.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FAILED:
				Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				callBack();
				break;
			case DOWNLOAD_SUCC:
				// After a cancel the worker still finishes its loop and sends DOWNLOAD_SUCC; this
				// check drops that message so nothing is installed.
				if (mCancelled) {
					break;
				}
				callBack();
				if (apkFile != null) {
					installApk(apkFile);
				}

				break;
			case SERVER_TIMEOUT:
				callBack();
				break;
			case NO_SDCARD:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载新版Apk文件
	 */
	public void downLoadApk() {
		mCancelled = false;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(mContext.getString(R.string.download_version));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Set before sending so the read loop exits and the worker's later failure is not
				// reported a second time.
				mCancelled = true;
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		});
		mProgressDialog.show();

		new Thread() {

			@Override
			public void run() {
				try {
					// A null versiondetialinfo throws here and is reported as DOWNLOAD_FAILED
					// through the catch.
					apkFile = downLoadApkFile(versiondetialinfo.getUrl(), mProgressDialog);
					mProgressDialog.dismiss();
					mHandler.sendEmptyMessage(DOWNLOAD_SUCC);
				} catch (Exception e) {
					if (!mCancelled) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				}
			}
		}.start();
	}

	/**
	 * 调用回调
	 */
	private void callBack() {
		if (mCallBack != null) {
			mCallBack.onCallBack();
		}
	}

	public void setOnCallBack(OnCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 下载APK文件
	 * 
	 * @param download_url
	 *            下载地址
	 * @param progressDialog
	 *            进度条
	 */
	private File downLoadApkFile(String download_url, ProgressDialog progressDialog) throws Exception {
		URL url;
		File file = null;
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bis = null;
		try {
			url = new URL(download_url);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(5000);
			// getContentLength returns -1 when the server sends no length, which leaves the bar
			// without a usable maximum.
			progressDialog.setMax(httpURLConnection.getContentLength());
			inputStream = httpURLConnection.getInputStream();
			file = apkFileUtil.createFile();

			fileOutputStream = new FileOutputStream(file);
			bis = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];
			int len = -1;
			int count = 0;
			// Checking mCancelled before each read stops the copy within one 1024-byte chunk of a
			// cancel; count is the running byte total, so three full reads give progress 3072.
			while (!mCancelled && (len = bis.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
				count += len;
				progressDialog.setProgress(count);
			}
		} catch (Exception e) {
			LogUtil.e("UpdateApk", "下载失败：" + e);
			throw e;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			if (bis != null) {
				bis.close();
			}
		}
		// After a cancel this returns the partly written file, which the handler then ignores.
		return file;
	}

	/**
	 * 安装新版本
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent();
		// Needed because mContext may not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), TYPE);
		mContext.startActivity(intent);
	}

	public interface OnCallBack {
		public void onCallBack();
	}
}
