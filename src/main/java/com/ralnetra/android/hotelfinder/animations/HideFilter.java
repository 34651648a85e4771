/*
 * Slides the filter view and the map-info hotels view down by their own heights at the same time,
 * firing ANIMATION_HIDE_FILTER_START before and ANIMATION_HIDE_FILTER_END after the filter's
 * slide.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

class HideFilter extends Command {
	// ***************************** //
	private final View mFilter;
	private final View mMapInfoHotels;

	// ***************************** //
	HideFilter(View filter, View mapInfoHotels) {
		super(AnimationIdent.HIDE_FILTER);
		mFilter = filter;
		mMapInfoHotels = mapInfoHotels;
	}

	@Override
	void execute() {
		// Only the filter animation has an end listener, so the end of this command follows the
		// filter; the hotels view slides without being tracked.
		hideMapInfoHotels();
		hideFilter();
	}

	private void hideFilter() {
		// Heights are read when execute runs; a view with height 0 gives a zero-distance slide
		// that still lasts the full duration.
		Animation animation = AnimationFactory.createVerticalTranslation(0, mFilter.getHeight());
		animation.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

			@Override
			protected void animationEnd() {
				EventManager.fireEvent(EventType.ANIMATION_HIDE_FILTER_END);
			}
		});

		EventManager.fireEvent(EventType.ANIMATION_HIDE_FILTER_START);
		mFilter.startAnimation(animation);
	}

	private void hideMapInfoHotels() {
		Animation animation = AnimationFactory.createVerticalTranslation(0, mMapInfoHotels.getHeight());
		mMapInfoHotels.startAnimation(animation);
	}
}
