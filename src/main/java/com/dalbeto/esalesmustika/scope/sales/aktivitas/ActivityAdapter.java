/*
 * Shows sales activity records, each held as a JSONObject, as cards in a RecyclerView.
 * onCreateViewHolder and onBindViewHolder pass straight to buildViewHolder and bindView. bindView
 * copies the ID, a reformatted date, the source name and the location name into the cached views,
 * then sets the card colour and status icon from two flags. Taps go to the one ItemClickListener
 * with the row's JSONObject. The list is read live, so the caller must notify the adapter after
 * changing it.
 */
package com.dalbeto.esalesmustika.scope.sales.aktivitas;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {


    /**
     * The caller's list is kept as given, not copied, so getItemCount and bindView always see its
     * current contents.
     */
    private List<JSONObject> items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Stays null until setItemClickListener is called; until then taps on a row do nothing.
     */
    private ItemClickListener listener = null;

    public ActivityAdapter(Context context,
                            List<JSONObject> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_aktivitas_sales, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A missing key or a date that does not parse stops binding for this row at that point; the
     * exception is logged and nothing is rethrown.
     */
    public void bindView(ViewHolder holder, int position) {
        final JSONObject item = items.get(position);
        try {
            // No locale is passed, so the month name follows the device locale; for example, a Tgl
            // on 7 March 2021 shows as "Tgl. 07 March 2021" in an English locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
            if (items.size() > 0) {

                Date date = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss").parse(item.getString("Tgl")));
                String understandableDate = "Tgl. " + format.format(date);
                String activityId = item.getString("ActivityID");
                String ketAktivitas = item.getString("Keterangan");
                String namaLokasi = item.getString("NamaLokasi");
                String namaSumber = item.getString("NamaSumber");
                holder.titleView.setText(activityId);
                holder.dateView.setText(understandableDate);
                holder.activityView.setText(namaSumber);
                holder.locationView.setText(namaLokasi);
                // The listener field is read when the tap happens, not when binding happens, so a
                // listener set after the rows are bound still gets the clicks.
                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onItemClick(view, item);
                    }
                });
                // The flags have their own try, so if Progres or Aktivitas is missing the text
                // fields set above stay filled and only this part is skipped.
                try{
                    boolean progres = item.getBoolean("Progres");
                    int aktivitas = item.getInt("Aktivitas");
                    // A recycled row may come from a running one, so the colour is set both ways.
                    if(progres)
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#FF6BFF81"));
                    else
                        holder.cardView.setCardBackgroundColor(Color.WHITE);
                    // Aktivitas 1 shows the "on" icon and hideActivityLayout; 0 shows the "off"
                    // icon and hides hideActivityLayout; any other value leaves the icon and layout
                    // unchanged.
                    if (aktivitas == 1) {
                        holder.statusIcon.setImageResource(R.drawable.ic_aktivitas_sales_on);
                        holder.hideActivityLayout.setVisibility(View.VISIBLE);
                    } else if (aktivitas == 0) {
                        holder.statusIcon.setImageResource(R.drawable.ic_aktivitas_sales_off);
                        holder.hideActivityLayout.setVisibility(View.GONE);
                    }
                }catch (JSONException ex){
                    Log.e(ActivityAdapter.this.getClass().getSimpleName(), ex.toString(), ex);
                }
            }
        } catch (JSONException | ParseException ex) {
            Log.e(ActivityAdapter.this.getClass().getSimpleName(), ex.toString(), ex);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        bindView(viewHolder, position);
    }

    public interface ItemClickListener {

        void onItemClick(View view, JSONObject item);

    }

    /**
     * Looks up the row's child views once, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private TextView dateView;
        private TextView activityView;
        private TextView locationView;
        private ImageView statusIcon;
        private CardView cardView;

        private View container;
        private View hideActivityLayout;
        public ViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.txvw_title);
            this.dateView = view.findViewById(R.id.txvw_waktu);
            this.activityView = view.findViewById(R.id.txvw_aktivitas);
            this.locationView = view.findViewById(R.id.txvw_lokasi);
            this.statusIcon = view.findViewById(R.id.imgb_status);
            this.cardView = view.findViewById(R.id.card_root);
            this.container = view.findViewById(R.id.container);
            this.hideActivityLayout = view.findViewById(R.id.llyt_hideAktivitas);
        }
    }
}
