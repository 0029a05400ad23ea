/*
 * Holds one topic of the topics reply together with its sub topics; getValue returns the object
 * itself.
 */
package uk.org.pelvemex.dental.network.model.topic;

import com.caldavik.network.api.ParseResult;

import java.util.ArrayList;

/**
 * A CPD topic with its sub topics, as the topics reply lists it.
 */
public class Topic implements ParseResult {
	private long id;
	private String name;
	private boolean isCore;
	private String iconName;
	/**
	 * Starts empty, so the list is never null.
	 */
	private ArrayList<SubTopic> subTopics = new ArrayList<SubTopic>();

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCore() {
		return isCore;
	}

	public void setCore(boolean isCore) {
		this.isCore = isCore;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public ArrayList<SubTopic> getSubTopics() {
		// The live list, not a copy, so changes made through it change the topic.
		return subTopics;
	}

	public void addSubTopic(SubTopic subTopic) {
		// Appends in call order and keeps duplicates.
		subTopics.add(subTopic);
	}
}
