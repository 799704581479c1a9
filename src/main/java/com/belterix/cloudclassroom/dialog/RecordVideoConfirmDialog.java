/*
 * A non-cancelable dialog with a message, a name field and confirm and cancel buttons. Each button
 * setter returns its button so the caller can attach its own listener. Each showing starts with
 * the name field cleared.
 */
package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

public class RecordVideoConfirmDialog extends BaseDialog {

	private Button btnSure,btnCancel;
	private TextView tvMessage;
	
	private EditText etName;

	public RecordVideoConfirmDialog(Context context) {
		super(context, R.style.Updatedialog);
		this.setContentView(R.layout.dialog_record_video);
		this.setCancelable(false);
		initView();
	}

	private void initView() {
		btnSure = (Button) findViewById(R.id.btn_dialog_submit_sure);
		btnCancel = (Button) findViewById(R.id.btn_dialog_submit_cancel);
		tvMessage = (TextView) findViewById(R.id.tv_dialog_submit_message);
		etName = (EditText)findViewById(R.id.et_name);
	}

	/**
	 * Returns the trimmed name, or an empty string when the layout has no such field.
	 */
	public String getInput() {
		return etName != null ? etName.getText().toString().trim() : "";
	}
	public RecordVideoConfirmDialog setMessage(int resid){
		tvMessage.setText(resid);
		return this;
	}
	
	public RecordVideoConfirmDialog setMessage(String text){
		tvMessage.setText(text);
		return this;
	}
	
	/**
	 * No listener is set here; the caller attaches the click handling and any dismiss to the
	 * returned button.
	 */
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
	/**
	 * Clears the previous name so that each showing starts empty.
	 */
	public void show(){
		if(etName != null){
			etName.setText("");
		}
		super.show();
	}


}
