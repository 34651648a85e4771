/*
 * Slides a sub layout right off screen while its parent layout slides in from the left. The caller
 * supplies the start and end events, so one class serves each details sub-page the facade pairs it
 * with.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

class HideHotelDetailsSub extends Command {
	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	private final View mParentLayout;
	private final View mSubLayout;
	private final EventType mStartEvent;
	private final EventType mEndEvent;

	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	HideHotelDetailsSub(View parentLayout, View subLayout, EventType startEvent, EventType endEvent) {
		mParentLayout = parentLayout;
		mSubLayout = subLayout;
		mStartEvent = startEvent;
		mEndEvent = endEvent;
	}

	// === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === === //
	@Override
	void execute() {
		// The distance is the full screen width, not a view width. At 720 px the sub layout moves
		// from 0 to 720 and the parent from -720 to 0.
		int screenWidth = Device.getScreenWidthPixels();
		moveOutSubLayout(screenWidth);
		moveInParentLayout(screenWidth);
	}

	private void moveOutSubLayout(int width) {
		Animation animation = AnimationFactory.createHorizontalTranslation(0, width);
		// Only the sub layout's animation carries the end listener, so both the end event and the
		// executer's advance follow that animation.
		animation.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

			@Override
			protected void animationEnd() {
				EventManager.fireEvent(mEndEvent);
			}
		});

		EventManager.fireEvent(mStartEvent);
		mSubLayout.startAnimation(animation);
	}

	private void moveInParentLayout(int width) {
		// A null parent is allowed; then only the sub layout moves out, and the command still
		// completes through the sub layout's listener.
		if (mParentLayout != null) {
			Animation animation = AnimationFactory.createHorizontalTranslation(-width, 0);
			mParentLayout.startAnimation(animation);
		}
	}
}
