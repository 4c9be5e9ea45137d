/*
 * Shows one project's product information: init reads the DATA_PROJECT extra, sets the action bar
 * title, loads the logo with Glide and then calls loadProduct with the record's Kode. The response
 * body is parsed and handled by its type. An object carries an error Value that is shown as a
 * toast, and the first element of an array is rendered by showProductInfo. The progress bar is
 * shown during the request and hidden again in both callbacks.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView logoView;
    private WebView contentWebView;
    private ProgressBar progressBar;

    /**
     * The progress bar becomes visible before the call; onResponse hides it on every path,
     * including a null body and parse errors, and onFailure hides it as well.
     */
    private void loadProduct(JsonRecord jsonRecord) {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.fetchProjectInformation(jsonRecord.getString("Kode"),
                new ApiClient.ApiCallback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    Object data = parseJson(body.string());
                                    if (data instanceof JSONObject) {
                                        // An object reply is treated as an error whose Value is
                                        // the message; a Value of "0" is replaced by a fixed text
                                        // before it is shown.
                                        String errorMessage = ((JSONObject) data).getString("Value");
                                        if (errorMessage.equals("0"))
                                            errorMessage = "Data tidak ada";

                                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    } else if (data instanceof JSONArray) {
                                        JSONArray array = (JSONArray) data;
                                        // Only the first element is shown; an empty array makes
                                        // getJSONObject(0) throw a JSONException, which the catch
                                        // below only logs.
                                        JSONObject product = array.getJSONObject(0);

                                        showProductInfo(product);
                                    }
                                } catch (JSONException | IOException e) {
                                    // JSON and body-reading errors are only logged, so the screen
                                    // keeps its title bar and logo but shows no content.
                                    Log.e(getLogTag(), e.toString(), e);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(getLogTag(), t.toString(), t);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showProductInfo(JSONObject data) {
        try {
            titleView.setText(data.getString("NamaProject"));
            // With a null base URL, relative links in the HTML are not resolved against any site;
            // the string is loaded as UTF-8 HTML.
            contentWebView.loadDataWithBaseURL(null, data.getString("InfoProduct"), "text/html", "UTF-8", null);
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        JsonRecord jsonData = new JsonRecord(getIntent()
                .getStringExtra("DATA_PROJECT"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(jsonData.getString("NamaProject"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        titleView = findViewById(R.id.txvw_title);
        logoView = findViewById(R.id.imgv_logo);
        contentWebView = findViewById(R.id.web_content);
        progressBar = findViewById(R.id.prg_loading);

        // The empty-action drawable is shown while the photo loads and also if the link fails to
        // load.
        Glide.with(this).load(jsonData.getString("LinkFoto"))
                .placeholder(R.drawable.ic_action_empty)
                .error(R.drawable.ic_action_empty)
                .centerCrop()
                .into(logoView);

        loadProduct(jsonData);
    }

    @Override
    protected String getLogTag() {
        // Uses the runtime class's simple name as the log tag.
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

}
