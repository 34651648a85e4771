/*
 * Slides the hotels-list container down and, when the slide ends, fires
 * ANIMATION_HIDE_HOTELS_LIST_END with a bundle saying what to do next. back(Object...) passes its
 * arguments to setArgs before scheduling, so the first argument names the post-execute action and,
 * for hotel or city actions, the second carries the object to show.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.locations.City;

class HideHotelsList extends Command {
	// ***************************** //
	private final View mSupFilter;
	private final int mHeight;

	private Hotel mHotel = null;
	private City mCity = null;
	private String mEventArgument = null;

	// ***************************** //
	HideHotelsList(View supFilter) {
		mSupFilter = supFilter;
		// The distance is fixed when the command is built, using the container's height at that
		// moment minus the map_info_height dimension. For a 900 px container and a 120 px
		// dimension the slide is 780 px, which leaves the top 120 px inside the original bounds.
		mHeight = supFilter.getHeight() - Globals.context.getResources().getDimensionPixelSize(R.dimen.map_info_height);
	}

	@Override
	void setArgs(Object... args) {
		// With no arguments every field stays null; args[0] must be non-null because toString is
		// called on it, and hotel or city actions need a second element of the matching type.
		if (args.length > 0) {
			mEventArgument = args[0].toString();
			// the hotel or city is passed along with its post execute action
			if (mEventArgument.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
				mHotel = (Hotel) args[1];
			} else if (mEventArgument.equals(Const.POST_ACTION_SHOW_CITY)) {
				mCity = (City) args[1];
			}
		}
	}

	@Override
	void execute() {
		Animation animation = AnimationFactory.createVerticalTranslation(0, mHeight);
		animation.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

			@Override
			protected void animationEnd() {
				Bundle extras = null;

				// There are four cases. No argument sends Const.EVENT_EMPTY_DATA. Hotel or city
				// actions add the object under HOTEL or MAP_CITY next to the action. Any other
				// action sends only the action name.
				if (mEventArgument == null) {
					extras = Const.EVENT_EMPTY_DATA;
				} else if (mEventArgument.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
					extras = new Bundle(2);
					extras.putString(EventParams.POST_EXECUTE_ACTION, mEventArgument);
					extras.putParcelable(EventParams.HOTEL, mHotel);
				} else if (mEventArgument.equals(Const.POST_ACTION_SHOW_CITY)) {
					extras = new Bundle(2);
					extras.putString(EventParams.POST_EXECUTE_ACTION, mEventArgument);
					extras.putParcelable(EventParams.MAP_CITY, mCity);
				} else {
					extras = new Bundle(1);
					extras.putString(EventParams.POST_EXECUTE_ACTION, mEventArgument);
				}
				EventManager.fireEvent(EventType.ANIMATION_HIDE_HOTELS_LIST_END, extras);
			}
		});

		EventManager.fireEvent(EventType.ANIMATION_HIDE_HOTELS_LIST_START);
		mSupFilter.startAnimation(animation);
	}
}
