/*
 * Shows the signed-in user's commission. init binds the views, hides the totals block and sends
 * request 1 with the user's email. onFetchResult then either adds a "No Data" label, or shows four
 * totals and, for each project in the reply, a heading followed by one KomisiRowView per contract.
 * This class only appends views to contentLayout and never clears it. Failures at each level are
 * logged, and what was already built stays on screen.
 */
package com.dalbeto.esalesmustika.scope.komisi;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class KomisiActivity extends BaseActivity {

    /**
     * Receives the built project headings and contract rows, in reply order.
     */
    LinearLayout contentLayout;
    /**
     * Holds the four totals and stays hidden until a reply with data arrives.
     */
    LinearLayout summaryLayout;
    TextView totalKomisiView;
    TextView totalPphView;
    TextView totalLunasView;
    TextView totalSisaView;

    @Override
    protected String getLogTag() {
        return "KomisiActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_komisi;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            setActionBarTitle("Komisi");

            contentLayout = findViewById(R.id._1_lily_01);
            summaryLayout = findViewById(R.id._1_lily_02);
            // Hidden so the empty totals do not show before a reply, or at all when the reply has
            // no data.
            summaryLayout.setVisibility(View.GONE);

            totalKomisiView = findViewById(R.id._1_txvw_01);
            totalPphView = findViewById(R.id._1_txvw_02);
            totalLunasView = findViewById(R.id._1_txvw_03);
            totalSisaView = findViewById(R.id._1_txvw_04);

            loadCommission();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends request 1, whose only parameter is the current user's email; a failure is only logged.
     */
    void loadCommission() {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            fetchData(1, ApiClient.getInstance().getKomisi(params), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String successMessage) {
        try {
            // Only request 1 with code 0 is handled, and the reply's own message must be "200 OK".
            // The successMessage argument is not read, and any other reply is dropped without
            // feedback.
            if (requestId == 1 && result.getCode() == 0 &&
                    result.getMessage().equals("200 OK")) {
                try {
                    Object parsed = parseJson(result.getData());
                    if (parsed == null) return;
                    if (parsed instanceof JSONObject) {
                        JsonRecord value = new JsonRecord((JSONObject) parsed);
                        // A non-empty Value string is taken as the no-data reply. Only when Value
                        // is empty are the total and project fields read.
                        if (! value.getString("Value").isEmpty()) {
                            TextView noDataView = new TextView(this);
                            noDataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            noDataView.setText("No Data");
                            noDataView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            noDataView.setTextColor(ContextCompat.getColor
                                    (this, R.color.colorPrimary));
                            contentLayout.addView(noDataView);
                        } else {
                            summaryLayout.setVisibility(View.VISIBLE);

                            // Each total is read as a long and passed to formatRupiah as its
                            // decimal text. A missing or non-numeric total throws, which skips the
                            // project list, though the summary block is already visible.
                            JSONObject total = value.getJson().getJSONObject("total");
                            totalKomisiView.setText(formatRupiah(
                                    String.valueOf(total.getLong("tKomisi"))));
                            totalPphView.setText(formatRupiah(
                                    String.valueOf(total.getLong("tPPh"))));
                            totalLunasView.setText(formatRupiah(
                                    String.valueOf(total.getLong("tLunas"))));
                            totalSisaView.setText(formatRupiah(
                                    String.valueOf(total.getLong("tSisa"))));

                            JSONArray data = value.getJson().getJSONArray("project");

                            // Each project gets its own try, so a malformed project or contract is
                            // logged and later projects still show. Rows already added for that
                            // project stay.
                            for (int i = 0; i < data.length(); ++i) {
                                try {
                                    JSONObject project = data.getJSONObject(i);

                                    TextView projectNameView = new TextView(this);
                                    projectNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                                    projectNameView.setText(project.getString("Project"));
                                    projectNameView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    projectNameView.setTextColor(ContextCompat.getColor
                                            (this, R.color.colorPrimary));
                                    contentLayout.addView(projectNameView);

                                    // Each contract object becomes one KomisiRowView added right
                                    // below its project heading.
                                    JSONArray contracts = project.getJSONArray("KomisiKontrak");
                                    for (int j = 0; j < contracts.length(); ++j) {
                                        KomisiRowView row = new KomisiRowView(this,
                                                contracts.getJSONObject(j));
                                        contentLayout.addView(row);
                                    }
                                } catch (Exception | Error e) {
                                    Log.e(getLogTag(), Log.getStackTraceString(e));
                                }
                            }
                        }
                    } else if (parsed instanceof JSONArray) {
                    }
                } catch (Exception | Error e) {
                    Log.e(getLogTag(), Log.getStackTraceString(e));
                }
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }
}
