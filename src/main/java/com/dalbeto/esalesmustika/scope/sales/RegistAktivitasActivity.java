/*
 * Lets a sales user register one activity: a date, a start time, an end time for days other than
 * today, an on or off status, a sumber and a lokasi picked from server lists, and a free-text
 * keterangan. On start, init builds the views, fills in the current date and time, and requests
 * the sumber list. Choosing a sumber requests its lokasi list. Both replies come back through
 * onFetchResult under request codes 1 and 2, which refill the rows behind the two spinners.
 * Picking a date recomputes the end time and the status. The register button checks the status and
 * lokasi, posts everything through ApiClient.createSalesActivity, and on a Value of "1" closes
 * with RESULT_OK.
 */
package com.dalbeto.esalesmustika.scope.sales;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.dalbeto.esalesmustika.app.ApiService;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.prospek.adapter.JsonDropdownAdapter;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick routes the four clickable views by their id.
 */
public class RegistAktivitasActivity extends BaseActivity implements View.OnClickListener {

    private TextView dateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private RadioGroup statusGroup;
    private RadioButton statusOnButton;
    private RadioButton statusOffButton;
    private Spinner sumberSpinner;
    private Spinner lokasiSpinner;
    private EditText keteranganEdit;
    private Button registButton;
    /**
     * The visibility of this row is the flag registerActivity reads: it is visible only when
     * updateEndTime finds that the picked date is not today.
     */
    private View timeEndLayout;
    /**
     * This row holds the start time; the status radio group shows it for on and removes it (GONE)
     * for off.
     */
    private View jamLayout;

    /**
     * The date as sent to the API, in yyyy-MM-dd form, set by setDefaultDateTime and onDatePicked.
     */
    private String selectedDate;
    /**
     * Start and end times are 12-hour text such as "2:05 PM" and go to the API exactly as shown;
     * endTime is empty while the end row is hidden.
     */
    private String startTime;
    private String endTime;

    /**
     * These hold the last picked date and times so each picker reopens at them. startTimeCalendar
     * also supplies the hour and minute from which updateEndTime derives the default end time.
     */
    private Calendar dateCalendar = null;
    private Calendar startTimeCalendar = null;
    private Calendar endTimeCalendar = null;

    /**
     * Both adapters are built in initViews over sumberList and lokasiList, and are kept so
     * onFetchResult can call notifyDataSetChanged after refilling those lists.
     */
    private ArrayAdapter sumberAdapter;
    private ArrayAdapter lokasiAdapter;

    /**
     * onFetchResult clears and refills these same list objects in place, so the adapters built
     * over them see the change. Assigning new list objects here would leave the spinners showing
     * the old ones.
     */
    private List<JSONObject> sumberList = new ArrayList<>();
    private List<JSONObject> lokasiList = new ArrayList<>();

    /** Set once the failed sumber request has been sent again, so it is repeated only once. */
    private boolean sumberRetried = false;

