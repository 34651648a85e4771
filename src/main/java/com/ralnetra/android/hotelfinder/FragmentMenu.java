/*
 * Builds the side menu, wiring each button to a matching handler on ActivityMain, and switches
 * between a logged-out layout (login visible) and a logged-in layout (profile, logout and divider
 * visible). Logout runs its network request on a background thread held in mLogoutThread, which
 * keeps one request in flight at a time. The request's outcome is handed back to the main thread
 * through Const.MAIN_HANDLER. A success clears the user fields in Globals, swaps the menu to the
 * logged-out layout and notifies the activity, and a failure shows an error dialog.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.Logout;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;

public class FragmentMenu extends BaseFragment {
	
	private Button mLogo, mLogin, mProfile, mSettings, mAbout, mPrivacy, mHelp, mLogout;
	private ImageView mLogoutHr;
	
	/**
	 * Null until the first logout click; afterwards it keeps the last thread so its state can be
	 * checked before starting another.
	 */
	private LogoutThread mLogoutThread = null;

	static FragmentMenu newInstance() {
		return new FragmentMenu();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		loadViews(view);
		// The activity is read once here and captured by every listener below, so clicks go to the
		// activity present when the view was created.
		ActivityMain activity = (ActivityMain) getActivity();
		setLogoClickListener(activity);
		setLoginClickListener(activity);
		setProfileClickListener(activity);
		setSettingsClickListener(activity);
		setAboutClickListener(activity);
		setPrivacyClickListener(activity);
		setHelpClickListener(activity);
		setLogoutClickListener();
		// Labels are set while building the view, so the menu shows text before any later reset.
		resetTextualData();
		return view;
	}
	
	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {}
	
	@Override
	protected void resetTextualData() {
		mLogin.setText(R.string.login);
		mProfile.setText(R.string.profile);
		mSettings.setText(R.string.settings);
		mAbout.setText(R.string.about);
		mPrivacy.setText(R.string.privacy);
		mHelp.setText(R.string.help);
		mLogout.setText(R.string.logout);
	}
	
	/**
	 * Only click handling changes, not the enabled look, so the buttons keep their appearance
	 * while ignoring taps.
	 */
	void setButtonsEnabled(boolean enabled) {
		mLogo.setClickable(enabled);
		mLogin.setClickable(enabled);
		mProfile.setClickable(enabled);
		mSettings.setClickable(enabled);
		mAbout.setClickable(enabled);
		mPrivacy.setClickable(enabled);
		mHelp.setClickable(enabled);
		mLogout.setClickable(enabled);
	}
	
	/**
	 * Logged-in layout: login is hidden and profile, logout and its divider line appear;
	 * switchToLoginState is the exact inverse.
	 */
	void switchToLogoutState() {
		mLogin.setVisibility(View.GONE);
		mProfile.setVisibility(View.VISIBLE);
		mLogout.setVisibility(View.VISIBLE);
		mLogoutHr.setVisibility(View.VISIBLE);
	}
	
	void switchToLoginState() {
		mLogin.setVisibility(View.VISIBLE);
		mProfile.setVisibility(View.GONE);
		mLogout.setVisibility(View.GONE);
		mLogoutHr.setVisibility(View.GONE);
	}
	
	private void loadViews(View view) {
		mLogo = (Button) view.findViewById(R.id.f_menu_logo);
		mLogin = (Button) view.findViewById(R.id.f_menu_login);
		mProfile = (Button) view.findViewById(R.id.f_menu_profile);
		mSettings = (Button) view.findViewById(R.id.f_menu_settings);
		mAbout = (Button) view.findViewById(R.id.f_menu_about);
		mPrivacy = (Button) view.findViewById(R.id.f_menu_privacy);
		mHelp = (Button) view.findViewById(R.id.f_menu_help);
		mLogout = (Button) view.findViewById(R.id.f_menu_logout);
		
		mLogoutHr = (ImageView) view.findViewById(R.id.f_menu_logout_hr);
	}
	
	private void setLogoClickListener(final ActivityMain activity) {
		mLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onLogoButtonClick();
			}
		});
	}
	
	private void setLoginClickListener(final ActivityMain activity) {
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemLoginClick();
			}
		});
	}
	
	private void setProfileClickListener(final ActivityMain activity) {
		mProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemProfileClick();
			}
		});
	}
	
	private void setSettingsClickListener(final ActivityMain activity) {
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemSettingsClick();
			}
		});
	}
	
	private void setAboutClickListener(final ActivityMain activity) {
		mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemAboutClick();
			}
		});
	}
	
	private void setPrivacyClickListener(final ActivityMain activity) {
		mPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemPrivacyClick();
			}
		});
	}
	
	private void setHelpClickListener(final ActivityMain activity) {
		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onMenuItemHelpClick();
			}
		});
	}
	
	private void setLogoutClickListener() {
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// only one logout request at a time
				if (mLogoutThread == null ||
						 mLogoutThread.getState() == Thread.State.TERMINATED) {
					// The thread is started right away, so it is never left in the NEW state; a
					// click while the previous request is still running is ignored rather than
					// queued.
					mLogoutThread = new LogoutThread();
					mLogoutThread.start();
				}
			}
		});
	}
	
	private class LogoutThread extends Thread {
		
		@Override
		public void run() {
			// Runs off the main thread so the blocking send does not freeze the UI; every outcome
			// is posted to MAIN_HANDLER because views and dialogs may only be touched on the main
			// thread.
			Logout logout = new Logout();
			InteractionResponse resp = (InteractionResponse) logout.send();
			if (resp != null) {
				if (resp.isSuccessful()) {
					// The token returned by the logout response becomes the current token, and the
					// profile fields go back to their defaults before the UI is told about the
					// logout.
					Globals.userToken = resp.getToken();
					Globals.userName = Const.DEFAULT_USERNAME;
					Globals.userEmail = null;
					Globals.userBirthdate = null;
					Globals.userImageUrl = null;
					Globals.userGender = 1;
					Const.MAIN_HANDLER.post(new LogoutSuccess());
				} else {
					// A response that reports failure and a missing response (below) both end in
					// the same error dialog, so the menu stays in its logged-in layout.
					Const.MAIN_HANDLER.post(new IternalErrorNotifier());
				}
			} else {
				Const.MAIN_HANDLER.post(new IternalErrorNotifier());
			}
		}
		
		private class IternalErrorNotifier implements Runnable {

			@Override
			public void run() {
				// Runs on the main thread via the handler post, as required for showing a dialog.
				DialogBuilder.showDialog(R.string.iternal_error,
											  	R.string.ok, null, null, true);
			}
			
		}
		
		private class LogoutSuccess implements Runnable {

			@Override
			public void run() {
				// The menu switches even if the fragment has detached meanwhile; only the activity
				// callback is skipped when getActivity returns null.
				switchToLoginState();
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null) {
					activity.onLogout();
				}
			}
			
		}
		
	}
	
}
