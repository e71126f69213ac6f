package com.zqhy.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zqhy.sdk.callback.*;
import com.zqhy.sdk.model.PayParams;

import java.util.UUID;

/** Stand-in for the Tiansheng SDK's sign-in and billing: guests only, unpaid unless a test sets paid. */
public class TsGameSDKApi {
	private static final TsGameSDKApi INSTANCE = new TsGameSDKApi();
	public ReLoginCallBack reLoginCallBack;
	public PayParams lastPayParams;
	public boolean paid;

	public static TsGameSDKApi getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appid, String appkey, InitCallBack callBack) {
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
			callBack.onInitFailure("appid and appkey are required");
		} else {
			callBack.onInitSuccess();
		}
	}

	public void registerReLoginCallBack(ReLoginCallBack callBack) {
		reLoginCallBack = callBack;
	}

	public void login(Activity activity, LoginCallBack callBack) {
		callBack.onLoginSuccess("guest", UUID.randomUUID().toString(), 0, "", "");
	}

	public void pay(Activity activity, PayParams payParams, PayCallBack callBack) {
		lastPayParams = payParams;
		if (paid) {
			callBack.onPaySuccess(payParams.out_trade_no);
		} else {
			callBack.onPayFailure("unpaid");
		}
	}

	public void exit(Activity activity, int orientation, ExitCallBack callBack, Object extra) {
		callBack.onExit();
	}

	public void onStatResume(Activity activity) {
		Log.i("TsGameSDKApi", "stat resume");
	}

	public void onStatPause(Activity activity) {
		Log.i("TsGameSDKApi", "stat pause");
	}
}
