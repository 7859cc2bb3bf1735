/*
 * Runs the card, UnionPay-helper and secure-payer payment flows for the payment screen. J-card and
 * phone-card payments call PayService on a new background thread, and sendMsg turns each status
 * they return into a Handler message. upmpPay and alipay hand a prepared order to an external
 * payer while holding a lock that every instance shares. Order strings are built from a
 * GrTransferInfo key/value bundle and the exchange rate in the CoinInfo captured at construction.
 * The upload methods fetch server orders on the calling thread and return null on failure, so the
 * caller must store the id with setAlipayId before getAlipayOrderInfo or upmpPay reads it.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.alipay.GrMobileSecurePayHelper;
import com.solsavio.gamesdk.alipay.GrMobileSecurePayer;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.AlipayOrderResult;
import com.solsavio.gamesdk.net.model.CoinInfo;
import com.solsavio.gamesdk.net.model.HeepayInfo;
import com.solsavio.gamesdk.net.model.ShenzhoufuResult;
import com.solsavio.gamesdk.net.service.PayService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.net.utilss.Rsa;
import com.solsavio.gamesdk.utils.UnionpayUtils;
import com.solsavio.gamesdk.widget.GrTransferInfo;

/**
 * 
 * 控制其他支付方式
 */
public class GrControlAllPay {
	/**
	 * Used for the CommonFunctionUtils lookups and, cast to Activity, as the host for
	 * UnionpayUtils.pay and GrMobileSecurePayer.pay; if it is not an Activity those casts throw,
	 * and their catch blocks show the failure toast.
	 */
	private Context mContext;
	/**
	 * Receives every result message from sendMsg and is also given to each
	 * GrMobileSecurePayHelper; when it is null, sendMsg posts nothing and leaves
	 * GrBaseInfo.gIsPayCallback untouched.
	 */
	private Handler mHandler;
	/**
	 * Server-side order id, null until setAlipayId; it is the transaction number passed to
	 * UnionpayUtils.pay and the suffix of out_trade_no in getAlipayOrderInfo.
	 */
	private String alipayId=null;
	private static final String TAG = "GrControlAllPay";
	/**
	 * Read once from the static GrInnerChooseKindFragment.mCoinInfo in the constructor, so a later
	 * reassignment of that field is not seen here; if it was null, every order-info builder fails
	 * at getExchange_rate.
	 */
	private CoinInfo mCoinInfo;
	/**
	 * Static, so calls to upmpPay and alipay are serialized across all instances, not just within
	 * one.
	 */
	private static final Object object  = new Object();
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	

	public GrControlAllPay(Context context, Handler handler) {
		this.mContext = context;
		mCoinInfo = GrInnerChooseKindFragment.mCoinInfo;
		this.mHandler = handler;
	}
	
	public String getAlipayId() {
		return alipayId;
	}
	
	public void setAlipayId(String alipayId) {
		this.alipayId = alipayId;
	}


