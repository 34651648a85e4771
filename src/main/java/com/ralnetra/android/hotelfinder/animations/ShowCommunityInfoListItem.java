/*
 * Grows a container and a newly shown item inside it at the same time, both along the vertical
 * axis only, with no listener and no events fired.
 */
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
        // Starts the container at the height it had without the item: a 300-pixel container
        // holding a 60-pixel item starts at 240 / 300 = 0.8. The float height avoids integer
        // truncation; a container not yet laid out (height 0) gives no usable ratio.
        float containerFromYScale = (containerHeight - mItemLayout.getHeight()) / containerHeight;
        float containerToYScale = 1;
        
        Animation containerScaleIn = AnimationFactory.createVerticalScaleAnimation(containerFromYScale, containerToYScale);
        mContainer.startAnimation(containerScaleIn);

        // ... and second, we scale in the ItemLayout.  
        float itemFromYScale = 0;
        float itemToYScale = 1;
        
        // The item grows from nothing to full height while the container grows around it.
        Animation itemScaleIn = AnimationFactory.createVerticalScaleAnimation(itemFromYScale, itemToYScale);
        mItemLayout.startAnimation(itemScaleIn);
    }
    
    @Override
    void execute() {
        moveInItem();
    }
}
