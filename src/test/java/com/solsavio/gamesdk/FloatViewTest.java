/*
 * Tests the float button and the screens it opens, starting from a login through the real login
 * dialog in logIn. The button sits in the activity's view tree. A tap opens the personal centre, a
 * DialogFragment tagged solsavio_home, whose real-name button opens the one tagged solsavio_fcm;
 * fragment() returns either only while its dialog is showing. Touch events are built with
 * MotionEvent.obtain and dispatched straight to the button. The pause, resume and destroy calls
 * are checked through the button's visibility and parent.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.TestSupport;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.dialog.GrLoginDialog;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Float button, personal centre, real-name check and the game's pause / resume / destroy. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
	/**
	 * An 18-character ID number the real-name check accepts; realNameCheckRefusesBadInput drops
	 * its last character for the length case and replaces it for the server-refused case.
	 */
	private static final String VALID_ID = "11010519491231002X";

	private final GrPlatform platform = GrPlatform.sharedInstance();
	private Activity activity;

	/** A plain game activity, the SDK started on it, logged in through the real login dialog. */
	@Before
	public void logIn() throws Exception {
		TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		platform.grInitSDK(activity);
		// Clears an exit listener that an earlier test may have set, so only the logout test
		// counts exits.
		platform.grSetOnExitPlatform(null);
		// Ends any session left from an earlier test before player1 is registered and logged in.
		platform.grLogout(activity, null);
		SystemService.getInstance().register("player1", "secret1");
		final List<Integer> codes = new ArrayList<Integer>();
		// Util.isFastDoubleClick keeps its last call across tests: let it take one now, then wait it out
		while (Util.isFastDoubleClick(activity)) {
			SystemClock.sleep(100);
		}
		SystemClock.sleep(1000);
		// Codes go into a list so the wait can find 0 among any others the listener gives.
		platform.grLogin(activity, code -> codes.add(code));
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		GrLoginDialog login = (GrLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.solsavio_login_account)).setText("player1");
		((EditText) login.findViewById(R.id.solsavio_login_password)).setText("secret1");
		login.findViewById(R.id.solsavio_login_btn).performClick();
		TestSupport.waitFor(() -> codes.contains(0));
	}

	@Test
	public void floatButtonDragsAndTapOpensPersonalCentre() throws Exception {
		View button = activity.findViewById(R.id.solsavio_float_btn);
		assertNotNull("float button on the game activity after login", button);

		// Down at (10,10), move and up at (110,60): the button ends translated by the distance
		// moved, 100 in x and 50 in y, within half a pixel.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_MOVE, 110, 60);
		touch(button, MotionEvent.ACTION_UP, 110, 60);
		TestSupport.waitFor(() -> true);
		assertEquals(100f, button.getTranslationX(), 0.5f);
		assertEquals(50f, button.getTranslationY(), 0.5f);
		// A move that far ends as a drag: no personal centre opens.
		assertNull("a drag is not a tap", fragment("solsavio_home"));

		// Down and up at one point count as a tap and open the personal centre.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_UP, 20, 20);
		TestSupport.waitFor(() -> fragment("solsavio_home") != null);
		View home = fragment("solsavio_home").getView();
		assertEquals("账号：player1", text(home, R.id.solsavio_home_account));
		// A fresh login has no real-name check, so the state reads unverified and the real-name
		// button is visible.
		assertEquals("未实名认证", text(home, R.id.solsavio_home_fcm_state));
		View fcmBtn = home.findViewById(R.id.solsavio_home_fcm_btn);
		assertEquals(View.VISIBLE, fcmBtn.getVisibility());
		fcmBtn.performClick();
		TestSupport.waitFor(() -> fragment("solsavio_fcm") != null);
	}

	@Test
	public void realNameCheckMarksSessionAndPersonalCentreVerified() throws Exception {
		View fcm = openFcm();
		submit(fcm, "张三", VALID_ID);
		// On success the real-name dialog closes, the session's fcm becomes "1", and the
		// still-open personal centre shows the verified text and hides its button.
		TestSupport.waitFor(() -> fragment("solsavio_fcm") == null);
		assertEquals("1", GrBaseInfo.gSessionObj.getFcm());
		View home = fragment("solsavio_home").getView();
		assertEquals("已实名认证", text(home, R.id.solsavio_home_fcm_state));
		assertEquals(View.GONE, home.findViewById(R.id.solsavio_home_fcm_btn).getVisibility());
	}

	@Test
	public void realNameStateSurvivesAutoLoginRestore() throws Exception {
		submit(openFcm(), "张三", VALID_ID);
		TestSupport.waitFor(() -> fragment("solsavio_fcm") == null);
		((DialogFragment) fragment("solsavio_home")).dismiss();
		GrBaseInfo.gSessionObj = null; // as after a restart: only the saved session is left
		// Keeps this grLogin from counting as a fast double call after the one in logIn.
		SystemClock.sleep(1000);
		final int[] code = {-1};
		platform.grLogin(activity, c -> code[0] = c);
		TestSupport.waitFor(() -> code[0] == 0);
		assertEquals("已实名认证", text(openHome(), R.id.solsavio_home_fcm_state));
	}

	@Test
	public void realNameCheckRefusesBadInput() throws Exception {
		View fcm = openFcm();
		// Each case breaks one field: empty name, empty ID, then a 17-character ID; each gives its
		// own toast and shows no CustProgressDialog, so none sent a request.
		String[][] cases = {
				{"", VALID_ID, "名字不能为空"},
				{"张三", "", "身份证号码不能为空"},
				{"张三", "11010519491231002", "请输入18位身份证号码"}};
		for (String[] c : cases) {
			submit(fcm, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse("no request for " + c[2], ShadowDialog.getLatestDialog() instanceof CustProgressDialog);
		}

		// 18 characters but a wrong check character: the server answers -100 with its message
		submit(fcm, "张三", "110105194912310021");
		TestSupport.waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// The refused ID leaves the session's fcm at "0" and both dialogs as they were.
		assertEquals("0", GrBaseInfo.gSessionObj.getFcm());
		assertNotNull("the dialog stays open", fragment("solsavio_fcm"));
		assertEquals("未实名认证", text(fragment("solsavio_home").getView(), R.id.solsavio_home_fcm_state));
	}

	@Test
	public void personalCentreLogoutClearsSessionAndTellsExitListener() throws Exception {
		// Read before logout, since gSessionObj is null afterwards.
		String uid = GrBaseInfo.gSessionObj.getUid(), sessionId = GrBaseInfo.gSessionObj.getSessionId();
		final int[] exits = {0};
		platform.grSetOnExitPlatform(() -> exits[0]++);
		View home = openHome();
		home.findViewById(R.id.solsavio_home_logout_btn).performClick();
		// Logout from the personal centre calls the exit listener once.
		TestSupport.waitFor(() -> exits[0] == 1);
		assertFalse(platform.grIsLogined(activity));
		assertNull(GrBaseInfo.gSessionObj);
		assertNull("float button removed", activity.findViewById(R.id.solsavio_float_btn));
		assertNull("personal centre closed", fragment("solsavio_home"));
		assertEquals("server dropped the session", 5, SystemService.getInstance().verify(uid, sessionId).optInt("ret"));
	}

	@Test
	public void pauseHidesResumeShowsDestroyRemovesFloatButton() throws Exception {
		View button = activity.findViewById(R.id.solsavio_float_btn);
		platform.grOnPause();
		TestSupport.waitFor(() -> true);
		assertEquals(View.GONE, button.getVisibility());
		platform.grOnResume();
		TestSupport.waitFor(() -> true);
		assertEquals(View.VISIBLE, button.getVisibility());
		// grOnDestroy takes effect at once, so there is no wait before these checks; the button
		// loses its parent view as well.
		platform.grOnDestroy();
		assertNull(activity.findViewById(R.id.solsavio_float_btn));
		assertNull(button.getParent());
	}

	private View openHome() throws Exception {
		// Opens the centre with performClick rather than touch events, then waits for its
		// fragment.
		activity.findViewById(R.id.solsavio_float_btn).performClick();
		TestSupport.waitFor(() -> fragment("solsavio_home") != null);
		return fragment("solsavio_home").getView();
	}

	private View openFcm() throws Exception {
		openHome().findViewById(R.id.solsavio_home_fcm_btn).performClick();
		TestSupport.waitFor(() -> fragment("solsavio_fcm") != null);
		return fragment("solsavio_fcm").getView();
	}

	private static void submit(View fcm, String name, String idCard) {
		((EditText) fcm.findViewById(R.id.solsavio_realname_edit)).setText(name);
		((EditText) fcm.findViewById(R.id.solsavio_idCard)).setText(idCard);
		fcm.findViewById(R.id.solsavio_fcm_confirm_btn).performClick();
	}

	/** The shown DialogFragment with this tag, or null. */
	private Fragment fragment(String tag) {
		// Commits pending fragment transactions first so a fragment just shown or just dismissed
		// is seen in its new state.
		activity.getFragmentManager().executePendingTransactions();
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		// A fragment that still exists but whose dialog is gone or dismissed counts as not shown.
		return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
				&& ((DialogFragment) f).getDialog().isShowing() ? f : null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys pressed.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
