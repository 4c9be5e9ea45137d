/*
 * Checks the sales prospect list under Robolectric: which of the signed-in user's prospects it
 * shows and in what order, the date, project, name, product and status icon each row draws, the
 * search box, the date-range filter screen and the per-row popup menu. Each test opens the list
 * through ProspekScreens.openList, which waits for the rows, and reads them through ids, row and
 * text. The filter and the row menu start other screens for a result. The tests read the started
 * intents and, for the filter, pass the result back so the list loads again.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.ids;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openRowMenu;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.row;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.text;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.view.DatePickerFieldView;
import com.dalbeto.esalesmustika.scope.project.ProjectListActivity;
import com.dalbeto.esalesmustika.scope.prospek.followup.ProspectListFollowUpActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SalesListProspekTest {

    /**
     * Runs once per class, before any freshData reset.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        // The expected rows below are the seeded four prospects, so each test needs this reset
        // first.
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    @Test
    public void listShowsTheUsersProspectsNewestFirstWithTheirStatus() {
        ListView rows = openList().findViewById(R.id._1_lsvw_11);

        // The order follows the prospects' dates, newest first, not their ids.
        assertEquals(Arrays.asList("PR0004", "PR0002", "PR0001", "PR0003"), ids(rows));
        View row = row(rows, "PR0002");
        // The stored date 2024-05-11 is drawn as day, month name and year.
        assertEquals("Tgl. 11 May 2024", text(row, R.id._1_txvw_02));
        assertEquals("Project : Mustika Grande Residence", text(row, R.id._1_txvw_03));
        assertEquals("Nama : Rina Kusuma", text(row, R.id._1_txvw_04));
        assertEquals("Product : Rumah tipe 36", text(row, R.id._1_txvw_07));
        // Status picks the label drawable: medium for PR0002, hot for PR0004 and cold for PR0003.
        assertEquals(R.drawable.ic_label_medium, icon(row));
        assertEquals(R.drawable.ic_label_hot, icon(row(rows, "PR0004")));
        assertEquals(R.drawable.ic_label_cold, icon(row(rows, "PR0003")));
    }

    @Test
    public void searchMatchesTheIdOrTheNameAndHidesTheListWhenNothingMatches() {
        SalesListProspekActivity list = openList();
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        // The first press opens the search field; the second press below closes it and brings back
        // all four rows.
        list.findViewById(R.id.buttonSearch).performClick();
        EditText search = list.findViewById(R.id.search_edittext);

        // Matching ignores case, as KUSUMA finds Rina Kusuma, and also looks at the ProspectID, as
        // 0003 finds PR0003; the rows change without any wait.
        search.setText("KUSUMA");
        assertEquals(Collections.singletonList("PR0002"), ids(rows));
        search.setText("0003");
        assertEquals(Collections.singletonList("PR0003"), ids(rows));
        search.setText("tidak ada");
        // With no match the list view itself is hidden rather than showing empty.
        assertEquals(View.GONE, rows.getVisibility());
        list.findViewById(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(4, ids(rows).size());
    }

    @Test
    public void dateFilterAsksBothDatesAndShowsOnlyTheProspectsInTheRange() throws Exception {
        SalesListProspekActivity list = openList();
        // The filter is started for a result; its intent is kept so the result can be handed back
        // with it.
        list.findViewById(R.id.buttonFilter).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SalesProspectListFilterActivity filter = Screens.start(open);
        ((DatePickerFieldView) filter.findViewById(R.id._0_edcu_01)).setText("2024-05-01");

        // With only the start date set, the filter refuses and asks for the end date.
        filter.findViewById(R.id._1_bttn_02).performClick();
        assertEquals("Pilih Tanggal Sampai!", ShadowToast.getTextOfLatestToast());
        ((DatePickerFieldView) filter.findViewById(R.id._0_edcu_02)).setText("2024-05-31");
        filter.findViewById(R.id._1_bttn_02).performClick();

        // Once both dates are set the filter finishes at once, with no backend wait.
        assertTrue(filter.isFinishing());
        // The filter's result intent carries the range; the list then keeps only PR0002 and
        // PR0001, which fall in May 2024.
        shadowOf(list).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> ids(rows).equals(Arrays.asList("PR0002", "PR0001")), WAIT));
    }

    @Test
    public void rowMenuOffersClosingOnlyForAHotProspectAndNoAssignToASalesPerson() throws Exception {
        SalesListProspekActivity list = openList();
        ListView rows = list.findViewById(R.id._1_lsvw_11);

        // PR0002, a medium prospect, gets only Follow Up; PR0004, a hot one, also gets Closing,
        // and neither offers assigning to a sales person.
        ListView menu = openRowMenu(list, rows, "PR0002");
        assertEquals(Collections.singletonList("Follow Up"), ProspekScreens.titles(menu));
        // Follow Up opens the follow-up list with the whole prospect as a JSON string under the
        // Prospect extra.
        ProspekScreens.pick(menu, "Follow Up");
        Intent followUp = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ProspectListFollowUpActivity.class.getName(), followUp.getComponent().getClassName());
        assertEquals("PR0002", new JSONObject(followUp.getStringExtra("Prospect")).getString("ProspectID"));

        menu = openRowMenu(list, rows, "PR0004");
        assertEquals(Arrays.asList("Closing", "Follow Up"), ProspekScreens.titles(menu));
        // Closing opens the project list with request code 13, also carrying the prospect's JSON.
        ProspekScreens.pick(menu, "Closing");
        ShadowActivity.IntentForResult closing = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ProjectListActivity.class.getName(), closing.intent.getComponent().getClassName());
        assertEquals(13, closing.requestCode);
        assertEquals("Maya Sari", new JSONObject(closing.intent.getStringExtra("Prospect")).getString("Nama"));
    }

    /**
     * Reads back which drawable resource the row's status image was created from, through
     * Robolectric's shadow of that drawable.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id._1_imvw_02)).getDrawable()).getCreatedFromResId();
    }
}
