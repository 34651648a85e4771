/*
 * Builds the view animations used by the commands, each set to the shared
 * Const.UI_ANIMATION_DURATION so that paired moves stay in step.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ralnetra.android.hotelfinder.constants.Const;

class AnimationFactory {
	// ************************************************************ //
	// Animation parameters //
	private static final int DURATION = Const.UI_ANIMATION_DURATION;

	// ************************************************************ //
	static Animation createVerticalTranslation(float from, float to) {
		// TranslateAnimation deltas are pixels relative to the view's own position, so going from
		// 0 to the view's height slides it down by its full height.
		Animation animation = new TranslateAnimation(0, 0, from, to);
		animation.setDuration(DURATION);
		return animation;
	}

	static Animation createHorizontalTranslation(float from, float to) {
		Animation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(DURATION);
		return animation;
	}

	static Animation createScaleAnimation(int fromXScale, int toXScale, int pivotX, int pivotY) {
		// The same from/to values are used for both axes, so the view scales uniformly; with this
		// constructor the pivot is in absolute pixels from the view's left and top edges.
		Animation animation = new ScaleAnimation(fromXScale, toXScale, fromXScale, toXScale, pivotX, pivotY);
		animation.setDuration(DURATION);
		return animation;
	}

	static Animation createVerticalScaleAnimation(float fromYScale, float toYScale) {
		// The horizontal scale stays 1 and the pivot defaults to the top-left corner, so the view
		// grows or shrinks only downward from its top edge.
		Animation animation = new ScaleAnimation(1, 1, fromYScale, toYScale);
		animation.setDuration(DURATION);
		return animation;
	}
}
