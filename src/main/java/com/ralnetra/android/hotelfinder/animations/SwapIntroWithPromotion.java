/*
 * When executed, looks up two views by id under a root view and slides them left together: the
 * promotions layout leaves across the left edge while the web view enters from the right, both
 * over the screen width. Either view may be absent; a missing one is simply not animated.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

class SwapIntroWithPromotion extends Command {
    
    private final View mRoot;
    /**
     * Ids are resolved at execute time, not at construction, so the views only need to exist when
     * the animation runs.
     */
    private final int mPromotionsLayoutId;
    private final int mWebViewId;
    
    SwapIntroWithPromotion(View root, int promotionsLayoutId, int webViewId) {
        mRoot = root;
        mPromotionsLayoutId = promotionsLayoutId;
        mWebViewId = webViewId;
    }
    
    private void moveOutPromotionsLayout(int screenWidth) {
        View promotionsLayout = mRoot.findViewById(mPromotionsLayoutId);
        if (promotionsLayout != null) {
            Animation trans = AnimationFactory.createHorizontalTranslation(0, - screenWidth);
            promotionsLayout.startAnimation(trans);
        }
    }

    private void moveInWebView(int screenWidth) {
        View webView = mRoot.findViewById(mWebViewId);
        // Start and end events belong to the web view, so if it is not found neither event fires,
        // even if the promotions layout moved.
        if (webView != null) {
            Animation trans = AnimationFactory.createHorizontalTranslation(screenWidth, 0);
            trans.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
                @Override
                protected void animationEnd() {
                    EventManager.fireEvent(EventType.ANIMATION_SWAP_INTRO_WITH_PROMOTION_END);                            
                }
            });
            EventManager.fireEvent(EventType.ANIMATION_SWAP_INTRO_WITH_PROMOTION_START);
            webView.startAnimation(trans);
        }
    }

    @Override
    void execute() {
        // One width for both moves keeps the views in step, e.g. 1080: promotions layout 0 to
        // -1080, web view 1080 to 0.
        int width = Device.getScreenWidthPixels();
        moveOutPromotionsLayout(width);
        moveInWebView(width);
    }
}
