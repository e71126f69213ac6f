package com.zqhy.sdk.callback;

/** Stand-in for the Tiansheng SDK's pay callback. */
public interface PayCallBack {
	void onPaySuccess(String message);
	void onPayFailure(String message);
	void onPayCancel();
}
