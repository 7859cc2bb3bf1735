package com.solsavio;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in SDK server for the tests and waits on background work. */
public class TestSupport {

	/** The stand-in server on the manifest's port, back to its defaults. */
	public static SdkServer server() throws Exception {
		SdkServer server = SdkServer.start(SdkServer.PORT);
		server.reset();
		return server;
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
