/*
 * Robolectric test of a manager handing a prospect to a sales user. The manager's list offers
 * Assign from a row menu, and the assign screen lists the sales users. A confirmed pick saves the
 * assignment on the backend, and the prospect then leaves the manager's list and appears in the
 * sales user's. Because the test changes server data, the backend and the database are reset
 * before each test.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.ids;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AssignProspectActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
    }

    @Test
    public void managerAssignsAProspectAndItMovesToThatSalesPersonsList() throws Exception {
        ProspekScreens.signInManager();
        SalesListProspekActivity list = openList();
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        // The manager's list holds these two prospects in this order before the assignment.
        assertEquals(Arrays.asList("PR0006", "PR0005"), ids(rows));
        ListView menu = ProspekScreens.openRowMenu(list, rows, "PR0005");
        assertEquals(Arrays.asList("Assign", "Follow Up"), ProspekScreens.titles(menu));
        ProspekScreens.pick(menu, "Assign");
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // Assign starts its screen for a result with request code 12. The assign screen is then
        // launched from that same intent, so it gets the extras the list put in.
        assertEquals(12, open.requestCode);
        AssignProspectActivity assign = Screens.start(open.intent);

        ListView sales = assign.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> sales.getCount() == 3, WAIT));
        assertEquals("Budi Santoso", sales.getItemAtPosition(0));
        assertEquals("Dewi Lestari", sales.getItemAtPosition(2));
        // Tapping the first sales user opens a confirmation dialog, and its positive button sends
        // the assignment.
        sales.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen finishes only after the backend has answered, and the success toast is
        // checked once it has.
        assertTrue(Screens.idleUntil(assign::isFinishing, WAIT));
        assertEquals("Prospek berhasil di-assign", ShadowToast.getTextOfLatestToast());
        // The assign screen's own result code is handed back to the list, which reloads and no
        // longer shows PR0005.
        shadowOf(list).receiveResult(open.intent, shadowOf(assign).getResultCode(), null);
        assertTrue(Screens.idleUntil(() -> ids(rows).equals(Collections.singletonList("PR0006")), WAIT));
        // Signing in as sales and opening a new list checks the move from the receiving side.
        ProspekScreens.signInSales();
        assertTrue(ids(openList().findViewById(R.id._1_lsvw_11)).contains("PR0005"));
    }
}
