/*
 * Global static state shared across the SDK: HttpUtil reads gServerUrl, and SystemService reads
 * gAppId and gSessionObj. These must be set before the first server request.
 */
package com.solsavio.gamesdk.net.status;

import android.content.Context;

import com.solsavio.gamesdk.net.model.SessionObj;

/**
 * SDK的全局状态：应用信息、服务器地址和当前登录的会话
 */
public class GrBaseInfo {
	public static String gAppId;
	public static String gAppKey;
	/** SDK服务器的基础地址，以"/"结尾 */
	public static String gServerUrl;
	public static Context gContext;
	public static boolean gIsPayCallback = false;
	/** 当前登录的会话，未登录时为null */
	public static SessionObj gSessionObj = null;
}
