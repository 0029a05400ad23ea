/*
 * Holds the reply to saving a CPD log. getValue returns the object itself, so a caller casts the
 * value back to read the id.
 */
package uk.org.pelvemex.dental.network.model;

import com.caldavik.network.api.ParseResult;

/**
 * Reply to adding or updating a CPD log: the log's server id and the server's message.
 */
public class AddCpdLogResult implements ParseResult {

	private long id;
	/**
	 * Set from the reply but never read back here.
	 */
	private String message;

	@Override
	public Object getValue() {
		return this;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
