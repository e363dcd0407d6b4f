/*
 * Builds HTTP GET requests and turns a successful response into a Bitmap. append adds query
 * parameters to the shared uri builder, and executeObject picks either the absolute url or that
 * builder. download runs the resulting HttpGet through httpClient, hands a 200 response body to
 * ImageUtil for a local file path, then decodes that file at reduced size.
 */
package com.drabetro.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.drabetro.exception.HostNotFindException;
import com.drabetro.model.ImageInfo;
import com.drabetro.tool.FlushedInputStream;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.JsonHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class DrabeTroGet extends Request {

	public DrabeTroGet() {
		super();
	}

	public DrabeTroGet(String absoluteUrl) {
		super(absoluteUrl);
	}

	public DrabeTroGet(Uri.Builder builder) {
		super(builder);
	}

	@Override
	public Request append(String key, Object value) {
		// A null value throws NullPointerException here, and arrays and collections are sent as
		// their JSON text.
		if (JsonHelper.isArray(value.getClass())
				|| JsonHelper.isCollection(value.getClass()))
			uri.appendQueryParameter(key, JsonHelper.toJSON(value));
		else if (JsonHelper.isNumber(value.getClass())) {
			uri.appendQueryParameter(key, value + "");
		} else {
			// Any value that is not an array, collection or number must be a String, or this cast
			// throws ClassCastException.
			uri.appendQueryParameter(key, (String) value);
		}
		return this;
	}
	public Bitmap download() throws ClientProtocolException, IOException, HostNotFindException {
		Bitmap bitmap = null;
		HttpRequestBase request = executeObject();
		HttpResponse httpResp = httpClient.execute(request);
		int statusCode = httpResp.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == statusCode) {
			HttpEntity entity = httpResp.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				FlushedInputStream fis = null;
				try {
					System.out.println("hhrr"+request.getURI().toURL().toString());
					inputStream = entity.getContent();
					fis = new FlushedInputStream(inputStream);
					// decoding failures are only logged; stream errors above propagate
					try {
						ImageInfo imageInfo = ImageUtil.getImageInfoByStream(request.getURI().toURL().toString(), inputStream);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 halves each dimension, so an 800x600 image is decoded
						// as 400x300.
						options.inSampleSize = 2;
						// The bitmap is read from the file at the path ImageUtil reports, not from
						// the response stream.
						bitmap = BitmapFactory.decodeFile(imageInfo.getLocalPath(), options);
					} catch (Exception e) {
						System.out.println("异常信息是什么"+e.getMessage());
						e.printStackTrace();
					}
				}finally {
					if (inputStream != null) {
						inputStream.close();
						entity.consumeContent();
					}
					if (fis != null) {
						fis.close();
					}
				}
			}
		} else if (HttpStatus.SC_NOT_FOUND == statusCode) {
			 // Only a 404 is logged, and any other non-200 status falls through silently.
			 Log.e("Get", "error,unsupported encoding");
		}
		// Stays null when the status is not 200, there is no entity, or decoding throws or yields
		// nothing.
		return bitmap;
	}
	@Override
	protected HttpRequestBase executeObject() {
		String requestStr = "";
		// A non-empty url takes precedence over any parameters added through append.
		if (url == null || url.equals(""))
			requestStr = uri.build().toString();
		else
			requestStr = url;
		Log.d("HttpRequest", "Request with GET to" + requestStr);
		return new HttpGet(requestStr);
	}
}
