/*
 * Drives the two payment screens, VirtualAccount and VirtualAccountAlfa, against the Backend
 * started once for the class, with a fresh database before each test. Each test builds a screen
 * through opening with an amount of 5000000, a contract number and a JSON project, then clicks
 * btnSubmit. A successful post starts a result screen whose Intent carries the server's JSON
 * answer under "data" and the invoice under "INVOICE", and the test starts that screen with
 * Screens.start to read its views. A refused contract instead finishes the submitting screen with
 * RESULT_CANCELED.
 */
package com.dalbeto.esalesmustika.scope.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VirtualAccountTest {

    /**
     * The runtime permission the bank screen asks for before it posts; the tests deny or grant it
     * on the shadow application to steer that request.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class, while freshApp empties the database before every test so no
        // test sees payments another test posted.
        Backend.start();
    }

    @Before
    public void freshApp() throws Exception {
        Screens.freshDatabase();
    }

    /** The payment screen started with the extras its code reads: the amount, the contract, the project. */
    private static <T extends Activity> T open(Class<T> screen, String noKontrak) throws Exception {
        // Same as opening but returns the activity itself, already taken by setup through create,
        // start and resume.
        return opening(screen, noKontrak).get();
    }

    /**
     * Shared by open and rotatedWhilePosting; the rotation test needs the controller itself so it
     * can call recreate on it.
     */
    private static <T extends Activity> ActivityController<T> opening(Class<T> screen, String noKontrak) throws Exception {
        // The amount goes in as an int extra and the project as a JSON string holding only Kode
        // and NamaProject; 5000000 is what the result screens later show as "Rp. 5.000.000".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("AMOUNT", 5000000)
                .putExtra("NO_KONTRAK", noKontrak)
                .putExtra("DATA_PROJECT", new JSONObject().put("Kode", "MGR").put("NamaProject", "Mustika Grande Residence").toString());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(Activity screen, int id) {
        // The view under id must be a TextView or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bankVirtualAccountAsksForThePhoneStateThenShowsTheNumberToPayAndReturnsOk() throws Exception {
        // Denying first makes the submit click ask for the permission instead of posting at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE);
        VirtualAccount screen = open(VirtualAccount.class, "SPU/MGR/2025/0002");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The click must have requested READ_PHONE_STATE as its first permission, before any post.
        assertEquals(PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every activity the permission request started, so nextStarted below sees only the
        // result screen.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the system's permission dialog
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // Request code 1 with a granted result is passed in by hand, since no permission dialog
        // answers under Robolectric; the screen then posts.
        screen.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Waits up to 5000 ms for the next started activity, because the post is answered
        // asynchronously.
        Intent result = Screens.nextStarted(screen, 5000);
        assertEquals(VAResult.class.getName(), result.getComponent().getClassName());
        JSONObject answer = new JSONObject(result.getStringExtra("data"));
        // The bank answer keeps two decimals ("5000000.00") while the Alfa answer keeps none
        // ("5000000"), yet both result screens show the same whole amount.
        assertEquals("5000000.00", answer.getString("res_amount"));
        String invoice = result.getStringExtra("INVOICE");
        assertTrue(invoice.matches("\\d{10}"));
        // The INVOICE extra and the answer's res_trans_id must be the same ten-digit value.
        assertEquals(invoice, answer.getString("res_trans_id"));

        VAResult shown = Screens.start(result);
        // The shown code must match res_pay_code: a fixed four-digit prefix followed by twelve
        // digits.
        assertTrue(text(shown, R.id.textPayCode).matches("8856\\d{12}"));
        assertEquals(answer.getString("res_pay_code"), text(shown, R.id.textPayCode));
        assertEquals("Jumlah : Rp. 5.000.000", text(shown, R.id.textAmount));
        assertEquals("No. Invoice : " + invoice, text(shown, R.id.textInvoice));
        shown.findViewById(R.id.btnOk).performClick();
        // btnOk ends the result screen with RESULT_OK, which is then handed back to the bank
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());

        // Receiving RESULT_OK must make the bank screen finish with RESULT_OK as well.
        shadowOf(screen).receiveResult(result, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aScreenRotatedWhileThePaymentIsPostedStillShowsTheNumberToPay() throws Exception {
        // Granted up front so both screens post on the first click without a permission round
        // trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        assertEquals(VAResult.class.getName(), rotatedWhilePosting(VirtualAccount.class));
        assertEquals(VAResultAlfa.class.getName(), rotatedWhilePosting(VirtualAccountAlfa.class));
    }

    private static String rotatedWhilePosting(Class<? extends Activity> screen) throws Exception {
        // Clicks submit, recreates the activity while its waiting dialog is up, and returns the
        // class name of the screen started afterwards.
        ActivityController<? extends Activity> controller = opening(screen, "SPU/MGR/2025/0002");
        Activity before = controller.get();
        before.findViewById(R.id.btnSubmit).performClick();
        // The latest dialog after the click is the waiting dialog shown while posting.
        Dialog waiting = ShadowDialog.getLatestDialog();
        controller.recreate();
        // Android closes the windows a destroyed screen leaves, its dialog's too; Robolectric does not.
        WindowManagerGlobal.getInstance().removeView(waiting.getWindow().getDecorView(), true);
        // Asked of the first, destroyed instance, where the pending post was started; the test
        // passes only if the answer still starts the result screen.
        return Screens.nextStarted(before, 5000).getComponent().getClassName();
    }

    @Test
    public void alfaPaymentCodeIsIssuedForTheWholeAmountAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        VirtualAccountAlfa screen = open(VirtualAccountAlfa.class, "SPU/MGR/2025/0002");
        screen.findViewById(R.id.btnSubmit).performClick();

        // No permission step here: the Alfa screen posts directly on the click.
        Intent result = Screens.nextStarted(screen, 5000);
        assertEquals(VAResultAlfa.class.getName(), result.getComponent().getClassName());
        JSONObject answer = new JSONObject(result.getStringExtra("data"));
        // The whole amount comes back as an integer string, with no decimals.
        assertEquals("5000000", answer.getString("res_amount"));

        VAResultAlfa shown = Screens.start(result);
        assertEquals("Kode Pembayaran Alfamart", text(shown, R.id.textPayLabel));
        // Same twelve-digit tail as the bank code but a different four-digit prefix.
        assertTrue(text(shown, R.id.textPayCode).matches("8888\\d{12}"));
        assertEquals("No. Invoice : " + result.getStringExtra("INVOICE"), text(shown, R.id.textInvoice));
    }

    @Test
    public void aRefusedPaymentClosesTheScreenCancelledTheBankOneSayingWhy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // A contract number the backend does not find, so both screens get a refusal.
        VirtualAccount bank = open(VirtualAccount.class, "SPU/MGR/2025/9999");
        bank.findViewById(R.id.btnSubmit).performClick();
        // idleUntil runs the main looper until the screen finishes or 5000 ms pass, returning
        // whether the condition held.
        assertTrue(Screens.idleUntil(bank::isFinishing, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bank).getResultCode());
        // The bank screen shows the server's message as a toast.
        assertEquals("Kontrak tidak ditemukan.", ShadowToast.getTextOfLatestToast());

        VirtualAccountAlfa alfa = open(VirtualAccountAlfa.class, "SPU/MGR/2025/9999");
        alfa.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Screens.idleUntil(alfa::isFinishing, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(alfa).getResultCode());
        // The count is still one: the Alfa screen finishes cancelled without showing a toast of
        // its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
