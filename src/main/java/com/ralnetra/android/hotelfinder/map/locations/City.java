/*
 * Holds one city from the locations response and lets it act as a map marker and a selectable
 * place. Jackson fills the fields by their short JSON keys through the empty constructor.
 * writeToParcel and the private Parcel constructor copy the same seven fields in one shared order,
 * so the city can travel inside a Bundle. processSelect hands the city itself to the event system,
 * and equals treats cities with the same id as the same city.
 */
package com.ralnetra.android.hotelfinder.map.locations;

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
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.util.IPlace;

/**
 * Keys without a matching field are skipped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements IMapObject, IPlace {
	/**
	 * mId is the value that equals compares and that LocationsManager.getPlace searches for.
	 */
	@JsonProperty ("id") private int    mId;
	@JsonProperty ("lt") private double mLatitude;
	@JsonProperty ("lg") private double mLongitude;
	@JsonProperty ("rs") private double mRatingScore;
	@JsonProperty ("rn") private int    mReviewsNumber;
	@JsonProperty ("nm") private String mName;
	@JsonProperty ("lk") private String mDetailsUrl;

	@Override public int     getId()          { return mId; }
	@Override public double  getLatitude()    { return mLatitude; }
	@Override public double  getLongitude()   { return mLongitude; }
	@Override public double  getRating()      { return mRatingScore; }
	@Override public String  getName()        { return mName; }
	@Override public String  getDetailsUrl()  { return mDetailsUrl; }

	/* Jackson works through reflection and so it needs default constructor. */
	public City() { }
    
    /* Used for parcelization. */
    private City(Parcel parcel) {
        // Must read in the exact order and types that writeToParcel writes; moving one line shifts
        // every later value.
        mId = parcel.readInt();
        mLatitude = parcel.readDouble();
        mLongitude = parcel.readDouble();
        mRatingScore = parcel.readDouble();
        mReviewsNumber = parcel.readInt();
        mName = parcel.readString();
        mDetailsUrl = parcel.readString();
    }

	@Override
	public BitmapDescriptor getMarkerIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_center);
	}

	@Override
	public void processSelect(HotelsMap map) {
		// The map argument is unused; the city goes under EventParams.PLACE with PLACE_SELECTED,
		// and the Bundle is sized for that single entry.
		Bundle extras = new Bundle(1);
		extras.putParcelable(EventParams.PLACE, this);
		EventManager.fireEvent(EventType.PLACE_SELECTED, extras);
	}

	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_center_grey);
	}

	@Override
	public Bitmap getIcon() {
		// Decodes a fresh Bitmap on each call and needs Globals.context to be set.
		return BitmapFactory.decodeResource(Globals.context.getResources(), R.drawable.icon02_white);
	}

	@Override
	public boolean isCity() {
		return true;
	}

	@Override
	public void ratingAdded(double rating) {
		// Overwrites the score instead of averaging it; mReviewsNumber stays as it was.
		this.mRatingScore = rating;
	}

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        // Only ids are compared, so a city with id 7 equals any other city with id 7 whatever its
        // name or position; null and non-City objects are never equal.
        if(obj instanceof City) {
        	City city = (City) obj;
            isEqual = city.mId == this.mId;
        }
        
        return isEqual;
    }
    
    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }
        
        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, three doubles, int, then two strings, matching the Parcel constructor.
        dest.writeInt(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mRatingScore);
        dest.writeInt(mReviewsNumber);
        dest.writeString(mName);
        dest.writeString(mDetailsUrl);
    }
}
