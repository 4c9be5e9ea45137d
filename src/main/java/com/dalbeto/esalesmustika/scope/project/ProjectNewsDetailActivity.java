/*
 * Shows one news item built wholly from intent extras: JUDUL as the toolbar title and as title
 * text, PHOTO_URL as the header image, Tgl as a reformatted date and ISI as HTML in a WebView.
 * Before loading, the HTML is rewritten so inline images are capped at the view's width. Nothing
 * is fetched; the screen depends on ProjectNewsActivity supplying these extras.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProjectNewsDetailActivity extends BaseActivity {
    public static String TAG = "NewsDetail";
    ImageView newsImage;
    private WebView newsWebView;
    private TextView titleView;
    private TextView dateView;
    private TextView subtitleView;

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_news_detail;
    }

    /**
     * Example: "<p><img src=a></p>" becomes "<p><img style=\"max-width: 100% !important;\"
     * src=a></p>"; every occurrence is rewritten, since replaceAll replaces all matches.
     */
    private String applyImageMaxWidth(String content){
        // Check if the content contains <img> tag.
        // If there is any <img> tag, add max-width style.
        if (content.contains("<img")){
            // Add max-width:100% !important; to style
            content = content.replaceAll("<img", "<img style=\"max-width: 100% !important;\" ");
            Log.e(getLogTag(), content);
        }
        return content;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        Intent intent = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(intent.getStringExtra("JUDUL"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Output is day, full month name, year, then weekday name, using the device's default
        // locale for the names.
        DateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy',' EEEE");

        Date date = null;
        // parse(String) needs only a leading match, so text after the seconds is ignored.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        final String dateText = intent.getStringExtra("Tgl");

        try {
            // On a parse failure date stays null and the date is shown as it came.
            date = inputFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        newsImage = findViewById(R.id._1_imvw_01);
        dateView = findViewById(R.id._1_txvw_01);
        titleView = findViewById(R.id._1_txvw_02);
        subtitleView = findViewById(R.id._1_txvw_03);
        newsWebView = findViewById(R.id.webv_isiNews);
        // Scripts inside the news HTML run in the WebView.
        newsWebView.getSettings().setJavaScriptEnabled(true);


        // Glide shows the empty icon when the image cannot be loaded.
        Glide.with(this).load(intent.getStringExtra("PHOTO_URL")).error(R.drawable.ic_action_empty).into(newsImage);
        dateView.setText(date == null ? dateText : outputFormat.format(date));
        // The title is shown with HTML removed via stripHtml from the base class.
        titleView.setText(stripHtml(intent.getStringExtra("JUDUL")));
        // Given as it is with no base URL: loadData would read a '#' or '%' in it as part of a URL.
        newsWebView.loadDataWithBaseURL(null, applyImageMaxWidth(intent.getStringExtra("ISI")), "text/html", "UTF-8", null);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
