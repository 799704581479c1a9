/*
 * Builds a confirmation dialog from dialog_submit that the back key cannot cancel. setMessage
 * returns the dialog for chaining, while each button setter returns the Button itself so the
 * caller can attach a click listener. No click handler is set here, so closing the dialog is left
 * to the caller.
 */
package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

public class CommonSubmitDialog extends BaseDialog
{

	private Button btnSure;
	private Button btnCancel;
	private TextView tvMessage;

	public CommonSubmitDialog(Context context)
	{
		super(context, R.style.Updatedialog);
		this.setContentView(R.layout.dialog_submit);
		setCancelable(false);
		// initView runs after setContentView so findViewById can locate the three views.
		initView();
	}

	private void initView()
	{
		this.btnSure = (Button) findViewById(R.id.btn_dialog_submit_sure);
		this.btnCancel = (Button) findViewById(R.id.btn_dialog_submit_cancel);
		this.tvMessage = (TextView) findViewById(R.id.tv_dialog_submit_message);
	}

	public CommonSubmitDialog setMessage(int resid)
	{
		tvMessage.setText(resid);
		return this;
	}
	
	public CommonSubmitDialog setMessage(String text)
	{
		tvMessage.setText(text);
		return this;
	}
	
	public Button setPositiveButton(String text){
		btnSure.setText(text);
		return btnSure;
	}
	
	public Button setNegativeButton(String text){
		btnCancel.setText(text);
		return btnCancel;
	}
	public Button setPositiveButton(int resid){
		btnSure.setText(resid);
		return btnSure;
	}
	
	public Button setNegativeButton(int resid){
		btnCancel.setText(resid);
		return btnCancel;
	}
}
