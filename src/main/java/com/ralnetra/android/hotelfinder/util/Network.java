/*
 * Watches connectivity and shows at most one no-internet dialog at a time. As a broadcast receiver
 * it only forwards each broadcast as a NETWORK_STATE_CHANGE event. isConnectedToNetwork asks the
 * ConnectivityManager about the active network. displayNetworkErrorDialog posts a notifier to the
 * main looper, and the static mDialogShown flag keeps repeated calls from stacking dialogs; the
 * flag is set when the dialog is shown and cleared on dismiss.
 */
package com.ralnetra.android.hotelfinder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;

public class Network extends BroadcastReceiver
{
	/**
	 * Shared by every caller; it is true from the moment the dialog is shown until it is
	 * dismissed.
	 */
	private static boolean mDialogShown = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		EventManager.fireEvent(EventType.NETWORK_STATE_CHANGE);
	}
	
	public static boolean isConnectedToNetwork(){
		return isConnectedToNetwork(Globals.context);
	}

	private static boolean isConnectedToNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null)
		{
			// A network that is still connecting counts as connected; having no active network
			// means false.
			return netInfo.isConnectedOrConnecting();
		}
		return false;
	}
	
	public static void displayNetworkErrorDialog()
	{
		// The early return avoids posting when a dialog is already up. The notifier checks again
		// because an earlier post may still be pending.
		if (mDialogShown)
		{
			return;
		}

		ActivityMain activityMain = ActivityMain.getInstance();
		if ( !activityMain.isFinishing() )
		{
			Handler guiHandler = new Handler(Looper.getMainLooper() );
			// NetworkNotifier extends Thread but is only posted as a Runnable, so run executes on
			// the main thread and no new thread is started.
			guiHandler.post(new NetworkNotifier() );
		}
	}
	
	private static class NetworkNotifier extends Thread
	{
		@Override
		public void run()
		{
			// Runs on the main thread: a second notifier posted before the first ran finds the
			// flag set.
			if (mDialogShown)
			{
				return;
			}
			DialogInterface.OnClickListener clickListener = createOnClickListener();
			DialogInterface.OnDismissListener dismissListener = createOnDismissListener();
			DialogBuilder.showDialog(R.string.no_internet, R.string.ok, clickListener, dismissListener, true);
			mDialogShown = true;
		}
		
		private static DialogInterface.OnClickListener createOnClickListener()
		{
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The dialog's OK button opens the wireless settings screen.
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					Globals.context.startActivity(intent);
				}
			};
			return onClickListener;
		}

		private static DialogInterface.OnDismissListener createOnDismissListener()
		{
			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Resetting the flag on dismiss lets a later network error show the dialog
					// again.
					mDialogShown = false;
				}
			};
			return dismissListener;
		}
	}
}
