/*
 * Lists general news from the backend and opens a detail screen for a tapped item. init binds the
 * list view to newsItems through the adapter, then loadNews asks for the news with request id 1
 * and the signed-in user's email. onFetchResult fills newsItems in place from the JSON array
 * answer and refreshes the adapter. onItemClick reads the tapped record's fields into Intent
 * extras.
 */
package com.dalbeto.esalesmustika.scope.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.NewsAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.project.ProjectNewsDetailActivity;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * General news list (drawer "News"); tapping a row opens ProjectNewsDetailActivity with the
 * item's image, body, title and date.
 */
public class NewsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned.
     */
    private final ArrayList<JsonRecord> newsItems = new ArrayList<JsonRecord>();
    private NewsAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("News");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = findViewById(R.id._1_lsvw_11);
        adapter = new NewsAdapter(this, newsItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Runs after the adapter is set, so the answer always has a list to refresh.
        loadNews();
    }

    private void loadNews() {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(1, ApiClient.getInstance().getListNews(params));
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String status) {
        try {
            if (requestId == 1) {
                // Both must hold: code 0 and a status of exactly "200 OK"; otherwise a toast shows
                // the status text.
                if (result.getCode() == 0 && "200 OK".equals(status)) {
                    // A null data string makes parseJson throw, and the catch below logs it
                    // without touching the list.
                    Object data = parseJson(result.getData());
                    // A JSON object answer leaves the list as it was, and the emptiness check
                    // below still runs.
                    if (data instanceof JSONArray) {
                        JSONArray array = (JSONArray) data;
                        // Cleared first so a repeated load replaces the rows instead of appending
                        // to them.
                        newsItems.clear();
                        for (int i = 0; i < array.length(); i++) {
                            newsItems.add(new JsonRecord(array.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (newsItems.isEmpty()) {
                        Toast.makeText(this, "Tidak ada news", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Connection failed [" + status + "]", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes newsItems, the list the adapter was built on.
        JsonRecord item = adapter.getItem(position);
        Intent intent = new Intent(this, ProjectNewsDetailActivity.class);
        intent.putExtra("PHOTO_URL", item.getString("LinkImage"));
        intent.putExtra("ISI", item.getString("Isi"));
        intent.putExtra("JUDUL", item.getString("Judul"));
        // Passed raw; the detail screen parses it as yyyy-MM-dd'T'HH:mm:ss.
        intent.putExtra("Tgl", item.getString("Tgl"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getLogTag() {
        return "NewsList Act";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view;
    }
}
