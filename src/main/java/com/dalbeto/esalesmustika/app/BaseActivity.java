package com.dalbeto.esalesmustika.app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import com.dalbeto.esalesmustika.app.engine.util.DimenUtil;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.task.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the app's screens that ask the backend: fetchData runs a request off the main thread
 * and hands its ApiResult to onFetchResult, as BaseFragment.startTask does.
 */
public abstract class BaseActivity extends EmptyBaseActivity {

    /** Sets the content view (getLayoutId) and builds the screen. */
    @Override
    protected abstract void init(Bundle savedInstanceState);

    /**
     * The answer of fetchData's request requestId; status is the HTTP status text ("200 OK").
     */
    protected void onFetchResult(int requestId, ApiResult result, String status) {
    }

    /** A message broadcast to the active screen; none of the screens takes one. */
    public void onEvent(int what, Object obj) {
    }

    public void fetchData(int requestId, String request) {
        fetchData(requestId, request, false);
    }

    /** Sends the request (from app.ApiClient) through SocketRequest. */
    public void fetchData(final int requestId, final String request, boolean nonBlocking) {
        new BackgroundTask(this, nonBlocking) {
            @Override
            protected Object doInBackground(Object param) {
                return new SocketRequest("", getLogTag()).send(getLogTag(), request);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                deliver(requestId, (ApiResult) result);
            }
        }.start();
    }

    /** Runs a Retrofit call and hands its body to onFetchResult as an ApiResult. */
    public void fetchData(final int requestId, final Call<ResponseBody> call, boolean nonBlocking) {
        new BackgroundTask(this, nonBlocking) {
            @Override
            protected Object doInBackground(Object param) {
                ApiResult result = new ApiResult();
                try {
                    Response<ResponseBody> response = call.execute();
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result.setCode(SocketRequest.CODE_OK);
                    result.setMessage(response.code() + " " + response.message());
                    result.setData(body == null ? null : body.string());
                } catch (Exception e) {
                    Log.e(getLogTag(), Log.getStackTraceString(e));
                    result.setCode(SocketRequest.CODE_CONNECT_FAIL);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                deliver(requestId, (ApiResult) result);
            }
        }.start();
    }

    private void deliver(int requestId, ApiResult result) {
        if (isFinishing()) {
            return;
        }
        try {
            onFetchResult(requestId, result, result.getMessage());
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    protected Object parseJson(String responseBody) throws JSONException {
        if (responseBody.startsWith("[")) {
            return new JSONArray(responseBody);
        }
        return new JSONObject(responseBody);
    }

    public String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** "1250000" gives "Rp. 1.250.000". */
    public String formatRupiah(String amount) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(new Locale("in", "ID")));
        return "Rp. " + format.format(Double.parseDouble(amount));
    }

    /** "1250000" gives "1,250,000". */
    public String formatThousands(String number) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(number));
    }

    /** Reformats a date as the server sends it ("yyyy-MM-dd'T'HH:mm:ss"); "" when it is not one. */
    public String formatDate(String strDate, String targetFormat) {
        return convertDate(strDate, "yyyy-MM-dd'T'HH:mm:ss", targetFormat);
    }

    public String convertDate(String strDate, String fromFormat, String toFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.getDefault())
                    .format(new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(strDate.trim()));
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            return "";
        }
    }

    public String stripHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    public void openPdf(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Adds a row "key : value" to the table; shaded rows get a grey background. */
    public void addTextRow(TableLayout table, String key, String value, boolean shaded) {
        addTableRow(table, new String[]{key, ": " + value}, shaded);
    }

    /** Adds a row with one cell per text to the table; shaded rows get a grey background. */
    public void addTableRow(TableLayout table, String[] cells, boolean shaded) {
        TableRow row = new TableRow(this);
        if (shaded) {
            row.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        for (String cell : cells) {
            TextView text = new TextView(this);
            text.setText(cell);
            text.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            row.addView(text);
        }
        table.addView(row);
    }

    public int dpToPx(int dp) {
        return DimenUtil.dpToPx(this, dp);
    }
}
