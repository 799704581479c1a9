/*
 * Base dialog that records each shown instance in AppClassClient's dialog map, keyed by its simple
 * class name, and removes that key on dismiss. Two visible dialogs of one class share a key, so
 * the later show replaces the entry and dismissing either removes it.
 */
package com.belterix.cloudclassroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belterix.cloudclassroom.AppClassClient;

public class BaseDialog extends Dialog
{
	
	private OnListener onDismissedListener;
	
	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public BaseDialog(Context context)
	{
		super(context);
	}
	
	@Override
	public void show()
	{
		super.show();
		addDialog();
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		removeDialog();
	}

	private void addDialog()
	{
		AppClassClient.getInstance().getMapDialogs().put(this.getClass().getSimpleName(), this);
	}
	
	private void removeDialog()
	{
		AppClassClient.getInstance().getMapDialogs().remove(this.getClass().getSimpleName());
	}

	/**
	 * Not called by dismiss here; callers trigger it, and it does nothing until setOnListener
	 * supplies a listener.
	 */
	public void doChangeAfterDismiss()
	{
		if (onDismissedListener != null)
		{
			onDismissedListener.doChangeAfterDismiss();
		}
	}

	public void setOnListener(OnListener onDismissedListener)
	{
		this.onDismissedListener = onDismissedListener;
	}


	public interface OnListener
	{
		void doChangeAfterDismiss();
	}
}
