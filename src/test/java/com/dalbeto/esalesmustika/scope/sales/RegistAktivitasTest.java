/*
 * Tests the register screen that the list's add button opens: registering for today, registering
 * for another day, and loading its choices with the server stopped. It also holds two helpers the
 * detail tests reuse. choose picks a source and waits for that source's location list to replace
 * the old one. settled reports that no dialog is showing, which the tests treat as every request
 * having answered. A registered activity is checked as the new row AKT0005 after the result goes
 * back to the list and the list reloads.
 */
package com.dalbeto.esalesmustika.scope.sales;

import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.ids;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.openList;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.pickDate;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.reloaded;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.returnTo;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegistAktivitasTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedInSales() throws Exception {
        // Applies the same reset and sign-in as the other screen tests, so every test's new
        // activity gets the id AKT0005.
        Backend.restart();
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The register screen as the list's add button opens it, with its sources and locations loaded. */
    static RegistAktivitasActivity openRegister(AktivitasSalesActivity list) throws Exception {
        list.findViewById(R.id.fab_addAktivitas).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The add button starts the register screen with request code 1.
        assertEquals(1, started.requestCode);
        RegistAktivitasActivity register = Screens.start(started.intent);
        Spinner sources = register.findViewById(R.id.spnr_sumber);
        Spinner locations = register.findViewById(R.id.spnr_lokasi);
        // Four sources and two locations is what the reset data gives this screen. Waiting for
        // those counts with no dialog showing means both lists have loaded.
        assertTrue(Screens.idleUntil(() -> sources.getCount() == 4 && locations.getCount() == 2 && settled(), 10000));
        return register;
    }

    /** Chooses the source and, once that source's locations are in, the location. */
    static void choose(Activity screen, int source, int location) {
        Spinner places = screen.findViewById(R.id.spnr_lokasi);
        // Keeps the first location entry so the wait can tell the new source's list from the old
        // one by object identity, not by content.
        Object before = places.getItemAtPosition(0);
        ((Spinner) screen.findViewById(R.id.spnr_sumber)).setSelection(source);
        // The wait needs more entries than the location index asked for, a changed first object
        // and no dialog showing. Only then is the selection made on the new list.
        assertTrue(Screens.idleUntil(() -> places.getCount() > location && places.getItemAtPosition(0) != before && settled(), 10000));
        places.setSelection(location);
    }

    /** No request of the screen is waiting for its answer (each shows a dialog until then). */
    static boolean settled() {
        // Looks at every dialog shown so far. It is true when none was shown or all have closed.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void registeringTodayStoresARunningActivityThatTheListShows() throws Exception {
        AktivitasSalesActivity list = openList();
        RegistAktivitasActivity register = openRegister(list);

        // Chooses source 1 and its second location, index 1, which the row later shows as
        // Marketing Gallery MTH.
        choose(register, 1, 1);
        ((EditText) register.findViewById(R.id.edtx_keterangan)).setText("Door to door blok C");
        register.findViewById(R.id.btn_regist).performClick();
        returnTo(list, register);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        reloaded(list);
        View added = row(list, "AKT0005");
        // Today's date is formatted as the list prints it, in the JVM's default locale and time
        // zone.
        assertEquals("Tgl. " + new SimpleDateFormat("dd MMMM yyyy").format(Calendar.getInstance().getTime()), text(added, R.id.txvw_waktu));
        assertEquals("Walk In", text(added, R.id.txvw_aktivitas));
        assertEquals("Marketing Gallery MTH", text(added, R.id.txvw_lokasi));
        // An activity registered for today is stored as running, so its card takes the running
        // colour.
        assertEquals(0xFF6BFF81, ((CardView) added.findViewById(R.id.card_root)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void anotherDayTurnsTheActivityOffWithAnEndTimeAndIsStoredNotRunning() throws Exception {
        AktivitasSalesActivity list = openList();
        RegistAktivitasActivity register = openRegister(list);
        Calendar tomorrow = Calendar.getInstance();
        // One day ahead of now, in the default time zone.
        tomorrow.add(Calendar.DATE, 1);

        // Picks the date through the date text itself. A day other than today shows the end-time
        // block and switches the state to off.
        pickDate(register.findViewById(R.id.txvw_tanggal), tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DATE));

        assertEquals(View.VISIBLE, register.findViewById(R.id.llyt_timeEnd).getVisibility());
        assertTrue(((RadioButton) register.findViewById(R.id.rdb_off)).isChecked());
        register.findViewById(R.id.btn_regist).performClick();
        returnTo(list, register);
        reloaded(list);
        // Reads the newest row first and only then checks its title, so a wrong id fails on the
        // title rather than on a missing row.
        View added = row(list, ids(list).get(0));
        assertEquals("AKT0005", text(added, R.id.txvw_title));
        // The activity is stored off and not running: its location block is gone and its card is
        // not in the running colour.
        assertEquals(View.GONE, added.findViewById(R.id.llyt_hideAktivitas).getVisibility());
        assertEquals(0xFFFFFFFF, ((CardView) added.findViewById(R.id.card_root)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void withTheServerGoneTheSourcesAreAskedTwiceAndRegisterAsksForALocation() throws Exception {
        AktivitasSalesActivity list = openList();
        Backend.stop();
        list.findViewById(R.id.fab_addAktivitas).performClick();
        // Started by hand because openRegister's wait for loaded lists cannot be met with the
        // backend down.
        RegistAktivitasActivity register = Screens.start(shadowOf(list).getNextStartedActivityForResult().intent);
        // Idles for two seconds, which in this test lets the sources request and its repeat both
        // fail.
        Screens.idle(2000);
        assertEquals(2, ShadowToast.shownToastCount()); // the first answer's and the repeat's

        // No location was ever loaded, so registering stops at the location check.
        register.findViewById(R.id.btn_regist).performClick();

        assertEquals("Pilih Lokasi!", ShadowToast.getTextOfLatestToast());
    }
}
