/*
 * Asks the server whether a user must pay for a course and delivers the answer as a Boolean, true
 * when the parsed response marks the user as not VIP. Expects the user id and course id as the
 * first two parameters; failures reach the listener through publishProgress.
 */
package com.belterix.cloudclassroom.tasks;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.ResponseCheck;

public class CheckCourseIsNeedPayTask extends BaseTask<String, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        String uid = params[0];
        String id = params[1];
        try {
            String result = OperateData.checkCourseIsNeedPay(mContext, uid, id);
            
            Gson gson = new Gson();
            ResultData resultData = gson.fromJson(result, ResultData.class);
            
            if (resultData.isSuccess()) {
                // A successful response with isVip true yields false, meaning no payment is
                // needed.
                return !resultData.isVip;
            } else {
                publishProgress(new Exception(resultData.getMsg()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(e);
        }
        return false;
    }

    class ResultData extends ResponseCheck {
        /**
         * Gson fills this from the response field named isVip.
         */
        private boolean isVip;

        public boolean isVip() {
            return isVip;
        }

        public void setVip(boolean isVip) {
            this.isVip = isVip;
        }
    
    }
}
