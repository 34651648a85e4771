/*
 * Slides the sup filter up from a lowered offset to its layout position, firing a start event
 * before the animation and an end event from its listener.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;

/**
 * Moves the hotels list layout from bottom upwards. It is delimited by the top of the MapInfo
 * layout 
 */
class ShowHotelsList extends Command {
    
    private final View mSupFilter;
    private final int mHeight;

    ShowHotelsList(View supFilter) {
        super();
        mSupFilter = supFilter;
        // Computed once at construction from the sup filter's current height minus the
        // map_info_height dimension, so the view must already be laid out: 900 minus 120 gives a
        // start 780 pixels below, while an unmeasured height of 0 gives -120, a start from above.
        mHeight = mSupFilter.getHeight() - Globals.context.getResources().getDimensionPixelSize(R.dimen.map_info_height);
    }

    
    @Override
    void execute() {
        // From mHeight to 0, reusing the stored offset on every execute even if the view has since
        // changed size.
        Animation move = AnimationFactory.createVerticalTranslation(mHeight, 0);

        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            public void animationEnd() {
                EventManager.fireEvent(EventType.ANIMATION_SHOW_HOTELS_LIST_END);
            }
        });
        EventManager.fireEvent(EventType.ANIMATION_SHOW_HOTELS_LIST_START);
        mSupFilter.startAnimation(move);
    }
}
