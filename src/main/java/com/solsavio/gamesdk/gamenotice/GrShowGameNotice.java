/*
 * Runs the pre-login notice step: it fetches the notice on a background thread, then either calls
 * GrControlCenter.login directly or shows a notice dialog whose dismissal calls login. A failed
 * request, a ret other than 1 or empty content all lead straight to login, so a notice problem
 * does not block logging in. show returns at once; login happens later on the UI thread.
 */
package com.solsavio.gamesdk.gamenotice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.SolsaVioCallBackListener;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;

import org.json.JSONObject;

/**
 * 登录前的游戏公告：有公告时先显示，关闭后进入登录；没有公告直接登录
 */
public class GrShowGameNotice {
	private static final String TAG = "GrShowGameNotice";

	private static GrShowGameNotice instance = null;

	private GrShowGameNotice() {

	}

	public static GrShowGameNotice getInstance() {
		if (instance == null) {
			instance = new GrShowGameNotice();
		}
		return instance;
	}

	public void show(final Activity activity, final SolsaVioCallBackListener.OnLoginProcessListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return SystemService.getInstance().notice();
				} catch (Exception e) {
					// Logged and turned into null, which onPostExecute treats the same as "no
					// notice".
					Log.e(TAG, "notice " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// E.g. {"ret":1,"title":"T","content":""} logs in directly; a reply without ret
				// reads as 0 and also logs in directly.
				if (result == null || result.optInt("ret") != 1 || TextUtils.isEmpty(result.optString("content"))) {
					GrControlCenter.getInstance().login(activity, listener);
				} else {
					showNotice(activity, result.optString("title"), result.optString("content"), listener);
				}
			}
		}.execute();
	}

	private void showNotice(final Activity activity, String title, String content,
			final SolsaVioCallBackListener.OnLoginProcessListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.solsavio_LoginDialog);
		dialog.setContentView(R.layout.solsavio_notice);
		((TextView) dialog.findViewById(R.id.solsavio_notice_title)).setText(title);
		((TextView) dialog.findViewById(R.id.solsavio_notice_content)).setText(content);
		Button closeBtn = (Button) dialog.findViewById(R.id.solsavio_notice_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Hooked on dismiss rather than the close button, because a back-key cancel also
		// dismisses; login follows however the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				GrControlCenter.getInstance().login(activity, listener);
			}
		});
		// Orientation is set before show.
		GrControlCenter.getInstance().applyScreenOrientation(activity);
		dialog.show();
	}
}
