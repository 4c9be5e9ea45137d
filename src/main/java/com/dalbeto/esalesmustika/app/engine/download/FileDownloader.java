/*
 * Downloads one URL into a named file inside a directory, on an AsyncTask worker thread, and
 * reports start, percentage progress and completion to an optional listener on the UI thread.
 * FileDownloader wraps a single DownloadTask and passes the listener through to it. Call
 * setListener before start, because onStart fires from onPreExecute as soon as execute runs. The
 * finished file comes back as a FileProvider content Uri, or null on any failure, and the listener
 * sees null as success false.
 */
package com.dalbeto.esalesmustika.app.engine.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private DownloadTask task;

    public FileDownloader(Context context, String url, String filename, File dir) {
        task = new DownloadTask(context, url, filename, dir);
    }

    /**
     * AsyncTask allows execute only once per task, so each FileDownloader can be started once.
     */
    public void start() {
        task.execute();
    }

    public void setListener(Listener listener) {
        task.setListener(listener);
    }

    /**
     * All callbacks arrive on the UI thread through AsyncTask. onProgress receives whole
     * percentages, and only when the server reports a content length.
     */
    public interface Listener {
        void onStart();

        void onFinish(boolean success, Uri uri);

        void onProgress(Integer... progress);
    }


    public class DownloadTask extends AsyncTask<String, Integer, Uri> {

        private Listener listener = null;
        private Context context;
        private String url;
        private String filename;
        private File dir;

        public DownloadTask(Context context, String url, String filename, File dir) {
            this.context = context;
            this.url = url;
            this.filename = filename;
            this.dir = dir;
        }

        /**
         * Ignores params and uses the fields set in the constructor. Every exception is caught and
         * logged, and the method then returns null.
         */
        protected Uri download(String... params) {
            try {

                URL downloadUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("BDownloader", "Connection Error ["
                            + connection.getResponseCode() + "]");
                }
                InputStream input = new BufferedInputStream(connection.getInputStream());
                // Creates any missing directories. An existing file with the same name is deleted
                // and written again from scratch.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, filename);
                OutputStream output = null;
                if (file.exists()) {
                    file.delete();
                    output = new FileOutputStream(file);
                } else {
                    output = new FileOutputStream(file);
                }
                // The Uri is built before any bytes are copied. getUriForFile throws if the file
                // lies outside the paths configured for that authority, and the generic catch
                // turns this into a null result.
                Uri fileUri = FileProvider.getUriForFile(context, "com.dalbeto.esalesmustika.fileprovider", file);
                // getContentLength returns -1 when the server sends no length, so the size check
                // below skips progress in that case.
                final int contentSize = connection.getContentLength();
                byte buffer[] = new byte[4096];
                int len;
                long totalLen = 0;
                while ((len = input.read(buffer)) != -1) {
                    // Cancellation is checked once per chunk of up to 4096 bytes, and a cancelled
                    // task returns null.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    totalLen += len;
                    // The long multiply avoids int overflow. For example, 2048 of 8192 bytes gives
                    // 2048*100/8192 = 25.
                    if(contentSize > 0)
                        publishProgress((int) (totalLen * 100 / contentSize));
                    output.write(buffer, 0, len);
                }
                output.close();
                input.close();
                return fileUri;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("BDownloader", e.toString());
            } catch (IOException e) {
                Log.e("BDownloader", e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("BDownloader", e.toString());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null result reports failure and any other Uri reports success. The same Uri is passed
         * to the listener in both cases.
         */
        protected void finish(Uri result) {
            super.onPostExecute(result);
            if (listener != null) {
                if (result == null) {
                    listener.onFinish(false, result);
                } else {
                    listener.onFinish(true, result);
                }
            }
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                listener.onProgress(values);
            }
        }

        /**
         * Builds a File from the Uri's path component and deletes it if it exists. Any exception
         * is logged and not rethrown.
         */
        protected void cleanUp(Uri result) {
            super.onCancelled(result);
            try {
                File file = new File(result.getPath());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Log.e("BDownloader", e.toString(), e);
            }
        }

        /**
         * These AsyncTask overrides only delegate to the helpers above: doInBackground runs on the
         * worker thread, and the rest run on the UI thread.
         */
        @Override
        protected Uri doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onCancelled(Uri result) {
            cleanUp(result);
        }

        @Override
        protected void onPostExecute(Uri result) {
            finish(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

}
