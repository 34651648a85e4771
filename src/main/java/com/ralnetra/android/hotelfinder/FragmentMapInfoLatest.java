/*
 * Shows a tappable card that opens the map through the main activity, labelled either with a plain
 * show-map caption or with the city name stored as the last location. The fragment listens for the
 * intro show and hide animation events only between onStart and onStop. It turns off the card's
 * clickability while either animation runs, so a tap cannot start the map transition
 * mid-animation.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;

public class FragmentMapInfoLatest extends BaseFragment {
	
	/**
	 * Root of the inflated layout; it is both the click target and the view whose clickability the
	 * animation events toggle.
	 */
	private View mLayout;
	private TextView mContinueLooking, mShowMapOrCityName;

	static FragmentMapInfoLatest newInstance() {
		return new FragmentMapInfoLatest();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_map_info_latest, container, false);
		mContinueLooking = (TextView) mLayout.findViewById(R.id.f_map_info_latest_continue);
		mShowMapOrCityName = (TextView) mLayout.findViewById(R.id.f_map_info_latest_show_map_or_city_name);
		mLayout.setOnClickListener(new ShowMapClickListener());
		return mLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// These four registrations are matched one-for-one by the removals in onStop, so events
		// only reach the fragment while it is started.
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_INTRO_START);
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_INTRO_END);
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_INTRO_START);
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_INTRO_END);
	}
	
	@Override
	public void notifyForEvent(EventType eventType, Bundle extras) {
		// Both start events disable taps and both end events restore them, whichever direction the
		// intro animates; any other event type falls through to the base class handling.
		switch (eventType) {
			case ANIMATION_SHOW_INTRO_START:
			case ANIMATION_HIDE_INTRO_START:
				mLayout.setClickable(false);
				break;
			case ANIMATION_SHOW_INTRO_END:
			case ANIMATION_HIDE_INTRO_END:
				mLayout.setClickable(true);
				break;
			default:
				// Events this fragment does not handle itself are passed on to BaseFragment.
				super.notifyForEvent(eventType, extras);
				break;
		}
	}
	
	@Override
	public void onStop() {
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_INTRO_START);
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_INTRO_END);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_INTRO_START);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_INTRO_END);
		super.onStop();
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {}

	@Override
	protected void resetTextualData() {
		String city = UserPreferences.getLastLocationCityName();
		// An empty stored city means there is no previous location, so only the show-map caption
		// appears and the continue line is removed from layout with GONE rather than left as blank
		// space.
		if (city.isEmpty()) {
			mShowMapOrCityName.setText(R.string.show_map);
			mContinueLooking.setVisibility(View.GONE);
		} else {
			mContinueLooking.setText(R.string.continue_looking_in);
			mContinueLooking.setVisibility(View.VISIBLE);
			mShowMapOrCityName.setText(city);
		}
	}
	
	private class ShowMapClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// getActivity returns null once the fragment is detached; the click then does nothing
			// and no analytics event is logged.
			ActivityMain activity = (ActivityMain) getActivity();
			if (activity != null) {
				activity.onShowMapClick();
				FlurryAgent.logEvent("Click Your latest visit");
			}
		}
		
	}
	
}
