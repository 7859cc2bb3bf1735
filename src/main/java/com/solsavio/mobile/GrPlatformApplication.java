/*
 * An Application subclass that makes itself the process-wide default handler for uncaught
 * exceptions, prepares a timestamped log file on external storage, and forwards attach, create and
 * configuration events to the GRSDK singleton. On a crash, uncaughtException writes the current
 * logcat buffer and the stack trace into an .html file under the app's private files directory. It
 * then passes the exception to whichever default handler was installed before, so the platform's
 * normal crash handling still runs. onCreate stores the instance the framework created, and
 * getApplication returns null until then.
 */
package com.solsavio.mobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.PhoneBaseInfoHelper;
import com.solsavio.gamesdk.net.status.GrBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GrPlatformApplication extends Application implements Thread.UncaughtExceptionHandler {
	private static final boolean DEBUG = false;
	private static final String TAG = "SolsaVio.App";

	/**
	 * Set in onCreate to the instance the framework created; if it is read earlier, getApp fills
	 * it with a newly constructed instance.
	 */
	private static GrPlatformApplication app = null;

	/**
	 * The handler that was the default before this one; uncaughtException passes each crash on to
	 * it last.
	 */
	private Thread.UncaughtExceptionHandler originalHandler;

	public GrPlatformApplication() {
		super();
		// Read before the replacement; if it were read after, it would point at this object and
		// uncaughtException would call itself again.
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		try {
			// Passes the log folder path to the SDK helper before a new file is made;
			// getLogExternalRoot uses Environment, not this Context, so it works inside the
			// constructor.
			CommonFunctionUtils.deleteSubFile(getLogExternalRoot().getPath());
			File root = getLogExternalRoot();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.getDefault());
			// The name is "gr", then the current time as year-month-day_hour.minute.second.millis,
			// then ".log", so each start gets its own file; opening the stream below creates it
			// empty.
			File logFile = new File(root, "gr" + formatter.format(new Date()) + ".log");
			FileOutputStream newfo = new FileOutputStream(logFile);
			PrintStream newps = new PrintStream(newfo);
		} catch (Exception e) {
			// A failure is only logged, and construction carries on.
			Log.e(TAG, "Can not initialize log output", e);
		}
	}

	public static GrPlatformApplication getApp() {
		if (app == null) {
			// Its constructor runs again, which makes the new instance the default handler,
			// chained to the previous one.
			app = new GrPlatformApplication();
		}
		return app;
	}
	
	public static Application getApplication() {
		return app;
	}
	
	/**
	 * Returns filesDir/com.solsavio.mobile, creating it if needed, or null when the directory
	 * cannot be made.
	 */
	private File getCrashRoot() {
		// 崩溃文件含系统日志和设备号，放在应用私有目录，其他应用读不到
		File root = getFilesDir();
		if (root != null) {
			File root2 = new File(root, "com.solsavio.mobile");
			if (root2.exists() || root2.mkdirs()) {
				root = root2;
			} else {
				root = null;
			}
		}
		return root;
	}

	/**
	 * Same pattern on shared external storage, giving <external root>/com.solsavio.mobile/log, or
	 * null if that cannot be created.
	 */
	private File getLogExternalRoot() {
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			File root2 = new File(root, "com.solsavio.mobile" + File.separator + "log");
			if (root2.exists() || root2.mkdirs()) {
				root = root2;
			} else {
				root = null;
			}
		}
		return root;
	}

	/**
	 * Runs "logcat -d -v long *:V": -d dumps the buffer and exits instead of streaming, long gives
	 * each entry a header, and *:V includes every tag at verbose level. Lines are copied to tar
	 * with the platform line separator. An IOException stops copying silently and keeps what was
	 * already written. The caller owns and closes tar.
	 */
	private void logcat(PrintWriter tar) {
		try {
			ArrayList<String> cmds = new ArrayList<String>();
			cmds.add("logcat");
			cmds.add("-d");
			cmds.add("-v");
			cmds.add("long");
			cmds.add("*:V");
			Process process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			String newLine = System.getProperty("line.separator");
			while ((line = bufferedReader.readLine()) != null) {
				tar.append(line);
				tar.append(newLine);
			}
			bufferedReader.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Forwarded after super, so the SDK sees an application whose base context is already set.
		GRSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	/**
	 * Returns true only when external storage is mounted and its free bytes strictly exceed
	 * enough. Example: a block size of 4096 and 1000 free blocks give 4,096,000 bytes, so enough =
	 * 4,000,000 yields true and enough = 4,096,000 yields false.
	 */
	public boolean isExternalStorageEnough(long enough) {
		// SD卡是否存在
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (exist) {
			File path = Environment.getExternalStorageDirectory();// 取得sdcard文件路径
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks(); // 可用块数量
			long availableSize = blockSize * availableBlocks;
			if (availableSize > enough) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GRSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GRSDK.getInstance().onAppCreate(this);
		// Stored after the SDK callback, so getApplication still returns null while onAppCreate
		// runs.
		app = this;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File root = getCrashRoot();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.CHINA);
			// The name joins "crash_", the device id from PhoneBaseInfoHelper (read through
			// GrBaseInfo.gContext), an underscore and the timestamp, with an .html suffix.
			File logFile = new File(root, "crash_" + PhoneBaseInfoHelper.getPhoneId(GrBaseInfo.gContext) + "_"
					+ formatter.format(new Date()) + ".html");
			FileOutputStream newfo = new FileOutputStream(logFile);
			PrintWriter tar = new PrintWriter(newfo);
			// The logcat dump goes first and the stack trace last; close then flushes both to the
			// file.
			logcat(tar);
			ex.printStackTrace(tar);
			tar.close();
		} catch (Exception e) {
		} finally {
			if (originalHandler != null) {
				// Runs even when writing the report failed, so the crash still reaches the earlier
				// handler.
				originalHandler.uncaughtException(thread, ex);
			}
		}
	}
}
