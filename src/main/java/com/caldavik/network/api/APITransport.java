/*
 * Sends HTTP requests through one lazily created Apache HttpClient and one HTTP context whose
 * cookie store is a PreferenceCookieStore, so cookies set by one reply go out with later requests
 * from the same instance. execute picks a request builder by Method. The caller then checks the
 * status with Method.isValidResponse, reads the content type, and calls getResponse. For request
 * codes that ApiUtils marks as file data, getResponse writes the body to external storage and
 * returns the path; otherwise it returns the body as text.
 */
package com.caldavik.network.api;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import uk.org.pelvemex.dental.network.ApiUtils;
import uk.org.pelvemex.dental.network.DentalAPI;

@SuppressWarnings("deprecation")
public class APITransport {
	// HTTP methods
	enum Method {
		/**
		 * Every constant uses the no-argument constructor, so each method accepts only status 200;
		 * a 201 or 204 reply counts as invalid.
		 */
		GET(), PUT, PUT_FILE, DELETE, POST;
		
		// Response code witch can be used as success for method
		private int validCode;
		
		private Method(int validResponceCode) {
			this.validCode = validResponceCode;
		}
		
		private Method() {
			this(HttpStatus.SC_OK);
		}

		public boolean isValidResponse(HttpResponse response) {
			return validCode == response.getStatusLine().getStatusCode();
		}
	}
	
	// to share cookie between different request
	private HttpContext mHttpContext;
	private HttpClient mHttpClient;
	
	private Context mContext;
	
	public APITransport(Context context) {
		mContext = context;
	}
	
