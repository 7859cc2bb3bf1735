/*
 * Adds the UnionPay panel to the payment dialog. A tap has the dialog fetch a UnionPay order on
 * the SDK pool, keeping it only when ret is 1. Back on the UI thread, it stores the order id in
 * the pay controller and starts the UnionPay payment with the button id and payment info. It
 * shares its flag with WeChat, so either fetch blocks the other.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.net.model.AlipayOrderResult;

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
		final GrControlAllPay controlAllPay = mFragment.getControlAllPay();
		mFragment.requestOrder(false, new GrInnerChooseKindFragment.OrderRequest<AlipayOrderResult>() {
			@Override
			public AlipayOrderResult fetch(String serverId, String payMoney, String account, String agentId, String ext) {
				// A null or rejected reply becomes null here, so the dialog fails the payment
				// instead of calling pay.
				return GrInnerChooseKindFragment.valid(controlAllPay.getUpmpOrderInfo(serverId, payMoney, account, agentId, ext));
			}

			@Override
			public void pay(AlipayOrderResult result) {
				// Stored first, so the controller already holds the order id when upmpPay runs on
				// the next line.
				controlAllPay.setAlipayId(result.getOrderid());
				controlAllPay.upmpPay(mActivity, v.getId(), mFragment.getTransferInfo());
			}
		});
	}
}
