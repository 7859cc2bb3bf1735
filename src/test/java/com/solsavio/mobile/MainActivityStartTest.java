package com.solsavio.mobile;

import android.app.Application;
import android.webkit.WebView;

import com.solsavio.TestSupport;
import com.solsavio.mobile.sczz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startsThroughTheManifestAndShowsTheBackgroundPage() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GrPlatformApplication);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		WebView webView = activity.findViewById(R.id.webview);
		assertNotNull(activity.findViewById(R.id.background));
		assertEquals("file:///android_asset/background.html", shadowOf(webView).getLastLoadedUrl());
	}
}