    /**
     * Validates the form, then posts the activity. Each check that fails shows a prompt and
     * returns before the progress dialog appears, so nothing is sent.
     */
    private void registerActivity(View view) {

        // The value is 1 when only on is checked and 0 when only off is checked. Neither or both
        // checked counts as no choice.
        final int statusAktivitas;

        if ((statusOnButton.isChecked() || statusOffButton.isChecked())) {
            if (statusOnButton.isChecked() && !statusOffButton.isChecked())
                statusAktivitas = 1;
            else if (!statusOnButton.isChecked() && statusOffButton.isChecked())
                statusAktivitas = 0;
            else {
                Toast.makeText(this, "Pilih Status Aktivitas!", Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            Toast.makeText(this, "Pilih Status Aktivitas!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The selected item is one of the JSONObject rows in lokasiList. While that list is still
        // loading, or is empty for a sumber without locations, the request stops here with a prompt.
        JSONObject object = (JSONObject) lokasiSpinner.getSelectedItem();
        if (object == null) {
            Toast.makeText(this, "Pilih Lokasi!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The row must carry a LokasiID key; if it does not, the JSONException text is shown and
        // the request is not sent.
        final String lokasiId;
        try {
            lokasiId = object.getString("LokasiID");
        } catch (JSONException e) {
            Toast.makeText(this, "Gagal menambahkan aktivitas\n" + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The end row is hidden when the picked date is today, so such an activity goes out as
        // all-day with an empty end time. Any other date sends endTime as computed or picked.
        final boolean allDayActivity;
        String tmpEndTime = "";
        if (timeEndLayout.getVisibility() == View.VISIBLE) {
            allDayActivity = false;
            tmpEndTime = endTime;
        }else {
            allDayActivity = true;
        }

        // The off status overrides both times with the full-day span "0:00 AM" to "23:59 PM",
        // whatever was picked. The startTime field itself is reassigned here.
        if (statusOffButton.isChecked()) {
            startTime = "0:00 AM";
            tmpEndTime = "23:59 PM";
        }

        // This local shadows the endTime field for the rest of the method, so the override above
        // reaches the request without changing the stored end time.
        final String endTime = tmpEndTime;
        final String keterangan = keteranganEdit.getText().toString();

        // The dialog cannot be cancelled, which keeps the form from being submitted twice; both
        // callbacks below dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.createSalesActivity(
                selectedDate,
                startTime,
                endTime,
                statusAktivitas,
                allDayActivity,
                lokasiId,
                keterangan,
                new ApiClient.ApiCallback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    // The body may parse to a JSONObject or a JSONArray; only the
                                    // object form carries the Value field read below.
                                    Object object = parseJson(response.body().string());

                                    if (object instanceof JSONObject) {
                                        final JSONObject json = (JSONObject) object;
                                        final String jsonValue = json.getString("Value");

                                        // Value "1" means success, so the screen closes with
                                        // RESULT_OK. Value "0" means the server refused. Any other
                                        // text is shown to the user as it came.
                                        if (jsonValue.equals("1")) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Registrasi aktivitas berhasil!",
                                                    Toast.LENGTH_SHORT).show();
                                            finishWithResult();
                                        }else if (jsonValue.equals("0")) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Registrasi aktivitas gagal!",
                                                    Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(getApplicationContext(),
                                                    jsonValue,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }else if (object instanceof JSONArray) {
                                        // An array reply is only logged; the user sees no message,
                                        // but the dialog below is still dismissed.
                                        Log.e(getLogTag(), "Json is array on regist customer");
                                    }

                                } catch (IOException | JSONException e) {
                                    Log.e(getLogTag(), e.toString(), e);
                                }
                            }

                        }
                        else {
                            // This branch is for a non-2xx HTTP status.
                            Toast.makeText(getApplicationContext(),
                                    "Something problem",
                                    Toast.LENGTH_SHORT).show();
                        }

                        // This runs on every path through onResponse, including after
                        // finishWithResult and after a caught read or parse error, so the dialog
                        // never stays up.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(getLogTag(), t.toString(), t);
                        Toast.makeText(getApplicationContext(),
                                "Connection failed!",
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
        });

    }


    /**
     * Each sumber selection reloads the lokasi spinner for that row's SumberID. A row without that
     * key is only logged and the lokasi list keeps its old rows.
     */
    private void onSumberSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            final JSONObject object = (JSONObject) parent.getItemAtPosition(position);
            final String sumberId = object.getString("SumberID");
            loadLokasi(sumberId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the picked date in two forms: "dd MMMM yyyy" with the full month name for the label,
     * and "yyyy-MM-dd" for the API. It then lets updateEndTime decide the end time and status for
     * that day.
     */
    private void onDatePicked(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // DatePicker reports the month zero-based, as Calendar.set expects, so it is passed on
        // unchanged. The time of day keeps the current moment.
        cal.set(year, month, dayOfMonth);
        final Date date = cal.getTime();

        final String dateVisible = new SimpleDateFormat("dd MMMM yyyy").format(date);
        dateText.setText(dateVisible);
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        dateCalendar = cal;

        updateEndTime(cal);
    }


    /**
     * Keeps the picked hour and minute on today's date and formats them the same way as
     * setDefaultDateTime.
     */
    private void onStartTimePicked(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        Calendar cal = Calendar.getInstance();
        cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE),
                hourOfDay,
                minuteOfHour
        );
        startTimeCalendar = cal;

        String textRet;

        // Calendar.HOUR is the 12-hour field. For example, 14:05 gives HOUR 2 and PM, so the label
        // reads "2:05 PM".
        String hour = cal.get(Calendar.HOUR) + ":";
        String minute = String.valueOf(minuteOfHour);

        // This pads a single-digit minute: 7 becomes "07".
        while (minute.length() < 2) {
            minute = "0" + minuteOfHour;
        }

        textRet = hour + minute;

        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            textRet += " AM";
        } else {
            textRet += " PM";
        }

        startTimeText.setText(textRet);
        startTime = textRet;
    }


    // A date other than today shows the end time (start + 3 hours, capped at 23:59) and selects the off status.
    private void updateEndTime(Calendar cal) {
        try {
            final Calendar today = Calendar.getInstance();
            final int todayYear = today.get(Calendar.YEAR);
            final int todayMonth = today.get(Calendar.MONTH);
            final int todayDate = today.get(Calendar.DATE);

            // Year, month and day are compared one after another; a difference in any of them
            // counts as not today.
            if (cal.get(Calendar.YEAR) != todayYear) {

                timeEndLayout.setVisibility(View.VISIBLE);

            }
            else if (cal.get(Calendar.MONTH) != todayMonth) {

                timeEndLayout.setVisibility(View.VISIBLE);

            }
            else if (cal.get(Calendar.DATE) != todayDate) {

                timeEndLayout.setVisibility(View.VISIBLE);

            }
            else {

                timeEndLayout.setVisibility(View.INVISIBLE);
            }

            if (timeEndLayout.getVisibility() == View.VISIBLE) {

                Log.e(getLogTag(), "Validasi Jalan nyet");

                Calendar tmpCal = Calendar.getInstance();

                // setDefaultDateTime sets startTimeCalendar before any date can be picked, so it
                // is filled here. Only its hour and minute are used.
                int hourOfDay = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = startTimeCalendar.get(Calendar.MINUTE);

                // The end time is three hours after the start, capped at the last minute of the
                // day. For example, a 14:05 start gives "5:05 PM", while 22:30 gives 25, which
                // becomes 23:59 and reads "11:59 PM".
                hourOfDay += 3;

                if (hourOfDay >= 24) {
                    hourOfDay = 23;
                    minute = 59;
                }

                // The date part comes from the picked day, not today, so endTimeCalendar reopens
                // the end picker on that day.
                tmpCal.set(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE),
                        hourOfDay,
                        minute
                );

                String textRet;

                String hour = tmpCal.get(Calendar.HOUR) + ":";
                String minuteStr = "" + tmpCal.get(Calendar.MINUTE);

                while (minuteStr.length() < 2) {
                    minuteStr = "0" + minuteStr;
                }

                textRet = hour + minuteStr;

                if (tmpCal.get(Calendar.AM_PM) == Calendar.AM) {
                    textRet += " AM";
                }else {
                    textRet += " PM";
                }

                endTimeText.setText(textRet);
                endTime = textRet;
                endTimeCalendar = tmpCal;
            }
            else {
                // When the date is today, the end time is cleared so registerActivity sends it
                // empty with the all-day flag set.
                endTimeText.setText("");
                endTime = "";
                endTimeCalendar = null;
            }

            // Checking a radio button fires the statusGroup listener, so a day other than today
            // also hides the start-time row, and today shows it again.
            if (cal.get(Calendar.YEAR) != todayYear) {

                statusOffButton.setChecked(true);

            }
            else if (cal.get(Calendar.MONTH) != todayMonth) {

                statusOffButton.setChecked(true);

            }
            else if (cal.get(Calendar.DATE) != todayDate) {

                statusOffButton.setChecked(true);

            }
            else {

                statusOnButton.setChecked(true);
            }

        }
        catch (Exception e) {
            Log.e(getLogTag(), e.toString(), e);
        }
    }

