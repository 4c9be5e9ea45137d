/*
 * Shows a project's photo and a three-column menu grid, and opens a screen for the tapped cell,
 * passing on extras this screen was launched with. Positions 0 to 6 are opened with startActivity;
 * 7 and 8 open the unit location list with KodeActivity 12 or 11 under request code 1. A RESULT_OK
 * from those is passed up as this screen's result and the screen closes, so the whole chain can
 * unwind after a selection. The extras bundle read in init is captured by the click listener, so
 * every cell gets the values present at launch.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.MenuGridAdapter;
import com.dalbeto.esalesmustika.scope.calculator.CalculatorActivity;
import com.dalbeto.esalesmustika.scope.project.testimonial.TestimonialActivity;
import com.dalbeto.esalesmustika.scope.project.video.VideoListActivity;
import com.dalbeto.esalesmustika.scope.unit.LokasiUnitListActivity;
import com.dalbeto.esalesmustika.touch.RecyclerItemClickListener;

public class ProjectMenuActivity extends BaseActivity {

    RecyclerView menuList;
    ImageView projectImage;


    @Override
    protected void onFetchResult(int id, ApiResult result, String statusLine) {
        // Only forwards to the base class; this screen adds no response handling.
        super.onFetchResult(id, result, statusLine);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        projectImage = findViewById(R.id.imageViewProject);
        // Assumes the launching intent carries extras: getExtras returns null when it has none,
        // and the next line would then throw.
        final Bundle extras = getIntent().getExtras();
        Glide.with(getApplicationContext()).load(extras.getString("PHOTO_URL")).into(projectImage);
        getSupportActionBar().setTitle(extras.getString("TITLE"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuList = findViewById(R.id.recyclerViewProjectMenu);


        menuList.setAdapter(new MenuGridAdapter(getApplicationContext()));
        menuList.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        menuList.setHasFixedSize(true);
        // The decoration only sets each cell's background; see MenuItemDecoration.
        menuList.addItemDecoration(new MenuItemDecoration(getResources().getDrawable(R.drawable.bg_menu_project, null)));
        menuList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), menuList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = null;
                // The position picks the screen in adapter order; a position outside 0 to 8 leaves
                // intent null and nothing opens.
                switch (position){
                    case 0:
                        // The detail screen also gets the title and photo URL, unlike most other
                        // entries, which get only DATA_PROJECT.
                        intent = new Intent(getApplicationContext(), ProjectDetailActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        intent.putExtra("TITLE", extras.getString("TITLE"));
                        intent.putExtra("PHOTO_URL", extras.getString("PHOTO_URL"));
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(), VideoListActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        break;
                    case 3:
                        intent = new Intent(getApplicationContext(), TestimonialActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        break;
                    case 4:
                        intent = new Intent(getApplicationContext(), ProjectNewsActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        break;
                    case 5:
                        // The gallery also gets the photo URL.
                        intent = new Intent(getApplicationContext(), ProjectGalleryListActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        intent.putExtra("PHOTO_URL", extras.getString("PHOTO_URL"));
                        break;
                    case 6:
                        // The calculator is opened with no extras.
                        intent = new Intent(getApplicationContext(), CalculatorActivity.class);
                        break;
                    case 7:
                        intent = new Intent(getApplicationContext(), LokasiUnitListActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        intent.putExtra("Prospect", extras.getString("Prospect"));
                        // The two unit-list entries differ only in KodeActivity, 12 here and 11
                        // for position 8; both forward the Prospect extra.
                        intent.putExtra("KodeActivity", 12);
                        break;
                    case 8:
                        intent = new Intent(getApplicationContext(), LokasiUnitListActivity.class);
                        intent.putExtra("DATA_PROJECT", extras.getString("DATA_PROJECT"));
                        intent.putExtra("Prospect", extras.getString("Prospect"));
                        intent.putExtra("KodeActivity", 11);
                        break;
                    default:
                }

                if (intent != null) {
                    // Unit location screens report back so this menu can close after a selection
                    if (position<7){
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 1);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    @Override
    protected String getLogTag() {
        return "ProjectMenu Act";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_menu_project;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used only for the unit list entries, so their success closes this menu
        // with RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sets the shared drawable as each item view's background while RecyclerView asks for offsets;
     * it adds no spacing beyond the base class, which leaves the offsets at zero.
     */
    class MenuItemDecoration extends RecyclerView.ItemDecoration{

        private Drawable background;
        private int spanCount = 3;


        public MenuItemDecoration(Drawable background) {
            this.background = background;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            super.onDraw(c, parent, state);

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            // Every cell gets the same Drawable object.
            view.setBackground(background);
        }
    }
}
