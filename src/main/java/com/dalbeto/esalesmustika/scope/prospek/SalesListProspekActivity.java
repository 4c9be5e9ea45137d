/*
 * Shows the current user's sales prospects in a list loaded from the server by the user's email,
 * with an in-place text search and a date-range filter screen. Server data arrives in
 * onFetchResult, which refills the shared prospects list that the main adapter reads. The search
 * watcher copies matches into a second list that backs a second adapter, and swaps adapters on the
 * ListView. Row actions from either adapter, the add button, the filter button and item taps each
 * open another screen under its own request code. onActivityResult then reloads or re-filters
 * depending on which code comes back, and every step logs and swallows its exceptions.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.project.ProjectListActivity;
import com.dalbeto.esalesmustika.scope.prospek.adapter.ResultListener;
import com.dalbeto.esalesmustika.scope.prospek.adapter.SalesProspectAdapter;
import com.dalbeto.esalesmustika.scope.prospek.followup.ProspectListFollowUpActivity;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesListProspekActivity extends BaseActivity implements AdapterView.OnItemClickListener{


    private ImageButton filterButton, searchButton;
    private EditText searchEditText;
    private FloatingActionButton addButton;

    /**
     * Holds the full list from the server. It is final because the main adapter is built on this
     * same instance, so refreshes clear and refill it in place rather than replacing it.
     */
    private final ArrayList<JsonRecord> prospects = new ArrayList<>();
    /**
     * Holds only the search matches and is shared with filteredAdapter. Clearing or adding here
     * changes what that adapter shows.
     */
    private ArrayList<JsonRecord> filteredProspects = new ArrayList<JsonRecord>();
    private ListView listView;
    /**
     * adapter shows the full prospects list and filteredAdapter shows filteredProspects. The
     * ListView is switched between them instead of one adapter being refilled.
     */
    private SalesProspectAdapter adapter,filteredAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {

        // Both Exception and Error are caught and only logged, so a failure partway through leaves
        // the screen partly set up but open.
        try {

            setContentView(getLayoutId());
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Prospek");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            this.listView = this.findViewById(R.id._1_lsvw_11);

            // The blank footer is added before the adapter is set, which older Android versions
            // require for footer views.
            this.addBlankFooter();

            filterButton=findViewById(R.id.buttonFilter);
            searchEditText = findViewById(R.id.search_edittext);

            searchButton = findViewById(R.id.buttonSearch);
            addButton = findViewById(R.id._0_fabttn_01);

            addButton.setVisibility(View.VISIBLE);

            searchButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);

            // Opens prospect registration with request code 1. onActivityResult reloads the list
            // for that code whatever the result code is.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SalesListProspekActivity.this, com.dalbeto.esalesmustika.scope.prospek.RegisterProspectActivity.class);
                    startActivityForResult(intent, 1);

                }
            });

            // Opens the filter screen with request code 2. On RESULT_OK its returned Dari and
            // Sampai extras are passed to applyFilter.
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SalesListProspekActivity.this, SalesProspectListFilterActivity.class);
                    startActivityForResult(intent, 2);

                }
            });

            // Toggles the search field between shown and hidden and clears its text either way.
            // The clearing fires onTextChanged with empty text, which puts the full adapter back.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(searchEditText.getVisibility()==LinearLayout.GONE)
                    {

                        searchEditText.setVisibility(LinearLayout.VISIBLE);

                        searchEditText.setShowSoftInputOnFocus(true);
                        searchEditText.requestFocus();

                    }

                    else
                    {

                        searchEditText.setVisibility(LinearLayout.GONE);


                    }
                    searchEditText.setText("");

                }

            });

            adapter = new SalesProspectAdapter(this,prospects);

            filteredAdapter = new SalesProspectAdapter(this, filteredProspects);
            // Maps a row action code from the adapter to a target screen, forwarding the row's
            // DATA extra as Prospect. Action 1 opens the project list under request 13, action 2
            // opens assignment under 12, and action 3 opens follow-ups under 11.
            adapter.setListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, Intent data) {
                 Intent intent = null;
                    int request = 0;
                    switch (requestCode) {

                        case  1:
                            intent = new Intent(SalesListProspekActivity.this, ProjectListActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 13;
                            break;
                        case 2:
                            intent = new  Intent(getApplicationContext(), AssignProspectActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 12;
                            break;
                        case 3:
                            intent = new Intent(getApplicationContext(), ProspectListFollowUpActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 11;
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "No action!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Only a recognised action sets both the intent and a non-zero request code.
                    // Any other code shows the toast and starts nothing.
                    if (intent != null && request != 0)
                        startActivityForResult(intent, request);

                }
            });


            // Same mapping as the main adapter's listener, so row actions behave alike when the
            // search results are showing.
            filteredAdapter.setListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, Intent data) {
                    Intent intent = null;
                    int request = 0;
                    switch (requestCode) {

                        case 1:
                            intent = new Intent(SalesListProspekActivity.this, ProjectListActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 13;
                            break;
                        case 2:
                            intent = new Intent(getApplicationContext(), AssignProspectActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 12;
                            break;
                        case 3:
                            intent = new Intent(getApplicationContext(), ProspectListFollowUpActivity.class);
                            intent.putExtra("Prospect", data.getStringExtra("DATA"));
                            request = 11;
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "No action!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    if (intent != null && request != 0)
                        startActivityForResult(intent, request);

                }
            });
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(this);


            // Runs on every keystroke. It rebuilds filteredProspects from the full list and
            // decides which adapter the ListView shows.
            searchEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cleared first so matches from the previous text never carry over.
                    filteredProspects.clear();
                    if (s.length() > 0) {

                        JsonRecord prospect ;

                        int size = prospects.size();
                        for (int i = 0; i < size; i++) {

                            prospect = prospects.get(i);

                            // Case-insensitive substring match on ProspectID or Nama. For example,
                            // typing "ab" keeps a record whose Nama is "Abadi", because "abadi"
                            // contains "ab".
                            if (prospect.getString("ProspectID").toLowerCase().contains(s.toString().toLowerCase())||
                                    prospect.getString("Nama").toLowerCase().contains(s.toString().toLowerCase())

                                    ) {

                                filteredProspects.add(prospect);
                            }
                        }

                        // With no match the list is hidden rather than shown empty. Any match
                        // makes it visible again and switches to the filtered adapter.
                        if (filteredProspects == null || filteredProspects.isEmpty()) {
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(filteredAdapter);
                        }
                    }
                    else
                    {
                        // Empty text restores the full adapter and visibility, undoing a hidden
                        // empty result.
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);

                    }
                }
            });

            // The first load is requested only after both adapters and the watcher are wired, so
            // the response has an adapter to notify.
            loadProspects();

        }
        catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected String getLogTag() {
        return "SalesListProspekActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_list_view_sta;
    }

    /**
     * Requests the prospects for the logged-in user's email. Task id 1 is the id onFetchResult
     * checks before it accepts the response. The method always returns 1, whether or not the
     * request was started, because exceptions here are only logged.
     */
    public int loadProspects()
    {

       try{
       //mulai query data
            Bundle params=new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
            this.fetchData(1, ApiClient.getInstance().getListProspectSA(params), true);
        }
       catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }

        return 1;
    }


    /**
     * Clearing the search text first fires the watcher with empty text, so the full-list adapter
     * is showing when the filtered data arrives.
     */
    void applyFilter(Intent data){
        searchEditText.setText("");
        try{
            Bundle params = new Bundle();
            params.putString("Email",UserSession.getInstance().getCurrentUser().getEmail());
            // Dari and Sampai are copied unchanged from the filter screen's result extras into the
            // server request.
            params.putString("Dari", data.getStringExtra("Dari"));
            params.putString("Sampai", data.getStringExtra("Sampai"));
            this.fetchData(1, ApiClient.getInstance().getFilterProspectSA(params), true);
        }
        catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ex) {
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches one screen started here: 1 is registration, 2 is the filter, 9
        // is item detail, 11 is follow-up, 12 is assignment and 13 is the project list. Codes 1
        // and 2 are also used by the adapter listeners as action codes, but those never reach this
        // method.
        switch (requestCode) {
            case 1://register prospect
                try{
                    try
                    {
                        // Hides the keyboard left from the registration screen. If nothing has
                        // focus, the resulting exception is caught here so the reload below still
                        // runs.
                        try {
                            View view = this.getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        catch (Exception nex) {
                            nex.printStackTrace();
                        }
                        this.loadProspects();
                    }
                    catch (Exception ex) {	Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;

            case 12://assign prospek
                try{
                    try
                    {
                        // Reloads only when the assignment screen reports RESULT_OK. A cancelled
                        // return leaves the current list as it is.
                        if (resultCode == RESULT_OK){
                            this.loadProspects();
                        }
                    }
                    catch (Exception ex) {	Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;

            case 11:
                try{
                    try
                    {
                        if (resultCode == RESULT_OK){
                            this.loadProspects();

                        }
                    }
                    catch (Exception ex) {	Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;
            // Only a confirmed filter triggers a server request, and data is read only in that
            // case.
            case 2:
                try{
                    try {
                        if (resultCode == RESULT_OK) {
                            this.applyFilter(data);
                        }
                    }
                    catch (Exception ex) { Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;
            case 13://project list
                try{
                    try
                    {
                        if (resultCode == RESULT_OK){
                            this.loadProspects();
                        }
                    }
                    catch (Exception ex) {	Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;
            // Returning from the detail screen opened by onItemClick reloads on RESULT_OK.
            case 9:
                try{
                    try
                    {
                        if (resultCode == RESULT_OK){
                            this.loadProspects();
                        }
                    }
                    catch (Exception ex) {	Log.e(getLogTag(), Log.getStackTraceString(ex)); }
                }catch (Exception ex) {
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee) {
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
                break;
        }
    }

    @Override
    protected void onFetchResult(int requestId, ApiResult result, String status) {
        try {
            // Accepts a response only for task id 1 with code 0 and a request status of exactly
            // "200 OK". Any other combination shows the code name, returns RESULT_OK to the caller
            // and closes this screen.
            if (requestId == 1 && (result.getCode()==0) && (status.equals("200 OK"))){
                Object data = this.parseJson(result.getData());
                if(data != null) {
                    if (data instanceof JSONObject){
                        // A JSON object whose Value is "0" is treated as an empty result. The list
                        // is cleared and the full adapter is reattached, so no filtered rows stay
                        // on screen.
                        if (((JSONObject) data).getString("Value").equals("0")) {

                            this.prospects.clear();
                            this.listView.setAdapter(this.adapter);
                            this.adapter.notifyDataSetChanged();

                        }

                    }
                    else if (data instanceof JSONArray){

                        // A JSON array replaces the full list's contents. Only the main adapter is
                        // notified, so a filtered view keeps its old matches until the search text
                        // changes.
                        this.fillProspects((JSONArray) data);
                        this.adapter.notifyDataSetChanged();
                    }

                }
            }else {
                Toast.makeText(this, "[" + result.getCodeName() + "]"+ " !", Toast.LENGTH_SHORT).show();
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
        catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ee){
            Log.e(getLogTag(), Log.getStackTraceString(ee));
        }
    }

    /**
     * Inflates a blank layout and appends it as a non-data row after the list items.
     */
    private void addBlankFooter(){
        LinearLayout footerview =(LinearLayout) getLayoutInflater().inflate(R.layout.footer_list_blank, null,false);
        this.listView.addFooterView(footerview);
    }

    /**
     * Rebuilds prospects from the array in place. Each element is wrapped in its own try, so a
     * malformed entry is logged and skipped while the rest still load. For example, an array of 5
     * objects with one bad entry leaves 4 records.
     */
    private void fillProspects(JSONArray array) {

        try{
            // The list is cleared before parsing, so an array that fails as a whole leaves the
            // list empty rather than stale.
            this.prospects.clear();
            int count = array.length();

            for (int index = 0; index < count; index++) {

                try{
                    JsonRecord item= new JsonRecord(array.getJSONObject(index));
                    this.prospects.add(item);
                }
                catch (Exception ex){
                    Log.e(getLogTag(), Log.getStackTraceString(ex));
                }
                catch (Error ee){
                    Log.e(getLogTag(), Log.getStackTraceString(ee));
                }
            }  // for akhir
        }
        catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ee){
            Log.e(getLogTag(), Log.getStackTraceString(ee));
        }
    }

    /**
     * The item comes from parent, so the tap resolves against whichever adapter is showing. The
     * blank footer row yields no record, and the exception this raises is caught below so nothing
     * opens.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // take the item from the adapter currently shown (full or filtered list)
            JsonRecord data = (JsonRecord) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, ProspekDetilActivity.class);
            // The whole record's JSON travels as a string extra. The detail screen gets the same
            // data the row showed, without another fetch.
            intent.putExtra("DATA", data.getJson().toString());
            this.startActivityForResult(intent, 9);
        }
        catch (Exception ex){
            Log.e(getLogTag(), Log.getStackTraceString(ex));
        }
        catch (Error ee){
            Log.e(getLogTag(), Log.getStackTraceString(ee));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button hides the keyboard when a view has focus, then closes the screen. The
        // super call still runs for every item.
        if (id == android.R.id.home) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
