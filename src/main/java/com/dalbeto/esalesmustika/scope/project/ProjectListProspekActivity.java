/*
 * Shows the signed-in user's sales prospects in a list, lets the user search them by ID or name,
 * narrow them by a date range through a filter screen, and pass a prospect on to customer
 * creation. init wires the views and listeners, then loadProspects asks the server for request id
 * 1, and onFetchResult fills allProspects and refreshes listAdapter. The search watcher copies
 * matching records into filteredProspects and swaps the ListView between the two adapters, each
 * bound to one of these shared lists. Request code 2 returns from the filter screen and starts a
 * filtered fetch under the same id 1; request code 1 returns from customer creation and closes
 * this screen with RESULT_OK.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.customer.CustomerNewActivity;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.prospek.SalesProspectListFilterActivity;
import com.dalbeto.esalesmustika.scope.prospek.adapter.SalesProspectAdapter;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListProspekActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * The ListView shows listAdapter while the search text is empty and filteredAdapter otherwise.
     */
    private SalesProspectAdapter listAdapter, filteredAdapter;
    /**
     * Final because listAdapter holds this same list object, so it is cleared and refilled in
     * place, never replaced.
     */
    private final ArrayList<JsonRecord> allProspects = new ArrayList<>();
    /**
     * Rebuilt from allProspects on every search-text change; filteredAdapter keeps this instance,
     * so it is cleared rather than reassigned.
     */
    private ArrayList<JsonRecord> filteredProspects = new ArrayList<>();

    private ListView listView;
    private FloatingActionButton addButton;
    private ImageButton filterButton,searchButton;
    private EditText searchEditText;

    @Override
    protected String getLogTag() {
        return "SalesListProspekActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view_sta;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The whole setup sits in one try, so a failure part way through is logged and the screen
        // stays partly built.
        try {
            setContentView(getLayoutId());

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setTitle("Prospek");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            listView = findViewById(R.id._1_lsvw_11);
            filterButton = findViewById(R.id.buttonFilter);
            searchEditText = findViewById(R.id.search_edittext);
            searchButton = findViewById(R.id.buttonSearch);

            addButton = findViewById(R.id._0_fabttn_01);
            // The add button is hidden and its click handler does nothing.
            addButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 is matched in onActivityResult, which reloads the list with
                    // the chosen date range.
                    startActivityForResult(new Intent(ProjectListProspekActivity.this, SalesProspectListFilterActivity.class), 2);
                }
            });

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the search box; the text is cleared in both cases, which fires the
                    // watcher and, with empty text, brings back the full list.
                    if (searchEditText.getVisibility() == View.GONE){
                        searchEditText.setVisibility(View.VISIBLE);
                        searchEditText.setShowSoftInputOnFocus(true);
                        searchEditText.requestFocus();
                    } else {
                        searchEditText.setVisibility(View.GONE);
                    }
                    searchEditText.setText("");
                }
            });

            listAdapter = new SalesProspectAdapter(this, allProspects, false);
            filteredAdapter = new SalesProspectAdapter(this, filteredProspects, false);

            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Example: typing "ab" keeps a record whose ProspectID is "AB12" or whose Nama
                    // is "Rabbit", since both sides are lower-cased before the contains test.
                    filteredProspects.clear();
                    if (s.length() > 0){
                        for (JsonRecord prospect : allProspects) {
                            if (prospect.getString("ProspectID").toLowerCase().contains(s.toString().toLowerCase()) || prospect.getString("Nama").toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredProspects.add(prospect);
                            }
                            // Checked after each record: the view is shown with filteredAdapter
                            // once any match has been found, else hidden, so after the last record
                            // it reflects all of them; with an empty allProspects the loop never
                            // runs and the view is left as it was.
                            if (filteredProspects != null && !filteredProspects.isEmpty()) {
                                listView.setVisibility(View.VISIBLE);
                                listView.setAdapter(filteredAdapter);
                            } else {
                                listView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Empty text always returns to the unfiltered adapter.
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(listAdapter);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            loadProspects();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFetchResult(int id, ApiResult result, String statusLine) {
        try {
            if (id == 1 && result.getCode() == 0 && statusLine.equals("200 OK")) {
                Object data = parseJson(result.getData());

                if (data != null) {
                    if (data instanceof JSONObject) {

                    } else if (data instanceof JSONArray) {
                        // Cleared first so a filtered reload replaces the list instead of
                        // appending to it.
                        allProspects.clear();
                        listAdapter.notifyDataSetChanged();
                        for (int i = 0; i < ((JSONArray) data).length(); i++) {
                            // Each element is parsed on its own, so a bad element is logged and
                            // skipped while the rest still load.
                            try {
                                JsonRecord record = new JsonRecord(((JSONArray) data).getJSONObject(i));
                                allProspects.add(record);
                                listAdapter.notifyDataSetChanged();
                            } catch (Exception | Error e) {
                                Log.e(getLogTag(), Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the current user's email to the prospect list endpoint under id 1; the records arrive
     * later through onFetchResult. The return value is 1 on every path.
     */
    public int loadProspects() {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(1, ApiClient.getInstance().getListProspectSA(params), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    /**
     * Same request as loadProspects plus the "Dari" and "Sampai" extras from the filter screen's
     * result; the shared id 1 makes onFetchResult replace the list. A null intent throws here and
     * is only logged.
     */
    void loadFilteredProspects(Intent data) {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            params.putString("Dari", data.getStringExtra("Dari"));
            params.putString("Sampai", data.getStringExtra("Sampai"));
            fetchData(1, ApiClient.getInstance().getFilterProspectSA(params), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Request code 1 comes from openCustomerNew; success there is passed up and this
                // screen closes.
                case 1:
                    if (resultCode == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        loadFilteredProspects(data);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Reads from the adapter shown (full list or search results), so the tapped row is picked.
            JsonRecord prospect = (JsonRecord) parent.getItemAtPosition(position);
            Intent data = new Intent();
            data.putExtra("DATA", prospect.getJson().toString());
            // Only prospects whose Status is "3" open customer creation; taps on others do
            // nothing.
            if(prospect.getString("Status").equals("3")){
                openCustomerNew(data);
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard from whichever view has focus before finishing, so it does not stay
        // open over the previous screen.
        if (item.getItemId() == android.R.id.home) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards DATA_PROJECT, DATA, SCHEMEID and NILAI_BOOKING from this screen's own intent
     * unchanged and adds the tapped prospect's JSON as "Prospect"; request code 1 lets
     * onActivityResult close this screen when customer creation succeeds.
     */
    private void openCustomerNew(Intent data) {
        Intent intent = new Intent(this, CustomerNewActivity.class);
        intent.putExtra("DATA_PROJECT", getIntent().getStringExtra("DATA_PROJECT"));
        intent.putExtra("DATA", getIntent().getStringExtra("DATA"));
        intent.putExtra("SCHEMEID", getIntent().getStringExtra("SCHEMEID"));
        intent.putExtra("NILAI_BOOKING", getIntent().getStringExtra("NILAI_BOOKING"));
        intent.putExtra("Prospect", data.getStringExtra("DATA"));
        startActivityForResult(intent, 1);
    }
}
