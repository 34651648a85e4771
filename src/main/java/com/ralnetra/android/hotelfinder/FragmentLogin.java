/*
 * Builds the login screen and starts a background login in one of three ways: email and password
 * typed into the form, a token from a Facebook sign-in, or a token from a Google sign-in. Each way
 * wraps its credentials in a LoginInformationData and starts a LoginThread held in mLogin. A new
 * thread is started only when none exists or the last one has terminated, so taps made while a
 * request runs are ignored. The thread sends the request and, on success, stores the returned
 * token and user details in Globals. It then posts either a success callback to the activity or an
 * error dialog through Const.MAIN_HANDLER instead of touching the UI from the worker thread.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.facebook.FacebookConnection;
import com.ralnetra.android.hotelfinder.facebook.IFacebookTokenListener;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.google.GoogleConnection;
import com.ralnetra.android.hotelfinder.google.IGoogleTokenListener;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.Login;
import com.ralnetra.android.hotelfinder.user.LoginInformationData;
import com.ralnetra.android.hotelfinder.user.UserData;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;
import com.ralnetra.android.hotelfinder.util.Network;

public class FragmentLogin extends BaseFragment implements IFacebookTokenListener, IGoogleTokenListener {
	static FragmentLogin newInstance() {
		return new FragmentLogin();
	}

	// Attributes
	private EditText mEmail;
	private EditText mPassword;

	/**
	 * The login in progress or the last one run. Every assignment is followed at once by start(),
	 * so the getState checks only ever see a running thread or a TERMINATED one.
	 */
	private LoginThread mLogin;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false returns the view without adding it to container, leaving attachment to the
		// caller.
		View layout = inflater.inflate(R.layout.fragment_login, container, false);

		// Must run before any click can happen, because the login button reads mEmail and
		// mPassword.
		loadViews(layout);

		setUpPasswordRecovery(layout);
		setUpSignUp(layout);
		setUpLoginWithGoogle(layout);
		setUpLoginWithFacebook(layout);
		setUpLoginButton(layout);

		return layout;
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {
		// No implementation
	}

	@Override
	public void onPause() {
		// Both fields are hidden because either may hold focus when the fragment pauses.
		Device.hideSoftKeyboard(mEmail);
		Device.hideSoftKeyboard(mPassword);

		super.onPause();
	}

	@Override
	public void facebookTokenAccured(String token) {
		// The same guard as the login button uses: a token that arrives while a login is running
		// is dropped, not queued.
		if (mLogin == null || mLogin.getState() == Thread.State.TERMINATED) {
			// getActivity is null once the fragment is detached, and the token callback can arrive
			// after that; in that case no login starts.
			ActivityMain activity = (ActivityMain) getActivity();
			if (activity != null) {
				LoginInformationData data = new LoginInformationData(token, Const.LOGIN_PROVIDER_FACEBOOK);
				mLogin = new LoginThread(data, activity);
				mLogin.start();
			}
		}
	}

	@Override
	public void googleTokenAccured(String token) {
		if (mLogin == null || mLogin.getState() == Thread.State.TERMINATED) {
			ActivityMain activity = (ActivityMain) getActivity();
			if (activity != null) {
				LoginInformationData data = new LoginInformationData(token, Const.LOGIN_PROVIDER_GOOGLE);
				mLogin = new LoginThread(data, activity);
				mLogin.start();
			}
		}
	}

	private void loadViews(View layout) {
		mEmail = (EditText) layout.findViewById(R.id.email_value);
		mPassword = (EditText) layout.findViewById(R.id.password_value);
	}

	private void setUpPasswordRecovery(View layout) {
		TextView passwordRecovery = (TextView) layout.findViewById(R.id.click_here);

		Resources resources = Globals.context.getResources();
		SpannableString resource = new SpannableString(resources.getString(R.string.click_here));
		// Underlines the whole text, from index 0 to its length, with no span flags.
		resource.setSpan(new UnderlineSpan(), 0, resource.length(), 0);
		passwordRecovery.setText(resource);

		passwordRecovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null) {
					activity.onPasswordRecoveryClick();
				}
			}
		});
	}

	private void setUpSignUp(View layout) {
		TextView signUp = (TextView) layout.findViewById(R.id.sign_up);

		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null) {
					activity.onSignUpClick();
				}
			}
		});
	}

	private void setUpLoginWithGoogle(View layout) {
		ImageView google = (ImageView) layout.findViewById(R.id.google);

		google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null) {
					// This fragment is passed as the listener, so the token comes back through
					// googleTokenAccured. Unlike the Facebook path, no network check is made here.
					GoogleConnection.getInstance().onSignInClick(activity, FragmentLogin.this);
				}
			}
		});
	}

	private void setUpLoginWithFacebook(View layout) {
		ImageView facebook = (ImageView) layout.findViewById(R.id.facebook);

		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					// Without a network, a dialog is shown and Facebook is never contacted.
					if (Network.isConnectedToNetwork()) {
						FacebookConnection.getInstance().retriveSessionToken(activity, FragmentLogin.this);
					} else {
						Network.displayNetworkErrorDialog();
					}
				}
			}
		});
	}

	private void setUpLoginButton(View layout) {
		Button login = (Button) layout.findViewById(R.id.login);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the tap while a previous login thread is still alive.
				if (mLogin == null || mLogin.getState() == Thread.State.TERMINATED) {
					// Only the email is trimmed; spaces in the password are kept as typed.
					String email = mEmail.getText().toString().trim();
					String password = mPassword.getText().toString();

					// The checks run in order (email, password, network); the first one that fails
					// shows its dialog and stops the rest.
					if (!isMailValid(email)) {
						DialogBuilder.showDialog(R.string.incorrect_email, R.string.ok, null, null, true);
					} else
					if (!isPasswordValid(password)) {
						DialogBuilder.showDialog(R.string.incorrent_password, R.string.ok, null, null, true);
					} else
					if (!Network.isConnectedToNetwork()) {
						Network.displayNetworkErrorDialog();
					} else {
						sendLoginRequest(email, password);
					}
				}
			}

			private boolean isMailValid(String mail) {
				int indexOfAt = mail.indexOf('@');

				// Only the first '@' counts, and it must be neither first nor last. For example,
				// "a@b" gives index 1, which is >0 and <2, so it passes. "@b" fails with index 0,
				// and "a@" fails because 1 is not <1.
				return indexOfAt > 0 && indexOfAt < (mail.length() - 1);
			}

			private boolean isPasswordValid(String password) {
				// Any non-empty string passes, including one made only of spaces.
				return !password.isEmpty();
			}

			private void sendLoginRequest(String mail, String password) {
				ActivityMain activity = (ActivityMain) getActivity();
				if (activity != null) {
					// The current Globals.userToken is sent along with the email and password.
					LoginInformationData loginInformation =
							new LoginInformationData(mail, password, Globals.userToken, Const.LOGIN_PROVIDER_H4D);
					mLogin = new LoginThread(loginInformation, activity);
					mLogin.start();
				}
			}
		});
	}

	//==============================================================================================
	// Login thread
	//==============================================================================================
	private static class LoginThread extends Thread {
		private final LoginInformationData mLoginInformation;
		/**
		 * The activity is captured when the thread is created and is used later on the handler's
		 * thread, even if the fragment has been detached by then.
		 */
		private final ActivityMain mActivity;

		LoginThread(LoginInformationData loginInformation, ActivityMain activity) {
			mLoginInformation = loginInformation;
			mActivity = activity;
		}

		@Override
		public void run() {
			Login login = new Login(mLoginInformation);

			// A null response is treated as an internal error (see below); otherwise success or
			// failure decides the path.
			InteractionResponse response = (InteractionResponse) login.send();
			if (response != null) {
				if (response.isSuccessful()) {
					// The token and user details are written to Globals on this worker thread
					// before LoginSuccess is posted, so they are set by the time onLoginSuccess
					// runs.
					Globals.userToken = response.getToken();

					UserData userData = new UserData(response.getResponse());
					Globals.userEmail = userData.getEmail();
					Globals.userName = userData.getName();
					Globals.userGender = userData.getGender();
					Globals.userBirthdate = userData.getBirthDate();
					Globals.userImageUrl = userData.getImageUrl();

					Const.MAIN_HANDLER.post(new LoginSuccess(mActivity));
				} else {
					String responseText = response.getResponse();
					handleUnsuccessfulResponse(responseText);
				}
			} else {
				Const.MAIN_HANDLER.post(new StatusNotifier(R.string.iternal_error));
			}
		}

		private void handleUnsuccessfulResponse(String responseText) {
			// The failure text is matched against fixed error codes. Any text that matches none of
			// them ends in the generic internal-error dialog.
			if (responseText.equals(Const.LOGIN_ERROR_INVALID_EMAIL)) {
				Const.MAIN_HANDLER.post(new StatusNotifier(R.string.incorrect_email));
			} else
			if (responseText.equals(Const.LOGIN_ERROR_INVALID_PASSWORD)) {
				Const.MAIN_HANDLER.post(new StatusNotifier(R.string.incorrent_password));
			} else
			if (responseText.equals(Const.LOGIN_ERROR_LOGIN_FAILED)) {
				Const.MAIN_HANDLER.post(
						new StatusNotifier(R.string.login_failed, R.string.please_check_your_account_information));
			} else {
				Const.MAIN_HANDLER.post(new StatusNotifier(R.string.iternal_error));
			}
		}

		/**
		 * Runs through MAIN_HANDLER so that onLoginSuccess is not called from the worker thread.
		 */
		private static class LoginSuccess implements Runnable {
			private final ActivityMain mActivity;

			LoginSuccess(ActivityMain activity) {
				mActivity = activity;
			}

			@Override
			public void run() {
				mActivity.onLoginSuccess();
			}
		}

		private static class StatusNotifier implements Runnable {
			private final int mTitleId;
			private final int mContentId;

			StatusNotifier(int titleId, int contentId) {
				mTitleId = titleId;
				mContentId = contentId;
			}

			/**
			 * The one-argument form uses the app name as the dialog title.
			 */
			StatusNotifier(int contentId) {
				this(R.string.app_name, contentId);
			}

			@Override
			public void run() {
				DialogBuilder.showDialog(mTitleId, mContentId, R.string.ok, null, null, true);
			}
		}
	}
}
