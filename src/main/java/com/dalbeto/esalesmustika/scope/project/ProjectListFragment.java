/*
 * Shows the signed-in user's projects in a grid and opens a per-project menu when one is tapped.
 * initContent empties the shared list, wires the adapter and click listener, then calls
 * loadProjects, which starts task 1 with the user's email. onTaskResult parses the reply, and when
 * it is a JSON array a BackgroundTask converts each element to a JsonRecord, publishes it, and on
 * each progress callback prepends it to the list and refreshes the adapter. onItemClick packs the
 * chosen record into a Bundle for ProjectMenuFragment.
 */
package com.dalbeto.esalesmustika.scope.project;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.HomeActivity;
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

public class ProjectListFragment extends BaseFragment implements GridView.OnItemClickListener{
	private GridView gridView;
	/**
	 * The adapter is built on this same list instance, so the list is only cleared or added to and
	 * never reassigned, which keeps adapter and data in step.
	 */
	private final ArrayList<JsonRecord> projects = new ArrayList<JsonRecord>();
	private ProjectAdapter adapter;

	@Override
	protected void onTaskResult(int taskCode, ApiResult result, String message) {
		try {
			// Only task code 1, started by loadProjects, is handled, and only when the result
			// message equals "200 OK" exactly; any other outcome leaves the grid empty with no
			// notice.
			if ((taskCode == 1)
					&& (result.getMessage().equals("200 OK"))) {
				Object data = parseJson(result.getData());
				if (data != null) {
					if (data instanceof JSONObject) {
					} else if (data instanceof JSONArray) {
						final JSONArray array = (JSONArray) data;
						// Element conversion runs in doInBackground, and each record reaches
						// onProgressUpdate through postProgress, so the list and adapter are
						// changed only in that callback.
						new BackgroundTask(getActivity(), false) {
							@Override
							protected Object doInBackground(Object param) {
								for (int i = 0; i < array.length(); i++) {
									try {
										// A malformed element is logged and skipped while the loop
										// continues, so an array of 5 with one bad element yields
										// 4 rows.
										postProgress(new JsonRecord(array.getJSONObject(i)));
									} catch (Exception | Error ex) {
										Log.e(ProjectListFragment.this.getLogTag(),
												Log.getStackTraceString(ex));
									}
								}
								return true;
							}

							// called for every published record; newest goes first
							@Override
							protected void onProgressUpdate(Object result) {
								// Prepending reverses server order: elements A, B, C are shown as
								// C, B, A.
								projects.add(0, (JsonRecord) result);
								refreshAdapter();
							}
						}.start();
					}
				}
			}
		} catch (Exception | Error ex) {
			Log.e(getLogTag(), Log.getStackTraceString(ex));
		}

	}

	@Override
	protected void onMessage(int messageCode, Object message) {

	}

	/**
	 * Returns 0 once the task is started, or 1 if building the request throws, for example when
	 * getCurrentUser() returns null.
	 */
	public int loadProjects() {
		try {
			Bundle params = new Bundle();
			params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
			startTask(1,
					ApiClient.getInstance().getListProject(params));
			return 0;
		} catch (Exception | Error e) {
			Log.e("ProjectListFrg", Log.getStackTraceString(e));
		}
		return 1;
	}
	
	void refreshAdapter(){
		// Needs adapter, which is created in initContent before any load is started.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.lp_grid_view_include;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		((HomeActivity)getActivity()).getSupportActionBar().setTitle("Project");
		try {
			// Clearing first stops records from an earlier view creation from appearing twice when
			// the view is rebuilt and the load runs again.
			projects.clear();
			gridView = getView().findViewById(R.id._1_grvw_01);
			adapter = new ProjectAdapter(getActivity(), projects);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			// Runs last so the adapter and grid exist before any result can arrive.
			loadProjects();
		} catch (Exception | Error e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e(getLogTag(), Log.getStackTraceString(e));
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Because of the prepend, position 0 is the last element of the server array.
			JsonRecord project = adapter.getItem(position);
			Bundle data = new Bundle();
            // These three keys are the ones ProjectMenuFragment reads from its arguments.
            data.putString("DATA_PROJECT", project.getJson().toString());
            data.putString("TITLE", project.getString("NamaProject"));
            data.putString("PHOTO_URL", project.getString("LinkFoto"));
			ProjectMenuFragment menuFragment = new ProjectMenuFragment();
			homeActivity.showFragment(menuFragment, data);
		} catch (Exception | Error e) {
			Log.e(getLogTag(), Log.getStackTraceString(e));
		}

	}
}