	/**
	 * Created on first use and reused afterwards; every request from this transport goes through
	 * the same client.
	 */
	private HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		return mHttpClient;
	}

	/**
	 * Built once; the cookie store is attached under the client context's cookie-store attribute,
	 * which the client reads and updates on each execute.
	 */
	private HttpContext getContext() {
		if (mHttpContext == null) {
			CookieStore cookieStore = new PreferenceCookieStore(mContext);
			mHttpContext = new BasicHttpContext();
			mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
		return mHttpContext;
	}

	/**
	 * Any other Method value reaches the RuntimeException, so a new constant needs its own branch
	 * here.
	 */
	protected HttpResponse execute(Method method, String url, Map<String, Object> params) throws IOException {
		if (method == Method.GET) {
			return executeGet(url, params);
		} else if (method == Method.POST) {
			return executePost(url, params);
		} else if (method == Method.PUT) {
			return executePut(url, params);
		} else if (method == Method.DELETE) {
			return executeDelete(url, params);
		} else if (method == Method.PUT_FILE) {
			return executePutFile(url, params);
		} else throw new RuntimeException("Unsupported method: " + method.name());
	}

	private HttpResponse executeGet(String url, Map<String, Object> params) throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpGet get;
		
		// Parameters are appended as key=value pairs using each value's toString, with no URL
		// encoding.
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			sb.append("?");
			for (Entry<String, Object> param : params.entrySet()) {
				sb.append(param.getKey()).append("=").append(param.getValue())
						.append("&");
			}
			// Drops the trailing '&': a map iterating a=1 then b=2 gives url?a=1&b=2. With an
			// empty but non-null map the only character added is '?', so it is removed and the URL
			// is unchanged.
			sb.delete(sb.length() - 1, sb.length());
		}
		
		Log.d("API", "calling url: " + sb.toString());

		get = new HttpGet(sb.toString());

		return httpClient.execute(get, getContext());
	}

	private HttpResponse executePost(String url, Map<String, Object> params) throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpPost post = new HttpPost(url);
		
		Log.d("API", "calling url: " + url);

		// params must not be null here, unlike GET and DELETE; with an empty map the request has
		// no body.
		if (!params.isEmpty()) {
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			for (Entry<String, Object> param : params.entrySet()) {
				// Each value is cast to String, so a non-String value throws ClassCastException;
				// the pairs are sent as a UTF-8 form body.
				urlParameters.add(new BasicNameValuePair(param.getKey(),
						(String) param.getValue()));
			}

			post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

		}
		return httpClient.execute(post, getContext());
	}

	private HttpResponse executePut(String url, Map<String, Object> params) throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpPut put = new HttpPut(url);
		
		Log.d("API", "calling url: " + url);
		
		// Uses the same form encoding as POST: values must be Strings, and an empty map sends no
		// body.
		if (!params.isEmpty()) {
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			for (Entry<String, Object> param : params.entrySet()) {
				urlParameters.add(new BasicNameValuePair(param.getKey(),
						(String) param.getValue()));
			}

			put.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

		}

		return httpClient.execute(put, getContext());
	}
	
	private HttpResponse executePutFile(String url, Map<String, Object> params) throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpPut put = new HttpPut(url);
		// The Content-Type header is always set to the JPEG type from ApiUtils, whatever the file
		// is.
		String type = ApiUtils.ContentTypes.JPEG_CONTENT_TYPE;
		put.setHeader("Content-type", type);

		Log.d("API", "calling url: " + url);

		if (!params.isEmpty()) {

			for (Entry<String, Object> param : params.entrySet()) {

				// Each value must be a File; every entry replaces the entity, so only the file
				// from the last entry visited is uploaded, and the keys are unused.
				put.setEntity(new FileEntity((File) param.getValue(), type));

			}

		}
		return httpClient.execute(put, getContext());
	}
	
	private HttpResponse executeDelete(String url, Map<String, Object> params) throws IOException {
		HttpClient httpClient = getHttpClient();
		Log.d("API", "calling url: " + url);
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			sb.append("?");
			for (Entry<String, Object> param : params.entrySet()) {
				sb.append(param.getKey()).append("=").append(param.getValue())
						.append("&");
			}
			sb.delete(sb.length() - 1, sb.length());
		}
		HttpDelete delete = new HttpDelete(sb.toString());

		return httpClient.execute(delete, getContext());
	}

	protected String getResponse(HttpResponse response, int reqCode) throws IOException {
		// For file request codes the returned string is a file path, not the body text.
		if (ApiUtils.isFileData(reqCode)) {
			return responseAsFile(response, reqCode);
		}
		return responseAsString(response);

	}

	protected String responseAsString(HttpResponse response) throws IOException {
		BufferedReader in = null;
		StringBuilder html = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));

			// readLine drops line terminators and the lines are joined with nothing between them,
			// so a multi-line body comes back as one line.
			String line = in.readLine();

			while (line != null) {
				html.append(line);
				line = in.readLine();
			}

			return html.toString();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected String responseAsFile(HttpResponse response, int reqCode) throws IOException {
		String type = getContentType(response);
		// The terms are always stored as an HTML file
		String fileExtension = reqCode == DentalAPI.GET_TERMS ? ".html"
				: getFileExtension(type);

		// With no known extension the reply is read as text, so getResponse returns the body
		// rather than a path.
		if (fileExtension == null) {
			return responseAsString(response);
		}

		File file = getFile(type, fileExtension);

		if (response != null) {
			FileOutputStream out = null;
			try {
				// Missing folders are created first; createNewFile leaves an existing file in
				// place, and the stream below overwrites it.
				file.getParentFile().mkdirs();
				file.createNewFile();

				HttpEntity r_entity = response.getEntity();
				out = new FileOutputStream(file);
				r_entity.writeTo(out);
				r_entity.consumeContent();

			} catch (IOException e) {
				e.printStackTrace();
				// The unread reply would keep the client's connection from the next request.
				response.getEntity().consumeContent();
				// Rethrown so that API reports it through onConnectionError.
				throw e;
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The absolute path is handed to the parser in place of the body.
		return file.getAbsolutePath();
	}

	/**
	 * @param res
	 * @return value of the Content-Type header, or null if there is none
	 */
	public String getContentType(HttpResponse res) {
		// Header names are compared with case-sensitive equals, and the first matching header
		// wins.
		for (Header h : res.getAllHeaders()) {
			if (h.getName().equals(ApiUtils.CONTENT_TYPE_HEADER_NAME)) {
				return h.getValue();
			}
		}

		return null;
	}

	/**
	 * @return new file with a time-based name in the DentalCPD folder on external storage
	 */
	private File getFile(String type, String fileExtension) {

		StringBuilder sb = new StringBuilder(File.separator);
		sb.append(ApiUtils.DENTAL_CPD_FOLDER).append(File.separator)
				.append(System.currentTimeMillis()).append(fileExtension);

		return new File(Environment.getExternalStorageDirectory(), sb.toString());
	}

	/**
	 * @param type
	 * @return file extension for the content type, or null if unknown
	 */
	public static String getFileExtension(String type) {
		return ApiUtils.getContentTypes().get(type);
	}

}
