/*
 * Undoes the collapsed filter state in one call: the prices filter grows around the screen's
 * horizontal middle, the classes filter grows from its left edge, and the sup filter slides up
 * from one star-drawable height lower. Pivots and offset come from the grey star's intrinsic
 * height, as when hiding. Here the classes animation carries the listener, so the start event
 * fires after the prices animation has already started, and the end event follows the classes
 * animation.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;

/**
 * Enlarges the prices and classes filters of the map info filter and
 * moves the sup filter up
 */
class ShowMapInfoFilterState extends Command {

    private final View mFilterPrices;
    private final View mFilterClasses;
    private final View mSupFilter;

    ShowMapInfoFilterState(View filterPrices, View filterClasses, View supFilter) {
        mFilterPrices = filterPrices;
        mFilterClasses = filterClasses;
        mSupFilter = supFilter;
    }

    private void enlargePrices() {
        Resources res = Globals.context.getResources();
        
        int pivotX = res.getDisplayMetrics().widthPixels / 2;
        int pivotY = res.getDrawable(R.drawable.star_grey).getIntrinsicHeight();
        
        // Scale arguments 0 then 1, the inverse of the hide command; no fill-after is needed
        // because the animation ends at full size, which is how the view draws without one.
        Animation scale = AnimationFactory.createScaleAnimation(0, 1, pivotX, pivotY);
        
        mFilterPrices.startAnimation(scale);
    }
    
    private void enlargeClasses() {
        Resources res = Globals.context.getResources();
        // A pivot x of 0 anchors the growth at the left edge.
        int pivotX = 0;
        int pivotY = res.getDrawable(R.drawable.star_grey).getIntrinsicHeight();
        
        Animation scale = AnimationFactory.createScaleAnimation(0, 1, pivotX, pivotY);
        scale.setAnimationListener(
            new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
                @Override
                public void animationEnd() {
                    EventManager.fireEvent(EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_END);
                }
            }
        );
        
        EventManager.fireEvent(EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_START);
        mFilterClasses.startAnimation(scale);
    }

    private void moveUpSupFilter() {
        int fromY = Globals.context.getResources().getDrawable(R.drawable.star_grey).getIntrinsicHeight();
        
        // Starts one star height lower, e.g. 32 pixels, and rises to 0, undoing the hide command's
        // downward move.
        Animation move = AnimationFactory.createVerticalTranslation(fromY, 0);
        mSupFilter.startAnimation(move);
    }

    @Override
    void execute() {
        enlargePrices();
        enlargeClasses();
        moveUpSupFilter();
    }
}
