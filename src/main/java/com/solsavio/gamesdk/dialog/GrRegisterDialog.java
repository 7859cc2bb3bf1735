/*
 * Registration dialog. It sends account and password to the server and, on success, closes the
 * cached register dialogs and calls GrControlCenter.registerSuccess. That logs the new user in and
 * notifies both the pending login listener and the register listener.
 */
package com.solsavio.gamesdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.GrRegisterControl;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.service.SystemService;

import org.json.JSONObject;

/**
 * 注册框：账号、密码，注册成功后直接登录
 */
public class GrRegisterDialog extends GrRequestDialog implements View.OnClickListener {
	private EditText mAccount, mPassword;
	private Button mRegisterBtn;

	public GrRegisterDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setContentLayout(R.layout.solsavio_register);
		mAccount = (EditText) view.findViewById(R.id.solsavio_register_account);
		mPassword = (EditText) view.findViewById(R.id.solsavio_register_password);
		mRegisterBtn = (Button) view.findViewById(R.id.solsavio_register_btn);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Registers only when both fields are filled, checking the account first.
		if (v == mRegisterBtn && filled(mAccount, "账号不能为空") && filled(mPassword, "密码不能为空")) {
			toRegister(text(mAccount), text(mPassword));
		}
	}

	private void toRegister(final String account, final String password) {
		request("register", new Request() {
			@Override
			public JSONObject call() throws Exception {
				return SystemService.getInstance().register(account, password);
			}

			@Override
			public void onSuccess(JSONObject result) {
				dismiss();
				// The cached dialogs are dropped before the session is handed over, so the next
				// register opens a fresh dialog.
				GrRegisterControl.clearAllDialog();
				// registerSuccess runs loginSuccess first, so any waiting login listener fires
				// before the register listener.
				GrControlCenter.getInstance().registerSuccess(mContext, SessionObj.fromJson(result));
			}
		});
	}

	/**
	 * 取消后丢弃缓存的对话框，下次重新创建
	 */
	@Override
	void onCancelled() {
		GrRegisterControl.clearAllDialog();
	}
}
