/*
 * Keeps one lazily created registry of the app listeners, activities and fragments that are alive,
 * so a message can reach all of them rather than only the one in front. BaseActivity adds itself
 * in onCreate and removes itself in onDestroy; BaseFragment does the same between onCreateView and
 * onDestroyView. Dispatch goes to app listeners first, then activities, then fragments, each list
 * in the order it was registered.
 */
package com.dalbeto.esalesmustika.app.engine.lifecycle;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class LifecycleListenerRegistry {

	private final ArrayList<com.dalbeto.esalesmustika.app.BaseActivity> appListeners;
	private final ArrayList<BaseActivity> activityListeners;
	private final ArrayList<BaseFragment> fragmentListeners;

	private static LifecycleListenerRegistry inst;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LifecycleListenerRegistry.this.dispatchMessage(msg.arg1, msg.obj);
		};

	};

	private LifecycleListenerRegistry() {
		appListeners = new ArrayList<com.dalbeto.esalesmustika.app.BaseActivity>();
		activityListeners = new ArrayList<BaseActivity>();
		fragmentListeners = new ArrayList<BaseFragment>();
	}

	/**
	 * Every listener receives the same what and obj, and the loops index straight into the live
	 * lists without copying them first.
	 */
	private void dispatchMessage(final int what, final Object obj) {
		for (int i = 0; i < appListeners.size(); i++) {
			appListeners.get(i).onEvent(what, obj);
		}
		for (int i = 0; i < activityListeners.size(); i++) {
			activityListeners.get(i).onMessage(what, obj);
		}
		for (int i = 0; i < fragmentListeners.size(); i++) {
			fragmentListeners.get(i).onMessage(what, obj);
		}
	}

	public static final synchronized LifecycleListenerRegistry getInstance() {
		if (inst == null) {
			inst = new LifecycleListenerRegistry();
		}
		return inst;
	}
	/**
	 * Adds without a duplicate check, so a listener added twice gets each message twice; each
	 * remove call takes out only one occurrence and returns false when the listener is absent.
	 */
	public final void addFragmentListener(final BaseFragment fragmentListener) {
		fragmentListeners.add(fragmentListener);
	}

	public final void addActivityListener(final BaseActivity activityListener) {
		activityListeners.add(activityListener);
	}

	public final boolean removeFragmentListener(
			final BaseFragment fragmentListener) {
		return fragmentListeners.remove(fragmentListener);
	}

	public final boolean removeActivityListener(
			final BaseActivity activityListener) {
		return activityListeners.remove(activityListener);
	}

}
