/*
 * Checked failure from an APIParser; API reports it through onFail.
 */
package com.caldavik.network.api;

public class APIParseException extends Exception {

	public APIParseException(String detailMessage) {
		super(detailMessage);
	}

	public APIParseException(Throwable throwable) {
		super(throwable);
	}
}
