/*
 * Runs a background job as an AsyncTask and reports its outcome to one TaskListener on the main
 * thread. A subclass computes the result in doInBackground and signals an error by publishing an
 * Exception as progress; onProgressUpdate then cancels the task and calls onFailed. A non-null
 * result reaches onSuccess, while a null one becomes onFailed with a generic network-error
 * exception. The listener must be set before the task finishes, or the outcome is dropped.
 */
package com.belterix.cloudclassroom.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;

public abstract class BaseTask<Input, Result> extends AsyncTask<Input, Exception, Result> {
    
    /**
     * Declared before defaultException because that field's initializer reads its string resource
     * through this context.
     */
    protected Context mContext = AppClassClient.getInstance();
    /** 默认异常信息 */
    private Exception defaultException = new Exception(mContext.getString(R.string.network_error));

    private TaskListener<Result> taskListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected abstract Result doInBackground(Input... params);

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            if (taskListener != null) {
                taskListener.onSuccess(result);
            }
        }else{
            if (taskListener != null) {
                taskListener.onFailed(defaultException);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Exception... values) {
        // Once cancelled, AsyncTask hands the result to onCancelled rather than onPostExecute, so
        // this failure is not followed by a second listener call.
        cancel(true);
        if (taskListener != null) {
            // An exception with neither message nor cause, such as new Exception(), is swapped for
            // the default network-error one.
            if (values[0].getMessage() != null || values[0].getCause() != null) {
                taskListener.onFailed(values[0]);
            } else {
                taskListener.onFailed(defaultException);
            }
        }
    }

    public void execAsyn(Input ... params) {
        // Running on the thread pool lets several tasks run at once instead of queuing behind each
        // other.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public TaskListener<Result> getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskListener<Result> taskListener) {
        this.taskListener = taskListener;
    }

    public interface TaskListener<Result> {
        void onSuccess(Result result);

        void onFailed(Exception e);
    }


}
