/*
 * Builds a project's video list. init reads the project record from the intent, titles the screen
 * and asks the API for the videos. The asynchronous callback then either toasts a message or fills
 * items and sets a fresh adapter. The items list is shared by showItems and onItemClick, so a
 * tapped row's position indexes straight into it. The list view must be bound before the fetch,
 * because the callback sets its adapter.
 */
package com.dalbeto.esalesmustika.scope.project.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.adapter.VideoListAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Videos of the project in DATA_PROJECT (its Kode selects them, NamaProject is the title); tapping
 * a row opens the video's link.
 */
public class VideoListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private final List<JSONObject> items = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        JsonRecord project = new JsonRecord(getIntent().getStringExtra("DATA_PROJECT"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(project.getString("NamaProject"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Assigned before loadVideos runs, because showItems later sets the adapter on this view.
        listView = findViewById(R.id._1_lsvw_11);
        listView.setOnItemClickListener(this);

        loadVideos(project.getString("Kode"));
    }

    private void loadVideos(String kode) {
        ApiClient.fetchVideos(kode, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The whole body is read into one string here. A reply that is neither an
                        // object nor an array is passed over with no message.
                        Object data = parseJson(response.body().string());
                        // An object reply carries a message in "Value"; "0" means no data.
                        if (data instanceof JSONObject) {
                            String message = ((JSONObject) data).getString("Value");
                            // Only "0" is replaced. Any other Value, such as an error text from
                            // the server, is shown unchanged.
                            if (message.equals("0")) {
                                message = "Tidak ada data";
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else if (data instanceof JSONArray) {
                            showItems((JSONArray) data);
                        }
                    } catch (JSONException | IOException e) {
                        // A read or parse error is only logged, so the list keeps whatever it
                        // showed before.
                        Log.e(getLogTag(), e.toString(), e);
                    }
                } else {
                    // Reached on a non-2xx status or an empty body.
                    Toast.makeText(getApplicationContext(), "Something Problem", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showItems(JSONArray array) throws JSONException {
        // Cleared first so that a reload replaces the rows instead of adding to them.
        items.clear();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        // An empty array gives the same message as the "0" reply, yet an empty adapter is still
        // set below.
        if (items.isEmpty()) {
            Toast.makeText(this, "Tidak ada data", Toast.LENGTH_SHORT).show();
        }
        // The adapter is given items itself, so row positions and list indices stay aligned.
        listView.setAdapter(new VideoListAdapter(this, items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String link = items.get(position).getString("LinkVideo");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace(" ", "%20"))));
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            Toast.makeText(this, "Video tidak dapat dibuka", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, the call still falls through to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getLogTag() {
        return "VideoList Act";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view;
    }
}
