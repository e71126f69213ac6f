/*
 * Receives the login and pay outcomes that AbsSdkPlugin's notify methods forward.
 */
package com.obvadex.union.api;

public interface OnSdkListener {
	void onLoginSuccess(UserInfo userInfo);
	void onLoginFailed(String message);
	void onPaySuccess();
	void onPayFailed(String message);
	void onPayCancel();
}
