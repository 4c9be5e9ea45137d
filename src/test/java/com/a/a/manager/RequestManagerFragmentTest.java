/*
 * Checks that a RequestManagerFragment added to an activity joins the child set of the fragment
 * the retriever keeps for that FragmentManager. It also checks that the fragment forwards the
 * activity's low-memory call to its RequestManager, reports its lifecycle to listeners, and leaves
 * the child set when destroyed. The private childFragments set is read by reflection.
 */
package com.a.a.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {

    @SuppressWarnings("unchecked")
    private static Set<RequestManagerFragment> children(RequestManagerFragment fragment) throws Exception {
        // Reflection reads the private set directly, so renaming the field makes this helper throw
        // NoSuchFieldException.
        Field field = RequestManagerFragment.class.getDeclaredField("childFragments");
        field.setAccessible(true);
        return (Set<RequestManagerFragment>) field.get(fragment);
    }

    @Test
    public void joinsTheRetrieversFragmentAndForwardsItsLifecycleAndLowMemory() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        RequestManagerFragment kept = RequestManagerRetriever.getInstance()
                .getRequestManagerFragment(activity.getSupportFragmentManager());
        // Idling runs any work posted to the main looper before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.isAdded());

        RequestManagerFragment fragment = new RequestManagerFragment();
        List<String> events = new ArrayList<>();
        fragment.getFragmentLifecycle().addListener(new LifecycleListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        // A one-element array lets the anonymous subclass count calls, since a captured local must
        // be effectively final.
        int[] lowMemory = {0};
        fragment.setRequestManager(new RequestManager(activity, listener -> { }, Collections::emptySet) {
            @Override
            public void onLowMemory() {
                lowMemory[0]++;
            }
        });
        // commitNow adds the fragment synchronously, so it has joined the kept fragment before the
        // asserts below run.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "images").commitNow();

        assertEquals(kept, RequestManagerRetriever.getInstance().getRequestManagerFragment(activity.getSupportFragmentManager()));
        assertEquals(Collections.singleton(fragment), children(kept));
        activity.onLowMemory();
        assertEquals(1, lowMemory[0]);

        host.pause().stop().destroy();

        // The expected order has a stop before the start, followed by the stop and destroy that
        // the host's teardown produces.
        assertEquals(List.of("stop", "start", "stop", "destroy"), events);
        assertFalse(children(kept).contains(fragment));
    }
}
