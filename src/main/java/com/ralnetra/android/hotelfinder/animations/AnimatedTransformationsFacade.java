package com.ralnetra.android.hotelfinder.animations;

import android.view.View;

import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.util.Iterator;
import java.util.Stack;

/**
 * Singleton entry point for the animations. Each show method schedules the forward command and
 * pushes its reverse onto the back stack, so back() undoes steps in last-in, first-out order.
 */
public class AnimatedTransformationsFacade {
	// ***************************** //
	private static final AnimatedTransformationsFacade INSTANCE = new AnimatedTransformationsFacade();
	/**
	 * Holds reverse commands only. It is not synchronized, unlike AnimationExecuter.
	 */
	private final Stack<Command> mBackStack = new Stack<Command>();

	// ***************************** //
	private AnimatedTransformationsFacade() {
	}

	public static AnimatedTransformationsFacade getInstance() {
		return INSTANCE;
	}

	/**
	 * Shows intro and map info latest.
	 * 
	 * @param intro
	 * @param mapInfoLatest
	 */
	public void showIntroAndMapInfoLatest(final View intro, final View mapInfoLatest) {
		AnimationExecuter.schedule(new ShowIntro(intro, mapInfoLatest));
	}

	/**
	 * Hides intro and map info latest. When the <i>Intro</i> animation
	 * finishes <link>{@link EventType#ANIMATION_HIDE_INTRO_END}</link> event
	 * will be fired.
	 * 
	 * @param intro
	 * @param mapInfoLatest
	 * @param chainPostExecuteAction
	 */
	public void hideIntroAndMapInfoLatest(final View intro, final View mapInfoLatest, final String chainPostExecuteAction) {
		AnimationExecuter.schedule(new HideIntro(intro, mapInfoLatest, chainPostExecuteAction));
	}

	/**
	 * Shows map state info filters. These are small buttons below location tab
	 * in map picture.
	 * 
	 * @param layoutMapInfoStateFilterPrices
	 * @param layoutMapInfoStateFilterClasses
	 * @param supMapInfoSub
	 */
	public void showMapInfoFilterState(final View layoutMapInfoStateFilterPrices, final View layoutMapInfoStateFilterClasses,
			final View supMapInfoSub) {
		// Runs immediately instead of through AnimationExecuter, so it neither waits for a running
		// command nor holds the queue. Nothing is pushed onto the back stack.
		new ShowMapInfoFilterState(layoutMapInfoStateFilterPrices, layoutMapInfoStateFilterClasses, supMapInfoSub).execute();
	}

	/**
	 * Hides map state info filters. These are small buttons below location tab
	 * in map picture.
	 * 
	 * @param layoutMapInfoStateFilterPrices
	 * @param layoutMapInfoStateFilterClasses
	 * @param supMapInfoSub
	 */
	public void hideMapInfoFilterState(final View layoutMapInfoStateFilterPrices, final View layoutMapInfoStateFilterClasses,
			final View supMapInfoSub) {
		new HideMapInfoFilterState(layoutMapInfoStateFilterPrices, layoutMapInfoStateFilterClasses, supMapInfoSub).execute();
	}

	/**
	 * Shows filter. Also <i>map info hotels</i> is swapped out.
	 * 
	 * @param filter
	 * @param mapInfoHotels
	 * @param chainPostExecuteAction
	 */
	public void showFilter(final View filter, final View mapInfoHotels, final String chainPostExecuteAction) {
		AnimationExecuter.schedule(new ShowFilter(filter, mapInfoHotels, chainPostExecuteAction));
		// The reverse is pushed at once, even when the forward command is only queued behind
		// another.
		mBackStack.add(new HideFilter(filter, mapInfoHotels));
	}

	/**
	 * Shows hotels list.
	 * 
	 * @param supFilter
	 */
	public void showHotelsList(final View supFilter) {
		AnimationExecuter.schedule(new ShowHotelsList(supFilter));
		mBackStack.add(new HideHotelsList(supFilter));
	}

