/*
 * Fetches testimonials through the Retrofit-based ApiClient and lists them in a vertical
 * RecyclerView, with a progress bar shown while the request runs. init binds the views and calls
 * loadTestimonials, which hides the list behind the bar. The callback parses the body: a JSON
 * array goes to showItems, while a JSON object is read as a status message for a toast. Both
 * callbacks finish by calling hideLoading, including after JSON or IO errors, which are caught and
 * logged.
 */
package com.dalbeto.esalesmustika.scope.project.testimonial;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestimonialActivity extends BaseActivity {

    private ProgressBar loadingBar;
    private RecyclerView testimonialList;
    private TestimonialAdapter adapter;
    /**
     * showItems appends to this list without clearing it, and the adapter reads the same instance.
     */
    private List<JSONObject> items = new ArrayList<>();

    private void showItems(JSONArray array) {
        // An empty array shows a "Tidak ada data" toast and sets no adapter.
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A non-object element is logged and skipped, so 3 elements with one bad entry
                    // give 2 rows.
                    JSONObject item = array.getJSONObject(i);
                    items.add(item);
                } catch (JSONException e) {
                    Log.e(getLogTag(), e.toString(), e);
                }
            }

            // The adapter is set only after every element is added, so it starts with the full
            // list and needs no change notification.
            adapter = new TestimonialAdapter(this, items);
            testimonialList.setAdapter(adapter);
        } else {
            Toast.makeText(this, "Tidak ada data", Toast.LENGTH_SHORT).show();
        }

    }

    private void loadTestimonials() {
        showLoading();

        ApiClient.fetchTestimonials(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body at once; a read failure lands in the
                            // IOException catch.
                            Object parsed = parseJson(response.body().string());
                            if(parsed instanceof JSONObject) {
                                // A missing "Value" key throws JSONException, which is logged, and
                                // no toast is shown.
                                String message = ((JSONObject) parsed).getString("Value");
                                // Only the exact value "0" is swapped for the no-data text; any
                                // other value is shown as sent.
                                if(message.equals("0")){
                                    message = "Tidak ada data";
                                }
                                Toast.makeText(getApplicationContext(),
                                        message, Toast.LENGTH_SHORT)
                                        .show();
                            } else if(parsed instanceof JSONArray) {
                                JSONArray array = (JSONArray) parsed;
                                showItems(array);
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    // A non-2xx response gets a generic toast, and its body is not read.
                    Toast.makeText(getApplicationContext(), "Something Problem", Toast.LENGTH_SHORT).show();
                }

                hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures land here, and the throwable's text is shown to
                // the user.
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // The bar and the list are toggled together, so only one of them is visible at a time.
        testimonialList.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        testimonialList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        loadingBar = findViewById(R.id.prg_loading);
        testimonialList = findViewById(R.id.rclr_testimonial);
        // LinearLayoutManager stacks rows vertically by default.
        testimonialList.setLayoutManager(new LinearLayoutManager(this));

        loadTestimonials();
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_testimonial;
    }
}
