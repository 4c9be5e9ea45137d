/*
 * Lists generated weekly-plan reports and lets the user open one or request a new one, each behind
 * a password prompt. init wires the list to reportItems, preloads the sales list for the filter
 * dialog, creates reportListener and fires request 1 for the report list. Replies arrive in
 * onFetchResult, which branches on the request code: 1 fills the list, and 2 opens the file named
 * in the reply. The filter menu opens FilterOptionDialog. Its submit goes through reportListener
 * to downloadReport and confirmAndDownload, and only after the password check does request 2 go
 * out. Any other code or a failed reply ends the activity.
 */
package com.dalbeto.esalesmustika.scope.laporan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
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
import com.dalbeto.esalesmustika.app.engine.view.DialogBuilder;
import com.dalbeto.esalesmustika.scope.adapter.ReportListAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.plan.WeeklyPlanActivity;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaporanListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter, so changes become visible only after notifyDataSetChanged.
     */
    private final ArrayList<JsonRecord> reportItems = new ArrayList<>();
    private ListView listView;
    private ReportListAdapter adapter;

    /**
     * Only shows the password dialog; the request itself is sent later from the dialog's positive
     * button. Always returns 1.
     */
    public int downloadReport(String periode, String month, String year, String salesID) {
        try {
            confirmAndDownload(this, periode, month, year, salesID);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    @Override
    protected void onFetchResult(int reqCode, ApiResult result, String status) {
        try{
            if (reqCode == 1
                    && result.getCode() == 0
                    && status.equals("200 OK")) {
                Object obj = parseJson(result.getData());

                if (obj != null) {
                    if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JsonRecord items = new JsonRecord(array.getJSONObject(i));
                                // Inserting at index 0 reverses the server order: an array A, B, C
                                // is shown as C, B, A. Entries from earlier replies are pushed
                                // further down.
                                reportItems.add(0, items);
                                // Called once per entry; a bad entry is logged and skipped without
                                // stopping the loop.
                                adapter.notifyDataSetChanged();
                            } catch (Exception | Error e) {
                                Log.e(getLogTag(), Log.getStackTraceString(e));
                            }
                        }
                    }
                }

            } else if (reqCode == 2
                    && result.getCode() == 0
                    && status.equals("200 OK")) {
                Object obj = parseJson(result.getData());

                if (obj != null) {
                    if (obj instanceof JSONObject) {
                        try {
                            // A single-object reply is read as a JsonRecord, and its "Value"
                            // string is handed to openPdf.
                            openPdf(new JsonRecord((JSONObject) obj).getString("Value"));
                        } catch (Exception | Error e2) {
                            Log.e(getLogTag(), Log.getStackTraceString(e2));
                        }
                    } else if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0; i < array.length(); i++) {

                        }
                    }
                }

            } else {
                // A failed list load or a failed download also lands here: it shows the code name,
                // reports RESULT_OK to the caller and closes the screen.
                Toast.makeText(this, "[" + result.getCodeName() + "] !", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * submit is called with four values in this order: week code, month, year and sales name. The
     * listener below reads indexes 0 to 3, so fewer values would throw.
     */
    interface ReportFilterListener {
        void submit(String... param);
    }

    /**
     * Created in init and given to each FilterOptionDialog. It stays null until init has run.
     */
    public LaporanListActivity.ReportFilterListener reportListener;

    /**
     * Asks for the password before opening a report link. The typed text must exactly match the
     * current user's stored password (case-sensitive) for openPdf to run. Otherwise only a toast
     * appears.
     */
    public void confirmAndOpen(Context context, String link) {
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        DialogBuilder dialog = new DialogBuilder(context) {

            @Override
            public void onPositiveClick(Object view) {
                try {
                    super.onPositiveClick(view);

                    // If there is no current user or password, the exception is caught and only
                    // logged; the user sees nothing.
                    if (UserSession.getInstance().getCurrentUser().getPassword().equals(passwordEdit.getText().toString())) {
                        openPdf(link);
                    } else {
                        Toast.makeText(context, "Password Wrong.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception | Error e) {
                    Log.e(LaporanListActivity.class.getSimpleName(), Log.getStackTraceString(e));
                }
            }
        };
        dialog.setCustomView(passwordEdit);
        dialog.setPositiveButton("Confirm");
        dialog.setNegativeButton("Cancel");
        dialog.setCancelable(true);
        dialog.setMessage("Password.");
        dialog.build().show();
    }

    /**
     * Same password gate as confirmAndOpen, but a match sends the download request with the filter
     * values.
     */
    public void confirmAndDownload(Context context, String periode, String month, String year, String salesID) {
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        DialogBuilder dialog = new DialogBuilder(context) {

            @Override
            public void onPositiveClick(Object view) {
                try {
                    super.onPositiveClick(view);

                    if (UserSession.getInstance().getCurrentUser().getPassword().equals(passwordEdit.getText().toString())) {
                        // Mapping from the filter dialog: "Periode" gets the week code (M0 to M4),
                        // "Bulan" the two-digit month, "Tahun" the four-digit year, and "SalesID"
                        // the spinner text, which is "All" or a sales name.
                        Bundle params = new Bundle();
                        params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
                        params.putString("Periode", periode);
                        params.putString("Bulan", month);
                        params.putString("Tahun", year);
                        params.putString("SalesID", salesID);

                        // Request code 2 routes the reply to the download branch of onFetchResult.
                        fetchData(2, ApiClient.getInstance().getDownloadLapWP(params), true);
                    } else {
                        Toast.makeText(context, "Password Wrong.", Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception | Error e) {
                    Log.e(LaporanListActivity.class.getSimpleName(), Log.getStackTraceString(e));
                }
            }
        };
        dialog.setCustomView(passwordEdit);
        dialog.setPositiveButton("Confirm");
        dialog.setNegativeButton("Cancel");
        dialog.setCancelable(true);
        dialog.setMessage("Password.");
        dialog.build().show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Report Weekly Plan");
            listView = findViewById(R.id._1_lsvw_11);
            adapter = new ReportListAdapter(getApplicationContext(), reportItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Preloads the sales list so the filter menu can open at once. On failure salesList
            // stays null, and onOptionsItemSelected tries again.
            loadSalesList(new WeeklyPlanActivity.ListCallback<List<WeeklyPlanActivity.PlanFilterItem>>() {
                @Override
                public void onResult(List<WeeklyPlanActivity.PlanFilterItem> result, boolean success, String message) {
                    if (success) {
                        salesList = result;
                    }
                }
            });

            reportListener = new ReportFilterListener() {
                @Override
                public void submit(String... param) {
                    downloadReport(param[0], param[1], param[2], param[3]);
                }
            };

            // Request code 1 loads the report list for the signed-in email.
            loadReports();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
         return LaporanListActivity.class.getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view;
    }

    /**
     * Always returns 1. A failure to build the request is only logged.
     */
    public int loadReports() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(1, ApiClient.getInstance().getLapWPDefault(bundle), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weekly_plan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Null until a plan fetch succeeds. It is reused for every later filter dialog and is not
     * refreshed.
     */
    List<WeeklyPlanActivity.PlanFilterItem> salesList;

    private void loadSalesList(final WeeklyPlanActivity.ListCallback<List<WeeklyPlanActivity.PlanFilterItem>> callback) {
        WeeklyPlanActivity.PlanRepository.fetchSalesList(callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = true;
        // Home closes the screen. The filter item opens the dialog, loading the sales list
        // first when needed. Other items go to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.filter) {
            if (salesList != null) {
                FilterOptionDialog dialog = FilterOptionDialog.newInstance(salesList, reportListener);
                dialog.show(getSupportFragmentManager(), "");
            } else {
                // If this fetch also fails, nothing is shown and no message appears.
                loadSalesList(new WeeklyPlanActivity.ListCallback<List<WeeklyPlanActivity.PlanFilterItem>>() {
                    @Override
                    public void onResult(List<WeeklyPlanActivity.PlanFilterItem> result, boolean success, String message) {
                        if (success) {
                            salesList = result;
                            final FilterOptionDialog dialog = FilterOptionDialog.newInstance(salesList, reportListener);
                            dialog.show(getSupportFragmentManager(), "");
                        }
                    }
                });
            }
        } else {
            isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String link = adapter.getItem(position).getString("Link");
            if (link != null && !link.isEmpty()) {
                confirmAndOpen(this, link);
            } else {
                Toast.makeText(this, "File Not Found.", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }
}
