/*
 * Shows the top bar for detail screens, with a back button and a share button that is visible only
 * while the shared data holds a message. The fragment reads title and message from a
 * ShareDataHolder and listens to it between onStart and onStop, so visibility follows data
 * changes. Tapping share opens a dialog listing Facebook, Twitter and email. The chosen row index
 * is mapped to a sharing path, and the choice is logged to Flurry.
 */
package com.ralnetra.android.hotelfinder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.facebook.FacebookConnection;
import com.ralnetra.android.hotelfinder.facebook.FacebookPostDialog;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.IRecreational;
import com.ralnetra.android.hotelfinder.util.Network;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements IRecreational so the host can build a fresh copy that shares the same data holder.
 */
public class FragmentTopBarDetails extends BaseFragment implements IRecreational,
		ShareDataHolder.IShareDataChangeListener
{
	/**
	 * Source of the title and message for every share path; it is passed in through newInstance
	 * and shared with the caller, not copied.
	 */
	private ShareDataHolder mShareData;
	private Button mShare;

	/**
	 * The holder is kept in a plain field, not the arguments bundle, so recreate passes it on
	 * explicitly.
	 */
	static FragmentTopBarDetails newInstance(final ShareDataHolder shareData)
	{
		FragmentTopBarDetails instance = new FragmentTopBarDetails();
		instance.mShareData = shareData;
		return instance;
	}

	@Override
	public BaseFragment recreate()
	{
		return newInstance(mShareData);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// setShareClickListener must run before manageShareVisibility, because it assigns mShare,
		// which manageShareVisibility dereferences.
		View layout = inflater.inflate(R.layout.fragment_top_bar_details, container, false);
		setBackClickListener(layout);
		setShareClickListener(layout);
		manageShareVisibility();
		return layout;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registers before refreshing, so data changed while stopped is picked up here and later
		// changes arrive through shareDataChanged.
		mShareData.registerListener(this);
		manageShareVisibility();
	}

	@Override
	public void shareDataChanged()
	{
		manageShareVisibility();
	}

	@Override
	public void onStop()
	{
		// Unregisters before super.onStop, so the holder stops calling back once this fragment is
		// no longer started.
		mShareData.removeListener(this);
		super.onStop();
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity)
	{
		// not in use
	}

	private void manageShareVisibility()
	{
		// Only a null message hides the button; an empty string still leaves it visible.
		final int visibility = (mShareData.getMessage() == null) ? View.GONE : View.VISIBLE;
		mShare.setVisibility(visibility);
	}

	private void setBackClickListener(View layout)
	{
		Button back = (Button) layout.findViewById(R.id.f_top_bar_details_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null)
				{
					activity.onTopBarBackClick();
				}
			}
		});

	}

	private void setShareClickListener(View layout)
	{
		mShare = (Button) layout.findViewById(R.id.f_top_bar_details_share);
		mShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openShareOptions();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void openShareOptions()
	{
		Activity activity = getActivity();
		// Skips the dialog when detached or finishing, since showing a dialog on a finishing
		// activity is not possible.
		if ((activity != null) && (!activity.isFinishing()))
		{
			ShareAdapter adapter = new ShareAdapter(activity);
			DialogInterface.OnClickListener clickListener = new ShareOptionOnClickListener();
			AlertDialog.Builder builder = createAlertDialogBuilder(activity);
			builder.setAdapter(adapter, clickListener);
			builder.create();
			builder.show();
		}
	}

	@SuppressLint("NewApi")
	private AlertDialog.Builder createAlertDialogBuilder(Activity activity)
	{
		AlertDialog.Builder builder = null;
		// Below Jelly Bean the builder uses the default dialog theme; from Jelly Bean on it uses
		// ShareDialogTheme through the two-argument constructor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			builder = new AlertDialog.Builder(activity);
		}
		else // Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
		{
			builder = new AlertDialog.Builder(activity, R.style.ShareDialogTheme);
		}
		return builder;
	}

	/**
	 * Dialog row positions come from ShareItem.SHARES, so the cases must follow its order: 0
	 * Facebook, 1 Twitter, 2 email.
	 */
	private class ShareOptionOnClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case 0:
					showFacebook();
					logShareClickedToFlurry("Share via Facebook");
					break;
				case 1:
					sendTwit();
					logShareClickedToFlurry("Share via Twitter");
					break;
				case 2:
					sendMail();
					logShareClickedToFlurry("Share via Email");
					break;
				// Positions outside 0 to 2 do nothing and are not logged.
				default:
					// nop
			}
		}

		private void logShareClickedToFlurry(final String shareFlurryParam)
		{
			// Flurry receives one parameter, "Selected", set to the label of the chosen path.
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("Selected", shareFlurryParam);
			FlurryAgent.logEvent("Share Clicked Event", params);
		}
	}

	/**
	 * Lists ShareItem.SHARES in the share dialog, with an icon and a title on each row.
	 */
	private static class ShareAdapter extends ArrayAdapter<ShareItem>
	{
		private final LayoutInflater mInflater;

		ShareAdapter(Context context)
		{
			super(context, R.layout.share_item, ShareItem.SHARES);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = loadView(convertView, parent);
			// The tag is always a ViewHolder, because loadView sets it whenever it inflates a row.
			ViewHolder holder = (ViewHolder) view.getTag();

			ShareItem item = getItem(position);
			holder.mImage.setImageResource(item.iconResourceId);
			holder.mText.setText(item.titleResourceId);

			return view;
		}

		private View loadView(View convertView, ViewGroup parent)
		{
			View view;
			// Reuses a recycled row when one is given, so each row is inflated and looked up only
			// once.
			if (convertView == null)
			{
				view = mInflater.inflate(R.layout.share_item, parent, false);

				ImageView image = (ImageView) view.findViewById(R.id.share_item_image);
				TextView text = (TextView) view.findViewById(R.id.share_item_text);

				view.setTag(new ViewHolder(image, text));
			}
			else
			{
				view = convertView;
			}
			return view;
		}

		private static class ViewHolder
		{
			final ImageView mImage;
			final TextView mText;

			ViewHolder(ImageView image, TextView text)
			{
				mImage = image;
				mText = text;
			}
		}
	}

	private static class ShareItem
	{
		static final ShareItem FACEBOOK = new ShareItem(R.string.share_facebook, R.drawable.icon_facebook);
		static final ShareItem TWITTER = new ShareItem(R.string.share_twitter, R.drawable.icon_twitter);
		static final ShareItem EMAIL = new ShareItem(R.string.share_mail, R.drawable.icon_share_letter);
		/**
		 * Array order sets both the dialog order and the indexes the click listener switches on.
		 */
		static final ShareItem[] SHARES = { FACEBOOK, TWITTER, EMAIL };

		final int titleResourceId;
		final int iconResourceId;

		private ShareItem(int titleResourceId, int iconResourceId)
		{
			this.titleResourceId = titleResourceId;
			this.iconResourceId = iconResourceId;
		}
	}

	private void sendMail()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message is sent as EXTRA_TEXT under the text/html type, and the chooser lets the
		// user pick a mail client.
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mShareData.getTitle());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareData.getMessage());

		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));

	}

	private void sendTwit()
	{
		final String shareUrl = mShareData.getMessage();
		final String name = mShareData.getTitle();
		final String sendingVia = " via ";
		final String appName = "@TripPlannerApp";
		// For example, title "Hotel A" and message "u" give "Hotel A", a newline, then "u via
		// @TripPlannerApp".
		final String twitMsg = name + "\n" + shareUrl + sendingVia + appName;

		try
		{
			List<Intent> targetedShareIntents = findTwitterClients(twitMsg);
			// With no matching client installed, the tweet goes to the web page instead.
			if (targetedShareIntents.isEmpty())
			{
				openTweeterWebView(twitMsg);
			}
			else
			{
				// The first intent becomes the chooser's main target and the rest become initial
				// intents. With a single client, the extra array is empty.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						getString(R.string.share_by));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		}
		catch (Exception e)
		{
			MelonLog.i("Share", "Twitter Exception " + StringUtils.getStackTrace(e));
			openTweeterWebView(twitMsg);
		}
	}

	private void openTweeterWebView(final String twitMsg)
	{
		final String twitUrl = Const.TWITTER_URL;
		// The tweet text is sent as the "status" query parameter, which Uri.Builder encodes.
		Uri url = Uri.parse(twitUrl).buildUpon().appendQueryParameter("status", twitMsg).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		startActivity(intent);
	}

	/**
	 * Package name prefixes of known Twitter clients, matched by startsWith.
	 */
	private final String[] TWITTER_APPS = { "com.twitter.android", "com.twidroid", "com.handmark.tweetcaster",
			"com.thedeck.android", "com.levelup.touiteur" };

	private List<Intent> findTwitterClients(final String twitMsg)
	{
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		List<ResolveInfo> sendCandidates = getTwitterSendCandidates();
		for (final ResolveInfo resolveInfo : sendCandidates)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			if (packageName != null)
			{
				for (String twitterApplication : TWITTER_APPS)
				{
					// The break stops after the first matching prefix, so each installed activity
					// adds at most one intent.
					if (packageName.startsWith(twitterApplication))
					{
						Intent tweetIntent = new Intent(Intent.ACTION_SEND);
						tweetIntent.setPackage(packageName);
						tweetIntent.setAction(Intent.ACTION_SEND);
						tweetIntent.setType("text/plain");
						tweetIntent.putExtra(Intent.EXTRA_TEXT, twitMsg);
						targetedShareIntents.add(tweetIntent);
						break;
					}
				}
			}
		}
		return targetedShareIntents;
	}

	private List<ResolveInfo> getTwitterSendCandidates()
	{
		List<ResolveInfo> result = null;

		Activity activity = getActivity();
		if (activity != null)
		{
			final Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(Intent.ACTION_SEND);
			targetedShareIntent.setType("text/plain");
			final PackageManager packManager = activity.getPackageManager();
			result = packManager.queryIntentActivities(targetedShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		else
		{
			// When detached, this returns an empty list, which makes sendTwit fall back to the web
			// page.
			result = new LinkedList<ResolveInfo>();
		}

		return result;
	}

	private void showFacebook()
	{
		// The network is checked first; offline, an error dialog is shown and no Facebook
		// connection is attempted.
		if (Network.isConnectedToNetwork())
		{
			Activity activity = getActivity();
			if (activity != null)
			{
				final String shareUrl = mShareData.getMessage();
				final String title = mShareData.getTitle();
				// The message is passed twice, as the link and as the caption argument, next to
				// the title and a fixed logo image.
				FacebookPostDialog postDialog = new FacebookPostDialog(title, shareUrl, shareUrl,
						"http://www.tripplanner.example/images/logo.png", activity);
				FacebookConnection.getInstance().openConnection(activity, postDialog);
			}
		}
		else
		{
			Network.displayNetworkErrorDialog();
		}
	}
}
