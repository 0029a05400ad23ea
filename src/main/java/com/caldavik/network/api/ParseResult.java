package com.caldavik.network.api;

/**
 *	Result of parsing a response.
 */
public interface ParseResult {

	/**
	 * What the value holds is up to the parser, and callers cast it.
	 */
	public Object getValue();
}
