package uk.org.pelvemex.dental.network.model.certificate;

import com.caldavik.network.api.ParseResult;

import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import uk.org.pelvemex.dental.utils.DateUtils;

public class CPDLog implements ParseResult, Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String cpdType;

	private String title;
	
	private String subTopic;
	private String topic;
	private String location;
	private String date;
	private String dateForStatistic;
	private String imageUri;
	private boolean isHasCertificate;
	
	
	private boolean isCore;
	private boolean isSystemRecord;
	private boolean isVerified;
	private int minutes;
	
	private String notes;
	private String provider;

	@Override
	public Object getValue() {
		return this;
	}
	

	/**
	 * @return the cpdType
	 */
	public String getCpdType() {
		return cpdType;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	
	/**
	 * @return the dateForStatistic
	 */
	public String getDateForStatistic() {
		return dateForStatistic;
	}


	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the imageUri
	 */
	public String getImageUri() {
		return imageUri;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * @return the subTopic
	 */
	public String getSubTopic() {
		return subTopic;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * @return the isCore
	 */
	public boolean isCore() {
		return isCore;
	}

	/**
	 * @return the isHasCertificate
	 */
	public boolean isHasCertificate() {
		return isHasCertificate;
	}

	/**
	 * @return the isSystemRecord
	 */
	public boolean isSystemRecord() {
		return isSystemRecord;
	}

	/**
	 * @return the isVerified
	 */
	public boolean isVerified() {
		return isVerified;
	}

	/**
	 * @param isCore
	 *            the isCore to set
	 */
	public void setCore(boolean isCore) {
		this.isCore = isCore;
	}

	/**
	 * @param cpdType
	 *            the cpdType to set
	 */
	public void setCpdType(String cpdType) {
		this.cpdType = cpdType;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @param dateForStatistic
	 *            the dateForStatistic to set
	 */
	public void setDateForStatistic(String dateForStatistic) {
		this.dateForStatistic = dateForStatistic;
	}
	
	/**
	 * @param isHasCertificate
	 *            the isHasCertificate to set
	 */
	public void setHasCertificate(boolean isHasCertificate) {
		this.isHasCertificate = isHasCertificate;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param imageUri
	 *            the imageUri to set
	 */
	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param minutes
	 *            the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public void setProvider(String provider) {
		this.provider = provider;

	}

	/**
	 * @param subTopic
	 *            the subTopic to set
	 */
	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}

	/**
	 * @param isSystemRecord
	 *            the isSystemRecord to set
	 */
	public void setSystemRecord(boolean isSystemRecord) {
		this.isSystemRecord = isSystemRecord;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param topic
	 *            the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @param isVerified
	 *            the isVerified to set
	 */
	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	/**
	 * Not Comparable; the result is a long millisecond gap. It is positive when the other log's
	 * date is later, which orders newer logs first. Example: this at 1000 ms and other at 3000 ms
	 * gives 2000.
	 */
	public long compareTo(CPDLog compareLog) {
		long compareQuantity = 0;
		long currValue = 0;
		// If this date fails to parse, both values stay 0 and the result is 0. If only the other
		// date fails, the result is minus this date's time.
		try {
			currValue = DateUtils.getDateFromString(this.getDate()).getTime();
			compareQuantity = DateUtils.getDateFromString(compareLog.getDate())
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The difference is a long. Narrowing it to int for a Comparator can flip its sign for
		// dates far apart.
		return compareQuantity - currValue;

	}

	/**
	 * Builds request parameters with every value as a String. imageUri, dateForStatistic, the
	 * certificate flag and the system-record flag are never sent.
	 */
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// An id of 0 leaves IdCPD out of the map completely.
		if (this.id != 0) {
			params.put("IdCPD", Long.toString(this.id));
		}

		checkStringParam(params, "CPDType", cpdType);
		checkStringParam(params, "SubTopic", subTopic);
		checkStringParam(params, "Topic", topic);
		checkStringParam(params, "Location", location);
		checkStringParam(params, "Notes", notes);
		checkStringParam(params, "Title", title);
		checkStringParam(params, "Provider", provider);
		checkStringParam(params, "Date", date);

		// Flags and minutes are always present, even at their defaults, for example "false" and
		// "0".
		params.put("IsVerified", Boolean.toString(isVerified));
		params.put("IsCore", Boolean.toString(isCore));
		params.put("Minutes", Integer.toString(minutes));
		return params;
	}

	/**
	 * Puts the value only when it is non-null and non-empty, so an empty string is treated like a
	 * missing one.
	 */
	private void checkStringParam(Map<String, Object> params, String key,
			String param) {
		if (param != null && param.length() > 0) {
			params.put(key, param);
		}
	}
}
