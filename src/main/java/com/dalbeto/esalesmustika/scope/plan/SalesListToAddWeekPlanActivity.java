/*
 * Lists sales entries from WeeklyPlanActivity.PlanRepository so the user can pick one to plan for.
 * Tapping a row opens AddWeeklyPlanActivity with that entry's id and project name. When that
 * screen returns RESULT_OK, this one passes RESULT_OK on to its own caller and closes. The list
 * loads once on open and again on each swipe-to-refresh.
 */
package com.dalbeto.esalesmustika.scope.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SalesListToAddWeekPlanActivity extends AppCompatActivity {
	
	RecyclerView recyclerView;
    /**
     * Starts empty, so the adapter shows no rows until the first load succeeds. The adapter reads
     * this field on every call, so assigning a new list and notifying is enough to redraw.
     */
    List<WeeklyPlanActivity.PlanFilterItem> salesList = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;

    /**
     * On success the list is replaced by reference. On failure the old list stays and the error is
     * only logged. The refresh spinner is stopped in both cases.
     */
    private void loadSalesList() {
        WeeklyPlanActivity.PlanRepository.loadSalesList(new WeeklyPlanActivity.ListCallback<List<WeeklyPlanActivity.PlanFilterItem>>() {
            @Override
            public void onResult(List<WeeklyPlanActivity.PlanFilterItem> planFilterItems, boolean success, String errorMessage) {
                if (success) {
                    salesList = planFilterItems;
                    recyclerView.getAdapter().notifyDataSetChanged();

                } else {
                	DebugLog.error("SalesListToAddWeekPlanActivity", errorMessage);
                }

                swipeRefresh.setRefreshing(false);

            }
        });
    }
	
    interface ItemClickListener {
        void onItemClick(int position);
    }

    class SalesViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        public SalesViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);

        }
    }

    /**
     * Reads the outer salesList directly rather than keeping its own copy, so item count and rows
     * always follow the latest loaded list.
     */
    private class SalesListAdapter extends RecyclerView.Adapter<SalesViewHolder> {

        ItemClickListener listener;

        SalesListAdapter(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return salesList.size();
        }

        @Override
        public void onBindViewHolder(SalesViewHolder holder, int position) {
            bindSalesRow(holder, position);
        }

        public void bindSalesRow(final SalesViewHolder holder, final int position) {
            WeeklyPlanActivity.PlanFilterItem salesItem = salesList.get(position);
            holder.nameTextView.setText(salesItem.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the position at click time instead of the position captured at bind
                    // time, so the click resolves against the current list.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSalesViewHolder(parent, viewType);
        }

        public SalesViewHolder createSalesViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SalesListToAddWeekPlanActivity.this).inflate(R.layout.sales_list_row, parent, false);
            return new SalesViewHolder(itemView);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_list_to_add_week_plan);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Weekly Plan");
        }

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        SalesListAdapter adapter = new SalesListAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                    Intent intent = new Intent(SalesListToAddWeekPlanActivity.this, AddWeeklyPlanActivity.class);
                    // The id becomes the "salesId" extra that AddWeeklyPlanActivity sends as
                    // SalesID.
                    intent.putExtra("salesId", salesList.get(position).getId());
                    intent.putExtra("projectName", salesList.get(position).getProjectName());
                    startActivityForResult(intent, 0);
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSalesList();
            }
        });
        // The spinner is shown by hand for the first load, because setting it this way does not
        // fire the refresh listener.
        swipeRefresh.setRefreshing(true);
        loadSalesList();

    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike the other two screens, the up arrow goes through onBackPressed instead of
			// calling finish directly.
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
