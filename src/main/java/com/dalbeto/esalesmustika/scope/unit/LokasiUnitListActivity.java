/*
 * Lists the locations of the project passed in the DATA_PROJECT extra and lets the user pick one.
 * init reads the Prospect extra, wires the toolbar, list and search box, then calls loadLocations,
 * which starts request 1. onFetchResult wraps each returned object in a JsonRecord and adds it to
 * allItems, which backs the first adapter. Typing in the search box replaces the adapter with one
 * over a filtered copy. Picking a row opens TableStockActivity with the forwarded extras. When
 * that screen returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.dalbeto.esalesmustika.scope.unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.LocationAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LokasiUnitListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LocationAdapter adapter;
    /**
     * Holds every fetched location and is the backing list of the adapter made in init. It is
     * final so that adapter keeps pointing at the same list.
     */
    private final ArrayList<JsonRecord> allItems = new ArrayList<>();
    /**
     * Rebuilt from allItems on every text change, so earlier filter results never carry over.
     */
    private ArrayList<JsonRecord> filteredItems = new ArrayList<>();
    /**
     * Read from the Prospect extra and passed on unchanged to TableStockActivity.
     */
    private String prospect;

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String statusLine) {
        try {
            // Success needs request 1, code 0 and status line "200 OK"; any other outcome shows
            // the code name and closes the screen.
            if (requestId == 1 && result.getCode() == 0 && statusLine.equals("200 OK")) {
                Object obj = parseJson(result.getData());

                if (obj != null) {

                    if (!(obj instanceof JSONObject)) {
                        if (obj instanceof JSONArray) {
                            JSONArray arr = (JSONArray) obj;

                            for (int i = 0; i < arr.length(); i++) {
                                try {
                                    JsonRecord item = new JsonRecord(arr.getJSONObject(i));
                                    // Each record is put at index 0, so the list ends in reverse
                                    // of the server order; for example, a reply of [A, B, C] is
                                    // shown as C, B, A.
                                    allItems.add(0,item);
                                    // Notifies whichever adapter the field holds now; once a
                                    // search has run, that is the filtered adapter, so the text
                                    // is set again below to filter the loaded records.
                                    adapter.notifyDataSetChanged();
                                } catch (Exception | Error error) {
                                    Log.e(getLogTag(), Log.getStackTraceString(error));
                                }
                            }
                            EditText etSearch = findViewById(R.id.search_edittext);
                            etSearch.setText(etSearch.getText());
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

    @Override
    protected void init(Bundle savedInstanceState) {
        this.setContentView(this.getLayoutId());

        try {
            try{
                this.prospect = getIntent().getExtras().getString("Prospect", "0");
                Log.e(getLogTag(),prospect);
            }catch (Exception ex){
                // "0" (no prospect chosen) also when there are no extras at all.
                this.prospect = "0";
            }
            ImageButton ibSearch = this.findViewById(R.id.buttonSearch);
            final EditText etSearch = this.findViewById(R.id.search_edittext);
            ibSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etSearch.setFocusable(true);
                }
            });

            Toolbar toolbar = this.findViewById(R.id.toolbar);
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);

            this.listView = this.findViewById(R.id._1_lsvw_11);
            // The first adapter shows allItems directly, so records added in onFetchResult appear
            // after the notify call.
            this.adapter = new LocationAdapter(this.getApplicationContext(), allItems);
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(this);
            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Matching ignores case and looks for a substring of NamaLokasi; for example,
                    // typing "tow" keeps "Tower A" and drops "Blok B". An empty query keeps every
                    // record.
                    filteredItems = new ArrayList<>();
                    for (JsonRecord record : allItems) {
                        if (record.getString("NamaLokasi").toString().toLowerCase()
                                .contains(s.toString().toLowerCase())) {
                            filteredItems.add(record);
                        }
                    }
                    // The adapter field now points at the filtered adapter, so onItemClick's
                    // positions refer to the filtered list.
                    adapter = new LocationAdapter(getApplicationContext(), filteredItems);
                    listView.setAdapter(adapter);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Data is requested only after the adapter exists, because onFetchResult calls
            // notifyDataSetChanged on it.
            this.loadLocations();
        } catch (Exception | Error error) {
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(error));
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected String getLogTag() {
        return "LokasiUnitListActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_standart_list;
    }

    /**
     * Builds the request from the logged-in user's email and the Kode field of the DATA_PROJECT
     * JSON, then starts request 1. It always returns 1, and any exception is logged.
     */
    public int loadLocations() {
        try {
            String dataProjectPreview = getIntent().getStringExtra("DATA_PROJECT");
            JsonRecord dataProject = new JsonRecord(dataProjectPreview);
            Bundle param = new Bundle();
            param.putString("Email",UserSession.getInstance().getCurrentUser().getEmail());
            param.putString("Project", dataProject.getString("Kode"));
            fetchData(1, ApiClient.getInstance().getListLokasi(param), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the TableStockActivity started in onItemClick. A RESULT_OK from it is
        // passed back up and this screen closes, so a finished flow goes back through each screen
        // in turn.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception | Error e) {
                        Log.e("LokasiUnitListActivity", Log.getStackTraceString(e));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The item comes from the adapter in use, so a tap on a filtered list opens the record
            // that was tapped and not the one at that position in allItems.
            final JsonRecord item = adapter.getItem(position);
            Intent detailActivity = new Intent(this, TableStockActivity.class);
            // DATA_PROJECT and KodeActivity are forwarded from this screen's own intent;
            // KodeActivity is 0 when it was not given.
            detailActivity.putExtra("DATA_PROJECT",getIntent().getStringExtra("DATA_PROJECT"));
            detailActivity.putExtra("KodeLokasi",item.getString("KodeLokasi"));
            detailActivity.putExtra("Prospect",prospect);
            detailActivity.putExtra("KodeActivity", getIntent().getIntExtra("KodeActivity", 0));
            this.startActivityForResult(detailActivity, 1);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen before the default handling runs.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
