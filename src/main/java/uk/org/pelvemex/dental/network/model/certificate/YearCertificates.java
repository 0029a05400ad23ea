/*
 * Parse result that groups a link with a growing list of certificates.
 */
package uk.org.pelvemex.dental.network.model.certificate;

import com.caldavik.network.api.ParseResult;

import java.util.ArrayList;

public class YearCertificates implements ParseResult {

    private String link;
	private ArrayList<BaseCertificate> certificates;

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

	public ArrayList<BaseCertificate> getCertificates() {
		return certificates;
	}

	/**
	 * Works on any instance because the constructor always creates the list.
	 */
	public void addCertificate(BaseCertificate certificate) {
		certificates.add(certificate);
	}
	
	/**
	 * Creates the list here so that getCertificates never returns null and adds start from empty.
	 */
	public YearCertificates(){
		certificates = new ArrayList<BaseCertificate>();
	}
	

	@Override
	public Object getValue() {
        return this;
    }
}
