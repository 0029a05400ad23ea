/*
 * Implements the HttpClient Cookie interface over plain fields filled one setter at a time.
 * Comment, comment URL, domain and path pass through emptyToNull on the way out, while name and
 * value come back exactly as set. Persistence and expiry both depend on the expiry date alone.
 */
package com.caldavik.network.api;

import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * A cookie rebuilt from PreferenceCookieStore's saved JSON. Empty domain and path strings stand
 * for none, so a restored cookie is sent again like the one the server set.
 */
public class PersistableCookie implements Cookie {

	private String name;
	private String value;
	private String comment;
	private String commentURL;
	private String domain;
	private String path;
	private Date expiryDate;
	private int version;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCommentURL(String commentURL) {
		this.commentURL = commentURL;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getComment() {
		return emptyToNull(comment);
	}

	@Override
	public String getCommentURL() {
		return emptyToNull(commentURL);
	}

	@Override
	public Date getExpiryDate() {
		return expiryDate;
	}

	@Override
	public boolean isPersistent() {
		// No expiry date makes it a session cookie.
		return expiryDate != null;
	}

	@Override
	public String getDomain() {
		return emptyToNull(domain);
	}

	@Override
	public String getPath() {
		return emptyToNull(path);
	}

	@Override
	public int[] getPorts() {
		// null means the cookie names no ports, so it is not limited to particular ports.
		return null;
	}

	@Override
	public boolean isSecure() {
		// Always false, so the cookie is not restricted to secure connections.
		return false;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public boolean isExpired(Date date) {
		// Expired once the expiry time is at or before the given time: with expiry at 1000 ms, a
		// check at 1000 ms says expired and one at 999 ms does not. With no expiry date it never
		// expires.
		return expiryDate != null && expiryDate.getTime() <= date.getTime();
	}

	private static String emptyToNull(String s) {
		// Only null and the empty string become null; a string of spaces is kept.
		return s == null || s.length() == 0 ? null : s;
	}
}
