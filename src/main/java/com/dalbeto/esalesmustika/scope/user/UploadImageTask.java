/*
 * Uploads one image file in the background with OkHttp and reports only through the log.
 * doInBackground checks the file, builds the backend URL and posts a multipart body. It turns the
 * HTTP outcome into a Boolean, which onPostExecute logs.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbeto.esalesmustika.app.SocketRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one image of a user to the backend: execute(apiName, email, filePath) posts the file as
 * the multipart part "file" to /api/apiName?Email=email.
 */
public class UploadImageTask extends AsyncTask<String, Void, Boolean> {

    private final String tag;

    /** The context is not kept: the upload outlives the screen that starts it. */
    public UploadImageTask(Context context, String tag) {
        this.tag = tag;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Parameters are read by position, so callers pass apiName, email and filePath in that
        // order.
        String apiName = params[0];
        String email = params[1];
        String filePath = params[2];
        try {
            File file = new File(filePath);
            // A missing path or a directory ends the task as false before any network call.
            if (!file.isFile()) {
                Log.e(tag, "No file to upload for " + apiName + ": " + filePath);
                return false;
            }
            HttpUrl url = HttpUrl.get("http://" + System.getProperty("backend.address",
                    SocketRequest.DEFAULT_ADDRESS) + "/api/" + apiName).newBuilder()
                    .addQueryParameter("Email", email)
                    .build();
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), file))
                    .build();
            // A new client is built for each upload. The longer write timeout leaves time to send
            // the file.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            try (Response response = client.newCall(new Request.Builder().url(url).post(body).build())
                    .execute()) {
                Log.i(tag, apiName + " " + response.code() + " " + response.message());
                // True only for a 2xx status; try-with-resources closes the response.
                return response.isSuccessful();
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        // The outcome is only logged; no caller is told.
        Log.i(tag, "Upload " + (uploaded ? "done" : "failed"));
    }
}
