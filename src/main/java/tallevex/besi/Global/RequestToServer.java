package tallevex.besi.Global;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * One request to the server. The callback runs on the thread that sent it, the main thread for
 * every caller, and always gets a JSON object: on a failed exchange it holds the error under
 * Message.Text.
 */
public class RequestToServer {
    private static AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Each request gets its own context over the client's: with one shared context, a request
         * sent at the same time can read another's released connection and fail.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    private String url;
    private RequestParams params;
    private boolean post;

    public interface OnJSONResponseCallback {
        void onJsonResponse(boolean success, JSONObject response);
    }

    public RequestToServer(String url, RequestParams params) {
        this(url, params, true);
    }

    /**
     * With post false the request is a GET whose query is already in the url.
     */
    public RequestToServer(String url, RequestParams params, boolean post) {
        this.url = url;
        this.params = params;
        this.post = post;
    }

    public void getJsonObject(final OnJSONResponseCallback callback) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onJsonResponse(true, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                callback.onJsonResponse(false, error("Unexpected reply"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onJsonResponse(false, error("Unexpected reply"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onJsonResponse(false, errorResponse != null && errorResponse.has(Api.JSON_MESSAGE) ? errorResponse : error(String.valueOf(throwable)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callback.onJsonResponse(false, error(String.valueOf(throwable)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onJsonResponse(false, error(String.valueOf(throwable)));
            }
        };
        if (post) {
            client.post(url, params, handler);
        } else {
            client.get(url, handler);
        }
    }

    private static JSONObject error(String text) {
        JSONObject response = new JSONObject();
        try {
            response.put(Api.JSON_MESSAGE, new JSONObject().put(Api.PARAM_CODE, 0).put(Api.PARAM_MESSAGE_TEXT, text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
