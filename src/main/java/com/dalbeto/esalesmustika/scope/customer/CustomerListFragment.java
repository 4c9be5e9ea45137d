/*
 * Loads the customer list from the server, shows it in a list with a progress bar, and lets the
 * user narrow it by name and open a customer's detail screen. onCreateView wires the views and
 * starts loadCustomers. The response either fills customers or, when the body is a JSON object, is
 * shown as a toast. Once data arrives, the search listener rebuilds filteredCustomers on each text
 * change and sets a new adapter over it, so onItemClick reads positions from the list that is on
 * screen.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.adapter.CustomerAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private EditText searchEditText;
    private ListView listView;
    private CustomerAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Full set of records from the last successful load; the search filter reads from it and never
     * changes it.
     */
    private ArrayList<JsonRecord> customers = new ArrayList<JsonRecord>();
    /**
     * Subset matching the search text; rebuilt from scratch on every text change and shown through
     * its own adapter.
     */
    private ArrayList<JsonRecord> filteredCustomers = new ArrayList<JsonRecord>();

    /**
     * Picks the JSON type by the first character only: a body beginning with "[" becomes a
     * JSONArray and anything else a JSONObject, so a body with leading whitespace or plain text
     * ends in a JSONException that loadCustomers catches.
     */
    private Object parseJson(String stringObject) throws JSONException {
        return stringObject.startsWith("[")? new JSONArray(stringObject) : new JSONObject(stringObject);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Matching is a case-insensitive substring test on the "Nama" field, and empty
                // text matches every record; e.g. typing "ri" keeps "Rina" and "ARIF" but drops
                // "Budi".
                filteredCustomers.clear();

                for (JsonRecord customerRecord : customers) {
                    if (customerRecord.getString("Nama").toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredCustomers.add(customerRecord);
                    }
                }
                if(filteredCustomers==null && !filteredCustomers.isEmpty()) {
                    listView.setVisibility(View.GONE);
                }
                else{
                    listView.setVisibility(View.VISIBLE);

                    // A new adapter is set instead of notifying the old one, so adapter.getItem in
                    // onItemClick uses filtered positions: with two matches, tapping the second
                    // row opens the second match, not customers.get(1).
                    adapter = new CustomerAdapter(getContext(), filteredCustomers);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_customer_kontrak, container, false);

        searchEditText = view.findViewById(R.id.search_edittext);
        listView = view.findViewById(R.id._1_lsvw_11);
        // Until search is set up, the adapter wraps customers directly, which is why loadCustomers
        // only needs notifyDataSetChanged after filling it.
        adapter = new CustomerAdapter(getContext(), customers);
        progressBar = view.findViewById(R.id.pgbar_loading);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCustomers();

        return view;
    }

    /**
     * The progress bar is hidden again on every path through the callbacks: failed call,
     * non-success code, empty body, error object, unreadable body or bad JSON.
     */
    public void loadCustomers() {

        progressBar.setVisibility(View.VISIBLE);

        ApiClient.fetchCustomers(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body at once and can throw IOException,
                            // handled by the second catch.
                            Object object = parseJson(response.body().string());

                            // A JSON object means no list came back; its "Value" is shown when
                            // present and not null, otherwise "Message", and getString on a
                            // missing "Message" throws the JSONException caught below.
                            if (object instanceof JSONObject) {
                                if (!((JSONObject) object).isNull("Value")) {
                                    Toast.makeText(getActivity(), ((JSONObject) object).getString("Value"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), ((JSONObject) object).getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                                progressBar.setVisibility(View.GONE);
                            } else if (object instanceof JSONArray) {

                                JSONArray jsonArray = (JSONArray) object;

                                // Cleared first, so calling loadCustomers again (the draft tab's
                                // refresh) replaces the records instead of adding them twice.
                                customers.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element must itself be an object; a non-object
                                    // element throws JSONException and ends the loop, leaving the
                                    // records added so far in customers without a notify.
                                    JsonRecord customerRecord = new JsonRecord(jsonArray.getJSONObject(i));
                                    customers.add(customerRecord);
                                }
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                // The search listener is attached only after data arrives; the
                                // text is then set again so that the records are filtered by what
                                // the field already holds (typed earlier, or before a reload).
                                setupSearch();
                                searchEditText.setText(searchEditText.getText());
                            }
                        } catch (JSONException e) {
                            Log.e("CustomerListFragment","exception on line 78",e);
                            progressBar.setVisibility(View.GONE);
                        } catch (IOException e) {
                            Log.e("CustomerListFragment","exception on line 86",e);
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(getActivity(), "response is null!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Request problem", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and errors while making the call land here rather than in
                // onResponse.
                Log.e("CustomerKontrak","--failureRetrofit--", t);
                Toast.makeText(getActivity(), "Connection Failed!", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(getTag(), "Click");
        JsonRecord record = adapter.getItem(position);

        Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
        // The detail screen gets the whole record serialized as JSON text under "DATA_CUSTOMER",
        // along with "TIPE_CS" set to 1.
        intent.putExtra("DATA_CUSTOMER", record.getJson().toString());
        intent.putExtra("TIPE_CS", 1);
        startActivity(intent);
    }
}
