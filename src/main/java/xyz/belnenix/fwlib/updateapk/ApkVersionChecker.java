/*
 * Gathers what an APK update check uses: an HTTP client tagged "check_version", an UpdateApk bound
 * to the same context, and AppUtil to read the installed version code. isNeedUpdate decides from
 * version codes whether an update is needed, and setShowNoNewDialog sets a flag that starts out
 * true.
 */
package xyz.belnenix.fwlib.updateapk;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.http.ParamsBuilder;
import xyz.belnenix.fwlib.util.AppUtil;

/**
 * Apk检查更新
 */
public class ApkVersionChecker {
	private static String tag = "ApkVersionChecker";
	private UpdateApk updateApk;
	private AppUtil appUtil;
	private VersionDetialInfo version;
	private AsyncHttpClient asyncHttpClient;
	private Context context;
	private boolean isShowNoNew = true;
	private String update_url = "";

	public ApkVersionChecker(Context context) {
		this.context = context;
		asyncHttpClient = new LogAsyncHttpClient<VersionDetialInfo>(context, "check_version");
		updateApk = UpdateApk.getInstance(context);
		appUtil = new AppUtil();
	}

	public void Check() {
		// 设置相关参数
		ParamsBuilder.buildParams().put("system", 1);
	}

	private void showDialogNoNew() {
	}

	private void showDialogHasNew(VersionDetialInfo version) {
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param version
	 */
	private boolean isNeedUpdate(VersionDetialInfo version) {
		// Only inequality is tested, so a server code of 5 against an installed 6 still returns
		// true; a null version returns false.
		if (version != null) {
			appUtil.getAppVersionCode(context);
			int code_sever = version.getVersion_code();
			int code_location = appUtil.getAppVersionCode(context);
			if (code_sever != code_location) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public void setShowNoNewDialog(boolean isShow) {
		isShowNoNew = isShow;
	}
}
