/*
 * Shared state and helpers for a channel plug-in. Subclasses implement application setup, login,
 * pay and exit. This base tracks created activities, forwards results to one registered
 * OnSdkListener, and offers exit and restart helpers. Login checks go through tokenVerify, which
 * takes verify_url from getSDKParams, posts the user id and extra params form-encoded, and wraps
 * the JSON reply.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.obvadex.union.api.*;

import java.io.InputStream;
import java.net.*;
import java.util.*;

import org.json.JSONObject;

/** The base of the channel plug-ins: activities, results, SDK params and login checks. */
public abstract class AbsSdkPlugin {

	protected Context mContext;
	/**
	 * Activities enter in onCreate and leave in onDestroy; finishAllActivitys finishes whatever is
	 * still listed.
	 */
	private final List<Activity> mActivities = new ArrayList<Activity>();
	/**
	 * Null until setListener is called; every notify method checks it, so results that arrive
	 * earlier are dropped.
	 */
	private OnSdkListener mListener;
	private UserInfo mCurrentUser;

	public AbsSdkPlugin(Context context) {
		mContext = context;
	}

	public abstract void onApplicationCreate(Application application);

	public abstract void login(Activity activity);

	public abstract void pay(Activity activity, PayInfo payInfo);

	public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener);

	/**
	 * An ArrayList keeps duplicates, so two onCreate calls for one activity list it twice, and one
	 * onDestroy removes only one entry.
	 */
	public void onCreate(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * These hooks do nothing by default; subclasses override the ones they need.
	 */
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		mActivities.remove(activity);
	}

	public void onEnterGame(RoleInfo roleInfo) {
	}

	public void onRoleInfoChange(RoleInfo roleInfo) {
	}

	public void setListener(OnSdkListener listener) {
		mListener = listener;
	}

	/**
	 * Reads the whole classpath resource on every call; a missing resource gives a null stream,
	 * which makes the Scanner in readAll throw a NullPointerException.
	 */
	public String getSDKParams() {
		return readAll(AbsSdkPlugin.class.getResourceAsStream("/sdk_params.json"));
	}

	/**
	 * A name-based UUID, so the same userName always yields the same key; a null userName throws.
	 */
	protected String createUniqueKey(String userName) throws Exception {
		return UUID.nameUUIDFromBytes(userName.getBytes("UTF-8")).toString();
	}

	/**
	 * Builds a form body, for example userid "a b" with params {token: "x"} gives
	 * "userid=a+b&token=x". Keys are not encoded, values pass through String.valueOf, and the
	 * Hashtable decides the order.
	 */
	protected TokenVerifyResponse tokenVerify(Activity activity, String userid, Hashtable<String, Object> params) throws Exception {
		String body = "userid=" + URLEncoder.encode(userid, "UTF-8");
		for (Map.Entry<String, Object> param : params.entrySet()) {
			body += "&" + param.getKey() + "=" + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
		}
		// getString throws a JSONException when verify_url is absent.
		URLConnection conn = new URL(new JSONObject(getSDKParams()).getString("verify_url")).openConnection();
		// Must come before getOutputStream, which otherwise throws; for HTTP it also turns the
		// request into a POST.
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the input stream completes the request; for HTTP, an error status makes
		// getInputStream throw an IOException.
		return new TokenVerifyResponse(new JSONObject(readAll(conn.getInputStream())));
	}

	protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
		return new UserInfo(resp.json.optString("userid"), resp.json.optString("username"));
	}

	protected void setCurrentUser(UserInfo userInfo) {
		mCurrentUser = userInfo;
	}

	protected void notifyLoginSuccess(UserInfo userInfo) {
		if (mListener != null) {
			mListener.onLoginSuccess(userInfo);
		}
	}

	protected void notifyLoginFailed(String message) {
		if (mListener != null) {
			mListener.onLoginFailed(message);
		}
	}

	protected void notifyPaySuccess() {
		if (mListener != null) {
			mListener.onPaySuccess();
		}
	}

	protected void notifyPayFailed(String message) {
		if (mListener != null) {
			mListener.onPayFailed(message);
		}
	}

	protected void notifyPayCancel() {
		if (mListener != null) {
			mListener.onPayCancel();
		}
	}

	/**
	 * Returns a Configuration orientation constant such as ORIENTATION_PORTRAIT or
	 * ORIENTATION_LANDSCAPE.
	 */
	protected int getOrientation() {
		return mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * Leaves the list untouched; entries go only when onDestroy is called for them.
	 */
	protected void finishAllActivitys() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
	}

	protected void killProcess() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher activity, and
	 * addFlags then throws. NEW_TASK with CLEAR_TASK starts the launcher in a fresh task. The
	 * start must precede killProcess, or it would never run.
	 */
	protected void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		killProcess();
	}

	/**
	 * The "\A" delimiter matches only the start of input, so next() returns the whole stream as
	 * one token; an empty stream throws NoSuchElementException.
	 */
	private static String readAll(InputStream in) {
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	public static class TokenVerifyResponse {
		private final JSONObject json;

		TokenVerifyResponse(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			// optBoolean gives false when "success" is missing.
			return json.optBoolean("success");
		}

		public String getRespMsg() {
			return json.optString("msg");
		}
	}
}
