/*
 * Helpers for HTTP query strings, URLs and requests built on the Apache HttpClient API and
 * HttpURLConnection. The URL and query helpers build or read query strings, and the make* methods
 * turn a URI plus parameters or a body into an HttpGet or HttpPost with an optional Referer
 * header. The post and request methods each create a new DefaultHttpClient, apply the shared
 * static DefaultTimeout to both connect and socket timeouts, build the request through the make*
 * helpers or directly, and return the raw HttpResponse. request chooses makeFormPost for
 * Method.Post and makeHttpGet for anything else.
 */
package com.ixbevo.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Http Utilities
 */
public class HttpUtil {
	
	/**
	 * Selects the request kind in request; any value other than Post, including null, falls
	 * through to GET.
	 */
	public enum Method {Get, Post};
	
	/**
	 * Milliseconds, so 12000 is 12 seconds, read by every executing method at call time; being
	 * public and non-final, a change affects all later requests.
	 */
	public static int DefaultTimeout = 12000;
	
	/**
	 * A null list is silently ignored rather than created.
	 */
	public static void addParam(List<NameValuePair> params, String name, String value){
		if(params != null){
			params.add(new BasicNameValuePair(name, value));
		}
	}
	
	public static StringBuilder addParamToURL(StringBuilder url, String name, double value){
		if(url != null){
			// check the last character
			int len = url.length();
			String lastChar = null;
			if(len > 1){
				lastChar = url.substring(len-1, len);
			}
			if(lastChar == null || (!lastChar.equals("&") && !lastChar.equals("?"))){
				if(url.indexOf("?") > 0){
					url.append("&");
				}
				else{
					url.append("?");
				}
			}
			url.append(name).append('=').append(value);
		}
		return url;
	}
	
	/**
	 * Same separator rules as the double overload; the float is appended in its Java string form.
	 */
	public static StringBuilder addParamToURL(StringBuilder url, String name, float value){
		if(url != null){
			// check the last character
			int len = url.length();
			String lastChar = null;
			if(len > 1){
				lastChar = url.substring(len-1, len);
			}
			if(lastChar == null || (!lastChar.equals("&") && !lastChar.equals("?"))){
				if(url.indexOf("?") > 0){
					url.append("&");
				}
				else{
					url.append("?");
				}
			}
			url.append(name).append('=').append(value);
		}
		return url;
	}
	
	/**
	 * Same separator rules as the double overload, with the int appended as decimal digits.
	 */
	public static StringBuilder addParamToURL(StringBuilder url, String name, int value){
		if(url != null){
			// check the last character
			int len = url.length();
			String lastChar = null;
			if(len > 1){
				lastChar = url.substring(len-1, len);
			}
			if(lastChar == null || (!lastChar.equals("&") && !lastChar.equals("?"))){
				if(url.indexOf("?") > 0){
					url.append("&");
				}
				else{
					url.append("?");
				}
			}
			url.append(name).append('=').append(value);
		}
		return url;
	}
	
	/**
	 * Same separator rules as the double overload, with the long appended as decimal digits.
	 */
	public static StringBuilder addParamToURL(StringBuilder url, String name, long value){
		if(url != null){
			// check the last character
			int len = url.length();
			String lastChar = null;
			if(len > 1){
				lastChar = url.substring(len-1, len);
			}
			if(lastChar == null || (!lastChar.equals("&") && !lastChar.equals("?"))){
				if(url.indexOf("?") > 0){
					url.append("&");
				}
				else{
					url.append("?");
				}
			}
			url.append(name).append('=').append(value);
		}
		return url;
	}
	
	/**
	 * Only the value is escaped, through Uri.encode; the name goes in as given, and a null value
	 * leaves "name=" with nothing after it.
	 */
	public static StringBuilder addParamToURL(StringBuilder url, String name, String value){
		if(url != null){
			// check the last character
			int len = url.length();
			String lastChar = null;
			if(len > 1){
				lastChar = url.substring(len-1, len);
			}
			if(lastChar == null || (!lastChar.equals("&") && !lastChar.equals("?"))){
				if(url.indexOf("?") > 0){
					url.append("&");
				}
				else{
					url.append("?");
				}
			}
			url.append(name).append('=');
			if(value != null){
				url.append(Uri.encode(value));
			}
		}
		return url;
	}
	