    /**
     * Opens the date dialog at the last picked date, or at today before any pick.
     */
    private void showDatePicker(View view) {
        final Calendar cal = (dateCalendar == null)
                ? Calendar.getInstance()
                : dateCalendar;

        final DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                onDatePicked(datePicker, year, month, dayOfMonth);
            }
        };

        new DatePickerDialog(
                RegistAktivitasActivity.this,
                mListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE)
        ).show();
    }


    /**
     * Formats the picked end time exactly as onStartTimePicked does. It replaces the derived end
     * time but does not touch the start time or the visibility of the end row.
     */
    private void onEndTimePicked(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        Calendar cal = Calendar.getInstance();
        cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE),
                hourOfDay,
                minuteOfHour
        );
        endTimeCalendar = cal;

        String textRet;

        String hour = cal.get(Calendar.HOUR) + ":";
        String minute = String.valueOf(minuteOfHour);

        while (minute.length() < 2) {
            minute = "0" + minuteOfHour;
        }

        textRet = hour + minute;

        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            textRet += " AM";
        } else {
            textRet += " PM";
        }

        endTimeText.setText(textRet);
        endTime = textRet;
    }


    /**
     * The last argument false opens the clock in 12-hour mode, matching the AM/PM labels. The
     * dialog starts at the last start time, or now.
     */
    private void showStartTimePicker(View view) {
        final Calendar cal = (startTimeCalendar == null)
                ? Calendar.getInstance()
                : startTimeCalendar;

        final TimePickerDialog.OnTimeSetListener mListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                onStartTimePicked(timePicker, hourOfDay, minuteOfHour);
            }
        };

        new TimePickerDialog(
                RegistAktivitasActivity.this,
                mListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                false
        ).show();
    }


    /**
     * Opens the end-time dialog at the last end time, or at the current time while none is set.
     */
    private void showEndTimePicker(View view) {
        final Calendar cal = (endTimeCalendar == null)
                ? Calendar.getInstance()
                : endTimeCalendar;

        final TimePickerDialog.OnTimeSetListener mListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                onEndTimePicked(timePicker, hourOfDay, minuteOfHour);
            }
        };

        new TimePickerDialog(
                RegistAktivitasActivity.this,
                mListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                false
        ).show();
    }

    /**
     * Requests the lokasi rows for one sumber with the user's Email and the SumberID. The reply is
     * handled under request code 2 in onFetchResult.
     */
    private void loadLokasi(String sumberId) {
        try {
            // Any exception while building the request, including from the session lookup, is only
            // printed, and the lokasi list is left as it was.
            final String email = UserSession.getInstance().getCurrentUser().getEmail();
            final Bundle bundle = new Bundle();
            bundle.putString("Email", email);
            bundle.putString("SumberID", sumberId);

            final Call<ResponseBody> call = ApiService.getInstance().getListLokasiSA(bundle);
            fetchData(2, call, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, wires the listeners and adapters, then fills in defaults and starts the
     * sumber request.
     */
    private void initViews() {
        dateText = findViewById(R.id.txvw_tanggal);
        startTimeText = findViewById(R.id.txvw_jam);
        endTimeText = findViewById(R.id.txvw_jamAkhir);
        statusGroup = findViewById(R.id.rdg_status);
        statusOnButton = findViewById(R.id.rdb_on);
        statusOffButton = findViewById(R.id.rdb_off);
        sumberSpinner = findViewById(R.id.spnr_sumber);
        lokasiSpinner = findViewById(R.id.spnr_lokasi);
        keteranganEdit = findViewById(R.id.edtx_keterangan);
        registButton = findViewById(R.id.btn_regist);
        timeEndLayout = findViewById(R.id.llyt_timeEnd);
        jamLayout = findViewById(R.id.llyt_jam);

        // The end row starts invisible, so the default date of today is treated as an all-day
        // activity until another date is picked.
        timeEndLayout.setVisibility(View.INVISIBLE);

        registButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rdb_on:
                        jamLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rdb_off:
                        jamLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        sumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSumberSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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

        sumberSpinner.setAdapter(sumberAdapter);
        lokasiSpinner.setAdapter(lokasiAdapter);

        // Checking on here fires the statusGroup listener set above, which makes the start-time
        // row visible from the start.
        statusOnButton.setChecked(true);

        // setDefaultDateTime must run before any date pick, because updateEndTime reads
        // startTimeCalendar.
        setDefaultDateTime();
        loadSumber();
    }

    /**
     * Requests the sumber rows for the current user's Email; the reply is handled under request
     * code 1 in onFetchResult.
     */
    private void loadSumber() {
        final String email = UserSession.getInstance().getCurrentUser().getEmail();

        final Bundle bundle = new Bundle();
        bundle.putString("Email", email);

        final Call<ResponseBody> call = ApiService.getInstance().getListSumberSA(bundle);
        fetchData(1, call, true);
    }

    /**
     * Fills the date and start time with the current moment, using the same label formats as the
     * pickers. It leaves endTime empty and endTimeCalendar null.
     */
    private void setDefaultDateTime() {
        Calendar cal = Calendar.getInstance();

        final Date date = cal.getTime();

        final String dateVisible = new SimpleDateFormat("dd MMMM yyyy").format(date);
        dateText.setText(dateVisible);
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        dateCalendar = cal;

        String textRet = "";

        String hour = cal.get(Calendar.HOUR) + ":";
        String minute = String.valueOf(cal.get(Calendar.MINUTE));

        while (minute.length() < 2) {
            minute = "0" + cal.get(Calendar.MINUTE);
        }

        textRet = hour + minute;

        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            textRet += " AM";
        } else {
            textRet += " PM";
        }

        startTimeText.setText(textRet);
        startTime = textRet;

        endTime = "";

        startTimeCalendar = cal;
    }

    /**
     * Sets the layout from getLayoutId, turns on up navigation when an action bar exists, then
     * builds the screen.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        initViews();
    }


    /**
     * Handles the replies to the two list requests. A reply is used only when its result code is 0
     * and its message is exactly "200 OK"; anything else is shown to the user instead.
     */
    @Override
    protected void onFetchResult(int requestCode, ApiResult result, String message) {
        super.onFetchResult(requestCode, result, message);

        switch (requestCode) {
            case 1:
                if (result.getCode() == 0) {
                    if (message.equals("200 OK")) {
                        try {
                            Object object = parseJson(result.getData());
                            if (object != null) {
                                // An object reply is read as a message in its Value field and
                                // shown; the sumber list keeps its current rows.
                                if (object instanceof JSONObject) {
                                    final JSONObject json = (JSONObject) object;

                                    final String errorValue = json.getString("Value") != null
                                            ? json.getString("Value")
                                            : "Request Failed";

                                    Toast.makeText(
                                            getApplicationContext(),
                                            errorValue,
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                                else if (object instanceof JSONArray) {
                                    // An array reply replaces every sumber row, and the notify
                                    // call makes the spinner redraw.
                                    final JSONArray array = (JSONArray) object;

                                    sumberList.clear();

                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject json = array.getJSONObject(i);
                                        sumberList.add(json);
                                    }

                                    sumberAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        catch (JSONException e) {
                            Log.e(getLogTag(), e.toString(), e);
                        }
                    }
                    else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Connection Failed [" + message + "]",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
                else {

                    Toast.makeText(
                            getApplicationContext(),
                            result.toString().isEmpty() ? "Result null" :result.toString(),
                            Toast.LENGTH_SHORT
                    ).show();

                    // A non-zero result code retries loading sumber at once, only once, so a server
                    // that stays unreachable is not asked without end.
                    if (!sumberRetried) {
                        sumberRetried = true;
                        loadSumber();
                    }

                }
                break;

            // Request code 2 is the lokasi list for the selected sumber.
            case 2:
                if (result.getCode() == 0) {
                    if (message.equals("200 OK")) {
                        try {
                            Object object = parseJson(result.getData());

                            if (object != null) {
                                if (object instanceof JSONObject) {

                                    final JSONObject json = (JSONObject) object;

                                    // An object reply empties the lokasi spinner, so a location
                                    // from the previously chosen sumber cannot be registered. A
                                    // Value of "0" is shown as "Lokasi kosong".
                                    lokasiList.clear();
                                    lokasiAdapter.notifyDataSetChanged();

                                    String errorMsg = json.getString("Value");

                                    if (errorMsg.equals("0"))
                                        errorMsg = "Lokasi kosong";

                                    Toast.makeText(
                                            getApplicationContext(),
                                            errorMsg,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                                else if (object instanceof JSONArray) {

                                    final JSONArray array = (JSONArray) object;

                                    lokasiList.clear();

                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject json = array.getJSONObject(i);
                                        lokasiList.add(json);
                                    }

                                    lokasiAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        catch (JSONException e) {
                            // A lokasi reply that cannot be read as JSON is logged and then closes
                            // the whole screen.
                            Log.e(getLogTag(), e.toString(), e);
                            finish();
                        }
                    }
                    else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Connection Failed [" + message + "]",
                                Toast.LENGTH_SHORT
                        ).show();

                        // Both failure branches empty the lokasi spinner for the same reason as
                        // the object reply above.
                        lokasiList.clear();
                        lokasiAdapter.notifyDataSetChanged();
                    }
                }
                else {

                    Toast.makeText(
                            getApplicationContext(),
                            result.toString().isEmpty() ? "Result null" :result.toString(),
                            Toast.LENGTH_SHORT
                    ).show();

                    lokasiList.clear();
                    lokasiAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * RESULT_OK tells the caller that an activity was registered; the activity then closes.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The tag is the class's simple name, used by every log call in this activity.
     */
    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_aktivitas;
    }


    /**
     * Routes each click by view id. Any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_regist:
                registerActivity(view);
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
            default:
                break;
        }
    }
}
