/*
 * Backs a ViewPager with one image page per JSONObject in the list. instantiateItem inflates a
 * row_pager_slide_home view, points its SmartImageView at the item's "LinkImage" URL, adds the
 * view to the container and returns the view itself as the page key. isViewFromObject matches by
 * identity, and destroyItem removes that same view, so all three must keep using the view as the
 * key. getCount is the list size.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbeto.esalesmustika.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SummaryPagerAdapter extends PagerAdapter {
    // Declare Variables
    private Context context;
    private ArrayList<JSONObject> items;

    // SmartImageView
    private SmartImageView imageView;

    public SummaryPagerAdapter(Context context, ArrayList<JSONObject> items) {
        this.items = items;
        this.context = context;
    }

    public static String getLogTag() {
        return "BestSalesPagerAdapter";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        try {
            if (null == view) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_pager_slide_home, null);
            }

            JSONObject item = getItem(position);

            imageView = view.findViewById(R.id.imgv_slideHome);
            // Spaces are encoded so the URL stays usable, e.g. "img/promo 1.jpg" becomes
            // "img/promo%201.jpg"; a missing "LinkImage" throws and is logged by the catch below.
            imageView.setImageUrl(item.getString("LinkImage").replaceAll(" ", "%20"));

            container.addView(view);
        } catch (Exception | Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }

        return view;
    }

    public JSONObject getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Context getContext()
    {
        return context;
    }

}
