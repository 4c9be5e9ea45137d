/*
 * A single Robolectric test walks from the home screen's news tile to NewsListActivity and then to
 * ProjectNewsDetailActivity, against the local backend and with a user signed in before the test.
 * It checks the general news rows and that the tapped item's title, HTML body, raw timestamp and
 * photo URL reach the detail screen as intent extras.
 */
package com.dalbeto.esalesmustika.scope.news;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.project.ProjectNewsDetailActivity;
import com.dalbeto.esalesmustika.scope.project.ProjectScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    /**
     * Reads the text of the TextView with that id inside a row; the cast fails if the id belongs
     * to another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeNewsTileListsTheGeneralNewsAndATapOpensTheNews() throws Exception {
        HomeActivity home = Screens.start(intent(HomeActivity.class));
        // Clicks the news tile; the list screen opened is expected within 1000 ms.
        home.findViewById(R.id._1_imvw_07).performClick();
        Intent opened = Screens.nextStarted(home, 1000);
        assertEquals(NewsListActivity.class.getName(), opened.getComponent().getClassName());

        NewsListActivity screen = Screens.start(opened);
        ListView list = screen.findViewById(R.id._1_lsvw_11);
        // Polls up to 5000 ms for both news rows to be laid out.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 2, 5000));

        assertEquals("News", screen.getSupportActionBar().getTitle());
        assertEquals("Mustika Raih Penghargaan Pengembang Terbaik", text(list.getChildAt(0), R.id._1_txvw_01));
        // The list shows a formatted date such as "15 May 2024", while the extras below carry the
        // raw timestamp.
        assertEquals("15 May 2024", text(list.getChildAt(0), R.id._1_txvw_02));
        assertEquals("Pameran Properti di Mal Cibubur", text(list.getChildAt(1), R.id._1_txvw_01));

        // Taps the second item and passes the adapter's id for that position.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        Intent detail = Screens.nextStarted(screen, 1000);
        assertEquals(ProjectNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Pameran Properti di Mal Cibubur", detail.getStringExtra("JUDUL"));
        // The body is passed as unrendered HTML for the detail screen to display.
        assertEquals("<p>Kunjungi booth Mustika pada 20-26 Mei 2024.</p>", detail.getStringExtra("ISI"));
        assertEquals("2024-05-08T09:00:00", detail.getStringExtra("Tgl"));
        // The photo extra is the backend file URL built from the image name.
        assertEquals(ProjectScreens.files("news_2.png"), detail.getStringExtra("PHOTO_URL"));
    }
}
