/*
 * Covers WeeklyPlanActivity's plan list and date filter, adding a plan through
 * SalesListToAddWeekPlanActivity and AddWeeklyPlanActivity, HistoriPenjualanActivity's contract
 * history, and MonthYearPicker. Before each test Backend is restarted, the database emptied and
 * the SA0001 sales user signed in. The helpers drive the dialogs the screens open: pickDate and
 * pickPeriode press a dialog's positive button, pickWeek clicks a list item, and each then idles
 * the main looper so the screen handles the choice before the test reads it. Loaded data arrives
 * asynchronously, so assertions on it wait through Screens.idleUntil.
 */
package com.dalbeto.esalesmustika.scope.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Weekly plans (list, filter, add) and the sales history, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyPlanTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class; signInSales restarts the backend before every test.
        Backend.start();
    }

    @Before
    public void signInSales() throws Exception {
        // Restart comes first, then the fresh database, then the sign-in, so each test begins from
        // the same server and local state.
        Backend.restart();
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    private static WeeklyPlanActivity openWeeklyPlan() {
        // Opens the list screen with no extras and runs it through setup to resumed.
        return Robolectric.buildActivity(WeeklyPlanActivity.class, new Intent()).setup().get();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Works only once the RecyclerView has laid out that row; findViewByPosition gives null
        // for a row not attached, which is why callers first wait for the view at that position.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /**
     * month is zero-based as in Calendar, so Calendar.MAY is 4.
     */
    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's callback update the screen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null month confirms the dialog at its initial values, which the add test then expects to
     * be the current month and year; year is read only when month is given.
     */
    private static void pickPeriode(Activity screen, Integer month, Integer year) {
        screen.findViewById(R.id.periodeButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        if (month != null) {
            ((NumberPicker) picker.findViewById(R.id.monthNumberPicker)).setValue(month);
            ((NumberPicker) picker.findViewById(R.id.yearNumberPicker)).setValue(year);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * which is the item's index in the week list; index 1 gives the week from day 1 to day 7 of
     * the month, as the add test checks.
     */
    private static void pickWeek(Activity screen, int which) {
        screen.findViewById(R.id.dateTypeButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsThisMonthAndTheFilterLoadsThePickedRange() {
        WeeklyPlanActivity screen = openWeeklyPlan();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat label = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // The default range starts on the 1st of the current month, formatted "dd MMMM yyyy" in
        // the default locale.
        String first = label.format(new Calendar.Builder().setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).build().getTime());
        assertTrue(screen.rangeText.getText().toString().startsWith(first + " - "));

        // The filter dialog is a fragment tagged "filter"; idling attaches it before its view is
        // read.
        shadowOf(screen).clickMenuItem(R.id.filter);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("filter").getView();
        View filterButton = dialog.findViewById(R.id.filterButton);
        // With no dates picked the click only shows a toast and leaves the button enabled for
        // another try.
        filterButton.performClick();
        assertEquals("Mohon pilih tanggal awal dan akhir", ShadowToast.getTextOfLatestToast());
        assertTrue(filterButton.isEnabled());

        // The range covers May 2024, where two weekly plans exist for the signed-in user.
        pickDate(dialog.findViewById(R.id.dateFromButton), 2024, Calendar.MAY, 1);
        pickDate(dialog.findViewById(R.id.dateUntilButton), 2024, Calendar.MAY, 31);
        filterButton.performClick();

        // Waits for both plans; each row's title joins the sales name and the week's dates, and
        // the subtitle lists value, units and area.
        assertTrue(Screens.idleUntil(() -> screen.planList.getAdapter().getItemCount() == 2, 5000));
        assertEquals("01 May 2024 - 31 May 2024", screen.rangeText.getText().toString());
        assertEquals("Budi Santoso\n01 May 2024 - 07 May 2024", rowText(screen.planList, 0, R.id.txvw_title));
        assertEquals("Nilai : Rp. 1.500.000.000\nJumlah Unit : 2\nLuas : 240 m2", rowText(screen.planList, 0, R.id.txvw_subtitle));
        assertEquals("Budi Santoso\n08 May 2024 - 14 May 2024", rowText(screen.planList, 1, R.id.txvw_title));

        // The history button passes the filter range on in yyyy-MM-dd form as "Dari" and "Sampai".
        screen.findViewById(R.id.btn_histori).performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoriPenjualanActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("2024-05-01", history.getStringExtra("Dari"));
        assertEquals("2024-05-31", history.getStringExtra("Sampai"));
    }

    /** Needs the sales list (GetListSales, issue 11) to hold Siti Rahmawati (SM0001). */
    @Test
    public void planAddedForAChosenSalesPersonIsStoredForHerAndListed() throws Exception {
        // The plan is added for another sales person chosen from a list, and the flow comes back
        // through two result screens before the list reloads.
        WeeklyPlanActivity screen = openWeeklyPlan();
        screen.findViewById(R.id.fab_addPlan).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(screen).getNextStartedActivityForResult();
        // The fab starts the sales list for a result; the test starts that screen itself from the
        // recorded Intent.
        SalesListToAddWeekPlanActivity salesList = Screens.start(toList.intent);
        RecyclerView rows = salesList.findViewById(R.id.recyclerView);
        // A one-element array lets the polling lambda record the row index it found.
        int[] siti = {-1};
        // Waits until the loaded sales list holds the wanted person and that row is laid out, so
        // it can be clicked.
        assertTrue(Screens.idleUntil(() -> {
            for (int i = 0; i < salesList.salesList.size(); i++) {
                if (salesList.salesList.get(i).getName().equals("Siti Rahmawati")) {
                    siti[0] = i;
                }
            }
            return siti[0] >= 0 && rows.getLayoutManager().findViewByPosition(siti[0]) != null;
        }, 5000));
        rows.getLayoutManager().findViewByPosition(siti[0]).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(salesList).getNextStartedActivityForResult();
        // The chosen person's id reaches the add screen as the "salesId" extra.
        assertEquals("SM0001", toAdd.intent.getStringExtra("salesId"));

        AddWeeklyPlanActivity add = Screens.start(toAdd.intent);
        // The periode dialog is confirmed unchanged, so it keeps the current month and year.
        pickPeriode(add, null, null);
        pickWeek(add, 1);
        Calendar now = Calendar.getInstance();
        Calendar day1 = new Calendar.Builder().setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).build();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day1.getTime()),
                ((EditText) add.findViewById(R.id.periodeEditText)).getText().toString());
        // The add screen shows dates as "dd MMM yyyy"; from is the 1st and until the 7th of the
        // current month.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String from = shown.format(day1.getTime());
        day1.set(Calendar.DAY_OF_MONTH, 7);
        String until = shown.format(day1.getTime());
        assertEquals(from, ((EditText) add.findViewById(R.id.dateFromEditText)).getText().toString());
        EditText nilai = add.findViewById(R.id.edtx_nilaiPenjualan);
        nilai.setText("1500000000");
        // The value field reformats its own text with comma separators: "1500000000" becomes
        // "1,500,000,000".
        assertEquals("1,500,000,000", nilai.getText().toString());
        ((EditText) add.findViewById(R.id.edtx_jumlahUnit)).setText("2");
        ((EditText) add.findViewById(R.id.edtx_m2)).setText("1250");
        add.findViewById(R.id.saveButton).performClick();

        assertTrue(Screens.idleUntil(add::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Results are handed back by hand: the add screen's RESULT_OK makes the sales list finish,
        // and the sales list's result code is passed on to the list screen, which then reloads.
        shadowOf(salesList).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
        assertTrue(salesList.isFinishing());
        shadowOf(screen).receiveResult(toList.intent, shadowOf(salesList).getResultCode(), null);

        assertTrue(Screens.idleUntil(() -> screen.planList.getAdapter().getItemCount() == 1
                && screen.planList.getLayoutManager().findViewByPosition(0) != null, 5000));
        // The new plan is listed under the chosen person, for the week from the 1st to the 7th.
        assertEquals("Siti Rahmawati\n" + from + " - " + until, rowText(screen.planList, 0, R.id.txvw_title));
        assertEquals("Nilai : Rp. 1.500.000.000\nJumlah Unit : 2\nLuas : 1250 m2", rowText(screen.planList, 0, R.id.txvw_subtitle));
    }

    @Test
    public void planForAWeekAlreadyPlannedShowsTheServersAnswerAndStays() throws Exception {
        // Opened directly for the signed-in user SA0001; the first week of May 2024 already has a
        // plan for this user.
        Intent intent = new Intent().setClassName("com.dalbeto.esalesmustika", AddWeeklyPlanActivity.class.getName())
                .putExtra("salesId", "SA0001").putExtra("projectName", "Mustika Residence");
        AddWeeklyPlanActivity add = Screens.start(intent);
        pickPeriode(add, Calendar.MAY, 2024);
        pickWeek(add, 1);
        ((EditText) add.findViewById(R.id.edtx_nilaiPenjualan)).setText("500000000");
        ((EditText) add.findViewById(R.id.edtx_jumlahUnit)).setText("1");
        ((EditText) add.findViewById(R.id.edtx_m2)).setText("90");
        add.findViewById(R.id.saveButton).performClick();

        // The server's refusal shows as a toast naming the user, and the screen stays open so the
        // entry can be changed.
        assertTrue(Screens.idleUntil(() -> "Plan Budi Santoso untuk minggu ini sudah ada."
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(add.isFinishing());
    }

    @Test
    public void historyShowsTheContractsAndTotalsOfTheRange() throws Exception {
        // The same May 2024 range the filter test passed on, given directly as extras.
        Intent intent = new Intent().setClassName("com.dalbeto.esalesmustika", HistoriPenjualanActivity.class.getName())
                .putExtra("Dari", "2024-05-01").putExtra("Sampai", "2024-05-31");
        HistoriPenjualanActivity history = Screens.start(intent);
        TextView total = history.findViewById(R.id.txvw_totalPenjualan);

        // The total is empty until the history arrives, so its length signals that the answer has
        // been shown.
        assertTrue(Screens.idleUntil(() -> total.getText().length() > 0, 5000));
        assertEquals("2024-05-01 - 2024-05-31", ((TextView) history.findViewById(R.id.txvw_periode)).getText().toString());
        // The total uses commas and is the sum of the two contracts below: 1,250,000,000 +
        // 850,000,000 = 2,100,000,000.
        assertEquals("Rp. 2,100,000,000", total.getText().toString());
        assertEquals("2 Unit", ((TextView) history.findViewById(R.id.txvw_totalUnit)).getText().toString());
        assertEquals("210.5 m2", ((TextView) history.findViewById(R.id.txvw_totalLuasan)).getText().toString());
        TableLayout table = history.findViewById(R.id.tbllyt_historiPenjualan);
        // One TableRow per contract, in the order asserted below.
        assertEquals(2, table.getChildCount());
        // texts joins a row's cell texts with single spaces.
        assertEquals("KTR/2024/05/0012 03-05-2024 A-12 Rina Kartika Rp. 1,250,000,000", texts((TableRow) table.getChildAt(0)));
        assertEquals("KTR/2024/05/0027 17-05-2024 B-07 Hendra Wijaya Rp. 850,000,000", texts((TableRow) table.getChildAt(1)));
    }

    /** April and May's three contracts total 3,075,000,000, more digits than a float keeps. */
    @Test
    public void historyTotalOfALargerRangeIsShownToTheRupiah() throws Exception {
        // The range runs from April through May, adding April's contract to May's two:
        // 3,075,000,000 - 2,100,000,000 leaves 975,000,000 for April.
        Intent intent = new Intent().setClassName("com.dalbeto.esalesmustika", HistoriPenjualanActivity.class.getName())
                .putExtra("Dari", "2024-04-01").putExtra("Sampai", "2024-05-31");
        TextView total = Screens.start(intent).findViewById(R.id.txvw_totalPenjualan);

        assertTrue(Screens.idleUntil(() -> total.getText().length() > 0, 5000));
        // Every digit must match, so a total that dropped precision would fail in its last digits.
        assertEquals("Rp. 3,075,000,000", total.getText().toString());
    }

    @Test
    public void aPickerBuiltAgainShowsTheNewMonth() {
        // MonthYearPicker is built on a bare Activity, with no app screen around it.
        MonthYearPicker picker = new MonthYearPicker(Robolectric.buildActivity(Activity.class).setup().get());
        // A first build is shown and dismissed, so the second build must replace the dialog it
        // left behind.
        picker.build(null, null);
        picker.show();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Month 4 is zero-based May; the getters must report this second build's values, not the
        // first's.
        picker.build(4, 2024, null, null);
        picker.show();
        assertEquals("May 2024", picker.getSelectedMonthName() + " " + picker.getSelectedYear());
    }

    @Test
    public void historyOfAUserTheServerDoesNotKnowShowsItsMessage() throws Exception {
        // Signs in a second time, over the setUp user, with an id the backend does not know.
        Screens.signIn("SA0009", "Lama", "lama@mail.example", 1);
        Intent intent = new Intent().setClassName("com.dalbeto.esalesmustika", HistoriPenjualanActivity.class.getName())
                .putExtra("Dari", "2024-05-01").putExtra("Sampai", "2024-05-31");
        HistoriPenjualanActivity history = Screens.start(intent);

        // The server's message shows as a toast and the table gets no rows.
        assertTrue(Screens.idleUntil(() -> "User tidak ditemukan.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, ((TableLayout) history.findViewById(R.id.tbllyt_historiPenjualan)).getChildCount());
    }

    /**
     * Recurses through a view tree: a TextView gives its text, a ViewGroup its children's
     * non-empty texts joined by single spaces, any other view an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Skipping empty texts keeps doubled spaces out of the join.
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
