/*
 * Robolectric tests for a project's video list. Rows show each video's title and subtitle from the
 * backend, and a tap starts an ACTION_VIEW intent on the video's link. A project without videos
 * gets a toast and no rows.
 */
package com.dalbeto.esalesmustika.scope.project.video;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.project.ProjectScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    @Test
    public void videosOfTheProjectAreListedAndATapOpensTheVideo() throws Exception {
        VideoListActivity screen = Screens.start(intent(VideoListActivity.class).putExtra("DATA_PROJECT", project("MGR")));
        ListView list = screen.findViewById(R.id._1_lsvw_11);
        // MGR has two seeded videos, and because they load from the backend the row count is
        // polled for.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 2, 5000));

        assertEquals("Mustika Grande Residence", screen.getSupportActionBar().getTitle());
        View row = list.getChildAt(1);
        assertEquals("Rumah Contoh Tipe 45", ((TextView) row.findViewById(R.id.txvw_title)).getText().toString());
        assertEquals("Interior rumah contoh Bougenville", ((TextView) row.findViewById(R.id.txvw_subtitle)).getText().toString());

        // The click passes the real row view and its id, as a user's tap would.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));

        // The video opens through the intent's action and data rather than through an activity
        // class, so those two are what the test checks.
        Intent video = Screens.nextStarted(screen, 1000);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/watch?v=mgr-tipe-45", video.getDataString());
    }

    @Test
    public void aProjectWithoutVideosSaysSo() throws Exception {
        VideoListActivity screen = Screens.start(intent(VideoListActivity.class).putExtra("DATA_PROJECT", project("MSQ")));

        assertTrue(Screens.idleUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // getCount is 0 whether the adapter is unset or empty, so this check accepts either.
        assertEquals(0, ((ListView) screen.findViewById(R.id._1_lsvw_11)).getCount());
    }
}
