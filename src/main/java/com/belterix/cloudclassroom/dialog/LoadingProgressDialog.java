package com.belterix.cloudclassroom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.ui.RoundProgressBar;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.download.AttachAnnexDownlad;

/**
 * Holds a shared instance through getInstance. Dismissing that instance clears it, so the next
 * getInstance call builds a fresh dialog.
 */
public class LoadingProgressDialog extends BaseDialog {

	private RoundProgressBar progressBar;
	private Button btnClose;
	private static LoadingProgressDialog instance;

	private AttachAnnexDownlad aad;

	private LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The context from the first call is kept until the dialog is dismissed.
	 */
	public static LoadingProgressDialog getInstance(Context context) {
		if(instance == null) {
			instance = new LoadingProgressDialog(context);
		}
		return instance;
	}

	private LoadingProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * This constructor does not register the dialog as the shared instance. Passing false hides
	 * the close button.
	 */
	public LoadingProgressDialog(Context context, boolean flag) {
		this(context);
		if (btnClose != null && !flag) {
			btnClose.setVisibility(View.GONE);
		}
	}

	private LoadingProgressDialog(Context context) {
		super(context, R.style.DialogLoadingProgress);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_loading_progress);
		progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		btnClose = (Button) findViewById(R.id.btn_progress_loading_close);

		// Any dismissal stops an attached download that is still running, whatever path closed the
		// dialog.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (aad != null) {
					if (!aad.isStop()) {
						aad.stop();
					}
				}
				// Clears the shared instance only when this dialog is that instance.
				flushDilaog();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (aad != null) {
					aad.stop();
					CToast.showToast(btnClose.getContext(), R.string.download_interrupt);
				}
				LoadingProgressDialog.this.dismiss();
			}
		});

	}

	/**
	 * 每次释放资源后调用此方法
	 */
	private void flushDilaog(){
		if(instance == this){
			instance = null;
		}
	}
	
	public void setAnnexDownloadInstance(AttachAnnexDownlad aad) {
		this.aad = aad;
	}

	@Override
	public void show() {
		// Showing an already visible dialog dismisses it first. That stops the attached download
		// and clears the shared instance if this dialog is it.
		if(isShowing()){
			dismiss();
		}
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}

	}

	/**
	 * Setting a new maximum also resets progress to 0.
	 */
	public void setMaxProgress(int total) {
		if (progressBar != null) {
			progressBar.setMax(total);
			progressBar.setProgress(0);
		}
	}

}
