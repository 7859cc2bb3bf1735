package com.solsavio.mobile;

import android.app.*;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.solsavio.TestSupport;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.dialog.GrLoginDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.statistics.util.Util;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.gamesdk.widget.view.GrInnerUpmpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;

import stubs.SdkServer;
import stubs.UnionPayPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's jobs through its JS bridge, GrAPI and GrConnectSDK, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String BG = "file:///android_asset/background.html", EXIT = "退出确认",
			RELOGIN = "登录失败,请点击屏幕,重新登录";
	private SdkServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		GrBaseInfo.gSessionObj = null;
		GrInnerUpmpView.isClick = false;
		Log.setLogOutput(new PrintStream(log, true, "UTF-8"));
		// Util's last click time is static and outlives a test, while Robolectric's clock starts again each test
		ReflectionHelpers.setStaticField(Util.class, "lastClickTime", -800L);
	}

	@After
	public void tearDown() {
		Log.setLogOutput(null);
		UnionPayPlugin.setPaid(false);
	}

	@Test
	public void startInitsChecksVersionAndShowsLogin() throws Exception {
		start();
		assertTrue(log.toString().contains("init success") && log.toString().contains("init userPlugin success"));
		assertEquals(1, server.activations.size());
		assertEquals(View.GONE, activity.findViewById(R.id.gr_h5_reg_req_code_gif_view).getVisibility());
	}

	@Test
	public void updateOfferedOpensDownloadThenLogin() throws Exception {
		server.latestVersion = "1.4.0";
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gr_h5_reg_req_code_gif_view).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("sdk-1.4.0.apk"));
		TestSupport.waitFor(() -> loginDialog() != null);
		assertEquals(View.GONE, activity.findViewById(R.id.gr_h5_reg_req_code_gif_view).getVisibility());
	}

	@Test
	public void loginLoadsLoginPageWithToken() throws Exception {
		start();
		register("player1");
		String uid = GrBaseInfo.gSessionObj.getUid(), sid = GrBaseInfo.gSessionObj.getSessionId();
		assertEquals("https://apisdk.h5-platform.example/h5/login_skip.php?uid=" + uid + "&uname=player1&appid=1001&sessionid="
				+ sid + "&logotype=5", url());
		assertTrue(ImageUtils.getStringKeyForBoolValue(activity, "solsavio_login"));
	}

	@Test
	public void sessionTheServerDroppedIsClearedAndLoginShown() throws Exception {
		start();
		register("player1");
		server.dropSessions();
		start(); // the app starts again with the saved session
		TestSupport.waitFor(() -> RELOGIN.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> loginDialog() != null);
		assertNull(GrBaseInfo.gSessionObj);
		assertEquals("", ImageUtils.getStringKeyForValue(activity, "solsavio_session_id"));
		assertFalse(ImageUtils.getStringKeyForBoolValue(activity, "solsavio_login"));
		assertEquals(BG, url());
		login("player1");
		assertEquals(GrBaseInfo.gSessionObj.getSessionId(), ImageUtils.getStringKeyForValue(activity, "solsavio_session_id"));
	}

	@Test
	public void logoutFromJsAndFromPersonalCentre() throws Exception {
		start();
		register("player1");
		String uid = GrBaseInfo.gSessionObj.getUid(), sid = GrBaseInfo.gSessionObj.getSessionId();
		js().grLogout();
		TestSupport.waitFor(() -> loginDialog() != null);
		assertEquals(BG, url());
		assertFalse(ImageUtils.getStringKeyForBoolValue(activity, "solsavio_login"));
		assertEquals(5, SystemService.getInstance().verify(uid, sid).optInt("ret"));

		login("player1");
		activity.findViewById(R.id.solsavio_float_btn).performClick();
		TestSupport.waitFor(() -> fragment("solsavio_home") != null);
		fragment("solsavio_home").getView().findViewById(R.id.solsavio_home_logout_btn).performClick();
		TestSupport.waitFor(() -> loginDialog() != null && BG.equals(url()));
		assertFalse(ImageUtils.getStringKeyForBoolValue(activity, "solsavio_login"));
		assertNull(activity.findViewById(R.id.solsavio_float_btn));
	}

	@Test
	public void payFromJsShowsChooserAndBadNumbersAreIgnored() throws Exception {
		start();
		register("player1");
		pay("x");
		TestSupport.waitFor(() -> true);
		assertNull(fragment("solsavio_pay"));
		pay("100");
		TestSupport.waitFor(() -> fragment("solsavio_pay") != null);
		TextView amount = fragment("solsavio_pay").getView().findViewById(R.id.solsavio_pay_amount);
		assertEquals("充值100游戏币，需支付10元", amount.getText().toString());
	}

	@Test
	public void playerInfoRefreshesContact() throws Exception {
		start();
		register("player1");
		js().playerInfo("r1", "Hero", "s1", "Server1");
		TestSupport.waitFor(() -> ImageUtils.getStringKeyForIntValue(activity, "solsavio_kfaddress_state") == 2);
		assertTrue(ImageUtils.getStringKeyForValue(activity, "solsavio_kfqqaddress_url").endsWith("role=Hero"));
		assertTrue(ImageUtils.getStringKeyForValue(activity, "solsavio_kfaddress_url").endsWith("account=player1&server=Server1"));
	}

	@Test
	public void submitExtendDataReachesServerWithSessionUid() throws Exception {
		start();
		register("player1");
		js().submitExtendData("2", "s1", "Server1", "Hero", "10", "r1", "500", "1700000000", "g1", "Guild", "3",
				"Boss", "900", "1", "Mage", "m", "2", "Elder", "5", "7", "Chief");
		TestSupport.waitFor(() -> server.reports.size() == 1);
		Map<String, String> r = server.reports.get(0);
		assertEquals(GrBaseInfo.gSessionObj.getUid(), r.get("uid"));
		assertEquals("[2, s1, Server1, r1, Hero, 10, 500, 1001]", Arrays.asList(r.get("datatype"), r.get("serverid"),
				r.get("servername"), r.get("roleid"), r.get("rolename"), r.get("rolelevel"), r.get("moneynum"), r.get("appid")).toString());
	}

	@Test
	public void backKeyShowsExitDialogWhoseConfirmReachesOnExit() throws Exception {
		start();
		back();
		fragment(EXIT).getView().findViewById(R.id.solsavio_exit_cancel_btn).performClick();
		TestSupport.waitFor(() -> fragment(EXIT) == null);
		final boolean[] exited = {false};
		// a recording callback in place of MainActivity's, whose onExit calls System.exit
		GrConnectSDK.getInstance().init(activity, new GrConnectSDK.GrSDKCallBack() {
			public void onLoginResult(GRToken token) { }
			public void onLogoutResult(int resultCode) { }
			public void onInitResult(int resultCode) { }
			public void onInitUserPluginResult(int resultCode) { }
			public void onExit() { exited[0] = true; }
		});
		back();
		fragment(EXIT).getView().findViewById(R.id.solsavio_exit_confirm_btn).performClick();
		assertTrue(exited[0]);
	}

	@Test
	public void unionPayAnswerReachesPayListener() throws Exception {
		start();
		register("player1");
		pay("100");
		TestSupport.waitFor(() -> fragment("solsavio_pay") != null);
		View chooser = fragment("solsavio_pay").getView();
		chooser.findViewById(R.id.solsavio_pay_kind_upmp).performClick();
		chooser.findViewById(R.id.solsavio_upmp_pay_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		UnionPayPlugin.setPaid(true);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, UnionPayPlugin.answer(started.intent));
		TestSupport.waitFor(() -> log.toString().contains("pay result: 0"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keyboardReloadsBackgroundAndResizesLoginPage() throws Exception {
		start();
		WebView web = activity.findViewById(R.id.webview);
		View content = activity.findViewById(android.R.id.content);
		int height = ShadowDisplay.getDefaultDisplay().getHeight();
		keyboard(content, height / 2);
		assertEquals(0, shadowOf(web).getReloadInvocations());
		keyboard(content, height);
		assertEquals(1, shadowOf(web).getReloadInvocations());

		register("player1");
		View page = (View) web.getParent();
		keyboard(content, height / 2);
		assertEquals(height / 2, page.getLayoutParams().height);
		keyboard(content, height);
		assertEquals(-1, page.getLayoutParams().height);
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void lifecycleReachesFloatButton() throws Exception {
		start();
		register("player1");
		View floatBtn = activity.findViewById(R.id.solsavio_float_btn);
		controller.pause();
		TestSupport.waitFor(() -> floatBtn.getVisibility() == View.GONE);
		controller.resume();
		TestSupport.waitFor(() -> floatBtn.getVisibility() == View.VISIBLE);
		controller.pause().stop().destroy();
		assertNull(floatBtn.getParent());
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		TestSupport.waitFor(() -> loginDialog() != null || RELOGIN.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers through the login dialog's register link; registering logs in. */
	private void register(String account) throws Exception {
		loginDialog().findViewById(R.id.solsavio_login_register).performClick();
		Dialog reg = ShadowDialog.getLatestDialog();
		fill(reg, R.id.solsavio_register_account, account, R.id.solsavio_register_password);
		reg.findViewById(R.id.solsavio_register_btn).performClick();
		loggedIn();
	}

	private void login(String account) throws Exception {
		Dialog login = loginDialog();
		fill(login, R.id.solsavio_login_account, account, R.id.solsavio_login_password);
		login.findViewById(R.id.solsavio_login_btn).performClick();
		loggedIn();
	}

	private void loggedIn() throws Exception {
		TestSupport.waitFor(() -> url().contains("login_skip"));
		SystemClock.sleep(1000); // the player plays a while: the next SDK call is no double click
	}

	private void pay(String coins) {
		js().pay("1", coins, "ext", "10", "p1", "Gems", "100 gems", "r1", "10", "Hero", "s1", "Server1", "0");
	}

	private void back() throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor(() -> fragment(EXIT) != null && ((DialogFragment) fragment(EXIT)).getDialog().isShowing());
	}

	/** The visible frame (Robolectric: the display) shrinks or grows, then a layout pass. */
	private void keyboard(View content, int visibleHeight) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	private static void fill(Dialog d, int accountId, String account, int passwordId) {
		((EditText) d.findViewById(accountId)).setText(account);
		((EditText) d.findViewById(passwordId)).setText("pw123");
	}

	private static Dialog loginDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof GrLoginDialog && d.isShowing() ? d : null;
	}

	private Fragment fragment(String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	private String url() {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private MainActivity.WebViewJsInterface js() {
		return (MainActivity.WebViewJsInterface) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("AndroidCallBack");
	}
}
