/*
 * Robolectric tests for a project's news. The list screen shows each item's title, formatted date
 * and image. A tap opens the detail screen, passing the raw values, and the detail screen formats
 * the date and loads the body into a WebView. Each test signs in through ProjectScreens.signedIn
 * against the backend the class started. A project with no news gets a toast and the list gets no
 * adapter.
 */
package com.dalbeto.esalesmustika.scope.project;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectNewsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void projectNewsListsTitleDateAndImageAndATapShowsTheWholeNews() throws Exception {
        // The screen needs only DATA_PROJECT, and the project name in it becomes the action bar
        // title.
        ProjectNewsActivity screen = Screens.start(intent(ProjectNewsActivity.class).putExtra("DATA_PROJECT", project("MGR")));
        RecyclerView list = screen.findViewById(R.id.rclr_pojectNewsList);
        assertTrue(ProjectScreens.rows(list, 2));

        assertEquals("Mustika Grande Residence", screen.getSupportActionBar().getTitle());
        View first = list.getChildAt(0);
        assertEquals("Serah Terima Kunci Cluster Anggrek", text(first, R.id._1_txvw_01));
        // The list shows the server's timestamp reformatted, while the detail intent below carries
        // it raw.
        assertEquals("10 May 2024, 10:00:00", text(first, R.id._1_txvw_02));
        assertEquals("Promo DP 5% Tipe Bougenville", text(list.getChildAt(1), R.id._1_txvw_01));
        // The image arrives through the image loader, so the drawable is polled for.
        assertTrue(Screens.idleUntil(() -> ((ImageView) first.findViewById(R.id._1_imvw_01)).getDrawable() != null, 5000));

        // tap sends a real down and up touch pair at the row's centre, which is what the list's
        // click listener reacts to.
        ProjectScreens.tap(list, 0);

        Intent detail = ProjectScreens.started(screen);
        assertEquals(ProjectNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ProjectScreens.files("news_1.png"), detail.getStringExtra("PHOTO_URL"));
        assertEquals("Serah Terima Kunci Cluster Anggrek", detail.getStringExtra("JUDUL"));
        // Tgl is the unparsed timestamp; the detail screen derives the day, month, year and
        // weekday from it.
        assertEquals("2024-05-10T10:00:00", detail.getStringExtra("Tgl"));

        // The detail screen is launched from the intent the list produced, so it is tested with
        // exactly what the list passes.
        ProjectNewsDetailActivity news = Screens.start(detail);
        assertEquals("Serah Terima Kunci Cluster Anggrek", news.getSupportActionBar().getTitle());
        assertEquals("10 May 2024, Friday", text(news.getWindow().getDecorView(), R.id._1_txvw_01));
        assertEquals("Serah Terima Kunci Cluster Anggrek", text(news.getWindow().getDecorView(), R.id._1_txvw_02));
        // The body is read from the WebView's last loadDataWithBaseURL call: the news HTML
        // followed by an img tag limited to the page width, whose src is not checked.
        String body = shadowOf((WebView) news.findViewById(R.id.webv_isiNews)).getLastLoadDataWithBaseURL().data;
        assertTrue(body.startsWith("<p>Sebanyak 40 unit Cluster Anggrek telah diserahterimakan kepada pembeli.</p>"
                + "<img style=\"max-width: 100% !important;\"  src="));
    }

    @Test
    public void aNewsDateInAnotherFormIsShownAsItCame() throws Exception {
        ProjectNewsDetailActivity news = Screens.start(intent(ProjectNewsDetailActivity.class)
                .putExtra("JUDUL", "Promo DP 5%").putExtra("Tgl", "2024-05-10").putExtra("ISI", "<p>DP 5%</p>"));

        // A Tgl without the time part is not reformatted: the detail screen shows the text it
        // received.
        assertEquals("2024-05-10", text(news.getWindow().getDecorView(), R.id._1_txvw_01));
    }

    @Test
    public void aProjectWithoutNewsSaysSo() throws Exception {
        ProjectNewsActivity screen = Screens.start(intent(ProjectNewsActivity.class).putExtra("DATA_PROJECT", project("MSQ")));

        assertTrue(Screens.idleUntil(() -> "Tidak ada news".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // With no news the adapter is left unset rather than set to an empty one.
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.rclr_pojectNewsList)).getAdapter());
    }
}
