package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;
import com.solsavio.gamesdk.widget.GrTransferInfo;

/**
 * 支付宝支付面板：向服务器取签名的订单文本后调起支付宝
 */
public class GrInnerAlipayView extends LinearLayout implements View.OnClickListener {
	/** 正在取订单，GrControlAllPay.alipay 清除 */
	public static boolean isClick = false;
	private Activity mActivity;
	private GrInnerChooseKindFragment mFragment;

	public GrInnerAlipayView(Activity activity, GrInnerChooseKindFragment fragment) {
		super(activity);
		mActivity = activity;
		mFragment = fragment;
		LayoutInflater.from(activity).inflate(R.layout.solsavio_pay_alipay, this);
		findViewById(R.id.solsavio_alipay_pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		final GrControlAllPay controlAllPay = mFragment.getControlAllPay();
		final GrTransferInfo info = mFragment.getTransferInfo();
		final String serverId = (String) info.getValueByKey("payServerId");
		final String payMoney = mFragment.getPayMoney();
		final String account = GrControlCenter.getInstance().getAccount(mActivity);
		final String agentId = CommonFunctionUtils.getAgentId(mActivity);
		final String ext = (String) info.getValueByKey("cooOrderSerial");
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String orderText = controlAllPay.getAlipayId(serverId, payMoney, account, agentId, ext);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (orderText == null || mFragment.isFinished()) {
							isClick = false;
							mFragment.remoteCallFailed();
						} else {
							controlAllPay.alipay(v.getId(), info, orderText);
						}
					}
				});
			}
		});
	}
}
