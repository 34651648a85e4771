/*
 * Lets the user request password recovery for an email address. The send button checks that the
 * address has an '@' with characters on both sides, then starts a background thread that sends a
 * PasswordRecovery request. That thread posts its outcome to the main handler: an internal-error
 * dialog, or a success dialog whose dismissal calls back into the activity. A field keeps the
 * current request thread so only one runs at a time.
 */
package com.ralnetra.android.hotelfinder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.PasswordRecovery;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;

public class FragmentPasswordRecovery extends BaseFragment {
	private EditText mEmail;
	/**
	 * Null until the first valid send. Kept so clicks while a request is still running can be
	 * ignored.
	 */
	private PasswordRecoveryThread mPasswordRecoveryThread = null;

	static FragmentPasswordRecovery newInstance() {
		return new FragmentPasswordRecovery();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_password_recovery, container, false);
		mEmail = (EditText) layout.findViewById(R.id.email);
		setUpSend(layout);
		return layout;
	}

	@Override
	protected void notifyViewPreDraw(ActivityMain activity) {
	}

	@Override
	public void onPause() {
		// Hides the keyboard tied to the email field before the fragment leaves the foreground.
		Device.hideSoftKeyboard(mEmail);
		super.onPause();
	}

	private void setUpSend(View layout) {
		Button send = (Button) layout.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new request starts only if none has been made or the previous thread has
				// finished. A click during a running request does nothing.
				if (mPasswordRecoveryThread == null || mPasswordRecoveryThread.getState() == Thread.State.TERMINATED) {
					final String email = mEmail.getText().toString();
					final int indexOfAt = email.indexOf('@');
					// The '@' must have at least one character on each side
					if (indexOfAt <= 0 || indexOfAt >= email.length() - 1) {
						DialogBuilder.showDialog(R.string.incorrect_email, R.string.ok, null, null, true);
						return;
					}
					final ActivityMain activity = (ActivityMain) getActivity();
					// getActivity() can return null when the fragment is not attached; in that
					// case no request is started.
					if (activity != null) {
						mPasswordRecoveryThread = new PasswordRecoveryThread(email, activity);
						mPasswordRecoveryThread.start();
					}
				}
			}
		});
	}

	/**
	 * Runs the blocking send off the main thread. Every result is posted to the main handler
	 * because showing dialogs is UI work.
	 */
	private static class PasswordRecoveryThread extends Thread {
		private final String mEmail;
		private final ActivityMain mActivity;

		PasswordRecoveryThread(String email, ActivityMain activity) {
			mEmail = email;
			mActivity = activity;
		}

		@Override
		public void run() {
			final PasswordRecovery passwordRecovery = new PasswordRecovery(mEmail);
			final InteractionResponse response = (InteractionResponse) passwordRecovery.send();
			// A null response from send() is treated as an internal error.
			if (response == null) {
				Const.MAIN_HANDLER.post(new IternalErrorNotifier());
				return;
			}
			if (response.isSuccessful()) {
				Const.MAIN_HANDLER.post(new SuccessNotifier(mActivity));
			} else {
				// Both branches post the same internal-error dialog, so any unsuccessful response
				// is reported that way.
				if (response.getResponse().equals(Const.FORGOT_PASSWORD_ERROR_ANONYMOUS)) {
					Const.MAIN_HANDLER.post(new IternalErrorNotifier());
				} else {
					Const.MAIN_HANDLER.post(new IternalErrorNotifier());
				}
			}
		}

		private static class IternalErrorNotifier implements Runnable {
			@Override
			public void run() {
				DialogBuilder.showDialog(R.string.iternal_error, R.string.ok, null, null, true);
			}
		}

		private static class SuccessNotifier implements Runnable {
			private final ActivityMain mActivity;

			SuccessNotifier(ActivityMain activity) {
				mActivity = activity;
			}

			@Override
			public void run() {
				final DismissListener dismissListener = new DismissListener(mActivity);
				DialogBuilder.showDialog(R.string.sign_up_success, R.string.ok, null, dismissListener, true);
			}

			/**
			 * Runs onPasswordRecoverySuccess whenever the success dialog is dismissed, by whatever
			 * means.
			 */
			private static class DismissListener implements DialogInterface.OnDismissListener {
				private final ActivityMain mActivity;

				DismissListener(ActivityMain activity) {
					mActivity = activity;
				}

				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.onPasswordRecoverySuccess();
				}
			}
		}
	}
}