	/**
	 * Append parameters to the URL
	 */
	public static URL appendParameters(URL url, List<NameValuePair> params){
		// Null or empty input returns the URL untouched.
		if(url != null && params != null && params.size() != 0){
			String query = null;
			// If encoding fails, query stays null and the emptiness check below returns the
			// original URL.
			try {
				query = getQueryString(params);
			} catch (UnsupportedEncodingException e) {
			}
			if(!TextUtils.isEmpty(query)){
				String urlstr = url.toString();
				
				boolean hasQ = urlstr.indexOf('?') >= 0;
				StringBuilder sb = new StringBuilder();
				sb.append(urlstr);
				if(hasQ){
					sb.append('&');
				}
				else{
					sb.append('?');
				}
				sb.append(query);
				// Whatever TypeUtil.toURL returns for the rebuilt string replaces the result.
				url = TypeUtil.toURL(sb.toString());
			}
		}
		return url;
	}
	
	/**
	 * Form encoding is changed to component style: "a b!" first becomes "a+b%21", then "a%20b!". A
	 * literal "+" in the input is already "%2B", so only spaces are affected by the first
	 * replacement.
	 */
	public static String encodeURIComponent(String s) {
	    String result;

	    try {
	        result = URLEncoder.encode(s, "UTF-8")
	                .replaceAll("\\+", "%20")
	                .replaceAll("\\%21", "!")
	                .replaceAll("\\%27", "'")
	                .replaceAll("\\%28", "(")
	                .replaceAll("\\%29", ")")
	                .replaceAll("\\%7E", "~");
	    } catch (Exception e) {
	        // On any encoding error the input is returned unencoded.
	        result = s;
	    }

	    return result;
	}
	
	public static String getQueryParameter(String url, String parameter){
		String result = null;
		if(url != null){
			Uri uri = Uri.parse(url);
			if(uri != null){
				// Android returns the decoded first value for the name, or null when it is absent.
				result = uri.getQueryParameter(parameter);
			}
		}
		return result;
	}
	
