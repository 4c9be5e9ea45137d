package com.dalbeto.esalesmustika.app.engine.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbeto.esalesmustika.app.engine.view.HtmlProgressDialog;

/**
 * Runs doInBackground off the main thread and hands what it posts, and its result, to the main
 * thread. A blocking task shows a progress dialog until it finishes.
 */
public abstract class BackgroundTask {

    private final Context context;
    private final boolean nonBlocking;
    private HtmlProgressDialog progressDialog;
    private final Worker worker = new Worker();

    public BackgroundTask(Context context, boolean nonBlocking) {
        this.context = context;
        this.nonBlocking = nonBlocking;
    }

    /** The work, off the main thread; its result goes to onPostExecute. */
    protected abstract Object doInBackground(Object param);

    /** On the main thread, for each value posted with postProgress. */
    protected void onProgressUpdate(Object value) {
    }

    /** On the main thread, once the work is done. */
    protected void onPostExecute(Object result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Hands a value from the work to onProgressUpdate. */
    public void postProgress(Object value) {
        worker.post(value);
    }

    public void setProgressMessage(String htmlMessage) {
        if (progressDialog != null) {
            progressDialog.setHtmlMessage(htmlMessage);
        }
    }

    public void start() {
        if (!nonBlocking && context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                progressDialog = new HtmlProgressDialog(context);
                progressDialog.show();
            } catch (Exception e) {
                Log.e("BackgroundTask", Log.getStackTraceString(e));
            }
        }
        // One task after another, so replies come in the order the requests were made.
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class Worker extends AsyncTask<Object, Object, Object> {

        void post(Object value) {
            publishProgress(value);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return BackgroundTask.this.doInBackground(params.length > 0 ? params[0] : null);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            BackgroundTask.this.onProgressUpdate(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            BackgroundTask.this.onPostExecute(result);
        }
    }
}
