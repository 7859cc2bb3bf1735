/*
 * Progress dialog built in code from a spinner and a text label, shown while a request runs.
 */
package com.solsavio.gamesdk.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求进行中显示的进度对话框
 */
public class CustProgressDialog extends Dialog {

	public CustProgressDialog(Context context, int theme, String text) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(textView);
		setContentView(layout);
		// Not cancelable, so it stays up until the code dismisses it.
		setCancelable(false);
	}
}
