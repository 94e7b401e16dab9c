/*
 * A Volley multipart request whose response body is decoded as UTF-8 and parsed into a JSONObject,
 * with cache metadata taken from the response headers.
 */
package tallevex.besi.Global;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartJSONRequest extends MultiPartRequest<JSONObject> {

    private static String CHARSET = "UTF-8";

    public MultipartJSONRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Both an unsupported charset and malformed JSON become a ParseError, which Volley
        // delivers to the error listener instead of the success listener.
        try {
            String jsonString = new String(response.data, CHARSET);
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
