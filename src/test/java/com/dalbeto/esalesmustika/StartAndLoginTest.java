/*
 * Covers the start screen and login against the running backend: InitMain opening login and then
 * home, and signing in with good and wrong passwords. It also covers an account not yet activated
 * being sent to activation, and a stored login signing in again without typing.
 */
package com.dalbeto.esalesmustika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalbeto.esalesmustika.scope.user.ActivationUserActivity;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshInstall() throws Exception {
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startSetsUpAndOpensLogin() {
        InitMain init = Robolectric.buildActivity(InitMain.class).setup().get();
        // The label must start with Loading; the rest of its text is not checked.
        assertTrue(((TextView) init.findViewById(R.id.txt_lb_1_loading)).getText().toString().startsWith("Loading"));

        Intent next = Screens.nextStarted(init, 5000);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // InitMain must also have initialised the shared image loader by the time login is
        // started.
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void seededUserSignsInAndHomeShowsTheName() throws Exception {
        LoginActivity login = Screens.typeAndSignIn("sales@mail.example", "sales123");

        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        // Login reports success to its caller with RESULT_OK and keeps the typed password in the
        // stored user.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserProfile user = UserSession.getInstance().getCurrentUser();
        assertEquals("Budi Santoso", user.getName());
        assertEquals("sales123", user.getPassword());

        InitMain init = Robolectric.buildActivity(InitMain.class).setup().get();
        // The first start, to LoginActivity, is consumed here so that the next one read is the
        // start that follows the result.
        Screens.nextStarted(init, 5000);
        // Delivers RESULT_OK as if the login screen had returned, which is what makes InitMain
        // open home.
        shadowOf(init).receiveResult(new Intent(init, LoginActivity.class), Activity.RESULT_OK, null);
        Intent home = Screens.nextStarted(init, 5000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Screens.start(home);
        TextView name = homeActivity.findViewById(R.id._1_txvw_01);
        // The name appears after the screen is built, so it is awaited rather than read at once.
        assertTrue(Screens.idleUntil(() -> "Budi Santoso".contentEquals(name.getText()), 5000));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Screens.typeAndSignIn("sales@mail.example", "wrong");

        // The toast text comes from the server's reply, so it is awaited for up to five seconds.
        assertTrue(Screens.idleUntil(() -> "Email atau password salah.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // _1_lily_01 stays visible and no user is stored, so the screen remains for another try.
        assertEquals(View.VISIBLE, login.findViewById(R.id._1_lily_01).getVisibility());
        assertFalse(login.isFinishing());
        assertEquals(null, UserSession.getInstance().getCurrentUser());
    }

    @Test
    public void userNotYetActivatedIsSentToActivationWithTheEmail() {
        LoginActivity login = Screens.typeAndSignIn("baru@mail.example", "baru123");

        Intent next = Screens.nextStarted(login, 5000);

        assertEquals(ActivationUserActivity.class.getName(), next.getComponent().getClassName());
        // The typed email is passed to activation in the Email extra.
        assertEquals("baru@mail.example", next.getStringExtra("Email"));
    }

    @Test
    public void storedUserIsSignedInAgainAtTheNextStart() throws Exception {
        UserProfile stored = new UserProfile();
        stored.setUserId("SA0001");
        stored.setEmail("sales@mail.example");
        stored.setPassword("sales123");
        stored.setLoginStatus(1);
        // Saving a user with login status 1 and a password stands for an earlier successful login.
        UserSession.getInstance().saveUser(stored.toValues(), true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Building the login screen, with no typing, must finish it with RESULT_OK from the stored
        // credentials.
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
