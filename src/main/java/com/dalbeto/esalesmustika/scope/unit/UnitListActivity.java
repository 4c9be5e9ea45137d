/*
 * Lists the units of the project passed in DATA_PROJECT and lets the user search them by unit
 * number. init wires the views and calls loadUnits, which fetches the list under request code 1.
 * onFetchResult adds the returned records to units and reapplies the search text. Each keystroke
 * rebuilds filteredItems and swaps in a new adapter, and onItemClick reads from whichever adapter
 * is current. Tapping a unit opens UnitDetailActivity, and a RESULT_OK coming back from it is
 * passed up and closes this screen.
 */
package com.dalbeto.esalesmustika.scope.unit;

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
import com.dalbeto.esalesmustika.scope.adapter.DataListAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * units holds every loaded record and backs the first adapter. filteredItems is rebuilt from
     * units on each text change.
     */
    private final ArrayList<JsonRecord> units = new ArrayList<>();
    private ArrayList<JsonRecord> filteredItems = new ArrayList<>();
    private ListView listView;
    private DataListAdapter adapter;

    @Override
    protected void onFetchResult(int reqCode, ApiResult result, String source) {
        try {
            Object data;
            JSONArray array;
            JsonRecord record;

            // Success needs request 1, code 0 and source "200 OK". Anything else, including
            // another request code, shows the code name, reports RESULT_OK to the caller and
            // closes the screen.
            if (reqCode == 1 && result.getCode() == 0 && source.equals("200 OK")) {
                data = super.parseJson(result.getData());
                if (data != null) {
                    // A JSON object response is ignored; only an array is read.
                    if (!(data instanceof JSONObject)) {
                        if (data instanceof JSONArray) {
                            array = (JSONArray) data;
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // Each record is inserted at index 0, so the list ends up
                                    // reversed: an array [A, B, C] gives units [C, B, A]. A bad
                                    // element is logged and skipped while the rest still load.
                                    record = new JsonRecord(array.getJSONObject(i));
                                    units.add(0, record);
                                    // Notifies the adapter shown; after a search has swapped in
                                    // a filtered adapter, the text set again below filters the
                                    // loaded units.
                                    adapter.notifyDataSetChanged();
                                } catch(Exception|Error e) {
                                    Log.e(getLogTag(), Log.getStackTraceString(e));
                                }
                            }
                            // Setting the same text fires onTextChanged again, which rebuilds the
                            // filtered adapter from the units just loaded.
                            EditText searchText = findViewById(R.id.search_edittext);
                            searchText.setText(searchText.getText());
                        }
                    }
                }
            } else {
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

        }catch(Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            ImageButton cancelButton = findViewById(R.id.buttonSearch);
            final EditText searchText = findViewById(R.id.search_edittext);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only makes the field focusable; the text and the current filter are left as
                    // they are.
                    searchText.setFocusable(true);
                }
            });

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            listView = findViewById(R.id._1_lsvw_11);
            // This first adapter shows units directly. It reflects new loads until the first text
            // change replaces it.
            adapter = new DataListAdapter(getApplicationContext(), units);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }
                // berguna untuk melakukan filter yang kita inginkan
                @Override
                public void onTextChanged(CharSequence cs, int start, int before,
                                          int count) {
                    // fungsi untuk melakukan filter

                    filteredItems = new ArrayList<JsonRecord>();

                    // Case-insensitive substring match on NoUnit. Typing "a1" keeps "A12" but
                    // drops "B21". Empty text matches every unit, so clearing the field shows the
                    // full list again.
                    for (JsonRecord item: units) {
                        if (item.getString("NoUnit").toString().toLowerCase().contains(cs.toString().toLowerCase()))
                        {
                            filteredItems.add(item);
                        }
                    }

                    // The field now points at the filtered adapter, which is the one onItemClick
                    // reads from.
                    adapter = new DataListAdapter(getApplicationContext(), filteredItems,cs.toString());
                    listView.setAdapter(adapter);
                }
            });

            loadUnits();

        } catch(Exception | Error e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    protected String getLogTag(){
        return "UnitListActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_standart_list;
    }

    /**
     * Sends the user's email and the project's Kode. The response arrives in onFetchResult under
     * request code 1. The method returns 1 whether or not the request was started.
     */
    public int loadUnits() {
        try {
            String jsonString = getIntent().getStringExtra("DATA_PROJECT");
            final JsonRecord record = new JsonRecord(jsonString);

            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            params.putString("Project", record.getString("Kode"));
            fetchData(1, ApiClient.getInstance().getListUnit(params), true);
        } catch(Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        try {
            // Request 1 comes from onItemClick. A RESULT_OK from the detail screen is relayed and
            // closes this list, while any other result for it keeps the list open. Any other
            // request code closes the screen.
            switch(reqCode) {
                case 1: {
                    if(resultCode == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                }
                default:
                    finish();
                    break;
            }
        } catch(Exception|Error e) {
            Log.e("UnitListActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is resolved against the current adapter, so after a search it indexes
            // filteredItems, not units.
            JsonRecord record = adapter.getItem(position);
            Intent nextIntent = new Intent(this, UnitDetailActivity.class);
            nextIntent.putExtra("DATA_PROJECT", getIntent().getStringExtra("DATA_PROJECT"));
            nextIntent.putExtra("DATA", record.getJson().toString());
            // FLAG_1 is the string "true" or "false", depending on whether Status equals
            // "Available" ignoring case. The detail screen uses it to enable its right button. No
            // KodeActivity extra is added here.
            nextIntent.putExtra("FLAG_1", String.valueOf(record.getString("Status").equalsIgnoreCase("Available")));
            startActivityForResult(nextIntent, 1);
        } catch(Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen, but the superclass still handles the item, and its
        // return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
