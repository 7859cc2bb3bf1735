/*
 * Runs grPay end to end with the main looper paused, so posted work runs only when a test idles it
 * or waitFor does. Each test starts a plain activity (MainActivity for UnionPay), logs in through
 * the login dialog's register link, calls grPay for 100 coins and drives the chooser fragment
 * tagged solsavio_pay. The pay clients' static paid flags and the server's cardsPaid choose the
 * outcome. expect() checks that the listener heard exactly one code, the latest toast, and that
 * the chooser is gone.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.TestSupport;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.dialog.GrLoginDialog;
import com.solsavio.gamesdk.statistics.util.Util;
import com.solsavio.mobile.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.AlipayClient;
import stubs.SdkServer;
import stubs.UnionPayPlugin;
import stubs.WechatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** grPay, the pay-kind chooser and the five pay kinds, through GrPlatform and the real screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayTest {
	private final GrPlatform sdk = GrPlatform.sharedInstance();
	/**
	 * Every code the pay listener gives, in order; expect compares the whole list, so a second
	 * code fails it.
	 */
	private final List<Integer> codes = new ArrayList<>();
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// The flags are static, so each test begins unpaid whatever an earlier one set.
		AlipayClient.setPaid(false);
		UnionPayPlugin.setPaid(false);
		WechatClient.setPaid(false);
		later();
	}

	/** Moves the clock past the fast-double-call rule that grLogin and grPay share, whatever an earlier test left. */
	private static void later() {
		// Records a call now and sleeps 1000 ms, so the next grLogin or grPay is not seen as a
		// fast double call.
		Util.isFastDoubleClick(RuntimeEnvironment.getApplication());
		SystemClock.sleep(1000);
	}

	/** A plain game activity with the SDK started and nobody logged in. */
	private Activity start() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.grInitSDK(a);
		// Ends any session left from an earlier test.
		sdk.grLogout(a, null);
		return a;
	}

	/** Registers from the login dialog's register link; ends logged in. */
	private void signUp(Activity a) throws Exception {
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.solsavio_login_register).performClick();
		// The newest dialog after the link click is the register dialog.
		Dialog reg = ShadowDialog.getLatestDialog();
		((EditText) reg.findViewById(R.id.solsavio_register_account)).setText("payer");
		((EditText) reg.findViewById(R.id.solsavio_register_password)).setText("secret1");
		reg.findViewById(R.id.solsavio_register_btn).performClick();
		// Waits for both the login and the login dialog's closing.
		TestSupport.waitFor(() -> sdk.grIsLogined(a) && !login.isShowing());
	}

	private Activity loggedIn() throws Exception {
		Activity a = start();
		// The listener ignores codes; signUp waits on grIsLogined instead.
		sdk.grLogin(a, code -> { });
		signUp(a);
		return a;
	}

	private static DialogFragment chooser(Activity a) {
		return (DialogFragment) a.getFragmentManager().findFragmentByTag("solsavio_pay");
	}

	/** grPay of 100 coins; returns the chooser's view once it shows. */
	private View pay(Activity a) throws Exception {
		later();
		sdk.grPay(a, 100, "gold", "s1", "hero", codes::add);
		// getView stays null until the fragment's view is created, so both are waited for.
		TestSupport.waitFor(() -> chooser(a) != null && chooser(a).getView() != null);
		return chooser(a).getView();
	}

	private static void card(View v, int kind, String number, String password) {
		// Picks the card kind, fills number and password, then submits with the card button the
		// two kinds share.
		v.findViewById(kind).performClick();
		((EditText) v.findViewById(R.id.solsavio_pay_card_number)).setText(number);
		((EditText) v.findViewById(R.id.solsavio_pay_card_password)).setText(password);
		v.findViewById(R.id.solsavio_pay_card_btn).performClick();
	}

	/** The listener heard code once, with the toast, and the chooser closed. */
	private void expect(Activity a, int code, String toast) throws Exception {
		TestSupport.waitFor(() -> !codes.isEmpty());
		// Runs the main looper again so the toast and the chooser's dismissal are checked after
		// queued work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(code), codes);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(chooser(a));
	}

	@Test
	public void payNeedsLoginAndASecondCallAtOnceIsDropped() {
		Activity a = start();
		later();
		sdk.grPay(a, 100, "gold", "s1", "hero", codes::add);
		// Not logged in: -1 comes back at once and no chooser shows.
		assertEquals(List.of(-1), codes);
		SystemClock.sleep(100);
		// Only 100 ms later a second call is dropped and adds no code.
		sdk.grPay(a, 100, "gold", "s1", "hero", codes::add);
		assertEquals(List.of(-1), codes);
		SystemClock.sleep(1000);
		// After another 1000 ms a call is taken again and answers -1 once more.
		sdk.grPay(a, 100, "gold", "s1", "hero", codes::add);
		assertEquals(List.of(-1, -1), codes);
		assertNull(chooser(a));
	}

	@Test
	public void alipayShowsTheAmountAndPaysWhenTheClientIsSetPaid() throws Exception {
		Activity a = loggedIn();
		AlipayClient.setPaid(true);
		View v = pay(a);
		// For 100 coins the amount line states a price of 10.
		assertEquals("充值100游戏币，需支付10元", ((TextView) v.findViewById(R.id.solsavio_pay_amount)).getText().toString());
		v.findViewById(R.id.solsavio_pay_kind_alipay).performClick();
		v.findViewById(R.id.solsavio_alipay_pay_btn).performClick();
		expect(a, 0, "支付成功");
	}

	@Test
	public void unionPayAnswerComesBackThroughMainActivity() throws Exception {
		// The UnionPay answer comes back as an activity result, so MainActivity is used; it brings
		// up the login dialog itself, hence signUp without grLogin.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		signUp(a);
		UnionPayPlugin.setPaid(true);
		View v = pay(a);
		v.findViewById(R.id.solsavio_pay_kind_upmp).performClick();
		v.findViewById(R.id.solsavio_upmp_pay_btn).performClick();
		// The plugin is started for a result with ACTION_PAY and a tn extra beginning upmp-.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(UnionPayPlugin.ACTION_PAY, started.getAction());
		assertTrue(started.getStringExtra("tn").startsWith("upmp-"));
		// Hands the plugin's answer back as RESULT_OK, which ends with code 0.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, UnionPayPlugin.answer(started));
		expect(a, 0, "支付成功");
	}

	@Test
	public void wechatIsUnpaidByDefault() throws Exception {
		Activity a = loggedIn();
		// Wechat not set paid answers -2 with the cancelled toast.
		pay(a).findViewById(R.id.solsavio_pay_kind_wechat).performClick();
		expect(a, -2, "支付已取消");
	}

	@Test
	public void phoneCardAsksForEmptyFieldsThenPaysWhenTheServerSaysPaid() throws Exception {
		Activity a = loggedIn();
		View v = pay(a);
		// Empty fields give toasts only; no code reaches the listener, as expect's single 0 later
		// confirms.
		card(v, R.id.solsavio_pay_kind_phonecard, "", "");
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		card(v, R.id.solsavio_pay_kind_phonecard, "12345678", "");
		assertEquals("请输入卡密码", ShadowToast.getTextOfLatestToast());
		server.cardsPaid = true;
		// had an empty field been sent, its failure would have come first
		card(v, R.id.solsavio_pay_kind_phonecard, "12345678", "123456");
		expect(a, 0, "支付成功");
	}

	@Test
	public void gameCardUnpaidByDefaultReachesTheListenerOnceThoughPaidTwice() throws Exception {
		Activity a = loggedIn();
		View v = pay(a);
		card(v, R.id.solsavio_pay_kind_gamecard, "12345678", "123456");
		// A second click pays the same card again; the listener still hears -1 only once.
		v.findViewById(R.id.solsavio_pay_card_btn).performClick();
		expect(a, -1, "支付失败");
		// Runs the looper for about a second so the second answer has time to arrive before the
		// last check.
		for (int i = 0; i < 50; i++) { // the second answer comes too
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(List.of(-1), codes);
	}

	@Test
	public void badCardNumberAndPasswordFailWithTheirOwnMessages() throws Exception {
		Activity a = loggedIn();
		// A 4-digit number and a 2-digit password each fail on the server with their own toast and
		// close the chooser; codes is cleared between the two pays.
		card(pay(a), R.id.solsavio_pay_kind_phonecard, "1234", "123456");
		expect(a, -1, "卡号错误，支付失败");
		codes.clear();
		card(pay(a), R.id.solsavio_pay_kind_gamecard, "12345678", "12");
		expect(a, -1, "卡密码错误，支付失败");
	}
}
