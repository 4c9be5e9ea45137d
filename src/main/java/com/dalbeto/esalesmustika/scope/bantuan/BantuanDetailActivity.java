/*
 * Shows one help entry passed in by the list screen. The "DATA" extra carries the entry's JSON
 * text, which loadDetail parses into a JsonRecord; it puts "Judul" in the title view and the HTML
 * of "Isi" into the WebView. Back, the up arrow and the home menu item all end by finishing the
 * activity.
 */
package com.dalbeto.esalesmustika.scope.bantuan;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

public class BantuanDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView subtitleView;
    private WebView contentView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            setActionBarTitle("Bantuan");

            /*Inisialisasi Komponen*/
            titleView = findViewById(R.id._1_txvw_01);
            subtitleView = findViewById(R.id._1_txvw_02);
            contentView = findViewById(R.id.webv_isiBantuan);

            // Runs only after the three views are found, since loadDetail writes into them.
            loadDetail();

        } catch (Exception | Error ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected String getLogTag() {
        return "BantuanDetailActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_bantuan_detail;
    }

    /**
     * Always returns 1. Invalid JSON in the extra gives an empty record whose fields read as "",
     * so nothing is set, and any other failure is only logged.
     */
    public int loadDetail() {

        try {
            String detailJson = getIntent().getStringExtra("DATA");
            JsonRecord detailData = new JsonRecord(detailJson);
            String title = detailData.getString("Judul");
            // An empty title leaves the title view with its layout text.
            if (!title.isEmpty()) {
                titleView.setText(title);
            }

            if (!detailData.getString("Isi").isEmpty()) {
                // Loaded with a base URL, so the HTML is taken as UTF-8 text and not as a data URL
                // where '#' or '%' would cut or change it.
                contentView.loadDataWithBaseURL(null, detailData.getString("Isi"), "text/html", "UTF-8", null);
            }

        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }

        return 1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes here but still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
