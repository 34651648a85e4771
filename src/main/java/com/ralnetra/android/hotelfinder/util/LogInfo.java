/*
 * Builds a JSON diagnostics string describing the device, the app build and the current user and
 * app state. generateJSONInfo assembles the top-level fields from the static helpers and nests the
 * object from getState. That object records the token, map viewport, locale, currency and the two
 * filter levels. A JSONException during assembly is logged and yields an empty string.
 */
package com.ralnetra.android.hotelfinder.util;

import android.content.Context;
import android.os.Build;

import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInfo
{
	public static final String generateJSONInfo()
	{
		String result = "";

		try
		{
			JSONObject obj = new JSONObject();
			obj.put("QueryStamp", getQueryStamp() );
			obj.put("DeviceUniqueId", getDeviceUniqueId() );
			obj.put("DeviceName", getDeviceName() );
			obj.put("AppVersion", getAppVersion() );
			obj.put("UsersCLLt", Globals.userCurrentLatitude );
			obj.put("UsersCLLg", Globals.userCurrentLongitude );
			obj.put("State", getState() );

			result = obj.toString();
		}
		catch (JSONException ex)
		{
			MelonLog.e(LogInfo.class.getSimpleName(), ex.getMessage(), ex );
		}

		return result;
	}

	public static String getQueryStamp()
	{
		long time = System.currentTimeMillis();
		// Wraps epoch milliseconds in the /Date(ms)/ form; for example, 1000 gives "/Date(1000)/".
		String date = "/Date(" + time + ")/";
		return date;
	}

	public static String getDeviceUniqueId()
	{
		return UserPreferences.getDeviceId();
	}

	public static String getDeviceName()
	{
		return Build.MODEL;
	}

	public static String getAppVersion()
	{
		String result = ConstRequests.LOG_INFO_ANDROID_VERSION;

		Context context = Globals.context;
		try
		{
			// The versionCode is appended to the prefix, for example prefix + 42 + "(live)"; if
			// the package lookup fails, only the prefix and "(live)" remain.
			result += context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
		}
		catch (Exception ex)
		{
			MelonLog.e(LogInfo.class.getSimpleName(), ex.getMessage(), ex);
		}

		result += "(live)";

		return result;
	}

	public static JSONObject getState() throws JSONException
	{
		JSONObject state = new JSONObject();

		state.put("token", Globals.userToken);

		// The viewport fields are left out entirely when no map bounds are known.
		if (Globals.mapBounds != null)
		{
			state.put("lt", Globals.mapBounds.getLatitudeDelta());
			state.put("lg", Globals.mapBounds.getLongitudeDelta());
			state.put("zm", Globals.mapBounds.getZoom() );
		}

		state.put("lang", UserPreferences.getLocale());
		state.put("curr", UserPreferences.getCurrency());

		setFilterState(state, "cr", Filter.getClassState());
		setFilterState(state, "pr", Filter.getPriceState());

		return state;
	}

	public static void setFilterState(JSONObject state, String tag, Filter.State filterState) throws JSONException
	{
		// LOW, MEDIUM and HIGH map to 0, 1 and 2; any other state leaves the tag absent from the
		// object.
		switch (filterState)
		{
		case LOW:
		{
			state.put(tag, 0);
			break;
		}
		case MEDIUM:
		{
			state.put(tag, 1);
			break;
		}
		case HIGH:
		{
			state.put(tag, 2);
			break;
		}
		default:
			break;
		}
	}
}
