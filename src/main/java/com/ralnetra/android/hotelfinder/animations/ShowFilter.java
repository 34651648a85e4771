/*
 * Slides a filter view and a map info view up into place together, each starting one own height
 * below its resting position. Only the filter animation reports: it fires a start event before it
 * begins and, on finishing, an end event whose Bundle carries the post-execute action given at
 * construction.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;

class ShowFilter extends Command {

    private final View mFilter;
    private final View mMapInfoHotels;
    /**
     * Passed through unchanged in the end event; if it is null, the Bundle holds a null string
     * under that key.
     */
    private final String mChainPostExecuteAction;
    
    ShowFilter(View filter, View mapInfo, String chainPostExecuteAction) {
        super(AnimationIdent.SHOW_FILTER);
        mFilter = filter;
        mMapInfoHotels = mapInfo;
        mChainPostExecuteAction = chainPostExecuteAction;
    }

    private void showFilter() {
        int heightFilter = mFilter.getHeight();
        
        // From the filter's height to 0: a 150-pixel filter starts 150 pixels lower and ends at
        // its layout position.
        Animation move = AnimationFactory.createVerticalTranslation(heightFilter, 0);

        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            public void animationEnd() {
                Bundle data = new Bundle(1);
                data.putString(EventParams.POST_EXECUTE_ACTION, mChainPostExecuteAction);
                EventManager.fireEvent(EventType.ANIMATION_SHOW_FILTER_END, data);
            }
        });

        EventManager.fireEvent(EventType.ANIMATION_SHOW_FILTER_START);
        mFilter.startAnimation(move);
    }
    
    private void showMapInfoHotels() {
        int heightMapInfoHotels = mMapInfoHotels.getHeight();
        
        Animation move = AnimationFactory.createVerticalTranslation(heightMapInfoHotels, 0);
        
        // No listener here, so completion is tracked by the filter animation alone.
        mMapInfoHotels.startAnimation(move);
    }

    @Override
    void execute() {
        showFilter();
        showMapInfoHotels();
    }
}
