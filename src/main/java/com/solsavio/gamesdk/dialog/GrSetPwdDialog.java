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
import com.solsavio.gamesdk.GrListeners;
import com.solsavio.gamesdk.GrSetPwdControl;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.statistics.util.ToastUtils;

import org.json.JSONObject;

/**
 * 忘记密码框：账号、手机号、验证码、新密码，通过短信验证码重置密码
 */
public class GrSetPwdDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "GrSetPwdDialog";

	private Context mContext;
	private GrListeners.OnChangePwdUsePhoneListener mListener;
	private String mDefaultAccount;
	private EditText mAccount, mPhone, mCode, mPassword;
	private Button mGetCodeBtn, mConfirmBtn;
	private Dialog mProgressdialog = null;
	private boolean isRequesting = false;
	private ViewGroup.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	public GrSetPwdDialog(Context context, GrListeners.OnChangePwdUsePhoneListener listener, String account) {
		super(context, R.style.solsavio_LoginDialog);
		mContext = context;
		mListener = listener;
		mDefaultAccount = account;
		// 取消后丢弃缓存的对话框，下次用新的监听和账号创建
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GrSetPwdControl.clearAllDialog();
			}
		});
	}

	public void setViewSize(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.solsavio_set_pwd, null);
		setContentView(view, mLayoutParams);
		mAccount = (EditText) view.findViewById(R.id.solsavio_setpwd_account);
		mPhone = (EditText) view.findViewById(R.id.solsavio_setpwd_phone);
		mCode = (EditText) view.findViewById(R.id.solsavio_setpwd_code);
		mPassword = (EditText) view.findViewById(R.id.solsavio_setpwd_password);
		mGetCodeBtn = (Button) view.findViewById(R.id.solsavio_setpwd_get_code_btn);
		mConfirmBtn = (Button) view.findViewById(R.id.solsavio_setpwd_confirm_btn);
		if (mDefaultAccount != null) {
			mAccount.setText(mDefaultAccount);
		}
		mGetCodeBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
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
		String account = mAccount.getText().toString().trim();
		String phone = mPhone.getText().toString().trim();
		if (v == mGetCodeBtn) {
			if (TextUtils.isEmpty(account)) {
				ToastUtils.toastShow(mContext, "账号不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				ToastUtils.toastShow(mContext, "手机号不能为空");
			} else {
				toRequest(account, phone, null, null);
			}
		} else if (v == mConfirmBtn) {
			String code = mCode.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtils.toastShow(mContext, "账号不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				ToastUtils.toastShow(mContext, "手机号不能为空");
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShow(mContext, "验证码不能为空");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShow(mContext, "新密码不能为空");
			} else {
				toRequest(account, phone, code, password);
			}
		}
	}

	/**
	 * code为null时请求验证码，否则重置密码
	 */
	private void toRequest(final String account, final String phone, final String code, final String password) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		mProgressdialog = new CustProgressDialog(mContext, R.style.solsavio_LoginDialog,
				mContext.getString(R.string.solsavio_progress_wait));
		mProgressdialog.show();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					if (code == null) {
						return SystemService.getInstance().sendCode(account, phone);
					}
					return SystemService.getInstance().resetPwd(account, phone, code, password);
				} catch (Exception e) {
					Log.e(TAG, "request " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				CommonFunctionUtils.cancelDialog(mProgressdialog);
				isRequesting = false;
				if (result == null) {
					ToastUtils.toastShow(mContext, mContext.getString(R.string.solsavio_remote_call_failed));
				} else if (result.optInt("ret") != 1) {
					ToastUtils.toastShow(mContext, result.optString("msg"));
				} else if (code == null) {
					ToastUtils.toastShow(mContext, "验证码已发送");
				} else {
					ToastUtils.toastShow(mContext, "密码修改成功");
					if (mListener != null) {
						mListener.onChangePwdUsePhone(account);
					}
					dismiss();
					GrSetPwdControl.clearAllDialog();
				}
			}
		}.execute();
	}
}
