package com.a.a.manager;

/**
 * Told of the start, stop and destroy of the fragment whose FragmentLifecycle it is added to.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
