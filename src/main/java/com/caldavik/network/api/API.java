/*
 * Runs HTTP requests on a fixed thread pool and reports each outcome to one listener, tagged with
 * the caller's request code. Each execute method only queues a task. The task sends the request
 * through the shared transport; on an accepted status it reads the body, passes it through the
 * parser and save strategy when they are set, and calls onSuccess with the key. Other statuses go
 * to onBadResponceCode, I/O errors to onConnectionError and parse errors to onFail, all on a pool
 * thread.
 */
package com.caldavik.network.api;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;

public class API {
	
	/**
	 * With one thread, queued requests run one at a time in submission order.
	 */
	private static final int NUM_OF_THREADS = 1;

	private ExecutorService mExecutorService;
	private APITransport mTransport;
	private APIParser mParser;
	private APISaveStrategy mSaveStrategy;
	private APICallbackListener mListener;

	public API(APICallbackListener listener, Context context) {
		this(NUM_OF_THREADS, listener, context);
	}

	/**
	 * Leaves the parser and save strategy null: an accepted response is then neither parsed nor
	 * saved, and onSuccess gets a null key.
	 */
	public API (int numOfThreads, APICallbackListener listener, Context context) {
		this(numOfThreads, listener, null, null, context);
	}

	public API (int numOfThreads, APICallbackListener listener, APIParser parser, APISaveStrategy strategy, Context context) {
		// There is one transport per API, so its client and cookie context are shared by every
		// task of this instance.
		mExecutorService = Executors.newFixedThreadPool(numOfThreads, new APIThreadFactory());
		mListener = listener;
		mParser = parser;
		mSaveStrategy = strategy;
		mTransport = new APITransport(context);
	}

	/**
	 * Returns at once; the outcome arrives later through the listener with the same requestCode,
	 * which is the only way to tell requests apart.
	 */
	protected void executeGetMethod(int requestCode, String url,
			Map<String, Object> params) {
		mExecutorService.submit(new APITask(requestCode, APITransport.Method.GET, url, params));
	}
	
	protected void executePostMethod(int requestCode, String url,
			Map<String, Object> params) {
		mExecutorService.submit(new APITask(requestCode, APITransport.Method.POST, url, params));		
	}

	protected void executePutMethod(int requestCode, String url,
			Map<String, Object> params) {
		mExecutorService.submit(new APITask(requestCode, APITransport.Method.PUT, url, params));		
	}
	
	protected void executePutFileMethod(int requestCode, String url,
			Map<String, Object> params) {
		mExecutorService.submit(new APITask(requestCode, APITransport.Method.PUT_FILE, url, params));		
	}
	
	protected void executeDeleteMethod(int requestCode, String url,
			Map<String, Object> params) {
		mExecutorService.submit(new APITask(requestCode, APITransport.Method.DELETE, url, params));		
	}
	
	private APIParser getParser() {
		return mParser;
	}
	
	private APISaveStrategy getSaveStrategy() {
		return mSaveStrategy;
	}
	
	private class APIThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r);
		}
	}

	private class APITask implements Runnable {
		private String url;
		private int requestCode;
		private Map<String, Object> params;
		private APITransport.Method method;
		
		public APITask(int requestCode, APITransport.Method method, String url, Map<String, Object> params) {
			this.requestCode = requestCode;
			this.method = method;
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			// Only IOException and APIParseException reach the listener; any other exception stays
			// in the Future returned by submit, which is discarded, so that request gets no
			// callback.
			try {
				HttpResponse response = mTransport.execute(method, url, params);
				
				if(method.isValidResponse(response)) {
					String contentType = mTransport.getContentType(response);
					// For file request codes this is a saved file's path rather than the reply
					// text.
					String body = mTransport.getResponse(response, requestCode);
					ParseResult result = getParser() == null ? null : getParser().parse(requestCode, body, contentType);
					// The save strategy still runs when there is no parser, and then it receives a
					// null result.
					DataStoreKey key = getSaveStrategy() == null ? null : getSaveStrategy().save(requestCode, result);
					mListener.onSuccess(requestCode, key);
				} else {
					mListener.onBadResponceCode(requestCode, response.getStatusLine().getStatusCode());
				}
				
			} catch (IOException e) {
				mListener.onConnectionError(requestCode, e);
			} catch (APIParseException e) {
				mListener.onFail(requestCode, e);
			}
		}
	}
}
