/*
 * Shows a list of sales activities fetched as JSON. The user can narrow it by typing in a search
 * box or by picking criteria on a filter screen, and can open detail and registration screens.
 * Both loaders fill the shared activities list from a JSON array reply and pass it to
 * showActivities, which builds a fresh ActivityAdapter; a JSON object reply instead carries a
 * Value message that is shown as a toast. Child screens are started with request codes 1
 * (registration), 11 (filter) and 12 (detail), and onActivityResult uses those codes to choose
 * between a full reload and the filter criteria. Every reply or failure callback ends by switching
 * the refresh spinner off.
 */
package com.dalbeto.esalesmustika.scope.sales;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.model.SalesActivity;
import com.dalbeto.esalesmustika.scope.sales.aktivitas.ActivityAdapter;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AktivitasSalesActivity extends BaseActivity {
    /**
     * Holds the last list loaded from the server. Both loaders clear and refill it and the text
     * search reads from it, so after a filter-screen load the search covers only the filtered
     * rows.
     */
    private List<JSONObject> activities = new ArrayList<>();
    /**
     * Reused buffer for the text search; it is cleared on every text change and handed to a new
     * adapter.
     */
    private List<JSONObject> filteredActivities = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced with a new instance, not updated, whenever the list or the search result changes.
     */
    private ActivityAdapter adapter;

    // Menampilkan list aktivitas sales
    private void showActivities(List<JSONObject> activities) {
        // A new adapter is built on each call, so the click listener below has to be attached
        // again every time.
        adapter = new ActivityAdapter(this, activities);
        adapter.setItemClickListener(new ActivityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, JSONObject obj) {
                Intent intent = new Intent(getApplicationContext(), DetailAktivitasSalesActivity.class);
                // The raw JSON row is converted with SalesActivity.fromJson and passed under the
                // key DATA; with request code 12, a RESULT_OK return reloads the whole list.
                intent.putExtra("DATA", SalesActivity.fromJson(obj));
                startActivityForResult(intent, 12);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // Memuat list aktivitas sales berdasarkan filter data
    private void loadFilteredActivities(Intent data) {
        // The spinner is switched on only when swipeRefresh.isRefreshing() returns false.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        // The list is hidden while the filtered request runs; both callbacks below make it visible
        // again.
        recyclerView.setVisibility(View.GONE);
        // Requires data and its DATA bundle from the filter screen; each criterion is read as a
        // string and is null when its key is absent.
        Bundle filter = data.getBundleExtra("DATA");
        String dari = filter.getString("Dari");
        String sampai = filter.getString("Sampai");
        String aktivitas = filter.getString("Aktivitas");
        String sumber = filter.getString("SumberID");
        String lokasi = filter.getString("LokasiID");
        // The five criteria are sent in this order to ApiClient.fetchSalesActivitiesFiltered. The reply is
        // handled like the one in loadActivities, except that a Value of 0 also clears the screen
        // with an empty list.
        ApiClient.fetchSalesActivitiesFiltered(dari, sampai, aktivitas, sumber, lokasi,
            new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // parseJson yields either a JSONObject carrying a Value message or a
                            // JSONArray of rows; any other result falls through both checks and
                            // changes nothing.
                            Object obj = parseJson(response.body().string());
                            if (obj instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) obj;
                                String value = jsonObj.getString("Value");
                                // Value 0 means no matching rows: a toast is shown and an empty
                                // adapter replaces the shown list, while the activities field
                                // keeps its old rows.
                                if (value.equals("0")) {
                                    Toast.makeText(getApplicationContext(),
                                        "Tidak ada data", Toast.LENGTH_SHORT).show();
                                    List<JSONObject> empty = new ArrayList<>();
                                    showActivities(empty);
                                } else {
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArr = (JSONArray) obj;
                                if (jsonArr.length() > 0) {
                                    // Clearing first keeps repeated loads from stacking duplicate
                                    // rows.
                                    activities.clear();
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject object = jsonArr.getJSONObject(i);
                                        activities.add(object);
                                    }
                                    showActivities(activities);
                                } else {
                                    // An empty array only shows a toast; the previous list stays
                                    // on screen.
                                    Toast.makeText(getApplicationContext(),
                                        "Tidak ada data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException | IOException e) {
                            // A missing Value key or an unreadable body ends up here. The error is
                            // only logged, and the code after the if still stops the spinner.
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    // Taken when response.isSuccessful() is false; the list is left unchanged.
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch above, including a caught exception, so the spinner
                // stops and the list is shown again after any reply.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                // A failed call also restores the spinner and the list, so the screen is never
                // left hidden.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Submit pencarian tidak ditangani
    private boolean submitSearch(String query) {
        // Returning false leaves the submit to SearchView's default handling; the matching itself
        // already happens while the user types.
        return false;
    }

    // Memfilter data aktivitas sales
    private boolean filterActivities(String newText) {
        // Matching always starts from the full activities list, not from the previous result, so
        // deleting characters widens the match again.
        filteredActivities.clear();
        for (JSONObject activity : activities) {
            try {
                String actId = activity.getString("ActivityID");
                // Case-sensitive substring match on ActivityID. For example, the query 12 keeps
                // the IDs A12 and 120 but not 21, and an empty query keeps every row.
                if (actId.contains(newText)) {
                    filteredActivities.add(activity);
                }
            } catch (JSONException e) {
                // A row without an ActivityID is logged and left out of the result.
                Log.e(getLogTag(), e.toString(), e);
            }
        }
        // The result is shown through showActivities, so its rows open the detail screen as the
        // full list's do; returning true marks the text change as handled.
        showActivities(filteredActivities);
        return true;
    }

    // Memuat list aktivitas sales awal
    private void loadActivities() {
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        // Requests the full list through ApiClient.fetchSalesActivities. Unlike the filtered load, the
        // list stays visible during the request, and a Value of 0 leaves the current rows in
        // place.
        ApiClient.fetchSalesActivities(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object obj = parseJson(response.body().string());
                            if (obj instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) obj;
                                String value = jsonObj.getString("Value");
                                if (value.equals("0")) {
                                    Toast.makeText(getApplicationContext(),
                                        "Tidak ada data", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArr = (JSONArray) obj;
                                if (jsonArr.length() > 0) {
                                    activities.clear();
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject object = jsonArr.getJSONObject(i);
                                        activities.add(object);
                                    }
                                    showActivities(activities);
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                        "Tidak ada data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }
                // Reached after every reply, even after a parse error, so the refresh spinner
                // always stops.
                swipeRefresh.setRefreshing(false);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    // Initialization
    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before any of the findViewById calls below.
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The add button opens RegistAktivitasActivity with request code 1; a RESULT_OK return
        // triggers a full reload.
        final FloatingActionButton addAktivitas = findViewById(R.id.fab_addAktivitas);
        addAktivitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RegistAktivitasActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Only users whose level is exactly 1 see the add button; every other level hides it.
        if (UserSession.getInstance().getCurrentUser().getLevel() == 1) {
            addAktivitas.setVisibility(View.VISIBLE);
        } else {
            addAktivitas.setVisibility(View.GONE);
        }
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.rcl_salesActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pulling to refresh always reloads the unfiltered list, which drops any filter-screen
        // criteria.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities();
            }
        });
        // The first load starts only after the views are bound, because its callbacks use
        // swipeRefresh and recyclerView.
        loadActivities();
    }

    @Override
    protected String getLogTag() {
        // Yields "AktivitasSalesActivity", the tag used by every Log.e call here.
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 12 both reload everything, and code 11 applies the filter-screen criteria;
        // results other than RESULT_OK and unknown codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    loadActivities();
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    loadFilteredActivities(data);
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    loadActivities();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_filter, menu);
        MenuItem itmnSearch = menu.findItem(R.id.itmn_search);
        SearchView searchView = (SearchView) itmnSearch.getActionView();
        // When the menu item has no action view, a new SearchView is created and attached to the
        // item at the end of this method.
        if (searchView == null) searchView = new SearchView(this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null) {
            // Links the view to this activity's searchable configuration from SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint("Search...");
            // Each text change reruns filterActivities, and submits are routed to submitSearch.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return submitSearch(query);
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    return filterActivities(newText);
                }
            });
        }
        itmnSearch.setActionView(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // The filter item opens FilterAktivitasSalesActivity with request code 11, and its
            // result feeds loadFilteredActivities.
            case R.id.itmn_filter:
                Intent intent = new Intent(this, FilterAktivitasSalesActivity.class);
                startActivityForResult(intent, 11);
                result = true;
                break;
            default:
                // All other items are left to the parent class.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
