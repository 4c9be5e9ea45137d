/*
 * Collects one weekly sales plan for the sales entry and project named in the intent, then posts
 * it to the server. The user first picks a month with MonthYearPicker, which fills periodeCalendar
 * and clears any earlier week choice. Next the user picks a week slot, M0 to M4, which derives
 * startDateCalendar and endDateCalendar from that month, and then enters value, unit count and
 * area. saveWeeklyPlan checks these in order, formats the dates as yyyy-MM-dd, strips commas from
 * the numbers and calls fetchData with request code 1. onFetchResult reads the reply and, when the
 * server's Value is "1", returns RESULT_OK to the caller and closes.
 */
package com.dalbeto.esalesmustika.scope.plan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.payment.PaymentUtils;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWeeklyPlanActivity extends BaseActivity {
	  
	
    EditText periodeEditText;
    EditText dateTypeEditText;
    EditText dateFromEditText;
    EditText dateUntilEditText;
    RadioGroup typeRadioGroup;
    TextView projectNameTextView;
    /**
     * The value, unit and area fields each get a rupiahWatcher in onCreate, and their text goes
     * through removeThousandSeparator before it is sent.
     */
    EditText nilaiPenjualanEditText;
    EditText jumlahUnitEditText;
    EditText m2EditText;


    
    /**
     * Set once in onCreate from the "salesId" extra and sent unchanged as SalesID. It is null if
     * the extra is absent.
     */
    String salesId;
    
    /**
     * Null until a month is chosen. Both the week dialog and saveWeeklyPlan refuse to go on while
     * it is null. When set, its day of month is always 1.
     */
    Calendar periodeCalendar = null;
    /**
     * The week dialog sets both ends together, and picking a new month resets both to null, so a
     * week range from an earlier month can't be saved against a later one.
     */
    Calendar startDateCalendar = null;
    Calendar endDateCalendar = null;
    

 

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected String getLogTag() {
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weekly_plan);

        
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add Plan");

        }

        periodeEditText = findViewById(R.id.periodeEditText);
        dateTypeEditText = findViewById(R.id.dateTypeEditText);
        dateFromEditText = findViewById(R.id.dateFromEditText);
        dateUntilEditText = findViewById(R.id.dateUntilEditText);
        typeRadioGroup = findViewById(R.id.typeRadioGroup);
        projectNameTextView = findViewById(R.id.projectNameTextView);
       
       
        // All three numeric fields get the same watcher, so all three also need the comma
        // stripping in saveWeeklyPlan.
        nilaiPenjualanEditText = findViewById(R.id.edtx_nilaiPenjualan);
        nilaiPenjualanEditText.addTextChangedListener(PaymentUtils.rupiahWatcher(nilaiPenjualanEditText));

        jumlahUnitEditText = findViewById(R.id.edtx_jumlahUnit);
        jumlahUnitEditText.addTextChangedListener(PaymentUtils.rupiahWatcher(jumlahUnitEditText));

        m2EditText = findViewById(R.id.edtx_m2);
        m2EditText.addTextChangedListener(PaymentUtils.rupiahWatcher(m2EditText));
        
        // These extras are put by SalesListToAddWeekPlanActivity. projectName is only displayed,
        // while salesId is sent with the plan.
        salesId = getIntent().getStringExtra("salesId");
        String projectName = getIntent().getStringExtra("projectName");

        projectNameTextView.setText(projectName);
      
		Button saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		
				saveWeeklyPlan();
		
			    
				
		    }
		});
		
		Button periodeButton = findViewById(R.id.periodeButton);
		periodeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		
				final MonthYearPicker picker = new MonthYearPicker(AddWeeklyPlanActivity.this);
				picker.build(new DialogInterface.OnClickListener() {
					
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	
				    	// Only year, month and day are set on a fresh instance, so the time-of-day
				    	// fields keep the current time. Day 1 is what the week dialog copies
				    	// later.
				    	periodeCalendar = java.util.Calendar.getInstance();
				    	periodeCalendar.set(picker.getSelectedYear(),picker.getSelectedMonth(), 1);
				    	
				    	String monthName = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(periodeCalendar.getTime());

				    	periodeEditText.setText(monthName);
				    	
				    	// A month change invalidates any chosen week, so both the range and its
				    	// three text fields are wiped here.
				    	startDateCalendar = null;
					    endDateCalendar = null;
				    	dateFromEditText.setText("");
				    	dateUntilEditText.setText("");
				    	dateTypeEditText.setText("");
				    }
					
				}, null);
				picker.show();


			    
				
		    }
		});
		
		Button dateTypeButton = findViewById(R.id.dateTypeButton);
		dateTypeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	
		    	// The week ranges are computed from periodeCalendar, so no dialog opens until a
		    	// month exists.
		    	if(periodeCalendar == null){
		    		Toast.makeText(getApplicationContext(), "Silakan pilih periode bulan terlebih dahulu", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	
		        AlertDialog.Builder builder = new AlertDialog.Builder(AddWeeklyPlanActivity.this);
		        builder.setTitle("Minggu ke-");
		        // The index of each label is the `which` value that selects the matching case in
		        // the switch below.
		        final String[] items =new String[]{"M0","M1" , "M2" , "M3" , "M4"};

		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            		
		            	// periodeEditText is filled in the same step that sets periodeCalendar, so
		            	// in practice this check passes whenever the guard above did.
		            	if(periodeEditText.getText().toString().trim().isEmpty()){
		            		Toast.makeText(AddWeeklyPlanActivity.this, "Please Select Periode."
		                                  , Toast.LENGTH_SHORT)
		                         .show();
		            		dialog.dismiss();
		            		return;
		            	}
		            	
		            	dateTypeEditText.setText(items[which]);
		            	dialog.dismiss();
		            	
		            	java.util.Calendar cal = java.util.Calendar.getInstance();
		            	// A separate copy of the period lets the M0 case step back one month
		            	// without moving periodeCalendar itself.
		            	cal.set(periodeCalendar.get(java.util.Calendar.YEAR),periodeCalendar.get(java.util.Calendar.MONTH), periodeCalendar.get(java.util.Calendar.DAY_OF_MONTH));
		        
		        // This is for display only and uses the device locale. The values sent in
		        // saveWeeklyPlan are re-formatted from the calendars.
		        DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		        // Fresh instances on every choice, so later changes to one range never alias an
		        // earlier one.
		        startDateCalendar = java.util.Calendar.getInstance();
		        endDateCalendar = java.util.Calendar.getInstance();
		        
		        switch(which){
		        case 0:
		        	// M0 covers the 26th through the last day of the previous month
		        	cal.add(java.util.Calendar.MONTH, -1);
		        	// The previous month's length decides M0's end. For a March period, cal
		        	// becomes February, so M0 runs from February 26 to February 28, or to the 29th
		        	// in a leap year.
		        	int monthMaxDays = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		        	startDateCalendar.set(cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH), 26);
		        	endDateCalendar.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), monthMaxDays);

		        	break;
		        case 1:
		        	// M1 to M4 cut the chosen month into days 1-7, 8-14, 15-21 and 22-25. Together
		        	// with M0, the five slots run from the previous month's 26th through this
		        	// month's 25th with no gap or overlap.
		        	startDateCalendar.set(cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH), 1);
		        	endDateCalendar.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), 7);

		        	break;
		        case 2:
		        	startDateCalendar.set(cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH), 8);
		        	endDateCalendar.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), 14);

		        	break;
		        case 3:
		        	startDateCalendar.set(cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH), 15);
		        	endDateCalendar.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), 21);

		        	break;
		        case 4:
		        	startDateCalendar.set(cal.get(java.util.Calendar.YEAR),cal.get(java.util.Calendar.MONTH), 22);
		        	endDateCalendar.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), 25);

		        	break;
		        default:
		        	startDateCalendar = null;
		    	    endDateCalendar = null;
		        	dateFromEditText.setText("");
		        	dateUntilEditText.setText("");
		        	return;
		        
		        }
		        
		        String fromDate = format.format(startDateCalendar.getTime());
		        String untilDate = format.format(endDateCalendar.getTime());
		        dateFromEditText.setText(fromDate);
		    	dateUntilEditText.setText(untilDate);
		    	
		        }
		        });
		        builder.show();
		    	
		    	
				
		    }
		});

    }

    
    /**
     * Validates in a fixed order (month, week, value, units, area), shows a toast for the first
     * missing item and stops there. Only a complete form reaches the request.
     */
    private void saveWeeklyPlan(){
    	
    	if(periodeCalendar == null){
    		Toast.makeText(this, "Tolong isi Periode", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// Both ends are always set or cleared together, so checking both covers a month picked
    	// without a week.
    	if(startDateCalendar != null && endDateCalendar != null){
    	}else{
    		Toast.makeText(this, "Tolong isi Periode Minggu", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// These checks don't trim, so text made only of spaces passes and is sent as typed.
    	if(nilaiPenjualanEditText.getText().toString().isEmpty()){
    		Toast.makeText(this, "Mohon isi nilai", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if(jumlahUnitEditText.getText().toString().isEmpty()){
    		Toast.makeText(this, "Mohon isi Jumlah Unit", Toast.LENGTH_SHORT).show();
    		return;
    	}

    	if(m2EditText.getText().toString().isEmpty()){
    		Toast.makeText(this, "Mohon isi Luas / M2", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// Locale.US keeps the digits ASCII and the pattern fixed whatever the device locale is.
    	DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    	
    	String weekStartDate = format.format(startDateCalendar.getTime());
        String weekEndDate = format.format(endDateCalendar.getTime());

    	String nilai = nilaiPenjualanEditText.getText().toString();
    	String unit = jumlahUnitEditText.getText().toString();
    	String luas = m2EditText.getText().toString();

    	
		Bundle data = new Bundle();
		// The plan is sent by the logged-in user's email for the salesId from the intent.
		data.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
		data.putString("SalesID", salesId);
		data.putString("Awal", weekStartDate);
		data.putString("Akhir", weekEndDate);
		data.putString("Nilai", removeThousandSeparator(nilai));
		data.putString("JumlahUnit", removeThousandSeparator(unit));
		data.putString("Luas", removeThousandSeparator(luas));

    	// Request code 1 is the one onFetchResult handles, and the true flag is passed straight to
    	// BaseActivity's fetchData.
    	fetchData(1, ApiClient.getInstance().salesPlan(data), true);

    	
    }
	
    /**
     * Removes every comma and keeps all other characters, periods included. For example,
     * "1,250,000" becomes "1250000", and text without a comma comes back unchanged.
     */
    String removeThousandSeparator(String amount){
		String amountReplaced = "";
		if(amount.contains(",")){
   		 amountReplaced = amount.replaceAll(",", "");
	    	}else{
	    		amountReplaced = amount ;
	    	}
		
		return amountReplaced;
	}
    
    /**
     * Fixes the source pattern to yyyy-MM-dd'T'HH:mm:ss and leaves parsing and error handling to
     * convertDate.
     */
    @Override
    public String formatDate(String strDate, String targetFormat){
		String formatDate = "yyyy-MM-dd'T'HH:mm:ss";

		return convertDate(strDate, formatDate , targetFormat);

    }
    
    @Override
    public String convertDate(String strDate, String fromFormat, String toFormat){
		SimpleDateFormat toDateFormat;
		String resultDate = "";
		try{

		SimpleDateFormat sdf = new SimpleDateFormat(fromFormat, Locale.getDefault());
		Date tmpDate = sdf.parse(strDate);
		long dateLong = tmpDate.getTime();
		toDateFormat =  new SimpleDateFormat(toFormat, Locale.getDefault());
		resultDate = toDateFormat.format(dateLong);
		}catch(Exception | Error er){
			Log.e("AddWeeklyPlanActivity",Log.getStackTraceString(er));
			resultDate = "";
		}
		return resultDate;
	}
	
    @Override
    protected void onFetchResult(int requestCode, ApiResult result,
			String errorMessage) {
    	super.onFetchResult(requestCode, result, errorMessage);

    	switch (requestCode) {
    	case 1:

    		try{
    			// The reply counts as a transport success only when both the code and the message
    			// match. Anything else is shown as a connection error with errorMessage.
    			if (result.getCode() == 0 && result.getMessage().equals("200 OK")) {
    				Object object = parseJson(result.getData());
    				if (object != null) {
    					// A null parse result or a JSON array ends here with no toast, so the
    					// screen stays open with no feedback.
    					if (object instanceof JSONObject) {
    						JSONObject json = (JSONObject) object;
    						String respon;
    						// Value "1" means the plan was saved. RESULT_OK is what lets
    						// SalesListToAddWeekPlanActivity close itself as well.
    						if(json.getString("Value").equals("1")){
    							setResult(Activity.RESULT_OK);
    							finish();
    						}else{
        						// Any other Value is shown to the user as is, and both Value and
        						// Message are logged.
        						respon = json.getString("Value");
        						Toast.makeText(this, "" + respon, Toast.LENGTH_SHORT).show();
        						Log.e("AddWeeklyPlanActivity","Respon: " + json.getString("Value"));
        						Log.e("AddWeeklyPlanActivity","Respon: " + json.getString("Message"));
    						}
    					}
    				}
    			}else{
    				Toast.makeText(this, "ERROR Connection ["+errorMessage+"]", Toast.LENGTH_SHORT).show();
    				Log.e("AddWeeklyPlanActivity","Respons: " + result + " Error [" +errorMessage+"]");
    			}

    		}catch(JSONException je){
    			Log.e("AddWeeklyPlanActivity",je.toString());

    		}catch(Exception e){
    			Log.e("AddWeeklyPlanActivity",e.toString());

    		}
			break;
		default:
			break;
    	}

    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow enabled in onCreate closes the screen with no result set.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
