/*
 * Holds the parsed reply of a location search: matching places, currencies and hotels, filled by
 * Jackson from the JSON keys given in the annotations. Each SearchLocation is also a map object
 * and a Parcelable. Its main type and subtype pick the icons, the zoom level and how equals
 * compares it with map locations. A SearchLocation can travel in a Bundle, and processSelect does
 * just that when it fires the place-selected event. The parcel constructor must read fields in the
 * exact order writeToParcel writes them.
 */
package com.ralnetra.android.hotelfinder.search;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.currencies.Currency;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.map.locations.Layer;
import com.ralnetra.android.hotelfinder.map.locations.Transport;
import com.ralnetra.android.hotelfinder.util.IPlace;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResult extends BaseResponse {

    /**
     * The lists start empty, so a reply that leaves out a key gives an empty list rather than
     * null.
     */
    @JsonProperty("Cities")
    private List<SearchLocation> mSearchLocations = new LinkedList<SearchLocation>();
    @JsonProperty("Currencies")
    private List<Currency> mCurrencies = new LinkedList<Currency>();
    @JsonProperty("Hotels")
    private List<Hotel> mHotels = new LinkedList<Hotel>();

    public List<SearchLocation> getSearchLocations() {
        return mSearchLocations;
    }

    public List<Currency> getCurrencies() {
        return mCurrencies;
    }

    public List<Hotel> getHotels() {
        return mHotels;
    }

    /**
     * Jackson fills its fields through the short JSON keys. The pair of mMainType and mSubType is
     * the only input to the type checks below.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
	public static class SearchLocation implements IMapObject, IPlace {

        @JsonProperty("id")
        private int mId;
        @JsonProperty("lt")
        private double mLatitude;
        @JsonProperty("lg")
        private double mLongitude;
        @JsonProperty("nm")
        private String mName;
        @JsonProperty("rs")
        private double mReviewScore;
        @JsonProperty("rn")
        private double mNumberOfReviews;
        @JsonProperty("nh")
        private int mNumberOfHotels;
        @JsonProperty("lk")
        private String mDetailsUrl;
        @JsonProperty("ty")
        private int mMainType;
        @JsonProperty("sty")
        private int mSubType;
        @JsonProperty("bs")
        private SearchLocationBounds mBounds;
        
        @Override
        public int getId() {
	    
        	return mId;
        }

        @Override
        public double getLatitude() {

            return mLatitude;
        }

        @Override
        public double getLongitude() {

            return mLongitude;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public double getRating() {

            return mReviewScore;
        }

        public int getHotelsCount() {

            return mNumberOfHotels;
        }

        @Override
        public String getDetailsUrl() {
            return mDetailsUrl;
        }

        public SearchLocationBounds getBounds() {
        
        	return mBounds;
        }

        /**
         * Jackson needs this no-argument constructor, because the only other constructor is the
         * private one that takes a Parcel.
         */
        public SearchLocation() {
        }
        
        
	/**
	 * Reads values in the same order writeToParcel writes them; adding a field to one method
	 * without the other shifts every value after it.
	 */
	private SearchLocation(Parcel in) {
	    
		mId               = in.readInt();
		mLatitude         = in.readDouble();
		mLongitude        = in.readDouble();
		mName             = in.readString();
		mReviewScore      = in.readDouble();
		mNumberOfReviews  = in.readDouble();
		mNumberOfHotels   = in.readInt();
		mDetailsUrl       = in.readString();
		mMainType         = in.readInt();
		mSubType          = in.readInt();
		// createDoubleArray gives null when writeToParcel wrote a null array, so a location
		// without bounds stays without bounds. Otherwise the four values come back in the order
		// top, right, bottom, left.
		double[] bounds   = in.createDoubleArray();
		if (bounds != null) {
			mBounds = new SearchLocationBounds();
			mBounds.mTopLatitude    = bounds[0];
			mBounds.mRightLongitude = bounds[1];
			mBounds.mBottomLatitude = bounds[2];
			mBounds.mLeftLongitude  = bounds[3];
		}
	    
	}
	
        @Override
        public BitmapDescriptor getMarkerIcon() {

            int markerIconRes = getMapIconResourceId();

            return BitmapDescriptorFactory.fromResource(markerIconRes);
        }

        /**
         * Puts this location into a one-entry Bundle under EventParams.PLACE and fires
         * PLACE_SELECTED. Listeners then get a parcelled copy of the location.
         */
        @Override
        public void processSelect(HotelsMap map) {
        
        	Bundle data = new Bundle(1);
        	data.putParcelable(EventParams.PLACE, this);
        	
        	EventManager.fireEvent(EventType.PLACE_SELECTED, data);
        }
        
        @Override
        public BitmapDescriptor getSelectedMarkerIcon() {

            int selectedIconResourceId = getMapSelectedIconResourceId();

            return BitmapDescriptorFactory.fromResource(selectedIconResourceId);
        }

        /**
         * Needs Globals.context to be set before it is called. It decodes a new Bitmap from
         * resources on every call.
         */
        @Override
        public Bitmap getIcon() {
            int iconResourceId = getPlaceInfoIconResourceId();
            Resources res = Globals.context.getResources();

            return BitmapFactory.decodeResource(res, iconResourceId);
        }

        /**
         * Replaces the stored score with the new value. It does not average it in, and it leaves
         * the review count unchanged.
         */
        @Override
        public void ratingAdded(double newRating) {

            mReviewScore = newRating;
        }

        /**
         * Places and addresses use PLACE_ZOOM_LEVEL. Cities, transport and any unrecognised type
         * pair use CITY_ZOOM_LEVEL.
         */
        public float getZoom() {

            return isPlace() || isAddress() ? Const.PLACE_ZOOM_LEVEL : Const.CITY_ZOOM_LEVEL;
        }

        /**
         * Package-private, because it exists for SearchLocationViewFactory to draw the list row
         * icon.
         */
        Bitmap getSearchListIcon() {

            Resources res = Globals.context.getResources();
            int iconResourceId = getSearchListIconResourceId();
            return BitmapFactory.decodeResource(res, iconResourceId);
        }

        /**
         * The checks run in order, and the first match wins. A type pair that matches none of
         * them, for example main type 3, keeps the starting value, which is the same icon that a
         * place gets.
         */
        private int getSearchListIconResourceId() {

            int iconResourceId = R.drawable.pin_place_grey;

            if (isTransport()) {
                iconResourceId = R.drawable.pin_airport_grey;
            } else if (isPlace()) {
                iconResourceId = R.drawable.pin_place_grey;
            } else if (isAddress()) {
                iconResourceId = R.drawable.pin_home_grey;
            } else if (isCity()) {
                iconResourceId = R.drawable.pin_grey2;
            }

            return iconResourceId;
        }

        /**
         * Has the same branch order as the list icon, but uses the coloured map pins. Unrecognised
         * types get the place pin.
         */
        private int getMapIconResourceId() {

            int iconResourceId = R.drawable.pin_place;

            if (isTransport()) {
                iconResourceId = R.drawable.pin_airport;
            } else if (isPlace()) {
                iconResourceId = R.drawable.pin_place;
            } else if (isAddress()) {
                iconResourceId = R.drawable.pin_home;
            } else if (isCity()) {
                iconResourceId = R.drawable.pin_center;
            }

            return iconResourceId;
        }

        /**
         * Is the grey counterpart of getMapIconResourceId. Only the city pin differs from the list
         * icon set.
         */
        private int getMapSelectedIconResourceId() {

            int iconResourceId = R.drawable.pin_place_grey;

            if (isTransport()) {
                iconResourceId = R.drawable.pin_airport_grey;
            } else if (isPlace()) {
                iconResourceId = R.drawable.pin_place_grey;
            } else if (isAddress()) {
                iconResourceId = R.drawable.pin_home_grey;
            } else if (isCity()) {
                iconResourceId = R.drawable.pin_center_grey;
            }

            return iconResourceId;
        }

        /**
         * Picks the white icon for the place info view. An unrecognised type falls back to the
         * place icon.
         */
        private int getPlaceInfoIconResourceId() {

            int iconResourceId = R.drawable.icon01_white;

            if (isTransport()) {
                iconResourceId = R.drawable.icon03_white;
            } else if (isPlace()) {
                iconResourceId = R.drawable.icon01_white;
            } else if (isAddress()) {
                iconResourceId = R.drawable.icon05_white;
            } else if (isCity()) {
                iconResourceId = R.drawable.icon02_white;
            }

            return iconResourceId;
        }

        /**
         * Each check needs both numbers to match. Main type 6 with subtype 1 is transport and with
         * subtype 0 is a place; main type 1 with subtype 0 is an address; main type 2 with subtype
         * 0 is a city.
         */
        private boolean isTransport() {

            return mMainType == 6 && mSubType == 1;
        }

        private boolean isPlace() {

            return mMainType == 6 && mSubType == 0;
        }

        private boolean isAddress() {

            return mMainType == 1 && mSubType == 0;
        }

        @Override
        public boolean isCity() {

            return mMainType == 2 && mSubType == 0;
        }

		/**
		 * Returns 0 because the parcel holds only primitives, strings and a double array, with no
		 * file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order here is the contract with the parcel constructor. Bounds go out as one
		 * array of four values, or as null when there are no bounds.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			
			out.writeInt                 (mId);
			out.writeDouble              (mLatitude);
			out.writeDouble              (mLongitude);
			out.writeString              (mName);
			out.writeDouble              (mReviewScore);
			out.writeDouble              (mNumberOfReviews);
			out.writeInt                 (mNumberOfHotels);
			out.writeString              (mDetailsUrl);
			out.writeInt                 (mMainType);
			out.writeInt                 (mSubType);
			out.writeDoubleArray         (mBounds == null ? null : new double[] {mBounds.mTopLatitude,
					mBounds.mRightLongitude, mBounds.mBottomLatitude, mBounds.mLeftLongitude});
			
		}
		
		/**
		 * Android looks up this static CREATOR to rebuild a SearchLocation from a Parcel, for
		 * example when a Bundle carrying one is unparcelled.
		 */
		public static final Parcelable.Creator<SearchLocation> CREATOR
        	= new Parcelable.Creator<SearchLocation>() {
				
	        @Override
	        public SearchLocation createFromParcel(Parcel in) {
		        
	            return new SearchLocation(in);
	        }

	        @Override
	        public SearchLocation[] newArray(int size) {
	            return new SearchLocation[size];
	        }
		};

		/**
		 * A City, Layer or Transport counts as equal only when this location has the matching type
		 * and the same id. For example, a city-type location with id 7 equals a City with id 7,
		 * while a place-type location with id 7 does not. Two SearchLocations must match on id,
		 * main type and subtype. Any other object, including null, gives false.
		 */
		@Override
		public boolean equals(Object o) {
			
			boolean sameObject = false;
			
			if (o instanceof City) {
			
				if (isCity()) {
					
					City city = (City) o;
					
					if (this.mId == city.getId()) {
						
						sameObject = true;
					}
				}
				
			} else if (o instanceof Layer) {
				
				if (isPlace()) {
					
					Layer layer = (Layer) o;
					
					if (this.mId == layer.getId()) {
						
						sameObject = true;
					}
				}
				
			} else if (o instanceof Transport) {
				
				if (isTransport()) {
					
					Transport transport = (Transport) o;
					
					if (this.mId == transport.getId()) {
						
						sameObject = true;
					}
				}
				
			} else if (o instanceof SearchLocation) {
				
				SearchLocation place = (SearchLocation) o;
				
				if (this.mId == place.mId &&
				    this.mMainType == place.mMainType && 
				    this.mSubType == place.mSubType) {
				    
					sameObject = true;
				}
			}
			
			return sameObject;
		}
		
		/**
		 * Prints only the name and the two type numbers, in the form { Name: x, Type: 2, Subtype:
		 * 0 }.
		 */
		@Override
		public String toString() {
		    
			StringBuilder builder = new StringBuilder();
			
			builder.append("{ Name: ");
			builder.append(mName);
			builder.append(", Type: ");
			builder.append(mMainType);
			builder.append(", Subtype: ");
			builder.append(mSubType);
			builder.append(" }");
			
			return builder.toString();
		}

        /**
         * Holds the location's bounding box, which Jackson fills from the keys t, r, b and l. The
         * parcel constructor also sets these private fields directly, which the enclosing class is
         * allowed to do.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class SearchLocationBounds {

            @JsonProperty("t")
            private double mTopLatitude;
            @JsonProperty("r")
            private double mRightLongitude;
            @JsonProperty("b")
            private double mBottomLatitude;
            @JsonProperty("l")
            private double mLeftLongitude;

            public double getTop() {
                return mTopLatitude;
            }

            public double getBottom() {
                return mBottomLatitude;
            }

            public double getLeft() {
                return mLeftLongitude;
            }

            public double getRight() {
                return mRightLongitude;
            }
            
            
            
            @Override
			public String toString() {
                
            	StringBuilder builder = new StringBuilder();
            	
            	builder.append("{top: ");
            	builder.append(mTopLatitude);
            	builder.append(", right: ");
            	builder.append(mRightLongitude);
            	builder.append(", bottom: ");
            	builder.append(mBottomLatitude);
            	builder.append(", left: ");
            	builder.append(mLeftLongitude);
            	builder.append("}");
            	
                return builder.toString();
            }
        }
	}
}
