/*
 * Shows one sales prospect, passed in as a JSON string under the "DATA" intent extra, in an
 * editable form that its owner can save and any user can delete. onCreate looks up the views,
 * starts loading the source and domicile lists, decides whether the save button is visible, then
 * copies the prospect's fields into the form. Domiciles arrive through a RestClient callback.
 * Sources, locations, update and delete go through fetchData, and their answers come back to
 * onFetchResult under request codes 1 to 4. Picking a source reloads the location list, and each
 * loaded list reselects the entry the prospect already had.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.prospek.adapter.JsonDropdownAdapter;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the prospect date view and the save button, and
 * onClick tells them apart by view id.
 */
public class ProspekDetilActivity extends BaseActivity implements View.OnClickListener {


    private TextView projectIdView, projectView, prospectDateView;
    private Spinner domicileSpinner, sourceSpinner, locationSpinner;
    private EditText nameField, emailField, phoneField, noteField, productField, obstacleField;
    /**
     * Status is stored as a code: hot is "3", medium is "2" and cold is "1", in both fillForm and
     * saveProspect.
     */
    private RadioButton hotRadio, mediumRadio, coldRadio;
    /**
     * Starts hidden in checkOwner and becomes visible only when the current user's id matches the
     * prospect's UserID.
     */
    private Button saveButton;

    /**
     * Built as non-cancelable in initLoadingDialog; loadDomiciles shows its own separate dialog
     * instead.
     */
    private ProgressDialog loadingDialog;

    /**
     * Each adapter is built over one of the lists below, so responses update those lists in place
     * and then call notifyDataSetChanged.
     */
    private ArrayAdapter sourceAdapter, locationAdapter, domicileAdapter;

    /**
     * Parsed from the "DATA" extra in fillForm, and null if that parse throws; readField
     * reads every prospect field from it.
     */
    private JsonRecord prospectData;

    /**
     * Filled only by clear-and-add on the existing objects; assigning a new list here would cut it
     * off from the adapter built on it.
     */
    private List<JSONObject> sources = new ArrayList<>();
    private List<JSONObject> locations = new ArrayList<>();
    private List<JSONObject> domiciles = new ArrayList<>();

    /**
     * Both hold dates as yyyy-MM-dd strings and stay null until fillForm or a date picker sets
     * them.
     */
    private String birthDate, prospectDate;


    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected String getLogTag() {
        return "ProspekDetil";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prospek_detil;
    }

