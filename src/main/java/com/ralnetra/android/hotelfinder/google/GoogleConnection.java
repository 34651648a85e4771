package com.ralnetra.android.hotelfinder.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

/**
 * Singleton that gets an OAuth token for the first Google account on the device through the
 * AccountManager, and hands it to the listener of the last sign-in click.
 */
public class GoogleConnection {

    private static final String TAG = "GOOGLE_CONNECTION";

    private static final String ACCOUNT_TYPE = "com.google";

    private static final String SCOPE = "oauth2:email";

    /**
     * The lower 16 bits only, as FragmentActivity requires.
     */
    private static final int REQUEST_AUTHORIZATION = 0x600D;

    private static final GoogleConnection INSTANCE = new GoogleConnection();

    private Activity mActivity;

    private IGoogleTokenListener mListener;

    /**
     * Set while the consent screen started here is open, so the onStop it causes keeps the
     * listener for the retry.
     */
    private boolean mAuthorizationPending = false;

    public static GoogleConnection getInstance() {
        return INSTANCE;
    }

    private GoogleConnection() {
    }

    /**
     * A later click replaces the listener of an earlier one that has not finished.
     */
    public void onSignInClick(final Activity activity, final IGoogleTokenListener listener) {
        mActivity = activity;
        mListener = listener;
        mAuthorizationPending = false;
        requestToken();
    }

    /**
     * Gets every result of the activity; only the consent screen's own request code is handled.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_AUTHORIZATION) {
            mAuthorizationPending = false;
            if (resultCode == Activity.RESULT_OK && mListener != null) {
                requestToken();
            }
            else {
                MelonLog.i(TAG, "Authorization not given");
                release();
            }
        }
    }

    /**
     * Drops the pending listener, unless the consent screen started here is what stopped the
     * activity.
     */
    public void onStop() {
        if (!mAuthorizationPending) {
            release();
        }
    }

    private void requestToken() {
        final AccountManager accountManager = AccountManager.get(mActivity);
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            MelonLog.i(TAG, "No Google account on the device");
            release();
            return;
        }

        // No activity is given, so a needed consent comes back as KEY_INTENT and is started
        // here for a result. A null handler runs the callback on the main thread.
        accountManager.getAuthToken(accounts[0], SCOPE, null, false, new TokenCallback(), null);
    }

    private void release() {
        mActivity = null;
        mListener = null;
    }

    private class TokenCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(final AccountManagerFuture<Bundle> future) {
            try {
                final Bundle result = future.getResult();
                final String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                final Intent consent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
                // The listener is gone if onStop or a failure came first.
                if (mListener == null) {
                    return;
                }
                if (token != null) {
                    final IGoogleTokenListener listener = mListener;
                    release();
                    listener.googleTokenAccured(token);
                }
                else if (consent != null) {
                    mAuthorizationPending = true;
                    mActivity.startActivityForResult(consent, REQUEST_AUTHORIZATION);
                }
                else {
                    MelonLog.i(TAG, "No token in the result");
                    release();
                }
            }
            catch (Exception ex) {
                MelonLog.e(TAG, "Token request failed: " + ex.getMessage(), ex);
                release();
            }
        }
    }
}
