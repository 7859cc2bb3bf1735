/*
 * Checks the SDK version against the server on a pool thread and reports back on the UI thread.
 * With no newer version, or when anything fails, the listener gets 33. With a newer one, a
 * non-cancelable dialog offers to open the download URL, and either button gives 34. isNewer does
 * the numeric, dot-by-dot comparison.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;

import org.json.JSONObject;

/**
 * SDK版本更新检查：服务器上有更新的版本时弹框提示（更新打开下载页，以后再说继续），回调34；否则回调33。
 */
public class SolsaVioVisionUpdate {
    private static final String TAG = "SolsaVioVisionUpdate";

    private SolsaVioCallBackListener.OnCallbackListener mListener;

    /**
     * The activity argument is not used; checkUpdte takes its own.
     */
    public SolsaVioVisionUpdate(Activity activity, SolsaVioCallBackListener.OnCallbackListener listener) {
        mListener = listener;
    }

    public void checkUpdte(final Activity activity) {
        // Read on the calling thread and captured for the background request.
        final String current = GrPlatform.sharedInstance().getVersion();
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String version = null;
                String url = null;
                try {
                    JSONObject result = SystemService.getInstance().version(current);
                    // An empty or non-numeric version makes parseInt throw inside isNewer; the
                    // catch below leaves version null, so that case reports 33 like no update.
                    if (result.optInt("ret") == 1 && isNewer(result.optString("version"), current)) {
                        version = result.optString("version");
                        url = result.optString("url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "check version fail: " + e);
                }
                final String newVersion = version;
                final String downloadUrl = url;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null version covers both no newer version and a failed check.
                        if (newVersion == null) {
                            mListener.callback(33);
                        } else {
                            showUpdateDialog(activity, newVersion, downloadUrl);
                        }
                    }
                });
            }
        });
    }

    private void showUpdateDialog(final Activity activity, String version, final String url) {
        // Applies the game's chosen orientation before the dialog is shown.
        GrControlCenter.getInstance().applyScreenOrientation(activity);
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("发现新版本 v" + version + "，是否现在更新？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        mListener.callback(34);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.callback(34);
                    }
                })
                .show();
    }

    /**
     * 按点分数字比较版本号，latest 比 current 新时返回 true
     */
    private static boolean isNewer(String latest, String current) {
        // The split takes a regular expression, so the dot must be escaped; "1.10" gives ["1",
        // "10"].
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "2" and "2.0" compare equal and return false; "1.10"
            // against "1.9" returns true at the second part, since 10 > 9.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
