/*
 * Builds a form-encoded POST request from key/value pairs collected with append. executeObject
 * picks the target URL, encodes the pairs as a UTF-8 form body and then empties the list, so the
 * pairs must be appended again before each new request.
 */
package com.drabetro.net;

import android.net.Uri;
import android.util.Log;

import com.drabetro.tool.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class DrabeTroPost extends Request {
	private List<NameValuePair> params;

	public DrabeTroPost() {
		super();
		params = new ArrayList<NameValuePair>();
	}
	
	public DrabeTroPost(Uri.Builder builder) {
		super(builder);
		params = new ArrayList<NameValuePair>();
	}

	public DrabeTroPost(String absoluteUrl) {
		super(absoluteUrl);
		params = new ArrayList<NameValuePair>();
	}

	@Override
	public Request append(String key, Object value) {
		// Arrays and collections are sent as a JSON string, and other values go through string
		// concatenation. A null value throws here because getClass is called on it.
		if (JsonHelper.isArray(value.getClass()) || JsonHelper.isCollection(value.getClass()))
			params.add(new BasicNameValuePair(key, JsonHelper.toJSON(value)));
		else
			params.add(new BasicNameValuePair(key, value+""));
		return this;
	}
	 
	@Override
	protected HttpRequestBase executeObject() {
		String requestStr = "";
		// A non-empty absolute url takes precedence over the Uri.Builder.
		if (url == null || url.equals(""))
			requestStr = uri.build().toString();
		else
			requestStr = url;
		HttpPost postRequest = new HttpPost(requestStr);
		try {
			if (params != null) {
				HttpEntity requestHttpEntity;
				requestHttpEntity = new UrlEncodedFormEntity(params, "UTF-8");
				int len =params.size();
				for (int i = 0; i < len; i++) {
					System.out.println("参数key   "+params.get(i).getName()+ "参数value    "+params.get(i).getValue());
				}
				postRequest.setEntity(requestHttpEntity);
				params.clear();
			}
		} catch (UnsupportedEncodingException e) {
			// On encoding failure the request is returned with no body, and the params are not
			// cleared.
			Log.e("post", "error,unsupported encoding");
		}
		return postRequest;
	}

}
