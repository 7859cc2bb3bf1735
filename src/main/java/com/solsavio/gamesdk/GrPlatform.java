/*
 * GrPlatform is the singleton entry point a game calls into. Most of its methods forward straight
 * to the GrControlCenter singleton, and a few write shared preferences through ImageUtils or run
 * network work on SolsaVioThreadManager's pool. grInitSDK should run first: it resets an update
 * flag, registers a battery receiver once per application context, builds a GrAppInfo from
 * manifest meta-data for GrControlCenter, and fetches customer-service contact details in the
 * background. grSetGamePlayerInfo repeats that fetch with the real account and role data and
 * writes the same four preference keys. grOnResume, grOnPause and grOnDestroy drive the floating
 * view.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solsavio.gamesdk.base.GrAppInfo;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.gamesdk.floatView.onlistener.GrFloatViewOntouch;
import com.solsavio.gamesdk.fragmentdialog.GrExitDiglogFragment;
import com.solsavio.gamesdk.gamenotice.GrShowGameNotice;
import com.solsavio.gamesdk.net.model.KfAddress;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.service.GrBatteryReceiver;
import com.solsavio.gamesdk.statistics.SolsavioManage;
import com.solsavio.gamesdk.statistics.util.Util;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;
import com.solsavio.gamesdk.utils.ImageUtils;

/**
 * 提供SDK进行平台调用的接口
 */
public class GrPlatform {

    /**
     * The single instance, created on the first sharedInstance call and kept for the rest of the
     * process.
     */
    private static GrPlatform commplatform = null;

    /**
     * Returned by getVersion and logged by grPrintVersion with a "v" prefix, giving "v1.3.4".
     */
    private final String mVersion = "1.3.4";

    /**
     * 电量监听注册所在的应用上下文，每个应用只注册一次
     */
    private Context mBatteryContext = null;

    /**
     * 调用充值
     */
    public static final int CTRL_PAY = 1;
    /**
     * 调用登录
     */
    public static final int CTRL_LOGIN = 2;
    /**
     * 正在获取订单的状态
     */
    public static final int GETORDER_BEGIN = 3;
    /**
     * 完成获取订单的状态
     */
    public static final int GETORDER_END = 4;
    /**
     * 当前调用的游戏ctr状态，有登录和支付两个状态
     */
    public static int CTRL_TYPE = 0;
    /**
     * 当前获取游戏订单的状态
     */
    public static int GETORDER_STATU;
    /**
     * 强制为竖屏显示
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 0;
    /**
     * 强制为横屏显示
     */
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * 由系统屏幕方向感应器决定
     */
    public final static int SCREEN_ORIENTATION_AUTO = 2;

    /**
     * Private, so instances come only from sharedInstance.
     */
    private GrPlatform() {

    }

    public static GrPlatform sharedInstance() {
        if (commplatform == null) {
            commplatform = new GrPlatform();
        }

        return commplatform;
    }

