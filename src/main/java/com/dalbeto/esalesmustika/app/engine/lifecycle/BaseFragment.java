/*
 * Base for fragments hosted by HomeActivity; it spreads setup over the lifecycle callbacks and
 * runs server requests off the calling thread. onCreate keeps the host cast to HomeActivity.
 * onCreateView registers with LifecycleListenerRegistry, inflates the layout, copies the host
 * intent's ARG_1 to ARG_5 extras and stores the saved state, which onStart then passes to
 * initContent. startTask sends a request through SocketRequest inside a BackgroundTask, shows
 * progress text and hands the resulting ApiResult to onTaskResult.
 */
package com.dalbeto.esalesmustika.app.engine.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.app.SocketRequest;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.task.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This base fragment registers for broadcasts when its view is created and unregisters in
 * onDestroyView(). It becomes the active receiver in onResume() and stops being it in onPause().
 */
public abstract class BaseFragment extends Fragment {

    private boolean resumed;
    /**
     * This flag is static, so turning it off affects every fragment built on this class;
     * onCreateAnimation reads it each time it runs.
     */
    public static boolean animationsEnabled = true;
    /**
     * Written in onCreateView and read in onStart; it holds the state from the most recent view
     * creation.
     */
    Bundle savedState;

    protected String arg1;
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;

    /**
     * Assigned in onCreate by casting getActivity(), so a host that is not a HomeActivity throws
     * ClassCastException there.
     */
    public HomeActivity homeActivity;

    
    protected abstract boolean hasTitleBar();

    /**
     * this method called when the view is created to return the layout for the fragment
     * content panel.
     */
    protected abstract int getLayoutId();

    protected abstract void initContent(Bundle savedInstanceState);

    protected abstract String getLogTag();

    /**
     * Called by LifecycleListenerRegistry for every fragment with a live view, and by
     * ActiveComponentHolder for the fragment in its slot.
     */
    protected abstract void onMessage(final int what, final Object obj);

