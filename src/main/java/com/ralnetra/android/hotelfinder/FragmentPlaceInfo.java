/*
 * Shows one place's details in a fragment: its icon, its name with HTML markup removed, a rating
 * that appears only when positive, and a list that starts with a rate-and-review row and gains a
 * community row once community data arrives. createView builds the share data before the list,
 * because the list rows receive it. It then starts a background downloader thread that fills the
 * shared CommunityInfoDataHolder, and a listener on that holder refreshes or extends the list. A
 * locale change resets the text and waits for one LOCATIONS_UPDATE, which swaps in the refreshed
 * place, resets the text again and restarts the download.
 */
package com.ralnetra.android.hotelfinder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.Community;
import com.ralnetra.android.hotelfinder.detailscomponents.DetailsListAdapter;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.detailscomponents.RateAndReview;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.map.community.RequestLocationCommunityInformation;
import com.ralnetra.android.hotelfinder.map.locations.LocationsManager;
import com.ralnetra.android.hotelfinder.util.IPlace;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;
import com.ralnetra.android.hotelfinder.util.StringUtils;

public class FragmentPlaceInfo extends BaseFragment implements IObjectPopUpInfo
{
	private boolean mStartAnimationOnPreDraw;

	private IPlace mPlace;

	private ImageView mIcon;
	private TextView mName;
	private TextView mRate;
	private ListView mList;

	private PlaceDetailsListAdapter mAdapter;

	private ManagerCommunityInfoDownloader mManager;
	private final CommunityInfoDataHolder mHolder = new CommunityInfoDataHolder();
	
	private ShareDataHolder mShareData;

	/**
	 * The place and animation flag are set directly on the new instance; createView dereferences
	 * mPlace, so place must not be null.
	 */
	static FragmentPlaceInfo newInstance(IPlace place, boolean startAnimationOnPreDraw)
	{
		FragmentPlaceInfo instance = new FragmentPlaceInfo();
		instance.mPlace = place;
		instance.mStartAnimationOnPreDraw = startAnimationOnPreDraw;
		return instance;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate( R.layout.fragment_place_info, container, false);

		// Must run before setUpList, since the RateAndReview row is given mShareData and would
		// otherwise receive null.
		createShareDataHolder(mPlace);

		loadViews(layout);
		setUpList();
		setUpIcon();
		setUpName();
		setUpRate();
		
		// Starts the first community download; the listener registered there adds the community
		// row once data loads.
		downloadCommunityInfo(false);

		return layout;
	}
	
	@Override
	protected void notifyViewPreDraw(ActivityMain activity)
	{
		activity.preDrawPlaceInfo(mStartAnimationOnPreDraw);
	}

	@Override
	public void notifyForEvent(EventType eventType, Bundle data)
	{
		switch(eventType)
		{
		case LOCALE_CHANGE:
			{
				resetTextualData();
				
				// Listens for a single locations update after a locale change, so the place can be
				// reloaded in the new language; the case below removes the listener again.
				EventManager.registerListener(this, EventType.LOCATIONS_UPDATE);
				break;
			}
		case LOCATIONS_UPDATE:
			{
				EventManager.removeListener(this, EventType.LOCATIONS_UPDATE);
				
				// When the place is no longer known, the old mPlace is kept, but the download is
				// still restarted.
				IPlace place = LocationsManager.getInstance().getPlace(mPlace.getId());
				if(place != null)
				{
					mPlace = place;
					
					// The text reset is posted to MAIN_HANDLER so that it runs on that handler's
					// thread.
					Const.MAIN_HANDLER.post(new Runnable()
					{
						@Override
						public void run()
						{
							resetTextualData();
						}
					});
				}
				
				downloadCommunityInfo(true);
				break;
			}
		default:
			{
				super.notifyForEvent(eventType, data);
				break;
			}
		}
	}
	
	@Override
	public void onStop()
	{
		// Drops any pending one-shot locations listener so that a later update does not touch this
		// fragment's views after it stops.
		EventManager.removeListener(this, EventType.LOCATIONS_UPDATE);
		super.onStop();
	}
	
	@Override
	public void reviewPosted(double rating)
	{
		// Acts only when the place had no rating and the review adds a positive one: a rating of 0
		// and a review of 4.0 shows 4.0, while an existing 3.5 is left unchanged.
		if(mPlace.getRating() <= Const.FLOATING_POINT_ZERO && rating > Const.FLOATING_POINT_ZERO)
		{
			mPlace.ratingAdded(rating);
			setUpRate();
		}
	}

	@Override
	protected void resetTextualData()
	{
		mAdapter.resetTextualData( mList);
		setUpName();
		setUpRate();
	}
	
	boolean isFor(IPlace place)
	{
		return mPlace.equals( place);
	}

