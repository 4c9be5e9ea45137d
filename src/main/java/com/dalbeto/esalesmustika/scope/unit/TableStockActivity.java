/*
 * Draws a stock grid for one project location: floors as rows, units as columns, one cell per
 * unit. loadData starts two requests with the same parameters. Request 1 fills floorNames and
 * unitNames and draws the column and row headers; request 2 groups unit records by floor and unit
 * and draws the cells. populateGrid uses the names from request 1, so that reply must be handled
 * first. The header and body scroll views are kept level with each other. Tapping an available
 * unit opens UnitDetailActivity, and a RESULT_OK from it passes back up and closes this screen.
 */
package com.dalbeto.esalesmustika.scope.unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.view.table.ObservableHorizontalScrollView;
import com.dalbeto.esalesmustika.app.engine.view.table.ScrollViewListener;
import com.dalbeto.esalesmustika.app.engine.view.table.TableStockCellView;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableStockActivity extends BaseActivity implements ScrollViewListener{

    /**
     * Set by request 1 and used to order the grid rows; this is null until that reply arrives.
     */
    String[] floorNames;
    /**
     * Set by request 1 and used to order the grid columns and the column headers.
     */
    String[] unitNames;
    final ArrayList<JsonRecord> units = new ArrayList<>();
    /**
     * Guard for onScrollChanged; while it is false, scroll events caused by syncing the other view
     * are ignored.
     */
    private boolean scrollSyncing = true;
    String title = "Table Stock";
    private LinearLayout headerRow;
    private LinearLayout floorColumn;
    private TableLayout gridTable;
    ObservableHorizontalScrollView headerScroll;
    ObservableHorizontalScrollView bodyScroll;

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String statusLine) {
        try {
            // Success is decided by the result's message, not statusLine; request IDs other than 1
            // and 2 are ignored.
            if (result.getCode() == 0 && result.getMessage().equals("200 OK")) {
                JSONArray data;
                JSONObject obj;
                switch (requestId) {
                    case 1:
                        data = new JSONArray(result.getData());
                        // Only the first element is read. Its comma-separated fields give the
                        // axes; for example, Lantai "1,2,3" and Unit "A,B" produce three rows of
                        // two columns.
                        obj = new JSONObject(String.valueOf(data.get(0)));
                        floorNames = obj.getString("Lantai").split(",");
                        unitNames = obj.getString("Unit").split(",");
                        buildHeaders();
                        break;
                    case 2:
                        // Maps floor name to unit name to record, so populateGrid can find a cell
                        // directly. If the same floor and unit appear twice, the later record
                        // replaces the earlier one.
                        HashMap<String, HashMap<String, JSONObject>> dataTable= new HashMap<>();
                        data = new JSONArray(result.getData());
                        for (int i = 0; i < data.length(); i++) {
                            obj = new JSONObject(String.valueOf(data.get(i)));
                            String eachFloor = obj.getString("Lantai");
                            String eachUnit = obj.getString("Unit");
                            HashMap<String, JSONObject> floorUnits = dataTable.get(eachFloor);
                            if(floorUnits == null) {
                                floorUnits = new HashMap<>();
                                dataTable.put(eachFloor,floorUnits);
                            }
                            floorUnits.put(eachUnit,obj);
                        }
                        populateGrid(dataTable);
                        break;
                }
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.setContentView(this.getLayoutId());
        Log.e(getLogTag(),getIntent().getStringExtra("Prospect"));

        try {
            setActionBarTitle(title);
            headerRow = findViewById(R.id._1_lily_01);
            floorColumn = findViewById(R.id._1_lily_02);
            gridTable = findViewById(R.id._1_tbll_01);
            headerScroll = findViewById(R.id._1_hsvw_01);
            bodyScroll = findViewById(R.id._1_hsvw_02);
            // Both scroll views report to this activity, so either one can drive the other.
            headerScroll.setScrollViewListener(this);
            bodyScroll.setScrollViewListener(this);
            loadData();
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        // scrollTo on the other view fires its own onScrollChanged; clearing the flag first stops
        // that echo from scrolling back and looping.
        if (scrollSyncing) {
            scrollSyncing = false;
            if (scrollView == headerScroll) {
                bodyScroll.scrollTo(x, y); // Body scrolls when header does
            } else if (scrollView == bodyScroll) {
                headerScroll.scrollTo(x, y); // Header scrolls when body does
            }
            scrollSyncing = true;
        }
    }

    /**
     * Needs floorNames and unitNames from request 1. Each floor adds one TableRow with a cell for
     * every unit name, even when the data has no record for that unit.
     */
    public void populateGrid(HashMap<String, HashMap<String, JSONObject>> dataTable) {
        try {
            Bundle savedData = getIntent().getExtras();

            // Populate the grid table rows and cells
            for (String floor : floorNames) {
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                // A floor with no records gives null here, and its whole row is left as empty,
                // unstyled cells.
                final HashMap<String, JSONObject> floorUnits = dataTable.get(floor);
                for (String unit : unitNames) {
                    // Create a TableStockCellView for each cell
                    TableStockCellView cellView = new TableStockCellView(this);
                    // The cell is 150 by 75 dp, the same width as a column header and the same
                    // height as a floor label, so the cells line up with both sets of headers.
                    cellView.setSize((int) dpToPx(150), (int) dpToPx(75));
                    if (floorUnits != null) {
                        final JSONObject item = floorUnits.get(unit);
                        if(item != null){
                            final String status = item.getString("Status");
                            cellView.setTitle(item.getString("NoUnit"));
                            cellView.setText(formatRupiah(String.valueOf(item.getLong("Pricelist"))));
                            cellView.setTextStatus(status.toUpperCase());
                            // Only AVAILABLE cells get a click handler and the normal style; SOLD
                            // cells get the error style; any other status keeps the default look
                            // and cannot be tapped. Status is compared without regard to case.
                            if(status.equalsIgnoreCase("AVAILABLE")){
                                cellView.setNormalStyle();
                                cellView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent detailActivity = new Intent(TableStockActivity.this, UnitDetailActivity.class);
                                        detailActivity.putExtra("DATA_PROJECT",getIntent().getStringExtra("DATA_PROJECT"));
                                        detailActivity.putExtra("DATA", item.toString());
                                        // This code runs only inside the AVAILABLE branch, so
                                        // FLAG_1 is always "true" here.
                                        detailActivity.putExtra("FLAG_1", String.valueOf(status.equalsIgnoreCase("Available")));
                                        detailActivity.putExtra("Prospect",getIntent().getStringExtra("Prospect"));
                                        detailActivity.putExtra("PHOTO_URL", getIntent().getStringExtra("PHOTO_URL"));
                                        detailActivity.putExtra("KodeActivity", getIntent().getIntExtra("KodeActivity", 0));
                                        // Request code 1 links this screen to onActivityResult,
                                        // which passes an OK result back up.
                                        startActivityForResult(detailActivity, 1);
                                    }
                                });
                            }else if(status.equalsIgnoreCase("SOLD")){
                                cellView.setErrorStyle();
                            }
                        }

                    }
                    row.addView(cellView);

                }

                gridTable.addView(row, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "TableStockActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_table_stock;
    }

    /**
     * Builds one parameter bundle from the user's email, the project's Kode and the KodeLokasi
     * extra, and uses it for both requests: 1 for the headers and 2 for the cells. It always
     * returns 1.
     */
    public int loadData(){
        try {
            final Intent data = getIntent();
            final String currentProject = data.getStringExtra("DATA_PROJECT");
            final String currentLocation = data.getStringExtra("KodeLokasi");
            JsonRecord dataProject = new JsonRecord(currentProject);
            Bundle param = new Bundle();
            param.putString("Email",UserSession.getInstance().getCurrentUser().getEmail());
            param.putString("Project", dataProject.getString("Kode"));
            param.putString("KodeLokasi",currentLocation);
            fetchData(1, ApiClient.getInstance().getListLokasiTS(param), true);
            fetchData(2, ApiClient.getInstance().getTableStock(param), true);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return 1;
    }


    public void buildHeaders(){
        try {
            for (String unit : unitNames) {
                TextView header = new TextView(this);
                // Column headers are 150 dp wide to match the cell width in populateGrid.
                header.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(150), ViewGroup.LayoutParams.MATCH_PARENT));
                header.setText(unit);
                header.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                header.setGravity(Gravity.CENTER);
                headerRow.addView(header);
            }

            for (String dataFloor : floorNames) {
                TextView head = new TextView(this);
                // Floor labels are 75 dp tall to match the cell height, so each label sits beside
                // its row.
                head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)dpToPx(75)));
                head.setText(dataFloor);
                head.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                head.setGravity(Gravity.CENTER);
                floorColumn.addView(head);
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from UnitDetailActivity is passed up to LokasiUnitListActivity and this
        // screen closes; other results keep the grid open.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception | Error e) {
                        Log.e("TableStockActivity", Log.getStackTraceString(e));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
