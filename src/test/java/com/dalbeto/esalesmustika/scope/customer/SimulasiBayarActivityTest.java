/*
 * Exercises the payment simulation for a unit, opened as the unit detail screen starts it with
 * project, unit, scheme list and prospect extras. One button drives the screen: it reads OK until
 * a scheme's schedule fills the table, then Closing. Closing moves on to the booking form, or to
 * the prospect picker when there is no prospect. simulate picks a scheme and waits for the
 * schedule rows, and cell reads one of them. The sold-unit, empty-scheme, share-as-PDF and email
 * paths are checked too.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.scope.project.ProjectListProspekActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SimulasiBayarActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The simulation as UnitDetailActivity starts it (unit position menu: KodeActivity 11). */
    private static SimulasiBayarActivity open(String unit, String prospect) throws Exception {
        return open(unit, prospect, Booking.SCHEMES);
    }

    private static SimulasiBayarActivity open(String unit, String prospect, String schemes) throws Exception {
        // FLAG_1 "true" and KodeActivity 11 match the start from the unit position menu; PHOTO_URL
        // is given as an explicit null String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimulasiBayarActivity.class)
                .putExtra("DATA_PROJECT", Booking.project()).putExtra("DATA", unit)
                .putExtra("DATA_SCHEME", schemes).putExtra("FLAG_1", "true")
                .putExtra("PHOTO_URL", (String) null).putExtra("Prospect", prospect).putExtra("KodeActivity", 11);
        return Robolectric.buildActivity(SimulasiBayarActivity.class, intent).setup().get();
    }

    /** Picks the scheme at the position and presses OK; gives the schedule table once it has rows. */
    private static TableLayout simulate(SimulasiBayarActivity screen, int scheme, int rows) {
        ((Spinner) screen.findViewById(R.id._1_tif3_01).findViewById(R.id._1_spnr_01)).setSelection(scheme);
        // OK requests the chosen scheme's schedule, which arrives later, so the table's row count
        // is polled.
        screen.findViewById(R.id._1_btn_02).performClick();
        TableLayout table = screen.findViewById(R.id._1_tbll_02);
        assertTrue(Screens.idleUntil(() -> table.getChildCount() == rows, 5000));
        return table;
    }

    private static String cell(TableLayout table, int row, int column) {
        // Column 0 holds the row label and column 2 the amount.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void okShowsTheSchemesScheduleAndClosingGoesOnToTheBooking() throws Exception {
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-001", "A-01", 675000000L), Booking.prospect());
        // The unit price 675000000 is shown as Rp. 675.000.000.
        assertEquals("Rp. 675.000.000", ((TextView) screen.findViewById(R.id._1_edtx_02)).getText().toString());

        // Tunai Bertahap 12x: booking fee, twelve instalments.
        TableLayout table = simulate(screen, 1, 13);
        assertEquals("Booking Fee", cell(table, 0, 0));
        assertEquals("Rp. 5.000.000", cell(table, 0, 2));
        assertEquals("Angsuran 1", cell(table, 1, 0));
        assertEquals("Rp. 53.020.833", cell(table, 1, 2));
        assertEquals("Angsuran 12", cell(table, 12, 0));
        Button button = screen.findViewById(R.id._1_btn_02);
        // Once a schedule is shown, the same button reads Closing and the share menu item becomes
        // visible.
        assertEquals("Closing", button.getText().toString());
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itmn_share).isVisible());

        // The second press of the same button now closes instead of simulating again.
        button.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerNewActivity.class.getName(), next.getComponent().getClassName());
        // SCHEMEID follows the chosen position: position 1 gives "2", and position 0 gives "1" in
        // the prospect-less test. NILAI_BOOKING is the 5000000 booking fee from the schedule's
        // first row.
        assertEquals("2", next.getStringExtra("SCHEMEID"));
        assertEquals(5000000, next.getIntExtra("NILAI_BOOKING", 0));
        assertEquals(Booking.prospect(), next.getStringExtra("Prospect"));
    }

    @Test
    public void aSoldUnitShowsTheServersMessageInsteadOfASchedule() throws Exception {
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-002", "A-02", 650000000L), Booking.prospect());
        // OK with the preselected scheme on STK-MGR-002 asks for a schedule that the server
        // refuses.
        screen.findViewById(R.id._1_btn_02).performClick();

        TextView message = screen.findViewById(R.id._1_txvw_03);
        assertTrue(Screens.idleUntil(() -> "Unit A-02 sudah terjual.".contentEquals(message.getText()), 5000));
        // The refusal goes to the message view, and the table stays at zero rows.
        assertEquals(0, ((TableLayout) screen.findViewById(R.id._1_tbll_02)).getChildCount());
    }

    @Test
    public void okWithNoSchemeToChooseLeavesTheButtonAtOk() throws Exception {
        // An empty JSON array leaves the scheme spinner with nothing to select.
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-001", "A-01", 675000000L), Booking.prospect(), "[]");
        Button button = screen.findViewById(R.id._1_btn_02);

        button.performClick();

        // The button keeps its OK text, and a toast asks for a scheme.
        assertEquals("OK", button.getText().toString());
        assertEquals("Pilih Skema Cara Bayar.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAProspectClosingOpensTheProspectPicker() throws Exception {
        // Prospect "0" opens the unit with no prospect.
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-001", "A-01", 675000000L), "0");
        // Scheme position 0 gives two schedule rows.
        simulate(screen, 0, 2);

        screen.findViewById(R.id._1_btn_02).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProjectListProspekActivity.class.getName(), next.getComponent().getClassName());
        // The picker receives the chosen scheme's id, "1" for position 0.
        assertEquals("1", next.getStringExtra("SCHEMEID"));
    }

    @Test
    public void shareDownloadsTheSchedulesPdfAndSharesIt() throws Exception {
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-001", "A-01", 675000000L), Booking.prospect());
        // Position 2 is KPR DP 20% 6x, with eight rows, and its name becomes the PDF file name.
        simulate(screen, 2, 8);

        shadowOf(screen).clickMenuItem(R.id.itmn_share);

        // The chooser starts only after the PDF is fetched, so its start is awaited up to the 5000
        // limit.
        Intent chooser = Screens.nextStarted(screen, 5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.getPath().endsWith("/KPR DP 20% 6x.pdf"));
        // The shared file lies in StorageDirs.getSimulationDir() and must be a PDF that includes
        // the Pelunasan KPR row.
        String text = new String(Files.readAllBytes(new File(StorageDirs.getSimulationDir(), "KPR DP 20% 6x.pdf").toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains("Pelunasan KPR"));
    }

    @Test
    public void emailSendsTheScheduleToTheAddressTyped() throws Exception {
        SimulasiBayarActivity screen = open(Booking.unit("STK-MGR-001", "A-01", 675000000L), Booking.prospect());
        simulate(screen, 0, 2);

        shadowOf(screen).clickMenuItem(R.id.itmn_mailTo);
        AlertDialog ask = Booking.dialog();
        // The typed address replaces whatever the prompt holds.
        Booking.editText(ask.getWindow().getDecorView()).setText("fajar.nugroho@mail.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The result dialog follows the server's answer, so the test waits for a dialog other than
        // the prompt.
        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask, 5000));
        assertEquals("Email Sent.", shadowOf(Booking.dialog()).getMessage().toString());
    }
}
