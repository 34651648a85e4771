/*
 * The reverse of the other swap: when executed, finds the web view and promotions layout under the
 * root by id and slides them right together, the web view leaving past the right edge and the
 * promotions layout entering from the left, both over the screen width. Missing views are skipped.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Device;

class SwapPromotionWithIntro extends Command {
    
    private final View mRoot;
    private final int mPromotionsLayoutId;
    private final int mWebViewId;
    
    SwapPromotionWithIntro(View root, int promotionsLayoutId, int webViewId) {
        mRoot = root;
        mPromotionsLayoutId = promotionsLayoutId;
        mWebViewId = webViewId;
    }
    
    private void moveOutWebView(int screenWidth) {
        View webView = mRoot.findViewById(mWebViewId);
        // Events are tied to the web view, so without it nothing fires; the start event comes
        // before its animation and the end event from the listener.
        if (webView != null) {
            Animation trans = AnimationFactory.createHorizontalTranslation(0, screenWidth);
            trans.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
                @Override
                protected void animationEnd() {
                    EventManager.fireEvent(EventType.ANIMATION_SWAP_PROMOTION_WITH_INTRO_END);                            
                }
            });
            EventManager.fireEvent(EventType.ANIMATION_SWAP_PROMOTION_WITH_INTRO_START);
            webView.startAnimation(trans);
        }
    }
    
    private void moveInPromotionsLayout(int screenWidth) {
        View promotionsLayout = mRoot.findViewById(mPromotionsLayoutId);
        if (promotionsLayout != null) {
            // The negative start places the layout one screen to the left, e.g. -1080, before it
            // slides to 0.
            Animation trans = AnimationFactory.createHorizontalTranslation(- screenWidth, 0);
            promotionsLayout.startAnimation(trans);
        }
    }

    @Override
    void execute() {
        // The web view starts first, then the promotions layout, in the same call, so both run
        // together.
        int width = Device.getScreenWidthPixels();
        moveOutWebView(width);
        moveInPromotionsLayout(width);
    }
}
