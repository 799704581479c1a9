package com.belterix.cloudclassroom.tasks;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.data.BindingLicenseResult;
import com.belterix.cloudclassroom.data.OperateData;

/**
 * Releases a licence code from this device. params: user id (may be empty), code.
 */
public class UnbindingLicenseTask extends BaseTask<String, BindingLicenseResult> {

    @Override
    protected BindingLicenseResult doInBackground(String... params) {
        try {
            String result = OperateData.unBindingLicense(mContext, params[0], params[1]);
            return new Gson().fromJson(result, BindingLicenseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(e);
        }
        return null;
    }
}
