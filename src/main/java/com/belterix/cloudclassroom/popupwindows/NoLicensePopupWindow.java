/*
 * Shows a dialog, centred on the activity, that binds a license code. It switches between a
 * binding panel holding the code field and a panel that confirms cancelling. Binding checks for a
 * non-empty trimmed code, shows a loading overlay and calls LicenseManager.bindingLicense. On
 * success it saves the code, calls the CallBack passed to show, hides the overlay and dismisses;
 * on failure it hides the overlay and shows any message. setQrCode fills the code field with a
 * scanned value.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.LicenseManager;

public class NoLicensePopupWindow extends PopupWindow {

	private BaseActivity activity;
	private View view;
	private TextView tvCancel;
	private LinearLayout llBinding;
	private TextView tvCancelConfirm;
	private TextView tvBinding;
	private LinearLayout llBindingCancel;
	private TextView tvBindingContinue;
	private EditText etLicense;
	private String qrCode;
	private RelativeLayout relloading;
	private ImageView ivLoading;
	private AnimationDrawable anim;
	private Button btnLoadClose;
	private TextView tvScan;

	public NoLicensePopupWindow(BaseActivity activity) {
		super();
		this.activity = activity;
		setFocusable(true);
		setWidth(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_500));
		setHeight(activity.getResources().getDimensionPixelSize(R.dimen.SIZE_300));
		view = View.inflate(activity, R.layout.popup_no_license, null);
		setContentView(view);
		initViews();
	}

	private void initViews() {
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancelConfirm = (TextView) view.findViewById(R.id.tv_cancel_confirm);
		tvBinding = (TextView) view.findViewById(R.id.tv_binding);
		tvBindingContinue = (TextView) view.findViewById(R.id.tv_binding_continue);
		llBinding = (LinearLayout) view.findViewById(R.id.ll_binding);
		llBindingCancel = (LinearLayout) view.findViewById(R.id.ll_binding_cancel);
		etLicense = (EditText) view.findViewById(R.id.et_license);
		relloading = (RelativeLayout) view.findViewById(R.id.rel_loading);
		ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		btnLoadClose = (Button) view.findViewById(R.id.btn_loading_close);
		btnLoadClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideloading();
			}
		});
		tvScan = (TextView) view.findViewById(R.id.tv_scan);
		tvScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startScanQR();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the binding panel's space in the layout, while continuing hides
				// the confirmation panel with GONE.
				llBinding.setVisibility(View.INVISIBLE);
				llBindingCancel.setVisibility(View.VISIBLE);
			}
		});
		
		tvBinding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is trimmed, so an input of only spaces counts as empty.
				final String code = etLicense.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					CToast.showWarning(activity, R.string.license_empty);
				}else {
					showloading();
					LicenseManager.getInstance(activity).bindingLicense(code, new LicenseManager.BindingCallBack() {
						
						@Override
						public void onSuccess() {
							// The code is saved only after bindingLicense reports success; the
							// callback fires before the overlay is hidden and the dialog
							// dismissed.
							LicenseManager.getInstance(activity).setLicenseCode(code);
							if (callBack != null) {
								callBack.onSuccess(code);
							}
							hideloading();
							dismiss();
						}
						
						@Override
						public void onFailed(String msg) {
							hideloading();
							// With an empty message, a failure only hides the overlay.
							if (!TextUtils.isEmpty(msg)) {
								CToast.showWarning(activity, msg);
							}
						}
					});
				}
			}
		});

		tvCancelConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tvBindingContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llBinding.setVisibility(View.VISIBLE);
				llBindingCancel.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * ivLoading's background must be an AnimationDrawable for this cast. Calling stop before start
	 * makes the animation play again from its first frame, since start does nothing while it is
	 * running.
	 */
	private void showloading(){
		if (ivLoading != null) {
			relloading.setVisibility(View.VISIBLE);
			anim = (AnimationDrawable)ivLoading.getBackground();
			anim.stop();
			anim.start();
		}
	}

	/**
	 * anim stays null until showloading runs. The close button calls this without cancelling the
	 * binding request, so a later success still saves the code and dismisses.
	 */
	private void hideloading(){
		if (anim != null) {
			anim.stop();
		}
		ivLoading.clearAnimation();
		relloading.setVisibility(View.GONE);
	}
	
	private CallBack callBack;
	
	/**
	 * Each call replaces the stored callback, resets both panels and clears the field.
	 */
	public void show(CallBack callBack) {
		this.callBack = callBack;
		llBinding.setVisibility(View.VISIBLE);
		llBindingCancel.setVisibility(View.GONE);
		etLicense.setText("");
		try {
			// A BadTokenException, thrown when the activity's window can no longer host a popup,
			// is caught and ignored, so nothing is shown.
			showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} catch (WindowManager.BadTokenException e) {
		}
		
	}

	/**
	 * The click handlers read this field when clicked, so scans, toasts and later show calls use
	 * the new activity; the content view stays inflated with the first one.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The code goes into the field only; the user still taps the binding button to submit it.
	 */
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
		if (etLicense != null) {
			etLicense.setText(qrCode);
		}
	}



	public interface CallBack{
		void onSuccess(String code);
	}
}
