/*
 * Listens for the download broadcasts sent by DownloadUtil and mirrors them on the row the
 * listener returns for each intent's view_id extra, then forwards the event to the listener. The
 * constructor registers the receiver with the given context, so the owner must call
 * unregisterReceiver when done. Progress intents show and fill the row's progress bar; end, error
 * and cancel intents hide it.
 */
package com.belterix.cloudclassroom.utils.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.LogManager;

public class DownloadReceiverHelper {
	
	private Context mContext;
	
	/**
	 * When null, every broadcast is ignored.
	 */
	private OnDownloadListener mListener;
	
	public static interface OnDownloadListener {
		public void onEnded(String id);
		
		public void onException(Exception e, String id);
		
		public void onCanceled(String id);

		public void onStarted(String id);
		
		/**
		 * Returns the row for a view id, or null; a null row skips the view updates but the
		 * listener callback still runs.
		 */
		public View getView(String id);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener == null) return;
			if(intent.getAction().equals(DownloadUtil.UPDATEGRESS)){
				// Progress defaults to 0 when the extra is missing and goes straight into
				// ProgressBar.setProgress.
				int progress = intent.getIntExtra("progress", 0);
				String id = intent.getStringExtra("view_id");
				View ll_mydownload = mListener.getView(id);
				if(ll_mydownload != null){
					LogManager.d("progress", "progress--->"+progress);
					ProgressBar pb_fileprogress = (ProgressBar)ll_mydownload.findViewById(R.id.pb_fileprogress);
					pb_fileprogress.setVisibility(View.VISIBLE);
					pb_fileprogress.setProgress(progress);
				}
				// Called on every progress broadcast, not only the first, so implementations
				// receive it repeatedly for one download.
				mListener.onStarted(id);
			}else if(intent.getAction().equals(DownloadUtil.ENDED)){
				LogManager.d("devb-DownloadFile", "DownloadUtil.ENDED");
				String id = intent.getStringExtra("view_id");
				View ll_mydownload = mListener.getView(id);
				if (ll_mydownload != null) {
					ProgressBar pb_fileprogress = (ProgressBar) ll_mydownload.findViewById(R.id.pb_fileprogress);
					pb_fileprogress.setVisibility(View.GONE);
					// The downloaded marker is looked up first because it may be absent from the
					// row layout.
					if (ll_mydownload.findViewById(R.id.isdownloaded) != null) {
						ll_mydownload.findViewById(R.id.isdownloaded).setVisibility(View.GONE);
					}
				}
				mListener.onEnded(id);
				LogManager.d("progress", "download finished! "+id);
			}else if(intent.getAction().equals(DownloadUtil.EXCEPTION)){
				String id = intent.getStringExtra("view_id");
				View ll_mydownload = mListener.getView(id);
				if(ll_mydownload != null){
					((TextView)ll_mydownload.findViewById(R.id.id_filesize)).setText("网络数据异常");
					ProgressBar pb_fileprogress = (ProgressBar)ll_mydownload.findViewById(R.id.pb_fileprogress);
					pb_fileprogress.setVisibility(View.GONE);
				}
				mListener.onException(new Exception("网络数据异常"), id);
			}else if(intent.getAction().equals(DownloadUtil.SDCARD_EXCEPTION)){
				String id = intent.getStringExtra("view_id");
				View ll_mydownload = mListener.getView(id);
				if(ll_mydownload != null){
					((TextView)ll_mydownload.findViewById(R.id.id_filesize)).setText("网络数据异常");
					ProgressBar pb_fileprogress = (ProgressBar)ll_mydownload.findViewById(R.id.pb_fileprogress);
					pb_fileprogress.setVisibility(View.GONE);
				}
				mListener.onException(new Exception("网络数据异常"), id);
				CToast.showToast(mContext, R.string.sdcard_exception);
			}else if(intent.getAction().equals(DownloadUtil.CANCEL)){
				String id = intent.getStringExtra("view_id");
				View ll_mydownload = mListener.getView(id);
				if (ll_mydownload != null && ll_mydownload.findViewById(R.id.pb_fileprogress) != null) {
					ll_mydownload.findViewById(R.id.pb_fileprogress).setVisibility(View.GONE);
				}
				mListener.onCanceled(id);
			}
		}
    };
    
	public DownloadReceiverHelper(Context c, OnDownloadListener l) {
		mContext = c;
		mListener = l;
		registerReceiver();
	}
	
    /**
     * 注册接收者
     */
    public void registerReceiver(){
    	LogManager.d("devb-DownloadFile", "registerReceiver()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadUtil.UPDATEGRESS);
        filter.addAction(DownloadUtil.ENDED);
        filter.addAction(DownloadUtil.EXCEPTION);
        filter.addAction(DownloadUtil.SDCARD_EXCEPTION);
        filter.addAction(DownloadUtil.CANCEL);
        // Registered without a handler, so onReceive runs on the main thread and can touch the
        // views directly.
        mContext.registerReceiver(mReceiver, filter);
    }
    
    /**
     * 解注册
     */
    public void unregisterReceiver(){
    	if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
		}
    }
}
