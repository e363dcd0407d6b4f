/*
 * Base for HTTP requests sent through one shared Apache HttpClient. A subclass collects parameters
 * with append, either on a Uri.Builder preset to index.php on HttpHelper's host or against a fixed
 * absolute URL. It builds the concrete request in executeObject. execute then runs that request
 * and returns the body decoded as UTF-8, turning a non-200 status or an I/O failure into
 * ApiException.
 */
package com.drabetro.net;

import android.net.Uri;

import com.drabetro.exception.ApiException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 请求的基类：GET（DrabeTroGet）和 POST（DrabeTroPost）
 * 
 * 地址默认是 http://HOST/mobile/index.php，参数用 append 加入
 */
public abstract class Request {

	// 接口地址和参数
	protected Uri.Builder uri;
	// 完整的请求地址（不用 uri 时）
	protected String url;
	// 所有请求共用的连接（线程安全）
	protected static HttpClient httpClient;

	static {
		// Built once when the class loads: HTTP/1.1, UTF-8 content charset, 10 s to connect, a 30
		// s socket read timeout, and at most 10 s of waiting for one of up to 20 pooled
		// connections.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		ConnManagerParams.setTimeout(params, 10000);
		ConnManagerParams.setMaxTotalConnections(params, 20);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets requests running on different threads share this single
		// client.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
				params, schemeRegistry), params);
	}

	public Request() {
		uri = Uri.parse("http://" + HttpHelper.getHost() + "/mobile/index.php")
				.buildUpon();
	}

	/**
	 * Leaves uri null; only url is set in this case.
	 */
	public Request(String absoluteUrl) {
		url = absoluteUrl;
	}

	public Request(Uri.Builder builder) {
		uri = builder;
	}

	/**
	 * 加入一个请求参数
	 */
	public abstract Request append(String key, Object value);

	/**
	 * 生成要执行的请求
	 */
	protected abstract HttpRequestBase executeObject();

	/**
	 * 执行请求
	 * 
	 * @return 返回的内容（UTF-8）
	 * @throws ApiException 网络错误或返回的状态不是200
	 */
	public String execute() throws ApiException {
		HttpRequestBase request = executeObject();
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A non-200 response has its entity drained before throwing, so the pooled connection
			// is released back to the manager.
			if (statusCode != HttpStatus.SC_OK) {
				if (entity != null) {
					entity.consumeContent();
				}
				throw new ApiException("服务器返回错误：" + statusCode);
			}
			if (entity == null) {
				return "";
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			// Aborting frees the connection after a transport failure; the original IOException is
			// kept as the cause.
			request.abort();
			throw new ApiException("网络请求失败：" + e.getMessage(), e);
		}
	}
}
