/*
 * Robolectric tests of the commission screens run against the local backend's seeded commissions,
 * each starting from a fresh database and signing in its own user. KomisiActivity is checked for
 * its totals and for a content list that alternates project title views with KomisiRowView
 * contracts. KomisiProjectActivity is checked for a single project passed through DATA_PROJECT,
 * and a user with no commissions for the "No Data" state. row() and textColor() read the rows of a
 * contract's TableLayout.
 */
package com.dalbeto.esalesmustika.scope.komisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The commission screens against the stand-in's commissions (stubs/seed/info.json). */
@RunWith(RobolectricTestRunner.class)
public class KomisiTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshInstall() throws Exception {
        // Only the database is reset here; each test signs in the user it needs.
        Screens.freshDatabase();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of a row of a contract's table, "|" after each. */
    private static String row(KomisiRowView contract, int index) {
        // Joins every cell's text with "|" after each, for example "Komisi
        // Booking|3,250,000|81,250|3,168,750|"; every child of the row must be a TextView or the
        // cast fails.
        ViewGroup row = (ViewGroup) ((TableLayout) contract.findViewById(R.id._1_tbll_01)).getChildAt(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(text(row.getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    private static int textColor(KomisiRowView contract, int index) {
        ViewGroup row = (ViewGroup) ((TableLayout) contract.findViewById(R.id._1_tbll_01)).getChildAt(index);
        // Only the first cell's text color is read, as that row's color.
        return ((TextView) row.getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void totalsAndEachProjectsContractsAreShown() {
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        KomisiActivity screen = Robolectric.buildActivity(KomisiActivity.class).setup().get();
        LinearLayout content = screen.findViewById(R.id._1_lily_01);

        // Five children: a project title, its two contracts, a second project title and its one
        // contract, in the order checked below.
        assertTrue(Screens.idleUntil(() -> content.getChildCount() == 5, 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id._1_lily_02).getVisibility());
        // The totals use dots as thousand separators: 818,750 is 2.5% of 32,750,000, and
        // 32,750,000 − 818,750 − 6,459,375 = 25,471,875 in _1_txvw_04.
        assertEquals("Rp. 32.750.000", text(screen.findViewById(R.id._1_txvw_01)));
        assertEquals("Rp. 818.750", text(screen.findViewById(R.id._1_txvw_02)));
        assertEquals("Rp. 6.459.375", text(screen.findViewById(R.id._1_txvw_03)));
        assertEquals("Rp. 25.471.875", text(screen.findViewById(R.id._1_txvw_04)));
        assertEquals("Mustika Grande Residence", text(content.getChildAt(0)));
        KomisiRowView contract = (KomisiRowView) content.getChildAt(1);
        assertEquals("A-02 - Dewi Lestari", text(contract.findViewById(R.id._1_txvw_01)));
        // Table rows use commas instead: 81,250 is 2.5% of 3,250,000, and 3,250,000 − 81,250
        // leaves 3,168,750 in the last column.
        assertEquals("Komisi Booking|3,250,000|81,250|3,168,750|", row(contract, 0));
        // 243,750 is 2.5% of 9,750,000; this row's last column is 0.
        assertEquals("Komisi Akad|9,750,000|243,750|0|", row(contract, 1));
        assertEquals(ContextCompat.getColor(screen, R.color.colorRed), textColor(contract, 0));
        assertEquals(ContextCompat.getColor(screen, R.color.colorBlack), textColor(contract, 1));
        assertEquals("B-01 - Hendra Wijaya", text(content.getChildAt(2).findViewById(R.id._1_txvw_01)));
        assertEquals("Mustika Town House", text(content.getChildAt(3)));
        assertEquals("TH-1A - Rina Kusuma", text(content.getChildAt(4).findViewById(R.id._1_txvw_01)));
    }

    @Test
    public void projectCommissionShowsOnlyThatProject() throws Exception {
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KomisiProjectActivity.class)
                .putExtra("DATA_PROJECT", new JSONObject().put("Kode", "MTH").put("NamaProject", "Mustika Town House").toString());
        KomisiProjectActivity screen = Screens.start(intent);
        LinearLayout content = screen.findViewById(R.id._1_lily_01);

        assertTrue(Screens.idleUntil(() -> content.getChildCount() == 2, 5000));
        // 6,250,000 less 2.5% (156,250) gives the 6,093,750 shown in _1_txvw_04, while the
        // contract's last column is 0.
        assertEquals("Rp. 6.250.000", text(screen.findViewById(R.id._1_txvw_01)));
        assertEquals("Rp. 6.093.750", text(screen.findViewById(R.id._1_txvw_04)));
        assertEquals("Mustika Town House", text(content.getChildAt(0)));
        assertEquals("Komisi Booking|6,250,000|156,250|0|", row((KomisiRowView) content.getChildAt(1), 0));
    }

    @Test
    public void userWithoutCommissionSeesNoData() {
        // A different user, for whom the backend holds no commissions.
        Screens.signIn("SM0001", "Siti Rahmawati", "manager@mail.example", 2);
        KomisiActivity screen = Robolectric.buildActivity(KomisiActivity.class).setup().get();
        LinearLayout content = screen.findViewById(R.id._1_lily_01);

        // Only one child is added, the "No Data" text, and the totals panel _1_lily_02 is hidden.
        assertTrue(Screens.idleUntil(() -> content.getChildCount() == 1, 5000));
        assertEquals("No Data", text(content.getChildAt(0)));
        assertEquals(View.GONE, screen.findViewById(R.id._1_lily_02).getVisibility());
    }
}
