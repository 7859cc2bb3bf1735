/*
 * Shared base for the SDK's account dialogs: it fixes the dialog theme, sizes the inflated layout,
 * applies the SDK screen orientation before showing, and runs server requests off the UI thread
 * behind a progress dialog. A subclass inflates its layout through setContentLayout in onCreate,
 * checks its fields with filled and text, and then passes a Request to request. Request.call runs
 * on a background thread, and onSuccess runs on the UI thread only when the reply's ret is 1. The
 * isRequesting flag lets each dialog run one request at a time. Cancelling the dialog is routed to
 * onCancelled, which subclasses override.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.statistics.util.ToastUtils;

import org.json.JSONObject;

/**
 * 账号对话框的共同部分：大小、屏幕方向，以及带进度框的服务器请求
 */
abstract class GrRequestDialog extends Dialog {
	final Context mContext;
	private Dialog mProgressdialog = null;
	/**
	 * Set in request and cleared in onPostExecute, both on the UI thread; a second tap while a
	 * request is in flight is simply dropped.
	 */
	private boolean isRequesting = false;
	/**
	 * Defaults to wrap-content; setViewSize only affects layouts inflated by setContentLayout
	 * after it is called.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 一次请求：call在后台执行，返回ret为1时在UI线程调用onSuccess
	 */
	interface Request {
		JSONObject call() throws Exception;

		void onSuccess(JSONObject result);
	}

	GrRequestDialog(Context context) {
		super(context, R.style.solsavio_LoginDialog);
		mContext = context;
		// Fires on cancel (back key or cancel()) but not on a plain dismiss(), so flows that close
		// with dismiss do not reach onCancelled.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onCancelled();
			}
		});
	}

	/**
	 * 对话框被取消时调用
	 */
	void onCancelled() {
	}

	public void setViewSize(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
	}

	/**
	 * 按setViewSize设置的大小显示布局
	 */
	View setContentLayout(int layout) {
		// Inflated without a parent, so the params passed to setContentView, not the layout root's
		// own, decide the size.
		View view = LayoutInflater.from(getContext()).inflate(layout, null);
		setContentView(view, mLayoutParams);
		return view;
	}

	static String text(EditText field) {
		// Trimmed, so a field holding only spaces counts as empty in filled.
		return field.getText().toString().trim();
	}

	/**
	 * 输入框为空时提示emptyToast并返回false
	 */
	boolean filled(EditText field, String emptyToast) {
		if (TextUtils.isEmpty(text(field))) {
			ToastUtils.toastShow(mContext, emptyToast);
			return false;
		}
		return true;
	}

	@Override
	public void show() {
		// Orientation can only be applied through an Activity; with any other context the dialog
		// keeps the current orientation.
		if (mContext instanceof Activity) {
			GrControlCenter.getInstance().applyScreenOrientation((Activity) mContext);
		}
		super.show();
	}

	/**
	 * 显示进度框后执行请求（上一个请求未结束时忽略），失败时提示远程调用失败或服务器返回的msg
	 */
	void request(final String name, final Request request) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// A fresh progress dialog for each request, closed in onPostExecute whatever the outcome.
		mProgressdialog = new CustProgressDialog(mContext, R.style.solsavio_LoginDialog,
				mContext.getString(R.string.solsavio_progress_wait));
		mProgressdialog.show();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// Runs on the AsyncTask worker, so call may block on the network; any
					// exception is logged with the request name and turned into a null result.
					return request.call();
				} catch (Exception e) {
					Log.e(GrRequestDialog.this.getClass().getSimpleName(), name + " " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				CommonFunctionUtils.cancelDialog(mProgressdialog);
				isRequesting = false;
				// Null means the call threw and shows the generic failure toast; a reply whose ret
				// is not 1 shows its msg, e.g. {"ret":0,"msg":"x"} toasts "x". A reply without ret
				// reads as 0 and takes the msg branch too.
				if (result == null) {
					ToastUtils.toastShow(mContext, mContext.getString(R.string.solsavio_remote_call_failed));
				} else if (result.optInt("ret") != 1) {
					ToastUtils.toastShow(mContext, result.optString("msg"));
				} else {
					request.onSuccess(result);
				}
			}
		}.execute();
	}
}
