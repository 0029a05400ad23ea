package uk.org.pelvemex.dental.network.model.userdata;

import com.caldavik.network.api.ParseResult;

/**
 * A result of profile parsing that returns itself from getValue. Every field keeps its default
 * (null, 0 or false) until its setter runs, and no setter validates or trims its input.
 */
public class UserData implements ParseResult {
    private long id;
    private String fName;
    private String mName;
    private String lName;
    private String  gdcNumber;
    private String  title;
    private String  busAddress1;
    private String  busAddress2;
    private String  busCity;
    private String  busPostCode;
    private String  busPhone;
    private String  mobilePhone;
    private String  eMail;
    private int    credits;
    /**
     * Stores the given account object itself, so later changes to that account are seen through
     * getGdcAccount.
     */
    private GDCAccount gdcAccount;
   /**
    * This flag is separate from GDCAccount's isAutoSend. Nothing here keeps the two in step.
    */
   private boolean isAutomaticDeclarations;
    
          
    
    /**
     * Subscription and userType stay null until set, so callers must check for null before using
     * them.
     */
    private Subscription subscription;
    
    private UserType userType;
    

	

  @Override
    public Object getValue() {
        return this;
    }
	
	
		
	/**
	 * @param subscription the subscription to set
	 */
	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
	
	/**
	 * @param isAutomaticDeclarations
	 */
	public void setAutomaticDeclarations(boolean isAutomaticDeclarations) {
		this.isAutomaticDeclarations = isAutomaticDeclarations;
	}

	
	
	/**
	 * @param gdcAccount the gdcAccount to set
	 */
	public void setGdcAccount(GDCAccount gdcAccount) {
		this.gdcAccount = gdcAccount;
	}



	/**
	 * @param busAddress1 the busAddress1 to set
	 */
	public void setBusAddress1(String busAddress1) {
		this.busAddress1 = busAddress1;
	}
	
		
	/**
	 * @param busAddress2 the busAddress2 to set
	 */
	public void setBusAddress2(String busAddress2) {
		this.busAddress2 = busAddress2;
	}
	/**
	 * @param busCity the busCity to set
	 */
	public void setBusCity(String busCity) {
		this.busCity = busCity;
	}
	
	  /**
	 * @param busPhone the busPhone to set
	 */
	public void setBusPhone(String busPhone) {
		this.busPhone = busPhone;
	}
	
	 /**
	 * @param busPostCode the busPostCode to set
	 */
	public void setBusPostCode(String busPostCode) {
		this.busPostCode = busPostCode;
	}
	
	
	/**
	 * @param credits the credits to set
	 */
	public void setCredits(int credits) {
		this.credits = credits;
	}

	/**
	 * @param eMail the eMail to set
	 */
	public void setEmail(String eMail) {
		this.eMail = eMail;
	}
	
   /**
	 * @param fName the fName to set
	 */
	public void setFName(String fName) {
		this.fName = fName;
	}

	/**
	 * @param gdcNumber the gdcNumber to set
	 */
	public void setGdcNumber(String gdcNumber) {
		this.gdcNumber = gdcNumber;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	    /**
	 * @param lName the lName to set
	 */
	public void setLName(String lName) {
		this.lName = lName;
	}
	   /**
	 * @param mName the mName to set
	 */
	public void setMName(String mName) {
		this.mName = mName;
	}

	/**
	 * @param mobilePhone the mobilePhone to set
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	    /**
	 * @param userType the userType to set
	 */
	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	    /**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	    /**
	 * @return the busAddress1
	 */
	public String getBusAddress1() {
		return busAddress1;
	}


	/**
	 * @return the busAddress2
	 */
	public String getBusAddress2() {
		return busAddress2;
	}


	/**
	 * @return the busCity
	 */
	public String getBusCity() {
		return busCity;
	}


	/**
	 * @return the busPhone
	 */
	public String getBusPhone() {
		return busPhone;
	}


	/**
	 * @return the busPostCode
	 */
	public String getBusPostCode() {
		return busPostCode;
	}


	/**
	 * @return the credits
	 */
	public int getCredits() {
		return credits;
	}


	/**
	 * @return the eMail
	 */
	public String getEmail() {
		return eMail;
	}


	/**
	 * @return the fName
	 */
	public String getFName() {
		return fName;
	}


	/**
	 * @return the gdcNumber
	 */
	public String getGdcNumber() {
		return gdcNumber;
	}


	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}


	/**
	 * @return the lName
	 */
	public String getLName() {
		return lName;
	}


	/**
	 * @return the mName
	 */
	public String getMName() {
		return mName;
	}


	/**
	 * @return the mobilePhone
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}


	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @return the userType
	 */
	public UserType getUserType() {
		return userType;
	}


	/**
	 * @return the subscription
	 */
	public Subscription getSubscription() {
		return subscription;
	}


	/**
	 * @return the gdcAccount
	 */
	public GDCAccount getGdcAccount() {
		return gdcAccount;
	}



	/**
	 * Returns false unless setAutomaticDeclarations(true) has been called.
	 */
	public boolean isAutomaticDeclarations() {
		return isAutomaticDeclarations;
	}
    
}
