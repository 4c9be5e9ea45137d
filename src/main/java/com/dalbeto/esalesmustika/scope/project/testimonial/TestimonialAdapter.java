/*
 * Binds testimonial JSON objects to rows that alternate between a left and a right layout.
 * onCreateViewHolder hands off to createHolder, which picks the layout from the view type, and
 * onBindViewHolder casts to TestimonialViewHolder before filling in name, comment and date. The
 * list is held by reference, so rows reflect whatever the caller has put in it.
 */
package com.dalbeto.esalesmustika.scope.project.testimonial;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestimonialAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list instance, kept without copying.
     */
    private List<JSONObject> items;
    private LayoutInflater inflater;

    public TestimonialAdapter(Context context, List<JSONObject> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // even rows use the left layout, odd rows the right one
    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? 0 : 1;
    }

    public TestimonialViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;

        // Any type other than 0 gets the right layout, matching the 0 or 1 values from getItemViewType.
        if (viewType == 0)
            view = inflater.inflate(R.layout.row_testimonial_left, parent, false);
        else
            view = inflater.inflate(R.layout.row_testimonial_right, parent, false);

        return new TestimonialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TestimonialViewHolder) holder, position);
    }

    public void bindViewHolder(TestimonialViewHolder holder, int position) {
        JSONObject item = items.get(position);
        try {
            // A missing key throws at that field, so the fields after it keep the text they had
            // before.
            holder.titleView.setText(item.getString("Nama"));
            // Html.fromHtml turns markup in the comment into styled text instead of showing the
            // raw tags.
            holder.contentView.setText(Html.fromHtml(item.getString("Komentar")));

            // Input must match the pattern with a literal T and no zone; if it does not, a
            // ParseException is logged and the date view keeps its earlier text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date inputDate = format.parse(item.getString("TglInput"));
            // Output uses the default locale: a weekday abbreviation, a comma, the day with no
            // leading zero, a month abbreviation and the four-digit year.
            holder.dateView.setText(new SimpleDateFormat("EEE',' d MMM yyyy").format(inputDate));
        } catch (JSONException | ParseException e) {
            Log.e(getClass().getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class TestimonialViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView contentView;
        private TextView dateView;

        public TestimonialViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgv_icon);
            titleView = itemView.findViewById(R.id.txvw_title);
            contentView = itemView.findViewById(R.id.txvw_content);
            dateView = itemView.findViewById(R.id.txvw_tanggal);
        }

    }
}
