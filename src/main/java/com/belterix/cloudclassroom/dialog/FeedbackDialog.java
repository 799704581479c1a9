/*
 * A non-cancelable dialog with a message, a name field and send and cancel buttons. The button
 * setters return the buttons so the caller can attach its own click listeners. The field is
 * cleared on each show, and the soft keyboard is hidden on each dismiss.
 */
package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

/**
 * 问题反馈Dialog
 */
public class FeedbackDialog extends BaseDialog {

	private Context context;
	private Button btnSend,btnCancel;
	private TextView tvMessage;
	
	private EditText etName;
	
	private InputMethodManager imm;

	public FeedbackDialog(Context context) {
		super(context, R.style.Updatedialog);
		this.context = context;
		this.setContentView(R.layout.dialog_feedback);
		this.setCancelable(false);
		initView();
	}

	private void initView() {
		btnSend = (Button) findViewById(R.id.btn_dialog_submit_send);
		btnCancel = (Button) findViewById(R.id.btn_dialog_submit_cancel);
		tvMessage = (TextView) findViewById(R.id.tv_dialog_submit_message);
		etName = (EditText)findViewById(R.id.et_name);
	}

	/**
	 * Returns the trimmed text, or an empty string when the field is missing from the layout.
	 */
	public String getInput() {
		return etName != null ? etName.getText().toString().trim() : "";
	}
	public FeedbackDialog setMessage(int resid){
		tvMessage.setText(resid);
		return this;
	}
	
	public FeedbackDialog setMessage(String text){
		tvMessage.setText(text);
		return this;
	}
	
	/**
	 * The dialog attaches no listener of its own; the caller wires the returned button, including
	 * any dismiss.
	 */
	public Button setPositiveButton(String text){
		btnSend.setText(text);
		return btnSend;
	}
	public Button setNegativeButton(String text){
		btnCancel.setText(text);
		return btnCancel;
	}
	public Button setPositiveButton(int resid){
		btnSend.setText(resid);
		return btnSend;
	}
	public Button setNegativeButton(int resid){
		btnCancel.setText(resid);
		return btnCancel;
	}
	/**
	 * Clears the last entry so that each showing starts with an empty field.
	 */
	public void show(){
		if(etName != null){
			etName.setText("");
		}
		super.show();
	}



	/**
	 * The manager is fetched once. When no view has focus, getCurrentFocus returns null, and the
	 * exception is swallowed, leaving the keyboard as it is.
	 */
	private void hideSoftInput() {
		if (imm == null) {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		hideSoftInput();
		super.dismiss();
	}
}
