/*
 * Shows one sales activity record passed in the launching intent under "DATA", and lets its owner
 * edit the date, start and end time, activity type, source and location, or stop or delete the
 * record through ApiClient. init reads the record and setupViews binds the widgets, then
 * populateForm fills them and loadSumber fetches the source list. Picking a source fetches its
 * locations into lokasiSpinner, which submitEdit reads. The date and time pickers keep three
 * values in step: the text in the views, the string fields sent to the server, and Calendar fields
 * that seed the pickers. Every server call shows a progress dialog, parses the body with
 * parseJson, and treats a JSON object whose "Value" is "1" as success, which closes the screen
 * with RESULT_OK.
 */
package com.dalbeto.esalesmustika.scope.sales;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.util.DialogUtils;
import com.dalbeto.esalesmustika.app.model.SalesActivity;
import com.dalbeto.esalesmustika.scope.prospek.adapter.JsonDropdownAdapter;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAktivitasSalesActivity extends BaseActivity implements View.OnClickListener {

    // Data
    private String tanggalText, jamText, jamAkhirText;
    /**
     * These only seed the pickers. Null means no value is known yet, so the matching picker opens
     * at the current time. jamAkhirCalendar is reset to null whenever updateEndTime hides the
     * end-time row.
     */
    private Calendar tanggalCalendar = null, jamCalendar = null, jamAkhirCalendar = null;
    /**
     * These lists back sumberAdapter and lokasiAdapter. They are changed in place and then
     * notifyDataSetChanged is called, so they must not be reassigned after the adapters are built.
     */
    private List<JSONObject> sumberList = new ArrayList<>();
    private List<JSONObject> lokasiList = new ArrayList<>();
    private JsonDropdownAdapter sumberAdapter, lokasiAdapter;
    /**
     * Lets the record's saved location be preselected only after the first location list that
     * contains it. After that, changing the source leaves the location position alone.
     */
    private boolean firstLokasiSelection = true;

    // UI references
    private View stopLayout, jamLayout, timeEndLayout;
    private TextView aktivitasIdView, tanggalView, jamView, jamAkhirView;
    private RadioGroup statusGroup;
    private RadioButton rdbOn, rdbOff;
    private Spinner sumberSpinner, lokasiSpinner;
    private EditText keteranganEdit;
    private Button editButton, stopButton;



    /**
     * setContentView has to run before setupViews, because every findViewById there needs the
     * inflated layout.
     */
    @Override
    protected void init(Bundle savedInstance) {
        setContentView(getLayoutId());

        // The calls setDisplayHomeAsUpEnabled(true) and setHomeButtonEnabled(true) are made only when getSupportActionBar() returns a non-null object.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The record must be present as a Serializable extra. The same extra is read again by
        // submitEdit, stopActivity, deleteFile and onCreateOptionsMenu instead of being kept in a
        // field.
        SalesActivity data = (SalesActivity) getIntent().getSerializableExtra("DATA");
        setupViews(data);
    }

    @Override
    protected String getLogTag() {
        // Used as the tag for every Log.e call in this class.
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_aktivitas_sales;
    }

    /**
     * Binds every widget and listener, then decides which controls show, then fills the form, then
     * starts the source request. The adapters are attached here, before loadSumber fills their
     * lists, so the asynchronous results only need notifyDataSetChanged.
     */
    private void setupViews(final SalesActivity data) {
        aktivitasIdView = findViewById(R.id.txvw_aktivitasId);
        tanggalView = findViewById(R.id.txvw_tanggal);
        jamView = findViewById(R.id.txvw_jam);
        jamAkhirView = findViewById(R.id.txvw_jamAkhir);
        statusGroup = findViewById(R.id.rdg_status);
        rdbOn = findViewById(R.id.rdb_on);
        rdbOff = findViewById(R.id.rdb_off);
        sumberSpinner = findViewById(R.id.spnr_sumber);
        lokasiSpinner = findViewById(R.id.spnr_lokasi);
        keteranganEdit = findViewById(R.id.edtx_keterangan);
        editButton = findViewById(R.id.btn_edit);
        stopButton = findViewById(R.id.btn_stop);
        timeEndLayout = findViewById(R.id.llyt_timeEnd);
        stopLayout = findViewById(R.id.llyt_stopAktivitas);
        jamLayout = findViewById(R.id.llyt_jam);

        editButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        tanggalView.setOnClickListener(this);
        jamView.setOnClickListener(this);
        jamAkhirView.setOnClickListener(this);

        // Set dropdown bindings
        sumberAdapter = new JsonDropdownAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, sumberList);
        lokasiAdapter = new JsonDropdownAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, lokasiList);
        sumberSpinner.setAdapter(sumberAdapter);
        lokasiSpinner.setAdapter(lokasiAdapter);
        // Every source selection fires a new location request. The record is captured so that each
        // request can look for the record's saved location.
        sumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onSumberSelected(adapterView, view, i, l, data);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // When the type is on, the time row is shown. When it is off, the row is hidden, because
        // submitEdit then sends fixed full-day times instead of the picked ones.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rdb_on:
                        jamLayout.setVisibility(View.VISIBLE);
                        break;

                    case R.id.rdb_off:
                        jamLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // The stop controls are offered only while the record's progress flag is set.
        if (data.getProgress()) {
            stopLayout.setVisibility(View.VISIBLE);
        } else {
            stopLayout.setVisibility(View.GONE);
        }

        // Non-owners lose the edit and stop controls here as GONE. populateForm then runs
        // lockEditing on the same test, so for non-owners they end up INVISIBLE.
        if (!data.getUserId().equals(UserSession.getInstance().getCurrentUser().getUserId())) {
            editButton.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
        }

        populateForm(data);
        loadSumber(data);
    }

    /**
     * Converts the record's fields into display text and into the state fields. The date arrives
     * as yyyy-MM-dd'T'HH:mm:ss and is shown as "dd MMM yyyy". On a parse failure, tanggal stays ""
     * and tanggalText and tanggalCalendar keep their earlier values, which are null on first load,
     * so the date picker would open at today.
     */
    private void populateForm(final SalesActivity data) {
        String tanggal = "";

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").parse(data.getDate()));
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            tanggal = sdf.format(calendar.getTime());

            sdf = new SimpleDateFormat("yyyy-MM-dd");
            tanggalText = sdf.format(calendar.getTime());
            tanggalCalendar = calendar;
        } catch (ParseException e) {
            Log.e(getLogTag(), e.toString(), e);
        }

        aktivitasIdView.setText(data.getActivityId());
        tanggalView.setText(tanggal);
        jamView.setText(data.getStartTime());
        jamAkhirView.setText(data.getEndTime());
        // The times are stored exactly as received. parseTime only reads the part before the first
        // space. For example, "2:30 PM" becomes a Calendar set to hour 2 and minute 30, because
        // the AM/PM suffix is not read.
        jamText = data.getStartTime();
        jamAkhirText = data.getEndTime();
        jamCalendar = parseTime(jamText);
        jamAkhirCalendar = parseTime(jamAkhirText);
        keteranganEdit.setText(data.getDescription());

        // 1 checks on, 0 checks off, and any other value leaves both unchecked. In that last case
        // submitEdit refuses to send until the user chooses one.
        if (data.getActivity() == 1) {
            rdbOn.setChecked(true);
        } else if (data.getActivity() == 0) {
            rdbOff.setChecked(true);
        } else {
            rdbOn.setChecked(false);
            rdbOff.setChecked(false);
        }

        // Same ownership test as in setupViews. Here it also disables the inputs so other users'
        // records are read-only.
        if (!UserSession.getInstance().getCurrentUser().getUserId().equals(data.getUserId())) {
            lockEditing();
        }
    }

    /**
     * Hides the action controls, removes the date view's click listener so the date picker can no
     * longer open, and disables both radio buttons and both spinners.
     */
    private void lockEditing() {
        editButton.setVisibility(View.INVISIBLE);
        stopLayout.setVisibility(View.INVISIBLE);
        tanggalView.setOnClickListener(null);
        jamView.setOnEditorActionListener(null);
        jamAkhirView.setOnEditorActionListener(null);
        rdbOn.setEnabled(false);
        rdbOff.setEnabled(false);
        sumberSpinner.setEnabled(false);
        lokasiSpinner.setEnabled(false);
    }

    /**
     * Fetches the source list with fetchSources. A JSON object reply carries only a "Value"
     * message, shown as a toast, with "0" replaced by a readable text. A JSON array reply is
     * appended to sumberList, and the index whose "SumberID" equals the record's source is
     * remembered. If several entries match, the last one wins. For example, a match at the second
     * of three entries selects position 1. sumberList is never cleared here, and setupViews is the
     * only caller.
     */
    private void loadSumber(final SalesActivity data) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        ApiClient.fetchSources(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());

                            if (json instanceof JSONObject) {
                                String value = ((JSONObject) json).getString("Value");
                                if (value.equals("0")) {
                                    value = "Data Sumber tidak ada";
                                }

                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                            } else if (json instanceof JSONArray) {
                                int selected = -1;
                                JSONArray jsonArray = (JSONArray) json;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    sumberList.add(obj);

                                    if (obj.getString("SumberID").equals(data.getSource())) {
                                        selected = i;
                                    }
                                }

                                // With no match, the spinner keeps its default position.
                                if (selected != -1) {
                                    sumberSpinner.setSelection(selected);
                                }

                                sumberAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                // Reached on every onResponse path, including after a caught parse exception, so
                // the non-cancelable dialog is always closed.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();

                progress.dismiss();
            }
        });
    }

    /**
     * Routes the clicks from the two buttons and the three tappable text views registered in
     * setupViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                submitEdit(view);
                break;

            case R.id.btn_stop:
                stopActivity(view);
                break;

            case R.id.txvw_tanggal:
                showDatePicker(view);
                break;

            case R.id.txvw_jam:
                showStartTimePicker(view);
                break;

            case R.id.txvw_jamAkhir:
                showEndTimePicker(view);
                break;
        }
    }

    /**
     * Collects the form and calls updateSalesActivity with the activity id and the progress flag
     * taken from the original intent record, so an edit never changes that flag.
     */
    private void submitEdit(View view) {
        final ProgressDialog progress = new ProgressDialog(this);
        DialogUtils.configureLoading(progress);
        progress.show();

        // Parse tipe aktivitas
        int tipeAktivitas;
        // The type is sent as 1 for on and 0 for off. If neither is checked, the method shows a
        // toast and returns before any request is made.
        if (rdbOn.isChecked()) {
            tipeAktivitas = 1;
        } else if (rdbOff.isChecked()) {
            tipeAktivitas = 0;
        } else {
            Toast.makeText(this, "Tipe aktivitas tidak dipilih", Toast.LENGTH_SHORT).show();
            progress.dismiss();
            return;
        }

        String lokasiId = null;

        try {
            // The selected location item is expected to be a JSONObject with a "LokasiID". If no
            // location is loaded yet, or that key is missing, a toast is shown and nothing is sent.
            JSONObject lokasiObj = (JSONObject) lokasiSpinner.getSelectedItem();
            if (lokasiObj == null) {
                Toast.makeText(this, "Lokasi tidak dipilih", Toast.LENGTH_SHORT).show();
                progress.dismiss();
                return;
            }
            lokasiId = lokasiObj.getString("LokasiID");
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            progress.dismiss();
            return;
        }

        String jamMulai = jamText;
        String jamSelesai = jamAkhirText;

        // For an off-type activity, both picked times are replaced with fixed start and end
        // strings, whatever the pickers hold.
        if (rdbOff.isChecked()) {
            jamMulai = "0:00 AM";
            jamSelesai = "23:59 PM";
        }

        String keterangan = keteranganEdit.getText().toString().trim();
        SalesActivity activity = (SalesActivity) getIntent().getSerializableExtra("DATA");
        ApiClient.updateSalesActivity(activity.getActivityId(), tanggalText, jamMulai, jamSelesai, tipeAktivitas, activity.getProgress(), lokasiId, keterangan, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());

                            // Only a "1" reply finishes the screen. "0" is swapped for a failure
                            // text, and any other value is shown as it is.
                            if (json instanceof JSONObject) {
                                String value = ((JSONObject) json).getString("Value");
                                if (value.equals("0")) {
                                    value = "Edit file aktivitas gagal";
                                } else if (value.equals("1")) {
                                    value = "Edit file aktivitas berhasil";

                                    finishWithResult();
                                }

                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                            } else if (json instanceof JSONArray) {
                                Log.e(getLogTag(), "Json is array");
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();

                progress.dismiss();
            }
        });
    }

    /**
     * Sends the activity id through stopSalesActivity. A "1" reply closes the screen with
     * RESULT_OK, a "0" reply shows a failure text, and transport or HTTP failures only show a
     * toast.
     */
    private void stopActivity(View view) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Deleting...");
        progress.setCancelable(false);
        progress.show();

        SalesActivity activity = (SalesActivity) getIntent().getSerializableExtra("DATA");
        ApiClient.stopSalesActivity(activity.getActivityId(), new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());

                            if (json instanceof JSONObject) {
                                String value = ((JSONObject) json).getString("Value");
                                if (value.equals("0")) {
                                    value = "Stop aktivitas gagal";
                                } else if (value.equals("1")) {
                                    value = "Aktivitas diberhentikan";

                                    finishWithResult();
                                }

                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                            } else if (json instanceof JSONArray) {
                                Log.e(getLogTag(), "Json is array");
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();

                progress.dismiss();
            }
        });
    }

    /**
     * Reads "SumberID" from the newly selected source and calls fetchSourceLocations for its locations. A
     * JSON object reply empties lokasiList, which leaves submitEdit with no location to read. A
     * JSON array reply replaces the list completely: it is cleared, then refilled.
     */
    private void onSumberSelected(AdapterView<?> adapterView, View view, int position, long id, final SalesActivity data) {
        final ProgressDialog progress = new ProgressDialog(this);
        DialogUtils.configureLoading(progress);
        progress.show();

        String sumberId = null;
        try {
            // adapterView.getSelectedItem() is used rather than position, so the item must be a
            // JSONObject carrying "SumberID".
            JSONObject obj = (JSONObject) adapterView.getSelectedItem();
            sumberId = obj.getString("SumberID");
        } catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        ApiClient.fetchSourceLocations(sumberId, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());

                            if (json instanceof JSONObject) {
                                String value = ((JSONObject) json).getString("Value");
                                if (value.equals("0")) {
                                    value = "Data Sumber tidak ada";
                                }

                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();

                                lokasiList.clear();
                                lokasiAdapter.notifyDataSetChanged();
                            } else if (json instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) json;
                                // The list is cleared before refilling so locations from the
                                // previous source never stay in the spinner.
                                lokasiList.clear();

                                int selected = -1;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    lokasiList.add(obj);

                                    if (obj.getString("LokasiID").equals(data.getLocation())) {
                                        selected = i;
                                    }
                                }

                                // The saved location is preselected only once. If the first list
                                // has no match, the flag stays true and a later list that does
                                // contain the saved "LokasiID" can still set the position.
                                if (firstLokasiSelection && selected != -1) {
                                    lokasiSpinner.setSelection(selected);
                                    firstLokasiSelection = false;
                                }

                                lokasiAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();

                progress.dismiss();
            }
        });
    }

    /**
     * Opens the picker at the record's date, or today if none was parsed. Calendar.MONTH is
     * zero-based, as DatePickerDialog expects.
     */
    private void showDatePicker(View view) {
        Calendar calendar;
        if (tanggalCalendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = tanggalCalendar;
        }

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                onDateSelected(datePicker, y, m, d);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE));

        datePicker.show();
    }

    /**
     * The new Calendar keeps the current time of day with the chosen date. The view gets "dd MMMM
     * yyyy", a full month name, unlike the short month that populateForm uses. tanggalText stays
     * yyyy-MM-dd for the server.
     */
    private void onDateSelected(DatePicker datePicker, int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m, d);

        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        tanggalView.setText(sdf.format(date));

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        tanggalText = sdf.format(date);
        tanggalCalendar = calendar;

        // Every date change recomputes whether an end time is needed and what its default is.
        updateEndTime(calendar);
    }

    /**
     * The end-time row is shown only when the chosen date differs from today in year, month or
     * day. For today it is made INVISIBLE and all three end-time values are cleared. Any
     * exception, such as jamCalendar being null when no start time was parsed, is logged and
     * leaves the end text and Calendar unchanged.
     */
    private void updateEndTime(Calendar selected) {
        try {
            // Find today
            Calendar today = Calendar.getInstance();
            int year = today.get(Calendar.YEAR);
            int month = today.get(Calendar.MONTH);
            int date = today.get(Calendar.DATE);

            if (selected.get(Calendar.YEAR) != year) {
                timeEndLayout.setVisibility(View.VISIBLE);
            } else if (selected.get(Calendar.MONTH) != month) {
                timeEndLayout.setVisibility(View.VISIBLE);
            } else if (selected.get(Calendar.DATE) != date) {
                timeEndLayout.setVisibility(View.VISIBLE);
            } else {
                timeEndLayout.setVisibility(View.INVISIBLE);
            }

            if (timeEndLayout.getVisibility() == View.VISIBLE) {
                // End time defaults to three hours after the start time, capped at 23:59
                Calendar ending = Calendar.getInstance();
                // Examples of the default. A start of 10:15 gives 13:15, shown as "1:15 PM". A
                // start of 22:30 gives 25, which is capped to 23:59, shown as "11:59 PM". A start
                // of 9:05 gives 12:05, and Calendar.HOUR is 0 at noon, so the text is "0:05 PM".
                int endHours = jamCalendar.get(Calendar.HOUR_OF_DAY) + 3;
                int endMinutes = jamCalendar.get(Calendar.MINUTE);

                if (endHours >= 24) {
                    endHours = 23;
                    endMinutes = 59;
                }

                // The end Calendar takes the chosen date, not today, so it carries the new day.
                ending.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                    selected.get(Calendar.DATE), endHours, endMinutes);

                String jam = ending.get(Calendar.HOUR) + ":";

                // Pads single-digit minutes, so 5 becomes "05".
                String minutes = "" + ending.get(Calendar.MINUTE);
                while (minutes.length() < 2) {
                    minutes = "0" + minutes;
                }

                jam += minutes;

                if (ending.get(Calendar.AM_PM) == Calendar.AM) {
                    jamAkhirView.setText(jam + " AM");
                    jamAkhirText = jam + " AM";
                } else {
                    jamAkhirView.setText(jam + " PM");
                    jamAkhirText = jam + " PM";
                }

                jamAkhirCalendar = ending;
            } else {
                jamAkhirView.setText("");
                jamAkhirText = "";
                jamAkhirCalendar = null;
            }
        } catch (Exception e) {
            Log.e(getLogTag(), e.toString(), e);
        }
    }

    /**
     * Seeds the picker from the current start time, or from now if none. The false argument opens
     * it in 12-hour mode.
     */
    private void showStartTimePicker(View view) {
        Calendar calendar;
        if (jamCalendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = jamCalendar;
        }

        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                onStartTimeSelected(timePicker, h, m);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        timePicker.show();
    }

    /**
     * Only the hour and minute matter. The Calendar takes today's date so it can seed the picker
     * later. Example: h=14 and m=7 give HOUR 2 and minutes "07", so the text is "2:07 PM". h=0
     * gives "0:07 AM", because Calendar.HOUR reports midnight as 0. Changing the start time does
     * not recompute the end time.
     */
    private void onStartTimeSelected(TimePicker timePicker, int h, int m) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
            h, m);
        jamCalendar = calendar;

        String jam = calendar.get(Calendar.HOUR) + ":";

        String minutes = m + "";
        // Runs at most once, because "0" + m has two characters for any single-digit m.
        while (minutes.length() < 2) {
            minutes = "0" + m;
        }

        jam += minutes;

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            jamView.setText(jam + " AM");
            jamText = jam + " AM";
        } else {
            jamView.setText(jam + " PM");
            jamText = jam + " PM";
        }
    }

    /**
     * Same as showStartTimePicker, but seeded from jamAkhirCalendar. That field is null after
     * updateEndTime hides the end row, so the picker then opens at now.
     */
    private void showEndTimePicker(View view) {
        Calendar calendar;
        if (jamAkhirCalendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = jamAkhirCalendar;
        }

        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                onEndTimeSelected(timePicker, h, m);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        timePicker.show();
    }

    /**
     * Formats in the same way as onStartTimeSelected, writing the view, jamAkhirText and
     * jamAkhirCalendar together so they stay consistent.
     */
    private void onEndTimeSelected(TimePicker timePicker, int h, int m) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
            h, m);
        jamAkhirCalendar = calendar;

        String jam = calendar.get(Calendar.HOUR) + ":";

        String minutes = m + "";
        while (minutes.length() < 2) {
            minutes = "0" + m;
        }

        jam += minutes;

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            jamAkhirView.setText(jam + " AM");
            jamAkhirText = jam + " AM";
        } else {
            jamAkhirView.setText(jam + " PM");
            jamAkhirText = jam + " PM";
        }
    }

    /**
     * Expects non-null text shaped like "H:mm" with an optional suffix after a space. Empty text
     * returns null, which later makes the pickers open at now. For example, "9:45 AM" gives hour 9
     * and minute 45 on today's date. Text whose parts are not numbers makes Integer.valueOf throw.
     */
    private Calendar parseTime(String time) {
        Calendar calendar = null;
        if (!time.isEmpty() && !time.equals("")) {
            calendar = Calendar.getInstance();

            String copy = time.split(" ")[0];
            String[] times = copy.split(":");

            int hour = Integer.valueOf(times[0]);
            int minutes = Integer.valueOf(times[1]);

            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                hour, minutes);
        }

        return calendar;
    }

    /**
     * Only the "YES" entry has a listener, and it calls deleteFile. The "CANCEL" entry is given
     * none, so choosing it runs no code here.
     */
    private void confirmDelete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deleting File");
        alertDialog.setMessage("Are your sure want to delete this activity file?");
        alertDialog.setNegativeButton("CANCEL", null);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the activity id through deleteSalesActivity. A "1" reply closes the screen with RESULT_OK,
     * and "0" shows a failure text. Transport or HTTP failures leave the screen open with a toast.
     */
    private void deleteFile() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Deleting...");
        progress.setCancelable(false);
        progress.show();

        SalesActivity activity = (SalesActivity) getIntent().getSerializableExtra("DATA");
        ApiClient.deleteSalesActivity(activity.getActivityId(), new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());

                            if (json instanceof JSONObject) {
                                String value = ((JSONObject) json).getString("Value");
                                if (value.equals("0")) {
                                    value = "Delete aktivitas gagal";
                                } else if (value.equals("1")) {
                                    value = "File aktivitas dihapus";

                                    finishWithResult();
                                }

                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();

                                if (value.equals("1")) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            } else if (json instanceof JSONArray) {
                                Log.e(getLogTag(), "Json is array");
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something problem", Toast.LENGTH_SHORT).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(getLogTag(), t.toString(), t);
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();

                progress.dismiss();
            }
        });
    }

    /**
     * Shared success exit for edit, stop and delete. RESULT_OK tells the launching screen that the
     * record changed.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The delete item is hidden for anyone but the record's owner, using the same ownership test
     * as setupViews.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);

        SalesActivity data = (SalesActivity) getIntent().getSerializableExtra("DATA");
        if (!UserSession.getInstance().getCurrentUser().getUserId().equals(data.getUserId())) {
            MenuItem item = menu.findItem(R.id.mn_delete);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the delete item is handled, and it asks for confirmation before any request is made.
     * Every other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.mn_delete:
                confirmDelete();
                handled = true;

                break;
        }

        return handled;
    }
}
