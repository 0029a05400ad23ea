/*
 * Holds one archive entry: an id, its title, topic and sub-topic strings, a location, an optional
 * article file name, per-user module progress fields and a linked Module. Everything is reached
 * through getters and setters, but the title, topic and sub-topic setters add to a list instead of
 * replacing a value.
 */
package uk.org.pelvemex.dental.network.model.archive;

import java.util.ArrayList;

public class ArchiveItem {
	private long id;
	/**
	 * Title, topic and sub-topic start as empty lists and are never reassigned, so their getters
	 * never return null.
	 */
	private ArrayList<String> title = new ArrayList<>();
	private ArrayList<String> topic = new ArrayList<>();
	private ArrayList<String> subTopic = new ArrayList<>();

	private String location;
	
	/**
	 * This flag is set separately from articleFileName, and nothing keeps the two in step.
	 */
	private boolean hasArticleFileName;
	private String articleFileName;
	
	private long idUserModule;
	private boolean isValidated;
	private String validateModuleDate;
	private String lastOpened;
	private String userModuleStatus;
	
	private long idTopic;
	
    private Module module;
		

	public long getIdUserModule() {
		return idUserModule;
	}



	public void setIdUserModule(long idUserModule) {
		this.idUserModule = idUserModule;
	}



	public boolean isValidated() {
		return isValidated;
	}



	public void setValidated(boolean isValidated) {
		this.isValidated = isValidated;
	}



	public String getValidateModuleDate() {
		return validateModuleDate;
	}



	public void setValidateModuleDate(String validateModuleDate) {
		this.validateModuleDate = validateModuleDate;
	}



	public String getLastOpened() {
		return lastOpened;
	}



	public void setLastOpened(String lastOpened) {
		this.lastOpened = lastOpened;
	}



	public String getUserModuleStatus() {
		return userModuleStatus;
	}



	public void setUserModuleStatus(String userModuleStatus) {
		this.userModuleStatus = userModuleStatus;
	}



	public Module getModule() {
		return module;
	}



	public void setModule(Module module) {
		this.module = module;
	}



	public long getId() {
		return id;
	}



	public void setId(long id) {
		this.id = id;
	}



	/**
	 * Returns the live list, so changes made by a caller show up in this item.
	 */
	public ArrayList<String> getTitle() {
		return title;
	}



	/**
	 * Appends rather than replaces: setTitle("A") then setTitle("B") leaves ["A", "B"], and
	 * nothing here removes entries.
	 */
	public void setTitle(String title) {
		this.title.add(title);
	}



	public ArrayList<String> getTopic() {
		return topic;
	}



	/**
	 * Appends to the topic list in the same way as setTitle.
	 */
	public void setTopic(String topic) {
		this.topic.add(topic);
	}



	public ArrayList<String> getSubTopic() {
		return subTopic;
	}



	public void setSubTopic(String subTopic) {
		// Appends to the sub-topic list in the same way as setTitle.
		this.subTopic.add(subTopic);
	}



	public String getLocation() {
		return location;
	}



	public void setLocation(String location) {
		this.location = location;
	}

	

	public boolean isHasArticleFileName() {
		return hasArticleFileName;
	}



	public void setHasArticleFileName(boolean hasArticleFileName) {
		this.hasArticleFileName = hasArticleFileName;
	}



	public String getArticleFileName() {
		return articleFileName;
	}



	public void setArticleFileName(String articleFileName) {
		this.articleFileName = articleFileName;
	}
	
	



	public long getIdTopic() {
		return idTopic;
	}



	/**
	 * Stored independently of the topic list; nothing here ties the numeric id to those strings.
	 */
	public void setIdTopic(long idTopic) {
		this.idTopic = idTopic;
	}
}