	/**
	 * Shows <i>pop up</i> layout. On show start event:
	 * {@link EventType#ANIMATION_SHOW_POP_UP_START} is fired and on show end
	 * event: {@link EventType#ANIMATION_SHOW_POP_UP_END} is fired.
	 * 
	 * @param popUpLayout
	 */
	public void showPopUp(final View popUpLayout) {
		AnimationExecuter.schedule(new ShowPopUp(popUpLayout, EventType.ANIMATION_SHOW_POP_UP_START, EventType.ANIMATION_SHOW_POP_UP_END));
		mBackStack.add(new HidePopUp(popUpLayout, EventType.ANIMATION_HIDE_POP_UP_START, EventType.ANIMATION_HIDE_POP_UP_END));
	}

	/**
	 * Swaps <i>hotel list item</i> horizontally with <i>hotel details</i>.
	 * 
	 * @param listItemLayout
	 *            Hotel list item - parent layout.
	 * @param hotelDetails
	 *            Hotel details - sub layout.
	 */
	public void showHotelDetails(final View listItemLayout, final View hotelDetails) {
		AnimationExecuter.schedule(new ShowHotelDetails(listItemLayout, hotelDetails));
		mBackStack.add(new HideHotelDetails(listItemLayout, hotelDetails));
	}

	/**
	 * Swaps <i>Hotel Details</i> horizontally with <i>Hotel Facilities</i>.
	 * 
	 * @param hotelDetails
	 *            Parent.
	 * @param hotelFacilities
	 *            Sub.
	 */
	public void showHotelFacilities(final View hotelDetails, final View hotelFacilities) {
		AnimationExecuter.schedule(new ShowHotelDetailsSub(hotelDetails, hotelFacilities, EventType.ANIMATION_SHOW_HOTEL_FACILITIES_START,
				EventType.ANIMATION_SHOW_HOTEL_FACILITIES_END));
		mBackStack.add(new HideHotelDetailsSub(hotelDetails, hotelFacilities, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_START,
				EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END));
	}

	/**
	 * Swaps <i>Hotel Details</i> horizontally with <i>Hotel Room</i>.
	 * 
	 * @param hotelDetails
	 *            Parent.
	 * @param hotelRoom
	 *            Sub.
	 */
	public void showHotelRoom(final View hotelDetails, final View hotelRoom) {
		AnimationExecuter.schedule(new ShowHotelDetailsSub(hotelDetails, hotelRoom, EventType.ANIMATION_SHOW_HOTEL_ROOM_START,
				EventType.ANIMATION_SHOW_HOTEL_ROOM_END));
		mBackStack.add(new HideHotelDetailsSub(hotelDetails, hotelRoom, EventType.ANIMATION_HIDE_HOTEL_ROOM_START,
				EventType.ANIMATION_HIDE_HOTEL_ROOM_END));
	}

	/**
	 * Swaps <i>Hotel Details</i> horizontally with <i>Hotel Images</i>.
	 * 
	 * @param hotelDetails
	 *            Parent.
	 * @param hotelImages
	 *            Sub.
	 */
	public void showHotelImages(final View hotelDetails, final View hotelImages) {
		AnimationExecuter.schedule(new ShowHotelDetailsSub(hotelDetails, hotelImages, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START,
				EventType.ANIMATION_SHOW_HOTEL_IMAGES_END));
		mBackStack.add(new HideHotelDetailsSub(hotelDetails, hotelImages, EventType.ANIMATION_HIDE_HOTEL_IMAGES_START,
				EventType.ANIMATION_HIDE_HOTEL_IMAGES_END));
	}

	/**
	 * Shows <i>Search</i> overlay.
	 * 
	 * @param searchOverlayLayout
	 *            the search overlay to show.
	 */
	public void showSearch(final View searchOverlayLayout) {
		AnimationExecuter.schedule(new ShowPopUp(searchOverlayLayout, EventType.ANIMATION_SHOW_SEARCH_START,
				EventType.ANIMATION_SHOW_SEARCH_END));
		mBackStack.add(new HidePopUp(searchOverlayLayout, EventType.ANIMATION_HIDE_SEARCH_START, EventType.ANIMATION_HIDE_SEARCH_END));
	}

