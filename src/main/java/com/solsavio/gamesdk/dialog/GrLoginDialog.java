package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.GrListeners;
import com.solsavio.gamesdk.GrRegisterControl;
import com.solsavio.gamesdk.GrSetPwdControl;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.statistics.util.ToastUtils;

import org.json.JSONObject;

/**
 * 登录框：账号、密码、登录，注册和忘记密码入口
 */
public class GrLoginDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "GrLoginDialog";

	private Context mContext;
	private EditText mAccount, mPassword;
	private Button mLoginBtn;
	private TextView mRegister, mForgetPwd;
	private Dialog mProgressdialog = null;
	private boolean isLogining = false;

	public GrLoginDialog(Context context) {
		super(context, R.style.solsavio_LoginDialog);
		mContext = context;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solsavio_login);
		mAccount = (EditText) findViewById(R.id.solsavio_login_account);
		mPassword = (EditText) findViewById(R.id.solsavio_login_password);
		mLoginBtn = (Button) findViewById(R.id.solsavio_login_btn);
		mRegister = (TextView) findViewById(R.id.solsavio_login_register);
		mForgetPwd = (TextView) findViewById(R.id.solsavio_login_forget_pwd);
		mLoginBtn.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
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
		if (v == mLoginBtn) {
			String account = mAccount.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtils.toastShow(mContext, "账号不能为空");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShow(mContext, "密码不能为空");
			} else {
				toLogin(account, password);
			}
		} else if (v == mRegister) {
			GrRegisterControl.getmRegisterDialog(mContext).show();
		} else if (v == mForgetPwd) {
			GrSetPwdControl.getmSetPwdDialog(mContext, new GrListeners.OnChangePwdUsePhoneListener() {
				@Override
				public void onChangePwdUsePhone(String account) {
					mAccount.setText(account);
					mPassword.setText("");
				}
			}, mAccount.getText().toString().trim()).show();
		}
	}

	private void toLogin(final String account, final String password) {
		if (isLogining) {
			return;
		}
		isLogining = true;
		mProgressdialog = new CustProgressDialog(mContext, R.style.solsavio_LoginDialog,
				mContext.getString(R.string.solsavio_progress_wait));
		mProgressdialog.show();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return SystemService.getInstance().login(account, password);
				} catch (Exception e) {
					Log.e(TAG, "login " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				CommonFunctionUtils.cancelDialog(mProgressdialog);
				isLogining = false;
				if (result == null) {
					ToastUtils.toastShow(mContext, mContext.getString(R.string.solsavio_remote_call_failed));
				} else if (result.optInt("ret") != 1) {
					ToastUtils.toastShow(mContext, result.optString("msg"));
				} else {
					dismiss();
					GrControlCenter.getInstance().loginSuccess(mContext, SessionObj.fromJson(result));
				}
			}
		}.execute();
	}
}
