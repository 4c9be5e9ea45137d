/*
 * Shows one project's photo and title above a three-column grid of menu tiles, each of which opens
 * an activity for that project. The arguments Bundle from ProjectListFragment supplies
 * DATA_PROJECT, TITLE and PHOTO_URL; initContent reads it once, and the click listener captures it
 * to pass those values on as Intent extras. The tapped tile's adapter position picks the target in
 * a switch, so the case numbers are tied to the order in which MenuGridAdapter lists its tiles.
 * MenuItemDecoration gives each tile its background while the grid lays it out.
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

import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.engine.lifecycle.BaseFragment;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.adapter.MenuGridAdapter;
import com.dalbeto.esalesmustika.scope.calculator.CalculatorActivity;
import com.dalbeto.esalesmustika.scope.project.testimonial.TestimonialActivity;
import com.dalbeto.esalesmustika.scope.project.video.VideoListActivity;
import com.dalbeto.esalesmustika.scope.unit.LokasiUnitListActivity;
import com.dalbeto.esalesmustika.touch.RecyclerItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProjectMenuFragment extends BaseFragment {

    ImageView projectImage;
    RecyclerView menuList;


    @Override
    protected void onTaskResult(int taskCode, ApiResult result, String message) {
        // Only delegates to BaseFragment; no task is started in this fragment.
        super.onTaskResult(taskCode, result, message);
    }

    @Override
    protected void onMessage(int messageCode, Object message) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_menu_project;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        projectImage = getView().findViewById(R.id.imageViewProject);
        // Arguments are a precondition: a null Bundle makes the next line throw a
        // NullPointerException.
        final Bundle data = getArguments();
        // Universal Image Loader fetches the photo from the link and sets it on the view once it
        // has loaded, without blocking initContent.
        ImageLoader.getInstance().displayImage(data.getString("PHOTO_URL"), projectImage);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(data.getString("TITLE"));
        menuList = getView().findViewById(R.id.recyclerViewProjectMenu);

        // Tile count and order come from the adapter; positions 0 to 8 are handled in the switch
        // below.
        menuList.setAdapter(new MenuGridAdapter(getActivity()));
        // With 3 spans, positions 0 to 8 fill three rows of three tiles.
        menuList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Lets the RecyclerView skip measuring itself again when adapter contents change.
        menuList.setHasFixedSize(true);
        // This getDrawable overload takes a Theme, here null, and needs API level 21 or later.
        menuList.addItemDecoration(new MenuItemDecoration(getResources().getDrawable(R.drawable.bg_menu_project, null)));
        menuList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), menuList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                BaseFragment fragment = null;

                Bundle bundle = new Bundle();

                // A position with no case leaves intent null, so nothing is started for it.
                switch (position) {
                    // Project detail is the only target that also gets the title, along with the
                    // photo link.
                    case 0://proyek detail

                        intent = new Intent(getActivity(), ProjectDetailActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        intent.putExtra("TITLE", data.getString("TITLE"));
                        intent.putExtra("PHOTO_URL", data.getString("PHOTO_URL"));
                        break;
                    case 1://spesifik produk detail
                        intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        break;
                    case 2://Video
                        intent = new Intent(getActivity(), VideoListActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        break;
                    case 3://Testimonial
                        intent = new Intent(getActivity(), TestimonialActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        break;
                    case 4://News
                        intent = new Intent(getActivity(), ProjectNewsActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        break;
                    case 5://Galeri Foto
                        // The gallery gets the photo link as well as the project JSON.
                        intent = new Intent(getActivity(), ProjectGalleryListActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        intent.putExtra("PHOTO_URL", data.getString("PHOTO_URL"));
                        break;
                    // The calculator is opened with no project extras at all.
                    case 6://calculator
                        intent = new Intent(getActivity(), CalculatorActivity.class);
                        break;
                    case 7://Lokasi unit
                        intent = new Intent(getActivity(), LokasiUnitListActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        // Cases 7 and 8 open the same activity and differ only in KodeActivity: 12
                        // for Lokasi unit, 11 for Posisi Unit.
                        intent.putExtra("KodeActivity", 12);
                        break;
                    case 8://Posisi Unit
                        intent = new Intent(getActivity(), LokasiUnitListActivity.class);
                        intent.putExtra("DATA_PROJECT", data.getString("DATA_PROJECT"));
                        intent.putExtra("KodeActivity", 11);
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                } else {
                    if (fragment != null) {
                        ((HomeActivity) getActivity()).showFragment(null, null);
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "ProjectMenuFragment";
    }

    /**
     * Styles grid tiles by setting each item view's background while its offsets are computed.
     */
    class MenuItemDecoration
            extends RecyclerView.ItemDecoration {

        private int spacing = 3;
        private Drawable background;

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
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            params.getViewAdapterPosition();

            // Each tile laid out gets the constructor's drawable as its background; outRect is
            // left as the superclass sets it, so no gap is added between tiles.
            view.setBackground(background);
        }
    }
}
