/*
 * Lists the customers returned for the current user's email, narrows them by name from a search
 * box, and opens a detail screen for a tapped row. init binds the views, builds a CustomerAdapter
 * over the customers list and then calls loadCustomers. The request code 1 reply comes back
 * through onFetchResult, which adds each record to that list. Typing rebuilds filteredCustomers
 * and puts a new adapter on the list, and onItemClick reads from whichever adapter is current. A
 * failed load closes the screen.
 */
package com.dalbeto.esalesmustika.scope.customer;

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
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.CustomerAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;

public class CustomerListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the full fetched set: onFetchResult adds to it, and every search filters from it.
     */
    private final ArrayList<JsonRecord> customers = new ArrayList<>();
    private
        ListView listView;
    private
        EditText searchEdittext;
    private
        CustomerAdapter adapter;
    private
        ArrayList<JsonRecord> filteredCustomers = new ArrayList<>();

    /**
     * Only request code 1 is read, and only when the reply has code 0, the message is "200 OK" and
     * the data parses to a JSON array; otherwise nothing is added. Any other request code or
     * status shows the code name in a toast, sets RESULT_OK and closes the screen.
     */
    @Override
    protected void onFetchResult(int requestCode, ApiResult apiResult, String message){
        try {
            Object data;
            if (requestCode == 1 && apiResult.getCode() == 0 && message.equals("200 OK")) {
                data = parseJson(apiResult.getData());
                if (data instanceof JSONArray){
                    JSONArray array = (JSONArray) data;
                    for (int i = 0; i < array.length() ; i++) {
                        try {
                            // A record that fails to build is logged and skipped, so the rest of
                            // the array still loads.
                            JsonRecord record = new JsonRecord(array.getJSONObject(i));
                            // Inserting at index 0 reverses the server order: an array [A, B, C]
                            // ends up shown as C, B, A.
                            customers.add(0, record);
                            adapter.notifyDataSetChanged();
                        } catch (Exception | Error e){
                            Log.e(getLogTag(), Log.getStackTraceString(e));
                        }
                    }
                }
            } else {
                Toast.makeText(this, "[" + apiResult.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            listView = findViewById(R.id._1_lsvw_11);

            searchEdittext = findViewById(R.id.search_edittext);
            // The adapter is given the same customers list that onFetchResult adds to before it
            // calls notifyDataSetChanged.
            adapter = new CustomerAdapter(getApplicationContext(), customers);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            searchEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //DO Nothing
                }
                // Matches a substring of each record's "Nama", ignoring case: typing "AN" keeps a
                // customer named "Jonathan". Empty text keeps every customer, because every string
                // contains the empty string.
                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    filteredCustomers = new ArrayList<>();
                    for (JsonRecord customer : customers) {
                        if (customer.getString("Nama").toString().toLowerCase().contains(cs.toString().toLowerCase())) {
                            filteredCustomers.add(customer);
                        }
                        if (filteredCustomers == null && !filteredCustomers.isEmpty()) {
                            listView.setVisibility(android.view.View.GONE);
                        } else {
                            listView.setVisibility(android.view.View.VISIBLE);
                            // After a search the ListView holds a new adapter over filteredCustomers, so
                            // later fetch results that notify the original adapter are not shown
                            // until the text changes again.
                            adapter = new CustomerAdapter(getApplicationContext(), filteredCustomers);
                            listView.setAdapter(adapter);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable edt) { }
            });

            // Called last, after the adapter exists, because onFetchResult notifies the adapter
            // for each record.
            loadCustomers();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }

    }

    @Override
    protected String getLogTag() {
        return "CustomerListActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_standart_list;
    }

    /**
     * Sends the current user's email as the only parameter under request code 1. Returns 1 both
     * when the request is handed to fetchData and when building it throws; a throw is only logged.
     */
    public int loadCustomers(){
        try {
            Bundle param = new Bundle();

            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            fetchData(1, ApiClient.getInstance().getListCustomer(param), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    /**
     * Reads from the current adapter, which after a search is built over filteredCustomers, so the
     * position matches the row shown. The record is passed as a JSON string in DATA_CUSTOMER, with
     * TIPE_CS set to 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Log.d(getLogTag(), "Click");
            JsonRecord record = adapter.getItem(position);
            Intent intent = new Intent(this, CustomerDetailActivity.class);

            intent.putExtra("DATA_CUSTOMER", record.getJson().toString());
            intent.putExtra("TIPE_CS", 1);
            startActivity(intent);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * The home arrow closes the screen, and the event is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
