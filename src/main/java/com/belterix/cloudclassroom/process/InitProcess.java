/*
 * Runs startup on a background executor and reports the outcome to the caller's Handler as a
 * message code. It first loads the MIME dictionary and saved server settings, then tries an
 * automatic login only if the "stuautologin" preference is set. Codes are 1 with the StudentInfo
 * in obj on a student login, 0 for no auto-login or a non-student role, -2 for missing credentials
 * or no user returned, -1 for network or HTTP failures and -3 for unparsable JSON. onCreate must
 * be called first, since it sets the fields the background task reads.
 */
package com.belterix.cloudclassroom.process;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonParseException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.BaseActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.MIMEDictionary;
import com.belterix.cloudclassroom.utils.ShareUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

@SuppressWarnings("all")
public class InitProcess {

    private Handler handler;
    private Context context;
    private ShareUtils shareUtils;
    public final String TAG = "StartActivity";

    /**
     * The fields are assigned before _init starts the background task, which reads handler,
     * context and shareUtils.
     */
    public void onCreate(BaseActivity context, final Handler handler) {
    	this.handler = handler;
        this.context = context;
        shareUtils = new ShareUtils(context.getApplicationContext());
        _init();
    }

    private void _init() {
        AppClassClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MIMEDictionary.getInstance();
                // Each saved value falls back to the current Const value, so an unset preference
                // keeps the built-in default.
                Const.SERVER_PORT = shareUtils.getString(Const.PORT_SAVE, Const.SERVER_PORT);
                Const.SERVER_URL = shareUtils.getString(Const.URL_SAVE, Const.SERVER_URL);
                Const.SERVER_WEBROOT = shareUtils.getString(Const.WEBROOT_SAVE, Const.SERVER_WEBROOT);
                // Called only after all three server values are loaded, so reset sees the saved
                // settings.
                Const.reset();
                if (shareUtils.getBoolean("stuautologin", false)) {
                    login();
                } else {
                	handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void login() {
        // Either an empty password or an empty username skips the login call and reports -2.
        if ("".equals(shareUtils.getString("stupassword", "")) || "".equals(shareUtils.getString("USERNAME", ""))) {
            handler.sendEmptyMessage(-2);
        } else {
            try {
                StudentInfo userInfo = OperateData.loginStudent(shareUtils.getString("USERNAME", ""),
                        shareUtils.getString("stupassword", ""), context);
                // Only the role "student" counts as a successful login; a null user or a null role
                // falls to the -2 branch.
                if (userInfo != null && userInfo.getRole() != null && "student".equals(userInfo.getRole())) {
                    Message meeeage = new Message();
                    meeeage.obj = userInfo;
                    meeeage.what = 1;
                    handler.sendMessage(meeeage);
                } else if (userInfo != null && userInfo.getRole() != null && !"student".equals(userInfo.getRole())) {
                    // This code runs on the executor thread, so the toast is posted to run on the
                    // handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CToast.showException(context, R.string.user_role_error);
                        }
                    });
                    // A wrong role is reported as 0, the same code as when auto-login is off, and
                    // the toast tells the two apart.
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(-2);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            } catch (JsonParseException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-3);
            } catch (HttpException e) {
                handler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    }
}
