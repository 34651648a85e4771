/*
 * Work to run once FacebookConnection has an open session.
 */
package com.ralnetra.android.hotelfinder.facebook;

public interface IFacebookAction {

    public void facebookAction();

}
