/*
 * Adds the Alipay panel to the payment dialog. A tap asks the dialog to fetch the signed order
 * text in the background. Back on the UI thread, it passes that text, with the button id and
 * payment info, to the pay controller. Taps while a fetch is pending are ignored through the
 * Alipay flag.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsavio.gamesdk.base.R;

/**
 * 支付宝支付面板：向服务器取签名的订单文本后调起支付宝
 */
public class GrInnerAlipayView extends LinearLayout implements View.OnClickListener {
	/** 正在取订单，GrControlAllPay.alipay 清除 */
	public static boolean isClick = false;
	private GrInnerChooseKindFragment mFragment;

	public GrInnerAlipayView(Activity activity, GrInnerChooseKindFragment fragment) {
		super(activity);
		mFragment = fragment;
		LayoutInflater.from(activity).inflate(R.layout.solsavio_pay_alipay, this);
		findViewById(R.id.solsavio_alipay_pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Read when the button is tapped, since the controller is created in the fragment's
		// onCreateView.
		final GrControlAllPay controlAllPay = mFragment.getControlAllPay();
		mFragment.requestOrder(true, new GrInnerChooseKindFragment.OrderRequest<String>() {
			@Override
			public String fetch(String serverId, String payMoney, String account, String agentId, String ext) {
				return controlAllPay.getAlipayId(serverId, payMoney, account, agentId, ext);
			}

			@Override
			public void pay(String orderText) {
				controlAllPay.alipay(v.getId(), mFragment.getTransferInfo(), orderText);
			}
		});
	}
}
