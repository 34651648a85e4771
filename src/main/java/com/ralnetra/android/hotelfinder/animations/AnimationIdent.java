package com.ralnetra.android.hotelfinder.animations;

/**
 * Tags a command so back(AnimationIdent) and discardFromBack can find it. Commands built without
 * one have a null ident.
 */
public enum AnimationIdent {
	/**
	 * Shows filter.
	 */
	SHOW_FILTER,
	/**
	 * Hides filter.
	 */
	HIDE_FILTER,
	/**
	 * Shows promotion.
	 */
	SHOW_PROMOTION;
}
