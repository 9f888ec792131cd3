/*
 * Base activity that fills in a context, a logging HTTP client named after the subclass, settings
 * storage and a utility object. It then hands off to its parent's onCreate.
 */
package xyz.belnenix.fwlib.common;

import android.content.Context;
import android.os.Bundle;

import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.db.DataSetting;
import xyz.belnenix.fwlib.http.LogAsyncHttpClient;
import xyz.belnenix.fwlib.util.AppUtil;

public abstract class NBaseAcivity extends BaseActivity {
	protected Context context;
	protected LogAsyncHttpClient asyncHttpClient;
	protected DataSetting dataSeting;
	protected AppUtil appUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		asyncHttpClient = new LogAsyncHttpClient<>(getClass().getSimpleName());
		dataSeting = new DataSetting(context);
		appUtil = new AppUtil();
		// Calling super last means these fields are already set for anything the parent's onCreate
		// runs.
		super.onCreate(savedInstanceState);
	}

}
