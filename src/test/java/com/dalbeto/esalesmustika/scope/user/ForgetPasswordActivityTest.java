/*
 * Opens the forgot-password screen through the login screen's link, submits an email and reads the
 * toast that follows. A known email gets its password reset, which the old password then failing
 * to sign in confirms. An unknown email gets the server's message. Each test restarts the backend,
 * resets the database and grants permissions before any screen is built.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshInstall() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static LoginActivity login(String email, String password) {
        // Builds the login screen and fills both fields without pressing sign-in. resetFor passes
        // empty strings because only the link is used there.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_et_1_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_et_2_password)).setText(password);
        return login;
    }

    /** Opens the screen from the login screen's "Lupa Password?" and asks for a reset. */
    private static void resetFor(String email) throws Exception {
        LoginActivity login = login("", "");
        login.findViewById(R.id.txt_lb_3_forget_pass).performClick();
        // The forgot-password screen is the next screen login starts, awaited for up to 2000 ms.
        ForgetPasswordActivity forget = Screens.start(Screens.nextStarted(login, 2000));
        ((EditText) forget.findViewById(R.id._1_edtx_01)).setText(email);
        forget.findViewById(R.id._1_bttn_01).performClick();
    }

    @Test
    public void resetsTheStoredPasswordAndSaysSo() throws Exception {
        resetFor("sales@mail.example");
        assertTrue(Screens.idleUntil(() -> "Password Reset".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The seeded password no longer signs in after the reset.
        LoginActivity login = login("sales@mail.example", "sales123");
        login.findViewById(R.id.btn_1_signin).performClick();
        assertTrue(Screens.idleUntil(() -> "Email atau password salah.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void unknownEmailGetsTheServersMessage() throws Exception {
        resetFor("siapa@mail.example");
        // Waits for any toast first, so a wrong message fails on the comparison below and not as a
        // timeout.
        assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertEquals("Email tidak terdaftar.", ShadowToast.getTextOfLatestToast());
    }
}
