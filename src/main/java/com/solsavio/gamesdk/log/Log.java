/*
 * Static logger with INFO and ERROR levels. A message below the set level is dropped; otherwise it
 * goes to logcat while debug is on, and to the optional PrintStream regardless of debug.
 */
package com.solsavio.gamesdk.log;

import java.io.PrintStream;

/**
 * SDK日志：不低于设定级别的日志在调试打开时输出到logcat，并写入设定的输出流
 */
public class Log {
	public static final int INFO = android.util.Log.INFO;
	public static final int ERROR = android.util.Log.ERROR;

	private static int level = INFO;
	private static boolean debug = true;
	private static PrintStream output = null;

	public static void setLevel(int lvl) {
		level = lvl;
	}

	public static void setLogOutput(PrintStream ps) {
		output = ps;
	}

	public static void isDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void i(String tag, String msg) {
		print(INFO, tag, msg);
	}

	public static void e(String tag, String msg) {
		print(ERROR, tag, msg);
	}

	private static void print(int lvl, String tag, String msg) {
		// Android priorities order INFO below ERROR, so setLevel(ERROR) drops every i call.
		if (lvl < level) {
			return;
		}
		if (debug) {
			android.util.Log.println(lvl, tag, msg);
		}
		// Read once into a local so the null check and the use see the same stream.
		PrintStream ps = output;
		if (ps != null) {
			// E.g. "E/SystemService: fcm exc:..." for an error line.
			ps.println((lvl == ERROR ? "E/" : "I/") + tag + ": " + msg);
			ps.flush();
		}
	}
}
