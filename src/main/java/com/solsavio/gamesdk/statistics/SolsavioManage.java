/*
 * Reports a one-time game activation to the server and records success in the SDK preferences, so
 * later calls return at once. The flag is checked on the caller's thread and the request runs on
 * the shared SDK pool. Only a reply whose ret is 1 sets the flag. Any other reply, a null reply or
 * an exception leaves it unset, so a later call tries again.
 */
package com.solsavio.gamesdk.statistics;

import android.app.Activity;
import android.content.Context;

import com.solsavio.gamesdk.base.PhoneBaseInfoHelper;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;

import org.json.JSONObject;

/**
 * 游戏激活统计：本设备第一次启动游戏时向服务器上报一次，成功后记住（偏好 "solsavio_activated"）。
 */
public class SolsavioManage {
    private static final String TAG = "SolsavioManage";

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static SolsavioManage instance = null;

    private SolsavioManage() {

    }

    public static SolsavioManage getInstance() {
        if (instance == null) {
            instance = new SolsavioManage();
        }
        return instance;
    }

    /**
     * 查看游戏激活状态，未激活时后台上报激活；失败不记住，下次启动再试
     */
    public void activateGame(Activity activity) {
        if (ImageUtils.getStringKeyForBoolValue(activity, "solsavio_activated")) {
            return;
        }
        // The application context is kept so the background task does not hold the activity.
        final Context ctx = activity.getApplicationContext();
        // The app id and phone id are read on the calling thread before the task is queued.
        final String appId = GrBaseInfo.gAppId;
        final String phoneId = PhoneBaseInfoHelper.getPhoneId(activity);
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = SystemService.getInstance().activate(appId, phoneId);
                    if (result != null && result.optInt("ret") == 1) {
                        ImageUtils.setSharePreferences(ctx, "solsavio_activated", true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "activate fail: " + e);
                }
            }
        });
    }
}
