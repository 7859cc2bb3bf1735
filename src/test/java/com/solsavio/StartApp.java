/*
 * Starts the test server and builds MainActivity through Robolectric. It waits until a dialog is
 * showing, then prints the WebView's last loaded URL, the top dialog's class name and the visible
 * text of that dialog.
 */
package com.solsavio;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.mobile.MainActivity;
import com.solsavio.mobile.sczz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): the stand-in server runs, MainActivity is created through
 * the manifest under Robolectric, and what the screen shows is printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing is printed until a dialog exists; waitFor keeps running the main looper and
		// gives up after 10 seconds.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		WebView webView = activity.findViewById(R.id.webview);
		System.out.println("== MainActivity");
		System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== SDK dialog on top (" + dialog.getClass().getSimpleName() + ")");
		print(dialog.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it is a TextView subclass. Fields print their
		// hint and text; text views with text print it, prefixed "[button]" when clickable.
		if (view instanceof EditText) {
			System.out.println("[field] " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
