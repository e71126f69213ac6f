package com.zqhy.sdk.callback;

/** Stand-in for the Tiansheng SDK's init callback. */
public interface InitCallBack {
	void onInitSuccess();
	void onInitFailure(String message);
	void onInitWarning(String warning);
}
