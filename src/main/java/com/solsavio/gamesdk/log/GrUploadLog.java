/*
 * Uploads logs on a new thread: each regular file in the log folder under external storage is read
 * whole as UTF-8 text and sent in one uploadLog call with its file name. A failure on one file is
 * logged and the loop moves on. Files are not deleted after upload, so repeated calls send them
 * again.
 */
package com.solsavio.gamesdk.log;

import android.os.Environment;

import com.solsavio.gamesdk.net.service.SystemService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 日志上传：后台把外部存储 com.solsavio.mobile/log 目录下的每个文件发给服务器。
 */
public class GrUploadLog {
    private static final String TAG = "GrUploadLog";

    public static void uploadLogFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fold = new File(Environment.getExternalStorageDirectory(),
                        "com.solsavio.mobile" + File.separator + "log");
                // listFiles returns null when the folder is missing or unreadable; then nothing is
                // uploaded.
                File[] files = fold.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // Subfolders are skipped, not recursed into.
                    if (!file.isFile()) {
                        continue;
                    }
                    try {
                        SystemService.getInstance().uploadLog(file.getName(), readFile(file));
                    } catch (Exception e) {
                        Log.e(TAG, "upload " + file.getName() + " fail: " + e);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the whole file into memory; the stream is closed in finally even when a read throws.
     */
    private static String readFile(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
