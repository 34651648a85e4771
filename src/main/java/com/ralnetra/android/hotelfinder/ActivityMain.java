/*
 * Drives the single map screen, moving its fragment layout between splash, intro, search, pop-ups,
 * hotel lists, filters, menu items and promotion pages in reaction to fragment callbacks and
 * EventManager events. All fragment changes go through FragmentManagerWrapper and
 * FragmentTransactionWrapper; a commit records the newly added fragments as pending until each
 * calls fragmentPreDrawFinished, and the pre-draw callbacks start the show animations. User
 * actions are mostly ignored while outOfTransactionState is false. Hide-animation events carry a
 * post-execute action that notifyForEvent uses to chain the next state. SplashScreenManager ends
 * initial loading, IntroManager runs promotions, and MapObjectSelector retries a search selection.
 */
package com.ralnetra.android.hotelfinder;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralnetra.android.hotelfinder.animations.AnimatedTransformationsFacade;
import com.ralnetra.android.hotelfinder.animations.AnimationIdent;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.facebook.FacebookConnection;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.google.GoogleConnection;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.MelonUncaughtExceptionHandler;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.map.locations.LocationsManager;
import com.ralnetra.android.hotelfinder.promotions.PromotionsManager;
import com.ralnetra.android.hotelfinder.publish.fallback.FallbackPublisher;
import com.ralnetra.android.hotelfinder.user.InitiateConnection;
import com.ralnetra.android.hotelfinder.util.ILifecycle;
import com.ralnetra.android.hotelfinder.util.IPlace;
import com.ralnetra.android.hotelfinder.util.IRecreational;
import com.ralnetra.android.hotelfinder.util.LocationManager;
import com.ralnetra.android.hotelfinder.util.Network;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;

import java.util.LinkedList;
import java.util.List;

public class ActivityMain extends SlidingFragmentActivity implements IEventListener {
	    /**
	     * Static reference set in onCreate so other classes can reach the current activity through
	     * getInstance; each new instance overwrites it and nothing here clears it.
	     */
	    private static ActivityMain instance = null;
	    	
	    /**
	     * Created in onCreate, registered for connectivity changes in onStart and unregistered in
	     * onStop, so the registration exists only while the activity is started.
	     */
	    private Network mNetworkBroadcastReceiver;
	    
	    private View mRootView;
		private SlidingMenu mSlidingMenu;
		private FallbackPublisher mFallbackPublisher;
	    private AnimatedTransformationsFacade mAnimatedTransformations;
		/**
		 * Wrapper around the support fragment manager. Once it is set, the getFragmentManager
		 * override throws, so all fragment work must go through this wrapper and its tracking
		 * transactions.
		 */
		private FragmentManagerWrapper mFragmentManager;
		private LocationManager mLocationManager;
		private SplashScreenManager mSplashScreenManager;
		private IntroManager mIntroManager;
		
		/**
		 * Search fragments kept after the user picks a search result, so that closing the
		 * resulting pop-up with no follow-up action can put the same search back. mSearchMapObject
		 * is the picked object; selecting a different hotel or place discards all three.
		 */
		private FragmentSearch mSavedSearch = null;
		private FragmentTopBarSearch mSavedSearchTopBar = null;
		private IMapObject mSearchMapObject = null;
		/**
		 * Non-null only while a MapObjectSelector is waiting for map data after a camera move; the
		 * selector clears this field itself in terminate.
		 */
		private MapObjectSelector mMapObjectSelector = null;
		/**
		 * Set when a search result makes the map animate away; the next MAP_INTERACTION event or
		 * discardAnySavedSearch call consumes it once instead of dropping the saved search.
		 */
		private boolean mConsumeMapInteraction = false;
		
		/**
		 * Top bar that was showing before a menu item or sub item opened, captured only on the
		 * first open; removeMenuItem and removeMenuSubItem put back a recreated copy and reset the
		 * field to null.
		 */
		private IRecreational mTopBarBeforeMenu = null;
		private IRecreational mTopBarBeforeSubMenu = null;
		
		/**
		 * City chosen while the intro was visible; kept until the filter show animation ends with
		 * POST_ACTION_SHOW_CITY, then shown and cleared.
		 */
		private City mCurrentCity = null;
		
		/**
		 * Fragments added or replaced by the last committed transaction that have not yet called
		 * fragmentPreDrawFinished. While it is non-empty, outOfTransactionState is false and most
		 * clicks and map events are ignored.
		 */
		private List<BaseFragment> mPendingFragmentsForPreDraw = new LinkedList<BaseFragment>();
		
		public static ActivityMain getInstance() {
			return instance;
		}
	    
		FragmentManagerWrapper getCustomFragmentManager() {
			return mFragmentManager;
		}
		
		/**
		 * Passing null to super.onCreate means the support library restores no saved fragments, so
		 * the whole UI is rebuilt below. Order matters: Globals.init runs before the static
		 * instance and context are published, and the fragment wrapper must exist before
		 * setUpSlidingMenu begins its first transaction.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(null);
			
			Globals.init();
			
			instance = this;
			Globals.context = this;
						
			ConstRequests.LOG_INFO_ANDROID_VERSION = getApplicationVersionLoggingName();
			// Installs the app-wide handler for uncaught exceptions on every thread that has no
			// handler of its own.
			Thread.setDefaultUncaughtExceptionHandler(MelonUncaughtExceptionHandler.getInstance());
			
			mRootView = findViewById(android.R.id.content);
			
			UserPreferences.initApplicationLocale(this);
			mFragmentManager = new FragmentManagerWrapper(getSupportFragmentManager());
			mAnimatedTransformations = AnimatedTransformationsFacade.getInstance();
				
			// The sliding menu comes from the SlidingFragmentActivity base; setUpSlidingMenu keeps
			// sliding disabled until SplashScreenManager finishes initial loading.
			mSlidingMenu = getSlidingMenu();
			setUpSlidingMenu();
			
			mLocationManager = LocationManager.getInstance();
			mSplashScreenManager = new SplashScreenManager();
			mIntroManager = new IntroManager();
			mFallbackPublisher = FallbackPublisher.getInstance();
			
			// Starts the user connection task and the promotions download without waiting for
			// either; their results arrive through other classes.
			new InitiateConnection().execute();
			
			mNetworkBroadcastReceiver = new Network();
			
			PromotionsManager.downloadPromotionsData();
		}

		/**
		 * Starts the analytics session with verbose logging, then the helpers in a fixed order;
		 * onStop stops the same helpers and ends the session last.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			
			// Paired with unregisterReceiver in onStop.
			registerNetworkBroadcastReceiver();
			mLocationManager.onStart();
			mSplashScreenManager.onStart();
			mIntroManager.onStart();
			mFallbackPublisher.init();
		}
		
		/**
		 * Subscribes the activity to the events notifyForEvent handles; onPause removes exactly
		 * the same list. An event type added here must also be removed there and handled in the
		 * switch, otherwise the default branch logs it as unsupported.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			EventManager.registerListener(this, EventType.MENU_ITEM_CLOSE);
			EventManager.registerListener(this, EventType.MENU_SUB_ITEM_CLOSE);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_SEARCH_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_DETAILS_END);
			EventManager.registerListener(this, EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_END);
			EventManager.registerListener(this, EventType.ANIMATION_SHOW_FILTER_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_FILTER_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_POP_UP_END);
			EventManager.registerListener(this, EventType.MAP_INTERACTION);
			EventManager.registerListener(this, EventType.HOTEL_SELECTED);
			EventManager.registerListener(this, EventType.PLACE_SELECTED);
			EventManager.registerListener(this, EventType.CURRENT_LOCATION_SELECTED);
			EventManager.registerListener(this, EventType.MARKER_UNSELECTED);
			EventManager.registerListener(this, EventType.ZOOM_IN_CONTROL);
			EventManager.registerListener(this, EventType.ZOOM_OUT_CONTROL);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_RATE_AND_REVIEW_END);
			EventManager.registerListener(this, EventType.ANIMATION_HIDE_COMMUNITY_END);
			mLocationManager.onResume();
			AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
		}
		
		/**
		 * Every activity result is passed to both connection singletons regardless of request
		 * code.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			GoogleConnection.getInstance().onActivityResult(requestCode, resultCode, data);
			FacebookConnection.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
		
		/**
		 * Guards against mixing managers: once mFragmentManager is set in onCreate, any call to
		 * the platform fragment manager throws IllegalStateException. Before that point the
		 * platform manager is returned normally.
		 */
		@Override
		public FragmentManager getFragmentManager() {
			if (mFragmentManager != null) {
				throw new IllegalStateException("There is custom fragment manager initialized. Use it instead.");
			}
			
			return super.getFragmentManager();
		}
		
