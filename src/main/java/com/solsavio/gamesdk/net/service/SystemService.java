/*
 * Account, notice, version, customer-service, log and data-report calls to the SDK server, through
 * one shared instance. fields always starts with the global gAppId and then adds the given pairs,
 * and call posts them through HttpUtil and parses the reply. Some methods then overwrite appid
 * with an explicit appId. upDataToServer runs on the SDK thread pool and only logs failures, and
 * fcm catches errors and returns ""; every other method throws to its caller.
 */
package com.solsavio.gamesdk.net.service;

import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.KfAddress;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.net.utilss.HttpUtil;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号、客服、公告、版本、数据上报等SDK服务器接口。除upDataToServer外都是阻塞调用，不能在UI线程调用
 */
public class SystemService {
	private static final String TAG = "SystemService";
	private static SystemService instance = null;

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static SystemService getInstance() {
		if (instance == null) {
			instance = new SystemService();
		}
		return instance;
	}

	/**
	 * Same pairing as PayService: insertion order kept and a trailing key without a value ignored,
	 * but without appkey.
	 */
	private static Map<String, String> fields(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("appid", GrBaseInfo.gAppId);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static JSONObject call(String path, Map<String, String> fields) throws Exception {
		return new JSONObject(HttpUtil.post(path, fields));
	}

	public KfAddress getKfAddress(String appId, String appName, String account, String roleId,
			String roleName, String serverName) throws Exception {
		Map<String, String> map = fields("appname", appName, "account", account, "roleid", roleId,
				"rolename", roleName, "servername", serverName);
		// Re-putting an existing key in a LinkedHashMap replaces the value but keeps its first
		// position, so appid still leads the body.
		map.put("appid", appId);
		return new KfAddress(call("kf", map));
	}

	public void upDataToServer(final int dataType, final String appId, final String mType,
			final String serverID, final String serverName, final String userId, final String roleId,
			final String roleName, final String roleLevel, final String moneyNum) {
		// Returns at once; the request runs on a pool thread.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = fields("datatype", dataType + "", "mtype", mType,
						"serverid", serverID, "servername", serverName, "uid", userId, "roleid", roleId,
						"rolename", roleName, "rolelevel", roleLevel, "moneynum", moneyNum);
				map.put("appid", appId);
				try {
					// The reply is ignored; only exceptions are logged.
					call("updata", map);
				} catch (Exception e) {
					Log.e(TAG, "upDataToServer exc:" + e);
				}
			}
		});
	}

	/**
	 * 提交实名认证，返回服务器应答文本，失败时返回""
	 */
	public String fcm(String appId, String realName, String idCard) {
		// With no session, uid and sessionid are sent as empty strings; HttpUtil also sends any
		// null value as "".
		Map<String, String> map = fields("realname", realName, "idcard", idCard,
				"uid", GrBaseInfo.gSessionObj == null ? "" : GrBaseInfo.gSessionObj.getUid(),
				"sessionid", GrBaseInfo.gSessionObj == null ? "" : GrBaseInfo.gSessionObj.getSessionId());
		map.put("appid", appId);
		try {
			return HttpUtil.post("fcm", map);
		} catch (Exception e) {
			Log.e(TAG, "fcm exc:" + e);
			// Any failure gives "", including an HTTP error status, since HttpURLConnection throws
			// when reading the body of such a reply.
			return "";
		}
	}

	public JSONObject activate(String appId, String phoneId) throws Exception {
		Map<String, String> map = fields("phoneid", phoneId);
		map.put("appid", appId);
		return call("activate", map);
	}

	public JSONObject login(String account, String password) throws Exception {
		return call("login", fields("account", account, "password", password));
	}

	public JSONObject register(String account, String password) throws Exception {
		return call("register", fields("account", account, "password", password));
	}

	public JSONObject logout(String uid, String sessionId) throws Exception {
		return call("logout", fields("uid", uid, "sessionid", sessionId));
	}

	public JSONObject verify(String uid, String sessionId) throws Exception {
		return call("verify", fields("uid", uid, "sessionid", sessionId));
	}

	public JSONObject notice() throws Exception {
		// Sends only appid.
		return call("notice", fields());
	}

	public JSONObject version(String sdkVersion) throws Exception {
		return call("version", fields("sdkversion", sdkVersion));
	}

	public JSONObject sendCode(String account, String phone) throws Exception {
		return call("sendcode", fields("account", account, "phone", phone));
	}

	public JSONObject resetPwd(String account, String phone, String code, String password) throws Exception {
		return call("resetpwd", fields("account", account, "phone", phone, "code", code, "password", password));
	}

	public JSONObject uploadLog(String name, String content) throws Exception {
		// content is the whole text of one log file, as read by GrUploadLog.
		return call("uploadlog", fields("name", name, "content", content));
	}
}
