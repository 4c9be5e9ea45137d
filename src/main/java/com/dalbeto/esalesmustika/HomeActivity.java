/*
 * Hosts the app's drawer navigation: a toolbar with a drawer toggle, two NavigationViews and an
 * expandable side menu, all of whose choices end in starting an activity, showing a fragment or
 * asking a question. Most menu choices go through navigateTo, which either starts another
 * activity, opens the sign-out confirmation, or builds a fragment. It hands that fragment to
 * showFragment, which places it in the single content container under a back stack entry named by
 * its class. The current user's level from UserSession shapes the menus: only level "1" can expand
 * the Laporan group and keep the weekly plan item. Two step counters drive the Yes/No dialogs in
 * confirmSignOut and onBackPressed: the first call asks, and Yes re-enters the same method with
 * the counter at 1 to act.
 */
package com.dalbeto.esalesmustika;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.app.EmptyBaseActivity;
import com.dalbeto.esalesmustika.app.engine.lifecycle.BaseFragment;
import com.dalbeto.esalesmustika.app.engine.view.DialogBuilder;
import com.dalbeto.esalesmustika.scope.adapter.SideMenuAdapter;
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
import com.dalbeto.esalesmustika.scope.user.SignoutActivity;
import com.dalbeto.esalesmustika.scope.user.UserInfoActivity;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends EmptyBaseActivity implements NavigationView.OnNavigationItemSelectedListener,DrawerLayout.DrawerListener{

    boolean menuReady = false;

    /**
     * 0 means the exit dialog is shown on the next single-entry back press. The dialog's Yes sets
     * it to 1 and calls onBackPressed again, which then finishes the activity.
     */
    private int backPressStep = 0;
    /**
     * 0 shows the sign-out dialog. Yes sets it to 1 and re-enters confirmSignOut, which then
     * starts SignoutActivity. Nothing in this class sets it back to 0.
     */
    private int signOutStep = 0;
    DrawerLayout drawerLayout;
    ExpandableListView menuList;
    SideMenuAdapter menuAdapter;
    List<String> groupTitles;
    /**
     * Child labels keyed by group title. Only the third title, "Laporan", gets an entry, so it is
     * the only group with children.
     */
    HashMap<String,List<String>> childItems;
    List<Integer> groupIcons;

    /**
     * True only for user level "1". It decides whether tapping group position 2 expands that group
     * or only shows a toast.
     */
    private boolean hasSalesTarget;
    private int expandedGroup;


    /**
     * Builds the parallel lists the SideMenuAdapter reads. groupTitles and groupIcons must stay
     * the same length and order, because the group click listener switches on positions 0 to 4
     * (Home, Project, Laporan, Bantuan, About). Inserting or reordering a group shifts those
     * positions and the child map key taken from index 2.
     */
    private  void initMenuData(){

        groupTitles = new ArrayList<>();
        childItems = new HashMap<>();
        groupIcons = new ArrayList<>();


        groupTitles.add("Home");
        groupIcons.add(R.drawable.ic_home);

        groupTitles.add("Project");
        groupIcons.add(R.drawable.transaksi);

        groupTitles.add("Laporan");
        groupIcons.add(R.drawable.assignment1);

        groupTitles.add("Bantuan");
        groupIcons.add(R.drawable.ic_help_outline);

        groupTitles.add("About");
        groupIcons.add(R.drawable.ic_help_outline);


        List<String> salesTargetMenu = new ArrayList<>();
        salesTargetMenu.add("Sales Target");
        childItems.put(groupTitles.get(2),salesTargetMenu);



    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // All setup runs in one try block. Any Exception or Error is only logged, and the steps
        // after the failing one are skipped.
        super.init(savedInstanceState);

        setContentView(getLayoutId());
        try{
            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            drawerLayout = findViewById(R.id._1_drly_01);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle is installed first and this activity added after it, so both get drawer
            // events. This activity's onDrawerClosed collapses the sales target group.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerLayout.addDrawerListener(this);
            // Matches the toolbar's drawer icon to the drawer's current open or closed state.
            drawerToggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view2);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // nav_view2 ends up with the listener set twice and nav_view once. From here on
            // navigationView refers to nav_view2: it supplies the header below and is the menu
            // that loses nav_plan.
            navigationView = findViewById(R.id.nav_view2);
            navigationView.setNavigationItemSelectedListener(this);

            // String.valueOf lets the check work whatever type getLevel returns. Only level
            // "1" may expand the Laporan group.
            hasSalesTarget = String.valueOf(UserSession.getInstance().getCurrentUser().getLevel()).equals("1")  ;
            menuList = findViewById(R.id.recyclerViewMenu);
            // Must run before the adapter is built, since the adapter takes these freshly created
            // lists.
            initMenuData();

            menuAdapter = new SideMenuAdapter(this,groupTitles,groupIcons,childItems);

            menuList.setAdapter(menuAdapter);
            // getRight() and getWidth() are read now, so the indicator bounds follow whatever size
            // the list has at this point in init.
            menuList.setIndicatorBoundsRelative(menuList.getRight()-10, menuList.getWidth());
            menuList.setChildDivider(getResources().getDrawable(R.color.blueBackground));
            // Every child click opens the sales target screen. The only child in the menu is the
            // single "Sales Target" under Laporan. Returning true marks the click as handled.
            menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    navigateTo(R.id.nav_sales_target);
                    return true;
                }
            });
            // Returning true consumes the click, so the group does not expand. Only position 2 for
            // a level "1" user returns false and lets the list expand it. Example: tapping
            // position 1 closes the drawer, and navigateTo(R.id.nav_project) shows a new
            // ProjectListFragment titled "Project".
            menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if(groupPosition == 1){
                        drawerLayout.closeDrawers();
                        navigateTo(R.id.nav_project);
                    }else if(groupPosition == 0){
                        drawerLayout.closeDrawers();
                        navigateTo(R.id.nav_home);
                    }else if(groupPosition == 2) {

                        if(!hasSalesTarget){
                        Toast toast = Toast.makeText(getApplicationContext(), "Not Available", Toast.LENGTH_SHORT);
                        toast.show();
                            return true;
                        }
                        // let the list expand the sales target group
                        return false;
                    }else if(groupPosition == 3){
                        drawerLayout.closeDrawers();
                        navigateTo(R.id.nav_bantuan);
                    }else if(groupPosition == 4) {
                        // About starts its activity without closing the drawer first.
                        Intent intent = new Intent(HomeActivity.this, AboutAppActivity.class);
                        startActivity(intent);
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), "Not Available", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    return true;
                }
            });

            // Home is added only on a fresh start. After recreation the FragmentManager restores
            // its own fragments and back stack, so adding Home again would stack a second entry.
            if (savedInstanceState == null) {
                navigateTo(R.id.nav_home);
            }

            UserProfile profile = UserSession.getInstance().getCurrentUser();
            // First header view of nav_view2, the view navigationView last referred to.
            View headerView = navigationView.getHeaderView(0);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this,UserInfoActivity.class);
                    startActivity(intent);
                }
            });

            TextView nameText = headerView.findViewById(R.id._0_txvw_01);
            TextView userNameText = headerView.findViewById(R.id._0_txvw_02);
            nameText.setText(profile.getName());
            userNameText.setText(profile.getUserName());

            // Users of any level other than "1" lose the weekly plan item from nav_view2's menu.
            if(!String.valueOf(profile.getLevel()).equals("1")){
                navigationView.getMenu().removeItem(R.id.nav_plan);
            }


        }catch (Exception | Error e){
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * Same as the three-argument form with the slide animations turned on.
     */
    public void showFragment(BaseFragment fragment, Bundle bundle) {
        showFragment(fragment,bundle,true);
    }

    /**
     * The fragment's class name serves as both the container tag and the back stack name, so a
     * class shown earlier is found again by name. Example: from Home, showing ProjectListFragment
     * finds no entry by that name and no tagged fragment, so it is replaced in with a new back
     * stack entry. Showing a HomeFragment next pops back to the Home entry, removing the Project
     * entry. Home's tag is then found, and the new instance replaces it without animation.
     */
    public void showFragment(BaseFragment fragment, Bundle bundle, boolean isHorizontallyAnimated) {

        String tag = fragment.getClass().getName();

        // Arguments are set before any transaction, while this new instance is not yet added.
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The returned flag chooses between a fresh transaction and re-adding the fragment under
        // the existing tag, which is also taken when the fragment is already shown on top.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0) || fragmentManager.findFragmentByTag(tag) != null;
        if (!fragmentPopped) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isHorizontallyAnimated == true) {
                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
            }
            // replace current fragment at root view with new fragment passed in as param
            ft.replace(R.id._1_frly_11, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();

        } else {
            if ( fragmentPopped && fragmentManager.findFragmentByTag(tag) != null) {
                // The static flag is off only around this re-add, so fragments skip their
                // animations for it. It is set back right after the commit has run. The re-add
                // takes the place of the entry already on the back stack, so it adds none.
                BaseFragment.animationsEnabled = false;
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id._1_frly_11, fragment, tag);
                ft.commitNow();
                BaseFragment.animationsEnabled = true;
            }
        }
    }




    /**
     * Serves both navigation views. An item that is already checked only closes the drawer.
     * Otherwise most ids go through navigateTo, which closes the drawer itself, while the
     * password, terms and commission items start their activities here. Returning true shows the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(expandedGroup == 2)
            menuList.collapseGroup(expandedGroup);

        if (item.isChecked()) {
            drawerLayout.closeDrawers();
        } else {
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            switch (id){
                case R.id.nav_customer:
                    navigateTo(R.id.nav_customer);
                    break;
                case R.id.nav_sales_target:
                    navigateTo(R.id.nav_sales_target);
                    break;

                case R.id.nav_project:
                    drawerLayout.closeDrawers();
                    navigateTo(R.id.nav_project);
                    break;

                case R.id.nav_home:
                    navigateTo(R.id.nav_home);
                    break;

                case R.id.nav_signout:
                    drawerLayout.closeDrawers();
                    navigateTo(R.id.nav_signout);
                    break;

                case R.id.nav_changepass:
                    drawerLayout.closeDrawers();
                    Intent changePasswordIntent = new Intent(HomeActivity.this,ChangePasswordActivity.class);
                    HomeActivity.this.startActivity(changePasswordIntent);
                    break;

                case R.id.nav_bantuan:
                    navigateTo(R.id.nav_bantuan);
                    break;

                case R.id.nav_plan:
                    navigateTo(R.id.nav_plan);
                    break;

                case R.id.nav_news:
                    navigateTo(R.id.nav_news);
                    break;

                // The laporan item leads to the same LaporanListActivity as nav_sales_target.
                case R.id.laporan:
                    navigateTo(R.id.nav_sales_target);
                    break;
                // nav_lap_harian only closes the drawer and opens nothing.
                case  R.id.nav_lap_harian:
                    drawerLayout.closeDrawers();
                    break;
                case  R.id.nav_termAndCondition:
                    drawerLayout.closeDrawers();
                    Intent termsIntent = new Intent(HomeActivity.this,TermsAndConditionActivity.class);
                    HomeActivity.this.startActivity(termsIntent);
                    break;
                case  R.id.nav_komisi:
                    drawerLayout.closeDrawers();
                    Intent komisiIntent = new Intent(HomeActivity.this,KomisiActivity.class);
                    HomeActivity.this.startActivity(komisiIntent);
                    break;
                default:
                    drawerLayout.closeDrawers();
                    Toast toast = Toast.makeText(this,"Not Available Yet", Toast.LENGTH_SHORT);
                    toast.show();

            }

        }

        return true;
    }
    /**
     * Maps a menu id to its destination. Only nav_project and nav_home build a fragment and title;
     * the other known ids start an activity or, for nav_signout, open the confirmation dialog, and
     * unknown ids show a toast. The fragment is shown and the title set only when one was built,
     * so other ids leave the current title. Example: nav_home creates a HomeFragment, calls
     * showFragment(fragment, null) and sets the title to "Home".
     */
    public void navigateTo(int id){
        try {
            String title = getResources().getString(R.string.app_name);
            BaseFragment fragment = null;
            switch (id) {
                case R.id.nav_sales_target:
                    Intent laporanIntent = new Intent(this, LaporanListActivity.class);
                    startActivity(laporanIntent);

                    break;
                case R.id.nav_plan:
                    Intent planIntent = new Intent(this, WeeklyPlanActivity.class);
                    startActivity(planIntent);
                    break;
                case R.id.nav_project:
                    fragment = new ProjectListFragment();
                    title = "Project";
                    break;
                case R.id.nav_signout:
                    confirmSignOut();
                    break;

                case R.id.nav_home:
                    fragment = new HomeFragment();
                    title = "Home";
                    break;

                case R.id.nav_bantuan:
                    Intent bantuanIntent = new Intent(this, BantuanListActivity.class);
                    startActivity(bantuanIntent);
                    break;
                case R.id.nav_news:
                    Intent newsIntent = new Intent(this, NewsListActivity.class);
                    startActivity(newsIntent);
                    break;

                case R.id.nav_customer:
                    Intent customerIntent = new Intent(this, CustomerTabActivity.class);
                    startActivity(customerIntent);
                    break;

                default:
                    Toast toast = Toast.makeText(this,"Not Available Yet", Toast.LENGTH_SHORT);
                    toast.show();
            }
            if (fragment!= null) {
                showFragment(fragment, null);
                setTitle(title);
            }

            // Reached for every id, unknown ones included, so the drawer closes whatever was
            // chosen unless an exception was thrown earlier.
            drawerLayout.closeDrawers();
        }catch (Exception | Error e){
            Log.e("HomeActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLogTag() {
        return "HomeActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_home;
    }

    /**
     * Step 0 shows a Yes/No dialog. Its Yes sets signOutStep to 1 and calls this method again,
     * which now takes step 1 and starts SignoutActivity. No and cancelling leave the step at 0, so
     * the next call asks again. Once the step is 1, later calls skip the dialog.
     */
    protected void confirmSignOut(){
        try {
            switch (signOutStep) {
                case 0:
                    DialogBuilder dialog = new DialogBuilder(this) {

                        @Override
                        public void onPositiveClick(Object tag) {
                            try {
                                super.onPositiveClick(tag);
                                signOutStep = 1;
                                confirmSignOut();
                            } catch (Exception | Error e) {
                                Log.e("HomeActivity", Log.getStackTraceString(e));
                            }
                        }
                    };

                    dialog.setPositiveButton("Yes");
                    dialog.setNegativeButton("No");
                    dialog.setCancelable(true);
                    dialog.setMessage("Are you sure want to SignOut ?");
                    dialog.build().show();
                    break;

                case 1:
                    Intent intent = new Intent(this, SignoutActivity.class);
                    startActivity(intent);
                    break;
            }
        }catch (Exception | Error e){
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager() != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            // With exactly one back stack entry left, the user is asked before the app exits. Any
            // other count, including 0, goes to fragmentManager.popBackStack().
            if(count == 1){
                try {
                    // Same two-step pattern as confirmSignOut. The first press shows the dialog,
                    // and Yes sets backPressStep to 1 and re-enters onBackPressed, which then
                    // takes case 1.
                    switch (backPressStep) {
                        case 0:
                            DialogBuilder dialog = new DialogBuilder(this) {

                                @Override
                                public void onPositiveClick(Object tag) {
                                    try {
                                        super.onPositiveClick(tag);
                                        backPressStep = 1;
                                        HomeActivity.this.onBackPressed();
                                    } catch (Exception | Error e) {
                                        Log.e("HomeActivity", Log.getStackTraceString(e));
                                    }
                                }
                            };

                            dialog.setPositiveButton("Yes");
                            dialog.setNegativeButton("No");
                            dialog.setCancelable(true);
                            dialog.setMessage("Are you sure want to exit this Application ?");
                            dialog.build().show();

                        break;

                        case 1:
                            // With one entry left, the base handler pops that entry rather than
                            // closing the screen. finish() is therefore what ends the activity.
                            super.onBackPressed();
                            finish();
                        break;
                    }
                }catch(Exception | Error e){
                    Log.e("HomeActivity",Log.getStackTraceString(e));
                }
            } else {
                fragmentManager.popBackStack();
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onDrawerClosed(View drawerView) {
        // Folds the Laporan group whenever the drawer closes, so its sales target child is hidden
        // the next time the drawer opens.
        menuList.collapseGroup(2);

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        // The profile action opens the drawer on the end side. Every other item is left to the
        // base handler, whose result is returned.
        if(id == R.id.action_nav_profile){
            drawerLayout.openDrawer(Gravity.END);
            handled = true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
