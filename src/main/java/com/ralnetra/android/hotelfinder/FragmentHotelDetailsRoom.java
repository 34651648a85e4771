/*
 * Shows one hotel room's details as a scrolling list built in a DetailsListAdapter: a room summary
 * row, an optional photo slideshow, facilities and a description. newInstance supplies the room,
 * the image manager and an item-list view, and createView builds the ListView and its adapter from
 * them. Between onStart and onStop the fragment handles seven event types that load or release
 * adapter resources, pause or resume scheduled actions, or update prices. resetTextualData and
 * setImageManager change data after the list exists, and onDetach drops every reference so later
 * calls do nothing.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.hotelfinder.detailscomponents.DetailsListAdapter;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;

import java.util.List;

public class FragmentHotelDetailsRoom extends BaseFragment
{
   private DetailsListAdapter                                    mAdapter;
   private ListView                                              mLayout;
   private ProvidersHotelDetails.ProviderHotelDetails.HotelRoom  mHotelRoom;
   private MelonImageManager                                     mImageManager;

   /**
    * Held only to be handed to the activity in notifyViewPreDraw.
    */
   private View                                                  mItemListLayout;

   /**
    * The values go straight into fields rather than through fragment arguments, so they exist only
    * on the instance returned here.
    */
   public static FragmentHotelDetailsRoom newInstance( View aItemListLayout,
                                                       ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom,
                                                       MelonImageManager aImageManager )
   {
      FragmentHotelDetailsRoom f = new FragmentHotelDetailsRoom();
      f.mItemListLayout = aItemListLayout;
      f.mHotelRoom = aHotelRoom;
      f.mImageManager = aImageManager;
      return f;
   }

   @Override
   public View createView( LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState )
   {
      // The layout's root must be a ListView, or this cast throws.
      mLayout = (ListView) aInflater.inflate( R.layout.fragment_hotel_details_room, aContainer, false );

      DetailsListAdapter adapter = new DetailsListAdapter();
      mAdapter = adapter;
      addItems( adapter );

      mLayout.setAdapter( adapter );
      // A new listener is made for each created view, so its double-click timer starts fresh with
      // each view.
      mLayout.setOnItemClickListener( new DetailsOnItemClickListener() );

      return mLayout;
   }

   @Override
   protected void notifyViewPreDraw( ActivityMain aActivity )
   {
      aActivity.preDrawHotelDetailsRoom( mItemListLayout );
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Each registration here is removed in onStop, keeping events limited to the started period.
      EventManager.registerListener( this, EventType.ANIMATION_SHOW_HOTEL_FACILITIES_START );
      EventManager.registerListener( this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START );
      EventManager.registerListener( this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END );
      EventManager.registerListener( this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END );
      EventManager.registerListener( this, EventType.PRICE_CALCULATED );
      EventManager.registerListener( this, EventType.ANIMATION_SHOW_HOTEL_ROOM_END );
      EventManager.registerListener( this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END );
   }

   @Override
   public void notifyForEvent( EventType aEventType, Bundle aData )
   {
      switch( aEventType )
      {
         case ANIMATION_SHOW_HOTEL_ROOM_END:
            // Resources are loaded only after the room-show animation ends and released after the
            // hide animation ends.
            mAdapter.loadInitialResources();
            break;
         case ANIMATION_HIDE_HOTEL_ROOM_END:
            mAdapter.releaseResources();
            break;
         case ANIMATION_SHOW_HOTEL_FACILITIES_START:
         case ANIMATION_SHOW_HOTEL_IMAGES_START:
            // Both the facilities and images animation starts pause the adapter's scheduled
            // actions; the matching hide ends resume them.
            mAdapter.pauseScheduledActions();
            break;
         case ANIMATION_HIDE_HOTEL_FACILITIES_END:
         case ANIMATION_HIDE_HOTEL_IMAGES_END:
            mAdapter.resumeScheduledActions();
            break;
         case PRICE_CALCULATED:
            // PRICE_CALCULATED must carry a bundle with the CURRENCY string, since aData is read
            // without a null check.
            String userCurrency = aData.getString( EventParams.CURRENCY );
            refreshPriceDetails( userCurrency, mAdapter, mLayout );
            break;
         default:
            // Any other event type is left to the base class.
            super.notifyForEvent( aEventType, aData );
            break;
      }
   }

   @Override
   public void onStop()
   {
      // Listeners come off before super.onStop, mirroring the registrations in onStart.
      EventManager.removeListener( this, EventType.ANIMATION_SHOW_HOTEL_FACILITIES_START );
      EventManager.removeListener( this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START );
      EventManager.removeListener( this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END );
      EventManager.removeListener( this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END );
      EventManager.removeListener( this, EventType.PRICE_CALCULATED );
      EventManager.removeListener( this, EventType.ANIMATION_SHOW_HOTEL_ROOM_END );
      EventManager.removeListener( this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END );
      super.onStop();
   }

   @Override
   public void onDetach()
   {
      // With mAdapter null afterwards, resetTextualData and any still-pending setImageManager
      // runnable skip their work.
      mImageManager = null;
      mAdapter = null;
      mLayout = null;
      mHotelRoom = null;
      mItemListLayout = null;
      super.onDetach();
   }

   public void resetTextualData( ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom )
   {
      // Before createView or after onDetach this does nothing, and the new room is not even
      // stored.
      if( mAdapter != null )
      {
         mHotelRoom = aHotelRoom;

         DetailsListAdapter adapter = mAdapter;
         // These calls update existing rows rather than adding any, and the facility and
         // description refreshes are skipped when the new room has none.
         adapter.refreshHotelRoom( mHotelRoom );
         refreshFacilities( mHotelRoom, adapter );
         refreshRoomInformation( mHotelRoom, adapter );

         adapter.resetTextualData( mLayout );
      }
   }

   public void setImageManager( MelonImageManager aImageManager )
   {
      mImageManager = aImageManager;
      // The rebuild is posted to the main looper because adapter changes and notifyDataSetChanged
      // must run on the UI thread. mAdapter is read when the runnable runs, so a detach in between
      // turns it into a no-op. Clearing and re-adding every item lets the slideshow row appear
      // once the new manager has an initial image.
      new Handler( Looper.getMainLooper() ).post( new Runnable()
                                                  {
                                                     @Override
                                                     public void run()
                                                     {
                                                        DetailsListAdapter adapter = mAdapter;
                                                        if( adapter != null )
                                                        {
                                                           adapter.clear();
                                                           addItems( adapter );
                                                           adapter.notifyDataSetChanged();
                                                        }
                                                     }
                                                  } );
   }

   private void addItems( DetailsListAdapter aAdapter )
   {
      // The call order fixes the row order: room summary at position 0, then slideshow, facilities
      // and description, each optional row shifting the ones after it.
      aAdapter.addRoomDetails( mHotelRoom, false );
      addPhotos( aAdapter, mImageManager );
      addFacilities( aAdapter, mHotelRoom );
      addRoomInformation( aAdapter, mHotelRoom );
   }

   private static void addPhotos( DetailsListAdapter aAdapter, MelonImageManager aImageManager )
   {
      // A slideshow row is added only when a manager exists and it already has an initial image.
      if( aImageManager != null )
      {
         if( aImageManager.getInitialImage() != null )
         {
            aAdapter.addImageSlideShow( aImageManager );
         }
      }
   }

   private static void addFacilities( DetailsListAdapter aAdapter, ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom )
   {
      List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities = aHotelRoom.getFacilities();
      // getFacilities must not return null here; an empty list simply adds no facilities row.
      if( !facilities.isEmpty() )
      {
         aAdapter.addFacilities( facilities );
      }
   }

   private static void addRoomInformation( DetailsListAdapter aAdapter, ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom )
   {
      String roomInformation = aHotelRoom.getDescription();
      // A null or empty description adds no row.
      if( roomInformation != null && !roomInformation.isEmpty() )
      {
         aAdapter.addRoomInformation( roomInformation );
      }
   }

   private static void refreshFacilities( ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom, DetailsListAdapter aAdapter )
   {
      List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities = aHotelRoom.getFacilities();
      if( !facilities.isEmpty() )
      {
         aAdapter.refreshFacilities( facilities );
      }
   }

   private static void refreshRoomInformation( ProvidersHotelDetails.ProviderHotelDetails.HotelRoom aHotelRoom, DetailsListAdapter aAdapter )
   {
      String roomInformation = aHotelRoom.getDescription();
      if( roomInformation != null && !roomInformation.isEmpty() )
      {
         aAdapter.refreshHotelRoomInformation( roomInformation );
      }
   }

   private static void refreshPriceDetails( String aUserCurrency, DetailsListAdapter aAdapter, ListView aLayout )
   {
      // ListView child 0 is the view at the first visible position, so child indexes are offsets
      // from it.
      int firstVisiblePosition = aLayout.getFirstVisiblePosition();
      int lastVisiblePosition = aLayout.getLastVisiblePosition();

      int adapterCount = aAdapter.getCount();

      // Every item gets the new currency, but only rows now on screen have their existing views
      // updated. For example, with positions 3 to 6 visible, item 5 updates child 2 and item 8
      // only refreshes its data.
      for( int adapterPosition = 0; adapterPosition < adapterCount; adapterPosition++ )
      {
         Listable listable = aAdapter.getItem( adapterPosition );
         listable.refreshPrice( aUserCurrency );
         if( adapterPosition >= firstVisiblePosition && adapterPosition <= lastVisiblePosition )
         {
            View itemView = aLayout.getChildAt( adapterPosition - firstVisiblePosition );
            listable.updatePriceDetails( itemView );
         }
      }
   }

   private class DetailsOnItemClickListener implements AdapterView.OnItemClickListener
   {
      /**
       * Starting at 0 lets the first click through.
       */
      private long mLastItemClick = 0;

      @Override
      public void onItemClick( AdapterView<?> aAdapterView, View aView, int aPosition, long aId )
      {
         long currentIemClick = System.currentTimeMillis();

         // ignore clicks that follow the previous one within 1.5 seconds
         if( currentIemClick - mLastItemClick > 1500 )
         {
            // Only accepted clicks move the timestamp, so the window counts from the last handled
            // click: clicks at 0, 1000 and 1600 ms handle the first and third.
            mLastItemClick = currentIemClick;

            // getActivity is null once the fragment is detached; the cast requires the host to be
            // ActivityMain.
            ActivityMain activityMain = (ActivityMain) getActivity();
            if( activityMain != null )
            {
               // Each adapter item is a Listable and handles its own click, given the row view and
               // the activity.
               Listable listable = (Listable) aAdapterView.getItemAtPosition( aPosition );
               listable.onClick( aView, activityMain );
            }
         }
      }
   }
}
