/*
 * Lists the projects for the signed-in user's email in a grid and opens a project menu for a
 * tapped one. init builds the adapter over the shared projects list and calls loadProjects, which
 * sends request 1 through fetchData. onFetchResult takes the response, and a JSON array is handed
 * to a BackgroundTask that posts each element back, where it is added to the list and the grid is
 * refreshed. When the menu screen returns RESULT_OK, this screen finishes with the same result.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.task.BackgroundTask;
import com.dalbeto.esalesmustika.scope.adapter.ProjectAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private ProjectAdapter projectAdapter;
    /**
     * Final and shared with the adapter; it is changed in place, so the adapter sees each change
     * once notified.
     */
    private final ArrayList<JsonRecord> projects = new ArrayList<>();
    @Override
    protected void onFetchResult(int requestId, ApiResult result, String message) {
        try{
            switch(requestId){
                case 1:
                    // Only a response whose message is "200 OK" is used; any other is dropped
                    // without notice.
                    if(result.getMessage().equals("200 OK")){
                        Object parsed = parseJson(result.getData());
                        // Only a JSON array is loaded; a null or an object result is ignored.
                        if(parsed != null && !(parsed instanceof JSONObject) && parsed instanceof JSONArray) {
                            loadProjectAsync((JSONArray) parsed);
                        }
                    }
            }

        }catch (Exception | Error e){
            // Any failure while reading the response is logged only; the grid stays as it was.
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    private void loadProjectAsync(final JSONArray array){
        (new BackgroundTask(ProjectListActivity.this,false)
        {
            @Override
            protected Object doInBackground(Object params) {
                // An element that fails to convert is logged and skipped, and the loop goes on
                // with the rest.
                for(int i=0;i<array.length();i++){
                    try{
                        postProgress(new JsonRecord(array.getJSONObject(i)));
                    }catch(Exception|Error er){
                        Log.e(getLogTag(),Log.getStackTraceString(er));
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Object result) {
                // Each record is inserted at the front, so the order flips: for the array [A, B,
                // C] the grid shows C, B, A.
                projects.add(0, (JsonRecord) result);
                refreshAdapter();
            }
        }).start();
    }
    @Override
    protected void init(final Bundle savedInstanceState) {
        setContentView(getLayoutId());
        getSupportActionBar().setTitle("Project");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try{
            // Cleared before the adapter is built over it, so the grid starts empty.
            projects.clear();

            gridView = findViewById(R.id._1_grvw_01);
            projectAdapter = new ProjectAdapter(getApplicationContext(), projects);
            gridView.setAdapter(projectAdapter);
            gridView.setOnItemClickListener(this);
            loadProjects();
        }
        catch(Exception | Error e)
        {
            // A setup failure shows its message in a toast and is logged.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            Log.e(getLogTag(),Log.getStackTraceString(e));
        }

    }

    @Override
    protected String getLogTag() {
        return "ProjectList Act";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_grid_view_include;
    }

    public int loadProjects(){
        try {
            Bundle param = new Bundle();
            // Needs a current user in the session; without one, this line throws and the catch
            // returns 1.
            param.putString("Email",UserSession.getInstance().getCurrentUser().getEmail());

            // Request id 1 is the case that onFetchResult handles.
            fetchData(1, ApiClient.getInstance().getListProject(param));
        }catch(Exception | Error e){
            Log.e("ProjectListFrg", Log.getStackTraceString(e));
            // Returns 1 when the request could not be sent and 0 when it was sent; the outcome of
            // the fetch itself arrives later in onFetchResult.
            return 1;
        }
        return 0;
    }
    void refreshAdapter() {
        projectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 matches the startActivityForResult call in onItemClick.
            case 3:
                if (resultCode == RESULT_OK) {
                    // Passes the OK result on to whatever opened this screen, then closes it.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            JsonRecord projectModel = projectAdapter.getItem(position);
            Intent i=new Intent(getApplicationContext(), ProjectMenuActivity.class);
            // The full project JSON, name and photo link go to the menu; the Prospect extra is
            // forwarded unchanged from this screen's own intent.
            i.putExtra("DATA_PROJECT",projectModel.getJson().toString());
            i.putExtra("TITLE",projectModel.getString("NamaProject"));
            i.putExtra("PHOTO_URL",projectModel.getString("LinkFoto"));
            i.putExtra("Prospect",getIntent().getStringExtra("Prospect"));
            startActivityForResult(i,3);
        }catch(Exception|Error e){
            Log.e(getLogTag(),Log.getStackTraceString(e));
        }
    }

}
