/*
 * Reads only the success flag of a JSON reply, plus the message when that flag is false, and keeps
 * the raw text for getRawResponse.
 */
package com.caldavik.android.cloudprint.http.cloudprint.parser;

import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.ResponceParcer;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessParser implements ResponceParcer {
	
	public static final String RESPONSE_SUCCESS = "success";
	public static final String RESPONSE_MESSAGE = "message";
	
	private boolean mSuccess = false;
	private String mErrorMessage;
	private String mRawResponse;

	@Override
	public void parse(String responce) throws ParserException {
		// Stored before parsing, so the raw text is available even when parse throws.
		mRawResponse = responce;
		try {
			JSONObject jResponce = new JSONObject(responce);
			mSuccess = jResponce.getBoolean(RESPONSE_SUCCESS);
			if (!mSuccess) {
				// A failed reply without a message throws a ParserException, with isSuccess still
				// false.
				mErrorMessage = jResponce.getString(RESPONSE_MESSAGE);
			}
		} catch (JSONException e) {
			throw new ParserException(e);
		}
	}

	/**
	 * Use isSuccess instead
	 * @return mSuccess
	 */
	@Override
	@Deprecated
	public Boolean getResult() {
		return mSuccess;
	}
	
	@Override
	public boolean isSuccess() {
		return mSuccess;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getRawResponse() {
		return mRawResponse;
	}
}
