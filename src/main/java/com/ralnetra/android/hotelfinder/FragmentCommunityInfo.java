/*
 * Shows a hotel's community details as a title and a scrolling list of rows, all built from a
 * CommunityInfoDataHolder. The factory stores the caller layout, ids, distance and coordinates.
 * onStart registers for six animation events and for holder changes, then fills the adapter;
 * onStop removes both registrations. Animation events pause or resume the adapter's scheduled
 * actions and load or release its resources, and every holder change rebuilds the whole list.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.animations.AnimatedTransformationsFacade;
import com.ralnetra.android.hotelfinder.detailscomponents.DetailsListAdapter;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.detailscomponents.RateAndReview;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.CommunityReviewData;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;

import java.util.List;

public class FragmentCommunityInfo  extends BaseFragment {
	
	/**
	 * View the show animation starts from when mAnimateOnPreDraw is set.
	 */
	private View mCallerLayout;
	private int mId;
	private int mType;
	/**
	 * Passed to the rate-and-review and contact rows; a positive value adds the contact row even
	 * when every contact field is empty.
	 */
	private int mDistanceToCenter;
	private boolean mAnimateOnPreDraw;
	private double mLatitude;
	private double mLongitude;
	private ShareDataHolder mShareData;
	
	/**
	 * Source of the community data and image manager; while its data is null the list shows only a
	 * loading row.
	 */
	private CommunityInfoDataHolder mHolder;
	
	private TextView mTitle;
	private ListView mList;
	private DetailsListAdapter mAdapter = new DetailsListAdapter();
	private CommunityChangeListener mListener = new CommunityChangeListener();
	
	/**
	 * Time in milliseconds of the last accepted list click; starting at 0 lets the first click
	 * through.
	 */
	private long mLastItemClick = 0;
	
	/**
	 * Values are set straight on the fields, not through an arguments Bundle.
	 */
	static FragmentCommunityInfo newInstance(View callerLayout, int id, int type, CommunityInfoDataHolder holder, int distanceToCenter, boolean animateOnPreDraw, double latitude, double longitude,
			ShareDataHolder shareData){
		FragmentCommunityInfo instance = new FragmentCommunityInfo();
		instance.mCallerLayout = callerLayout;
		instance.mId = id;
		instance.mType = type;
		instance.mHolder = holder;
		instance.mDistanceToCenter = distanceToCenter;
		instance.mAnimateOnPreDraw = animateOnPreDraw;
		instance.mLatitude = latitude;
		instance.mLongitude = longitude;
		instance.mShareData = shareData;

		return instance;
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_community_info, container, false);
		loadViews(layout);
		// Needs mTitle and mList, so it must run after loadViews.
		resetTextualData();
		return layout;
	}
	
	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {
		// The placeholder is made visible every time, but it is animated only when
		// mAnimateOnPreDraw is set.
		View layout = activity.findViewById(R.id.community_info_placeholder);
		layout.setVisibility(View.VISIBLE);
		if(mAnimateOnPreDraw){
			AnimatedTransformationsFacade.getInstance().showCommunityInfo(mCallerLayout, layout);
			}
		}
	
	@Override
	public void onStart() {
		super.onStart();
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_COMMUNITY_END);
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_COMMUNITY_START);
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_RATE_AND_REVIEW_START);
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_RATE_AND_REVIEW_END);
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START);
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
		
		// The list is filled before the holder listener is added, so later changes trigger a
		// rebuild.
		loadDetails(mAdapter);
		mHolder.registerListener(mListener);
	}
	
	@Override
	public void notifyForEvent(EventType eventType, Bundle data) {
		switch (eventType) {
			case ANIMATION_SHOW_HOTEL_IMAGES_START:
			case ANIMATION_SHOW_RATE_AND_REVIEW_START:
				// Opening the images or rate-and-review panel pauses the adapter's timed actions,
				// and closing it resumes them.
				mAdapter.pauseScheduledActions();
				break;
		case ANIMATION_HIDE_HOTEL_IMAGES_END:
		case ANIMATION_HIDE_RATE_AND_REVIEW_END:
			mAdapter.resumeScheduledActions();
			break;
		case ANIMATION_SHOW_COMMUNITY_END:
			// Heavier resources load only after the show animation ends and are released as soon
			// as the hide animation starts.
			mAdapter.loadInitialResources();
			break;
		case ANIMATION_HIDE_COMMUNITY_START:
			mAdapter.releaseResources();
			break;
		default:
			super.notifyForEvent(eventType, data);
			break;
		}
	}
	
	@Override
	public void onStop() {
		// Undoes every registration made in onStart.
		mHolder.removeListener(mListener);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_COMMUNITY_END);
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_COMMUNITY_START);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_RATE_AND_REVIEW_START);
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_RATE_AND_REVIEW_END);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START);
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
		super.onStop();
	}
	
	@Override
	protected void resetTextualData() {
		mTitle.setText(R.string.community_info);
		
		int firstVisible = mList.getFirstVisiblePosition();
		int lastVisible = mList.getLastVisiblePosition();
		// Only visible rows have child views, so each position is offset by the first visible one:
		// with positions 3 to 5 visible, children 0 to 2 are used.
		for (int i = firstVisible; i <= lastVisible; i++) {
			Listable item = mAdapter.getItem(i);
			View itemLayout = mList.getChildAt(i - firstVisible);
			item.resetTextualData(itemLayout);
		}
	}
	
	private void loadViews(View layout) {
		mTitle = (TextView)layout.findViewById(R.id.f_community_info_community_info);
		mList = (ListView)layout.findViewById(R.id.f_community_info_details);
		
		setOnClickListener(mList, mAdapter);
		mList.setAdapter(mAdapter);
		
	}
	
	private void loadDetails(DetailsListAdapter adapter) {
		// Rebuilds from scratch in a fixed order: images, rate and review, reviews, contact,
		// directions, summary.
		adapter.clear();
		HotelCommunityInformationData communityData = mHolder.getData();
		if (communityData != null) {
			loadImages(adapter);
			loadRateAndReview(adapter, mId, mType, mDistanceToCenter);
			loadReviews(adapter);
			loadCommunityContactInformation(adapter, mDistanceToCenter);
			loadDrivingDirections(adapter);
			loadCommunityInformation(adapter);
		} else {
			// Holds the list until dataChange triggers another rebuild.
			adapter.addLoading();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void loadImages(DetailsListAdapter adapter) {
		MelonImageManager imageManager = mHolder.getImageManager();
		// The slideshow is added only when an initial image already exists.
		if(imageManager != null && imageManager.getInitialImage() != null){
			adapter.addImageSlideShow(imageManager);
			}
	}
	
	private void loadRateAndReview(DetailsListAdapter adapter, int id, int type, int distanceToCenter) {
		adapter.add(new RateAndReview(id, type, mHolder, distanceToCenter, false, mLatitude, mLongitude, mShareData));
	}
	
	private void loadReviews(DetailsListAdapter adapter) {
		HotelCommunityInformationData data = mHolder.getData();
		// Data is non-null here because loadDetails checks it before calling.
		List<CommunityReviewData> reviews = data.getReviews();
		for (CommunityReviewData review : reviews) {
			adapter.addReview(review);
		}
	}
	
	private void loadCommunityContactInformation(DetailsListAdapter adapter, int distanceToCenter) {
		HotelCommunityInformationData data = mHolder.getData();
		String phone      = data.getPhone();
		String address    = data.getAddress();
		String mail       = data.getMail();
		String website    = data.getWebsite();
		// With all four fields null or empty and distance 0 no row is added, but a distance of 120
		// adds the row anyway.
		if(!allEmpty(phone, address, mail, website) || distanceToCenter > 0){
			adapter.addCommunityContactInformation(mHolder, distanceToCenter);
			}
	}
	
	private void loadDrivingDirections(DetailsListAdapter adapter){
		// Added whenever data exists, with no check on the coordinates.
		adapter.addDrivingDirection(mLatitude, mLongitude);
	}
	
	private void loadCommunityInformation(DetailsListAdapter adapter) {
		String summary = mHolder.getData().getSummary();
		// A null or empty summary leaves out the information row.
		if (!TextUtils.isEmpty(summary)) {
			adapter.addCommunityInformation(mHolder);
		}
	}
	
	private void setOnClickListener(ListView detailsList, final DetailsListAdapter adapter) {
		detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long currentTime = System.currentTimeMillis();
				// ignore clicks that follow the previous one too quickly
				if (currentTime - mLastItemClick > 1500L) {
					// Only accepted clicks move the timestamp, so the window is counted from the
					// last accepted click: a click 1200 ms after it is dropped, and one 1501 ms
					// after it is handled.
					mLastItemClick = currentTime;
					ActivityMain activity = (ActivityMain)getActivity();
					// The timestamp is already updated, so a click with no activity still blocks
					// the next 1500 ms.
					if (activity != null) {
						// Timed actions are paused before the item reacts to the click.
						adapter.pauseScheduledActions();
						Listable item = adapter.getItem(position);
						item.onClick(view, activity);
					}
				}
			}
		});
	}
	
	private static boolean allEmpty(String ... strings) {
		boolean allEmpty = true;
		for (String string : strings) {
			// Null and "" both count as empty, and with no arguments the method returns true.
			if (string != null && !string.isEmpty()) {
				allEmpty = false;
				break;
			}
		}
		return allEmpty;
	}
	
	private class CommunityChangeListener implements CommunityInfoDataHolder.IChangeListener {
		
		@Override
		public void imagesChange() {
			// Image and data changes both rebuild the whole list.
			loadDetails(mAdapter);
		}
		
		@Override
		public void dataChange() {
			loadDetails(mAdapter);
		}
		
		@Override
		public boolean reload(CommunityInfoDataHolder holder) {
			// Always returns false.
			return false;
		}
	}
}
