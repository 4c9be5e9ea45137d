/*
 * Hosts two swipeable tabs under a toolbar with an up button: "Contract" holds a
 * CustomerListFragment and "Draft Contract" holds a DraftContractFragment. setupViewPager wires
 * the draft fragment's data-change callback to reload the contract list, fills the pager, and then
 * links the tab strip to it.
 */
package com.dalbeto.esalesmustika.scope.customer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.scope.adapter.TabPagerAdapter;

public class CustomerTabActivity extends BaseActivity {
    private
    ProgressDialog progressDialog;
    private
    ViewPager viewPager;
    private
    TabLayout tabLayout;
    private
    TabPagerAdapter tabAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // Both views are bound before setupViewPager runs, because it uses tabLayout through the
        // field.
        viewPager = findViewById(R.id.vwpgr_tipeCustomer);
        tabLayout = findViewById(R.id.tablyt_tipeCustomer);

        setupViewPager(viewPager);
    }

    @Override
    protected String getLogTag() {
        return "CustomerListTab";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_tab_layout;
    }

    /**
     * Fragments are added in tab order. The tab strip is linked only after the pager has its
     * adapter, so the tabs take their titles from that adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        final CustomerListFragment customerListFragment = new CustomerListFragment();
        final DraftContractFragment draftContractFragment = new DraftContractFragment();
        // A change in the draft tab reloads the contract fragment's list.
        draftContractFragment.setCallback(new DraftContractFragment.OnRefreshListener() {
            @Override
            public void onDataChanged() {
                customerListFragment.loadCustomers();
            }
        });

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabAdapter.addFragment("Contract", customerListFragment);
        tabAdapter.addFragment("Draft Contract", draftContractFragment);
        viewPager.setAdapter(tabAdapter);

        tabLayout.setupWithViewPager(viewPager);
    }
}
