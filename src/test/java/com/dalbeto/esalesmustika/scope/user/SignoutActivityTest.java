/*
 * Checks that opening the sign-out screen with a signed-in user ends the session. The screen must
 * start InitMain, finish itself, delete a file placed in the app cache, and leave UserSession with
 * no current user.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.InitMain;
import com.dalbeto.esalesmustika.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignoutActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void logsOutClearsCacheAndUserAndGoesBackToTheStart() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide_1.png");
        // createNewFile returns false if the file already exists, so this assertion shows the file
        // was created here and the later exists check really proves sign-out deleted it.
        assertTrue(cached.createNewFile());

        // Only setup is called and no button is clicked, so the sign-out flow must run from the
        // activity's creation lifecycle alone.
        SignoutActivity signout = Robolectric.buildActivity(SignoutActivity.class).setup().get();

        // Screens.nextStarted is given 5000 as its limit, and the returned Intent's component
        // class is then compared to InitMain.
        Intent next = Screens.nextStarted(signout, 5000);
        assertEquals(InitMain.class.getName(), next.getComponent().getClassName());
        assertTrue(signout.isFinishing());
        assertFalse(cached.exists());
        assertNull(UserSession.getInstance().getCurrentUser());
    }
}
