/*
 * Lists customer records from the sales-history call, lets the user filter them by name and opens
 * CustomerDetailActivity for a tapped record. The view is built in onCreateView(LayoutInflater, ...), which
 * binds an adapter to customerList and starts loadCustomers. loadCustomers refills that list in
 * place and then attaches the search watcher, which rebuilds filteredList and swaps in a new
 * adapter over it on each change. When a detail screen returns RESULT_OK, the list reloads and the
 * OnRefreshListener set through setCallback is told.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.app.Activity;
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

public class DraftContractFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Starts bound to customerList and is replaced by one over filteredList on each search change,
     * so click positions refer to whichever list is on screen.
     */
    private CustomerAdapter adapter;

    private ListView listView;
    private EditText searchInput;
    private ProgressBar loadingBar;

    private ArrayList<JsonRecord> customerList = new ArrayList<>();
    private ArrayList<JsonRecord> filteredList = new ArrayList<>();
    private OnRefreshListener callback = null;

    /**
     * Chooses the parser by the first character: a body that starts with "[" becomes a JSONArray,
     * and anything else, including leading whitespace, is parsed as a JSONObject.
     */
    private Object parseJson(String string) throws JSONException {
        if (string.startsWith("["))
            return new JSONArray(string);
        return new JSONObject(string);
    }

    /**
     * Called after a detail screen reports a change, so the host can refresh its own views.
     */
    public interface OnRefreshListener {
        void onDataChanged();
    }

    /**
     * Accepts either an object holding a "data" array or a bare array. Both paths replace
     * customerList's contents in place, so the adapter built over that list stays valid, and every
     * outcome hides the loading bar.
     */
    private void loadCustomers() {
        loadingBar.setVisibility(View.VISIBLE);
        ApiClient.fetchDraftContracts(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object object = parseJson(response.body().string());
                            if (object instanceof JSONObject) {
                                JSONArray jsonArray = ((JSONObject) object).getJSONArray("data");
                                // Cleared only after the "data" array has been found, so a reply
                                // without it leaves the previous list on screen.
                                customerList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JsonRecord record = new JsonRecord(jsonArray.getJSONObject(i));
                                    customerList.add(record);
                                }
                                adapter.notifyDataSetChanged();
                                loadingBar.setVisibility(View.GONE);
                                // The watcher is attached only after data arrives, so filtering
                                // always runs over a loaded list; the text is then set again so
                                // that a reload is filtered by the search already typed.
                                setupSearch();
                                searchInput.setText(searchInput.getText());
                            } else if (object instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) object;
                                customerList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JsonRecord record = new JsonRecord(jsonArray.getJSONObject(i));
                                    customerList.add(record);
                                }
                                adapter.notifyDataSetChanged();
                                loadingBar.setVisibility(View.GONE);
                                setupSearch();
                                searchInput.setText(searchInput.getText());
                            }
                        } catch (JSONException e) {
                            Log.e("CustomerListDraft", "exception on line 78", e);
                            loadingBar.setVisibility(View.GONE);
                        } catch (IOException e) {
                            Log.e("CustomerListDraft", "exception on line 86", e);
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "response is null!", Toast.LENGTH_SHORT).show();
                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Request problem", Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("CustomerKontrak", "--failureRetrofit--", t);
                Toast.makeText(getActivity(), "Connection Failed!", Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Matching is a case-insensitive substring test on "Nama". For example "ani" matches "Maria
     * Ani", and an empty query keeps every record.
     */
    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredList.clear();
                for (JsonRecord data : customerList) {
                    if (data.getString("Nama").toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(data);
                    }
                }

                if (filteredList == null && !filteredList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter over filteredList is set on every change, so later item clicks
                    // are resolved against the filtered positions.
                    adapter = new CustomerAdapter(getContext(), filteredList);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_customer_kontrak, container, false);

        searchInput = view.findViewById(R.id.search_edittext);
        listView = view.findViewById(R.id._1_lsvw_11);

        // The list is empty and the loading bar is shown until loadCustomers' reply fills
        // customerList.
        adapter = new CustomerAdapter(getContext(), customerList);
        loadingBar = view.findViewById(R.id.pgbar_loading);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadCustomers();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from onItemClick. RESULT_OK reloads the list and notifies the
        // callback only when one has been set.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadCustomers();

                    if (callback != null)
                        callback.onDataChanged();
                }
                break;
            default:
                break;
        }
    }

    public void setCallback(OnRefreshListener callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(getTag(), "Click");
        JsonRecord data = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
        intent.putExtra("DATA_CUSTOMER", data.getJson().toString());
        intent.putExtra("TIPE_CS", 2);
        startActivityForResult(intent, 1);
    }
}
