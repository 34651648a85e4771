/*
 * Process-wide singleton that wraps the Play services LocationClient and follows the activity
 * lifecycle through ILifecycle. onStart creates the client only when Play services are available,
 * onResume connects it, onConnected subscribes to updates, onPause unsubscribes and disconnects,
 * and onStop drops the client so the next onStart builds a new one. Each update is written into
 * Globals and then broadcast as a LOCATION_CHANGE event carrying latitude and longitude. The
 * getters read the client's last fix, and failures show an alert unless the main activity is
 * finishing.
 */
package com.ralnetra.android.hotelfinder.util;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

public final class LocationManager	implements
									GooglePlayServicesClient.ConnectionCallbacks,
									GooglePlayServicesClient.OnConnectionFailedListener,
									LocationListener,
									ILifecycle
{
	/**
	 * Created eagerly at class load; the private constructor keeps it the only instance.
	 */
	private static final LocationManager	INSTANCE	= new LocationManager();

	private LocationClient					mLocationClient;

	private LocationManager()
	{}

	public static LocationManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns the latitude of the last known location
	 * 
	 * @return the latitude of the last known location, or
	 *         <code>Double.MIN_VALUE</code> if it is not available
	 */
	public double getLastLocationLatitude()
	{
		if (mLocationClient != null && mLocationClient.isConnected())
		{
			Location location = mLocationClient.getLastLocation();
			if (location != null)
			{
				return location.getLatitude();
			}
		}

		// Double.MIN_VALUE is the smallest positive double, not a negative number, so callers must
		// compare against it exactly to detect "no location".
		return Double.MIN_VALUE;
	}

	/**
	 * Returns the longitude of the last known location
	 * 
	 * @return the longitude of the last known location, or
	 *         <code>Double.MIN_VALUE</code> if it is not available
	 */
	public double getLastLocationLongitude()
	{
		if (mLocationClient != null && mLocationClient.isConnected())
		{
			Location location = mLocationClient.getLastLocation();
			if (location != null)
			{
				return location.getLongitude();
			}
		}

		return Double.MIN_VALUE;
	}

	/**
	 * Shows a dialog telling the user that the location can't be determined
	 */
	public void showLocationErrorDialog()
	{
		ActivityMain activityMain = ActivityMain.getInstance();
		// The dialog is skipped once the main activity is finishing.
		if (!activityMain.isFinishing() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Globals.context);
			builder.setTitle(R.string.cant_locate);
			builder.setMessage(R.string.cant_locate_hint);
			builder.setNegativeButton(R.string.ok, null);
			builder.show();
		}
	}

	@Override
	public void onStart()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Globals.context);
		if (resultCode == ConnectionResult.SUCCESS)
		{
			// This object serves as both the connection and the failure callback; the connection
			// itself is only started in onResume.
			mLocationClient = new LocationClient(Globals.context, this, this);
		}
		else
		{

			showLocationErrorDialog();

		}
	}

	@Override
	public void onResume()
	{
		if (mLocationClient != null)
		{
			mLocationClient.connect();
		}
	}

	@Override
	public void onPause()
	{
		if (mLocationClient != null)
		{
			// Updates can only be removed while connected; a client that is still connecting is
			// only disconnected.
			if (mLocationClient.isConnected())
			{
				mLocationClient.removeLocationUpdates(this);
				mLocationClient.disconnect();
			}
			else if (mLocationClient.isConnecting())
			{
				mLocationClient.disconnect();
			}
		}
	}

	@Override
	public void onStop()
	{
		// With the client cleared, the getters return the sentinel and onResume/onPause do nothing
		// until onStart runs again.
		mLocationClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		int code = result.getErrorCode();
		String message = GooglePlayServicesUtil.getErrorString(code);

		// Falls back to the generic hint text when Play services gives no message for the error
		// code.
		if (message == null || message.isEmpty())
		{
			message = Globals.context.getResources().getString(R.string.cant_locate_hint);
		}

		ActivityMain activityMain = ActivityMain.getInstance();
		if (!activityMain.isFinishing() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Globals.context);
			builder.setTitle(R.string.cant_locate);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.ok, null);
			builder.show();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		if (mLocationClient != null && mLocationClient.isConnected())
		{
			LocationRequest request = new LocationRequest();
			// Asks for a 10,000 ms (10 * 1000) update interval and a 100 m smallest displacement,
			// so smaller movements are not reported.
			request.setSmallestDisplacement(100);
			request.setInterval(10 * 1000);
			mLocationClient.requestLocationUpdates(request, this);
		}

		MelonLog.i(getClass().getSimpleName(), "GPS connected: " + connectionHint);
	}

	@Override
	public void onDisconnected()
	{
		MelonLog.i(getClass().getSimpleName(), "GPS disconnected");
	}

	@Override
	public void onLocationChanged(Location location)
	{
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Globals are updated before the event fires, so listeners that read Globals already see
		// the new position.
		updateGlobals(latitude, longitude);
		fireLocationChange(latitude, longitude);
	}

	private void updateGlobals(double latitude, double longitude)
	{
		Globals.userCurrentLatitude = latitude;
		Globals.userCurrentLongitude = longitude;
	}

	private void fireLocationChange(double latitude, double longitude)
	{
		Bundle bundle = new Bundle(2);
		bundle.putDouble(EventParams.MAP_LATITUDE, latitude);
		bundle.putDouble(EventParams.MAP_LONGITUDE, longitude);

		EventManager.fireEvent(EventType.LOCATION_CHANGE, bundle);
	}

}
