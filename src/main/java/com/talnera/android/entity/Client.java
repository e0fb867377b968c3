/*
 * Holds one client's uid, user name and the access and session tokens that LoginActivity fills
 * from each entry of a manager's client list; plain getters and setters with no checks.
 */
package com.talnera.android.entity;

/**
 * A client of an account manager, with the tokens that act for it.
 */
public class Client extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the entry's "uid" field; the other three come from "userName", "accessToken" and
	 * "sessionToken".
	 */
	private String uid;
	private String userName;
	private String accessToken;
	private String sessionToken;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
}
