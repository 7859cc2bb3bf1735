/*
 * Shows the user center dialog: the account name, the real-name verification state, a button that
 * opens verification and a logout button. onCreateView builds the view and then fills in the state
 * through setFcmStuta. Other code can call setFcmStuta again through the static instance to
 * refresh it after verification. Logout goes through the control center, and then the dialog
 * closes.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.utils.ImageUtils;

/**
 * 个人中心：账号、实名认证状态、注销登录
 */
public class GrHomeDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Set by every construction, including recreation by the system, and never cleared here, so it
	 * can point to a fragment whose view no longer exists.
	 */
	private static GrHomeDialogFragment instance;

	private TextView mAccount, mFcmState;
	private Button mFcmBtn, mLogoutBtn;

	public GrHomeDialogFragment() {
		super();
		instance = this;
	}

	public static GrHomeDialogFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.solsavio_LoginDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GrControlCenter.getInstance().applyScreenOrientation(getActivity());
		View view = inflater.inflate(R.layout.solsavio_home, container, false);
		mAccount = (TextView) view.findViewById(R.id.solsavio_home_account);
		mFcmState = (TextView) view.findViewById(R.id.solsavio_home_fcm_state);
		mFcmBtn = (Button) view.findViewById(R.id.solsavio_home_fcm_btn);
		mLogoutBtn = (Button) view.findViewById(R.id.solsavio_home_logout_btn);
		mFcmBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mAccount.setText(getString(R.string.solsavio_home_account,
				GrControlCenter.getInstance().getAccount(getActivity())));
		setFcmStuta();
		return view;
	}

	/**
	 * 刷新实名认证状态；保存的会话的fcm随内存中的会话更新，自动登录恢复后状态不丢
	 */
	public void setFcmStuta() {
		if (GrBaseInfo.gSessionObj != null) {
			ImageUtils.setSharePreferences(GrBaseInfo.gContext, GrControlCenter.KEY_FCM, GrBaseInfo.gSessionObj.getFcm());
		}
		// Before onCreateView the view fields are null; the preference above has still been saved.
		if (mFcmState == null) {
			return;
		}
		// Only the string "1" counts as verified. A null session or any other value shows the
		// unverified text and the verify button.
		if (GrBaseInfo.gSessionObj != null && "1".equals(GrBaseInfo.gSessionObj.getFcm())) {
			mFcmState.setText(R.string.solsavio_home_fcm_done);
			mFcmBtn.setVisibility(View.GONE);
		} else {
			mFcmState.setText(R.string.solsavio_home_fcm_none);
			mFcmBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mFcmBtn) {
			// Verification opens as a separate dialog, and this one stays open beneath it.
			new GrFcmDialogFragment().show(getFragmentManager(), "solsavio_fcm");
		} else if (v == mLogoutBtn) {
			GrControlCenter.getInstance().logoutFromPlatform(getActivity());
			// Dismissed only after logout returns, so the dialog does not stay over a signed-out
			// game.
			dismiss();
		}
	}
}
