// Stand-in for Google Play Services: the services are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No text of its own for an error code: null, so the caller uses its own. */
	public static String getErrorString(int errorCode) {
		return null;
	}
}
