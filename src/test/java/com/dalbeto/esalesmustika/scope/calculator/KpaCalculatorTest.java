/*
 * Drives the KPA calculator form and its result screen. It covers computing, sharing a PDF,
 * emailing, resetting and form validation. Before each test the backend is restarted, the database
 * and file provider are renewed, and a sales user is signed in. form() fills the four required
 * fields and fullResult() adds every cost. calculate() presses the button and starts the result
 * screen from the launched intent. The share and email tests then drive the result screen's menu.
 * TestHost checks what the backend kept, or swaps in a server that answers one call, and puts the
 * usual backend back on close.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import static com.dalbeto.esalesmustika.scope.calculator.TestHost.shown;
import static com.dalbeto.esalesmustika.scope.calculator.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.scope.model.CalculatorResult;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KpaCalculatorTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Tests assert exactly one sent email or one PDF in the KPA folder, so the backend,
        // database and file provider are renewed here for each test.
        Backend.restart();
        Screens.freshDatabase();
        Screens.freshFileProvider();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The calculator as the menu opens it, with price, DP, period and rate filled in. */
    private static CalculatorActivity form() {
        CalculatorActivity form = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        type(form, R.id.textNilaiKontrak, "500000000");
        type(form, R.id.textDope, "105000000");
        type(form, R.id.textPeriode, "180");
        type(form, R.id.textEffectiveRate, "7.5");
        return form;
    }

    /**
     * Asserts the button launched KPAResultActivity before starting it. A missing intent or a
     * validation error therefore fails here, and not later on a null screen.
     */
    private static KPAResultActivity calculate(CalculatorActivity form) throws Exception {
        form.findViewById(R.id.button).performClick();
        Intent result = Screens.nextStarted(form, 5000);
        assertEquals(KPAResultActivity.class.getName(), result.getComponent().getClassName());
        return Screens.start(result);
    }

    private static KPAResultActivity fullResult() throws Exception {
        CalculatorActivity form = form();
        type(form, R.id.textDiskon, "25000000");
        type(form, R.id.textLebihTanah, "10");
        type(form, R.id.textBiayaTanah, "3000000");
        type(form, R.id.textBiayaAdmin, "2500000");
        type(form, R.id.textBiayaKpr, "3000000");
        type(form, R.id.textBiayaEndapan, "1500000");
        type(form, R.id.textBiayaCicilan, "1000000");
        type(form, R.id.textBiayaLain, "500000");
        // Typed amounts show with thousands separators: "500000000" reads back as "500,000,000".
        // So the form formats as the user types.
        assertEquals("500,000,000", shown(form, R.id.textNilaiKontrak));
        assertEquals("3,000,000", shown(form, R.id.textBiayaTanah));
        return calculate(form);
    }

    /**
     * Walks the view tree depth-first and returns the first EditText it meets, or null if there is
     * none. The email dialog's field is found this way instead of by id.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void calculatorComputesAndResultShowsFiguresWithTheEchoedCosts() throws Exception {
        KPAResultActivity result = fullResult();

        assertEquals("Rp. 500,000,000", shown(result, R.id.textPricelist));
        assertEquals("Rp. 25,000,000", shown(result, R.id.textDiskon));
        assertEquals("Rp. 105,000,000", shown(result, R.id.textDp));
        // 400,000,000 over 180 months at 7.5 % a year: the annuity.
        assertEquals("Rp. 3,708,049", shown(result, R.id.textCicilan));
        // The land cost shown is extra land times its unit cost: 10 × 3,000,000 = 30,000,000.
        assertEquals("Rp. 30,000,000", shown(result, R.id.textBiayaTanah));
        assertEquals("Rp. 2,500,000", shown(result, R.id.textBiayaAdmin));
        assertEquals("Rp. 3,000,000", shown(result, R.id.textBiayaKpr));
        assertEquals("Rp. 1,500,000", shown(result, R.id.textBiayaEndapan));
        assertEquals("Rp. 1,000,000", shown(result, R.id.textBiayaCicilan));
        // Unlike the other rows, this label has no space after "Rp.", and the assertion pins that
        // exact text.
        assertEquals("Rp.500,000", shown(result, R.id.textBiayaLain));
    }

    @Test
    public void shareDownloadsThePdfAndSharesItWithPriceDpAndTenor() throws Exception {
        KPAResultActivity result = fullResult();

        // Sharing first fetches a PDF, so up to 10000 ms are allowed for the chooser to be
        // launched.
        shadowOf(result).clickMenuItem(R.id.itmn_share);
        Intent chooser = Screens.nextStarted(result, 10000);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("Simulasi Kalkulator KPA - SalesPro GriyaRaya\nNilai Kontrak: Rp. 500,000,000\n"
                + "DP : Rp. 105,000,000\nCicilan selama 180 bulan", share.getStringExtra(Intent.EXTRA_TEXT));
        // The downloaded PDF lands in the KPA folder. It is read as ISO-8859-1 so its bytes map
        // one to one onto characters, and the %PDF header and the monthly amount can be searched
        // as text.
        File[] pdfs = StorageDirs.getKpaKprDir().listFiles();
        assertEquals(1, pdfs.length);
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Cicilan per bulan: Rp. 3,708,049"));
    }

    @Test
    public void emailSendsTheSimulationToTheTypedAddress() throws Exception {
        KPAResultActivity result = fullResult();

        shadowOf(result).clickMenuItem(R.id.itmn_mailTo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found with editTextIn, because only its dialog is known here and
        // not its id.
        editTextIn(dialog.getWindow().getDecorView()).setText("pembeli@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for a new dialog, not the address dialog, whose message reads "Email Sent". Only
        // then is the backend asked what it kept for the address.
        assertTrue(Screens.idleUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest.findViewById(android.R.id.message);
            return latest != dialog && message != null && "Email Sent".contentEquals(message.getText());
        }, 5000));
        JSONArray sent = TestHost.sentEmailsTo("pembeli@mail.example");
        assertEquals(1, sent.length());
        JSONObject email = sent.getJSONObject(0);
        assertEquals("sales@mail.example", email.getString("Dari"));
        assertEquals("Calculator KPA SalesPro GriyaRaya", email.getString("Subjek"));
        // The email carries the plain numbers with no separators or "Rp." prefix, unlike what the
        // screen shows.
        assertEquals("500000000", email.getString("NilaiKontrak"));
        assertEquals("105000000", email.getString("NilaiDP"));
        assertEquals("3708049", email.getString("NilaiInstallment"));
    }

    @Test
    public void shareAnswerWithoutAPdfLinkClosesTheWaitDialog() throws Exception {
        KPAResultActivity result = fullResult();

        // An empty array and an empty object are both answers with no PDF link. Each runs against
        // its own replaced server, and closing it in try-with-resources puts the usual backend
        // back before the next answer.
        for (String answer : new String[] {"[]", "{}"}) {
            try (AutoCloseable server = TestHost.serverAnswering("GetDownloadKalkulator", answer)) {
                shadowOf(result).clickMenuItem(R.id.itmn_share);
                assertTrue(answer, Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
            }
        }
    }

    @Test
    public void amountsWithAFractionAreEmailedAndSharedAsTheServerGaveThem() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("pricelist", "500000000");
        // The result screen is started straight from a parsed server answer and a bundle holding
        // only the pricelist. This lets amounts with decimals reach it without going through the
        // form.
        CalculatorResult answer = new Gson().fromJson(
                "{\"Installment\":\"3708049.05\",\"NilaiDP\":\"105000000.0\",\"BiayaLebihTanah\":\"0.0\"}", CalculatorResult.class);
        KPAResultActivity result = Screens.start(new Intent(RuntimeEnvironment.getApplication(), KPAResultActivity.class)
                .putExtra("data", answer).putExtra("bundle", bundle));

        shadowOf(result).clickMenuItem(R.id.itmn_mailTo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("pembeli@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(Screens.idleUntil(() -> !sending.isShowing(), 5000));
        JSONObject email = TestHost.sentEmailsTo("pembeli@mail.example").getJSONObject(0);
        // "105000000.0" is emailed as "105000000", while "3708049.05" keeps its fraction. A zero
        // fraction is dropped, and other amounts go out as the server gave them.
        assertEquals("105000000", email.getString("NilaiDP"));
        assertEquals("3708049.05", email.getString("NilaiInstallment"));

        shadowOf(result).clickMenuItem(R.id.itmn_share);
        assertEquals(Intent.ACTION_CHOOSER, Screens.nextStarted(result, 10000).getAction());
        String pdf = new String(Files.readAllBytes(StorageDirs.getKpaKprDir().listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
        // The PDF shows the instalment grouped and without its fraction: 3708049.05 appears as
        // "Rp. 3,708,049".
        assertTrue(pdf, pdf.contains("Cicilan per bulan: Rp. 3,708,049"));
    }

    @Test
    public void resetZeroesEveryField() {
        CalculatorActivity form = form();

        shadowOf(form).clickMenuItem(R.id.action_reset);

        for (int id : new int[] {R.id.textNilaiKontrak, R.id.textDiskon, R.id.textLebihTanah, R.id.textBiayaTanah,
                R.id.textBiayaAdmin, R.id.textBiayaKpr, R.id.textBiayaEndapan, R.id.textBiayaCicilan,
                R.id.textBiayaLain, R.id.textDope, R.id.textPeriode, R.id.textEffectiveRate}) {
            // Each of the twelve fields, required and optional alike, must read "0" after the
            // reset.
            assertEquals("0", shown(form, id));
        }
    }

    @Test
    public void emptyFormShowsEachRequiredFieldsErrorAndSendsNothing() {
        CalculatorActivity form = Robolectric.buildActivity(CalculatorActivity.class).setup().get();

        form.findViewById(R.id.button).performClick();

        assertEquals("Pricelist harus diisi", ((EditText) form.findViewById(R.id.textNilaiKontrak)).getError());
        assertEquals("Nilai DP harus diisi", ((EditText) form.findViewById(R.id.textDope)).getError());
        assertEquals("Periode harus diisi", ((EditText) form.findViewById(R.id.textPeriode)).getError());
        assertEquals("Effective Rate harus diisi", ((EditText) form.findViewById(R.id.textEffectiveRate)).getError());
        // A 500 ms wait that returns no intent shows the validation stopped the result screen from
        // opening.
        assertNull(Screens.nextStarted(form, 500));
    }

    @Test
    public void discountOrDpAbovePricelistIsRefused() {
        CalculatorActivity form = form();
        // Both values are above the 500,000,000 pricelist, the DP by just one rupiah. So the check
        // refuses any amount strictly greater than the pricelist.
        type(form, R.id.textDiskon, "600000000");
        type(form, R.id.textDope, "500000001");

        form.findViewById(R.id.button).performClick();

        assertEquals("Diskon lebih besar dari Pricelist", ((EditText) form.findViewById(R.id.textDiskon)).getError());
        assertEquals("Nilai DP lebih besar dari Pricelist", ((EditText) form.findViewById(R.id.textDope)).getError());
        assertNull(Screens.nextStarted(form, 500));
    }

    @Test
    public void dpInPercentIsAShareOfThePriceAndEmptyCostsCountAsZero() throws Exception {
        CalculatorActivity form = form();
        // Switching the DP to percent clears the DP field, so the value typed next is read as a
        // percentage.
        form.findViewById(R.id.radioPersent).performClick();
        assertEquals("", shown(form, R.id.textDope));
        type(form, R.id.textDope, "20");

        KPAResultActivity result = calculate(form);

        // 20 % of 500,000,000 gives a DP of 100,000,000. That leaves 400,000,000 to finance, the
        // same annuity amount the full test expects.
        assertEquals("Rp. 100,000,000", shown(result, R.id.textDp));
        assertEquals("Rp. 3,708,049", shown(result, R.id.textCicilan));
        assertEquals("Rp. 0", shown(result, R.id.textDiskon));
        assertEquals("Rp. 0", shown(result, R.id.textBiayaTanah));
        // The costs were never typed, yet they show as zero instead of blocking the calculation.
        assertEquals("Rp.0", shown(result, R.id.textBiayaLain));
    }
}
