/*
 * Adapts the async HTTP client's callbacks into four abstract hooks that subclasses implement. On
 * a successful response it logs each header and decodes the body into a String with the platform
 * default charset. It passes that raw text to success(String), then maps it with Gson onto
 * ResponseResult and passes the result to success(ResponseResult). Decoding or mapping problems go
 * to failure(ResponseResult) with the fixed result from getFailResult, while transport failures
 * reach only failure().
 */
package xyz.belnenix.fwlib.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import xyz.belnenix.fwlib.http.result.ResponseResult;
import xyz.belnenix.fwlib.log.ErrorHandler;
import xyz.belnenix.fwlib.log.LogUtil;

public abstract class LoadingResponseHandler extends AsyncHttpResponseHandler {

	private boolean isShowDialog;
	private String tag;

	public abstract void success(String json);

	public abstract void success(ResponseResult<Object> result);

	public abstract void failure(ResponseResult result);

	public abstract void failure();

	protected LoadingResponseHandler(Context mContext, boolean isShowDialog, String tag) {
		this.isShowDialog = isShowDialog;
		this.tag=tag;
	}

	@Override
	public void onStart() {
		LogUtil.d(tag,"请求开始  onStart() ");
	}

	@Override
	public void onFinish() {
		LogUtil.d(tag,"请求结束  onFinish()");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogUtil.d(tag,"请求成功  onSuccess(String content) ");
		
		if(headers!=null){
			for(int i=0;i<headers.length;i++){
				LogUtil.d(tag,headers[i].getName()+"="+headers[i].getValue());
			}
		}
		
		String content;
		try {
			content = new String(responseBody);
		} catch (Exception e) {
			// A decode error calls both failure hooks, first the one with the fixed result and
			// then the plain one.
			failure(getFailResult());
			failure();
			e.printStackTrace();
			return;
		}
		
		LogUtil.d(tag,"请求结果："+content);
		// success(String) runs before JSON mapping, so a subclass gets the raw text even when
		// mapping then fails and failure(ResponseResult) follows.
		success(content);
		parsJson2Obj(content);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtil.d(tag,"请失败  onFailure(Throwable error)");
		LogUtil.d(tag,"错误信息：" + ErrorHandler.throwableToString(error));

		// Only the plain failure() hook is called; the status code and body are logged nowhere and
		// not passed on.
		failure();
	}

	private void parsJson2Obj(String json) {

		ResponseResult<Object> result;
		Gson gson = new Gson();
		try {

			// 将json 转换成ResponseResult对象
			result = gson.fromJson(json, ResponseResult.class);
		} catch (Exception e) {
			e.printStackTrace();

			// Mapping errors call only failure(ResponseResult), not failure(), unlike the decode
			// error path above.
			failure(getFailResult());

			return;
		}

		// Gson returns null rather than throwing for an empty body, so that case lands here
		// instead of in the catch.
		if (result == null) {
			failure(getFailResult());
			return;
		}

		success(result);

	}

	private ResponseResult getFailResult() {
		ResponseResult<Object> result = new ResponseResult<Object>();
		result.setAct("Fail");
		result.setMod("Fail");

		result.setCode("0433");
		result.setMessage("网络异常！");
		return result;
	}

}
