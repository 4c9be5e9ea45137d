package com.a.a.manager;

import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lifecycle of a RequestManagerFragment: forwards its start, stop and destroy to the added
 * listeners. A listener added later is brought to the current state at once.
 */
public class FragmentLifecycle {

    private final Set<LifecycleListener> listeners =
            Collections.synchronizedSet(new LinkedHashSet<LifecycleListener>());
    private boolean started;
    private boolean destroyed;

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        for (LifecycleListener listener : snapshot()) {
            listener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener listener : snapshot()) {
            listener.onStop();
        }
    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener listener : snapshot()) {
            listener.onDestroy();
        }
    }

    /** A copy, so a listener may add another while being told. */
    private List<LifecycleListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
