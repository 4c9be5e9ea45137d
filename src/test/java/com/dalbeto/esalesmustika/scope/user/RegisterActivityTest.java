/*
 * Fills the registration form, picks three images through the Gallery provider registered in
 * setup, submits, answers the terms screen, and feeds its result back into the form. Successful
 * sign-ups are checked from outside: the image bytes fetched from the backend's files path must
 * equal the JPEGs written to the cache, and signing in with the new account must open the
 * activation screen. Other tests cover the member type choice, a taken email, mismatched
 * passwords, disagreeing with the terms, and the picker on an older SDK. Each test restarts the
 * backend, resets the database, grants permissions and builds a new registration screen.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.Gallery;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.terms.TermsAndConditionRegisterActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity register;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void openFromLogin() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    /** Fills the fields every tab asks for, and picks the three images. */
    private void fillForm(String email) throws Exception {
        type(R.id._1_edtx_01, "Rina Wulandari");
        type(R.id._1_edtx_02, "081298765432");
        type(R.id._1_edtx_03, "3174015705900002");
        type(R.id._1_edtx_04, email);
        // The password and its confirmation match, so only the mismatch test trips that check.
        type(R.id._1_edtx_05, "rina2024");
        type(R.id._1_edtx_06, "rina2024");
        type(R.id._1_edtx_13, "09.254.294.3-407.000");
        type(R.id._1_edtx_15, "5271234567");
        type(R.id._1_edtx_16, "BCA");
        type(R.id._1_edtx_17, "Rina Wulandari");
        // Sizes 8, 9 and 10 give each image its own dimensions and colour, so their bytes differ
        // and a swapped upload fails the byte comparison.
        pick(R.id._1_imbt_10, "profil.jpg", 8);
        pick(R.id._1_imbt_11, "ktp.jpg", 9);
        pick(R.id._1_imbt_12, "npwp.jpg", 10);
    }

    private static File imageFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** Taps an image button and answers the picker with a JPEG of the gallery. */
    private void pick(int buttonId, String name, int size) throws Exception {
        pick(buttonId, name, size, "content://gallery.example/");
    }

    /** The same, answered with the image's Uri under the folder given (a file manager's is file://). */
    private void pick(int buttonId, String name, int size, String folder) throws Exception {
        // A square of the given size whose red channel is 20 times the size, e.g. 160 for size 8.
        // It is written as a quality-90 JPEG to the cache file whose name ends the Uri below.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20 * size, 100, 160));
        try (FileOutputStream out = new FileOutputStream(imageFile(name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The click starts the picker for a result; it must be an ACTION_PICK intent.
        register.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(register).getNextStartedActivity(); // the same start, as the plain list of starts holds it
        // Delivers RESULT_OK with the image Uri to the screen's result handler, as a picker would.
        shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(folder + name)));
    }

    /** Submits the form; on the terms step (started for result 6) presses the given button. */
    private void submitAndAnswerTerms(int termsButton) throws Exception {
        // Pressing submit opens the terms screen, awaited for up to 2000 ms.
        register.findViewById(R.id._1_bttn_04).performClick();
        Intent next = Screens.nextStarted(register, 2000);
        assertEquals(TermsAndConditionRegisterActivity.class.getName(), next.getComponent().getClassName());
        TermsAndConditionRegisterActivity terms = Screens.start(next);
        // The terms load in the background, so the test waits until the web view has received its
        // data before pressing a button.
        assertTrue(Screens.idleUntil(() -> shadowOf((android.webkit.WebView) terms.findViewById(R.id.webv_termsAndConditions))
                .getLastLoadDataWithBaseURL() != null, 5000));
        terms.findViewById(termsButton).performClick();
        assertTrue(terms.isFinishing());
        // Hands the terms screen's result code back to the registration screen, with no data.
        shadowOf(register).receiveResult(next, shadowOf(terms).getResultCode(), null);
    }

    /** What the login screen does with the email and password: the screen it opens, or null. */
    private static Intent signIn(String email, String password) {
        // Returns the next screen login starts, or null if none starts within 3000 ms.
        return Screens.nextStarted(Screens.typeAndSignIn(email, password), 3000);
    }

    private static byte[] stored(String name) {
        // Fetches the file from the backend at the backend.address system property. Any failure, a
        // missing file included, returns null, so callers can poll until the upload arrives.
        try (InputStream in = new URL("http://" + System.getProperty("backend.address") + "/files/" + name).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void inHouseSignsUpUploadsTheImagesAndIsNotYetActivated() throws Exception {
        fillForm("rina@mail.example");
        submitAndAnswerTerms(R.id.btn_agree);

        assertTrue(Screens.idleUntil(register::isFinishing, 5000));
        assertEquals("Registrasi Sukses.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("rina@mail.example", shadowOf(register).getResultIntent().getStringExtra("Email"));
        // Each upload is stored as its kind, a dash, the email and ".jpg". The uploads finish
        // after the screen does, so each is polled for before its bytes are compared with the
        // local file.
        String[][] uploads = {{"uploadprofil", "profil.jpg"}, {"uploadktp", "ktp.jpg"}, {"uploadnpwp", "npwp.jpg"}};
        for (String[] upload : uploads) {
            String name = upload[0] + "-rina@mail.example.jpg";
            assertTrue(Screens.idleUntil(() -> stored(name) != null, 5000));
            assertArrayEquals(Files.readAllBytes(imageFile(upload[1]).toPath()), stored(name));
        }
        // Signing in with the new account opens the activation screen, so the account exists but
        // is not activated.
        Intent next = signIn("rina@mail.example", "rina2024");
        assertEquals(ActivationUserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anImageAFileManagerPicksIsTheOneUploaded() throws Exception {
        fillForm("rina@mail.example");
        pick(R.id._1_imbt_11, "ktp2.jpg", 11, Uri.fromFile(imageFile("")) + "/");
        assertNull(ShadowToast.getTextOfLatestToast());
        submitAndAnswerTerms(R.id.btn_agree);

        String name = "uploadktp-rina@mail.example.jpg";
        assertTrue(Screens.idleUntil(() -> stored(name) != null, 5000));
        // The server holds the file-manager image, not the one picked first.
        assertArrayEquals(Files.readAllBytes(imageFile("ktp2.jpg").toPath()), stored(name));
    }

    @Test
    public void photoButtonOpensThePickerOnADeviceBeforeAndroid5() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to KITKAT by reflection and restores it in finally, so later tests see the
        // real value. The start is recorded during the click, so the assertion still holds after
        // the restore.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            register.findViewById(R.id._1_imbt_10).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_PICK, shadowOf(register).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void freelanceAsksForTheMemberTypeThenSignsUp() throws Exception {
        // The freelance button switches the form to the fields that need the member type choice
        // and the extra field typed below.
        register.findViewById(R.id._1_bttn_02).performClick();
        fillForm("dewi@mail.example");
        type(R.id._1_edtx_14, "3201");

        register.findViewById(R.id._1_bttn_04).performClick();
        // Without a member type chosen, submit only shows a toast and starts nothing.
        assertEquals("Harap Pilih Tipe Member.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        register.findViewById(R.id._1_rbtn_02).performClick();
        submitAndAnswerTerms(R.id.btn_agree);
        assertTrue(Screens.idleUntil(register::isFinishing, 5000));
        assertEquals(ActivationUserActivity.class.getName(), signIn("dewi@mail.example", "rina2024").getComponent().getClassName());
    }

    @Test
    public void agentWithATakenEmailGetsTheServersMessage() throws Exception {
        // The agent button adds the agent code field typed below; the email used here already
        // belongs to the seeded account.
        register.findViewById(R.id._1_bttn_03).performClick();
        fillForm("sales@mail.example");
        type(R.id._1_edtx_08, "AGT-017");
        submitAndAnswerTerms(R.id.btn_agree);

        assertTrue(Screens.idleUntil(() -> "Email sudah terdaftar.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The screen stays open after the server rejects the email.
        assertFalse(register.isFinishing());
    }

    @Test
    public void mismatchedPasswordsOrDisagreeingStopsBeforeSigningUp() throws Exception {
        fillForm("rina@mail.example");
        type(R.id._1_edtx_06, "rina2025");
        // With a confirmation that differs, submit only shows a toast and opens no terms screen.
        register.findViewById(R.id._1_bttn_04).performClick();
        assertEquals("Konfirmasi Password tidak sama.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        type(R.id._1_edtx_06, "rina2024");
        submitAndAnswerTerms(R.id.btn_disagree);
        // Disagreeing gives a toast and leaves the form open.
        assertEquals("Read the terms and condition then agree it!", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The login attempt starts nothing and shows the wrong-credentials toast, so no account
        // was created.
        assertNull(signIn("rina@mail.example", "rina2024"));
        assertEquals("Email atau password salah.", ShadowToast.getTextOfLatestToast());
    }
}
