/*
 * A single screen that hosts an H5 game page in a WebView and connects it to the GrAPI SDK. It
 * shows a local background page with an overlay, starts the SDK, and on a successful login loads a
 * login URL built from the returned token. Page script calls back through the AndroidCallBack
 * object; each call becomes a Message for mHandler, which makes the matching GrAPI call on the
 * main thread. The lifecycle callbacks overridden here are forwarded to GrAPI, and back navigation
 * goes through the SDK exit flow.
 */
package com.solsavio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.mobile.sczz.R;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.mobile.utils.SoftKeyBoardListenerUtil;
import com.solsavio.mobile.utils.WebViewKeyBoard;
import com.solsavio.gamesdk.statistics.util.ToastUtils;
import com.solsavio.gamesdk.statistics.util.Util;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message.what codes that the JavaScript bridge and the login callback put on messages;
	 * mHandler switches on them.
	 */
	private final int GRPAY = 0;
	private final int GRSUBMITEXTENDDATA = 1;
	private final int GRLOGIN = 2;
	private final int GRLOGOUT = 3;
	private final int GRGAMEPLAYERINFO = 4;
	private final int GRAUTOLOGINFAIL = 5;
	
	/**
	 * True until a login succeeds, and true again after logout code -81; onClick asks for a login
	 * only while it is false.
	 */
	private boolean isLogout = true;
	private WebView webView;
	private View background;
	/**
	 * Lets onPageFinished hide the background overlay once, on the first finished load.
	 */
	private boolean first = true;
	
	private ProgressBar mProgressBar = null;

	private void initWebView() {
		// 设置javaScrpt
		webView.getSettings().setJavaScriptEnabled(true);
		// 获取焦点
		webView.requestFocus();
		// 滚动条覆盖在内容内部
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置H5的缓存打开,默认关闭
		webView.getSettings().setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webView.getSettings().setDatabaseEnabled(true);
		// 设置缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 不保存密码
		webView.getSettings().setSavePassword(false);
		// Exposes WebViewJsInterface to page script as window.AndroidCallBack; only its
		// @JavascriptInterface methods can be called from the page.
		webView.addJavascriptInterface(new WebViewJsInterface(), "AndroidCallBack");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (first) {
					background.setVisibility(View.GONE);
					first = false;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// Each override only calls super, so alerts, confirms, window closing and progress behave
		// as in the default WebChromeClient.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		};

		// 设置setWebChromeClient对象
		webView.setWebChromeClient(wvcc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//--------- 调用SDK onActivityResult -----------------
		GrAPI.getInstance().grOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		//--------- 调用SDK onBackPressed：由退出确认框决定是否结束 -----------------
		GrAPI.getInstance().grExit(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview:
			// Returns early when Util.isdoubleclick(1) reports true, so that click starts nothing.
			if (Util.isdoubleclick(1)) {
				return;
			}
			if (!isLogout) {
				GrAPI.getInstance().grLogin(MainActivity.this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//--------- 调用SDK onConfigurationChanged -----------------
		GrAPI.getInstance().grOnConfigurationChanged(newConfig);
	}

	
	@SuppressLint({ "HandlerLeak", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载首页布局
		setContentView(R.layout.gr_home);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Util.setVirtualKeyHide(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 关闭SDK日志
		Log.isDebug(false);
		// The orientation is set before grInitSDK is called below.
		GrAPI.getInstance().grSetScreenOrientation(GrPlatform.SCREEN_ORIENTATION_PORTRAIT);
		
		mProgressBar = (ProgressBar) findViewById(R.id.gr_h5_reg_req_code_gif_view);
		
		webView = (WebView) findViewById(R.id.webview);
		background = findViewById(R.id.background);
		// The WebView and the overlay share this listener, but the switch handles only
		// R.id.webview, so taps on the overlay do nothing.
		webView.setOnClickListener(this);
		background.setOnClickListener(this);
		initWebView();
		// A local placeholder page shown until login; the logout callback and the keyboard
		// listener use this same URL.
		webView.loadUrl("file:///android_asset/background.html");
		//--------- 调用SDK初始化动作 -----------------
		GrAPI.getInstance().grInitSDK(this, new GrConnectSDK.GrSDKCallBack() {
			
			@Override
			public void onLoginResult(GRToken token) {
				if (token.isSuc()) {
					
				// The query carries uid, the URL-encoded username, the SOLSAVIO_GAME_ID meta-data
				// value, the session token and logotype=5; only the username is encoded.
				String url = "https://apisdk.h5-platform.example/h5/login_skip.php?uid="+token.getUserID()+"&uname="+Uri.encode(token.getUsername())+"&appid="+GRHttpUtils.getIntFromMateData(MainActivity.this, "SOLSAVIO_GAME_ID")+"&sessionid="+token.getToken()+"&logotype=5";
				webView.loadUrl(url);
				// The keyboard helper is attached again on every successful login.
				WebViewKeyBoard.assistActivity(webView);
				isLogout = false;
				} else {
					// When the extension is "5" and the stored solsavio_login flag is true, the
					// flag is cleared and GRAUTOLOGINFAIL is posted, which shows a toast and
					// reopens login. Clearing the flag first means a second failure in a row only
					// logs.
					if (token.getExtension().equals("5")&&ImageUtils.getStringKeyForBoolValue(MainActivity.this, "solsavio_login")) {
						ImageUtils.setSharePreferences(MainActivity.this, "solsavio_login", false);
						Message msg = new Message();
						msg.what = GRAUTOLOGINFAIL;
						mHandler.sendMessage(msg);
					}else{
						Log.i("solsavio", "get Token fail");
					}
				}
			}
			
			@Override
			public void onLogoutResult(int resultCode) {
				Log.i("solsavio", "logout success");
				// Only code -81 resets state: it marks the user logged out, clears the stored
				// flag, returns to the background page and reopens the login dialog.
				if (resultCode == -81) {
					//退出登录
					isLogout = true;
					ImageUtils.setSharePreferences(MainActivity.this, "solsavio_login", false);
					webView.loadUrl("file:///android_asset/background.html");
					GrAPI.getInstance().grLogin(MainActivity.this);
				}
			}
			
			@Override
			public void onInitResult(int resultCode) {
				if (resultCode == 0) {
					Log.i("solsavio", "init success");
				}else{
					Log.i("solsavio", "init fail");
				}
			}
			
			@Override
			public void onInitUserPluginResult(int resultCode) {
				Log.i("solsavio", "init userPlugin success");
				// The progress bar is hidden for every result; codes 33 and 34 both go straight to
				// login, and any other code leaves the background page showing.
				MainActivity.this.mProgressBar.setVisibility(View.GONE);
				if (resultCode == 33) {
					GrAPI.getInstance().grLogin(MainActivity.this);
				} else if(resultCode == 34){
					GrAPI.getInstance().grLogin(MainActivity.this);
				}
			}
			
			@Override
			public void onExit() {
				MainActivity.this.finish();
				// Comes after finish and terminates the whole process.
				System.exit(0);
			}
		});
		
		//--------- 调用SDK onCreate -----------------
		GrAPI.getInstance().grOnCreate(savedInstanceState);
		
		//监听键盘的弹出关闭监听，以适应键盘弹出时的特殊场景
		SoftKeyBoardListenerUtil.assistActivity(MainActivity.this, new SoftKeyBoardListenerUtil.SoftKeyBoardListener()
        {
			@Override
			public void softKeyBoardStatus(int keyBoardStatus) {
				// Status 0 while the background page is showing reloads that page; any other
				// status or URL is ignored.
				if (keyBoardStatus==0) {
					if (webView.getUrl().equals("file:///android_asset/background.html")) {
						webView.reload();
					}
				}
			}
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//--------- 调用SDK onDestroy -----------------
		GrAPI.getInstance().grOnDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//--------- 调用SDK退出接口 -----------------
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GrAPI.getInstance().grExit(this);
		}
		// Reports every key as unhandled, back included.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//--------- 调用SDK onNewIntent -----------------
		GrAPI.getInstance().grOnNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//--------- 调用SDK onPause -----------------
		GrAPI.getInstance().grOnPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//--------- 调用SDK onRestart -----------------
		GrAPI.getInstance().grOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//--------- 调用SDK onResume -----------------
		GrAPI.getInstance().grOnResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//--------- 调用SDK onSaveInstanceState -----------------
		GrAPI.getInstance().grOnSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("solsavio", "onstart");
		//--------- 调用SDK onStart -----------------
		GrAPI.getInstance().grOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//--------- 调用SDK onStop -----------------
		GrAPI.getInstance().grOnStop();
	}
	
	/**
	 * Page script calls these methods on a WebView background thread, so each one only builds a
	 * Message and sends it to mHandler; the GrAPI calls happen in handleMessage on the main
	 * thread.
	 */
	class WebViewJsInterface {  
	    @JavascriptInterface //必须  
	    public void grLogin() {  
	    	Message msg = new Message();
			msg.what = GRLOGIN;
	    	mHandler.sendMessage(msg);
	    }
	    
        @JavascriptInterface   	
        public void grLogout(){
        	Message msg = new Message();
			msg.what = GRLOGOUT;
	    	mHandler.sendMessage(msg); 
        }
       

	    @JavascriptInterface  
        public void pay(String buyNum,String coinNum,String extension,String price,String productId,String productName,String productDesc,
                 String roleId,String roleLevel,String roleName,String serverId,String serverName,String vip){
        	// buyNum, coinNum, price and roleLevel are parsed with Integer.valueOf; text such as
        	// "6.0" or "" throws NumberFormatException, which is printed, and nothing is posted,
        	// so no payment starts. The +"" on string fields turns a null argument into the text
        	// "null".
        	try {
        		GRPayParams payParams = new GRPayParams();
    			payParams.setBuyNum(Integer.valueOf(buyNum));//设置购买物品的数量
    			payParams.setCoinNum(Integer.valueOf(coinNum));
    			payParams.setExtension(extension+"");
    			payParams.setPrice(Integer.valueOf(price));//设置价格
    			payParams.setProductId(productId+"");//设置商品ID
    			payParams.setProductName(productName+"");//设置购买物品的名称
    			payParams.setProductDesc(productDesc+"");
    			payParams.setRoleId(roleId+"");//设置角色ID
    			payParams.setRoleLevel(Integer.valueOf(roleLevel));//设置角色等级
    			payParams.setRoleName(roleName+"");//设置角色名称
    			payParams.setServerId(serverId+"");//设置伺服器ID
    			payParams.setServerName(serverName+"");//设置伺服器名称
    			payParams.setVip(vip+"");
    			
    			Message msg = new Message();
    			msg.what = GRPAY;
    			msg.obj = payParams;
    	    	mHandler.sendMessage(msg); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        	
		  }  
	    
	    @JavascriptInterface  
        public void playerInfo(String roleId, String roleName, String serverId, String serverName){
	    	// Only roleId, roleName and serverName are later read by the handler for
	    	// grSetGamePlayerInfo.
	    	GamePlayerInfo playerInfo = new GamePlayerInfo();
	    	playerInfo.setRoleId(roleId);
	    	playerInfo.setRoleName(roleName);
	    	playerInfo.setServerId(serverId);
	    	playerInfo.setServerName(serverName);
  	    	
  	    	Message msg = new Message();
			msg.what = GRGAMEPLAYERINFO;
			msg.obj = playerInfo;
	    	mHandler.sendMessage(msg); 
        }	   
	    
	    @JavascriptInterface  
        public void submitExtendData(String dataType, String serverId, String serverName, String roleName, String roleLevel, String roleId, String moneyNum, String roleCreateTime, String guildId, String guildName, String guildLevel, String guildLeader, String power, String professionId, String profession, String gender, String professionRoleId, String professionRoleName, String vip, String guildRoleId, String guildRoleName){
	  	    GRUserExtraData gameData = new GRUserExtraData();
	  	    // dataType, power, professionId, professionRoleId, vip and guildRoleId must parse as
	  	    // int and roleCreateTime as long; one bad value drops the whole submission. roleLevel
	  	    // stays text here, unlike in pay.
	  	    try {
	  	    	gameData.setDataType(Integer.valueOf(dataType));//设置上传类型
	  	    	gameData.setServerID(serverId+"");//设置伺服器ID
	  	    	gameData.setServerName(serverName+"");//设置伺服器名称
	  	    	gameData.setRoleName(roleName+"");//设置角色名称
	  	    	gameData.setRoleLevel(roleLevel+"");//设置角色等级
	  	    	gameData.setRoleID(roleId+"");//设置角色ID
	  	    	gameData.setMoneyNum(moneyNum+"");//设置金币值
	  	    	gameData.setRoleCreateTime(Long.valueOf(roleCreateTime));//设置角色创建时间
	  	    	gameData.setGuildId(guildId+"");//设置帮派id
	  	    	gameData.setGuildName(guildName+"");//设置帮派名称
	  	    	gameData.setGuildLevel(guildLevel+"");//设置帮派等级
	  	    	gameData.setGuildLeader(guildLeader+"");//设置帮派长老
	  	    	gameData.setPower(Integer.valueOf(power));//设置战力值
	  	    	gameData.setProfessionid(Integer.valueOf(professionId));
	  	    	gameData.setProfession(profession+"");
	  	    	gameData.setGender(gender+"");
	  	    	gameData.setProfessionroleid(Integer.valueOf(professionRoleId));
	  	    	gameData.setProfessionrolename(professionRoleName+"");
	  	    	gameData.setVip(Integer.valueOf(vip));
	  	    	gameData.setGuildroleid(Integer.valueOf(guildRoleId));
	  	    	gameData.setGuildrolename(guildRoleName+"");
	  	    	
	  	    	Message msg = new Message();
    			msg.what = GRSUBMITEXTENDDATA;
    			msg.obj = gameData;
    	    	mHandler.sendMessage(msg); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
        }	    
	    
	}  
	
	/**
	 * Built by a field initializer while the activity is being constructed on the main thread, so
	 * it is bound to that thread's looper and handles messages there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// msg.obj is cast according to what, so a sender must pair GRPAY with GRPayParams,
			// GRSUBMITEXTENDDATA with GRUserExtraData and GRGAMEPLAYERINFO with GamePlayerInfo.
			switch (msg.what) {
			
				case GRSUBMITEXTENDDATA:
					GrAPI.getInstance().grSubmitExtendData(MainActivity.this, (GRUserExtraData)msg.obj);
					break;
				case GRPAY:
					GrAPI.getInstance().grPay(MainActivity.this, (GRPayParams)msg.obj);
					break;
				case GRLOGIN:
					GrAPI.getInstance().grLogin(MainActivity.this);
					break;
				case GRLOGOUT:
					GrAPI.getInstance().grLogout(MainActivity.this);
					break;
				case GRGAMEPLAYERINFO:
					GrAPI.getInstance().grSetGamePlayerInfo(MainActivity.this, ((GamePlayerInfo)msg.obj).getRoleId()+"", ((GamePlayerInfo)msg.obj).getRoleName()+"", ((GamePlayerInfo)msg.obj).getServerName()+"");
					break;
				case GRAUTOLOGINFAIL:
					// The toast asks the user to tap the screen to log in again, and the login
					// dialog is also reopened at once.
					ToastUtils.toastShow(MainActivity.this, "登录失败,请点击屏幕,重新登录");
					GrAPI.getInstance().grLogin(MainActivity.this);
					break;
				default:
					break;
			}
		}
		
	};
	
}
