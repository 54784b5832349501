/*
 * Offers static get and post helpers over two HTTP clients and picks one for each call. Threads
 * with a Looper get the asynchronous client. Threads without one get the synchronous client, whose
 * call blocks until the response handler has run.
 */
package com.dh.mobile.crash.handler;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpClientUtil {
	public static AsyncHttpClient syncClient;
	public static AsyncHttpClient asyncClient;
	

	


	static {
		syncClient = new SyncHttpClient();
		asyncClient = new AsyncHttpClient();
		// Only the client picked for the thread that runs this static initializer gets the
		// 10-second timeout. The other keeps its default.
		HttpClientUtil.getClient().setTimeout(10 * 1000);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		getClient().get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		getClient().get(urlString, params, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) {
		getClient().get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		getClient().get(urlString, params, res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		getClient().get(uString, bHandler);
	}




	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getClient().post(url, params, responseHandler);
	}

	

	public static AsyncHttpClient getClient() {
		// Return the synchronous HTTP client when the thread is not prepared
		if (Looper.myLooper() == null) {
			return syncClient;
		}
		return asyncClient;
	}
}
