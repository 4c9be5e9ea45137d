/*
 * Relays this fragment's start, stop and destroy callbacks to a FragmentLifecycle, and passes
 * low-memory notices to a RequestManager once one has been set. On attach, it asks the
 * RequestManagerRetriever for the fragment kept for the activity's support FragmentManager. Unless
 * that fragment is this one, it joins that parent's child set. On detach, it leaves the set and
 * drops the link. The RequestManager comes only from setRequestManager, so it stays null until a
 * caller sets it.
 */
package com.a.a.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.HashSet;

public class RequestManagerFragment extends Fragment
{

    /**
     * Gets onStart, onStop and onDestroy in the same order the fragment receives them. It is fixed
     * by the constructor and never replaced.
     */
    private final FragmentLifecycle fragmentLifecycle;
    private final LifecycleListener lifecycleListener = new NoOpLifecycle();
    /**
     * Set in onAttach and cleared in onDetach. When the retriever returns this very fragment, the
     * link points to itself and no child entry is made.
     */
    private RequestManagerFragment parentFragment;
    private RequestManager requestManager;
    /**
     * Filled by children's onAttach and emptied by their onDetach. Being a HashSet, a repeated add
     * of the same fragment keeps a single entry.
     */
    private final HashSet<RequestManagerFragment> childFragments = new HashSet<>();

    /**
     * Listener whose three callbacks do nothing. It is the object getLifecycleListener hands out.
     */
    private class NoOpLifecycle
        implements LifecycleListener
    {
        @Override
        public void onStart() {}

        @Override
        public void onStop() {}

        @Override
        public void onDestroy() {}
    }


    /**
     * No-argument form the framework calls when it recreates the fragment. It builds a fresh
     * FragmentLifecycle for the instance.
     */
    public RequestManagerFragment()
    {
        this(new FragmentLifecycle());
    }

    @SuppressLint("ValidFragment")
    public RequestManagerFragment(FragmentLifecycle lifecycle)
    {
        fragmentLifecycle = lifecycle;
    }

    private void addChildFragment(RequestManagerFragment child)
    {
        childFragments.add(child);
    }

    private void removeChildFragment(RequestManagerFragment child)
    {
        childFragments.remove(child);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // register with the fragment the retriever keeps for this activity
        parentFragment = RequestManagerRetriever.getInstance().getRequestManagerFragment(getActivity().getSupportFragmentManager());
        if(parentFragment != this)
            parentFragment.addChildFragment(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fragmentLifecycle.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // parentFragment is null until onAttach(Activity) sets it, and null again once cleared here, so a
        // second call does nothing.
        if(parentFragment != null)
        {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Skipped until setRequestManager has supplied a manager.
        if(requestManager != null)
            requestManager.onLowMemory();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        fragmentLifecycle.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        fragmentLifecycle.onStop();
    }

    public void setRequestManager(RequestManager manager)
    {
        requestManager = manager;
    }

    FragmentLifecycle getFragmentLifecycle()
    {
        return fragmentLifecycle;
    }

    public RequestManager getRequestManager()
    {
        return requestManager;
    }

    public LifecycleListener getLifecycleListener()
    {
        return lifecycleListener;
    }

}
