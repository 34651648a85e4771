/*
 * Brings an intro view down from above and a map info view up from below at the same time, each
 * moving by its own measured height. The intro height is logged, and only the intro animation
 * fires the start and end events.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

class ShowIntro extends Command {

    private final View mIntro;
    private final View mMapInfo;
    
    ShowIntro(View intro, View mapInfo) {
        mIntro = intro;
        mMapInfo = mapInfo;
    }

    private void showIntro() {
        int height = mIntro.getHeight();
        MelonLog.i(getClass().getSimpleName(), "Intro height: " + height);
        
        // A negative start: a 200-pixel intro begins 200 pixels above its place and drops to 0; a
        // height of 0 gives no visible motion.
        Animation move = AnimationFactory.createVerticalTranslation(- height, 0);

        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            public void animationEnd() {
                EventManager.fireEvent(EventType.ANIMATION_SHOW_INTRO_END);
            }
        });

        EventManager.fireEvent(EventType.ANIMATION_SHOW_INTRO_START);
        mIntro.startAnimation(move);
    }
    
    private void showMapInfoLatest() {
        int heightMapInfoLatest = mMapInfo.getHeight();
        // A positive start brings this view in from below; it has no listener, so the intro's end
        // event stands for both.
        Animation move2 = AnimationFactory.createVerticalTranslation(heightMapInfoLatest, 0);
        mMapInfo.startAnimation(move2);
    }

    @Override
    void execute() {
        showIntro();
        showMapInfoLatest();
    }
}
