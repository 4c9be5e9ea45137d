/*
 * Shows one event in full from the separator-joined row that EventActivity passes as the DATA
 * extra. The screen shows the photo loaded from its URL, the title with the project name, a
 * long-form date with the time range, the location and the description. Any failure while reading
 * or showing the row is shown as a toast and logged, and the screen keeps whatever was filled
 * before the failure.
 */
package com.dalbeto.esalesmustika.scope.event;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    // Separates the fields of a serialized event row
    private static final String SEPARATOR = String.valueOf((char) 1);

    private TextView titleView;
    private TextView dateView;
    private TextView descriptionView;
    private TextView locationView;
    private ImageView eventImage;
    private String[] fields;

    @Override
    protected String getLogTag() {
        return "EventDetailActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_event_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        try {
            // The limit of 9 keeps empty fields, including the empty text after the final
            // separator. A row of eight fields therefore yields nine entries at fixed indices. A
            // missing extra throws here and ends in the catch below.
            fields = getIntent().getStringExtra("DATA").split(SEPARATOR, 9);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Event");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            eventImage = findViewById(R.id._1_imvw_01);
            dateView = findViewById(R.id._1_txvw_01);
            titleView = findViewById(R.id._1_txvw_02);
            descriptionView = findViewById(R.id._1_txvw_03);
            locationView = findViewById(R.id._1_txvw_04);

            // Spaces in the photo URL are replaced with %20 before the image is loaded into
            // eventImage.
            ImageLoader.getInstance().displayImage(fields[7].replaceAll(" ", "%20"), eventImage);
            titleView.setText(stripHtml(fields[0]) + " " +
                    fields[4]);
            // The TglEvent field is parsed to a date and printed in the full Indonesian date
            // style. The Start–End time range follows on a second line with a fixed suffix.
            DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, new Locale("id", "ID"));
            dateView.setText(df.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(fields[3])) + "\n"
                    + fields[1] + " - " + fields[2] + " WIB");
            // Location and description go through stripHtml, while Start and End are shown as
            // received.
            locationView.setText(stripHtml(fields[6]));
            descriptionView.setText(stripHtml(fields[5]));

        } catch (Exception | Error e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
