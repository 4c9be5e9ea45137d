/*
 * Robolectric tests for the prospect picker used when a closing has no prospect yet. The screen
 * lists the signed-in sales user's prospects and can narrow them by a search or by a date range
 * from the filter screen. Tapping a prospect that qualifies starts the customer form with the
 * booking extras carried on. Each test restarts the backend and the database and signs in as
 * sales. open starts the screen with the caller's extras and waits for all four seeded rows before
 * the test acts.
 */
package com.dalbeto.esalesmustika.scope.project;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.customer.CustomerNewActivity;
import com.dalbeto.esalesmustika.scope.prospek.ProspekScreens;
import com.dalbeto.esalesmustika.scope.prospek.SalesProspectListFilterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Picking the prospect of a closing: SimulasiBayarActivity's "Closing" with no prospect yet. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListProspekActivityTest {

    /**
     * The project and unit records are expected back unchanged in the started intent, so the same
     * constant strings are used both to start the screen and to check the result.
     */
    private static final String PROJECT = "{\"Kode\":\"MGR\",\"NamaProject\":\"Mustika Grande Residence\"}";
    private static final String UNIT = "{\"NoStock\":\"A1-07\",\"Project\":\"MGR\"}";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        // Restarting the backend drops server changes made by earlier tests, and freshDatabase
        // clears the local store, so every test sees the seeded prospects.
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    /** The screen with the extras SimulasiBayarActivity passes, once its rows have come. */
    private static ProjectListProspekActivity open() throws Exception {
        // Prospect is "0" here, as in a closing with no prospect picked; a tap replaces it with
        // the chosen row.
        ProjectListProspekActivity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                ProjectListProspekActivity.class)
                .putExtra("DATA_PROJECT", PROJECT).putExtra("DATA", UNIT).putExtra("SCHEMEID", "2")
                .putExtra("Prospect", "0").putExtra("NILAI_BOOKING", "5000000"));
        ListView rows = screen.findViewById(R.id._1_lsvw_11);
        // The rows come from the backend, so the count is polled for up to WAIT, the limit shared
        // with the other prospect tests.
        assertTrue(Screens.idleUntil(() -> ids(rows).size() == 4, WAIT));
        return screen;
    }

    @Test
    public void searchedHotProspectOpensTheBookingWithTheSaleCarriedOn() throws Exception {
        ProjectListProspekActivity screen = open();
        ListView rows = screen.findViewById(R.id._1_lsvw_11);
        // The search box appears only after the search button is pressed. The assertion below does
        // not wait, so the list is expected to narrow as soon as the text is set.
        screen.findViewById(R.id.buttonSearch).performClick();
        ((EditText) screen.findViewById(R.id.search_edittext)).setText("andi");
        assertEquals(Arrays.asList("PR0001"), ids(rows));

        // The click passes no view; position 0 is the first row of the narrowed list.
        rows.performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerNewActivity.class.getName(), next.intent.getComponent().getClassName());
        // The customer form is started for a result with request code 1. Every booking extra is
        // passed on unchanged, and only Prospect now holds the picked row.
        assertEquals(1, next.requestCode);
        assertEquals("PR0001", new JSONObject(next.intent.getStringExtra("Prospect")).getString("ProspectID"));
        assertEquals(PROJECT, next.intent.getStringExtra("DATA_PROJECT"));
        assertEquals(UNIT, next.intent.getStringExtra("DATA"));
        assertEquals("2", next.intent.getStringExtra("SCHEMEID"));
        assertEquals("5000000", next.intent.getStringExtra("NILAI_BOOKING"));
    }

    @Test
    public void filteredListShowsTheRangeAndAProspectThatIsNotHotOpensNothing() throws Exception {
        ProjectListProspekActivity screen = open();
        screen.findViewById(R.id.buttonFilter).performClick();
        ShadowActivity.IntentForResult filter = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SalesProspectListFilterActivity.class.getName(), filter.intent.getComponent().getClassName());

        // The filter screen's Dari and Sampai range reloads the list, and the wait below expects
        // exactly PR0002 then PR0001.
        shadowOf(screen).receiveResult(filter.intent, Activity.RESULT_OK,
                new Intent().putExtra("Dari", "2024-05-01").putExtra("Sampai", "2024-05-31"));
        ListView rows = screen.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> ids(rows).equals(Arrays.asList("PR0002", "PR0001")), WAIT));
        // The first row of the filtered list is not a hot prospect, so the tap starts nothing and
        // the queue of started activities stays empty.
        rows.performItemClick(null, 0, 0);

        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