    /**
     * Any failure is logged and thrown on to onCreateView. The title bar can only be dropped while
     * the host has set no content yet. The layout must be inflated with attachToRoot false because
     * the fragment manager attaches the view itself.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container,
                             final int layoutId, final boolean hasTitleBar) {
        View layout = null;
        try {
            if (!hasTitleBar && getActivity().getWindow().peekDecorView() == null) {
                getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            layout = inflater.inflate(layoutId, container, false);
            // Arguments come from the host activity's intent, not from the fragment's own
            // arguments, so all fragments in one activity read the same values.
            readArguments();

        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            throw e;
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            throw e;
        }
        return layout;
    }

    /**
     * If the fragment is detached, getActivity() is null; the resulting exception is logged, and
     * the args still default to empty strings.
     */
    private void readArguments() {

        Bundle bundle = null;
        try {
            bundle = getActivity().getIntent().getExtras();
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        if (bundle != null) {
            arg1 = bundle.getString("ARG_1");
            arg2 = bundle.getString("ARG_2");
            arg3 = bundle.getString("ARG_3");
            arg4 = bundle.getString("ARG_4");
            arg5 = bundle.getString("ARG_5");
        }
        if (arg1 == null) {
            arg1 = "";
        }
        if (arg2 == null) {
            arg2 = "";
        }
        if (arg3 == null) {
            arg3 = "";
        }
        if (arg4 == null) {
            arg4 = "";
        }
        if (arg5 == null) {
            arg5 = "";
        }

    }

    /**
     * Any exception from postProgress is swallowed, so a failed progress update never stops the
     * background work.
     */
    protected void publishProgress(final BackgroundTask task, final String msg) {
        try {

            task.postProgress(msg);
        } catch (Exception e) {
            // progress updates are best-effort
        }
    }



    public int startTask(final int taskId, final String request) {
        // Runs the request in blocking mode.
        return startTask(taskId, request, false);
    }

    /**
     * Always returns 1, whether or not the task started. Errors while building or starting the
     * task are only logged, and the outcome arrives later through onTaskResult with taskId as its
     * id.
     */
    public int startTask(final int taskId, final String request,
                         boolean nonBlocking) {
        try {
            BackgroundTask task = new BackgroundTask(getActivity(), nonBlocking) {
                private int initialCode = -1;
                // code, codeName and message are filled on the worker thread from the ApiResult;
                // only message is passed on, in onPostExecute.
                private int code = -1;
                private String codeName = "";
                private String message = "";

                @Override
                protected Object doInBackground(Object param) {
                    ApiResult response = null;
                    try {

                        // Each progress string is wrapped in b tags before it goes to
                        // setProgressMessage.
                        BaseFragment.this.publishProgress(this, "<b>Starting . . .</b>");
                        SocketRequest socketRequest = new SocketRequest("",
                                BaseFragment.this.getTag());

                        BaseFragment.this.publishProgress(this, "<b>Prepare . . .</b>");

                        BaseFragment.this.publishProgress(this, "<b>Loading . . .</b>");


                        // getTag() is null for a fragment added without a tag, and that null is
                        // passed on unchanged.
                        response = socketRequest.send(BaseFragment.this.getTag(), request);

                        Log.w(BaseFragment.this.getTag(), response
                                .getCodeName());
                        BaseFragment.this.publishProgress(this, "<b>Complete . . .</b>");

                        // These values are copied into the task's fields because onPostExecute
                        // receives only the Object result.
                        code = response.getCode();
                        codeName = response.getCodeName();
                        message = response.getMessage();

                        BaseFragment.this.publishProgress(this, "<b>" + response.getCodeName()
                                + " - " + response.getMessage() + "</b>");
                    } catch (Exception e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    } catch (Error e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    }
                    return response;
                }

                @Override
                protected void onProgressUpdate(Object value) {
                    try {
                        if (value != null && value instanceof String) {
                            final String info = (String) value;
                            setProgressMessage(info);
                        }
                    } catch (Exception e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    } catch (Error e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        super.onPostExecute(result);
                        // The cast also accepts null, which doInBackground returns on failure.
                        ApiResult response = (ApiResult) result;
                        BaseFragment.this.publishProgress(this, "<b>Finising . . .</b>");

                        BaseFragment.this.onTaskResult(taskId, response, message);
                    } catch (Exception e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    } catch (Error e) {
                        Log.e(BaseFragment.this.getTag(),
                                Log.getStackTraceString(e));
                    }
                }

            };
            task.start();
        } catch (Exception e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        } catch (Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
        return 1;
    }

    // keeps a reference to the hosting activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        homeActivity = (HomeActivity)getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        final LifecycleListenerRegistry registry = LifecycleListenerRegistry
                .getInstance();
        // Registration happens before inflation, and the only removal is in onDestroyView.
        registry.addFragmentListener(this);
        try {
            view = inflateView(inflater, container, getLayoutId(), hasTitleBar());
            // The saved state is kept so that onStart() can pass it to initContent later.
            this.savedState = savedInstanceState;
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            // On failure, the host activity is finished with RESULT_CANCELED and null is returned
            // as the view.
            getActivity().setResult(
                    Activity.RESULT_CANCELED);
            getActivity().finish();
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            getActivity().setResult(
                    Activity.RESULT_CANCELED);
            getActivity().finish();
        }
        return view;
    }

    // returns an empty animation when animations are disabled
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (!animationsEnabled) {
            // A zero-length anonymous Animation replaces the transition, so the fragment appears
            // or disappears at once.
            animation = new Animation() {
            };
            animation.setDuration(0);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    // builds the content from the saved state
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so initContent must cope with being called
        // again for the same view, for example when the app comes back from the background.
        initContent(savedState);
    }



    // marks this fragment as the active message receiver
    @Override
    public void onResume() {
        // The fragment sets itself as the active receiver. A later onPause() on any fragment clears this
        // reference, even if another fragment has replaced it since.
        resumed = true;
        final ActiveComponentHolder instance = ActiveComponentHolder
                .getInstance();
        instance.fragment = this;
        super.onResume();
    }

    // clears this fragment as the active message receiver
    @Override
    public void onPause() {
        resumed = false;
        final ActiveComponentHolder instance = ActiveComponentHolder
                .getInstance();
        instance.fragment = null;
        super.onPause();
    }

    // stops receiving broadcast messages
    @Override
    public void onDestroyView() {
        final LifecycleListenerRegistry registry = LifecycleListenerRegistry
                .getInstance();
        // Removed here rather than in onDestroy, to match the add in onCreateView.
        registry.removeFragmentListener(this);
        super.onDestroyView();
    }

    /**
     * Picks the parser by the first character only. "[1,2]" becomes a JSONArray, but " [1]" has a
     * leading space, so it goes to JSONObject and throws JSONException, as does any other
     * non-object text. A null body throws NullPointerException.
     */
    protected Object parseJson(String responseBody) throws JSONException {

        Object ret;

        if (responseBody.startsWith("[")) {
            ret = new JSONArray(responseBody);
        } else {
            ret = new JSONObject(responseBody);
        }

        return ret;

    }

    /**
     * Does nothing by default, and subclasses override it. id is the taskId given to startTask,
     * and response may be null when the request failed.
     */
    protected void onTaskResult(int id, ApiResult response, String msg) {}
}
