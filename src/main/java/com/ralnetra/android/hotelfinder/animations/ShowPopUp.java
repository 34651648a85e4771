/*
 * Slides a pop-up layout down into view from just above its place, making it visible first, and
 * fires the caller-supplied start event before the animation and the end event when it finishes.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

/**
 * Shows (or moves in) a layout from top down
 */
public class ShowPopUp extends Command {
    private final View mPopUpLayout;
    private final EventType mStartEvent;
    private final EventType mEndEvent;

    ShowPopUp(View popup, EventType startEvent, EventType endEvent) {
        super();
        mPopUpLayout = popup;
        mStartEvent = startEvent;
        mEndEvent = endEvent;
    }

    private void moveInPopUp() {
        int toY = 0;
        // The negative height puts the start fully above the layout position, e.g. -240 for a
        // 240-pixel pop-up, mirroring the hide command.
        int fromY = -mPopUpLayout.getHeight();
        
        Animation moveIn = AnimationFactory.createVerticalTranslation(fromY, toY);
        
        moveIn.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            public void animationEnd() {
                EventManager.fireEvent(mEndEvent);
            }
        });
        
        EventManager.fireEvent(mStartEvent);
        mPopUpLayout.startAnimation(moveIn);
    }
    
    @Override
    void execute() {
        // Visibility must be set before the animation so the view is drawn while it moves.
        mPopUpLayout.setVisibility(View.VISIBLE);
        moveInPopUp();
    }
}
