/*
 * Base class for the app's fragments. The final onCreateView hands layout building to createView,
 * then attaches a one-shot pre-draw listener. On the first frame, that listener calls
 * notifyViewPreDraw and reports to the hosting ActivityMain before marking the fragment pre-drawn.
 * Between onStart and onStop the fragment listens for LOCALE_CHANGE events and calls
 * resetTextualData on each one.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

public abstract class BaseFragment extends Fragment implements IEventListener {
	/**
	 * Set to true after the first pre-draw pass and never reset to false.
	 */
	private boolean mIsPreDrawn = false;
	/**
	 * Package-private flag that starts false and is toggled only by markForRemove and markForAdd.
	 */
	private boolean mIsMarkedForRemove = false;
	private static final String TAG = "BASE_FRAGMENT";

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = createView(inflater, container, savedInstanceState);
		// The listener needs the finished view, so it is attached only after createView returns.
		this.listenForViewPreDraw(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventManager.registerListener(this, EventType.LOCALE_CHANGE);
		// Refreshes text at once, because locale changes made while the fragment was stopped were
		// not delivered to it.
		this.resetTextualData();
	}

	@Override
	public void notifyForEvent(EventType eventType, Bundle data) {
		switch (eventType) {
		case LOCALE_CHANGE:
			this.resetTextualData();
			break;
		default:
			MelonLog.e(TAG, "Unhandled event: " + eventType);
			break;
		}
	}

	@Override
	public void onStop() {
		// Unregistered before super.onStop so that registration stays paired with the call in
		// onStart.
		EventManager.removeListener(this, EventType.LOCALE_CHANGE);
		super.onStop();
	}

	protected void resetTextualData() {
		// Hook for subclasses that show locale-dependent text.
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Empty implementation.
	}

	public final boolean isPreDrawn() {
		return this.mIsPreDrawn;
	}

	void markForRemove() {
		this.mIsMarkedForRemove = true;
	}

	void markForAdd() {
		this.mIsMarkedForRemove = false;
	}

	boolean isMarkedForRemove() {
		return this.mIsMarkedForRemove;
	}

	private void listenForViewPreDraw(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removes itself first so the callback runs only for the first frame of this view.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				ActivityMain activity = (ActivityMain) BaseFragment.this.getActivity();
				// The host is null once the fragment is detached, in which case only the pre-drawn
				// flag below is set.
				if (activity != null) {
					BaseFragment.this.notifyViewPreDraw(activity);
					activity.fragmentPreDrawFinished(BaseFragment.this);
				}

				BaseFragment.this.mIsPreDrawn = true;
				return true;
			}
		});
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void notifyViewPreDraw(ActivityMain activity);
}
