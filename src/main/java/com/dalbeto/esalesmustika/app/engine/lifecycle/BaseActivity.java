/*
 * Base for activities that build the screen in a fixed order and track which activity is in front.
 * onCreate registers with LifecycleListenerRegistry. setupLayout then removes the title bar if
 * asked, sets the layout and copies the intent extras into arg1 to arg5, and only after that is
 * initContent called. onDestroy unregisters the activity. onResume and onPause set and clear
 * ActiveComponentHolder.activity, so the holder routes messages to an activity only while it holds
 * that slot.
 */
package com.dalbeto.esalesmustika.app.engine.lifecycle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

/**
 * Component LifeCycle class
 */
public abstract class BaseActivity extends FragmentActivity {

    private boolean resumed;

    protected String arg1;
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;

    /**
     * Called by LifecycleListenerRegistry for every registered activity, and by
     * ActiveComponentHolder when this is the activity in its slot.
     */
    protected abstract void onMessage(final int what, final Object obj);

    /**
     * Runs once the layout is set and arg1 to arg5 are filled; savedInstanceState is null on first
     * creation.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract boolean hasTitleBar();

    protected abstract String getLogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LifecycleListenerRegistry registry = LifecycleListenerRegistry
                .getInstance();
        // Registration comes before layout setup, so an activity that fails and finishes stays in
        // the registry until onDestroy removes it.
        registry.addActivityListener(this);

        try {
            // If setupLayout or initContent throws, the activity finishes with RESULT_CANCELED.
            // setupLayout logs its error and throws it on, so initContent never runs without a
            // view.
            setupLayout(getLayoutId(), hasTitleBar());
            initContent(savedInstanceState);
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            setResult(RESULT_CANCELED);
            finish();
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setupLayout(final int layoutId, final boolean hasTitleBar) {
        try {
            // requestWindowFeature must run before setContentView, otherwise the framework throws.
            if (!hasTitleBar) {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            setContentView(layoutId);
            // Extras are read only after the layout is set, so initContent always sees filled
            // args.
            readArguments();

        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            throw e;
        } catch (Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
            throw e;
        }
    }


    @Override
    protected void onDestroy() {
        final LifecycleListenerRegistry registry = LifecycleListenerRegistry
                .getInstance();
        registry.removeActivityListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        final ActiveComponentHolder instance = ActiveComponentHolder
                .getInstance();
        // The slot is cleared without checking that it still points to this activity.
        instance.activity = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        final ActiveComponentHolder instance = ActiveComponentHolder
                .getInstance();
        instance.activity = this;
        super.onResume();
    }

    /**
     * After this runs, none of arg1 to arg5 is null. Missing extras or missing keys become empty
     * strings; for example, extras holding only ARG_2 give arg2 its value and leave the other four
     * empty.
     */
    private void readArguments() {

        Bundle bundle = null;
        try {
            // A failure in getIntent or getExtras is logged and then treated as having no extras.
            bundle = getIntent().getExtras();
        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
        if (bundle != null) {
            // getString gives null for an absent key or a non-string value, and the checks below
            // replace that null.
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

}
