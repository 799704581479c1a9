/*
 * Keeps the app user's licence code and asks the server to bind or unbind one. A single lazily
 * made instance is shared, and every getInstance call swaps in the caller's Context, which the
 * unbinding dialog and the expiry popup then use. ShareUtils stays built on the first Context. The
 * code is held in memory and in ShareUtils under "LICENSECODE". Binding and unbinding run as
 * asynchronous tasks with the current user id and report through BindingCallBack.
 */
package com.belterix.cloudclassroom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.BindingLicenseResult;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.tasks.BaseTask;
import com.belterix.cloudclassroom.tasks.BindingLicenseTask;
import com.belterix.cloudclassroom.tasks.UnbindingLicenseTask;

public class LicenseManager {

    public static LicenseManager instance;

    private Context context;
    private ShareUtils shareUtils;

    private String licenseCode;

    private LicenseManager(Context context) {
        shareUtils = new ShareUtils(context);
    }

    /**
     * Because the context is reset on each call, the manager acts on whichever screen called
     * getInstance last.
     */
    public static LicenseManager getInstance(Context context) {
        if (null == instance) {
            instance = new LicenseManager(context);
        }
        instance.setContext(context);
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean hasLicense() {
        return !TextUtils.isEmpty(getLicenseCode());
    }

    public String getLicenseCode() {
        // An empty in-memory value falls through to the stored one, which defaults to an empty
        // string, so hasLicense is false only when both are empty.
        return !TextUtils.isEmpty(licenseCode) ? licenseCode : shareUtils.getString("LICENSECODE", "");
    }

    public void setLicenseCode(String licenseCode) {
        this.licenseCode = licenseCode;
        // Saving here keeps the code across restarts, when the in-memory field starts out null.
        shareUtils.saveString("LICENSECODE", licenseCode);
    }

    /**
     * Server rejections reach onFailed with the result's message, and task exceptions with the
     * exception's message, which may be null; callBack itself may be null.
     */
    public void bindingLicense(final String code,final BindingCallBack callBack){

        BindingLicenseTask task = new BindingLicenseTask();
        task.setTaskListener(new BaseTask.TaskListener<BindingLicenseResult>() {
            @Override
            public void onSuccess(BindingLicenseResult result) {
                if(result.isSuccess()){
                    if(null != callBack){
                        callBack.onSuccess();
                    }
                }else{
                    if(null != callBack){
                        callBack.onFailed(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                if(null != callBack){
                    callBack.onFailed(e.getMessage());
                }
            }
        });

		// Without a logged-in user the task is still sent, with an empty uid.
		String uid = "";
		StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
		if (null != userInfo) {
			uid = userInfo.getUserId();
		}
        task.execAsyn(new String[]{uid , code});
    }

    public void unBindingLicense(final String code, final BindingCallBack callBack) {

        // Nothing is sent until the user confirms in a dialog built on the current context, whose
        // message includes the code.
        final CommonSubmitDialog dialog = new CommonSubmitDialog(context);
        dialog.setTitle(R.string.notice_msg);
        dialog.setMessage(context.getString(R.string.unbinding_license_tips,code));
        dialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnbindingLicenseTask task = new UnbindingLicenseTask();
                task.setTaskListener(new BaseTask.TaskListener<BindingLicenseResult>() {
                    @Override
                    public void onSuccess(BindingLicenseResult result) {
                        if(result.isSuccess()){
                            if(null != callBack){
                                callBack.onSuccess();
                            }
                        }else{
                            if(null != callBack){
                                callBack.onFailed(result.getMessage());
                            }
                        }
                    }
                    @Override
                    public void onFailed(Exception e) {
                        if(null != callBack){
                            callBack.onFailed(e.getMessage());
                        }
                    }
                });
                String uid = "";
                StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
                if (null != userInfo) {
                    uid = userInfo.getUserId();
                }
				task.execAsyn(new String[] { uid, code });
				// The dialog closes right after the task starts, without waiting for its result.
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != callBack) {
					// Cancelling counts as a failure with a null message, so callers must not
					// assume the text is non-null.
					callBack.onFailed(null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Compares the licence end time with the server's date of the login (both saved then, as
	 * "yyyy-MM-dd..."); when the licence has ended, the binding popup is shown on the caller.
	 */
	@SuppressLint("SimpleDateFormat")
	public void checkLicenseExpire() {
		String endTime = shareUtils.getString("LICENSE_END_TIME", "");
		String currDate = shareUtils.getString("CURRDATE", "");
		if (TextUtils.isEmpty(endTime) || TextUtils.isEmpty(currDate)) {
			return;
		}
		// parse(String) reads only the leading date and ignores the rest of each stored value, and
		// because after() is strict, a licence still counts as valid on its end date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (format.parse(currDate).after(format.parse(endTime)) && context instanceof BaseActivity) {
				((BaseActivity) context).showNoLicensePopupWindow("", null);
			}
		} catch (ParseException e) {
			// A stored value that does not start with a date is logged, and the check ends without
			// a popup.
			e.printStackTrace();
		}
	}

	/**
	 * onFailed may receive null, either from a cancelled unbinding or from an exception without a
	 * message.
	 */
	public interface BindingCallBack{
        void onSuccess();
        void onFailed(String message);
    }


}