		/**
		 * Back is ignored entirely while a transaction or animation is pending. Otherwise it first
		 * lets the promotions web view go back in its history, then pops one step of the animated
		 * back stack, and finishes the activity only when neither had anything to undo.
		 */
		@Override
		public void onBackPressed() {
			if(outOfTransactionState()) {
				if (!mIntroManager.goBack()) {
					if (!mAnimatedTransformations.back()) {
						finish();
					}
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ralnetra.android.hotelfinder.events.IEventListener#notifyForEvent(com.ralnetra.android.hotelfinder.events.EventType, android.os.Bundle)
		 */
		@Override
		public void notifyForEvent(EventType eventType, Bundle data) {
			// Central dispatcher for UI events. Input events such as map touches, selections and
			// zoom are acted on only when outOfTransactionState holds, while animation-end events
			// always run because they complete a transition already under way. Many animation-end
			// events carry a POST_EXECUTE_ACTION string, read into postExecute, that picks the
			// next step; a null action means no follow-up.
			String postExecute;
			switch (eventType) {
			case MAP_INTERACTION:
				if(outOfTransactionState()) {
					// A map interaction right after a search-driven camera move is swallowed once,
					// so the saved search and the selection survive.
					if (mConsumeMapInteraction) {
						mConsumeMapInteraction = false;
						break;
					}
					
					// A real map touch closes the intro, forgets the saved search and, if a pop-up
					// sits in the sub top bar placeholder, animates back out of it.
					hideIntro();
					discardAnySavedSearch();
					if (mFragmentManager.hasFragment(R.id.sub_top_bar_placeholder)) {
						uiInteractionBack();
					}
				}
				break;
			case ZOOM_IN_CONTROL:
			case ZOOM_OUT_CONTROL:
			case ANIMATION_SHOW_MAP_INFO_FILTER_STATE_END:
			case MARKER_UNSELECTED:
				if(outOfTransactionState()) {
					discardAnySavedSearch();
					if (mFragmentManager.hasFragment(R.id.sub_top_bar_placeholder)) {
						uiInteractionBack();
					}
				}
				break;
			case HOTEL_SELECTED:
				if(outOfTransactionState()) {
					// Selecting a different object than the one picked from search drops the saved
					// search, so closing this pop-up will not restore the search screen;
					// reselecting the same object keeps it.
					Hotel hotel = data.getParcelable(EventParams.HOTEL);
					if (mSearchMapObject != null && !mSearchMapObject.equals(hotel)) {
						discardAnySavedSearch();
					}
					
					hotelSelected(hotel);
				}
				break;
			case PLACE_SELECTED:
				if(outOfTransactionState()) {
					IPlace place = data.getParcelable(EventParams.PLACE);
					if (mSearchMapObject != null && !mSearchMapObject.equals(place)) {
						discardAnySavedSearch();
					}
					
					placeSelected(place);
				}
				break;
			case CURRENT_LOCATION_SELECTED:
				if(outOfTransactionState()) {
					discardAnySavedSearch();
					// Bundle.getDouble returns 0.0 for a missing key, so the event must carry both
					// coordinates.
					double latitude = data.getDouble(EventParams.MAP_LATITUDE);
					double longitude = data.getDouble(EventParams.MAP_LONGITUDE);
					currentLocationSelected(latitude, longitude);
				}
				break;
			case ANIMATION_HIDE_FILTER_END:
				// The filter has slid out: the intro and the latest map info come back in place of
				// the filter and hotels info.
				swapFiltersWithIntro();
				break;
			case ANIMATION_SHOW_FILTER_END:
				// After the filter has slid in, run whatever the intro hide chain asked for. For
				// POST_ACTION_SHOW_CITY the city was parked in mCurrentCity by onTopBarCityClick
				// and is cleared once shown; an empty or unknown action does nothing.
				postExecute = data.getString(EventParams.POST_EXECUTE_ACTION);
				if (postExecute != null) {
					if (postExecute.equals(Const.POST_ACTION_SHOW_HOTELS_LIST)) {
						addHotelsList();
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_SEARCH)) {
						addSearch();
					} else if (postExecute.equals(Const.POST_ACTION_MOVE_TO_CURRENT_LOCATION)) {
						moveToCurrentLocation();
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_CITY)) {
						if (mCurrentCity != null) {
							showCurrentCity(mCurrentCity);
							mCurrentCity = null;
						}
					}
				}
				break;
			case ANIMATION_HIDE_HOTELS_LIST_END:
				// The list is always swapped back to the map info fragment first; the post-execute
				// action then decides what follows, for example opening the hotel that was tapped
				// in the list.
				removeHotelsList();
				postExecute = data.getString(EventParams.POST_EXECUTE_ACTION);
				if (postExecute != null) {
					if (postExecute.equals(Const.POST_ACTION_SHOW_SEARCH)) {
						addSearch();
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
						Hotel hotel = data.getParcelable(EventParams.HOTEL);
						hotelSelected(hotel);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_CITY)) {
						City city = data.getParcelable(EventParams.MAP_CITY);
						showCurrentCity(city);
					}
				}
				break;
			case ANIMATION_HIDE_HOTEL_DETAILS_END:
				// Closing hotel details also ends any saved search, so the search screen will not
				// come back afterwards.
				discardAnySavedSearch();
				removeHotelDetails();
				break;
			case ANIMATION_HIDE_HOTEL_ROOM_END:
				removeHotelRoom();
				break;
			case ANIMATION_HIDE_HOTEL_FACILITIES_END:
				removeHotelFacilities();
				break;
			case ANIMATION_HIDE_HOTEL_IMAGES_END:
				removeHotelImages();
				break;
			case ANIMATION_HIDE_RATE_AND_REVIEW_END:
				removeRateAndReview();
				break;
			case ANIMATION_HIDE_COMMUNITY_END:
				removeCommunityInfo();
				break;
			case ANIMATION_HIDE_POP_UP_END:
				// Pop-up hide finished. With an action, the next pop-up replaces it directly
				// (hotel, place or current location) or search opens; any other action just
				// removes it. With no action the pop-up is removed and, if a search was saved when
				// its result was picked, that search fragment pair is put back.
				postExecute = data.getString(EventParams.POST_EXECUTE_ACTION);
				if (postExecute != null) {
					if (postExecute.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
						Hotel hotel = data.getParcelable(EventParams.HOTEL);
						FragmentHotelInfo f = FragmentHotelInfo.newInstance(hotel, true);
						replacePopUp(f);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_PLACE)) {
						IPlace place = data.getParcelable(EventParams.PLACE);
						FragmentPlaceInfo f = FragmentPlaceInfo.newInstance(place, true);
						replacePopUp(f);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_CURRENT_LOCATION)) {
						double latitude = data.getDouble(EventParams.MAP_LATITUDE);
						double longitude = data.getDouble(EventParams.MAP_LONGITUDE);
						FragmentCurrentLocation f = FragmentCurrentLocation.newInstance(latitude, longitude);
						replacePopUp(f);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_SEARCH)) {
						removePopUp();
						addSearch();
					} else {
						removePopUp();
					}
				} else {
					removePopUp();
					if (mSavedSearch != null && mSavedSearchTopBar != null) {
						restoreSearch();
					}
				}
				
				break;
			case ANIMATION_HIDE_SEARCH_END:
				// Search is removed before the action is read, so the sub top bar placeholder is
				// back to wrap-content height before any pop-up replaces it.
				removeSearch();
				postExecute = data.getString(EventParams.POST_EXECUTE_ACTION);
				if (postExecute != null) {
					if (postExecute.equals(Const.POST_ACTION_SHOW_MENU)) {
						mSlidingMenu.showMenu();
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
						Hotel hotel = data.getParcelable(EventParams.HOTEL);
						FragmentHotelInfo f = FragmentHotelInfo.newInstance(hotel, true);
						replacePopUp(f);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_PLACE)) {
						IPlace place = data.getParcelable(EventParams.PLACE);
						FragmentPlaceInfo f = FragmentPlaceInfo.newInstance(place, true);
						replacePopUp(f);
					} else if (postExecute.equals(Const.POST_ACTION_SHOW_CURRENT_LOCATION)) {
						double latitude = data.getDouble(EventParams.MAP_LATITUDE);
						double longitude = data.getDouble(EventParams.MAP_LONGITUDE);
						
						showCurrentLocation(latitude, longitude);
					}
				}
				
				break;
			case MENU_ITEM_CLOSE:
				// Closing a menu item forgets the saved search; closing a sub item keeps it.
				discardAnySavedSearch();
				removeMenuItem();
				break;
			case MENU_SUB_ITEM_CLOSE:
				removeMenuSubItem();
				break;
			default:
				// Reached only for event types registered in onResume but missing from this
				// switch.
				MelonLog.wtf(getClass().getSimpleName(), "Unsupported event: " + eventType);
				break;
			}
		}
		
		/**
		 * Unregisters exactly the events subscribed in onResume, then pauses the location manager
		 * before the base class runs.
		 */
		@Override
		protected void onPause() {
			EventManager.removeListener(this, EventType.MENU_ITEM_CLOSE);
			EventManager.removeListener(this, EventType.MENU_SUB_ITEM_CLOSE);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_SEARCH_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_DETAILS_END);
			EventManager.removeListener(this, EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_END);
			EventManager.removeListener(this, EventType.ANIMATION_SHOW_FILTER_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_FILTER_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_POP_UP_END);
			EventManager.removeListener(this, EventType.MAP_INTERACTION);
			EventManager.removeListener(this, EventType.HOTEL_SELECTED);
			EventManager.removeListener(this, EventType.PLACE_SELECTED);
			EventManager.removeListener(this, EventType.CURRENT_LOCATION_SELECTED);
			EventManager.removeListener(this, EventType.MARKER_UNSELECTED);
			EventManager.removeListener(this, EventType.ZOOM_IN_CONTROL);
			EventManager.removeListener(this, EventType.ZOOM_OUT_CONTROL);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_RATE_AND_REVIEW_END);
			EventManager.removeListener(this, EventType.ANIMATION_HIDE_COMMUNITY_END);
			mLocationManager.onPause();
			super.onPause();
		}
		
		/**
		 * Stops the helpers started in onStart. The network receiver is unregistered before
		 * super.onStop, and the analytics session is ended last, after the base class has stopped.
		 */
		@Override
		protected void onStop() {
			mSplashScreenManager.onStop();
			mIntroManager.onStop();
			mLocationManager.onStop();
			mFallbackPublisher.close();
			FacebookConnection.getInstance().onStop();
			GoogleConnection.getInstance().onStop();
			
			unregisterReceiver(mNetworkBroadcastReceiver);
			super.onStop();
			
			FlurryAgent.onEndSession(this);
		}
		
		/**
		 * Protected hooks that subclasses can override: the first supplies the root content
		 * fragment, the second the value stored in ConstRequests.LOG_INFO_ANDROID_VERSION during
		 * onCreate.
		 */
		protected FragmentMapGroupAndTopBar getFragmentMapGroupAndTopBarInstance() {
			return FragmentMapGroupAndTopBar.newInstance();
		}
		
		protected String getApplicationVersionLoggingName() {
			return "Android v";
		}
		
		/**
		 * Adds the hotel room fragment.
		 * 
		 * @param clickView the list layout item
		 * @param f the fragment
		 */
		public void addHotelRoom(View clickView, FragmentHotelDetailsRoom f) {
			// Ignored while a transaction or animation is pending. The room fragment stays pending
			// until its pre-draw finishes; preDrawHotelDetailsRoom is the method that starts its
			// show animation.
			if(outOfTransactionState()) {
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.f_hotel_details_room_placeholder, f);
				ft.commit();
			}
		}
		
		/**
		 * Adds the hotel facilities fragment.
		 * 
		 * @param clickView the list layout item
		 * @param f the fragment
		 */
		public void addHotelFacilities(View clickView, FragmentHotelDetailsFacilities f) {
			// Same pattern as addHotelRoom: acts only when idle, and the matching show animation
			// is started by preDrawHotelFacilities.
			if(outOfTransactionState()) {
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.f_hotel_details_facilities_placeholder, f);
				ft.commit();
			}
		}
		
		/**
		 * Adds the hotel details images fragment.
		 * 
		 * @param clickView the list layout item
		 * @param imageManager the image manager for the gallery
		 */
		public void addHotelDetailsImages(View clickView, MelonImageManager imageManager) {
			// The images fragment receives the clicked view and the gallery's image manager;
			// preDrawHotelDetailsImages later starts the gallery animation from a clicked view.
			if(outOfTransactionState()) {
				FragmentImages f = FragmentImages.newInstance(clickView, imageManager);
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.image_gallery_placeholder, f);
				ft.commit();
			}
		}
		
		/**
		 * Animated close menu item.
		 * <p>
		 * This method is for internal use.
		 */
		void closeMenuItem() {
			// Goes through uiInteractionBack so a promotion shown last is reordered out of the way
			// before the back step.
			if (outOfTransactionState()) {
				uiInteractionBack();
			}
		}
		
		/**
		 * Each menu click builds a fresh fragment and lets openMenuItem title the top bar with the
		 * given string resource.
		 */
		void onMenuItemHelpClick() {
			FragmentHelp help = FragmentHelp.newInstance();
			openMenuItem(help, R.string.help);
		}
		
		void onMenuItemPrivacyClick() {
			FragmentPrivacy privacy = FragmentPrivacy.newInstance();
			openMenuItem(privacy, R.string.privacy);
		}
		
		void onMenuItemAboutClick() {
			FragmentAbout about = FragmentAbout.newInstance();
			openMenuItem(about, R.string.about);
		}
		
		void onMenuItemLoginClick() {
			FragmentLogin login = FragmentLogin.newInstance();
			openMenuItem(login, R.string.login);
		}
		
		void onMenuItemProfileClick() {
			FragmentProfile profile = FragmentProfile.newInstance();
			openMenuItem(profile, R.string.profile);
		}
		
		/**
		 * User click the cancel button in the profile.
		 */
		void onProfileCancelClick() {
			// Cancel here, and the success handlers below for profile, password recovery and
			// sign-up, all end with one animated back step that closes the current menu item or
			// sub item.
			mAnimatedTransformations.back();
		}
		
		/**
		 * User success send profile.
		 */
		void onProfileSendSuccess() {
			mAnimatedTransformations.back();
		}
		
		void onMenuItemSettingsClick() {
			FragmentSettings settings = FragmentSettings.newInstance();
			openMenuItem(settings, R.string.settings);
		}
		
		/**
		 * User click sign up button on the login screen.
		 */
		void onSignUpClick() {
			// Sign-up and password recovery open as sub items stacked over the current menu item,
			// each with its own top bar title.
			FragmentSignUp signUp = FragmentSignUp.newInstance();
	    	FragmentTopBarMenuItem topBar = FragmentTopBarMenuItem.newInstance(R.string.sign_up);
	    	
	    	addMenuSubItem(signUp, topBar);
		}
		
		/**
		 * User click forgotten password link on the login screen.
		 */
		void onPasswordRecoveryClick() {
			FragmentPasswordRecovery passwordRecovery = FragmentPasswordRecovery.newInstance();
	    	FragmentTopBarMenuItem topBar = FragmentTopBarMenuItem.newInstance(R.string.forgotten_password);
	    	
	    	addMenuSubItem(passwordRecovery, topBar);
		}
		
		/**
		 * Password recovery succeeded.
		 */
		void onPasswordRecoverySuccess() {
			mAnimatedTransformations.back();
		}
		
		/**
		 * Shows the sub item overlay, adds the sub item on it and swaps the top bar. The previous
		 * top bar is captured only when none is held, so opening a second sub item before closing
		 * the first keeps the original for removeMenuSubItem to recreate. One back stack entry is
		 * pushed per call.
		 */
		private void addMenuSubItem(BaseFragment menuSubItem, BaseFragment topBar) {
			View menuSubItemLayout = findViewById(R.id.menu_sub_item_overlay);
	    	menuSubItemLayout.setVisibility(View.VISIBLE);
	    	
	    	if (mTopBarBeforeSubMenu == null) {
	    		mTopBarBeforeSubMenu = (IRecreational) mFragmentManager.findFragmentById(R.id.top_bar);
	    	}
	    	
	    	FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
	    	ft.add(R.id.menu_sub_item_overlay, menuSubItem);
	    	ft.replace(R.id.top_bar, topBar);
	    	ft.commit();
	    	
	    	mAnimatedTransformations.addMenuSubItemToBackStack();
		}
		
		/**
		 * User success sign up.
		 */
		void onSignUpSuccess() {
			mAnimatedTransformations.back();
		}
		
		/**
		 * User success login.
		 */
		void onLoginSuccess() {
			// After login the menu switches to its logout state and the login screen is replaced
			// in place by the profile screen; the back stack is left as openMenuItem set it.
			FragmentMenu menu = (FragmentMenu) mFragmentManager.findFragmentById(R.id.container_menu);
			if (menu != null) {
				menu.switchToLogoutState();
			}
			
			FragmentTransactionWrapper transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.top_bar, FragmentTopBarMenuItem.newInstance(R.string.profile));
			transaction.replace(R.id.menu_item_overlay, FragmentProfile.newInstance());
			transaction.commit();
		}
		
		/**
		 * User success logout.
		 */
		void onLogout() {
			// Only closes the menu item when the profile screen is the one showing; logging out
			// from anywhere else leaves the UI as it is.
			BaseFragment f = mFragmentManager.findFragmentById(R.id.menu_item_overlay);
			if (f instanceof FragmentProfile) {
				mAnimatedTransformations.back();
			}
		}

		/**
		 * User posted a review on the rate and review screen. {@link FragmentRateAndReview} is removed and
		 * {@link FragmentCommunityInfo} is shown instead.
		 */
		void onRateAndReviewPostClick(int id, int type, CommunityInfoDataHolder communityHolder, 
				int distanceToCenter, double rating,
				String comment, double latitude, double longitude, ShareDataHolder shareDataHolder) {
			// Turns the rate-and-review screen into the community info screen. The rate-and-review
			// back entry is discarded first so back will not return to it. If community info is
			// not open yet, a new one is added with a back entry of its own; if it already is, it
			// is kept and only the holder data changes.
			FragmentCommunityInfo f = (FragmentCommunityInfo) mFragmentManager.findFragmentById(R.id.community_info_placeholder);
			
			mAnimatedTransformations.discardLastCommand();
			
			// update data
			HotelCommunityInformationData data = communityHolder.getData();
			// The user's new rating and comment are written into the holder only when its data has
			// already been loaded; with null data the holder is left untouched.
			if (data != null) {
				data.updateUserReview(rating, comment);
				communityHolder.setData(data);
			}
			
			FragmentTransactionWrapper transaction = mFragmentManager.beginTransaction();
			
			if (f == null) {
				f = FragmentCommunityInfo.newInstance(null, id, type, communityHolder, distanceToCenter, false, latitude, longitude, shareDataHolder);
				transaction.add(R.id.community_info_placeholder, f);
				
				View communityInfoView = findViewById(R.id.community_info_placeholder);
				mAnimatedTransformations.addCommunityInfoToBackStack(null, communityInfoView);
			}
		
			// discard
			transaction.remove(mFragmentManager.findFragmentById(R.id.rate_and_review_placeholder));
			
			transaction.commit();
			
			// must hide 
			findViewById(R.id.rate_and_review_placeholder).setVisibility(View.GONE);
			
			// If the pop-up below the top bar is an object info pop-up, it receives the posted
			// rating through reviewPosted.
			BaseFragment subTopBar = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (subTopBar instanceof IObjectPopUpInfo) {
				IObjectPopUpInfo pInfo = (IObjectPopUpInfo) subTopBar;
				pInfo.reviewPosted(rating);
			}
		}
		
		/**
		 * Opens a menu item over the map. The first open captures the current top bar and pushes
		 * one back entry; opening another item while one is showing only swaps content and title.
		 * An open sub item is popped first, and the sliding menu then closes to reveal the
		 * content.
		 */
		private void openMenuItem(BaseFragment menuItemFragment, int topBarTextId) {
			discardAnySavedSearch();
			
			if (mTopBarBeforeMenu == null) {
				mTopBarBeforeMenu = (IRecreational) mFragmentManager.findFragmentById(R.id.top_bar);
				mAnimatedTransformations.addMenuItemToBackStack();
			}
			
			// close any open menu sub item
			BaseFragment subItem = mFragmentManager.findFragmentById(R.id.menu_sub_item_overlay);
			if (subItem != null) {
				mAnimatedTransformations.back();
			}
			
			FragmentTopBarMenuItem topBar = FragmentTopBarMenuItem.newInstance(topBarTextId);
			
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.menu_item_overlay, menuItemFragment);
			ft.replace(R.id.top_bar, topBar);
			ft.commit();
			
			View menuItemOverlay = findViewById(R.id.menu_item_overlay);
			menuItemOverlay.setVisibility(View.VISIBLE);
			
			mSlidingMenu.showContent();
		}
		
		/**
		 * Hides the intro and then shows the search.
		 */
		void onIntroFindHotelsClick() {
			// Hides the intro and asks for search to open once the filter has been shown.
			if (outOfTransactionState()) {
				hideIntro(Const.POST_ACTION_SHOW_SEARCH);
			}
		}
		
		/**
		 * The user click the "Around you" button. Hides the intro and moves to the current location.
		 */
		void onIntroLookAroundYouClick() {
			if (outOfTransactionState()) {
				// no location = no way
				double latitude = mLocationManager.getLastLocationLatitude();
				double longitude = mLocationManager.getLastLocationLongitude();
				if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
					hideIntro(Const.POST_ACTION_MOVE_TO_CURRENT_LOCATION);
				} else {
					mLocationManager.showLocationErrorDialog();
				}
			}
		}
		
		void onSearchCloseClick() {
			if (outOfTransactionState()) {
				uiInteractionBack();
			}
		}
		
		void onLogoButtonClick() {
			// The logo resets filters, closes the sliding menu and returns to the intro state.
			Filter.reset();
			mSlidingMenu.showContent();
			backToIntro();
		}
		
		private void backToIntro() {
			// Outside the intro, a back step identified by HIDE_FILTER is requested. In the intro,
			// an open menu item is closed and, if a promotion page is showing, it is hidden, the
			// normal top bar returns and the back stack is cleared.
			BaseFragment subTopBar = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (!(subTopBar instanceof FragmentIntro)) {
				discardAnySavedSearch();
				mAnimatedTransformations.back(AnimationIdent.HIDE_FILTER);
			} else {
				BaseFragment menuItemFragment = mFragmentManager.findFragmentById(R.id.menu_item_overlay);
				if (menuItemFragment != null) {
					mAnimatedTransformations.back();
				}
				
				View promotionWebView = findViewById(R.id.promotions_web_view_container);
				if (promotionWebView.getVisibility() == View.VISIBLE) {
					FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
					ft.replace(R.id.top_bar, FragmentTopBarNormal.newInstance());
					ft.commit();
					promotionWebView.setVisibility(View.GONE);

					mAnimatedTransformations.clearBackStack();
				}
			}
		}
		
		void onMenuButtonClick() {
			mSlidingMenu.showMenu();
		}
		
		void onSearchMenuButtonClick() {
			if (outOfTransactionState()) {
				// Search closes first; the menu then opens from the ANIMATION_HIDE_SEARCH_END
				// handler through POST_ACTION_SHOW_MENU.
				uiInteractionBack(Const.POST_ACTION_SHOW_MENU);
			}
		}
		
		void onSearchTextChanged(String searchPattern) {
			// Forwarded only when the search fragment is the current sub top bar content;
			// otherwise the text is dropped.
			BaseFragment subTopBar = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (subTopBar instanceof FragmentSearch) {
				FragmentSearch f = (FragmentSearch) subTopBar;
				f.notifySearchPatternChange(searchPattern);
			}
		}
		
		void onSearchItemSelected(IMapObject mapObject) {
			if (outOfTransactionState()) {
				// The search fragments are saved before the hide animation so that closing the
				// selected object's pop-up can bring them back.
				saveSearchState(mapObject);
				uiInteractionBack();
			}
		}
		
		/**
		 * Called with either a point and zoom or a bounding box; both lead to moveToMapObject and
		 * differ only in how the camera moves.
		 */
		void onHideSearchAnimationEnd(IMapObject searchMapObject, double latitude, double longitude, float zoom) {
			moveToMapObject(searchMapObject, latitude, longitude, zoom);
		}
		
		void onHideSearchAnimationEnd(IMapObject mapObject, double latitudeMax, double longitudeMax, double latitudeMin, double longitudeMin) {
			moveToMapObject(mapObject, latitudeMax, longitudeMax, latitudeMin, longitudeMin);
		}
		
		/**
		 * Does nothing until the map has reported bounds. If the target already lies in the center
		 * of the current bounds, the object is selected at once. Otherwise the filter is disabled,
		 * the camera animates there, a MapObjectSelector keeps trying to select the object as
		 * hotel data arrives, and the next map interaction is marked to be consumed.
		 */
		private void moveToMapObject(IMapObject searchMapObject, double latitude, double longitude, float zoom) {
			if (Globals.mapBounds != null) {
				FragmentMap map = mFragmentManager.findMapFragment();
				Filter.reset();
				
				if (Globals.mapBounds.isInCenter(latitude, longitude)) {
					// directly select
					selectMapObject(map, searchMapObject);
				} else {
					Filter.disable();
					
					map.moveTo(latitude, longitude, zoom, Const.GOOGLE_MAP_SEARCH_ANIMATION_DURATION);
					mMapObjectSelector = new MapObjectSelector(map, searchMapObject);
					mConsumeMapInteraction = true;
				}
			}
		}
		
		/**
		 * Bounding-box variant: the center test uses the object's own coordinates, while the
		 * camera animates to fit the box.
		 */
		private void moveToMapObject(IMapObject searchMapObject, double latitudeMax, double longitudeMax, double latitudeMin, double longitudeMin) {
			if (Globals.mapBounds != null) {
				FragmentMap map = mFragmentManager.findMapFragment();
				Filter.reset();
				
				// as a point
				if (Globals.mapBounds.isInCenter(searchMapObject.getLatitude(), searchMapObject.getLongitude())) {
					// directly select
					selectMapObject(map, searchMapObject);
				} else {
					Filter.disable();
					
					map.moveTo(latitudeMax, longitudeMax, latitudeMin, longitudeMin, Const.GOOGLE_MAP_SEARCH_ANIMATION_DURATION);
					mMapObjectSelector = new MapObjectSelector(map, searchMapObject);
					mConsumeMapInteraction = true;
				}
			}
		}
		
		private void selectMapObject(FragmentMap map, IMapObject mapObject) {
			// After marking the object on the map, the pop-up is built from the manager's current
			// copy looked up by id; if the manager does not hold it, no pop-up is shown.
			map.selectMapObject(mapObject);
			
			if (mapObject instanceof Hotel) {
				Hotel h = HotelsManager.getInstance().getHotel(((Hotel)mapObject).getId());
				if (h != null) {
					FragmentHotelInfo f = FragmentHotelInfo.newInstance(h, true);
					replacePopUp(f);
				}
			} else if (mapObject instanceof IPlace) {
				IPlace p = LocationsManager.getInstance().getPlace(((IPlace)mapObject).getId());
				if (p != null) {
					FragmentPlaceInfo f = FragmentPlaceInfo.newInstance(p, true);
					replacePopUp(f);
				}
			}
		}
		
		void onSearchClick() {
			if (outOfTransactionState()) {
				prepareSearch();
			}
		}
		
		void onShowMapClick() {
			if (outOfTransactionState()) {
				// When the map bounds report a cluster length below the yellow cluster threshold,
				// the intro hides straight into the hotels list; otherwise, or with no bounds yet,
				// the empty action just hides the intro.
				if (Globals.mapBounds != null && Globals.mapBounds.getClusterLength() < Const.MINIMAL_YELLOW_CLUSTER_LENGTH) {
					hideIntro(Const.POST_ACTION_SHOW_HOTELS_LIST);
				} else {
					hideIntro("");
				}
			}
		}
		
		void onTopBarBackClick() {
			if (outOfTransactionState()) {
				// Top bar back first lets the promotions web view go back; if it does not, the map
				// selection is cleared and one animated back step runs.
				if (!mIntroManager.goBack()) {
					unselectAnySelectedMapObject();
					
					mAnimatedTransformations.back();
				}
			}
		}
		
		/**
		 * The user click details button on Hotel info provider.
		 * @param fragment navigate to the specified fragment
		 */
		void onHotelInfoProviderDetails(FragmentHotelDetails fragment, ShareDataHolder shareDataHolder) {
			// Details are added on top of the info pop-up rather than replacing it, and the top
			// bar switches to the details version bound to the share data.
			if (outOfTransactionState()) {
				// replace top bar with detail one
				FragmentTopBarDetails fTopBarInfoProvider = FragmentTopBarDetails.newInstance(shareDataHolder);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.add(R.id.f_hotel_info_provider_hotel_details, fragment);
				ft.replace(R.id.top_bar, fTopBarInfoProvider);
				ft.commit();
			}
		}
		
		/**
		 * As the user click the list info button.
		 * <p>
		 * Internal method.
		 */
		void onMapInfoHotelsClicked() {
			if (outOfTransactionState()) {
				// Toggles the hotels list: when the list already fills the sup filter placeholder,
				// back hides it. Otherwise the saved search is dropped, the map selection cleared,
				// any pop-up backed out of, and the list added.
				BaseFragment hotelListFragment = mFragmentManager.findFragmentById(R.id.sup_filter_placeholder);
				if (hotelListFragment instanceof FragmentHotelsList) {
					// the list is shown, hide it
					uiInteractionBack();
				} else {
					discardAnySavedSearch();
					
					// show list of hotels - must unselect selected hotel
					unselectAnySelectedMapObject();
					Fragment f = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
					
					if (f != null) {
						uiInteractionBack();
					}
					
					addHotelsList();
				}
			}
		}
		
		public void onRateAndReviewClick(View clickView, int id, int type, ShareDataHolder shareDataHolder, CommunityInfoDataHolder communityHolder, int distanceToCenter, double latitude, double longitude) {
			// Rate-and-review is added over the current content, so removeRateAndReview can drop
			// it without disturbing what lies below.
			if (outOfTransactionState()) {
				FragmentRateAndReview f = FragmentRateAndReview.newInstance(clickView, id, type, 
						communityHolder, distanceToCenter, 
						latitude, longitude, shareDataHolder);
				FragmentTopBarDetails topBar = FragmentTopBarDetails.newInstance(shareDataHolder);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, topBar);
				ft.add(R.id.rate_and_review_placeholder, f);
				ft.commit();
			}
		}
		
		public void onCommunityInfoClick(View clickView, int id, int type, ShareDataHolder shareDataHolder,
				CommunityInfoDataHolder communityHolder, int distanceToCenter, double latitude, double longitude) {
			// Community info opened from a click passes true where onRateAndReviewPostClick passes
			// false for the same argument.
			if (outOfTransactionState()) {
				FragmentCommunityInfo f = FragmentCommunityInfo.newInstance(clickView, id, type, 
						communityHolder, distanceToCenter, true, 
						 latitude, longitude, shareDataHolder);
				FragmentTopBarDetails topBar = FragmentTopBarDetails.newInstance(shareDataHolder);
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, topBar);
				ft.add(R.id.community_info_placeholder, f);
				ft.commit();
			}
		}
		
		/**
		 * User click on a hotel on the list.
		 */
		void onHotelsListItemClick(Hotel hotel) {
			// The list hides and the hotel pop-up then appears through
			// POST_ACTION_SHOW_HOTEL_INFO, while the map pans at its current zoom to the hotel and
			// selects it. Globals.mapBounds must be non-null here because its zoom is read.
			if (outOfTransactionState()) {
				// hide and show hotel info pop up
				uiInteractionBack(Const.POST_ACTION_SHOW_HOTEL_INFO, hotel);
				
				// move the map to the specific hotel
				FragmentMap map = mFragmentManager.findMapFragment();
				map.moveTo(hotel.getLatitude(), hotel.getLongitude(), Globals.mapBounds.getZoom(), Const.GOOGLE_MAP_ANIMATION_DURATION);
				map.selectMapObject(hotel);
			}
		}
		
		/**
		 * Hides the pop up layout and starts its show animation.
		 * <p> 
		 * Internal method.
		 */
		void showPopUp() {
			View popUpLayout = findViewById(R.id.sub_top_bar_placeholder);
			popUpLayout.setVisibility(View.GONE);
			
			mAnimatedTransformations.showPopUp(popUpLayout);
		}
		
		/**
		 * User click on "Around you" button. Shows the hotels list at the current location, moving the map there if needed.
		 */
		private void moveToCurrentLocation() {
			// If the last known location is inside the current viewport and clusters are below the
			// yellow threshold, the list shows the hotels already loaded. Otherwise loaded hotels
			// are dropped, the filter disabled, and the map moved there with zoom 13 and animation
			// duration 3000 before the list is added.
			double latitude = mLocationManager.getLastLocationLatitude();
			double longitude = mLocationManager.getLastLocationLongitude();
			
			if (isAtLocation(latitude, longitude) && isBelowYellowClusters()) {
				addHotelsList();
				Filter.reset();
			} else {
				Filter.reset();
				Filter.disable();
				
				// discard last data - will move the user to new location
				Globals.hotelsOnMap.clear();
				Globals.hotelsOnMapCount = 0;
				
				FragmentMap map = mFragmentManager.findMapFragment();
				map.moveTo(latitude, longitude, 13.0f, 3000);
				map.unselectAnySelectedMapObject();
				addHotelsList();
			}
		}
		
		/**
		 * Test current location and last map location. 
		 * @return true if current location is inside the last viewport
		 */
		private boolean isAtLocation(double latitude, double longitude) {
			// Both this and isBelowYellowClusters return false until the map has reported bounds.
			return Globals.mapBounds != null && Globals.mapBounds.contains(latitude, longitude);
		}
		
		/**
		 * Test the current map bounds to check if there are not yellow clusters.
		 * @return false if yellow clusters are loaded
		 */
		private boolean isBelowYellowClusters() {
			return Globals.mapBounds != null && Globals.mapBounds.getClusterLength() < Const.MINIMAL_YELLOW_CLUSTER_LENGTH;
		}
		
		/**
		 * Registers {@link #mNetworkBroadcastReceiver} for data connection state changes.
		 */
		private void registerNetworkBroadcastReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkBroadcastReceiver, filter);
		}
		
		private void replacePopUp(BaseFragment popUpFragment) {
			// A back-style top bar is put in only if one is not already showing, so switching
			// between pop-ups leaves it alone; both changes share one transaction and become
			// pending together.
			Fragment topBarFragment = mFragmentManager.findFragmentById(R.id.top_bar);

			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			
			if (!(topBarFragment instanceof FragmentTopBarBack)) {
				FragmentTopBarBack topBar = FragmentTopBarBack.newInstance();
				ft.replace(R.id.top_bar, topBar);
			}
			
			ft.replace(R.id.sub_top_bar_placeholder, popUpFragment);
			ft.commit();
		}

		private void hotelSelected(Hotel hotel) {
			// With no pop-up open the hotel info appears directly; otherwise the current pop-up
			// hides first and the ANIMATION_HIDE_POP_UP_END handler opens the hotel.
			Fragment f = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (f == null) {
				FragmentHotelInfo popUpFragment = FragmentHotelInfo.newInstance(hotel, true);
				replacePopUp(popUpFragment);
			} else {
				uiInteractionBack(Const.POST_ACTION_SHOW_HOTEL_INFO, hotel);
			}
		}
		
		private void placeSelected(IPlace place) {
			// Same as hotelSelected, except that an open place pop-up already showing this place,
			// as decided by isFor, is left as it is.
			BaseFragment f = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (f == null) {
				FragmentPlaceInfo popUpFragment = FragmentPlaceInfo.newInstance(place, true);
				replacePopUp(popUpFragment);
			} else if (f instanceof FragmentPlaceInfo) {
				FragmentPlaceInfo placeInfo = (FragmentPlaceInfo) f;
				if (!placeInfo.isFor(place)) {
					uiInteractionBack(Const.POST_ACTION_SHOW_PLACE, place);
				}
			} else {
				uiInteractionBack(Const.POST_ACTION_SHOW_PLACE, place);
			}
		}
		
		private void hideIntro() {
			// discard intro if exists
			Fragment subTopBar = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (subTopBar instanceof FragmentIntro) {
				hideIntro("");
			}
		}
		
		private void unselectAnySelectedMapObject() {
			// Requires the map fragment to exist; findMapFragment does not apply the removal
			// check.
			FragmentMap map = mFragmentManager.findMapFragment();
			map.unselectAnySelectedMapObject();
		}
		
		/**
		 * Animate and show the filter and map info hotels, then run the post execute action if defined.
		 * 
		 * @param postExecuteAction the action to run after the animation
		 */
		private void showFilterAndMapInfoHotelsAnimation(String postExecuteAction) {
			View filter = findViewById(R.id.filter_placeholder);
			View mapInfo = findViewById(R.id.sup_filter_placeholder);
			
			mAnimatedTransformations.showFilter(filter, mapInfo, postExecuteAction);
		}
		
		/**
		 * Display current location overview. Add the bottom pop up fragment and replace
		 * the top bar with new one, or hide the current pop up first.
		 * 
		 * @param latitude the current location latitude
		 * @param longitude the current location longitude
		 */
		private void currentLocationSelected(double latitude, double longitude) {
			// A direct show needs no wait; with a pop-up open, the end of its hide animation opens
			// the current location pop-up with these coordinates.
			Fragment f = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (f == null) {
				showCurrentLocation(latitude, longitude);
			} else {
				uiInteractionBack(Const.POST_ACTION_SHOW_CURRENT_LOCATION, latitude, longitude);
			}
		}
		
		private void showCurrentLocation(double latitude, double longitude) {
			FragmentCurrentLocation currentLocation = FragmentCurrentLocation.newInstance(latitude, longitude);
			FragmentTopBarBack topBar = FragmentTopBarBack.newInstance();
			
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.sub_top_bar_placeholder, currentLocation);
			ft.replace(R.id.top_bar, topBar);
			ft.commit();
		}
		
		/**
		 * Swap gui filters with intro.
		 */
		private void swapFiltersWithIntro() {
			// Inverse of swapIntroWithFilters in IntroManager: the intro comes back in the sub top
			// bar, the filter is removed if still present, and the map info returns to its
			// latest-data fragment.
			FragmentFilter filter = (FragmentFilter) mFragmentManager.findFragmentById(R.id.filter_placeholder);

			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.add(R.id.sub_top_bar_placeholder, FragmentIntro.newInstance());
			if (filter != null) {
				ft.remove(filter);
			}
			ft.replace(R.id.sup_filter_placeholder, FragmentMapInfoLatest.newInstance());
			ft.commit();
		}
		
		private void setUpSlidingMenu() {
			// Sliding stays disabled until initial loading ends, and menu buttons are enabled only
			// while the menu is open through the open and close listeners. The root content
			// fragment and the menu go in with one transaction, which also becomes the first
			// pending set for outOfTransactionState.
			mSlidingMenu.setSlidingEnabled(false);
					
			// normal page layout
			setContentView(R.layout.container_content);
			
			// menu layout
			setBehindContentView(R.layout.container_menu);
			FragmentMapGroupAndTopBar map = getFragmentMapGroupAndTopBarInstance();
			final FragmentMenu menu = FragmentMenu.newInstance();
					
			mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					menu.setButtonsEnabled(true);
				}
			});
					
			mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					menu.setButtonsEnabled(false);
				}
			});
					
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.container_content, map);
			ft.replace(R.id.container_menu, menu);
			ft.commit();
					
			mSlidingMenu.setBehindWidthRes(R.dimen.menu_width);
		}
		
		private void addHotelsList() {
			// Replacing the sup filter content makes the list the pending fragment;
			// preDrawHotelsList starts its animation.
			BaseFragment hotelsListFragment = FragmentHotelsList.newInstance();
			mFragmentManager.beginTransaction().replace(R.id.sup_filter_placeholder, hotelsListFragment).commit();
		}
		
		private void prepareSearch() {
			// From the intro with a promotion page showing, the page is hidden, the back stack
			// cleared and the filter state built in one transaction with search as the filter's
			// follow-up. From the plain intro, the intro hides with the same follow-up. With
			// nothing in the sub top bar and no hotels list, search opens at once; otherwise the
			// current content is backed out of and search opens from the hide event.
			discardAnySavedSearch();
			
			BaseFragment hotelListFragment = mFragmentManager.findFragmentById(R.id.sup_filter_placeholder);
			Fragment subTopBar = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (subTopBar instanceof FragmentIntro) {
				View promotionWebView = findViewById(R.id.promotions_web_view_container);
				if (promotionWebView != null && promotionWebView.getVisibility() == View.VISIBLE) {
					mAnimatedTransformations.hidePromotionWebView(promotionWebView);
					mAnimatedTransformations.clearBackStack();
					
					FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
					ft.replace(R.id.top_bar, FragmentTopBarNormal.newInstance());
					ft.remove(mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder));
					ft.replace(R.id.sup_filter_placeholder, FragmentMapInfoHotels.newInstance());
					ft.add(R.id.filter_placeholder, FragmentFilter.newInstance(Const.POST_ACTION_SHOW_SEARCH, true));
					ft.commit();
				} else {
					hideIntro(Const.POST_ACTION_SHOW_SEARCH);
				}
			} else if (!(hotelListFragment instanceof FragmentHotelsList) && subTopBar == null) {
				addSearch();
			} else {
				uiInteractionBack(Const.POST_ACTION_SHOW_SEARCH);
			}
		}
		
		private void restoreSearch() {
			// Adds back the saved pair only when both exist and always clears the saved references
			// afterwards, so a search is restored at most once.
			FragmentTopBarSearch fTopBarSearch = mSavedSearchTopBar;
			FragmentSearch fSearch = mSavedSearch;
			if (fTopBarSearch != null && fSearch != null) {
				addSearch(fTopBarSearch, fSearch);
			}
			
			mSavedSearchTopBar = null;
			mSavedSearch = null;
		}

		private void addSearch() {
			FragmentTopBarSearch fTopBarSearch = FragmentTopBarSearch.newInstance();
			FragmentSearch fSearch = FragmentSearch.newInstance();
			
			addSearch(fTopBarSearch, fSearch);
		}
		
		private void addSearch(FragmentTopBarSearch fTopBarSearch, FragmentSearch fSearch) {
			// The sub top bar placeholder is stretched to fill its parent while search is shown;
			// removeSearch sets it back to wrap-content height.
			FrameLayout subTopBar = (FrameLayout) findViewById(R.id.sub_top_bar_placeholder);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			subTopBar.setLayoutParams(params);
			
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.top_bar, fTopBarSearch);
			ft.replace(R.id.sub_top_bar_placeholder, fSearch);
			ft.commit();
		}
		
		private void removePopUp() {
			// From this point findFragmentById reports the pop-up as gone even before the
			// committed transaction executes. The map selection is cleared together with the
			// pop-up.
			BaseFragment popUpFragment = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			if (popUpFragment != null) {
				FragmentTopBarNormal topBar = FragmentTopBarNormal.newInstance();
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(popUpFragment);
				ft.replace(R.id.top_bar, topBar);
				ft.commit();
				
				popUpFragment.markForRemove();
				
				unselectAnySelectedMapObject();
			}
		}
		
		private void removeHotelDetails() {
			// The details sit over the info pop-up, so removing them returns the top bar to the
			// back style and hides the details placeholder.
			FragmentHotelDetails popUpFragment = (FragmentHotelDetails) mFragmentManager.findFragmentById(
					R.id.f_hotel_info_provider_hotel_details);
			if (popUpFragment != null) {
				FragmentTopBarBack topBar = new FragmentTopBarBack();
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(popUpFragment);
				ft.replace(R.id.top_bar, topBar);
				ft.commit();
				
				findViewById(R.id.f_hotel_info_provider_hotel_details).setVisibility(View.GONE);
			}
		}
		
		private void removeHotelsList() {
			// Hiding the list means putting the map info hotels fragment back into the sup filter
			// placeholder.
			BaseFragment mapInfoFragment = FragmentMapInfoHotels.newInstance();
			mFragmentManager.beginTransaction().replace(R.id.sup_filter_placeholder, mapInfoFragment).commit();
		}
		
		private void removeHotelFacilities() {
			// This and the two removals below share one pattern: remove the fragment if present
			// and hide its placeholder; nothing happens when the fragment is already gone.
			FragmentHotelDetailsFacilities popUpFragment = (FragmentHotelDetailsFacilities) mFragmentManager.findFragmentById(
					R.id.f_hotel_details_facilities_placeholder);
			
			if (popUpFragment != null) {								
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(popUpFragment);
				ft.commit();
				
				findViewById(R.id.f_hotel_details_facilities_placeholder).setVisibility(View.GONE);
			}
		}
		
		private void removeHotelRoom() {
			FragmentHotelDetailsRoom popUpFragment = (FragmentHotelDetailsRoom) mFragmentManager.findFragmentById(
					R.id.f_hotel_details_room_placeholder);
			
			if (popUpFragment != null) {								
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(popUpFragment);
				ft.commit();
				
				findViewById(R.id.f_hotel_details_room_placeholder).setVisibility(View.GONE);
			}
		}
		
		private void removeHotelImages() {
			FragmentImages popUpFragment = (FragmentImages) mFragmentManager.findFragmentById(
					R.id.image_gallery_placeholder);
			
			if (popUpFragment != null) {								
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(popUpFragment);
				ft.commit();
				
				findViewById(R.id.image_gallery_placeholder).setVisibility(View.GONE);
			}
		}
		
		private void removeSearch() {
			// Restores wrap-content height, returns the top bar to normal and removes whatever
			// search fragment is showing.
			FrameLayout subTopBar = (FrameLayout) findViewById(R.id.sub_top_bar_placeholder);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			subTopBar.setLayoutParams(params);
			
			BaseFragment popUpFragment = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.top_bar, FragmentTopBarNormal.newInstance());
			ft.remove(popUpFragment);
			ft.commit();
		}
		
		private void removeMenuItem() {
			// The top bar captured by openMenuItem is recreated and put back, so mTopBarBeforeMenu
			// must be non-null whenever a menu item fragment is present. The overlay is hidden
			// even when no fragment was found.
			BaseFragment fragment = mFragmentManager.findFragmentById(R.id.menu_item_overlay);
			if (fragment != null) {
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(fragment);
				ft.replace(R.id.top_bar, mTopBarBeforeMenu.recreate());
				ft.commit();
				
				mTopBarBeforeMenu = null;
			}
			
			View menuItemOverlay = findViewById(R.id.menu_item_overlay);
			menuItemOverlay.setVisibility(View.GONE);
		}
		
		private void removeMenuSubItem() {
			// Same as removeMenuItem for sub items, using the top bar captured by addMenuSubItem.
			BaseFragment menuSubItem = mFragmentManager.findFragmentById(R.id.menu_sub_item_overlay);
			if (menuSubItem != null) {
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();

				// replace and get new instance from recreational
				ft.replace(R.id.top_bar, mTopBarBeforeSubMenu.recreate());
				ft.remove(menuSubItem);
				ft.commit();
				
				mTopBarBeforeSubMenu = null;
			}
			
			View menuItemOverlay = findViewById(R.id.menu_sub_item_overlay);
			menuItemOverlay.setVisibility(View.GONE);
		}
		
		/**
		 * Drops the saved search state, unless a pending map interaction is to be consumed.
		 */
		private void discardAnySavedSearch() {
			// The consume flag protects the saved search exactly once: the first call after a
			// search-driven move only clears the flag. Any later call stops a running
			// MapObjectSelector and forgets the saved search object and fragments.
			if (mConsumeMapInteraction) {
				mConsumeMapInteraction = false;
			} else {
				if (mMapObjectSelector != null) {
					mMapObjectSelector.terminate();
				}
				
				mSearchMapObject = null;
				mSavedSearch = null;
				mSavedSearchTopBar = null;
			}
		}
		
		private void removeRateAndReview() {
			// Hides the placeholder first, then drops the fragment and returns the top bar to the
			// back style; removeCommunityInfo below follows the same steps.
			final View rateAndReviewPlaceholder = findViewById(R.id.rate_and_review_placeholder);
			if (rateAndReviewPlaceholder != null) {
				rateAndReviewPlaceholder.setVisibility(View.GONE);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
				ft.remove(mFragmentManager.findFragmentById(R.id.rate_and_review_placeholder));
				ft.commit();
			}
		}
		
		private void removeCommunityInfo() {
			final View communityInfoPlaceholder = findViewById(R.id.community_info_placeholder);
			if (communityInfoPlaceholder != null) {
				communityInfoPlaceholder.setVisibility(View.GONE);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
				ft.remove(mFragmentManager.findFragmentById(R.id.community_info_placeholder));
				ft.commit();
			}
		}
		
		/**
		 * Animate and hide intro content with chainPostExecuteAction.
		 */
		private void hideIntro(String chainPostExecuteAction) {
			// The post-execute action travels with the hide animation and returns through
			// ANIMATION_HIDE_INTRO_END to IntroManager, where it becomes the new filter fragment's
			// argument.
			View introView = findViewById(R.id.sub_top_bar_placeholder);
			View mapInfoHotelsView = findViewById(R.id.sup_filter_placeholder);
			
			mAnimatedTransformations.hideIntroAndMapInfoLatest(introView, mapInfoHotelsView, chainPostExecuteAction);
		}
		
		private void saveSearchState(IMapObject mapObject) {
			// Both casts require the search fragment and the search top bar to be the current
			// contents of their placeholders.
			mSearchMapObject = mapObject;
			
			mSavedSearch = (FragmentSearch) mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
			mSavedSearchTopBar = (FragmentTopBarSearch) mFragmentManager.findFragmentById(R.id.top_bar);
		}
		
		/**
		 * Place info is a pop up layout.
		 * <p>
		 * Internal method.
		 * @param addPopUp whether to start the show pop up animation
		 */
		void preDrawPlaceInfo(boolean addPopUp) {
			// The pre-draw methods below start the show animation for their placeholder; those
			// taking a flag skip the animation when it is false.
			if (addPopUp) {
				View placeInfoLayout = findViewById(R.id.sub_top_bar_placeholder);
				mAnimatedTransformations.showPopUp(placeInfoLayout);
			}
		}
		
		/**
		 * Internal method.
		 * @param clickView the clicked list item layout
		 */
		void preDrawRateAndReview(View clickView) {
			final View rateAndReviewPlaceholder = findViewById(R.id.rate_and_review_placeholder);
			// The placeholder is made visible before its animation starts; removeRateAndReview and
			// onRateAndReviewPostClick hide it again.
			rateAndReviewPlaceholder.setVisibility(View.VISIBLE);
			mAnimatedTransformations.showRateAndReview(clickView, rateAndReviewPlaceholder);
		}
		
		void preDrawSearch() {
			View searchView = findViewById(R.id.sub_top_bar_placeholder);
			mAnimatedTransformations.showSearch(searchView);
		}
		
		/**
		 * Internal method.
		 * @param add whether to show the pop up animation
		 */
		void preDrawHotelInfo(boolean add) {
			if (add) {
				showPopUp();
			}
		}
		
		void preDrawHotelDetailsRoom(View clickView) {
			final View hotelRoomLayout = findViewById(R.id.f_hotel_details_room_placeholder);
			mAnimatedTransformations.showHotelRoom(clickView, hotelRoomLayout);
		}
		
		/**
		 * Internal method.
		 * @param postAction the action to run after the animation
		 * @param add whether to show the animation
		 */
		void preDrawFilter(String postAction, boolean add) {
			if (add) {
				showFilterAndMapInfoHotelsAnimation(postAction);
			}
		}
		
		/**
		 * Internal method.
		 * @param clickView the clicked item layout
		 */
		void preDrawHotelDetails(View clickView) {
			final View hotelDetailsLayout = findViewById(R.id.f_hotel_info_provider_hotel_details);
			mAnimatedTransformations.showHotelDetails(clickView, hotelDetailsLayout);
		}
		
		/**
		 * Internal method.
		 * 
		 * @param clickView the clicked list item layout
		 */
		void preDrawHotelFacilities(View clickView) {
			final View facilitiesPlaceholder = findViewById(R.id.f_hotel_details_facilities_placeholder);
			mAnimatedTransformations.showHotelFacilities(clickView, facilitiesPlaceholder);
		}
		
		/**
		 * Internal method.
		 * 
		 * @param clickView the clicked list item layout
		 */
		void preDrawHotelDetailsImages(View clickView) {
			final View facilitiesPlaceholder = findViewById(R.id.image_gallery_placeholder);
			mAnimatedTransformations.showHotelImages(clickView, facilitiesPlaceholder);
		}
		
		void preDrawCurrentLocation() {
			showPopUp();
		}
		
		void onTopBarCityClick(City mapCity) {
			// From the intro, the intro hides and the city waits in mCurrentCity for
			// ANIMATION_SHOW_FILTER_END. With the hotels list open, the list hides and
			// ANIMATION_HIDE_HOTELS_LIST_END shows the city from the event data. Otherwise it is
			// shown at once.
			if (outOfTransactionState()) {
				discardAnySavedSearch();
				
				Fragment mapInfoHotels = mFragmentManager.findFragmentById(R.id.sup_filter_placeholder);
				Fragment f = mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder);
				if (f instanceof FragmentIntro) {
					hideIntro(Const.POST_ACTION_SHOW_CITY);
					mCurrentCity = mapCity;
				} else if (mapInfoHotels instanceof FragmentHotelsList) {
					uiInteractionBack(Const.POST_ACTION_SHOW_CITY, mapCity);
				} else {
					showCurrentCity(mapCity);
				}
			}
		}
		
		void preDrawHotelsList() {
			View hotelsListPlaceholder = findViewById(R.id.sup_filter_placeholder);
			mAnimatedTransformations.showHotelsList(hotelsListPlaceholder);
		}
		
		/**
		 * Shows the intro and map info latest layouts.
		 * <p>
		 * Internal method.
		 */
		void preDrawIntro() {
			View mapInfoLatest = findViewById(R.id.sup_filter_placeholder);
			View intro = findViewById(R.id.sub_top_bar_placeholder);
			mAnimatedTransformations.showIntroAndMapInfoLatest(intro, mapInfoLatest);
		}
		
		/**
		 * Signal to <code>Activity</code> that the fragment finished its pre draw set up.
		 * @param baseFragment the <code>Fragment</code> that finished
		 */
		void fragmentPreDrawFinished(BaseFragment baseFragment) {
			// Once every fragment of the last committed transaction has reported here,
			// outOfTransactionState can become true again. A fragment from an earlier transaction
			// reporting late is simply not found in the list.
			mPendingFragmentsForPreDraw.remove(baseFragment);
		}
		
		/**
		 * Adds the top bar and the map group fragments in one transaction.
		 */
		void onMapGroupAndTopBarPreDraw() {
			// Second stage of building the screen, filling the root fragment's top bar and map
			// group; onMapGroupPreDraw is the third stage and adds map, zoom, intro and latest map
			// info.
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			ft.add(R.id.top_bar, FragmentTopBarNormal.newInstance());
			ft.add(R.id.map_group, FragmentMapGroup.newInstance());
			ft.commit();
		}
		
		/**
		 * Adds the map, zoom, intro and map info latest fragments in one transaction.
		 */
		void onMapGroupPreDraw() {
			FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
			// The map goes in through the FragmentMap overload, so it is neither marked nor
			// tracked as pending and never holds back outOfTransactionState.
			ft.add(R.id.map, FragmentMap.newInstance());
			ft.add(R.id.zoom, FragmentZoom.newInstance());
			ft.add(R.id.sub_top_bar_placeholder, FragmentIntro.newInstance());
			ft.add(R.id.sup_filter_placeholder, FragmentMapInfoLatest.newInstance());
			ft.commit();
		}
		
		void onPromotionSelected(View itemView, String item) {
			// Promotion clicks also wait for an idle UI before IntroManager swaps in the web view.
			if (outOfTransactionState()) {
				mIntroManager.onPromotionSelected(itemView, item);
			}
		}
		
		/**
		 * Moves the map to the city and selects it.
		 */
		private void showCurrentCity(City mapCity) {
			// The city is moved to at Const.CITY_ZOOM_LEVEL and also passed to placeSelected, so
			// its place pop-up opens or replaces the current one.
			double latitude = mapCity.getLatitude();
			double longitude = mapCity.getLongitude();

			moveToMapObject(mapCity, latitude, longitude, Const.CITY_ZOOM_LEVEL);
			placeSelected(mapCity);
		}
		
		/**
		 * Tests for loading complete state - when attach new fragment.
		 * @return true if no fragment is pending for pre draw and no transformation is running
		 */
		private boolean outOfTransactionState() {
			// Example: a commit adding a top bar and a pop-up leaves two pending entries; only
			// after both call fragmentPreDrawFinished, and with no animation running, are clicks
			// accepted again.
			return mPendingFragmentsForPreDraw.isEmpty() && !mAnimatedTransformations.hasRunningTransformation();
		}
		
		private void moveTo(double latitude, double longitude, float zoom) {
			FragmentMap map = mFragmentManager.findMapFragment();
			// Does nothing when the map fragment is not attached.
			if (map != null) {
				map.moveTo(latitude, longitude, zoom, Const.GOOGLE_MAP_ANIMATION_DURATION);
			}
		}
		
		/**
		 * If promotion layout is show last then reorder the backstack and put
		 * promotion layout to the end of the command list.
		 * <p>
		 * Internal method. 
		 */
		private void uiInteractionBack(Object...postExecuteData) {
			// When a promotion page was the last thing shown, the back stack is reordered around
			// the filter, map info and pop-up views and the web view container is hidden before
			// stepping back. The varargs go unchanged to back, for example
			// (POST_ACTION_SHOW_HOTEL_INFO, hotel) from onHotelsListItemClick.
			if (mAnimatedTransformations.isShowPromotionLast()) {
				View filter = findViewById(R.id.filter_placeholder);
				View mapInfo = findViewById(R.id.sup_filter_placeholder);
				View popUpLayout = findViewById(R.id.sub_top_bar_placeholder);
				
				mAnimatedTransformations.reorderBackStack(filter, mapInfo, popUpLayout);
				View promotionWebView = findViewById(R.id.promotions_web_view_container);
				promotionWebView.setVisibility(View.GONE);
			}
			mAnimatedTransformations.back(postExecuteData);
		}
		
		/**
		 * Thin layer over the support fragment manager that hides fragments flagged for removal
		 * and hands out tracking transactions.
		 */
		class FragmentManagerWrapper {
			private final android.support.v4.app.FragmentManager mFragmentManager;
			
			FragmentManagerWrapper(android.support.v4.app.FragmentManager fragmentManager) {
				mFragmentManager = fragmentManager;
			}
			
			boolean hasFragment(int id) {
				return findFragmentById(id) != null;
			}
			
			BaseFragment findFragmentById(int id) {
				// A fragment already marked for removal is reported as absent even while it is
				// still attached, because commits run later; callers thus see the state the
				// committed transactions will produce.
				BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(id);
				
				if (fragment != null && fragment.isMarkedForRemove()) {
					fragment = null;
				}
				
				return fragment;
			}
			
			FragmentMap findMapFragment() {
				// Unlike findFragmentById, the map is returned without the removal check.
				return (FragmentMap) mFragmentManager.findFragmentById(R.id.map);
			}
			
			FragmentTransactionWrapper beginTransaction() {
				return new FragmentTransactionWrapper(mFragmentManager.beginTransaction());
			}
		}
		
		private class FragmentTransactionWrapper {
			/**
			 * Collects each BaseFragment added or replaced in this transaction; removals are
			 * marked but not collected.
			 */
			private List<BaseFragment> mNewFragments = new LinkedList<BaseFragment>();
			private final FragmentTransaction mTransaction;
			
			FragmentTransactionWrapper(FragmentTransaction transaction) {
				mTransaction = transaction;
			}
			
			FragmentTransactionWrapper replace(int containerViewId, BaseFragment fragment) {
				// Each added fragment is marked for adding and recorded, so it counts as pending
				// until it reports pre-draw finished.
				fragment.markForAdd();
				mTransaction.replace(containerViewId, fragment);
				mNewFragments.add(fragment);
				return this;
			}
			
			FragmentTransactionWrapper remove(BaseFragment fragment) {
				fragment.markForRemove();
				mTransaction.remove(fragment);
				return this;
			}
			
			FragmentTransactionWrapper add(int containerViewId, BaseFragment fragment) {
				fragment.markForAdd();
				mTransaction.add(containerViewId, fragment);
				mNewFragments.add(fragment);
				return this;
			}
			
			FragmentTransactionWrapper add(int containerViewId, FragmentMap fragment) {
				mTransaction.add(containerViewId, fragment);
				return this;
			}
			
			void commit() {
				// Commits allowing state loss, then replaces the pending list with this
				// transaction's fragments, discarding any entries left from an earlier commit. A
				// transaction that only removes fragments leaves the list empty and so releases
				// outOfTransactionState at once.
				mTransaction.commitAllowingStateLoss();
				mPendingFragmentsForPreDraw = mNewFragments;
			}
		}
		
		/**
		 * Retries selecting one map object each time a MAP_HOTELS event arrives after a camera
		 * move. It registers itself on construction and stops on the first successful selection or
		 * when its pass counter runs out.
		 */
		private class MapObjectSelector implements IEventListener {
			private final IMapObject mMapObject;
			private final FragmentMap mMap;
			private int mUpdatePasses = 3;
			
			MapObjectSelector(FragmentMap map, IMapObject mapObject) {
				mMapObject = mapObject;
				mMap = map;
				
				EventManager.registerListener(this, EventType.MAP_HOTELS);
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.events.IEventListener#notifyForEvent(com.ralnetra.android.hotelfinder.events.EventType, android.os.Bundle)
			 */
			@Override
			public void notifyForEvent(EventType eventType, Bundle data) {
				if (eventType == EventType.MAP_HOTELS) {
					// The counter drops only on a failed selection, and the test sees the value
					// before the decrement: starting at 3, failures see 3, 2, 1 and then 0, so the
					// fourth failing event terminates.
					if (mMap.selectMapObject(mMapObject) || mUpdatePasses-- <= 0) {
						terminate();
					}
				}
			}
			
			void terminate() {
				// Also clears the outer reference, so discardAnySavedSearch will not terminate a
				// selector that has already finished.
				EventManager.removeListener(this, EventType.MAP_HOTELS);
				mMapObjectSelector = null;
			}
		}
		
		/**
		 * Ends the splash state once, either when hotel data is reported loaded or when a timeout
		 * fires, whichever comes first; it then enables sliding, hides the splash view and
		 * animates the intro in.
		 */
		private class SplashScreenManager implements IEventListener, ILifecycle {    	
			private boolean mIsInInitialLoading = true;
			
			private InitializationEnder mEnder = null;
			
			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onStart()
			 */
			@Override
			public void onStart() {
				// Either event ends loading only if HotelsManager reports the data loaded. While
				// loading is still running, each start posts a fresh timeout and onStop cancels
				// it, so a stop and start restarts the full wait.
				EventManager.registerListener(this, EventType.HOTELS_DOWNLOAD_END);
				EventManager.registerListener(this, EventType.MAP_HOTELS);
				
				if (mIsInInitialLoading) {
					mEnder = new InitializationEnder();
					Const.MAIN_HANDLER.postDelayed(mEnder, Const.SPLASH_SCREEN_MAX_DURATION);
				}
			}

			@Override
			public void onResume() {
			}
			 
			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.events.IEventListener#notifyForEvent(com.ralnetra.android.hotelfinder.events.EventType, android.os.Bundle)
			 */
			@Override
			public void notifyForEvent(EventType eventType, Bundle data) {
				switch (eventType) {
				case MAP_HOTELS:
				case HOTELS_DOWNLOAD_END:
					downloadEnd();
					break;
				default:
					MelonLog.e("SPLASH_SCREEN", "Unhandled event: " + eventType);
					break;
				}
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onPause()
			 */
			@Override
			public void onPause() {
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onStop()
			 */
			@Override
			public void onStop() {
				EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
				EventManager.removeListener(this, EventType.MAP_HOTELS);
				
				if (mEnder != null) {
					Const.MAIN_HANDLER.removeCallbacks(mEnder);
					mEnder = null;
				}
			}
			
			private void downloadEnd() {
				if (HotelsManager.isLoaded()) {
					MelonLog.i("SPLASH", "from download end");
					endOfInitialLoading();
				}
			}
			
			private void endOfInitialLoading() {
				// Synchronized and guarded by the flag so the timeout and the data events cannot
				// run the ending twice; the listeners are removed here as well as in onStop.
				synchronized (this) {
					if (mIsInInitialLoading) {
						MelonLog.i("SPLASH", "in end initialization");
						mIsInInitialLoading = false;
						
						enableMenu();
						hideSplashScreen();
						manageIntro();
						
						EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
						EventManager.removeListener(this, EventType.MAP_HOTELS);
					}
				}
			}
			
			private void enableMenu() {
				mSlidingMenu.setSlidingEnabled(true);
			}
			
			private void hideSplashScreen() {
				findViewById(R.id.splash_screen).setVisibility(View.GONE);
			}

			private void manageIntro() {
				View introLayout = findViewById(R.id.sub_top_bar_placeholder);
				View mapInfoLatest = findViewById(R.id.sup_filter_placeholder);
				
				// Skips the intro animation when either placeholder is not in the layout.
				if (introLayout != null && mapInfoLatest != null) {
					mAnimatedTransformations.showIntroAndMapInfoLatest(introLayout, mapInfoLatest);
				}
			}
			
			private class InitializationEnder implements Runnable {
				@Override
				public void run() {
					// Clears its own reference before ending so onStop does not try to cancel a
					// callback that already ran.
					mEnder = null;
					endOfInitialLoading();
				}
			}
		}
	    
		/**
		 * Runs the promotions flow from the intro: a lazily created web view shows a promotion
		 * page, page JavaScript calls back with a hotel, place or coordinates, and the activity
		 * switches to the filter state with the matching pop-up and moves the map. It also reports
		 * camera changes to PromotionsManager and swaps intro for filters after the intro hides.
		 */
		private class IntroManager implements IEventListener, ILifecycle {
			private View mPromotionsWebViewContainer;
			private WebView mPromotionsWebView;
			private View mPromotionsLoading;
			
			private String mSelectedUrl;
			
			/**
			 * Ids waiting for data, with -1 meaning none. A promoted hotel or place not loaded yet
			 * is remembered here until the next HOTELS_DOWNLOAD_END or LOCATIONS_UPDATE event.
			 */
			private int mHotelId = -1;
			private int mPlaceId = -1;
			
			/**
			 * Time of the last accepted JavaScript callback, shared by all three interface
			 * methods, so calls less than 1000 ms apart are dropped whichever method is called.
			 */
			private long mLastWebInterfaceClick = 0;
			
			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onStart()
			 */
			@Override
			public void onStart() {
				// HOTELS_DOWNLOAD_END and LOCATIONS_UPDATE are not registered here; they are added
				// only while a promoted id is waiting, and onStop removes them along with these.
				EventManager.registerListener(this, EventType.ANIMATION_HIDE_PROMOTION_END);
				EventManager.registerListener(this, EventType.ANIMATION_SHOW_PROMOTION_START);
				EventManager.registerListener(this, EventType.ANIMATION_SHOW_PROMOTION_END);
				EventManager.registerListener(this, EventType.ANIMATION_SWAP_PROMOTION_WITH_INTRO_END);
				EventManager.registerListener(this, EventType.ANIMATION_HIDE_INTRO_END);
				EventManager.registerListener(this, EventType.MAP_CAMERA_CHANGED);
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onResume()
			 */
			@Override
			public void onResume() {
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.events.IEventListener#notifyForEvent(com.ralnetra.android.hotelfinder.events.EventType, android.os.Bundle)
			 */
			@Override
			public void notifyForEvent(EventType eventType, Bundle data) {
				switch (eventType) {
				case MAP_CAMERA_CHANGED:
					// Every camera change passes the event's coordinates to PromotionsManager.
					double latitude = data.getDouble(EventParams.MAP_LATITUDE);
					double longitude = data.getDouble(EventParams.MAP_LONGITUDE);
					PromotionsManager.mapLocationChanged(latitude, longitude);
					break;
				case ANIMATION_HIDE_INTRO_END:
					String chainPostExecuteAction = data.getString(EventParams.POST_EXECUTE_ACTION);
					swapIntroWithFilters(chainPostExecuteAction);
					break;
				case ANIMATION_SWAP_PROMOTION_WITH_INTRO_END:
					hidePromotionWebView();
					break;
				case ANIMATION_SHOW_PROMOTION_START:
					mPromotionsWebViewContainer.setVisibility(View.VISIBLE);
					break;
				case ANIMATION_SHOW_PROMOTION_END:
					restoreIntroState();
					break;
				case ANIMATION_HIDE_PROMOTION_END:
					mPromotionsWebViewContainer.setVisibility(View.GONE);
					break;
				case HOTELS_DOWNLOAD_END:
					// Shows the waiting hotel without animation once data arrives; the listener
					// and id are dropped even if the hotel is still not found, so the wait lasts
					// for one download.
					if (mHotelId != -1) {
						Hotel hotel = HotelsManager.getInstance().getHotel(mHotelId);
						if (hotel != null) {
							BaseFragment fragmentHotelInfo = FragmentHotelInfo.newInstance(hotel, false);

							FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
							ft.replace(R.id.sub_top_bar_placeholder, fragmentHotelInfo);
							ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
							ft.commit();
						}
						EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
						mHotelId = -1;
					}
					break;
				case LOCATIONS_UPDATE:
					// Same as the hotel case, for a waiting place after a locations update.
					if (mPlaceId != -1) {
						IPlace place = LocationsManager.getInstance().getPlace(mPlaceId);
						if (place != null) {
							BaseFragment fragmentPlaceInfo = FragmentPlaceInfo.newInstance(place, false);

							FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
							ft.replace(R.id.sub_top_bar_placeholder, fragmentPlaceInfo);
							ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
							ft.commit();
						}
						EventManager.removeListener(this, EventType.LOCATIONS_UPDATE);
						mPlaceId = -1;
					}
					break;
				default:
					MelonLog.e(getClass().getSimpleName(), "Unhandled event: " + eventType);
					break;
				}
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onPause()
			 */
			@Override
			public void onPause() {
			}

			/* (non-Javadoc)
			 * @see com.ralnetra.android.hotelfinder.util.ILifecycle#onStop()
			 */
			@Override
			public void onStop() {
				EventManager.removeListener(this, EventType.ANIMATION_HIDE_PROMOTION_END);
				EventManager.removeListener(this, EventType.ANIMATION_SHOW_PROMOTION_START);
				EventManager.removeListener(this, EventType.ANIMATION_SHOW_PROMOTION_END);
				EventManager.removeListener(this, EventType.ANIMATION_SWAP_PROMOTION_WITH_INTRO_END);
				EventManager.removeListener(this, EventType.ANIMATION_HIDE_INTRO_END);
				EventManager.removeListener(this, EventType.LOCATIONS_UPDATE);
				EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
				EventManager.removeListener(this, EventType.MAP_CAMERA_CHANGED);
			}

			/**
			 * User click on the promotion.
			 */
			void onPromotionSelected(View itemView, String item) {
				// The web view is looked up and configured on first use only. The URL is
				// remembered so goBack can tell when the history is back at the promotion's first
				// page.
				if (mPromotionsWebView == null) {
					initPromotionWebView();
				}
				
				mSelectedUrl = item;
				mPromotionsWebView.loadUrl(item);
				
				// show web view
				mPromotionsWebViewContainer.setVisibility(View.VISIBLE);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
				ft.commit();
				
				// The top bar switches to back style and the intro's promotions view is swapped
				// with the web view container by animation.
				mAnimatedTransformations.swapIntroWithPromotion(mRootView, R.id.f_intro_promotions, 
						R.id.promotions_web_view_container);
			}
			
			boolean goBack() {
				boolean result = false;
				
				// Returns true only when it went back in web history: the web view exists and has
				// history, its container is visible, and the current page differs from the
				// selected promotion URL. For example, after following one link, back returns to
				// the promotion page; the next back returns false so callers fall through to the
				// animated back stack.
				if (mPromotionsWebView != null && mPromotionsWebView.canGoBack()) {
					if (mPromotionsWebViewContainer.getVisibility() == View.VISIBLE) {
						if (!mSelectedUrl.equals(mPromotionsWebView.getUrl())) {
							mPromotionsWebView.goBack();
							result = true;
						}
					}
				}
				
				return result;
			}
			
			/**
			 * Init the promotions web view, its loading indicator and the JavaScript interface.
			 */
			@SuppressLint("SetJavaScriptEnabled")
			private void initPromotionWebView() {
				mPromotionsWebViewContainer = findViewById(R.id.promotions_web_view_container);
				mPromotionsWebView = (WebView) findViewById(R.id.promotions_web_view);
				mPromotionsLoading = findViewById(R.id.promotions_loading);
				// The loading indicator is visible from page start to page finish.
				mPromotionsWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						mPromotionsLoading.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);
						
					}
					
					/**
					 * Hide the load
					 */
					@Override
					public void onPageFinished(WebView view, String url) {
						mPromotionsLoading.setVisibility(View.GONE);
						super.onPageFinished(view, url);
					}
				});
				WebSettings settings = mPromotionsWebView.getSettings();
				// JavaScript is enabled so the promotion pages can call the PromotionsWebInterface
				// methods under the name AndroidHandler.
				settings.setJavaScriptEnabled(true);
				mPromotionsWebView.addJavascriptInterface(new PromotionsWebInterface(), "AndroidHandler");
			}
		
			private void hidePromotionWebView() {
				// Loading the blank page replaces the old promotion before the container is hidden
				// and the normal top bar returns.
				mPromotionsWebView.loadUrl(Const.ABOUT_BLANK);
				mPromotionsWebViewContainer.setVisibility(View.GONE);
				
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.top_bar, FragmentTopBarNormal.newInstance());
				ft.commit();
			}
			
			/**
			 * Swap intro and filter by do a replace of correspondent fragments.
			 */
			private void swapIntroWithFilters(String chainPostExecuteAction) {
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				// Runs when the intro hide animation ends: the intro fragment is removed, the
				// hotels map info replaces the latest one, and a filter is added carrying the
				// chained action so its show animation can run it.
				ft.remove(mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder));
				ft.replace(R.id.sup_filter_placeholder, FragmentMapInfoHotels.newInstance());
				ft.add(R.id.filter_placeholder, FragmentFilter.newInstance(chainPostExecuteAction, true));
				ft.commit();
			}
			
			private void restoreIntroState() {
				// Runs when the promotion show animation ends: the screen returns to the intro
				// layout under a back top bar, with the filter removed.
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				ft.remove(mFragmentManager.findFragmentById(R.id.filter_placeholder));
				ft.replace(R.id.top_bar, FragmentTopBarBack.newInstance());
				ft.replace(R.id.sup_filter_placeholder, FragmentMapInfoLatest.newInstance());
				ft.replace(R.id.sub_top_bar_placeholder, FragmentIntro.newInstance());
				ft.commit();
			}
			
			private void replaceOnPromoSelection(BaseFragment fragment) {
				// With a fragment, it becomes the pop-up under the existing top bar; with null,
				// the intro is removed and the top bar goes back to normal. Either way the filter
				// state is built with a filter that has no follow-up action and the false flag.
				FragmentTransactionWrapper ft = mFragmentManager.beginTransaction();
				if (fragment != null) {
					ft.replace(R.id.sub_top_bar_placeholder, fragment);
				} else {
					ft.remove(mFragmentManager.findFragmentById(R.id.sub_top_bar_placeholder));
					ft.replace(R.id.top_bar, FragmentTopBarNormal.newInstance());
				}
				ft.replace(R.id.sup_filter_placeholder, FragmentMapInfoHotels.newInstance());
				ft.add(R.id.filter_placeholder, FragmentFilter.newInstance(null, false));
				ft.commit();
			}
			
			/**
			 * Shows the hotel selected in the promotion and moves the map to it. If the hotel is not
			 * loaded yet, its info is shown after the next hotels download.
			 */
			private void promoHotelSelected(final double latitude, final double longitude, final int hotelId) {
				// JavaScript interface methods are not called on the UI thread, so the fragment
				// and map work is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A hotel not yet in HotelsManager gets the filter state without a pop-up,
						// and its id waits for HOTELS_DOWNLOAD_END; the map moves to the
						// promotion's coordinates in both cases.
						Hotel hotel = HotelsManager.getInstance().getHotel(hotelId);
						if (hotel != null) {
							BaseFragment fragmentHotelInfo = FragmentHotelInfo.newInstance(hotel, false);
							replaceOnPromoSelection(fragmentHotelInfo);
						} else {
							replaceOnPromoSelection(null);
							
							mHotelId = hotelId;
							EventManager.registerListener(IntroManager.this, EventType.HOTELS_DOWNLOAD_END);
						}
						
						moveTo(latitude, longitude, Const.HOTEL_ZOOM_LEVEL);

						mAnimatedTransformations.hidePromotionWebView(mPromotionsWebViewContainer);
					}
				});
			}
			
			private void promoPlaceSelected(final double latitude, final double longitude, final int placeId) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same as promoHotelSelected for places, waiting on LOCATIONS_UPDATE when
						// the place is not loaded.
						IPlace place = LocationsManager.getInstance().getPlace(placeId);
						if (place != null) {
							BaseFragment fragmentPlaceInfo = FragmentPlaceInfo.newInstance(place, false);
							replaceOnPromoSelection(fragmentPlaceInfo);
						} else {
							replaceOnPromoSelection(null);
							
							mPlaceId = placeId;
							EventManager.registerListener(IntroManager.this, EventType.LOCATIONS_UPDATE);
						}

						moveTo(latitude, longitude, Const.PLACE_ZOOM_LEVEL);
						mAnimatedTransformations.hidePromotionWebView(mPromotionsWebViewContainer);
					}
				});
			}
			
			private void promoCoordinatesSelected(final double latitude, final double longitude) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Coordinates only: no pop-up, just the filter state and a move at zoom
						// 17.5.
						replaceOnPromoSelection(null);
						moveTo(latitude, longitude, 17.5f);
						mAnimatedTransformations.hidePromotionWebView(mPromotionsWebViewContainer);
					}
				});
			}
			
			/**
			 * Methods exposed to page JavaScript. Each takes one underscore-separated string,
			 * drops calls within 1000 ms of the previous accepted one, and logs and ignores
			 * malformed input.
			 */
			private class PromotionsWebInterface {
				@JavascriptInterface
				public void loadHotel(String param) {
					long currentTime = System.currentTimeMillis();
					// The timestamp is updated before the null and format checks, so even a
					// rejected call starts a new 1000 ms window.
					if (currentTime - mLastWebInterfaceClick > 1000) {
						mLastWebInterfaceClick = currentTime;
						
						if (param == null) {
							return;
						}
						
						// Expected form is id_latitude_longitude; for example "42_48.14_11.58"
						// gives hotel 42 at latitude 48.14, longitude 11.58. Parts beyond the
						// third are ignored and spaces around each part are trimmed.
						String[] parameters = param.split("_");
						if (parameters.length < 3) {
							MelonLog.e(getClass().getSimpleName(), "Invalid hotel parameter: " + param);
							return;
						}
						
						try {
							int hotelId = Integer.valueOf(parameters[0].trim());
							double latitude = Double.valueOf(parameters[1].trim());
							double longitude = Double.valueOf(parameters[2].trim());

							promoHotelSelected(latitude, longitude, hotelId);
						} catch (NumberFormatException e) {
							MelonLog.e(getClass().getSimpleName(), "Invalid hotel parameter: " + param);
						}
					}
				}
				
				@JavascriptInterface
				public void loadLocation(String param) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - mLastWebInterfaceClick > 1000) {
						mLastWebInterfaceClick = currentTime;
						
						if (param == null) {
							return;
						}
						
						// Same format as loadHotel, with a place id first.
						String[] parameters = param.split("_");
						if (parameters.length < 3) {
							MelonLog.e(getClass().getSimpleName(), "Invalid location parameter: " + param);
							return;
						}
					
						try {
							int placeId = Integer.valueOf(parameters[0].trim());
							double latitude = Double.valueOf(parameters[1].trim());
							double longitude = Double.valueOf(parameters[2].trim());
							
							promoPlaceSelected(latitude, longitude, placeId);
						} catch (NumberFormatException e) {
							MelonLog.e(getClass().getSimpleName(), "Invalid location parameter: " + param);
						}
					}
				}
				
				@JavascriptInterface
				public void goToCoordinates(final String param) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - mLastWebInterfaceClick > 1000) {
						mLastWebInterfaceClick = currentTime;
						
						if (param == null) {
							return;
						}
						
						// Form is latitude_longitude, for example "48.14_11.58"; any further parts
						// are ignored.
						String[] parameters = param.split("_");
						if (parameters.length < 2) {
							MelonLog.e(getClass().getSimpleName(), "Invalid coordinates parameter: " + param);
							return;
						}
					
						try {
							double latitude = Double.valueOf(parameters[0].trim());
							double longitude = Double.valueOf(parameters[1].trim());
							
							promoCoordinatesSelected(latitude, longitude);
						} catch (NumberFormatException e) {
							MelonLog.e(getClass().getSimpleName(), "Invalid coordinates parameter: " + param);
						}
					}
				}
			}
		}
}
