/*
 * Changes the signed-in user's password through the screen and then signs in with the new
 * password. Before each test, the backend restarts, the database is reset and permissions are
 * granted before signing in. The seeded password is typed as the current one.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
public class ChangePasswordActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changesTheStoredPasswordAndTheNewOneLogsIn() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The current password comes first, then the new one twice: once in the new-password field
        // and once as confirmation.
        type(change, R.id._1_edtx_01, "sales123");
        type(change, R.id._1_edtx_02, "rahasia456");
        type(change, R.id._1_edtx_03, "rahasia456");
        change.findViewById(R.id._1_bttn_01).performClick();

        // The screen finishes after the change succeeds, and the toast confirms it.
        assertTrue(Screens.idleUntil(change::isFinishing, 5000));
        assertEquals("Password berhasil diganti!", ShadowToast.getTextOfLatestToast());

        // The database is reset before signing in again, so success here rests on the password the
        // server now holds.
        Screens.freshDatabase();
        LoginActivity login = Screens.typeAndSignIn("sales@mail.example", "rahasia456");
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        // RESULT_OK from login shows the new password was accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
