/*
 * Shows one customer's details in read-only fields and a history list, with a pair of tab buttons
 * that switch between the two panels. Everything starts from two extras: "DATA_CUSTOMER", a JSON
 * string that each method parses again into a JsonRecord, and the int "TIPE_CS". Type 1 fills the
 * full profile and requests the customer's closing data. Type 2 fills only the name and contacts
 * and requests a draft contract by the record's IDApproval. Both requests go through fetchData
 * with id 1, so onFetchResult handles either reply the same way, adding its records to
 * historyItems, the list shown through CustomerClosingAdapter.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.CustomerClosingAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {
    private View panelFirst;
    private View panelSecond;
    private Button tabButtonFirst;
    private Button tabButtonSecond;
    private TextView headerName;
    private EditText name;
    private EditText ktpAddress;
    private EditText birthDate;
    private EditText email;
    private EditText phone;
    private EditText mobile;
    private EditText npwp;
    private EditText ktpNumber;
    private EditText ktpExpiry;
    private EditText occupation;
    private EditText religion;
    private EditText maritalStatus;
    private EditText purchaseGoal;
    private EditText customerType;
    private EditText corpPic;
    private EditText corpPosition;
    private EditText corpSkNumber;
    private EditText corpForm;
    private EditText nationality;
    private EditText projectCode;
    private EditText salesCompanion;
    private EditText adminSales;
    private EditText notes;
    private ListView historyList;
    private CustomerClosingAdapter listAdapter;
    /**
     * Backing list given to the adapter in init; onFetchResult adds records to it and then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<JsonRecord> historyItems = new ArrayList<>();

    @Override
    protected void onFetchResult(int id, ApiResult result, String status) {
        try {
            // Only request id 1 is handled, and both requests use it. A reply counts as successful
            // only when its code is 0 and its message is exactly "200 OK"; anything else shows a
            // toast naming the status.
            if(id == 1) {
                if(result.getCode() == 0 && result.getMessage().equals("200 OK")) {
                    Object data = parseJson(result.getData());

                    // Records are inserted at index 0, so an array [a, b, c] is displayed as c, b,
                    // a. A body that is not an array adds nothing and shows no message.
                    if(data instanceof JSONArray) {
                        JSONArray arr = ((JSONArray) data);
                        for (int i=0; i<arr.length(); i++) {
                            // Each element has its own try, so one malformed record is logged and
                            // skipped while the rest are still added.
                            try {
                                JsonRecord record = new JsonRecord(arr.getJSONObject(i));
                                historyItems.add(0, record);
                                listAdapter.notifyDataSetChanged();
                            }
                            catch (Exception | Error e) {
                                String logTag = getLogTag();
                                Log.e(logTag, Log.getStackTraceString(e));
                            }
                        }
                    }
                }
                else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Something Wrong!! [");
                    sb.append(status);
                    sb.append("]");
                    Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before the lookups below, which all resolve views from it.
        setContentView(getLayoutId());

        try {
            setActionBarTitle("Customer");

            panelFirst = findViewById(R.id._1_incl_01);
            panelSecond = findViewById(R.id._1_incl_02);

            headerName = findViewById(R.id._1_txvw_01);

            name = findViewById(R.id._1_edtx_01);
            ktpAddress = findViewById(R.id._1_edtx_02);
            birthDate = findViewById(R.id._1_edtx_03);
            religion = findViewById(R.id._1_edtx_04);
            email = findViewById(R.id._1_edtx_05);
            phone = findViewById(R.id._1_edtx_06);
            mobile = findViewById(R.id._1_edtx_07);
            npwp = findViewById(R.id._1_edtx_08);
            ktpNumber = findViewById(R.id._1_edtx_09);
            ktpExpiry = findViewById(R.id._1_edtx_10);
            maritalStatus = findViewById(R.id._1_edtx_11);
            occupation = findViewById(R.id._1_edtx_12);
            purchaseGoal = findViewById(R.id._1_edtx_13);
            customerType = findViewById(R.id._1_edtx_14);
            corpPic = findViewById(R.id._1_edtx_15);
            corpPosition = findViewById(R.id._1_edtx_16);
            corpSkNumber = findViewById(R.id._1_edtx_17);
            corpForm = findViewById(R.id._1_edtx_18);
            nationality = findViewById(R.id._1_edtx_19);
            projectCode = findViewById(R.id._1_edtx_20);
            salesCompanion = findViewById(R.id._1_edtx_21);
            adminSales = findViewById(R.id._1_edtx_22);
            notes = findViewById(R.id._1_edtx_23);

            // Every field is disabled, so the screen only displays data and the user cannot edit
            // it.
            name.setEnabled(false);
            ktpAddress.setEnabled(false);
            birthDate.setEnabled(false);
            religion.setEnabled(false);
            email.setEnabled(false);
            phone.setEnabled(false);
            mobile.setEnabled(false);
            npwp.setEnabled(false);
            ktpNumber.setEnabled(false);
            ktpExpiry.setEnabled(false);
            maritalStatus.setEnabled(false);
            occupation.setEnabled(false);
            purchaseGoal.setEnabled(false);
            customerType.setEnabled(false);
            corpPic.setEnabled(false);
            corpPosition.setEnabled(false);
            corpSkNumber.setEnabled(false);
            corpForm.setEnabled(false);
            nationality.setEnabled(false);
            projectCode.setEnabled(false);
            salesCompanion.setEnabled(false);
            adminSales.setEnabled(false);
            notes.setEnabled(false);

            tabButtonFirst = findViewById(R.id._1_bttn_01);
            tabButtonSecond = findViewById(R.id._1_bttn_02);

            tabButtonFirst.setOnClickListener(this);
            tabButtonSecond.setOnClickListener(this);

            historyList = findViewById(R.id._1_lsvw_01);
            // The adapter is created before the type branch, so replies from either request have a
            // list to land in.
            listAdapter = new CustomerClosingAdapter(getApplicationContext(), historyItems);
            historyList.setAdapter(listAdapter);

            try {
                // A missing TIPE_CS defaults to 0 and falls through to the unsupported-type toast.
                int type = getIntent().getIntExtra("TIPE_CS", 0);
                if(type == 1) {
                    // The request goes out before the fields are filled from the same record; its
                    // reply is handled in onFetchResult.
                    requestCustomerInfo();
                    showCustomerDetails();
                }
                else if(type == 2) {
                    showApprovalDetails();
                }
                else {
                    String msg = "Cutstomer Type is not support";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
            catch(NullPointerException e) {
                String logTag = getLogTag();
                Log.e(logTag, e.toString(), e);
            }
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the current user's email, the record's Project and the given approval id to
     * getDraftKontrakClosing. Any failure, such as a missing extra or no current user, is logged
     * and no request is made.
     */
    public void requestApproval(String idApproval) {
        try {
            String strCs =
                getIntent().getStringExtra("DATA_CUSTOMER");
            JsonRecord record = new JsonRecord(strCs);

            Bundle param = new Bundle();

            UserSession session = UserSession.getInstance();

            param.putString("Email", session.getCurrentUser().getEmail());
            param.putString("Project", record.getString("Project"));
            param.putString("IDApproval", idApproval);

            fetchData(1, ApiClient.getInstance().getDraftKontrakClosing(param), true);
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "CustomerDetailActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_customer_detail;
    }

    /**
     * Fills every field from the record, keyed by the server's field names.
     */
    public void showCustomerDetails() {
        try {
            String strCs =
                getIntent().getStringExtra("DATA_CUSTOMER");
            JsonRecord record = new JsonRecord(strCs);

            headerName.setText(record.getString("Nama"));
            name.setText(record.getString("Nama"));
            ktpAddress.setText(record.getString("AlamatKTP"));
            birthDate.setText(record.getString("TglLahir"));
            religion.setText(record.getString("Agama"));
            email.setText(record.getString("Email"));
            phone.setText(record.getString("NoTelp"));
            mobile.setText(record.getString("NoHP"));
            npwp.setText(record.getString("NPWP"));
            ktpNumber.setText(record.getString("NoKTP"));

            // TglKTPAkhir is parsed with the pattern yyyy-MM-dd'T'hh:mm:ss and reformatted as day,
            // full month name and year, unless the card is for life (KTPSU), whose date may be
            // empty. A value that fails to parse throws ParseException, which jumps to the catch,
            // so every field after this point stays empty.
            String expiryDate = record.getString("TglKTPAkhir");
            if (!record.getString("KTPSU").equals("true")) {
                String serverPattern = "yyyy-MM-dd'T'hh:mm:ss";
                SimpleDateFormat serverFormat = new SimpleDateFormat(serverPattern);
                Date expiry = serverFormat.parse(expiryDate);
                String displayPattern = "dd MMMM yyyy";
                SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern);
                expiryDate = displayFormat.format(expiry);
            }

            // When KTPSU is the string "true", "Seumur Hidup" is shown in place of the date.
            expiryDate = record.getString("KTPSU").equals("true") ? "Seumur Hidup" : expiryDate;
            ktpExpiry.setText(expiryDate);

            maritalStatus.setText(record.getString("Marital"));
            occupation.setText(record.getString("Pekerjaan"));
            purchaseGoal.setText(record.getString("TujuanPembelian"));
            customerType.setText(record.getString("TipeCs"));
            corpPic.setText(record.getString("PenanggungjawabKorp"));
            corpPosition.setText(record.getString("JabatanKorp"));
            corpSkNumber.setText(record.getString("NoSKKorp"));
            corpForm.setText(record.getString("BentukKorp"));
            nationality.setText(record.getString("Kewarganegaraan"));

            String repeatOrder = record.getString("RepeatOrder");
            // A project code is shown only for repeat orders; a RepeatOrder of "false" shows "-"
            // instead.
            String projCode = repeatOrder.equals("false") ? "-" : record.getString("KodeProject");
            projectCode.setText(projCode);

            salesCompanion.setText(record.getString("SalesPendamping"));
            adminSales.setText(record.getString("AdminSales"));
            notes.setText(record.getString("Keterangan"));
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Fills only the header, name and contact fields, then requests the draft contract for the
     * record's IDApproval, whose rows appear in the history list.
     */
    public void showApprovalDetails() {
        try {
            String strCs =
                getIntent().getStringExtra("DATA_CUSTOMER");
            JsonRecord record = new JsonRecord(strCs);

            headerName.setText(record.getString("Nama"));
            name.setText(record.getString("Nama"));
            email.setText(record.getString("Email"));
            phone.setText(record.getString("NoTelp"));
            mobile.setText(record.getString("NoHP"));

            requestApproval(record.getString("IDApproval"));
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the same Email and Project parameters as requestApproval, but with NoCustomer, and
     * requests getCustomerClosing under id 1.
     */
    public void requestCustomerInfo() {
        try {
            String strCs =
                getIntent().getStringExtra("DATA_CUSTOMER");
            JsonRecord record = new JsonRecord(strCs);

            Bundle param = new Bundle();

            UserSession session = UserSession.getInstance();

            param.putString("Email", session.getCurrentUser().getEmail());
            param.putString("Project", record.getString("Project"));
            param.putString("NoCustomer", record.getString("NoCustomer"));

            fetchData(1, ApiClient.getInstance().getCustomerClosing(param), true);
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        try {
            // The pressed tab turns green and the other turns dark blue. Exactly one panel is
            // visible at a time; the other is set to GONE, so it takes no layout space.
            if(view.equals(tabButtonFirst)) {
                tabButtonSecond.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkBlue));
                tabButtonFirst.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

                panelFirst.setVisibility(View.VISIBLE);
                panelSecond.setVisibility(View.GONE);
            }
            else if(view.equals(tabButtonSecond)) {
                tabButtonSecond.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
                tabButtonFirst.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkBlue));

                panelFirst.setVisibility(View.GONE);
                panelSecond.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception | Error e) {
            String logTag = getLogTag();
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }
}
