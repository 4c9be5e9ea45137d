/*
 * Tests the follow-up screens for a prospect: the list of a prospect's follow-ups and adding one
 * through its dialog, the follow-up detail with its comments and adding a comment, and how both
 * screens behave when opened without a prospect or follow-up. Most tests reach the list the way a
 * user does, through the prospect list's row menu, then start each next screen from the intent the
 * previous one fired. Loading and sending go to the backend asynchronously, so counts are polled
 * with Screens.idleUntil, and the helpers count and row read the lists through their adapters.
 */
package com.dalbeto.esalesmustika.scope.prospek.followup;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.model.FollowUp;
import com.dalbeto.esalesmustika.scope.prospek.ProspekScreens;
import com.dalbeto.esalesmustika.scope.prospek.SalesListProspekActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProspectFollowUpTest {

    /**
     * Runs once per class, before any freshData reset.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        // Every test needs the seeded follow-ups and comments, such as two follow-ups on PR0001,
        // so the data is reset before each.
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    /** The follow-up list as the prospect list's row menu opens it. */
    private static ProspectListFollowUpActivity openFollowUps(String prospectId) throws Exception {
        // Waits for the list's rows, so the row menu can be opened on the requested prospect.
        SalesListProspekActivity list = openList();
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        // Picking Follow Up makes the list fire an intent with the prospect's JSON under the
        // Prospect extra; that intent is started here.
        ProspekScreens.pick(ProspekScreens.openRowMenu(list, rows, prospectId), "Follow Up");
        return Screens.start(shadowOf(list).getNextStartedActivityForResult().intent);
    }

    /**
     * A second screen for the same prospect, built from the first one's Prospect extra, so a
     * change made there does not show on the first by itself.
     */
    private static ProspectListFollowUpActivity reopen(ProspectListFollowUpActivity screen) throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), ProspectListFollowUpActivity.class)
                .putExtra("Prospect", screen.getIntent().getStringExtra("Prospect")));
    }

    private static int count(Activity screen, int list) {
        ListView rows = screen.findViewById(list);
        // Zero while no adapter is set yet, so idleUntil can poll before the first load.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount();
    }

    private static View row(Activity screen, int list, int position) {
        ListView rows = screen.findViewById(list);
        // Draws the row fresh from the adapter, so the check does not depend on layout or
        // scrolling.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static void addFollowUp(ProspectListFollowUpActivity screen, String title) {
        // The add button opens an AlertDialog; its first EditText takes the title and the positive
        // button sends it.
        screen.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ProspekScreens.find(dialog.getWindow().getDecorView(), EditText.class).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsTheProspectsFollowUpsAndAddsOne() throws Exception {
        ProspectListFollowUpActivity screen = openFollowUps("PR0001");
        // The action bar subtitle carries the prospect's name, Andi Wijaya for PR0001.
        assertEquals("Andi Wijaya", screen.getSupportActionBar().getSubtitle());
        assertTrue(Screens.idleUntil(() -> count(screen, R.id.list_followUp) == 2, WAIT));
        // Each row is titled with the user's name and shows the follow-up text as its subtitle.
        assertEquals("Budi Santoso", text(row(screen, R.id.list_followUp, 0), R.id.txvw_title));
        assertEquals("Telepon: kirim daftar harga terbaru", text(row(screen, R.id.list_followUp, 0), R.id.txvw_subtitle));

        addFollowUp(screen, "Undang ke open house");

        // The new follow-up is appended at position 2, after the two seeded ones.
        assertTrue(Screens.idleUntil(() -> count(screen, R.id.list_followUp) == 3, WAIT));
        assertEquals("Follow Up Ditambahkan", ShadowToast.getTextOfLatestToast());
        assertEquals("Undang ke open house", text(row(screen, R.id.list_followUp, 2), R.id.txvw_subtitle));
    }

    @Test
    public void detailShowsTheFollowUpsCommentsAndAddsOne() throws Exception {
        ProspectListFollowUpActivity list = openFollowUps("PR0001");
        assertTrue(Screens.idleUntil(() -> count(list, R.id.list_followUp) == 2, WAIT));
        ListView rows = list.findViewById(R.id.list_followUp);
        // Tapping a follow-up starts its detail for a result, passing the FollowUp object as a
        // Serializable under DATA.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("FU0001", ((FollowUp) open.getSerializableExtra("DATA")).getFollowUpId());
        ProspectDetailFollowUpActivity detail = Screens.start(open);

        assertEquals("Telepon: kirim daftar harga terbaru", text(detail.getWindow().getDecorView(), R.id.txvw_subtitle));
        // Comments load on their own; the first follow-up of PR0001 has two, the second from Siti
        // Rahmawati.
        assertTrue(Screens.idleUntil(() -> count(detail, R.id.list_komentar) == 2, WAIT));
        assertEquals("Siti Rahmawati", text(row(detail, R.id.list_komentar, 1), R.id.txvw_title));
        assertEquals("Tawarkan promo DP 10%", text(row(detail, R.id.list_komentar, 1), R.id.txvw_subtitle));
        ((EditText) detail.findViewById(R.id.edtx_comment)).setText("Survey hari Sabtu");
        detail.findViewById(R.id.imgb_send).performClick();

        // The sent comment appears third, under the signed-in user's name Budi Santoso.
        assertTrue(Screens.idleUntil(() -> count(detail, R.id.list_komentar) == 3, WAIT));
        assertEquals("Komentar ditambahkan", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi Santoso", text(row(detail, R.id.list_komentar, 2), R.id.txvw_title));
        assertEquals("Survey hari Sabtu", text(row(detail, R.id.list_komentar, 2), R.id.txvw_subtitle));
    }

    @Test
    public void detailWithoutAFollowUpKeepsTheCommentAndTheSendButton() throws Exception {
        // Without a DATA extra the detail has no follow-up to comment on.
        ProspectDetailFollowUpActivity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                ProspectDetailFollowUpActivity.class));
        ((EditText) detail.findViewById(R.id.edtx_comment)).setText("Survey hari Sabtu");
        detail.findViewById(R.id.imgb_send).performClick();

        // The text is kept and the send button stays enabled, so the press sent nothing and left
        // the form as it was.
        assertEquals("Survey hari Sabtu", ((EditText) detail.findViewById(R.id.edtx_comment)).getText().toString());
        assertTrue(detail.findViewById(R.id.imgb_send).isEnabled());
    }

    @Test
    public void listWithoutAProspectSendsNoFollowUp() throws Exception {
        // Without a Prospect extra the list has no prospect to attach a new follow-up to.
        ProspectListFollowUpActivity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                ProspectListFollowUpActivity.class));
        addFollowUp(screen, "Undang ke open house");
        Screens.idle(500);

        // No progress dialog appears, so no send was started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aDoneDetailReloadsTheProspectsFollowUps() throws Exception {
        // Two screens for PR0002: the second adds a follow-up, and the first must show it only
        // after a detail returns.
        ProspectListFollowUpActivity screen = openFollowUps("PR0002");
        assertTrue(Screens.idleUntil(() -> count(screen, R.id.list_followUp) == 1, WAIT));
        ProspectListFollowUpActivity other = reopen(screen);
        Screens.idleUntil(() -> count(other, R.id.list_followUp) == 1, WAIT);
        addFollowUp(other, "Kirim brosur cluster baru");
        assertTrue(Screens.idleUntil(() -> count(other, R.id.list_followUp) == 2, WAIT));

        ((ListView) screen.findViewById(R.id.list_followUp)).performItemClick(null, 0, 0);
        // Opening a detail and handing back RESULT_OK is what makes the first screen load its
        // follow-ups again.
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(detail, Activity.RESULT_OK, null);

        // The first screen now shows two, the one it had and the one added on the other screen.
        assertTrue(Screens.idleUntil(() -> count(screen, R.id.list_followUp) == 2, WAIT));
    }

    @Test
    public void aProspectWithoutFollowUpsSaysSo() throws Exception {
        openFollowUps("PR0003");

        // PR0003 has no follow-ups, so the screen shows this toast instead of rows.
        assertTrue(Screens.idleUntil(() -> "Tidak ada data Follow Up".equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
