/*
 * Drives the register-prospect form under Robolectric: a full registration from the list's button
 * through to the new row, the form's checks for a missing name or status, and how often the form
 * repeats a failing source list. The form loads its source, location and domicile spinners from
 * the backend asynchronously, so each test polls with Screens.idleUntil before it picks or reads
 * values. The static helpers indexOf and select find and choose spinner rows by a JSON key. A
 * saved form finishes with RESULT_OK, and passing that back to the list makes it show the new
 * prospect first.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.ids;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.row;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.text;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The register screen also asks for the running sales activity (GetMasterActivity, the sales
 * activity area's call) to preselect source and location; these tests pick both themselves, so
 * they hold with or without a running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterProspectActivityTest {

    /**
     * Runs once per class, before any freshData reset.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        // Reset before each test; the blank-form test counts four prospects afterwards and the
        // registration test expects five, so each needs the seeded four at its start.
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    @Test
    public void registeredProspectIsStoredAndTheListShowsIt() throws Exception {
        // Signed in on the login screen, so the form shows the project the stand-in's login gives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Signing in through the login screen, with phone-state permission granted first, stores
        // the project the login answer gives; the form shows it and the new row must repeat it.
        LoginActivity login = Screens.typeAndSignIn("sales@mail.example", "sales123");
        assertTrue(Screens.idleUntil(login::isFinishing, WAIT));
        SalesListProspekActivity list = openList();
        list.findViewById(R.id._0_fabttn_01).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        RegisterProspectActivity form = Screens.start(open.intent);
        Spinner sumber = form.findViewById(R.id.spnr_sumber);
        Spinner lokasi = form.findViewById(R.id.spnr_lokasi);
        Spinner domisili = form.findViewById(R.id.spnr_domisili);
        // Waits until domicile has its five entries and locations have arrived before any
        // selection is checked.
        assertTrue(Screens.idleUntil(() -> domisili.getCount() == 5 && lokasi.getCount() > 0, WAIT));

        // The running sales activity (Walk In at Marketing Gallery MGR) is preselected first.
        assertTrue(Screens.idleUntil(() -> sumber.getSelectedItemPosition() == indexOf(sumber, "SumberID", "S02")
                && lokasi.getSelectedItemPosition() == indexOf(lokasi, "LokasiID", "L03"), WAIT));
        Screens.idle(2000); // each source selection the spinner reports asks the locations again
        // L04 and D03 replace the preselected values, so the stored record shows the user's choice
        // won.
        select(lokasi, "LokasiID", "L04");
        select(domisili, "DomisiliID", "D03");
        ((EditText) form.findViewById(R.id.edtx_nama)).setText("Teguh Santoso");
        ((EditText) form.findViewById(R.id.edtx_noHp1)).setText("081399990001");
        ((EditText) form.findViewById(R.id.edtx_produkYg)).setText("Town house");
        // Hot is stored as Status "3", checked below.
        form.findViewById(R.id.rdbtn_hot).performClick();
        form.findViewById(R.id.btn_save).performClick();

        // The save is a backend call; the form finishes and shows its toast only after the answer.
        assertTrue(Screens.idleUntil(form::isFinishing, WAIT));
        assertEquals("Data Berhasil Disimpan!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The intent the list started the form with is handed back, so the list loads again and
        // shows a fifth prospect.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, null);
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> ids(rows).size() == 5, WAIT));
        // PR0008 is the id given to the new prospect, and it heads the list because the list puts
        // the newest first.
        assertEquals("PR0008", ids(rows).get(0));
        assertEquals("Nama : Teguh Santoso", text(row(rows, "PR0008"), R.id._1_txvw_04));
        // The project text is read off the form rather than written here, so the check holds for
        // whatever project the login gave.
        assertEquals("Project : " + text(form.getWindow().getDecorView(), R.id.txvw_project),
                text(row(rows, "PR0008"), R.id._1_txvw_03));
        JsonRecord stored = (JsonRecord) rows.getItemAtPosition(0);
        assertEquals("3", stored.getString("Status"));
        assertEquals("L04", stored.getString("LokasiID"));
        assertEquals("D03", stored.getString("DomisiliID"));
    }

    @Test
    public void formAsksForTheNameAndTheStatusAndSavesNothingWithoutThem() throws Exception {
        // Built directly, without the list or the login screen; the spinners still load from the
        // backend.
        RegisterProspectActivity form = Robolectric.buildActivity(RegisterProspectActivity.class).setup().get();
        Spinner lokasi = form.findViewById(R.id.spnr_lokasi);
        assertTrue(Screens.idleUntil(() -> lokasi.getCount() > 0, WAIT));

        // Validation runs name first, then status; each failing press shows only its own toast.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Nama Harus Diisi!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtx_nama)).setText("Teguh Santoso");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Pilih Status Prospek!", ShadowToast.getTextOfLatestToast());

        // After a short idle the form is still open, and a fresh list still counts the seeded
        // four, so neither press stored a prospect.
        Screens.idle(300);
        assertFalse(form.isFinishing());
        assertEquals(4, ids(openList().findViewById(R.id._1_lsvw_11)).size());
    }

    @Test
    public void sourceListThatKeepsFailingIsAskedOnceMoreOnly() throws Exception {
        ApiClient.getService(); // its calls still reach the stand-in
        String address = System.getProperty("backend.address");
        // Nothing listens on port 1 of the local host, so each source list request fails.
        System.setProperty("backend.address", "127.0.0.1:1"); // the source list's server is down
        // The finally block restores the old address, so later tests in the same JVM reach the
        // backend again.
        try {
            RegisterProspectActivity form = Robolectric.buildActivity(RegisterProspectActivity.class).setup().get();
            Spinner domisili = form.findViewById(R.id.spnr_domisili);
            // Domicile still fills its five entries, so that list does not depend on the failing
            // source call.
            assertTrue(Screens.idleUntil(() -> domisili.getCount() == 5, WAIT));
            // Three seconds leave room for further repeats; a count of two shows the failing call
            // is asked again only once.
            Screens.idle(3000);
            assertEquals(2, ShadowToast.shownToastCount()); // the first answer's and the repeat's
        } finally {
            System.setProperty("backend.address", address);
        }
    }

    /**
     * Linear scan of the spinner's JSON items comparing optString(key); returns -1 when none
     * matches or the spinner is empty.
     */
    static int indexOf(Spinner spinner, String key, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((JSONObject) spinner.getItemAtPosition(i)).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the row as a user does: the spinner selects it and tells its listener. */
    static void select(Spinner spinner, String key, String value) {
        // A value the spinner lacks gives -1 here; select ignores idleUntil's answer, so such a
        // miss shows up only in later assertions.
        spinner.setSelection(indexOf(spinner, key, value));
        // Polls until the spinner reports the chosen item, pumping the looper so the selection
        // listener has run before the test goes on.
        Screens.idleUntil(() -> ((JSONObject) spinner.getSelectedItem()).optString(key).equals(value), WAIT);
    }
}
