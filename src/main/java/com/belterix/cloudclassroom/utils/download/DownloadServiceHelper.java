/*
 * Binds to DownloadService and stores the service instance reached through its binder, then
 * notifies the listener. getService returns null until that connection callback has run.
 */
package com.belterix.cloudclassroom.utils.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belterix.cloudclassroom.service.DownloadService;
import com.belterix.cloudclassroom.utils.LogManager;

public class DownloadServiceHelper {
	
	private Context mContext;
	
	private OnServiceConnectedListener mListener;
	
	private DownloadService mService;

	/**
	 * True only when bindService reported success; unbindService checks it before releasing the
	 * connection.
	 */
	private boolean mBound;

	public static interface OnServiceConnectedListener {
		public void connect();
	}
	
	public DownloadServiceHelper(Context c, OnServiceConnectedListener l) {
		mContext = c;
		mListener = l;
	}

	/**
	 * 绑定服务
	 */
    public void bindService(){
        Intent i = new Intent(mContext, DownloadService.class);
        //绑定到下载服务，并创建实例
        mBound = mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * 解绑定服务
     */
    public void unbindService(){
    	if(mBound){
    		// Cleared before unbinding, so a repeated call does nothing even if the framework
    		// rejects this one.
    		mBound = false;
            try {
            	mContext.unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				LogManager.e("devb", "IllegalArgumentException !!");
			}
        }
    }
    
	private ServiceConnection mServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// Casts the binder to DownloadService.ServiceBinder to reach the service object
        	// directly.
        	mService = ((DownloadService.ServiceBinder)service).getService();
        	LogManager.d("download", "connected! " + (mService != null));
        	mListener.connect();
        }
    };

	public DownloadService getService() {
		return mService;
	}
	
}
