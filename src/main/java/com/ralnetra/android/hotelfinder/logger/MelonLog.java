package com.ralnetra.android.hotelfinder.logger;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Callers often pass getMessage(), which may be null, and Log
 * refuses a null message, so a null message is written as "null".
 */
public final class MelonLog {
	
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
	
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
	
	public static void wtf(String tag, String msg) {
		Log.wtf(tag, String.valueOf(msg));
	}
}
