/*
 * Checks the payment summary screen that opens after a booking. It is started the way the booking
 * form starts it, with contract number, project, customer email, unit and a transaction bundle,
 * and it loads that contract's summary. The tests read the loaded numbers and price, open each of
 * the three PDF documents, email each one through a prompt, confirm leaving with back, and try a
 * contract that has no summary. loaded waits for the contract number to appear before anything
 * else is read.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RingkasanPembayaranActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The summary as CustomerNewActivity opens it after closingApproval gave the contract number. */
    private static RingkasanPembayaranActivity open(String noKontrak) throws Exception {
        Bundle transaksi = new Bundle();
        // STK-MGR-003 matches the unit passed in DATA and is the only entry in the transaction
        // bundle.
        transaksi.putString("NoStock", "STK-MGR-003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingkasanPembayaranActivity.class)
                .putExtra("DATA_NOKONTRAK", noKontrak).putExtra("DATA_PROJECTID", "MGR")
                .putExtra("Email", "dewi.lestari@mail.example").putExtra("DATA_PROJECT", Booking.project())
                .putExtra("DATA", Booking.unit("STK-MGR-003", "A-03", 650000000L)).putExtra("NILAI_BOOKING", 5000000)
                .putExtra("DATA_TRANSAKSI", transaksi);
        return Robolectric.buildActivity(RingkasanPembayaranActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static RingkasanPembayaranActivity loaded() throws Exception {
        RingkasanPembayaranActivity screen = open("SPU/MGR/2025/0002");
        // The contract number view shows SPU/MGR/2025/0002 once the summary is loaded, which marks
        // the load as done.
        assertTrue(Screens.idleUntil(() -> "SPU/MGR/2025/0002".equals(text(screen, R.id._1_txvw_03)), 5000));
        return screen;
    }

    @Test
    public void showsTheContractsNumbersAndPriceAndOpensItsDocuments() throws Exception {
        RingkasanPembayaranActivity screen = loaded();
        // The receipt and booking fee numbers share the contract's project, year and sequence:
        // TTS/MGR/2025/0002 and BF/MGR/2025/0002 go with SPU/MGR/2025/0002.
        assertEquals("TTS/MGR/2025/0002", text(screen, R.id._1_txvw_01));
        assertEquals("BF/MGR/2025/0002", text(screen, R.id._1_txvw_02));
        assertEquals("Dewi Lestari", text(screen, R.id._1_edtx_01));
        assertEquals("A-03", text(screen, R.id._1_edtx_02));
        // The price gets an Rp. prefix and dots between thousands, so 650000000 becomes Rp.
        // 650.000.000.
        assertEquals("Rp. 650.000.000", text(screen, R.id._1_edtx_03));
        assertEquals("KPR DP 20% 6x", text(screen, R.id._1_edtx_04));
        // All three document rows are visible once a summary has loaded.
        for (int layout : new int[]{R.id._0_lily_01, R.id._0_lily_02, R.id._0_lily_03}) {
            assertEquals(View.VISIBLE, screen.findViewById(layout).getVisibility());
        }

        // Views pair by index with documents. A file name is the number with slashes turned to
        // dashes, so TTS/MGR/2025/0002 gives TTS-MGR-2025-0002.pdf.
        int[] views = {R.id._1_imvw_02, R.id._1_imvw_04, R.id._1_imvw_06};
        String[] documents = {"TTS-MGR-2025-0002.pdf", "BF-MGR-2025-0002.pdf", "SPU-MGR-2025-0002.pdf"};
        for (int i = 0; i < views.length; i++) {
            screen.findViewById(views[i]).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().endsWith("/files/" + documents[i]));
            // The URL must serve a real PDF whose first four bytes are %PDF; ISO-8859-1 maps each
            // byte to one character.
            try (InputStream in = new URL(view.getDataString()).openStream()) {
                assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
            }
        }
    }

    @Test
    public void eachOfTheThreeEmailsIsSentToTheCustomersAddress() throws Exception {
        RingkasanPembayaranActivity screen = loaded();
        // One email button per document, each opening its own address prompt.
        for (int button : new int[]{R.id._1_imvw_01, R.id._1_imvw_03, R.id._1_imvw_05}) {
            screen.findViewById(button).performClick();
            AlertDialog ask = Booking.dialog();
            EditText address = Booking.editText(ask.getWindow().getDecorView());
            // The prompt is prefilled with the Email extra the screen was opened with.
            assertEquals("dewi.lestari@mail.example", address.getText().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The result dialog appears only after the server answers, so the test waits for a
            // dialog other than ask.
            assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask, 5000));
            AlertDialog sent = Booking.dialog();
            assertEquals("Email Sent.", shadowOf(sent).getMessage().toString());
            // Dismissed before the next button is pressed, so the next prompt becomes the newest
            // dialog.
            sent.dismiss();
        }
    }

    @Test
    public void anEmailToAMistypedAddressShowsTheServersAnswer() throws Exception {
        RingkasanPembayaranActivity screen = loaded();
        screen.findViewById(R.id._1_imvw_01).performClick();
        AlertDialog ask = Booking.dialog();
        // An address with no domain is sent as typed, and the server's refusal text is shown in
        // the result dialog.
        Booking.editText(ask.getWindow().getDecorView()).setText("dewi.lestari");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask, 5000));
        assertEquals("Alamat email tidak valid.", shadowOf(Booking.dialog()).getMessage().toString());
    }

    @Test
    public void backAsksAndYesClosesTheBookingChainWithOk() throws Exception {
        RingkasanPembayaranActivity screen = loaded();

        screen.onBackPressed();
        AlertDialog ask = Booking.dialog();
        assertEquals("Are you sure your action complete ?", shadowOf(ask).getMessage().toString());
        // Yes must finish the screen with RESULT_OK, which is read back from its shadow.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.idleUntil(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutASummaryTheDocumentsAreNotAvailableYet() throws Exception {
        // No summary exists for SPU/MGR/2025/9999, and no view marks an empty load, so idle(500)
        // gives the load time to come back.
        RingkasanPembayaranActivity screen = open("SPU/MGR/2025/9999");
        Screens.idle(500);

        screen.findViewById(R.id._1_imvw_06).performClick();

        // With no document available, the view button shows a toast instead of starting a viewer.
        assertEquals("File PDF Not Available yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
