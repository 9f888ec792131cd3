/*
 * Shows a consumer-behaviour chart page by loading a server URL into a WebView. initView builds
 * the query from the logged-in member's id, login token and shop id plus the current year and
 * month, shows a progress indicator, then calls loadWebView to configure the view and start
 * loading. Whichever of page finish, load error or 100% progress arrives first hides the
 * indicator, so it may be hidden more than once. onResume and onPause report the page to Umeng
 * analytics under a fixed name.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.Constant;

/**
 * 消费行为分析
 */
public class ConsumerAnalysisActivity extends BaseActivity {
    private WebView    mWebView;
    /**
     * Name reported to Umeng; the same string goes to onPageStart and onPageEnd so the two calls
     * pair up.
     */
    private final String mPageName                = "Y_ANALYSIS_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consumer_analysis);
        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "消费行为分析";
    }

    @Override
    protected void findView() {
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initView() {
        // One year-month value is sent as all four of atime, btime, ctime and dtime.
        String date = getDateFormat();
        StringBuilder sb = new StringBuilder();
        // Parameters are appended as raw text with no URL encoding, joined by "&", and the last
        // one has no trailing "&".
        sb.append(Constant.BASE_URL).append(":" + Constant.HTTP_PORT + "/index.php/Api/Echart/indexget?");
        sb.append("admid").append("=").append(BaseApplication.getMember().getId()).append("&");
        sb.append("logintoken").append("=").append(BaseApplication.getMember().getLogintoken()).append("&");
        sb.append("shopid").append("=").append(BaseApplication.getMember().getShopid()).append("&");
        sb.append("atime").append("=").append(date).append("&");
        sb.append("btime").append("=").append(date).append("&");
        sb.append("ctime").append("=").append(date).append("&");
        sb.append("dtime").append("=").append(date);
        // The indicator shown here is hidden by the WebViewClient and WebChromeClient callbacks
        // set in loadWebView.
        showProgress("");
        loadWebView(sb.toString());

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取格式化时间（年-月）
     */
    private String getDateFormat() {
        // Four-digit year, a dash and a two-digit month, so March is written as "03"; no day is
        // included, and the device's default time zone applies.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(new Date());
    }


    private void loadWebView(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and plugins are switched on, which the chart page presumably needs to draw.
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that contains .3gp, .mp4 or .flv anywhere, including its query string, is
                // handed to an external app through ACTION_VIEW; every other URL is loaded again
                // inside this WebView.
                if (url.indexOf(".3gp") == -1 && url.indexOf(".mp4") == -1 && url.indexOf(".flv") == -1) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
                // Both branches return true, which tells the WebView the app has handled the
                // navigation itself.
                return true;
            }


        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the indicator at 100% as well, in case onPageFinished fires late or does
                // not fire.
                if (newProgress == 100) {
                    hideProgress();
                }
            }
        });
        mWebView.loadUrl(url);


    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
