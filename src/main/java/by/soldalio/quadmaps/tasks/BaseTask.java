/*
 * Base for the app's background tasks: subclasses implement doExecute, and BaseTask runs it on a
 * worker thread and captures any exception. Then, on the main thread, it reports either the result
 * or that exception to an OnCallbackHandler. Callers start the work with executeAsyncTask.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import by.soldalio.quadmaps.NoAuthorizationMainActivity;

@Deprecated
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context mContext;
    /**
     * Set only on the worker thread in doInBackground and read afterwards in onPostExecute; a
     * non-null value means the task failed.
     */
    protected Exception mException;
    protected OnCallbackHandler<Result> mOnCallbackHandler;
    protected NoAuthorizationMainActivity activity;
    private long startExecutionTime;

    public BaseTask(Context context, OnCallbackHandler<Result> onCallbackHandler) {
        mContext = context;
        mOnCallbackHandler = onCallbackHandler;
    }

    protected abstract Result doExecute(Params... params) throws Exception;

    /**
     * From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so the
     * thread pool is chosen to let several tasks run in parallel.
     */
    public AsyncTask<Params, Progress, Result> executeAsyncTask(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return execute(params);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startExecutionTime = System.currentTimeMillis();
    }

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return doExecute(params);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result res) {
        super.onPostExecute(res);
        Log.i(getClass().getSimpleName(), "Execution time in mils: " + (System.currentTimeMillis() - startExecutionTime));
        startExecutionTime = System.currentTimeMillis();
        // No callback fires when the handler is null or the task was cancelled; otherwise exactly
        // one of onSuccess or onError is called.
        if (mOnCallbackHandler != null && !isCancelled()) {
            if (mException == null) {
                mOnCallbackHandler.onSuccess(res);
            } else {
                mOnCallbackHandler.onError(mException);
            }
        }
    }

    public interface OnCallbackHandler<T> {
        void onSuccess(T response);

        void onError(Exception e);
    }

    public void setOnCallbackHandler(OnCallbackHandler<Result> onCallbackHandler) {
        this.mOnCallbackHandler = onCallbackHandler;
    }

}
