package uk.org.pelvemex.dental.network.model.userdata;

import java.util.ArrayList;

/**
 * Answers start as an empty list and grow only through addAnswer, in call order. Year bounds and
 * hour totals are plain ints with no range or ordering check between start and end.
 */
public class GDCAccount {
	private int cpdYearEnd;
	private int cpdYearStart;
	private String gdcPassword;
	private String gdcUserName;


	private boolean isAutoSend;
	
	private String  memorableWord;
	private int totalNonVerifiedHours;
	private int totalVerifiedHours;
	
	/**
	 * getAnswers returns this list itself, so callers can change its contents.
	 */
	private ArrayList<String> answers;
	/**
	 * @return the cpdYearEnd
	 */
	public int getCpdYearEnd() {
		return cpdYearEnd;
	}
	
	/**
	 * @return cpdYearStart
	 */
	public int getCpdYearStart() {
		return cpdYearStart;
	}

	/**
	 * @return gdcPassword
	 */
	public String getGdcPassword() {
		return gdcPassword;
	}
	
	/**
	 * @return gdcUserName
	 */
	public String getGdcUserName() {
		return gdcUserName;
	}
	
	
	/**
	 * @return memorableWord
	 */
	public String getMemorableWord() {
		return memorableWord;
	}
	/**
	 * @return totalNonVerifiedHours
	 */
	public int getTotalNonVerifiedHours() {
		return totalNonVerifiedHours;
	}
	/**
	 * @return totalVerifiedHours
	 */
	public int getTotalVerifiedHours() {
		return totalVerifiedHours;
	}
	/**
	 * @return answers
	 */
	public ArrayList<String> getAnswers() {
		return answers;
	}
	/**
	 * @param isAutoSend the isAutoSend to set
	 */
	public void setAutoSend(boolean isAutoSend) {
		this.isAutoSend = isAutoSend;
	}

	/**
	 * @param cpdYearEnd the cpdYearEnd to set
	 */
	public void setCpdYearEnd(int cpdYearEnd) {
		this.cpdYearEnd = cpdYearEnd;
	}
	
	/**
	 * @param cpdYearStart the cpdYearStart to set
	 */
	public void setCpdYearStart(int cpdYearStart) {
		this.cpdYearStart = cpdYearStart;
	}
	
	/**
	 * @param gdcPassword
	 */
	public void setGdcPassword(String gdcPassword) {
		this.gdcPassword = gdcPassword;
	}
	
	
	
	/**
	 * @param gdcUserName
	 */
	public void setGdcUserName(String gdcUserName) {
		this.gdcUserName = gdcUserName;
	}
	
	/**
	 * @param memorableWord
	 */
	public void setMemorableWord(String memorableWord) {
		this.memorableWord = memorableWord;
	}
	/**
	 * @param totalNonVerifiedHours the totalNonVerifiedHours to set
	 */
	public void setTotalNonVerifiedHours(int totalNonVerifiedHours) {
		this.totalNonVerifiedHours = totalNonVerifiedHours;
	}
	/**
	 * @param totalVerifiedHours the totalVerifiedHours to set
	 */
	public void setTotalVerifiedHours(int totalVerifiedHours) {
		this.totalVerifiedHours = totalVerifiedHours;
	}

	public boolean isAutoSend() {
		return isAutoSend;
	}

	public GDCAccount() {
		answers = new ArrayList<String>();
	}
	
	/**
	 * Appends without checking for duplicates or null, so the same answer added twice appears
	 * twice.
	 */
	public void addAnswer(String answer){
		answers.add(answer);
	}

	
	
}
