/*
 * Checks that a profile written through UserSession.saveUser comes back from getCurrentUser with
 * its fields intact. The test starts from a fresh database.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalbeto.esalesmustika.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void storedUserIsReadBackAsTheCurrentUser() throws Exception {
        Screens.freshDatabase();
        // This null shows the fresh database holds no current user, so the later read can only
        // come from the save below.
        assertNull(UserSession.getInstance().getCurrentUser());

        UserProfile profile = new UserProfile();
        profile.setUserId("SA0001");
        profile.setName("Budi Santoso");
        profile.setEmail("sales@mail.example");
        profile.setLevel(1);
        profile.setLoginStatus(1);
        profile.setPassword("sales123");
        profile.setImei("356938035643809");

        // Any result of zero or more is accepted, and only a negative value fails the test.
        assertEquals(true, UserSession.getInstance().saveUser(profile.toValues(), true) >= 0);
        UserProfile current = UserSession.getInstance().getCurrentUser();
        assertEquals("Budi Santoso", current.getName());
        assertEquals("sales@mail.example", current.getEmail());
        assertEquals("sales123", current.getPassword());
        assertEquals("356938035643809", current.getImei());
        assertEquals(1, current.getLevel());
    }
}
