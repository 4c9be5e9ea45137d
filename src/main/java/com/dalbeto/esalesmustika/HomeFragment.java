/*
 * Home screen fragment that fills its header, menu and summary pager from the signed-in user's
 * profile and from server replies. initContent binds the views and shows or hides menu rows by
 * user level. It then starts a point-summary request and a sales-statistic request, whose replies
 * come back through onTaskResult. That method refills the list held by the pager adapter or
 * overwrites the point texts. A timer made in onCreate posts a slide step to the UI thread every
 * five seconds once setUpAutoSlide has created the handler, and onDestroy cancels it.
 * ImageLoadTask fetches the profile photo over HTTP and sets it when decoding succeeds.
 */
package com.dalbeto.esalesmustika;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.engine.lifecycle.BaseFragment;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.SummaryPagerAdapter;
import com.dalbeto.esalesmustika.scope.calculator.CalculatorListActivity;
import com.dalbeto.esalesmustika.scope.download.ProjectListFragment;
import com.dalbeto.esalesmustika.scope.event.EventActivity;
import com.dalbeto.esalesmustika.scope.komisi.KomisiActivity;
import com.dalbeto.esalesmustika.scope.prospek.SalesListProspekActivity;
import com.dalbeto.esalesmustika.scope.sales.AktivitasSalesActivity;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves every menu icon.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener{

    CircleImageView profileImage;
    ImageView projectIcon;
    ImageView downloadIcon;
    ImageView komisiIcon;
    ImageView customerIcon;
    ImageView newsIcon;
    ImageView eventIcon;
    ImageView calculatorIcon;
    ImageView planIcon;
    ImageView prospekIcon;
    ImageView salesActivityIcon;

    LinearLayout menuRow1;
    LinearLayout menuRow2;
    LinearLayout hideWeeklyPlanLayout;
    LinearLayout weeklyPlanLayout;
    SummaryPagerAdapter pagerAdapter;
    TextView nameText;
    TextView statusText;
    TextView pointSales;
    TextView pointClub;

    ViewPager pager;
    private CircleIndicator indicator;

    /**
     * Request id for the point summary; onTaskResult checks it after ids 1 and 2, so its value
     * must differ from both.
     */
    private static int requestPoints = 5;

    /**
     * Filled by the id 1 reply; each element gets the parent object's Bulan value copied into it.
     */
    private final ArrayList<JSONObject> slideItems = new ArrayList<>();
    private Handler handler;
    private  Runnable slideRunnable;

    /**
     * Handed to SummaryPagerAdapter in initContent; the id 2 reply clears and refills it, then
     * notifies the adapter.
     */
    private final ArrayList<JSONObject> pagerItems = new ArrayList<>();
    private Timer timer;

    /**
     * Creates the handler and the slide step. Until this runs, both stay null and the timer
     * callback posts nothing.
     */
    private void setUpAutoSlide(){

        handler = new Handler();

        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the pager's position on every tick, so a manual swipe changes where the
                // next step starts. Example with pageCount 3: position 1 moves to 2, and position
                // 2 wraps to 0.
                currentPage = pager.getCurrentItem();

                if(currentPage == pageCount - 1){
                    currentPage = 0;
                    pager.setCurrentItem(currentPage, true);
                }else{
                    currentPage = currentPage + 1;
                    pager.setCurrentItem(currentPage, true);
                }

            }
        };

    }

    // REST

    private void loadSalesStatistic() {
        try {
            Bundle param = new Bundle();
            // Request id 2 routes the reply to the pager branch of onTaskResult. Any failure,
            // including a null current user, is logged and no request starts.
            param.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            startTask(2, ApiClient.getInstance().getSalesStatistic(param), true);

        } catch (Exception | Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
    }

    private void loadPointSummary() {

        // There is no try block here, so a failure propagates to initContent, whose catch then
        // skips everything after this call, including the photo and menu setup.
        String email = new UserSession().getCurrentUser().getEmail();

        Bundle param = new Bundle();
        param.putString("Email", email);

        startTask(requestPoints, ApiClient.getInstance().getPointSummary(param), true);

    }


    //--------------------------
    //HELPER
    private String encodeSpaces(String url){
        // Replaces every space with %20, e.g. "my photo.jpg" becomes "my%20photo.jpg". Null and
        // strings without spaces come back unchanged, and no other character is escaped.
        if(url != null && url.contains(" ")){
            url = url.replace(" ", "%20");
            return url;
        }else{
            return url;
        }
    }
    //--------------------------



    int currentPage = 0;
    /**
     * Item count from the latest reply of id 1 or 2; the slide step wraps to position 0 after
     * index pageCount - 1. currentPage is overwritten from the pager on every step.
     */
    int pageCount = 0;

    @Override
    protected void onTaskResult(int requestId, ApiResult apiResponse, String response) {

        // Each branch acts only when getCode() is 0 and response is exactly "200 OK", then parses
        // getData() into a JSONObject or a JSONArray. Any exception, such as a missing key, is
        // logged by the outer catch and ends the handling of that reply.
        try {

            if (requestId == 1) {
                if (apiResponse.getCode() == 0) {
                    if (response.equals("200 OK")) {
                        Object result = parseJson(apiResponse.getData());
                        if (result != null) {
                            if (result instanceof JSONObject) {
                                JSONObject data = (JSONObject) result;

                                // An object reply holds the slides under st and the month under
                                // Bulan; pageCount takes the array length before the loop.
                                JSONArray slides = data.getJSONArray("st");
                                pageCount = slides.length();

                                slideItems.clear();

                                for(int i=0; i < slides.length();i++){
                                    // A failure here drops only the current slide and the loop
                                    // goes on; a missing Bulan therefore drops every slide.
                                    try {

                                        JSONObject slide = slides.getJSONObject(i);
                                        slide.put("Bulan", data.getString("Bulan"));
                                        slideItems.add(slide);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Rebinds the indicator so it redraws its dots from the pager's
                                // adapter.
                                indicator.setViewPager(pager);

                            } else if (result instanceof JSONArray) {

                                JSONArray data = (JSONArray) result;
                                pageCount = data.length();

                                slideItems.clear();

                                for(int i=0; i < data.length();i++){
                                    try {
                                        JSONObject item = data.getJSONObject(i);
                                        slideItems.add(item);
                                    }catch (Exception | Error e){
                                        Log.e(getTag(), Log.getStackTraceString(e));
                                    }
                                }

                                indicator.setViewPager(pager);
                            }

                        }
                    }
                }
            }else if (requestId == 2) {
                if (apiResponse.getCode() == 0) {
                    if (response.equals("200 OK"))  {
                        Object result = parseJson(apiResponse.getData());
                        if (result != null) {
                            // An object reply for the statistics is ignored and leaves the pager
                            // as it was.
                            if (result instanceof JSONObject) {

                                //to do nothing

                            }else if (result instanceof JSONArray) {

                                JSONArray data = (JSONArray) result;
                                pageCount = data.length();

                                // Cleared before the refill so that a repeated reply replaces the
                                // items instead of appending to them.
                                pagerItems.clear();

                                for(int i=0; i < data.length();i++){
                                    try {
                                        JSONObject item = data.getJSONObject(i);
                                        pagerItems.add(item);
                                    }catch (Exception | Error e){
                                        Log.e(getTag(), Log.getStackTraceString(e));
                                    }
                                }

                                // The adapter is notified after its list changes and before the
                                // indicator rebinds, so the dots count the new items.
                                pagerAdapter.notifyDataSetChanged();
                                indicator.setViewPager(pager);
                            }
                        }
                    }
                }
            }
            else if (requestId == requestPoints) {
                if (apiResponse.getCode() == 0) {
                    if (response.equals("200 OK")) {
                        Object result = parseJson(apiResponse.getData());
                        if (result != null) {
                            if (result instanceof JSONObject) {
                                JSONObject points = (JSONObject) result;
                                // Server values overwrite the formatted profile points set in
                                // initContent, whatever the user level. getString throws on a
                                // missing key, so with PointClub present and PointPenjualan
                                // missing, only pointClub changes.
                                pointClub.setText(points.getString("PointClub"));
                                pointSales.setText(points.getString("PointPenjualan"));
                                statusText.setText(points.getString("StatusMember"));

                            }else if (result instanceof JSONArray) {
                                // An array reply is not parsed; it only shows a short toast.
                                Toast.makeText(getContext(), "Json is array", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

        } catch (Exception | Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onMessage(int requestId, Object item) {
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //scheduler for autoslide on viewpager
        timer = new Timer();

        // First tick after 5 s, then every 5 s. The callback runs on the timer thread, so it posts
        // to the handler to move the pager on the UI thread. onDestroy cancels this timer.
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // handler stays null until initContent reaches setUpAutoSlide, so ticks before
                // then, or after an exception stopped initContent earlier, post nothing.
                if (handler != null) handler.post(slideRunnable);
            }
        }, 5 * 1000, 5 * 1000);

    }

    @Override
    public void onDestroy() {
        // Cancels the timer before the rest of teardown so no further ticks post slide steps.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_new_main;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Home");

        // A failure in any step below is logged and skips every step after it, so a missing view
        // leaves later listeners and requests unset.
        try {

            setHasOptionsMenu(true);



            UserProfile profile = UserSession.getInstance().getCurrentUser();
            menuRow1 = this.getView().findViewById(R.id._0_lily_01);
            weeklyPlanLayout = this.getView().findViewById(R.id.llyt_weeklyPlan);
            hideWeeklyPlanLayout = this.getView().findViewById(R.id.llyt_forHideWeeklyPlan);

            // The level is compared as text, so this works whatever type getLevel returns. Levels
            // 1 and 3 keep the weekly plan; any other level, including 2, hides it and shows the
            // replacement layout. menuRow1 is visible in every case.
            if (String.valueOf(profile.getLevel()).equals("1")){
                menuRow1.setVisibility(View.VISIBLE);
            }else if (String.valueOf(profile.getLevel()).equals("3")) {
                menuRow1.setVisibility(View.VISIBLE);
            } else {
                menuRow1.setVisibility(View.VISIBLE);
                weeklyPlanLayout.setVisibility(View.GONE);
                hideWeeklyPlanLayout.setVisibility(View.VISIBLE);
            }

            menuRow2 = this.getView().findViewById(R.id._0_lily_02);
            boolean showPoints = false;
            // Only levels 2 and 3 get the second menu row and the formatted profile points.
            // Example: level 2 shows both rows with the weekly plan hidden, while level 1 shows
            // only the first row.
            if (String.valueOf(profile.getLevel()).equals("2")){
                menuRow2.setVisibility(View.VISIBLE);
                showPoints = true;
            }else if (String.valueOf(profile.getLevel()).equals("3")) {
                menuRow2.setVisibility(View.VISIBLE);
                showPoints = true;
            } else {
                menuRow2.setVisibility(View.GONE);
            }

            nameText = this.getView().findViewById(R.id._1_txvw_01);
            statusText = this.getView().findViewById(R.id._1_txvw_02);

            nameText.setText(profile.getName());
            statusText.setText(profile.getStatusMember());

            // Pager Item
            pager = this.getView().findViewById(R.id._1_vwpg_01);
            indicator = this.getView().findViewById(R.id.indicator_pager);

            // The adapter is set before any request starts, because onTaskResult notifies it when
            // the statistics reply arrives.
            pagerAdapter = new SummaryPagerAdapter(getActivity(), pagerItems);

            pager.setAdapter(pagerAdapter);

            //Points
            pointClub = this.getView().findViewById(R.id.tv_point_club);
            pointSales = this.getView().findViewById(R.id.tv_point_penjualan);

            if (showPoints) {

                // Formats with the device locale's grouping, e.g. 12500 becomes 12,500 under a US
                // English locale.
                NumberFormat nf = NumberFormat.getInstance();

                pointSales.setText(String.valueOf(nf.format(profile.getSalesPoints())));
                pointClub.setText(String.valueOf(nf.format(profile.getClubPoints())));
            }

            // Starts request id 5 (requestPoints); its reply later overwrites pointClub,
            // pointSales and statusText.
            loadPointSummary();

            //Image Profile

            profileImage = this.getView().findViewById(R.id._1_imvw_01);

            String url = encodeSpaces(profile.getPhotoUrl());

            // Downloads the photo off the UI thread. A null or bad URL yields no bitmap, and the
            // view keeps its current image.
            new ImageLoadTask().execute(url);

            // Menu 1 - 4
            projectIcon = this.getView().findViewById(R.id._1_imvw_03);
            // Menu Download
            downloadIcon = this.getView().findViewById(R.id._1_imvw_04);
            komisiIcon = this.getView().findViewById(R.id._1_imvw_05);

            customerIcon = this.getView().findViewById(R.id._1_imvw_06);

            // Menu 5 - 8
            newsIcon = this.getView().findViewById(R.id._1_imvw_07);
            eventIcon = this.getView().findViewById(R.id._1_imvw_08);
            calculatorIcon = this.getView().findViewById(R.id._1_imvw_09);
            planIcon = this.getView().findViewById(R.id._1_imvw_10);

            prospekIcon = this.getView().findViewById(R.id._1_imvw_11);

            salesActivityIcon = this.getView().findViewById(R.id.imgv_salesActivity);

            // Every icon shares this fragment's onClick, which tells them apart by reference.
            projectIcon.setOnClickListener(this);
            downloadIcon.setOnClickListener(this);
            komisiIcon.setOnClickListener(this);
            customerIcon.setOnClickListener(this);
            newsIcon.setOnClickListener(this);
            eventIcon.setOnClickListener(this);
            calculatorIcon.setOnClickListener(this);
            planIcon.setOnClickListener(this);
            prospekIcon.setOnClickListener(this);
            salesActivityIcon.setOnClickListener(this);


            // setUpAutoSlide runs after this request is only started; the reply arrives later
            // through onTaskResult.
            loadSalesStatistic();

            // Creates the handler last; from then on each timer tick advances the pager.
            setUpAutoSlide();

        } catch (Error | Exception e) {
            Log.e("HomeFrg", Log.getStackTraceString(e));
        }
    }


    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "HomeFrg";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        try {

            // Only ImageView clicks are handled. The cast requires the fragment to sit in
            // HomeActivity; otherwise the ClassCastException is logged and nothing opens.
            if (v instanceof ImageView) {

                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (v.equals(projectIcon)) {
                    // Project, customer, news and plan go through HomeActivity's navigateTo with a
                    // menu id, and download swaps in a fragment via showFragment. The remaining
                    // icons start a separate activity.
                    homeActivity.navigateTo(R.id.nav_project);

                } else if (v.equals(downloadIcon)) {
                    homeActivity.showFragment(new ProjectListFragment(),null);

                } else if (v.equals(komisiIcon)) {
                    Intent intent = new Intent(getActivity(), KomisiActivity.class);
                    startActivity(intent);

                } else if (v.equals(customerIcon)) {
                    homeActivity.navigateTo(R.id.nav_customer);

                } else if (v.equals(newsIcon)) {
                    homeActivity.navigateTo(R.id.nav_news);

                } else if (v.equals(eventIcon)) {
                    Intent intent = new Intent(getActivity(), EventActivity.class);
                    startActivity(intent);

                } else if (v.equals(calculatorIcon)) {
                    Intent intent = new Intent(getActivity(), CalculatorListActivity.class);
                    startActivity(intent);

                } else if (v.equals(planIcon)) {
                    homeActivity.navigateTo(R.id.nav_plan);


                } else if (v.equals(prospekIcon)) {
                    Intent intent = new Intent(getActivity(), SalesListProspekActivity.class);
                    startActivity(intent);

                } else if (v.equals(salesActivityIcon)) {
                    Intent intent = new Intent(getActivity(), AktivitasSalesActivity.class);
                    startActivity(intent);
                }
            }

        } catch (Exception | Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Non-static inner task: it reads profileImage from the fragment when the download finishes.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread; params[0] is the encoded photo URL.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("HomeFrg", "Download foto is running");
        }

        protected Bitmap loadBitmap(String... params) {
            try {
                // Opens the connection, reads the body and decodes it as a bitmap; decodeStream
                // returns null for data that is not an image. Every failure is logged and also
                // returns null.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                Log.e("HomeFrg", "MalformedURLException\n" + e);
            } catch (IOException e) {
                Log.e("HomeFrg", "IOException\n" + e);
            }catch (Exception e){
                Log.e("HomeFrg", "Exception\n" + e);
            }

            return null;
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread. A null bitmap leaves the current image in place, while the
            // log line below is written either way.
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
            }
            Log.e("HomeFrg", "image has been set");
        }

    }
}