	/**
	 * orderType becomes cardtypecombine in the order string. The PayService status maps to
	 * messages as follows: 1 to -79, -1 to -78, -2 to -76, -3 to -77, and any other status posts
	 * nothing. An exception inside the try posts -78 carrying the last result value.
	 */
	public void payByJCard(final int orderType, final GrTransferInfo buyInfo) {
		if (buyInfo == null) {
			Log.i(TAG, "payByJCard WdToBuyInfo is null");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = 0;
				// This call runs before the try, so a non-Integer productCount, a non-numeric
				// exchange rate or a zero rate (ArithmeticException) ends the thread without
				// sending any message.
				String strInfo = getJCardOrderInfo(orderType, buyInfo);
				try {
					PayService mPayService = new PayService();
					String des = (String) buyInfo.getValueByKey("payDescription");
					result = mPayService.payByJCard(GrBaseInfo.gAppId
							, GrBaseInfo.gAppKey, (String) buyInfo.getValueByKey("cooOrderSerial")
							, strInfo, CommonFunctionUtils.getCorpsId(mContext), des
							, CommonFunctionUtils.getSiteId(mContext));
					Log.i(TAG, "payByJCard status:" + result);
					if (result == 1) {
						sendMsg(-79, result + "");
					} else if (result == -1) {
						sendMsg(-78, result + "");
					} else if (result == -2) {
						sendMsg(-76, result + "");
					} else if (result == -3) {
						sendMsg(-77, result + "");
					}
				} catch (Exception e1) {
					sendMsg(-78, result + "");
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Attaches mHandler to a fresh GrMobileSecurePayHelper and clears GrInnerUpmpView.isClick,
	 * then starts UnionpayUtils.pay with the stored alipayId. On an exception only a toast is
	 * shown and no handler message is sent.
	 */
	public void upmpPay(Context context, int viewId, GrTransferInfo buyInfo){
		if (buyInfo == null) {
			Log.i(TAG, "payByAlipay WdToBuyInfo is null");
			return;
		}
		synchronized (object) {
			GrMobileSecurePayHelper mspHelper = new GrMobileSecurePayHelper(mContext);
			mspHelper.setAllpayHandler(mHandler);
			GrInnerUpmpView.isClick = false;
			try {
				UnionpayUtils.pay((Activity)mContext, alipayId, "00");
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(mContext, R.string.solsavio_remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Does only the helper wiring that upmpPay does (handler attached, GrInnerUpmpView.isClick
	 * cleared); no payer is started here.
	 */
	public void wechatPay(){
		GrMobileSecurePayHelper mspHelper = new GrMobileSecurePayHelper(mContext);
		mspHelper.setAllpayHandler(mHandler);
		GrInnerUpmpView.isClick = false;
	}
	
	/**
	 * result is the order string handed to GrMobileSecurePayer.pay together with mHandler and -73.
	 * GrInnerAlipayView.isClick is cleared first, and any exception, including a failed Activity
	 * cast, ends in the failure toast.
	 */
	public void alipay(int viewId, GrTransferInfo buyInfo, String result){
		if (buyInfo == null) {
			Log.i(TAG, "payByAlipay WdToBuyInfo is null");
			return;
		}
		synchronized (object) {
			GrMobileSecurePayHelper mspHelper = new GrMobileSecurePayHelper(mContext);
			mspHelper.setAllpayHandler(mHandler);
			GrInnerAlipayView.isClick = false;
				try {
					GrMobileSecurePayer msp = new GrMobileSecurePayer();
					msp.pay(result, mHandler, -73, (Activity)mContext);
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(mContext, R.string.solsavio_remote_call_failed,
							Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Uses the same threading as payByJCard, but the server returns a ShenzhoufuResult. ret 1
	 * posts -75; otherwise error -2 posts -76, -3 posts -77, and -1 or any unlisted error posts
	 * -78.
	 */
	public void payByPhoneCard(final int cardType
			 , int viewId, final GrTransferInfo buyInfo) {
		if (buyInfo == null) {
			Log.i(TAG, "payByPhoneCard WdToBuyInfo is null");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShenzhoufuResult result = null;
				String strInfo = getShenZhouFuOrderInfo(cardType, buyInfo);
				try {
					PayService mPayService = new PayService();
					String des = (String) buyInfo.getValueByKey("payDescription");
					result = mPayService.payByShenzhou(GrBaseInfo.gAppId
							, GrBaseInfo.gAppKey, (String) buyInfo.getValueByKey("cooOrderSerial"), strInfo
							, CommonFunctionUtils.getCorpsId(mContext), des, CommonFunctionUtils.getSiteId(mContext));
					Log.i(TAG, "payByPhoneCard status:" + result);
					// A null result throws here, and the catch turns that into -78 with obj
					// "null".
					if (result.getRet() == 1) {
						sendMsg(-75, result + "");
					} else if (result.getError() == -1) {
						sendMsg(-78, result + "");
					} else if (result.getError() == -2) {
						sendMsg(-76, result + "");
					} else if (result.getError() == -3) {
						sendMsg(-77, result + "");
					} else {
						sendMsg(-78, result + "");
					}
				} catch (Exception e1) {
					sendMsg(-78, result + "");
					e1.printStackTrace();
				}
			}
		}).start();	
	}
	
	/**
	 * 
	 * 神州付 订单信息
	 *
	 * @param cardType
	 * @param buyInfo
	 * @return
	 */
	public String getShenZhouFuOrderInfo(int cardType, GrTransferInfo buyInfo){
		String userName = GrControlCenter.getInstance().getAccount(mContext);
		// Integer division truncates: productCount 1050 with exchange_rate "10" gives 105, and
		// 1055 also gives 105. The same value fills both cardmoney and paymoney.
		int payCount = ((Integer) buyInfo.getValueByKey("productCount")
				)/Integer.parseInt(mCoinInfo.getExchange_rate());
		String strOrderInfo = "cardtypecombine=" + cardType 
				+ "&cardmoney=" + payCount + "&paymoney=" + payCount
				+ "&cardno=" + buyInfo.getValueByKey("payCardId")
				+ "&cardpwd=" + buyInfo.getValueByKey("payCardPassword")
				+ "&username=" + userName
				+ "&merOrderid=" + buyInfo.getValueByKey("cooOrderSerial")
				+ "&serverid=" + buyInfo.getValueByKey("payServerId")
				
				+ "&agentid=" + CommonFunctionUtils.getAgentId(mContext);
		// 日志中隐藏卡密
		Log.i(TAG, "shenzfu orderInfo:" + strOrderInfo.replace(
				"&cardpwd=" + buyInfo.getValueByKey("payCardPassword"), "&cardpwd=***"));
		return strOrderInfo;
	}
	
	/**
	 * Builds the same fields as getShenZhouFuOrderInfo in a different order, with the same
	 * truncating productCount / exchange_rate amount.
	 */
	public String getJCardOrderInfo(int cardType, GrTransferInfo buyInfo){
		String userName = GrControlCenter.getInstance().getAccount(mContext);
		int payCount = ((Integer) buyInfo.getValueByKey("productCount")
				)/Integer.parseInt(mCoinInfo.getExchange_rate());
		String strOrderInfo = "paymoney=" + payCount 
				+ "&cardno=" + buyInfo.getValueByKey("payCardId")
				+ "&cardpwd=" + buyInfo.getValueByKey("payCardPassword")
				+ "&username=" + userName
				+ "&merOrderid=" + buyInfo.getValueByKey("cooOrderSerial")
				+ "&serverid=" + buyInfo.getValueByKey("payServerId")
				+ "&agentid=" + CommonFunctionUtils.getAgentId(mContext)
				+ "&cardtypecombine=" + cardType
				+ "&cardmoney=" + payCount;
		// 日志中隐藏卡密
		Log.i(TAG, "JCard orderInfo:" + strOrderInfo.replace(
				"&cardpwd=" + buyInfo.getValueByKey("payCardPassword"), "&cardpwd=***"));
		return strOrderInfo;
	}
	
	/**
	 * 
	 * 支付宝 订单信息
	 *
	 * @param context
	 * @param info
	 * @param result
	 * @return
	 */
	public String getAlipayOrderInfo(Context context, GrTransferInfo info, AlipayOrderResult result) {
		int payCount = ((Integer) info.getValueByKey("productCount")
				)/Integer.parseInt(mCoinInfo.getExchange_rate());
		Log.i(TAG, "getOrderInfo payCount:" + payCount);
		// With gAppId "1001" and alipayId "88" this gives "1001_88"; if alipayId is still null it
		// becomes "1001_null".
		String trade_no = GrBaseInfo.gAppId + "_" + alipayId;
		String strOrderInfo = "";

		// Every value is wrapped in double quotes and pairs are joined with &; the partner id
		// fills both partner and seller_id.
		strOrderInfo += "partner=" + '"' + result.getPartnerid() + '"';
		// 签约卖家支付宝账号
		strOrderInfo += "&";
		strOrderInfo += "seller_id=" + '"' + result.getPartnerid() + '"';
		// 商户网站唯一订单号
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + '"' + trade_no + '"';
		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=" + '"' + "虚拟币购买" + '"';
		// 商品详情
		strOrderInfo += "&";
		// body uses the raw productCount while total_fee uses the converted amount, for example
		// body "desc:1050" against total_fee "105".
		strOrderInfo += "body=" + '"'
				+  info.getValueByKey("payDescription")
				+ ":"
				+ (info.getValueByKey("productCount")
						) 
				+ '"';
		// 商品金额
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + '"' + payCount + '"';
		// 服务器异步通知页面路径
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + '"'
				+ result.getNotify_url() + '"';
		// 服务接口名称， 固定值
		strOrderInfo += "&";
		strOrderInfo += "service=\"mobile.securitypay.pay\"";

		strOrderInfo += "&";
		strOrderInfo += "payment_type=\"1\"";

		strOrderInfo += "&";
		strOrderInfo += "_input_charset=\"utf-8\"";
		// 订单截止时间 ，半小时
		strOrderInfo += "&";
		strOrderInfo += "it_b_pay=\"30m\"";

		strOrderInfo += "&";
		strOrderInfo += "return_url=\"m.alipay.com\"";
		Log.i(TAG, "alipay getOrderInfo:" + strOrderInfo);
		return strOrderInfo;
	}

	/**
	 * Fixed sign_type pair that goes with the RSA signature produced by sign.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Returns whatever Rsa.sign produces for content under the key string embedded here.
	 */
	public String sign(String signType, String content) {
		return Rsa
				.sign(content,
						"RSA_PRIVATE_KEY_PLACEHOLDER");
	}

	/**
	 * 
	 * 发送信息
	 *
	 * @param what
	 * @param obj
	 */
	private void sendMsg(int what, String obj){
		// The flag is set before posting, so it is already true when the handler processes the
		// message.
		if (mHandler != null) {
			GrBaseInfo.gIsPayCallback = true;
			Log.i(TAG, "set  gIsPayCallback = true");
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		}
	}

	
	 
	/**
	 * Overload of the getter that calls PayService.alipayUpload on the calling thread and returns
	 * its order id, or null if the call threw; it does not assign alipayId.
	 */
	public String getAlipayId(String serverId, String payMoney, String userName
			, String agentId, String ext) {
		String order = null;
		String appId = GrBaseInfo.gAppId;
        String appKey = GrBaseInfo.gAppKey;
        PayService mPayService = new PayService();		    
        try {
			order = mPayService.alipayUpload(appId, appKey, serverId, payMoney
					, userName, agentId, CommonFunctionUtils.getCorpsId(mContext)
					,ext,CommonFunctionUtils.getSiteId(mContext));
		} catch (Exception e) {
			Log.e(TAG, "getAlipayId exc:" + e.toString());
			e.printStackTrace();
		}
        
        return order;
	}

	/**
	 * Follows the same blocking pattern as getAlipayId(String...) but through UpmpUpload; returns
	 * null on any exception.
	 */
	public AlipayOrderResult getUpmpOrderInfo(String serverId, String payMoney, String userName
			, String agentId, String des){
		AlipayOrderResult order = null;
		String appId = GrBaseInfo.gAppId;
        String appKey = GrBaseInfo.gAppKey;
        PayService mPayService = new PayService();
        try {
			order = mPayService.UpmpUpload(appId, appKey, serverId, payMoney
					, userName, agentId, CommonFunctionUtils.getCorpsId(mContext)
					,des,CommonFunctionUtils.getSiteId(mContext));
		} catch (Exception e) {
			Log.e(TAG, "getUpmpOrderInfo exc:" + e.toString());
			e.printStackTrace();
		}

        return order;
	}
	
	/**
	 * Follows the same pattern through wechatUpload and returns null on exception.
	 */
	public AlipayOrderResult getWechatId(String serverId, String payMoney, String userName
			, String agentId, String ext){
		AlipayOrderResult order = null;
		String appId = GrBaseInfo.gAppId;
        String appKey = GrBaseInfo.gAppKey;
        PayService mPayService = new PayService();        
        try {
			order = mPayService.wechatUpload(appId, appKey, serverId, payMoney
					, userName, agentId, CommonFunctionUtils.getCorpsId(mContext)
					,ext,CommonFunctionUtils.getSiteId(mContext));
		} catch (Exception e) {
			Log.e(TAG, "getAlipayId exc:" + e.toString());
			e.printStackTrace();
		}
        
        return order;
	}
	
	/**
	 * Follows the same pattern through heepayWechatUpload, returning a HeepayInfo or null.
	 */
	public HeepayInfo heepayWechatUpload(String serverId, String payMoney, String userName
			, String agentId, String ext){
		HeepayInfo order = null;
		String appId = GrBaseInfo.gAppId;
        String appKey = GrBaseInfo.gAppKey;
        PayService mPayService = new PayService();        
        try {
			order = mPayService.heepayWechatUpload(appId, appKey, serverId, payMoney
					, userName, agentId, CommonFunctionUtils.getCorpsId(mContext)
					,ext,CommonFunctionUtils.getSiteId(mContext));
		} catch (Exception e) {
			Log.e(TAG, "getAlipayId exc:" + e.toString());
			e.printStackTrace();
		}

        return order;
	}
	
}
