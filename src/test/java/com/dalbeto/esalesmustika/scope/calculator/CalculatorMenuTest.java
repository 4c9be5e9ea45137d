/*
 * Checks that the home screen's calculator tile leads to the calculator menu, and that each of its
 * two rows opens its own calculator. The backend starts once for the class. Each test gets a fresh
 * database and signs in through the real login screen first. The chain runs home tile, then menu
 * list, then item click. Each hop is followed with Screens.nextStarted, which hands back the
 * intent the screen launched.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorMenuTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Screens.freshDatabase();
        // The permission is granted before sign-in so the login flow can run without stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Screens.typeAndSignIn("sales@mail.example", "sales123");
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
    }

    @Test
    public void homeTileOpensTheMenuWhoseTwoRowsOpenTheirCalculators() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile's click listener is attached some time after setup, so clicking at once could
        // do nothing; waiting up to 5000 ms for the listener makes the click count.
        assertTrue(Screens.idleUntil(() -> home.findViewById(R.id._1_imvw_09).hasOnClickListeners(), 5000));
        home.findViewById(R.id._1_imvw_09).performClick();
        CalculatorListActivity menu = Screens.start(Screens.nextStarted(home, 5000));

        ListView list = menu.findViewById(R.id.lstvw_kalkulator);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kalkulator KPA", list.getAdapter().getItem(0));
        assertEquals("Kalkulator Cara Bayar", list.getAdapter().getItem(1));

        // Each click is followed straight away by nextStarted, so the first intent read is the KPA
        // row's and the second is the Cara Bayar row's, in list order.
        list.performItemClick(null, 0, 0);
        Intent kpa = Screens.nextStarted(menu, 1000);
        list.performItemClick(null, 1, 1);
        Intent cb = Screens.nextStarted(menu, 1000);
        assertEquals(CalculatorActivity.class.getName(), kpa.getComponent().getClassName());
        assertEquals(CalculatorCBActivity.class.getName(), cb.getComponent().getClassName());
    }
}
