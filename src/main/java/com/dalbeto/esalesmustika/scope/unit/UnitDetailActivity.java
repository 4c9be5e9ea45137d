/*
 * Shows one unit passed in as JSON in the DATA extra. init fills the header, the status colour and
 * a detail table, and shows the left or right button depending on the KodeActivity extra. Either
 * button asks the API for the payment schemes of the project in DATA_PROJECT under request code 1.
 * onFetchResult then opens SimulasiBayarActivity with the scheme data plus the extras this screen
 * received. When that screen returns RESULT_OK, onActivityResult passes RESULT_OK back and closes,
 * so the result travels up the chain of screens.
 */
package com.dalbeto.esalesmustika.scope.unit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.customer.SimulasiBayarActivity;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

public class UnitDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoView;
    private TextView unitNoView;
    private TextView statusView;
    private Button leftButton;
    private Button rightButton;
    private TableLayout detailTable;

    /**
     * Adds the five rows in a fixed order and returns 0, or 1 if any lookup or row fails. Rows
     * added before a failure stay in the table. The final argument alternates true, false, true,
     * false, true down the rows.
     */
    public int fillDetailTable(final JsonRecord record) {
        int retval = 0;
        try {
            addTextRow(detailTable, "Project", record.getString("Project"), true);
            addTextRow(detailTable, "Lokasi", record.getString("Lokasi"),
                    false);
            addTextRow(detailTable, "Tipe", record.getString("Jenis"), true);
            // Only the two area rows get the unit appended as text, so a value "45" shows as "45
            // m2".
            addTextRow(detailTable, "Luas Semi Gross", record.getString("LuasSemiGross") + " m2",
                    false);
            addTextRow(detailTable, "Luas Nett", record.getString("LuasNett") + " m2", true);
        } catch(Exception|Error e) {
            retval = 1;
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return retval;
    }

    @Override
    protected void onFetchResult(int reqCode, ApiResult result, String source) {
        try {
            Intent nextIntent;

            // Request code 1 is the scheme fetch started by onClick. Other codes, a nonzero result
            // code, or any other message are ignored without feedback, so the user stays on this
            // screen.
            if(reqCode == 1) {
                if(result.getCode() == 0) {
                    if(result.getMessage().equals("200 OK")) {
                        nextIntent = new Intent(this, SimulasiBayarActivity.class);
                        // Forwards every extra this screen received and adds the fetched scheme as
                        // DATA_SCHEME. KodeActivity falls back to 0 when it is absent.
                        nextIntent.putExtra("DATA_PROJECT", getIntent().getStringExtra("DATA_PROJECT"));
                        nextIntent.putExtra("DATA", getIntent().getStringExtra("DATA"));
                        nextIntent.putExtra("DATA_SCHEME", result.getData());
                        nextIntent.putExtra("FLAG_1", getIntent().getStringExtra("FLAG_1"));
                        nextIntent.putExtra("PHOTO_URL", getIntent().getStringExtra("PHOTO_URL"));
                        nextIntent.putExtra("Prospect", getIntent().getStringExtra("Prospect"));
                        nextIntent.putExtra("KodeActivity", getIntent().getIntExtra("KodeActivity",0));
                        // Request code 1 ties the returning result to the case handled in
                        // onActivityResult.
                        startActivityForResult(nextIntent, 1);
                    }
                }
            }
            } catch(Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        ImageButton imageButton;
        try {
            detailTable = findViewById(R.id._1_tbll_01);
            photoView = findViewById(R.id._1_imvw_01);
            photoView.setImageResource(R.drawable.ic_unit);
            unitNoView = findViewById(R.id._1_txvw_01);
            statusView = findViewById(R.id._1_txvw_02);
            leftButton = findViewById(R.id._1_btn_01);
            rightButton = findViewById(R.id._1_btn_02);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            // KodeActivity 11 keeps only the right button and 12 keeps only the left. Any other
            // value, including the default 0 when the extra is missing (as when opened from
            // UnitListActivity's item click), hides both and shows a toast.
            try{
            if (getIntent().getIntExtra("KodeActivity",0)==11){
                leftButton.setVisibility(View.GONE);
            } else if(getIntent().getIntExtra("KodeActivity",0)==12){
                rightButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "kode activity is null", Toast.LENGTH_SHORT).show();
            }} catch (NullPointerException e){
                Log.e(getLogTag(),"null value in kode activity initiate",e);
            }

            // FLAG_1 must be present. A null extra throws here, and the outer catch then skips the
            // toolbar setup and all the unit fields below. The button is only ever enabled here,
            // never disabled.
            if(getIntent().getStringExtra("FLAG_1").equalsIgnoreCase("true")) {
                rightButton.setEnabled(true);
            }

            imageButton = findViewById(R.id.buttonSearch);
            // On this screen the search-bar button acts as a close button.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Unit Detail");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // DATA is the selected unit's JSON. Its NoUnit and Status fields fill the header.
            String jsonString = getIntent().getStringExtra("DATA");
            final JsonRecord record = new JsonRecord(jsonString);

            unitNoView.setText(record.getString("NoUnit"));
            statusView.setText(record.getString("Status"));
            // Status is compared ignoring case: "Available" gives blue, "Sold" gives red, and any
            // other value keeps the layout's colour.
            if (record.getString("Status").equalsIgnoreCase("available")){
                statusView.setTextColor(ContextCompat.getColor(this,R.color.colorBlue));
            } else if (record.getString("Status").equalsIgnoreCase("sold")){
                statusView.setTextColor(ContextCompat.getColor(this,R.color.colorRed));
            }
            fillDetailTable(record);
        } catch(Exception|Error e) {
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
        return "UnitDetailActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_unit_detail;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        // Only request 1, the payment simulation, is handled. RESULT_OK is relayed to the caller
        // before finishing; any other result leaves this screen open.
        switch(reqCode) {
            case 1: {
                if(resultCode == RESULT_OK) {
                    try {
                        setResult(RESULT_OK);
                        finish();
                    } catch(Exception|Error e) {
                        Log.e("UnitDetailActivity", Log.getStackTraceString(e));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        boolean fetch = false;
        int reqCode = 0;

        try {
            // Both buttons send the same request: the project's Kode from DATA_PROJECT and the
            // signed-in user's email, under request code 1. They differ only in which one init
            // leaves visible.
            if (view.equals(leftButton)) {
                String jsonString = getIntent().getStringExtra("DATA_PROJECT");
                final JsonRecord record = new JsonRecord(jsonString);
                Bundle params = new Bundle();
                params.putString("Project", record.getString("Kode"));
                params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
                fetch = true;
                reqCode = 1;
                fetchData(reqCode, ApiClient.getInstance().getScheme(params), fetch);
            } else if (view.equals(rightButton)) {
                String jsonString = getIntent().getStringExtra("DATA_PROJECT");
                final JsonRecord record = new JsonRecord(jsonString);
                Bundle params = new Bundle();
                params.putString("Project", record.getString("Kode"));
                params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
                fetch = true;
                reqCode = 1;
                fetchData(reqCode, ApiClient.getInstance().getScheme(params), fetch);
            }
        } catch(Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen, but the call still falls through to the superclass,
        // and its return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
