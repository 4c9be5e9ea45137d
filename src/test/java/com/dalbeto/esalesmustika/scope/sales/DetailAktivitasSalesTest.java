/*
 * Tests the detail screen that a tap on a list row opens: editing, stopping a running activity,
 * deleting after a confirm, the locked view a manager gets of another user's activity, and saves
 * that fail. Each detail screen is built by hand from the intent the list recorded. It is used
 * only after its location spinner has entries and no loading dialog shows. A change goes back to
 * the list through returnTo and is checked on the list's rows after its reload, using the helpers
 * of the list and register tests.
 */
package com.dalbeto.esalesmustika.scope.sales;

import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.ids;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.openList;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.reloaded;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.returnTo;
import static com.dalbeto.esalesmustika.scope.sales.AktivitasSalesTest.row;
import static com.dalbeto.esalesmustika.scope.sales.RegistAktivitasTest.choose;
import static com.dalbeto.esalesmustika.scope.sales.RegistAktivitasTest.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.model.SalesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailAktivitasSalesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedInSales() throws Exception {
        // Applies the same per-test reset and sign-in as the list test, so the ids and rows match
        // its expectations.
        Backend.restart();
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** Starts the detail screen of the intent, once its source and location lists are in. */
    static DetailAktivitasSalesActivity start(Intent intent) throws Exception {
        DetailAktivitasSalesActivity detail = Screens.start(intent);
        Spinner locations = detail.findViewById(R.id.spnr_lokasi);
        // Entries in the location spinner with no dialog showing mean the source and location
        // loads have answered. A test that stops the backend starts the screen itself instead,
        // because this wait could then never be met.
        assertTrue(Screens.idleUntil(() -> locations.getCount() > 0 && settled(), 10000));
        return detail;
    }

    /** The detail screen as a tap on the list's row opens it. */
    static DetailAktivitasSalesActivity openDetail(AktivitasSalesActivity list, String id) throws Exception {
        row(list, id).findViewById(R.id.container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the detail with request code 12, and returnTo later matches the result
        // to it by intent.
        assertEquals(12, started.requestCode);
        return start(started.intent);
    }

    private static String text(Activity screen, int id) {
        // Works for any TextView, EditText included.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editingChangesTheActivityAndTheListShowsIt() throws Exception {
        AktivitasSalesActivity list = openList();
        DetailAktivitasSalesActivity detail = openDetail(list, "AKT0001");
        // The fields are filled from AKT0001. The selected location is a JSONObject whose display
        // name sits under the Nama key.
        assertEquals(Arrays.asList("AKT0001", "13 May 2024", "9:00 AM", "12:00 PM", "Pameran akhir pekan, 12 pengunjung", "Mal Kelapa Gading"),
                Arrays.asList(text(detail, R.id.txvw_aktivitasId), text(detail, R.id.txvw_tanggal), text(detail, R.id.txvw_jam),
                        text(detail, R.id.txvw_jamAkhir), text(detail, R.id.edtx_keterangan),
                        ((JSONObject) ((Spinner) detail.findViewById(R.id.spnr_lokasi)).getSelectedItem()).getString("Nama")));

        // Chooses source 1 and its first location, index 0. The register test's index 1 gives
        // Marketing Gallery MTH, where this one gives MGR.
        choose(detail, 1, 0);
        ((EditText) detail.findViewById(R.id.edtx_keterangan)).setText("Pindah ke open house");
        detail.findViewById(R.id.btn_edit).performClick();
        // returnTo first waits for the detail to finish, so the save's answer has come back before
        // the result code is read.
        returnTo(list, detail);

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        reloaded(list);
        assertEquals("Marketing Gallery MGR", ((TextView) row(list, "AKT0001").findViewById(R.id.txvw_lokasi)).getText().toString());
        assertEquals("Walk In", ((TextView) row(list, "AKT0001").findViewById(R.id.txvw_aktivitas)).getText().toString());
    }

    @Test
    public void stoppingARunningActivityEndsIt() throws Exception {
        AktivitasSalesActivity list = openList();
        DetailAktivitasSalesActivity detail = openDetail(list, "AKT0004");
        // AKT0004 is running, so its stop block is visible. After the stop, reopening it shows the
        // block gone and an end time filled in.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llyt_stopAktivitas).getVisibility());

        detail.findViewById(R.id.btn_stop).performClick();
        returnTo(list, detail);

        assertEquals("Aktivitas diberhentikan", ShadowToast.getTextOfLatestToast());
        reloaded(list);
        assertEquals(0xFFFFFFFF, ((CardView) row(list, "AKT0004").findViewById(R.id.card_root)).getCardBackgroundColor().getDefaultColor());
        DetailAktivitasSalesActivity again = openDetail(list, "AKT0004");
        assertEquals(View.GONE, again.findViewById(R.id.llyt_stopAktivitas).getVisibility());
        assertFalse(text(again, R.id.txvw_jamAkhir).isEmpty());
    }

    @Test
    public void deletingAfterTheConfirmRemovesTheActivity() throws Exception {
        AktivitasSalesActivity list = openList();
        DetailAktivitasSalesActivity detail = openDetail(list, "AKT0002");

        detail.findViewById(R.id.mn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(list, detail);

        reloaded(list);
        // AKT0002 is gone, and the other two keep their order.
        assertEquals(Arrays.asList("AKT0004", "AKT0001"), ids(list));
    }

    @Test
    public void managerSeesEveryonesActivitiesButAnotherOnesOpensLocked() throws Exception {
        // Signs in again over the setup's sales user, with 2 as the last argument.
        Screens.signIn("SM0001", "Siti Rahmawati", "manager@mail.example", 2);
        AktivitasSalesActivity list = openList();
        // The manager sees all four seeded activities, with AKT0003 placed between AKT0002 and
        // AKT0001.
        assertEquals(Arrays.asList("AKT0004", "AKT0002", "AKT0003", "AKT0001"), ids(list));
        assertEquals(View.GONE, list.findViewById(R.id.fab_addAktivitas).getVisibility());

        DetailAktivitasSalesActivity detail = openDetail(list, "AKT0004");

        // AKT0004 belongs to the sales user, so for the manager the edit button and stop block are
        // invisible but still take space. The on switch is disabled, and the delete menu entry is
        // not there at all.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.llyt_stopAktivitas).getVisibility());
        assertFalse(detail.findViewById(R.id.rdb_on).isEnabled());
        assertEquals(null, detail.findViewById(R.id.mn_delete));
    }

    @Test
    public void stoppingWhatWasStoppedMeanwhileSaysItFailedAndStays() throws Exception {
        AktivitasSalesActivity list = openList();
        DetailAktivitasSalesActivity first = openDetail(list, "AKT0004");
        // A second screen is started from the same intent, so both screens hold AKT0004 as it was
        // while running.
        DetailAktivitasSalesActivity second = start(first.getIntent());
        first.findViewById(R.id.btn_stop).performClick();
        // Waiting for the first screen to finish puts the first stop's answer ahead of the second
        // stop.
        assertTrue(Screens.idleUntil(first::isFinishing, 10000));

        second.findViewById(R.id.btn_stop).performClick();

        // The second stop fails. The screen stays open and its waiting dialog is closed, so it can
        // still be used.
        assertTrue(Screens.idleUntil(() -> "Stop aktivitas gagal".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(second.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editWithNoTypeChosenSaysSoAndLeavesTheScreenUsable() throws Exception {
        // Aktivitas is 2 and the expected toast says no type is chosen. Everything else matches
        // AKT0001, so the type check is what has to stop the edit.
        JSONObject record = new JSONObject().put("ActivityID", "AKT0001").put("UserID", "SA0001").put("Tgl", "2024-05-13T00:00:00")
                .put("JamMulai", "9:00 AM").put("JamSelesai", "12:00 PM").put("Aktivitas", 2).put("SumberID", "S01").put("LokasiID", "L01");
        // The screen is started straight from an intent carrying the DATA extra, so no list is
        // waiting for its result.
        DetailAktivitasSalesActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), DetailAktivitasSalesActivity.class)
                .putExtra("DATA", SalesActivity.fromJson(record)));

        detail.findViewById(R.id.btn_edit).performClick();

        assertEquals("Tipe aktivitas tidak dipilih", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void editWithNoLocationLoadedSaysSoAndLeavesTheScreenUsable() throws Exception {
        AktivitasSalesActivity list = openList();
        // Stops the backend after the list has loaded, so the detail's source and location
        // requests fail.
        Backend.stop();
        row(list, "AKT0001").findViewById(R.id.container).performClick();
        DetailAktivitasSalesActivity detail = Screens.start(shadowOf(list).getNextStartedActivityForResult().intent);
        // Waits for the failure toast instead of a filled spinner, since the location list stays
        // empty.
        assertTrue(Screens.idleUntil(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()), 10000));

        detail.findViewById(R.id.btn_edit).performClick();

        // With no location loaded, the edit is refused and no waiting dialog is left showing.
        assertEquals("Lokasi tidak dipilih", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
