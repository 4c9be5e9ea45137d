/*
 * Drives HomeActivity after a real sign-in against the backend the class starts. It covers the
 * drawer items and header, the expandable side menu, the menu limits by account, and the sign-out
 * and exit confirmations. A screen change is checked either as the next activity Robolectric
 * recorded as started, or as the fragment in container _1_frly_11 once pending transactions have
 * run.
 */
package com.dalbeto.esalesmustika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.scope.about.AboutAppActivity;
import com.dalbeto.esalesmustika.scope.bantuan.BantuanListActivity;
import com.dalbeto.esalesmustika.scope.customer.CustomerTabActivity;
import com.dalbeto.esalesmustika.scope.komisi.KomisiActivity;
import com.dalbeto.esalesmustika.scope.laporan.LaporanListActivity;
import com.dalbeto.esalesmustika.scope.news.NewsListActivity;
import com.dalbeto.esalesmustika.scope.plan.WeeklyPlanActivity;
import com.dalbeto.esalesmustika.scope.project.ProjectListFragment;
import com.dalbeto.esalesmustika.scope.terms.TermsAndConditionActivity;
import com.dalbeto.esalesmustika.scope.user.ChangePasswordActivity;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;
import com.dalbeto.esalesmustika.scope.user.SignoutActivity;
import com.dalbeto.esalesmustika.scope.user.UserInfoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // When the process is already running, Backend.start only re-points the backend.address
        // property, so each test class can call it.
        Backend.start();
    }

    @Before
    public void freshInstall() throws Exception {
        // Each test gets a newly initialised database helper, and both permissions are granted
        // before any screen asks for them.
        Screens.freshDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in on the login screen, then opens home as InitMain does after it. */
    private static HomeActivity signInAndOpenHome(String email, String password) {
        LoginActivity login = Screens.typeAndSignIn(email, password);
        // LoginActivity finishes once the sign-in succeeds; five seconds bounds the wait.
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // About 300 ms of main-looper idling lets the home screen's loading work settle before the
        // test acts.
        Screens.idle(300);
        return home;
    }

    private static void pick(HomeActivity home, int itemId) {
        NavigationView drawer = home.findViewById(R.id.nav_view2);
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(itemId, 0);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet checked; null means nothing new was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Fragment shown(HomeActivity home) {
        // Fragment swaps may still be queued, so they are run first; otherwise the old fragment
        // would be found.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id._1_frly_11);
    }

    private static void tapGroup(ExpandableListView list, int flatPosition) {
        // flatPosition serves as both the visible child index and the list position, which holds
        // only while every row is on screen and none is scrolled off above.
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, list.getItemIdAtPosition(flatPosition));
    }

    @Test
    public void drawerSideMenuAndHeaderOpenTheirScreens() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");
        assertTrue(shown(home) instanceof HomeFragment);

        // Pairs of drawer item id and the activity each must start; laporan and nav_sales_target
        // both lead to LaporanListActivity.
        Object[][] items = {
                {R.id.nav_customer, CustomerTabActivity.class}, {R.id.laporan, LaporanListActivity.class},
                {R.id.nav_sales_target, LaporanListActivity.class}, {R.id.nav_changepass, ChangePasswordActivity.class},
                {R.id.nav_bantuan, BantuanListActivity.class}, {R.id.nav_plan, WeeklyPlanActivity.class},
                {R.id.nav_news, NewsListActivity.class}, {R.id.nav_termAndCondition, TermsAndConditionActivity.class},
                {R.id.nav_komisi, KomisiActivity.class}};
        for (Object[] item : items) {
            pick(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), started(home));
        }
        // Project and Home replace the fragment in place instead of starting an activity.
        pick(home, R.id.nav_project);
        assertTrue(shown(home) instanceof ProjectListFragment);
        assertEquals("Project", home.getTitle().toString());
        pick(home, R.id.nav_home);
        assertTrue(shown(home) instanceof HomeFragment);

        NavigationView profileDrawer = home.findViewById(R.id.nav_view2);
        // The header's first view must show the signed-in user's name.
        assertEquals("Budi Santoso", ((TextView) profileDrawer.getHeaderView(0).findViewById(R.id._0_txvw_01)).getText().toString());
        profileDrawer.getHeaderView(0).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(home));

        // The side menu: 0 Home, 1 Project, 2 Laporan (its child Sales Target), 3 Bantuan, 4 About.
        ExpandableListView sideMenu = home.findViewById(R.id.recyclerViewMenu);
        tapGroup(sideMenu, 1);
        assertTrue(shown(home) instanceof ProjectListFragment);
        tapGroup(sideMenu, 0);
        assertTrue(shown(home) instanceof HomeFragment);
        tapGroup(sideMenu, 4);
        assertEquals(AboutAppActivity.class.getName(), started(home));
        tapGroup(sideMenu, 3);
        assertEquals(BantuanListActivity.class.getName(), started(home));
        // Laporan has a child, so tapping its group expands it instead of opening a screen.
        tapGroup(sideMenu, 2);
        assertTrue(sideMenu.isGroupExpanded(2));
        // With group 2 expanded, flat position 3 is now its Sales Target child rather than
        // Bantuan, so the tap starts LaporanListActivity.
        tapGroup(sideMenu, 3);
        assertEquals(LaporanListActivity.class.getName(), started(home));
    }

    @Test
    public void homeChosenAgainLeavesOneScreenToGoBackFrom() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");

        // The test expects Home, chosen again through the side menu while already shown, to leave
        // the back stack at one entry.
        pick(home, R.id.nav_project);
        pick(home, R.id.nav_home);
        tapGroup(home.findViewById(R.id.recyclerViewMenu), 0);
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A screen of the drawer that asks for no title bar. */
    public static class HomeWithoutTitleBar extends HomeFragment {
        @Override
        protected boolean hasTitleBar() {
            return false;
        }
    }

    @Test
    public void aFragmentWithoutTitleBarShowsItsView() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");

        // The second argument is null; the test only needs the fragment's view to exist and home
        // to stay open.
        home.showFragment(new HomeWithoutTitleBar(), null);
        assertNotNull(shown(home).getView());
        assertFalse(home.isFinishing());
    }

    @Test
    public void planAndSalesTargetAreOnlyForLevelOne() {
        // The manager account is expected to lack the Plan item. Tapping the Laporan group must
        // show a Not Available toast and leave the group collapsed.
        HomeActivity home = signInAndOpenHome("manager@mail.example", "manager123");

        NavigationView profileDrawer = home.findViewById(R.id.nav_view2);
        assertNull(profileDrawer.getMenu().findItem(R.id.nav_plan));
        ExpandableListView sideMenu = home.findViewById(R.id.recyclerViewMenu);
        tapGroup(sideMenu, 2);
        assertFalse(sideMenu.isGroupExpanded(2));
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutAsksFirstAndYesOpensSignOut() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");

        pick(home, R.id.nav_signout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to SignOut ?", shadowOf(dialog).getMessage().toString());
        // The negative button must start nothing; 500 ms of idling gives a late start time to show
        // up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(Screens.nextStarted(home, 500));

        pick(home, R.id.nav_signout);
        // A new dialog is shown, so the latest one is fetched again before pressing yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignoutActivity.class.getName(), Screens.nextStarted(home, 2000).getComponent().getClassName());
    }

    @Test
    public void backOnTheLastScreenAsksToExit() {
        HomeActivity home = signInAndOpenHome("sales@mail.example", "sales123");

        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to exit this Application ?", shadowOf(dialog).getMessage().toString());
        // Back on the last screen only asks; the activity finishes after yes is pressed.
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.idleUntil(home::isFinishing, 2000));
    }
}
