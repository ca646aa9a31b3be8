/*
 * Runs one request off the main thread and hands its Result to the Callback on the UI thread of
 * the given Activity. Subclasses supply performInBackground, runInBackground turns its value or
 * exception into a Result, and onPostPerform delivers that Result. execute picks the path: quiet
 * mode runs a plain Runnable on AsyncTask's executor with no progress, otherwise DefaultTask wraps
 * the work with the optional Progress. setProgress and setInQuietMode take effect only if called
 * before execute.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class UrlTask<T> {
    protected Progress mProgress;
    protected Activity mActivity;
    private Callback<T> mCallback;
    /**
     * False unless setInQuietMode(true) is called.
     */
    protected boolean mInQuietMode;

    public UrlTask(Activity activity, Callback<T> callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public UrlTask<T> setProgress(Progress progress) {
        mProgress = progress;
        return this;
    }

    public UrlTask<T> setInQuietMode(boolean queitMode) {
        mInQuietMode = queitMode;
        return this;
    }

    /**
     * 执行task的操作,工作线程
     *
     * @return
     * @throws ApiException
     */
    protected abstract T performInBackground() throws ApiException;

    private Result<T> runInBackground() {
        Result<T> result = null;
        try {
            // A normal return goes to the one-argument Result constructor; exceptions go to the
            // code-and-message one.
            result = new Result<>(performInBackground());
        } catch (ApiException e) {
            result = new Result<>(e.getCode(), e.getMsg());
        } catch (Exception e) {
            // Any other exception, including runtime ones, becomes code 2 with its message, so no
            // Exception escapes the background thread.
            result = new Result<>(2, e.getMessage());
        }
        return result;
    }

    /**
     * task完成后回调到UI线程
     */
    private void onPostPerform(final Result<T> result) {
        // With a null Activity the result is dropped and the Callback never fires.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback == null) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if (result.success) {
                        mCallback.onSuccess(result.data);
                    } else {
                        mCallback.onFailed(result.code, result.message);
                    }
                }
            });
        }
    }

    /**
     * 默认bg thread执行,使用方可自行调整运行位置.
     */
    public void execute() {
        // Quiet mode shows no Progress, because only DefaultTask calls showProgress and
        // dismissProgress.
        if (mInQuietMode) {
            AsyncTask.execute(new BaseRunnable());
        } else {
            new DefaultTask().execute();
        }
    }

    protected void showProgress() {
        // Skips showing while the Activity is finishing; mActivity must be non-null whenever a
        // Progress is set.
        if (mProgress != null && !mActivity.isFinishing()) {
            mProgress.show();
        }
    }

    protected void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * 执行bg thread与回调main thread的runnable.
     */
    private class BaseRunnable implements Runnable {

        @Override
        public void run() {
            Result<T> result = runInBackground();
            onPostPerform(result);
        }
    }

    /**
     * The non-quiet path calls showProgress in onPreExecute before the background work starts, and
     * dismissProgress once it is done.
     */
    private class DefaultTask extends AsyncTask<Void, Void, Result<T>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Result<T> doInBackground(Void... voids) {
            return runInBackground();
        }

        @Override
        protected void onPostExecute(Result<T> result) {
            super.onPostExecute(result);
            dismissProgress();
            onPostPerform(result);
        }
    }
}
