/*
 * Keeps one process-wide holder for whichever app listener, activity and fragment is currently in
 * front, and sends each handler message to exactly one of them. BaseActivity and BaseFragment set
 * and clear their slots in onResume and onPause.
 */
package com.dalbeto.esalesmustika.app.engine.lifecycle;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the currently active component and forwards handler messages to it.
 */
public class ActiveComponentHolder {
	private static ActiveComponentHolder inst;
	public BaseActivity activity;
	public BaseFragment fragment;
	public com.dalbeto.esalesmustika.app.BaseActivity appListener = null;


	private static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ActiveComponentHolder holder = ActiveComponentHolder
					.getInstance();
			holder.dispatchMessage(msg.arg1, msg.obj);
		};
		
	};

	private ActiveComponentHolder() {
		activity = null;
		fragment = null;
		
	}
	
	/**
	 * Only the first non-null receiver gets the message, so a set appListener hides the activity
	 * and fragment; if none is set, the message is dropped.
	 */
	private void dispatchMessage(final int what, final Object obj) {
		if(appListener != null){
			appListener.onEvent(what, obj);
		}else if (activity != null) {
			activity.onMessage(what, obj);
		} else if (fragment != null) {
			fragment.onMessage(what, obj);
		}
	}

	/**
	 * Creates the instance lazily under the class lock, so threads racing on the first call still
	 * share one instance.
	 */
	public static final synchronized ActiveComponentHolder getInstance() {
		if (inst == null) {
			inst = new ActiveComponentHolder();
		}
		return inst;
	}

}
