/*
 * Drives the account screens of the shared GrPlatform instance end to end under Robolectric. Each
 * test calls a public SDK entry point, waits for the dialog that holds a given view id, types into
 * its fields and clicks its buttons. It then checks the listener codes, the toasts, the SDK's
 * getters and what SystemService reports back from the server that TestSupport.server() returns.
 * The instance and static state outlive a test, so setUp logs out and clears the register and
 * set-password controls and the register listener first. The private helpers find dialogs in
 * ShadowDialog's shown list, newest first, and read a toast by comparing ShadowToast's count
 * before and after a click.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.TestSupport;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.dialog.GrRegisterDialog;
import com.solsavio.gamesdk.dialog.GrSetPwdDialog;
import com.solsavio.gamesdk.fragmentdialog.GrExitDiglogFragment;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.statistics.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.SdkServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account screens driven through GrPlatform with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Obtained from sharedInstance(); setUp treats its state as carried over from earlier tests,
	 * which is why it logs out before anything else.
	 */
	private final GrPlatform sdk = GrPlatform.sharedInstance();
	private SdkServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The test sets this server's fields (notice) to shape its replies and reads others
		// (codes) to see what it sent.
		server = TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test builds a new activity and starts the SDK on it before any other SDK call.
		sdk.grInitSDK(activity);
		sdk.grLogout(activity, null); // statics from an earlier test: no session, no float button
		// Drops the dialogs that the register and set-password controls hold from earlier tests.
		GrRegisterControl.clearAllDialog();
		GrSetPwdControl.clearAllDialog();
		// Without this, a register listener set by an earlier test would still be called when this
		// test registers.
		sdk.grSetRegisterListener(null);
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void loginShowsNoticeThenLogsInThroughTheDialog() throws Exception {
		// Registers straight through SystemService, not through a dialog, so the account exists
		// before grLogin and its uid can be compared with grGetUid later.
		String uid = SystemService.getInstance().register("alice", "pw1").getString("uid");
		// With a non-empty notice, the login path shows the notice dialog first; the assertNull
		// below proves the login dialog waits until the notice is closed.
		server.notice = "停服维护";
		// One-element array so the lambda can write the listener's code; -1 means not yet called,
		// and 0 is the success code the waits look for.
		int[] code = {-1};
		login(c -> code[0] = c);
		Dialog notice = waitShown(R.id.solsavio_notice_content);
		assertEquals("停服维护", text(notice, R.id.solsavio_notice_content));
		assertNull(shown(R.id.solsavio_login_btn));
		click(notice, R.id.solsavio_notice_close_btn);

		Dialog login = waitShown(R.id.solsavio_login_btn);
		type(login, R.id.solsavio_login_account, "alice");
		type(login, R.id.solsavio_login_password, "pw1");
		click(login, R.id.solsavio_login_btn);
		TestSupport.waitFor(() -> code[0] == 0);
		assertFalse(login.isShowing());
		assertTrue(sdk.grIsLogined(activity));
		assertEquals("alice", sdk.grGetAccount(activity));
		assertEquals("alice", sdk.grGetAccountName(activity));
		assertEquals(uid, sdk.grGetUid());
		// verify answers ret 1 for the uid and session id the SDK now holds;
		// logoutEndsTheSessionEverywhere expects 5 for the same pair once the session is dropped.
		assertEquals(1, SystemService.getInstance().verify(uid, sdk.grGetSessionId(activity)).optInt("ret"));
		// The float button is added to the activity's own view tree on login, so findViewById on
		// the activity finds it.
		assertNotNull(activity.findViewById(R.id.solsavio_float_btn));
	}

	@Test
	public void loginDialogRefusesEmptyFieldsAndWrongPassword() throws Exception {
		SystemService.getInstance().register("alice", "pw1");
		int[] code = {-1};
		login(c -> code[0] = c);
		Dialog login = waitShown(R.id.solsavio_login_btn); // no notice text: login at once
		// With both fields empty the empty-account toast comes; with only the account filled, the
		// empty-password toast follows.
		assertEquals("账号不能为空", toastAfterClick(login, R.id.solsavio_login_btn));
		type(login, R.id.solsavio_login_account, "alice");
		assertEquals("密码不能为空", toastAfterClick(login, R.id.solsavio_login_btn));
		// No CustProgressDialog among all dialogs shown so far in this test means neither
		// empty-field click started a request.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("no request for empty fields", d instanceof CustProgressDialog);
		}
		type(login, R.id.solsavio_login_password, "wrong");
		// A wrong password does reach the server; the failure toast leaves the dialog up and the
		// listener still at -1.
		assertEquals("账号或密码错误", toastAfterClick(login, R.id.solsavio_login_btn));
		assertTrue(login.isShowing());
		assertFalse(sdk.grIsLogined(activity));
		assertEquals(-1, code[0]);
	}

	@Test
	public void autoLoginRestoresTheSavedSessionUnlessTurnedOff() throws Exception {
		SystemService.getInstance().register("alice", "pw1");
		loginWithDialog("alice", "pw1");
		String sessionId = sdk.grGetSessionId(activity);
		// Login through the dialog has left auto-login on, which the rest of this test relies on.
		assertTrue(sdk.grIsAutoLogin(activity));

		GrBaseInfo.gSessionObj = null; // as after a restart: only the saved session is left
		// The equal count after the next grLogin proves the saved session was restored without any
		// new dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		int[] code = {-1};
		login(c -> code[0] = c);
		TestSupport.waitFor(() -> code[0] == 0);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("alice", sdk.grGetAccount(activity));
		// The same session id as before shows the saved session was reused rather than a new one
		// made by a fresh login.
		assertEquals(sessionId, sdk.grGetSessionId(activity));

		// With auto-login off, clearing gSessionObj again leaves the saved session unused: grLogin
		// shows the login dialog and the listener stays at -1.
		sdk.setAutoLogin(activity, false);
		assertFalse(sdk.grIsAutoLogin(activity));
		GrBaseInfo.gSessionObj = null;
		code[0] = -1;
		login(c -> code[0] = c);
		waitShown(R.id.solsavio_login_btn);
		assertEquals(-1, code[0]);
		assertFalse(sdk.grIsLogined(activity));
	}

	@Test
	public void registerRefusesATakenAccountThenLogsIn() throws Exception {
		SystemService.getInstance().register("alice", "pw1");
		int[] reg = {-1};
		// The register listener receives 0 on success; -1 is this test's not-yet-called value.
		sdk.grSetRegisterListener(c -> reg[0] = c);
		sdk.grRegister(activity);
		Dialog d = waitShown(R.id.solsavio_register_btn);
		assertTrue(d instanceof GrRegisterDialog);
		type(d, R.id.solsavio_register_account, "alice");
		type(d, R.id.solsavio_register_password, "pw2");
		// The taken account is refused with the account-exists toast and the dialog stays up, so
		// the fields can be retyped.
		assertEquals("账号已存在", toastAfterClick(d, R.id.solsavio_register_btn));
		assertFalse(sdk.grIsLogined(activity));
		assertEquals(-1, reg[0]);

		// Only the account changes; the password field still holds pw2, which is why the server
		// login of bob with pw2 at the end succeeds.
		type(d, R.id.solsavio_register_account, "bob");
		click(d, R.id.solsavio_register_btn);
		TestSupport.waitFor(() -> reg[0] == 0);
		assertFalse(d.isShowing());
		assertEquals("bob", sdk.grGetAccount(activity));
		assertNotNull(activity.findViewById(R.id.solsavio_float_btn));
		assertEquals(1, SystemService.getInstance().login("bob", "pw2").optInt("ret"));
	}

	@Test
	public void registerLinkOfTheLoginDialogAnswersTheWaitingLogin() throws Exception {
		int[] code = {-1};
		login(c -> code[0] = c);
		Dialog login = waitShown(R.id.solsavio_login_btn);
		// Registering from the login dialog's link answers the listener passed to grLogin with 0
		// and closes the login dialog, with no register listener set.
		click(login, R.id.solsavio_login_register);
		Dialog d = waitShown(R.id.solsavio_register_btn);
		type(d, R.id.solsavio_register_account, "carol");
		type(d, R.id.solsavio_register_password, "pw3");
		click(d, R.id.solsavio_register_btn);
		TestSupport.waitFor(() -> code[0] == 0);
		assertFalse(login.isShowing());
		assertEquals("carol", sdk.grGetAccount(activity));
	}

	@Test
	public void forgetPasswordResetsItWithTheSmsCode() throws Exception {
		SystemService.getInstance().register("alice", "old");
		int[] code = {-1};
		login(c -> code[0] = c);
		Dialog login = waitShown(R.id.solsavio_login_btn);
		type(login, R.id.solsavio_login_account, "alice");
		type(login, R.id.solsavio_login_password, "old");
		// The fields are filled first so the check below can see that the set-password dialog
		// takes its account from the login dialog.
		click(login, R.id.solsavio_login_forget_pwd);
		Dialog d = waitShown(R.id.solsavio_setpwd_confirm_btn);
		assertEquals("alice", text(d, R.id.solsavio_setpwd_account));
		type(d, R.id.solsavio_setpwd_phone, "13800001111");
		assertEquals("验证码已发送", toastAfterClick(d, R.id.solsavio_setpwd_get_code_btn));
		// server.codes maps a phone number to the code it sent, letting the test enter the right
		// one.
		String sms = server.codes.get("13800001111");

		// Picks a code that differs from the sent one: a sent 000000 gives 111111, and any other
		// sent code gives 000000.
		type(d, R.id.solsavio_setpwd_code, sms.equals("000000") ? "111111" : "000000");
		type(d, R.id.solsavio_setpwd_password, "new");
		assertEquals("验证码错误", toastAfterClick(d, R.id.solsavio_setpwd_confirm_btn));
		assertTrue(d.isShowing());

		type(d, R.id.solsavio_setpwd_code, sms);
		click(d, R.id.solsavio_setpwd_confirm_btn);
		// On success the set-password dialog closes while the login dialog stays shown beneath it.
		TestSupport.waitFor(() -> !d.isShowing());
		// the login dialog's OnChangePwdUsePhoneListener: account kept, old password cleared
		assertEquals("alice", text(login, R.id.solsavio_login_account));
		assertEquals("", text(login, R.id.solsavio_login_password));
		type(login, R.id.solsavio_login_password, "old");
		// The old password now fails, showing the server really changed it.
		assertEquals("账号或密码错误", toastAfterClick(login, R.id.solsavio_login_btn));
		type(login, R.id.solsavio_login_password, "new");
		click(login, R.id.solsavio_login_btn);
		TestSupport.waitFor(() -> code[0] == 0);

		// Once logged in, grEnterForgetPwdCenter opens a GrSetPwdDialog directly, filled with the
		// logged-in account.
		sdk.grEnterForgetPwdCenter(activity);
		Dialog center = waitShown(R.id.solsavio_setpwd_confirm_btn);
		assertTrue(center instanceof GrSetPwdDialog);
		assertEquals("alice", text(center, R.id.solsavio_setpwd_account));
	}

	@Test
	public void logoutEndsTheSessionEverywhere() throws Exception {
		SystemService.getInstance().register("alice", "pw1");
		loginWithDialog("alice", "pw1");
		String uid = sdk.grGetUid(), sessionId = sdk.grGetSessionId(activity);
		int[] out = {0};
		sdk.grLogout(activity, c -> out[0] = c);
		// The logout listener is expected to give -81; the state checks below run only after it
		// has.
		TestSupport.waitFor(() -> out[0] == -81);
		assertFalse(sdk.grIsLogined(activity));
		// The account reads as an empty string, not null, after logout.
		assertEquals("", sdk.grGetAccount(activity));
		assertNull(activity.findViewById(R.id.solsavio_float_btn));
		// verify now answers 5 for the old uid and session id, where it answered 1 while logged
		// in.
		assertEquals(5, SystemService.getInstance().verify(uid, sessionId).optInt("ret"));
		login(null); // no saved session left to restore
		waitShown(R.id.solsavio_login_btn);
		assertFalse(sdk.grIsLogined(activity));
	}

	@Test
	public void exitAsksToConfirm() throws Exception {
		boolean[] exited = {false};
		// Cancel dismisses the fragment without calling the listener, so the second showExit call
		// shows a fresh one.
		DialogFragment f = showExit(() -> exited[0] = true);
		f.getView().findViewById(R.id.solsavio_exit_cancel_btn).performClick();
		// Runs the main looper so the dismissal is committed before the fragment lookup.
		idle();
		assertFalse(exited[0]);
		assertNull(activity.getFragmentManager().findFragmentByTag("退出确认"));

		f = showExit(() -> exited[0] = true);
		f.getView().findViewById(R.id.solsavio_exit_confirm_btn).performClick();
		// No idle before this assert: the listener has already run by the time performClick
		// returns.
		assertTrue(exited[0]);
	}

	@Test
	public void forumAndSitePagesOpenInABrowser() {
		sdk.grEnterAppBBS(activity);
		// getNextStartedActivity takes started intents in order, so bbs and web match the order of
		// the two calls.
		Intent bbs = shadowOf(activity).getNextStartedActivity();
		sdk.grEnterAppWeb(activity);
		Intent web = shadowOf(activity).getNextStartedActivity();
		for (Intent i : new Intent[] {bbs, web}) {
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// Both URLs start with the server's base, and appid carries 1001, the value
			// InitServicesTest expects in GrBaseInfo.gAppId after init.
			assertTrue(i.getDataString(), i.getDataString().startsWith("http://localhost:18080/"));
			assertEquals("1001", i.getData().getQueryParameter("appid"));
		}
		// The forum and the site must differ in their full URI, not only in being started.
		assertNotEquals(bbs.getData(), web.getData());
	}

	@Test
	public void screenOrientationIsAppliedWhenAnSdkScreenShows() throws Exception {
		// An orientation set before grLogin is applied when the login dialog shows; the one set
		// before grExit is applied for the exit dialog.
		sdk.grSetScreenOrientation(GrPlatform.SCREEN_ORIENTATION_LANDSCAPE);
		login(null);
		waitShown(R.id.solsavio_login_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		sdk.grSetScreenOrientation(GrPlatform.SCREEN_ORIENTATION_PORTRAIT);
		showExit(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Sets auto back on the shared instance so later tests don't start with portrait.
		sdk.grSetScreenOrientation(GrPlatform.SCREEN_ORIENTATION_AUTO);
	}

	/**
	 * Shows the exit confirmation, runs the looper so the fragment is added, then finds it by its
	 * tag; a missing fragment fails on the getDialog call.
	 */
	private DialogFragment showExit(GrExitDiglogFragment.GrExitListener l) {
		sdk.grExit(activity, l);
		idle();
		DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("退出确认");
		assertTrue(f.getDialog().isShowing());
		return f;
	}

	/** grLogin as a player would call it: not a second tap within Util's double-click interval. */
	private void login(SolsaVioCallBackListener.OnLoginProcessListener l) {
		// Calls isFastDoubleClick until it answers false, which records this moment as its last
		// call; the 1000 ms sleep then keeps grLogin's own check from seeing a double click.
		while (Util.isFastDoubleClick(activity)) {
			SystemClock.sleep(100);
		}
		SystemClock.sleep(1000);
		sdk.grLogin(activity, l);
	}

	/**
	 * The login steps without the checks; returns once the login listener has received 0.
	 */
	private void loginWithDialog(String account, String password) throws Exception {
		int[] code = {-1};
		login(c -> code[0] = c);
		Dialog login = waitShown(R.id.solsavio_login_btn);
		type(login, R.id.solsavio_login_account, account);
		type(login, R.id.solsavio_login_password, password);
		click(login, R.id.solsavio_login_btn);
		TestSupport.waitFor(() -> code[0] == 0);
	}

	/** The latest showing dialog holding the view. */
	private static Dialog shown(int viewId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the end of the shown list so the newest match wins; dismissed dialogs stay in
		// the list but fail isShowing.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private static Dialog waitShown(int viewId) throws Exception {
		TestSupport.waitFor(() -> shown(viewId) != null);
		// Looks the dialog up again after the wait rather than keeping the one the condition
		// found.
		return shown(viewId);
	}

	private static String toastAfterClick(Dialog d, int id) throws Exception {
		// Counting toasts before the click, rather than reading the latest one, keeps an older
		// toast with the same text from passing the wait.
		int before = ShadowToast.shownToastCount();
		click(d, id);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// button that isn't wired.
		assertTrue(d.findViewById(id).performClick());
	}

	private static void idle() {
		// Runs every task now queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
