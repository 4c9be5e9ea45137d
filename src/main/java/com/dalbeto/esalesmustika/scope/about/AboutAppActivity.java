/*
 * Shows an about screen: init sets the content view from getLayoutId, titles the action bar
 * "About" with an up button, and writes a fixed version string into the version text view.
 */
package com.dalbeto.esalesmustika.scope.about;

import android.os.Bundle;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;

public class AboutAppActivity extends BaseActivity {

    private TextView versionView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        /*Inisialisasi ActionBar*/
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("About");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        /*Inisialisasi Komponen*/
        versionView = findViewById(R.id.txvw_versionName);
        versionView.setText("1.2.5");
    }

    @Override
    protected String getLogTag() {
        return "AboutAppActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_app;
    }
}
