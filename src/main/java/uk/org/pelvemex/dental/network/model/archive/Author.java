/*
 * Author record that keeps an id, a name, a special-interest text and a list of qualification
 * records.
 */
package uk.org.pelvemex.dental.network.model.archive;

import java.util.ArrayList;
import java.util.List;

public class Author {
	private long   idAuthor;
	private String authorName;
	private String	specialInterestRecord;

	/**
	 * Starts as an empty list, so addQualificationRecord works without first calling
	 * setQualificationRecords.
	 */
	private List<QualificationRecord> qualificationRecords = new ArrayList<QualificationRecord>();

	public long getIdAuthor() {
		return idAuthor;
	}

	public void setIdAuthor(long idAuthor) {
		this.idAuthor = idAuthor;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}


	public String getSpecialInterestRecord() {
		return specialInterestRecord;
	}

	public void setSpecialInterestRecord(String specialInterestRecord) {
		this.specialInterestRecord = specialInterestRecord;
	}

	public List<QualificationRecord> getQualificationRecords() {
		return qualificationRecords;
	}

	/**
	 * Replaces the list by reference; later adds go into the caller's list, and passing null makes
	 * addQualificationRecord throw NullPointerException.
	 */
	public void setQualificationRecords(
			List<QualificationRecord> qualificationRecords) {
		this.qualificationRecords = qualificationRecords;
	}

	public void addQualificationRecord(QualificationRecord qualificationRecord) {
		this.qualificationRecords.add(qualificationRecord);
	}
}
