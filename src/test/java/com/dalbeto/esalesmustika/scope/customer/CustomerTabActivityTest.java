/*
 * Covers the customer tab screen: its first fragment lists contract customers and its second lists
 * draft customers, each with its own search box. The tests wait for each tab to load, filter it,
 * tap a row and read the detail intent. They then call the draft fragment's onActivityResult with
 * RESULT_OK and check that the reload keeps the typed search and also refreshes the contract tab
 * in place. The package-visible helpers loadedList and nama share the waiting and the reading of
 * row names.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerTabActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /** The tab's list view, once it shows count rows. */
    static ListView loadedList(Fragment tab, int count) {
        // Done only once the count matches and the progress bar is GONE, so a count reached in the
        // middle of a load or reload is not taken as final.
        ListView list = tab.getView().findViewById(R.id._1_lsvw_11);
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == count
                && tab.getView().findViewById(R.id.pgbar_loading).getVisibility() == View.GONE, 5000));
        return list;
    }

    static String nama(ListView list, int position) {
        return ((JsonRecord) list.getAdapter().getItem(position)).getString("Nama");
    }

    @Test
    public void contractAndDraftTabsListTheCustomersSearchedByNameAndATapOpensTheCustomer() {
        CustomerTabActivity tabs = Robolectric.buildActivity(CustomerTabActivity.class).setup().get();
        List<Fragment> fragments = tabs.getSupportFragmentManager().getFragments();
        // Position 0 is the contract tab and position 1 the draft tab.
        Fragment contract = fragments.get(0), draft = fragments.get(1);

        ListView contracts = loadedList(contract, 4);
        assertEquals("Andi Wijaya", nama(contracts, 0));
        // A customer with two units gets them joined in one NoUnit value, here "A-02, B-01".
        assertEquals("A-02, B-01", ((JsonRecord) contracts.getAdapter().getItem(0)).getString("NoUnit"));
        ((EditText) contract.getView().findViewById(R.id.search_edittext)).setText("SINAR");
        assertEquals(1, contracts.getAdapter().getCount());
        contracts.performItemClick(null, 0, 0);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // TIPE_CS is 1 for a contract customer, and 2 for a draft, as the draft tap below gets.
        assertEquals(1, detail.getIntExtra("TIPE_CS", 0));
        assertEquals("MTH-C0002", new JsonRecord(detail.getStringExtra("DATA_CUSTOMER")).getString("NoCustomer"));

        ListView drafts = loadedList(draft, 2);
        assertEquals("Dewi Lestari", nama(drafts, 0));
        ((EditText) draft.getView().findViewById(R.id.search_edittext)).setText("gunawan");
        assertEquals(1, drafts.getAdapter().getCount());
        drafts.performItemClick(null, 0, 0);
        Intent draftDetail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(2, draftDetail.getIntExtra("TIPE_CS", 0));
        // A draft's DATA_CUSTOMER carries its IDApproval, "102" for the Gunawan draft.
        assertEquals("102", new JsonRecord(draftDetail.getStringExtra("DATA_CUSTOMER")).getString("IDApproval"));
    }

    @Test
    public void aReloadOfTheDraftTabShowsTheNewRecordsThatMatchTheSearch() throws Exception {
        CustomerTabActivity tabs = Robolectric.buildActivity(CustomerTabActivity.class).setup().get();
        Fragment draft = tabs.getSupportFragmentManager().getFragments().get(1);
        // Two drafts load unfiltered, and the search "gunawan" below cuts them to one.
        loadedList(draft, 2);
        ((EditText) draft.getView().findViewById(R.id.search_edittext)).setText("gunawan");
        // A second Gunawan books a unit while the search is typed; the seeded data comes back after.
        Booking.standIn("ClosingApproval?Email=sales@mail.example&Project=MGR&NoStock=STK-MGR-001&IDScheme=2"
                + "&Nama=Rina+Gunawan&NoKTP=3603120908910002");
        // The finally makes Backend.restart drop the extra draft even when an assertion fails, so
        // later tests again find two drafts.
        try {
            draft.onActivityResult(1, Activity.RESULT_OK, null);

            // The typed search survives the reload. The seeded Gunawan and Rina Gunawan both
            // match, so the filtered list again has 2 rows, with the new one second.
            assertEquals("Rina Gunawan", nama(loadedList(draft, 2), 1));
        } finally {
            Backend.restart();
        }
    }

    @Test
    public void aRefreshOfTheDraftTabReloadsTheContractTabInPlace() {
        CustomerTabActivity tabs = Robolectric.buildActivity(CustomerTabActivity.class).setup().get();
        List<Fragment> fragments = tabs.getSupportFragmentManager().getFragments();
        Fragment contract = fragments.get(0), draft = fragments.get(1);
        ListView contracts = loadedList(contract, 4);
        loadedList(draft, 2);
        // A one-element array lets the anonymous observer set a flag that the lambda below can
        // read.
        boolean[] reloaded = {false};
        contracts.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });

        // What the draft tab does when a customer detail it opened comes back with RESULT_OK.
        draft.onActivityResult(1, Activity.RESULT_OK, null);

        // The contract adapter must report a change yet still hold the same four customers, with
        // PT Sinar Abadi Properti last.
        assertTrue(Screens.idleUntil(() -> reloaded[0], 5000));
        assertEquals(4, contracts.getAdapter().getCount());
        assertEquals("PT Sinar Abadi Properti", nama(contracts, 3));
    }
}
