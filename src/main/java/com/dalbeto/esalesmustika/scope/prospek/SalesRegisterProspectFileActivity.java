/*
 * Builds a prospect registration form in code, fills its source and location pickers from the API,
 * and submits the entered values. init creates every field, attaches a source-selection listener,
 * adds the fields to the layout and then calls loadDropdownData. Each request is passed to
 * fetchData with an id: 2 for sources, 3 for locations and 1 for the save. onFetchResult
 * dispatches on that id. The source and location responses become picker data lists ordered name,
 * ID, note, so row index 1 always holds IDs. The selection listener and submitForm both depend on
 * that order.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.view.DatePickerFieldView;
import com.dalbeto.esalesmustika.app.engine.view.ListPickerFieldView;
import com.dalbeto.esalesmustika.app.engine.view.TextInputFieldView;
import com.dalbeto.esalesmustika.app.engine.view.TextInputSingleSelectView;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the submit button starts a request directly. Source and location loading are chained
 * through onFetchResult and the source listener.
 */
public class SalesRegisterProspectFileActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout formLayout;
    private Button hiddenButton;
    private Button submitButton;
    private TextInputFieldView projectInput;
    private TextInputFieldView nameInput;
    private TextInputFieldView addressInput;
    private DatePickerFieldView birthDateInput;
    private ListPickerFieldView religionSpinner;
    private TextInputFieldView emailInput;
    private TextInputFieldView phoneInput;
    private TextInputFieldView phone2Input;
    private TextInputFieldView phone3Input;
    private TextInputSingleSelectView statusInput;
    private DatePickerFieldView prospectDateInput;
    private TextInputFieldView noteInput;
    private TextInputFieldView productInput;
    private TextInputFieldView obstacleInput;
    /**
     * Holds source rows filled by the id 2 response. Its ID row supplies the SumberID sent when
     * locations are requested.
     */
    private ListPickerFieldView sourceSpinner;
    /**
     * Holds location rows for the currently selected source. Its ID row supplies the LokasiID sent
     * on submit.
     */
    private ListPickerFieldView locationSpinner;

    @Override
    protected String getLogTag() {
        return "SalesRegistrasiProspectFileActivity";
    }//getLogTag

    @Override
    protected int getLayoutId() {
        // The layout must contain the toolbar, the form container and both buttons looked up in
        // init, or those lookups fail.
        return R.layout.lp_form_blank;
    }//getLayoutId

    @Override
    protected void init(Bundle savedInstanceState) {
        // The content view has to be set before any findViewById call below, otherwise every
        // lookup returns null.
        setContentView(getLayoutId());
        // Any failure while building the form is only logged, so the activity stays open with
        // whatever was built up to that point.
        try {
            //initialize
            toolbar = findViewById(R.id._0_tlbr_01);
            setSupportActionBar(toolbar);
            setTitle("Registrasi Prospek");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            formLayout = findViewById(R.id._1_lily_11);
            hiddenButton = findViewById(R.id._1_bttn_01);
            submitButton = findViewById(R.id._1_bttn_02);
            // Makes the container itself able to take focus in touch mode, so focus can rest there
            // instead of on an input field.
            formLayout.setFocusable(false);
            formLayout.setFocusableInTouchMode(true);

            // One formatter is shared by both date pickers. Because it uses the default locale,
            // the month abbreviation follows the device language.
            SimpleDateFormat pickerFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
            projectInput = new TextInputFieldView(this, R.id._0_edcu_02);
            nameInput = new TextInputFieldView(this, R.id._0_edcu_03);
            addressInput = new TextInputFieldView(this, R.id._0_edcu_04);
            birthDateInput = new DatePickerFieldView(this, R.id._0_edcu_05, pickerFormat);
            // Religion choices are a fixed list of seven values. The selected value is sent as
            // text on submit.
            religionSpinner = new ListPickerFieldView(this, R.id._0_edcu_06, new String[] { "ISLAM", "KRISTEN", "KATOLIK", "BUDHA", "HINDU", "KONGHUCU", "LAINNYA" });
            emailInput = new TextInputFieldView(this, R.id._0_edcu_07);
            phoneInput = new TextInputFieldView(this, R.id._0_edcu_08);
            phone2Input = new TextInputFieldView(this, R.id._0_edcu_09);
            phone3Input = new TextInputFieldView(this, R.id._0_edcu_10);
            // At submit the selected position is sent as 3 minus it, so position 0 gives "3" and
            // position 2 gives "1".
            statusInput = new TextInputSingleSelectView(this, R.id._0_edcu_11, new String[] { "HIGH", "MEDIUM", "LOW" });
            prospectDateInput = new DatePickerFieldView(this, R.id._0_edcu_12, pickerFormat);
            noteInput = new TextInputFieldView(this, R.id._0_edcu_13);
            productInput = new TextInputFieldView(this, R.id._0_edcu_14);
            obstacleInput = new TextInputFieldView(this, R.id._0_edcu_15);
            // Starts empty. Options arrive only from the id 2 response in onFetchResult.
            sourceSpinner = new ListPickerFieldView(this, R.id._0_edcu_16, new String[] { });
            // Starts empty. It is filled by the id 3 response after a source is picked.
            locationSpinner = new ListPickerFieldView(this, R.id._0_edcu_17, new String[] { });

            projectInput.setHint("Project");
            nameInput.setHint("Nama");
            addressInput.setHint("Alamat");
            birthDateInput.setHint("Tgl. Lahir");
            religionSpinner.setHint("Agama");
            emailInput.setHint("Email");
            phoneInput.setHint("NO. HP/No Telepon");
            phone2Input.setHint("NO. HP/No Telepon");
            phone3Input.setHint("NO. HP/No Telepon");
            statusInput.setHint("Status");
            prospectDateInput.setHint("Tgl. Prospek");
            noteInput.setHint("Keterangan");
            productInput.setHint("Produk Yang Diinginkan");
            obstacleInput.setHint("Kendala");
            sourceSpinner.setHint("Sumber");
            locationSpinner.setHint("Lokasi");

            //initialize event
            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    // The location picker is reset before a new list is requested for the chosen
                    // source.
                    locationSpinner.reset();
                    try {
                        // Row 1 is the ID row, because onFetchResult stores name, ID, note in that
                        // order. The selected index therefore points at the matching SumberID. If
                        // sources have not loaded yet, the exception is caught and logged, and no
                        // request is made.
                        String[] array = sourceSpinner.getDataRows().get(1);
                        String value = array[index];
                        loadLocations(value);
                    } catch (Exception|Error ex) {
                        Log.e(getLogTag(), Log.getStackTraceString(ex));
                    }//end try
                }//end onItemSelected

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }//end onNothingSelected
            });

            //add to layout
            projectInput.setEnabled(false);
            // The order of addView calls sets the on-screen order, with source and location placed
            // between the phone fields and status.
            formLayout.addView(projectInput);
            formLayout.addView(nameInput);
            formLayout.addView(addressInput);
            formLayout.addView(birthDateInput);
            formLayout.addView(religionSpinner);
            formLayout.addView(emailInput);
            formLayout.addView(phoneInput);
            formLayout.addView(phone2Input);
            formLayout.addView(phone3Input);
            formLayout.addView(sourceSpinner);
            formLayout.addView(locationSpinner);
            formLayout.addView(statusInput);
            formLayout.addView(prospectDateInput);
            formLayout.addView(noteInput);
            formLayout.addView(productInput);
            formLayout.addView(obstacleInput);
            // Only the second button is used. The first is removed from the layout entirely with
            // GONE.
            hiddenButton.setVisibility(View.GONE);
            submitButton.setText("SUBMIT");
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitForm();
                }//end onCLick
            });

            // Sources are requested last, after the listener is attached and every view has been
            // added.
            loadDropdownData();
        } catch (Exception|Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }//end try
    }//end init

    /**
     * Sends the session user's email and the chosen source ID. The response comes back in
     * onFetchResult with id 3.
     */
    void loadLocations(String sourceID) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            bundle.putString("SumberID", sourceID);

            ApiClient api = ApiClient.getInstance();
            fetchData(3, api.getListLokasiSA(bundle), true);
        } catch (Exception|Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }//end try
    }//loadLocations

    /**
     * Requests the sources for the session user. The response comes back in onFetchResult with id
     * 2.
     */
    void loadDropdownData() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            ApiClient api = ApiClient.getInstance();
            fetchData(2, api.getListSumberSA(bundle), true);
        } catch (Exception|Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }//end try
    }//loadDropdownData

    /**
     * Reads every field into a Bundle keyed by the server parameter names and sends it with id 1.
     * There is no client-side check, so empty fields are sent as they stand.
     */
    void submitForm() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            bundle.putString("Project", projectInput.getValue().toString());
            bundle.putString("Nama", nameInput.getValue().toString());
            bundle.putString("Alamat", addressInput.getValue().toString());
            bundle.putString("TglLahir", birthDateInput.getValue().toString());
            bundle.putString("Agama", religionSpinner.getValue().toString());
            bundle.putString("EmailP", emailInput.getValue().toString());
            bundle.putString("NoTelp", phoneInput.getValue().toString());
            bundle.putString("NoTelp2", phone2Input.getValue().toString());
            bundle.putString("NoTelp3", phone3Input.getValue().toString());
            // Converts the picker position into the status code expected by the server, as traced
            // at the picker's creation.
            bundle.putString("Status", String.valueOf(3 - statusInput.getPosition()));
            bundle.putString("TglProspek", prospectDateInput.getValue().toString());
            bundle.putString("Ket", noteInput.getValue().toString());
            bundle.putString("Produk", productInput.getValue().toString());
            bundle.putString("Kendala", obstacleInput.getValue().toString());
            // Takes the ID row (1) at the selected location position. If this throws, the whole
            // submit is abandoned and only logged, because everything is in one try.
            bundle.putString("LokasiID", locationSpinner.getCell(1, locationSpinner.getPosition()));

            ApiClient api = ApiClient.getInstance();
            // The server's reply is handled in onFetchResult under id 1.
            fetchData(1, api.saveProspek(bundle), true);
        } catch (Exception|Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }//end try

    }//submitForm

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes the form.
        if (item.getItemId() == android.R.id.home) {
            // getCurrentFocus returns null when no view has focus, hence the guard before hiding
            // the keyboard.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }//end if
            finish();
        }//end if
        // Super is still called after finish, and its result is returned.
        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    @Override
    protected void onFetchResult(int id, ApiResult result, String message) {
        try {
            // A branch counts as success only when the id matches, the code is 0 and the message
            // is exactly "200 OK". Every other combination falls through to the final else.
            if (id == 2 && result.getCode() == 0 && message.equals("200 OK")) {
                //parse json
                Object jsonObject = parseJson(result.getData());
                // Sources must arrive as a JSON array. A null result or an object is ignored
                // silently.
                if (jsonObject == null)
                    return;
                if (jsonObject instanceof JSONObject)
                    return;
                if (!(jsonObject instanceof JSONArray))
                    return;

                JSONArray jsonArray = (JSONArray)jsonObject;
                // The arrays are created on the first element that parses, each sized to the full
                // array length so indices stay aligned with the JSON positions. For an empty array
                // all three stay null and are passed on as null rows.
                String[] arrayID = null;
                String[] arrayName = null;
                String[] arrayNote = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObjectSumber = jsonArray.getJSONObject(i);
                        JsonRecord record = new JsonRecord(jsonObjectSumber);
                        if (arrayID == null)
                            arrayID = new String[jsonArray.length()];
                        if (arrayName == null)
                            arrayName = new String[jsonArray.length()];
                        if (arrayNote == null)
                            arrayNote = new String[jsonArray.length()];

                        // If one element fails to parse, its slots stay null and the loop
                        // continues with the next element.
                        arrayID[i] = record.getString("SumberID");
                        arrayName[i] = record.getString("Nama");
                        arrayNote[i] = record.getString("Ket");
                    } catch (Exception|Error ex) {
                        Log.e(getLogTag(), Log.getStackTraceString(ex));
                    }
                }//end for

                // Rows must stay in the order name, ID, note. The selection listener reads index 1
                // as the ID row.
                ArrayList<String[]> list = new ArrayList<>();
                list.add(arrayName);
                list.add(arrayID);
                list.add(arrayNote);
                // Replaces the source options in the picker with the freshly parsed rows.
                sourceSpinner.setData(list);
            } else if (id == 3 && result.getCode() == 0 && message.equals("200 OK")) {
                //parse json
                Object jsonObject = parseJson(result.getData());
                if (jsonObject == null)
                    return;
                if (jsonObject instanceof JSONObject)
                    return;
                if (!(jsonObject instanceof JSONArray))
                    return;

                JSONArray jsonArray = (JSONArray)jsonObject;
                String[] arrayLokasiID = null;
                String[] arrayLokasiName = null;
                String[] arrayLokasiNote = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObjectLokasi = jsonArray.getJSONObject(i);
                        JsonRecord record = new JsonRecord(jsonObjectLokasi);
                        if (arrayLokasiID == null)
                            arrayLokasiID = new String[jsonArray.length()];
                        if (arrayLokasiName == null)
                            arrayLokasiName = new String[jsonArray.length()];
                        if (arrayLokasiNote == null)
                            arrayLokasiNote = new String[jsonArray.length()];

                        // Same per-element handling as for sources, but the ID key read here is
                        // LokasiID.
                        arrayLokasiID[i] = record.getString("LokasiID");
                        arrayLokasiName[i] = record.getString("Nama");
                        arrayLokasiNote[i] = record.getString("Ket");
                    } catch (Exception|Error ex) {
                        Log.e(getLogTag(), Log.getStackTraceString(ex));
                    }
                }//end for

                // Same row order as the sources. submitForm reads row 1 through getCell.
                ArrayList<String[]> listLokasi = new ArrayList<>();
                listLokasi.add(arrayLokasiName);
                listLokasi.add(arrayLokasiID);
                listLokasi.add(arrayLokasiNote);
                locationSpinner.setData(listLokasi);
            } else if (id == 1 && result.getCode() == 0 && message.equals("200 OK")) {
                // A save reply is shown only when it parses as a JSON object. An array or a null
                // result produces no feedback.
                Object jsonObject = parseJson(result.getData());
                if (jsonObject == null)
                    return;
                if (jsonObject instanceof JSONObject) {
                    View rootView = formLayout;
                    // The whole reply object is shown as raw JSON text in a short Snackbar on the
                    // form container.
                    Snackbar snackbar = Snackbar.make(rootView, "" + jsonObject.toString(), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }//end if
            } else {
                //failed request (any id) or unknown id: show the result message
                View rootView = formLayout;
                // Also reached when the code is 0 but the message differs from "200 OK". The
                // result message is wrapped in brackets, for example "[timeout]".
                String mssg = "[" + result.getMessage() + "]";
                Snackbar snackbar = Snackbar.make(rootView, mssg, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }//end if
        } catch (Exception|Error ex) {
            // Any parsing or view error while handling a response is logged and otherwise ignored.
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }//end try
    }//onFetchResult
}//end class
