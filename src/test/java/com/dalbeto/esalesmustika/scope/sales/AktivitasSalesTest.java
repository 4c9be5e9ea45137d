/*
 * Tests the sales-activity list screen and its filter screen under Robolectric against a test
 * backend, and holds static helpers that the detail and register tests reuse. Each test opens the
 * list with openList, which waits for the first rows, then acts through the real views: menu
 * clicks, a search query, date dialogs and touch events. A screen the list starts for a result is
 * built by hand from the intent Robolectric recorded. Its result goes back through returnTo, and
 * reloaded then waits for the list's refresh to end. The expected rows depend on the records
 * present after each test's reset: AKT0004, AKT0002 and AKT0001 for the signed-in sales user, with
 * AKT0005 as the next id.
 */
package com.dalbeto.esalesmustika.scope.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.api2.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Robolectric runs the Android framework inside the JVM, and shadowOf exposes the started intents,
 * results, dialogs and toasts that the tests check.
 */
@RunWith(RobolectricTestRunner.class)
public class AktivitasSalesTest {

    /**
     * Starts the backend once for the whole class, and each test then only restarts it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Runs before every test in this order: restart the backend, reset the database, then sign in
     * as the sales user SA0001. Every test therefore starts from the same records and the same
     * user, which is why the ids below can be fixed strings.
     */
    @Before
    public void signedInSales() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The list as the home tile opens it, once its first load has come. */
    static AktivitasSalesActivity openList() {
        AktivitasSalesActivity list = Robolectric.buildActivity(AktivitasSalesActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcl_salesActivity);
        // Waits up to 10000 ms for an adapter and at least one laid-out row, and the assertion
        // fails the test otherwise. An empty first load therefore fails here rather than in the
        // test body.
        assertTrue(Screens.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 10000));
        return list;
    }

    /** The ids of the rows shown. */
    static List<String> ids(Activity list) {
        RecyclerView rows = list.findViewById(R.id.rcl_salesActivity);
        // A RecyclerView creates child views only after it is measured and laid out, so a 480 by
        // 2000 pixel box is forced to make room for the rows. Rows lying past that height would
        // not be among the children counted below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's title view holds the activity id, so the titles read in child order give
            // the ids in display order.
            ids.add(((TextView) rows.getChildAt(i).findViewById(R.id.txvw_title)).getText().toString());
        }
        return ids;
    }

    /**
     * Looks up the id's position among the laid-out rows and returns that child. An id that is not
     * shown gives indexOf -1, and getChildAt(-1) returns null.
     */
    static View row(Activity list, String id) {
        RecyclerView rows = list.findViewById(R.id.rcl_salesActivity);
        return rows.getChildAt(ids(list).indexOf(id));
    }

    /** Finds the first view of the type under the view. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Walks children depth-first in index order, so the first match in pre-order wins. It
        // returns null when nothing under the view has the type.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the date in the date picker the click opened. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The click must have shown a DatePickerDialog, because the latest dialog is cast without
        // a check.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in Calendar, so callers pass 4 for May.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to a second for the dialog to close. The result is not asserted, so a dialog
        // that stays open does not fail the test here.
        Screens.idleUntil(() -> !picker.isShowing(), 1000);
    }

    /** Opens the filter screen from the list's menu, as the list starts it. */
    static FilterAktivitasSalesActivity openFilter(AktivitasSalesActivity list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.itmn_filter);
        // The menu item starts the filter for a result. Robolectric only records the intent, so
        // the screen is built from that intent by hand.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Pins the filter's request code at 11. receiveResult in returnTo later finds this code
        // again through the same intent.
        assertEquals(11, started.requestCode);
        FilterAktivitasSalesActivity filter = Screens.start(started.intent);
        Spinner sources = filter.findViewById(R.id.spnr_sumber);
        // Waits for more than one source entry and for no dialog to be showing, so the filter's
        // loading requests have answered before a test touches it.
        assertTrue(Screens.idleUntil(() -> sources.getCount() > 1 && RegistAktivitasTest.settled(), 10000));
        return filter;
    }

    /** Hands the finished screen's result to the list, as the system does. */
    static void returnTo(AktivitasSalesActivity list, Activity screen) {
        // The screen must have called finish before its result code and result intent are read
        // from its shadow.
        assertTrue(Screens.idleUntil(screen::isFinishing, 10000));
        // receiveResult matches the screen's own intent to the request code recorded when the list
        // started it. The screen must therefore have been started from that very intent, as
        // openFilter and the detail and register helpers do.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for the list's reload to end. */
    static void reloaded(AktivitasSalesActivity list) {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        // The wait ends as soon as the refreshing flag is off. If the reload has not yet turned
        // the flag on, the wait returns at once.
        assertTrue(Screens.idleUntil(() -> !swipe.isRefreshing(), 10000));
    }

    /** Pulls the list down, as a finger does. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Lays the layout out at 480 by 800 so that the touch coordinates below fall inside it.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // The gesture goes down at y=50 and then moves in 50-pixel steps, twelve moves from y=60
        // to y=610. It ends with an up at y=650, a 600-pixel downward drag that the refresh test
        // needs to start a reload.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 50, 0));
        for (int y = 60; y <= 650; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 240, 650, 0));
        // The spinner's animation, at whose end the list is told, runs only as a real screen draws.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The last child of the swipe layout is taken to be the spinner. View.onAnimationEnd is
        // protected, so it is fetched with getDeclaredMethod and made accessible before the call.
        animationEnd.invoke(swipe.getChildAt(swipe.getChildCount() - 1));
    }

    @Test
    public void listShowsTheUsersActivitiesNewestFirstWithRunningOnesMarked() {
        AktivitasSalesActivity list = openList();

        // Rows are ordered newest first. AKT0003 is missing because it is not this user's, and the
        // manager test shows it among all four.
        assertEquals(Arrays.asList("AKT0004", "AKT0002", "AKT0001"), ids(list));
        View running = row(list, "AKT0004");
        assertEquals("Tgl. 20 May 2024", ((TextView) running.findViewById(R.id.txvw_waktu)).getText().toString());
        assertEquals("Walk In", ((TextView) running.findViewById(R.id.txvw_aktivitas)).getText().toString());
        assertEquals("Marketing Gallery MGR", ((TextView) running.findViewById(R.id.txvw_lokasi)).getText().toString());
        // 0xFF6BFF81 is the card colour of a running activity; the reuse test expects 0xFFFFFFFF
        // for a row that is not running.
        assertEquals(0xFF6BFF81, ((CardView) running.findViewById(R.id.card_root)).getCardBackgroundColor().getDefaultColor());
        // AKT0002 is off, so its location block is gone.
        assertEquals(View.GONE, row(list, "AKT0002").findViewById(R.id.llyt_hideAktivitas).getVisibility());
        // A sales user gets the add button, while the manager test expects it gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab_addAktivitas).getVisibility());
    }

    @Test
    public void searchKeepsTheRowsWhoseIdHasTheTextAndATapOpensTheRow() {
        AktivitasSalesActivity list = openList();

        list.findViewById(R.id.itmn_search).performClick();
        // The query is set on the first SearchView found in the window without submitting it, so
        // the rows narrow on the text alone.
        find(list.getWindow().getDecorView(), SearchView.class).setQuery("0002", false);

        assertEquals(Arrays.asList("AKT0002"), ids(list));
        row(list, "AKT0002").findViewById(R.id.container).performClick();
        // A tap on the row's container starts the detail screen for a result, with request code 12
        // as openDetail checks.
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DetailAktivitasSalesActivity.class.getName(), detail.intent.getComponent().getClassName());
    }

    @Test
    public void aRowReusedForAnotherActivityShowsThatOnesColourAndLocation() {
        RecyclerView rows = openList().findViewById(R.id.rcl_salesActivity);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // One holder of view type 0 is created and then bound in turn to positions 0, 1 and 2, as
        // a recycled row would be.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);

        // AKT0004 runs, AKT0002 is off (its location hidden), AKT0001 is neither: one row, reused
        for (int position = 0; position < 3; position++) {
            adapter.bindViewHolder(holder, position);
        }

        // After the last bind (AKT0001, neither running nor off), the card must be back to
        // 0xFFFFFFFF and the location shown again. A bind must reset what the earlier binds set,
        // not only set it.
        assertEquals(0xFFFFFFFF, ((CardView) holder.itemView.findViewById(R.id.card_root)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llyt_hideAktivitas).getVisibility());
    }

    @Test
    public void pullToRefreshShowsWhatChangedSince() throws Exception {
        AktivitasSalesActivity list = openList();
        boolean[] saved = new boolean[1];
        // Creates an activity for today straight through the API client, without going through the
        // list. Only a reload can then show it.
        ApiClient.createSalesActivity(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "8:00 AM", "", 1, true,
                "L02", "Booth pagi", new ApiClient.ApiCallback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        saved[0] = true;
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
        // The flag flips only on a response, so a failure leaves it false and the wait times out.
        assertTrue(Screens.idleUntil(() -> saved[0], 10000));

        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        pull(swipe);

        reloaded(list);
        // The new record gets the next id, AKT0005, and sorts first as the newest.
        assertEquals("AKT0005", ids(list).get(0));
    }

    @Test
    public void filterScreenNarrowsTheListByDatesSourceLocationAndOnOff() throws Exception {
        AktivitasSalesActivity list = openList();
        FilterAktivitasSalesActivity filter = openFilter(list);

        // Months are zero-based, so the range runs from 1 to 31 May 2024.
        pickDate(filter.findViewById(R.id.llyt_dari), 2024, 4, 1);
        pickDate(filter.findViewById(R.id.llyt_sampai), 2024, 4, 31);
        Spinner sources = filter.findViewById(R.id.spnr_sumber);
        sources.setSelection(1);
        Spinner locations = filter.findViewById(R.id.spnr_lokasi);
        // Choosing a source reloads the locations. Waiting for exactly 3 entries keeps the next
        // selection from landing on the old list.
        assertTrue(Screens.idleUntil(() -> locations.getCount() == 3, 10000));
        locations.setSelection(1);
        ((RadioButton) filter.findViewById(R.id.rdb_on)).setChecked(true);
        assertEquals("01 May 2024", ((TextView) filter.findViewById(R.id.txvw_dari)).getText().toString());
        filter.findViewById(R.id.btn_filter).performClick();
        returnTo(list, filter);

        reloaded(list);
        // Of the three rows, only AKT0001 meets the dates, source, location and on-state chosen
        // together.
        assertEquals(Arrays.asList("AKT0001"), ids(list));
        assertEquals("Mal Kelapa Gading", ((TextView) row(list, "AKT0001").findViewById(R.id.txvw_lokasi)).getText().toString());
    }

    @Test
    public void filterWithNothingOnItsDatesSaysSoAndEmptiesTheList() throws Exception {
        AktivitasSalesActivity list = openList();

        FilterAktivitasSalesActivity filter = openFilter(list);
        // Applies the filter with the screen's starting dates untouched. The seeded records do not
        // fall on those dates, so the reload comes back empty.
        filter.findViewById(R.id.btn_filter).performClick();
        returnTo(list, filter);

        reloaded(list);
        assertEquals("Tidak ada data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rcl_salesActivity)).getAdapter().getItemCount());
    }

    @Test
    public void datePickersReopenOnTheDateChosenAndTheEndCannotPrecedeTheStart() throws Exception {
        FilterAktivitasSalesActivity filter = openFilter(openList());

        pickDate(filter.findViewById(R.id.llyt_dari), 2024, 4, 13);
        // Reopening the start picker must show the last pick, 13 May 2024 (month 4).
        filter.findViewById(R.id.llyt_dari).performClick();
        DatePicker dari = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(Arrays.asList(2024, 4, 13), Arrays.asList(dari.getYear(), dari.getMonth(), dari.getDayOfMonth()));
        // Cancelling closes this dialog so that the next getLatestDialog is the end picker.
        ShadowDialog.getLatestDialog().cancel();
        filter.findViewById(R.id.llyt_sampai).performClick();
        DatePicker sampai = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();

        Calendar min = Calendar.getInstance();
        // getMinDate is in milliseconds. Read back through a Calendar in the default time zone,
        // its day must equal the chosen start.
        min.setTimeInMillis(sampai.getMinDate());
        assertEquals(Arrays.asList(2024, 4, 13), Arrays.asList(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DATE)));
    }
}
