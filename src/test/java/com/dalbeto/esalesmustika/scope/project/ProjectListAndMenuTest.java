/*
 * Robolectric tests that drive the project screens against the test backend: the home screen's
 * project grid, the project list opened for a prospect, and the project menu in both its fragment
 * and activity forms. Backend.start runs once per class, and each test then begins from
 * ProjectScreens.signedIn, which gives a fresh database and a signed-in sales user before any
 * screen starts. Each test taps through the screen and reads the intents it started from
 * Robolectric's shadows. Where a result matters, the test feeds one back with receiveResult and
 * checks that the screen finishes with RESULT_OK.
 */
package com.dalbeto.esalesmustika.scope.project;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.started;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.calculator.CalculatorActivity;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.project.testimonial.TestimonialActivity;
import com.dalbeto.esalesmustika.scope.project.video.VideoListActivity;
import com.dalbeto.esalesmustika.scope.unit.LokasiUnitListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProjectListAndMenuTest {

    /**
     * The backend is started once for the whole class and is not restarted between tests, so every
     * test here relies on it serving the same seeded projects.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    /**
     * Reads a view's text as a String. If the id is missing the call fails with a
     * NullPointerException, and if it names a view that is not a TextView it fails with a
     * ClassCastException; either way the test fails.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeProjectTileListsTheProjectsAndATapOpensTheProjectMenu() throws Exception {
        // Tapping the project tile puts the project grid into the home screen, and the grid exists
        // only after that. The wait below therefore looks the grid up again on each poll and keeps
        // it in a one-element array, so the lambda can assign it.
        HomeActivity home = Screens.start(intent(HomeActivity.class));
        home.findViewById(R.id._1_imvw_03).performClick();
        GridView[] grid = new GridView[1];
        // This passes once the grid is attached and has laid out all three seeded projects.
        // idleUntil returns false after 5000 ms, which fails the assertTrue.
        assertTrue(Screens.idleUntil(() -> (grid[0] = home.findViewById(R.id._1_grvw_01)) != null
                && grid[0].getChildCount() == 3, 5000));

        assertEquals("Project", home.getSupportActionBar().getTitle());
        // newest first: the grid shows the server's list from the end
        assertEquals("Mustika Square", text(grid[0].getChildAt(0), R.id._1_txvw_02));
        // The middle row is checked by its description text view rather than its name.
        assertEquals("Town house 2 lantai di Bekasi", text(grid[0].getChildAt(1), R.id._1_txvw_01));
        assertEquals("Mustika Grande Residence", text(grid[0].getChildAt(2), R.id._1_txvw_02));
        ImageView photo = grid[0].getChildAt(2).findViewById(R.id._1_imvw_01);
        // The row photo is loaded by the image loader that signedIn set up, so the drawable is
        // polled for rather than checked at once.
        assertTrue(Screens.idleUntil(() -> photo.getDrawable() != null, 5000));

        // Position 2 is the last row, which in the reversed order is the first project the server
        // sent (MGR).
        grid[0].performItemClick(grid[0].getChildAt(2), 2, grid[0].getItemIdAtPosition(2));
        // Lets the fragment transaction run before the fragment is looked up by its class-name
        // tag.
        Screens.idle(300);

        ProjectMenuFragment menu = (ProjectMenuFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ProjectMenuFragment.class.getName());
        Bundle args = menu.getArguments();
        // DATA_PROJECT carries the whole project record as JSON, so only its Kode is compared
        // here. TITLE and PHOTO_URL come from the same row, and the action bar takes the project
        // name once the menu shows.
        assertEquals("MGR", new JsonRecord(args.getString("DATA_PROJECT")).getString("Kode"));
        assertEquals("Mustika Grande Residence", args.getString("TITLE"));
        assertEquals(ProjectScreens.photo("MGR"), args.getString("PHOTO_URL"));
        assertEquals("Mustika Grande Residence", home.getSupportActionBar().getTitle());
    }

    @Test
    public void prospectsProjectListOpensTheMenuWithTheProspectAndClosesWhenItIsDone() throws Exception {
        // The Prospect extra puts the list in picking mode: a tap starts the menu activity for a
        // result instead of showing the menu fragment.
        ProjectListActivity list = Screens.start(intent(ProjectListActivity.class).putExtra("Prospect", "{\"ProspectID\":\"PR0007\"}"));
        GridView grid = list.findViewById(R.id._1_grvw_01);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 3, 5000));

        // Position 1 is the middle row, which is MTH in newest-first order.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ProjectMenuActivity.class.getName(), next.intent.getComponent().getClassName());
        // The menu is started for a result with request code 3; receiveResult below answers that
        // same intent.
        assertEquals(3, next.requestCode);
        assertEquals("MTH", new JsonRecord(next.intent.getStringExtra("DATA_PROJECT")).getString("Kode"));
        assertEquals("Mustika Town House", next.intent.getStringExtra("TITLE"));
        assertEquals(ProjectScreens.photo("MTH"), next.intent.getStringExtra("PHOTO_URL"));
        // The prospect JSON is handed on as the exact string the list received.
        assertEquals("{\"ProspectID\":\"PR0007\"}", next.intent.getStringExtra("Prospect"));

        // A RESULT_OK from the menu is enough for the list to finish and report the same code to
        // its own caller.
        shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void menuFragmentTilesOpenTheirScreensWithTheProject() throws Exception {
        // The fragment is shown with hand-built arguments under the three keys the grid tap puts
        // in, so this test does not depend on the grid.
        HomeActivity home = Screens.start(intent(HomeActivity.class));
        Bundle args = new Bundle();
        args.putString("DATA_PROJECT", project("MGR"));
        args.putString("TITLE", "Mustika Grande Residence");
        args.putString("PHOTO_URL", ProjectScreens.photo("MGR"));
        home.showFragment(new ProjectMenuFragment(), args);
        RecyclerView[] menu = new RecyclerView[1];
        assertTrue(Screens.idleUntil(() -> (menu[0] = home.findViewById(R.id.recyclerViewProjectMenu)) != null
                && menu[0].getChildCount() == 9, 5000));

        // screens[i] is the screen expected for the tile at position i. The last two tiles both
        // open the unit location list and differ only in KodeActivity.
        Class<?>[] screens = {ProjectDetailActivity.class, ProductDetailActivity.class, VideoListActivity.class,
                TestimonialActivity.class, ProjectNewsActivity.class, ProjectGalleryListActivity.class,
                CalculatorActivity.class, LokasiUnitListActivity.class, LokasiUnitListActivity.class};
        Intent[] opened = new Intent[9];
        for (int i = 0; i < 9; i++) {
            // Each tap starts one activity, and started takes it off the shadow's queue, so each
            // pass of the loop reads only its own tile's intent.
            tap(menu[0], i);
            opened[i] = started(home);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            // Tile 6, the calculator, is started with no extras, so it is skipped here and checked
            // for null extras below.
            if (i != 6) {
                assertEquals(project("MGR"), opened[i].getStringExtra("DATA_PROJECT"));
            }
        }
        assertEquals("Mustika Grande Residence", opened[0].getStringExtra("TITLE"));
        assertEquals(ProjectScreens.photo("MGR"), opened[0].getStringExtra("PHOTO_URL"));
        assertEquals(ProjectScreens.photo("MGR"), opened[5].getStringExtra("PHOTO_URL"));
        assertNull(opened[6].getExtras());
        assertEquals(12, opened[7].getIntExtra("KodeActivity", 0));
        // Position 7 sends KodeActivity 12 and position 8 sends 11; if the extra were missing it
        // would read as the default 0 and fail both checks.
        assertEquals(11, opened[8].getIntExtra("KodeActivity", 0));
    }

    @Test
    public void menuActivityPassesTheProspectToTheUnitTilesAndClosesWhenABookingIsDone() throws Exception {
        // The activity is started the way the prospect list starts it, so the menu has a Prospect
        // to pass on.
        Intent start = intent(ProjectMenuActivity.class).putExtra("DATA_PROJECT", project("MTH"))
                .putExtra("TITLE", "Mustika Town House").putExtra("PHOTO_URL", ProjectScreens.photo("MTH"))
                .putExtra("Prospect", "{\"ProspectID\":\"PR0007\"}");
        ProjectMenuActivity menuScreen = Screens.start(start);
        RecyclerView menu = menuScreen.findViewById(R.id.recyclerViewProjectMenu);
        // rows waits up to 5000 ms for an adapter and at least nine laid-out tiles.
        assertTrue(ProjectScreens.rows(menu, 9));
        assertEquals("Mustika Town House", menuScreen.getSupportActionBar().getTitle());

        tap(menu, 4);
        ShadowActivity.IntentForResult news = shadowOf(menuScreen).getNextStartedActivityForResult();
        assertEquals(ProjectNewsActivity.class.getName(), news.intent.getComponent().getClassName());
        // A request code of -1 means the news screen was started without asking for a result,
        // unlike the unit list below.
        assertEquals(-1, news.requestCode);

        tap(menu, 8);
        ShadowActivity.IntentForResult units = shadowOf(menuScreen).getNextStartedActivityForResult();
        assertEquals(LokasiUnitListActivity.class.getName(), units.intent.getComponent().getClassName());
        // The unit list is started for a result with request code 1 and receives both the prospect
        // and the project, so a booking made there can be reported back.
        assertEquals(1, units.requestCode);
        assertEquals(11, units.intent.getIntExtra("KodeActivity", 0));
        assertEquals("{\"ProspectID\":\"PR0007\"}", units.intent.getStringExtra("Prospect"));
        assertEquals(project("MTH"), units.intent.getStringExtra("DATA_PROJECT"));

        // A RESULT_OK from the unit list closes the menu with the same code, one link of the chain
        // the previous test checks a level higher.
        shadowOf(menuScreen).receiveResult(units.intent, Activity.RESULT_OK, null);
        assertTrue(menuScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menuScreen).getResultCode());
    }
}