	/**
	 * Swaps <i>Hotel Details</i> horizontally with <i>Rate And Review
	 * Step1</i>.
	 * 
	 * @param hotelDetails
	 *            Parent.
	 * @param rateAndReview
	 *            Sub.
	 */
	public void showRateAndReview(final View hotelDetails, final View rateAndReview) {
		AnimationExecuter.schedule(new ShowHotelDetailsSub(hotelDetails, rateAndReview, EventType.ANIMATION_SHOW_RATE_AND_REVIEW_START,
				EventType.ANIMATION_SHOW_RATE_AND_REVIEW_END));
		mBackStack.add(new HideHotelDetailsSub(hotelDetails, rateAndReview, EventType.ANIMATION_HIDE_RATE_AND_REVIEW_START,
				EventType.ANIMATION_HIDE_RATE_AND_REVIEW_END));
	}

	/**
	 * Swaps <i>Hotel Details</i> horizontally with <i>Community Info</i>.
	 * 
	 * @param hotelDetails
	 *            Parent.
	 * @param communityInfo
	 *            Sub.
	 */
	public void showCommunityInfo(final View hotelDetails, final View communityInfo) {
		AnimationExecuter.schedule(new ShowHotelDetailsSub(hotelDetails, communityInfo, EventType.ANIMATION_SHOW_COMMUNITY_START,
				EventType.ANIMATION_SHOW_COMMUNITY_END));
		mBackStack.add(new HideHotelDetailsSub(hotelDetails, communityInfo, EventType.ANIMATION_HIDE_COMMUNITY_START,
				EventType.ANIMATION_HIDE_COMMUNITY_END));
	}

	/**
	 * Performs show animation for specified list item.
	 * 
	 * @param container
	 * @param listItemLayout
	 */
	public void showCommunityInfoListItem(final View container, final View listItemLayout) {
		new ShowCommunityInfoListItem(container, listItemLayout).execute();
	}

	/**
	 * Add <i>menu item close</i> event to <i>back stack</i>. This event will be
	 * fired upon <i>menu close</i> call.
	 */
	public void addMenuItemToBackStack() {
		// Popping this only fires the event; no view is animated.
		mBackStack.add(new FireEvent(EventType.MENU_ITEM_CLOSE));
	}

	/**
	 * Add <i>menu sub item close</i> event to <i>back stack</i>. This event
	 * will be fired upon <i>menu close</i> call.
	 */
	public void addMenuSubItemToBackStack() {
		mBackStack.add(new FireEvent(EventType.MENU_SUB_ITEM_CLOSE));
	}

	/**
	 * Adds the command hiding <i>community info</i> like
	 * <i>{@link #showCommunityInfo(View, View)}</i> but without showing it.
	 * 
	 * @param supMapInfoSub
	 * @param communityInfo
	 */
	public void addCommunityInfoToBackStack(final View supMapInfoSub, final View communityInfo) {
		// Built with the no-argument Command constructor, so discardFromBack(ident) cannot find
		// it.
		mBackStack.add(new HideHotelDetailsSub(supMapInfoSub, communityInfo, EventType.ANIMATION_HIDE_COMMUNITY_START,
				EventType.ANIMATION_HIDE_COMMUNITY_END));
	}

	/**
	 * Removes the last command from back stack without executing it.
	 */
	public void discardLastCommand() {
		// Throws EmptyStackException when the back stack is empty.
		mBackStack.pop();
	}

	/**
	 * Swaps out <i>intro</i> with <i>promotion</i>; the reverse swap is added
	 * to back stack.
	 */
	public void swapIntroWithPromotion(final View root, final int promotionsLayoutId,
			final int promotionWebViewId) {
		AnimationExecuter.schedule(new SwapIntroWithPromotion(root, promotionsLayoutId, promotionWebViewId));
		mBackStack.add(new SwapPromotionWithIntro(root, promotionsLayoutId, promotionWebViewId));
	}

