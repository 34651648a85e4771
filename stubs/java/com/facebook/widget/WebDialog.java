// Stand-in for the Facebook SDK: the feed dialog. Shown, it posts on this machine: on the main
// looper it closes and hands its listener a post id made here.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private final Context mContext;

        private OnCompleteListener mListener;

        /** The post goes nowhere, so the session and the feed parameters are not kept. */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mContext = context;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mListener);
        }
    }

    private final OnCompleteListener mListener;

    private WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (mListener != null) {
                    final Bundle values = new Bundle();
                    values.putString("post_id", "local-" + UUID.randomUUID());
                    mListener.onComplete(values, null);
                }
            }
        });
    }
}
