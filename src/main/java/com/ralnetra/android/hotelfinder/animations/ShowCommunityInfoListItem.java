package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

/**
 * Scales in the list item layout
 */
class ShowCommunityInfoListItem extends Command {
    
    private final View mContainer;
    private final View mItemLayout;

    ShowCommunityInfoListItem(View container, View itemLayout) {
        super();
        mContainer = container;
        mItemLayout = itemLayout;
    }

    private void moveInItem() {
        // First we scale the Container...
        float containerHeight = mContainer.getHeight();
        // The start factor is the share of the container not taken by the item. A 300 px container
        // with a 100 px item starts at 200/300 ≈ 0.67. A container height of 0 gives NaN.
        float fromYDelta0 = (containerHeight - mItemLayout.getHeight()) / containerHeight;
        float toYDelta0 = 1;
        
        Animation scaleIn0 = AnimationFactory.createVerticalScaleAnimation(fromYDelta0, toYDelta0);
        mContainer.startAnimation(scaleIn0);

        // ... and second, we scale in the ItemLayout.  
        float fromYDelta = 0;
        float toYDelta = 1;
        
        Animation scaleIn = AnimationFactory.createVerticalScaleAnimation(fromYDelta, toYDelta);
        mItemLayout.startAnimation(scaleIn);
    }
    
    @Override
    void execute() {
        moveInItem();
    }
}
