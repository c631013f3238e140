/*
 * Sends a Volley request whose response body is read as a JSONObject, with the caller supplying
 * the full header map and a string body. Both constructors end in the first, which sets a
 * ten-second timeout with Volley's default retry count and backoff. The parser then turns the raw
 * bytes into a JSONObject or a ParseError.
 */
package com.galbemex.common.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JObjectRequest extends JsonRequest<JSONObject> {

    /**
     * Stored as given, not copied. When null, the default Volley headers are sent instead.
     */
    private final Map<String,String> mHeaders;


    /**
     * 1000 * 10 = 10000 ms, the initial timeout handed to the retry policy.
     */
    private static final int TIMEOUT_MS = 1000 * 10;

    /**
     * 创建一个请求
     *
     * @param method        请求方式
     * @param url           请求url
     * @param headers       头集合
     * @param requestBody   请求体
     * @param listener      响应监听器
     * @param errorListener 异常监听器
     */
    public JObjectRequest(int method, String url, Map<String, String> headers, String requestBody,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mHeaders = headers;
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    public JObjectRequest(String url, Map<String, String> headers, String JSONString,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body alone picks the method: null sends GET, and any other string, even an empty
        // one, sends POST.
        this(JSONString == null ? Method.GET : Method.POST, url, headers, JSONString, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to the request's
            // protocol charset when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
