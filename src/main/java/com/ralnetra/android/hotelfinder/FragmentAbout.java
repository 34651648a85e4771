/*
 * Builds the about screen. createView inflates the layout, fills in the app name with its version
 * and a description with the formatted hotel count, and underlines the text links. It then gives
 * each link and icon a click handler that starts either a view intent for a URL or an email
 * chooser. All strings come from resources through the global context, and the screen has nothing
 * to report on pre-draw.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.util.StringUtils;

public class FragmentAbout extends BaseFragment {
	// Factory method.
	static FragmentAbout newInstance() {
		return new FragmentAbout();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.fragment_about, container, false);

		this.setUpApplicationName(layout);
		this.setUpApplicationDescription(layout);
		this.setUpWebsiteLink(layout);
		this.setUpSupportMailLink(layout);
		this.setUpBetaMailLink(layout);
		this.setUpUpIntroLink(layout);

		this.setUpTwitterIcon(layout);
		this.setUpFacebookIcon(layout);

		return layout;
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {
		// Nothing to inform the potential parent activity about.
	}

	private void setUpApplicationName(View layout) {
		TextView applicationName = (TextView) layout.findViewById(R.id.f_about_application_name);
		// With a versionName of 1.2, getVersion gives v1.2, which becomes the format argument of
		// about_application_name.
		String version = this.getVersion();
		String name = Globals.context.getString(R.string.about_application_name, version);
		applicationName.setText(name);
	}

	private String getVersion() {
		String version = "";
		Context context = Globals.context;
		try {
			// Prefixes the installed package's versionName with v. Any failure is printed, and the
			// initial value is returned instead.
			version = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return version;
	}

	private void setUpApplicationDescription(View layout) {
		TextView applicationDescription = (TextView) layout.findViewById(R.id.f_about_application_description);
		Resources resources = Globals.context.getResources();
		// The global hotel count is formatted first and then passed as the format argument of the
		// description string.
		String totalHotels = StringUtils.formatInt(Globals.totalHotels);
		String description = resources.getString(R.string.about_application_description, totalHotels);
		applicationDescription.setText(description);
	}

	private void setUpWebsiteLink(View layout) {
		TextView website = (TextView) layout.findViewById(R.id.f_about_website);
		this.setLinkResource(website, R.string.about_website_link);

		this.setOpenUrlOnClick(website, "http://hotelsite.example");
	}

	private void setUpSupportMailLink(View layout) {
		TextView supportMail = (TextView) layout.findViewById(R.id.f_about_suport_email);
		this.setLinkResource(supportMail, R.string.about_support_link);

		this.setSendEmailOnClick(supportMail, "support@hotelsite.example");
	}

	private void setUpBetaMailLink(View layout) {
		TextView betaMail = (TextView) layout.findViewById(R.id.f_about_beta_tester_link);
		this.setLinkResource(betaMail, R.string.about_beta_tester_link);

		this.setSendEmailOnClick(betaMail, "betaandroid@hotelsite.example");
	}

	private void setUpUpIntroLink(View layout) {
		TextView watchDemo = (TextView) layout.findViewById(R.id.f_about_watch_demo_link);
		this.setLinkResource(watchDemo, R.string.about_watch_demo_video_link);

		this.setOpenUrlOnClick(watchDemo, "http://www.youtube.com/watch?v=demo_video");
	}

	private void setUpTwitterIcon(View layout) {
		ImageView twitter = (ImageView) layout.findViewById(R.id.f_about_twitter_icon);
		this.setOpenUrlOnClick(twitter, "https://twitter.com/hotelsite_example");
	}

	private void setUpFacebookIcon(View layout) {
		ImageView facebook = (ImageView) layout.findViewById(R.id.f_about_facebook_icon);
		this.setOpenUrlOnClick(facebook, "https://www.facebook.com/hotelsite.example");
	}

	private void setLinkResource(TextView component, int stringId) {
		Resources resources = Globals.context.getResources();
		// Underlines the whole resource string so that a plain TextView looks like a link; the
		// click behaviour is attached separately by the caller.
		SpannableString resource = underlineText(resources.getString(stringId));
		component.setText(resource);
	}

	private static SpannableString underlineText(String text) {
		SpannableString spannable = new SpannableString(text);
		// The span runs from 0 to the text length, for example 0 to 7 for a seven-character label,
		// so every character is underlined.
		spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
		return spannable;
	}

	private void setSendEmailOnClick(View component, final String recepient) {
		component.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// ACTION_SEND with a text/html type lets the chooser list apps that accept a
				// shared message. EXTRA_EMAIL expects an array, which is why a one-element
				// recipient array is used.
				emailIntent.setType("text/html");

				String[] recipients = { recepient };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				// Wrapping the intent in a chooser makes the user pick an app each time, with the
				// send_email string as the chooser title.
				Intent chooser = Intent.createChooser(emailIntent, FragmentAbout.this.getString(R.string.send_email));
				FragmentAbout.this.startActivity(chooser);
			}
		});
	}

	private void setOpenUrlOnClick(View component, final String url) {
		component.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The captured URL is parsed into a Uri, so the system opens it in whichever app
				// handles viewing that kind of address.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				FragmentAbout.this.startActivity(intent);
			}
		});
	}
}
