/*
 * Shows the terms and conditions as read-only content. init sets the layout, sets up the action
 * bar with an up button, looks up the views and then starts request 1. onFetchResult puts the
 * returned title into the text view and the action bar, and loads the HTML body into the WebView.
 * If the request fails, it shows the result's code name and closes.
 */
package com.dalbeto.esalesmustika.scope.terms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;
    private WebView webView;

    @Override
    protected void onFetchResult(final int requestId, final ApiResult result, final String statusLine) {
        try {
            // Only request 1 with result code 0 and status line "200 OK" counts as success; every
            // other combination goes to the toast-and-finish branch.
            if (requestId == 1 && result.getCode() == 0 && statusLine.equals("200 OK")) {
                Object parsed = parseJson(result.getData());

                if (parsed != null) {
                    // A JSON object reply is ignored; only a JSON array fills the screen.
                    if (!(parsed instanceof JSONObject)) {
                        if (parsed instanceof JSONArray) {
                            JSONArray array = (JSONArray) parsed;

                            // Each element overwrites the title and page, so the last element in
                            // the array is the one shown. The try inside the loop lets a bad
                            // element be logged without stopping the rest.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    titleView.setText(jsonObj.getString("Judul"));
                                    webView.loadDataWithBaseURL(null, jsonObj.getString("Isi"),"text/html","UTF-8", null);
                                    if (getSupportActionBar() != null)
                                        getSupportActionBar().setTitle(jsonObj.getString("Judul"));

                                } catch (Exception | Error error) {
                                    Log.e(getLogTag(), Log.getStackTraceString(error));
                                }
                            }

                        }
                    }
                }
            } else {
                // Shows the result's code name, sets RESULT_OK and closes the screen.
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        // The layout must be set before findViewById, which returns null without it.
        this.setContentView(this.getLayoutId());

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Term And Condition");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            this.titleView = findViewById(R.id._1_txvw_01);
            this.subtitleView = findViewById(R.id._1_txvw_02);
            this.webView = findViewById(R.id.webv_termsAndConditions);
            // The request is started last, because onFetchResult writes to titleView and webView
            // and needs them assigned first.
            this.fetchData(1, ApiClient.getInstance().getTermAndCondition(null), true);
        } catch (Exception | Error error) {
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(error));
        }

    }

    @Override
    protected String getLogTag() {
        return "TermsAndConditionActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_text_blank;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }
}
