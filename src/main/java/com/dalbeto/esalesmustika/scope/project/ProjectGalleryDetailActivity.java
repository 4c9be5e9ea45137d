/*
 * Shows the gallery images of one project category in a two-column grid and opens a tapped image
 * full screen. The project arrives as a JSON string in the DATA_PROJECT extra, and the category as
 * the TITLE and ID_TYPE extras. The project's "Kode" and the type number go to
 * ApiClient.getGallery, whose callback replaces galleryItems and installs the adapter. The click
 * listener reads galleryItems at tap time, so it sees the list that the callback installed.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api.ApiClient;
import com.dalbeto.esalesmustika.scope.adapter.GalleryDetailAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.model.GalleryImage;
import com.dalbeto.esalesmustika.touch.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectGalleryDetailActivity extends BaseActivity {
    RecyclerView recyclerView;
    TextView titleView;
    /**
     * Replaced wholesale by the fetched list; the item-click listener indexes whichever list is
     * current.
     */
    List<GalleryImage> galleryItems = new ArrayList<>();

    @Override
    protected void init(final Bundle savedInstanceState) {
        setContentView(getLayoutId());
        final Bundle extras= getIntent().getExtras();
        // getExtras() must return a bundle here; without one this line throws before anything is
        // shown.
        final JsonRecord projectModel=new JsonRecord(extras.getString("DATA_PROJECT"));
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(projectModel.getString("NamaProject"));
        }

        recyclerView = findViewById(R.id.recyclerViewGalleryDetail);
        titleView=findViewById(R.id.titleGalerry);
        // The heading is set at once, before the fetch, and is reused below when the fetch finds
        // nothing.
        titleView.setText(extras.getString("TITLE"));
        // Asynchronous: the arguments after the callback are the project code and the category
        // type from the list screen.
        ApiClient.getGallery(new ApiClient.ResultCallback<List<GalleryImage>>() {
            @Override
            public void onResult(List<GalleryImage> result, boolean success, String message)  {
                // On a null result no adapter is set, so the grid stays empty and the heading gets
                // two line breaks and a not-found notice appended.
                if(result==null){
                    titleView.setText(extras.getString("TITLE")+"\n"+"\n"+"Tidak ditemukan Gallery");
                }else {
                    galleryItems=result;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(ProjectGalleryDetailActivity.this, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // With two columns, position 0 spans both and the rest take one each;
                            // for five images, item 0 fills row one and items 1–4 fill two rows in
                            // pairs.
                            if (position == 0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    GalleryDetailAdapter adapter = new GalleryDetailAdapter(ProjectGalleryDetailActivity.this, galleryItems);
                    recyclerView.setAdapter(adapter);
                }
            }
        },  projectModel.getString("Kode"), extras.getInt("ID_TYPE"));
        // Added at once, whatever the fetch outcome; the position given is an index into
        // galleryItems.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(ProjectGalleryDetailActivity.this, ProjectFullScreenImage.class);
                // These three extras are the PHOTO_URL, ISI and JUDUL values that the full-screen
                // screen reads for the image link, the caption and the project name.
                i.putExtra("PHOTO_URL",galleryItems.get(position).getLinkDownload());
                i.putExtra("ISI",galleryItems.get(position).getName());
                i.putExtra("JUDUL",projectModel.getString("NamaProject"));
                startActivity(i);
            }

            // Long presses do nothing.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected String getLogTag() {
        return "ProjectGalleryDetail";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_gallery_detail;
    }
}
