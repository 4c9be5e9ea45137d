/*
 * Before each test, starts from a fresh database and a signed-in user. The test then waits for the
 * help list to fill with the backend's four topics and filters it by typed text. It clicks the
 * first remaining row and starts the detail activity from the captured intent, checking both its
 * title and the HTML its WebView loaded.
 */
package com.dalbeto.esalesmustika.scope.bantuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help topics from the stand-in: the list, its search and a topic's page. */
@RunWith(RobolectricTestRunner.class)
public class BantuanTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    /**
     * Asks the adapter for a new row view at the position instead of reading a laid-out child, so
     * positions that aren't on screen work too.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id._1_txvw_01)).getText().toString();
    }

    @Test
    public void topicsAreFilteredAsTypedAndATopicShowsItsPage() throws Exception {
        BantuanListActivity screen = Robolectric.buildActivity(BantuanListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id._1_lsvw_11);

        // The rows arrive after the backend answers, so the test waits up to 5 seconds for all
        // four.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
        assertEquals("Pencairan komisi", title(list, 0));
        assertEquals("Cara melihat stok unit", title(list, 3));

        ((EditText) screen.findViewById(R.id.search_edittext)).setText("CARA");
        // "CARA" matches both topics titled "Cara ...", so the filter ignores case, and it applies
        // as soon as the text is set.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cara melihat stok unit", title(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Robolectric records the started intent but doesn't launch it, so the detail screen is
        // started from the intent by hand.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BantuanDetailActivity.class.getName(), next.getComponent().getClassName());
        BantuanDetailActivity detail = Screens.start(next);
        assertEquals("Cara melihat stok unit", ((TextView) detail.findViewById(R.id._1_txvw_01)).getText().toString());
        // The page is handed over with loadDataWithBaseURL, so the check reads the HTML data
        // passed in, not a loaded URL.
        String page = shadowOf((WebView) detail.findViewById(R.id.webv_isiBantuan)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<h3>Stok unit</h3><p>Buka <b>Project</b>"));
    }
}
