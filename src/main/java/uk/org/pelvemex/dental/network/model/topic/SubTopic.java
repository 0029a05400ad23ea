/*
 * Holds a sub topic's id and name; only the name can be read back.
 */
package uk.org.pelvemex.dental.network.model.topic;

/**
 * A sub topic of a CPD topic.
 */
public class SubTopic {
	private long id;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
