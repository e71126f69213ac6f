/*
 * Adapts the Ts game SDK to the AbsSdkPlugin interface. It initializes the SDK with an appid and
 * appkey read from the plugin's SDK parameter JSON, logs in, checks the returned token through
 * tokenVerify on a background thread, and reports results through the base class notify methods.
 * Role details from onEnterGame and onRoleInfoChange are cached in fields. Each payment request
 * then carries those details along with the username and token captured at login. Lifecycle hooks
 * touch the SDK only once init has succeeded, and a relogin request from the SDK restarts the app.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.TsGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameTianShengSDKPlugin extends AbsSdkPlugin {
	
	/**
	 * Read from the SDK parameter JSON in initSDK and passed to the SDK init call.
	 */
	private String appid;
	private String appkey;
	/**
	 * Captured on SDK login success and sent with every payment, so pay depends on an earlier
	 * successful login.
	 */
	private String mUserName;
	private String mToken;
	/**
	 * isInited turns true only in onInitSuccess and gates login and the lifecycle hooks.
	 * isOnCreated tells the init callback whether init came from onCreate (no automatic login) or
	 * from login (log in right after).
	 */
	private boolean isInited;
	private boolean isOnCreated;
	
	
	public EGameTianShengSDKPlugin(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		isOnCreated = true;
		initSDK(activity);
	}

	@Override
	public void login(Activity activity) {
		// Before init succeeds, this inits first, then logs in.
		if(isInited) {
			doSDKLogin(activity);
		} else {
			// Clearing the flag makes onInitSuccess chain straight into doSDKLogin, so the
			// caller's login request still completes when the onCreate init did not succeed.
			isOnCreated = false;
			initSDK(activity);
		}
	}
	
	public void initSDK(final Activity activity) {
		try{
			// A missing appid or appkey key makes getString throw, and the catch below only prints
			// it. isInited then stays false, so a later login call runs init again.
			JSONObject sdkParams = new JSONObject(getSDKParams());
			appid = sdkParams.getString("appid");
			appkey = sdkParams.getString("appkey");

			TsGameSDKApi.getInstance().init(activity,appid,appkey, new InitCallBack() {
				@Override
				public void onInitSuccess() {
					isInited = true;
					Log.i("egsdk", "init Success");
					// The relogin handler is registered only after a successful init.
					TsGameSDKApi.getInstance().registerReLoginCallBack(reLoginCallBack);
					// Login follows init only when login() started it.
					if(!isOnCreated) {
						doSDKLogin(activity);
					}
				}

				@Override
				public void onInitFailure(String message) {
					Log.i("egsdk", "init failure");
					Log.i("egsdk", "message:" + message);
				}

				@Override
				public void onInitWarning(String warning) {
					Log.i("egsdk", "onInitWarning" + warning);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doSDKLogin(final Activity activity) {
		TsGameSDKApi.getInstance().login(activity, new LoginCallBack() {
			@Override
			public void onLoginSuccess(String username, String token, int authentication, String birthday, String pi) {
				Log.i("egsdk", "onLoginSuccess:" + username);
				mUserName = username;
				mToken = token;
				// Login is reported only after tokenVerify accepts the username and token, not on
				// the SDK callback alone.
				tokenCheck(activity, username, token);
			}

			@Override
			public void onLoginFailure(String message) {
				Log.i("egsdk", "onLoginFailure message:" + message);
				// 登录失败
				notifyLoginFailed(message);
			}

			@Override
			public void onLoginCancel() {
				// 取消登录
				notifyLoginFailed("onLoginCancel");
			}
		});
	}
	
	private void tokenCheck(final Activity activity, final String userName, final String token) {
		// Runs on a new thread, so notifyLoginSuccess or notifyLoginFailed is called from that
		// thread rather than from the SDK callback thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The user id passed to tokenVerify is derived from the username by
					// createUniqueKey.
					String userid = createUniqueKey(userName);
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("username", userName);
					params.put("token", token);
					TokenVerifyResponse resp = tokenVerify(activity, userid, params);
					// A null response, a non-success response and any exception each end in
					// notifyLoginFailed. Only a success response sets the current user.
					if(resp != null) {
						if (resp.isSuccess()) {
							UserInfo userInfo = createUsdkUserInfo(resp);
							setCurrentUser(userInfo);
							notifyLoginSuccess(userInfo);
						} else {
							notifyLoginFailed(resp.getRespMsg());
						}
					} else {
						notifyLoginFailed("登录失败.");
					}
				} catch(Exception e) {
					e.printStackTrace();
					notifyLoginFailed("登录失败.");
				}
			}
		}).start();
	}
	
	/**
	 * Defaults used by pay until a RoleInfo supplies values.
	 */
	private String serverId = "1";   // 区服ID
	private String roleLevel ="1";	//角色等级
	private String roleId = "1";
	private String roleName = "角色1";
	private String serverName = "1";
	
	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		super.onEnterGame(roleInfo);
		onSubmitGameInfo(roleInfo);
	}
	
	@Override
	public void onRoleInfoChange(RoleInfo roleInfo) {
		super.onRoleInfoChange(roleInfo);
		onSubmitGameInfo(roleInfo);
	}
	
	public void onSubmitGameInfo(RoleInfo gameInfo) {
		try {
			// Each field keeps its previous value when the incoming one is empty, so partial
			// updates don't erase data. Only the serverId read is wrapped in a try, which leaves
			// the old value if reading it throws.
			serverId = TextUtils.isEmpty(gameInfo.getServerId())?serverId:gameInfo.getServerId();
		} catch (Exception e) {
		}
		roleLevel =TextUtils.isEmpty(gameInfo.getRoleLevel())?roleLevel:gameInfo.getRoleLevel();
		roleId = TextUtils.isEmpty(gameInfo.getRoleId())?roleId:gameInfo.getRoleId();
		// Role and server names fall back to the stored name, or to the id when that is empty too.
		// For example, an empty incoming name with an empty stored name and roleId "42" gives
		// roleName "42".
		roleName = TextUtils.isEmpty(gameInfo.getRoleName())?(TextUtils.isEmpty(roleName)?roleId:roleName):gameInfo.getRoleName();
		serverName = TextUtils.isEmpty(gameInfo.getServerName())?(TextUtils.isEmpty(serverName)?serverId:serverName):gameInfo.getServerName();
	}

	@Override
	public void onApplicationCreate(Application application) {
	}

	
	@Override
	public void pay(final Activity activity, PayInfo payInfo) {
		String serverPayData = payInfo.getServerPayData();
		
		// An empty server pay data string makes pay return without starting a payment or sending
		// any pay notification.
		if(TextUtils.isEmpty(serverPayData) == false) {
			try{
				JSONObject payData=new JSONObject(serverPayData);
				String amount = payData.getString("amount");
				String productname = payData.getString("product_name");
				String outTradeNo = payData.getString("out_trade_no");
				// All four keys are required. A missing key, or an amount that Float.valueOf can't
				// parse, throws into the outer catch and is reported as a pay failure.
				String extendsinfo = payData.getString("extendsinfo");
				PayParams payParams = new PayParams();
				payParams.extendsinfo = extendsinfo;
				payParams.username = mUserName;
				payParams.token = mToken;
				int serverid = 1;
				// Plain numeric ids parse directly, so "12" gives 12 and "0" gives 0. Otherwise
				// letters are stripped: "s12" gives 12, while "abc" or "s0" fall back to 1. An id
				// that is still not numeric after stripping, such as "12-a", throws from the inner
				// catch and becomes a pay failure.
				try{
					serverid = Integer.valueOf(serverId);
				}catch (Exception e){
					// 去掉字母后再解析区服ID
					String noLetters = serverId.replaceAll("[a-zA-Z]", "");
					if(TextUtils.isEmpty(noLetters)||"0".equals(noLetters)){
						serverid = 1;
					}else{
						serverid = Integer.valueOf(noLetters);
					}
				}
				Log.i("egsdk","serverid = "+serverid);
				payParams.serverid = serverid;    // 游戏服务器ID
				payParams.amount = Float.valueOf(amount);
				payParams.role_id = roleId; //角色ID
				payParams.role_name = roleName;  // 角色名称
				payParams.product_name = productname;
				payParams.servername = serverName; // 服务器名称
				payParams.out_trade_no = outTradeNo;
				TsGameSDKApi.getInstance().pay(activity, payParams, new PayCallBack() {

					@Override
					public void onPaySuccess(String message) {
						Log.i("egsdk", "onPaySuccess message:" + message);
						notifyPaySuccess();
					}

					@Override
					public void onPayFailure(String message) {
						Log.i("egsdk", "onPayFailure message:" + message);
						notifyPayFailed(message);
					}

					@Override
					public void onPayCancel() {
						Log.i("egsdk", "onPayCancel");
						notifyPayCancel();
					}
				});

			} catch(Exception e) {
				e.printStackTrace();
				notifyPayFailed("支付失败.");
			}
		}
	}

	
	@Override
	public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener exitListener) {
		// Only onExit acts: it tells the listener, finishes all activities and kills the process.
		// onContinueGame and onCancel leave the game running.
		TsGameSDKApi.getInstance().exit(activity, getOrientation(), new ExitCallBack() {
			
			@Override
			public void onExit() {
				
				if(exitListener != null) {
					exitListener.onSdkExit();
				}
				
				finishAllActivitys();
				
				killProcess();
			}
			
			@Override
			public void onContinueGame() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		},null);
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Before init succeeds, the SDK calls are skipped in all four lifecycle hooks. Resume
		// shows the float window and records stats, stop hides the window, pause records stats and
		// destroy removes the window.
		if(isInited) {
			FloatWindowManager.getInstance(activity.getApplicationContext()).showFloat();
			TsGameSDKApi.getInstance().onStatResume(activity);
		}
	}
	
	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		if(isInited) {
			FloatWindowManager.getInstance(activity.getApplicationContext()).hideFloat();
		}
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		if(isInited) {
			TsGameSDKApi.getInstance().onStatPause(activity);
		}
	}
	
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		if(isInited) {
			FloatWindowManager.getInstance(activity.getApplicationContext()).destroyFloat();
		}
	}
	
	/**
	 * Registered in onInitSuccess. When the SDK asks for a relogin, the app is restarted through
	 * the base class restartApp with the plugin context.
	 */
	ReLoginCallBack reLoginCallBack = new ReLoginCallBack() {
		@Override
		public void onReLogin() {
			Log.i("egsdk","RELOGIN");
			restartApp(mContext);
		}
	};
}
