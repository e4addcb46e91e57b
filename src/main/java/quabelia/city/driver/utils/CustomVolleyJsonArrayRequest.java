/*
 * Volley calls getParams to build the request body and parses the reply in parseNetworkResponse.
 * It then hands the array to deliverResponse, which passes it to the listener on the main thread.
 */
package quabelia.city.driver.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Like RequestJson (params sent as a form body) for endpoints that answer with a JSON array.
 */
public class CustomVolleyJsonArrayRequest extends Request<JSONArray> {

    private Map<String, String> params;
    private Response.Listener<JSONArray> listener;

    public CustomVolleyJsonArrayRequest(int method, String url, Map<String, String> params,
                                        Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as a form body only for POST and PUT, and null or empty params send
        // no body.
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to utf-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A reply that is not a JSON array, such as a JSON object or an HTML page, ends up
            // here and reaches errorListener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
