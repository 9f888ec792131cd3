/*
 * Extends AsyncHttpClient so that each POST logs its target URL and parameters before going to the
 * library, and adds a shortcut for posting forms. Both constructors set a form-urlencoded
 * Content-Type header. The Context constructor also installs a persistent cookie store after
 * clearing cookies already expired at construction time. post(RequestForm, ...) serializes the
 * whole form with Gson into one JsonString parameter and always posts it to the url field.
 */
package xyz.belnenix.fwlib.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Date;

import org.apache.http.Header;

import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.fwlib.http.form.RequestForm;
import xyz.belnenix.fwlib.log.LogUtil;

/**
 * BaseForm here is a type variable declared by this class, not the BaseForm form class, so it
 * places no bound on RequestForm's content type.
 */
public class LogAsyncHttpClient<BaseForm> extends AsyncHttpClient {
	private String tag;
	/**
	 * Built once per instance from Constant.BASE_URL, a colon, Constant.HTTP_PORT and a fixed
	 * path; the RequestForm overload posts only to this address.
	 */
	private String url = Constant.BASE_URL+":" + Constant.HTTP_PORT + "/index.php/Api/index/index";

	public LogAsyncHttpClient(Context context, String tag) {
		this.tag = tag;

		addHeader("Content-Type", "application/x-www-form-urlencoded");
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		Date date = new Date(System.currentTimeMillis());
		cookieStore.clearExpired(date);
		setCookieStore(cookieStore);
	}

	public LogAsyncHttpClient(String tag) {
		this.tag = tag;

		addHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public RequestHandle post(Context context, String url, Header[] headers, RequestParams params, String contentType, ResponseHandlerInterface responseHandler) {
		LogUtil.d(tag,"请求地址：" + url);
		if (params != null)
			LogUtil.d(tag,"请求参数：" + params.toString());
		else
			LogUtil.d(tag,"无请求参数");
		return super.post(context, url, headers, params, contentType, responseHandler);
	}

	@Override
	public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		LogUtil.d(tag,"请求地址：" + url);
		if (params != null)
			LogUtil.d(tag,"请求参数：" + params.toString());
		else
			LogUtil.d(tag,"无请求参数");
		return super.post(url, params, responseHandler);
	}

	/**
	 * Gson walks the form at runtime, so Mod, Act and the Content object all end up in one JSON
	 * string.
	 */
	public RequestHandle post(RequestForm<BaseForm> form, ResponseHandlerInterface responseHandler) {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String json = gson.toJson(form);
		params.put("JsonString", json);

		LogUtil.d(tag,"请求地址：" + url);
		// Only the length is logged, not the JSON itself, which for a LoginForm would include
		// user_pass.
		LogUtil.d(tag,"请求参数：JsonString (" + json.length() + " chars)");
		return super.post(url, params, responseHandler);
	}

}
