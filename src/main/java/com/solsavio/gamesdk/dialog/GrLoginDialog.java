/*
 * Login dialog. It checks that account and password are filled, sends the login request through
 * the base class's request helper, and on success hands the session to
 * GrControlCenter.loginSuccess, which completes the pending login. It also opens the register
 * dialog and the reset-password dialog; a successful reset puts the account back into the account
 * field.
 */
package com.solsavio.gamesdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.GrListeners;
import com.solsavio.gamesdk.GrRegisterControl;
import com.solsavio.gamesdk.GrSetPwdControl;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.service.SystemService;

import org.json.JSONObject;

/**
 * 登录框：账号、密码、登录，注册和忘记密码入口
 */
public class GrLoginDialog extends GrRequestDialog implements View.OnClickListener {
	private EditText mAccount, mPassword;
	private Button mLoginBtn;
	private TextView mRegister, mForgetPwd;

	public GrLoginDialog(Context context) {
		super(context);
		// Not cancelable: GrControlCenter.login keeps its listener waiting until this dialog leads
		// to loginSuccess.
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
	public void onClick(View v) {
		if (v == mLoginBtn) {
			// The account is checked first, and the password check runs only if the account is
			// filled.
			if (filled(mAccount, "账号不能为空") && filled(mPassword, "密码不能为空")) {
				toLogin(text(mAccount), text(mPassword));
			}
		} else if (v == mRegister) {
			GrRegisterControl.getmRegisterDialog(mContext).show();
		} else if (v == mForgetPwd) {
			GrSetPwdControl.getmSetPwdDialog(mContext, new GrListeners.OnChangePwdUsePhoneListener() {
				@Override
				public void onChangePwdUsePhone(String account) {
					// After a phone reset the account is filled in and the password cleared, so
					// the old password is not sent by mistake.
					mAccount.setText(account);
					mPassword.setText("");
				}
			}, text(mAccount)).show();
		}
	}

	private void toLogin(final String account, final String password) {
		request("login", new Request() {
			@Override
			public JSONObject call() throws Exception {
				return SystemService.getInstance().login(account, password);
			}

			@Override
			public void onSuccess(JSONObject result) {
				// Dismissed before loginSuccess, which saves the session, shows the float button
				// and notifies the waiting listener.
				dismiss();
				GrControlCenter.getInstance().loginSuccess(mContext, SessionObj.fromJson(result));
			}
		});
	}
}
