/*
 * Checks the home fragment's content for each account type after a real sign-in. It covers the
 * profile, points and photo loaded from the backend, a summary pager that advances by itself, and
 * the tiles that open screens or swap fragments. It also checks that the slide timer stops when
 * home is destroyed and how CircularView draws. Native graphics mode makes bitmaps hold real
 * pixels, so sameAs and getPixel compare actual colours.
 */
package com.dalbeto.esalesmustika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.app.engine.view.CircularView;
import com.dalbeto.esalesmustika.scope.calculator.CalculatorListActivity;
import com.dalbeto.esalesmustika.scope.customer.CustomerTabActivity;
import com.dalbeto.esalesmustika.scope.event.EventActivity;
import com.dalbeto.esalesmustika.scope.komisi.KomisiActivity;
import com.dalbeto.esalesmustika.scope.news.NewsListActivity;
import com.dalbeto.esalesmustika.scope.plan.WeeklyPlanActivity;
import com.dalbeto.esalesmustika.scope.project.ProjectListFragment;
import com.dalbeto.esalesmustika.scope.prospek.SalesListProspekActivity;
import com.dalbeto.esalesmustika.scope.sales.AktivitasSalesActivity;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshInstall() throws Exception {
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in on the login screen, then opens home as InitMain does after it. */
    private static HomeActivity signInAndOpenHome(String email, String password) {
        LoginActivity login = Screens.typeAndSignIn(email, password);
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        // Unlike the HomeActivityTest helper, this does not idle afterwards, so tests that need
        // loaded data wait for it themselves.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void managerSeesProfilePointsAndSummarySlidingByItself() throws Exception {
        HomeActivity home = signInAndOpenHome("manager@mail.example", "manager123");
        ImageView photo = home.findViewById(R.id._1_imvw_01);
        // The PNG read from disk is the expected photo, compared pixel by pixel with the bitmap
        // the home screen shows.
        byte[] png = Files.readAllBytes(Paths.get("stubs/files/foto_user.png"));
        Bitmap storedPhoto = BitmapFactory.decodeByteArray(png, 0, png.length);
        ViewPager slides = home.findViewById(R.id._1_vwpg_01);

        // Points, the two summary slides and the photo arrive asynchronously, so all three are
        // awaited together for up to five seconds before the other fields are read.
        assertTrue(Screens.idleUntil(() -> "1875".equals(text(home, R.id.tv_point_club))
                && slides.getAdapter().getCount() == 2 && storedPhoto.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()), 5000));
        assertEquals("5400", text(home, R.id.tv_point_penjualan));
        assertEquals("Siti Rahmawati", text(home, R.id._1_txvw_01));
        assertEquals("Gold", text(home, R.id._1_txvw_02));
        // _0_lily_02 is visible for the manager account, while the sales account below sees it
        // GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id._0_lily_02).getVisibility());
        assertEquals(0, slides.getCurrentItem());
        // The pager starts on slide 0 and must move to slide 1 without any input within eight
        // seconds.
        assertTrue(Screens.idleUntil(() -> slides.getCurrentItem() == 1, 8000));
    }

    @Test
    public void salesTilesOpenTheirScreens() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");
        assertEquals(View.GONE, home.findViewById(R.id._0_lily_02).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llyt_weeklyPlan).getVisibility());

        // Tile image ids paired with the activity each click must start; _1_imvw_03 and _1_imvw_04
        // are checked separately because they swap fragments instead.
        Object[][] tiles = {
                {R.id._1_imvw_05, KomisiActivity.class}, {R.id._1_imvw_06, CustomerTabActivity.class},
                {R.id._1_imvw_07, NewsListActivity.class}, {R.id._1_imvw_08, EventActivity.class},
                {R.id._1_imvw_09, CalculatorListActivity.class}, {R.id._1_imvw_10, WeeklyPlanActivity.class},
                {R.id._1_imvw_11, SalesListProspekActivity.class}, {R.id.imgv_salesActivity, AktivitasSalesActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each tile is checked only
            // against its own start.
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id._1_imvw_03).performClick();
        assertTrue(shown(home) instanceof ProjectListFragment);
        assertEquals("Project", home.getTitle().toString());
        // Back returns from the project list to the home fragment rather than leaving the
        // activity.
        home.onBackPressed();
        assertTrue(shown(home) instanceof HomeFragment);
        home.findViewById(R.id._1_imvw_04).performClick();
        // Fully qualified because this ProjectListFragment from the download package shares its
        // simple name with the imported one.
        assertTrue(shown(home) instanceof com.dalbeto.esalesmustika.scope.download.ProjectListFragment);
    }

    @Test
    public void aUserWithoutPhotoGetsWorkingTiles() {
        // Stores a session directly, with no photo and no backend login, to check that the tiles
        // still work.
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id._1_imvw_05).performClick();
        assertEquals(KomisiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingHomeStopsItsSlideTimer() {
        // Login runs first so that any timer it starts is in the earlier snapshot, leaving only
        // home's timer in the difference.
        assertTrue(Screens.idleUntil(Screens.typeAndSignIn("sales@mail.example", "sales123")::isFinishing, 5000));
        Set<Thread> timers = timerThreads();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Set<Thread> started = timerThreads();
        // java.util.Timer threads are named Timer-N by default, and the set difference must hold
        // exactly one new one.
        started.removeAll(timers);
        assertEquals(1, started.size());

        home.pause().stop().destroy();
        // After destroy, that one thread must end within two seconds.
        assertTrue(Screens.idleUntil(() -> !started.iterator().next().isAlive(), 2000));
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void roundViewDrawsAPlainColor() {
        CircularView view = new CircularView(RuntimeEnvironment.getApplication());
        // A ColorDrawable, rather than a bitmap, checks that the view draws a drawable with no
        // bitmap behind it. The centre pixel (50, 50) of the 100 by 100 bitmap must be pure red.
        view.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        view.onDraw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }

    private static Fragment shown(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id._1_frly_11);
    }
}
