package com.ralnetra.android.hotelfinder.google;

public interface IGoogleTokenListener {

    /**
     * Called once when a token for the user's Google account is obtained, never on failure or
     * cancel.
     */
    public void googleTokenAccured(final String token);

}
