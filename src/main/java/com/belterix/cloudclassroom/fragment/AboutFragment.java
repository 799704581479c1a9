/*
 * Builds the about screen: it inflates the layout, appends the installed version name to the
 * app-name label, and wires the update row and the feedback row. The feedback dialog is created on
 * the first tap and reused after that. Its send button posts the upload to the app's executor. The
 * background job reports its outcome as one of three message codes to mHandler, which shows the
 * matching toast.
 */
package com.belterix.cloudclassroom.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.dialog.FeedbackDialog;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.io.IOException;

import org.apache.http.HttpException;

public class AboutFragment extends BaseFragment {
    
    private LinearLayout llEncourge;
    private LinearLayout llIntroduce;
    private LinearLayout llUpdate;
    private LinearLayout llFeedback;
    
    /**
     * Created on the first feedback tap and kept for later taps; mHandler also dismisses it on
     * success, so it is null-checked there.
     */
    private FeedbackDialog dialog;
    private TextView tvAppName;
    
    private View view;

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent and not attached; BaseFragment.onCreateView returns this root.
        view = inflater.inflate(R.layout.layout_about, null, false);
        
        // initViews must run before setListeners, because the listeners are set on the row fields
        // that initViews assigns.
        initViews();
        setListeners();
        return view;
    }
    
    private void initViews(){
        llEncourge        = (LinearLayout) view.findViewById(R.id.ll_encourge);
        llIntroduce       = (LinearLayout) view.findViewById(R.id.ll_introduce);
        llUpdate          = (LinearLayout) view.findViewById(R.id.ll_update);
        llFeedback        = (LinearLayout) view.findViewById(R.id.ll_feedback);
        tvAppName         = (TextView) view.findViewById(R.id.tv_appname);
        try {
            // Flags 0 is enough here, since only versionName is read.
            PackageInfo info = base_act.getPackageManager().getPackageInfo(base_act.getPackageName(), 0);
            String curVersionName = info.versionName;
            // Appends to the layout's own text, e.g. label "Classroom" and versionName "2.1" give
            // "ClassroomV2.1".
            tvAppName.setText(tvAppName.getText() + "V" + curVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps its layout text and the screen still
            // loads.
            e.printStackTrace();
        }
    }
    
    private void setListeners(){
        llUpdate.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
                // A new VersionManager is built on each tap with the shared HttpUtil instance, and
                // true is passed to the check.
                VersionManager vm = new VersionManager(base_act,HttpUtil.getInstance());
                vm.checkLastestVersion(true);
            }
        });
        
        llFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners below are attached only once, when the dialog is first built;
                // later taps just show it again.
                if (dialog == null) {
                    dialog = new FeedbackDialog(base_act);
                    dialog.setPositiveButton(R.string.send).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trimmed text decides whether to send, so whitespace-only input
                            // shows the hint instead. The untrimmed text is what gets sent.
                            if(!StringUtil.isEmpty(dialog.getInput().trim())){
                                // The request runs off the UI thread. Its result comes back only
                                // through mHandler messages.
                                AppClassClient.getInstance().getExecutor().execute(new Runnable() {
                                    public void run() {
                                        final String uid = AppClassClient.getInstance().getUserInfo().getUserId();
                                        try {
                                            String result = OperateData.sendFeedBack(base_act, uid, dialog.getInput());
                                            // StringUtil.isError on the server reply separates a
                                            // rejected send (FAILED) from success.
                                            if(!StringUtil.isError(result)){
                                                mHandler.sendEmptyMessage(SEND_FEEDBACK_SUCCESS);
                                            }else{
                                                mHandler.sendEmptyMessage(SEND_FEEDBACK_FAILED);
                                            } 
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                            // Parse, HTTP and IO failures all map to ERROR, which
                                            // the handler shows as a network error.
                                            mHandler.sendEmptyMessage(SEND_FEEDBACK_ERROR);
                                        } catch (HttpException e) {
                                            e.printStackTrace();
                                            mHandler.sendEmptyMessage(SEND_FEEDBACK_ERROR);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            mHandler.sendEmptyMessage(SEND_FEEDBACK_ERROR);
                                        }
                                    }
                                });
                                // Dismissed at once, without waiting for the upload; the success
                                // message dismisses it again, which is harmless.
                                dialog.dismiss();
                            }else{
                                CToast.showException(base_act, R.string.feedback_hint);
                            }
                        }
                    });
                    // Cancel only hides the dialog; the cached instance keeps its listeners for
                    // the next tap.
                    dialog.setNegativeButton(R.string.cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                }
                dialog.show();
            }
        });
    }
    
    /**
     * The handler switch tells outcomes apart by these values, so they must stay distinct.
     */
    private final int SEND_FEEDBACK_SUCCESS = 1;
    private final int SEND_FEEDBACK_FAILED  = 2;
    private final int SEND_FEEDBACK_ERROR   = 3;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and not on the executor thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_FEEDBACK_SUCCESS:
                CToast.showToast(base_act, R.string.feedback_success);
                if(dialog != null) dialog.dismiss();
                break;
            case SEND_FEEDBACK_ERROR:
                CToast.showToast(base_act, R.string.network_error);
                break;
            case SEND_FEEDBACK_FAILED:
                CToast.showToast(base_act, R.string.feedback_failed);
                break;
            default:
                break;
            }
            
        }
    };

    /**
     * Returning false lets BaseFragment.onSideBarPressed carry out its default navigation for
     * every index.
     */
    @Override
    public boolean onSideBarBtnPressed(View view, int index) {
        return false;
    }

    /**
     * Returning false reports the key as not consumed by this fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    
}
