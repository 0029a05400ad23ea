/*
 * An APIParseException with a message only; API routes it to onFail.
 */
package com.caldavik.network.api;

public class ErrorMessageException extends APIParseException {

	public ErrorMessageException(String detailMessage) {
		super(detailMessage);
	}
}
