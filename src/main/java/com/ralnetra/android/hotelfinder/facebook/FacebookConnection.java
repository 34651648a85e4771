/*
 * A singleton around the Facebook SDK's active Session that runs an action or hands out an access
 * token once a session is open. openConnection and retriveSessionToken both check the active
 * session: if it is open they act at once, if it is opening they attach a callback, and otherwise
 * they start a new session with publish permission. Activities must forward onActivityResult so
 * that login can finish, and onStop closes the session.
 */
package com.ralnetra.android.hotelfinder.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ralnetra.android.hotelfinder.R;

public class FacebookConnection {

    private static final FacebookConnection INSTANCE = new FacebookConnection();

    public static FacebookConnection getInstance() {
        return INSTANCE;
    }

    private FacebookConnection() {
    }

    /**
     * The active session needs the login activity's result to finish opening and run its
     * callbacks.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onStop() {
        final Session session = Session.getActiveSession();
        // Only a session that is not yet closed gets closed. A later request then finds it closed
        // and starts a new session.
        if(session != null && !session.isClosed()) {
            session.close();
        }
    }

    public void openConnection(final Activity activity, final IFacebookAction action) {
        Session session = Session.getActiveSession();

        if (session != null && session.getState() == SessionState.OPENED) {
            action.facebookAction();
        }
        else if (session != null && session.getState() == SessionState.OPENING) {
            // A session that is still opening gets a callback instead. The action runs when the
            // session reaches OPENED, and no second session is started.
            session.addCallback(new ActionSessionStatusCallback(action));
        }
        else {
            // A null session, a closed one, or any other state leads to a new session.
            openNewSession(activity, new ActionSessionStatusCallback(action));
        }
    }

    public void retriveSessionToken(final Activity activity, final IFacebookTokenListener callback) {
        Session session = Session.getActiveSession();

        if (session != null && session.getState() == SessionState.OPENED) {
            callback.facebookTokenAccured(session.getAccessToken());
        }
        else if (session != null && session.getState() == SessionState.OPENING) {
            session.addCallback(new ListenerSessionStatusCallback(callback));
        }
        else {
            openNewSession(activity, new ListenerSessionStatusCallback(callback));
        }
    }

    private void openNewSession(final Activity activity, final Session.StatusCallback callback) {
        final String facebookKey = activity.getResources().getString(R.string.app_id);

        final Session session = new Session.Builder(activity)
                .setApplicationId(facebookKey)
                .build();
        // The session is made active before it opens. Calls made meanwhile then find it OPENING
        // and attach to it instead of opening another.
        Session.setActiveSession(session);

        final Session.OpenRequest openRequest = new Session.OpenRequest(activity);
        openRequest.setPermissions("publish_actions");
        openRequest.setCallback(callback);
        session.openForPublish(openRequest);
    }

    private static class ActionSessionStatusCallback implements Session.StatusCallback {

        private final IFacebookAction mAction;

        ActionSessionStatusCallback(final IFacebookAction action) {
            mAction = action;
        }

        @Override
        public void call(final Session session, final SessionState state, final Exception exception) {
            // The action runs only on OPENED, and other state changes are ignored.
            if(SessionState.OPENED == state) {
                mAction.facebookAction();
            }
        }
    }

    private static class ListenerSessionStatusCallback implements Session.StatusCallback {

        private final IFacebookTokenListener mListener;

        ListenerSessionStatusCallback(final IFacebookTokenListener listener) {
            mListener = listener;
        }

        @Override
        public void call(final Session session, final SessionState state, final Exception exception) {
            // The token is read from the session that reported OPENED.
            if(SessionState.OPENED == state) {
                final String token = session.getAccessToken();
                mListener.facebookTokenAccured(token);
            }
        }
    }
}
