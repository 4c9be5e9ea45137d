/*
 * Moves a prospect to another sales person: a manager (SA.MGR, SA.GM, SA.KANIT) picks one from
 * the list of sales under him, confirms, and the prospect is assigned to that person. Started by
 * SalesListProspekActivity with the prospect record's JSON under "Prospect"; a done assignment
 * returns RESULT_OK, which reloads the prospect list. Request 1 loads the sales list and request 2
 * sends the assignment; both answers arrive in onFetchResult.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignProspectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Parsed once in init; its Nama and ProspectID are read later by the dialog and by assign.
     */
    private JsonRecord prospect;
    /** Codes (KodeSales) and names (Nama) of the sales list, index-aligned with the rows. */
    private final ArrayList<String> salesCodes = new ArrayList<>();
    /**
     * Both lists are filled in one loop, so index i holds the same person in each; the adapter
     * reads salesNames directly.
     */
    private final ArrayList<String> salesNames = new ArrayList<>();
    /**
     * Built over salesNames itself, so the lists are changed in place and then notified, never
     * replaced.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            // Any failure here, including a missing extra, is caught below and leaves the screen
            // with no list.
            prospect = new JsonRecord().parse(getIntent().getStringExtra("Prospect"));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Assign Prospek");
                getSupportActionBar().setSubtitle(prospect.getString("Nama"));
            }

            ListView listView = findViewById(R.id._1_lsvw_11);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, salesNames);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Called after the adapter exists, because the answer writes into it.
            loadSales();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view;
    }

    @Override
    protected String getLogTag() {
        return "AssignProspectActivity";
    }

    private void loadSales() {
        Bundle params = new Bundle();
        params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
        // Request id 1 routes the answer to case 1 of onFetchResult.
        fetchData(1, ApiClient.getInstance().getListSales(params), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(this)
                .setTitle("Assign Prospek")
                .setMessage("Pindahkan prospek " + prospect.getString("Nama") + " ke " + salesNames.get(position) + "?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Assign", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is taken at the same index as the name shown in the dialog.
                        assign(salesCodes.get(position));
                    }
                })
                .show();
    }

    private void assign(String salesCode) {
        Bundle params = new Bundle();
        params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
        params.putString("ProspectID", prospect.getString("ProspectID"));
        params.putString("KodeSales", salesCode);
        // Request id 2 routes the answer to case 2 of onFetchResult.
        fetchData(2, ApiClient.getInstance().assignProspectSA(params), false);
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String status) {
        try {
            // A nonzero result code or any status other than exactly "200 OK" stops here. The code
            // name is shown in a toast and the list is left unchanged.
            if (result.getCode() != 0 || !status.equals("200 OK")) {
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                return;
            }
            Object data = parseJson(result.getData());
            switch (requestId) {
                case 1:
                    // A list of {KodeSales, Nama}; an object means there is no one to assign to.
                    salesCodes.clear();
                    salesNames.clear();
                    if (data instanceof JSONArray) {
                        JSONArray rows = (JSONArray) data;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            salesCodes.add(row.getString("KodeSales"));
                            salesNames.add(row.getString("Nama"));
                        }
                    } else {
                        Toast.makeText(this, "Tidak ada data sales", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches so the view shows the refilled or emptied list.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // This case reads an object. An array answer throws ClassCastException, which
                    // the catch below logs.
                    String value = ((JSONObject) data).getString("Value");
                    // Only "1" counts as done. Any other Value is shown as text, and the screen
                    // stays open for another pick.
                    if (value.equals("1")) {
                        Toast.makeText(this, "Prospek berhasil di-assign", Toast.LENGTH_SHORT).show();
                        // Set before finish so the caller sees RESULT_OK and reloads its
                        // prospects.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true consumes the up press here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
