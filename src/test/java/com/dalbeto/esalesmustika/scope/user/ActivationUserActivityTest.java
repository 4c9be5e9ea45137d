/*
 * Signs in with a seeded account that is not yet activated, which makes login open the activation
 * screen, and types a code there. The right code finishes the screen with RESULT_OK, which login
 * takes to finish signing in. A wrong code keeps the screen open with the server's message, and a
 * resend makes the earlier code stop working. Each test restarts the backend, resets the database
 * and grants the phone-state and storage permissions before login runs.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationUserActivityTest {

    /**
     * The login screen of the current test. The activation intent is read from it, and the
     * activation result is fed back into it.
     */
    private LoginActivity login;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void seededUserNotYetActivatedSignsIn() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = Screens.typeAndSignIn("baru@mail.example", "baru123");
    }

    /** The activation screen login opened (request 1), with the code typed in. */
    private ActivationUserActivity activationWithCode(String code) throws Exception {
        // The activation screen is the next screen login starts, awaited for up to 5000 ms.
        ActivationUserActivity activation = Screens.start(Screens.nextStarted(login, 5000));
        ((EditText) activation.findViewById(R.id._1_edtx_02)).setText(code);
        return activation;
    }

    @Test
    public void rightCodeActivatesAndLoginGoesOn() throws Exception {
        ActivationUserActivity activation = activationWithCode("482913");
        // The email field is already filled with the account that signed in.
        assertEquals("baru@mail.example", ((EditText) activation.findViewById(R.id._1_edtx_01)).getText().toString());

        activation.findViewById(R.id._1_bttn_01).performClick();

        assertTrue(Screens.idleUntil(activation::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // The shadow does not deliver a finished screen's result to its caller, so the test hands
        // login the activation result itself. Login then finishes with RESULT_OK and the session
        // holds the seeded user.
        shadowOf(login).receiveResult(new Intent(login, ActivationUserActivity.class), Activity.RESULT_OK,
                shadowOf(activation).getResultIntent());
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Agus Prasetyo", UserSession.getInstance().getCurrentUser().getName());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndResendReplacesTheCode() throws Exception {
        ActivationUserActivity activation = activationWithCode("111111");
        activation.findViewById(R.id._1_bttn_01).performClick();
        assertTrue(Screens.idleUntil(() -> "Kode aktivasi salah.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activation.isFinishing());

        // The resend link is a text view; clicking it asks the server to send a new code.
        activation.findViewById(R.id._1_txvw_03).performClick();
        assertTrue(Screens.idleUntil(() -> "Activation Code Sent.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Clears the toast record, so the wait below can only match a toast from this new attempt.
        ShadowToast.reset();
        ((EditText) activation.findViewById(R.id._1_edtx_02)).setText("482913");
        activation.findViewById(R.id._1_bttn_01).performClick();
        // The code that activates in the other test is rejected now, which shows the resend
        // replaced it.
        assertTrue(Screens.idleUntil(() -> "Kode aktivasi salah.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activation.isFinishing());
    }
}
