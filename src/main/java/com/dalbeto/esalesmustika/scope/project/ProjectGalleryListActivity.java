/*
 * Shows a project's gallery categories as an expandable list under up to three headings, and opens
 * the detail screen for a tapped category. Categories come from three chained getKategoriType
 * calls for types 1, 2 and 3. Each callback adds its heading and list only on success and then
 * starts the next call, so the groups keep that order. The last callback builds the adapter and
 * dismisses the progress dialog that init opened. groupTitles and childrenByGroup are filled by
 * these callbacks and read by the adapter and the child-click listener.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api.ApiClient;
import com.dalbeto.esalesmustika.scope.adapter.GalleryListAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.model.GalleryCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectGalleryListActivity extends BaseActivity {

    public static String screenName= "Gallery Project";
    ImageView headerImage;
    ExpandableListView groupListView;
    List<String> groupTitles=new ArrayList<String>();
    List<GalleryCategory> categories=new ArrayList<GalleryCategory>();
    /**
     * Keys are the headings held in groupTitles; each maps to that group's categories, so the two
     * structures must stay in step.
     */
    HashMap<String, List<GalleryCategory>> childrenByGroup=new HashMap<String, List<GalleryCategory>>();

    ProgressDialog progressDialog;
    JsonRecord projectModel;

    private int selectedIndex=0;
    private void loadCategories(){
        // Emptied so a new load does not repeat headings from an earlier one.
        groupTitles.clear();

        ApiClient.getKategoriType(new ApiClient.ResultCallback<List<GalleryCategory>>() {
            @Override
            public void onResult(final List<GalleryCategory> result, boolean success, String message)  {
                if(success){
                    groupTitles.add("Show Unit");
                    // The list was just cleared, so the heading just added is at index 0.
                    childrenByGroup.put(groupTitles.get(0), result);

                }
                // Runs whether or not this fetch succeeded, so a failure here still lets the next
                // two types load.
                loadFacilities();
            }
        }, projectModel.getString("Kode"), Byte.valueOf((byte) 1));

    }

    private void loadFacilities(){
        ApiClient.getKategoriType(new ApiClient.ResultCallback<List<GalleryCategory>>() {
            @Override
            public void onResult(final List<GalleryCategory> result, boolean success, String message)  {
                if(success){
                    groupTitles.add("Fasilitas");

                    // Uses the last index because the first group may be absent; if type 1 failed,
                    // "Fasilitas" sits at index 0.
                    childrenByGroup.put(groupTitles.get(groupTitles.size() - 1), result);

                }
                loadLayouts();
            }
        }, projectModel.getString("Kode"), Byte.valueOf((byte) 2));

    }


    private void loadLayouts(){
        ApiClient.getKategoriType(new ApiClient.ResultCallback<List<GalleryCategory>>() {
            @Override
            public void onResult(final List<GalleryCategory> result, boolean success, String message)  {
                if(success){
                    groupTitles.add("Unit Layout");

                    childrenByGroup.put(groupTitles.get(groupTitles.size() - 1), result);

                }
                // The adapter is built only if at least one of the three fetches succeeded; with
                // none, a no-data toast is shown and the list stays empty.
                if(groupTitles.size()>0) {
                    showGroups();
                }else {
                    Toast.makeText(getApplicationContext(), "Tidak ada data!", Toast.LENGTH_SHORT).show();
                }

                // Reached on every outcome of the chain; the dialog was made non-cancelable, so
                // this is the only shown place it closes.
                progressDialog.dismiss();
            }
        }, projectModel.getString("Kode"), Byte.valueOf((byte) 3));

    }


    private void showGroups() {
        final GalleryListAdapter adapter = new GalleryListAdapter(groupTitles, childrenByGroup, ProjectGalleryListActivity.this);
        groupListView.setAdapter(adapter);

    }

    @Override
    protected void init(final Bundle savedInstanceState) {

        setContentView(getLayoutId());
        final Bundle extras= getIntent().getExtras();
        projectModel=new JsonRecord(extras.getString("DATA_PROJECT"));
        if(getSupportActionBar()!=null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(projectModel.getString("NamaProject"));
        }

        // Opened before the chain starts; the type-3 callback dismisses it.
        showProgressDialog();
        headerImage = findViewById(R.id.imageViewProjectGalerry);
        ImageLoader.getInstance().displayImage(extras.getString("PHOTO_URL"), headerImage);
        groupListView = findViewById(R.id.listViewOfGallery);
        // Places the group indicator in the last 40 pixels of the list's measured width.
        groupListView.setIndicatorBoundsRelative(groupListView.getMeasuredWidth() - 40, groupListView.getMeasuredWidth());
        // Returns at once; the groups appear only when the third callback finishes.
        loadCategories();//asynch

        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Held across calls to remember the open group; -1 means none has been expanded yet.
            int lastExpanded = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupListView.getClipChildren()) {

                    // Accordion behaviour: opening group 2 while group 0 is open collapses group
                    // 0. Re-expanding the same group collapses nothing.
                    if (lastExpanded != -1 && groupPosition != lastExpanded) {
                        groupListView.collapseGroup(lastExpanded);
                    }
                    lastExpanded = groupPosition;
                } else {
                    Toast.makeText(getApplicationContext(), "Proccesing Data...", Toast.LENGTH_SHORT).show();
                }

            }

        });

        groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent i=new Intent(ProjectGalleryListActivity.this, ProjectGalleryDetailActivity.class);
                i.putExtra("DATA_PROJECT",extras.getString("DATA_PROJECT"));
                // Resolves the category by the heading at groupPosition, then by child index
                // inside that heading's list.
                GalleryCategory category = childrenByGroup.get(groupTitles.get(groupPosition)).get(childPosition);
				i.putExtra("TITLE",category.getCategory());
                // The child id, cast to int, becomes the category type that the detail screen
                // passes to getGallery.
                i.putExtra("ID_TYPE",(int) id);
                startActivity(i);
                return true;
            }
        });

    }

    @Override
    protected String getLogTag() {
        return screenName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_project_gallery_list;
    }

    void showProgressDialog() {
        progressDialog= new ProgressDialog(ProjectGalleryListActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
