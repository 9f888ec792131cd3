/*
 * Sends requests to the server on a background thread and hands the response text back through
 * onFinish, which subclasses implement. getHttpEntity builds a multipart body holding the
 * URL-encoded JSON request and any files. The post overloads build or take such a body, run
 * BaseRequest.postJson on a new thread and post the result to the static handler.
 */
package xyz.belnenix.cloudposlib.network;

import android.os.Handler;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.bases.BaseRequest;
import xyz.belnenix.cloudposlib.beans.RequestBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.util.Log;

public abstract class PosRequest {

    private final static short REQUEST_FINISH = 1;
    /**
     * Created when the class is first loaded, so it is bound to that thread's looper, and onFinish
     * runs there for every post.
     */
    private static Handler handler = new Handler();

    public abstract void onFinish(String  result);

    /**
     * Adds logintoken and the member id to the caller's params map, under uid when the app type is
     * 3 and admid otherwise. The request JSON is URL-encoded as UTF-8 and sent as the text part
     * JsonString; each files entry maps a part name to a file path. Returns null only if the
     * encoding step throws.
     */
    public HttpEntity getHttpEntity(String mod, String act, Map<String, String> params,Map<String,String> files) {
        HttpEntity entity = null;
        try {
            params.put("logintoken", BaseApplication.getMember().getLogintoken());
            params.put((BaseApplication.getAppType()== 3)?"uid":"admid",BaseApplication.getMember().getId());
            RequestBean reqBean = new RequestBean();
            reqBean.setMod(mod);
            reqBean.setAct(act);
            reqBean.setContent(params);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            String jsonStr = URLEncoder.encode(new Gson().toJson(reqBean),"UTF-8");
            // Logs only the encoded length, not the content.
            Log.d("postJson", mod + "/" + act + " (" + jsonStr.length() + " chars)");
            StringBody jsonBody = new StringBody(jsonStr, ContentType.TEXT_PLAIN);
            builder.addPart("JsonString", jsonBody);
            if (files != null) {
                for (String s : files.keySet()) {
                    FileBody fileBody = new FileBody(new File(files.get(s)));
                    builder.addPart(s, fileBody);
                }
            }
            entity = builder.build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Builds the same body as getHttpEntity and wraps it in a ProgressEntity with the listener.
     */
    public ProgressEntity getProgressEntity(String mod, String act, Map<String, String> params,Map<String,String> files,ProgressListener progressListener) {
        HttpEntity multiPart=getHttpEntity(mod, act, params,files);
        return new ProgressEntity(multiPart, progressListener);
    }

    /**
     * postJson runs on a new thread, and its result is delivered to onFinish on the handler's
     * thread.
     */
    public void post(final HttpEntity entity) {
        new Thread() {
            @Override
            public void run() {
                final String result = new BaseRequest().postJson(entity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(result);
                    }
                });
            }
        }.start();
    }

    public void post(final HttpEntity entity, final String url) {
        new Thread() {
            @Override
            public void run() {
                final String result = new BaseRequest().postJson(entity, url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(result);
                    }
                });
            }
        }.start();
    }
    public void post(String mod, String act, Map<String, String> params) {
        HttpEntity multiPart = getHttpEntity(mod, act,params, null);
        post(multiPart);
    }

    public void post(String url, String mod, String act, Map<String, String> params) {
        HttpEntity multiPart = getHttpEntity(mod, act,params, null);
        post(multiPart, url);
    }
}
