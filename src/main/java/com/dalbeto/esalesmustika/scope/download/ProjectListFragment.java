/*
 * Shows the projects tied to the signed-in user's email in a grid and opens a project's brochure
 * list on tap. initContent resets projects, wires the grid and starts request 1 through startTask;
 * onTaskResult handles that request's result. Only a "200 OK" message whose data parses to a JSON
 * array goes on. Each array element is wrapped as a JsonRecord in a background task and added to
 * projects in onProgressUpdate, which refreshes the grid.
 */
package com.dalbeto.esalesmustika.scope.download;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.engine.lifecycle.BaseFragment;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.task.BackgroundTask;
import com.dalbeto.esalesmustika.scope.adapter.ProjectAdapter;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private ProjectAdapter adapter;
    private final ArrayList<JsonRecord> projects = new ArrayList<JsonRecord>();

    @Override
    protected void onMessage(int requestId, Object messageData) {

    }

    @Override
    protected void onTaskResult(int requestId, ApiResult result, String name) {
        try {
            // Request id 1 is the one loadProjects starts; other ids and any other message are
            // ignored without feedback.
            if(requestId==1 && result.getMessage().equals("200 OK")) {
                Object payload = parseJson(result.getData());

                // Only a JSONArray payload is used; an object or null payload ends here.
                if (payload != null && !(payload instanceof JSONObject) && payload instanceof JSONArray) {
                    final JSONArray data = (JSONArray)payload;

                    new BackgroundTask(getActivity(), false) {
                        @Override
                        protected Object doInBackground(Object param) {

                            for (int idx=0; idx<data.length(); idx++) {
                                try {
                                    // An element that is not a JSON object is logged and skipped,
                                    // and the loop goes on with the rest.
                                    postProgress(new JsonRecord(data.getJSONObject(idx)));
                                }
                                catch (Exception |Error ex) {
                                    Log.e(ProjectListFragment.this.getTag(), Log.getStackTraceString(ex));
                                }
                            }

                            return true;
                        }

                        @Override
                        protected void onProgressUpdate(Object data) {
                            // Records are inserted at the front, so if they arrive in array order
                            // the grid shows them reversed, e.g. [A, B, C] is displayed as C, B,
                            // A.
                            projects.add(0, (JsonRecord) data);
                            refreshList();
                        }
                    }.start();

                }
            }
        }
        catch (Exception |Error ex) {
            Log.e(getTag(), Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns 0 once the request is handed to startTask, or 1 if any step throws, such as reading
     * the current user's email. The list itself comes later in onTaskResult, and initContent
     * ignores this value.
     */
    public int loadProjects() {
        int statusId = 0;

        try {
            Bundle params = new Bundle();
            params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());

            startTask(1, ApiClient.getInstance().getListProject(params));
        }
        catch (Exception |Error ex) {
            statusId = 1;
            Log.e("ProjectListFrg", Log.getStackTraceString(ex));
        }

        return statusId;
    }

    void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_grid_view_include;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        try {
            // Cleared before loading so that a repeated initContent does not add the projects
            // twice.
            projects.clear();

            gridView = getView().findViewById(R.id._1_grvw_01);

            adapter = new ProjectAdapter(getActivity(), projects);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

            loadProjects();
        }
        catch (Exception |Error ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(getTag(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "ProjectListFrg";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JsonRecord record        = adapter.getItem(position);

            Intent intent = new Intent(getActivity(), ActivityDownloadBrosurList.class);
            // These extras feed ActivityDownloadBrosurList, which reads "DATA_PROJECT" and
            // "PHOTO_URL".
            intent.putExtra("DATA_PROJECT",record.getJson().toString());
            intent.putExtra("TITLE", record.getString("NamaProject"));
            intent.putExtra("PHOTO_URL", record.getString("LinkFoto"));
            startActivity(intent);
        }
        catch (Exception |Error ex) {
            Log.e(getTag(), Log.getStackTraceString(ex));
        }
    }

}
