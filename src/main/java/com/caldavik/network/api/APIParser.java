/*
 * Turns reply text, or a saved reply's file path, into a ParseResult.
 */
package com.caldavik.network.api;

	public interface APIParser {
		public ParseResult parse(int requestCode, String stringData, String contentType) throws APIParseException;
	}