	public void hidePromotionWebView(final View sup) {
		AnimationExecuter.schedule(new HidePromotion(sup));
		mBackStack.add(new ShowPromotion(sup));
	}

	/**
	 * Performs reversed last command, unless another is running.
	 * 
	 * @param args
	 *            arguments passed to the reversed command.
	 * @return <b>false</b> if there is no last command, otherwise <b>true</b>.
	 */
	public boolean back(Object... args) {
		// Stays true while a command is running even though nothing is popped, so a busy executer
		// and a successful step look the same to the caller.
		boolean result = true;
		if (!AnimationExecuter.hasRunningCommand()) {
			if (!mBackStack.isEmpty()) {
				Command command = mBackStack.pop();
				command.setArgs(args);
				AnimationExecuter.schedule(command);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Pops and schedules commands from back stack until specified
	 * <i>ident</i> command is reached or until end of back stack.
	 * 
	 * @param ident
	 * @return <b>true</b> if the <i>ident</i> command was reached.
	 */
	public boolean back(AnimationIdent ident) {
		// Unlike back(Object...), this ignores a running command: popped commands queue behind it
		// in pop order. The matching command is scheduled too. If nothing matches, the whole stack
		// is emptied and false is returned. A null ident matches the first command built without
		// an ident.
		boolean result = false;
		while (!mBackStack.isEmpty()) {
			Command command = mBackStack.pop();
			MelonLog.i(getClass().getSimpleName(), "Current command: " + command);
			AnimationExecuter.schedule(command);
			if (command.ident == ident) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Clears back stack. This is needed in cases when <i>back stack</i> is
	 * manipulated for non standard tasks - e.g. when reordering objects. After
	 * back stack clear, those specific objects must be manually added to back
	 * stack.
	 */
	public void clearBackStack() {
		mBackStack.clear();
	}

	/**
	 * Discards from <i>back stack</i> specified by argument instances from
	 * {@link AnimationIdent}.
	 * 
	 * @param ident
	 */
	public void discardFromBack(final AnimationIdent ident) {
		// The iterator's remove avoids ConcurrentModificationException. Every matching entry is
		// removed, not only the topmost.
		for (final Iterator<Command> iterator = mBackStack.iterator(); iterator.hasNext();) {
			final Command command = iterator.next();
			if (command.ident == ident) {
				iterator.remove();
				MelonLog.i(getClass().getSimpleName(), "Discarded command: " + command);
			}
		}
	}

	/**
	 * True from the moment a command starts executing until its notifyCommandEnd.
	 */
	public boolean hasRunningTransformation() {
		return AnimationExecuter.hasRunningCommand();
	}

	/**
	 * Used to check if last command is for showing promotion.
	 * 
	 * @return Returns <b>true</b> if <i>back stack</i>'s last command is
	 *         command for showing promotion, otherwise <b>false</b>.
	 */
	public boolean isShowPromotionLast() {
		boolean result = false;

		if (!mBackStack.isEmpty()) {
			// Only the top entry is checked; a SHOW_PROMOTION entry deeper in the stack gives
			// false.
			if (mBackStack.peek().ident == AnimationIdent.SHOW_PROMOTION) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Clear and reorder back stack. First {@link HideFilter} is added and then
	 * {@link HidePopUp}.
	 * 
	 * @param filter
	 * @param mapInfoHotels
	 * @param popUpLayout
	 */
	public void reorderBackStack(final View filter, final View mapInfoHotels, final View popUpLayout) {
		// Earlier entries are dropped. HidePopUp is pushed last, so the first back() hides the
		// pop-up and the next one hides the filter.
		mBackStack.clear();
		mBackStack.add(new HideFilter(filter, mapInfoHotels));
		mBackStack.add(new HidePopUp(popUpLayout, EventType.ANIMATION_HIDE_POP_UP_START, EventType.ANIMATION_HIDE_POP_UP_END));
	}
}
