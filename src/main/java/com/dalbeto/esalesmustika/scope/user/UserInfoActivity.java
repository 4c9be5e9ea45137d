/*
 * Shows the signed-in user's profile as a photo and a table of labelled rows, read once from
 * UserSession in init. With no signed-in user the screen closes at once.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the stored profile of the signed-in user (opened from the profile drawer's header).
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        setActionBarTitle("Profile");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        UserProfile profile = UserSession.getInstance().getCurrentUser();
        // getCurrentUser gives null when no USER row has Ext_Type 1 or when the query fails. In
        // that case the screen closes instead of showing empty rows.
        if (profile == null) {
            finish();
            return;
        }

        ImageView photo = findViewById(R.id._1_imvw_01);
        if (profile.getPhotoUrl() != null && !profile.getPhotoUrl().isEmpty()) {
            // Only spaces in the link are escaped before the image is loaded. A null or empty link
            // leaves the view as the layout draws it.
            ImageLoader.getInstance().displayImage(profile.getPhotoUrl().replace(" ", "%20"), photo);
        }

        TableLayout table = findViewById(R.id._1_tbly_01);
        // The last argument alternates between false and true from row to row.
        addTextRow(table, "Nama", profile.getName(), false);
        addTextRow(table, "Email", profile.getEmail(), true);
        addTextRow(table, "User ID", profile.getUserId(), false);
        addTextRow(table, "Role", profile.getRoleId(), true);
        addTextRow(table, "Status Member", profile.getStatusMember(), false);
        // The points are numbers, so they are turned into text first.
        addTextRow(table, "Point Penjualan", String.valueOf(profile.getSalesPoints()), true);
        addTextRow(table, "Point Club", String.valueOf(profile.getClubPoints()), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_user_info;
    }

    @Override
    protected String getLogTag() {
        return "UserInfoActivity";
    }
}
