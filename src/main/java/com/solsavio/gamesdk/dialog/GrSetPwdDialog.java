/*
 * Forgot-password dialog that resets a password by SMS code, using the base class for progress,
 * single-request gating and error toasts. The get-code button needs account and phone; the confirm
 * button also needs code and new password. Both buttons go through toRequest, which picks sendCode
 * or resetPwd by whether code is null. After a successful reset it notifies the listener with the
 * account, dismisses itself and calls GrSetPwdControl.clearAllDialog; cancelling also calls
 * clearAllDialog.
 */
package com.solsavio.gamesdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solsavio.gamesdk.GrListeners;
import com.solsavio.gamesdk.GrSetPwdControl;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.statistics.util.ToastUtils;

import org.json.JSONObject;

/**
 * 忘记密码框：账号、手机号、验证码、新密码，通过短信验证码重置密码
 */
public class GrSetPwdDialog extends GrRequestDialog implements View.OnClickListener {
	private GrListeners.OnChangePwdUsePhoneListener mListener;
	private String mDefaultAccount;
	private EditText mAccount, mPhone, mCode, mPassword;
	private Button mGetCodeBtn, mConfirmBtn;

	public GrSetPwdDialog(Context context, GrListeners.OnChangePwdUsePhoneListener listener, String account) {
		super(context);
		mListener = listener;
		mDefaultAccount = account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setContentLayout(R.layout.solsavio_set_pwd);
		mAccount = (EditText) view.findViewById(R.id.solsavio_setpwd_account);
		mPhone = (EditText) view.findViewById(R.id.solsavio_setpwd_phone);
		mCode = (EditText) view.findViewById(R.id.solsavio_setpwd_code);
		mPassword = (EditText) view.findViewById(R.id.solsavio_setpwd_password);
		mGetCodeBtn = (Button) view.findViewById(R.id.solsavio_setpwd_get_code_btn);
		mConfirmBtn = (Button) view.findViewById(R.id.solsavio_setpwd_confirm_btn);
		// A null account from the caller leaves the field empty for the user to type.
		if (mDefaultAccount != null) {
			mAccount.setText(mDefaultAccount);
		}
		mGetCodeBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The && chain stops at the first empty field, so only that field's toast is shown:
		// account first, then phone.
		if ((v == mGetCodeBtn || v == mConfirmBtn)
				&& filled(mAccount, "账号不能为空") && filled(mPhone, "手机号不能为空")) {
			if (v == mGetCodeBtn) {
				// Null code and password mark this as a code request for toRequest.
				toRequest(text(mAccount), text(mPhone), null, null);
			} else if (filled(mCode, "验证码不能为空") && filled(mPassword, "新密码不能为空")) {
				// text never returns null, so the confirm path always passes a non-null code and
				// toRequest takes the reset branch.
				toRequest(text(mAccount), text(mPhone), text(mCode), text(mPassword));
			}
		}
	}

	/**
	 * code为null时请求验证码，否则重置密码
	 */
	private void toRequest(final String account, final String phone, final String code, final String password) {
		request("request", new Request() {
			@Override
			public JSONObject call() throws Exception {
				// Runs on the background thread started by request.
				if (code == null) {
					return SystemService.getInstance().sendCode(account, phone);
				}
				return SystemService.getInstance().resetPwd(account, phone, code, password);
			}

			@Override
			public void onSuccess(JSONObject result) {
				if (code == null) {
					ToastUtils.toastShow(mContext, "验证码已发送");
				} else {
					ToastUtils.toastShow(mContext, "密码修改成功");
					// The listener is optional; it receives the trimmed account used for the
					// reset.
					if (mListener != null) {
						mListener.onChangePwdUsePhone(account);
					}
					// dismiss rather than cancel, so onCancelled is not triggered; clearAllDialog
					// is called explicitly on the next line instead.
					dismiss();
					GrSetPwdControl.clearAllDialog();
				}
			}
		});
	}

	/**
	 * 取消后丢弃缓存的对话框，下次用新的监听和账号创建
	 */
	@Override
	void onCancelled() {
		GrSetPwdControl.clearAllDialog();
	}
}
