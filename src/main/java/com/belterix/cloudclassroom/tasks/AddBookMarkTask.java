/*
 * Sends the add-bookmark call with the three params and parses the JSON reply into a
 * ResponseCheck.
 */
package com.belterix.cloudclassroom.tasks;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.ResponseCheck;

/**
 * Bookmarks a textbook page. params: book id, user id, page (1-based).
 */
public class AddBookMarkTask extends BaseTask<String, ResponseCheck> {

    @Override
    protected ResponseCheck doInBackground(String... params) {
        try {
            String result = OperateData.addBookMark(mContext, params[0], params[1], params[2]);
            return new Gson().fromJson(result, ResponseCheck.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing param or unparsable JSON, goes out through
            // publishProgress, and the result is null.
            publishProgress(e);
        }
        return null;
    }
}
