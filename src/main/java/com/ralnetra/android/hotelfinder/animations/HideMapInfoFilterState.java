/*
 * Runs three view animations at once when executed: the prices filter collapses around a pivot at
 * the screen's horizontal middle, the classes filter collapses around its left edge, and the sup
 * filter slides down. Every pivot height and the downward offset come from the intrinsic height of
 * the grey star drawable, read through the global context. Only the prices animation reports back:
 * it fires a start event just before it begins and an end event from its listener.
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
 * Shrinks the prices and classes filters of the map info filter and
 * moves the sup filter down
 */
class HideMapInfoFilterState extends Command {

    private final View mFilterPrices;
    private final View mFilterClasses;
    private final View mSupFilter;

    HideMapInfoFilterState(View filterPrices, View filterClasses, View supFilter) {
        super();
        mFilterPrices = filterPrices;
        mFilterClasses = filterClasses;
        mSupFilter = supFilter;
    }

    private void shrinkPrices() {
        Resources res = Globals.context.getResources();

        int pivotX = res.getDisplayMetrics().widthPixels / 2;
        int pivotY = res.getDrawable(R.drawable.star_grey).getIntrinsicHeight();

        // The factory gets 1 then 0 plus the pivot; on a 1080-pixel-wide display the pivot sits at
        // x = 540 and at the star's intrinsic height.
        Animation scale = AnimationFactory.createScaleAnimation(1, 0, pivotX, pivotY);
        // Fill-after keeps the collapsed state once the animation finishes; without it the view
        // would snap back to full size.
        scale.setFillAfter(true);
        scale.setAnimationListener(
            new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

                @Override
                public void animationEnd() {
                    EventManager.fireEvent(EventType.ANIMATION_HIDE_MAP_INFO_FILTER_STATE_END);
                }
            }
        );

        EventManager.fireEvent(EventType.ANIMATION_HIDE_MAP_INFO_FILTER_STATE_START);
        mFilterPrices.startAnimation(scale);
    }

    private void shrinkClasses() {
        Resources res = Globals.context.getResources();
        int pivotY = res.getDrawable(R.drawable.star_grey).getIntrinsicHeight();

        // A pivot x of 0 anchors this collapse at the view's left edge rather than at the screen
        // middle.
        Animation scale = AnimationFactory.createScaleAnimation(1, 0, 0, pivotY);
        scale.setFillAfter(true);
        mFilterClasses.startAnimation(scale);
    }


    private void moveDownSupFilter() {
        int moveY = Globals.context.getResources().getDrawable(R.drawable.star_grey).getIntrinsicHeight();

        Animation move = AnimationFactory.createVerticalTranslation(0, moveY);
        // Keeps the sup filter at its lowered position after the translation ends.
        move.setFillAfter(true);
        mSupFilter.startAnimation(move);
    }

    @Override
    void execute() {
        // All three animations start in the same call, so they run together; the end event follows
        // only the prices animation.
        shrinkPrices();
        shrinkClasses();
        moveDownSupFilter();
    }

}
