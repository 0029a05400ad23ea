/*
 * Holds the user's type and its hour counts, each written through a setter and none read back
 * here.
 */
package uk.org.pelvemex.dental.network.model.userdata;

/**
 * The user's registrant type and the CPD hours it requires.
 */
public class UserType {
	private long id;
	private String name;
	/**
	 * The hour counts are whole ints, so they cannot hold fractions of an hour.
	 */
	private int totalHours;
	private int verifiedHours;
	private int unVerifiedHours;
	private int timeInterval;
	/**
	 * Start and end dates stay as the received text.
	 */
	private String startDate;
	private String endDate;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotalHours(int totalHours) {
		this.totalHours = totalHours;
	}

	public void setVerifiedHours(int verifiedHours) {
		this.verifiedHours = verifiedHours;
	}

	public void setUnVerifiedHours(int unVerifiedHours) {
		this.unVerifiedHours = unVerifiedHours;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
