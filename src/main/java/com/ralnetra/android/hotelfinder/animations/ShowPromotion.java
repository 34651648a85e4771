/*
 * Slides the promotion view in from the right over the full screen width, firing a start event
 * before the animation and an end event from its listener.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

/**
 * Moves in the promotion layout from the right side
 */
class ShowPromotion extends Command {

    private final View mPromotion;
    
    ShowPromotion(View promotion) {
        super(AnimationIdent.SHOW_PROMOTION);
        mPromotion = promotion;
    }

    @Override
    void execute() {
        // The screen width, not the view's width, sets the offset: the view starts one screen to
        // the right and moves to 0, mirroring the hide command.
        int width = Device.getScreenWidthPixels();
        Animation trans = AnimationFactory.createHorizontalTranslation(width, 0);
        trans.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            protected void animationEnd() {
                EventManager.fireEvent(EventType.ANIMATION_SHOW_PROMOTION_END);            
            }
        });
        EventManager.fireEvent(EventType.ANIMATION_SHOW_PROMOTION_START);
        mPromotion.startAnimation(trans);
    }
}