	private void createShareDataHolder(IPlace place)
	{
		String title = place.getName();
		String message = place.getDetailsUrl();
		
		mShareData = new ShareDataHolder( title, message);
	}

	private void loadViews(View layout)
	{
		mIcon = (ImageView) layout.findViewById( R.id.f_place_info_icon);
		mName = (TextView) layout.findViewById( R.id.f_place_info_name);
		mRate = (TextView) layout.findViewById( R.id.f_place_info_rating);
		mList = (ListView) layout.findViewById( R.id.f_place_info_additions);
	}

	private void setUpIcon()
	{
		Bitmap icon = mPlace.getIcon();
		mIcon.setImageBitmap( icon);
	}

	private void setUpName()
	{
		String name = mPlace.getName();
		// A null or empty name leaves the current text; otherwise fromHtml turns entities into
		// plain text, so "A &amp; B" becomes "A & B".
		if( !TextUtils.isEmpty( name))
			mName.setText( Html.fromHtml( name).toString());
	}

	private void setUpRate()
	{
		double rate = mPlace.getRating();
		// Ratings at or below the zero threshold hide the view with GONE, so it takes up no space.
		if( rate> Const.FLOATING_POINT_ZERO)
		{
			String formatedRate =StringUtils.formatDigitToTwoFractionDigit( rate);
			mRate.setText( formatedRate);
			mRate.setVisibility( View.VISIBLE);
		}
		else
		{
			mRate.setVisibility(View.GONE);
		}
	}

	private void setUpList()
	{
		mAdapter = new PlaceDetailsListAdapter();

		double latitude = mPlace.getLatitude();
		double longitude = mPlace.getLongitude();
		
		// The RateAndReview row is always added first, so it sits at position 0 with view type 0.
		mAdapter.add( new RateAndReview( mPlace.getId(), Const.PUBLISH_LOCATION_TYPE, mHolder, 0, true, latitude, longitude, mShareData));

		mList.setAdapter( mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				ActivityMain activity = (ActivityMain) getActivity();
				// getActivity is null while the fragment is detached, and the click is then
				// ignored.
				if(activity != null)
				{
					Listable item = (Listable) parent.getItemAtPosition( position);
					item.onClick( view, activity);
				}
			}
		});
	}

	private void downloadCommunityInfo(boolean popUpActive)
	{
		// Interrupts a still-running previous downloader before mManager is replaced by a new one
		// for the current place id.
		if(mManager != null && mManager.getState() != Thread.State.TERMINATED)
			mManager.interrupt();

		int placeId = mPlace.getId();

		ManagerCommunityInfoDownloader.IUpdateHandler updateHandler = new PlaceUpdateHandler( placeId);

		mManager = new ManagerCommunityInfoDownloader( updateHandler, mHolder, placeId, Const.PUBLISH_LOCATION_TYPE);
		mManager.start();

		mHolder.registerListener( new PlaceDataHolderListener());
	}
	
	/**
	 * Static, so it holds only the place id and no fragment reference; the downloader calls
	 * requestData with culture and currency and gets the cast result of the request.
	 */
	private static class PlaceUpdateHandler implements ManagerCommunityInfoDownloader.IUpdateHandler
	{
		private final int mId;
		
		PlaceUpdateHandler(int id)
		{
			mId = id;
		}
		
		@Override
		public HotelCommunityInformationData requestData(String culture, String currency)
		{
			return ( HotelCommunityInformationData) new RequestLocationCommunityInformation( mId, culture, currency).send();
		}
	}

	private class PlaceDataHolderListener implements CommunityInfoDataHolder.IChangeListener
	{
		@Override
		public void imagesChange()
		{
		}

		@Override
		public void dataChange()
		{
			mAdapter.resetTextualData( mList);
		}

		@Override
		public boolean reload(CommunityInfoDataHolder holder)
		{
			// The community row is added only once, guarded by containsCommunityInfo; this method
			// always returns false.
			if( !mAdapter.containsCommunityInfo())
			{
				double latitude = mPlace.getLatitude();
				double longitude = mPlace.getLongitude();
				
				mAdapter.add( new Community( mPlace.getId(), Const.PUBLISH_LOCATION_TYPE, holder, 0, latitude, longitude, mShareData));
			}
			return false;
		}
	}

	/**
	 * Declares two view types matching the two row classes; any other item type throws an
	 * IllegalStateException in getItemViewType.
	 */
	private static class PlaceDetailsListAdapter extends DetailsListAdapter
	{
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			int r;

			Listable child = getItem( position);

			if( child instanceof RateAndReview)
				r = 0;
			else
				if( child instanceof Community)
					r = 1;
				else
					throw new IllegalStateException( "Child of unsupported type: " + child);
			return r;
		}

	}
}
