/*
 * Checks that the profile screen shows the stored record of a user who signed in through the app's
 * own flow: the start screen, then the login form, then a table that is read row by row. The order
 * matters: the login activity must have finished before UserInfoActivity is built, so the session
 * already holds the manager's profile.
 */
package com.dalbeto.esalesmustika.scope.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.InitMain;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void showsTheStoredProfileOfTheSignedInUser() throws Exception {
        Screens.freshDatabase();
        // Both permissions are granted before InitMain is created, because the start screen is
        // built right after this and leads on to LoginActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitMain init = Robolectric.buildActivity(InitMain.class).setup().get();
        LoginActivity login = Screens.start(Screens.nextStarted(init, 5000));
        ((EditText) login.findViewById(R.id.txt_et_1_email)).setText("manager@mail.example");
        ((EditText) login.findViewById(R.id.txt_et_2_password)).setText("manager123");
        login.findViewById(R.id.btn_1_signin).performClick();
        // idleUntil is given 5000 and its result is asserted true, so a login that never finishes
        // fails here rather than at the later table check.
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        List<String> rows = new ArrayList<>();
        TableLayout table = info.findViewById(R.id._1_tbly_01);
        // Each row becomes the text of cell 0, a space, then the text of cell 1. The expected
        // entry "Nama : Siti Rahmawati" is built that way. The list's toString adds brackets and
        // commas, so the count and order of rows must match exactly.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        assertEquals("[Nama : Siti Rahmawati, Email : manager@mail.example, User ID : SM0001, Role : SA.MGR, "
                + "Status Member : Gold, Point Penjualan : 5400, Point Club : 1875]", rows.toString());
        assertEquals("Profile", info.getSupportActionBar().getTitle().toString());
    }
}
