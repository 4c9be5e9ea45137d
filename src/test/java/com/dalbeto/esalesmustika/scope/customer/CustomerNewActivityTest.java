/*
 * Exercises the booking form that a simulation's Closing opens for one unit. The form is started
 * with project, unit, scheme, prospect and booking fee extras, and the test waits for its lists.
 * It then fills the fields the prospect leaves open and presses the submit button. A good booking
 * must start the payment summary with a new contract number, leave the contract among the drafts
 * and mark the unit sold. A bad field or a refused unit must stop with its message and start
 * nothing.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CustomerNewActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** Leaves the seeded data (these tests book units) to the tests that run next. */
    @AfterClass
    public static void seededDataAfter() throws Exception {
        Backend.restart();
    }

    @Before
    public void seededData() throws Exception {
        // Restarted before every test, not once per class: the first test sells A-01, and a later
        // booking of A-01 would then be refused as sold.
        Backend.restart();
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The booking form as the simulation's Closing opens it for a prospect, the form's lists loaded. */
    private static CustomerNewActivity open(String noStock, String noUnit, long pricelist) throws Exception {
        // Booking.prospect prefills name, birth date and religion; in the first test these are
        // Fajar Nugroho, 09 August 1991 and Islam.
        return open(noStock, noUnit, pricelist, Booking.prospect());
    }

    private static CustomerNewActivity open(String noStock, String noUnit, long pricelist, String prospect) throws Exception {
        // SCHEMEID "2" and NILAI_BOOKING 5000000 are what the simulation passes on for its second
        // scheme. With a null prospect, the second test types name, address, phone, birth date and
        // religion itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerNewActivity.class)
                .putExtra("DATA_PROJECT", Booking.project()).putExtra("DATA", Booking.unit(noStock, noUnit, pricelist))
                .putExtra("SCHEMEID", "2").putExtra("Prospect", prospect).putExtra("NILAI_BOOKING", 5000000);
        CustomerNewActivity form = Robolectric.buildActivity(CustomerNewActivity.class, intent).setup().get();
        Spinner sales = form.findViewById(R.id.spnr_salePendamping);
        // Waiting for more than one entry makes position 1, Siti Rahmawati in the first test,
        // available to select.
        assertTrue(Screens.idleUntil(() -> sales.getAdapter().getCount() > 1, 5000));
        return form;
    }

    /** Fills what the prospect leaves open, as a user does. */
    private static void fill(CustomerNewActivity form, String npwp, String ktp, int marital) {
        ((EditText) form.findViewById(R.id._1_edtx_08)).setText(npwp);
        ((EditText) form.findViewById(R.id._1_edtx_09)).setText(ktp);
        ((EditText) form.findViewById(R.id._1_edtx_10)).setText("Karyawan Swasta");
        ((RadioButton) form.findViewById(R.id.rb_wni)).setChecked(true);
        ((Spinner) form.findViewById(R.id._1_spnr_02)).setSelection(marital);
        ((Spinner) form.findViewById(R.id._1_spnr_03)).setSelection(3);
        ((RadioButton) form.findViewById(R.id.rb_perorangan)).setChecked(true);
    }

    @Test
    public void aFilledFormBooksTheUnitAndOpensThePaymentSummary() throws Exception {
        CustomerNewActivity form = open("STK-MGR-001", "A-01", 675000000L);
        assertEquals("Fajar Nugroho", ((EditText) form.findViewById(R.id._1_edtx_01)).getText().toString());
        assertEquals("09 August 1991", ((TextView) form.findViewById(R.id._1_txvw_01)).getText().toString());
        assertEquals("Islam", ((Spinner) form.findViewById(R.id._1_spnr_01)).getSelectedItem());
        fill(form, "094512367402000", "3603120908910002", 1);
        // The companion-sales checkbox is ticked before the spinner pick. That pick reaches the
        // summary as SalesPendamping SM0001 inside the DATA_TRANSAKSI bundle.
        form.findViewById(R.id.cbx_salesPendamping).performClick();
        Spinner sales = form.findViewById(R.id.spnr_salePendamping);
        sales.setSelection(1);
        assertEquals("Siti Rahmawati", sales.getSelectedItem());

        form.findViewById(R.id._1_bttn_01).performClick();

        // The summary starts only after the booking is answered, so Screens.nextStarted gets a
        // 5000 limit instead of an immediate read.
        Intent summary = Screens.nextStarted(form, 5000);
        assertEquals(RingkasanPembayaranActivity.class.getName(), summary.getComponent().getClassName());
        String noKontrak = summary.getStringExtra("DATA_NOKONTRAK");
        // Contract numbers here have the form SPU/<project>/<current year>/<sequence>, so only the
        // prefix SPU/MGR/<year>/ is fixed.
        assertTrue(noKontrak.startsWith("SPU/MGR/" + Calendar.getInstance().get(Calendar.YEAR) + "/"));
        assertEquals("MGR", summary.getStringExtra("DATA_PROJECTID"));
        assertEquals("fajar.nugroho@mail.example", summary.getStringExtra("Email"));
        assertEquals("SM0001", summary.getBundleExtra("DATA_TRANSAKSI").getString("SalesPendamping"));
        // The stand-in now holds the contract, awaiting approval, and the unit is sold.
        assertTrue(Booking.standIn("GetListDraftKontrak?Email=sales@mail.example")
                .contains("\"NoKontrak\": \"" + noKontrak + "\", \"NoCustomer\": \"MGR-C0005\", \"NoUnit\": \"A-01\", \"Nama\": \"Fajar Nugroho\""));
        // The schedule query for STK-MGR-001 under scheme 2 now gets the same sold message that
        // A-02 gets from the start.
        assertTrue(Booking.standIn("GetJadwalTagihan?Email=sales@mail.example&Project=MGR&NoStock=STK-MGR-001&IDScheme=2")
                .contains("Unit A-01 sudah terjual."));
    }

    @Test
    public void aFormOpenedWithoutAProspectIsTypedInAndBooksTheUnit() throws Exception {
        CustomerNewActivity form = open("STK-MGR-001", "A-01", 675000000L, null);
        ((EditText) form.findViewById(R.id._1_edtx_01)).setText("Rina Wulandari");
        ((EditText) form.findViewById(R.id._1_edtx_02)).setText("Jl. Melati 3, Bekasi");
        ((EditText) form.findViewById(R.id._1_edtx_07)).setText("081233445566");
        ((TextView) form.findViewById(R.id._1_txvw_01)).setText("12 March 1990");
        ((Spinner) form.findViewById(R.id._1_spnr_01)).setSelection(1);
        fill(form, "094512367402000", "3603120908910002", 1);

        form.findViewById(R.id._1_bttn_01).performClick();

        Intent summary = Screens.nextStarted(form, 5000);
        assertEquals(RingkasanPembayaranActivity.class.getName(), summary.getComponent().getClassName());
    }

    @Test
    public void theFormsChecksStopTheBookingWithTheirMessage() throws Exception {
        CustomerNewActivity form = open("STK-MGR-001", "A-01", 675000000L);
        // Each row holds NPWP, KTP, marital position and expected toast, and each breaks exactly
        // one rule: 14 NPWP digits instead of 15, 12 KTP digits instead of 16, or marital position
        // 0. Because fill rewrites all three fields each pass, the previous row's fault is
        // corrected every time.
        String[][] cases = {
                {"09451236740200", "3603120908910002", "1", "NPWP harus 15 digit"},
                {"094512367402000", "360312090891", "1", "KTP harus 16 digit"},
                {"094512367402000", "3603120908910002", "0", "Pilih Marital Status."}};
        for (String[] c : cases) {
            fill(form, c[0], c[1], Integer.parseInt(c[2]));
            form.findViewById(R.id._1_bttn_01).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Gives any booking that did start time to finish before the two absence checks below are
        // made.
        Screens.idle(300);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(Booking.standIn("GetListDraftKontrak?Email=sales@mail.example").contains("Fajar Nugroho"));
    }

    @Test
    public void aBookingTheServerRefusesShowsItsMessageAndStays() throws Exception {
        CustomerNewActivity form = open("STK-MGR-002", "A-02", 650000000L);
        fill(form, "094512367402000", "3603120908910002", 1);

        form.findViewById(R.id._1_bttn_01).performClick();

        // STK-MGR-002 (A-02) is answered as sold, and the server's text arrives as a toast while
        // the form stays open.
        assertTrue(Screens.idleUntil(() -> "Unit A-02 sudah terjual.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
