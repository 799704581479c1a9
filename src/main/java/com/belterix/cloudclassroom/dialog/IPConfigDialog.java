/*
 * Lets the user edit the server address, port and web root in a plain Dialog. On opening, saved
 * preferences are loaded into the static Const fields, which then fill the three inputs. On
 * confirm, only the address is validated; valid values go into Const, Const.SERVER is rebuilt and
 * all three values are saved. An invalid address shows an error alert and leaves the dialog open.
 */
package com.belterix.cloudclassroom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.ShareUtils;

import org.apache.commons.lang3.StringUtils;

public class IPConfigDialog {
	/**
	 * Reused to build the error alert each time the address fails validation.
	 */
	private AlertDialog.Builder dialogBuilder;
	private Dialog dialog;
	private Activity context;
	private ShareUtils shareUtils;
	
	@SuppressWarnings("deprecation")
	public Dialog showDialog(Activity activity) {
		context = activity;
		dialogBuilder = new AlertDialog.Builder(context);
		dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		shareUtils = new ShareUtils(activity);
		View contentView = LayoutInflater.from(context).inflate(R.layout.ipconfig_dialog_pannel, null);
		final EditText et_address = (EditText) contentView.findViewById(R.id.ipconfig_et_address);
		final EditText et_port = (EditText) contentView.findViewById(R.id.ipconfig_et_port);
		final EditText et_server = (EditText) contentView.findViewById(R.id.ipconfig_et_server);
		Button sure = (Button) contentView.findViewById(R.id.ipconfig_bt_sure);
		Button cancel = (Button) contentView.findViewById(R.id.ipconfig_bt_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ip = et_address.getText().toString();
				// A rejected address changes nothing, neither Const nor the preferences, and the
				// input dialog stays open for correction.
				if (!islegal(ip)){
					dialogBuilder.setTitle(context.getResources().getString(R.string.error_tips_title))
							.setMessage(context.getResources().getString(R.string.ip_address_error))
							.setNegativeButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				} else {
					// Port and web root are stored as typed (trimmed) without any check.
					// Const.reset runs after all three fields are set, and only then is SERVER
					// reassigned from getURL.
					Const.SERVER_URL = et_address.getText().toString().trim();
					Const.SERVER_PORT = et_port.getText().toString().trim();
					Const.SERVER_WEBROOT = et_server.getText().toString().trim();
					Const.reset();
					Const.SERVER = Const.getURL();
					shareUtils.saveString(Const.URL_SAVE, Const.SERVER_URL);
					shareUtils.saveString(Const.PORT_SAVE, Const.SERVER_PORT);
					shareUtils.saveString(Const.WEBROOT_SAVE, Const.SERVER_WEBROOT);
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Saved values override the current Const values, which serve as defaults when nothing has
		// been saved yet.
		Const.SERVER_URL = shareUtils.getString(Const.URL_SAVE, Const.SERVER_URL);
		Const.SERVER_PORT = shareUtils.getString(Const.PORT_SAVE, Const.SERVER_PORT);
		Const.SERVER_WEBROOT = shareUtils.getString(Const.WEBROOT_SAVE, Const.SERVER_WEBROOT);
		Const.reset();
		et_address.setText(Const.SERVER_URL);
		et_port.setText(Const.SERVER_PORT);
		et_server.setText(Const.SERVER_WEBROOT);
		dialog.setContentView(contentView);
		dialog.setTitle(R.string.net_setting);
		dialog.show();
		return dialog;
	}

	@SuppressWarnings("deprecation")
	public boolean islegal(String ip) {
		if (StringUtils.isBlank(ip))
			return false;
		return Patterns.WEB_URL.matcher(ip).matches();
	}
}
