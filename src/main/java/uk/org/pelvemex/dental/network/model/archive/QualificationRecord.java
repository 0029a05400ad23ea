/*
 * Holds one qualification entry from the archive reply as four text fields, each written through a
 * setter and none read back here.
 */
package uk.org.pelvemex.dental.network.model.archive;

/**
 * One qualification of a module's author.
 */
public class QualificationRecord {
	/**
	 * The date is kept as text, not parsed.
	 */
	private String date;
	private String institution;
	private String qualification;
	private String extraInformation;

	public void setDate(String date) {
		this.date = date;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public void setExtraInformation(String extraInformation) {
		this.extraInformation = extraInformation;
	}
}
