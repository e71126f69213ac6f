/*
 * Robolectric tests drive EGameTianShengSDKPlugin against the TsGameSDKApi and FloatWindowManager
 * singletons and a local VerifyServer. Every listener callback is recorded as a string in a queue,
 * so each test can check both text and order. The singletons keep their fields across tests, which
 * is why resetStandIns clears the flags tests set.
 */
package com.obvadex.union.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Process;

import com.obvadex.union.api.*;
import com.obvadex.union.server.VerifyServer;
import com.sun.net.httpserver.HttpServer;
import com.zqhy.sdk.platform.TsGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EGameTianShengSDKPluginTest {
	/**
	 * Pay JSON whose amount '6' the test expects to reach PayParams.amount as 6f, with
	 * out_trade_no 'o-1' copied through.
	 */
	private static final String ORDER = "{amount:'6',product_name:'Gems',out_trade_no:'o-1',extendsinfo:''}";

	/**
	 * Login tests poll with a timeout to wait for results; pay tests compare the whole queue
	 * through toString.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final TsGameSDKApi api = TsGameSDKApi.getInstance();
	private final FloatWindowManager floatWindow = FloatWindowManager.getInstance(null);
	private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
	/**
	 * Not final because initNeedsAppidAndAppkey swaps in a plug-in with overridden params.
	 */
	private EGameTianShengSDKPlugin plugin = new EGameTianShengSDKPlugin(activity);
	/**
	 * The overriding getSDKParams reads this field on each call, so changing it mid-test changes
	 * what the next call sees.
	 */
	private String sdkParams = "{appkey: 'k'}";

	@Before
	public void setUp() {
		plugin.setListener(new OnSdkListener() {
			public void onLoginSuccess(UserInfo userInfo) { results.add("login " + userInfo.getUserName()); }
			public void onLoginFailed(String message) { results.add("login failed " + message); }
			public void onPaySuccess() { results.add("paid"); }
			public void onPayFailed(String message) { results.add("pay failed " + message); }
			public void onPayCancel() { results.add("pay cancel"); }
		});
	}

	@After
	public void resetStandIns() {
		api.paid = false;
		floatWindow.showing = false;
	}

	@Test
	public void initNeedsAppidAndAppkey() throws Exception {
		plugin.onCreate(activity);
		// The default plug-in's onCreate is expected to register its own reLoginCallBack with the
		// api.
		assertSame(plugin.reLoginCallBack, api.reLoginCallBack);
		// Cleared so that the assertNull below passes only if the new plug-in registers nothing.
		api.reLoginCallBack = null;
		plugin = new EGameTianShengSDKPlugin(activity) {
			@Override
			public String getSDKParams() {
				return sdkParams;
			}
		};
		// Re-attaches the recording listener, because the new plug-in starts without one.
		setUp();
		plugin.onCreate(activity);
		plugin.onResume(activity);
		// These params lack appid, and the test expects init to fail: no relogin callback is
		// registered and resume shows no float window.
		assertNull(api.reLoginCallBack);
		assertFalse(floatWindow.showing);
		// Even with appid added, these params still have no verify_url, and the login is expected
		// to end in the plug-in's fixed failure message.
		sdkParams = "{appid: 'a', appkey: 'k'}";
		plugin.login(activity);
		assertEquals("login failed 登录失败.", results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void loginInitsFirstThenIsVerifiedByTheUnionServer() throws Exception {
		HttpServer server = VerifyServer.start(18080); // verify_url's port in sdk_params.json
		// TsGameSDKApi.login always answers "guest" with a random token, and VerifyServer accepts
		// both as non-empty, so the listener gets "login guest" without any prior onCreate.
		plugin.login(activity);
		assertEquals("login guest", results.poll(10, TimeUnit.SECONDS));
		server.stop(0);
		// With the server stopped, the verify request cannot connect, and the fixed failure
		// message is expected.
		plugin.login(activity);
		assertEquals("login failed 登录失败.", results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void reportedRoleIsSentWithPay() {
		plugin.onEnterGame(new RoleInfo("s12", "Twelve", "r7", "Hero", "30"));
		// A change with a null serverId and empty names must not overwrite the earlier values, so
		// pay still carries Twelve and Hero, and "s12" is expected as the int 12.
		plugin.onRoleInfoChange(new RoleInfo(null, "", "r7", "", "31"));
		plugin.pay(activity, new PayInfo(ORDER));
		assertEquals(12, api.lastPayParams.serverid);
		assertEquals("Twelve", api.lastPayParams.servername);
		assertEquals("Hero", api.lastPayParams.role_name);
	}

	@Test
	public void payReportsTheSdkAnswer() {
		plugin.pay(activity, new PayInfo(ORDER));
		api.paid = true;
		// The first pay passes the SDK's "unpaid" message through; after paid is set, the second
		// reports "paid".
		plugin.pay(activity, new PayInfo(ORDER));
		assertEquals("[pay failed unpaid, paid]", results.toString());
		assertEquals(6f, api.lastPayParams.amount, 0f);
		assertEquals("o-1", api.lastPayParams.out_trade_no);
	}

	@Test
	public void badPayDataFailsAndEmptyPayDataDoesNothing() {
		plugin.pay(activity, new PayInfo("{amount: '6'}"));
		plugin.onEnterGame(new RoleInfo("12-", "", "", "", ""));
		plugin.pay(activity, new PayInfo(ORDER));
		// Only two failures are expected: the order without fields, and ORDER after serverId
		// "12-". No "unpaid" appears, so the second failure comes before the SDK's pay; the empty
		// string adds nothing.
		plugin.pay(activity, new PayInfo(""));
		assertEquals("[pay failed 支付失败., pay failed 支付失败.]", results.toString());
	}

	@Test
	public void exitTellsTheGameThenFinishesActivitiesAndKillsTheProcess() {
		plugin.onCreate(activity);
		plugin.exit(activity, null, new OnExitListener() {
			public void onSdkExit() {
				// Requires onSdkExit to run before the plug-in finishes its activities.
				assertFalse(activity.isFinishing());
				results.add("exit");
			}
		});
		assertEquals("[exit]", results.toString());
		// After exit returns, the listed activity is finishing and the process is marked as
		// killed.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifecycleDrivesTheFloatWindowAfterInit() {
		plugin.onCreate(activity);
		plugin.onResume(activity);
		assertTrue(floatWindow.showing);
		plugin.onStop(activity);
		assertFalse(floatWindow.showing);
		plugin.onResume(activity);
		plugin.onDestroy(activity);
		// onDestroy is expected to remove the float window even right after a resume has shown it.
		assertFalse(floatWindow.showing);
	}

	@Test
	public void reloginRestartsTheLaunchActivityInANewTask() {
		ComponentName launcher = new ComponentName(activity, Activity.class);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		// Registers a launcher activity so getLaunchIntentForPackage can resolve one; without it
		// restartApp would get null.
		packageManager.addActivityIfNotPresent(launcher);
		packageManager.addIntentFilterForActivity(launcher, filter);
		plugin.onCreate(activity);
		// Triggers the callback the plug-in registered in onCreate, as an account switch would.
		api.reLoginCallBack.onReLogin();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(launcher, started.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
