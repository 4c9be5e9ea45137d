/*
 * Robolectric tests of the weekly-plan reports run against the local backend. Before each test a
 * fresh database gets a signed-in sales user whose password is saved through UserSession, because
 * opening a report or downloading one prompts for that password and a wrong one is refused.
 * confirmPassword types into the newest AlertDialog and confirms it, and openedPdf fetches the URL
 * of an ACTION_VIEW intent and checks that it returns a PDF. The filter tests open
 * FilterOptionDialog directly, from the menu, and after an activity recreate, and one drives it
 * through month, week and sales choices to a downloaded report.
 */
package com.dalbeto.esalesmustika.scope.laporan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;

/** The weekly-plan reports: the list, opening one, and the filter's download, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaporanListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signInSales() throws Exception {
        Screens.freshDatabase();
        UserProfile user = Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        // The password is set and saved with the user so that the password prompts have a value to
        // compare against.
        user.setPassword("sales123");
        UserSession.getInstance().saveUser(user.toValues(), true);
    }

    private static LaporanListActivity openReports() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(LaporanListActivity.class, new Intent()).setup().get();
    }

    /** Types the password into the latest prompt and confirms it. */
    private static void confirmPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's EditText is found by a depth-first search of the dialog's decor view.
        findEditText(prompt.getWindow().getDecorView()).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's effects, such as a toast or an activity start,
        // happen before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText; returns null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen asked to view a PDF: the link it opened answers with a PDF document. */
    private static String openedPdf(Intent view) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Fetches the opened link directly with java.net.URL, so the URL must be reachable from
        // the test's own process.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            // ISO-8859-1 maps each byte to one char, so PDF text strings can be searched in the
            // result.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF"));
            return pdf;
        }
    }

    @Test
    public void reportsAreListedLatestFirstAndOneOpensAfterTheRightPassword() throws Exception {
        LaporanListActivity screen = openReports();
        ListView list = screen.findViewById(R.id._1_lsvw_11);
        // Both the adapter count and the laid-out children must reach 2, because getChildAt below
        // needs real row views.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2, 5000));
        assertEquals("Report Weekly Plan", screen.getSupportActionBar().getTitle());
        assertEquals("Weekly Plan Mei 2024 - M2", ((TextView) list.getChildAt(0).findViewById(R.id._1_txvw_01)).getText().toString());
        assertEquals("Weekly Plan Mei 2024 - M1", ((TextView) list.getChildAt(1).findViewById(R.id._1_txvw_01)).getText().toString());

        // Row 1 is the older report, M1, because the list shows the latest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A wrong password must show a toast and start no activity.
        confirmPassword("salah123");
        assertEquals("Password Wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.performItemClick(list.getChildAt(1), 1, 1);
        confirmPassword("sales123");
        String pdf = openedPdf(shadowOf(screen).getNextStartedActivity());
        assertTrue(pdf.contains("(Weekly Plan Mei 2024 - M1)"));
    }

    /** Picks the filter dialog's from date and saves: the password for the download is asked. */
    private static void saveAsksThePassword(FilterOptionDialog filter) {
        ((EditText) filter.getView().findViewById(R.id.dateFromEditText)).setText("1-05-24");
        // Only the from date is filled before saving; the check is that saving reaches the prompt
        // whose message is "Password.".
        filter.getView().findViewById(R.id.saveButton).performClick();
        assertEquals("Password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFilterWithNoPlansSavesForAll() throws Exception {
        LaporanListActivity screen = openReports();
        // Built with an empty plan list and the screen's reportListener, to show that saving still
        // reaches the password prompt.
        FilterOptionDialog filter = FilterOptionDialog.newInstance(new ArrayList<>(), screen.reportListener);
        filter.show(screen.getSupportFragmentManager(), "");
        // Idling lets the dialog create its view before getView() is used.
        shadowOf(Looper.getMainLooper()).idle();
        saveAsksThePassword(filter);
    }

    @Test
    public void aFilterRecreatedByARotationStillSaves() throws Exception {
        // The controller is kept so that the activity can be recreated later.
        ActivityController<LaporanListActivity> controller = Robolectric.buildActivity(LaporanListActivity.class, new Intent()).setup();
        // Waits up to 5000 ms for the screen's salesList field to be set before the filter menu
        // item is clicked.
        assertTrue(Screens.idleUntil(() -> controller.get().salesList != null, 5000));
        shadowOf(controller.get()).clickMenuItem(R.id.filter);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() rebuilds the activity as a rotation would; the restored dialog is taken as
        // the first fragment of the new fragment manager and must still reach the password prompt.
        controller.recreate();
        saveAsksThePassword((FilterOptionDialog) controller.get().getSupportFragmentManager().getFragments().get(0));
    }

    /** Needs the sales list (GetListSales, issue 11) to hold Budi Santoso (SA0001). */
    @Test
    public void filterDownloadsTheReportOfTheChosenWeekAndSalesAndOpensIt() throws Exception {
        LaporanListActivity screen = openReports();
        assertTrue(Screens.idleUntil(() -> screen.salesList != null, 5000));
        shadowOf(screen).clickMenuItem(R.id.filter);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = null;
        // Takes the view of any FilterOptionDialog among the fragments; if none is found, dialog
        // stays null and the next click throws.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterOptionDialog) {
                dialog = fragment.getView();
            }
        }

        // The month picker's value 4 with year 2024 is expected to show as "May 2024" below.
        dialog.findViewById(R.id.periodeButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.monthNumberPicker)).setValue(4);
        ((NumberPicker) picker.findViewById(R.id.yearNumberPicker)).setValue(2024);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dateTypeButton).performClick();
        // Date-type item 1 selects the first week of the month, checked below as running from
        // 1-05-24 to 7-05-24.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 2024", ((EditText) dialog.findViewById(R.id.periodeEditText)).getText().toString());
        assertEquals("1-05-24", ((EditText) dialog.findViewById(R.id.dateFromEditText)).getText().toString());
        assertEquals("7-05-24", ((EditText) dialog.findViewById(R.id.dateUntilEditText)).getText().toString());
        Spinner sales = dialog.findViewById(R.id.salesListSpinner);
        // Selects the spinner entry equal to the sales user's name; if that name is absent, no
        // selection is made.
        for (int i = 0; i < sales.getCount(); i++) {
            if (sales.getItemAtPosition(i).equals("Budi Santoso")) {
                sales.setSelection(i);
            }
        }
        dialog.findViewById(R.id.saveButton).performClick();
        // Saving asks for the password, and confirming it starts the ACTION_VIEW of the downloaded
        // report.
        confirmPassword("sales123");

        Intent view = Screens.nextStarted(screen, 5000);
        String pdf = openedPdf(view);
        // The PDF must carry the chosen week's range and the chosen sales user's name.
        assertTrue(pdf.contains("(Periode M1: 01-05-2024 s/d 07-05-2024)"));
        assertTrue(pdf.contains("(Sales: Budi Santoso)"));
    }
}
