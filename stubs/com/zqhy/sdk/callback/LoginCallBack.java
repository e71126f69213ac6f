package com.zqhy.sdk.callback;

/** Stand-in for the Tiansheng SDK's login callback. */
public interface LoginCallBack {
	void onLoginSuccess(String username, String token, int authentication, String birthday, String pi);
	void onLoginFailure(String message);
	void onLoginCancel();
}