	/**
	 * A null list gives "", as does an empty one; each name and value is form-encoded, so [(a,"1
	 * 2"),(b,"x&y")] yields "a=1+2&b=x%26y".
	 */
	public static String getQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
		String result;
	    if (params == null) {
	        result = "";
	    } else {
	    	StringBuilder sb = new StringBuilder();

	        boolean first = true;

	        for (NameValuePair pair : params) {
	            if (first) {
	                first = false;
	            } else {
	                sb.append("&");
	            }
	            sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	            sb.append("=");
	            sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	        }
	        result = sb.toString();
	    }
	    return result;

	}
	
	/**
	 * Any exception is logged and null is returned, so callers that execute the result receive
	 * null on failure. No entity is set when params is null or empty.
	 */
	public static HttpPost makeFormPost(URI uri, List<NameValuePair> params, String referer){
		HttpPost hp = null;
		try{
			hp = new HttpPost(uri);
			if(referer != null){
				hp.setHeader("Referer", referer);
			}
			if(params != null && params.size() > 0){
				hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
		}
		catch(Exception ex){
			Log.e("HKEJ", "Error making post request: ", ex);
			hp = null;
		}
		return hp;
	}
	
	public static HttpGet makeHttpGet(URI uri, List<NameValuePair> params, String referer){
		HttpGet hg = null;
		try{
			if(params != null && params.size() > 0){
				// Parameters are form-encoded and joined to the URI's query with "&" if it already
				// has "?", otherwise with "?".
				String paramStr = URLEncodedUtils.format(params, "UTF-8");
				String strUri = uri.toString();
				boolean hasQ = strUri.indexOf('?') >= 0;
				StringBuilder sb = new StringBuilder();
				sb.append(strUri);
				if(hasQ){
					sb.append('&');
				}
				else{
					sb.append('?');
				}
				sb.append(paramStr);
				uri = TypeUtil.toURI(sb.toString());
			}
			hg = new HttpGet(uri);
			if(referer != null){
				hg.setHeader("Referer", referer);
			}
		}
		catch(Exception ex){
			Log.e("HKEJ", "Error making get request: ", ex);
			hg = null;
		}
		return hg;
	}
	
	/**
	 * The body is sent as a UTF-8 string entity; a null or empty contentType leaves the
	 * Content-Type header unset here, and encoding failure yields null.
	 */
	public static HttpPost makePost(URI uri, String body, String contentType, String referer){
		HttpPost hp = null;
		try{
			hp = new HttpPost(uri);
			if(referer != null){
				hp.setHeader("Referer", referer);
			}
			if(body != null){
				hp.setEntity(new StringEntity(body, "UTF-8"));
			}
			if(contentType != null && contentType.length() > 0){
				hp.setHeader("Content-Type", contentType);
			}
		}
		catch(UnsupportedEncodingException ex){
			Log.e("HKEJ", "Error making post request: ", ex);
			hp = null;
		}
		return hp;
	}
	
	/**
	 * Null input gives null, and other input gives a map. Each "&" piece must split into exactly
	 * two parts on "=", so "c", "k=" and "k=a=b" are dropped. Only values are URL-decoded, and
	 * later duplicate keys overwrite earlier ones: "a=1&b=x%20y&c" gives {a=1, b=x y}.
	 */
	public static Map<String, String> parseUrlQuery(String query){
		Map<String, String> result;
		if(query == null){
			result = null;
		}
		else{
			result = new HashMap<String, String>();
			String[] strComp = query.split("&");
			String[] tmp;
			for(String c : strComp){
				tmp = c.split("=");
				if(tmp != null && tmp.length == 2){
					String key = tmp[0];
					String value = tmp[1];
					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					result.put(key, value);
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Writes the form-encoded parameters as the connection's body; setDoOutput must come before
	 * getOutputStream. Null arguments return without touching the connection, and the response is
	 * left for the caller to read.
	 */
	public static void post(HttpURLConnection url, List<NameValuePair> params) throws IOException{
		if(url == null || params == null){
			return;
		}
		OutputStream os = null;
		try{
			url.setDoOutput(true);
			os = url.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
			        new OutputStreamWriter(os, "UTF-8"));
			String str = getQueryString(params);
			writer.write(str);
			writer.flush();
			writer.close();
		}
		finally{
			if(os != null){
				// Closes the stream even when writing throws; on success the writer's close has
				// already closed it.
				os.close();
			}
		}
	}
	
	public static HttpResponse post(URI uri, JSONObject json, String referer) throws Exception{
		// The JSON text is sent with a fixed JSON UTF-8 content type.
		return post(uri, json.toString(), "application/json; charset=UTF-8", referer);
	}
	
	/**
	 * Unlike the other variants, this one sets no Referer header and builds the form entity
	 * directly.
	 */
	public static HttpResponse post(URI uri, List<NameValuePair> params) throws Exception {
		HttpClient client = new DefaultHttpClient(); 
		HttpConnectionParams.setConnectionTimeout(client.getParams(), DefaultTimeout);
    	HttpConnectionParams.setSoTimeout(client.getParams(), DefaultTimeout);
		
    	// Make post
		HttpPost hp = new HttpPost(uri);
		// Add parameters
		if(params != null && params.size() > 0){
			hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		// Execute the post
		return client.execute(hp);
	}
	
	public static HttpResponse post(URI uri, String body, String contentType, String referer) throws Exception {
		HttpClient client = new DefaultHttpClient(); 
		HttpConnectionParams.setConnectionTimeout(client.getParams(), DefaultTimeout);
    	HttpConnectionParams.setSoTimeout(client.getParams(), DefaultTimeout);
		
    	// Make post
		HttpPost hp = makePost(uri, body, contentType, referer);
		return client.execute(hp);
	}
	
	public static HttpResponse request(Method method, URI uri, List<NameValuePair> params, String referer) throws Exception {
		HttpClient client = new DefaultHttpClient(); 
		HttpConnectionParams.setConnectionTimeout(client.getParams(), DefaultTimeout);
    	HttpConnectionParams.setSoTimeout(client.getParams(), DefaultTimeout);
		
    	// Method.Post gives a form body; otherwise the parameters go into the GET URL's query
    	// string.
    	if(method == Method.Post){
			// Make post
			HttpPost hp = HttpUtil.makeFormPost(uri, params, referer);
			// Execute the post
			return client.execute(hp);
    	}
    	else{
			// Make get
			HttpGet hg = HttpUtil.makeHttpGet(uri, params, referer);
			// Execute the get
			return client.execute(hg);
    	}
    	
	}
}
