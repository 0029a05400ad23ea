/*
 * Holds one module entry of the archive reply. Every field is written through a setter, and none
 * is read back here. The author is kept as a nested object.
 */
package uk.org.pelvemex.dental.network.model.archive;

/**
 * The learning module an archive entry belongs to, as the archive reply describes it.
 */
public class Module {
	/**
	 * The ids are longs that read as 0 until set.
	 */
	private long idModule;
	/**
	 * The date stays as the received text.
	 */
	private String createDate;
	private String flag;
	/**
	 * Rating and level are plain ints, 0 until set.
	 */
	private int rating;
	/**
	 * Boolean flags read as false until set, so an unset flag cannot be told from false.
	 */
	private boolean isFree;
	private String title;
	private long idTopic;
	private long idSubTopic;
	private int level;
	private boolean isContainText;
	private boolean isContainAudio;
	private boolean isContainVideo;
	private String objectives;
	private String status;
	private Author author;

	public void setIdModule(long idModule) {
		this.idModule = idModule;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIdTopic(long idTopic) {
		this.idTopic = idTopic;
	}

	public void setIdSubTopic(long idSubTopic) {
		this.idSubTopic = idSubTopic;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setContainText(boolean isContainText) {
		this.isContainText = isContainText;
	}

	public void setContainAudio(boolean isContainAudio) {
		this.isContainAudio = isContainAudio;
	}

	public void setContainVideo(boolean isContainVideo) {
		this.isContainVideo = isContainVideo;
	}

	public void setObjectives(String objectives) {
		this.objectives = objectives;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}
}
