/*
 * Shows an editable form for one sales prospect, fills it from the JSON string in the launching
 * intent's "DATA" extra, and sends the edited values back through ApiClient. init builds the
 * fields, fills them through bindProspectData and then requests the source list. Choosing a source
 * triggers a location request. onFetchResult routes each reply by request id (1 save, 2 sources, 3
 * locations), and the list replies go into the matching picker. The two date rows are plain
 * EditTexts that open a picker and hold text as yyyy-MM-dd, which is also what saveProspect sends.
 * The toolbar delete button asks for confirmation and then closes the screen.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesProspectFileActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageButton deleteButton;
    private LinearLayout formContainer;
    private Button hideButton, saveButton;
    /**
     * Each field view is bound to a layout id in init and added to formContainer in display order.
     */
    private TextInputFieldView projectIdField, projectField, nameField, addressField, phoneField, phoneField2, phoneField3, emailField, noteField, productField, obstacleField;
    private DatePickerFieldView birthDateField, prospectDateField;
    /**
     * sourceField and locationField start with no options and are filled from server replies as
     * three parallel rows: names, ids, descriptions.
     */
    private ListPickerFieldView religionField, sourceField, locationField;
    private TextInputSingleSelectView statusField;
    private List<JsonRecord> records = new ArrayList<>();
    private List<JsonRecord> filteredRecords = new ArrayList<>();

    /**
     * dateLayout and dateEdit hold the birth date, and dateLayoutAlt and dateEditAlt hold the
     * prospect date; each pair comes from its own inflated row_view_date_picker.
     */
    private LinearLayout dateLayout, dateLayoutAlt;
    private EditText dateEdit, dateEditAlt;

    //----------------------------------------------------------------------------------------------
    @Override
    protected String getLogTag() {
        return "SalesProspectFileActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_form_blank;
    }
    //----------------------------------------------------------------------------------------------

    private void showDatePicker(EditText dateEdit) {
        final EditText editText = dateEdit;
        // Get Current Date
        Date today = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(today);

        // Text in any other format fails to parse; the stack trace is printed and the dialog keeps
        // today as its start.
        if (!editText.getText().toString().isEmpty()) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = dateFormat.parse(editText.getText().toString().trim());
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                try{
                    Calendar selectedDate = Calendar.getInstance();
                    // DatePicker months are zero-based, as Calendar.set expects, so month index 2
                    // with day 5 comes out as "-03-05" in the formatted text.
                    selectedDate.set(year, monthOfYear, dayOfMonth);
                    Date date = selectedDate.getTime();

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = formatter.format(date);
                    editText.setText(dateString);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Returns the string stored under key, or an empty string when the lookup throws anything,
     * which is logged. Callers can test isEmpty instead of catching.
     */
    public String readField(JsonRecord record, String key){
        String message = "";
        try{
            message = record.getString(key);
        } catch (Exception|Error e){
            Log.e(getLogTag(), e.toString());
        }
        return message;
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult apiResult, String statusResult) {
        try{
            // Each branch requires its request id, a zero result code and the exact status text
            // "200 OK". A reply that fails any of these, whatever its id, falls to the final else
            // and shows the API message in brackets.
            if(requestId == 2 && apiResult.getCode() == 0 && statusResult.equals("200 OK")) {
                Object result = this.parseJson(apiResult.getData());

                if (result != null) {
                    if (result instanceof JSONObject) {

                    } else if (result instanceof JSONArray) {
                        // The three arrays are allocated on the first row that parses, sized to
                        // the whole reply, so each row keeps its own index. A row whose lookup
                        // throws leaves null in the slots it did not reach.
                        JSONArray rows = (JSONArray) result;
                        ArrayList<String[]> listDatas = new ArrayList();
                        String[] sourceNames = null;
                        String[] sourceIds = null;
                        String[] sourceDescriptions = null;

                        for (int i = 0; i < rows.length(); i++) {
                            try {
                                JsonRecord row = new JsonRecord(rows.getJSONObject(i));
                                if (sourceIds == null)
                                    sourceIds = new String[rows.length()];
                                if (sourceNames == null)
                                    sourceNames = new String[rows.length()];
                                if (sourceDescriptions == null)
                                    sourceDescriptions = new String[rows.length()];

                                sourceIds[i] = row.getString("SumberID");
                                sourceNames[i] = row.getString("Nama");
                                sourceDescriptions[i] = row.getString("Ket");
                            } catch (Exception | Error ex) {
                                Log.e(getLogTag(), Log.getStackTraceString(ex));
                            }
                        }

                        // Row order matters: row 0 holds display names and row 1 holds ids, which
                        // the selection listener reads back as getDataRows().get(1). An empty array
                        // leaves all three rows null.
                        listDatas.add(sourceNames);
                        listDatas.add(sourceIds);
                        listDatas.add(sourceDescriptions);
                        sourceField.setData(listDatas);
                    }
                }
            } else if(requestId == 3 && apiResult.getCode() == 0 && statusResult.equals("200 OK")) {
                Object result = this.parseJson(apiResult.getData());

                if (result != null) {
                    if (result instanceof JSONObject) {

                    } else if (result instanceof JSONArray) {
                        // Same three-row layout as the source list; saveProspect later reads row 1
                        // (LokasiID) at the selected position.
                        JSONArray rows = (JSONArray) result;
                        ArrayList<String[]> listDatas = new ArrayList();
                        String[] locationNames = null;
                        String[] locationIds = null;
                        String[] locationDescriptions = null;

                        for (int i = 0; i < rows.length(); i++) {
                            try {
                                JsonRecord row = new JsonRecord(rows.getJSONObject(i));
                                if (locationIds == null)
                                    locationIds = new String[rows.length()];
                                if (locationNames == null)
                                    locationNames = new String[rows.length()];
                                if (locationDescriptions == null)
                                    locationDescriptions = new String[rows.length()];

                                locationIds[i] = row.getString("LokasiID");
                                locationNames[i] = row.getString("Nama");
                                locationDescriptions[i] = row.getString("Ket");
                            } catch (Exception | Error ex) {
                                Log.e(getLogTag(), Log.getStackTraceString(ex));
                            }
                        }

                        listDatas.add(locationNames);
                        listDatas.add(locationIds);
                        listDatas.add(locationDescriptions);
                        locationField.setData(listDatas);
                    }
                }
            } else if(requestId == 1 && apiResult.getCode() == 0 && statusResult.equals("200 OK")) {
                // Reply to the save request: an object reply is shown as text in a snackbar, an
                // array reply is ignored, and the screen stays open either way.
                Object result = this.parseJson(apiResult.getData());

                if (result != null) {
                    if (result instanceof JSONObject) {
                        Snackbar.make(formContainer, "" + result.toString(), Snackbar.LENGTH_SHORT).show();
                    } else if (result instanceof JSONArray) {

                    }
                }
            } else {
                Snackbar.make(formContainer, "[" + apiResult.getMessage() + "]", Snackbar.LENGTH_SHORT).show();
            }
        }catch (Exception|Error e){
                Log.e(getLogTag(), Log.getStackTraceString(e));
            }
    }

    @Override
    protected void init(Bundle savedState) {
        setContentView(getLayoutId());
        try {
            // If inflation fails here, the date views stay null. The later addView(dateLayout)
            // then throws into the outer catch, and the form is left partly built.
            try {
                View dateView = getLayoutInflater().inflate(R.layout.row_view_date_picker, null, false);
                View dateViewAlt = getLayoutInflater().inflate(R.layout.row_view_date_picker, null, false);
                dateLayout = dateView.findViewById(R.id.lnlyt_tanggal);
                // Each date row is its own inflated view, so the form can hold both.
                dateLayoutAlt = dateViewAlt.findViewById(R.id.lnlyt_tanggal);
                dateEdit = dateView.findViewById(R.id.edtx_tanggal);
                dateEditAlt = dateViewAlt.findViewById(R.id.edtx_tanggal);
            }catch (Exception e) {

            }

            toolbar = findViewById(R.id._0_tlbr_01);
            deleteButton = findViewById(R.id._0_ibtn_01);
            deleteButton.setVisibility(View.VISIBLE);


            setSupportActionBar(toolbar);
            setTitle("Prospek File");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            formContainer = findViewById(R.id._1_lily_11);
            hideButton = findViewById(R.id._1_bttn_01);
            saveButton = findViewById(R.id._1_bttn_02);

            // The container cannot take keyboard focus but can take focus in touch mode.
            formContainer.setFocusable(false);
            formContainer.setFocusableInTouchMode(true);


            // dd/MMM/yyyy is used only by the two DatePickerFieldView instances; the date rows
            // placed on the form use yyyy-MM-dd.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
            projectIdField = new TextInputFieldView(this, R.id._0_edcu_01);
            projectField = new TextInputFieldView(this, R.id._0_edcu_02);
            nameField = new TextInputFieldView(this, R.id._0_edcu_03);
            addressField = new TextInputFieldView(this, R.id._0_edcu_04);
            birthDateField = new DatePickerFieldView(this, R.id._0_edcu_05, dateFormat);
            religionField = new ListPickerFieldView(this, R.id._0_edcu_06, new String[] {"ISLAM", "KRISTEN", "KATOLIK", "BUDHA", "HINDU", "KONGHUCU", "LAINNYA"});
            emailField = new TextInputFieldView(this, R.id._0_edcu_07);
            phoneField = new TextInputFieldView(this, R.id._0_edcu_08);
            phoneField2 = new TextInputFieldView(this, R.id._0_edcu_09);
            phoneField3 = new TextInputFieldView(this, R.id._0_edcu_10);
            // Choices are ordered HIGH to LOW so that position p matches status code 3 - p, both
            // when binding and when saving.
            statusField = new TextInputSingleSelectView(this, R.id._0_edcu_11, new String[] {"HIGH", "MEDIUM", "LOW"});
            prospectDateField = new DatePickerFieldView(this, R.id._0_edcu_12, dateFormat);
            noteField = new TextInputFieldView(this, R.id._0_edcu_13);
            productField = new TextInputFieldView(this, R.id._0_edcu_14);
            obstacleField = new TextInputFieldView(this, R.id._0_edcu_15);
            // Both pickers start with no options; loadSources and loadLocations fill them through
            // onFetchResult.
            sourceField = new ListPickerFieldView(this, R.id._0_edcu_16, new String[0]);
            locationField = new ListPickerFieldView(this, R.id._0_edcu_17, new String[0]);

            projectIdField.setHint("ID Project");
            projectField.setHint("Project");
            nameField.setHint("Nama");
            addressField.setHint("Alamat");
            birthDateField.setHint("Tgl. Lahir");
            religionField.setHint("Agama");
            emailField.setHint("Email");
            phoneField.setHint("NO. HP/No Telepon");
            phoneField2.setHint("NO. HP/No Telepon");
            phoneField3.setHint("NO. HP/No Telepon");
            statusField.setHint("Status");
            prospectDateField.setHint("Tgl. Prospek");
            noteField.setHint("Keterangan");
            productField.setHint("Produk Yang Diinginkan");
            obstacleField.setHint("Kendala");
            sourceField.setHint("Sumber");
            locationField.setHint("Lokasi");
            sourceField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The old location list is cleared first so a location from the previous
                    // source cannot stay selected. Row 1 of sourceField holds the ids, and index i
                    // in it gives the SumberID for the new location request.
                    locationField.reset();
                    try {
                        loadLocations(((String[])sourceField.getDataRows().get(1))[i]);
                    } catch (Exception|Error e) {
                        Log.e(getLogTag(), Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Read-only, but saveProspect still reads them and sends them as ProspectID and
            // Project.
            projectIdField.setEnabled(false);
            projectField.setEnabled(false);

            // The order of addView calls is the order the fields appear on screen.
            formContainer.addView(projectIdField);
            formContainer.addView(projectField);
            formContainer.addView(nameField);
            formContainer.addView(addressField);
            // These date rows go on the form in place of birthDateField and prospectDateField:
            // bindProspectData fills them and saveProspect sends their dates.
            formContainer.addView(dateLayout);
            formContainer.addView(religionField);
            formContainer.addView(emailField);
            formContainer.addView(phoneField);
            formContainer.addView(phoneField2);
            formContainer.addView(phoneField3);
            formContainer.addView(sourceField);
            formContainer.addView(locationField);
            formContainer.addView(statusField);
            formContainer.addView(dateLayoutAlt);
            formContainer.addView(noteField);
            formContainer.addView(productField);
            formContainer.addView(obstacleField);

            hideButton.setVisibility(View.GONE);
            saveButton.setText("SAVE");

            // bindProspectData must run after every field view above exists, since it writes into
            // them. The source request starts last and fills sourceField when its reply arrives.
            setupDeleteButton();
            bindProspectData();
            loadSources();

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveProspect();
                }
            });

        } catch (Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Requests the locations for one source as request 3 with the signed-in user's email. The
     * reply replaces locationField's rows in onFetchResult.
     */
    void loadLocations(String sourceId) {
        try{
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            params.putString("SumberID", sourceId);
            this.fetchData(3, ApiClient.getInstance().getListLokasiSA(params), true);
        }catch (Exception|Error e){
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Requests the source list as request 2; onFetchResult puts the reply into sourceField, whose
     * selection then drives loadLocations.
     */
    void loadSources() {
        try{
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            this.fetchData(2, ApiClient.getInstance().getListSumberSA(params), true);
        }catch (Exception|Error e){
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Parses the "DATA" extra into a JsonRecord and copies each value into its field. The two
     * timestamps are cut down to plain yyyy-MM-dd dates, and status codes become selector
     * positions. The date rows' click listeners are wired last.
     */
    void bindProspectData() {
        try {
            JsonRecord prospectDetail = new JsonRecord().parse(getIntent().getStringExtra("DATA"));
            String tglLahir = readField(prospectDetail,"TglLahir");

            // Turns a timestamp such as "yyyy-MM-ddTHH:mm:ss" into just its date part, for example
            // keeping "…-03-05" and dropping the time, so the text matches the format
            // showDatePicker parses.
            if(!tglLahir.equals("")) {
                String oldDate = readField(prospectDetail,"TglLahir");
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                // A value in any other format throws here. The outer catch then skips every field
                // set below and the date listeners too.
                Date date = oldFormat.parse(oldDate);
                long milisecond = date.getTime();
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                tglLahir = newFormat.format(milisecond);
            }

            String tglProspek;
            if(!readField(prospectDetail,"TglProspect").isEmpty()) {
                String oldDate = readField(prospectDetail,"TglProspect");
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = oldFormat.parse(oldDate);
                long milisecond = date.getTime();
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                tglProspek = newFormat.format(milisecond);
            } else  tglProspek = "";

            projectIdField.setText(readField(prospectDetail, "ProspectID"));
            projectField.setText(readField(prospectDetail, "NamaProject"));
            nameField.setText(readField(prospectDetail, "Nama"));
            addressField.setText(readField(prospectDetail,"Alamat"));
            dateEdit.setText(tglLahir);
            religionField.setText(readField(prospectDetail,"Agama"));
            emailField.setText(readField(prospectDetail,"Email"));
            phoneField.setText(readField(prospectDetail,"NoHP"));
            phoneField2.setText(readField(prospectDetail,"NoHP2"));
            phoneField3.setText(readField(prospectDetail,"NoHP3"));

            // Status codes 3 (hot) to 1 (cold) map to positions 0 to 2 of {"HIGH","MEDIUM","LOW"}.
            // Any other value leaves the selector untouched.
            if(!readField(prospectDetail,"Status").isEmpty()) {
                switch (readField(prospectDetail,"Status")) {
                    case "1": statusField.selectPosition(2); break;
                    case "2": statusField.selectPosition(1); break;
                    case "3": statusField.selectPosition(0); break;
                }
            }

            dateEditAlt.setText(tglProspek);
            noteField.setText(readField(prospectDetail,"Ket"));
            productField.setText(readField(prospectDetail,"Product"));
            obstacleField.setText(readField(prospectDetail,"Kendala"));

            // The pickers are wired only at the end of this method, so they stay unwired whenever
            // an earlier step throws.
            dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(dateEdit);
                }
            });

            dateEditAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(dateEditAlt);
                }
            });

        } catch (Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Collects every field into a Bundle keyed by the server's parameter names and posts it as
     * request 1; onFetchResult shows the reply. Several keys differ from the ones read in
     * bindProspectData: NoHP is read but NoTelp is sent, Product is read but Produk is sent, and
     * Email is read but EmailP is sent.
     */
    void saveProspect() {
        try {
            Bundle data = new Bundle();
            data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            data.putString("ProspectID", projectIdField.getValue().toString());
            data.putString("Project", projectField.getValue().toString());
            data.putString("Nama", nameField.getValue().toString());
            data.putString("Alamat", addressField.getValue().toString());
            // Dates are sent exactly as the picker wrote them, yyyy-MM-dd, or as an empty string
            // if none was ever set.
            data.putString("TglLahir", dateEdit.getText().toString());
            data.putString("Agama", religionField.getValue().toString());
            data.putString("EmailP", emailField.getValue().toString());
            data.putString("NoTelp", phoneField.getValue().toString());
            data.putString("NoTelp2", phoneField2.getValue().toString());
            data.putString("NoTelp3", phoneField3.getValue().toString());
            // Inverse of the mapping in bindProspectData: position 0 (HIGH) sends "3", and
            // position 1 (MEDIUM) sends "2".
            data.putString("Status", String.valueOf(3 - statusField.getPosition()));
            data.putString("TglProspek", dateEditAlt.getText().toString());
            data.putString("Ket", noteField.getValue().toString());
            data.putString("Produk", productField.getValue().toString());
            data.putString("Kendala", obstacleField.getValue().toString());
            // Row 1 of locationField is the LokasiID row built in onFetchResult, read at the
            // current selection.
            data.putString("LokasiID", locationField.getCell(1, locationField.getPosition()));

            this.fetchData(1, ApiClient.getInstance().updateProspectSA(data), true);
        } catch (Exception|Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    //##############################################################################################

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Pada contoh ini, hanya event click pada tombol back (panah)
        // di toolbar yang dibuatkan event-nya
        if (id == android.R.id.home) {
            // Hides the soft keyboard of whichever view has focus before closing; with no focused
            // view there is nothing to hide.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
        // super still runs after finish, for every item including home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the toolbar button a delete icon and a confirmation dialog. Confirming shows a
     * "DELETED" snackbar anchored on the button and calls finish when that snackbar is dismissed.
     * Cancel only closes the dialog.
     */
    void setupDeleteButton() {
        final View view = deleteButton;
        deleteButton.setBackground(getResources().getDrawable(R.drawable.ic_delete_white_24dp, getTheme()));
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        SalesProspectFileActivity.this);
                // Setting Dialog Title
                alertDialogBuilder.setTitle("Delete Data ?");
                // Setting Dialog Message
                alertDialogBuilder.setMessage("Data akan dihapus secara permanen.");
                // Setting OK Button

                alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Close the screen once the snackbar is dismissed
                        Snackbar.make(view, "DELETED", Snackbar.LENGTH_SHORT)
                                .addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        finish();
                                    }
                                }).show();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // Showing Alert Message
                alertDialogBuilder.create().show();
            }
        });
    }
}
