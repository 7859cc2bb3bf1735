/*
 * Construction through getApp makes this object the default uncaught exception handler. It also
 * empties an external log folder and points the SDK's Log output at a new timestamped file there.
 * On a crash, uncaughtException writes an .html file to private storage with a logcat dump
 * followed by the stack trace. It then passes the crash to the handler that was the default before
 * construction, or calls GrUploadLog.uploadLogFile when there was none. Crash files need
 * GrBaseInfo.gContext to be set when the crash happens.
 */
package com.solsavio.gamesdk;

import android.app.Application;
import android.os.Environment;
import android.os.StatFs;

import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.PhoneBaseInfoHelper;
import com.solsavio.gamesdk.log.GrUploadLog;
import com.solsavio.gamesdk.log.Log;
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

/**
 * Also serves as the process-wide uncaught exception handler. It writes a crash file to the app's
 * private storage, then passes the crash on.
 */
public class MobilePlatformApplication extends Application implements
        Thread.UncaughtExceptionHandler {
    private static final String TAG = "SolsaVio.App";
    private static final boolean DEBUG = false;
    /**
     * Field initialisers run before the constructor body, so this captures the previous default
     * handler, not this object.
     */
    private Thread.UncaughtExceptionHandler originalHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    private static MobilePlatformApplication app = null;

    /**
     * Lazily built, and only the first call runs the constructor that installs the handler and log
     * file.
     */
    public static MobilePlatformApplication getApp() {
        if (app == null)
            app = new MobilePlatformApplication();
        return app;
    }

    private MobilePlatformApplication() {
        // 设置uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(this);

        // 初始化日志输出
        try {

            // 删除日志目录下的旧日志
            CommonFunctionUtils.deleteSubFile(getLogExternalRoot()
                    .getPath());

            // If the folder cannot be made, getLogExternalRoot returns null, the cleanup call
            // above throws, and the catch below only logs, so no log output is set.
            final File fold = getLogExternalRoot();

            // DEBUG is false, so names look like "gr" + date_hour.minute.second.millis + ".log",
            // and each run gets its own file.
            SimpleDateFormat sdf = new SimpleDateFormat(DEBUG ? "yyyy-MM-dd"
                    : "yyyy-MM-dd_HH.mm.ss.SSS", Locale.getDefault());

            String fileName = "gr" + sdf.format(new Date()) + ".log";

            // 创建我们的log文件
            File file = new File(fold, fileName);

            // 输出到我们的log文件
            FileOutputStream fos = new FileOutputStream(file);
            // The stream is handed to Log and is not closed in this class.
            PrintStream ps = new PrintStream(fos);

            // 设置输出到我们的ps
            Log.setLevel(0);
            Log.setLogOutput(ps);

        } catch (Exception ex) {
            android.util.Log.e(TAG, "Can not initialize log output", ex);
        }
    }

    /**
     * 获取应用私有存储下的崩溃目录（崩溃文件含系统日志和设备号），无法创建时返回null。
     */
    private File getCrashRoot() {
        File retVal = null;

        // A null gContext throws here, and uncaughtException's catch then falls back to the
        // original handler.
        retVal = GrBaseInfo.gContext.getFilesDir();
        if (retVal != null) {
            retVal = new File(retVal,
                    "com.solsavio.mobile");
            // A null result makes new File(fold, fileName) treat the file name as a bare relative
            // path.
            if (!retVal.exists() && !retVal.mkdirs()) {
                retVal = null;
            }
        }
        return retVal;
    }

    private File getLogExternalRoot() {
        File retVal = null;

        // The log folder sits at com.solsavio.mobile/log under external storage, one level below
        // the crash folder's name.
        retVal = Environment.getExternalStorageDirectory();
        if (retVal != null) {
            retVal = new File(retVal,
                    "com.solsavio.mobile"
                            + File.separator + "log");
            if (!retVal.exists() && !retVal.mkdirs()) {
                retVal = null;
            }
        }
        return retVal;
    }

    /*
     * 检测外部存储设备的可用空间是否大于desSize字节。
     */
    public boolean isExternalStorageEnough(long desSize) {
        boolean retval = false;
        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, the result stays false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File root = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(root.getPath());
            long bSize = sf.getBlockSize();
            long bAvaliableCount = sf.getAvailableBlocks();
            // The test is strict: 1000 free blocks of 4096 bytes give 4,096,000, so desSize
            // 4,096,000 returns false and 4,095,999 returns true.
            if (desSize < (bAvaliableCount * bSize)) {
                retval = true;
            } else {
                retval = false;
            }
        }
        return retval;
    }

    private void logcat(PrintWriter ps) {
        try {
            // 构建命令
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            // -d dumps the current buffer and exits, so the read loop below ends.
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("long");
            // -v long picks the verbose entry layout, and *:V includes every tag at every level.
            commandLine.add("*:V");

            // logcat
            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String lineSeparator = System.getProperty("line.separator");

            String line;
            // Copies every logcat line into the crash file, so the stack trace lands after the
            // dump.
            while ((line = bufferedReader.readLine()) != null) {
                ps.append(line);
                ps.append(lineSeparator);
            }

            bufferedReader.close();

        } catch (IOException e) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            // Crash files go to the com.solsavio.mobile folder itself, not its log subfolder, so the
            // startup cleanup does not delete them.
            final File fold = getCrashRoot();

            // Milliseconds in the name keep two crashes in the same second from sharing a file.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    DEBUG ? "yyyy-MM-dd HH.mm" : "yyyy-MM-dd HH.mm.ss.SSS",
                    Locale.CHINA);
            // Gives names like crash_<phone id>_<date time>.html.
            String fileName = "crash_"
                    + PhoneBaseInfoHelper.getPhoneId(GrBaseInfo.gContext) + "_"
                    + sdf.format(new Date()) + ".html";

            // 创建我们的log文件
            File file = new File(fold, fileName);

            // 输出到我们的log文件
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter ps = new PrintWriter(fos);

            // 追加logcat
            logcat(ps);

            ex.printStackTrace(ps);

            // Closing flushes the writer, so the file is complete before the crash is passed on.
            ps.close();

        } catch (Exception e) {
            // 写崩溃日志失败时，交给原始handler处理，没有原始handler则上传日志
            if (originalHandler != null) {
                // On a write failure the crash is still passed on, and return skips the hand-off
                // at the end so it happens only once.
                originalHandler.uncaughtException(thread, ex);
            } else {
                GrUploadLog.uploadLogFile();
            }
            return;
        }catch (Throwable tr) {
            // Errors such as out-of-memory are passed on the same way and then rethrown.
            if (originalHandler != null) {
                originalHandler.uncaughtException(thread, ex);
            } else {
                GrUploadLog.uploadLogFile();
            }
            throw tr;
        }
        // Reached only after the crash file was written, and hands the crash on exactly as the
        // failure paths do.
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, ex);
        } else {
            GrUploadLog.uploadLogFile();
        }
    }
}