    /**
     * Ids without a case fall through without any action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txvw_tglLahir:
                showBirthDatePicker(view);
                break;
            case R.id.txvw_tglProspek:
                showProspectDatePicker(view);
                break;
            case R.id.btn_save:
                saveProspect();
                break;
        }
    }

    /**
     * Setup runs in a fixed order: the views first, then the dialog, then the form values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prospek_detil);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews runs before fillForm because fillForm writes into the views it looks up; it
        // also starts the list requests.
        initViews();
        initLoadingDialog();
        // The domicile, source and location handlers read prospectData to preselect entries, so it
        // must be set before their responses are handled.
        fillForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the two handled items and leaves every other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_delete:
                // Deletion never runs directly from the menu, only from the confirm dialog's
                // Delete action.
                showDeleteConfirm();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // The save button is only shown to the user who owns the prospect
    private void checkOwner() {
        JSONObject obj = null;
        try {
            obj = new JSONObject(getIntent().getStringExtra("DATA"));
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
        }
        // The button is hidden first, so a failed parse, a missing UserID or a different user all
        // leave it hidden.
        saveButton.setVisibility(View.GONE);
        if (obj != null) {

            UserProfile user = UserSession.getInstance().getCurrentUser();
            try {
                // Exact, case-sensitive string comparison; a missing "UserID" key throws
                // JSONException, which is logged, and the button stays hidden.
                if (user.getUserId().equals(obj.getString("UserID"))) {
                    saveButton.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                Log.e(getLogTag(), e.toString(), e);
            }

        }
    }

    /**
     * Looks up every view, wires the listeners, attaches the adapters over the still-empty lists,
     * then starts the source and domicile requests and the owner check.
     */
    private void initViews() {
        projectIdView = findViewById(R.id.txvw_projectID);
        projectView = findViewById(R.id.txvw_project);
        prospectDateView = findViewById(R.id.txvw_tglProspek);

        domicileSpinner = findViewById(R.id.spnr_domisili);
        sourceSpinner = findViewById(R.id.spnr_sumber);
        locationSpinner = findViewById(R.id.spnr_lokasi);

        nameField = findViewById(R.id.edtx_nama);
        emailField = findViewById(R.id.edtx_email);
        phoneField = findViewById(R.id.edtx_noHp1);
        noteField = findViewById(R.id.edtx_ket);
        productField = findViewById(R.id.edtx_produkYg);
        obstacleField = findViewById(R.id.edtx_kendala);

        hotRadio = findViewById(R.id.rdbtn_hot);
        mediumRadio = findViewById(R.id.rdbtn_medium);
        coldRadio = findViewById(R.id.rdbtn_cold);

        saveButton = findViewById(R.id.btn_save);

        prospectDateView.setOnClickListener(this);
        // Every source selection starts a location fetch, including selections made in code by
        // selectSourceItem once the sources load.
        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                loadLocations(adapterView, view, i, l);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        saveButton.setOnClickListener(this);

        // The adapters get the application context and the shared lists; the spinners render
        // whatever those lists hold after each notifyDataSetChanged.
        sourceAdapter = new JsonDropdownAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, sources);
        locationAdapter = new JsonDropdownAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, locations);
        domicileAdapter = new JsonDropdownAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, domiciles);

        sourceSpinner.setAdapter(sourceAdapter);
        locationSpinner.setAdapter(locationAdapter);
        domicileSpinner.setAdapter(domicileAdapter);

        // Both requests start before fillForm has set prospectData, and their handlers read it
        // only when responses come back.
        loadSources();
        loadDomiciles();

        // checkOwner re-reads the "DATA" extra itself, so it does not depend on fillForm having
        // run.
        checkOwner();
    }

    /**
     * Fetches the domicile list through RestClient rather than fetchData, fills domiciles and
     * selects the prospect's DomisiliID if it appears.
     */
    private void loadDomiciles() {
        // A separate non-cancelable dialog that every path through both callbacks dismisses.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        com.dalbeto.esalesmustika.app.api2.ApiClient.fetchDomiciles(new com.dalbeto.esalesmustika.app.api2.ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = ProspekDetilActivity.this.parseJson(response.body().string());
                            // An object instead of an array carries a message in "Value", which is
                            // shown as a toast in place of a list.
                            if (json instanceof JSONObject) {
                                String msg = ((JSONObject) json).getString("Value");
                                // A "0" value is swapped for a fixed "no domicile data" text
                                // before it is shown.
                                if (msg.equals("0")) {
                                    msg = "Tidak ada data domisli";
                                }
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                domiciles.clear();

                            } else if (json instanceof JSONArray) {

                                JSONObject row;
                                JSONArray items = (JSONArray) json;

                                domiciles.clear();
                                // -1 means no match, and the spinner selection is left alone. With
                                // three rows where the prospect's DomisiliID equals the third
                                // row's id, this becomes 2; if several rows match, the last one
                                // wins.
                                int loadedDomicile = -1;
                                for (int i = 0; i < items.length(); i++) {
                                    row = items.getJSONObject(i);
                                    domiciles.add(row);
                                    // A row without "DomisiliID" makes getString throw; the catch
                                    // below logs it and skips the remaining rows and the adapter
                                    // refresh.
                                    if (row.getString("DomisiliID").equals(prospectData.getString("DomisiliID"))) {
                                        loadedDomicile = i;
                                    }
                                }

                                if (loadedDomicile != -1) {
                                    domicileSpinner.setSelection(loadedDomicile);
                                }

                                domicileAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                // Reached after every branch of this callback, including a missing body and a
                // caught parse error.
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
     * Creates the shared dialog once so it can be reused without rebuilding it.
     */
    private void initLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
    }

    /**
     * Parses the intent's prospect JSON into prospectData, turns its two server timestamps into
     * yyyy-MM-dd, and fills the text fields, status radios and prospect date view.
     */
    private void fillForm() {
        try {
            // If this throws, prospectData stays null and each later readField call catches
            // the resulting exception and returns "".
            prospectData = new JsonRecord().parse(getIntent().getStringExtra("DATA"));
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString());
        }

        String dateOrigin;
        String prospectDateOrigin = "";

        dateOrigin = readField(prospectData, "TglLahir");
        try {
            if (!dateOrigin.equals("")) {
                // The server sends dates as yyyy-MM-ddTHH:mm:ss; parsing and reformatting to
                // yyyy-MM-dd drops the time part.
                SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = fromFormat.parse(dateOrigin);
                long dateInMilisecond = date.getTime();

                SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                String birthDateOrigin = toFormat.format(dateInMilisecond);

                // birthDate is set only when parsing succeeds; on a ParseException it keeps its
                // previous value.
                birthDate = birthDateOrigin;

            }
        } catch (ParseException e) {
            Log.e(getLogTag(), e.toString());
        }

        try {
            // Same conversion for the prospect date; prospectDateOrigin stays "" when the value is
            // empty or cannot be parsed, which blanks the date view.
            if (!readField(prospectData, "TglProspect").isEmpty()) {
                SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = fromFormat.parse(readField(prospectData, "TglProspect"));
                long dateInMilisecond = date.getTime();

                SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                prospectDateOrigin = toFormat.format(dateInMilisecond);

                prospectDate = prospectDateOrigin;

            }
        } catch (ParseException e) {
            Log.e(getLogTag(), e.toString());
        }

        projectIdView.setText(readField(prospectData, "ProspectID"));
        projectView.setText(readField(prospectData, "NamaProject"));

        nameField.setText(readField(prospectData, "Nama"));
        emailField.setText(readField(prospectData, "Email"));
        phoneField.setText(readField(prospectData, "NoHP"));
        noteField.setText(readField(prospectData, "Ket"));

        // Only "3", "2" and "1" check a radio; any other status leaves all three unchecked.
        if (!readField(prospectData, "Status").isEmpty()) {
            switch (readField(prospectData, "Status")) {
                case "3":
                    hotRadio.setChecked(true);
                    break;
                case "2":
                    mediumRadio.setChecked(true);
                    break;
                case "1":
                    coldRadio.setChecked(true);
                    break;
            }
        }

        // The converted prospect date shown here is the text that saveProspect sends as
        // TglProspek.
        prospectDateView.setText(prospectDateOrigin);
        productField.setText(readField(prospectData, "Product"));
        obstacleField.setText(readField(prospectData, "Kendala"));

    }

    /**
     * Requests the source list for the current user's email under request code 1; onFetchResult
     * fills sources from the answer.
     */
    private void loadSources() {
        Bundle data = new Bundle();
        data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

        fetchData(1, ApiClient.getInstance().getListSumberSA(data), true);

    }

    /**
     * Sends the prospect's ProspectID and the user's email under request code 4; the result is
     * handled in onFetchResult.
     */
    private void deleteProspect() {

        try {
            Bundle data = new Bundle();
            data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            data.putString("ProspectID", readField(prospectData, "ProspectID"));

            fetchData(4, ApiClient.getInstance().deleteProspectSA(data), true);
        } catch (Exception e) {

        }

    }

    /**
     * Builds the update request from the form fields and the chosen spinner rows, and sends it
     * under request code 3 only when the prospect has a non-empty Closing value.
     */
    private void saveProspect() {


        Bundle data;
        try {
            data = new Bundle();
            data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            data.putString("ProspectID", readField(prospectData, "ProspectID"));
            data.putString("Nama", nameField.getText().toString());
            data.putString("EmailP", emailField.getText().toString());
            data.putString("NoTelp", phoneField.getText().toString());
            // Address, religion, the extra phone numbers and TglLahir are always sent as empty
            // strings.
            data.putString("Alamat", "");
            data.putString("Agama", "");
            // A second put with the same key replaces the first, so the trimmed phone number is
            // the one that gets sent.
            data.putString("NoTelp", phoneField.getText().toString().trim());
            data.putString("NoTelp2", "");
            data.putString("NoTelp3", "");
            data.putString("TglLahir", "");
            // On an empty spinner the selected item is null, getString then throws, and the outer
            // catch only logs it, so no request is sent.
            data.putString("DomisiliID", ((JSONObject) domicileSpinner.getSelectedItem()).getString("DomisiliID"));
            data.putString("LokasiID", ((JSONObject) locationSpinner.getItemAtPosition(locationSpinner.getSelectedItemPosition())).getString("LokasiID"));
            data.putString("Ket", noteField.getText().toString());

            // When no radio is checked, the bundle gets no "Status" key at all.
            if (hotRadio.isChecked()) {
                data.putString("Status", "3");
            } else if (mediumRadio.isChecked()) {
                data.putString("Status", "2");
            } else if (coldRadio.isChecked()) {
                data.putString("Status", "1");
            }

            // Whatever text the date view shows, yyyy-MM-dd or empty, is sent as TglProspek.
            data.putString("TglProspek", prospectDateView.getText().toString());
            data.putString("Produk", productField.getText().toString());
            data.putString("Kendala", obstacleField.getText().toString());
            // This trimmed note replaces the untrimmed "Ket" put earlier.
            data.putString("Ket", noteField.getText().toString().trim());
            data.putString("DomisiliID", ((JSONObject) domicileSpinner.getSelectedItem()).getString("DomisiliID"));

            // Closing is copied from the loaded prospect, not from the form; without it the save
            // stops at a toast.
            String closing = prospectData.getString("Closing");

            if (closing != null && !closing.isEmpty()) {
                data.putString("Closing", closing);
                fetchData(3, ApiClient.getInstance().updateProspectSA(data), true);
            } else {
                Toast.makeText(this, "data closing tidak ada", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(getLogTag(), e.toString());
        }

    }

    /**
     * Fetches the locations for the source at that position, using that row's "SumberID" and the
     * user's email, under request code 2.
     */
    private void loadLocations(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle data;

        try {

            data = new Bundle();
            // The spinner's items are the JSONObject rows in sources; a row without "SumberID"
            // throws, which is printed, and no fetch happens.
            JSONObject obj = (JSONObject) adapterView.getItemAtPosition(position);
            data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            data.putString("SumberID", obj.getString("SumberID"));

            fetchData(2, ApiClient.getInstance().getListLokasiSA(data), true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation before deleting: only the listener attached with the "Delete" label
     * calls deleteProspect, and the "Cancel" label gets a null listener.
     */
    private void showDeleteConfirm() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Delete Data?");
        builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_24dp, null));
        builder.setMessage("Data akan dihapus secara permanen!");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteProspect();
            }
        });

        builder.show();
    }

    /**
     * Selects the row whose "SumberID" equals sourceID. The loop visits every row, so if several
     * match, the last one stays selected.
     */
    private void selectSourceItem(Spinner spinner, String sourceID) {
        for (int i = 0; i < sources.size(); i++) {
            try {
                // get returns the raw value, so equals matches only when it is a String equal to
                // sourceID; a row missing the key throws, and the loop carries on with the next
                // row.
                if (sources.get(i).get("SumberID").equals(sourceID)) {
                    spinner.setSelection(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same scan over locations by "LokasiID".
     */
    private void selectLocationItem(Spinner spinner, String locationID) {
        for (int i = 0; i < locations.size(); i++) {
            try {
                if (locations.get(i).get("LokasiID").equals(locationID)) {
                    spinner.setSelection(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" only when getString throws, including when record is null; any value getString
     * returns, null included, is passed through as is.
     */
    public String readField(JsonRecord record, String key) {
        String data = "";
        try {
            data = record.getString(key);
        } catch (Error | Exception e) {
            Log.e(getLogTag(), e.toString());
        }

        return data;
    }

    /**
     * Handles fetchData answers by the codes used in this class: 1 is sources, 2 is locations, 3
     * is update and 4 is delete.
     */
    @Override
    protected void onFetchResult(int requestCode, ApiResult result, String status) {
        Object data;
        switch (requestCode) {
            case 1:


                // A result counts only when its code is 0 and the status text is exactly "200 OK".
                if (result.getCode() == 0) {
                    if (status.equals("200 OK")) {


                        try {
                            data = parseJson(result.getData());
                            if (data != null) {
                                // An object answer for sources only raises a toast, and the
                                // existing list is left as it was.
                                if (data instanceof JSONObject) {
                                    Toast.makeText(getApplicationContext(), "Json is object", Toast.LENGTH_SHORT).show();
                                } else if (data instanceof JSONArray) {
                                    JSONArray items = (JSONArray) data;
                                    JSONObject row;

                                    sources.clear();
                                    for (int i = 0; i < items.length(); i++) {
                                        row = items.getJSONObject(i);
                                        sources.add(row);
                                    }

                                    sourceAdapter.notifyDataSetChanged();
                                    // Reselection runs after notifyDataSetChanged so the spinner
                                    // already holds the new rows at those positions.
                                    selectSourceItem(sourceSpinner, readField(prospectData, "SumberID"));

                                }

                            }

                        } catch (JSONException e) {
                            // For list requests, a parse error, a bad status or a non-zero code
                            // all close the screen, because the form cannot work without these
                            // lists.
                            Log.e(getLogTag(), e.toString());
                            finish();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Connection Failed [" + status + "]", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // A non-zero code shows the result's text, or "Result null" when that text is
                    // empty.
                    if (result.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Result null", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
                break;


            case 2:


                if (result.getCode() == 0) {
                    if (status.equals("200 OK")) {


                        try {
                            data = parseJson(result.getData());
                            if (data != null) {
                                // An object answer for locations means there are none, so the list
                                // is emptied and the spinner refreshed.
                                if (data instanceof JSONObject) {
                                    locations.clear();
                                    locationAdapter.notifyDataSetChanged();
                                } else if (data instanceof JSONArray) {
                                    JSONArray items = (JSONArray) data;
                                    JSONObject row;
                                    locations.clear();
                                    for (int i = 0; i < items.length(); i++) {
                                        row = items.getJSONObject(i);
                                        locations.add(row);
                                    }

                                    locationAdapter.notifyDataSetChanged();
                                    // After every reload the location matching the prospect's
                                    // LokasiID is selected again, even when a different source is
                                    // now chosen.
                                    selectLocationItem(locationSpinner, readField(prospectData, "LokasiID"));

                                }

                            }

                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.toString());
                            finish();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Connection Failed [" + status + "]", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    if (result.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Result null", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
                break;
            case 3:


                // Save outcome: a "Value" of "1" means success, any other non-empty Value is shown
                // as the message, and an empty Value shows the raw response.
                if (result.getCode() == 0) {

                    if (status.equals("200 OK")) {
                        try {
                            data = parseJson(result.getData());
                            if (data != null) {
                                JSONObject obj;
                                if (data instanceof JSONObject) {
                                    obj = (JSONObject) data;
                                    if (obj.getString("Value") != null && !obj.getString("Value").isEmpty()) {
                                        if (obj.getString("Value").equals("1")) {
                                            Toast.makeText(getApplicationContext(), "Data Berhasil Disimpan!", Toast.LENGTH_SHORT).show();
                                            // RESULT_OK tells the caller the prospect changed
                                            // before the screen closes.
                                            setResult(RESULT_OK);
                                            ProspekDetilActivity.this.finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), obj.getString("Value"), Toast.LENGTH_SHORT).show();
                                            Log.e(getLogTag(), result.getData());
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), result.getData(), Toast.LENGTH_SHORT).show();
                                        Log.e(getLogTag(), result.getData());
                                    }

                                } else if (data instanceof JSONArray) {
                                    Toast.makeText(getApplicationContext(), "Json is Array", Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.toString());
                        }
                    } else {
                        // Unlike codes 1 and 2, failures for save and delete keep the screen open
                        // so the user can try again.
                        Toast.makeText(getApplicationContext(), "Connection Failed [" + status + "]", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (result.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Result null", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Delete uses the same "Value" rules as save, including the same success toast text.
            case 4:


                if (result.getCode() == 0) {

                    if (status.equals("200 OK")) {
                        try {
                            data = parseJson(result.getData());
                            if (data != null) {
                                JSONObject obj;
                                if (data instanceof JSONObject) {
                                    obj = (JSONObject) data;
                                    if (obj.getString("Value") != null && !obj.getString("Value").isEmpty()) {
                                        if (obj.getString("Value").equals("1")) {
                                            Toast.makeText(getApplicationContext(), "Data Berhasil Disimpan!", Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            ProspekDetilActivity.this.finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), obj.getString("Value"), Toast.LENGTH_SHORT).show();
                                            Log.e(getLogTag(), result.getData());
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), result.getData(), Toast.LENGTH_SHORT).show();
                                        Log.e(getLogTag(), result.getData());
                                    }

                                } else if (data instanceof JSONArray) {
                                    Toast.makeText(getApplicationContext(), "Json is Array", Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.toString());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Connection Failed [" + status + "]", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (result.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Result null", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Opens a date dialog that starts on birthDate when it is set, or on today otherwise, and
     * stores the chosen date in birthDate.
     */
    private void showBirthDatePicker(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!birthDate.isEmpty()) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(format.parse(birthDate));
            } catch (ParseException e) {
                Log.e("ProdspekDetil", e.toString());
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                // The picker's month and Calendar.set both count from 0, so no adjustment is
                // needed: picking the fifth month delivers 4, and the formatter prints "05".
                cal.set(year, month, day);
                Date date = cal.getTime();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Only the field changes; no view shows the birth date, and saveProspect does not
                // read it.
                birthDate = format.format(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Same flow for the prospect date, but it also checks for null and writes the chosen date into
     * the date view.
     */
    private void showProspectDatePicker(View view) {
        final Calendar calendar = Calendar.getInstance();
        // A null or empty prospectDate opens the dialog on today's date.
        if (prospectDate != null && !prospectDate.isEmpty()) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(format.parse(prospectDate));
            } catch (ParseException e) {
                Log.e("ProdspekDetil", e.toString());
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                Date date = new Date(cal.getTimeInMillis());
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                prospectDate = format.format(date);
                // Updating the view matters because saveProspect reads TglProspek from this view's
                // text, not from prospectDate.
                prospectDateView.setText(prospectDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
}
