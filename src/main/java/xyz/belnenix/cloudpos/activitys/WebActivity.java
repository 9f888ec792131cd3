/*
 * Loads the page at extra "url" in a WebView with JavaScript on, under the title from extra
 * "name"; it registers with ActAllManage and reports page sessions to MobclickAgent.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * Shows the page of extra "url" under the title of extra "name".
 */
public class WebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);
	}

	@Override
	protected String setTitle() {
		return getIntent().getStringExtra("name");
	}

	@Override
	protected void findView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of handing off to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
