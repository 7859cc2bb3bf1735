/*
 * Holds the callback interfaces the SDK dialogs use to talk to each other.
 */
package com.solsavio.gamesdk;

/**
 * SDK界面之间的回调
 */
public class GrListeners {

	/** 通过手机验证码重设密码成功 */
	public interface OnChangePwdUsePhoneListener {
		void onChangePwdUsePhone(String account);
	}
}
