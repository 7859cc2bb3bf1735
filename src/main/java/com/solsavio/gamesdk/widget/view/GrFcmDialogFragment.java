/*
 * Shows a real-name verification dialog that takes a name and an 18-character ID number, checks
 * them locally, and submits them through SystemService.fcm on an AsyncTask. A progress dialog
 * covers the request, and the isChanging flag drops further confirm taps until the reply arrives.
 * On ret 1 the session's fcm value becomes "1", GrHomeDialogFragment is told to refresh, and the
 * dialog dismisses itself through the static instance set by the constructor.
 */
package com.solsavio.gamesdk.widget.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.CommonFunctionUtils;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.custom.CustProgressDialog;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.statistics.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GrFcmDialogFragment extends DialogFragment implements
		View.OnClickListener {
	private static final String TAG = "GrFcmDialogFragment";
	/**
	 * Every constructor call overwrites this, so getInstance, the back button and the success path
	 * all act on the most recently constructed fragment, which need not be this one.
	 */
	private static GrFcmDialogFragment instance;
	
	private EditText mRealName,mIdCard;
	private Button mConfirmBtn;
	private ImageView mBackBtn, mCloseBtn;
	/**
	 * Holds the latest submission task; its onCancelled only logs.
	 */
	private AsyncTask<Void, String, String> mAsyncTask = null;
	/**
	 * True from submission until onPostExecute; while it is set, toSetFcm ignores further calls.
	 */
	private boolean isChanging = false;
	private Dialog mProgressdialog = null;
	private ViewGroup.LayoutParams mLayoutParams =new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT
			,RelativeLayout.LayoutParams.WRAP_CONTENT);

	public GrFcmDialogFragment() {
		super();
		instance = this;
	}

	public static GrFcmDialogFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.solsavio_LoginDialog_red);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.solsavio_fcm, container);
		mBackBtn = (ImageView) view.findViewById(R.id.solsavio_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.solsavio_dialog_title_bar_button_right);
		mRealName = (EditText) view.findViewById(R.id.solsavio_realname_edit);
		mIdCard = (EditText) view.findViewById(R.id.solsavio_idCard);
		mConfirmBtn = (Button) view.findViewById(R.id.solsavio_fcm_confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		// Only the left title button is shown, and it closes the dialog.
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		Log.i(TAG, "onCreateView");
		Util.setVirtualKeyHide(getDialog());
		return view;
	}


	@Override
	public void onClick(View v) {
		// Goes through the static instance rather than this, so it dismisses the most recently
		// constructed fragment.
		if (v == mBackBtn) {
			if (instance != null) {
				instance.dismiss();
			}
		}else if (v == mConfirmBtn) {
			String realName = mRealName.getText().toString().trim();
			String card = mIdCard.getText().toString().trim();
			if(TextUtils.isEmpty(realName)) {
				Toast.makeText(getActivity(), "名字不能为空", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(card)) {
				Toast.makeText(getActivity(), "身份证号码不能为空", Toast.LENGTH_SHORT).show();
			}else if(card.length() != 18) {
				Toast.makeText(getActivity(), "请输入18位身份证号码", Toast.LENGTH_SHORT).show();
			}else {
				toSetFcm(getActivity(), realName, card);
			}
		}
	}
	
	/**
	 * 提交实名认证信息
	 */
	private void toSetFcm(Context con, final String realName, final String idCard) {
		// This guard prevents a second request and a second progress dialog when confirm is tapped
		// again quickly.
		if (!isChanging) {
			isChanging = true;
			GrControlCenter.getInstance().setContinue(true);
			mProgressdialog = new CustProgressDialog(getActivity(),
					R.style.solsavio_LoginDialog, getActivity().getString(
							R.string.solsavio_progress_wait));
			Util.setVirtualKeyHide(mProgressdialog);
			mProgressdialog.show();
			mAsyncTask = new AsyncTask<Void, String, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return SystemService.getInstance().fcm(GrBaseInfo.gAppId, realName, idCard);
				}

				@Override
				protected void onPostExecute(String result) {
					// The progress dialog is cancelled and the guard cleared before parsing, so a
					// reply that cannot be parsed still lets the user retry.
					CommonFunctionUtils.cancelDialog(mProgressdialog);
					isChanging = false;
					try {
						JSONObject obj = new JSONObject(result);
						int ret = obj.getInt("ret");
						// ret 1 marks the session verified and refreshes the home dialog; -100
						// shows the server's msg; any other ret gives no feedback and leaves the
						// dialog open.
						if (ret == 1) {
							GrBaseInfo.gSessionObj.setFcm("1");
							GrHomeDialogFragment.getInstance().setFcmStuta();
							if (instance!=null) {
								instance.dismiss();
							}
						}else if (ret== -100) {
							Toast.makeText(con, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON ends here and shows the generic
						// remote-call-failure toast.
						e.printStackTrace();
						Toast.makeText(con, R.string.solsavio_remote_call_failed, Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onCancelled() {
					Log.i("oncancelled", "onCancelled");
					super.onCancelled();
				}
			};
			mAsyncTask.execute();

		}
	}
	
	

	public void setViewSize(ViewGroup.LayoutParams params) {
		mLayoutParams = params;
		Log.i(TAG, "setViewSize");
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	
	
	
}
