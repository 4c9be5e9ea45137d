/*
 * Registers a new prospect by building a form, filling three dropdowns from server data and
 * sending the entered fields as a save request. Setup runs from onCreate through initViews, which
 * starts two loads, and loadSumberOptions issues the source-list request once its own response
 * arrives. Picking a source then triggers the location request. The three fetchData requests carry
 * ids 1, 2 and 3, matching the cases in onFetchResult that fill sumberList, fill lokasiList or
 * handle the save outcome. The list instances are shared between the adapters and those handlers,
 * so they are cleared and refilled in place, never replaced.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.model.SalesActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.prospek.adapter.JsonDropdownAdapter;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Response;
import retrofit2.Call;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProspectActivity extends BaseActivity implements View.OnClickListener {

    private TextView projectText;
    private Spinner spinnerSumber;
    private Spinner spinnerLokasi;
    private Spinner spinnerDomisili;


    private EditText namaField;
    private EditText alamatField;
    private EditText emailField;
    private EditText noHpField;
    private EditText ketField;
    private EditText produkField;
    private EditText kendalaField;

    private TextView tglProspekText;

    private RadioGroup statusGroup;
    private RadioButton hotRadio;
    private RadioButton mediumRadio;
    private RadioButton coldRadio;

    private Button saveButton;
    private ProgressDialog progressDialog;

    private JsonDropdownAdapter sumberAdapter;
    private JsonDropdownAdapter lokasiAdapter;
    private JsonDropdownAdapter domisiliAdapter;
    /**
     * Backing lists handed to the adapters in initViews; because each adapter is built over these
     * exact instances, handlers must clear and refill them in place and then call
     * notifyDataSetChanged for the spinners to change.
     */
    private List<JSONObject> sumberList = new ArrayList<JSONObject>();
    private List<JSONObject> lokasiList = new ArrayList<JSONObject>();
    private List<JSONObject> domisiliList = new ArrayList<JSONObject>();
    /**
     * SumberID of the source last chosen in spinnerSumber, sent as the filter in
     * requestLokasiOptions; it stays null until a selection event has been handled.
     */
    private String sumberId;
    /** Set once the failed source-list request has been sent again, so it is repeated only once. */
    private boolean sumberRetried = false;
    /**
     * Set by loadSumberOptions from the last entry flagged Progres; when non-null, its source and
     * location ids choose the initial spinner positions in cases 1 and 2 of onFetchResult.
     */
    private SalesActivity activityInProgress = null;

    /**
     * Dates held as yyyy-MM-dd text; an empty string means none chosen yet, and the matching
     * picker then opens on today.
     */
    private String tglLahir = "";
    private String tglProspek = "";

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected String getLogTag() {
        return "RegisterProspect";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prospek_register;
    }

    /**
     * Routes clicks by view id; initViews registers this activity as click listener on the
     * prospect date label and the save button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_save:
                validateAndSubmit();
                break;

            case R.id.txvw_tglLahir:
                showTglLahirPicker(v);

                break;

            case R.id.txvw_tglProspek:
                showTglProspekPicker(v);
                break;
        }
    }

    /**
     * Opens a date picker seeded with the stored birth date and writes the chosen day back to
     * tglLahir as yyyy-MM-dd text.
     */
    private void showTglLahirPicker(View view) {
        final Calendar calendar = Calendar.getInstance();

        if (!tglLahir.isEmpty()) {
            DateFormat tFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A parse failure is only logged, leaving the calendar at the current time, so the
                // picker opens on today.
                calendar.setTime(tFormat.parse(tglLahir));
            } catch (ParseException e) {
                Log.e("ProdspekDetil", e.toString());
            }
        }

        DatePickerDialog tanggal = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {
                    Calendar calc = Calendar.getInstance();
                    // The picker's month is zero-based like Calendar's, so it is passed straight
                    // through; month index 2 formats as 03.
                    calc.set(year, month, dayOfMonth);
                    Date date = calc.getTime();

                    DateFormat tFormat = new SimpleDateFormat("yyyy-MM-dd");
                    tglLahir = tFormat.format(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        tanggal.show();
    }

    /**
     * Reads SumberID from the chosen JSON row and requests that source's locations; a row without
     * the key throws, the error is printed and no location request is sent.
     */
    private void onSumberSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject j = (JSONObject) parent.getItemAtPosition(position);
            sumberId = j.getString("SumberID");
            requestLokasiOptions();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same picker flow as showTglLahirPicker, but the result is also shown in tglProspekText,
     * which is what validation and submission read.
     */
    private void showTglProspekPicker(View view) {
        final Calendar calendar = Calendar.getInstance();

        if (!tglProspek.isEmpty()) {
            DateFormat tFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(tFormat.parse(tglProspek));
            } catch (ParseException e) {
                Log.e("ProdspekDetil", e.toString());
            }
        }

        DatePickerDialog tanggal = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calc = Calendar.getInstance();
                calc.set(year, month, dayOfMonth);
                Date date = new Date(calc.getTimeInMillis());

                DateFormat tFormat = new SimpleDateFormat("yyyy-MM-dd");
                tglProspek = tFormat.format(date);
                // Updating the label matters because submitProspek takes the date from this text,
                // not from the tglProspek field.
                tglProspekText.setText(tglProspek);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        tanggal.show();
    }


    /**
     * Views are looked up first, adapters are attached before any load starts so that responses
     * can notify them, and the loads run last.
     */
    private void initViews() {
        projectText = findViewById(R.id.txvw_project);

        tglProspekText = findViewById(R.id.txvw_tglProspek);

        spinnerSumber = findViewById(R.id.spnr_sumber);
        spinnerLokasi = findViewById(R.id.spnr_lokasi);
        spinnerDomisili = findViewById(R.id.spnr_domisili);

        namaField = findViewById(R.id.edtx_nama);
        alamatField = findViewById(R.id.edtx_alamat);
        emailField = findViewById(R.id.edtx_email);
        noHpField = findViewById(R.id.edtx_noHp1);
        ketField = findViewById(R.id.edtx_ket);
        produkField = findViewById(R.id.edtx_produkYg);
        kendalaField = findViewById(R.id.edtx_kendala);

        statusGroup = findViewById(R.id.rdgrp_status);
        hotRadio = findViewById(R.id.rdbtn_hot);
        mediumRadio = findViewById(R.id.rdbtn_medium);
        coldRadio = findViewById(R.id.rdbtn_cold);

        saveButton = findViewById(R.id.btn_save);


        //Set Listener
        tglProspekText.setOnClickListener(this);
        // Selecting a source, including the selection set programmatically in onFetchResult, leads
        // to a new location request through onSumberSelected.
        spinnerSumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSumberSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        saveButton.setOnClickListener(this);

        //Inisialize Spinner
        sumberAdapter = new JsonDropdownAdapter(
                getApplicationContext(),
                android.R.layout.simple_spinner_item,
                sumberList
        );

        lokasiAdapter = new JsonDropdownAdapter(
                getApplicationContext(),
                android.R.layout.simple_spinner_item,
                lokasiList
        );

        domisiliAdapter = new JsonDropdownAdapter(
                getApplicationContext(),
                android.R.layout.simple_spinner_item,
                domisiliList
        );
        spinnerSumber.setAdapter(sumberAdapter);
        spinnerLokasi.setAdapter(lokasiAdapter);
        spinnerDomisili.setAdapter(domisiliAdapter);

        //Inisialize Date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is shown by default, so the date check in validateAndSubmit passes even if
        // the picker is never used; tglProspek itself stays empty.
        Date today = new Date(System.currentTimeMillis());

        String todayText = simpleDateFormat.format(today);

        tglProspekText.setText(todayText);

        //Call to FetchDAta
        loadSumberOptions();
        // The two loads run concurrently, each with its own blocking dialog.
        loadDomisiliOptions();
    }

    /**
     * Shows a blocking dialog and fetches the sales activities, keeping the last entry whose Progres flag
     * is true as activityInProgress. After any completed response, successful or not, it requests the
     * source list; after a connection failure the source list is not requested.
     */
    private void loadSumberOptions() {
        // A local dialog that shadows the progressDialog field, so each load dismisses only the
        // dialog it showed.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.fetchSalesActivities(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object obj = parseJson(response.body().string());
                            if (obj instanceof JSONObject) {
                                JSONObject o = (JSONObject) obj;
                                // An object reply is only read for its Value key; a missing key
                                // throws JSONException, which is logged below.
                                o.getString("Value");
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) obj;
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Each flagged entry overwrites the previous one, so the
                                        // last wins; a missing Progres key throws and stops the
                                        // loop, keeping any earlier match.
                                        if (jsonObject.getBoolean("Progres")) {
                                            activityInProgress = SalesActivity.fromJson(jsonObject);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException | IOException ex) {
                            Log.e(getLogTag(), ex.toString(), ex);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();

                //Call request to search spinner position
                requestSumberList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the domiciles and fills domisiliList directly from the reply array; an object reply is
     * treated as a message and empties the list.
     */
    private void loadDomisiliOptions() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.fetchDomiciles(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object obj = parseJson(response.body().string());
                            if (obj instanceof JSONObject) {
                                JSONObject o = (JSONObject) obj;
                                String message = o.getString("Value");
                                // A Value of 0 is replaced by a readable no-data text before being
                                // shown.
                                if (message.equals("0")) {
                                    message = "Tidak ada data domisli";
                                }
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                domisiliList.clear();
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) obj;

                                // Clearing before adding keeps repeated loads from duplicating
                                // rows.
                                domisiliList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    domisiliList.add(jsonObject);
                                }

                                domisiliAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException | IOException ex) {
                            Log.e(getLogTag(), ex.toString(), ex);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds the field dialog without showing it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    private void loadProjectName() {
        projectText.setText(UserSession.getInstance().getCurrentUser().getProjectName());
    }

    /**
     * Sends the current user's email in the source-list request tagged 1, whose reply fills
     * spinnerSumber.
     */
    private void requestSumberList() {
        Bundle params = new Bundle();
        params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

        fetchData(1, com.dalbeto.esalesmustika.app.ApiClient.getInstance().getListSumberSA(params), true);
    }

    /**
     * Gathers the form into request parameters and sends them tagged 3. Alamat, Agama, NoTelp2,
     * NoTelp3 and TglLahir are always sent as empty strings.
     */
    private void submitProspek() {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            params.putString("Nama", namaField.getText().toString().trim());
            params.putString("EmailP", emailField.getText().toString().trim());
            params.putString("Alamat", "");
            params.putString("Agama", "");
            params.putString("NoTelp", noHpField.getText().toString().trim());
            params.putString("NoTelp2", "");
            params.putString("NoTelp3", "");
            params.putString("TglLahir", "");
            // Both ids come from the selected JSON rows; if a spinner has no selection the item is
            // null, the call throws, the catch logs it and no request is sent.
            params.putString("DomisiliID", ((JSONObject) spinnerDomisili.getSelectedItem()).getString("DomisiliID"));
            params.putString("LokasiID", ((JSONObject) spinnerLokasi.getItemAtPosition(spinnerLokasi.getSelectedItemPosition())).getString("LokasiID"));

            // Status maps cold to 1, medium to 2 and hot to 3; validateAndSubmit only calls this
            // with one of them checked, so Status is always present on that path.
            if (coldRadio.isChecked()) {
                params.putString("Status", "1");
            } else if (mediumRadio.isChecked()) {
                params.putString("Status", "2");
            } else if (hotRadio.isChecked()) {
                params.putString("Status", "3");
            }

            // The label already holds yyyy-MM-dd text, either today's date from initViews or a
            // picked date.
            params.putString("TglProspek", tglProspekText.getText().toString().trim());
            params.putString("Ket", ketField.getText().toString().trim());
            params.putString("Produk", produkField.getText().toString().trim());
            params.putString("Kendala", kendalaField.getText().toString().trim());

            fetchData(3, com.dalbeto.esalesmustika.app.ApiClient.getInstance().saveProspek(params), true);

        } catch (Exception ex) {
            Log.e(getLogTag(), ex.toString());
        }
    }

    /**
     * Sends the user's email with the current sumberId in a location request tagged 2; any
     * exception while building it is printed and nothing is sent.
     */
    private void requestLokasiOptions() {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            params.putString("SumberID", sumberId);

            fetchData(2, com.dalbeto.esalesmustika.app.ApiClient.getInstance().getListLokasiSA(params), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks, in order, a non-empty name, a non-empty date label and a chosen status; the first
     * failing check shows its message and stops. The name is checked untrimmed, so a name of only
     * spaces passes and is sent trimmed to an empty string.
     */
    private void validateAndSubmit() {
        if (namaField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Nama Harus Diisi!", Toast.LENGTH_SHORT).show();
            namaField.requestFocus();
        } else if (tglProspekText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Tanggal Proskek Harus Diisi!", Toast.LENGTH_SHORT).show();
            namaField.requestFocus();
        } else if (hotRadio.isChecked() || mediumRadio.isChecked() || coldRadio.isChecked()) {
            submitProspek();
        } else {
            Toast.makeText(this, "Pilih Status Prospek!", Toast.LENGTH_SHORT).show();
            statusGroup.requestFocus();
        }
    }

    /**
     * With no focused view, getCurrentFocus returns null; the resulting exception is caught and
     * printed, so closing still proceeds.
     */
    private void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles every request tagged through fetchData. A reply is used only when the code is 0 and
     * the message is exactly 200 OK, and a null from parseJson ends handling silently.
     */
    @Override
    protected void onFetchResult(int requestId, ApiResult result, String responseMessage) {
        switch (requestId) {

            case 1:
                if (result.getCode() == 0) {
                    if (responseMessage.equals("200 OK")) {
                        try {
                            Object obj = parseJson(result.getData());
                            if (obj == null) return;

                            if (obj instanceof JSONObject) {
                                JSONObject o = (JSONObject) obj;
                                String message = o.getString("Value");
                                if (message == null) {
                                    message = "Request Failed";
                                }

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) obj;

                                // Rebuilt from scratch so entries from an earlier reply are not
                                // kept.
                                sumberList.clear();
                                int selection = -1;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    sumberList.add(jsonObject);

                                    if (activityInProgress != null) {
                                        // getString throws on a row without SumberID, which ends
                                        // the loop with only the rows read so far in the list.
                                        if (jsonObject.getString("SumberID").equals(activityInProgress.getSource())) {
                                            selection = i;
                                        }
                                    }
                                }

                                // When several rows match, the last index wins; the selection is
                                // set before notifying the adapter.
                                if (selection != -1) {
                                    spinnerSumber.setSelection(selection);
                                }

                                sumberAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException ex) {
                            Log.e(getLogTag(), ex.toString(), ex);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Connection Failed [" + responseMessage + "]",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            (result.toString().isEmpty()) ? "Result null" : result.toString(),
                            Toast.LENGTH_SHORT
                    ).show();
                    // A non-zero result code repeats the source-list request once, after showing
                    // the result text.
                    if (!sumberRetried) {
                        sumberRetried = true;
                        requestSumberList();
                    }
                }
                break;
            case 2:
                if (result.getCode() == 0) {
                    if (responseMessage.equals("200 OK")) {
                        try {
                            Object obj = parseJson(result.getData());
                            if (obj == null) return;

                            //Message is object, error
                            if (obj instanceof JSONObject) {
                                //Clear previous data
                                lokasiList.clear();
                                // An object reply means no locations, so the list is emptied and
                                // the previous source's locations no longer show.
                                lokasiAdapter.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Json is object", Toast.LENGTH_SHORT).show();
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) obj;
                                //Clear previous data
                                lokasiList.clear();
                                int selection = -1;

                                //Iterate through Lokasi List to add item to Spinner
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    lokasiList.add(jsonObject);

                                    if (activityInProgress != null) {
                                        // Preselects the row whose LokasiID equals activityInProgress's
                                        // location, with the last match winning.
                                        if (jsonObject.getString("LokasiID").equals(activityInProgress.getLocation())) {
                                            selection = i;
                                        }
                                    }
                                }

                                if (selection != -1) {
                                    spinnerLokasi.setSelection(selection);
                                }

                                lokasiAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException ex) {
                            Log.e(getLogTag(), ex.toString());
                            // Errors while loading locations close the screen, unlike source-list
                            // errors, which only show a message.
                            finish();
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Connection Failed [" + responseMessage + "]",
                                Toast.LENGTH_SHORT
                        ).show();
                        finish();
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            (result.toString().isEmpty()) ? "Result null" : result.toString(),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case 3:
                if (result.getCode() == 0) {
                    if (responseMessage.equals("200 OK")) {
                        try {
                            Object obj = parseJson(result.getData());
                            if (obj == null) return;

                            // The save reply is an object whose Value is 1 on success; any other
                            // non-empty Value is shown to the user as the message.
                            if (obj instanceof JSONObject) {
                                JSONObject o = (JSONObject) obj;
                                String message = o.getString("Value");
                                // org.json getString throws rather than returning null for a
                                // missing key, so in practice this branch handles an empty Value.
                                if (message == null || message.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), result.getData(), Toast.LENGTH_SHORT).show();
                                    Log.e(getLogTag(), result.getData());
                                } else {
                                    if (o.getString("Value").equals("1")) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Data Berhasil Disimpan!",
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        //Hide keyboard
                                        hideKeyboard();
                                        //Set Finish activity Result
                                        setResult(RESULT_OK);
                                        //Finish current activity
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), o.getString("Value"), Toast.LENGTH_SHORT).show();
                                        Log.e(getLogTag(), result.getData());
                                    }
                                }
                            } else if (obj instanceof JSONArray) {
                                Toast.makeText(getApplicationContext(), "Json is Array", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            Log.e(getLogTag(), ex.toString());
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Connection Failed [" + responseMessage + "]",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            (result.toString().isEmpty()) ? "Result null" : result.toString(),
                            Toast.LENGTH_SHORT
                    ).show();
                    //Request Lokasi Options
                    requestLokasiOptions();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, whose findViewById calls depend on it.
        setContentView(getLayoutId());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initProgressDialog();
        initViews();
        // Runs after initViews because projectText is only looked up there.
        loadProjectName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before closing; the item still falls through to the
                // superclass, whose return value is passed back.
                hideKeyboard();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
