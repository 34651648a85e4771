/*
 * Swaps an item container for a hotel details view by sliding both to the left together, the
 * details view entering from the right. Both move by the item container's width, and only the
 * details animation fires the start and end events.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

/**
 * Moves the hotel details into view
 */
class ShowHotelDetails extends Command {

    private final View mItemContainer;
    private final View mHotelDetailsContainer;

    ShowHotelDetails(View itemContainer, View hotelDetailsContainer) {
        super();
        mItemContainer = itemContainer;
        mHotelDetailsContainer = hotelDetailsContainer;
    }

    private void moveInHotelDetails(int width) {
        Animation move = AnimationFactory.createHorizontalTranslation(width, 0);

        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            public void animationEnd() {
                EventManager.fireEvent(EventType.ANIMATION_SHOW_HOTEL_DETAILS_END);
            }
        });
        EventManager.fireEvent(EventType.ANIMATION_SHOW_HOTEL_DETAILS_START);
        mHotelDetailsContainer.startAnimation(move);
    }

    private void moveOutItemContainer(int width) {
        Animation move = AnimationFactory.createHorizontalTranslation(0, -width);
        mItemContainer.startAnimation(move);
    }

    @Override
    void execute() {
        // The details view is made visible first so it is drawn while it slides in.
        mHotelDetailsContainer.setVisibility(View.VISIBLE);
        // Measured once and shared, so both views move the same distance, e.g. 720 pixels: details
        // from 720 to 0, container from 0 to -720.
        int width = mItemContainer.getWidth();
        moveInHotelDetails(width);
        moveOutItemContainer(width);
    }
}
