package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.model.AlipayOrderResult;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;
import com.solsavio.gamesdk.widget.GrTransferInfo;

/**
 * 银联支付面板：向服务器取银联订单号(tn)后启动银联支付插件
 */
public class GrInnerUpmpView extends LinearLayout implements View.OnClickListener {
	/** 正在取订单（银联、微信），GrControlAllPay.upmpPay / wechatPay 清除 */
	public static boolean isClick = false;
	private Activity mActivity;
	private GrInnerChooseKindFragment mFragment;

	public GrInnerUpmpView(Activity activity, GrInnerChooseKindFragment fragment) {
		super(activity);
		mActivity = activity;
		mFragment = fragment;
		LayoutInflater.from(activity).inflate(R.layout.solsavio_pay_upmp, this);
		findViewById(R.id.solsavio_upmp_pay_btn).setOnClickListener(this);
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
				final AlipayOrderResult result = controlAllPay.getUpmpOrderInfo(serverId, payMoney, account, agentId, ext);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.getRet() != 1 || mFragment.isFinished()) {
							isClick = false;
							mFragment.remoteCallFailed();
						} else {
							controlAllPay.setAlipayId(result.getOrderid());
							controlAllPay.upmpPay(mActivity, v.getId(), info);
						}
					}
				});
			}
		});
	}
}
