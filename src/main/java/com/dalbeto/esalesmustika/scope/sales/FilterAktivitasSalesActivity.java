/*
 * Builds a filter screen for sales activities and hands the choices back to the calling screen.
 * The choices are a from/to date range, a source, a location that depends on the source, and an
 * on/off activity flag. init wires the views, seeds both dropdowns with an "- All -" entry, sets
 * both dates to today, then fetches the sources. Choosing a source fetches its locations and
 * rebuilds the location list. Each date is kept twice: as "dd MMM yyyy" text on screen and as a
 * "yyyy-MM-dd" string that submitFilter returns in a Bundle under "DATA".
 */
package com.dalbeto.esalesmustika.scope.sales;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.prospek.adapter.JsonDropdownAdapter;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterAktivitasSalesActivity extends BaseActivity implements View.OnClickListener {

    private View dariLayout, sampaiLayout;
    private TextView dariText, sampaiText;
    private Spinner sumberSpinner, lokasiSpinner;
    private RadioGroup aktivitasGroup;
    private RadioButton aktivitasOnButton, aktivitasOffButton;
    private Button filterButton;

    /**
     * Dates in "yyyy-MM-dd" form, returned as "Dari" and "Sampai"; setDefaultDates fills both with
     * today, so neither is null on submit.
     */
    private String dariDate;
    private String sampaiDate;
    /**
     * Last picked dates; they preset each date dialog, and dariCalendar is also the lowest date
     * the to-date dialog allows.
     */
    private Calendar dariCalendar = null;
    private Calendar sampaiCalendar = null;

    /**
     * Backing lists for the spinner adapters; index 0 always holds the "- All -" entry, and server
     * rows follow it.
     */
    private List<JSONObject> sumberItems = new ArrayList<>();
    private List<JSONObject> lokasiItems = new ArrayList<>();
    private JsonDropdownAdapter sumberAdapter;
    private JsonDropdownAdapter lokasiAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        dariLayout = findViewById(R.id.llyt_dari);
        sampaiLayout = findViewById(R.id.llyt_sampai);
        dariText = findViewById(R.id.txvw_dari);
        sampaiText = findViewById(R.id.txvw_sampai);
        sumberSpinner = findViewById(R.id.spnr_sumber);
        lokasiSpinner = findViewById(R.id.spnr_lokasi);
        aktivitasGroup = findViewById(R.id.rdg_aktivitas);
        aktivitasOnButton = findViewById(R.id.rdb_on);
        aktivitasOffButton = findViewById(R.id.rdb_off);
        filterButton = findViewById(R.id.btn_filter);

        dariLayout.setOnClickListener(this);
        sampaiLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // One JSONObject carries both empty SumberID and LokasiID and goes into both lists, so
        // whichever spinner reads it finds its own key. loadLokasi later swaps the location copy
        // for a fresh one.
        try {
            JSONObject placeholder = new JSONObject();
            placeholder.put("SumberID", "");
            placeholder.put("LokasiID", "");
            placeholder.put("Nama", "- All -");
            sumberItems.add(placeholder);
            lokasiItems.add(placeholder);
        }
        catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
        }
        sumberAdapter = new JsonDropdownAdapter(this, android.R.layout.simple_spinner_item, sumberItems);
        lokasiAdapter = new JsonDropdownAdapter(this, android.R.layout.simple_spinner_item, lokasiItems);
        sumberSpinner.setAdapter(sumberAdapter);
        lokasiSpinner.setAdapter(lokasiAdapter);
        // Each source choice reloads the locations for that source's SumberID. On "- All -" the id
        // is the empty string.
        sumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject selected = (JSONObject) adapterView.getSelectedItem();
                try {
                    String sumberId = selected.getString("SumberID");
                    loadLokasi(sumberId);
                } catch (JSONException e) {
                    Log.e(getLogTag(), e.toString(), e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Dates are set before the sources are fetched, so the date fields and calendars are ready
        // even if the request fails.
        setDefaultDates();

        loadSumber();
    }

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_aktivitas_sales;
    }

    @Override
    public void onClick(View view) {
        // Only the two date rows and the filter button register this listener.
        switch (view.getId()) {
            case R.id.llyt_dari:
                pickDariDate(view);
                break;
            case R.id.llyt_sampai:
                pickSampaiDate(view);
                break;
            case R.id.btn_filter:
                submitFilter();
                break;
        }
    }

    private void pickDariDate(View view) {
        // Lazy fallback; setDefaultDates normally sets this first, so the dialog opens on the
        // current or last picked date.
        if (dariCalendar == null) dariCalendar = Calendar.getInstance();
        DatePickerDialog dlgTanggal = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // A fresh Calendar keeps the current time of day and takes only year, month and
                // day from the picker. DatePicker's month is zero-based like Calendar's, so
                // picking 5 March passes month 2 straight through.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                dariText.setText(sdf.format(cal.getTime()));
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                dariDate = sdf.format(cal.getTime());
                // Storing the new Calendar makes the next dialog open on this date and moves the
                // to-date minimum.
                dariCalendar = cal;
            }
        }, dariCalendar.get(Calendar.YEAR), dariCalendar.get(Calendar.MONTH), dariCalendar.get(Calendar.DAY_OF_MONTH));
        dlgTanggal.show();
    }
    private void pickSampaiDate(View view) {
        if (sampaiCalendar == null) sampaiCalendar = Calendar.getInstance();
        // A from-date calendar is needed as the lower bound; this branch runs only if it is still
        // unset.
        if (dariCalendar == null) {
            Toast.makeText(this, "Pilih Tanggal dari terlebih dahulu", Toast.LENGTH_SHORT).show();
            return;
        }
        DatePickerDialog dlgTanggal = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                sampaiText.setText(sdf.format(cal.getTime()));
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                sampaiDate = sdf.format(cal.getTime());
                sampaiCalendar = cal;
            }
        }, sampaiCalendar.get(Calendar.YEAR), sampaiCalendar.get(Calendar.MONTH), sampaiCalendar.get(Calendar.DAY_OF_MONTH));
        // Blocks to-dates before the from-date. For example, with the from-date on 10 May the
        // dialog cannot select 9 May.
        dlgTanggal.getDatePicker().setMinDate(dariCalendar.getTimeInMillis());
        dlgTanggal.show();
    }

    /**
     * Both visible texts and both request strings start at today, so a submit without touching the
     * dates filters on a single day.
     */
    private void setDefaultDates() {
        Calendar cal = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("dd MMM yyyy");
        DateFormat defaultDf = new SimpleDateFormat("yyyy-MM-dd");
        dariText.setText(df.format(cal.getTime()));
        sampaiText.setText(df.format(cal.getTime()));
        dariDate = defaultDf.format(cal.getTime());
        sampaiDate = defaultDf.format(cal.getTime());
        // Both fields share one Calendar instance here. This is harmless because the date
        // callbacks replace the field with a new Calendar rather than changing this one.
        dariCalendar = cal;
        sampaiCalendar = cal;
    }

    /**
     * Fetches the source list behind a non-cancelable progress dialog, which is dismissed on every
     * outcome.
     */
    private void loadSumber() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.fetchSources(new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body is read once with string(). The parsed result decides the
                            // case: an object is a status message, an array is data rows, and
                            // anything else is ignored.
                            Object json = parseJson(response.body().string());
                            if (json instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) json;
                                String value = jsonObj.getString("Value");
                                // A "Value" of "0" means no sources and is turned into a readable
                                // message. Any other value is shown as it is.
                                if (value.equals("0")) {
                                    value = "Data Sumber tidak ada";
                                }
                                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                            }
                            else if (json instanceof JSONArray) {
                                JSONArray jsonArr = (JSONArray) json;
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject item = jsonArr.getJSONObject(i);
                                    // Rows are appended after the "- All -" entry. Each row must
                                    // carry "SumberID" or the selection listener and submitFilter
                                    // will hit JSONException.
                                    sumberItems.add(item);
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
                // This runs after the try/catch, so parse errors and empty bodies still close the
                // dialog.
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
     * Replaces the location list for the given source id; it is called from the source spinner's
     * selection listener.
     */
    private void loadLokasi(String sumberId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.fetchSourceLocations(sumberId, new ApiClient.ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Object json = parseJson(response.body().string());
                            if (json instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) json;
                                String value = jsonObj.getString("Value");
                                // "0" means the source has no locations, so the list shrinks to a
                                // single fresh "- All -" entry and no stale locations from an
                                // earlier source remain.
                                if (value.equals("0")) {
                                    lokasiItems.clear();
                                    JSONObject d = new JSONObject();
                                    d.put("LokasiID", "");
                                    d.put("Nama", "- All -");
                                    lokasiItems.add(d);
                                    lokasiAdapter.notifyDataSetChanged();
                                }
                                else {
                                    // Any other status value is only shown, and the current
                                    // location list is left as it was.
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (json instanceof JSONArray) {
                                JSONArray jsonArr = (JSONArray) json;
                                // The list is cleared and a new placeholder is added before the
                                // rows, keeping "- All -" at index 0. The old placeholder shared
                                // with the source list is dropped from this list only.
                                lokasiItems.clear();
                                JSONObject d = new JSONObject();
                                d.put("LokasiID", "");
                                d.put("Nama", "- All -");
                                lokasiItems.add(d);
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject item = jsonArr.getJSONObject(i);
                                    lokasiItems.add(item);
                                }
                                lokasiAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Somethign Problem", Toast.LENGTH_SHORT).show();
                }
                // As in loadSumber, the dialog closes whether parsing succeeded or not.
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
     * Collects the filter into a Bundle and returns it with RESULT_OK under the extra "DATA".
     */
    private void submitFilter() {
        Intent resultIntent = new Intent();
        Bundle data = new Bundle();
        data.putString("Dari", dariDate);
        data.putString("Sampai", sampaiDate);
        // Activity is "1" for on, "0" for off, and the empty string when neither radio button is
        // checked.
        String aktivitas = "";
        if (aktivitasOnButton.isChecked()) {
            aktivitas = "1";
        }
        else if (aktivitasOffButton.isChecked()) {
            aktivitas = "0";
        }
        data.putString("Aktivitas", aktivitas);
        // An empty SumberID or LokasiID means "- All -". If either lookup throws, neither ID key
        // is put in the Bundle, but the dates and activity are still returned.
        try {
            JSONObject selectedSumber = (JSONObject) sumberSpinner.getSelectedItem();
            JSONObject selectedLokasi = (JSONObject) lokasiSpinner.getSelectedItem();
            String sumberId = selectedSumber.getString("SumberID");
            String lokasiId = selectedLokasi.getString("LokasiID");
            data.putString("SumberID", sumberId);
            data.putString("LokasiID", lokasiId);
        }
        catch (JSONException e) {
            Log.e(getLogTag(), e.toString(), e);
        }
        resultIntent.putExtra("DATA", data);
        // setResult must come before finish so the caller receives this Intent.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
