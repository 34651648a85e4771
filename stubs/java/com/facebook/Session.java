// Stand-in for the Facebook SDK: a sign-in session opened on this machine. Opening goes to
// OPENING and then, on the main looper, to OPENED with an access token made here.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** No application is registered anywhere, so the id is not kept. */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {

        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        /** Every permission counts as granted. */
        public OpenRequest setPermissions(String... permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    private SessionState mState = SessionState.CREATED;

    private String mAccessToken;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void addCallback(StatusCallback callback) {
        mCallbacks.add(callback);
    }

    public void openForPublish(OpenRequest request) {
        if (request.mCallback != null) {
            mCallbacks.add(request.mCallback);
        }
        mState = SessionState.OPENING;
        // A real sign-in answers later, so the session opens on a later turn of the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A session closed meanwhile stays closed.
                if (mState != SessionState.OPENING) {
                    return;
                }
                mAccessToken = "local-" + UUID.randomUUID();
                mState = SessionState.OPENED;
                for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                    callback.call(Session.this, mState, null);
                }
            }
        });
    }

    /** No sign-in screen is started, so there is never a result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void close() {
        mState = SessionState.CLOSED;
        mAccessToken = null;
    }
}
