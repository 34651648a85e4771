/*
 * Shows a Facebook feed-post dialog built from the title, caption, link and optional image URL
 * given at construction. As an IFacebookAction it can be passed to
 * FacebookConnection.openConnection, which runs it once the active session is open.
 */
package com.ralnetra.android.hotelfinder.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

public class FacebookPostDialog implements IFacebookAction {

    private static final String TAG = "FacebookPostDialog";

    private String mTitle;

    private String mCaption;

    private String mLink;

    private String mImageUrl;

    private Activity mActivity;

    public FacebookPostDialog(final String title, final String caption, final String link, final String imageUrl, final Activity activity) {
        mTitle = title;
        mCaption = caption;
        mLink = link;
        mImageUrl = imageUrl;
        mActivity = activity;
    }

    @Override
    public void facebookAction() {
        MelonLog.i(TAG, "publishFeedDialog");

        final Bundle params = new Bundle();
        params.putString("name", mTitle);
        params.putString("caption", mCaption);
        // A null image URL leaves the picture key out of the parameters.
        if(mImageUrl != null) {
            params.putString("picture", mImageUrl);
        }
        params.putString("link", mLink);

        // It uses whichever session is active when the action runs, which openConnection has found
        // OPENED or waited for.
        final WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(final Bundle values, final FacebookException error) {
                        // Completion only logs, so neither the posted values nor an error reach
                        // the caller.
                        MelonLog.i(TAG, "publishFeedDialog onComplete");
                    }
                });

        final WebDialog feedDialog = builder.build();
        feedDialog.show();
    }
}
