/*
 * Abstract base for fragment activities. onCreate first creates shared helpers, then runs
 * initView, initData and setListener in that order, so each hook sees the helpers already set.
 * Getters expose the helpers to other code.
 */
package xyz.belnenix.fwlib.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import xyz.belnenix.cloudposlib.db.DataSetting;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.util.AppUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	protected AsyncHttpClient asyncHttpClient;
	protected ImageLoader imageLoader;
	protected DataSetting dataSeting;
	protected AppUtil appUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The concrete subclass's simple name is passed to the logging HTTP client, so each
		// activity builds its own client constructed with its class name.
		asyncHttpClient = new LogAsyncHttpClient<>(getClass().getSimpleName());
		// The image loader is the library's shared singleton, not an instance owned by this
		// activity.
		imageLoader = ImageLoader.getInstance();
		dataSeting = new DataSetting(context);
		appUtil = new AppUtil();
		initView();
		initData();
		setListener();
	}

	protected abstract void initView();
	protected abstract void initData();
	protected abstract void setListener();
	public abstract void onClick(View v);

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This closes the activity directly with finish, with no further checks.
	 */
	public void onBack() {
		finish();
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DataSetting getDataSeting() {
		return dataSeting;
	}

	public AppUtil getAppUtil() {
		return appUtil;
	}
}
