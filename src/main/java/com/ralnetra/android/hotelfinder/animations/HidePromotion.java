/*
 * Slides the promotion view to the right by the full screen width, firing a start event just
 * before the animation and an end event from its listener when it finishes.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

/**
 * Moves out the promotion layout to the right side
 */
class HidePromotion extends Command {
    
    private final View mPromotion;

    HidePromotion(View promotion) {
        super();
        mPromotion = promotion;
    }
    
    @Override
    void execute() {
        // From 0 to the screen width in pixels, so a view starting at the left edge ends just past
        // the right edge.
        Animation trans = AnimationFactory.createHorizontalTranslation(0, Device.getScreenWidthPixels());
        trans.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            protected void animationEnd() {
                EventManager.fireEvent(EventType.ANIMATION_HIDE_PROMOTION_END);            
            }
        });
        EventManager.fireEvent(EventType.ANIMATION_HIDE_PROMOTION_START);
        mPromotion.startAnimation(trans);
    }
}
