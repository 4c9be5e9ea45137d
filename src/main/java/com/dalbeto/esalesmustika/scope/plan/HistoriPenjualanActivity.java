/*
 * Shows a table of sales contracts and their totals for the logged-in user between the dates
 * passed as the "Dari" and "Sampai" extras. onCreate reads the extras and creates the shared
 * number format. findViews binds the views and builds a non-cancellable progress dialog, and
 * loadSalesHistory then makes one asynchronous Retrofit call. When the reply carries no message,
 * populateTable appends one row per contract and the three total views are filled in. Any
 * exception while handling the reply closes the screen, while a network failure only shows a
 * toast.
 */
package com.dalbeto.esalesmustika.scope.plan;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.api2.ApiClient;
import com.dalbeto.esalesmustika.app.model.SalesHistoryResponse;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoriPenjualanActivity extends AppCompatActivity {

	private Bundle extras;
	/**
	 * Read from the extras in onCreate and passed to the service unchanged. They are also shown as
	 * the period label.
	 */
	private String dateFrom;
	private String dateUntil;

	private TextView periodeTextView;
	private TextView totalUnitTextView;
	private TextView totalLuasanTextView;
	private TextView totalPenjualanTextView;
	private TableLayout historiTable;

	private ProgressDialog progressDialog;

	/**
	 * Created in onCreate before loadSalesHistory runs. Grouping and decimal symbols follow the
	 * device locale: with English symbols, 1234.5 shows as 1,234.5.
	 */
	private NumberFormat numberFormat;

	/**
	 * Builds each row as three column groups split by white dividers: contract number over date,
	 * unit number over customer, then the right-aligned value. Rows are appended, not replaced.
	 */
	private void populateTable(List<SalesHistoryResponse.Contract> historyContracts) {
        // Contract dates arrive as yyyy-MM-dd'T'HH:mm:ss and are shown as dd-MM-yyyy, so the time
        // part is dropped.
        DateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat targetDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        int position = 1;

        for (SalesHistoryResponse.Contract historyContract : historyContracts) {
            TableRow tableRow = new TableRow(this);
            // position starts at 1, so the first row is white and every second row is gray.
            if (position % 2 == 0) {
                tableRow.setBackgroundColor(getResources().getColor(R.color.colorGray));
            } else {
                tableRow.setBackgroundColor(Color.WHITE);
            }
            tableRow.setGravity(Gravity.CENTER_VERTICAL);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams cellParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            TableRow.LayoutParams cont = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams contParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //Create the Divider
            View divider1 = new View(this);
            divider1.setBackgroundColor(Color.WHITE);
            divider1.setLayoutParams(cellParam);

            View divider2 = new View(this);
            divider2.setBackgroundColor(Color.WHITE);
            divider2.setLayoutParams(cellParam);

            //CONVERT TO EXACT SIZE
            float paddingTB = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

            //Create the Cells
            TextView col1 = new TextView(this);
            col1.setPadding((int) paddingTB, (int) paddingTB, (int) paddingTB, (int) paddingTB);
            col1.setTextSize(14);
            col1.setGravity(Gravity.LEFT);
            col1.setText(historyContract.getContractNo());

            TextView col12 = new TextView(this);
            col12.setPadding((int) paddingTB, 0, (int) paddingTB, (int) paddingTB);
            col12.setTextSize(12);
            col12.setGravity(Gravity.LEFT);
            Date date = null;
            try {
                date = originalDateFormat.parse(historyContract.getContractDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            col12.setText(targetDateFormat.format(date));

            LinearLayout contCol1 = new LinearLayout(this);
            contCol1.setOrientation(LinearLayout.VERTICAL);
            contCol1.addView(col1, contParam);
            contCol1.addView(col12, contParam);

            tableRow.addView(contCol1, cont);


            tableRow.addView(divider1);

            TextView col21 = new TextView(this);
            col21.setPadding((int) paddingTB, (int) paddingTB, (int) paddingTB, (int) paddingTB);
            col21.setTextSize(14);
            col21.setGravity(Gravity.LEFT);
            col21.setText(historyContract.getUnitNo());

            TextView col22 = new TextView(this);
            col22.setPadding((int) paddingTB, 0, (int) paddingTB, (int) paddingTB);
            col22.setTextSize(14);
            col22.setGravity(Gravity.LEFT);
            col22.setText(historyContract.getCustomerName());

            LinearLayout contCol2 = new LinearLayout(this);
            contCol2.setOrientation(LinearLayout.VERTICAL);
            contCol2.addView(col21, contParam);
            contCol2.addView(col22, contParam);
            tableRow.addView(contCol2, cont);

            tableRow.addView(divider2);

            //Create the Cells
            TextView col3 = new TextView(this);
            col3.setPadding((int) paddingTB, (int) paddingTB, (int) paddingTB, (int) paddingTB);
            col3.setTextSize(14);
            col3.setGravity(Gravity.RIGHT);
            // Contract value comes as a string and is parsed as a double, which keeps every rupiah
            // of a contract value.
            col3.setText("Rp. " + numberFormat.format(Double.parseDouble(historyContract.getContractValue())));

            LinearLayout contCol3 = new LinearLayout(this);
            contCol3.setOrientation(LinearLayout.VERTICAL);
            contCol3.addView(col3, contParam);

            tableRow.addView(contCol3, cont);


            // Every row gets WRAP_CONTENT parameters, so the table sizes each row to its tallest
            // cell.
            historiTable.addView(tableRow, layoutParams);
            position++;
        }

    }

	private void findViews() {
        periodeTextView = findViewById(R.id.txvw_periode);
        totalUnitTextView = findViewById(R.id.txvw_totalUnit);
        totalLuasanTextView = findViewById(R.id.txvw_totalLuasan);
        totalPenjualanTextView = findViewById(R.id.txvw_totalPenjualan);
        historiTable = findViewById(R.id.tbllyt_historiPenjualan);

        // Not cancellable, so the user can't leave it up over the screen. Each branch of the
        // callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

	private void loadSalesHistory() {
        // The logged-in user's email is sent as the username parameter, with ApiClient.signature
        // and the two dates from the extras.
        String username = UserSession.getInstance().getCurrentUser().getEmail();

        progressDialog.show();
        Call<SalesHistoryResponse> call = ApiClient.getService().getHistoryPenjualan(ApiClient.signature, username, dateFrom, dateUntil);
        call.enqueue(new Callback<SalesHistoryResponse>() {
            @Override
            public void onResponse(Call<SalesHistoryResponse> call, Response<SalesHistoryResponse> response) {
                try {
                    periodeTextView.setText(dateFrom + " - " + dateUntil);
                    // A null message marks a normal reply. A non-null message with an empty value
                    // is shown as a toast, and any other combination shows nothing but still
                    // dismisses the dialog.
                    if (response.body().getMessage() == null) {
                        populateTable(response.body().getHistory());

                        totalUnitTextView.setText(response.body().getTotal().getUnit() + " Unit");
                        // Area arrives as a string and is parsed as a float before it goes through
                        // numberFormat. A non-numeric string throws and lands in the catch below.
                        totalLuasanTextView.setText(numberFormat.format(Float.parseFloat(response.body().getTotal().getArea())) + " m2");

                        // This pattern keeps no decimals and rounds half-even, so 1500000.6 shows
                        // as "Rp. 1,500,001" with English symbols.
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        totalPenjualanTextView.setText("Rp. " + formatter.format(Double.parseDouble(response.body().getTotal().getSales())));

                    } else if (response.body().getValue().isEmpty()) {
                        Toast.makeText(HistoriPenjualanActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    progressDialog.dismiss();
                } catch (Exception e) {
                	Log.e("HistoryPenjualan", e.toString());
                    progressDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<SalesHistoryResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(HistoriPenjualanActivity.this, "Connection Timeout!", Toast.LENGTH_SHORT).show();
            }
        });
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histori_penjualan);
		extras = getIntent().getExtras();

		numberFormat = new DecimalFormat("#,###.##");
		
		// If the activity was started without extras, the NullPointerException is caught and both
		// dates stay null, which are then sent and displayed as they are.
		try{
		dateFrom = extras.getString("Dari");
		dateUntil = extras.getString("Sampai");
		}catch(Exception e){
			Log.e("HistoryPenjualan", e.toString());
		}
		
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // findViews has to run first because loadSalesHistory shows the progress dialog that
        // findViews creates.
        findViews();
        loadSalesHistory();
	
		
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
}
