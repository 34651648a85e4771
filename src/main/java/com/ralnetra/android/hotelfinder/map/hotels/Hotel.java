/*
 * Models one hotel from the server as a Jackson-mapped object, a Parcelable passed through
 * Bundles, and a map marker through IMapObject. Raw fields come from JSON, the full constructor or
 * a Parcel: rate with its currency, stars, coordinates and providers. The derived fields (minimal
 * price, price range, class range) are set only by the refresh and init methods and are never
 * parceled. Callers must run refreshMinPrice before refreshPriceRange, and both before sorting,
 * price display or marker icons. Hashing and equality rest on the id alone, while ordering rests
 * on the minimal price.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.PriceRange;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;
import com.ralnetra.android.hotelfinder.util.Distance;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Hotel implements IMapObject, Parcelable, Comparable<Hotel> {
    
	/**
	 * Rebuilds hotels through the private Parcel constructor, which must read fields in the same
	 * order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {  
		
		public Hotel createFromParcel(Parcel in) {  
			return new Hotel(in);  
        }  
		
		public Hotel[] newArray(int size) {  
			return new Hotel[size];  
        }  
    };  
    
	/* Base properties */
	@JsonProperty("id")
	private int mId;
	@JsonProperty("nm")
	private String mHotelName;
	@JsonProperty("cn")
	private String mCityName;
	@JsonProperty("cs")
	private int mStars;
	@JsonProperty("lk")
	private String mDetailsUrl;
	@JsonProperty("lt")
	private double mLatitude;
	@JsonProperty("lg")
	private double mLongitude;
	@JsonProperty("rs")
	private double mRatingScore;
	@JsonProperty("dc")
	private int mDistanceToCenter;
	@JsonProperty("cid")
	private int mCityId;

	/* From providers */
	@JsonProperty("pr")
	private List<HotelProvider> mProviders;
	
	/* Minimal price in the user's currency, used for sorting by price */
	private double mMinPrice;
	
	/**
	 * Price range category.
	 */
	private Filter.State mPriceRange;

	/**
	 * Class range category.
	 */
	private Filter.State mClassRange;
	
	
	public int getId() {
		return mId;
	}
	
	void setId(int id) {
		mId = id;
	}
	
	void setRate(double rate) {
		mRate = rate;
	}
	
	void setCurrencyCode(String currencyCode) {
		mCurrencyCode = currencyCode;
	}
	
    void setReviewNumber(final int reviewNumber) {
    	mReviewNumber = reviewNumber;
    }

    public double getRatingScore() {
    	return mRatingScore;
    }

    public void setRatingScore(final int ratingScore) {
    	this.mRatingScore = ratingScore;
    }
    
    public int getStars() {
    	return mStars;
    }
    
    void setStars(int stars) {
    	mStars = stars;
    }
    
    @Override
    public double getLatitude() {
    	return mLatitude;
    }
    
    void setLatitude(double latitude) {
    	mLatitude = latitude;
    }
    
    @Override
    public double getLongitude() {
    	return mLongitude;
    }
    
    void setLongitude(double longitude) {
    	mLongitude = longitude;
    }
    
    public String getDetailsUrl() {
    	return mDetailsUrl;
    }
    
    void setDetailsUrl(String detailsUrl) {
    	mDetailsUrl = detailsUrl;
    }
    
    public List<HotelProvider> getProviders() {
        return mProviders;
    }
    
    public String getName() {
    	return mHotelName;
    }
    
    void setName(String name) {
    	mHotelName = name;
    }
    
    public String getCity() {
    	return mCityName;
    }
    
    void setCity(String city) {
    	mCityName = city;
    }
    
    public int getDistanceToCenter() {
    	return mDistanceToCenter;
    }
    
    void setDistanceToCenter(int distanceToCenter) {
    	mDistanceToCenter = distanceToCenter;
    }
    
    void setCityId(int cityId) {
    	mCityId = cityId;
    }
    
    /**
     * Returns the cached converted price, which stays 0 until refreshMinPrice runs, also on a
     * hotel just rebuilt from a Parcel.
     */
    public double getMinimalPrice() {
    	return mMinPrice;
    }
    
    public Filter.State getPriceRange() {
    	return mPriceRange;
    }
    
    public Filter.State getClassRange() {
    	return mClassRange;
    }

	/* For Jackson input mapping */
    public Hotel() {
    	// Starts the provider list empty so a JSON payload without the "pr" key still yields a
    	// usable list.
    	mProviders = new LinkedList<HotelProvider>();
    }
    
    /**
     * Used by the streaming parser; it sets only raw fields, so price and range fields still need
     * refreshing afterwards.
     */
    public Hotel(int id,
			double rate, 
			String currencyCode, 
			int reviewNumber,
			double ratingScore,
			int stars,
			double latitude, 
			double longitude, 
			String detailsUrl, 
			List<HotelProvider> providers, 
			String hotelName, 
			String cityName,
			int distanceToCenter,
			int cityId) {
    	mId = id;
    	mRate = rate;
    	mCurrencyCode = currencyCode;
    	mReviewNumber = reviewNumber;
    	mRatingScore = ratingScore;
    	mStars = stars;
    	mLatitude = latitude;
    	mLongitude = longitude;
    	mDetailsUrl = detailsUrl;
    	mProviders = providers;
    	mHotelName = hotelName;
    	mCityName = cityName;
    	mDistanceToCenter = distanceToCenter;
    	mCityId = cityId;
    }
    
    private Hotel(Parcel in) {
    	mId = in.readInt();
    	mRate = in.readDouble();
    	mCurrencyCode = in.readString();
    	mReviewNumber = in.readInt();
    	mRatingScore = in.readDouble();
    	mStars = in.readInt();
    	mLatitude = in.readDouble();
    	mLongitude = in.readDouble();
    	mDetailsUrl = in.readString();
    	// Providers travel as a Parcelable array and are copied back into a fresh LinkedList; the
    	// class loader lets the array's HotelProvider entries be recreated.
    	Parcelable[] hotelProviders = in.readParcelableArray(getClass().getClassLoader());
    	mProviders = new LinkedList<HotelProvider>();
    	for (Parcelable hotelProvider : hotelProviders) {
    		mProviders.add((HotelProvider)hotelProvider);
    	}
    	mHotelName = in.readString();
    	mCityName = in.readString();
    	mDistanceToCenter = in.readInt();
    	mCityId = in.readInt();
    }
    
	public void refreshMinPrice(String userCurrency) {
		// Passes the user's currency first, then the hotel's own currency and rate, the same order
		// HotelProvider uses. Must run before refreshPriceRange, which reads the stored result.
		mMinPrice = Currencies.convert(userCurrency, mCurrencyCode, mRate);
	}
	
	public void refreshPriceRange() {
		// Buckets whatever refreshMinPrice last stored, so it sees 0 if that never ran.
		mPriceRange = PriceRange.getPriceRange(mMinPrice);
	}
	
	public void initClassRange() {
		// Maps stars to a class bucket: 1 gives LOW, 2 or 3 give MEDIUM, 4 or 5 give HIGH, and any
		// other count such as 0 or 6 gives ALL.
		switch (mStars) {
			case 1:
				mClassRange = Filter.State.LOW;
				break;
			case 2:
			case 3:
				mClassRange = Filter.State.MEDIUM;
				break;
			case 4:
			case 5:
				mClassRange = Filter.State.HIGH;
				break;
			default:
				mClassRange = Filter.State.ALL;
				break;
		}
	}
	
	public Bitmap getIcon() {
		// The marker bitmap depends on the price range, so it changes only after
		// refreshPriceRange.
		return Icons.getHotelIcon(mPriceRange, mStars);
	}
	
	@Override
	public BitmapDescriptor getMarkerIcon() {
		return BitmapDescriptorFactory.fromBitmap(getIcon());
	}

	public void updateMapCity(final MapUpdate mapData, double currentMapLatitude, double currentMapLongitude) {
		// A hotel without a city name has no city to offer, so mapData is left untouched.
		boolean isCityNameEmpty = mCityName == null || mCityName.isEmpty();
		if (isCityNameEmpty) {
			// Skip hotels without a city name
			return;
		}
		
		double distanceToCurrentMap = Distance.calculateDistance(currentMapLatitude, currentMapLongitude, mLatitude, mLongitude);

		// Replaces the closest city only when this hotel is strictly nearer the map position than
		// the distance mapData holds. For example 3.2 against a held 5.0 wins, while 5.0 against
		// 5.0 does not.
		if (distanceToCurrentMap < mapData.getMapCenterDistance()) {
			mapData.setClosestCity(mCityName, mCityId, distanceToCurrentMap);
		}
	}
	
	@Override
	public void processSelect(HotelsMap map) {
		// Fires HOTEL_SELECTED with the hotel itself in a one-entry Bundle under
		// EventParams.HOTEL.
		Bundle data = new Bundle(1);
		data.putParcelable(EventParams.HOTEL, this);
		EventManager.fireEvent(EventType.HOTEL_SELECTED, data);
	}

	public Bitmap getSelectedIcon() {
		return Icons.getSelectedHotelIcon(mStars);
	}

	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return BitmapDescriptorFactory.fromBitmap(getSelectedIcon());
	}
	
	public boolean isCity() {
		return false;
	}

    public String toString() {
        return "Id: " + mId + "; City: " + mCityName + "; Name: " + mHotelName + "\n";
    }

    public int hashCode() {
        // Hash and equality use only the id, so two hotels with the same id count as one in sets
        // and maps even if other fields differ.
        return mId;
    }

    public boolean equals(final Object other) {
        return (other instanceof Hotel) && mId == ((Hotel)other).mId;
    }
    
    public int describeContents() {
    	return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    	// Write order must match the Parcel constructor exactly; the derived minimal price and
    	// ranges are not written.
    	dest.writeInt(mId);
    	dest.writeDouble(mRate);
    	dest.writeString(mCurrencyCode);
    	dest.writeInt(mReviewNumber);
    	dest.writeDouble(mRatingScore);
    	dest.writeInt(mStars);
    	dest.writeDouble(mLatitude);
    	dest.writeDouble(mLongitude);
    	dest.writeString(mDetailsUrl);
    	HotelProvider[] providers = mProviders.toArray(new HotelProvider[mProviders.size()]);
    	dest.writeParcelableArray(providers, 0);
    	dest.writeString(mHotelName);
    	dest.writeString(mCityName);
    	dest.writeInt(mDistanceToCenter);
    	dest.writeInt(mCityId);
	}
    
    @Override
    public int compareTo(final Hotel another) {
    	// Hotels priced above zero come first in ascending price; unpriced hotels sort after them
    	// and tie with each other. For example 120 against 80 gives a positive result, so 80 sorts
    	// first, and 50 against 0 gives -1.
    	int result = 0;
    	
    	if (Double.compare(mMinPrice, Const.FLOATING_POINT_ZERO) == 1 && Double.compare(another.mMinPrice, Const.FLOATING_POINT_ZERO) == 1) {
    		result = Double.compare(mMinPrice, another.mMinPrice);
    	} else if (Double.compare(mMinPrice, Const.FLOATING_POINT_ZERO) == 1) {
    		result = -1;
    	} else if (Double.compare(another.mMinPrice, Const.FLOATING_POINT_ZERO) == 1) {
    		result = 1;
    	}
    	
    	return result;
    }

    /**
     * Rate, currency and review count are mapped by Jackson like the fields above, and all three
     * are parceled.
     */
    @JsonProperty("rt")
	private double mRate;

	@JsonProperty("cr")
    private String mCurrencyCode;
    
    @JsonProperty("rn")
	private int mReviewNumber;
}
