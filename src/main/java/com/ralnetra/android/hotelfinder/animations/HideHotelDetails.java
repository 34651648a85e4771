/*
 * Reverses the horizontal swap between a hotel list item and its details: the details view slides
 * right by the item's width while the item slides back in from the left, both over the same
 * duration.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

class HideHotelDetails extends Command {
	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	private final View mItemContainer;
	private final View mHotelDetailsContainer;

	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	HideHotelDetails(View itemContainer, View hotelDetails) {
		mItemContainer = itemContainer;
		mHotelDetailsContainer = hotelDetails;
	}

	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	@Override
	void execute() {
		// Both distances come from the item container's width. For 480 px the details move from 0
		// to 480 and the item from -480 to 0, so the two stay edge to edge.
		int parentWidth = mItemContainer.getWidth();
		moveOutHotelDetails(parentWidth);
		moveInItemContainer(parentWidth);
	}

	private void moveOutHotelDetails(int width) {
		Animation animation = AnimationFactory.createHorizontalTranslation(0, width);
		// The start and end events bracket only the details slide, and its listener also advances
		// the executer, so the item slide is not waited for.
		animation.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

			@Override
			protected void animationEnd() {
				EventManager.fireEvent(EventType.ANIMATION_HIDE_HOTEL_DETAILS_END);
			}
		});

		EventManager.fireEvent(EventType.ANIMATION_HIDE_HOTEL_DETAILS_START);
		mHotelDetailsContainer.startAnimation(animation);
	}

	private void moveInItemContainer(int width) {
		Animation animation = AnimationFactory.createHorizontalTranslation(-width, 0);
		mItemContainer.startAnimation(animation);
	}
}
