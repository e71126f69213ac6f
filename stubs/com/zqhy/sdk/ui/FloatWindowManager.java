package com.zqhy.sdk.ui;

import android.content.Context;

/** Stand-in for the Tiansheng SDK's float window, kept as whether it shows. */
public class FloatWindowManager {
	private static final FloatWindowManager INSTANCE = new FloatWindowManager();
	public boolean showing;

	public static FloatWindowManager getInstance(Context context) {
		return INSTANCE;
	}

	public void showFloat() {
		showing = true;
	}

	public void hideFloat() {
		showing = false;
	}

	public void destroyFloat() {
		showing = false;
	}
}
