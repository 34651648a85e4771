/*
 * Slides a sub layout in from the right across the full screen width while the parent layout, if
 * present, slides out to the left by the same distance. The event types come from the constructor,
 * so callers choose which start and end events mark this transition; the start one fires right
 * before the sub layout's animation and the end one from its listener.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

/**
 * Shows a layout as a sub-item of the previously 
 * visible (parent) layout 
 *
 */
class ShowHotelDetailsSub extends Command {
    
    private final View mParentLayout;
    private final View mSubLayout;
    private final EventType mStartEvent;
    private final EventType mEndEvent;

    ShowHotelDetailsSub(View parentLayout, View subLayout,
            EventType startEvent, EventType endEvent) {
        super();
        mParentLayout = parentLayout;
        mSubLayout = subLayout;
        mStartEvent = startEvent;
        mEndEvent = endEvent;
    }

    /**
     * A null parent layout is allowed. Then only the sub layout slides in.
     */
    private void moveOutParentLayout(int width) {
        if (mParentLayout != null) {
            Animation moveOut = AnimationFactory.createHorizontalTranslation(0, -width);
            mParentLayout.startAnimation(moveOut);
        }
    }

    private void moveInSubLayout(int width) {
        mSubLayout.setVisibility(View.VISIBLE);
        Animation move = AnimationFactory.createHorizontalTranslation(width, 0);

        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            public void animationEnd() {
                EventManager.fireEvent(mEndEvent);
            }
        });
        EventManager.fireEvent(mStartEvent);
        mSubLayout.startAnimation(move);
    }
    
    @Override
    void execute() {
        mSubLayout.setVisibility(View.VISIBLE);
        // The screen width, not either view's width, sets the distance, so both views move a full
        // screen regardless of their own size.
        int width = Device.getScreenWidthPixels();
        // The parent animation starts first, but both begin in the same call and so run together.
        moveOutParentLayout(width);
        moveInSubLayout(width);
    }
}
