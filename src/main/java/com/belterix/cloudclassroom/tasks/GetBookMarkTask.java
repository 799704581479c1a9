/*
 * Fetches a book's bookmarks for a user and parses the JSON reply into a BookMarkList.
 */
package com.belterix.cloudclassroom.tasks;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.data.BookMarkList;
import com.belterix.cloudclassroom.data.OperateData;

/**
 * Loads the bookmarks of a textbook. params: book id, user id.
 */
public class GetBookMarkTask extends BaseTask<String, BookMarkList> {

    @Override
    protected BookMarkList doInBackground(String... params) {
        try {
            String result = OperateData.getBookMark(mContext, params[0], params[1]);
            return new Gson().fromJson(result, BookMarkList.class);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, including fewer than two params, the exception goes out through
            // publishProgress and the result is null.
            publishProgress(e);
        }
        return null;
    }
}
