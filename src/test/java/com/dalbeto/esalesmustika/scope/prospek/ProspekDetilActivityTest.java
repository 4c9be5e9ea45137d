/*
 * Exercises the prospect detail screen under Robolectric against the backend that Backend.start
 * brings up: opening a row from the prospect list, editing and saving as the owning sales user,
 * deleting after a confirmation, and refusing a save for a non-owner or for a prospect without
 * closing data. Each test opens the list through ProspekScreens and starts the detail screen from
 * the intent the list fired. It then hands the detail's result back to the list with
 * receiveResult, so the list loads its rows again, and checks the rows it then shows.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.ids;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.position;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProspekDetilActivityTest {

    /**
     * Runs once per class, ahead of the per-test reset in freshData, which restarts what this
     * started.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        // Every test starts from this reset and sign-in; the assertions count on the seeded four
        // prospects, for example the delete test expects three rows left.
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    /** Taps the prospect's row in the list; the detail screen it starts, once its lists came. */
    private static ProspekDetilActivity openDetail(SalesListProspekActivity list, String prospectId) throws Exception {
        // position is the index in ids(rows), which skips non-record rows such as the footer; an
        // id the list does not show gives -1.
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        rows.performItemClick(null, position(rows, prospectId), 0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the detail for a result with request code 9; the tests later hand the
        // detail's result back to the list themselves.
        assertEquals(9, open.requestCode);
        // Building the activity from the list's own intent gives the detail the same extras a real
        // tap passes.
        return Screens.start(open.intent);
    }

    /**
     * Reads the spinner's current item as the JSON object the adapter holds, or an empty string
     * while nothing is selected yet, so idleUntil can poll it before the spinner has loaded.
     */
    private static String selected(ProspekDetilActivity detail, int spinner, String key) {
        Object item = ((Spinner) detail.findViewById(spinner)).getSelectedItem();
        return item == null ? "" : ((JSONObject) item).optString(key);
    }

    @Test
    public void ownerEditsAProspectAndItKeepsItsSourceLocationAndAddress() throws Exception {
        SalesListProspekActivity list = openList();
        ProspekDetilActivity detail = openDetail(list, "PR0002");
        // The spinners fill asynchronously; this waits until location and domicile show PR0002's
        // values L03 and D02 before the rest of the form is read.
        assertTrue(Screens.idleUntil(() -> selected(detail, R.id.spnr_lokasi, "LokasiID").equals("L03")
                && selected(detail, R.id.spnr_domisili, "DomisiliID").equals("D02"), WAIT));
        assertEquals("S02", selected(detail, R.id.spnr_sumber, "SumberID"));
        assertEquals("Rina Kusuma", ((EditText) detail.findViewById(R.id.edtx_nama)).getText().toString());
        assertEquals("2024-05-11", ((TextView) detail.findViewById(R.id.txvw_tglProspek)).getText().toString());
        assertTrue(((RadioButton) detail.findViewById(R.id.rdbtn_medium)).isChecked());
        // Save is visible here because the signed-in user owns this prospect; the third test shows
        // it hidden for another owner.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_save).getVisibility());

        ((EditText) detail.findViewById(R.id.edtx_nama)).setText("Rina Kusuma Dewi");
        // Hot is stored as Status "3", as the assertion after the save checks; medium was the
        // starting choice.
        detail.findViewById(R.id.rdbtn_hot).performClick();
        detail.findViewById(R.id.btn_save).performClick();

        // Saving goes through the backend, so the screen finishes only once the answer comes;
        // idleUntil pumps the looper until then or until WAIT, 30 seconds, runs out.
        assertTrue(Screens.idleUntil(detail::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not deliver results between activities by itself; passing RESULT_OK to
        // the list makes it show the changed name.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> "Rina Kusuma Dewi".equals(record(rows, "PR0002").getString("Nama")), WAIT));
        assertEquals("3", record(rows, "PR0002").getString("Status"));
        // Location and address were not touched on the form; these checks show the save keeps them
        // rather than blanking them.
        assertEquals("L03", record(rows, "PR0002").getString("LokasiID"));
        assertEquals("Jl. Tanjung Duren Raya No. 5", record(rows, "PR0002").getString("Alamat"));
    }

    @Test
    public void deleteAsksFirstAndThenRemovesTheProspect() throws Exception {
        SalesListProspekActivity list = openList();
        ProspekDetilActivity detail = openDetail(list, "PR0003");

        // The first delete is cancelled with the negative button, so the screen must stay open;
        // the second is confirmed.
        shadowOf(detail).clickMenuItem(R.id.mn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives queued work time to run, so a screen that finished after the cancel would be seen.
        Screens.idle(300);
        assertFalse(detail.isFinishing());
        shadowOf(detail).clickMenuItem(R.id.mn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.idleUntil(detail::isFinishing, WAIT));
        // The detail's own result code is passed on; the list then shows three of the four seeded
        // prospects.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> ids(rows).size() == 3, WAIT));
        assertFalse(ids(rows).contains("PR0003"));
    }

    @Test
    public void onlyTheOwnerMaySaveAndASaveNeedsTheClosingValue() throws Exception {
        ListView rows = openList().findViewById(R.id._1_lsvw_11);
        // PR0001's JSON as the list holds it serves as the DATA extra, so the detail can be opened
        // without a tap and with fields changed first.
        JSONObject prospect = record(rows, "PR0001").getJson();

        // With another UserID on the record the save button is gone.
        prospect.put("UserID", "SA0003");
        ProspekDetilActivity other = Screens.start(detailIntent(prospect));
        assertEquals(View.GONE, other.findViewById(R.id.btn_save).getVisibility());

        prospect.put("UserID", "SA0001");
        // Removing Closing from the owner's record makes save stop with a toast and leave the
        // screen open.
        prospect.remove("Closing");
        ProspekDetilActivity own = Screens.start(detailIntent(prospect));
        // The wait for location L01 lets the form load before the click; its answer is not
        // asserted.
        Screens.idleUntil(() -> selected(own, R.id.spnr_lokasi, "LokasiID").equals("L01"), WAIT);
        own.findViewById(R.id.btn_save).performClick();
        assertEquals("data closing tidak ada", ShadowToast.getTextOfLatestToast());
        Screens.idle(300);
        assertFalse(own.isFinishing());
    }

    private static Intent detailIntent(JSONObject prospect) {
        // Matches what the list passes: the prospect's JSON string under the DATA extra.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProspekDetilActivity.class)
                .putExtra("DATA", prospect.toString());
    }

    private static JsonRecord record(ListView rows, String prospectId) {
        // The index from ids equals the adapter position only while non-record rows, such as the
        // blank footer, come after all records.
        return (JsonRecord) rows.getItemAtPosition(position(rows, prospectId));
    }
}
