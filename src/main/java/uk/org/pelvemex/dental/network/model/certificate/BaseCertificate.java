/*
 * Holds one certificate entry. Setters fill it, and the id, link, topic and sub topic can be read
 * back.
 */
package uk.org.pelvemex.dental.network.model.certificate;

/**
 * One certificate of a year: its id (the id of its CPD log), name and image link. Topic and sub
 * topic are filled in from the matching log.
 */
public class BaseCertificate {
	private long id;
	private String name;
	private String link;
	/**
	 * Topic and sub topic read as null until they are set from the matching log.
	 */
	private String topic;
	private String subTopic;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getSubTopic() {
		return subTopic;
	}

	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}
}
