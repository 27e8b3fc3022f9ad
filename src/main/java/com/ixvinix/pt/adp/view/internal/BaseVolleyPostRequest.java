/*
 * A Volley request that sends a parameter map, by POST unless another method is given, and turns
 * the response body into a JSONObject for its listener. Volley calls parseNetworkResponse off the
 * main thread to decode the bytes and attach cache data. It then calls deliverResponse with the
 * parsed object, which casts it and hands it to the listener. Decoding or JSON failures become
 * ParseError results and go to the error listener instead. The string constants are the parameter
 * key names that callers put in the map.
 */
package com.ixvinix.pt.adp.view.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVolleyPostRequest extends Request {

    /**
     * Receives each successfully parsed JSONObject, and must be non-null, because deliverResponse
     * calls it without a check.
     */
    protected Response.Listener listener;

    /**
     * Returned unchanged from getParams, so changes made to this map before Volley builds the body
     * still reach the request.
     */
    protected Map params;

	public static final String PARAM_SID = "p1";
	
	public static final String PARAM_USER_AGENT = "p4";
	
	public static final String PARAM_NETWORK_ID = "p6";
	
	public static final String PARAM_PACKAGE_NAME = "p17";
	
	public static final String PARAM_LOG_TYPE = "p19";
	
	public static final String PARAM_NETWORK_TYPE = "p20";
	
	public static final String PARAM_SDK_VERSION = "p22";
	
	public static final String PARAM_PLAN_ID = "p9";
	
	public static final String PARAM_LANGUAGE = "p15";
	
	public static final String PARAM_DEVICE_ID = "p23";
	
	public static final String PARAM_DEVICE_MODEL = "p30";
	
	public static final String PARAM_ADUNIT_ID = "p3";
	
	public static final String PARAM_GENDER = "p37";
	
	public static final String PARAM_BIRTHDAY = "p39";
	
	public static final String PARAM_AD_SIZE = "p34";

	public static final String PARAM_CALL_TYPE = "p38";
	
	public static final String PARAM_DEVICE_DENSITY = "p32";
	
	public static final String PARAM_TEST_MARK = "p12";
	
	public static final String PARAM_CLICK_VALID_TIME = "p35";
	
	public static final String PARAM_MANUFACTURER = "p29";
	
	public static final String PARAM_PHONE_TYPE = "p31";
	
	public static final String PARAM_TX_ID = "p24";
	
	/**
	 * Unlike the public keys, this one is visible only to subclasses and the package.
	 */
	protected final static String PARAM_IS_FIRST_TIME = "fp";
	
	public static final String PARAM_USER_LOCATION = "p5";
	
	public static final String PARAM_ENABLED_PERMISSIONS = "p36";
	
	public static final String PARAM_OS_VERSION = "p28";
	
	public static final String PARAM_VIDEO_VIEW_STATUS = "p25";
	
	public static final String PARAM_VIDEO_CLIENT_TIME = "p26";
	
	public static final String PARAM_VIDEO_DURATION = "p27";
    
    /**
     * Issues a POST, so that Volley sends getParams() as the body.
     */
    public BaseVolleyPostRequest(String url, Map params,
    		Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Lets subclasses or callers pick the HTTP method, while keeping the same parameter and
     * parsing behaviour.
     */
    public BaseVolleyPostRequest(int method, String url, Map params,
            Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map getParams() {
    	// Volley writes no body when this map is null or empty.
    	return this.params;
    }
    
    @Override
    protected void deliverResponse(Object response) {
        // The cast always holds, because parseNetworkResponse only produces JSONObject results.
        deliverResponse((JSONObject) response);
    }
    
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
    
    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response headers, so Volley's caching follows the
            // server's cache directives.
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
