/*
 * Shows a month calendar of the signed-in user's events, with a card for one event of the chosen
 * day. On start it embeds a Caldroid calendar fragment and requests the previous, current and next
 * month. Each month change requests the neighbouring months unless they were already requested.
 * Replies are grouped in eventsByMonth, first by "yyyy-MM" key and then by the raw TglEvent
 * string, and each event is kept as a separator-joined row. Days with events are painted green.
 * Picking such a day, or receiving an event for today, fills the card, and tapping the card opens
 * EventDetailActivity with that row as the DATA extra.
 */
package com.dalbeto.esalesmustika.scope.event;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends BaseActivity implements View.OnClickListener {

    // Separates the fields of a serialized event row
    private static final String SEPARATOR = String.valueOf((char) 1);

    /**
     * Maps a month key ("yyyy-MM") to a map from the full TglEvent string to that day's rows. A
     * month gets an empty map as soon as it is requested, so a present key means "requested", not
     * "received".
     */
    private HashMap<String, HashMap> eventsByMonth = new HashMap<>();
    private CaldroidFragment calendar;
    private TextView titleView;
    private TextView dateView;
    private TextView emptyView;
    /**
     * Background set on each calendar date that has at least one event.
     */
    private ColorDrawable greenDrawable;
    private ColorDrawable skyBlueDrawable;
    private LinearLayout eventLayout;

    @Override
    protected String getLogTag() {
        return "EventActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_event;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Event");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            greenDrawable = new ColorDrawable(getResources()
                    .getColor(R.color.colorGreen));
            skyBlueDrawable = new ColorDrawable(getResources()
                    .getColor(R.color.colorSkyBlue));

            eventLayout = findViewById(R.id._1_lily_03);
            emptyView = findViewById(R.id._1_txvw_01);
            titleView = findViewById(R.id._1_txvw_02);
            dateView = findViewById(R.id._1_txvw_03);

            calendar = new CaldroidFragment();

            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // The fragment takes 1-based months here, so Calendar's 0-based MONTH is shifted by
            // one. The listener's month arguments are treated the same way below.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            calendar.setArguments(args);
            calendar.setCaldroidListener(createCaldroidListener());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id._1_lily_01, calendar);
            transaction.commit();

            // Requests the next, current and previous month as 1-based numbers. In January the
            // previous month is 0, and in December the next is 13; loadMonth and monthKey roll
            // both into the adjoining year.
            loadMonth(cal.get(Calendar.MONTH) + 2, cal.get(Calendar.YEAR));
            loadMonth(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
            loadMonth(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));

        } catch (Exception | Error e) {
            // Any failure during setup is shown as a toast and logged, and the activity stays open
            // with whatever was built.
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the day map for a month key, or null when that month was never requested and no
     * reply has created it.
     */
    private HashMap getMonthEvents(String monthKey) {
        HashMap result;
        try {
            result = eventsByMonth.get(monthKey);
        } catch (Exception | Error e) {
            result = null;
        }
        return result;
    }

    //	Format YYYY-MM
    String monthKey(int year, int month) {
        // Normalizes month and year through Calendar so out-of-range months shift the year. Month
        // 13 of year Y becomes month 1 of Y+1, giving "Y+1-01", and month 0 gives "Y-1-12".
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1); // month 0 and 13 roll over into the year before and after
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        StringBuilder key = new StringBuilder("");
        key.append(year).append("-");
        String monthText = "" + month;
        // Pads single-digit months so keys match the first seven characters of TglEvent; for
        // example, 3 becomes "03".
        String paddedMonth = monthText.length() == 1 ? "0" + month : month + "";
        key.append(paddedMonth);
        return key.toString();
    }

    /**
     * Sends request 2 for one month of the current user's events and marks that month as
     * requested. The month is 1-based and may be 0 or 13.
     */
    public void loadMonth(int month, int year) {
        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, 1); // month 0 and 13 roll over into the year before and after
            // Bulan and Tahun are sent after normalization, so month 13 of year Y goes out as
            // Bulan 1 and Tahun Y+1.
            params.putString("Bulan", (c.get(Calendar.MONTH) + 1) + "");
            params.putString("Tahun", c.get(Calendar.YEAR) + "");
            fetchData(2, ApiClient.getInstance().getListEvent(params),
                    true);

            // Stores an empty day map under the normalized key so onChangeMonth does not request
            // this month again. onFetchResult adds rows to whatever map is under the key when the
            // reply arrives.
            eventsByMonth.put(monthKey(year, month), new HashMap<String, HashMap>());
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult result,
                                 String successMessage) {
        try {
            // Any other request id, a nonzero result code, or a success message other than "200
            // OK" shows the code name, sets RESULT_OK and closes the activity.
            if (requestId != 2 || result.getCode() != 0 || !successMessage.equals("200 OK")) {
                Toast.makeText(
                        this,
                        "[" + result.getCodeName()
                                + "] !",
                        Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Object parsed = parseJson(result.getData());
                if (parsed == null) return;
                if (parsed instanceof JSONObject) {
                } else if (parsed instanceof JSONArray) {
                    // Only an array reply adds events. Each element is handled in its own try, so
                    // a bad element is logged and skipped while the rest still load.
                    JSONArray data = (JSONArray) parsed;
                    for (int i = 0; i < data.length(); ++i) {
                        try {
                            JSONObject item = data.getJSONObject(i);
                            String date = item.getString("TglEvent");
                            // The first seven characters of TglEvent ("yyyy-MM") match the keys
                            // built by monthKey, so rows land in the map for their month. A month
                            // missing from the map gets a new map here.
                            String monthYear = date.substring(0, 7);

                            HashMap<String, ArrayList> eventsByDate = eventsByMonth.get(monthYear);
                            if (eventsByDate == null) {
                                eventsByDate = new HashMap<String, ArrayList>();
                                eventsByMonth.put(monthYear, eventsByDate);
                            }

                            ArrayList<String> items = eventsByDate.get(date);
                            if (items == null) {
                                items = new ArrayList<String>();
                                eventsByDate.put(date, items);
                            }

                            // Joins eight fields, each followed by SEPARATOR, in a fixed order: 0
                            // Event, 1 Start, 2 End, 3 TglEvent, 4 NamaProject, 5 Ket, 6 Lokasi, 7
                            // UrlFoto. Both onSelectDate and EventDetailActivity read fields by
                            // these indices.
                            String row = item.getString("Event") + SEPARATOR +
                                         item.getString("Start") + SEPARATOR +
                                         item.getString("End") + SEPARATOR +
                                         item.getString("TglEvent") + SEPARATOR +
                                         item.getString("NamaProject") + SEPARATOR +
                                         item.getString("Ket") + SEPARATOR +
                                         item.getString("Lokasi") + SEPARATOR +
                                         item.getString("UrlFoto") + SEPARATOR;
                            items.add(row);

                            // Compares only the calendar-day part of TglEvent with today's date,
                            // so an event for today fills the card as soon as it arrives. With
                            // several events today, the last one processed stays shown.
                            Date today = new Date(System.currentTimeMillis());
                            String sToday = new SimpleDateFormat("yyyy-MM-dd")
                                    .format(today);

                            Date selectDate = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss")
                                    .parse(date);
                            String sSelectDate = new SimpleDateFormat(
                                    "yyyy-MM-dd").format(selectDate);

                            if (sSelectDate.equals(sToday)) {
                                showEvent(item, row);
                            }

                            // Repaints every event day of this month after each element, so the
                            // calendar stays current even if a later element fails.
                            markEventDates(eventsByDate);
                        } catch (Exception | Error e) {
                            Log.e(getLogTag(), Log.getStackTraceString(e));
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Parses each day key of a month map as "yyyy-MM-dd'T'HH:mm:ss", paints that date green, and
     * then refreshes the calendar once. A key that fails to parse stops the loop and skips the
     * refresh.
     */
    private void markEventDates(HashMap dates) {
        try {
            for (String event : ((HashMap<String, Object>) dates).keySet()) {
                Date date = new Date(
                        (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"))
                                .parse(event).getTime());
                calendar.setBackgroundDrawableForDate(greenDrawable, date);
            }

            calendar.refreshView();

        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Fills the card from the JSON item: the stripped Event text followed by the project name,
     * with the Start–End times below. The click listener carries the row so the detail screen gets
     * the same fields. A missing key ends the method before the card is made visible.
     */
    private void showEvent(JSONObject item, final String data) {
        try {
            titleView.setText(stripHtml(item.getString("Event")) + " " +
                    item.getString("NamaProject"));
            dateView.setText(item.getString("Start") + " - " +
                    item.getString("End"));

            emptyView.setVisibility(View.GONE);
            eventLayout.setVisibility(View.VISIBLE);
            eventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventActivity.this, EventDetailActivity.class);
                    intent.putExtra("DATA", data);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity directly, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the listener handed to the calendar in init. Its month arguments are 1-based, like
     * the fragment arguments.
     */
    public CaldroidListener createCaldroidListener() {
        CaldroidListener listener = null;
        try {
            listener = new CaldroidListener() {

                @Override
                public void onChangeMonth(int month, int year) {
                    // Requests the months on either side of the one now shown unless they are
                    // already in eventsByMonth. For example, moving to month 1 of year Y checks
                    // "Y-02" and, through the rollover of month 0, "(Y-1)-12".
                    if (getMonthEvents(monthKey(year, month + 1)) == null) {
                        loadMonth(month + 1, year);
                    }

                    if (getMonthEvents(monthKey(year, month - 1)) == null) {
                        loadMonth(month - 1, year);
                    }
                }

                @Override
                public void onSelectDate(final Date date, View view) {
                    // The card is hidden first, so a day with no rows, an unloaded month or a
                    // failed lookup leaves only the empty view showing.
                    emptyView.setVisibility(View.VISIBLE);
                    eventLayout.setVisibility(View.GONE);
                    try {
                        // If the month was never received, eventsByDate is null. The exception is caught
                        // below and the empty view stays visible.
                        HashMap<String, ArrayList> eventsByDate = eventsByMonth.get(new
                                SimpleDateFormat("yyyy-MM").format(date));
                        // The day key is the selected Date formatted down to seconds. It finds
                        // rows only when this text equals a stored TglEvent string exactly.
                        final ArrayList items = eventsByDate.get(new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss").format(date));

                        if (items != null) {
                            // Only the first event of the day is shown. Split without a limit
                            // drops trailing empty fields, but only indices 0, 1, 2 and 4 are read
                            // here.
                            final String row = (String) items.get(0);
                            final String[] fields = row.split(SEPARATOR);

                            titleView.setText(stripHtml(fields[0]) + " " +
                                    fields[4]);
                            dateView.setText(fields[1] + " - " + fields[2]);
                            emptyView.setVisibility(View.GONE);
                            eventLayout.setVisibility(View.VISIBLE);
                            eventLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(EventActivity.this, EventDetailActivity.class);
                                    intent.putExtra("DATA", row);
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (
                            Exception | Error e
                             )

                    {
                        Log.e(getLogTag(), Log.getStackTraceString(e));
                    }
                }
            };
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        return listener;
    }
}
