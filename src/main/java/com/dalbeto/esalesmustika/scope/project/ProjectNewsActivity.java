/*
 * Lists news for the project passed as JSON in the DATA_PROJECT extra and opens a detail screen
 * for a tapped item. init parses the project, titles the toolbar with NamaProject, and asks
 * ApiClient for news by the project's Kode. The callback stores the list in newsItems and wraps it
 * in NewsAdapter; a null list shows a toast instead. The tap listener reads newsItems by position
 * and hands the image link, content, title and date to ProjectNewsDetailActivity as extras.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api.ApiClient;
import com.dalbeto.esalesmustika.scope.model.NewsItem;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.touch.RecyclerItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProjectNewsActivity extends BaseActivity {
    public static String TAG = "Project News";
    /**
     * Key of the extra holding the project JSON.
     */
    private String dataProjectKey = "DATA_PROJECT";
    RecyclerView newsList;
    /**
     * Set only by the news callback; the tap handler reads from it, and its order matches the
     * adapter because both use the same list.
     */
    List<NewsItem> newsItems;

    @Override
    protected void init(Bundle savedInstanceState) {

        setContentView(getLayoutId());

        final Bundle extras = getIntent().getExtras();

        final JsonRecord project = new JsonRecord(extras.getString(dataProjectKey));

        // Toolbar setup is guarded so a missing field or action bar is logged and the screen still
        // loads the news.
        try {
            getSupportActionBar().setTitle(project.getString("NamaProject"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        newsList = findViewById(R.id.rclr_pojectNewsList);
        newsList.setLayoutManager(new LinearLayoutManager(this));

        ApiClient.getNewsProject(new ApiClient.ResultCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> data, boolean complete, String message) {

                // A null list leaves the RecyclerView without an adapter and shows a toast.
                if (data != null) {
                    newsItems = data;
                    NewsAdapter adapter = new NewsAdapter(getApplicationContext(), newsItems);
                    newsList.setAdapter(adapter);
                } else {
                    Toast.makeText(ProjectNewsActivity.this, "Tidak ada news", Toast.LENGTH_SHORT).show();
                }
            }
        }, project.getString("Kode"));

        newsList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), newsList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Extra names must match what ProjectNewsDetailActivity reads: PHOTO_URL, ISI,
                // JUDUL and Tgl.
                Intent intent = new Intent(getApplicationContext(), ProjectNewsDetailActivity.class);
                intent.putExtra("PHOTO_URL", newsItems.get(position).getImageLink());
                intent.putExtra("ISI", newsItems.get(position).getContent());
                intent.putExtra("JUDUL", newsItems.get(position).getTitle());
                intent.putExtra("Tgl", newsItems.get(position).getDate());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }



    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_news;
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView titleView, dateView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            newsImage = itemView.findViewById(R.id._1_imvw_01);
            titleView = itemView.findViewById(R.id._1_txvw_01);
            dateView = itemView.findViewById(R.id._1_txvw_02);
        }
    }

    /**
     * Raw adapter type, so onCreateViewHolder and onBindViewHolder pass through to typed helpers
     * that work with NewsViewHolder.
     */
    private class NewsAdapter extends RecyclerView.Adapter {

        private List<NewsItem> items;
        private Context context;

        public NewsAdapter(Context context, List<NewsItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public NewsViewHolder newViewHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching to the parent; RecyclerView adds the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.cr_row_news, parent, false);

            return new NewsViewHolder(view);
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((NewsViewHolder) holder, position);
        }

        public void bindViewHolder(NewsViewHolder holder, int position) {

            holder.titleView.setText(items.get(position).getTitle());
            // Passes the raw date string and display pattern to formatDate from the base class.
            holder.dateView.setText(formatDate(items.get(position).getDate(), "dd MMM yyyy, HH:mm:ss"));
            // ImageLoader fills the image view asynchronously from the item's link.
            ImageLoader.getInstance().displayImage(items.get(position).getImageLink(), holder.newsImage);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }
    }


}
