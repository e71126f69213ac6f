/*
 * Immutable logged-in user; createUsdkUserInfo fills it from the verify reply's userid and
 * username, which are empty strings when absent.
 */
package com.obvadex.union.api;

public class UserInfo {
	private final String userId;
	private final String userName;

	public UserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
