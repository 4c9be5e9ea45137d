/*
 * Supplies a RecyclerView grid of menu icons. Each cell inflates row_menu_project and shows the
 * drawable found at its position in menuIcons. The number of cells and their order come from the
 * icon array alone, and each item's id is its position.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbeto.esalesmustika.R;

public class MenuGridAdapter extends RecyclerView.Adapter {

    Context context;

    /**
     * The order here is the order of the grid cells. The array holds nine drawables, so
     * getItemCount returns nine.
     */
    Integer[] menuIcons = {
            R.drawable.ic_project_cr,
            R.drawable.ic_product,
            R.drawable.ic_video_cr,
            R.drawable.ic_testimonial_cr,
            R.drawable.ic_news_cr,
            R.drawable.ic_gallery_cr,
            R.drawable.ic_kpr_simulation,
            R.drawable.ic_stock_cr,
            R.drawable.ic_booking
    };

    String[] menuTitles = {
            "Informasi Project",
            "Unit",
            "Download",
            "Komisi",
            "Simulasi & Closing",
            "News",
            "Gallery"
    };

    public MenuGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return menuIcons.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the stored context rather than the parent's, and the
        // RecyclerView attaches it later because attachToRoot is false.
        View view = LayoutInflater.from(context).inflate(R.layout.row_menu_project, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;

        bindIcon(viewHolder, position);
    }

    public void bindIcon(MenuViewHolder viewHolder, int position) {
        // The position indexes menuIcons directly, so it must stay below the array's length, which
        // getItemCount ensures.
        viewHolder.iconView.setImageResource(menuIcons[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iconMenu);
        }
    }
}
