/*
 * Lets a student sign in, pre-filling the form from saved preferences and sending the typed name
 * and password to the server on a background executor. The login button checks the network and
 * that both fields are non-empty, then calls loginHttp. loginHttp sends a result code to
 * LoginHandler, which runs on the main thread. On success the handler saves the credentials, sets
 * the app's free-user flag from the returned configs, records the user in login history and opens
 * the main screen; on each failure code it still saves the credentials and shows a toast. When
 * launched with key_normal_sso, credentials from the external auth helper are filled in and a
 * login starts at once.
 */
package com.belterix.cloudclassroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.auth.AuthUtils;

import com.google.gson.JsonParseException;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.dialog.CommonSubmitDialog;
import com.belterix.cloudclassroom.dialog.IPConfigDialog;
import com.belterix.cloudclassroom.popupwindows.LoginHistoryPopupWindow;
import com.belterix.cloudclassroom.system.version.VersionManager;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LoginHistoryManager;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.belterix.cloudclassroom.utils.ShareUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UIhelper;
import com.belterix.cloudclassroom.utils.WeakHandler;
import com.belterix.cloudclassroom.utils.displayer.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * The only role accepted after a request returns; any other non-null role makes loginHttp
     * dismiss the overlay and show a role error instead of sending a code.
     */
    private static final String ROLE_STUDENT = "student";

    /**
     * Codes sent as Message.what from the executor thread to LoginHandler, which maps each one to
     * a toast string or to the success path.
     */
    private static final int LOGIN_ERROR = -1;
    private static final int LOGIN_FAIL = -2;
    private static final int LOGIN_DATA_EXCEPTION = -3;
    private static final int LOGIN_SUCCESS = 1;

    /**
     * Created with the activity so the background request can hand its result back to the main
     * thread, where the handler reaches the activity through getOwner.
     */
    private final LoginHandler handler = new LoginHandler(this);

    private AppClassClient app;

    private EditText userName;
    private EditText passWord;

    private ImageView ivPortrait;
    private ImageView ivClearUsername;
    private ImageView ivClearPassword;
    private ImageView ivLoginHistory;

    private LoginHistoryPopupWindow loginHistoryPopupWindow;

    private TextView tvVersion;

    private CheckBox cbRemenberPsw;
    private CheckBox cbAutoLogin;
    private Button mLoginBtn;

    private ShareUtils shareUtils;
    /**
     * Assigned by loginHttp on the executor thread, then read on the main thread by the handler's
     * success path (CheckUserConfigCharge, toLauncherActivity, saveCurrDate).
     */
    private StudentInfo userInfo;
    private VersionManager vm;

    // 等待对话框
    private RelativeLayout relloading;
    private ImageView ivLoading;
    private AnimationDrawable anim;

    // logo部分
    private ImageView ivLogo;
    private ImageView ivLicense;

    /**
     * Always stores the typed user name. The password is stored only when "remember password" is
     * checked; otherwise the saved password is overwritten with an empty string, which
     * setupCheckBoxStatue later reads as unchecked.
     */
    private void saveUserNamePws() {
        shareUtils.saveString("USERNAME", String.valueOf(userName.getText()));
        if (cbRemenberPsw.isChecked()) {
            shareUtils.saveString("stupassword", passWord.getText().toString());
        } else {
            shareUtils.saveString("stupassword", "");
        }
    }

    /**
     * Needs a non-null userInfo, so it is reached only from the success branch of the handler.
     */
    private void saveCurrDate() {
        shareUtils.saveString("CURRDATE", userInfo.getCurrDate());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_main);
        ScreenParams.getScreenHeight(LoginActivity.this);
        app = (AppClassClient) getApplication();
        // setUpView must run first because initData writes into tvVersion, which setUpView looks
        // up.
        setUpView();
        initData();

        Bundle bundle = getIntent().getExtras();
        // key_normal_sso is set by StartActivity when automatic login does not succeed; logoutFlag
        // comes with a logout.
        if (bundle != null) {
            boolean normal_sso = bundle.getBoolean("key_normal_sso",false);
            if (normal_sso){
                //尝试从第三方身份验证平台获取用户名和密码并尝试登录
                checkAuthAccount();
            }

            // A logoutFlag of 1 shows a device-conflict notice that has only a confirm button,
            // because the cancel button is hidden.
            int logoutFlag = bundle.getInt("logoutFlag", 0);
            if (logoutFlag == 1) {
                final CommonSubmitDialog commonDialog = new CommonSubmitDialog(this);
                commonDialog.setTitle(R.string.notice_msg);
                commonDialog.setMessage(getString(R.string.device_conflict));
                commonDialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                });
                commonDialog.setNegativeButton(R.string.cancel).setVisibility(View.GONE);
                commonDialog.show();
            }
        }
    }

    /**
     * Each exception from the auth helper is caught and ignored, leaving the form unchanged. A
     * field is overwritten only by a non-empty value, so a saved user name survives when the
     * helper returns none. Unlike the login button, this path calls loginHttp directly, with no
     * network or empty-field check and no loading overlay.
     */
    private void checkAuthAccount(){
        try {
            Map<String,String> authMap = AuthUtils.checkAuthAccount(this,Const.AUTH_KEY);
            if (authMap!=null){
                String username = authMap.get("key_username");
                String password = authMap.get("key_password");
                if (!StringUtil.isEmpty(username)){
                    userName.setText(username);
                }
                if (!StringUtil.isEmpty(password)) {
                    passWord.setText(password);
                }
                loginHttp();
            }
        }catch (Exception e){}

    }

    /**
     * The user counts as paying only when configs and charge are both present and charge equals
     * "1"; for example, charge "0" or a missing configs object leaves isFreeUser true.
     */
    private void CheckUserConfigCharge() {
        if (userInfo.getConfigs() != null
                && userInfo.getConfigs().getCharge() != null
                && "1".equals(userInfo.getConfigs().getCharge())) {
            app.isFreeUser = false;
        } else {
            app.isFreeUser = true;
        }
    }

    private void setUpView() {
        ivLicense = (ImageView) findViewById(R.id.iv_license);
        ivLogo = (ImageView) findViewById(R.id.iv_login_logo);
        mLoginBtn = (Button) findViewById(R.id.id_login_btn_act_login);
        userName = (EditText) findViewById(R.id.id_login_et_usrname);
        shareUtils = new ShareUtils(getApplicationContext());
        // Fills the field with the last saved user name, or with an empty string when none is
        // saved.
        final String uname = shareUtils.getString("USERNAME", "");
        userName.setText(uname);
        passWord = (EditText) findViewById(R.id.id_login_et_pswrd);
        tvVersion = (TextView) findViewById(R.id.id_login_tv_version);
        cbRemenberPsw = (CheckBox) findViewById(R.id.cb_remenber_psw);
        cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);

        relloading = (RelativeLayout) findViewById(R.id.rel_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);

        ivClearUsername = (ImageView) findViewById(R.id.iv_clear_username);
        ivClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        ivLoginHistory = (ImageView) findViewById(R.id.iv_login_history);

        // Logo visibility is fixed by a build constant rather than by user data.
        if (Const.IS_ETIANTIAN) {
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
        // Runs after both check boxes and the password field are found and before their listeners
        // are attached below, so restoring the saved state does not fire those listeners (for
        // example, it does not re-save stuautologin).
        setupCheckBoxStatue();
        // The license icon starts hidden, so its click handler below acts only once the icon is
        // made visible.
        ivLicense.setVisibility(View.GONE);
        ivLicense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final LicenseManager licenseManager = LicenseManager.getInstance(LoginActivity.this);
                // With a license bound, the code is unbound behind the loading overlay and cleared
                // locally only on success; a failure shows the message, if any, and keeps the
                // code. With no license, the no-license popup is shown.
                if (licenseManager.hasLicense()) {
                    String licenseCode = licenseManager.getLicenseCode();
                    showLoadingDialog();
                    licenseManager.unBindingLicense(licenseCode, new LicenseManager.BindingCallBack() {

                        @Override
                        public void onSuccess() {
                            licenseManager.setLicenseCode(null);
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailed(String message) {
                            if (!TextUtils.isEmpty(message)) {
                                CToast.showException(LoginActivity.this, message);
                            }
                            dismissLoadingDialog();
                        }
                    });
                } else {
                    showNoLicensePopupWindow("",null);
                }
            }
        });

        ivPortrait = (ImageView) findViewById(R.id.id_login_iv_portrait);
        // Measuring with unspecified specs gives the portrait a measured width before layout,
        // which showUserPortrait uses for its corner radius.
        ivPortrait.measure(0,0);

        // loginHttp writes USERID after a successful student login, so a portrait is requested
        // only once a login has succeeded before.
        String userId = shareUtils.getString("USERID", "");
        showUserPortrait(userId);

        ivPortrait.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press on the portrait opens IPConfigDialog, and the event is consumed.
                new IPConfigDialog().showDialog(LoginActivity.this);
                return true;
            }
        });

        // The two boxes are linked through these listeners: unchecking "remember password" also
        // unchecks auto-login, and checking auto-login also checks "remember password".
        cbRemenberPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbRemenberPsw.setChecked(isChecked);
                if (!isChecked) {
                    cbAutoLogin.setChecked(isChecked);
                }
            }
        });
        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the auto-login choice is saved immediately; the remember choice takes
                // effect through saveUserNamePws after a login attempt.
                shareUtils.saveBoolean("stuautologin", isChecked);
                if (isChecked) {
                    cbRemenberPsw.setChecked(isChecked);
                }
            }
        });
        
        // The clear button shows only while the field has focus and is not empty.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !StringUtils.isEmpty(userName.getText())) {
                    ivClearUsername.setVisibility(View.VISIBLE);
                }else {
                    ivClearUsername.setVisibility(View.GONE);
                }
            }
        });
        
        // Every change, including setText from history selection or the auth helper, filters login
        // history by the trimmed text; emptying the field hides both the clear button and the
        // popup.
        userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                //输入的文本是否为空来确定清空按钮的显示或隐藏
                if(StringUtils.isEmpty(s)) {
                    ivClearUsername.setVisibility(View.GONE);
                    hideLoginHistoryPopupWindow();
                }else {
                    ivClearUsername.setVisibility(View.VISIBLE);
                    showLoginHistoryWindow(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        ivClearUsername.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userName.setText("");
            }
        });
        
        passWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !StringUtils.isEmpty(passWord.getText())) {
                    ivClearPassword.setVisibility(View.VISIBLE);
                }else {
                    ivClearPassword.setVisibility(View.GONE);
                }
            }
        });
        
        // Unlike the user name field, typing shows the clear button only while the field has
        // focus, so restoring a saved password with setText does not show it.
        passWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringUtils.isEmpty(s)) {
                    ivClearPassword.setVisibility(View.GONE);
                }else if(passWord.hasFocus()) {
                    ivClearPassword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        ivClearPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passWord.setText("");
            }
        });
        
        ivLoginHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passWord.clearFocus();
                showLoginHistoryWindow(" * ");
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测网络
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active; both that case and
                // a disconnected network lead to the no-connection error.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                    String uname = userName.getText().toString();
                    if (StringUtil.isEmpty(uname)) {
                        CToast.showToast(LoginActivity.this, R.string.name_empty);
                    } else if (StringUtil.isEmpty(passWord.getText().toString())) {
                        CToast.showToast(LoginActivity.this, R.string.password_empty);
                    } else {
                        // The version check started in initData is interrupted before the login
                        // request starts.
                        vm.interruptCheckVersion();
                        showLoadingDialog();
                        loginHttp();
                    }
                } else {
                    CToast.showException(LoginActivity.this, R.string.no_net_connected);
                }
            }
        });
    }

    
    private void showUserPortrait(String userId) {
        // With no saved user id, no request is made and the layout's default image stays. The
        // radius is half the measured width, giving a circle for a square view; for example, a
        // width of 120 gives a radius of 60. A failed load falls back to the app icon.
        if (!StringUtil.isEmpty(userId)) {
            String url = ImageLoaderUtils.buildUserAvatarUrl(userId);
            DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(ivPortrait.getMeasuredWidth()/2))
                .build();
            ImageLoader.getInstance().displayImage(url, ivPortrait, avatarOptions, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {}
                
                @Override
                public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                    ivPortrait.setImageResource(R.drawable.app_icon);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {}
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        }
    }
    
    /**
     * The popup is created once and reused; picking an entry fills both fields. It is shown only
     * when filterKeyWord reports matches and the user name field is attached to a window, because
     * showAsDropDown needs an anchor with a window token; otherwise it is hidden.
     */
    private void showLoginHistoryWindow(final String keyWord) {
        if (loginHistoryPopupWindow == null) {
            loginHistoryPopupWindow = new LoginHistoryPopupWindow(this);
            loginHistoryPopupWindow.setItemOperationListener(new LoginHistoryPopupWindow.ItemOperationListener() {

                @Override
                public void onSelected(StudentInfo info) {
                    userName.setText(info.getLoginName());
                    passWord.setText(info.getLoginPwd());
                }
            });
        }
        if (loginHistoryPopupWindow.filterKeyWord(keyWord)) {
            if (!loginHistoryPopupWindow.isShowing() && userName.getWindowToken() != null) {
                loginHistoryPopupWindow.showAsDropDown(userName);
            }
        } else {
            hideLoginHistoryPopupWindow();
        }
    }
    
    private void hideLoginHistoryPopupWindow() {
        if (loginHistoryPopupWindow != null && loginHistoryPopupWindow.isShowing()) {
            loginHistoryPopupWindow.dismiss();
        }
    }
    
    /**
     * The version label reads versionName + "V" + local version. The check started here is the one
     * the login button interrupts.
     */
    private synchronized void initData() {
        vm = new VersionManager(this, HttpUtil.getInstance());
        tvVersion.setText(getString(R.string.versionName) + "V"
                + vm.getLocalVersion());

        vm.checkLastestVersion(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
       
    }

    @Override
    public void onResume() {
        // Page tracking begins here and ends in onPause under the same login page name.
        StatService.trackBeginPage(this, getString(R.string.login));
        super.onResume();
        // Every return to this screen marks the app as not logged in.
        app.setLogin(false);
    }

    @Override
    public void onPause() {
        StatService.trackEndPage(this, getString(R.string.login));
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * "Remember password" is checked only when the saved password is not blank, but the saved
     * value is put into the field either way.
     */
    private void setupCheckBoxStatue() {
        String psw = shareUtils.getString("stupassword", "");
        if (TextUtils.isEmpty(psw.trim())) {
            cbRemenberPsw.setChecked(false);
        } else {
            cbRemenberPsw.setChecked(true);
        }
        passWord.setText(psw);

        boolean isChecked = shareUtils.getBoolean("stuautologin", false);
        cbAutoLogin.setChecked(isChecked);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) opens the exit confirmation and consumes the
        // event; held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitProgram();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The history entry keeps the password only when "remember password" is checked. The values
     * here are trimmed, while loginHttp sends the untrimmed text.
     */
    private void toLauncherActivity() {
        userInfo.setLoginName(userName.getText().toString().trim());
        if(cbRemenberPsw.isChecked()){
            userInfo.setLoginPwd(passWord.getText().toString().trim());
        }else {
            userInfo.setLoginPwd("");
        }
        LoginHistoryManager.getInstance(this).addAUserToHistoryCache(userInfo);
        UIhelper.loginSuccessToMain(this, userInfo);
    }

    private void loginError(int result) {
        CToast.showToast(this, result);
    }

    private void exitProgram() {
        final CommonSubmitDialog dialog = new CommonSubmitDialog(this);
        dialog.setTitle(R.string.exit);
        dialog.setMessage(R.string.exit_app);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                // Confirming finishes the activity and then ends the whole process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.setNegativeButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * stop() followed by start() makes a repeated call restart the animation from its first frame,
     * because start() on a running AnimationDrawable does nothing.
     */
    private void showLoadingDialog(){
        if (ivLoading!=null) {
            relloading.setVisibility(View.VISIBLE);
            relloading.requestFocus();
            anim = (AnimationDrawable) ivLoading.getBackground();
            anim.stop();
            anim.start();
        }
    }

    /**
     * Also covers being called before showLoadingDialog ever ran, while anim is still null.
     */
    private void dismissLoadingDialog(){
        if (anim!=null) {
            anim.stop();
        }
        if (ivLoading!=null && relloading!=null) {
            ivLoading.clearAnimation();
            relloading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the app executor and reads the field text there. A student role saves stuname (the
     * server's name, or the typed name when that is empty) and USERID, then sends LOGIN_SUCCESS. A
     * null result or null role sends LOGIN_FAIL. Protocol, IO and HTTP exceptions send
     * LOGIN_ERROR, and a JSON parse failure sends LOGIN_DATA_EXCEPTION.
     */
    private void loginHttp() {
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    userInfo = OperateData.loginStudent(userName.getText().toString(), passWord.getText().toString(), LoginActivity.this);
                    if (userInfo!=null && userInfo.getRole()!=null) {
                        String lrole = userInfo.getRole();
                        if (ROLE_STUDENT.equals(lrole)) {
                            if (!StringUtil.isEmpty(userInfo.getUsername())) {
                                shareUtils.saveString("stuname", String.valueOf(userInfo.getUsername()));
                            } else {
                                shareUtils.saveString("stuname", String.valueOf(userName.getText()));
                            }
                            shareUtils.saveString("USERID", userInfo.getUserId());
                            handler.sendEmptyMessage(LOGIN_SUCCESS);
                        } else {
                            // This branch sends no code, so it dismisses the overlay itself on the
                            // handler's thread.
                            handler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    CToast.showException(LoginActivity.this, R.string.user_role_error);
                                }
                            });
                        }
                    }else {
                        handler.sendEmptyMessage(LOGIN_FAIL);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOGIN_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOGIN_ERROR);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOGIN_DATA_EXCEPTION);
                } catch (HttpException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOGIN_ERROR);
                }
            }
        });
    }

    /**
     * Turns the result codes from loginHttp into UI actions on the main thread.
     */
    private static class LoginHandler extends WeakHandler<LoginActivity>{

        public LoginHandler(LoginActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            LoginActivity act = getOwner();
            // The overlay is dismissed before the switch, so it disappears whatever the result
            // code.
            act.dismissLoadingDialog();
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // The free-user flag is set before the main screen opens, and CURRDATE is
                    // saved last from the same userInfo.
                    act.saveUserNamePws();
                    act.CheckUserConfigCharge();
                    act.toLauncherActivity();
                    act.saveCurrDate();
                    break;
                case LOGIN_ERROR:
                    // Credentials are saved on failures too, so the typed name is kept for the
                    // next visit.
                    act.saveUserNamePws();
                    act.loginError(R.string.login_error);
                    break;
                case LOGIN_FAIL:
                    act.saveUserNamePws();
                    act.loginError(R.string.login_fail);
                    break;
                case LOGIN_DATA_EXCEPTION:
                    act.saveUserNamePws();
                    act.loginError(R.string.login_error);
                default:
                    break;
            }
        }
    }
}
