package com.a.a.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RequestManagerFragment per activity, added without a view to the activity's
 * FragmentManager under a fixed tag.
 */
public class RequestManagerRetriever {

    static final String FRAGMENT_TAG = "com.a.a.manager.RequestManagerFragment";

    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    /** Fragments whose add is committed but not yet run, so findFragmentByTag does not see them. */
    private final Map<FragmentManager, RequestManagerFragment> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RequestManagerRetriever getInstance() {
        return INSTANCE;
    }

    /** Called on the main thread; gives the fragment kept for the activity of fragmentManager. */
    public RequestManagerFragment getRequestManagerFragment(final FragmentManager fragmentManager) {
        RequestManagerFragment fragment =
                (RequestManagerFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pending.get(fragmentManager);
            if (fragment == null) {
                fragment = new RequestManagerFragment();
                pending.put(fragmentManager, fragment);
                fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                // The commit runs before this message: from then on findFragmentByTag finds it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(fragmentManager);
                    }
                });
            }
        }
        return fragment;
    }
}
