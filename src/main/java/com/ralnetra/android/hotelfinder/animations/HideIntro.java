/*
 * Slides the intro view up out of its bounds while the map-info view slides down, then fires
 * ANIMATION_HIDE_INTRO_END carrying the caller's chained post-execute action so that listeners
 * know what to run next.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;

class HideIntro extends Command {
	// ***************************** //
	private final View mIntro;
	private final View mMapInfo;
	private final String mChainPostExecuteAction;

	// ***************************** //
	HideIntro(View intro, View mapInfo, String chainPostExecuteAction) {
		mIntro = intro;
		mMapInfo = mapInfo;
		mChainPostExecuteAction = chainPostExecuteAction;
	}

	@Override
	void execute() {
		hideMapInfoLatest();
		hideIntro();
	}

	private void hideMapInfoLatest() {
		Animation animation = AnimationFactory.createVerticalTranslation(0, mMapInfo.getHeight());
		mMapInfo.startAnimation(animation);
	}

	private void hideIntro() {
		// The intro moves by its negative height, for example from 0 to -300 px, which is upward,
		// while the map info moves by its positive height, downward.
		Animation animation = AnimationFactory.createVerticalTranslation(0, -mIntro.getHeight());
		// Only the intro's animation has the end listener, so it alone decides when the command
		// ends and the executer moves on.
		animation.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {

			@Override
			protected void animationEnd() {
				Bundle extras = new Bundle(1);
				// The action string is stored as given, null included, under POST_EXECUTE_ACTION.
				extras.putString(EventParams.POST_EXECUTE_ACTION, mChainPostExecuteAction);
				EventManager.fireEvent(EventType.ANIMATION_HIDE_INTRO_END, extras);
			}
		});

		EventManager.fireEvent(EventType.ANIMATION_HIDE_INTRO_START);
		mIntro.startAnimation(animation);
	}
}
