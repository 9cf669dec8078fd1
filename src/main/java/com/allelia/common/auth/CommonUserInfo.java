/*
 * Immutable record of one user: sign-in name, password, display name and locale, all final and set
 * only by the constructor.
 */
package com.allelia.common.auth;

/**
 * The WF user restored from preferences at start.
 */
public class CommonUserInfo {
	public final String userName;
	public final String password;
	public final String displayName;
	public final String locale;

	public CommonUserInfo(String userName, String password, String displayName, String locale) {
		this.userName = userName;
		this.password = password;
		this.displayName = displayName;
		this.locale = locale;
	}
}
