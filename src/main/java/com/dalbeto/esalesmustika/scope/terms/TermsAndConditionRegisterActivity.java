/*
 * Shows the terms and conditions during registration and asks for a decision. It gets the content
 * the same way as the plain terms screen, but hides the up button and shows agree and disagree
 * buttons. The caller reads the choice from the activity result: Agree returns RESULT_OK, while
 * Disagree and Back return RESULT_CANCELED. If the request fails, the screen shows the result's
 * code name, sets RESULT_CANCELED and closes, so terms never shown are never taken as agreed.
 */
package com.dalbeto.esalesmustika.scope.terms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsAndConditionRegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;
    private WebView webView;
    private Button agreeButton;
    private Button disagreeButton;
    private LinearLayout buttonLayout;

    @Override
    protected void onFetchResult(final int requestId, final ApiResult result, final String statusLine) {
        try {
            // Success needs request 1, code 0 and status line "200 OK"; anything else ends the
            // screen.
            if (requestId == 1 && result.getCode() == 0 && statusLine.equals("200 OK")) {
                Object parsed = parseJson(result.getData());

                if (parsed != null) {
                    // Only a JSON array reply is used; a JSON object reply leaves the screen
                    // empty.
                    if (!(parsed instanceof JSONObject)) {
                        if (parsed instanceof JSONArray) {
                            JSONArray array = (JSONArray) parsed;

                            // Each element replaces the title and HTML, so the last element wins;
                            // the try for each element lets one bad element be logged while the
                            // rest still apply.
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
                // Shows the result's code name, sets RESULT_CANCELED and closes.
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        this.setContentView(this.getLayoutId());

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Term And Condition");
                // The up button is turned off here, so the way out is the agree or disagree
                // buttons or Back.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            this.titleView = findViewById(R.id._1_txvw_01);
            this.subtitleView = findViewById(R.id._1_txvw_02);
            // This activity is the click listener for both buttons, and onClick tells them apart
            // by view ID.
            this.agreeButton = findViewById(R.id.btn_agree);
            this.disagreeButton = findViewById(R.id.btn_disagree);
            this.agreeButton.setOnClickListener(this);
            this.disagreeButton.setOnClickListener(this);
            this.buttonLayout = findViewById(R.id.llyt_buttonForRegist);
            // This screen makes the button bar visible so the user can answer.
            buttonLayout.setVisibility(View.VISIBLE);
            this.webView = findViewById(R.id.webv_termsAndConditions);
            // The request starts only after every view field is assigned, because onFetchResult
            // uses them.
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
        // Back counts as declining; the result is set to RESULT_CANCELED and the screen closes.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // Agree returns RESULT_OK and Disagree returns RESULT_CANCELED, and either one closes
            // the screen. Clicks on any other view fall through the switch and are ignored.
            switch (v.getId()) {
                case R.id.btn_agree:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.btn_disagree:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }
}
