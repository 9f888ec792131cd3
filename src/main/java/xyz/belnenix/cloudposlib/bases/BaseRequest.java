/*
 * Sends an HTTP entity as a blocking POST to the API path, on either the default server or a given
 * host, and returns the response body as text. Each call builds its own DefaultHttpClient and
 * shuts it down afterwards, so calls share no connection state.
 */
package xyz.belnenix.cloudposlib.bases;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import xyz.belnenix.cloudposlib.util.Constant;
import xyz.belnenix.cloudposlib.util.Log;

/**
 * Synchronous POST to the API endpoint; call it from a worker thread.
 */
public class BaseRequest {

    private static final String PATH = "/index.php/Api/index/index";

    public String postJson(HttpEntity entity) {
        return post(entity, Constant.BASE_URL + ":" + Constant.HTTP_PORT + PATH);
    }

    public String postJson(HttpEntity entity, String url) {
        // Uses Constant.PORT rather than HTTP_PORT; url must end at the host, because the port and
        // the API path are appended to it.
        return post(entity, url + ":" + Constant.PORT + PATH);
    }

    /** Returns the response body, or null on any failure. */
    private String post(HttpEntity entity, String address) {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(address);
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Any status other than 200 is logged and returned as null, the same result as a
            // thrown exception.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e("BaseRequest", address + " " + response.getStatusLine());
                return null;
            }
            // The body is read inside try, because the finally block shuts the connection down; a
            // charset named by the response wins, and UTF-8 is only the fallback.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e("BaseRequest", e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early returns, so each call's connections are
            // released.
            client.getConnectionManager().shutdown();
        }
    }
}
