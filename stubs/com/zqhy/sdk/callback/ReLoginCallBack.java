package com.zqhy.sdk.callback;

/** Stand-in for the Tiansheng SDK's callback for a player who switches account. */
public interface ReLoginCallBack {
	void onReLogin();
}
