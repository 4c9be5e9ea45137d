/*
 * Lists help entries for the signed-in user and lets the user narrow them by title. init wires the
 * toolbar, list and search box, then loadList asks the server for the entries with call code 1.
 * onFetchResult turns each element of the returned JSON array into a JsonRecord in allItems.
 * Typing in the search box rebuilds filteredItems and swaps in a new adapter over whichever list
 * applies, and a tap opens BantuanDetailActivity with the chosen entry's JSON.
 */
package com.dalbeto.esalesmustika.scope.bantuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.BantuanAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BantuanListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds every entry received, in reverse of the server's order because each is prepended. The
     * first adapter wraps this list, so adding to it and notifying is enough to show new entries.
     */
    private final ArrayList<JsonRecord> allItems = new ArrayList<JsonRecord>();
    private BantuanAdapter adapter;
    private ListView listView;
    private EditText searchEdit;
    /**
     * Cleared and refilled on each non-empty search; shown only while a search term is present.
     */
    private ArrayList<JsonRecord> filteredItems = new ArrayList<JsonRecord>();

    /**
     * The term arrives lowercased, and titles are lowercased before the substring test, so
     * matching ignores case: "reset" matches "Reset Akun". Matches are prepended, so they appear
     * in reverse of allItems' order.
     */
    private void filterItems(String searchString) {
        filteredItems.clear();
        // An empty term shows the full list again through a new adapter over allItems.
        if (searchString.equals("")) {
            adapter = new BantuanAdapter(BantuanListActivity.this, allItems);
            listView.setAdapter(adapter);
        } else {
            for (JsonRecord filteredItem : allItems) {
                if (filteredItem.getString("Judul").toString().toLowerCase().contains(searchString)) {
                    filteredItems.add(0, filteredItem);
                }
            }

            adapter = new BantuanAdapter(BantuanListActivity.this, filteredItems);
            listView.setAdapter(adapter);
        }

    }

    private void loadList() {
        try {
            Bundle params = new Bundle();
            // The request is keyed by the current user's email; any failure while building it is
            // only logged.
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            // Call code 1 is what onFetchResult checks to recognise this reply.
            fetchData(1, ApiClient.getInstance().getListHelp(params), true);
        } catch (Exception ex) {
            Log.e(getLogTag(), ex.toString());
        }
    }

    @Override
    protected void onFetchResult(int callCode, ApiResult result, String url) {
        super.onFetchResult(callCode, result, url);

        try {
            if (callCode == 1) {
                // Entries are read only when the code is 0 and the message is exactly "200 OK".
                // Any other message with code 0 shows a toast, and a non-zero code is not handled
                // here.
                if (result.getCode() == 0) {
                    if (result.getMessage().equals("200 OK")) {
                        Object data = parseJson(result.getData());
                        if (data != null) {
                            if (data instanceof JSONObject) {
                            /*Object-nya adalah pesan atau data-nya?*/
                            } else if (data instanceof JSONArray) {
                                JSONArray array = (JSONArray) data;

                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JsonRecord record = new JsonRecord(array.getJSONObject(i));

                                        // Each element is prepended, so an array [A, B, C] ends as
                                        // C, B, A at the front of allItems; a malformed element is
                                        // logged and skipped without stopping the loop.
                                        allItems.add(0, record);
                                        Log.e(getLogTag(), "list result - " + record.toString());

                                        adapter.notifyDataSetChanged();
                                    } catch (Exception | Error ex) {
                                        Log.e(getLogTag(), Log.getStackTraceString(ex));
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(BantuanListActivity.this, "Connection failed [" + result.getMessage() + "]", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(getLogTag(), ex.toString());
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            /*toolbar*/
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            listView = findViewById(R.id._1_lsvw_11);
            listView.setOnItemClickListener(this);
            adapter = new BantuanAdapter(BantuanListActivity.this, allItems);
            listView.setAdapter(adapter);

            /*Searchbox*/
            searchEdit = findViewById(R.id.search_edittext);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String searchString = searchEdit.getText().toString().toLowerCase();
                    filterItems(searchString);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Called last, after the adapter exists, because onFetchResult calls
            // adapter.notifyDataSetChanged.
            loadList();
        } catch (Exception ex) {
            DebugLog.error(getLogTag(), ex.toString());
        }

    }


    @Override
    protected String getLogTag() {
        return "BantuanListActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_standart_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            // Position is read from the current adapter, so it refers to the filtered list while a
            // search is active.
            JsonRecord item = adapter.getItem(position);

            Intent intent = new Intent(this, BantuanDetailActivity.class);
            // toRaw serialises the record's JSON into its raw text, which BantuanDetailActivity
            // parses back from "DATA".
            intent.putExtra("DATA", item.toRaw().getRaw());
            startActivity(intent);
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }
}