    /**
     * 返回SDK版本号
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * 初始化游戏SDK，在游戏应用首页登录之前调用
     *
     * @param activity 游戏应用的入口，一般是游戏用来显示画面的Activity
     */
    public void grInitSDK(final Activity activity) {
        // Each init writes 0 under this key, so any value saved by an earlier session is replaced
        // before anything else runs.
        ImageUtils.setSharePreferences(activity, "solsavio_sdkversion_update_state", 0);
        // 注册电池电量的监听
        // Registered on the application context, so it holds no Activity, and only once per
        // application, so a second grInitSDK adds no receiver.
        if (mBatteryContext != activity.getApplicationContext()) {
            // Remembered here so a later init with the same application context skips this whole
            // block.
            mBatteryContext = activity.getApplicationContext();
            BroadcastReceiver mBatteryReceiver = new GrBatteryReceiver();
            IntentFilter mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The receiver is tied to the application context, so it outlives the Activity passed
            // in.
            mBatteryContext.registerReceiver(mBatteryReceiver, mFilter);
        }

        GrAppInfo appInfo = new GrAppInfo();
        appInfo.setCtx(activity);
        // Both values are turned into text by concatenating with "", so a null string from the
        // helper would become the text "null".
        appInfo.setAppId(Util.getIntFromMateData(activity, "SOLSAVIO_GAME_ID") + "");
        appInfo.setAppKey(Util.getStringFromMateData(activity, "SOLSAVIO_APP_KEY") + "");

        // Hands the app info to the same GrControlCenter instance that the forwarding methods
        // below use.
        GrControlCenter.getInstance().inital(appInfo);

        SolsavioManage.getInstance().activateGame(activity);//查看游戏激活状态

        // 后台获取客服联系方式并保存，失败时清空
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread, so the network call stays off the caller's thread. It
                    // sends a fixed account string and empty role id, role name and server name,
                    // and grSetGamePlayerInfo later sends real values.
                    KfAddress kfaddress = SystemService.getInstance().getKfAddress(Util.getIntFromMateData(activity, "SOLSAVIO_GAME_ID") + "",
                            ImageUtils.getApplicationName(activity), "123456789", "", "", "");
                    // Results are stored only when ret is 1, and any other ret leaves the values
                    // saved earlier untouched.
                    if (kfaddress.getRet() == 1) {
                        ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_phonenum", kfaddress.getPhonenum());
                        ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_url", kfaddress.getContact_url());
                        ImageUtils.setSharePreferences(activity, "solsavio_kfqqaddress_url", kfaddress.getQq_url());
                        ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_state", kfaddress.getState());
                    }
                } catch (Exception e) {
                    // On any exception the three text keys are set to "" and the state key to 1,
                    // so a failed request still leaves defined values behind.
                    ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_phonenum", "");
                    ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_url", "");
                    ImageUtils.setSharePreferences(activity, "solsavio_kfqqaddress_url", "");
                    ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_state", 1);
                }
            }
        });
    }

    /**
     * SDK版本更新检查接口
     */
    public void grCheckVersion(Activity activity, SolsaVioCallBackListener.OnCallbackListener listener) {
        // Builds a new updater on each call, and it reports to the given listener.
        SolsaVioVisionUpdate update = new SolsaVioVisionUpdate(activity, listener);
        update.checkUpdte(activity);
    }

    /**
     * 设置是否自动登录
     *
     * @param activity 游戏应用的入口，一般是游戏用来显示画面的Activity
     * @param isAutoLogin true=打开自动登录，false=关闭自动登录
     */
    public void setAutoLogin(Activity activity, boolean isAutoLogin) {
        // This only stores the flag in shared preferences and triggers no login.
        ImageUtils.setSharePreferences(activity, "solsavio_is_auto_login", isAutoLogin);
    }

    /**
     * 设定游戏平台界面或游戏应用的屏幕显示方向
     *
     * @param orientation 可选的屏幕方向值：
     *            <ul>
     *            <li>SCREEN_ORIENTATION_PORTRAIT 强制为竖屏显示
     *            <li>SCREEN_ORIENTATION_LANDSCAPE 强制为横屏显示
     *            <li>SCREEN_ORIENTATION_AUTO 由系统屏幕方向感应器决定
     *            </ul>
     *            <br/><b>注意</b>：在调用游戏平台的任何界面之前调用。
     */
    public void grSetScreenOrientation(int orientation) {
        GrControlCenter.getInstance().setScreenOrientation(orientation);
    }

    /**
     * 退出游戏时，显示退出确认对话框
     *
     * @param activity
     */
    public void grExit(Activity activity, GrExitDiglogFragment.GrExitListener exitListener) {
        // A new dialog fragment is made on each call and shown through the Activity's fragment
        // manager under the tag "退出确认".
        new GrExitDiglogFragment(exitListener).show(activity.getFragmentManager(), "退出确认");
    }

    /**
     * 充值接口，游戏应用对应不同的应用计费点需要相应调用到该接口
     *
     * @param ctx          游戏的应用程序句柄
     * @param needPayCoins 充值金额或充值数量
     * @param desc         商品描述
     * @param serverId     游戏服务器id
     * @param roleName     游戏角色名
     */
    public void grPay(Context ctx, int needPayCoins, String desc, String serverId, String roleName,
                      SolsaVioCallBackListener.OnPayProcessListener listener) {
        // A call judged to be a fast repeat does nothing, and this method does not invoke the
        // listener.
        if (Util.isFastDoubleClick(ctx)) {

        } else {
            // The role name is saved before the pay request starts, so it stays stored whatever
            // the payment outcome is.
            ImageUtils.setSharePreferences(ctx, "game_role", roleName);
            GrControlCenter.getInstance().pay(ctx, needPayCoins, desc, serverId, listener);
        }
    }

    /**
     * 设置用户登出时的回调接口。游戏应用通过这个接口来得知用户的登出，进行相应的应用逻辑处理。
     *
     * @param listener 由游戏应用提供的回调接口实现
     */
    @SuppressWarnings("deprecation")
    public void grSetOnExitPlatform(SolsaVioCallBackListener.OnExitPlatformListener listener) {
        GrControlCenter.getInstance().setOnExitPlatform(listener);
    }

    public void grLogout(Context ctx, SolsaVioCallBackListener.OnCallbackListener listener) {

        GrControlCenter.getInstance().logout(ctx, listener);
    }

    /**
     * 显示注册界面
     */
    public void grRegister(Context ctx) {
        GrControlCenter.getInstance().register(ctx);
    }

    /**
     * 是否自动登录
     *
     * @param ctx 游戏的应用程序句柄
     */
    public boolean grIsAutoLogin(Context ctx) {

        return GrControlCenter.getInstance().isAutoLogin(ctx);
    }

    /**
     * 当前是否已登录
     *
     * @param ctx 游戏的应用程序句柄
     */
    public boolean grIsLogined(Context ctx) {

        return GrControlCenter.getInstance().isLogin(ctx);
    }

    /**
     * 获取当前账户的账号信息
     */
    public String grGetAccountName(Context ctx) {
        // Returns the same value as grGetAccount.
        return GrControlCenter.getInstance().getAccount(ctx);
    }

    /**
     * 登录接口。先显示游戏公告，再进入登录流程
     *
     * @param ctx      游戏的Activity
     * @param listener 由游戏应用提供的回调接口实现
     */
    public void grLogin(Context ctx, SolsaVioCallBackListener.OnLoginProcessListener listener) {
        // A fast repeat returns at once, with no notice shown and no listener call.
        if (Util.isFastDoubleClick(ctx)) {
            return;
        }
        // ctx is cast to Activity, so a non-Activity context throws ClassCastException. The
        // listener goes to the notice, which is shown before login.
        GrShowGameNotice.getInstance().show((Activity) ctx, listener);
    }

    /***
     * 显示游戏论坛
     */
    public void grEnterAppBBS(Context ctx) {
        GrControlCenter.getInstance().enterAppBBS(ctx);
    }

    /***
     * 显示游戏web
     */
    public void grEnterAppWeb(Context ctx) {
        GrControlCenter.getInstance().enterAppWeb(ctx);
    }

    /***
     * 显示忘记密码中心
     */
    public void grEnterForgetPwdCenter(Context ctx) {
        GrControlCenter.getInstance().enterForgetPwdCenter(ctx);

    }

    /**
     * 获取用户账号
     */
    public String grGetAccount(Context ctx) {
        return GrControlCenter.getInstance().getAccount(ctx);
    }

    /**
     * 获取用户sessionId
     */
    public String grGetSessionId(Context ctx) {
        return GrControlCenter.getInstance().getSessionId(ctx);
    }

    /**
     * 获取用户uid
     */
    public String grGetUid() {
        // Unlike the other getters, this takes no context.
        return GrControlCenter.getInstance().getUserID();
    }

    /**
     * 设置注册监听回调
     */
    public void grSetRegisterListener(SolsaVioCallBackListener.OnCallbackListener listener) {
        GrControlCenter.getInstance().setRegisterListener(listener);
    }

    /**
     * 设置游戏内的信息
     *
     * @param ctx        游戏的activity对象
     * @param roleId     游戏内该角色的Id号
     * @param roleName   角色名字
     * @param serverName 服务器名字
     */
    public void grSetGamePlayerInfo(final Context ctx, final String roleId, final String roleName, final String serverName) {
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is the same request as in grInitSDK, but it uses the current account
                    // and the given role data, and it overwrites the same preference keys.
                    KfAddress kfaddress = SystemService.getInstance().getKfAddress(Util.getIntFromMateData(ctx, "SOLSAVIO_GAME_ID") + "",
                            ImageUtils.getApplicationName(ctx), GrPlatform.sharedInstance().grGetAccount(ctx), roleId, roleName, serverName);
                    if (kfaddress.getRet() == 1) {
                        ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_phonenum", kfaddress.getPhonenum());
                        ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_url", kfaddress.getContact_url());
                        ImageUtils.setSharePreferences(ctx, "solsavio_kfqqaddress_url", kfaddress.getQq_url());
                        ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_state", kfaddress.getState());
                    }
                } catch (Exception e) {
                    // Failure handling matches grInitSDK: the text keys are set to "" and the
                    // state key to 1.
                    ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_phonenum", "");
                    ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_url", "");
                    ImageUtils.setSharePreferences(ctx, "solsavio_kfqqaddress_url", "");
                    ImageUtils.setSharePreferences(ctx, "solsavio_kfaddress_state", 1);

                }
            }
        });

    }

    /**
     * 数据上报到服务器
     */
    public void grUpData(Context ctx, int dataType,
                         String mType, String serverID, String serverName,
                         String userId, String roleId, String roleName,
                         String roleLevel, String moneyNum) {
        Log.i("U8SDK", "-grUpData-" + userId);
        // The app id comes from GrBaseInfo.gAppId, not from the arguments, and the call is made
        // directly here rather than through the thread pool.
        SystemService.getInstance().upDataToServer(dataType,
                GrBaseInfo.gAppId + "", mType, serverID, serverName, userId,
                roleId, roleName, roleLevel, moneyNum);
    }

    public void grOnResume() {
        // Passes false with code 10017, while grOnPause passes false with 10002.
        // GrFloatViewOntouch decides what each code means.
        GrFloatViewOntouch.getInstance().isFloatHint(
                false, 10017);
    }

    public void grOnPause() {
        GrFloatViewOntouch
                .getInstance()
                .isFloatHint(false, 10002);
    }

    public void grOnDestroy() {
        // Tears down the floating view. Call it when the game's Activity is destroyed.
        GrFloatView.getInstance().onDestroyFloatView();
    }

    public void grPrintVersion() {
        Log.i("version", "v" + mVersion);
    }
}
