/*
 * Feeds a RecyclerView with one image per GalleryImage. onCreateViewHolder inflates row_gallery
 * through inflateViewHolder, and binding loads each item's download link into the holder's image
 * view. The list passed in is read directly, both for the count and for each position.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.model.GalleryImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryDetailAdapter extends RecyclerView.Adapter {

    private List<GalleryImage> galleryItems;
    private Context context;

    public GalleryDetailAdapter(Context context, List<GalleryImage> galleryItems) {
        this.context = context;
        this.galleryItems = galleryItems;
    }

    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    public GalleryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout parameters resolve,
        // while the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
        loadImage(galleryViewHolder, position);
    }

    public void loadImage(GalleryViewHolder galleryViewHolder, int position) {
        // Universal Image Loader fetches and shows the image asynchronously. Its shared instance
        // must already be initialised with a configuration.
        ImageLoader.getInstance().displayImage(galleryItems.get(position).getLinkDownload(), galleryViewHolder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.squareImageViewGalleryDetailRow);
        }
    }
}
