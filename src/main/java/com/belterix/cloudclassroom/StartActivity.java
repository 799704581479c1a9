/*
 * Splash screen that finishes at once when launched into an existing task; otherwise it starts
 * usage statistics and runs InitProcess with a StartHandler. InitProcess reports a result code
 * through the handler. Success with a StudentInfo opens the main screen; every other handled code
 * opens LoginActivity with key_normal_sso set, showing a toast first for the three failure codes.
 */
package com.belterix.cloudclassroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.process.InitProcess;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

/**
 * 初始化activity
 */
public class StartActivity extends BaseActivity {

    /**
     * Public so that InitProcess can send them as Message.what; the values match LoginActivity's
     * codes.
     */
    public static final int LOGIN_EXPTION = -1;
    public static final int LOGIN_FAIL = -2;
    public static final int LOGIN_DATA_EXCEPTION = -3;
    public static final int LOGIN_SUCCESS = 1;
    private StartHandler mStartHandler;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the task-root check, so it is recorded even when this instance finishes at
        // once.
        AppClassClient.getInstance().setPendingJumpInfo(getIntent());
        // A relaunch that is not the task root, or that was brought to the front, ends here
        // without showing any UI.
        if(!isTaskRoot() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else {
            setContentView(R.layout.layout_start);
            try {
                StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.3.0");
            } catch (Exception e) {
                Log.e("StartActivity", "MTA start failed.");
            }
            // Statistics are sent every 180 minutes, with debug output off and uncaught exceptions
            // reported.
            StatConfig.setSendPeriodMinutes(180);
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);

            mStartHandler = new StartHandler(this);
            InitProcess initProcess = new InitProcess();
            initProcess.onCreate(StartActivity.this, mStartHandler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void toLoginView(final Message msg) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Makes LoginActivity try credentials from the external auth helper and log in straight
        // away.
        intent.putExtra("key_normal_sso",true);
        startActivity(intent);
        // Switches screens with no transition animation.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Uses the same rule as LoginActivity: the user is paying only when charge equals "1".
     */
    public void checkUserConfigCharge(StudentInfo userInfo) {
        if (userInfo.getConfigs() != null
                && userInfo.getConfigs().getCharge() != null
                && "1".equals(userInfo.getConfigs().getCharge())) {
            AppClassClient.getInstance().isFreeUser = false;
        } else {
            AppClassClient.getInstance().isFreeUser = true;
        }
    }

    private void loginSuccessHandle(StudentInfo userInfo) {
        UIhelper.loginSuccessToMain(this, userInfo);
    }

    private static class StartHandler extends WeakHandler<StartActivity>{

        public StartHandler(StartActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity act = getOwner();
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // msg.obj must be a StudentInfo here. The free-user flag is set before the
                    // main screen opens.
                    act.checkUserConfigCharge((StudentInfo) msg.obj);
                    act.loginSuccessHandle((StudentInfo) msg.obj);
                    break;
                case LOGIN_FAIL:
                    CToast.showToast(act, R.string.login_fail);
                    act.toLoginView(msg);
                    break;
                case LOGIN_EXPTION:
                    CToast.showToast(act, R.string.login_error);
                    act.toLoginView(msg);
                    break;
                case LOGIN_DATA_EXCEPTION:
                    CToast.showToast(act, R.string.data_error);
                    act.toLoginView(msg);
                    break;
                // Code 0 goes to the login screen without a toast.
                case 0:
                    act.toLoginView(msg);
                default:
                    break;
            }
        }
    }

}
