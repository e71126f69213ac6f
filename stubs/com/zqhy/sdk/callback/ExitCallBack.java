package com.zqhy.sdk.callback;

/** Stand-in for the Tiansheng SDK's exit callback. */
public interface ExitCallBack {
	void onExit();
	void onContinueGame();
	void onCancel();
}
