/*
 * Drives the customer list screen under Robolectric with a fresh database and a signed-in sales
 * user. It waits for the four contract customers to load, filters them through the search box,
 * taps the one row left, and follows the started intent into the customer detail screen, where
 * that customer's single closing must load.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    @Test
    public void listsTheCustomersLastFirstAndATapShowsTheContractCustomer() throws Exception {
        CustomerListActivity screen = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id._1_lsvw_11);
        // The rows arrive after setup, so the count is polled: if Screens.idleUntil returns false
        // within the 5000 limit, the test fails.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
        // The test name asks for last-first order, and the tab test finds this same customer at
        // position 3 of 4.
        assertEquals("PT Sinar Abadi Properti", ((JsonRecord) list.getAdapter().getItem(0)).getString("Nama"));

        ((EditText) screen.findViewById(R.id.search_edittext)).setText("rina");
        // The filter applies without any idling and ignores case, so lowercase "rina" leaves only
        // Rina Kartika Sari.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // TIPE_CS 1 marks the tapped row as a contract customer.
        assertEquals(1, next.getIntExtra("TIPE_CS", 0));
        CustomerDetailActivity detail = Screens.start(next);
        assertEquals("Rina Kartika Sari", ((EditText) detail.findViewById(R.id._1_edtx_01)).getText().toString());
        ListView closings = detail.findViewById(R.id._1_lsvw_01);
        assertTrue(Screens.idleUntil(() -> closings.getAdapter().getCount() == 1, 5000));
    }
}
