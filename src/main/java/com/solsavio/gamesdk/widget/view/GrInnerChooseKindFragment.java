/*
 * Shows the recharge dialog: the coin count and price, buttons for Alipay, UnionPay, WeChat and
 * phone or game cards, and a panel area that swaps in the chosen method's view. Online methods go
 * through requestOrder, which fetches an order on the SDK pool and starts payment back on the UI
 * thread. Card methods call the pay controller directly. Each outcome arrives as a message on
 * mHandler, or through the failure or cancel path, and ends in finishPay. finishPay reports to the
 * game's listener once, shows a toast and dismisses. The static isClick flags on the two panel
 * classes are shared state that blocks parallel fetches.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.SolsaVioCallBackListener;
import com.solsavio.gamesdk.alipay.GrMobileSecurePayHelper;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.AlipayOrderResult;
import com.solsavio.gamesdk.net.model.CoinInfo;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;
import com.solsavio.gamesdk.widget.GrTransferInfo;

import stubs.WechatClient;

/**
 * 充值界面：显示金额和支付方式，把GrControlAllPay的支付结果交给游戏的支付监听（每次支付一次）
 */
public class GrInnerChooseKindFragment extends DialogFragment implements
		View.OnClickListener {
	private static final String TAG = "GrInnerChooseKindFragment";
	/**
	 * getPayMoney reads its exchange rate during onCreateView, so it has to be set before the view
	 * is created.
	 */
	public static CoinInfo mCoinInfo;

	private GrTransferInfo mInfo;
	private SolsaVioCallBackListener.OnPayProcessListener mListener;
	private GrControlAllPay mControlAllPay;
	private Activity mActivity;
	/**
	 * Becomes true on the first finishPay and stays true. Later results, cancels and finished
	 * fetches for this dialog are then ignored.
	 */
	private boolean mFinished = false;

	private FrameLayout mPanel;
	private View mCardPanel, mAlipayBtn, mUpmpBtn, mWechatBtn, mPhoneCardBtn, mGameCardBtn, mCardPayBtn;
	private EditText mCardNumber, mCardPassword;
	private View mCardKind;

	/**
	 * Bound to the main looper, so messages posted from any thread are handled on the UI thread,
	 * where toasts and dismissal work. -73, -74 and -72 carry result strings. -75 and -79 count as
	 * success, -78 as failure, and -76 and -77 as card number or password errors.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null obj into "null", which matches none of the expected
			// strings, so it maps to failure.
			String obj = String.valueOf(msg.obj);
			Log.i(TAG, "pay message:" + msg.what + " " + obj);
			switch (msg.what) {
			case -73:
				String status = getResultStatus(obj);
				// For example, "resultStatus={9000};memo={}" yields 9000, so code 0. 6001 gives
				// -2. Anything else, including a missing field, gives -1.
				finishPay("9000".equals(status) ? 0 : "6001".equals(status) ? -2 : -1);
				break;
			case -79:
			case -75:
				finishPay(0);
				break;
			case -78:
				finishPay(-1);
				break;
			case -76:
				finishPay(-1, mActivity.getString(R.string.solsavio_pay_card_number_wrong));
				break;
			case -77:
				finishPay(-1, mActivity.getString(R.string.solsavio_pay_card_password_wrong));
				break;
			case -74:
				finishPay("success".equals(obj) ? 0 : "cancel".equals(obj) ? -2 : -1);
				break;
			case -72:
				// For example, obj "0" gives 0, "-2" gives -2, and any other string gives -1.
				finishPay("0".equals(obj) ? 0 : "-2".equals(obj) ? -2 : -1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets the payment info and listener directly on the new instance; the no-argument constructor
	 * alone leaves both null.
	 */
	public static GrInnerChooseKindFragment newInstance(GrTransferInfo info,
			SolsaVioCallBackListener.OnPayProcessListener listener) {
		GrInnerChooseKindFragment fragment = new GrInnerChooseKindFragment();
		fragment.mInfo = info;
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.solsavio_LoginDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		GrControlCenter.getInstance().applyScreenOrientation(mActivity);
		// A new controller is made each time the view is created. It gets mHandler, so its results
		// come back here.
		mControlAllPay = new GrControlAllPay(mActivity, mHandler);
		View view = inflater.inflate(R.layout.solsavio_pay, container, false);
		// productCount must be stored as an Integer; null or another type throws here.
		int coins = (Integer) mInfo.getValueByKey("productCount");
		((TextView) view.findViewById(R.id.solsavio_pay_amount)).setText(getString(
				R.string.solsavio_pay_amount, coins, getPayMoney()));
		mPanel = (FrameLayout) view.findViewById(R.id.solsavio_pay_panel);
		mCardPanel = view.findViewById(R.id.solsavio_pay_card_panel);
		mCardNumber = (EditText) view.findViewById(R.id.solsavio_pay_card_number);
		mCardPassword = (EditText) view.findViewById(R.id.solsavio_pay_card_password);
		mAlipayBtn = view.findViewById(R.id.solsavio_pay_kind_alipay);
		mUpmpBtn = view.findViewById(R.id.solsavio_pay_kind_upmp);
		mWechatBtn = view.findViewById(R.id.solsavio_pay_kind_wechat);
		mPhoneCardBtn = view.findViewById(R.id.solsavio_pay_kind_phonecard);
		mGameCardBtn = view.findViewById(R.id.solsavio_pay_kind_gamecard);
		mCardPayBtn = view.findViewById(R.id.solsavio_pay_card_btn);
		mAlipayBtn.setOnClickListener(this);
		mUpmpBtn.setOnClickListener(this);
		mWechatBtn.setOnClickListener(this);
		mPhoneCardBtn.setOnClickListener(this);
		mGameCardBtn.setOnClickListener(this);
		mCardPayBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mAlipayBtn) {
			showPanel(new GrInnerAlipayView(mActivity, this));
		} else if (v == mUpmpBtn) {
			showPanel(new GrInnerUpmpView(mActivity, this));
		} else if (v == mWechatBtn) {
			// WeChat has no panel: the area is cleared and the order fetch starts at once.
			showPanel(null);
			wechatPay();
		} else if (v == mPhoneCardBtn || v == mGameCardBtn) {
			showPanel(null);
			// Remembered so the shared pay button knows which card type to charge.
			mCardKind = v;
			mCardPanel.setVisibility(View.VISIBLE);
		} else if (v == mCardPayBtn) {
			cardPay(v);
		}
	}

	private void showPanel(View panel) {
		mPanel.removeAllViews();
		// Every switch hides the card entry panel; the card buttons show it again after this call.
		mCardPanel.setVisibility(View.GONE);
		if (panel != null) {
			mPanel.addView(panel);
		}
	}

	/**
	 * 手机卡、游戏卡支付
	 */
	private void cardPay(View v) {
		// Both fields are trimmed. The number is checked first, so when both are empty only the
		// number toast shows.
		String cardId = mCardNumber.getText().toString().trim();
		String cardPassword = mCardPassword.getText().toString().trim();
		if (TextUtils.isEmpty(cardId)) {
			Toast.makeText(mActivity, R.string.solsavio_pay_card_number_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cardPassword)) {
			Toast.makeText(mActivity, R.string.solsavio_pay_card_password_empty, Toast.LENGTH_SHORT).show();
		} else {
			mInfo.setValueByKey("payCardId", cardId);
			mInfo.setValueByKey("payCardPassword", cardPassword);
			// Anything other than the phone card button, including a null mCardKind, takes the
			// game card path.
			if (mCardKind == mPhoneCardBtn) {
				mControlAllPay.payByPhoneCard(1, v.getId(), mInfo);
			} else {
				mControlAllPay.payByJCard(1, mInfo);
			}
		}
	}

	/**
	 * 微信支付：取得订单后调起微信，结果由保存的Handler以-72收到
	 */
	private void wechatPay() {
		// Uses the non-Alipay flag, which UnionPay also uses, so a WeChat fetch blocks a UnionPay
		// fetch and the reverse.
		requestOrder(false, new OrderRequest<AlipayOrderResult>() {
			@Override
			public AlipayOrderResult fetch(String serverId, String payMoney, String account, String agentId, String ext) {
				return valid(mControlAllPay.getWechatId(serverId, payMoney, account, agentId, ext));
			}

			@Override
			public void pay(AlipayOrderResult result) {
				mControlAllPay.wechatPay();
				// The client is given the pay helper's current handler and the -72 tag to use for
				// its result message.
				WechatClient.pay(result.getOrderid(), GrMobileSecurePayHelper.getAllpayHandler(), -72);
			}
		});
	}

	/**
	 * 取订单：fetch在后台执行（没有有效订单时返回null），pay在UI线程调起支付
	 */
	interface OrderRequest<T> {
		T fetch(String serverId, String payMoney, String account, String agentId, String ext);

		void pay(T order);
	}

	/** ret为1的订单，否则null */
	static AlipayOrderResult valid(AlipayOrderResult result) {
		// A result with ret 1 is returned unchanged. A ret of 0 or a null result gives null, which
		// requestOrder treats as a failed fetch.
		return result == null || result.getRet() != 1 ? null : result;
	}

	/**
	 * 取订单后调起支付，正在取时忽略。alipay为true时用GrInnerAlipayView.isClick，否则用GrInnerUpmpView.isClick（银联、微信）；
	 * 没有订单或本次支付已结束时清除isClick并以失败结束
	 */
	<T> void requestOrder(final boolean alipay, final OrderRequest<T> request) {
		// If a fetch for the same group is already pending, the call returns at once and shows the
		// user nothing.
		if (alipay ? GrInnerAlipayView.isClick : GrInnerUpmpView.isClick) {
			return;
		}
		// Set before the task is queued, so a second tap that comes in meanwhile already sees it.
		setClick(alipay, true);
		// The inputs are read on the UI thread before the task is queued. The background fetch
		// uses only these captured values.
		final String serverId = (String) mInfo.getValueByKey("payServerId");
		final String payMoney = getPayMoney();
		final String account = GrControlCenter.getInstance().getAccount(mActivity);
		final String agentId = CommonFunctionUtils.getAgentId(mActivity);
		final String ext = (String) mInfo.getValueByKey("cooOrderSerial");
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final T order = request.fetch(serverId, payMoney, account, agentId, ext);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mFinished is checked because the dialog may have been cancelled or
						// finished while the fetch ran. The order is then dropped and the flag
						// reset, and remoteCallFailed does nothing, since finishPay returns early.
						if (order == null || mFinished) {
							setClick(alipay, false);
							remoteCallFailed();
						} else {
							request.pay(order);
						}
					}
				});
			}
		});
	}

	/**
	 * Maps the Alipay choice onto one of the two static flags, which every dialog instance shares.
	 */
	private static void setClick(boolean alipay, boolean click) {
		if (alipay) {
			GrInnerAlipayView.isClick = click;
		} else {
			GrInnerUpmpView.isClick = click;
		}
	}

	GrControlAllPay getControlAllPay() {
		return mControlAllPay;
	}

	GrTransferInfo getTransferInfo() {
		return mInfo;
	}

	/** 本次支付是否已通知结果 */
	boolean isFinished() {
		return mFinished;
	}

	/**
	 * 需支付的金额（元）= 游戏币数 / 兑换比例
	 */
	String getPayMoney() {
		// Integer division: 650 coins at rate 10 gives "65", and so does 655. A rate of 0 throws
		// ArithmeticException, and a non-numeric rate throws NumberFormatException.
		return ((Integer) mInfo.getValueByKey("productCount"))
				/ Integer.parseInt(mCoinInfo.getExchange_rate()) + "";
	}

	/**
	 * 取订单失败：提示后以-1结束支付（已结束时不再通知）
	 */
	void remoteCallFailed() {
		finishPay(-1, mActivity.getString(R.string.solsavio_remote_call_failed));
	}

	private static String getResultStatus(String result) {
		// For example, "resultStatus={6001};memo={x}" moves start just past the marker and end to
		// the next "}", so it returns "6001". A missing marker or a missing closing brace returns
		// "".
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return "";
		}
		start += "resultStatus={".length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}

	private void finishPay(int code) {
		// Code 0 picks the success text, -2 the cancelled text, and any other code the failed
		// text.
		int toast = code == 0 ? R.string.solsavio_pay_success
				: code == -2 ? R.string.solsavio_pay_cancelled : R.string.solsavio_pay_failed;
		finishPay(code, mActivity.getString(toast));
	}

	/**
	 * 通知支付结果并关闭界面，每次支付只通知一次
	 */
	private void finishPay(int code, String toast) {
		if (mFinished) {
			return;
		}
		// Set before the listener runs, so a result that arrives again during the callback is
		// ignored.
		mFinished = true;
		Log.i(TAG, "finishPayProcess:" + code);
		Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
		if (mListener != null) {
			mListener.finishPayProcess(code);
		}
		// Once the fragment has been removed there is nothing to dismiss. The state-loss variant
		// also works after the activity has saved its state.
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or a tap outside reports -2, unless a result has already ended the payment.
		finishPay(-2);
	}
}
