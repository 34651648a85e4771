/*
 * Receives the access token once FacebookConnection's session is open.
 */
package com.ralnetra.android.hotelfinder.facebook;

public interface IFacebookTokenListener {

    public void facebookTokenAccured(final String accessToken);

}
