package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.GrRegisterControl;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.statistics.util.ToastUtils;

import org.json.JSONObject;

/**
 * 注册框：账号、密码，注册成功后直接登录
 */
public class GrRegisterDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "GrRegisterDialog";

	private Context mContext;
	private EditText mAccount, mPassword;
	private Button mRegisterBtn;
	private Dialog mProgressdialog = null;
	private boolean isRegistering = false;
	private ViewGroup.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	public GrRegisterDialog(Context context) {
		super(context, R.style.solsavio_LoginDialog);
		mContext = context;
		// 取消后丢弃缓存的对话框，下次重新创建
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GrRegisterControl.clearAllDialog();
			}
		});
	}

	public void setViewSize(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.solsavio_register, null);
		setContentView(view, mLayoutParams);
		mAccount = (EditText) view.findViewById(R.id.solsavio_register_account);
		mPassword = (EditText) view.findViewById(R.id.solsavio_register_password);
		mRegisterBtn = (Button) view.findViewById(R.id.solsavio_register_btn);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void show() {
		if (mContext instanceof Activity) {
			GrControlCenter.getInstance().applyScreenOrientation((Activity) mContext);
		}
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v == mRegisterBtn) {
			String account = mAccount.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtils.toastShow(mContext, "账号不能为空");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShow(mContext, "密码不能为空");
			} else {
				toRegister(account, password);
			}
		}
	}

	private void toRegister(final String account, final String password) {
		if (isRegistering) {
			return;
		}
		isRegistering = true;
		mProgressdialog = new CustProgressDialog(mContext, R.style.solsavio_LoginDialog,
				mContext.getString(R.string.solsavio_progress_wait));
		mProgressdialog.show();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return SystemService.getInstance().register(account, password);
				} catch (Exception e) {
					Log.e(TAG, "register " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				CommonFunctionUtils.cancelDialog(mProgressdialog);
				isRegistering = false;
				if (result == null) {
					ToastUtils.toastShow(mContext, mContext.getString(R.string.solsavio_remote_call_failed));
				} else if (result.optInt("ret") != 1) {
					ToastUtils.toastShow(mContext, result.optString("msg"));
				} else {
					dismiss();
					GrRegisterControl.clearAllDialog();
					GrControlCenter.getInstance().registerSuccess(mContext, SessionObj.fromJson(result));
				}
			}
		}.execute();
	}
}
