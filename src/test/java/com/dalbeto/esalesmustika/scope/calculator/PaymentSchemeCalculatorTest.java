/*
 * Drives the payment-scheme calculator: a form with contract value, DP count and amount, and
 * instalment count and amount. Its result screen then loads the schedule and a share link from the
 * backend while a wait dialog shows. submit() fills the form, presses Hitung and returns the
 * intent it launched. result() starts that intent and waits until the dialog closes. The remaining
 * tests cover percent mode, sharing, email, server failures, a refused scheme and the first empty
 * field.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import static com.dalbeto.esalesmustika.scope.calculator.TestHost.shown;
import static com.dalbeto.esalesmustika.scope.calculator.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PaymentSchemeCalculatorTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        Screens.freshFileProvider();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /**
     * Reads one cell of the schedule table; row 0 is a header, so data rows start at 1.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** The form as the menu opens it, filled in; returns the result screen Hitung opens. */
    private static Intent submit(String contract, String dpCount, String dp, String count, String installment) {
        CalculatorCBActivity form = Robolectric.buildActivity(CalculatorCBActivity.class).setup().get();
        type(form, R.id.edtx_nilaiKontrak, contract);
        type(form, R.id.edtx_jumlahDownPay, dpCount);
        type(form, R.id.edtx_nilaiDownPay, dp);
        type(form, R.id.edtx_jumlahAngsuran, count);
        type(form, R.id.edtx_nilaiAngsuran, installment);
        form.findViewById(R.id.btn_hitung).performClick();
        return Screens.nextStarted(form, 1000);
    }

    /** The result screen once its schedule and share link have arrived. */
    private static CalculatorCBResultActivity result(Intent intent) throws Exception {
        CalculatorCBResultActivity result = Screens.start(intent);
        assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        return result;
    }

    @Test
    public void schemeInRupiahShowsDpInstalmentAndTheScheduleRows() throws Exception {
        Intent intent = submit("300000000", "3", "60000000", "12", "200000000");
        // The intent carries the form's raw strings and a "sifat-nilai" flag, which is 0 when
        // amounts are in rupiah.
        assertEquals("300000000", intent.getStringExtra("nilai-kontrak"));
        assertEquals("60000000", intent.getStringExtra("nilai-dp"));
        assertEquals(0, intent.getIntExtra("sifat-nilai", -1));

        CalculatorCBResultActivity result = result(intent);

        assertEquals("Rp. 300,000,000", shown(result, R.id.txvw_nilaiKontrak));
        // The DP shown is one payment: 60,000,000 over 3 payments is 20,000,000.
        assertEquals("Rp. 20,000,000", shown(result, R.id.txvw_downPayment));
        // 200,000,000 over 12 instalments is 16,666,666.67, shown rounded to 16,666,667.
        assertEquals("Rp. 16,666,667", shown(result, R.id.txvw_angsuran));
        TableLayout table = result.findViewById(R.id.tbllyt_jadwalTagihan);
        // The rows are one header, 3 DP rows, 12 instalment rows and one settlement row, 17 in
        // all. So row 1 is the first DP, row 4 the first instalment and row 16 the settlement.
        assertEquals(1 + 3 + 12 + 1, table.getChildCount());
        assertEquals("DP 1", cell(table, 1, 0));
        assertEquals("Rp. 20,000,000", cell(table, 1, 2));
        assertEquals("Angsuran 1", cell(table, 4, 0));
        assertEquals("Rp. 16,666,667", cell(table, 4, 2));
        assertEquals("Pelunasan", cell(table, 16, 0));
        // The settlement is what the DP and instalments leave unpaid: 300,000,000 − 60,000,000 −
        // 200,000,000 = 40,000,000.
        assertEquals("Rp. 40,000,000", cell(table, 16, 2));
        assertTrue(!result.isFinishing());
    }

    @Test
    public void percentOnEitherGroupSwitchesBothAndValuesAreSharesOfTheContract() throws Exception {
        CalculatorCBActivity form = Robolectric.buildActivity(CalculatorCBActivity.class).setup().get();
        type(form, R.id.edtx_nilaiDownPay, "60000000");
        // Choosing percent in the instalment group also checks percent in the DP group and clears
        // the DP field typed just before.
        form.findViewById(R.id.rdbtn_persenAngsuran).performClick();
        assertTrue(((RadioButton) form.findViewById(R.id.rdbtn_persenDownPay)).isChecked());
        assertEquals("", shown(form, R.id.edtx_nilaiDownPay));
        type(form, R.id.edtx_nilaiKontrak, "300000000");
        type(form, R.id.edtx_jumlahDownPay, "3");
        type(form, R.id.edtx_nilaiDownPay, "20");
        type(form, R.id.edtx_jumlahAngsuran, "12");
        type(form, R.id.edtx_nilaiAngsuran, "70");
        form.findViewById(R.id.btn_hitung).performClick();
        Intent intent = Screens.nextStarted(form, 1000);
        assertEquals(1, intent.getIntExtra("sifat-nilai", -1));

        CalculatorCBResultActivity result = result(intent);

        assertEquals("Rp. 20,000,000", shown(result, R.id.txvw_downPayment));
        // In percent mode, values are shares of the contract. The DP is 20 % of 300,000,000 =
        // 60,000,000, or 20,000,000 each over 3. Instalments are 70 % = 210,000,000, or 17,500,000
        // each over 12. The settlement is 300,000,000 − 60,000,000 − 210,000,000 = 30,000,000.
        assertEquals("Rp. 17,500,000", shown(result, R.id.txvw_angsuran));
        TableLayout table = result.findViewById(R.id.tbllyt_jadwalTagihan);
        assertEquals("Rp. 30,000,000", cell(table, 16, 2));
    }

    @Test
    public void shareDownloadsTheSchemesPdfAndSharesIt() throws Exception {
        CalculatorCBResultActivity result = result(submit("300000000", "3", "60000000", "12", "200000000"));

        shadowOf(result).clickMenuItem(R.id.itmn_share);
        Intent chooser = Screens.nextStarted(result, 10000);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // The PDF's file name holds the formatted contract value, so the test opens that exact
        // path instead of listing the folder.
        File pdf = new File(StorageDirs.getPaymentDir(), "Simulasi Cara Bayar NK.Rp. 300,000,000 Agenku MustikaLand.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("DP 3 x Rp. 20,000,000"));
    }

    @Test
    public void emailSendsTheSchemeWithPlainAmounts() throws Exception {
        CalculatorCBResultActivity result = result(submit("300000000", "3", "60000000", "12", "200000000"));

        shadowOf(result).clickMenuItem(R.id.itmn_mailTo);
        // The address is typed with spaces around it, yet the email is found under the bare
        // address, so the spaces are trimmed before sending.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtx_email)).setText(" pembeli@mail.example ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.idleUntil(() -> "Email Sent!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JSONArray sent = TestHost.sentEmailsTo("pembeli@mail.example");
        assertEquals(1, sent.length());
        JSONObject email = sent.getJSONObject(0);
        assertEquals("300000000", email.getString("NilaiKontrak"));
        assertEquals("3", email.getString("JumDP"));
        assertEquals("20000000", email.getString("NilaiDP"));
        assertEquals("12", email.getString("JumAng"));
        // Unlike the screen's rounded 16,666,667, the email carries the unrounded instalment to
        // two decimals.
        assertEquals("16666666.67", email.getString("NilaiAng"));
    }

    @Test
    public void aServerErrorOnTheShareLinkClosesTheScreenAndOnTheEmailSaysNotSent() throws Exception {
        Intent intent = submit("300000000", "3", "60000000", "12", "200000000");
        // Only the schedule call answers, and every other call gets 404. The schedule arrives but
        // the share link fails, so the screen closes with "Error connection".
        try (AutoCloseable server = TestHost.serverAnswering("GetKalkulatorCB",
                "{\"NilaiDP\":20000000,\"NilaiAngsuran\":16666666.67,\"JadwalTagihan\":[]}")) {
            CalculatorCBResultActivity result = Screens.start(intent);
            assertTrue(Screens.idleUntil(result::isFinishing, 5000));
            assertEquals("Error connection", ShadowToast.getTextOfLatestToast());
        }

        // The same intent is started again after the usual backend is back, so this time the
        // screen loads fully.
        CalculatorCBResultActivity result = result(intent);
        // Only a call named "None" answers now, so the email call gets 404 and the screen reports
        // it was not sent.
        try (AutoCloseable server = TestHost.serverAnswering("None", "")) {
            shadowOf(result).clickMenuItem(R.id.itmn_mailTo);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edtx_email)).setText("pembeli@mail.example");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Screens.idleUntil(() -> "Email not sent!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    @Test
    public void refusedSchemeShowsTheServersMessageAndCloses() throws Exception {
        // A DP count of 0 is passed on to the backend, which refuses it. The screen shows the
        // server's message as a toast and closes.
        CalculatorCBResultActivity result = Screens.start(submit("300000000", "0", "60000000", "12", "200000000"));

        assertTrue(Screens.idleUntil(result::isFinishing, 5000));
        assertEquals("Jumlah DP dan jumlah angsuran minimal 1 kali", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstEmptyFieldGetsItsErrorAndNothingIsOpened() {
        CalculatorCBActivity form = Robolectric.buildActivity(CalculatorCBActivity.class).setup().get();
        type(form, R.id.edtx_nilaiKontrak, "300000000");
        type(form, R.id.edtx_jumlahDownPay, "3");

        form.findViewById(R.id.btn_hitung).performClick();

        assertEquals("Nilai DP harus diisi", ((EditText) form.findViewById(R.id.edtx_nilaiDownPay)).getError());
        // The instalment count is empty too but gets no error, so validation stops at the first
        // empty field in form order.
        assertNull(((EditText) form.findViewById(R.id.edtx_jumlahAngsuran)).getError());
        assertNull(Screens.nextStarted(form, 500));
    }
}
