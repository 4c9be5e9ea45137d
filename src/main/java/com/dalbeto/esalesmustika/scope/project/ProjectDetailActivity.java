/*
 * Shows a project's details: init sets up the toolbar and the views from the intent's TITLE and
 * PHOTO_URL extras, then loadProjectDetail sends the user's email and the project's Kode as a
 * request tagged 1. onFetchResult handles that tag by parsing the returned record, filling in the
 * name and the HTML information and keeping the brochure link. Any unsuccessful result, or any
 * other tag, closes the screen with RESULT_OK. Each step catches and logs Exceptions and Errors,
 * so a failure leaves the screen partly filled instead of crashing it.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoView;
    private TextView firstTextView;
    private TextView projectNameView;
    private TextView thirdTextView;
    private WebView contentWebView;
    private String brochureLink;

    /**
     * Adds an inline max-width style to every img tag so images shrink to the WebView width. For
     * example "<img src=a>" becomes "<img style=\"max-width: 100% !important;\"  src=a>", and
     * content without "<img" is returned unchanged.
     */
    private String makeImagesResponsive(String content) {
        if (content.contains("<img")) {
            content = content.replace("<img", "<img style=\"max-width: 100% !important;\" ");
            Log.e("ProjectDetailActivity", content);
        }

        return content;
    }
    @Override
    protected void onFetchResult(int requestCode, ApiResult apiResult, String message) {
        try {
            switch (requestCode) {
                case 1:
                    // Both must hold: a code of 0 and a message of exactly "200 OK".
                    if (apiResult.getCode() == 0 &&
                            message.equals("200 OK")) {

                        // The data string is read as a one-element array; dropping its first and
                        // last character turns "[{...}]" into "{...}" before the cast to
                        // JSONObject. A string of another shape throws, and the catch below only
                        // logs it.
                        JSONObject data = (JSONObject) parseJson(apiResult.getData().substring(1, apiResult.getData().length()-1));

                        firstTextView.setText("");
                        projectNameView.setText(data.getString("NamaProject"));
                        contentWebView.loadDataWithBaseURL(null, makeImagesResponsive(data.getString("Informasi")), "text/html", "UTF-8", null);
                        brochureLink = data.getString("LinkBrochure");
                    } else {
                        // An unsuccessful result closes the screen and still reports RESULT_OK to
                        // the caller.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                default:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            Intent intent = getIntent();
            Toolbar toolbar = this.findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            // getSupportActionBar returns the toolbar set just above, so it is non-null here.
            getSupportActionBar().setTitle(intent.getStringExtra("TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            photoView = findViewById(R.id._1_imvw_01);
            firstTextView = findViewById(R.id._1_txvw_01);
            projectNameView = findViewById(R.id._1_txvw_02);
            thirdTextView = findViewById(R.id._1_txvw_03);
            contentWebView = findViewById(R.id.webv_isiInformasiProject);

            Glide.with(this).load(intent.getStringExtra("PHOTO_URL"))
                    .placeholder(R.drawable.ic_action_empty)
                    .error(R.drawable.ic_action_empty)
                    .centerCrop()
                    .into(photoView);

            loadProjectDetail();
        } catch (Exception | Error e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "ProjectDetailActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_project_detail;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public int loadProjectDetail() {
        try {
            Intent intent = getIntent();

            ImageLoader.getInstance().displayImage(intent.getStringExtra("PHOTO_URL"), photoView);

            String jsonString = intent.getStringExtra("DATA_PROJECT");

            JsonRecord project = new JsonRecord(jsonString);
            Bundle parameters = new Bundle();
            // Needs a logged-in user: getCurrentUser is used directly, and if it fails the error
            // is only logged and no request is sent.
            parameters.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            parameters.putString("Project", project.getString("Kode"));

            fetchData(1, ApiClient.getInstance().getProjectInformation(parameters));
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        // Returns 1 whether or not the request was sent.
        return 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

}
