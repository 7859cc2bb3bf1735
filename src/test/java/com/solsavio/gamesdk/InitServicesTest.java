/*
 * Checks what grInitSDK and the other start-up services leave behind: GrBaseInfo fields, the
 * activation report, the contact details stored through ImageUtils, data and log uploads, the
 * version check and the crash handlers. Work the SDK queues on SolsaVioThreadManager's pool is
 * waited for with blockPool, so assertions after init() or blockPool().countDown() see its
 * results. setUp fixes the device id to phone42 and clears gSessionObj. The tests set the server's
 * fields (kfRet, latestVersion) to choose replies and read others (activations, reports, logs) to
 * see what reached it.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.solsavio.TestSupport;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;
import com.solsavio.mobile.GrPlatformApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitServicesTest {
	/**
	 * Base URL the server answers on; gServerUrl holds it after init, and the stored contact and
	 * download URLs begin with it.
	 */
	private static final String BASE = "http://localhost:18080/";
	private SdkServer server;
	private Activity activity;
	private final GrPlatform sdk = GrPlatform.sharedInstance();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// Fixes ANDROID_ID to phone42, which then appears in the activation entry 1001:phone42 and
		// in crash file names.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone42");
		GrBaseInfo.gSessionObj = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Occupies all 4 pool threads, so every task posted earlier has finished; count down the latch to free them. */
	private static CountDownLatch blockPool() throws InterruptedException {
		// started counts the four tasks as they begin; release holds each of them until the caller
		// counts it down.
		final CountDownLatch started = new CountDownLatch(4), release = new CountDownLatch(1);
		for (int i = 0; i < 4; i++) {
			SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(() -> {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// Fails the test if the four tasks have not all started within 10 seconds.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		return release;
	}

	private void init() throws Exception {
		sdk.grInitSDK(activity);
		// Frees the pool at once; reaching this line is what shows init's queued work has
		// finished.
		blockPool().countDown();
	}

	private String pref(String key) {
		return ImageUtils.getStringKeyForValue(activity, key);
	}

	/**
	 * The phone number is fixed, while the two URLs carry the account, role and server given here;
	 * the state is stored as an int.
	 */
	private void assertContact(String account, String role, String server, int state) {
		assertEquals("400-800-1001", pref("solsavio_kfaddress_phonenum"));
		assertEquals(BASE + "kf/1001?account=" + account + "&server=" + server, pref("solsavio_kfaddress_url"));
		assertEquals(BASE + "qq/1001?role=" + role, pref("solsavio_kfqqaddress_url"));
		assertEquals(state, ImageUtils.getStringKeyForIntValue(activity, "solsavio_kfaddress_state"));
	}

	@Test
	public void initKeepsAppInfoBatteryActivationAndContact() throws Exception {
		init();
		assertEquals("1001", GrBaseInfo.gAppId);
		assertEquals("sczz-h5-app-key", GrBaseInfo.gAppKey);
		assertEquals(BASE, GrBaseInfo.gServerUrl);
		assertSame(activity.getApplication(), GrBaseInfo.gContext);
		assertTrue(server.activations.contains("1001:phone42"));
		// Before any player info, the contact URL carries the account 123456789 with empty role
		// and server, and the state is 1.
		assertContact("123456789", "", "", 1);

		// Level 74 on a scale of 200 is stored as 74 * 100 / 200 = 37.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 74).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// Runs the main looper so the battery receiver handles the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37, ImageUtils.getStringKeyForIntValue(activity, "solsavio_battery"));
	}

	@Test
	public void activationIsReportedOnlyOnce() throws Exception {
		init();
		assertEquals(1, server.activations.size());
		server.activations.clear();
		// A second init on the same device sends no activation.
		init();
		assertTrue(server.activations.isEmpty());
	}

	@Test
	public void playerInfoContactStoredKeptOnOtherRetClearedWhenServerDown() throws Exception {
		init();
		// A session holding only an account is enough for grSetGamePlayerInfo to fetch the contact
		// for alice, Hero and S1, with state 2.
		SessionObj session = new SessionObj();
		session.setAccount("alice");
		GrBaseInfo.gSessionObj = session;
		sdk.grSetGamePlayerInfo(activity, "r7", "Hero", "S1");
		blockPool().countDown();
		assertContact("alice", "Hero", "S1", 2);

		server.kfRet = 0; // init's fetch and player info's fetch both keep what is stored
		init();
		sdk.grSetGamePlayerInfo(activity, "r8", "Other", "S2");
		blockPool().countDown();
		// Still Hero and S1 though Other and S2 were sent: with kfRet 0 the stored values are
		// kept.
		assertContact("alice", "Hero", "S1", 2);

		// Nothing answers on port 1, so the fetch fails; the finally puts BASE back so later tests
		// reach the server.
		GrBaseInfo.gServerUrl = "http://localhost:1/";
		try {
			sdk.grSetGamePlayerInfo(activity, "r8", "Other", "S2");
			blockPool().countDown();
		} finally {
			GrBaseInfo.gServerUrl = BASE;
		}
		// The failed fetch empties all three strings and sets the state back to 1.
		assertEquals("", pref("solsavio_kfaddress_phonenum"));
		assertEquals("", pref("solsavio_kfaddress_url"));
		assertEquals("", pref("solsavio_kfqqaddress_url"));
		assertEquals(1, ImageUtils.getStringKeyForIntValue(activity, "solsavio_kfaddress_state"));
	}

	@Test
	public void upDataSendsTheTenFieldsOffTheUiThread() throws Exception {
		init();
		// Keeping the pool busy shows that grUpData returns before anything is sent.
		CountDownLatch release = blockPool();
		try {
			sdk.grUpData(activity, 3, "levelup", "sid9", "Server9", "u42", "r7", "Hero", "12", "600");
			assertTrue(server.reports.isEmpty()); // queued on the busy pool, not sent by the caller
		} finally {
			release.countDown();
		}
		TestSupport.waitFor(() -> server.reports.size() == 1);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		// Expected parameters listed as key, value pairs; Map.equals compares the pairs, not their
		// order.
		String[] kv = {"appid", "1001", "datatype", "3", "mtype", "levelup", "serverid", "sid9", "servername", "Server9",
				"uid", "u42", "roleid", "r7", "rolename", "Hero", "rolelevel", "12", "moneynum", "600"};
		for (int i = 0; i < kv.length; i += 2) {
			expected.put(kv[i], kv[i + 1]);
		}
		assertEquals(expected, server.reports.get(0));
	}

	/**
	 * Sets the version the server reports, clears codes and the alert record, calls
	 * grCheckVersion, and waits for a code or an alert; returns that alert, or null when only a
	 * code came.
	 */
	private AlertDialog checkVersion(String latest, List<Integer> codes) throws Exception {
		server.latestVersion = latest;
		codes.clear();
		ShadowAlertDialog.reset();
		sdk.grCheckVersion(activity, codes::add);
		TestSupport.waitFor(() -> !codes.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void checkVersionAnswers33OrOffersTheUpdateAnd34() throws Exception {
		init();
		List<Integer> codes = new ArrayList<Integer>();
		// 1.3.4 and 1.2.9 each answer 33 with no dialog.
		assertNull(checkVersion("1.3.4", codes));
		assertEquals("[33]", codes.toString());
		assertNull(checkVersion("1.2.9", codes));
		assertEquals("[33]", codes.toString());

		AlertDialog dialog = checkVersion("1.3.10", codes); // compared as numbers, not text
		// The negative button answers 34 and starts no activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[34]", codes.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog = checkVersion("1.4", codes);
		// The positive button answers 34 too and opens the download URL for version 1.4.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[34]", codes.toString());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(BASE + "download/sdk-1.4.apk", intent.getDataString());
	}

	/** Crash files hold the system log and the device id: app-private storage only, none on shared storage. */
	private static String crashFile(String text) throws Exception {
		// A null list means the shared folder does not exist; otherwise no name in it may hold
		// crash_.
		String[] shared = new File(Environment.getExternalStorageDirectory(), "com.solsavio.mobile").list();
		assertTrue(shared == null || !String.join(",", shared).contains("crash_"));
		File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.solsavio.mobile").listFiles();
		for (File f : files) {
			// Returns the first crash file named for device phone42 that holds the text; with
			// none, the test fails.
			if (f.getName().matches("crash_phone42_.+\\.html")) {
				String content = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				if (content.contains(text)) {
					return content;
				}
			}
		}
		throw new AssertionError("no crash file with " + text);
	}

	@Test
	public void manifestAppWritesCrashFileBeforeInitAndPassesItOn() throws Exception {
		// The application Robolectric built from the manifest; onCreate must set gContext to it.
		GrPlatformApplication manifestApp = (GrPlatformApplication) RuntimeEnvironment.getApplication();
		// Cleared so the assertSame below proves onCreate set it.
		GrBaseInfo.gContext = null;
		manifestApp.onCreate();
		assertSame(manifestApp, GrBaseInfo.gContext);

		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Collects what the app passes on instead of letting any other handler run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			GrPlatformApplication app = new GrPlatformApplication();
			// Gives the bare instance the manifest app's context, so it has app-private storage to
			// write to.
			app.attachBaseContext(manifestApp.getBaseContext());
			IllegalStateException crash = new IllegalStateException("boom-manifest");
			// Called directly: it writes a crash file holding the stack trace, checked through a
			// frame of this class, and passes the same throwable on exactly once.
			app.uncaughtException(Thread.currentThread(), crash);
			assertTrue(crashFile("boom-manifest").contains("at com.solsavio.gamesdk.InitServicesTest"));
			assertEquals(1, passedOn.size());
			assertSame(crash, passedOn.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void mobileAppLogsSdkLinesWritesCrashFileAndUploadsLogs() throws Exception {
		init();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null); // no earlier handler: the log folder is uploaded
		try {
			MobilePlatformApplication app = MobilePlatformApplication.getApp();
			// After init, MobilePlatformApplication's app is the default handler.
			assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
			Log.i("InitServicesTest", "sdk line 7731");
			app.uncaughtException(Thread.currentThread(), new RuntimeException("boom-mobile"));
			crashFile("boom-mobile");
			TestSupport.waitFor(() -> server.logs.size() == 1);
			Map.Entry<String, String> log = server.logs.entrySet().iterator().next();
			// One log file whose name begins with gr and ends with .log reaches the server.
			assertTrue(log.getKey(), log.getKey().matches("gr.+\\.log"));
			assertTrue(log.getValue(), log.getValue().contains("I/InitServicesTest: sdk line 7731"));
		} finally {
			// Resets the log output and the handler so later tests don't inherit them.
			Log.setLogOutput(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
